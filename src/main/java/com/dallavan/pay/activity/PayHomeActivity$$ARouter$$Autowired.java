/*
 * Sets PayHomeActivity's isCloud from the launching intent's "isCloud" extra when ARouter injects
 * it. If the extra is absent, the field keeps its current value.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PayHomeActivity, or the cast throws ClassCastException.
    PayHomeActivity substitute = (PayHomeActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
  }
}
