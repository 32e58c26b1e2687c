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
}
