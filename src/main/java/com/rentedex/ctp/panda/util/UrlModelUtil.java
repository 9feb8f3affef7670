/*
 * Classifies an HTTP request as an AJAX, MVC or REST call and builds the matching GeneralUrlModel
 * from its path, HTTP method and parameters. Requests of any other shape give null.
 */
package com.rentedex.ctp.panda.util;

import com.rentedex.ctp.panda.model.AbstractUrlModel;
import com.rentedex.ctp.panda.model.GeneralUrlModel;
import com.rentedex.ctp.panda.model.URLTypeEnum;

import javax.servlet.http.HttpServletRequest;

public class UrlModelUtil {

    private UrlModelUtil() {
    }

    public static AbstractUrlModel getUrlModelByRequest(HttpServletRequest req) {
        String uri = req.getRequestURI();
        URLTypeEnum urlType = getURLTypeByUri(uri, req);
        // Classification must run before the context path is stripped, because the REST test
        // expects that path as a prefix. For example, with context "/app", "/app/rest/user/1" is
        // REST and its model keeps "/rest/user/1".
        uri = uri.replace(req.getContextPath(), "");
        String method = req.getMethod();
        if (URLTypeEnum.AJAX.equals(urlType)) {
            return new GeneralUrlModel(urlType, method, req.getParameter("managerName"), req.getParameter("managerMethod"));
        } else if (URLTypeEnum.MVC.equals(urlType)) {
            return new GeneralUrlModel(urlType, method, uri, req.getParameter("method"));
        } else if (URLTypeEnum.REST.equals(urlType)) {
            return new GeneralUrlModel(urlType, method, uri, null);
        }
        return null;
    }

    private static URLTypeEnum getURLTypeByUri(String uri, HttpServletRequest request) {
        // The AJAX test comes first because an "ajax.do" path also ends with ".do". The jsessionid
        // test catches ".do" URLs that carry a rewritten session id.
        if (uri.endsWith("ajax.do")) {
            return URLTypeEnum.AJAX;
        } else if (uri.endsWith(".do") || uri.indexOf(".do;jsessionid=") > 0) {
            return URLTypeEnum.MVC;
        } else if (uri.startsWith(request.getContextPath() + "/rest/")) {
            return URLTypeEnum.REST;
        }
        return null;
    }
}
