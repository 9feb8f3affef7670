/*
 * Carries a snapshot of one logged-in session in a serializable form: session id, account id,
 * internal id, login type, login log id and login time in milliseconds. The listeners below build
 * lists of these from OnlineRecorder entries and send them with NotificationManager. Receivers
 * turn each one back into a User through NotificationBeanParser.parseUser. Two constructors fill
 * it from either an OnlineUser or a User, and setters cover each field.
 */
package com.rentedex.ctp.cluster.beans;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.login.online.OnlineUser;

import java.io.Serializable;

public class NotificationOnlineUser implements Serializable{

    private static final long serialVersionUID = 5716189222250829204L;
    
    private String sessionId;
    
    
    private String loginType;
    private Long currentAccountId;
    private Long internalId;
    
    private Long loginLogId;
    private long loginTimestamp;
    

    @Override
    public String toString() {
        return new StringBuilder("NotificationOnlineUser [currentAccountId=").append(currentAccountId)
                .append(", internalId=").append(internalId).append(", loginLogId=").append(loginLogId)
                .append(", loginTimestamp=").append(loginTimestamp).append(", loginType=").append(loginType)
                .append(", sessionId=").append(sessionId).append("]").toString();
    }


    /**
     * Copies from a recorded online session; loginLogId is not set here and stays null.
     * getLoginTime() must not return null, or the getTime() call throws NullPointerException.
     */
    public NotificationOnlineUser(OnlineUser u){
        this.setSessionId(u.getSessionId());
        this.setCurrentAccountId(u.getCurrentAccountId());
        this.setInternalId(u.getInternalId());
        this.setLoginType(u.getLoginType());
        
        this.setLoginTimestamp(u.getLoginTime().getTime());
    }
    
    /**
     * Copies from an authenticated User. The login timestamp is the moment this object is built,
     * not a time read from the user, and the login type comes from getUserAgentFrom().
     */
    public NotificationOnlineUser(User u){
        this.setSessionId(u.getSessionId());
        this.setCurrentAccountId(u.getLoginAccount());
        this.setInternalId(u.getId());
        this.setLoginType(u.getUserAgentFrom());
        this.setLoginLogId(u.getLoginLogId());
        
        this.setLoginTimestamp(System.currentTimeMillis());
    }


    public Long getLoginLogId() {
        return loginLogId;
    }


    public void setLoginLogId(Long loginLogId) {
        this.loginLogId = loginLogId;
    }


    public long getLoginTimestamp() {
        return loginTimestamp;
    }


    public void setLoginTimestamp(long loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }


    public String getSessionId() {
        return sessionId;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public String getLoginType() {
        return loginType;
    }


    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }


    public Long getCurrentAccountId() {
        return currentAccountId;
    }


    public void setCurrentAccountId(Long currentAccountId) {
        this.currentAccountId = currentAccountId;
    }


    public Long getInternalId() {
        return internalId;
    }


    public void setInternalId(Long internalId) {
        this.internalId = internalId;
    }

}
