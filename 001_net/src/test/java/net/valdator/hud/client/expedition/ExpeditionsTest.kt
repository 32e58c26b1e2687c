/*
 * Drives the expedition screen end to end. Server packets on cobbleexpeditions:ui go in through
 * exp, clicks at screen coordinates and the escape key go in through game input, and the requests
 * the screen sends are read back from Server. The first test walks the pages and the launch wizard
 * and compares the whole request log. The second checks that a settle shown on one slot is dropped
 * when another slot opens. The third drives ExpNav and the supply steps directly, with no screen,
 * to check the wizard's limits and back navigation.
 */
package net.valdator.hud.client.expedition

import net.minecraft.class_310
import net.valdator.hud.client.hud.HudBanner
import org.lwjgl.glfw.GLFW

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

import standin.game.Game
import standin.game.GameInput
import standin.game.Server
import standin.test.InGame
import net.valdator.hud.client.click
import net.valdator.hud.client.frames

/** Expeditions, from the server's open packet through the pages and the launch wizard to what the screen sends. */
@ExtendWith(InGame::class)
class ExpeditionsTest {
    /**
     * Every packet carries version 1; body supplies the remaining fields without the outer braces.
     */
    private fun exp(body: String) = Server.line("cobbleexpeditions:ui {\"v\":1,$body}")

    private fun escape() {
        // Escape is pressed and then released, and frames runs afterwards so the screen handles it
        // before the next step.
        for (action in listOf(GLFW.GLFW_PRESS, GLFW.GLFW_RELEASE)) GameInput.key(class_310.method_1551(), GLFW.GLFW_KEY_ESCAPE, 0, action, 0)
        frames()
    }

    /**
     * Durations of 2 and 4 hours and a supply limit of 3. There is one realm holding oak_woods,
     * deep_cave needs level 9, and there are two supplies, of which the map is single.
     */
    private val catalog = "\"kind\":\"catalog\",\"durations\":[{\"hours\":2},{\"hours\":4}],\"suppliesLimit\":3," +
        "\"realms\":[{\"id\":\"forest\",\"name\":\"Лесной край\",\"requiredLevel\":1,\"locations\":[\"oak_woods\"]}]," +
        "\"locations\":[{\"id\":\"oak_woods\",\"name\":\"Дубовая роща\",\"category\":\"overworld\",\"realm\":\"forest\",\"requiredLevel\":1,\"minLevel\":10}," +
        "{\"id\":\"deep_cave\",\"name\":\"Глубокая пещера\",\"realm\":\"forest\",\"requiredLevel\":9}]," +
        "\"supplies\":[{\"item\":\"minecraft:bread\",\"effect\":\"heal\",\"price\":50},{\"item\":\"minecraft:map\",\"effect\":\"speed\",\"price\":100,\"single\":true}]"

    /**
     * A running slot in oak_woods with fixed stats; only the index and the state vary.
     */
    private fun slot(index: Int, state: String) =
        """{"index":$index,"state":"$state","species":"cobblemon:eevee","level":22,"location":"oak_woods","hp":40,"maxHp":50,"progress":0.4,"remaining":3600}"""

    @Test
    fun openPacketShowsThePagesAndTheWizardSendsTheStart() {
        Server.line("join")
        Game.tick()
        Server.clearSent()
        exp("\"kind\":\"open\",\"page\":\"home\"")
        frames()
        val screen = assertInstanceOf(ExpeditionScreen::class.java, class_310.method_1551().field_1755)
        exp(catalog)
        // Slot 0 runs, slot 1 is empty and slot 2 is locked until level 10. The empty slot 1 is
        // the one the wizard later starts on.
        exp("\"kind\":\"home\",\"player\":{\"name\":\"Steve\",\"level\":5,\"xp\":30,\"xpNext\":120},\"slots\":[${slot(0, "IN_PROGRESS")}," +
            "{\"index\":1,\"state\":\"EMPTY\"},{\"index\":2,\"state\":\"LOCKED\",\"unlockLevel\":10}],\"encounters\":2,\"contractsReady\":1")
        frames()
        assertEquals("Steve", ExpeditionClientState.home!!.player.name)
        click(297, 400) // the running slot's card
        exp("\"kind\":\"slot\",\"slot\":${slot(0, "IN_PROGRESS")},\"detail\":{\"stages\":2,\"stagesTotal\":5},\"loot\":[{\"item\":\"minecraft:apple\",\"count\":3}]")
        frames()
        assertEquals(ExpPage.Slot, screen.nav.page)
        assertEquals(3, ExpeditionClientState.detail!!.loot.single().count)
        // Each pair holds a shortcut tile's x position at y 662 and the data packet that page
        // receives. The loop ends on the encounters page.
        for ((x, reply) in listOf(
            430 to "\"kind\":\"contracts\",\"resetIn\":7200,\"items\":[{\"index\":0,\"typeLabel\":\"Добыча\",\"progress\":3,\"goal\":5}]",
            640 to "\"kind\":\"rankings\",\"expeditions\":[{\"name\":\"Alex\",\"level\":9,\"value\":40}],\"me\":\"Steve\"",
            228 to "\"kind\":\"encounters\",\"capacity\":5,\"items\":[{\"id\":\"e1\",\"rarity\":\"rare\",\"remaining\":900}]",
        )) {
            escape() // back home, then a shortcut tile and its reply
            click(x, 662)
            exp(reply)
            frames()
        }
        assertEquals(ExpPage.Encounters, screen.nav.page)
        assertEquals(listOf("Alex"), ExpeditionClientState.rankings!!.expeditions.map { it.name })
        escape()
        click(640, 400) // the free slot starts the wizard: the route, Next, the Pokemon, Next
        click(460, 195)
        click(1056, 677)
        exp("\"kind\":\"pokemon\",\"location\":\"oak_woods\",\"minLevel\":10,\"items\":[{\"key\":7,\"species\":\"cobblemon:pikachu\",\"level\":18,\"eligible\":true}]")
        frames()
        click(229, 300)
        click(1056, 677)
        // The resulting totals, bread 2 and map 1, add up to the catalogue limit of 3 and reappear
        // in the start request below.
        for ((x, y) in listOf(441 to 233, 441 to 233, 784 to 233, 784 to 233, 348 to 141)) click(x, y) // bread twice, the map twice (one only), 4 h
        click(1056, 677)
        assertTrue(screen.nav.wizard.launching)
        // The toast text arrives with a leading prefix, and the client strips it; the assertion
        // below checks the bare message.
        exp("\"kind\":\"toast\",\"ok\":false,\"message\":\"» [Экспедиции] » Нет свободного слота\"")
        exp("\"kind\":\"started\",\"ok\":false")
        frames()
        assertEquals("Нет свободного слота", ExpeditionClientState.toast!!.message)
        assertFalse(screen.nav.wizard.launching) // the refusal lifts the lockout
        exp("\"kind\":\"settled\",\"ok\":true,\"sold\":true,\"amount\":\"350 $\"")
        // close shuts the screen, but the settle event stays in ExpeditionClientState, with the
        // amount as its third value.
        exp("\"kind\":\"close\"")
        frames()
        assertNull(class_310.method_1551().field_1755)
        assertEquals("350 $", ExpeditionClientState.settledEvent!!.third)
        // Clearing first makes the bottom value read below belong to the new banner.
        HudBanner.clear()
        exp("\"kind\":\"banner\",\"type\":\"danger\",\"title\":\"Нападение!\",\"subtitle\":\"Eevee атакован\"")
        repeat(3) { frames() } // it slides in over a few frames
        assertTrue(HudBanner.bottom > 0)
        // An open packet can name a page and a slot, and the screen opens straight onto them.
        exp("\"kind\":\"open\",\"page\":\"slot\",\"slot\":1")
        frames()
        val reopened = assertInstanceOf(ExpeditionScreen::class.java, class_310.method_1551().field_1755)
        assertEquals(ExpPage.Slot to 1, reopened.nav.page to reopened.nav.slotIndex)
        escape()
        escape() // the slot goes back home, home closes
        assertNull(class_310.method_1551().field_1755)
        val sent = Server.sent().filter { it.startsWith("C2S cobbleexpeditions:") }
        // The expected log is written with single quotes and swapped to double quotes. In the sent
        // log, a line is kept only if it comes first or differs from the line before it, so
        // repeated requests in a run count once.
        assertEquals(listOf(
            "'home'", "'catalog'", "'home'", "'slot','index':0", "'home'", "'contracts'", "'home'", "'rankings'", "'home'", "'encounters'",
            "'home'", "'pokemon','location':'oak_woods'",
            "'start','slot':1,'location':'oak_woods','pokemon':7,'hours':4,'supplies':{'minecraft:bread':2,'minecraft:map':1}",
            "'slot','index':1", "'home'", // the reopened screen asks for home as well
        ).map { "C2S cobbleexpeditions:ui {\"action\":${it.replace('\'', '"')}}" }, sent.filterIndexed { i, line -> i == 0 || line != sent[i - 1] }) // pages poll their data
    }

    @Test
    fun aSettleShownOnOneSlotIsNotShownOnTheNextSlotOpened() {
        Server.line("join")
        exp("\"kind\":\"open\",\"page\":\"home\"")
        frames()
        val screen = assertInstanceOf(ExpeditionScreen::class.java, class_310.method_1551().field_1755)
        exp(catalog)
        // Two running slots this time, at indices 0 and 1.
        exp("\"kind\":\"home\",\"player\":{\"name\":\"Steve\",\"level\":5},\"slots\":[${slot(0, "IN_PROGRESS")},${slot(1, "IN_PROGRESS")},{\"index\":2,\"state\":\"LOCKED\",\"unlockLevel\":10}]")
        frames()
        click(297, 400) // the first running slot, then its settle
        exp("\"kind\":\"slot\",\"slot\":${slot(0, "IN_PROGRESS")},\"detail\":{\"stages\":2,\"stagesTotal\":5}")
        frames()
        exp("\"kind\":\"settled\",\"ok\":true,\"sold\":true,\"amount\":\"350 $\"")
        frames()
        // settleHold is set once the settle arrives while slot 0 is shown.
        assertTrue(screen.nav.settleHold)
        escape()
        click(640, 400) // the second running slot
        exp("\"kind\":\"slot\",\"slot\":${slot(1, "IN_PROGRESS")},\"detail\":{\"stages\":1,\"stagesTotal\":5}")
        frames()
        assertEquals(ExpPage.Slot to 1, screen.nav.page to screen.nav.slotIndex)
        // Opening slot 1 drops the hold, so slot 0's settle does not carry over.
        assertFalse(screen.nav.settleHold)
    }

    @Test
    fun wizardKeepsTheSupplyLimitsAndLaunchesOnlyWhenComplete() {
        Server.line("join")
        exp(catalog)
        // Key 7 is eligible and key 8 is not; they are destructured below as eligible and resting.
        exp("\"kind\":\"pokemon\",\"location\":\"oak_woods\",\"items\":[{\"key\":7,\"eligible\":true},{\"key\":8,\"eligible\":false}]")
        Game.tick()
        val cat = ExpeditionClientState.catalog!!
        var closed = false
        // The close callback records whether going back from the home page closed the navigation.
        val nav = ExpNav { closed = true }
        nav.startWizard(1)
        val wizard = nav.wizard
        val (bread, map) = cat.supplies
        // Four breads stop at three, and then the map is refused as well, because the total
        // already equals the catalogue's suppliesLimit of 3.
        repeat(4) { PrepStepAddSupply(wizard, bread, cat)() }
        PrepStepAddSupply(wizard, map, cat)()
        assertEquals(mapOf("minecraft:bread" to 3), wizard.supplies.toMap()) // three at most
        // Round one ends with bread 2 and map 1. Round two ends with bread 1, because the second
        // map is refused as single.
        repeat(2) { PrepStepRemoveSupply(wizard, bread)(); PrepStepAddSupply(wizard, map, cat)() }
        assertEquals(mapOf("minecraft:bread" to 1, "minecraft:map" to 1), wizard.supplies.toMap()) // one map only
        // Removing the last bread drops its key instead of leaving a zero count.
        PrepStepRemoveSupply(wizard, bread)()
        assertEquals(setOf("minecraft:map"), wizard.supplies.keys)
        val (eligible, resting) = ExpeditionClientState.pokemon!!.items
        wizard.location = cat.locations[0]
        wizard.pokemon = resting
        wizard.hours = 2
        // An ineligible Pokémon blocks the launch, and so does hours set to 0 even with an
        // eligible one.
        assertFalse(canLaunch(wizard))
        wizard.pokemon = eligible
        assertTrue(canLaunch(wizard))
        wizard.hours = 0
        assertFalse(canLaunch(wizard))
        nav.step(2)
        wizard.launching = true
        nav.back()
        assertEquals(2, wizard.step) // no way back while the start is on its way
        wizard.launching = false
        // From step 2, three backs reach step 0 on the home page; one more back on home calls the
        // close callback.
        repeat(3) { nav.back() }
        assertEquals(ExpPage.Home to 0, nav.page to wizard.step)
        assertFalse(closed)
        nav.back()
        assertTrue(closed)
    }
}
