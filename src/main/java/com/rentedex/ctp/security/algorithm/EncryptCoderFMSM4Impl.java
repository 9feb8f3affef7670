/*
 * SM4 coder built on the provider named by JCE, with a random 128-bit key and a SecureRandom
 * created per instance in the constructor. Encrypted bytes are the header mark followed by the
 * cipher output, and the string forms add UTF-8 and Base64 around the byte methods. The key lives
 * only in the instance field and is never read from or written to configuration. As a result, data
 * can be decrypted only by the instance that encrypted it.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.logging.Log;

public class EncryptCoderFMSM4Impl extends AbstractEncryptCoder {
    private static final String JCE = "FishermanJCE";
    private static final int KEY_ID = 10;
    /**
     * Resolves to "RandomSM410", the SecureRandom algorithm name requested from the provider.
     */
    private static final String SYS_ALG = "RandomSM4".concat(String.valueOf(KEY_ID));
    private static final String ALG = "SM4/EBC/PKCS5PADDING";
    private SecretKey key;
    private SecureRandom ran;
    private Log LOG = CtpLogFactory.getLog(EncryptCoderFMSM4Impl.class);

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.FM_SM4.getValue());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        try {
            Cipher cp = Cipher.getInstance(ALG, JCE);
            cp.init(Cipher.ENCRYPT_MODE, key, ran);
            byte[] encrypt = cp.doFinal(data);
            return mergeBytes(getHeaderMark(), encrypt);
        } catch (Exception e) {
            LOG.error(e);
            throw new CoderException("use sm4 encrypt failed!");
        }
    }

    @Override
    public String encrypt(String data) throws CoderException {
        return Base64.getEncoder().encodeToString(encrypt(str2Bytes(data)));
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        try {
            ciphertext = removeHeader(ciphertext);
            Cipher cp = Cipher.getInstance(ALG, JCE);
            cp.init(Cipher.DECRYPT_MODE, key, ran);
            return cp.doFinal(ciphertext);
        } catch (Exception e) {
            LOG.error(e);
            throw new CoderException("use sm4 decrypt failed!");
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        // Base64 decoding sits outside any try, so malformed input throws IllegalArgumentException
        // rather than CoderException.
        byte[] decode = Base64.getDecoder().decode(ciphertext);
        byte[] encrypt = decrypt(decode);
        return bytes2Str(encrypt);
    }

    public EncryptCoderFMSM4Impl() throws CoderException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("SM4", JCE);
            keyGenerator.init(128);
            key = keyGenerator.generateKey();
            ran = SecureRandom.getInstance(SYS_ALG, JCE);
        } catch (Exception e) {
            LOG.error("Fisherman sm4 algorithm init failed", e);
            // The original exception is passed into CoderException as its cause.
            throw new CoderException(e);
        }
    }
}
