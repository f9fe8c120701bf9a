/*
 * Lists one package's classes from class-path folders and jars, and never uses the context.
 * ARouter's dex scan also takes subpackages by name prefix; this one skips them.
 */
package com.dallavan.host;

import android.content.Context;
import com.alibaba.android.arouter.utils.ClassUtils;
import java.io.File;
import java.io.IOException;
import java.util.*;
import java.util.jar.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in (Robolectric): ARouter scans dex files for com.alibaba.android.arouter.routes.*; list them from java.class.path instead. */
@Implements(value = ClassUtils.class, isInAndroidSdk = false)
public class ShadowARouterClassUtils {
  @Implementation
  public static Set<String> getFileNameByPackageName(Context context, String pkg) throws IOException {
    String dir = pkg.replace('.', '/') + '/';
    Set<String> names = new TreeSet<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File f = new File(entry);
      if (f.isDirectory()) {
        File[] files = new File(f, dir).listFiles();
        if (files != null) for (File c : files)
          if (c.getName().endsWith(".class")) names.add(pkg + '.' + c.getName().replaceFirst("\\.class$", ""));
      } else if (entry.endsWith(".jar") && f.isFile()) {
        try (JarFile jar = new JarFile(f)) {
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            String n = e.nextElement().getName();
            if (n.startsWith(dir) && n.endsWith(".class") && n.indexOf('/', dir.length()) < 0)
              names.add(n.substring(0, n.length() - 6).replace('/', '.'));
          }
        }
      }
    }
    return names;
  }
}
