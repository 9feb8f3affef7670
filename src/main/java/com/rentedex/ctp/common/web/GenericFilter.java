package com.rentedex.ctp.common.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: 与代理类（GenericFilterProxy）绑定的过滤器</p>
 * web.xml 中以初始化参数 proxyClass 指定代理类（如 CTPJSPFilter、OfficeTransFilterImpl），
 * 过滤的地址由 filter-mapping 指定；代理的 doFilter 返回 true 时继续执行其他过滤器，返回 false 时不再执行。
 */
public class GenericFilter implements Filter {

    private GenericFilterProxy proxy;

    public void init(FilterConfig filterConfig) throws ServletException {
        String proxyClass = filterConfig.getInitParameter("proxyClass");
        try {
            proxy = (GenericFilterProxy) Class.forName(proxyClass).newInstance();
        } catch (Exception e) {
            throw new ServletException(proxyClass, e);
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        boolean goOn;
        try {
            goOn = proxy.doFilter((HttpServletRequest) request, (HttpServletResponse) response);
        } catch (IOException e) {
            throw e;
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (goOn) {
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
    }
}
