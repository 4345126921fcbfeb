/*
 * Receives a download's events on the task's handler thread; progress is a fraction, e.g. 0.5 for
 * half.
 */
package unnamed;

public interface DownloadListener {
    void onStart(DownloadInfo downloadInfo);

    void onProgress(DownloadInfo downloadInfo, float progress);

    void onResume(DownloadInfo downloadInfo, long downloadedLength);

    void onError(Throwable e);

    void onLengthGot(DownloadInfo downloadInfo, long length);
}
