/*
 * OkHttp request body that streams a file to the sink in 2048-byte segments and reports upload
 * percent to a listener. After each segment is written, writeTo posts a ProgressRunnable to a
 * Handler on the main looper, so the listener runs on the UI thread while the writing stays on the
 * calling thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FileUploadBody extends RequestBody {
    /**
     * 文件
     */
    private File file;
    /**
     * 多媒体
     */
    private MediaType mediaType;
    /**
     * 上传进度监听器
     */
    private ProgressListener listener;

    /**
     * 每次读文件的byte数
     */
    private static final int SEGMENT_SIZE = 2048;

    /**
     * 上传文件构造，用户分解默认的文件上传
     *
     * @param mediaType mediaType
     * @param file 文件
     * @param listener listener
     */
    public FileUploadBody(MediaType mediaType, File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.mediaType = mediaType;
    }

    /**
     * 多媒体
     *
     * @return mediaType
     */
    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[SEGMENT_SIZE];
        // Opened before the try block, but the try-with-resources takes it over and closes it; a
        // missing file throws FileNotFoundException out of writeTo.
        FileInputStream in = new FileInputStream(file);
        long sentProgress = 0;

        try (FileInputStream inStream = in) {
            Handler handler = new Handler(Looper.getMainLooper());
            int len;
            // 上传中
            while ((len = inStream.read(buffer)) != -1) {
                sentProgress += len;
                sink.write(buffer, 0, len);

                // Posted after the segment is sent, so the last report is 100.
                handler.post(new ProgressRunnable(sentProgress, fileLength));
            }
        }
    }

    /**
     * 上传进度Runnable
     */
    class ProgressRunnable implements Runnable {

        private long bytesSent;
        private long totalBytes;

        /**
         * Captures the counts at post time, since the loop keeps changing sentProgress.
         */
        public ProgressRunnable(long sentProgress, long totalBytes) {
            this.bytesSent = sentProgress;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplies before dividing in long arithmetic, so integer division keeps precision:
            // 2048 of 5000 bytes gives 204800 / 5000 = 40.
            listener.onProgress((int) (100 * bytesSent / totalBytes));
        }
    }

    /**
     * 进度监听接口
     */
    public interface ProgressListener {

        /**
         * 进度改变回调
         */
        void onProgress(int percent);
    }
}
