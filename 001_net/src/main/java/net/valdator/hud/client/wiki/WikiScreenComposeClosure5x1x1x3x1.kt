package net.valdator.hud.client.wiki

/**
 * Forwards each invocation to method_25419 on the captured screen.
 */
internal class WikiScreenComposeClosure5x1x1x3x1(
    private val receiver: WikiScreen
) : () -> Unit by receiver::method_25419
