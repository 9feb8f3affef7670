/*
 * Wraps a servlet request so that, when SecurityHelper.isCryptPassword() is on, reading the
 * login_password parameter yields the decrypted value instead of the submitted text. Every other
 * parameter name is passed straight to the wrapped request. A decrypted result is kept in a
 * per-instance field, so a successful decryption runs only once for each wrapped request.
 */
package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;

public class CTPPasswordRequestFacade extends HttpServletRequestWrapper implements HttpServletRequest {
    @Override
    public String getServerName() {
        return Strings.getServerName(this);
    }
    private static final Log LOGGER = CtpLogFactory.getLog(CTPPasswordRequestFacade.class);
    
    public CTPPasswordRequestFacade(HttpServletRequest request){
        super(request);
    }
    
    @Override
    public String getParameter(String paramName) {
        boolean requireDecode = "login_password".equals(paramName) && SecurityHelper.isCryptPassword();
        
        if(requireDecode) {
            String[] arr = this.getParameterValues(paramName);
            String param =  arr==null?null:arr[0];
            // A useClearPassword value of "1" marks the field as sent in clear, so the raw first
            // value is returned without decryption.
            requireDecode = requireDecode ? !"1".equals(super.getParameter("useClearPassword")) : false;
            
            String result;
            if(requireDecode) {
                String method = this.getParameter("method");
                if("authenticate".equals(method)) {
                    return param;
                }
                
                if(decryptPasswordCache == null) {
                    try {
                        // Empty values and values over 128 characters skip decryption and leave
                        // the cache null, so this call returns null and a later call tries again.
                        if(Strings.isNotEmpty(param) && param.length() <= 128) {
                            decryptPasswordCache = SecurityHelper.decrypt(param);
                        }
                    }
                    catch (InfrastructureException e) {
                        // A failed decryption is cached as the empty string, so later reads return
                        // "" without trying again.
                        decryptPasswordCache = "";
                        LOGGER.error("", e);
                    }
                }
                result = decryptPasswordCache;
            }
            else {
                result = param;
            }
            return result;
        }
        else {
            return super.getParameter(paramName);
        }
    }
    private String decryptPasswordCache;
}
