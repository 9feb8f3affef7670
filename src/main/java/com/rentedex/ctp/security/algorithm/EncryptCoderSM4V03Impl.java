/*
 * Adapts two SM4-related coders to the AbstractEncryptCoder contract. Byte arrays are streamed
 * through a shared TV03Coder, and the header mark is stripped before decoding. Strings go through
 * a nested ECB-mode SM4 engine keyed from getSecretKey. They come back as Base64 of the header
 * mark followed by the ciphertext. Both coders are static, so the first constructor call builds
 * them and every later instance shares them; a constructor must have run before any encrypt or
 * decrypt call.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.encrypt.ICoder;
import com.rentedex.ctp.common.encrypt.TV03Coder;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;
import com.rentedex.v3x.dbpool.util.SM4;
import com.rentedex.v3x.dbpool.util.SM4Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Objects;

import org.apache.commons.logging.Log;

import www.seeyon.docencode.TCoderUtils;

/**
 * <pre>
 *
 *      Description: 国密 SM4 V03 原加密算法实现类
 *
 * </pre>
 */
public class EncryptCoderSM4V03Impl extends AbstractEncryptCoder {
    private final static Log LOGGER = CtpLogFactory.getLog(EncryptCoderSM4V03Impl.class);
    /**
     * Stream coder for the byte-array methods; being static, every instance uses the one keyed by
     * the first constructor.
     */
    private static ICoder CODER;
    private static final String KEY_ID = "SM4V03";
    /**
     * ECB engine used only by the String methods, keyed from the secret stored under KEY_ID.
     */
    private static SM4EncryptCoder SM4_CODER;


    /**
     * 获取加密文件的标识字符串
     */
    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_SM4_V_3_OLD.getValue());
    }

    @Override
    public byte[] encrypt(byte[] plaintext) throws CoderException {
        // The whole plaintext is streamed through the TV03Coder; this method itself prepends no
        // header mark, unlike encrypt(String).
        ByteArrayInputStream input = new ByteArrayInputStream(plaintext);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        EncryptCoderSM4V03Impl.CODER.encode(input, output);
        return output.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        // removeHeader runs before decoding so the TV03Coder receives only the encoded body.
        ciphertext = removeHeader(ciphertext);
        ByteArrayInputStream input = new ByteArrayInputStream(ciphertext);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        EncryptCoderSM4V03Impl.CODER.decode(input, output);
        return output.toByteArray();
    }

    @Override
    public String encrypt(String data) throws CoderException {
        try {
            // Output is Base64(headerMark + SM4-ECB(bytes of data)); any failure, including from
            // the engine, is logged and rethrown as CoderException.
            byte[] bytes = SM4_CODER.encrypt(str2Bytes(data));
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), bytes));
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException(String.format("SM4 encrypt string failed, data is %s", data));
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        try {
            // Reverses encrypt(String) step by step: Base64 decode, strip the header mark,
            // decrypt, and turn the bytes back into a string; malformed Base64 throws inside the
            // try and so also surfaces as CoderException.
            byte[] data = Base64.getDecoder().decode(ciphertext);
            data = removeHeader(data);
            data = SM4_CODER.decrypt(data);
            return bytes2Str(data);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException(String.format("SM4 decrypt string failed, ciphertext is %s", ciphertext));
        }
    }

    public String generateKey() {
        // Key material comes from TCoderUtils; the constructor hands this method to getSecretKey
        // as a method reference.
        return TCoderUtils.generateKey();
    }

    public EncryptCoderSM4V03Impl() throws CoderException {
        //初始化
        if (Objects.isNull(EncryptCoderSM4V03Impl.CODER)) {
            EncryptCoderSM4V03Impl.CODER = new TV03Coder();
            EncryptCoderSM4V03Impl.CODER.initKey("62C20D8F29A243D3");
            // The secret stored under KEY_ID is fetched through the base class with generateKey
            // supplied; its string bytes become the SM4 key.
            String secretKey = getSecretKey(KEY_ID, this::generateKey);
            byte[] bs = str2Bytes(secretKey);
            SM4_CODER = new SM4EncryptCoder(bs);
        }
    }

    /**
     * Holds one key schedule per direction, so each call only picks a context instead of rekeying.
     */
    private static class SM4EncryptCoder {
        private SM4Context encryptContext;
        private SM4Context decryptContext;
        private SM4 sm4;
        
        /**
         * Engine exceptions are logged and replaced with a CoderException that carries no cause.
         */
        public byte[] encrypt(byte[] data) throws CoderException {
            try {
                return sm4.cryptEcb(encryptContext, data);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException(" SM4 algorithm encrypt failed");
            }                    
        }   
        
        public byte[] decrypt(byte[] data) throws CoderException {
            try {
                return sm4.cryptEcb(decryptContext, data);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException(" SM4 algorithm encrypt failed");
            } 
        }
        
        private SM4EncryptCoder(byte[] secretKey) throws CoderException {
            try {
                sm4 = new SM4();
                encryptContext = new SM4Context();
                // 1: 加密模式
                encryptContext.mode = 1;
                // Both contexts derive from the same key: setkeyEnc and setkeyDec build the
                // schedule for their direction, and cryptEcb follows the context it is given.
                sm4.setkeyEnc(encryptContext, secretKey);
                decryptContext = new SM4Context();
                // 0: 解密模式
                decryptContext.mode = 0;
                sm4.setkeyDec(decryptContext, secretKey);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException("init SM4 algorithm failed");
            }    
        }
    }
    
    
    
}
