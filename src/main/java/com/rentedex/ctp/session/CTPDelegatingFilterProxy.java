/*
 * Builds its own XML Spring web context from /WEB-INF/spring.xml the first time the delegating
 * filter needs one. It keeps that context in a static field so that static helpers can reach the
 * sessionRepository bean. getSession and saveSession let the Dubbo filters load a session by id,
 * wrapped in DubboHttpSession, and store it back.
 */
package com.rentedex.ctp.session;

import com.rentedex.ctp.dubbo.DubboHttpSession;

import javax.servlet.http.HttpSession;

import org.springframework.session.Session;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

public class CTPDelegatingFilterProxy extends DelegatingFilterProxy {

    private String[] locations = new String[] { "/WEB-INF/spring.xml" };

    private static WebApplicationContext wac = null;
    private static CTPSessionRepository sessionRepository = null;

    protected WebApplicationContext findWebApplicationContext() {
        // Built once and shared by every instance; refresh loads the bean definitions before the
        // context is used.
        if(wac==null){
            XmlWebApplicationContext context = new XmlWebApplicationContext();
            context.setConfigLocations(locations);
            context.setServletContext(this.getServletContext());
            context.refresh();
            wac = context;
        }
        return wac;
    }

    public static HttpSession getSession(String sessionId) {
        // Until a filter has built the context, lookups return null instead of failing.
        if(wac == null){
            return null;
        }
        if(sessionRepository == null){
            sessionRepository = ( CTPSessionRepository)wac.getBean("sessionRepository");
        }
        Session session = sessionRepository.getSession(sessionId);
        return session==null?null:new DubboHttpSession(session);
    }

    public static void saveSession(HttpSession session) {
        if(session == null){
            return;
        }
        if(sessionRepository == null){
            // This step requires the context to have been built already, since wac is read without
            // a null check.
            sessionRepository = ( CTPSessionRepository)wac.getBean("sessionRepository");
        }
        // The cast means only sessions created by getSession can be saved.
        sessionRepository.save(((DubboHttpSession)session).getSession());
    }

}
