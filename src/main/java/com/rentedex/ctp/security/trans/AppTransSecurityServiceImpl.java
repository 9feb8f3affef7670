/*
 * Applies SM4 encryption and SM3 integrity digests to business parameters and results when the
 * transport config from EncryptCoderFactory is present and enabled. Otherwise each value passes
 * through unchanged. The data key and the expected parameter digest come from
 * baseTransSecurityService, which reads them per thread, so its enrichKeyAndIntegrityToLocal must
 * run earlier on the same thread. Ciphertext travels as hex text and plaintext as UTF-8.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptCoderFactory;
import com.rentedex.ctp.security.algorithm.HexUtils;
import com.rentedex.ctp.security.algorithm.SM3Encoder;
import com.rentedex.ctp.security.algorithm.SM4EncryptCoder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;

public class AppTransSecurityServiceImpl implements AppTransSecurityService {

    private static Log log = CtpLogFactory.getLog(AppTransSecurityServiceImpl.class);

    @Resource
    private BaseTransSecurityService baseTransSecurityService;

    public void setBaseTransSecurityService(BaseTransSecurityService baseTransSecurityService) {
        this.baseTransSecurityService = baseTransSecurityService;
    }

    /**
     * 业务解密
     */
    @Override
    public String decryptParam(final String param) throws BusinessException {
        // A null config or a false enable flag returns param as it is, with no key lookup.
        if (EncryptCoderFactory.getInstance().getTransportConfig() != null && EncryptCoderFactory.getInstance().getTransportConfig().getEnable()) {
            String dataKey = baseTransSecurityService.getDataKey();
            // The data key is hex text; 32 hex characters give the 16-byte key that SM4 uses.
            byte[] keyBytes = HexUtils.decodeHex(dataKey.toCharArray());

            try {
                // A new coder on each call rebuilds both key schedules every time.
                SM4EncryptCoder sm4EncryptCoder = new SM4EncryptCoder(keyBytes);
                // param must be hex; one 16-byte encrypted block arrives as 32 characters.
                byte[] byteData = HexUtils.decodeHex(param.toCharArray());
                byte[] decryptData = sm4EncryptCoder.decrypt(byteData);
                return new String(decryptData, StandardCharsets.UTF_8);
            } catch (CoderException e) {
                log.error("failed to decryptData", e);
                throw new BusinessException("failed to decryptData", e);
            }
        }
        return param;
    }

    /**
     * 业务完整性校验
     */
    @Override
    public boolean checkParamIntegrity(final String param) throws BusinessException {
        if (EncryptCoderFactory.getInstance().getTransportConfig() != null && EncryptCoderFactory.getInstance().getTransportConfig().getEnable()) {
            SM3Encoder sm3Encoder = new SM3Encoder();
            String encode = sm3Encoder.encode(param);
            // Compares the Base64 digests as exact strings; a null expected value never matches,
            // so the result is false.
            return encode.equals(baseTransSecurityService.getParamIntegrity());
        }
        // With transport security off, every parameter passes.
        return true;
    }

    /**
     * 业务结果完整性摘要
     */
    @Override
    public void encodeResultIntegrity(final String result) {
        if (EncryptCoderFactory.getInstance().getTransportConfig() != null && EncryptCoderFactory.getInstance().getTransportConfig().getEnable()) {
            SM3Encoder sm3Encoder = new SM3Encoder();
            String encodeResult = sm3Encoder.encode(result);
            // The base service adds this digest to the response as the INTEGRITY header.
            baseTransSecurityService.enrichResultIntegrity(encodeResult);
        }
    }

    /**
     * 业务加密
     */
    @Override
    public String encodeResult(final String result) throws BusinessException {
        if (EncryptCoderFactory.getInstance().getTransportConfig() != null && EncryptCoderFactory.getInstance().getTransportConfig().getEnable()) {
            String dataKey = baseTransSecurityService.getDataKey();
            byte[] keyBytes = HexUtils.decodeHex(dataKey.toCharArray());

            try {
                SM4EncryptCoder sm4EncryptCoder = new SM4EncryptCoder(keyBytes);
                // UTF8 is an alias of UTF-8, the charset decryptParam decodes with.
                byte[] byteData = result.getBytes("UTF8");
                byte[] encrypt = sm4EncryptCoder.encrypt(byteData);
                // Hex doubles the length: 16 encrypted bytes become 32 characters.
                return HexUtils.encodeHexStr(encrypt);
            } catch (CoderException | UnsupportedEncodingException e) {
                log.error("failed to encodeResult", e);
                throw new BusinessException("failed to encodeResult", e);
            }
        }
        return result;
    }
}
