package host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Host part (Robolectric): on a device the app's code is the dex in its APK, and DexFile lists its
 * classes; here the app's code is the JVM class path, so the class-name list of a DexFile is the list
 * of the classes on the class path. ARouter's ClassUtils (LogisticsCenter.init) reads it to find the
 * generated route tables, as on a device. Registered in robolectric.properties (shadows=...).
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFileOfClassPath extends ShadowDexFile {
    private static volatile String[] names;

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        String[] list = names;
        if (list == null) {
            list = classPathClassNames().toArray(new String[0]);
            names = list;
        }
        return list;
    }

    static Set<String> classPathClassNames() {
        Set<String> out = new LinkedHashSet<>();
        for (String entry : classPath()) {
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path root = f.toPath();
                    try (Stream<Path> walk = Files.walk(root)) {
                        walk.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> add(out, root.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                } else if (f.isFile() && f.getName().endsWith(".jar")) {
                    try (ZipFile zip = new ZipFile(f)) {
                        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                            add(out, e.nextElement().getName());
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("can't list " + f, e);
            }
        }
        return out;
    }

    private static void add(Set<String> out, String path) {
        if (path.endsWith(".class") && !path.startsWith("META-INF/") && !path.endsWith("module-info.class")) {
            out.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }

    /** The JVM class path; where it is one manifest-only jar (Surefire's booter), that jar's Class-Path. */
    static List<String> classPath() {
        List<String> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            out.add(entry);
            File f = new File(entry);
            if (f.isFile() && entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(f)) {
                    Manifest m = jar.getManifest();
                    String cp = m == null ? null : m.getMainAttributes().getValue("Class-Path");
                    if (cp != null) {
                        for (String url : cp.trim().split("\\s+")) {
                            out.add(Paths.get(f.getParentFile().toURI().resolve(URI.create(url))).toString());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // not a jar with a manifest class path
                }
            }
        }
        return Collections.unmodifiableList(out);
    }
}
