package standin.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

import standin.boot.GameClassLoader;

/**
 * Runs each test method on a copy of its class loaded in the game's class loader, so the test sees the game
 * classes with the mod's mixins applied, as the launcher runs them; the headless client is started once.
 */
public final class InGame implements InvocationInterceptor {
    private static boolean started;

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                                    ExtensionContext extension) throws Throwable {
        invocation.skip();
        ClassLoader game = GameClassLoader.boot();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            if (!started) {
                Class.forName("standin.game.Game", true, game).getMethod("startHeadless").invoke(null);
                started = true;
            }
            Class.forName("standin.test.InGame$Reset", true, game).getMethod("run").invoke(null);
            Class<?> copy = Class.forName(context.getTargetClass().getName(), true, game);
            var constructor = copy.getDeclaredConstructor();
            constructor.setAccessible(true);
            Method method = copy.getDeclaredMethod(context.getExecutable().getName());
            method.setAccessible(true);
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Loaded in the game's class loader. */
    public static final class Reset {
        public static void run() {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            client.runTasks();
            if (standin.game.Server.joined()) client.leaveWorld();
            client.method_1507(null);
            client.runTasks();
            standin.game.Server.clearSent();
        }
    }
}
