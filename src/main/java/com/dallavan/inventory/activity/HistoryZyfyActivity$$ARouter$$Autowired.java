/*
 * Copies the "familyVo" parcelable and the "inHospitalRecordNumber" string from the launching
 * intent into a HistoryZyfyActivity, matching the keys HistoryRecordsActivity sends.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;

public class HistoryZyfyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HistoryZyfyActivity t = (HistoryZyfyActivity)target;
    t.family = (FamilyVo)t.getIntent().getParcelableExtra("familyVo");
    // getStringExtra returns null when the extra is absent, and that null is then posted as the
    // stay number.
    t.inHospitalRecordNumber = t.getIntent().getStringExtra("inHospitalRecordNumber");
  }
}
