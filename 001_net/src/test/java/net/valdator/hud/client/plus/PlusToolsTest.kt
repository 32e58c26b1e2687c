package net.valdator.hud.client.plus

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_310
import net.valdator.hud.client.network.CobblePlusUiPayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import standin.game.Game
import standin.game.Server
import standin.test.InGame

/** The CobblePlus server tools, driven through the plus channel as the server drives them. */
private var flanStarted = false

@ExtendWith(InGame::class)
class PlusToolsTest {
    private val mc get() = class_310.method_1551()

    /** Registers what the entrypoint registers for the plus channel, joins, and starts from a clean state. */
    private fun start() {
        if (PayloadTypeRegistry.playS2C().codec(CobblePlusUiPayload.ID.id()) == null) {
            PayloadTypeRegistry.playS2C().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC)
            PayloadTypeRegistry.playC2S().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC)
            ClientPlayNetworking.registerGlobalReceiver(CobblePlusUiPayload.ID) { payload, context ->
                context.client().execute { PlusUiRouter.accept(payload.data()) }
            }
        }
        if (!flanStarted) { flanStarted = true; FlanBounds.initialize() }
        if (!Server.joined()) Server.line("join")
        Game.tick()
        mc.method_1507(null)
        PlusUiRouter.clear()
        Server.clearSent()
    }

    private fun push(json: String) {
        Server.line("cobbleplus:ui $json")
        Game.tick()
    }

    private fun sent() = Server.sent().filter { it.startsWith("C2S cobbleplus:ui") }

    @Test
    fun j29DailyQuestsOpenWithTheirQuests() {
        start()
        push("""{"v":1,"t":"daily","resetMs":60000,"reward":"Кейс","bpMin":5,"bpMax":10,"count":3,"rewarded":false,
            "quests":[{"id":"q1","title":"Поймать 5","item":"minecraft:stone","target":5,"progress":5,"done":true},
                      {"id":"q2","title":"Победить 3","target":3,"progress":1,"done":false}]}""".replace("\n", " "))
        push("""{"v":1,"t":"daily.show"}""")
        assertInstanceOf(DailyQuestScreen::class.java, mc.field_1755)
        assertEquals(listOf(true, false), DailyClientState.info!!.quests.map { it.done })
        Game.frame()
    }

    @Test
    fun j32LotteryOpensOnItsPageAndAsksForState() {
        start()
        push("""{"v":1,"t":"lottery","enabled":true,"round":{"id":"r1","title":"Вечерний","pot":"1 000","players":2,"left":90000,"canDeposit":true,"myChance":25.0,
            "participants":[{"id":"a","name":"Player","amount":"250","chance":25.0,"me":true}]}}""".replace("\n", " "))
        push("""{"v":1,"t":"lottery.show","page":"claims"}""")
        assertInstanceOf(LotteryScreen::class.java, mc.field_1755)
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"lottery.open","v":1}""", """C2S cobbleplus:ui {"a":"lottery.claims","v":1}"""), sent())
        Game.frame()
        push("""{"v":1,"t":"lottery.roulette","id":"r1","winner":"Player","strip":[{"id":"a","name":"Player","chance":25}],"duration":3000,"stopFrame":10,"frameMs":50}""")
        push("""{"v":1,"t":"lottery.finish","winner":"Player","reward":"Кейс","you":true}""")
        Game.frame()
        assertEquals("Player", LotteryClientState.finish!!.winner)
        mc.method_1507(null)
        assertEquals("""C2S cobbleplus:ui {"a":"lottery.closed","v":1}""", sent().last())
    }

    @Test
    fun j33LabShowsMachineAndResult() {
        start()
        push("""{"v":1,"t":"lab","labs":[{"id":"l1","name":"Мьюту","required":"ditto","success":"mew","hasRequired":true,"maxBoosters":2,"haveCatalyst":1,"chanceNone":10,"chanceCatalyst":[30,40,50]}]}""")
        push("""{"v":1,"t":"lab.show"}""")
        assertInstanceOf(LabScreen::class.java, mc.field_1755)
        assertEquals("""C2S cobbleplus:ui {"a":"lab.open","v":1}""", sent().single())
        push("""{"v":1,"t":"lab.anim","lab":"l1","ticks":40,"chance":50}""")
        Game.frame()
        push("""{"v":1,"t":"lab.result","lab":"l1","success":true,"species":"mew","level":5,"delivered":true,"delivery":"party"}""")
        assertNull(LabClientState.anim)
        Game.frame()
        assertTrue(LabClientState.result!!.success)
    }

    @Test
    fun j34AlphaLabOpensWithPartyAndShowsLoss() {
        start()
        push("""{"v":1,"t":"alpha","enabled":true,"baseChance":20,"party":[{"id":"p1","species":"eevee","level":12}]}""")
        push("""{"v":1,"t":"alpha.show"}""")
        assertInstanceOf(AlphaLabScreen::class.java, mc.field_1755)
        assertEquals("""C2S cobbleplus:ui {"a":"alpha.open","v":1}""", sent().single())
        Game.frame()
        push("""{"v":1,"t":"alpha.result","success":false,"lost":true,"species":"eevee","chance":20}""")
        Game.frame()
        assertTrue(AlphaClientState.result!!.lost)
    }

    @Test
    fun j35PartyPickerCancelsItsModeOnClose() {
        start()
        push("""{"v":1,"t":"pk.party","mode":"gift","target":"Alex","party":[{"id":"m1","name":"Pikachu","level":20,"types":["electric"]}]}""")
        push("""{"v":1,"t":"pk.show"}""")
        assertInstanceOf(PartyScreen::class.java, mc.field_1755)
        Game.frame()
        mc.method_1507(null)
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"pk.cancel","mode":"gift","v":1}"""), sent())
    }

    @Test
    fun j36ClaimPageOpensFromTheHubAndEscapeGoesBack() {
        start()
        push("""{"v":1,"t":"flan.hub","blocks":{"base":100,"extra":20,"used":40,"remaining":80},"claims":[{"id":"c1","name":"Дом","x1":0,"z1":0,"x2":9,"z2":9,"area":100,"mine":true}]}""")
        push("""{"v":1,"t":"flan.show","page":"hub"}""")
        assertInstanceOf(FlanScreen::class.java, mc.field_1755)
        Game.frame()
        FlanClientState.openClaim("c1")
        push("""{"v":1,"t":"flan.claim","id":"c1","name":"Дом","owner":"Player","can":{"perms":true},"perms":[{"id":"flan:door","state":1}],
            "groups":[{"name":"friends","perms":{"flan:door":1}}],"members":[{"id":"u2","name":"Alex","group":"friends"}]}""".replace("\n", " "))
        assertEquals("Alex", FlanClientState.claim!!.members.single().name)
        Game.frame()
        mc.field_1755!!.method_25404(256, 0, 0)
        assertEquals(FlanPage.Hub, FlanClientState.page)
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"flan.claim","id":"c1","v":1}""", """C2S cobbleplus:ui {"a":"flan.hub","v":1}"""), sent())
    }

    @Test
    fun j37ClaimBoundsAreAskedForAfterJoinAndDrawn() {
        start()
        Server.line("leave")
        Server.line("join")
        repeat(10) { Game.tick() }
        assertEquals(listOf("""C2S cobbleplus:ui {"a":"flan.caps","bounds":true,"v":1}"""), sent())
        push("""{"v":1,"t":"flan.bounds","dim":"","boxes":[{"id":"c1","x1":0,"y1":60,"z1":0,"x2":9,"y2":80,"z2":9,"k":"claim","own":true}],"sel":{"bx":4,"by":64,"bz":4,"ax":0,"az":0,"ok":true,"area":25,"left":55}}""")
        Game.frame()
    }

    @Test
    fun j38MenuGuideOpens() {
        start()
        push("""{"v":1,"t":"menu.show"}""")
        assertInstanceOf(MenuGuideScreen::class.java, mc.field_1755)
        Game.frame()
    }

    @Test
    fun routerDropsOtherVersionsAndRoutesByTypeAndScope() {
        start()
        push("""{"v":2,"t":"menu.show"}""")
        push("""{"t":"menu.show"}""")
        push("""not json""")
        assertNull(mc.field_1755)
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
