package net.valdator.hud.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/** Exposes the product variant selected when the client artifact was assembled. */
public final class BuildEdition {
    private static final String RESOURCE = "/cubenethud-build.properties";
    /**
     * Read once at class load; changing the resource needs a restart.
     */
    private static final String EDITION = loadEdition();

    private BuildEdition() {}

    /** True unless this is the legacy build. */
    public static boolean communityFeaturesEnabled() {
        // Any edition but "legacy", including the default "full", turns the features on.
        return !"legacy".equals(EDITION);
    }

    /** Edition identifier read from the build properties. */
    public static String id() {
        return EDITION;
    }

    private static String loadEdition() {
        Properties properties = new Properties();
        try (InputStream input = BuildEdition.class.getResourceAsStream(RESOURCE)) {
            if (input != null) properties.load(input);
        } catch (IOException ignored) {
        }
        // A missing resource or a read error falls back to "full"; the value is trimmed and
        // lowercased, so " Legacy " still counts as legacy.
        return properties.getProperty("edition", "full").trim().toLowerCase(Locale.ROOT);
    }
}
