package com.dallavan.host;

import java.lang.reflect.*;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Host stand-in (Robolectric): runs before each test's Application is created: library statics survive between tests of one sandbox,
 * and every test starts with the stand-in hospital server in its seed state, the app pointed at it. */
public class StaticStateResetPlugin implements TestEnvironmentLifecyclePlugin {
  @Override public void onSetupApplicationState() {
    try {
      settleCalls();                                                            // before the bus and the server are reset
      set("com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);   // else init() is skipped -> stale mContext
      set("com.alibaba.android.arouter.core.InterceptorServiceImpl", "interceptorHasInit", false);
      Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
      clear.setAccessible(true); clear.invoke(null);
      set("butterknife.internal.DebouncingOnClickListener", "enabled", true);  // re-enable is posted, never run
      set("org.greenrobot.eventbus.EventBus", "defaultInstance", null);        // drop subscribers of old activities
      Class.forName("com.bumptech.glide.Glide").getMethod("tearDown").invoke(null);
      set("com.alipay.sdk.app.PayTask", "nextPaid", false);                    // a test's "paid" answer ends with it
      set("com.dallavan.baselib.UserPrefs", "cachePath", null);                 // else a dir of an earlier test's storage
      set("com.selverio.basics.util.PermissionUtils", "grantedBeforeRequest", null); // a request left unanswered
      Object cache = Class.forName("com.selverio.android.common.util.AppCache").getMethod("getInstance").invoke(null);
      for (Field c : cache.getClass().getDeclaredFields()) {                   // the health kit's cache: user, item types, news
        if (!Modifier.isStatic(c.getModifiers())) { c.setAccessible(true); c.set(cache, c.getType() == boolean.class ? false : null); }
      }
      Class.forName("com.nineoldandroids.animation.ValueAnimator").getMethod("clearAllAnimations").invoke(null); // a running one
      // of the last test would keep a new start from asking for frames: its own frame message went with the reset looper
      com.dallavan.host.server.HospitalServer.shared().reset();                 // the app talks to the stand-in, in its seed state
    } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }
  /** A request of the last test may still run: it would meet the reset server (a stale token: a session-ended event on the
   * new bus) and post its answer to the last test's screens. Waits (up to 10 s) until the app's calls (Retrofit's, and the
   * health kit's DataLoader's) end, then drops what they posted to the main looper. */
  private static void settleCalls() throws ReflectiveOperationException {
    Field f = Class.forName("com.dallavan.baselib.net.RetrofitClient").getDeclaredField("retrofit"); f.setAccessible(true);
    retrofit2.Retrofit retrofit = (retrofit2.Retrofit) f.get(null);
    okhttp3.Dispatcher calls = retrofit == null ? new okhttp3.Dispatcher() : ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
    Field h = Class.forName("com.selverio.android.common.net.DataLoader").getDeclaredField("EXECUTOR"); h.setAccessible(true);
    java.util.concurrent.ThreadPoolExecutor health = (java.util.concurrent.ThreadPoolExecutor) h.get(null);
    long end = System.currentTimeMillis() + 10_000;
    while (calls.runningCallsCount() + calls.queuedCallsCount() + health.getActiveCount() > 0 && System.currentTimeMillis() < end) {
      try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
    }
    for (okhttp3.Call call : calls.runningCalls()) System.out.println("  still running from the last test: " + call.request().url());
    org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
  }
  private static void set(String cls, String field, Object v) throws ReflectiveOperationException {
    Field f = Class.forName(cls).getDeclaredField(field); f.setAccessible(true); f.set(null, v);
  }
}
