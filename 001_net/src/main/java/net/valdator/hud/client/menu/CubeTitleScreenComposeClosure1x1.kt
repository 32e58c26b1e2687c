package net.valdator.hud.client.menu

import kotlinx.coroutines.CoroutineScope

internal class CubeTitleScreenComposeClosure1x1 : suspend (CoroutineScope) -> Unit {
    /**
     * Only preloads news; the passed scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        NewsRepository.preload()
    }
}
