/*
 * Base for the coder classes. It supplies UTF-8 conversion, header prefixing and stripping, key
 * lookup in system configuration, and a chunked cipher helper. Every EncryptCoder operation
 * defaults to throwing UnsupportedOperationException. A subclass supplies getHeaderMark and
 * overrides only the operations it supports, and removeHeader relies on the length of that mark to
 * find where the cipher data starts.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.security.EncryptCoder;
import com.rentedex.ctp.security.SupplierExtend;
import com.rentedex.ctp.util.Strings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public abstract class AbstractEncryptCoder implements EncryptCoder {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final String UNSUPPORT_MSG = "not implements method";
    /**
     * 104,857,600 bytes (100 MiB), the chunk size that doFinal feeds to the cipher.
     */
    public static final int MAX_BLOCK_SIZE = 100 * 1024 * 1024;

    /**
     * Inputs up to MAX_BLOCK_SIZE go to a single doFinal call. Larger inputs pass through update
     * in full chunks and end with doFinal on the remainder. For 262,144,000 bytes, the chunks at 0
     * and 104,857,600 go to update, then pos is 209,715,200 and the last 52,428,800 bytes go to
     * doFinal. Because the comparison is strict, an input of exactly two chunks sends its second
     * chunk to doFinal.
     */
    protected byte[] doFinal(Cipher cipher, byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        int length = data.length;
        if (length > MAX_BLOCK_SIZE) {
            int pos = 0;
            byte[] result = new byte[0];
            while (pos + MAX_BLOCK_SIZE < length) {
                byte[] part = cipher.update(data, pos, MAX_BLOCK_SIZE);
                // update may return null when it has no output yet, so only non-null parts are
                // appended.
                if (part != null) {
                    result = mergeBytes(result, part);
                }
                pos += MAX_BLOCK_SIZE;
            }
            byte[] bytes = cipher.doFinal(data, pos, length - pos);
            return mergeBytes(result, bytes);
        }
        return cipher.doFinal(data);
    }

    /**
     * @method description  字符串转成字节数组
     */
    protected byte[] str2Bytes(String data) {
        return data.getBytes(DEFAULT_CHARSET);
    }

    /**
     * @param data : 字节数据
     * @return java.lang.String
     * @method description 字节数组转成字符串
     */
    protected String bytes2Str(byte[] data) {
        return new String(data, DEFAULT_CHARSET);
    }

    /**
     * @param header : 头部信息
     * @param data    数据
     * @method description 字节数组拼接
     */
    protected byte[] mergeBytes(byte[] header, byte[] data) {
        // For example, a 3-byte header and 16 bytes of data give a 19-byte array with the header
        // in slots 0 to 2.
        byte[] result = new byte[header.length + data.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(data, 0, result, header.length, data.length);
        return result;
    }

    protected byte[] removeHeader(byte[] ciphertext) {
        // 提取密文信息
        byte[] headerMark = getHeaderMark();
        // Only the length of the mark is used; its bytes are never compared. An input shorter than
        // the mark gives a negative length, and the array allocation then throws
        // NegativeArraySizeException.
        int len = (ciphertext.length - headerMark.length);
        byte[] cipherData = new byte[len];
        System.arraycopy(ciphertext, headerMark.length, cipherData, 0, len);
        return cipherData;
    }

    /**
     * A blank keyId returns null without reading configuration. Otherwise, a blank stored value
     * triggers the supplier, and its result is written back under keyId before being returned. A
     * non-blank stored value is returned as is.
     */
    protected String getSecretKey(String keyId, SupplierExtend<String> keyGenerator) throws CoderException {
        if (Strings.isBlank(keyId)) {
            return null;
        }
        String key = SecurityHelper.getSystemConfig().get(keyId);
        if (Strings.isBlank(key)) {
            key = keyGenerator.get();
            SecurityHelper.getSystemConfig().update(keyId, key);
            return key;
        }
        return key;
    }

    /**
     * @method description  获取头部信息
     */
    abstract byte[] getHeaderMark();

    /**
     * Each default below throws the unchecked UnsupportedOperationException rather than
     * CoderException, so calling an operation a subclass leaves alone fails at runtime.
     */
    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public String encrypt(String data) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public double encrypt(double data, long seed) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public double decrypt(double ciphertext, long seed, int decimal) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public String signature(byte[] data) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public boolean signatureCheck(byte[] data, String signature) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public String signature(String data, String seed) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        throw new UnsupportedOperationException(UNSUPPORT_MSG);
    }
}
