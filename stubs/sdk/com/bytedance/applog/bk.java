/*
 * Stand-in for the analytics SDK's error listener.
 */
package com.bytedance.applog;

public interface bk {
    void a(String msg, Throwable throwable);
}
