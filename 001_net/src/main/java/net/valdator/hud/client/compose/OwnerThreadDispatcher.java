/*
 * Turns a thread test and an executor into a kotlinx CoroutineDispatcher. Continuations resume
 * inline when isOwnerThread reports true and are otherwise passed to ownerExecutor. Each passed-on
 * block checks the thread again and throws instead of running elsewhere.
 */
package net.valdator.hud.client.compose;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/** A coroutine dispatcher that runs continuations on its owner thread's executor. */
public final class OwnerThreadDispatcher extends CoroutineDispatcher {
    private final BooleanSupplier isOwnerThread;
    private final Executor ownerExecutor;

    public OwnerThreadDispatcher(BooleanSupplier isOwnerThread, Executor ownerExecutor) {
        this.isOwnerThread = Objects.requireNonNull(isOwnerThread);
        this.ownerExecutor = Objects.requireNonNull(ownerExecutor);
    }

    @Override public boolean isDispatchNeeded(CoroutineContext context) {
        // Returning false lets the coroutine runtime resume the continuation directly on the
        // calling thread.
        return !isOwnerThread.getAsBoolean();
    }

    @Override public void dispatch(CoroutineContext context, Runnable block) {
        ownerExecutor.execute(() -> {
            // This guards against an executor that runs tasks on some other thread.
            if (!isOwnerThread.getAsBoolean()) {
                throw new IllegalStateException("Compose continuation executed outside its owner thread");
            }
            block.run();
        });
    }
}
