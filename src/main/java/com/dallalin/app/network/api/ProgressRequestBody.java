/*
 * Streams a file into an OkHttp request in chunks and reports progress to a listener as it goes.
 * OkHttp reads contentType and contentLength to build the headers, then calls writeTo to send the
 * body. writeTo reads the file from start to end and writes each chunk to the sink before
 * reporting it. The listener gets onProgressByte for every chunk, and onProgressUpdate only when
 * the whole-number percentage changes. Each call then ends with onFinish after the flush, or with
 * onError before the IOException is rethrown. Every call of writeTo opens the file afresh, so a
 * body written twice reports the whole sequence twice.
 */
package com.dallalin.app.network.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A video file sent as a request body that reports how much of it has been written to the
 * connection. The callbacks run on the thread that writes the request, not the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Each read takes up to this many bytes, so a 20,000-byte file usually takes three reads and
     * three progress reports.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final File mFile;
    private final UploadCallbacks mListener;

    /**
     * Told about the upload of the file while the request body is being written.
     */
    public interface UploadCallbacks {

        /**
         * The share of the file written so far, 0 to 100; called each time it grows.
         */
        void onProgressUpdate(int percentage);

        /**
         * Bytes written so far out of the file's length; called after every chunk.
         */
        void onProgressByte(long uploadedBytes, long totalBytes);

        /**
         * Reading the file or writing to the connection failed; the request fails with it.
         */
        void onError();

        /**
         * The whole file has been written.
         */
        void onFinish();
    }

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("video/*");
    }

    @Override
    public long contentLength() {
        // Read when this is called, not stored, so the file must not change before writeTo; this
        // length is what the request declares.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        // No computed percentage can equal -1, so the first chunk always triggers
        // onProgressUpdate.
        int lastPercentage = -1;
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                mListener.onProgressByte(uploaded, fileLength);
                // The multiply comes first and the arithmetic is done in long, so nothing
                // truncates early; 8192 of 20000 bytes gives 819200 / 20000 = 40. The zero-length
                // guard avoids dividing by zero.
                int percentage = fileLength > 0 ? (int) (100 * uploaded / fileLength) : 100;
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    mListener.onProgressUpdate(percentage);
                }
            }
            // Pushes any buffered bytes out before onFinish reports the upload as done.
            sink.flush();
        } catch (IOException e) {
            // The listener is told first, then the exception is rethrown so OkHttp fails the call;
            // onFinish is skipped on this path.
            mListener.onError();
            throw e;
        }
        mListener.onFinish();
    }
}
