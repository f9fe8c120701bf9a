/*
 * Copies the "source" int extra from the launching intent into ReportHomeActivity's source field.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ReportHomeActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ReportHomeActivity substitute = (ReportHomeActivity) target;
        // The field's current value is the fallback, so a missing extra leaves source unchanged.
        substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    }

}
