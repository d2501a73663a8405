package com.ss.union.gamecommon.net;

/** Another name of KeyValue. */
public class HttpParam extends KeyValue {
    public HttpParam(String key, String value) {
        super(key, value);
    }
}
