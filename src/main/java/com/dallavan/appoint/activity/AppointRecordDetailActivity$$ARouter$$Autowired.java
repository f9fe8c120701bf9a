/*
 * Fills AppointRecordDetailActivity.appointRecordVo from the Parcelable intent extra named
 * "appointRecordVo", the key that callers routing to that activity must use. If the extra is
 * absent, getParcelableExtra returns null and the field becomes null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.model.AppointRecordVo;

public class AppointRecordDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointRecordDetailActivity substitute = (AppointRecordDetailActivity)target;
    substitute.appointRecordVo = (AppointRecordVo) substitute.getIntent().getParcelableExtra("appointRecordVo");
  }
}
