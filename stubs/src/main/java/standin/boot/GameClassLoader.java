// Stand-in for the mod loader's transforming class loader: game and mod classes pass through Mixin.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first for the game, its mods and the stand-in runtime; everything else (the JDK, libraries) comes from the
 * parent. Each class it defines is handed to the Mixin transformer first.
 */
public final class GameClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {
            "net.minecraft.", "net.fabricmc.", "com.mojang.", "com.cobblemon.", "com.necro.", "dev.folomeev.",
            "es.stellarmc.", "dev.ftb.", "com.moulberry.", "net.valdator.", "ixrivik.", "standin.game.", "standin.codec.",
            "standin.test.InGame$"
    };
    private static GameClassLoader instance;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private IMixinTransformer transformer;

    private GameClassLoader(ClassLoader parent) {
        super("game", parent);
        this.parent = parent;
    }

    /** Boots Mixin with the mod's mixin configs once and returns the loader the game runs in. */
    public static synchronized GameClassLoader boot() {
        if (instance != null) return instance;
        GameClassLoader loader = new GameClassLoader(GameClassLoader.class.getClassLoader());
        instance = loader;
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs(loader)) Mixins.addConfiguration(config);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mixin would not enter its default phase", exception);
        }
        loader.transformer = StandinMixinService.transformer();
        return loader;
    }

    static GameClassLoader instance() {
        return instance;
    }

    /** The mixin configs named by every fabric.mod.json on the classpath. */
    private static java.util.List<String> mixinConfigs(ClassLoader loader) {
        java.util.List<String> configs = new java.util.ArrayList<>();
        try {
            var urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        // An object entry's "environment" field is never read, so configs marked
                        // for the server side are added too; Fabric Loader skips a config whose
                        // environment does not match the running side.
                        configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString()
                                : entry.getAsString());
                    }
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read fabric.mod.json", exception);
        }
        return configs;
    }

    static boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The class file as it stands on the classpath, or null. */
    byte[] classBytes(String name) throws IOException {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) loaded = findClass(name);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = classBytes(name);
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
        if (bytes == null) {
            bytes = transformer == null ? null : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) throw new ClassNotFoundException(name);
        } else if (transformer != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        URL source = parent.getResource(name.replace('.', '/') + ".class");
        ProtectionDomain domain = new ProtectionDomain(new CodeSource(codeBase(source, name), (Certificate[]) null), null);
        return defineClass(name, bytes, 0, bytes.length, domain);
    }

    private static URL codeBase(URL classFile, String name) {
        if (classFile == null) return null;
        try {
            String text = classFile.toString();
            if (text.startsWith("jar:")) return new URL(text.substring(4, text.indexOf("!/")));
            return new URL(text.substring(0, text.length() - (name.replace('.', '/') + ".class").length()));
        } catch (IOException exception) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }

    @Override
    public java.util.Enumeration<URL> getResources(String name) throws IOException {
        return parent.getResources(name);
    }
}
