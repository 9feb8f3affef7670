/*
 * SM4 coder in ECB form, built on the SM4 and SM4Context classes. Its single helper is held in a
 * static field and created only by the first construction. The key is the UTF-8 bytes of the
 * SM4V04 configuration value, which is generated and stored when absent. Later instances reuse
 * that helper even if the configuration changes. Byte results are the header mark plus the cipher
 * output; string forms add UTF-8 and Base64, and string decrypt strips the mark after decoding.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;
import com.rentedex.v3x.dbpool.util.SM4;
import com.rentedex.v3x.dbpool.util.SM4Context;

import java.util.Base64;
import java.util.Objects;

import org.apache.commons.logging.Log;

import www.seeyon.docencode.TCoderUtils;

public class EncryptCoderSM4Impl extends AbstractEncryptCoder {
    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderSM4Impl.class);
    private static final String KEY_ID = "SM4V04";
    /**
     * Null until the first constructor call. Before then, the byte methods throw
     * NullPointerException and the string methods throw CoderException.
     */
    private static SM4EncryptCoder SM4_CODER;

    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_SM4_V_3.getValue());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        byte[] encrypt = SM4_CODER.encrypt(data);
        return mergeBytes(getHeaderMark(), encrypt);
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        // The input must start with the header mark, since that many leading bytes are dropped
        // before decryption.
        ciphertext = removeHeader(ciphertext);
        return SM4_CODER.decrypt(ciphertext);
    }

    @Override
    public String encrypt(String data) throws CoderException {
        try {
            byte[] encrypt = SM4_CODER.encrypt(str2Bytes(data));
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), encrypt));
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException(String.format("SM4 encrypt string failed, data is %s", data));
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        try {
            byte[] encrypt = Base64.getDecoder().decode(ciphertext);
            encrypt = removeHeader(encrypt);
            byte[] decrypt = SM4_CODER.decrypt(encrypt);
            return bytes2Str(decrypt);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException(String.format("SM4 decrypt string failed, ciphertext is %s", ciphertext));
        }
    }

    public String generateKey() {
        return TCoderUtils.generateKey();
    }


    public EncryptCoderSM4Impl() throws CoderException {
        if (Objects.isNull(SM4_CODER)) {
            String secretKey = getSecretKey(KEY_ID, this::generateKey);

            // The key string is used as UTF-8 bytes, not Base64-decoded as in the AES coder.
            byte[] key = str2Bytes(secretKey);
            SM4_CODER = new SM4EncryptCoder(key);
        }
    }

    /**
     * 内部使用的SM4 ECB加解密封装
     **/
    private static class SM4EncryptCoder {
        /**
         * Key schedules are set once in the constructor, one per direction, so each call only runs
         * cryptEcb with the matching context.
         */
        private SM4Context encryptContext;
        private SM4Context decryptContext;
        private SM4 sm4;

        public byte[] encrypt(byte[] data) throws CoderException {
            try {
                return this.sm4.cryptEcb(this.encryptContext, data);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException(" SM4 algorithm encrypt failed");
            }
        }

        public byte[] decrypt(byte[] cipher) throws CoderException {
            try {
                return this.sm4.cryptEcb(this.decryptContext, cipher);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException(" SM4 algorithm encrypt failed");
            }
        }


        private SM4EncryptCoder(byte[] key) throws CoderException {
            try {
                this.sm4 = new SM4();
                this.encryptContext = new SM4Context();
                // Mode 1 with setkeyEnc prepares this context for encrypt; the decrypt context
                // below uses mode 0 with setkeyDec.
                this.encryptContext.mode = 1;
                this.sm4.setkeyEnc(this.encryptContext, key);
                this.decryptContext = new SM4Context();
                this.decryptContext.mode = 0;
                this.sm4.setkeyDec(this.decryptContext, key);
            } catch (Exception e) {
                LOGGER.error(e);
                throw new CoderException("init SM4 algorithm failed");
            }
        }
    }
}
