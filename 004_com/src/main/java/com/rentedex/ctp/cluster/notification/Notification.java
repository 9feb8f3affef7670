/*
 * Carries one cluster notification: a type that selects the handler and an arbitrary content
 * object. Because the class is Serializable, content that is not itself serializable makes
 * serializing the whole notification fail.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

/**
 * 通知，通知的区分参照NotificationType，
 * <p>
 * 内容对象应该为Serializable。
 */
public class Notification implements Serializable {
    private static final long serialVersionUID = -1807472996654626123L;
    protected NotificationType type;
    protected Object content;
    public Notification(NotificationType type, Object content) {
        super();
        this.type = type;
        this.content = content;
    }
     @Override
    public String toString() {        
        // Long content text goes through Strings.getLimitLengthString with a limit of 300 and a
        // "..." suffix; null content prints as null.
        String c = (this.content == null ? null : Strings.getLimitLengthString(this.content.toString(),300, "..."));
        return new StringBuilder("Notification [type=")
                                    .append(this.type)
                                    .append(",content=")
                                    .append(c)
                                    .append("]").toString();
    }

    /**
     * Leaves type and content null; NotificationManager fills them through the setters before
     * sending.
     */
    public Notification(){
    
    }

    public NotificationType getType() {
        return this.type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public Object getContent() {
        return this.content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
