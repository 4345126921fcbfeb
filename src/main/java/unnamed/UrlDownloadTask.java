/*
 * Opens the HTTP input for a download task, following redirects by hand and asking for a byte
 * range when earlier bytes exist. Subclasses supply the output; cleanup disconnects the last
 * connection opened.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UrlDownloadTask extends DownloadRunnable {

    HttpURLConnection connection;

    String url;

    public UrlDownloadTask(String url, String fileName, DownloadListener callback) {
        super(new DownloadInfo(fileName, url), callback);
        this.url = url;
    }

    @Override
    protected InputStream openStream() {
        // At most five requests are tried; if all of them redirect, null comes back without an
        // error message, and run() then reports a NullPointerException.
        int maxRedirect = 5;
        int redirectCount = 0;
        String lastUrl = info.getUrl();
        while (redirectCount < maxRedirect) {
            try {
                URL url = new URL(lastUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Redirects are followed here so the count stays bounded and the Range header goes
                // to each new location.
                conn.setInstanceFollowRedirects(false);
                conn.setReadTimeout(20 * 1000);
                conn.setConnectTimeout(20 * 1000);
                if (info.getDownloadedLength() > 0) {
                    // With 1000 bytes already downloaded this asks for "bytes=1000-", the rest of
                    // the file.
                    conn.addRequestProperty("Range", "bytes=" + info.getDownloadedLength() + "-");
                }

                // Stored before the status is read, so cleanup disconnects the connection the
                // returned stream belongs to.
                connection = conn;

                switch (conn.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        info.setTotalLength(conn.getContentLength());
                        Log.d("length-got", "length:" + conn.getContentLength());
                        return conn.getInputStream();
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        redirectCount++;
                        // A relative location is resolved against the URL just requested.
                        lastUrl = new URL(url, conn.getHeaderField("location")).toString();
                        Log.d("redirection", lastUrl);
                        conn.disconnect();
                        break;
                    default:
                        // Any other status becomes an IOException, so the catch below posts it and
                        // stops trying.
                        throw new ConnectException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendMessage(MSG_ERROR, e);
                break;
            }
        }

        return null;
    }

    @Override
    protected void cleanup() {
        connection.disconnect();
    }
}
