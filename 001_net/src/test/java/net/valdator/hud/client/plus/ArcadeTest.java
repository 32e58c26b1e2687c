/*
 * Drives the arcade client end to end by pushing server frames through the plus, guess and trivia
 * channels. Each test checks the screen that opens, the state the frames fill in GameClientState,
 * ExtrasClientState or MiniGameDialog, and the exact lines the client sends back. Most tests call
 * join() first, which resets the shared singletons and the sent log. plus() then wraps each frame
 * in the version-1 envelope and runs a tick and a frame before anything is read. One test needs no
 * world: it calls the stake text handler by reflection and checks how it clamps the typed value.
 */
package net.valdator.hud.client.plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Arcade mini-games: packets on the plus channel drive GameScreen, the guess and trivia channels the dialog. */
@ExtendWith(InGame.class)
class ArcadeTest {
    /** A fresh world, with what the entrypoint registered. */
    private static void join() {
        Server.line("join");
        Game.tick();
        // GameClientState and MiniGameDialog are singletons shared by every test, so whatever an
        // earlier test left in them is cleared after the join tick has run.
        GameClientState.INSTANCE.clear();
        MiniGameDialog.INSTANCE.clear();
        // Cleared last, so any lines sent during the join stay out of what assertSent later
        // searches.
        Server.clearSent();
    }

    private static void plus(String json) {
        // Prepends "v":1, so callers pass only the inner fields without braces; for example
        // "\"t\":\"mg.show\"" goes in as {"v":1,"t":"mg.show"}. The tick and frame run before the
        // caller's assertions read state or the current screen.
        Server.line("cobbleplus:ui {\"v\":1," + json + "}");
        Game.tick();
        Game.frame();
    }

    private static void assertSent(String line) {
        // Matches a whole sent line, key order included, anywhere in the log; on failure the full
        // log is the message.
        assertTrue(Server.sent().contains(line), Server.sent().toString());
    }

    @Test
    void hubListsTheGamesAndEscapeFromAModeGoesBackToTheHub() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"hub\"");
        // The hub frame sets the wallet (coins 120 becomes getCoins() == 120) and lists both
        // games, including the one flagged as under maintenance.
        plus("\"t\":\"mg.hub\",\"coins\":120,\"games\":[{\"id\":\"wordle\",\"name\":\"Вордл\",\"item\":\"minecraft:paper\",\"desc\":\"Угадай покемона\"},"
                + "{\"id\":\"voltorb\",\"name\":\"Вольторб\",\"item\":\"minecraft:tnt\",\"maintenance\":true}]");
        assertInstanceOf(GameScreen.class, class_310.method_1551().field_1755);
        assertEquals(120L, GameClientState.INSTANCE.getCoins());
        assertEquals(2, GameClientState.INSTANCE.getGames().size());
        plus("\"t\":\"mg.show\",\"page\":\"mode\"");
        ((GameScreen) class_310.method_1551().field_1755).method_25404(256, 0, 0);
        assertSent("C2S cobbleplus:ui {\"a\":\"mg.hub\",\"v\":1}");
    }

    @Test
    void guessDialogShowsItsPageSendsTheChoiceAndCloses() throws Exception {
        join();
        // The dialog arrives on the guess channel. Its timeout, species and silhouette fields ride
        // along, but only the opened screen and the first line's text are checked here.
        Server.line("cobbleguess:ui {\"v\":1,\"t\":\"dlg\",\"id\":\"g7\",\"speaker\":\"Профессор\",\"lines\":[{\"k\":\"title\",\"s\":\"Кто этот покемон?\"}],"
                + "\"options\":[\"Пикачу\",\"Райчу\"],\"timeout\":15,\"species\":\"cobblemon:pikachu\",\"silhouette\":true}");
        Game.tick();
        Game.frame();
        assertInstanceOf(MiniGameScreen.class, class_310.method_1551().field_1755);
        MiniGameDialog.Page page = MiniGameDialog.INSTANCE.getPage();
        assertEquals("Кто этот покемон?", page.getLines().get(0).getText());
        // The option index passes through as given: index 1, the second option, goes out as the
        // command "guess ui g7 1", carrying the dialog's id.
        MiniGameDialog.INSTANCE.pick(page, 1);
        assertSent("CMD guess ui g7 1");
        // After a pick, the page is held as the one waiting for the server's answer.
        assertEquals(page, MiniGameDialog.INSTANCE.getWaiting());
        // The close arrives on the trivia channel, yet it still closes a dialog opened from the
        // guess channel, matched by the id g7.
        Server.line("cobbletrivia:ui {\"v\":1,\"t\":\"dlg.close\",\"id\":\"g7\"}");
        Game.tick();
        assertNull(class_310.method_1551().field_1755);

        // Each toggle writes the new state to the config file. If the game was muted before, the
        // file must hold "sound"; otherwise it must hold "muted".
        boolean muted = WhosThatArt.INSTANCE.getMuted();
        WhosThatArt.INSTANCE.toggleMute();
        assertEquals(muted ? "sound" : "muted",
                Files.readString(FabricLoader.getInstance().getConfigDir().resolve("cubenethud-minigames.txt")));
    }
    @Test
    void voltorbBoardRevealsTheServersCellsAndShowsTheResultWhenFinished() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"voltorb\"");
        // In the cell objects, o marks a cell open, v is its value, t means the player opened it
        // and m is a mark. The frame's coins 6 is not the wallet: the wallet follows balance, so
        // getCoins() reads 50.
        plus("\"t\":\"mg.voltorb\",\"level\":2,\"coins\":6,\"balance\":50,\"cells\":[{\"o\":true,\"v\":3,\"t\":true},{\"m\":2},{\"o\":true,\"v\":0}],"
                + "\"rows\":[6,1,0,0],\"cols\":[3,1]");
        VoltorbInfo info = GameClientState.INSTANCE.getVoltorb();
        assertTrue(info.getCells().get(0).getOpen() && info.getCells().get(0).getByPlayer());
        assertEquals(3, info.getCells().get(0).getValue());
        assertEquals(2, info.getCells().get(1).getMark());
        assertTrue(!info.getCells().get(1).getOpen() && info.getCells().get(2).getOpen());
        assertEquals(50L, GameClientState.INSTANCE.getCoins());
        // A finished frame with a reason only updates the board state; the current screen stays a
        // GameScreen so the result can be shown on it.
        plus("\"t\":\"mg.voltorb\",\"level\":2,\"coins\":6,\"finished\":true,\"reason\":\"BOMB\",\"cells\":[{\"o\":true,\"v\":0}]");
        assertTrue(GameClientState.INSTANCE.getVoltorb().getFinished());
        assertInstanceOf(GameScreen.class, class_310.method_1551().field_1755);
    }
    @Test
    void rouletteTableFillsFromTheServerAndEscapeGoesBackToTheHub() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"roulette\"");
        // The first color entry carries a bank, a factor and a list of stakes; the second has only
        // a factor. The me object supplies getMeColor().
        plus("\"t\":\"mg.roulette\",\"phase\":\"BETTING\",\"left\":9000,\"balance\":300,\"min\":10,\"max\":500,\"strip\":\"RBRBG\","
                + "\"colors\":[{\"c\":\"RED\",\"bank\":40,\"players\":1,\"factor\":2,\"list\":[{\"n\":\"Ash\",\"s\":40}]},{\"c\":\"BLACK\",\"factor\":2}],"
                + "\"me\":{\"color\":\"RED\",\"stake\":40}");
        RouletteInfo info = GameClientState.INSTANCE.getRoulette();
        assertEquals("RED", info.getMeColor());
        assertEquals("Ash", info.getColors().get(0).getList().get(0).getName());
        assertEquals(300L, GameClientState.INSTANCE.getCoins());
        // Clears the log so the hub line that follows can only have come from the Escape press.
        Server.clearSent();
        ((GameScreen) class_310.method_1551().field_1755).method_25404(256, 0, 0);
        assertSent("C2S cobbleplus:ui {\"a\":\"mg.hub\",\"v\":1}");
    }

    @Test
    void aTypedStakeKeepsItsDigitsAndIsClampedIntoTheTablesRange() throws Exception {
        // The stake handler is looked up by its exact parameter types: state, callback, minimum,
        // maximum and typed text. setAccessible lets the test call it whatever its visibility, and
        // invoke(null, …) works because the method is static.
        Method typed = GameCasinoKt.class.getDeclaredMethod("onStakeTextChange", MutableState.class, Function1.class, long.class, long.class, String.class);
        typed.setAccessible(true);
        MutableState<String> text = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
        List<Long> stakes = new ArrayList<>();
        Function1<Long, Unit> onChange = stake -> { stakes.add(stake); return Unit.INSTANCE; };
        // With minimum 10 and maximum 500: "7" is below the range, so the callback gets 10.
        // "12a345" keeps only its digits, so the text becomes 12345 and the callback gets 500. "-"
        // has no digits and triggers no callback, so exactly two stakes are recorded.
        typed.invoke(null, text, onChange, 10L, 500L, "7");
        typed.invoke(null, text, onChange, 10L, 500L, "12a345");
        assertEquals("12345", text.getValue());
        typed.invoke(null, text, onChange, 10L, 500L, "-");
        assertEquals(List.of(10L, 500L), stakes);
    }

    @Test
    void rocketMultiplierGrowsDuringTheFlightAndStopsAtTheCrash() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"rocket\"");
        plus("\"t\":\"mg.rocket\",\"phase\":\"FLYING\",\"elapsed\":5000,\"flightMs\":10000,\"maxMultiplier\":100,\"balance\":80,"
                + "\"list\":[{\"n\":\"Ash\",\"s\":20},{\"n\":\"Misty\",\"s\":5,\"cashed\":true,\"m\":1.5,\"p\":7}],\"me\":{\"stake\":20}");
        RocketInfo info = GameClientState.INSTANCE.getRocket();
        // At 5000 of 10000 ms with a cap of 100, the expected 10.0 equals 100 to the power 0.5. A
        // straight line from 1 to 100 would give 50.5 instead.
        assertEquals(10.0, info.multiplierNow(info.getReceivedAt()));
        assertEquals(2, info.getList().size());
        // Once crashed, multiplierNow returns the crash value 3.37 at any time. The frame's own
        // multiplier field, 9.9, is not what it reports.
        plus("\"t\":\"mg.rocket\",\"phase\":\"CRASHED\",\"crash\":3.37,\"multiplier\":9.9");
        assertEquals(3.37, GameClientState.INSTANCE.getRocket().multiplierNow(System.currentTimeMillis()));
    }
    @Test
    void modeShopLeadersEventAndChallengePagesFillFromTheirPackets() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"mode\"");
        // Stats arrive as k/v pairs, with k read back as the label. The cooldown of 60000 ms
        // starts counting from receipt.
        plus("\"t\":\"mg.mode\",\"game\":\"memory\",\"name\":\"Мемори\",\"cooldown\":60000,\"guide\":[\"Открой две карты\",\"Найди пару\"],"
                + "\"stats\":[{\"k\":\"Игр\",\"v\":\"12\"},{\"k\":\"Рекорд\",\"v\":\"20\"}]");
        assertEquals("Рекорд", GameClientState.INSTANCE.getMode().getStats().get(1).getLabel());
        // Read straight after the frame, so almost none of the 60 s cooldown has passed and the
        // value is still positive.
        assertTrue(GameClientState.INSTANCE.getMode().cooldownNow(System.currentTimeMillis()) > 0);
        // Four show frames in a row; the last one, challenge, decides the current page that is
        // checked at the end.
        for (String page : new String[] {"shop", "leaders", "event", "challenge"}) plus("\"t\":\"mg.show\",\"page\":\"" + page + "\"");
        plus("\"t\":\"mg.shop\",\"products\":[{\"name\":\"Мастербол\",\"item\":\"cobblemon:master_ball\",\"price\":900},{\"name\":\"Конфета\",\"price\":50}]");
        plus("\"t\":\"mg.leaders\",\"index\":1,\"filters\":[\"День\",\"Неделя\"],\"entries\":[{\"n\":\"Ash\",\"v\":90},{\"n\":\"Me\",\"v\":70,\"me\":true}]");
        plus("\"t\":\"mg.event\",\"phase\":\"REG\",\"left\":30000,\"games\":[\"find_shiny\",\"wordle\"],\"top\":[{\"n\":\"Ash\",\"p\":5},{\"n\":\"Misty\",\"p\":3}]");
        plus("\"t\":\"mg.challenge\",\"game\":\"wordle\",\"name\":\"Вордл\",\"money\":true,\"minStake\":10,\"players\":[\"Ash\",\"Misty\"]");
        // Shop, leaders, event and challenge data land in ExtrasClientState, while mode data stays
        // in GameClientState.
        assertEquals(900L, ExtrasClientState.INSTANCE.getShop().get(0).getPrice());
        assertTrue(ExtrasClientState.INSTANCE.getLeaders().getEntries().get(1).getMe());
        assertEquals(30000L, ExtrasClientState.INSTANCE.getEvent().getLeft());
        assertEquals(10L, ExtrasClientState.INSTANCE.getChallenge().getMinStake());
        assertEquals(GamePage.Challenge, GameClientState.INSTANCE.getPage$valdator_hud());
    }

    @Test
    void pickAndQuizRoundsFillTheirPagesAndFinishWithTheResult() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"pick\"");
        // The second card's sh flag is what getShiny() reports; s is passed along but not checked.
        plus("\"t\":\"mg.pick\",\"game\":\"find_shiny\",\"title\":\"Найди шайни\",\"phase\":\"play\",\"left\":20000,"
                + "\"cards\":[{\"id\":\"pikachu\",\"n\":\"Пикачу\"},{\"id\":\"eevee\",\"n\":\"Иви\",\"s\":1,\"sh\":true}]");
        assertTrue(GameClientState.INSTANCE.getPick().getCards().get(1).getShiny());
        // The finished frame carries no cards; only the result fields are sent.
        plus("\"t\":\"mg.pick\",\"game\":\"find_shiny\",\"finished\":true,\"won\":true,\"reward\":15,\"answers\":[\"Иви\"]");
        plus("\"t\":\"mg.show\",\"page\":\"quiz\"");
        plus("\"t\":\"mg.quiz\",\"game\":\"guess_type\",\"index\":1,\"total\":5,\"species\":\"charizard\",\"name\":\"Чаризард\","
                + "\"types\":[\"fire\",\"flying\",\"water\"],\"selected\":[\"fire\"]");
        // Selected types are kept as a set, so order and duplicates do not matter to the
        // comparison.
        assertEquals(java.util.Set.of("fire"), GameClientState.INSTANCE.getQuiz().getSelected());
        plus("\"t\":\"mg.quiz\",\"finished\":true,\"correct\":4,\"total\":5,\"mistakes\":[\"Гиарадос: водный, летающий\"]");
        assertTrue(GameClientState.INSTANCE.getQuiz().getFinished());
        assertInstanceOf(GameScreen.class, class_310.method_1551().field_1755);
    }

    @Test
    void wordleRowsAreColouredByTheServersVerdicts() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"wordle\"");
        // Catalog rows are positional arrays. The weight is the last element, so the second row's
        // 6.5 is what getWeight() returns for index 1.
        plus("\"t\":\"mg.wordle.catalog\",\"list\":[[\"pikachu\",\"Пикачу\",25,1,\"electric\",\"\",0.4,6.0],[\"eevee\",\"Иви\",133,1,\"normal\",\"\",0.3,6.5]]");
        plus("\"t\":\"mg.wordle\",\"max\":6,\"rows\":[{\"id\":\"pikachu\",\"name\":\"Пикачу\",\"g\":\"1\",\"gv\":\"ok\",\"t1\":\"electric\",\"t1v\":\"no\","
                + "\"h\":\"0.4\",\"hv\":\"up\",\"w\":\"6.0\",\"wv\":\"near\"}]");
        assertEquals(6.5, GameClientState.INSTANCE.getCatalog().get(1).getWeight());
        WordleRow row = GameClientState.INSTANCE.getWordle().getRows().get(0);
        // Verdicts map to colours: "ok" gives the green hint colour, "near" gives gold, and "no"
        // is drawn like "miss". "up" adds the arrow " ↑" after the value.
        assertEquals(GameKitKt.getHintGreen(), GamePagesKt.wordleCellColor(row.getGenValue()));
        assertEquals(GameKitKt.getGameGold(), GamePagesKt.wordleCellColor(row.getWeightValue()));
        assertEquals(GamePagesKt.wordleCellColor("miss"), GamePagesKt.wordleCellColor(row.getType1Value()));
        assertEquals(" ↑", GamePagesKt.wordleArrow(row.getHeightValue()));
        // A finished frame brings the target and the reward, and no rows.
        plus("\"t\":\"mg.wordle\",\"max\":6,\"finished\":true,\"won\":true,\"target\":\"pikachu\",\"targetName\":\"Пикачу\",\"reward\":20");
        assertTrue(GameClientState.INSTANCE.getWordle().getWon());
    }

    @Test
    void exchangePageOpensWithTheServersHoldingsAndQuotes() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"exchange\"");
        // money is display text, with a space as thousands separator. balance is the number the
        // info keeps, so 1500 comes back as a long, and quotes keep their ready-made totalText.
        plus("\"t\":\"mg.exchange\",\"money\":\"1 500\",\"coins\":40,\"balance\":1500,\"budget\":200,\"buyQuote\":320,\"sellQuote\":180,"
                + "\"moonBank\":75,\"sellMinStack\":10,\"quotes\":[{\"amount\":16,\"totalText\":\"72 DC\"},{\"amount\":40,\"totalText\":\"180 DC\"}]");
        assertEquals(GamePage.Exchange, GameClientState.INSTANCE.getPage$valdator_hud());
        assertInstanceOf(GameScreen.class, class_310.method_1551().field_1755);
        ExchangeInfo info = GameClientState.INSTANCE.getExchange();
        assertEquals(1500L, info.getBalance());
        assertEquals(180L, info.getSellQuote());
        assertEquals(10, info.getSellMinStack());
        assertEquals(2, info.getQuotes().size());
    }

    @Test
    void memoryBoardShowsTheCardsAndTheResultWhenAllPairsAreFound() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"memory\"");
        // Lobby frame: with active false it lists only the board sizes, where a size may carry a
        // cooldown and a best score.
        plus("\"t\":\"mg.memory\",\"coins\":40,\"active\":false,\"sizes\":[{\"pairs\":6},{\"pairs\":8,\"cooldown\":60000,\"best\":14}]");
        assertEquals(2, GameClientState.INSTANCE.getMemory().getSizes().size());
        // Card s values are states. An empty object is still accepted as a card, so the list holds
        // four entries.
        plus("\"t\":\"mg.memory\",\"coins\":40,\"active\":true,\"pairs\":2,\"moves\":1,\"found\":1,\"elapsed\":5000,"
                + "\"cards\":[{\"s\":2,\"id\":\"pikachu\",\"n\":\"Пикачу\"},{\"s\":2,\"id\":\"pikachu\",\"n\":\"Пикачу\"},{\"s\":1,\"id\":\"eevee\",\"n\":\"Иви\"},{}]");
        assertEquals(1, GameClientState.INSTANCE.getMemory().getCards().get(2).getState());
        // The completion frame's coins of 45 replaces the 40 from earlier frames in the wallet.
        plus("\"t\":\"mg.memory\",\"coins\":45,\"completed\":true,\"pairs\":2,\"moves\":3,\"found\":2");
        assertEquals(45L, GameClientState.INSTANCE.getCoins());
    }
}
