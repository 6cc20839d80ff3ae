package app.telemetry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the collectors still running; the listener runs when the last one is released.
 */
final class ReleaseCounter {

    static final AtomicInteger refCount = new AtomicInteger();
    static Action            releaseListener;
    static ServiceCollector  serviceCollector;
    static ReceiverCollector receiverCollector;

    /**
     * Only a count of exactly zero runs the listener, so releaseListener must be set by then.
     * Releases beyond the count go negative and never fire again.
     */
    static void releaseRef() {
        if (refCount.decrementAndGet() == 0) {
            releaseListener.execute();
        }
    }
}
