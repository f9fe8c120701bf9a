/*
 * Fills AppointToPayActivity.payBodyVo and checkedFamily from the Parcelable intent extras
 * "PayAppointBodyVo" and "Checkedfamily". AppointRecordDetailActivity and AppointSuccessActivity
 * use these same keys when routing there. A missing extra leaves the matching field null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.model.FamilyVo;

public class AppointToPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointToPayActivity substitute = (AppointToPayActivity)target;
    substitute.payBodyVo = (PayAppointBodyVo) substitute.getIntent().getParcelableExtra("PayAppointBodyVo");
    substitute.checkedFamily = (FamilyVo) substitute.getIntent().getParcelableExtra("Checkedfamily");
  }
}
