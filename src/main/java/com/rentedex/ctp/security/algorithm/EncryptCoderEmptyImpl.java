/*
 * Pass-through coder: encrypt and decrypt return their input unchanged and the header mark is
 * empty, while the string signatures go to the coder held by SYS_SHA1.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

public class EncryptCoderEmptyImpl extends AbstractEncryptCoder {
    @Override
    byte[] getHeaderMark() {
        // With an empty mark, removeHeader would copy the whole input.
        return new byte[0];
    }

    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        return data;
    }

    @Override
    public String encrypt(String data) throws CoderException {
        return data;
    }

    @Override
    public double encrypt(double data, long seed) throws CoderException {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        return ciphertext;
    }

    @Override
    public double decrypt(double ciphertext, long seed, int decimal) throws CoderException {
        return ciphertext;
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        return ciphertext;
    }
    /**
     * Only the string signature forms are delegated. The byte-array signature and check fall
     * through to the base class and throw UnsupportedOperationException.
     */
    @Override
    public String signature(String data, String seed) throws CoderException {
        return EncryptAlgorithmEnum.SYS_SHA1.getEncryptCoder().signature(data, seed);
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        return EncryptAlgorithmEnum.SYS_SHA1.getEncryptCoder().signatureCheck(data, signature, seed);
    }
}
