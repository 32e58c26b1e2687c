package net.valdator.hud.client.guild

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

private lateinit var devBranches: List<DevBranch>
private const val CELL_W = 196f
private const val CELL_H = 80f
private const val BOX_W = 158f

/**
 * Unknown ids fall back to the first branch. This throws if devBranches is empty or not yet set.
 */
private fun branchOf(id: String): DevBranch = devBranches.firstOrNull { it.id == id } ?: devBranches.first()

private fun nodeIcon(node: DevNode, branch: DevBranch): String = when (node.kind) {
    NodeKind.PERK -> branch.icon
    NodeKind.OFFER -> "star"
    NodeKind.FURNACE -> "fire"
}

private fun priceLabel(node: DevNode): String {
    val parts = buildList {
        if (node.points > 0) add("${node.points} оч.")
        if (node.money > 0) add("${devMoney(node.money)} ₱")
        if (node.stars > 0) add("${devMoney(node.stars)} ★")
    }
    return parts.joinToString(" + ").ifBlank { "Бесплатно" }
}

/**
 * Checks run in a fixed order and the first failure is shown. Null means the node can be bought.
 */
private fun lockReason(
    node: DevNode,
    guild: JsonObject,
    unlocked: Set<String>,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
): String? {
    if (frozen) return "Гильдия заморожена"
    if (!canManage) return "Нет права управлять развитием"
    if (node.requires.isNotBlank() && node.requires !in unlocked) {
        // Falls back to the raw id when the prerequisite is not among the nodes.
        return "Сначала: ${byId[node.requires]?.title ?: node.requires}"
    }
    if (devInt(guild, "level") < node.requiredLevel) return "Нужен уровень ${node.requiredLevel}"
    if (node.kind == NodeKind.OFFER && !devBool(node.data, "available")) return "Выдача недоступна"
    if (node.kind == NodeKind.FURNACE && !devBool(guild, "furnaceAvailable")) return "Выдача недоступна"
    return if (devInt(guild, "perkPointsAvailable") < node.points ||
        devLong(guild, "bank") < node.money ||
        devLong(guild, "stars") < node.stars
    ) "Не хватает ресурсов" else null
}

private fun activeUntil(guild: JsonObject, id: String): String? {
    val boost = devArray(guild, "timedBonuses").map { it.asJsonObject }
        .firstOrNull { devString(it, "bonus_type") == id } ?: return null
    val expiresAt = devLong(boost, "expires_at")
    // expires_at is in epoch seconds and is shown in Moscow time.
    return Instant.ofEpochSecond(expiresAt).atZone(ZoneId.of("Europe/Moscow"))
        .format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))
}

private fun buildNodes(guild: JsonObject): List<DevNode> {
    val nodes = mutableListOf<DevNode>()
    devArray(guild, "perkCatalog").map { it.asJsonObject }.forEach { perk ->
        val id = devString(perk, "id")
        nodes += DevNode(id, NodeKind.PERK, devString(perk, "branch"), devString(perk, "title").ifBlank { id },
            devString(perk, "description").ifBlank { devDescription(id) }, devString(perk, "requires"),
            devInt(perk, "requiredLevel"), devInt(perk, "cost"), devLong(perk, "moneyPrice"),
            devLong(perk, "starPrice"), perk)
    }
    devArray(guild, "developmentOffers").map { it.asJsonObject }.forEach { offer ->
        val id = devString(offer, "id")
        nodes += DevNode(id, NodeKind.OFFER, if (id == "claim_blocks") "COMMUNITY" else "COBBLEMON",
            devString(offer, "title").ifBlank { id }, devString(offer, "description"),
            devString(offer, "requires"), 0, 0, devLong(offer, "moneyPrice"), devLong(offer, "starPrice"), offer)
    }
    val furnaceRequires = devString(guild, "furnaceRequires")
    // The furnace node exists only when it has a prerequisite or a money price key.
    if (furnaceRequires.isNotBlank() || guild.has("furnaceMoneyPrice")) {
        nodes += DevNode("furnace", NodeKind.FURNACE, "ECONOMY", "Печка III уровня",
            "Адамантитовый контроллер сплавной печи. Предмет получает покупатель; деньги и звёзды списываются из казны.",
            furnaceRequires, 0, 0, devLong(guild, "furnaceMoneyPrice"), devLong(guild, "furnaceStarPrice"), guild)
    }
    // Nodes whose branch is not in devBranches are dropped.
    return nodes.filter { node -> devBranches.any { it.id == node.branch } }
}

private fun layoutNodes(nodes: List<DevNode>, byId: Map<String, DevNode>): DevLayout {
    nodes.forEach { it.depth = depthOf(byId, it) }
    val rows = mutableListOf<Pair<DevBranch, Float>>()
    val top = Ref.FloatRef()
    top.element = 20f
    val maxDepth = Ref.IntRef()
    devBranches.forEach { branch ->
        val branchNodes = nodes.filter { it.branch == branch.id }
        if (branchNodes.isEmpty()) return@forEach
        val ids = branchNodes.map { it.id }.toSet()
        // A root's requirement is blank or lies outside this branch.
        val roots = branchNodes.filter { it.requires !in ids }
        val children = branchNodes.groupBy { it.requires }
        val placed = hashSetOf<String>()
        val leaves = Ref.IntRef()
        // Place branch roots first, then whatever the walk from them did not reach.
        roots.forEach { root -> if (root.id !in placed) placeNode(placed, children, leaves, top, maxDepth, root) }
        val missed = branchNodes.filter { it.id !in placed }
        // Nodes no root reaches, such as those whose requirements form a cycle, are still placed.
        missed.forEach { placeNode(placed, children, leaves, top, maxDepth, it) }
        rows += branch to top.element
        // Each row takes one cell per leaf (at least 1, so a row never collapses), minus 14 of
        // cell slack, plus a 26 gap: 3 leaves give 3*80 - 14 + 26 = 252.
        top.element += leaves.element.coerceAtLeast(1) * CELL_H - 14f + 26f
    }
    // Example: maxDepth 2 gives 158 + 3*196 + 2*46 = 838.
    val width = BOX_W + (maxDepth.element + 1) * CELL_W + maxDepth.element * 46f
    // Drops the trailing 26 row gap and adds a 20 bottom margin to match the 20 top margin.
    return DevLayout(nodes, rows, width, top.element - 26f + 20f)
}
