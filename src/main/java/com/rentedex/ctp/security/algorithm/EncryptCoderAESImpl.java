/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, and tags the ciphertext with the
 * SYS_AES header mark from getHeaderMark. The constructor gets a Base64 key through the inherited
 * getSecretKey, passing generateKey as the way to make one. It stores the key in a static key spec
 * that every encrypt and decrypt call reads. The String overloads add Base64 around the byte
 * overloads, with str2Bytes and bytes2Str converting text. Every failure is logged and rethrown as
 * a CoderException that carries only a message.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptCoderAESImpl extends AbstractEncryptCoder {

    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderAESImpl.class);

    private static final String ALGORITHM = "AES/ECB/PKCS5padding";
    private static final String KEY_ID = "AES_V01";

    /**
     * Static, so all instances share it and each constructor call replaces it; the cipher methods
     * need a constructor to have run first.
     */
    private static SecretKeySpec SECRET_KEY_SPEC;

    public String secretKey;

    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_AES.getValue());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CoderException {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC);
            byte[] encode = cipher.doFinal(data);
            // Padding always adds bytes: 5 plain bytes give one 16-byte block, and 16 plain bytes
            // give 32, before mergeBytes joins them with the header mark.
            return mergeBytes(getHeaderMark(), encode);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException("AES encrypt string failed");
        }
    }

    @Override
    public String encrypt(String data) throws CoderException {
        try {
            // A CoderException from the byte overload is also caught here, logged again and
            // replaced.
            byte[] encrypt = this.encrypt(str2Bytes(data));
            return Base64.getEncoder().encodeToString(encrypt);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException("AES encrypt string failed");
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        try {
            byte[] decode = Base64.getDecoder().decode(ciphertext);
            // removeHeader runs before doFinal, mirroring the header mark that encrypt(byte[])
            // merges with the cipher output.
            decode = removeHeader(decode);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Initialize decryption, ENCRYPT_MODE: Encryption, DECRYPT_MODE: decryption
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC);
            byte[] doFinal = cipher.doFinal(decode);
            return bytes2Str(doFinal);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException("AES decrypt string failed");
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        try {
            ciphertext = removeHeader(ciphertext);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Initialize decryption, ENCRYPT_MODE: Encryption, DECRYPT_MODE: decryption
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC);
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new CoderException("AES decrypt string failed");
        }
    }

    public String generateKey() throws CoderException {
        try {
            // addProvider changes nothing when BC is already installed, so repeated calls do not
            // stack providers.
            Security.addProvider(new BouncyCastleProvider());
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "BC");
            keyGenerator.init(128);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] key = secretKey.getEncoded();
            // A 128-bit key is 16 bytes, which Base64 turns into 24 characters.
            return Base64.getEncoder().encodeToString(key);
        } catch (Exception e) {
            LOGGER.error("init AES key-128 failed", e);
            throw new CoderException("init AES key-128 failed");
        }
    }

    public String getSecretKey() {
        return secretKey;
    }

    public EncryptCoderAESImpl() throws CoderException {
        try {
            secretKey = getSecretKey(KEY_ID, this::generateKey);
            // SecretKeySpec does not check the length here; a key that is not 16, 24 or 32 bytes
            // fails later at cipher init.
            byte[] keyBates = Base64.getDecoder().decode(secretKey);
            SECRET_KEY_SPEC = new SecretKeySpec(keyBates, "AES");
        } catch (Exception e) {
            LOGGER.error("init AES algorithm failed", e);
            throw new CoderException("init AES algorithm failed");
        }
    }
}
