/*
 * Keeps a per-install choice of whether the ruby or sapphire address is listed first, and reorders
 * server lists to match. The choice is read from a properties file in the Fabric config directory
 * when the object first initializes; if it is absent or invalid, a layout is assigned and written
 * back.
 */
package net.valdator.hud.client.menu

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Properties
import kotlin.random.Random
import net.fabricmc.loader.api.FabricLoader

object ServerOrderPreference {
    fun order(servers: List<CubeServer>): List<CubeServer> {
        // Ruby-first is the input order, so only the sapphire layout changes anything; if either
        // address is missing the list comes back unchanged.
        if (layout != SAPPHIRE_FIRST) return servers
        val ruby = servers.firstOrNull { it.address == "play.blockhub.example" } ?: return servers
        val sapphire = servers.firstOrNull { it.address == "play1.blockhub.example" } ?: return servers
        // Swaps the two entries in a copy, so [ruby, other, sapphire] becomes [sapphire, other,
        // ruby] and the caller's list stays as it was.
        return servers.toMutableList().also {
            val rubyIdx = it.indexOf(ruby)
            val sapIdx = it.indexOf(sapphire)
            it[rubyIdx] = sapphire
            it[sapIdx] = ruby
        }
    }

    private const val RUBY_FIRST = "ruby_first"
    private const val SAPPHIRE_FIRST = "sapphire_first"
    private val configDir = FabricLoader.getInstance().configDir
    private val file = configDir.resolve("cubenethud-server-order.properties")
    /**
     * Must stay below configDir and file, since object properties initialize in order and
     * loadOrAssign reads both.
     */
    private val layout = loadOrAssign()

    private fun loadOrAssign(): String {
        if (Files.isRegularFile(file)) {
            val stored = runCatching {
                Files.newInputStream(file).use { Properties().apply { load(it) }.getProperty("layout") }
            }.getOrNull()
            // Any other stored value, or an unreadable file, falls through to a new assignment.
            if (stored == RUBY_FIRST || stored == SAPPHIRE_FIRST) return stored
        }

        // Existing installs keep the ruby-first order; new installs get a random layout.
        val legacySignals = listOf(
            configDir.resolve("cubenethud-client.properties"),
            configDir.resolve("cubenethud-balances.properties"),
            configDir.resolve("cubenethud").resolve("news").resolve("news.json"),
        )
        val hasLegacyInstall = legacySignals.any(Files::exists)
        val assigned = if (hasLegacyInstall) RUBY_FIRST else if (Random.nextBoolean()) RUBY_FIRST else SAPPHIRE_FIRST
        persist(assigned, hasLegacyInstall)
        return assigned
    }

    /**
     * The outer runCatching swallows write and move errors, so a failed save leaves no stored
     * layout and the next start assigns one again.
     */
    private fun persist(assigned: String, migratedLegacyInstall: Boolean) = runCatching {
        Files.createDirectories(configDir)
        // Writing to a .tmp sibling first means the real file is only replaced by a move.
        val temp = file.resolveSibling(file.fileName.toString() + ".tmp")
        Files.newOutputStream(temp).use {
            Properties().apply {
                setProperty("layout", assigned)
                setProperty("assignment", if (migratedLegacyInstall) "legacy_preserved" else "new_install_ab")
            }.store(it, "ValdaTorHUD stable server order")
        }
        // Fall back to a non-atomic replace if the atomic move fails.
        runCatching { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE) }
            .getOrElse { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING) }
    }
}
