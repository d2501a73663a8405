package com.ss.union.gamecommon.util;

public class ViewLifecycle {
    /** Marks a page whose view follows the host's lifecycle. */
    public interface Listener {
    }
}
