package com.rentedex.ctp.monitor.session;

import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 会话日志接收类,用于日志输出
 *
 */
public class SessionLog implements HttpSessionListener {

	private static final Log log = LogFactory.getLog("login");
	
	public void sessionCreated(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		log.debug("sessionCreated sid=" + session.getId() +",getMaxInactiveInterval=" +session.getMaxInactiveInterval()); 
	}
	
	public void sessionDestroyed(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		log.debug("sessionDestroyed sid=" + session.getId() +",getMaxInactiveInterval=" +session.getMaxInactiveInterval() + 
				",getCreationTime=" + session.getCreationTime() + 
				",getLastAccessedTime=" + new Date(session.getLastAccessedTime()));
	}
}
