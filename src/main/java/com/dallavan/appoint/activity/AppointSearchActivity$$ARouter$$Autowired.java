/*
 * Sets AppointSearchActivity.isCloud from the boolean intent extra "isCloud". When the extra is
 * missing, the field keeps its current value, which is false unless it was set earlier.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointSearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointSearchActivity substitute = (AppointSearchActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);

  }
}
