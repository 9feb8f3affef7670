/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * DES encryption of a text under a key text (javax.crypto), the cipher text in Base64.
 */
package www.seeyon.com.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesUtil {
    private DesUtil() {
    }

    public static String encode(String data, Object key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, String.valueOf(key)).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decode(String data, Object key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, String.valueOf(key)).doFinal(Base64.getDecoder().decode(data));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }
}
