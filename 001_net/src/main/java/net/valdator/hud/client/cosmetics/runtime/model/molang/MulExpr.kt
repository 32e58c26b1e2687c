/*
 * Evaluates both operands in the same context, left first, and returns their float product.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

data class MulExpr(val left: MolangExpression, val right: MolangExpression) : MolangExpression {
    override fun eval(context: MolangContext): Float {
        return left.eval(context) * right.eval(context)
    }
}
