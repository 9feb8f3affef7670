/*
 * A workflow event listener whose callbacks cover workitem, activity and process transitions, and
 * each of them returns true without reading its context or doing other work. It exposes getter and
 * setter pairs for an affair manager, an organization manager and a user message manager, so a
 * container can inject them before events arrive. A module name identifies the listener to the
 * AbstractEventListener base class.
 */
package com.rentedex.ctp.common.content.workflow;

import com.rentedex.ctp.common.content.affair.AffairManager;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.event.AbstractEventListener;
import com.rentedex.ctp.workflow.event.EventDataContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CTPAffairEventListenerImpl extends AbstractEventListener{
     /**
      * Shared by every instance of the class because it is static.
      */
     private static Log log = LogFactory.getLog(CTPAffairEventListenerImpl.class);
     
     private AffairManager affairManager;
     private OrgManager orgManager;
         private UserMessageManager userMessageManager;
     /**
      * Returns a constant module key, so every instance reports the same name.
      */
     public String getModuleName() {
        return "ctp_common_workflow_listener";
    }

    public UserMessageManager getUserMessageManager() {
        return userMessageManager;
    }

    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }
    
    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public AffairManager getAffairManager() {
        return affairManager;
    }

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    /**
     * From here on, each transition handler ignores its context and returns true. Changing any one
     * of them affects only that event type.
     */
    public boolean onWorkitemWaitToReady(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemReadyToWait(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemDoneToReady(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemTakeBack(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemStoped(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemCanceled(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemFinished(EventDataContext context) {
        return true;
    }
    public boolean onWorkitemAssigned(EventDataContext context) {
        return true;
    }
    public boolean onActivityCanceled(EventDataContext context) {
        return true;
    }
    public boolean onActivityFinished(EventDataContext context) {
        return true;
    }
    public boolean onActivityStarted(EventDataContext context) {
        return true;
    }
    public boolean onProcessStopped(EventDataContext context) {
        return true;
    }
    public boolean onProcessCanceled(EventDataContext context) {
        return true;
    }
    public boolean onProcessFinished(EventDataContext context) {
        return true;
    }
    public boolean onProcessStarted(EventDataContext context) {
        return true;
    }
}
