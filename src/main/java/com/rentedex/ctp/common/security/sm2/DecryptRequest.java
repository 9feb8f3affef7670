package com.rentedex.ctp.common.security.sm2;

/**
 * SM2解密请求json（bean）格式
 * 
 *
 */
public class DecryptRequest {

    private final static String UNCOMPRESSED_FLAG = "04";

    private String ciphertext;

    private String privateKey;

    private SM2Mode sm2Mode;

    public DecryptRequest(String ciphertext, String privateKey) {
        this(ciphertext, privateKey, SM2Mode.C1C3C2);
    }

    public DecryptRequest(String ciphertext, String privateKey, SM2Mode sm2Mode) {
        this.ciphertext = ciphertext;
        this.privateKey = privateKey;
        this.sm2Mode = sm2Mode;
    }

    public String getCiphertext() {
        String cipher = null;
        // C1 (65 bytes with the prefix), C3 (32) and C2 (as long as the plaintext, the data key's
        // hex text, so even): with the prefix the ciphertext has an odd number of bytes.
        if (ciphertext == null || ciphertext.startsWith(UNCOMPRESSED_FLAG) && ciphertext.length() % 4 == 2) {
            cipher = ciphertext;
        } else {
            cipher = UNCOMPRESSED_FLAG + ciphertext;
        }
        return cipher;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public SM2Mode getSm2Mode() {
        return sm2Mode;
    }

    public void setSm2Mode(SM2Mode sm2Mode) {
        this.sm2Mode = sm2Mode;
    }
}
