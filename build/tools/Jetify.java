import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites, in place, the class references of AAR class jars that were built against the old
 * Android support library (as io.github.scwang90:refresh-layout-kernel is; Gradle's Jetifier
 * does this on Android builds) to their AndroidX classes.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java a.jar [b.jar ...]
 */
public class Jetify {
  static final String[][] MAP = {
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
    {"android/support/v4/view/", "androidx/core/view/"},
    {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
  };

  public static void main(String[] args) throws Exception {
    Remapper jetify = new Remapper() {
      @Override public String map(String n) {
        for (String[] m : MAP) if (n.startsWith(m[0])) return m[1] + n.substring(m[0].length());
        return n;
      }
    };
    for (String jar : args) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
           ZipOutputStream out = new ZipOutputStream(bytes)) {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
          byte[] b = in.readAllBytes();
          if (e.getName().endsWith(".class")) {
            ClassWriter cw = new ClassWriter(0);
            new ClassReader(b).accept(new ClassRemapper(cw, jetify), 0);
            b = cw.toByteArray();
          }
          out.putNextEntry(new ZipEntry(e.getName()));
          out.write(b);
          out.closeEntry();
        }
      }
      try (FileOutputStream f = new FileOutputStream(jar)) { bytes.writeTo(f); }
    }
  }
}
