/*
 * Sets SelectDeptActivity's isCloud from the launching intent's "isCloud" boolean extra, keeping
 * the field's current value when the extra is absent; inject casts its target to that activity
 * before reading the intent.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectDeptActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectDeptActivity substitute = (SelectDeptActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
  }
}
