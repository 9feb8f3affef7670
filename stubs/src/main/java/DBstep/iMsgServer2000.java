/*
 * Replacement written for this build of an unavailable outside library (the handwriting-signature
 * message server of an office plug-in): only the Base64 text coding that the callers use, on
 * java.util.Base64 with UTF-8 text.
 */
package DBstep;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class iMsgServer2000 {
    public String DecodeBase64(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    public String EncodeBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
