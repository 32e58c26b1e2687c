package net.valdator.hud.client.menu

/**
 * One news card from the news page: its link, its image, and the date, title and description as
 * plain text. Also the shape of each entry in the news cache file.
 */
data class NewsItem(
    val url: String,
    val imageUrl: String,
    val date: String,
    val title: String,
    val description: String,
)
