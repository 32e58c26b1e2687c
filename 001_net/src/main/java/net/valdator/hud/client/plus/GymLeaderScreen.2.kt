/*
 * Renders the Gym Leader screen, where every panel reads shared GymClient state. Until GymClient
 * has loaded it shows a loading message, and when tier14 is set it shows a lock notice. Otherwise
 * it shows a tabbed chrome whose body is chosen by the tab string. Tab and ruleKind are Compose
 * state, so changing them recomposes the content, and the home tab can open the rules tab with a
 * kind already chosen.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle

/**
 * Gym Leader config screen; its tabs are driven by GymClient.
 */
class GymLeaderScreen : PlusScreenBase(1200f, 800f) {
    /**
     * If an error is showing, escape clears it and returns true to mark the key handled; with no
     * error it returns false.
     */
    override fun onEscape(): Boolean {
        if (GymClient.error != null) { GymClient.error = null; return true }
        return false
    }

    private var tab by mutableStateOf("home")
    /**
     * ruleKind starts as "pokemon". The home tab's callback sets it just before switching to
     * rules, and RulesTab can change it afterwards.
     */
    private var ruleKind by mutableStateOf("pokemon")

    /**
     * Every tab switch sets pageStartedAt to the current time, even when the tab is unchanged.
     */
    private fun go(t: String) { tab = t; pageStartedAt = System.currentTimeMillis() }

    @Composable
    override fun content() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.Minecraft)) {
            // The loaded check runs before tier14, so the lock notice appears only after GymClient
            // has loaded.
            when {
                !GymClient.loaded -> Loading("Connecting to Gym Leader…")
                GymClient.tier14 -> Locked("Gym Leader", "The Gym Leader engine arrives with tier 14.", GymClient.tierName())
                else -> GlChrome(
                    title = "Gym Leader", tabs = GymClient.TABS, active = tab, go = ::go,
                    onBack = { if (tab != "home") go("home") else net.valdator.hud.client.engine.EngineStore.close() },
                    error = GymClient.error, onDismissError = { GymClient.error = null }, loading = GymClient.loading,
                ) {
                    // Any tab value other than home, rules, accuracy or insight falls through to
                    // AuditTab. Back goes to home from any other tab and closes EngineStore from
                    // home.
                    when (tab) {
                        "home" -> HomeTab(GymClient.actions, GymClient.overview, GymClient.health, GymClient.models) { kind -> ruleKind = kind; go("rules") }
                        "rules" -> RulesTab(GymClient.rules, ruleKind, GymClient.pools, GymClient.models) { ruleKind = it }
                        "accuracy" -> AccuracyTab(GymClient.overview, GymClient.accuracy, GymClient.readiness)
                        "insight" -> InsightTab(GymClient.analytics, GymClient.anomalies)
                        else -> AuditTab(GymClient.audit)
                    }
                }
            }
        }
    }

    /** Rows of the given rule kind from the "rules" object, or an empty list when it is absent. */
    private fun JsonObject.ruleRows(kind: String): List<JsonObject> =
        (get("rules") as? JsonObject)?.rows(kind) ?: emptyList()

    /**
     * The loading message is centered in the full available space in muted 12sp text.
     */
    @Composable
    private fun Loading(text: String) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text, color = CubeStyle.muted, fontSize = 12.sp) } }
}
