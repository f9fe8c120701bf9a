/*
 * Copies the source and familyVo extras from the Intent into InspectReportActivity, using the
 * names in its @Autowired annotations.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.baselib.model.FamilyVo;

public class InspectReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectReportActivity substitute = (InspectReportActivity) target;
    // The field itself is the default, so a missing source extra leaves its initial value, 0
    // unless changed earlier.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
