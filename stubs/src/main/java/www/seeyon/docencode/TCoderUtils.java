/*
 * Replacement written for this build of an unavailable outside library (the vendor document codec):
 * DES encryption of texts under a key made by generateKey (javax.crypto).
 */
package www.seeyon.docencode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TCoderUtils {
    private final SecretKey key;

    public TCoderUtils(String key) {
        this.key = new SecretKeySpec(Base64.getDecoder().decode(key), "DES");
    }

    /** A new random DES key, in Base64. */
    public static String generateKey() {
        try {
            return Base64.getEncoder().encodeToString(KeyGenerator.getInstance("DES").generateKey().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
