// Part of the stand-in host (not NeoForge): finds classes and resources on the classpath, as the loader's mod scan does.
package launcher;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClassScan {
    private ClassScan() {
    }

    private static ClassLoader loader() {
        return ClassScan.class.getClassLoader();
    }

    /** Every class in a classpath directory (the mod's own output, not library jars) that carries the annotation. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        for (String path : resources("", path -> path.endsWith(".class") && !path.endsWith("module-info.class")).keySet()) {
            try {
                // Each candidate is loaded with initialize set to false, so static initializers do
                // not run. FML's scan instead reads annotations from class bytes without loading
                // the classes.
                Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, loader());
                if (type.isAnnotationPresent(annotation)) {
                    found.add(type);
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
                // Not loadable here, so not a candidate.
            }
        }
        return found;
    }

    /**
     * Resources under the folder prefix that pass the filter, by path. An empty prefix walks only the classpath
     * directories.
     */
    public static Map<String, URL> resources(String prefix, Predicate<String> filter) {
        Map<String, URL> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader().getResources(prefix))) {
                if (root.getProtocol().equals("file")) {
                    Path dir = Path.of(root.toURI());
                    Path base = prefix.isEmpty() ? dir : dir.getRoot().resolve(dir.subpath(0, dir.getNameCount() - Path.of(prefix).getNameCount()));
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            String path = base.relativize(file).toString().replace('\\', '/');
                            if (filter.test(path)) {
                                found.putIfAbsent(path, file.toUri().toURL());
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(Path.of(connection.getJarFileURL().toURI()).toFile())) {
                        for (String path : jar.stream().map(entry -> entry.getName()).toList()) {
                            if (path.startsWith(prefix + "/") && !path.endsWith("/") && filter.test(path)) {
                                found.putIfAbsent(path, new URL("jar:" + connection.getJarFileURL() + "!/" + path));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot scan the classpath for " + prefix, exception);
        }
        return found;
    }
}
