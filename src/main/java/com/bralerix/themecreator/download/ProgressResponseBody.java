/*
 * Wraps an OkHttp ResponseBody so that every read of its source reports the running byte count to
 * a ProgressListener; length and content type pass through to the wrapped body.
 */
package com.bralerix.themecreator.download;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        delegate = responseBody;
        listener = progressListener;
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        // Memoized so that repeated source() calls share one stream and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream, read returns -1, which adds nothing and is reported as done.
                // Example: a 1000-byte body read as 600 and then 400 bytes reports 600, then 1000,
                // then 1000 with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                listener.onProgress(totalBytesRead, delegate.contentLength(),
                        bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
