package net.valdator.hud.client.wiki

import kotlinx.coroutines.CoroutineScope

internal class WikiScreenWikiBuildTabClosure2x1x3x1(
    private val otherFormat: String?,
    private val selected: WikiEntry,
    private val form: String?,
) : suspend (CoroutineScope) -> Unit {
    // Loads the usage build into the cache unless it is already there; failures are ignored
    override suspend fun invoke(scope: CoroutineScope) {
        // Throws if otherFormat is null; nothing is loaded in that case.
        val key = usageBuildKey(otherFormat!!, selected.english, form)
        if (!usageBuildCache.containsKey(key)) {
            // The check and the write are separate steps, so two runs with the same key can both
            // load it.
            scope.runCatching {
                usageBuildCache[key] = CachedWikiBuild(loadUsageBuild(otherFormat!!, selected.english, form))
            }
        }
    }
}
