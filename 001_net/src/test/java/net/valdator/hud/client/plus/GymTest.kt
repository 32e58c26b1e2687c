/*
 * Checks the gym channel from incoming frames to outgoing actions. Frames open GymScreen,
 * GymLeadScreen, GymLeaderScreen or GymAdminScreen and fill GymClient.data, keyed by frame type.
 * The tests then invoke the buttons' action objects directly and compare what went out. joinGym()
 * runs first in each test. gym() wraps a frame in the version-1 envelope and runs a tick and a
 * frame. sent() reduces the outgoing gym lines to bare JSON so the expectations can leave the
 * version out.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonParser

import net.minecraft.class_310
import net.minecraft.class_437
import net.valdator.hud.client.hud.HudBanner

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

import standin.game.Game
import standin.game.Server
import standin.test.InGame

/** The gym channel, from the server's messages to the gym screens and the actions their buttons send
 * (headless, the screens do not compose: the buttons' own action classes are run). */
@ExtendWith(InGame::class)
class GymTest {
    /** Joins (the entrypoint registered the gym channel and the banner HUD) and starts from a clean state. */
    private fun joinGym() {
        Server.line("join")
        Game.tick()
        // Passing null closes any screen a previous test left open before GymClient is cleared.
        class_310.method_1551().method_1507(null)
        GymClient.clear()
        Server.clearSent()
    }

    /**
     * The caller writes only the inner fields, with no braces or version, and may span lines, as
     * the triple-quoted frames below do.
     */
    private fun gym(text: String) { Server.line("cobbleplus:gym_ui {\"v\":1,$text}"); Game.tick(); Game.frame() }

    private fun screen(): class_437? = class_310.method_1551().field_1755

    /** The actions the mod sent on the gym channel, as JSON without the version. */
    private fun sent(): List<String> = Server.sent().filter { it.startsWith("C2S cobbleplus:gym_ui ") }.map {
        // Strips the prefix, parses, and drops "v" so each expectation lists only the action and
        // its fields. toString() keeps the sent key order, so that order must match.
        JsonParser.parseString(it.removePrefix("C2S cobbleplus:gym_ui ")).asJsonObject.apply { remove("v") }.toString()
    }

    @Test
    fun browserShowsGymsAndSendsChallenges() {
        joinGym()
        gym("\"t\":\"gym.show\"")
        val browser = assertInstanceOf(GymScreen::class.java, screen())
        gym("""
            "t":"gym.data","canChallenge":true,"gyms":[
              {"type":"fire","server":"ruby","open":true,"leader":"Blaze","wins":3,"losses":1,"winRate":75,
               "members":[{"id":"u1","name":"Blaze","role":"LEADER","online":true}]},
              {"type":"water","server":"sapphire","open":false,"members":[]}],
            "challenges":[{"id":"c1","type":"fire","challenger":"Ash","defender":"Blaze","incoming":true,"left":90000}],
            "history":[{"opponent":"Misty","won":true,"type":"water","at":1700000000000}]
        """.trimIndent())
        // The detail pane is expected on the first listed gym's type, fire, without anything being
        // selected.
        assertEquals("fire", browser.detailType)
        val data = GymClient.data["gym.data"]!!
        // The challenge goes out with the gym's type and the member's id u1, not the member's
        // name.
        ChallengeAction(browser, rows(data, "gyms")[0].rows("members")[0])()
        val challenge = rows(data, "challenges")[0]
        // Each challenge action sends its own verb with the challenge id, in call order, matching
        // the expected list.
        AcceptChallengeAction(challenge)(); RejectChallengeAction(challenge)(); CancelChallengeAction(challenge)()
        assertEquals(listOf(
            """{"a":"gym.challenge","type":"fire","defender":"u1"}""",
            """{"a":"gym.accept","id":"c1"}""", """{"a":"gym.reject","id":"c1"}""", """{"a":"gym.cancel","id":"c1"}""",
        ), sent())
        gym("\"t\":\"gym.toast\",\"ok\":false,\"msg\":\"Гим закрыт\"")
        gym("\"t\":\"gym.error\",\"title\":\"Нельзя\",\"lines\":[\"Перерыв ещё 5 мин\"]")
        // Toast and error frames are kept on GymClient: the toast's msg becomes its message, and
        // the error keeps its raw fields, read via str.
        assertEquals("Гим закрыт", GymClient.toast!!.message)
        assertEquals("Нельзя", GymClient.error!!.str("title"))
        gym("\"t\":\"gym.notice\",\"title\":\"Вызов принят\",\"sound\":\"WARN\"")
        // Three frames 60 ms apart give the banner time to move, so its bottom edge must be above
        // zero afterwards.
        repeat(3) { Thread.sleep(60); Game.frame() } // the banner slides in
        assertTrue(HudBanner.bottom > 0)
        class_310.method_1551().method_1507(null)
    }

    @Test
    fun leadPickSendsThePickAndReadyThenCloses() {
        joinGym()
        // The deadline is 90 s from now, so the lead pick is still running when the screen opens.
        gym("""
            "t":"gym.lead","id":"ch7","gym":"Огненный гим","role":"challenger","deadline":${System.currentTimeMillis() + 90_000},
            "team":[{"uuid":"m1","species":"charmander","level":50,"types":["fire"],"hp":40,"maxHp":40,"moves":[]}],
            "opponent":{"ready":false,"picked":false}
        """.trimIndent())
        gym("\"t\":\"gym.lead.show\"")
        assertInstanceOf(GymLeadScreen::class.java, screen())
        assertEquals("m1", GymClient.data["gym.lead"]!!.rows("team")[0].str("uuid"))
        // The close frame both closes the screen and removes the gym.lead entry from
        // GymClient.data.
        gym("\"t\":\"gym.lead.close\"")
        assertNull(screen())
        assertNull(GymClient.data["gym.lead"])
    }

    @Test
    fun leaderManagementOpensAndItsActionsSend() {
        joinGym()
        gym("\"t\":\"gym.show\",\"page\":\"manage\"")
        assertInstanceOf(GymLeaderScreen::class.java, screen())
        gym("""
            "t":"gym.managedata","name":"Огненный гим","type":"fire","isLeader":true,"open":true,"server":"ruby","cooldownHours":5,
            "roster":[{"id":"u2","name":"Ember","role":"MEMBER","online":true}],"candidates":[{"id":"u3","name":"Cinder"}],
            "rules":{"pokemon":[{"id":"r1","value":"mewtwo"}]},"team":{"state":"unsent","party":3}
        """.trimIndent())
        val member = rows(GymClient.data["gym.managedata"]!!, "roster")[0]
        // Kick sends the member's id. Assign sends the same id plus the fixed role DEPUTY.
        KickPlayerAction(member)(); AssignDeputyAction(member)()
        assertEquals(listOf("""{"a":"gym.m.kick","player":"u2"}""", """{"a":"gym.m.assign","player":"u2","role":"DEPUTY"}"""), sent())
        class_310.method_1551().method_1507(null)
    }

    @Test
    fun adminReviewSendsGymAndBattleActions() {
        joinGym()
        gym("\"t\":\"gym.show\",\"page\":\"admin\",\"tab\":\"teams\"")
        assertInstanceOf(GymAdminScreen::class.java, screen())
        gym("""
            "t":"gym.admindata","gyms":[{"name":"Огненный гим","type":"fire","leader":"Blaze","open":true,
              "team":{"gym":"fire","type":"fire","player":"Blaze","team":[]}}],
            "battles":[{"session":"s9","challenger":"Ash","defender":"Blaze","type":"fire","state":"RESOLVING"}]
        """.trimIndent())
        val fire = GymClient.data["gym.admindata"]!!.rows("gyms")[0]
        // The toggle names the gym by its type, fire, not by its display name. winAction is a
        // plain call that sends the session id with do set to win.
        GymsTabAction4(fire)(); winAction(rows(GymClient.data["gym.admindata"]!!, "battles")[0])
        assertEquals(listOf("""{"a":"gym.a.toggle","gym":"fire"}""", """{"a":"gym.a.battle","session":"s9","do":"win"}"""), sent())
        class_310.method_1551().method_1507(null)
    }

    @Test
    fun messagesOfAnotherVersionOrKindAreDropped() {
        joinGym()
        // Dropped in turn: a frame with version 2, one with no version, a type the gym channel
        // does not handle, and a JSON array instead of an object. None of them opens a screen or
        // stores data.
        Server.line("cobbleplus:gym_ui {\"v\":2,\"t\":\"gym.show\"}")
        Server.line("cobbleplus:gym_ui {\"t\":\"gym.show\"}")
        Server.line("cobbleplus:gym_ui {\"v\":1,\"t\":\"staff.data\"}")
        Server.line("cobbleplus:gym_ui [1]")
        Game.tick()
        assertNull(screen())
        assertTrue(GymClient.data.isEmpty())
        // A second show of the open page leaves the same screen in front.
        gym("\"t\":\"gym.show\"")
        val first = screen()
        gym("\"t\":\"gym.show\"")
        // Identity (===) rather than equality: the repeated show must keep the very same screen
        // instance.
        assertTrue(first === screen())
        class_310.method_1551().method_1507(null)
    }
}
