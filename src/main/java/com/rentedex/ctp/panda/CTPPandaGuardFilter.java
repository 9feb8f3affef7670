/*
 * Servlet filter that finds the first configured "checkList" rule matching the current HTTP
 * request. When one matches, it passes a PandaRequestWrapper built from that rule down the chain
 * in place of the raw request. Rules come from the static list Yaml2PandaRule.pandaRuleModels,
 * UrlModelUtil turns the request into a URL model, and each rule is tested through that model's
 * match method. Requests with no matching rule, and non-HTTP requests, go on unchanged.
 */
package com.rentedex.ctp.panda;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.panda.model.AbstractUrlModel;
import com.rentedex.ctp.panda.model.PandaRuleModel;
import com.rentedex.ctp.panda.util.UrlModelUtil;
import com.rentedex.ctp.panda.util.Yaml2PandaRule;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class CTPPandaGuardFilter implements Filter  {
    private static final Log log = CtpLogFactory.getLog(CTPPandaGuardFilter.class);
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // do nothing
    }

    @Override
    public void doFilter(ServletRequest servletRequest
                        , ServletResponse servletResponse
                        , FilterChain filterChain) throws IOException, ServletException {
        // Both request and response must be HTTP types; otherwise the request is logged as
        // unsupported and forwarded untouched.
        if(servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse){
            PandaRuleModel pandaRuleModel = doRuleCheck((HttpServletRequest)servletRequest);
            if(pandaRuleModel != null) {
                // An exception from building the wrapper or from anything further down the chain
                // is logged and rethrown.
                try{
                    PandaRequestWrapper requestWrapper = new PandaRequestWrapper((HttpServletRequest) servletRequest, pandaRuleModel);
                    filterChain.doFilter(requestWrapper, servletResponse);
                }catch(Exception e){
                    // Logged with an empty message before rethrowing, so the stack trace is
                    // recorded at this filter.
                    log.error("",e);
                    throw e;
                }
            }else{
                filterChain.doFilter(servletRequest, servletResponse);
            }
        }else{
            log.error("XSSFilter just supports HTTP requests");
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }
    private PandaRuleModel doRuleCheck(HttpServletRequest request){
        String requestUri = request.getRequestURI();
        log.debug("dopandaRuleCheck:" + requestUri);
        List<PandaRuleModel> pandaRuleModels = Yaml2PandaRule.pandaRuleModels;
        AbstractUrlModel urlModel = UrlModelUtil.getUrlModelByRequest(request);
        // Rules are tried in list order and the first checkList match wins; rules of any other
        // type are skipped, and an empty list yields null.
        for (PandaRuleModel pandaRuleModel : pandaRuleModels) {
            String ruleType = pandaRuleModel.getRuleType();
            if("checkList".equals(ruleType)) {
                boolean match = urlModel.match(pandaRuleModel);
                if(match) return pandaRuleModel;
            }
        }
        return null;
    }
    @Override
    public void destroy() {
        // do nothing
    }
}
