package net.valdator.hud.client.cosmetics.runtime.model.molang

/** What an expression is evaluated against: the query and the expression's own variables. */
class MolangContext(val query: MolangQuery) {
    val variables = HashMap<String, Float>()
}
