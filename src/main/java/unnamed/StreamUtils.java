/*
 * Reads text from a URL or stream into a String through a chain of helpers: readUrl opens the
 * stream, readStream collects into a StringBuilderWriter, copyStream decodes bytes with a charset,
 * and the copy methods move chars through a 1024-char buffer.
 */
package unnamed;

import com.solnotor.gezi.api.net.io.StringBuilderWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;

public class StreamUtils {

    /**
     * Reads the whole body into one string, decoded with the given charset; the stream is closed
     * afterwards.
     */
    public static String readUrl(URL url, Charset charset) throws IOException {
        try (InputStream in = url.openStream()) {
            return readStream(in, charset);
        }
    }

    /**
     * Does not close inputStream; the caller owns it.
     */
    public static String readStream(InputStream inputStream, Charset charset) throws IOException {
        StringBuilderWriter writer = new StringBuilderWriter();
        copyStream(inputStream, writer, charset);
        return writer.toString();
    }

    public static void copyStream(final InputStream input, final Writer output, final Charset inputEncoding) throws IOException {
        // The reader is left open, since closing it would close the caller's stream; the char
        // count is discarded.
        final InputStreamReader in = new InputStreamReader(input, inputEncoding);
        copyCount(in, output);
    }

    public static int copyCount(Reader input, Writer output) throws IOException {
        long count = copyLong(input, output);
        // Counts above Integer.MAX_VALUE chars map to -1 instead of wrapping negative on the cast.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static long copyLong(Reader input, Writer output) throws IOException {
        char[] buffer = new char[1024];
        return copyBuffered(input, output, buffer);
    }

    public static long copyBuffered(Reader reader, Writer writer, char[] buffer) throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
