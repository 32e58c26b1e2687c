/*
 * Null-safe readers of the JSON objects the plus screens receive, shared by all of them, as
 * extensions (row.str("name")) and as plain functions (str(row, "name")).
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A missing key and an explicit JSON null both give the default, here an empty string; int and
 * flag follow the same rule with 0 and false.
 */
internal fun JsonObject.str(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asString ?: ""
internal fun JsonObject.int(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asInt ?: 0
internal fun JsonObject.long(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asLong ?: 0L
internal fun JsonObject.flag(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asBoolean ?: false
/**
 * Anything that is not an array, including an absent key or a null, gives an empty list; each
 * element is read with asJsonObject, so elements are expected to be objects.
 */
internal fun JsonObject.rows(key: String) = (this[key] as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
internal fun JsonObject.words(key: String) = (this[key] as? JsonArray)?.map { it.asString } ?: emptyList()
/**
 * Returns a new empty object when the value is not an object, so nested reads such as
 * obj("a").int("b") fall through to the defaults.
 */
internal fun JsonObject.obj(key: String) = this[key] as? JsonObject ?: JsonObject()

/**
 * A missing key or explicit JSON null gives "", 0 or false in these three helpers instead of
 * throwing.
 */
@JvmName("strOf")
internal fun str(obj: JsonObject, key: String): String = obj.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

internal fun int_(obj: JsonObject, key: String): Int = obj.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0

@JvmName("flagOf")
internal fun flag(obj: JsonObject, key: String): Boolean = obj.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

/**
 * A missing or non-array value gives an empty list, but an element of the wrong type still throws.
 */
@JvmName("rowsOf")
internal fun rows(obj: JsonObject, key: String): List<JsonObject> =
    (obj.get(key) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()

@JvmName("wordsOf")
internal fun words(obj: JsonObject, key: String): List<String> =
    (obj.get(key) as? JsonArray)?.map { it.asString } ?: emptyList()
