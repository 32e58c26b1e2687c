/*
 * Molang query expressions that each read one float from the context's query object, narrowing it
 * to an animation or entity query and yielding 0f when the query is not of that kind.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

abstract class QueryExpr(val name: String, val f: (MolangQuery) -> Float) : MolangExpression {

    override fun eval(context: MolangContext): Float {
        // An entity query given to AnimTime returns 0f rather than failing.
        return f(context.query)
    }

    // Animation
    object AnimTime : QueryExpr("anim_time", { query ->
        (query as? MolangQueryAnimation)?.animTime ?: 0f
    })

    // Entity
    object LifeTime : QueryExpr("life_time", { query ->
        (query as? MolangQueryEntity)?.lifeTime ?: 0f
    })

    object ModifiedDistanceMoved : QueryExpr("modified_distance_moved", { query ->
        (query as? MolangQueryEntity)?.modifiedDistanceMoved ?: 0f
    })

    object ModifiedMoveSpeed : QueryExpr("modified_move_speed", { query ->
        (query as? MolangQueryEntity)?.modifiedMoveSpeed ?: 0f
    })
}
