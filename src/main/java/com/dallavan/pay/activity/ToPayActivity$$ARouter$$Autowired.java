/*
 * Copies the "ToPayVo" and "Checkedfamily" parcelable extras into ToPayActivity's payVo and
 * checkedFamily. The keys are case-sensitive and must match those used when building the route. A
 * missing extra leaves its field null.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ToPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ToPayActivity substitute = (ToPayActivity)target;
    substitute.payVo = substitute.getIntent().getParcelableExtra("ToPayVo");
    substitute.checkedFamily = substitute.getIntent().getParcelableExtra("Checkedfamily");
  }
}
