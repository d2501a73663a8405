package com.ss.union.sdk.base.ui;

/**
 * What a page lets go of when its view goes away.
 */
public interface Releaser {
    void release();
}
