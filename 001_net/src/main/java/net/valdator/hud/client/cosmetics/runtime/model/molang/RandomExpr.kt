package net.valdator.hud.client.cosmetics.runtime.model.molang

/**
 * Random value: random(low, high) - uses query.random as the random source,
 * falling back to the default random.
 */
data class RandomExpr(
    val low: MolangExpression,
    val high: MolangExpression
) : MolangExpression {

    override fun eval(context: MolangContext): Float {
        val lowV = low.eval(context)
        val highV = high.eval(context)
        // Without MolangQueryRandom, results aren't reproducible across evaluations.
        val random = (context.query as? MolangQueryRandom)?.random ?: kotlin.random.Random
        // No ordering between bounds is enforced; if high < low the result lies in (high, low].
        // Example: low 2, high 6, nextFloat 0.5 gives 4.
        return lowV + random.nextFloat() * (highV - lowV)
    }
}
