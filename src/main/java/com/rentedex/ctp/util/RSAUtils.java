package com.rentedex.ctp.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密：数据按密钥长度分段（PKCS#1 填充）加密后拼接，结果为 Base64 文本，只有对应的私钥能解开。
 */
public final class RSAUtils {

    private RSAUtils() {
    }

    /**
     * @param data      明文（UTF-8）
     * @param publicKey Base64 的 X.509 公钥
     */
    public static String encryptedDataOnJava(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < bytes.length; off += block) {
            out.write(cipher.doFinal(bytes, off, Math.min(block, bytes.length - off)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
