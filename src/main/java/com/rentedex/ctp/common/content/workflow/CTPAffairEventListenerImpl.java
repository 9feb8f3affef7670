/*
 * Workflow event listener registered under the module name ctp_common_workflow_listener,
 * overriding fifteen callbacks for workitem, activity and process events. Each callback returns
 * true without reading its EventDataContext or calling any of the three managers. The affair,
 * organization and user message managers are held as fields with getters and setters for
 * injection.
 */
package com.rentedex.ctp.common.content.workflow;

import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.event.AbstractEventListener;
import com.rentedex.ctp.workflow.event.EventDataContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CTPAffairEventListenerImpl extends AbstractEventListener {

        private static Log       log = LogFactory.getLog(CTPAffairEventListenerImpl.class);

        private AffairManager    affairManager;
        private OrgManager       orgManager;
        private UserMessageManager userMessageManager;

        @Override
        public String getModuleName() {
                // Fixed module name; anything that matches listeners by this string depends on its
                // exact value.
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

        @Override
        public boolean onWorkitemWaitToReady(EventDataContext context) {
                // The eight workitem callbacks below cover state changes, take-back, stop, cancel,
                // finish and assignment, and all return true with no side effects.
                return true;
        }

        @Override
        public boolean onWorkitemReadyToWait(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemDoneToReady(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemTakeBack(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemStoped(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemCanceled(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemFinished(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onWorkitemAssigned(EventDataContext context) {
                return true;
        }

        /**
         * The three activity callbacks return true unconditionally; activity start, finish and
         * cancel do no work here.
         */
        @Override
        public boolean onActivityCanceled(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onActivityFinished(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onActivityStarted(EventDataContext context) {
                return true;
        }

        /**
         * The process callbacks for stop, cancel, finish and start return true the same way and
         * leave the context untouched.
         */
        @Override
        public boolean onProcessStopped(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onProcessCanceled(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onProcessFinished(EventDataContext context) {
                return true;
        }

        @Override
        public boolean onProcessStarted(EventDataContext context) {
                return true;
        }

}
