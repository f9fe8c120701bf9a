/*
 * Fills AppointConfirmActivity's route fields from the Intent extras of the same names when
 * ARouter calls inject on that activity.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;

public class AppointConfirmActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        // Looks up the serialization service through ARouter before any extras are read.
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        AppointConfirmActivity substitute = (AppointConfirmActivity)target;
        // The boolean and int extras fall back to the field's current value when absent, while the
        // parcelable and string extras become null instead.
        substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
        substitute.deptVo = (DeptVo)substitute.getIntent().getParcelableExtra("deptVo");
        substitute.docVo = (DocVo)substitute.getIntent().getParcelableExtra("docVo");
        substitute.selectDate = substitute.getIntent().getStringExtra("selectDate");
        substitute.timeFlag = substitute.getIntent().getIntExtra("timeFlag", substitute.timeFlag);
        substitute.numberVo = (NumberVo)substitute.getIntent().getParcelableExtra("numberVo");
    }
}
