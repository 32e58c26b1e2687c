// Stand-in game client part: the game's resource lookup, reading assets from the classpath.
package standin.game;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Resources of the classpath, as the game's resource manager would serve the mods' assets. */
public final class GameResources {
    private static Set<String> namespaces;

    private GameResources() {
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : GameResources.class.getClassLoader();
    }

    /** Opens a resource by absolute path ("/assets/ns/..."); null when there is none. */
    public static InputStream open(String path) {
        // Assets come straight from the classpath, so no resource pack can override them, unlike
        // the game's resource manager, which layers the enabled packs over the mods' assets.
        return loader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }

    /** The namespaces that have an assets folder on the classpath. */
    public static synchronized Set<String> namespaces() {
        if (namespaces == null) {
            Set<String> found = new TreeSet<>();
            try {
                Enumeration<URL> roots = loader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        String[] names = new File(url.toURI()).list();
                        if (names != null) {
                            for (String name : names) {
                                if (new File(new File(url.toURI()), name).isDirectory()) {
                                    found.add(name);
                                }
                            }
                        }
                    } else if ("jar".equals(url.getProtocol())) {
                        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith("assets/")) {
                                int slash = name.indexOf('/', 7);
                                if (slash > 7) {
                                    found.add(name.substring(7, slash));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                System.err.println("[host] cannot list assets: " + e);
            }
            // The list is built once and kept, where the game's resource manager works its
            // namespaces out again on each reload.
            namespaces = found;
        }
        return namespaces;
    }
}
