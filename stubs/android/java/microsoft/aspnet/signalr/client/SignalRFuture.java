/*
 * Stand-in for the SignalR Java client's SignalRFuture: a result completed by the connection (start, invoke).
 */
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Unlike the SignalR client's SignalRFuture, this does not implement Future and offers no done,
 * onError or cancel callbacks.
 */
public class SignalRFuture<V> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile V result;
    private volatile Throwable error;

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

    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException();
        return outcome();
    }

    private V outcome() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}
