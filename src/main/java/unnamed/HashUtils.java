/*
 * Returns the raw 32-byte SHA-256 digest of UTF-8 text, and a Base64 string form of it for the
 * certificate info.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests for the key material of SecurePreferences.
 */
public class HashUtils {

    public static byte[] hashText(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this should not happen; it is rethrown
            // unchecked so callers have no checked exception to handle.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The digest of the certificate text, Base64 encoded on one line.
     */
    public static String hashCertificateInfo(String info) {
        return Base64.encodeToString(hashText(info), Base64.NO_WRAP);
    }
}
