package net.valdator.hud.client.guild

import com.google.gson.JsonObject

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabClosure2x4x2x1x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    /**
     * Same capture as the other stateOf closures; the arguments reach stateOf in the same order,
     * so any state rule change belongs in stateOf, not here.
     */
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}
