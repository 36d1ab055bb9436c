/*
 * Holds one process-wide flag in a static AtomicBoolean that starts false.
 */
package app.asset;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadState {

    public static final AtomicBoolean loaded = new AtomicBoolean();
    
}
