/*
 * Copies the "familyVo" parcelable extra from the launching intent into the familyVo field of
 * RechargeRecordActivity when inject is called. A target of any other type makes the cast throw
 * ClassCastException.
 */
package com.dallavan.recharge.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RechargeRecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RechargeRecordActivity substitute = (RechargeRecordActivity)target;
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
