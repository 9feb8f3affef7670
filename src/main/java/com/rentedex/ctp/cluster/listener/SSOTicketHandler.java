/*
 * Keeps the local SSOTicketManager in step with SSO ticket notifications from the cluster. A
 * NotificationSSOTicket payload registers a ticket with its username and origin, and a String
 * payload removes the ticket it names. Payloads of other types are ignored.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.beans.NotificationSSOTicket;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;
import com.rentedex.ctp.util.annotation.HandleNotification;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOTicketHandler {

    protected final static Log logger = LogFactory.getLog(SSOTicketHandler.class);
    
    @HandleNotification(type = NotificationType.SSOTicketNewTicketInfo)
    public void newTicketInfo(Object obj) {
        if (obj instanceof NotificationSSOTicket) {
            try {
                NotificationSSOTicket ticket = (NotificationSSOTicket) obj;
                if (logger.isDebugEnabled()) {
                    logger.debug(ticket.toString());
                }
                // Registration happens between the two debug lines. BeanUtils.describe reads the
                // ticket's properties by reflection, and if it throws, the error is logged even
                // though the ticket is already registered.
                SSOTicketManager.getInstance().newTicketInfo(ticket.getTicket(), ticket.getUsername(), ticket.getFrom());
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder().append("SSOTicketManager newTicketInfo：").append(BeanUtils.describe(ticket)).toString());
                }
            } catch (Exception e) {
                logger.error("SSOTicketNewTicketInfo：", e);
            }
        }
    }
    
    @HandleNotification(type = NotificationType.SSOTicketRemoveTicketInfo)
    public void removeTicketInfo(Object obj) {
        if (obj instanceof String) {
            try {                
                // Removal comes before the debug line, so a failure in BeanUtils.describe is
                // logged after the ticket is already removed.
                SSOTicketManager.getInstance().removeTicketInfo((String) obj);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder().append("SSOTicketManager removeTicketInfo：").append(BeanUtils.describe(String.valueOf(obj))).toString());
                }
            } catch (Exception e) {
                logger.error("SSOTicketRemoveTicketInfo：", e);
            }
        }
    }
}
