/*
 * Stand-in for the SignalR Java client's SignalRFuture: a Future completed by the connection (start, invoke).
 */
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SignalRFuture<V> implements Future<V> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile V result;
    private volatile Throwable error;
    private volatile boolean cancelled;

    public void setResult(V value) {
        if (done.getCount() == 0) return;
        result = value;
        done.countDown();
    }

    public void triggerError(Throwable throwable) {
        if (done.getCount() == 0) return;
        error = throwable;
        done.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (done.getCount() == 0) return false;
        cancelled = true;
        done.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException();
        return outcome();
    }

    private V outcome() throws ExecutionException {
        if (cancelled) throw new CancellationException();
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}
