/*
 * Defines the node types the parser builds. Evaluating the root walks the tree depth-first against
 * one MolangContext. Among these nodes, the shared mutable state is the context's variables map:
 * AssignExpr writes it and VariableExpr reads it, so statement order matters. Every result is a
 * Float. Conditions treat any non-zero as true and produce 1 or 0, and DivExpr and math.mod give 0
 * for a zero divisor.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/** A parsed molang expression; booleans are 1 and 0. */
interface MolangExpression {
    fun eval(context: MolangContext): Float
}

data class ConstExpr(val value: Float) : MolangExpression {
    override fun eval(context: MolangContext): Float = value
}

data class AddExpr(val left: MolangExpression, val right: MolangExpression) : MolangExpression {
    override fun eval(context: MolangContext): Float = left.eval(context) + right.eval(context)
}

data class SubExpr(val left: MolangExpression, val right: MolangExpression) : MolangExpression {
    override fun eval(context: MolangContext): Float = left.eval(context) - right.eval(context)
}

/** Division by zero gives 0 rather than infinity, so one bad frame does not throw a bone away. */
data class DivExpr(val left: MolangExpression, val right: MolangExpression) : MolangExpression {
    /**
     * The divisor is evaluated first, and left is evaluated only when the divisor is non-zero, so
     * 5 / 0 and 0 / 0 both give 0.
     */
    override fun eval(context: MolangContext): Float {
        val divisor = right.eval(context)
        return if (divisor == 0f) 0f else left.eval(context) / divisor
    }
}

/** Comparisons and logic (`<`, `<=`, `>`, `>=`, `==`, `!=`, `&&`, `||`); `&&` and `||` short-circuit. */
data class CompareExpr(val op: String, val left: MolangExpression, val right: MolangExpression) : MolangExpression {
    /**
     * The left side is always evaluated first. A comparison evaluates the right side once, in its
     * branch. These are IEEE comparisons, so NaN == NaN gives 0 and NaN != NaN gives 1.
     */
    override fun eval(context: MolangContext): Float {
        val l = left.eval(context)
        val result = when (op) {
            "&&" -> l != 0f && right.eval(context) != 0f
            "||" -> l != 0f || right.eval(context) != 0f
            "<" -> l < right.eval(context)
            "<=" -> l <= right.eval(context)
            ">" -> l > right.eval(context)
            ">=" -> l >= right.eval(context)
            "==" -> l == right.eval(context)
            else -> l != right.eval(context)
        }
        return if (result) 1f else 0f
    }
}

data class NotExpr(val inner: MolangExpression) : MolangExpression {
    /**
     * !5 gives 0, and !0 gives 1.
     */
    override fun eval(context: MolangContext): Float = if (inner.eval(context) == 0f) 1f else 0f
}

data class TernaryExpr(
    val condition: MolangExpression,
    val then: MolangExpression,
    val otherwise: MolangExpression
) : MolangExpression {
    /**
     * Only the chosen branch is evaluated.
     */
    override fun eval(context: MolangContext): Float =
        if (condition.eval(context) != 0f) then.eval(context) else otherwise.eval(context)
}

/** `variable.name` (or `v.name`); an unset variable reads 0. */
data class VariableExpr(val name: String) : MolangExpression {
    override fun eval(context: MolangContext): Float = context.variables[name] ?: 0f
}

/** `variable.name = value`: stores the value and evaluates to it. */
data class AssignExpr(val name: String, val value: MolangExpression) : MolangExpression {
    /**
     * The stored value is also the result, so v.a = 3 as the last statement gives 3.
     */
    override fun eval(context: MolangContext): Float = value.eval(context).also { context.variables[name] = it }
}

/** Statements separated by `;`: all run in order, the value is the last one's (or a `return`). */
data class StatementsExpr(val statements: List<MolangExpression>) : MolangExpression {
    /**
     * An empty list gives 0. The parser builds this node only for two or more statements.
     */
    override fun eval(context: MolangContext): Float {
        var last = 0f
        for (statement in statements) {
            last = statement.eval(context)
        }
        return last
    }
}

/** `math.*` functions; the trigonometric ones take degrees as molang does. */
data class MathExpr(val function: String, val args: List<MolangExpression>) : MolangExpression {
    /**
     * arg(i) evaluates the argument on every call, so lerp evaluates its first argument twice and
     * clamp its bounds twice. clamp accepts reversed bounds: clamp(15, 10, 0) gives 10. round
     * sends ties to even, so round(2.5) gives 2. mod keeps the dividend's sign, so mod(-7, 3)
     * gives -1. trunc(-2.7) gives -2. sin(30) gives 0.5.
     */
    override fun eval(context: MolangContext): Float {
        fun arg(i: Int) = args[i].eval(context)
        return when (function) {
            "sin" -> sin(Math.toRadians(arg(0).toDouble())).toFloat()
            "cos" -> cos(Math.toRadians(arg(0).toDouble())).toFloat()
            "abs" -> abs(arg(0))
            "floor" -> floor(arg(0))
            "ceil" -> ceil(arg(0))
            "round" -> round(arg(0))
            "trunc" -> arg(0).toInt().toFloat()
            "sqrt" -> sqrt(arg(0))
            "pow" -> arg(0).pow(arg(1))
            "min" -> minOf(arg(0), arg(1))
            "max" -> maxOf(arg(0), arg(1))
            "mod" -> arg(1).let { if (it == 0f) 0f else arg(0) % it }
            "clamp" -> arg(0).coerceIn(minOf(arg(1), arg(2)), maxOf(arg(1), arg(2)))
            "lerp" -> arg(0) + (arg(1) - arg(0)) * arg(2)
            else -> throw IllegalStateException("Unknown function math.$function")
        }
    }

    /**
     * The parser reads this table to know how many arguments to expect, so its keys must match the
     * branches of eval.
     */
    companion object {
        /** The functions and how many arguments each takes. */
        val ARITY = mapOf(
            "sin" to 1, "cos" to 1, "abs" to 1, "floor" to 1, "ceil" to 1, "round" to 1, "trunc" to 1,
            "sqrt" to 1, "pow" to 2, "min" to 2, "max" to 2, "mod" to 2, "clamp" to 3, "lerp" to 3,
        )
    }
}
