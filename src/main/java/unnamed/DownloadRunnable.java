/*
 * Runs one download on a worker thread: run() opens the subclass's input and output streams,
 * copies between them in 4096-byte chunks, then closes them and calls cleanup(). Progress and
 * outcome travel as Message objects to a Handler bound to the thread that built the task, which
 * turns them into DownloadListener calls there. A StateListener, read when run() starts, hears
 * onStart and onFinish directly on the worker thread. An error delivered through the handler calls
 * cancel(), which ends the copy loop at its next check.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 可断点续传的下载任务，使用Range，前提是服务器必须支持Range
 */

public abstract class DownloadRunnable implements Runnable {

    private StateListener listener;
    final DownloadListener callback;
    /**
     * Not null: the constructor throws IllegalArgumentException otherwise; subclasses read the URL
     * and resume offset from it.
     */
    final DownloadInfo info;

    /**
     * Message codes; obj is a Throwable for MSG_ERROR, a Float fraction for MSG_PROGRESS and a
     * Long byte count for MSG_LENGTH_GOT, matching the casts in handleMessage.
     */
    static final int MSG_ERROR = -1;
    static final int MSG_START = 0;
    static final int MSG_PROGRESS = 1;
    static final int MSG_RESUME = 2;
    static final int MSG_LENGTH_GOT = 3;

    private int bufferSize = 1024 * 4;
    private boolean cancelled = false;

    /**
     * False from creation until run() ends, so a task still waiting in the queue is not finished.
     */
    private boolean finished = false;
    /**
     * Cached null checks, so run() and the notify methods skip an absent listener or callback.
     */
    private boolean hasCallback = false, hasListener = false;
    private Handler handler;

    public DownloadRunnable(DownloadInfo info, DownloadListener callback) {
        // Created without a Looper argument, so it binds to the constructing thread's looper;
        // building a task on a thread that has none throws here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        notifyStart();
                        break;
                    case MSG_ERROR:
                        notifyError((Throwable) msg.obj);
                        break;
                    case MSG_PROGRESS:
                        notifyProgress((float) msg.obj);
                        break;
                    case MSG_RESUME:
                        notifyResume();
                        break;
                    case MSG_LENGTH_GOT:
                        notifyLengthGot((long) msg.obj);
                        break;
                }
            }
        };
        if (info != null) {
            this.callback = callback;
            this.info = info;
            hasCallback = this.callback != null;
        } else {
            throw new IllegalArgumentException("contentDescription must not be null!");
        }
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
        hasListener = this.listener != null;
    }

    @Override
    public final void run() {
        if (hasListener) {
            listener.onStart();
        }
        // Reset here as well, so a task that runs again reads as unfinished while it copies.
        finished = false;
        // Both streams are opened before either is checked, input first.
        InputStream input = openStream();
        OutputStream output = openOutput();
        long copiedLength = 0;
        if (input != null && output != null) {
            try {
                copiedLength = transfer(input, output);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The listener hears of the failure, and gets no length for the partial file.
                sendMessage(MSG_ERROR, e);
                copiedLength = -1;
            } finally {
                try {
                    input.close();
                    output.close();
                    // Sent only if the transfer and both closes succeed; carries bytes copied in
                    // this run.
                    if (copiedLength >= 0) {
                        sendMessage(MSG_LENGTH_GOT, copiedLength);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after the close attempts whatever their outcome, so subclasses release
                // their resources even after a failed copy.
                cleanup();
            }
        } else {
            // Reached when an opener returned null; openers that failed with an exception have
            // already posted their own error, and cleanup() is not called on this path.
            sendMessage(MSG_ERROR, new NullPointerException());
        }
        // Set before onFinish, so DownloadManager sees the task as finished and accepts a new
        // enqueue for the URL.
        finished = true;
        if (hasListener) {
            listener.onFinish();
        }
    }

    private long transfer(InputStream input, OutputStream output) throws IOException {
        // Resume versus start is decided only by downloadedLength, not by whether the server
        // answered 206.
        if (info.isResumable()) {
            sendEmptyMessage(MSG_RESUME);
        } else {
            sendEmptyMessage(MSG_START);
        }

        long total = 0;
        // available() only counts bytes readable without blocking, so it is a size guess;
        // setTotalLength ignores it when a length, such as the Content-Length UrlDownloadTask
        // saved, is already stored.
        long size = input.available();
        info.setTotalLength(size);
        // Falls back to the stored total: available() 0 with 8192 stored gives size 8192.
        if (size <= 0) {
            size = info.getTotalLength();
        }
        // Without a positive size no progress messages are sent.
        final boolean hasSize = size > 0;

        int count = 0;
        byte[] buffer = new byte[bufferSize];
        // cancelled is checked before each read, so cancel() stops the copy at a chunk boundary.
        while (!cancelled && ((count = input.read(buffer)) > 0)) {
            output.write(buffer, 0, count);
            total += count;
            if (hasSize) {
                // One message per chunk: with size 8192 and 4096-byte reads, progress goes 0.5
                // then 1.0.
                sendMessage(MSG_PROGRESS, (float) total / size);
            }
        }

        // Counts bytes copied in this run only, not any part downloaded earlier.
        return total;
    }


    protected void cleanup() {
    }


    /**
     * Each opener may return null on failure; run() then posts an error instead of copying.
     */
    protected abstract InputStream openStream();

    protected abstract OutputStream openOutput();


    protected void notifyStart() {
        if (hasCallback) callback.onStart(info);
    }

    protected void notifyProgress(float progress) {
        if (hasCallback) callback.onProgress(info, progress);
    }

    protected void notifyResume() {
        if (hasCallback) callback.onResume(info, info.getDownloadedLength());
    }

    protected void notifyLengthGot(long length) {
        if (hasCallback) callback.onLengthGot(info, length);
    }

    /**
     * Runs on the handler's thread; cancel() sets the flag the worker's copy loop checks, so a
     * delivered error stops the transfer.
     */
    protected void notifyError(Throwable throwable) {
        if (hasCallback) callback.onError(throwable);
        cancel();
    }

    protected void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    protected void sendMessage(int what, Object obj) {
        // sendToTarget queues the message on the handler, so listener calls happen later on that
        // thread, not inline.
        Message.obtain(handler, what, obj).sendToTarget();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    public interface StateListener {
        void onStart();

        void onFinish();
    }
}
