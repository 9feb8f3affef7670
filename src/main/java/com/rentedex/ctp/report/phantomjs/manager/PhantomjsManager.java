/*
 * Declares the single operation that turns an application page into a Base64 image string for the
 * calling request.
 */
package com.rentedex.ctp.report.phantomjs.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.http.HttpServletRequest;

public interface PhantomjsManager {
    String renderBase64(HttpServletRequest request, String url, int screenHeight, int screenWidth)
            throws BusinessException;
}
