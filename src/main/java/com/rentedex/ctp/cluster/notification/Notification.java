/*
 * Serializable envelope holding a notification type, an arbitrary payload and a scope; it is also
 * the base class of BatchNotification.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

/**
 *
 * 集群通知
 *
 */
public class Notification implements Serializable {
	private static final long serialVersionUID = -1807472996654626123L;
	protected NotificationType type;
	protected Object content;
	/**
	 * OTHER when built with the two-argument constructor; null when built with the no-argument
	 * constructor and never set.
	 */
	private NotificationScope scope;

	public Notification(NotificationType type, Object content){
		this.type = type;
		this.content = content;
		this.scope = NotificationScope.OTHER;
	}

	public Notification(NotificationType type, Object content, NotificationScope scope){
		this.type = type;
		this.content = content;
		this.scope = scope;
	}

	public String toString(){
		// Limits the logged content to 300 characters with "..." so that large payloads do not
		// flood the logs.
		String c = content==null?null:Strings.getLimitLengthString( content.toString(), 300, "...");
		return "Notification [type="+type+",content="+c+"]";
	}

	public Notification() {
	}

	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public NotificationScope getScope() {
		return scope;
	}

	public void setScope(NotificationScope scope) {
		this.scope = scope;
	}
}
