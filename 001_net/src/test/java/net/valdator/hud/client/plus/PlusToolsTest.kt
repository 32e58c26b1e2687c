/*
 * Exercises the tools reached through the plus channel: daily quests, lottery, lab, alpha lab,
 * party picker, claim screens and the command menu. Each test runs start(), which joins if needed,
 * runs ten ticks, closes any screen and clears PlusUiRouter and the sent log. Frames go in through
 * push() as whole JSON lines. Screens are clicked at fixed coordinates with the click and frames
 * helpers, and the outgoing ui lines are compared in order. Each tool keeps its data in its own
 * state object, such as DailyClientState, LotteryClientState, LabClientState, AlphaClientState,
 * FlanClientState or PartyClientState.
 */
package net.valdator.hud.client.plus

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import standin.game.Game
import standin.game.Server
import standin.test.InGame
import net.valdator.hud.client.click
import net.valdator.hud.client.frames

/** The CobblePlus server tools, driven through the plus channel as the server drives them. */
@ExtendWith(InGame::class)
class PlusToolsTest {
    private val mc get() = class_310.method_1551()

    /** Joins (the claim-bounds request goes out within ten ticks) and starts from a clean state. */
    private fun start() {
        // The join is sent only once per run, and the ten ticks still run. The sent log is cleared
        // last, so what the join produced is not counted.
        if (!Server.joined()) Server.line("join")
        repeat(10) { Game.tick() }
        mc.method_1507(null)
        PlusUiRouter.clear()
        Server.clearSent()
    }

    private fun push(json: String) {
        // The frame is passed as given, so tests include the version themselves; the router tests
        // rely on this to send bad versions.
        Server.line("cobbleplus:ui $json")
        Game.tick()
    }

    /**
     * Keeps the ui channel only, so command lines such as the menu's do not appear here.
     */
    private fun sent() = Server.sent().filter { it.startsWith("C2S cobbleplus:ui") }

    @Test
    fun dailyQuestsOpenWithTheirQuests() {
        start()
        // Multi-line frames are flattened with replace("\n", " ") so each one goes through
        // Server.line as a single line.
        push("""{"v":1,"t":"daily","resetMs":60000,"reward":"Кейс","bpMin":5,"bpMax":10,"count":3,"rewarded":false,
            "quests":[{"id":"q1","title":"Поймать 5","item":"minecraft:stone","target":5,"progress":5,"done":true},
                      {"id":"q2","title":"Победить 3","target":3,"progress":1,"done":false}]}""".replace("\n", " "))
        push("""{"v":1,"t":"daily.show"}""")
        assertInstanceOf(DailyQuestScreen::class.java, mc.field_1755)
        assertEquals(listOf(true, false), DailyClientState.info!!.quests.map { it.done })
        val until = System.currentTimeMillis() + 5_300
        // Runs frames for 5.3 s, which is enough for one refresh but not a second, so exactly one
        // daily.refresh must appear.
        while (System.currentTimeMillis() < until) frames()
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"daily.refresh","v":1}"""), sent()) // every 5 s
    }

    @Test
    fun lotteryDepositsClaimsAndSpinsToTheWinner() {
        start()
        push("""{"v":1,"t":"lottery","enabled":true,"round":{"id":"r1","title":"Вечерний","pot":"1 000","players":2,"left":900000,"canDeposit":true,"myChance":25.0,
            "participants":[{"id":"a","name":"Player","amount":"250","chance":25.0,"me":true}]}}""".replace("\n", " "))
        push("""{"v":1,"t":"lottery.claims","claims":[{"id":"c1","type":"money","title":"Дневной","money":"500"}]}""")
        push("""{"v":1,"t":"lottery.show","page":"round"}""")
        assertInstanceOf(LotteryScreen::class.java, mc.field_1755)
        click(358, 669) // the amount field, then the deposit button, the claims tab and the claim button
        "300".forEach { mc.field_1755.method_25400(it, 0) }
        click(688, 656)
        click(982, 50)
        click(1062, 220)
        push("""{"v":1,"t":"lottery.roulette","id":"r1","winner":"Player","strip":[{"id":"a","name":"Player","chance":25}],"duration":3000,"stopFrame":10,"frameMs":50}""")
        push("""{"v":1,"t":"lottery.finish","winner":"Player","reward":"Кейс","you":true}""")
        // The finish frame is pushed while the roulette is still running; the frame after it must
        // already expose the winner on LotteryClientState.finish.
        frames()
        assertEquals("Player", LotteryClientState.finish!!.winner)
        mc.method_1507(null)
        // Closing the screen sends lottery.closed. The expected list leaves out the lottery.open
        // lines.
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"lottery.claims","v":1}""", """C2S cobbleplus:ui {"a":"lottery.deposit","round":"r1","amount":"300","v":1}""",
            """C2S cobbleplus:ui {"a":"lottery.claims","v":1}""", """C2S cobbleplus:ui {"a":"lottery.claim","id":"c1","v":1}""",
            """C2S cobbleplus:ui {"a":"lottery.closed","v":1}"""), sent().filter { "lottery.open" !in it }) // asked on opening and every 4 s
    }

    @Test
    fun labStartsWithCatalystAndBoosterAndShowsTheResult() {
        start()
        push("""{"v":1,"t":"lab","labs":[{"id":"l1","name":"Мьюту","required":"ditto","success":"mew","hasRequired":true,"maxBoosters":2,"haveCatalyst":1,"haveBoosters":2,
            "catalystName":"Катализатор","boosterName":"Ускоритель","chanceNone":10,"chanceCatalyst":[30,40,50]}]}""".replace("\n", " "))
        push("""{"v":1,"t":"lab.show"}""")
        assertInstanceOf(LabScreen::class.java, mc.field_1755)
        click(393, 508) // the catalyst, one booster, then the start button
        click(406, 599)
        click(640, 673)
        // One booster click makes boosters "1", sent as a string, and the catalyst selection makes
        // catalyst true.
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"lab.start","lab":"l1","catalyst":true,"boosters":"1","v":1}"""), sent().filter { "lab.open" !in it })
        push("""{"v":1,"t":"lab.anim","lab":"l1","ticks":40,"chance":40}""")
        frames()
        push("""{"v":1,"t":"lab.result","lab":"l1","success":true,"species":"mew","level":5,"delivered":true,"delivery":"party"}""")
        // The result frame clears the running animation at once, before any frame is drawn.
        assertNull(LabClientState.anim)
        frames()
        assertTrue(LabClientState.result!!.success)
    }

    @Test
    fun alphaLabIgnitesOnHoldAndShowsLoss() {
        start()
        push("""{"v":1,"t":"alpha","enabled":true,"baseChance":20,"party":[{"id":"p1","species":"eevee","level":12}]}""")
        push("""{"v":1,"t":"alpha.show"}""")
        assertInstanceOf(AlphaLabScreen::class.java, mc.field_1755)
        click(288, 400) // the Pokemon, then the ignite button held past its 1.5 s
        // The hold lasts 3000 ms, twice the 1.5 s the button needs, so the ignite is sent once,
        // without the catalyst.
        click(952, 667, holdMs = 3000)
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"alpha.ignite","pokemon":"p1","catalyst":false,"v":1}"""), sent().filter { "alpha.open" !in it })
        push("""{"v":1,"t":"alpha.result","success":false,"lost":true,"species":"eevee","chance":20}""")
        frames()
        assertTrue(AlphaClientState.result!!.lost)
        // A null cooldownLeft is accepted as no cooldown, and baseChance is updated from 20 to 25.
        push("""{"v":1,"t":"alpha","enabled":true,"baseChance":25,"cooldownLeft":null,"party":[]}""") // no cooldown running
        assertEquals(25, AlphaClientState.info!!.baseChance)
    }

    @Test
    fun partyPickerSendsThePickAndCancelsItsModeOnClose() {
        start()
        push("""{"v":1,"t":"pk.party","mode":"gift","target":"Alex","party":[{"id":"m1","name":"Pikachu","level":20,"types":["electric"]}]}""")
        push("""{"v":1,"t":"pk.show"}""")
        assertInstanceOf(PartyScreen::class.java, mc.field_1755)
        click(296, 220)
        mc.method_1507(null)
        // Closing after a pick still sends pk.cancel for the same mode, right after the pick.
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"pk.pick","mode":"gift","id":"m1","v":1}""", """C2S cobbleplus:ui {"a":"pk.cancel","mode":"gift","v":1}"""), sent())
    }

    @Test
    fun claimOpensFromTheHubItsPermissionIsEditedAndEscapeGoesBack() {
        start()
        push("""{"v":1,"t":"flan.hub","blocks":{"base":100,"extra":20,"used":40,"remaining":80},"claims":[{"id":"c1","name":"Дом","x1":0,"z1":0,"x2":9,"z2":9,"area":100,"mine":true}]}""")
        push("""{"v":1,"t":"flan.show","page":"hub"}""")
        assertInstanceOf(FlanScreen::class.java, mc.field_1755)
        click(700, 163) // the claim row
        push("""{"v":1,"t":"flan.claim","id":"c1","name":"Дом","owner":"Player","can":{"perms":true},"perms":[{"id":"flan:door","state":1},{"id":"flan:break","state":-1},
            {"id":"flan:pvp","state":0,"global":true,"locked":true}],"groups":[{"name":"friends","perms":{"flan:door":1}}],"members":[{"id":"u2","name":"Alex","group":"friends"}]}""".replace("\n", " "))
        assertEquals("Alex", FlanClientState.claim!!.members.single().name)
        // Clicking the door permission, whose state is 1, sends state 0 for that permission and
        // claim.
        click(800, 302) // the door permission: allowed, next denied
        // Escape on the claim page returns to the hub page and sends flan.hub, which is the last
        // expected line.
        mc.field_1755!!.method_25404(256, 0, 0)
        assertEquals(FlanPage.Hub, FlanClientState.page)
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"flan.claim","id":"c1","v":1}""", """C2S cobbleplus:ui {"a":"flan.perm","id":"c1","perm":"flan:door","state":0,"v":1}""",
            """C2S cobbleplus:ui {"a":"flan.hub","v":1}"""), sent())
    }

    @Test
    fun claimBoundsAreAskedForAfterJoinAndDrawn() {
        start()
        // Leaving and joining again must trigger the bounds request within the ten ticks that
        // follow.
        Server.line("leave")
        Server.line("join")
        repeat(10) { Game.tick() }
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"flan.caps","bounds":true,"v":1}"""), sent())
        // The selection runs from x 4 to 0 and z 4 to 0, inclusive, so it is 5 by 5, or 25 blocks,
        // as area says. left gives the 55 in the hint.
        push("""{"v":1,"t":"flan.bounds","dim":"","boxes":[{"id":"c1","x1":0,"y1":60,"z1":0,"x2":9,"y2":80,"z2":9,"k":"claim","own":true}],"sel":{"bx":4,"by":64,"bz":4,"ax":0,"az":0,"ok":true,"area":25,"left":55}}""")
        Game.frame() // the world pass draws the walls (the stand-in keeps no 3D), the HUD the selection's size and hint
        val drawn = mutableListOf<String>()
        // A drawing context whose text call only records the string, so the HUD callback's output
        // can be compared without rendering.
        val hud = object : class_332(mc) { override fun method_25300(font: class_327, text: String, x: Int, y: Int, color: Int) { drawn += text } }
        // The HUD callback is invoked directly, with null as its second argument.
        HudRenderCallback.EVENT.invoker().onHudRender(hud, null)
        assertEquals(listOf("5 × 5 · 25 блоков", "Свободно 55 блоков — нажмите, чтобы создать"), drawn)
    }

    @Test
    fun menuGuideRunsTheChosenCommand() {
        start()
        push("""{"v":1,"t":"menu.show"}""")
        assertInstanceOf(MenuGuideScreen::class.java, mc.field_1755)
        click(400, 217) // the second command, then the run button
        click(952, 612)
        // The chosen command goes out as a command line rather than a ui frame, so the check reads
        // the last line of the full log.
        assertEquals("CMD home", Server.sent().last())
    }

    @Test
    fun routerDropsOtherVersionsAndRoutesByTypeAndScope() {
        start()
        // Version 2, a missing version and non-JSON text are all dropped, so no screen opens.
        push("""{"v":2,"t":"menu.show"}""")
        push("""{"t":"menu.show"}""")
        push("""not json""")
        assertNull(mc.field_1755)
        // Toasts are routed by scope. flan goes to FlanClientState and pk to PartyClientState, and
        // one without a scope ends up on LotteryClientState. LabClientState gets none.
        push("""{"v":1,"t":"toast","ok":false,"msg":"Нет","scope":"flan"}""")
        push("""{"v":1,"t":"toast","msg":"Да","scope":"pk"}""")
        push("""{"v":1,"t":"toast","msg":"Лото"}""")
        assertEquals(false, FlanClientState.toast!!.ok)
        assertEquals("Да", PartyClientState.toast!!.message)
        assertEquals("Лото", LotteryClientState.toast!!.message)
        assertNull(LabClientState.toast)
        // flan.bounds is the overlay's, not the claim screen's.
        push("""{"v":1,"t":"flan.bounds","boxes":[]}""")
        assertNull(FlanClientState.hub)
        assertNull(mc.field_1755)
    }
}
