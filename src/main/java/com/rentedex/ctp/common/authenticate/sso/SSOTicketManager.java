/*
 * Binds single sign-on tickets to user names in memory and tells other cluster nodes about each
 * new or removed binding through NotificationManager. Two maps share the same TicketInfo objects:
 * tickets by ticket string and ticketus by user name. Each lookup by ticket or name resets the
 * ticket's creation date, so a ticket in steady use does not expire. The lifetime in minutes comes
 * from the sso.ticket.life property, read once when getInstance first builds the singleton; a
 * value below 1 means tickets never expire.
 */
package com.rentedex.ctp.common.authenticate.sso;

import com.rentedex.ctp.cluster.beans.NotificationSSOTicket;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 单点登录Ticket管理（Ticket与用户的绑定管理）
 */
public class SSOTicketManager {
    
    /**
     * Read by isAvailable; -1 is also the fallback passed to the property read.
     */
    private static int TicketUsefulLife=-1;   //Ticket的有效时长，单位为分钟
    private static SSOTicketManager instance = null;
	
	private OrgManager orgManager;

	public OrgManager getOrgManager() {
		// Resolved from the application context on first call, not on construction.
		if(orgManager == null)
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		return orgManager;
	}

	private SSOTicketManager(){}
    public static synchronized SSOTicketManager getInstance(){
        if (instance == null) {
            instance = new SSOTicketManager();
            // Set only here, on first creation; later property changes are not picked up.
            TicketUsefulLife = SystemProperties.getInstance().getIntegerProperty("sso.ticket.life", TicketUsefulLife);
        }
        return instance;
    }
    
    public static class TicketInfo{
    	private String ticket;
        private String from;//来自信任的单点系统标识
        private String username;
        private long memberId = -1;
        private Date createDate;
        
        public TicketInfo(String ticket, String username, String from){
            this.ticket = ticket;
            this.username = username;
            this.from = from;
            createDate = new Date();
        }
    	
    	public String getTicket(){
    		return ticket;
    	}
    	public String getUsername(){
    		return username;
    	}
        
        public long getMemberId() {
            return memberId;
        }
        public void setMemberId(long memberId) {
            this.memberId = memberId;
        }
        
        public String getFrom() {
            return from;
        }
        public void setFrom(String from) {
            this.from = from;
        }
        
        /**更新Ticket创建时间
         * 
         */
        protected void updateCreateDate(){
        	this.createDate =new Date();
        }
        
        /**判断Ticket是否有效
         * @return
         */
        public boolean isAvailable(){
            // A zero or negative lifetime turns expiry off.
            if(TicketUsefulLife<1) return true;
            
            // With a life of 30, a ticket is valid while fewer than 30*60*1000 = 1,800,000 ms have
            // passed since its creation date; 60L keeps the product in long arithmetic.
            if((new Date().getTime() - createDate.getTime()) < TicketUsefulLife*60L*1000){
                return true;
            }else {
                return false;
            }
        }

        /**
         * Hash and equality use ticket and username only, not from, memberId or creation date.
         */
        @Override
        public int hashCode() {
        	final int prime = 31;
        	int result = 1;
        	result = prime * result + ((ticket == null) ? 0 : ticket.hashCode());
        	result = prime * result + ((username == null) ? 0 : username.hashCode());
        	return result;
        }
        @Override
        public boolean equals(Object obj) {
        	if (this == obj)
        		return true;
        	if (obj == null)
        		return false;
        	if (getClass() != obj.getClass())
        		return false;
        	TicketInfo other = (TicketInfo) obj;
        	if (ticket == null) {
        		if (other.ticket != null)
        			return false;
        	} else if (!ticket.equals(other.ticket))
        		return false;
        	if (username == null) {
        		if (other.username != null)
        			return false;
        	} else if (!username.equals(other.username))
        		return false;
        	return true;
        }
    }
    
    private Map<String, TicketInfo> tickets = new ConcurrentHashMap<String, TicketInfo>();
    
    private Map<String, TicketInfo> ticketus = new ConcurrentHashMap<String, TicketInfo>();
    
    public void newTicketInfo(String ticket, String username, String from) {
        TicketInfo s = tickets.get(ticket);
        if(s != null) {
            // Re-issuing a known ticket for the same user only refreshes its date and re-sends it;
            // the same ticket for a different user is rejected.
            if(s.getUsername().equals(username)){
                s.updateCreateDate();
                NotificationSSOTicket notificationSSOTicket = new NotificationSSOTicket(s);
                NotificationManager.getInstance().send(NotificationType.SSOTicketNewTicketInfo, notificationSSOTicket);
                return;
            }else{
                throw new IllegalArgumentException("Ticket '"+ticket+"' already exist, can not be repeated.");
            }			
        }
        s = new TicketInfo(ticket, username, from);
        tickets.put(ticket, s);
        // ticketus keeps only the latest ticket per username; an earlier ticket of that user stays
        // in tickets until removeTicketInfo removes all of that user's tickets.
        ticketus.put(username, s);
        NotificationSSOTicket notificationSSOTicket = new NotificationSSOTicket(ticket, username, from);
        NotificationManager.getInstance().send(NotificationType.SSOTicketNewTicketInfo, notificationSSOTicket);
    }
    
    /**
     * Returns the map field itself, so a caller's changes act on the manager directly.
     */
    public Map<String, TicketInfo> getTickets(){
        return tickets;
    }
    
    public Map<String, TicketInfo> getTicketus(){
        return ticketus;
    }
    
	public TicketInfo getTicketInfo(String ticket) {
        if(isBlank(ticket)){
            return null;
        }
		TicketInfo s = tickets.get(ticket);
        if(s!=null){
            // A successful lookup restarts the lifetime that isAvailable measures.
            s.updateCreateDate();
        }
        return s;
	}

    public TicketInfo getTicketInfoByUsername(String username) {
        if(isBlank(username)){
            return null;
        }
        TicketInfo s = ticketus.get(username);
        if(s!=null){
            s.updateCreateDate();
        }
        return s;
    }
	
	/**
	 * The notification goes out before the local maps change. Removing during the loop over values
	 * does not throw, because ConcurrentHashMap iterators are weakly consistent.
	 */
	public void removeTicketInfo(String username) {
	    if(isBlank(username)){
            return ;
        }
	    NotificationManager.getInstance().send(NotificationType.SSOTicketRemoveTicketInfo, username);
        ticketus.remove(username);
        for (TicketInfo t : tickets.values()) {
        	if(username.equals(t.getUsername())){
        		tickets.remove(t.getTicket());
        	}
        }
	}

    /**
     * Only null and the zero-length string count as blank; whitespace-only strings pass.
     */
    private boolean isBlank(String s){
        if(s==null||s.length()==0){
            return true;
        }
        return false;
    }
}
