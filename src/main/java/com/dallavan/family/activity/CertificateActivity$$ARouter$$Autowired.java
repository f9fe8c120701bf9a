package com.dallavan.family.activity;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;
import com.dallavan.baselib.model.FamilyVo;

public class CertificateActivity$$ARouter$$Autowired implements g {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.a().a(SerializationService.class);
        CertificateActivity substitute = (CertificateActivity)target;
        // A missing extra leaves family null, and initView then fails when it reads it.
        substitute.family = (com.dallavan.baselib.model.FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
    }
}
