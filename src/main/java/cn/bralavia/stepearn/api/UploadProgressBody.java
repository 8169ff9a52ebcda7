package cn.bralavia.stepearn.api;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports to the listener how much of it has been written, as a 0..1
 * fraction. Callbacks come on the thread that sends the request.
 */
public class UploadProgressBody extends RequestBody {

    private final RequestBody delegate;
    private final UploadRequestListener listener;

    public UploadProgressBody(RequestBody delegate, UploadRequestListener listener) {
        this.delegate = delegate;
        this.listener = listener;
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
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long done;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                done += byteCount;
                listener.onProgress((float) done / total, done, total);
            }
        });
        try {
            delegate.writeTo(counting);
            counting.flush();
        } catch (IOException e) {
            listener.onFail(e);
            throw e;
        }
    }
}
