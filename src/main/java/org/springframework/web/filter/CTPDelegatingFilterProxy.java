/*
 * Overrides the parent's context lookup so the delegate filter comes from a context this proxy
 * builds from its own location list. That context is created lazily, kept in wac, and closed when
 * the filter is destroyed.
 */
package org.springframework.web.filter;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 使用自行加载的 Spring 上下文（/WEB-INF/spring.xml）查找目标过滤器，首次调用时创建并缓存。
 */
public class CTPDelegatingFilterProxy extends DelegatingFilterProxy {
    private WebApplicationContext wac;
    private String[] locations = {"/WEB-INF/spring.xml" };
    protected WebApplicationContext findWebApplicationContext() {
        if (this.wac == null) {
            XmlWebApplicationContext xwac = new XmlWebApplicationContext();
            xwac.setConfigLocations(this.locations);
            xwac.setServletContext(getServletContext());
            try {
                // If refresh fails, the partly built context is closed and the exception rethrown.
                // wac stays null, so the next call tries again.
                xwac.refresh();
            } catch (RuntimeException ex) {
                xwac.close();
                throw ex;
            }
            this.wac = xwac;
        }
        return wac;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Closing and clearing wac lets a later lookup build a fresh context.
        if (this.wac instanceof XmlWebApplicationContext) {
            ((XmlWebApplicationContext) this.wac).close();
            this.wac = null;
        }
    }

}
