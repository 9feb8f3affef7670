/*
 * A process-wide registry of third-party login tickets, held in two concurrent maps that share the
 * same TicketInfo objects. One map is keyed by the ticket string and the other by spaceId
 * concatenated with loginName. newTicketInfo fills both maps, setLogin marks a ticket as logged
 * in, and the remove methods clear the matching entries. Each add and remove also sends a cluster
 * notification through NotificationManager.
 */
package com.rentedex.ctp.common.thirdparty;

import com.rentedex.ctp.cluster.beans.NotificationThirdTicket;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Title: 第三方登录使用，用于记录第三方登录信息的类</p>
 */
public class ThirdpartyTicketManager {

    private Map<String,TicketInfo> tickets = new ConcurrentHashMap<String,TicketInfo>();
    /**
     * The key has no separator, so "a"+"bc" and "ab"+"c" both give "abc". It holds only the latest
     * ticket for each key.
     */
    private Map<String,TicketInfo> tickets1 = new ConcurrentHashMap<String,TicketInfo>();
    
    private ThirdpartyTicketManager(){
    	
    }
    private static ThirdpartyTicketManager instance;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThirdpartyTicketManager getInstance(){
        if(instance==null ){
            instance = new ThirdpartyTicketManager();
        }
        return instance;
    }
    
    public TicketInfo getTicketInfo(String spaceId, String loginName){
        return tickets1.get(spaceId+loginName);
    }
    
    /**
     * 
     * @param spaceId
     * @param loginName
     * @return ticket
     */
    public String newTicketInfo(String spaceId, String loginName){
        // The ticket is the decimal form of the UUID's high 64 bits, so it may start with "-".
        String ticket = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        TicketInfo ticketInfo = new TicketInfo(spaceId, loginName, ticket);
        tickets.put(ticket, ticketInfo);
        // A second ticket for the same space and login replaces this entry, but the older ticket
        // stays in tickets.
        tickets1.put(spaceId+loginName, ticketInfo);
        // The notification carries the space and login name; the third argument is null.
        NotificationThirdTicket bean = new NotificationThirdTicket(spaceId, loginName, null);
        NotificationManager.getInstance().send(NotificationType.ThirdpartyTicketInfoAdd, bean);
        return ticket;
    }

    /**
     * Both getters return the live maps, so callers' changes affect the registry.
     */
    public Map<String, TicketInfo> getTickets(){
        return tickets;
    }
    
    public Map<String, TicketInfo> getTickets1(){
        return tickets1;
    }
    
    /**
     * 用户登录后，设置登录状态
     * @param ticket
     * 
     */
    public void setLogin(String ticket){
    	// The ticket must be registered; for an unknown one get returns null and this line throws
    	// NullPointerException.
    	tickets.get(ticket).setLogin(true);
    }
    
    public void removeTicketInfosByUsername(String loginName){
    	Set<Map.Entry<String, TicketInfo>> en = tickets.entrySet();
    	// A ConcurrentHashMap allows removal during iteration. One notification is sent for each
    	// matching ticket.
    	for (Map.Entry<String, TicketInfo> entry : en) {
			TicketInfo t = entry.getValue();
			if(t.getLoginName().equals(loginName)){
				tickets.remove(entry.getKey());
				tickets1.remove(t.getSpaceId()+t.getLoginName());
				NotificationManager.getInstance().send(NotificationType.ThirdpartyTicketInfoRemove, loginName);
			}
		}
    }
    
    public void removeTicketInfo(String ticket){
    	TicketInfo t = tickets.remove(ticket);
    	// The pair entry is removed only if it is this same object, so removing an older ticket
    	// keeps a newer one for the same pair.
    	if(t != null && tickets1.get(t.getSpaceId()+t.getLoginName()) == t){
    		tickets1.remove(t.getSpaceId()+t.getLoginName());
    	}
    	// The notification is sent even when the ticket was not found.
    	NotificationManager.getInstance().send(NotificationType.ThirdpartyTicketInfoRemoveByLogName, ticket);
    }

    public TicketInfo getTicketInfo(String ticket){
        return tickets.get(ticket);
    }



	public static class TicketInfo {
        private String spaceId;
        private String loginName;
        private boolean isLogin = false;
        
        private String ticket;
        
        public TicketInfo(String spaceId, String loginName, String ticket) {
            super();
            this.spaceId = spaceId;
            this.loginName = loginName;
            this.ticket = ticket;
        }
        
        
        public String getLoginName() {
            return loginName;
        }
        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }
        public String getSpaceId() {
            return spaceId;
        }
        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }
        public boolean isLogin() {
			return isLogin;
		}
		public void setLogin(boolean isLogin) {
			this.isLogin = isLogin;
		}


		public String getTicket() {
			return ticket;
		}


		public void setTicket(String ticket) {
			this.ticket = ticket;
		}
		
		/**
		 * Equality compares only loginName and spaceId, ignoring the ticket and the login flag, so
		 * two tickets for the same pair are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TicketInfo other = (TicketInfo) obj;
			if (loginName == null) {
				if (other.loginName != null)
					return false;
			} else if (!loginName.equals(other.loginName))
				return false;
			if (spaceId == null) {
				if (other.spaceId != null)
					return false;
			} else if (!spaceId.equals(other.spaceId))
				return false;
			return true;
		}
    }
}
