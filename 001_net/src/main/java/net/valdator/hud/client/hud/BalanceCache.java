/*
 * Stores one decimal balance per currency name in a properties file under the config directory;
 * load reads a single entry and save updates one entry while keeping the rest.
 */
package net.valdator.hud.client.hud;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Persists the most recently confirmed balances in the config directory. */
public final class BalanceCache {
  private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("cubenethud-balances.properties");

  private BalanceCache() {}

  /**
   * Rereads the whole file on each call; a missing file, missing key or unparseable number all
   * give null instead of an exception.
   */
  public static BigDecimal load(String currency) {
    try (InputStream input = Files.newInputStream(FILE)) {
      var values = new Properties(); values.load(input);
      String raw = values.getProperty(currency);
      return raw == null ? null : new BigDecimal(raw);
    } catch (Exception ignored) { return null; }
  }

  /**
   * Loads existing entries first so other currencies survive the rewrite. toPlainString avoids
   * exponent form, so 1E+3 is stored as 1000. Every failure is swallowed.
   */
  static void save(String currency, BigDecimal balance) {
    try {
      var values = new Properties();
      if (Files.isRegularFile(FILE)) { try (InputStream input = Files.newInputStream(FILE)) { values.load(input); } }
      values.setProperty(currency, balance.toPlainString());
      Files.createDirectories(FILE.getParent());
      try (OutputStream output = Files.newOutputStream(FILE)) {
        values.store(output, "Last confirmed ValdaTorHUD balances");
      }
    } catch (Exception ignored) {}
  }
}
