/*
 * Copies the launching intent's parcelable extra "familyVo" into a ZyfyActivity's familyVo field;
 * inject casts its Object target, so any other type throws ClassCastException.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.baselib.model.FamilyVo;

public class ZyfyActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ZyfyActivity substitute = (ZyfyActivity)target;
        // The extra key matches the name given in the activity's @Autowired annotation.
        substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    }
}
