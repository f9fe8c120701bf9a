/*
 * Fills CancelAppointActivity's appointRecord field from the parcelable intent extra
 * "appointRecordVo" by casting the target and reading its intent.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.model.AppointRecordVo;

public class CancelAppointActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  
  @Override
  public void inject(Object target) {
    this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CancelAppointActivity substitute = (CancelAppointActivity)target;
    // The field is assigned directly, so it cannot be private in CancelAppointActivity.
    substitute.appointRecord = (AppointRecordVo)substitute.getIntent().getParcelableExtra("appointRecordVo");
  }
}
