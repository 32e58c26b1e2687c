package net.valdator.hud.client.guild

import com.google.gson.JsonObject

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabTreeClosure2x4x1x4x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    /**
     * The tree view uses this closure so it shares stateOf's rules with the other development
     * views; frozen and canManage stay fixed for its lifetime.
     */
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}
