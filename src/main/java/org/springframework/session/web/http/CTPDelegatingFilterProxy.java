/*
 * Replaces the filter proxy's context lookup with one XmlWebApplicationContext, built from
 * /WEB-INF/spring.xml and kept in a static field. The static getSession and saveSession helpers
 * use that field to reach the "sessionRepository" bean from outside the filter.
 * findWebApplicationContext has to run before these helpers: getSession returns null while the
 * context is unset, and saveSession expects the context to exist. destroy closes the context and
 * clears both static fields, so the next lookup builds a fresh one.
 */
package org.springframework.session.web.http;

import com.rentedex.ctp.dubbo.DubboHttpSession;
import com.rentedex.ctp.session.CTPSessionRepository;

import javax.servlet.http.HttpSession;

import org.springframework.session.Session;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

public class CTPDelegatingFilterProxy extends DelegatingFilterProxy {

    private static WebApplicationContext wac;
    private String[] locations = {"/WEB-INF/spring.xml"};
    private static CTPSessionRepository sessionRepository = null;

    protected WebApplicationContext findWebApplicationContext() {
        // Lazily build the context from the configured locations
        if(wac == null) {
            XmlWebApplicationContext _wac = new XmlWebApplicationContext();
            _wac.setConfigLocations(this.locations);
            _wac.setServletContext(getServletContext());
            // If refresh fails, the half-built context is closed before the exception propagates.
            // wac stays null, so a later call tries again; the field is set only after a
            // successful refresh.
            try {
                _wac.refresh();
            } catch (RuntimeException ex) {
                _wac.close();
                throw ex;
            }
            wac = _wac;
        }

        return wac;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (wac instanceof XmlWebApplicationContext) {
            ((XmlWebApplicationContext) wac).close();
        }
        wac = null;
        sessionRepository = null;
    }

    public static HttpSession getSession(String sessionId) {
        if(wac == null)
            return null;

        // The repository bean is looked up once and then cached in the static field until destroy
        // clears it.
        if(sessionRepository == null) {
            sessionRepository = (CTPSessionRepository)wac.getBean("sessionRepository");
        }
        Session session = sessionRepository.getSession(sessionId);
        if(session == null)
            return null;
        return new DubboHttpSession(session);
    }

    public static void saveSession(HttpSession session) {
        if(session == null)
            return;
        if(sessionRepository == null) {
            sessionRepository = (CTPSessionRepository)wac.getBean("sessionRepository");
        }

        Session s = null;
        if(session instanceof DubboHttpSession) {
            s = ((DubboHttpSession) session).getSession();
        } else {
            // Any session that is not a DubboHttpSession must be an ExpiringSessionHttpSession, or
            // this cast throws ClassCastException.
            s = ((ExpiringSessionHttpSession)session).getSession();
        }
        sessionRepository.save(s);
    }
}
