package com.ss.union.gamecommon.net;

/**
 * A (key, value) pair: a form field, a query parameter or a header.
 */
public class KeyValue {
    /**
     * Either part may be null. Nothing here checks it, and the pair never changes after
     * construction.
     */
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
