/*
 * DES coder that keeps two helpers in static fields. An ICoder, keyed in the constructor, handles
 * byte arrays through streams, and a TCoderUtils built from the configured key handles strings.
 * The string forms prefix the header mark and Base64-encode the result, and string decrypt strips
 * the mark after decoding. Every construction replaces both static helpers, which all instances
 * share.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.encrypt.ICoder;
import com.rentedex.ctp.common.encrypt.TV01Coder;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.apache.commons.logging.Log;

import www.seeyon.docencode.TCoderUtils;

public class EncryptCoderDESV01Impl extends AbstractEncryptCoder {
    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderDESV01Impl.class);
    private static ICoder CODER;
    private static final String KEY_ID = "DES_V01";
    private static TCoderUtils DES_CODER;

    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_DES_V_1.getValue());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        // Returns the stream coder's output as is; unlike the string form, no header mark is
        // prepended.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CODER.encode(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    @Override
    public String encrypt(String data) throws CoderException {
        try {
            byte[] encode = DES_CODER.encodeString(data);
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), encode));
        } catch (Exception e) {
            LOGGER.error(e);
            throw new CoderException("DES encrypt string failed");
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        try {
            byte[] decode = Base64.getDecoder().decode(ciphertext);
            decode = removeHeader(decode);
            return DES_CODER.decodeString(decode);
        } catch (Exception e) {
            LOGGER.error(e);
            throw new CoderException("DES decrypt string failed");
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        // Strips as many leading bytes as the header mark has before decoding, so the input must
        // start with the mark. Failures here are neither logged nor wrapped by this method.
        ciphertext = removeHeader(ciphertext);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(ciphertext);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CODER.decode(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    public String generateKey() {
        return TCoderUtils.generateKey();
    }

    public EncryptCoderDESV01Impl() throws CoderException {
        CODER = new TV01Coder();
        CODER.initKey("REPLACE_WITH_KEY");
        // Reads DES_V01 from configuration, or generates a key with generateKey and stores it
        // there, before the string coder is built from it.
        String secretKey = getSecretKey(KEY_ID, this::generateKey);
        DES_CODER = new TCoderUtils(secretKey);
    }
}
