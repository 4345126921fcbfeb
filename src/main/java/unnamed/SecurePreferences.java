/*
 * Provides one app-wide encrypting preferences store backed by "secure.xml". Its key is generated
 * from a password and salt computed from the app itself. The password is a hash of the first
 * signing certificate's public key and serial number, or a hash of the package name if that
 * certificate can't be read. The salt comes from the Base64-encoded package name. The JVM creates
 * the instance once, when getInstance first touches the holder class.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.mitato.lib_core.base.BaseApplicationLike;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SecurePreferences extends com.securepreferences.SecurePreferences {

    public static com.securepreferences.SecurePreferences getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final SecurePreferences INSTANCE = new SecurePreferences();
    }


    private SecurePreferences() {
        super(BaseApplicationLike.getAppContext(), buildKey(), "secure.xml");
    }

    /**
     * 创建密钥
     */
    private static AesCbcWithIntegrity.SecretKeys buildKey() {
        Context context = BaseApplicationLike.getAppContext();
        String key = getSignatureKey(context);
        String salt = getPackageKey(context);
        return createCipher(key, salt);
    }

    /**
     * package key for password salt
     */
    private static String getPackageKey(Context context) {
        // The package name's bytes are Base64-encoded without padding, then passed through
        // saltString.
        return AesCbcWithIntegrity.saltString(Base64.encode(context.getPackageName().getBytes(), Base64.NO_PADDING));
    }

    /**
     * signature key for password
     */
    private static String getSignatureKey(Context context) {
        String packageName = context.getPackageName();
        String key;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first entry in the signatures array is used.
            key = getCertificateHash(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            e.printStackTrace();
            // If the package info or the certificate can't be read, the password becomes a hash of
            // the package name. This gives a different key than the certificate path does.
            key = AesCbcWithIntegrity.saltString(HashUtils.hashText(packageName));
        }

        return key;
    }

    /**
     * On GeneralSecurityException this returns null, and the superclass is given that null.
     */
    private static AesCbcWithIntegrity.SecretKeys createCipher(String key, String salt) {
        AesCbcWithIntegrity.SecretKeys cipher = null;
        try {
            cipher = AesCbcWithIntegrity.generateKeyFromPassword(key,
                    salt,
                    128);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public static String getCertificateHash(byte[] data) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream in = new ByteArrayInputStream(data);
        X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(in);
        // The hashed input is the public key's text followed by the serial number in decimal.
        String hashableString = x509Certificate.getPublicKey().toString() + x509Certificate.getSerialNumber().toString();
        return HashUtils.hashCertificateInfo(hashableString);
    }

}
