/*
 * Fills CheckDetailActivity's checkVo and familyVo from Intent extras whose keys match the names
 * in the fields' @Autowired annotations. inject casts its target, so it must be given that
 * activity itself.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.model.CheckVo;

public class CheckDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CheckDetailActivity substitute = (CheckDetailActivity) target;
        // getParcelableExtra returns null when the key is absent, and the field is then null.
        substitute.checkVo = substitute.getIntent().getParcelableExtra("checkVo");
      substitute .familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    }
}
