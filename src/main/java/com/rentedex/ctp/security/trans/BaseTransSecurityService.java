/*
 * Declares the per-request store for the transport data key, the expected parameter digest and the
 * response that receives the result digest.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.http.HttpServletResponse;

public interface BaseTransSecurityService {
    void enrichKeyAndIntegrityToLocal(String dataKey, String dataIntegrity, HttpServletResponse response) throws BusinessException;

    String getDataKey();

    String getParamIntegrity();

    void enrichResultIntegrity(String resultIntegrity);
}
