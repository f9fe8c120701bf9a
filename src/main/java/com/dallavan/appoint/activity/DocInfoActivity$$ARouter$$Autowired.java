/*
 * Copies the "title" and "content" String extras from the target DocInfoActivity's launching
 * intent into its fields of the same names; the target must be a DocInfoActivity or the cast
 * fails.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DocInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DocInfoActivity substitute = (DocInfoActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.content = substitute.getIntent().getStringExtra("content");
  }
}
