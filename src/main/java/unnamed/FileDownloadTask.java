/*
 * Download task that writes the response into a given file, truncating it each time a stream is
 * opened, and closes that stream in cleanup().
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadTask extends UrlDownloadTask {

    File targetFile;
    private FileOutputStream outputStream;

    public FileDownloadTask(String url, File file, DownloadListener callback) {
        super(url, file.getName(), callback);
        targetFile = file;
    }

    @Override
    protected OutputStream openOutput() {
        if (targetFile != null) {
            try {
                // A stream left from an earlier open is flushed and closed before the file is
                // reopened.
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                return outputStream = new FileOutputStream(targetFile);
            } catch (Exception e) {
                sendMessage(MSG_ERROR, e);
            }
        }
        // Reached when targetFile is null or opening threw; in the second case this error follows
        // the one posted above.
        sendMessage(MSG_ERROR, new IOException());
        return null;
    }

    @Override
    protected void cleanup() {
        // Overrides UrlDownloadTask.cleanup without calling it, so only the file stream is
        // released here; nulling the field keeps a later call from closing it twice.
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
    }
}
