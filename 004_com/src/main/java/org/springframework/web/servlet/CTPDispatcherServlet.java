/*
 * Extends Spring's DispatcherServlet to run a system loader's hooks around the Spring lifecycle
 * and to expose handler exceptions to error views. The config location is taken from
 * initBeforeSpring and startup tasks run before Spring is configured; initAfterSpring runs once
 * the web context exists, and the loader's destroy runs before the parent shuts down.
 * processHandlerException stores THROWABLE_* request attributes and then lets the parent resolve
 * the error view.
 */
package org.springframework.web.servlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.spring.CTPHandlerInterceptor;
import com.rentedex.ctp.startup.StartupTaskManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ConfigurableWebApplicationContext;

public class CTPDispatcherServlet extends DispatcherServlet {
  /**
   * Log output goes to the CTPHandlerInterceptor category, not this class's.
   */
  private static final Logger LOGGER = Logger.getLogger(CTPHandlerInterceptor.class);
  /**
   * Resolved once by name when the class loads; every hook below calls it with a null target.
   */
  private static final Class<?> SYSTEM_LOADER_CLASS = MclclzUtil.ioiekc("com.rentedex.ctp.common.init.SystemLoader");

  protected void initFrameworkServlet() throws ServletException {
    // Runs before the parent's hook, so the web application context is already set when the loader
    // receives it.
    MclclzUtil.invoke(SYSTEM_LOADER_CLASS, "initAfterSpring", new Class[]{ServletContext.class, ApplicationContext.class}, (Object) null, new Object[]{this.getServletContext(), this.getWebApplicationContext()});
    super.initFrameworkServlet();
  }

  public void destroy() {
    MclclzUtil.invoke(SYSTEM_LOADER_CLASS, "destroy", new Class[]{ServletContext.class}, (Object) null, new Object[]{this.getServletContext()});
    super.destroy();
  }

  /**
   * The passed location is ignored; Spring is configured with the string initBeforeSpring returns,
   * and only after the startup tasks have run.
   */
  public void setContextConfigLocation(String contextConfigLocation) {
    String springCfg = (String) MclclzUtil.invoke(SYSTEM_LOADER_CLASS, "initBeforeSpring", new Class[]{ServletContext.class}, (Object) null, new Object[]{this.getServletContext()});
    StartupTaskManager.getInstance().run();
    super.setContextConfigLocation(springCfg);
  }

  protected void postProcessWebApplicationContext(ConfigurableWebApplicationContext wac) {
    // Does not call the parent hook; AppContext receives the context before Spring refreshes it.
    AppContext.init(wac, AppContext.getCfgHome());
  }

  protected ModelAndView processHandlerException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    if(ex != null) {
      boolean isAlert = false;
      boolean isFullPage = false;
      String message = null;
      String stacktrace = null;
      Throwable throwableToTrace = null;
      String errorId;
      if(ex instanceof BusinessException) {
        BusinessException businessException = (BusinessException)ex;
        Throwable rawCause = businessException.getRawCause();
        // Without a raw cause this is treated as an expected business error: the innermost
        // business exception supplies the message, shown as an alert with no stack trace.
        if(rawCause == null) {
          businessException = businessException.getRawBusinessException();
          message = businessException.getMessage();
          if("invalid_resource_code".equals(businessException.getCode())) {
            LOGGER.error(message);
          }

          isFullPage = businessException.isFullPage();
          isAlert = true;
        } else {
          throwableToTrace = rawCause;
        }

        // In the no-cause branch this is the unwrapped exception's code, otherwise the outer
        // one's.
        errorId = businessException.getCode();
        LOGGER.error(ex.getLocalizedMessage(), ex);
      } else {
        throwableToTrace = ex;
        // last ten digits of the current time serve as the error id
        String currentMillis = String.valueOf(System.currentTimeMillis());
        // For a 13-digit millisecond value this is substring(3).
        errorId = currentMillis.substring(currentMillis.length() - 10);
        LOGGER.error("JSP Exception", ex);
      }

      if(throwableToTrace != null) {
        // Overrides any business message, so a wrapped cause's own message is the one shown.
        message = throwableToTrace.getMessage();
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        throwableToTrace.printStackTrace(pw);
        stacktrace = stringWriter.toString();
      }

      // Booleans are stored as "true" or "false" strings; message and stacktrace may be null.
      request.setAttribute("THROWABLE_ISFULLPAGE", String.valueOf(isFullPage));
      request.setAttribute("THROWABLE_ISALERT", String.valueOf(isAlert));
      request.setAttribute("THROWABLE_ID", errorId);
      request.setAttribute("THROWABLE_MESSAGE", message);
      request.setAttribute("THROWABLE_STACKTRACE", stacktrace);
    }

    // When ex is null no attributes are set and only the parent handles the request.
    return super.processHandlerException(request, response, handler, ex);
  }
}
