// Rewrites a library jar built against Android's old support library so that it uses AndroidX, as
// Android's Gradle build does with "jetifier" (SmartRefreshLayout's served AARs still name
// android.support classes). Run by tools/android.sh: java -cp <asm jars> tools/Jetify.java IN OUT
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    /**
     * Prefix table: a name starting with a key has that key swapped and keeps its tail, e.g.
     * android/support/v4/widget/Foo becomes androidx/core/widget/Foo. No key is a prefix of
     * another, so Map.of's unspecified order cannot change a result.
     */
    private static final Map<String, String> PACKAGES = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/v4/content/", "androidx/core/content/",
            "android/support/v4/app/", "androidx/fragment/app/",
            "android/support/v4/view/", "androidx/core/view/",
            "android/support/v4/widget/", "androidx/core/widget/");
    /**
     * Whole-class table, tried before PACKAGES because ViewPager also lies under
     * android/support/v4/view/ and would otherwise land in androidx/core/view/.
     */
    private static final Map<String, String> CLASSES = Map.of(
            "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
            "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout",
            "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> c : CLASSES.entrySet()) {
                    // Matching the exact name or the name plus "$" also carries nested classes,
                    // e.g. RecyclerView$Adapter becomes
                    // androidx/recyclerview/widget/RecyclerView$Adapter, while a longer name such
                    // as RecyclerViewX does not match.
                    if (name.equals(c.getKey()) || name.startsWith(c.getKey() + "$")) {
                        return c.getValue() + name.substring(c.getKey().length());
                    }
                }
                for (Map.Entry<String, String> p : PACKAGES.entrySet()) {
                    if (name.startsWith(p.getKey())) {
                        return p.getValue() + name.substring(p.getKey().length());
                    }
                }
                // Names in neither table, such as other android/support/v7 classes, come back
                // unchanged.
                return name;
            }
        };
        // Input path is args[0] and output path is args[1]; try-with-resources closes both, which
        // finishes the written jar.
        try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry : java.util.Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 compute no frames or stack sizes; renaming leaves the code shape
                    // alone, so the existing values stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Only the entry name is kept, and it is written as read; class contents are the
                // only thing rewritten.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
