/*
 * Checks the hunts and bingo screens end to end. Helper functions build cobblehunts:ui JSON: hunts
 * wraps a body in the v:1 envelope, target builds one hunt entry, and bingo builds a full board.
 * The first test opens the screen, loads the pages, clicks through a replacement and a turn-in,
 * and compares the exact ordered list of lines the screen sent. The second checks how
 * HuntsClientState numbers bingo lines, keeps rewards by kind, and ignores messages with another
 * version.
 */
package net.valdator.hud.client.hunts

import net.minecraft.class_310
import net.valdator.hud.client.hud.HudBanner

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

import standin.game.Game
import standin.game.Server
import standin.test.InGame
import net.valdator.hud.client.click
import net.valdator.hud.client.frames

/** Hunts and bingo, from the server's open packet through the pages to what the screen sends. */
@ExtendWith(InGame::class)
class HuntsTest {
    private fun hunts(body: String) = Server.line("cobblehunts:ui {\"v\":1,$body}")

    private fun target(i: Int, species: String, done: Boolean = false) =
        """{"index":$i,"species":"cobblemon:$species","types":["fire"],"gender":"female","completed":$done}"""

    /**
     * Cells are numbered 0 to rows*cols-1, and exactly the first cols cells (row 0) are completed:
     * on 3x3, cells 0-2 are done and 3-8 are open. Only horizontal and full rewards are given.
     */
    private fun bingo(lines: String, rows: Int = 3, cols: Int = 3) = hunts("\"kind\":\"bingo\",\"enabled\":true,\"rows\":$rows,\"cols\":$cols," +
        "\"replacementsLeft\":2,\"maxReplacements\":3,\"lines\":[$lines],\"cells\":[${(0 until rows * cols).joinToString(",") { target(it, "ponyta", it < cols) }}]," +
        "\"rewards\":{\"linePoints\":50,\"fullPoints\":300,\"horizontal\":[{\"kind\":\"money\",\"amount\":2500,\"label\":\"Монеты\"}],\"full\":[{\"kind\":\"gem\",\"amount\":5,\"label\":\"Самоцветы\"}]}")

    @Test
    fun openPacketShowsThePagesAndTheScreenSendsTheActions() {
        Server.line("join")
        Game.tick()
        // Clearing the log here means the final comparison only sees lines sent after the join.
        Server.clearSent()
        hunts("\"kind\":\"open\",\"page\":\"bingo\"")
        frames()
        val screen = assertInstanceOf(HuntsScreen::class.java, class_310.method_1551().field_1755)
        assertEquals(HuntsPage.Bingo, screen.nav.page)
        hunts("\"kind\":\"hunts\",\"me\":{\"name\":\"Steve\",\"points\":120,\"rank\":3},\"leaderboard\":true,\"bingoEnabled\":true," +
            "\"global\":{\"enabled\":true,\"state\":\"active\",\"remaining\":3600,\"total\":7200,\"hunts\":[${target(0, "charmander")}]},\"solo\":{\"enabled\":true,\"tiers\":[]}")
        bingo("0")
        hunts("\"kind\":\"leaders\",\"hunts\":[{\"name\":\"Steve\",\"points\":120}],\"bingo\":[],\"me\":\"Steve\",\"huntsRank\":1,\"huntsPoints\":120")
        frames()
        // With row 0 done on the 3x3 board, the first open cell is index 3, which is why the
        // expected replace action names cell 3.
        click(92, 228) // the first open cell, then its replace button and the confirm button
        click(768, 519)
        click(741, 401)
        // Calling leaders() directly produces the "leaders" action in the sent list.
        screen.nav.leaders()
        frames()
        click(150, 32) // the hunts tab, then the Charmander card
        click(137, 180)
        hunts("\"kind\":\"candidates\",\"tier\":\"global\",\"index\":0,\"take\":true,\"hunt\":${target(0, "charmander")},\"boxes\":1," +
            "\"party\":[{\"source\":\"party\",\"slot\":0,\"uuid\":\"u-1\",\"species\":\"cobblemon:charmander\",\"level\":12,\"ok\":true}]")
        frames()
        click(480, 300) // the candidate, the turn-in button, then the confirm button (the Pokemon is taken)
        click(1140, 669)
        click(741, 401)
        hunts("\"kind\":\"toast\",\"ok\":false,\"message\":\"Не подходит\"")
        frames()
        assertEquals("Не подходит", HuntsClientState.toast!!.message)
        // Closing the screen sends the final "closed" action.
        class_310.method_1551().method_1507(null)
        HudBanner.clear()
        hunts("\"kind\":\"catch\",\"species\":\"cobblemon:pidgey\",\"bingo\":1,\"lines\":1")
        // One frames() call is not enough for the catch banner, so three are run before reading
        // its position.
        repeat(3) { frames() } // it slides in over a few frames
        assertTrue(HudBanner.bottom > 0) // the catch banner stands on the HUD
        // The order matters: every action follows the user step that triggered it. The filter
        // drops lines from other channels and the hunts page's repeated data requests.
        assertEquals(listOf(
            "C2S cobblehunts:ui {\"action\":\"bingo\"}",
            "C2S cobblehunts:ui {\"action\":\"replace\",\"cell\":3}",
            "C2S cobblehunts:ui {\"action\":\"leaders\"}",
            "C2S cobblehunts:ui {\"action\":\"candidates\",\"tier\":\"global\",\"index\":0,\"box\":0}",
            "C2S cobblehunts:ui {\"action\":\"turnin\",\"tier\":\"global\",\"index\":0,\"source\":\"party\",\"slot\":0,\"box\":0,\"uuid\":\"u-1\"}",
            "C2S cobblehunts:ui {\"action\":\"closed\"}",
        ), Server.sent().filter { "{\"action\":\"hunts\"}" !in it && it.startsWith("C2S cobblehunts:") }) // the hunts page asks for its data on opening and every 5 s
    }

    @Test
    fun bingoLinesCountRowsFirstThenColumnsAndRewardsKeepTheirKind() {
        Server.line("join")
        bingo("1,4", rows = 2)
        Game.tick()
        val board = HuntsClientState.bingo!!
        assertTrue(board.rowDone(1))
        assertTrue(board.columnDone(2)) // line 4 of a 2-row board is column 2
        assertTrue(board.inCompletedLine(3) && board.inCompletedLine(2))
        assertFalse(board.inCompletedLine(0))
        assertEquals(listOf(BingoReward("money", 2500, "Монеты")), board.horizontal)
        // No vertical rewards were sent, so the list is empty rather than null.
        assertEquals(emptyList<BingoReward>(), board.vertical)
        assertEquals(300, board.fullPoints)
        // The revision goes up by exactly one: the v:2 message is dropped and only the pool
        // message counts.
        val revision = HuntsClientState.revision
        Server.line("cobblehunts:ui {\"v\":2,\"kind\":\"bingo\",\"enabled\":false}")
        hunts("\"kind\":\"pool\",\"items\":[{\"item\":\"minecraft:emerald\",\"count\":0}]")
        Game.tick()
        assertEquals(revision + 1, HuntsClientState.revision) // the v:2 message is ignored
        // The test expects an item count of 0 to come back as 1.
        assertEquals(1, HuntsClientState.pool!!.items.single().count)
        // The same disabled bingo message under v:1 is applied.
        hunts("\"kind\":\"bingo\",\"enabled\":false")
        Game.tick()
        assertFalse(HuntsClientState.bingo!!.enabled)
    }
}
