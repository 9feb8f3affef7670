/*
 * Carries the inputs SM2.encrypt reads: plaintext, hex public key and ciphertext layout; the
 * two-argument constructor defaults the layout to C1C3C2.
 */
package com.rentedex.ctp.common.security.sm2;

public class EncryptRequest {

    private final static String UNCOMPRESSED_FLAG = "04";

    /**
     * SM2.encrypt rejects a null or empty value.
     */
    private String plaintext;

    /**
     * Hex of an encoded curve point, such as the uncompressed form starting 04 that
     * SM2.generateKeyPair returns.
     */
    private String publicKey;

    private SM2Mode sm2Mode;

    public EncryptRequest(String plaintext, String publicKey) {
        this(plaintext, publicKey, SM2Mode.C1C3C2);
    }

    public EncryptRequest(String plaintext, String publicKey, SM2Mode sm2Mode) {
        this.plaintext = plaintext;
        this.publicKey = publicKey;
        this.sm2Mode = sm2Mode;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public SM2Mode getSm2Mode() {
        return sm2Mode;
    }

    public void setSm2Mode(SM2Mode sm2Mode) {
        this.sm2Mode = sm2Mode;
    }
}
