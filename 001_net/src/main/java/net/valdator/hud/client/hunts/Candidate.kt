/*
 * Holds one party or PC entry's species, stats, IVs and types, plus an ok flag with its reasons;
 * key joins source, box, slot and uuid with colons.
 */
package net.valdator.hud.client.hunts

data class Candidate(
    val source: String, val slot: Int, val box: Int, val uuid: String, val species: String,
    val preview: String, val nickname: String, val level: Int, val nature: String, val ability: String,
    val gender: String, val shiny: Boolean, val form: String, val ok: Boolean, val reasons: List<String>,
    val ivs: List<Int>, val types: List<String>,
) { val key get() = "$source:$box:$slot:$uuid" }
