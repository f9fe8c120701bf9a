/*
 * Copies the launch intent's Parcelable extras into MzfyDetailActivity when ARouter calls inject
 * with that activity. The extra keyed "familyVo" fills family and "mzfyVo" fills mzfyRecord,
 * matching the names in its @Autowired annotations.
 */
package com.dallavan.mzfy.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.mzfy.model.MzfyVo;

public class MzfyDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MzfyDetailActivity substitute = (MzfyDetailActivity)target;
    // A missing extra leaves the field null, which fillHeaderData later dereferences.
    substitute.family = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.mzfyRecord = (MzfyVo) substitute.getIntent().getParcelableExtra("mzfyVo");
  }
}
