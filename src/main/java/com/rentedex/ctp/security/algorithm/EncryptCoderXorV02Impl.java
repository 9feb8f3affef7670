/*
 * Encrypts and decrypts byte arrays by streaming them through one TV02Coder shared by every
 * instance. Decryption strips the SYS_XOR_V_2 header mark before decoding, while encryption adds
 * none itself. The first constructor keys the coder under a class-level lock, so an instance must
 * exist before encrypt or decrypt is called.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.encrypt.ICoder;
import com.rentedex.ctp.common.encrypt.TV02Coder;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 *
 * <pre>
 *
 *      Description: XOR V02 原加密算法实现类
 *
 * </pre>
 */
public class EncryptCoderXorV02Impl extends AbstractEncryptCoder {
    private static ICoder CODER;

    /**
     * 获取加密文件的标识字符串
     */
    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_XOR_V_2.getValue());
    }

    @Override
    public byte[] encrypt(byte[] plaintext) throws CoderException {
        ByteArrayInputStream input = new ByteArrayInputStream(plaintext);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Both streams are in memory, so the full input and the full result are held as arrays.
        CODER.encode(input, output);
        return output.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        ciphertext = removeHeader(ciphertext);
        ByteArrayInputStream input = new ByteArrayInputStream(ciphertext);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CODER.decode(input, output);
        return output.toByteArray();
    }

    public EncryptCoderXorV02Impl()   {
        //初始化
        synchronized (EncryptCoderXorV02Impl.class) {
            if (Objects.isNull(CODER)) {
                ICoder coder = new TV02Coder();
                coder.initKey("62C20D8F29A243D3");
                CODER = coder;
            }
        }
    }
}
