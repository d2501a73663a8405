package com.ss.union.sdk.debug.mock;

/**
 * Numbers of virtual carriers (prefixes 162, 165, 167, 170, 171) are checked through the SDK's own
 * code endpoint instead of the account SDK.
 */
public class VirtualPhoneChecker {
    private static final String[] PREFIXES = {"162", "165", "167", "170", "171"};

    /**
     * Only an 11-character number can qualify; null or any other length is never virtual. For
     * example, "17012345678" is virtual and "1701234567" is not.
     */
    public static boolean isVirtualPhone(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return false;
        }
        for (String prefix : PREFIXES) {
            if (mobile.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A code of four digits. */
    public static boolean isVirtualCode(String code) {
        // matches needs the whole string: "1234" passes, while "12345" and " 1234" do not.
        return code != null && code.matches("\\d{4}");
    }
}
