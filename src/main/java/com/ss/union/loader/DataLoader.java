package com.ss.union.loader;

/**
 * A load a page can cancel when it goes away.
 */
public interface DataLoader {
    /**
     * Stops the load. What a load still reports after cancel is up to the implementation.
     */
    void cancel();
}
