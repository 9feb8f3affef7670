/*
 * Declares the per-request transport steps: decrypt and integrity-check the incoming parameter,
 * then digest and encrypt the result.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface AppTransSecurityService {

    String PUBLIC_KEY = "publicKey";
    String ASYMMETRIC_TYPE = "asymmetricType";
    String SYMMETRIC_TYPE = "symmetricType";
    String DIGEST_TYPE = "digestType";
    String ENABLE = "enable";

    String decryptParam(String param) throws BusinessException;

    boolean checkParamIntegrity(String param) throws BusinessException;

    /**
     * Returns nothing, because the digest is handed on rather than returned.
     */
    void encodeResultIntegrity(String result);

    String encodeResult(String result) throws BusinessException;
}
