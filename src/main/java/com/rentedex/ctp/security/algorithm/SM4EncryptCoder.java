/*
 * Wraps SM4 in ECB mode under one key. The constructor prepares an encryption context and a
 * decryption context once, and each encrypt or decrypt call reuses the matching one.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.v3x.dbpool.util.SM4;
import com.rentedex.v3x.dbpool.util.SM4Context;

public class SM4EncryptCoder {
    private SM4Context encryptContext;
    private SM4Context decryptContext;
    private SM4 sm4;

    public byte[] encrypt(byte[] data) throws CoderException {
        try {
            // Failures become a CoderException with only a message; the cause is dropped.
            return sm4.cryptEcb(encryptContext, data);
        } catch (Exception e) {
            throw new CoderException(" SM4 algorithm encrypt failed");
        }
    }

    public byte[] decrypt(byte[] cipher) throws CoderException {
        try {
            return sm4.cryptEcb(decryptContext, cipher);
        } catch (Exception e) {
            throw new CoderException(" SM4 algorithm decrypt failed");
        }
    }

    public SM4EncryptCoder(byte[] key) throws CoderException {
        try {
            sm4 = new SM4();
            encryptContext = new SM4Context();
            // 1: encrypt mode
            encryptContext.mode = 1;

            sm4.setkeyEnc(encryptContext, key);

            decryptContext = new SM4Context();
            // 0: decrypt mode
            decryptContext.mode = 0;

            // Decryption needs its own key setup from the same key, because SM4 applies the round
            // keys in reverse order to invert encryption.
            sm4.setkeyDec(decryptContext, key);
        } catch (Exception e) {
            throw new CoderException("init SM4 algorithm failed");
        }
    }
}
