// Stand-in for the mod loader: reads fabric.mod.json, answers FabricLoader and calls the client entrypoints.
package standin.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The mods are the ones whose fabric.mod.json is on the classpath, plus the other mods the stand-in host has
 * (system property {@code standin.mods}, e.g. {@code cobblemon@1.6.1,cobblemonraiddens@0.7}; default
 * {@code cobblemon@1.6.1+1.21.1}). The game folder is {@code standin.gameDir} (default {@code run}).
 */
public final class ModLoader implements FabricLoader {
    private static final String DEFAULT_MODS = "cobblemon@1.6.1+1.21.1";
    private static ModLoader instance;

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final List<String> clientEntrypoints = new ArrayList<>();

    private ModLoader() {
        readModFiles();
        String others = System.getProperty("standin.mods", DEFAULT_MODS);
        for (String entry : others.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int at = entry.indexOf('@');
            String id = at < 0 ? entry : entry.substring(0, at);
            String version = at < 0 ? "0" : entry.substring(at + 1);
            mods.putIfAbsent(id, new Mod(id, version, null));
        }
    }

    /** The loader; made on first use. */
    public static synchronized ModLoader instance() {
        if (instance == null) {
            instance = new ModLoader();
        }
        return instance;
    }

    /** Calls onInitializeClient() on each client entrypoint the mods declare, in order. */
    public static void loadClientEntrypoints() {
        ClassLoader loader = contextLoader();
        // Only client entrypoints run here; Fabric Loader runs the main entrypoints before them.
        for (String name : instance().clientEntrypoints) {
            Class<?> type;
            try {
                // A client entrypoint class that cannot be found is only reported and skipped
                // here, whereas Fabric Loader stops the launch with an error.
                type = Class.forName(name, true, loader);
            } catch (ClassNotFoundException exception) {
                System.out.println("[host] entrypoint " + name
                        + " is not in the build yet; going on with what the mixins bring");
                continue;
            }
            try {
                ClientModInitializer entrypoint = (ClientModInitializer) type.getDeclaredConstructor().newInstance();
                entrypoint.onInitializeClient();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("could not create entrypoint " + name, exception);
            }
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Path getConfigDir() {
        return createDirectories(getGameDir().resolve("config"));
    }

    @Override
    public Path getGameDir() {
        return createDirectories(Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath());
    }

    private static ClassLoader contextLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ModLoader.class.getClassLoader();
    }

    private static Path createDirectories(Path dir) {
        try {
            return Files.createDirectories(dir);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Reads every fabric.mod.json on the classpath into a mod and its client entrypoints. */
    private void readModFiles() {
        try {
            Enumeration<URL> urls = contextLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(urls)) {
                JsonObject json;
                try (InputStream in = url.openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String id = json.get("id").getAsString();
                // A missing version becomes 0 here, while Fabric Loader rejects a mod file without
                // one.
                String version = json.has("version") ? json.get("version").getAsString() : "0";
                // A second fabric.mod.json with the same id silently replaces the first here,
                // where Fabric Loader refuses duplicate mods.
                mods.put(id, new Mod(id, version, resourceRoot(url)));
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                if (entrypoints != null && entrypoints.has("client")) {
                    for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                        // Only the value of an object entry is kept, so its adapter is ignored,
                        // and each value must be a class with a no-argument constructor; Fabric
                        // Loader also takes method and field references through language adapters.
                        clientEntrypoints.add(entry.isJsonObject()
                                ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("could not read fabric.mod.json", exception);
        }
    }

    /** The directory or jar root that holds the fabric.mod.json at this URL. */
    private static Path resourceRoot(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                String spec = url.toString();
                URI jar = new URI(spec.substring(0, spec.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException exception) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath("/");
            }
            return Paths.get(url.toURI()).getParent();
        } catch (URISyntaxException exception) {
            throw new IOException("bad resource URL " + url, exception);
        }
    }

    /** A loaded mod; root is null for the other mods the stand-in host only names. */
    private static final class Mod implements ModContainer, ModMetadata, Version {
        private final String id;
        private final String version;
        private final Path root;

        Mod(String id, String version, Path root) {
            this.id = id;
            this.version = version;
            this.root = root;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Optional<Path> findPath(String file) {
            if (root == null) {
                return Optional.empty();
            }
            Path path = root.resolve(file.startsWith("/") ? file.substring(1) : file);
            return Files.exists(path) ? Optional.of(path) : Optional.empty();
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }

        @Override
        public String toString() {
            return id + " " + version;
        }
    }
}
