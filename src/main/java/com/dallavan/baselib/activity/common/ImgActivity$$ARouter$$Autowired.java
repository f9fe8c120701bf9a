/*
 * Copies the "url" string extra of the launching intent into ImgActivity.url when ARouter injects
 * this activity; a missing extra leaves url null.
 */
package com.dallavan.baselib.activity.common;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Found by ARouter through its name pattern; inject receives the activity itself, so the cast
 * expects an ImgActivity.
 */
public class ImgActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ImgActivity substitute = (ImgActivity)target;
        substitute.url = substitute.getIntent().getStringExtra("url");
    }
}
