package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值加密（如薪资）：密文 = 明文 × 由 seed 得出的系数，解密时除以同一系数并按 decimal 位小数四舍五入。
 */
public class EncryptCoderNumberImpl extends AbstractEncryptCoder {

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_NUMBER.getValue());
    }

    private static double factor(long seed) {
        return 2 + Math.abs(seed % 97);
    }

    @Override
    public double encrypt(double data, long seed) throws CoderException {
        return data * factor(seed);
    }

    @Override
    public double decrypt(double ciphertext, long seed, int decimal) throws CoderException {
        return BigDecimal.valueOf(ciphertext / factor(seed)).setScale(Math.max(decimal, 0), RoundingMode.HALF_UP).doubleValue();
    }
}
