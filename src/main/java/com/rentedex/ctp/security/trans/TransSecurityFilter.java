/*
 * Servlet filter that decides, per request, whether transport-security key handling is needed
 * before the rest of the chain runs. On first use it loads every RequestHandler bean from
 * AppContext into a shared static map. It then asks the first handler that claims the request
 * whether the request is checked and what key and integrity value it carries. With transport
 * config missing or disabled, a keyed request gets HTTP 500 and a localized message, while an
 * unkeyed one passes. With it enabled, a keyed request has its key and integrity passed to
 * BaseTransSecurityService and continues, and an unkeyed one is refused with 500.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptCoderFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class TransSecurityFilter implements Filter {
    public final static String DATA_KEY = "dataKey";
    public final static String INTEGRITY = "INTEGRITY";
    private static Log log = CtpLogFactory.getLog(TransSecurityFilter.class);
    private static BaseTransSecurityService baseTransSecurityService;

    /**
     * Looks the bean up from AppContext only while the static field is null and caches it, so
     * later calls reuse the first lookup.
     */
    public static BaseTransSecurityService getTransSecurityService() {
        if(baseTransSecurityService == null) {
            baseTransSecurityService = (BaseTransSecurityService) AppContext.getBean("baseTransSecurityService");
        }
        return baseTransSecurityService;
    }

    /**
     * Starts empty and is replaced once by the bean-name-to-handler map from AppContext inside
     * findHandler's guarded block.
     */
    private static Map<String, RequestHandler> handlerMap = new ConcurrentHashMap<String, RequestHandler>();
    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Returns the first handler, in the map's iteration order, whose exists(request) is true, or
     * null when none claims the request; the second isInit check inside the lock keeps two first
     * callers from both loading the map.
     */
    private RequestHandler findHandler(HttpServletRequest request) {
        //首次调用时从容器中加载处理器
        if (!isInit.get()) {
            synchronized (isInit) {
                if (!isInit.get()) {
                    handlerMap = AppContext.getBeansOfType(RequestHandler.class);
                    isInit.set(true);
                }
            }
        }
        for (Map.Entry<String, RequestHandler> entry : handlerMap.entrySet()) {
            RequestHandler requestHandlerTemp = entry.getValue();
            if (requestHandlerTemp.exists(request)) {
                return requestHandlerTemp;
            }
        }
        return null;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response= (HttpServletResponse) servletResponse;

        RequestHandler handler = findHandler(request);
        if(null == handler) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        //判断是否需要加密
        if(!handler.isCheckMethod(request)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // Read before the config check so that a key sent while transport encryption is off can be
        // rejected instead of ignored.
        final String key = handler.getDataKey(request);

        //当请求中带有密钥参数，但是系统为未启用, 需要给调用方返回错误提示
        if(EncryptCoderFactory.getInstance().getTransportConfig() == null || !EncryptCoderFactory.getInstance().getTransportConfig().getEnable()) {
            if(StringUtils.isNotBlank(key)) {
                response.setCharacterEncoding("utf-8");
                response.getWriter().write(ResourceUtil.getString("transSecurity.error.msg"));
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        if(StringUtils.isNotBlank(key)) {
            log.info(request.getContextPath()+" key received");
            String integrity = handler.getIntegrity(request);
            try {
                // A BusinessException here ends the request with 500 and the localized message,
                // and the chain is not called.
                getTransSecurityService().enrichKeyAndIntegrityToLocal(key, integrity, response);
            } catch (BusinessException e) {
                log.error(e);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                response.setCharacterEncoding("utf-8");
                response.getWriter().write(ResourceUtil.getString("transSecurity.error.msg"));
                return;
            }
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        } else if((EncryptCoderFactory.getInstance().getTransportConfig() == null) || !EncryptCoderFactory.getInstance().getTransportConfig().getEnable()){
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        } else {
            // Reached when encryption is enabled and a checked request brings no key, so the
            // request is refused.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.setCharacterEncoding("utf-8");
            response.getWriter().write(ResourceUtil.getString("transSecurity.error.msg"));
            return;
        }
    }

    @Override
    public void destroy() {

    }

}
