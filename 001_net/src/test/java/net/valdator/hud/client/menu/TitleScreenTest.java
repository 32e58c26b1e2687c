/*
 * Serves a news page from a temporary directory through WebStandIn and walks from the disconnect
 * screen to CubeTitleScreen. It then loads NewsRepository and checks three things: cards are
 * parsed in page order, cards whose image host is rejected are dropped, and the result is cached
 * under the config directory.
 */
package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_9812;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.test.InGame;
import standin.web.WebStandIn;

/** The disconnect screen leads to the splash, then the title screen with the news of the stand-in news page. */
@ExtendWith(InGame.class)
class TitleScreenTest {
    @Test
    void titleScreenLoadsTheNewsCards() throws Exception {
        // Files are laid out by host, so newsfeed.example/news is what a request to that host and
        // path reads.
        Path web = Files.createTempDirectory("news");
        Files.createDirectories(web.resolve("newsfeed.example"));
        // The third card's image is on a host the image loader does not trust: it is dropped.
        Files.writeString(web.resolve("newsfeed.example/news"), card("one", "cdn.blockhub.example", "Первая")
                + card("two", "blockhub.example", "Вторая") + card("three", "cdn.other.example", "Третья"), StandardCharsets.UTF_8);
        WebStandIn.start(web);

        class_310 client = class_310.method_1551();
        client.method_1507(new class_419(null, class_2561.method_43470("Lost"), new class_9812(class_2561.method_43470("x")), class_2561.method_43470("Back")));
        // A click at 0,0 on the disconnect screen moves on to the bootstrap screen.
        client.field_1755.method_25402(0, 0, 0);
        assertInstanceOf(CubeTitleBootstrapScreen.class, client.field_1755);
        // Two frames 60 ms apart and then a tick are needed before CubeTitleScreen replaces the
        // bootstrap screen.
        Game.frame();
        Thread.sleep(60);
        Game.frame();
        Game.tick();
        assertInstanceOf(CubeTitleScreen.class, client.field_1755);

        NewsRepository.preload();
        // Polls at most 100 times, 50 ms apart (about 5 s), stopping early once loading ends.
        for (int i = 0; i < 100 && NewsRepository.INSTANCE.getLoading(); i++) {
            Thread.sleep(50);
            Game.tick();
        }
        assertEquals(List.of("Первая", "Вторая"), NewsRepository.INSTANCE.getItems().stream().map(NewsItem::getTitle).toList());
        // The relative href "/news/one" is resolved against the page's host.
        assertEquals("https://newsfeed.example/news/one", NewsRepository.INSTANCE.getItems().get(0).getUrl());
        assertTrue(Files.isRegularFile(FabricLoader.getInstance().getConfigDir().resolve("cubenethud/news/news.json")));
    }

    /**
     * Builds one card whose links are relative and whose image source is absolute on imageHost.
     */
    private static String card(String slug, String imageHost, String title) {
        return "<article class=\"news-card\"><a class=\"news-media-link\" href=\"/news/" + slug + "\">"
                + "<img class=\"news-thumb\" src=\"https://" + imageHost + "/" + slug + ".png\"></a>"
                + "<time>1 мая</time><h2><a href=\"/news/" + slug + "\">" + title + "</a></h2><p>Текст</p></article>";
    }
}
