package net.valdator.hud.client.wiki

/**
 * Forwards each invocation to refresh on the captured state object.
 */
internal class WikiScreenComposeClosure5x1x1x2x1(
    private val receiver: WikiClientState
) : () -> Unit by receiver::refresh
