/*
 * Evaluates the inner expression and returns its float negation.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

data class NegExpr(val inner: MolangExpression) : MolangExpression {
    override fun eval(context: MolangContext): Float {
        return -inner.eval(context)
    }
}
