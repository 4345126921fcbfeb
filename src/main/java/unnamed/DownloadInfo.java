/*
 * Tracks one download: its URL, file name, expected total length and bytes already downloaded,
 * which decide whether it resumes.
 */
package unnamed;

public final class DownloadInfo {

    private long downloadedLength = 0;
    private long totalLength;
    private String fileName, url;

    public DownloadInfo(String fileName, String url, long totalLength, long downloadedLength) {
        this.fileName = fileName;
        this.url = url;
        this.totalLength = totalLength;
        this.downloadedLength = downloadedLength;
    }

    public DownloadInfo(String fileName, String url) {
        this(fileName, url, 0, 0);
    }

    public boolean isResumable() {
        // True once earlier bytes exist, which makes DownloadRunnable report a resume and
        // UrlDownloadTask send a Range header.
        return downloadedLength > 0;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        // Only the first nonzero value sticks: 5000 then 3000 leaves 5000.
        if (this.totalLength == 0)
            this.totalLength = totalLength;
    }

    public final String getUrl() {
        return url;
    }
}
