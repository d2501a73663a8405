package com.ss.union.gamecommon.net;

/** Another name of KeyValue. */
public class RequestParam extends KeyValue {
    public RequestParam(String key, String value) {
        super(key, value);
    }
}
