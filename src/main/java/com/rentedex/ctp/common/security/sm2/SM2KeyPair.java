package com.rentedex.ctp.common.security.sm2;

/**
 * An SM2 key pair as SM2.generateKeyPair makes it: both keys as hex text.
 */
public class SM2KeyPair {

    private final String publicKey;

    private final String privateKey;

    public SM2KeyPair(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
