/*
 * Request body that passes content type, length and bytes straight through to the wrapped body, so
 * sending it sends exactly what the original would.
 */
package com.ralrator.ifms.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 上传文件的请求体，包装原请求体。
 */
public class UploadRequestBody extends RequestBody {
    private final RequestBody delegate;

    public UploadRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Bytes go directly to the sink, with no counting or buffering in between.
        delegate.writeTo(sink);
    }
}
