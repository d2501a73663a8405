/*
 * Gzips a request body when the request carries a "Content-Encoding: gzip" header, and passes any
 * other request on unchanged.
 */
package com.ss.union.gamecommon.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses the body of a request that declares "Content-Encoding: gzip".
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final RequestBody body = request.body();
        if (body == null || !"gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            return chain.proceed(request);
        }
        final Buffer zipped = new Buffer();
        // The whole body is compressed into memory first, so the replacement body can report its
        // exact length.
        BufferedSink sink = Okio.buffer(new GzipSink(zipped));
        body.writeTo(sink);
        // Closing the sink writes the gzip trailer; until then the buffer would hold an incomplete
        // stream.
        sink.close();
        RequestBody gzipBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return zipped.size();
            }

            @Override
            public void writeTo(BufferedSink out) throws IOException {
                // snapshot copies the bytes without draining the buffer, so the body can be
                // written again if the call is repeated.
                out.write(zipped.snapshot());
            }
        };
        return chain.proceed(request.newBuilder().method(request.method(), gzipBody).build());
    }
}
