/*
 * Copies the "familyVo" parcelable extra of the launching intent into a HistoryRecordsActivity's
 * family field when ARouter injects the target.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;

public class HistoryRecordsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a HistoryRecordsActivity, otherwise this cast throws ClassCastException.
    HistoryRecordsActivity t = (HistoryRecordsActivity)target;
    t.family = (FamilyVo)t.getIntent().getParcelableExtra("familyVo");
  }
}
