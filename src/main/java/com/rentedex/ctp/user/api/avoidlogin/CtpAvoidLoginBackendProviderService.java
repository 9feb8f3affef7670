/*
 * Lets the backend handle a sign-in request directly, without a login page. Both hooks receive the
 * raw servlet request and response and default to null, so an implementer overrides only the one
 * it uses.
 */
package com.rentedex.ctp.user.api.avoidlogin;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import com.rentedex.ctp.user.api.CtpSsoAvoidLoginBaseService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@CtpUserComment("后端直接请求进行免登")
public interface CtpAvoidLoginBackendProviderService extends CtpSsoAvoidLoginBaseService {

    /**
     * 后端直接请求免登逻辑入口
     *
     */
    @Deprecated
    default Map<String, Object> doExecuteAvoidLoginBackend(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }

    /**
     * @return 返回的数据, 默认为 null
     */
    @CtpUserComment("后端请求逻辑")
    default Object avoidLoginBackend(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }
}
