/*
 * Immutable realm record: string fields, an Int requiredLevel and a list of location strings.
 */
package net.valdator.hud.client.expedition

data class ExpRealm(
    val id: String,
    val name: String,
    val icon: String,
    val requiredLevel: Int,
    val description: String,
    val focus: String,
    val locations: List<String>
)
