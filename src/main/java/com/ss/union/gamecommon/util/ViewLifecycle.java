package com.ss.union.gamecommon.util;

public class ViewLifecycle {
    /** A page whose view follows the host's lifecycle and takes its handler's messages. */
    public interface Listener extends MessageHandler.Callback {
    }
}
