/*
 * Immutable snapshot of one claim that combines its summary with ownership, yes/no capability
 * flags, nested sub-claim summaries, permission data and enter and leave texts.
 */
package net.valdator.hud.client.plus

class FlanClaim(
    val summary: FlanSummary,
    val owner: String,
    val isSub: Boolean,
    val parent: String,
    val home: List<Int>?,
    val canClaim: Boolean,
    val canPerms: Boolean,
    val canText: Boolean,
    val canTeleport: Boolean,
    val tpOff: Boolean,
    val subs: List<FlanSummary>,
    val perms: List<FlanPerm>,
    val groups: List<FlanGroup>,
    val members: List<FlanMember>,
    val enterTitle: String,
    val enterSub: String,
    val leaveTitle: String,
    val leaveSub: String,
    val online: List<String>,
)
