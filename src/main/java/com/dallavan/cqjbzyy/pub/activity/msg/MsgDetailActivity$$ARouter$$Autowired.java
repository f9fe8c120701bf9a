/*
 * Copies intent extras into the injected fields of a MsgDetailActivity during ARouter injection.
 * The int extra "source" goes into msgType and falls back to the field's current value when it is
 * absent. The parcelable extra "msgVo" is cast into msgVo.
 */
package com.dallavan.cqjbzyy.pub.activity.msg;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.cqjbzyy.pub.model.MsgVo;

public class MsgDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MsgDetailActivity substitute = (MsgDetailActivity)target;
    substitute.msgType = substitute.getIntent().getIntExtra("source", substitute.msgType);
    substitute.msgVo = (MsgVo) substitute.getIntent().getParcelableExtra("msgVo");
  }
}
