/*
 * Opens the wiki with the N key or a server open line, feeds cubenethud:wiki catalog, detail and
 * error lines, and checks WikiClientState and the requests in Server.sent(). Catalogue pages are
 * requested one after another and joined in page order, and each detail is requested by id and
 * form. Search and sort are checked by calling wikiMatches and oneEditAway directly.
 * loadUsageBuild reads a statistics file whose location comes from the cubenethud.wiki.usageUrl
 * system property, and a test points that property at a temp directory.
 */
package net.valdator.hud.client.wiki

import java.nio.file.Files

import kotlinx.coroutines.runBlocking

import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675
import net.valdator.hud.client.click

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.lwjgl.glfw.GLFW

import standin.game.Game
import standin.game.Server
import standin.test.InGame

/** The wiki, from the N key through the server's catalogue and detail replies. */
@ExtendWith(InGame::class)
class WikiTest {
    /**
     * labels is pasted raw between the brackets, so callers pass already-quoted JSON strings;
     * secondary and labels default to empty.
     */
    private fun entry(id: String, name: String, number: Int, primary: String, secondary: String = "", labels: String = "") =
        """{"id":"$id","name":"$name","translation":"cobblemon.species.$id.name","number":$number,"primaryType":"$primary","secondaryType":"$secondary","labels":[$labels]}"""

    @Test
    fun nKeyOpensTheWikiThatPagesTheCatalogueAndShowsDetail() {
        Server.line("join")
        Game.tick()
        class_310.method_1551().method_1507(null)
        Server.clearSent()
        // The key event is built for GLFW_KEY_N and passed to class_304.onKey pressed and then
        // released.
        class_3675.class_306(class_3675.class_307.field_1668, GLFW.GLFW_KEY_N).let { class_304.onKey(it, true); class_304.onKey(it, false) }
        Game.tick()
        assertInstanceOf(WikiScreen::class.java, class_310.method_1551().field_1755)
        Server.line("cubenethud:wiki catalog {\"page\":0,\"pages\":2,\"entries\":[${entry("bulbasaur", "Bulbasaur", 1, "grass", "poison")},${entry("charmander", "Charmander", 4, "fire")}]}")
        Server.line("cubenethud:wiki catalog {\"page\":1,\"pages\":2,\"entries\":[${entry("pikachu", "Pikachu", 25, "electric")}]}")
        Game.tick()
        // Entries from the two pages are concatenated in page order.
        assertEquals(listOf("bulbasaur", "charmander", "pikachu"), WikiClientState.entries.map { it.id })
        Server.line("cubenethud:wiki detail {\"id\":\"bulbasaur\",\"form\":\"\",\"primaryType\":\"grass\",\"secondaryType\":\"poison\",\"moves\":[{\"name\":\"Tackle\",\"level\":1}]}")
        Game.tick()
        Game.frame()
        // The second catalogue request follows the first page, and the bulbasaur detail was
        // requested with no click, once the catalogue had loaded.
        assertEquals(listOf(
            "C2S cubenethud:wiki catalog {\"page\":0}",
            "C2S cubenethud:wiki catalog {\"page\":1}",
            "C2S cubenethud:wiki detail {\"id\":\"bulbasaur\",\"form\":\"\"}",
        ), Server.sent())
        assertEquals("Tackle", WikiClientState.detail!!.getAsJsonArray("moves")[0].asJsonObject["name"].asString)
        // The coordinates depend on the screen layout, so moving the list rows breaks this click.
        click(200, 315)   // the second row: another species drops the old detail and asks for its own
        assertEquals("C2S cubenethud:wiki detail {\"id\":\"charmander\",\"form\":\"\"}", Server.sent().last { it.contains("cubenethud:wiki") })
        assertNull(WikiClientState.detail)
        Server.line("cubenethud:wiki error {\"message\":\"Покемон не найден\",\"action\":\"detail\"}")
        Game.tick()
        Game.frame()
        // An error whose action is detail goes to detailError and leaves the catalogue error
        // empty.
        assertEquals("Покемон не найден", WikiClientState.detailError)
        assertEquals("", WikiClientState.error)
        class_310.method_1551().method_1507(null)
    }

    @Test
    fun serverOpenStartsAFreshCatalogueAndACatalogueErrorStopsLoading() {
        Server.line("join")
        Game.tick()
        class_310.method_1551().method_1507(null)
        Server.clearSent()
        Server.line("cubenethud:wiki open {}")
        Game.tick()
        assertInstanceOf(WikiScreen::class.java, class_310.method_1551().field_1755)
        // A server open line starts the catalogue from page 0 and sends nothing else.
        assertEquals(listOf("C2S cubenethud:wiki catalog {\"page\":0}"), Server.sent())
        // A late page of an earlier load is not the expected page and is dropped.
        Server.line("cubenethud:wiki catalog {\"page\":1,\"pages\":2,\"entries\":[${entry("pikachu", "Pikachu", 25, "electric")}]}")
        Server.line("cubenethud:wiki error {\"message\":\"Каталог недоступен\",\"action\":\"catalog\"}")
        Game.tick()
        assertEquals(0, WikiClientState.entries.size)
        assertEquals("Каталог недоступен", WikiClientState.error)
        // A catalogue error leaves entries empty, sets error and ends loading.
        assertEquals(false, WikiClientState.loading)
        class_310.method_1551().method_1507(null)
    }

    @Test
    fun searchFiltersAndSortModes() {
        // "Fire" is capitalised and "mew" is lowercase so that type folding and case-insensitive
        // sorting are exercised.
        val all = listOf(
            WikiEntry("bulbasaur", "Bulbasaur", "none.b", 1, "grass", "poison", setOf("starter")),
            WikiEntry("charmander", "Charmander", "none.c", 4, "Fire", ""),
            WikiEntry("mewtwo", "Mewtwo", "none.m", 150, "psychic", "", setOf("legendary")),
            WikiEntry("mew", "mew", "none.mw", 151, "psychic", "", setOf("legendary")),
        )
        fun ids(query: String, type: String = "", status: String = "", sort: Int = 0) =
            wikiMatches(all, query, type, status, sort).map { it.id }
        // An empty query with no filters keeps the input order.
        assertEquals(listOf("bulbasaur", "charmander", "mewtwo", "mew"), ids(""))
        assertEquals(listOf("charmander"), ids("charmader"))          // one missing letter
        assertEquals(listOf("charmander"), ids("charmamder"))         // one wrong letter
        assertEquals(listOf<String>(), ids("chrmadr"))                 // two edits
        // "151" matches the number whole, so 150 and numbers containing a 1 do not match.
        assertEquals(listOf("mew"), ids("151"))                        // the number matches only whole
        assertEquals(listOf("bulbasaur"), ids("", type = "poison"))    // the second type counts
        assertEquals(listOf("charmander"), ids("", type = "fire"))     // server type names are folded
        assertEquals(listOf("mewtwo", "mew"), ids("", status = "legendary"))
        assertEquals(listOf("mew", "mewtwo"), ids("mew", sort = 2))    // English name, ignoring case
        // Sort mode 3 orders by number, highest first: 151, 150, 4, 1.
        assertEquals(listOf("mew", "mewtwo", "charmander", "bulbasaur"), ids("", sort = 3))
        // After ё is replaced by е, the two words differ by one substituted letter, so oneEditAway
        // is true.
        assertEquals(true, oneEditAway("ёжик".replace('ё', 'е'), "ежек"))
    }

    @Test
    fun buildTabTakesTheTopUsageFromTheStatisticsFile() {
        val dir = Files.createTempDirectory("wiki-usage")
        // The file is named after the format passed to loadUsageBuild, and Charmander is the only
        // species in its data.
        Files.writeString(dir.resolve("gen9ou.json"), """{"data":{"Charmander":{
            "Abilities":{"blaze":75,"solarpower":25},"Items":{"eviolite":60,"lifeorb":40},
            "Spreads":{"Timid:0/0/0/252/4/252":30},"Moves":{"flamethrower":90,"protect":20,"ember":10,"scratch":5,"growl":1}}}}""")
        // The property points loadUsageBuild at the temp directory's URI instead of its default
        // source.
        System.setProperty("cubenethud.wiki.usageUrl", dir.toUri().toString())
        try {
            val build = runBlocking { loadUsageBuild("gen9ou", "Charmander", null) }!!
            // The item and the ability are the highest-share entries, paired with their share as a
            // Double.
            assertEquals("eviolite" to 60.0, build.item)
            assertEquals("blaze" to 75.0, build.ability)
            // Moves come in descending share and are capped at four, so growl, with a share of 1,
            // is dropped.
            assertEquals(listOf("flamethrower", "protect", "ember", "scratch"), build.moves.map { it.first })
            // A species missing from the data gives null.
            assertNull(runBlocking { loadUsageBuild("gen9ou", "Pikachu", null) })
        } finally {
            // Clearing the property in finally stops later tests from reading the temp directory.
            System.clearProperty("cubenethud.wiki.usageUrl")
        }
    }
}
