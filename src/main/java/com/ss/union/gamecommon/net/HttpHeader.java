package com.ss.union.gamecommon.net;

/** Another name of KeyValue. */
public class HttpHeader extends KeyValue {
    public HttpHeader(String key, String value) {
        super(key, value);
    }
}
