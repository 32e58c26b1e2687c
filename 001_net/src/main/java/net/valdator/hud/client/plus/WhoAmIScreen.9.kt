/*
 * Renders a black-background screen for picking an entry by name. Search text is held in a shared
 * MutableState that onQueryChange caps and PickSearchBox reads to decide whether to show its hint.
 * PickList receives both the full pool and the filtered subset, so it can tell a pool that has not
 * loaded yet from a filter that matched nothing. pickPayload returns a builder lambda that fills a
 * JsonObject with the target's id and pickName.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class WhoAmIScreen : PlusScreenBase() {

    override fun title(): String = "WhoAmI"
    // Полностью чёрный фон экрана.
    override val screenBg: Color = Color.Black

    // Ввод поиска обрезается до 24 символов.
    private fun onQueryChange(query: MutableState<String>, text: String) {
        // take(24) keeps the first 24 characters, so pasting 30 characters stores only 24, and
        // shorter text passes through unchanged.
        query.value = text.take(24)
    }

    // Рамка поля поиска: подсказка видна, пока ввод пуст.
    @Composable
    private fun PickSearchBox(query: MutableState<String>, field: @Composable () -> Unit) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn before field(), so the Box stacks the field over it at the same
            // start-center spot. The hint disappears as soon as one character is stored.
            if (query.value.isEmpty()) {
                Text("Поиск по названию", color = CubeStyle.muted, fontSize = 10.sp)
            }
            field()
        }
    }

    // Список для выбора: строки по 6 записей, ключ строки — имя первой записи.
    @Composable
    private fun PickList(pool: List<JsonObject>, shown: List<JsonObject>) {
        // Pool emptiness is checked first, so the loading message wins even though shown is then
        // empty too.
        if (pool.isEmpty()) {
            EvEmpty("Загружаем список покемонов…")
        } else if (shown.isEmpty()) {
            EvEmpty("Ничего не найдено")
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // chunked(6) never yields an empty row, so row.first() always has an element. For
                // example, 14 entries give rows of 6, 6 and 2.
                items(shown.chunked(6), key = { row -> evStr(row.first(), "n") }) { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each entry shows only its "n" value.
                        row.forEach { mon ->
                            Text(evStr(mon, "n"), color = CubeStyle.muted, fontSize = 10.sp)
                        }
                    }
                }
            }
        }
    }

    // Тело запроса выбора: id цели и выбранное имя.
    private fun pickPayload(target: JsonObject): JsonObject.() -> Unit = {
        addProperty("id", evStr(target, "id"))
        addProperty("name", pickName)
    }

}
