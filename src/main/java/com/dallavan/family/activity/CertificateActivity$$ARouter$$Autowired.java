/*
 * Copies the Parcelable intent extra "familyVo" into a CertificateActivity's family field when
 * inject is called, after looking up ARouter's SerializationService. The activity reads that field
 * while building its view.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.baselib.model.FamilyVo;

public class CertificateActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CertificateActivity substitute = (CertificateActivity)target;
        // getParcelableExtra returns null when the extra is absent, and family then stays null.
        substitute.family = (com.dallavan.baselib.model.FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
    }
}
