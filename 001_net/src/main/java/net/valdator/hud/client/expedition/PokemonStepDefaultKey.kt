/*
 * Function object that ignores its argument and always returns null.
 */
package net.valdator.hud.client.expedition

private object PokemonStepDefaultKey : (Any?) -> Any?{
    override fun invoke(p1: Any?): Any? = null
}
