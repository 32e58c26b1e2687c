// Stand-in for the mod loader's launcher: applies the mod's mixins to the stand-in game and starts it.
package standin;

import java.lang.reflect.InvocationTargetException;

import standin.boot.GameClassLoader;
import standin.web.WebStandIn;

/**
 * Starts the stand-in game with the mod on the classpath, as the mod loader would.
 * Options: --headless, --join, --packets FILE, --game-dir DIR, --lang CODE, --mods LIST, --edition NAME,
 * --web DIR (the folder the outside web hosts are served from, default stubs/web when it exists)
 * (each also readable as a system property standin.*).
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "--headless" -> System.setProperty("standin.headless", "true");
                case "--join" -> System.setProperty("standin.join", "true");
                case "--packets" -> System.setProperty("standin.packets", args[++i]);
                case "--game-dir" -> System.setProperty("standin.gameDir", args[++i]);
                case "--lang" -> System.setProperty("standin.lang", args[++i]);
                case "--mods" -> System.setProperty("standin.mods", args[++i]);
                case "--web" -> System.setProperty("standin.web", args[++i]);
                default -> System.err.println("[host] unknown option " + arg);
            }
        }
        WebStandIn.startFromProperty();
        ClassLoader game = GameClassLoader.boot();
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("standin.game.Game", true, game).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}
