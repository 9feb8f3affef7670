package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.rentedex.apps.collaboration.event.CollaborationCancelEvent;
import com.rentedex.ctp.cluster.beans.NotificationSSOTicket;
import com.rentedex.ctp.cluster.listener.FormNotificationHandler;
import com.rentedex.ctp.cluster.listener.SSOTicketHandler;
import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.event.EventTriggerMode;
import com.rentedex.ctp.event.Listener;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.po.FormOperationEventBind;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.usersystem.event.ChangePasswordEvent;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.TextEncoder;

/** The listeners and notification handlers registered as beans, each on an event or notification of its own. */
public class RegisteredListenersJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        RunningProgram.asAdmin();
    }

    @Test
    public void aNewAccountGetsTheDefaultReportCategories() throws Exception {
        V3xOrgAccount account = new V3xOrgAccount();
        account.setId(System.nanoTime());
        account.setOrgAccountId(account.getId());
        AddAccountEvent event = new AddAccountEvent(this);
        event.setAccount(account);
        EventDispatcher.fireEvent(event);
        String hql = "from ReportCategory where orgAccountId=:a";
        long deadline = System.currentTimeMillis() + 10000;
        while (DBAgent.find(hql, Collections.singletonMap("a", account.getId())).size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(3, DBAgent.find(hql, Collections.singletonMap("a", account.getId())).size());
    }

    @Test
    public void aRevokedFormFlowLosesItsEventBindings() throws Exception {
        long summaryId = System.nanoTime();
        FormOperationEventBind bind = new FormOperationEventBind();
        bind.setIdIfNew();
        bind.setSummaryId(summaryId);
        bind.setCreateDate(new Date());
        DBAgent.save(bind);
        CollaborationCancelEvent event = new CollaborationCancelEvent(this);
        event.setSummaryId(summaryId);
        event.setBodyType(String.valueOf(MainbodyType.FORM.getKey()));
        EventDispatcher.fireEvent(event);
        assertEquals(0, DBAgent.find("from FormOperationEventBind where summaryId=:s", Collections.singletonMap("s", summaryId)).size());
    }

    @Test
    public void theSfuAccountsKeepTheirChangedRestPassword() {
        RestUser user = new RestUser();
        user.setLoginName("seeyons1");
        user.setPassWord("changed-" + System.nanoTime());
        EventDispatcher.fireEvent(new ChangePasswordEvent(this, user));
        ConfigManager configs = RunningProgram.bean("configManager");
        assertEquals(TextEncoder.encode(user.getPassWord()), configs.getConfigItem("sfu_rest_info", "seeyons1").getConfigValue());
    }

    @Test
    public void clusterNotificationsOfSsoTicketsAndFormCachesAreApplied() throws Exception {
        SSOTicketHandler sso = RunningProgram.bean("ssoTicketHandler");
        sso.newTicketInfo(new NotificationSSOTicket("ticket-" + System.nanoTime(), "sso-user", "outside"));
        assertNotNull(SSOTicketManager.getInstance().getTicketInfoByUsername("sso-user"));
        sso.removeTicketInfo("sso-user");
        assertNull(SSOTicketManager.getInstance().getTicketInfoByUsername("sso-user"));

        FormNotificationHandler forms = RunningProgram.bean("formNotificationHandler");
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        FormSerialNumberBean serial = new FormSerialNumberBean();
        serial.setId(System.nanoTime());
        serial.setValue(1L);
        serial.setAccountId(-1730833917365171641L);
        forms.updateFormCache(Arrays.asList(FormCache.FormCacheType.SerialNum_add, serial));
        assertSame(serial, cache.getSerialNumber(serial.getId()));
        forms.updateFormCache(Arrays.asList(FormCache.FormCacheType.SerialNum_remove, serial.getId()));
        assertNull(cache.getSerialNumber(serial.getId()));
    }

    public static class ProbeEvent extends Event {
        private static final long serialVersionUID = 1L;

        public ProbeEvent(Object source) {
            super(source);
        }
    }

    @Test
    public void aDisabledListenerIsNotRunInATransaction() {
        final AtomicInteger runs = new AtomicInteger();
        Listener listener = new Listener() {
            private boolean enabled = true;
            public void handle(Event e, boolean mute) { runs.incrementAndGet(); }
            public void handle(Event e) { runs.incrementAndGet(); }
            public boolean async() { return false; }
            public boolean async(boolean async) { return false; }
            public EventTriggerMode getMode() { return EventTriggerMode.immediately; }
            public boolean enabled(boolean enabled) { return this.enabled = enabled; }
            public boolean isEnabled() { return enabled; }
            public Long getUuid() { return 1L; }
            public void clear() { }
        };
        EventDispatcher.register(ProbeEvent.class, listener);
        listener.enabled(false);
        new TransactionTemplate(RunningProgram.<PlatformTransactionManager>bean("transactionManager")).execute(status -> {
            EventDispatcher.fireEvent(new ProbeEvent(this));
            return null;
        });
        assertEquals(0, runs.get());
    }
}
