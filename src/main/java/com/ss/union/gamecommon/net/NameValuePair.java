package com.ss.union.gamecommon.net;

/** Another name of KeyValue. */
public class NameValuePair extends KeyValue {
    public NameValuePair(String key, String value) {
        super(key, value);
    }
}
