package net.valdator.hud.client.guild

import com.google.gson.JsonObject

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabClosure2x4x1x1x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    /**
     * Each call rereads the captured sets and guild object, so the state reflects whatever those
     * references hold when the node is drawn, not a snapshot of their contents.
     */
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}
