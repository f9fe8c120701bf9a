/*
 * Fills the docVo field of the DocHomeActivity passed to inject from the Parcelable intent extra
 * keyed "docVo", after fetching ARouter's SerializationService; the target must be a
 * DocHomeActivity or the cast fails.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.DocVo;

public class DocHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DocHomeActivity substitute = (DocHomeActivity)target;
    substitute.docVo = (DocVo)substitute.getIntent().getParcelableExtra("docVo");
  }
}
