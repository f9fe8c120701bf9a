/*
 * Copies the "familyVo" and "consumptionItemVo" parcelable extras from the launching intent into
 * the matching fields of RecordDetailActivity when inject is called. A target of any other type
 * makes the cast throw ClassCastException.
 */
package com.dallavan.recharge.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RecordDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RecordDetailActivity substitute = (RecordDetailActivity)target;
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.consumptionItemVo = substitute.getIntent().getParcelableExtra("consumptionItemVo");
  }
}
