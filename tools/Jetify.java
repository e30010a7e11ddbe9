import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: what Gradle's Jetifier does for an AndroidX app, for the few support-library names that
 * ARouter 1.5.2 (arouter-api, arouter-compiler) was built against. Class references and class-name
 * string constants are mapped to their AndroidX names; any other android.support name is an error.
 * Usage: java -cp asm.jar:asm-commons.jar tools/Jetify.java OUT.jar IN.jar... (the entries of all
 * IN jars go into OUT, the first copy of each name wins).
 */
public class Jetify {
    static final Map<String, String> MAP = new HashMap<>();
    static {
        MAP.put("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat");
        MAP.put("android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat");
        MAP.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
    }

    public static void main(String[] args) throws Exception {
        Set<String> seen = new HashSet<>();
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                String to = MAP.get(internalName);
                if (to == null && internalName.startsWith("android/support/annotation/")) {
                    to = "androidx/annotation/" + internalName.substring("android/support/annotation/".length());
                }
                if (to == null && internalName.startsWith("android/support/")) {
                    throw new IllegalStateException("no AndroidX name for " + internalName);
                }
                return to;
            }

            @Override
            public Object mapValue(Object value) {
                if (value instanceof String) {
                    String to = MAP.get(((String) value).replace('.', '/'));
                    if (to != null) {
                        return to.replace('/', '.');
                    }
                }
                return super.mapValue(value);
            }
        };
        int mapped = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[0]))) {
            for (int i = 1; i < args.length; i++) {
                try (ZipFile in = new ZipFile(new File(args[i]))) {
                    for (ZipEntry e : java.util.Collections.list(in.entries())) {
                        if (e.isDirectory() || !seen.add(e.getName())) {
                            continue;
                        }
                        byte[] data;
                        try (InputStream s = in.getInputStream(e)) {
                            data = s.readAllBytes();
                        }
                        if (e.getName().endsWith(".class") && (contains(data, "android/support") || contains(data, "android.support"))) {
                            ClassWriter w = new ClassWriter(0);
                            new ClassReader(data).accept(new ClassRemapper(w, remapper), 0);
                            data = w.toByteArray();
                            mapped++;
                        }
                        out.putNextEntry(new ZipEntry(e.getName()));
                        out.write(data);
                        out.closeEntry();
                    }
                }
            }
        }
        System.out.println("Jetify: " + args[0] + ", " + mapped + " classes mapped to AndroidX");
    }

    static boolean contains(byte[] data, String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        outer:
        for (int i = 0; i + t.length <= data.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (data[i + j] != t[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
