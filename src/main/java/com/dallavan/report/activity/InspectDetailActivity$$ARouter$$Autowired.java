/*
 * Copies the inspectVo and familyVo Parcelable extras from the Intent into InspectDetailActivity,
 * under the names in its @Autowired annotations. The target is cast, so it must be that activity.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.model.InspectVo;

public class InspectDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectDetailActivity substitute = (InspectDetailActivity) target;
    // An absent key yields null from getParcelableExtra, and that null is stored in the field.
    substitute.inspectVo = substitute.getIntent().getParcelableExtra("inspectVo");
  substitute.  familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
