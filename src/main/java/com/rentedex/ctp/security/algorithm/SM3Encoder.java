/*
 * Hashes a string's UTF-8 bytes with SM3 and returns the 32-byte digest as Base64, which is 44
 * characters.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.security.SM3Digest;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class SM3Encoder {
    private SM3Digest sm3Digester;

    public String encode(String data) throws SecurityException {
        SM3Digest sm3Digester = new SM3Digest();
        // An SM3 digest is 256 bits, so doFinal fills exactly these 32 bytes.
        byte[] value = new byte[32];
        byte[] bytes;
        try {
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // An unknown charset becomes an unchecked SecurityException.
            throw new SecurityException(e);
        }
        synchronized (sm3Digester) {
            sm3Digester.update(bytes, 0, bytes.length);
            sm3Digester.doFinal(value, 0);
        }
        return new String(Base64.encodeBase64(value));
    }
}
