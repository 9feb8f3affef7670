/*
 * Replacement written for this build of an unavailable outside library (the vendor document codec):
 * DES encryption of texts under a key made by generateKey (javax.crypto).
 */
package www.seeyon.docencode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TCoderUtils {
    private final SecretKey key;

    public TCoderUtils(String key) {
        this.key = new SecretKeySpec(Base64.getDecoder().decode(key), 0, 8, "DES");
    }

    /**
     * A new random key: 12 random bytes in Base64, 16 characters (the SM4 coders use the text itself as
     * their 16-byte key; DES takes the first 8 bytes).
     */
    public static String generateKey() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    public byte[] encodeString(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public String decodeString(byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
