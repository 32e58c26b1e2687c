package net.valdator.hud.client.cosmetics.runtime.model.molang

import kotlin.random.Random

/** What `query.*` names read; each kind of query adds its own values. */
interface MolangQuery

/** Animation queries: the time since the animation started, in seconds. */
interface MolangQueryAnimation : MolangQuery {
    val animTime: Float
}

/** A random source for `math.random`, so one owner gets a repeatable sequence. */
interface MolangQueryRandom : MolangQuery {
    val random: Random
}
