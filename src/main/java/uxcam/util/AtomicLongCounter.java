package uxcam.util;

import io.grpc.internal.LongCounter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A LongCounter on one AtomicLong; the fallback of UxcamUtils.createLongCounter. (grpc's own class of
 * this name is not public.)
 */
final class AtomicLongCounter implements LongCounter {
    private final AtomicLong counter = new AtomicLong();

    @Override
    public void add(long delta) {
        counter.getAndAdd(delta);
    }

    @Override
    public long value() {
        return counter.get();
    }
}
