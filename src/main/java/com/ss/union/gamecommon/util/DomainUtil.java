/*
 * Hands out the backend base address that LoginUrls holds.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.login.sdk.LoginUrls;

public class DomainUtil {
    /** The backend's base address. */
    public static String getDomain() {
        return LoginUrls.getBaseUrl();
    }
}
