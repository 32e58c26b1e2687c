/*
 * Turns molang values from asset JSON into expression trees and keeps the text each came from. A
 * JSON number or boolean becomes a constant, and a string goes to Molang.parse. Molang.parse
 * lower-cases the text and runs a recursive-descent parser that has one method per precedence
 * level: statements and assignments, ternary, ||, &&, comparison, + and -, * and /, unary, then
 * primary. Serializing writes a constant back as a number and anything else as its kept source.
 * Syntax errors leave the parser as IllegalArgumentException, and the serializer rethrows them as
 * SerializationException.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull

/**
 * One molang value of an asset file: a number or an expression text such as
 * `math.sin(query.anim_time * 90) * 20`. Two values are equal when their parsed expressions are.
 */
@Serializable(with = MolangSerializer::class)
data class Molang(val expression: MolangExpression) {
    /** The text it was parsed from (a constant has its number). */
    var source: String = (expression as? ConstExpr)?.value?.toString() ?: ""
        /**
         * Only parse sets this after construction. A constant built by constant() keeps its number
         * as text, so constant(10f) holds "10.0". source is not a constructor property, so it
         * plays no part in equality.
         */
        private set

    /**
     * Evaluation can write variables into the context through assignments.
     */
    fun eval(context: MolangContext): Float = expression.eval(context)

    companion object {
        // These two are shared instances, and JSON booleans decode to them.
        val ZERO = constant(0f)
        val ONE = constant(1f)

        fun constant(value: Float) = Molang(ConstExpr(value))

        /** Parses the text (names are case-insensitive); throws [IllegalArgumentException] on a syntax error. */
        fun parse(source: String): Molang = Molang(MolangParser(source.lowercase()).parse()).also { it.source = source }
    }
}

/** Numbers and booleans become constants, strings are parsed. */
object MolangSerializer : KSerializer<Molang> {
    /**
     * The descriptor declares a string, but numbers and booleans are read too. deserialize reads
     * the raw element, so it needs a JsonDecoder.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Molang", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Molang {
        // Objects and arrays fail here. JSON null is a primitive, so it passes this check and then
        // fails in parse as the unknown name null.
        val element = (decoder as JsonDecoder).decodeJsonElement() as? JsonPrimitive
            ?: throw SerializationException("A molang value must be a number or a string")
        // An unquoted 2 becomes a constant here. A quoted "2" also parses to a constant, and the
        // two compare equal. true gives ONE.
        if (!element.isString) {
            element.floatOrNull?.let { return Molang.constant(it) }
            element.booleanOrNull?.let { return if (it) Molang.ONE else Molang.ZERO }
        }
        return try {
            Molang.parse(element.content)
        } catch (e: IllegalArgumentException) {
            // The parser's message carries the position and the text, and it is kept in the
            // rethrown exception.
            throw SerializationException("Bad molang '${element.content}': ${e.message}")
        }
    }

    override fun serialize(encoder: Encoder, value: Molang) {
        val expression = value.expression
        // Writing the kept source rather than rebuilding text from the tree keeps the original
        // casing and spacing. A string that parsed to a constant, such as "2", goes back out as
        // the number 2.0.
        if (expression is ConstExpr) encoder.encodeFloat(expression.value) else encoder.encodeString(value.source)
    }
}

/** Recursive descent over the lower-cased text. */
private class MolangParser(private val text: String) {
    /**
     * Index of the next unread character. Each method advances it past what it consumed, and
     * statement and variableName rewind it when a lookahead fails.
     */
    private var pos = 0

    /**
     * A trailing ';' is allowed because the loop checks for the end again before reading. "v.a =
     * 1; v.a * 2" gives a StatementsExpr of two statements, and a lone statement is returned bare.
     * Two expressions without ';' between them fail at expect.
     */
    fun parse(): MolangExpression {
        val statements = mutableListOf<MolangExpression>()
        while (true) {
            skipSpace()
            if (pos >= text.length) break
            statements += statement()
            skipSpace()
            if (pos < text.length) expect(";")
        }
        // Text that is empty or only whitespace ends the loop at once with no statement read.
        if (statements.isEmpty()) fail("empty expression")
        return statements.singleOrNull() ?: StatementsExpr(statements)
    }

    private fun statement(): MolangExpression {
        // The text return x parses to plain x, and no separate node marks the return.
        if (keyword("return")) return ternary()
        val start = pos
        val name = variableName()
        if (name != null) {
            skipSpace()
            // The check for "==" keeps a comparison such as v.a == 1 from being read as an
            // assignment. On anything else, pos goes back to start so the name is parsed again
            // inside an expression.
            if (peek("=") && !peek("==")) {
                pos++
                return AssignExpr(name, ternary())
            }
            pos = start
        }
        return ternary()
    }

    /**
     * Both branches recurse into ternary, so a ? b : c ? d : e groups as a ? b : (c ? d : e).
     */
    private fun ternary(): MolangExpression {
        val condition = or()
        skipSpace()
        if (!accept("?")) return condition
        val then = ternary()
        expect(":")
        return TernaryExpr(condition, then, ternary())
    }

    /**
     * The loop builds left-associative chains, and || binds looser than &&.
     */
    private fun or(): MolangExpression {
        var left = and()
        while (accept("||")) left = CompareExpr("||", left, and())
        return left
    }

    private fun and(): MolangExpression {
        var left = comparison()
        while (accept("&&")) left = CompareExpr("&&", left, comparison())
        return left
    }

    private fun comparison(): MolangExpression {
        val left = additive()
        // Two-character operators are tried before < and >, because accept matches prefixes and
        // would otherwise read <= as < followed by a stray =. Only one comparison is taken, so a <
        // b < c fails in parse at the second <.
        for (op in listOf("<=", ">=", "==", "!=", "<", ">")) {
            if (accept(op)) return CompareExpr(op, left, additive())
        }
        return left
    }

    /**
     * Left-associative: 5 - 2 - 1 builds SubExpr(SubExpr(5, 2), 1), which gives 2.
     */
    private fun additive(): MolangExpression {
        var left = multiplicative()
        while (true) {
            left = when {
                accept("+") -> AddExpr(left, multiplicative())
                accept("-") -> SubExpr(left, multiplicative())
                else -> return left
            }
        }
    }

    private fun multiplicative(): MolangExpression {
        var left = unary()
        while (true) {
            left = when {
                accept("*") -> MulExpr(left, unary())
                accept("/") -> DivExpr(left, unary())
                else -> return left
            }
        }
    }

    /**
     * Recursive, so --2 is NegExpr(NegExpr(2)). A leading minus is never part of a number literal.
     */
    private fun unary(): MolangExpression = when {
        accept("-") -> NegExpr(unary())
        accept("!") -> NotExpr(unary())
        else -> primary()
    }

    private fun primary(): MolangExpression {
        skipSpace()
        if (accept("(")) return ternary().also { expect(")") }
        val c = text.getOrNull(pos) ?: fail("unexpected end")
        if (c.isDigit() || c == '.') return number()
        // identifier also takes digits, '_' and '.', so math.sin reads as one name. The text was
        // lower-cased, so Math.Sin matches too.
        if (!c.isLetter() && c != '_') fail("unexpected '$c'")
        val name = identifier()
        return when {
            name == "true" -> ConstExpr(1f)
            name == "false" -> ConstExpr(0f)
            name == "math.pi" -> ConstExpr(Math.PI.toFloat())
            // math.random is checked before the general math. branch and takes exactly two
            // arguments.
            name == "math.random" -> arguments(2).let { RandomExpr(it[0], it[1]) }
            name.startsWith("math.") -> {
                val function = name.removePrefix("math.")
                // A function needs an entry both in ARITY and in MathExpr.eval. A name found only
                // in ARITY parses but throws IllegalStateException when evaluated.
                val arity = MathExpr.ARITY[function] ?: fail("unknown function $name")
                MathExpr(function, arguments(arity))
            }
            // substringAfter cuts at the first dot only, so v.a.b names the variable a.b.
            name.startsWith("query.") || name.startsWith("q.") -> query(name.substringAfter('.'))
            name.startsWith("variable.") || name.startsWith("v.") -> VariableExpr(name.substringAfter('.'))
            else -> fail("unknown name $name")
        }
    }

    /**
     * Compares the text after the prefix with the name of each listed QueryExpr.
     */
    private fun query(name: String): MolangExpression = when (name) {
        QueryExpr.AnimTime.name -> QueryExpr.AnimTime
        QueryExpr.LifeTime.name -> QueryExpr.LifeTime
        QueryExpr.ModifiedDistanceMoved.name -> QueryExpr.ModifiedDistanceMoved
        QueryExpr.ModifiedMoveSpeed.name -> QueryExpr.ModifiedMoveSpeed
        // Queries this runtime does not answer read 0, as molang reads unknown queries.
        else -> ConstExpr(0f)
    }

    /**
     * Takes exactly count comma-separated arguments, and each may be a full ternary. math.min(1)
     * fails at expect(","), and a third argument fails at expect(")").
     */
    private fun arguments(count: Int): List<MolangExpression> {
        expect("(")
        val args = mutableListOf<MolangExpression>()
        repeat(count) {
            if (it > 0) expect(",")
            args += ternary()
        }
        expect(")")
        return args
    }

    /**
     * Digits and dots are read greedily, so 1.2.3 is rejected as a bad number.
     */
    private fun number(): MolangExpression {
        val start = pos
        while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
        val value = text.substring(start, pos).toFloatOrNull() ?: fail("bad number")
        // An f suffix such as 1.5f is skipped, and after lower-casing 1.5F is skipped too.
        if (pos < text.length && text[pos] == 'f') pos++
        return ConstExpr(value)
    }

    private fun identifier(): String {
        val start = pos
        while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '_' || text[pos] == '.')) pos++
        return text.substring(start, pos)
    }

    /**
     * Returns the bare name for v.x or variable.x. For anything else it rewinds to its start and
     * returns null.
     */
    private fun variableName(): String? {
        skipSpace()
        val start = pos
        if (pos >= text.length || !text[pos].isLetter()) return null
        val name = identifier()
        if (name.startsWith("variable.") || name.startsWith("v.")) return name.substringAfter('.')
        pos = start
        return null
    }

    /**
     * Matches only a whole word: returned or return_x are not the keyword.
     */
    private fun keyword(word: String): Boolean {
        skipSpace()
        if (!text.startsWith(word, pos)) return false
        val after = text.getOrNull(pos + word.length)
        if (after != null && (after.isLetterOrDigit() || after == '_' || after == '.')) return false
        pos += word.length
        return true
    }

    /**
     * peek does not skip whitespace itself, so its caller skips it first.
     */
    private fun peek(token: String): Boolean = text.startsWith(token, pos)

    /**
     * Whitespace before every token is skipped here.
     */
    private fun accept(token: String): Boolean {
        skipSpace()
        if (!text.startsWith(token, pos)) return false
        pos += token.length
        return true
    }

    private fun expect(token: String) {
        if (!accept(token)) fail("expected '$token'")
    }

    private fun skipSpace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    /**
     * The Nothing type lets callers use it in elvis and when branches. For example, foo gives
     * "unknown name foo at 3 in 'foo'".
     */
    private fun fail(message: String): Nothing = throw IllegalArgumentException("$message at $pos in '$text'")
}
