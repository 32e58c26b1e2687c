package net.valdator.hud.client.menu

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Через 30 секунд переключает карусель на следующую новость.
internal class CubeTitleScreenNewsCarouselClosure2x1(
    private val news: SnapshotStateList<NewsItem>,
    private val screen: CubeTitleScreen,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With zero or one item there is nothing to rotate, and this check also keeps the modulo
        // below from dividing by zero.
        if (news.size > 1) {
            delay(30_000L)
            // Wraps to the first item, e.g. page 2 of 3 gives (2 + 1) % 3 = 0.
            screen.selectedNewsPage = (screen.selectedNewsPage + 1) % news.size
        }
    }
}
