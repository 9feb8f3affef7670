/*
 * Authenticates each server-side SOAP call by token before it reaches the service. Client-side
 * messages and the service named authorityService pass unchecked. Otherwise a token is sought in
 * the first parameter of the body's operation element, then in that parameter's first child, then
 * in the HTTP session or the v5token header. Each candidate is validated through
 * ServiceManager.activeToken, and when none is accepted an AxisFault wrapping error 12005 stops
 * the call.
 */
package com.rentedex.ctp.common.ws.security;

import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.oainterface.common.OAInterfaceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.transport.http.HTTPConstants;
import org.slf4j.LoggerFactory;

public class CtpSecurityHandler extends AbstractHandler {
    private static final String TOKEN_NAME = "token";
    
    private static final String OCIP_TOKEN_NAME = "v5token";

    private static final String CTP_WEBSERVICE_TOKEN = "CTP_WEBSERVICE_TOKEN";

    private static final String CTP_AUTHORITY_SERVICE_NAME = "authorityService";

    /**
     * Error code of the OAInterfaceException wrapped in the AxisFault when every token source
     * fails.
     */
    private static final int TOKEN_ERROR_CODE = 12005;

    @Override
    public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
        // client端不check
        if (!msgContext.isServerSide()) {
            return InvocationResponse.CONTINUE;
        }
        AxisService axisService = msgContext.getAxisService();
        // A message with no resolved service is not exempted by this test and still goes through
        // authentication.
        if (axisService != null && CTP_AUTHORITY_SERVICE_NAME.equals(axisService.getName())) {
            return InvocationResponse.CONTINUE;
        }
        SOAPEnvelope envelope = msgContext.getEnvelope();
        // The body's first element is the operation element, and its child elements are the call's
        // parameters in document order.
        OMElement methed = envelope.getBody().getFirstElement();
        if (methed.getChildElements().hasNext()) {
            OMElement firstParamter = methed.getFirstElement();
            // For example, <op><token>abc</token>...</op> passes here when abc is accepted. An
            // element named token or arg0 whose text is rejected does not fail at once; it falls
            // through to the nested and HTTP checks.
            if (isToken(firstParamter.getLocalName()) && checkToken(firstParamter.getText())) {
                // token
                return InvocationResponse.CONTINUE;
            }else { 
                // 第一个参数的首个子元素为token
                if(firstParamter.getChildElements().hasNext()) {
                    // Handles a first parameter that wraps its fields, as in
                    // <op><arg0><token>abc</token>...</arg0></op>. Only that parameter's first
                    // child is inspected.
                    OMElement secondParamter = firstParamter.getFirstElement();
                    if (isToken(secondParamter.getLocalName()) && checkToken(secondParamter.getText())) {
                        return InvocationResponse.CONTINUE;
                    }
                }
            }
        }

        // 再从会话或Http头信息中的v5token认证
        Object req = msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
        // Reached only when no body token was accepted. A transport that sets no servlet request
        // fails the instanceof test, so the call is rejected.
        if(req instanceof HttpServletRequest && checkTokenByHttpBasicAuth((HttpServletRequest)req)){
            return InvocationResponse.CONTINUE;
        }

        OAInterfaceException t = new OAInterfaceException(TOKEN_ERROR_CODE, "Invalid token,please authenticate again.");
        throw new AxisFault(t.getMessage(), t);

    }

    /**
     * 通过会话中保存的Token或Http头信息中的v5token认证
     * @param request
     * @return
     */
    private boolean checkTokenByHttpBasicAuth(HttpServletRequest request){
        // Any exception, such as a failing getSession or a session attribute that is not a String,
        // is logged and counted as not authenticated.
        try {
            // The token stored in the session is revalidated through checkToken on every request
            // rather than accepted as stored.
            Object currentToken = request.getSession().getAttribute(CTP_WEBSERVICE_TOKEN);
            if(currentToken != null && checkToken((String)currentToken)){
                return true;
            }
            String tokenStr = request.getHeader(OCIP_TOKEN_NAME);
            if(Strings.isNotBlank(tokenStr) && checkToken(tokenStr)){
                // Storing the accepted header token lets later requests in the same session pass
                // the session check without the header. The no-argument getSession creates a
                // session if none exists.
                request.getSession().setAttribute(CTP_WEBSERVICE_TOKEN, tokenStr);
                return true;
            }
        }catch (Exception e){
            LoggerFactory.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * A token is accepted only when it is not blank and activeToken returns without throwing. Any
     * exception is logged and means rejection, so callers never see it.
     */
    private boolean checkToken(String token) {
        boolean tokenAccepted = false;
        if (Strings.isNotBlank(token)) {
            try {
                ServiceManager.getInstance().activeToken(token);
                tokenAccepted = true;
            } catch (Exception e) {
                LoggerFactory.getLogger(this.getClass()).error(e.getMessage(), e);
            }
        }
        return tokenAccepted;
    }

    private boolean isToken(String localName) {
        // arg0 is the name JAX-WS gives an unannotated first parameter, so a token passed that way
        // is recognised too.
        return TOKEN_NAME.equals(localName) || "arg0".equals(localName);
    }
}
