package com.dallavan.host;

import java.lang.reflect.*;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Host stand-in (Robolectric): runs before each test's Application is created: library statics survive between tests of one sandbox,
 * and every test starts with the stand-in hospital server in its seed state, the app pointed at it. */
public class StaticStateResetPlugin implements TestEnvironmentLifecyclePlugin {
  @Override public void onSetupApplicationState() {
    try {
      set("com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);   // else init() is skipped -> stale mContext
      set("com.alibaba.android.arouter.core.InterceptorServiceImpl", "interceptorHasInit", false);
      Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
      clear.setAccessible(true); clear.invoke(null);
      set("butterknife.internal.DebouncingOnClickListener", "enabled", true);  // re-enable is posted, never run
      set("org.greenrobot.eventbus.EventBus", "defaultInstance", null);        // drop subscribers of old activities
      Class.forName("com.bumptech.glide.Glide").getMethod("tearDown").invoke(null);
      set("com.alipay.sdk.app.PayTask", "nextPaid", false);                    // a test's "paid" answer ends with it
      com.dallavan.host.server.HospitalServer.shared().reset();                 // the app talks to the stand-in, in its seed state
    } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }
  private static void set(String cls, String field, Object v) throws ReflectiveOperationException {
    Field f = Class.forName(cls).getDeclaredField(field); f.setAccessible(true); f.set(null, v);
  }
}
