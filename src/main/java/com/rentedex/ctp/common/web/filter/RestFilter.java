package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.v3x.common.web.util.ResponseUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RestFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = null;
        boolean isMultipart = request instanceof MultipartHttpServletRequest;
        String requestBodyEncoding = request.getCharacterEncoding();
        boolean isUtf8 = "UTF-8".equalsIgnoreCase(requestBodyEncoding);
        //附件上传或请求编码为utf-8时保持req不变,否则用CTPRequestFacade进行特殊处理而解决中文乱码
        if (!isMultipart && !isUtf8 ) {
            req = new CTPRequestFacade((HttpServletRequest) request);
            //设置原有参数
            Map<String, String[]> paramMap = ((CTPRequestFacade) req).getOriginParameterMap();
            paramMap.putAll(request.getParameterMap());
        } else {
            req = (HttpServletRequest) request;
        }

        ResponseUtil.addResponseHeader(req, (HttpServletResponse) response);

        // the request and its session on the thread, so that AppContext.getCurrentUser() finds the member bound to the token,
        // and what a call keeps in the session (a form record being filled) is there for the client's next call with its cookie
        AppContext.initSystemEnvironmentContext(req, (HttpServletResponse) response);
        WebUtil.setRequest(req);
        WebUtil.setResponse((HttpServletResponse) response);
        try {
            chain.doFilter(req, response);
        } finally {
            WebUtil.remove();
            AppContext.clearThreadContext();
        }

    }

    @Override
    public void destroy() {

    }
}
