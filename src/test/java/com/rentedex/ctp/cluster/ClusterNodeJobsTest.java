package com.rentedex.ctp.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.redis.RedisNotification;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.redis.RedisNotificationCodec;
import com.rentedex.ctp.common.config.PlatformConfigItem;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

/**
 * The program started as a node of a cluster, as the README's two-node start does: its base folder holds
 * conf/cluster.properties and the start is given redis.enabled=1 (Redis on 127.0.0.1:6379). A second program
 * cannot run in this JVM (the cluster, Redis and cache classes keep their state in statics), so the other node
 * is a plain Redis client here: it publishes on the notification channels as a node does and listens to them.
 */
public class ClusterNodeJobsTest {

    private static RedisClient redis;
    private static final BlockingQueue<RedisNotification> heard = new LinkedBlockingQueue<RedisNotification>();

    @BeforeClass
    public static void start() throws Exception {
        File base = new File("target/cluster-node-base/conf");
        base.mkdirs();
        Files.copy(new File(System.getProperty("ctp.base.folder"), "conf/datasourceCtp.properties").toPath(),
                new File(base, "datasourceCtp.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties cluster = new Properties();
        cluster.setProperty("cluster.enabled", "true");
        cluster.setProperty("cluster.main", "true");
        cluster.setProperty("cluster.name", "ctp");
        cluster.setProperty("cluster.host.index", "t1");
        cluster.setProperty("cluster.localhost", "127.0.0.1");
        cluster.setProperty("cluster.port", "18139");
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(base, "cluster.properties"))) {
            cluster.store(out, "a node of the test cluster");
        }
        System.setProperty("ctp.base.folder", base.getParentFile().getCanonicalPath());
        System.setProperty("redis.enabled", "1");

        redis = RedisClient.create("redis://127.0.0.1:6379");
        StatefulRedisPubSubConnection<String, RedisNotification> sub = redis.connectPubSub(new RedisNotificationCodec());
        sub.addListener(new RedisPubSubAdapter<String, RedisNotification>() {
            @Override
            public void message(String channel, RedisNotification message) {
                heard.offer(message);
            }
        });
        sub.sync().subscribe(NotificationType.BatchNotification.name(), NotificationType.UserLogout.name(),
                NotificationType.FormAppReload.name(), NotificationType.PushAllOnlineUser.name(), NotificationType.CacheChanged.name());

        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
        redis.shutdown();
    }

    /** what the other node publishes, as RedisHandler.pubNotification does with its own endpoint id */
    private static void publishAsOtherNode(NotificationType type, Object content) {
        Notification n = new Notification();
        n.setType(type);
        n.setContent(content);
        StatefulRedisPubSubConnection<String, RedisNotification> pub = redis.connectPubSub(new RedisNotificationCodec());
        try {
            pub.sync().publish(type.name(), new RedisNotification(n, "the-other-node"));
        } finally {
            pub.close();
        }
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    private static void actAs(MockHttpSession session) {
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", session.getAttribute("com.rentedex.current_user"));
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
    }

    @Test
    public void theClusterSettingsTurnTheNotificationsToRedis() {
        assertTrue(ClusterConfigBean.getInstance().isClusterEnabled());
        assertEquals("t1", ClusterConfigBean.getInstance().getClusterHostIndex());
        assertTrue(NotificationManager.getInstance().isEnabled());
        // the node's record in Redis, which the other nodes read (NodeManager)
        NodeInfo me = null;
        for (NodeInfo node : NodeManager.getAllNodes()) {
            if ("t1".equals(node.getNodeId())) {
                me = node;
            }
        }
        assertNotNull(me);
        assertEquals("18139", me.getPort());
        assertTrue(me.isMain());
    }

    @Test
    public void aSystemSettingOfTheOtherNodeReachesThisOne() throws Exception {
        Properties changed = new Properties();
        changed.setProperty("g37.cluster.probe", "from-node-2");
        publishAsOtherNode(NotificationType.SysPropertiesUpdate, changed);
        // a content the handler does not take is left alone
        publishAsOtherNode(NotificationType.SysPropertiesUpdate, "g37.cluster.probe=wrong");
        long until = System.currentTimeMillis() + 10000;
        while (!"from-node-2".equals(SystemProperties.getInstance().getProperty("g37.cluster.probe"))
                && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        assertEquals("from-node-2", SystemProperties.getInstance().getProperty("g37.cluster.probe"));
    }

    @Test
    public void aLoginHereIsHandedToTheOtherNodes() throws Exception {
        heard.clear();
        MockHttpSession session = RunningProgram.login("admin1", "123456");
        User user = (User) session.getAttribute("com.rentedex.current_user");
        assertNotNull(user);
        NotificationOnlineUser online = null;
        long until = System.currentTimeMillis() + 10000;
        while (online == null && System.currentTimeMillis() < until) {
            RedisNotification n = heard.poll(1, TimeUnit.SECONDS);
            if (n != null && n.getType() == NotificationType.BatchNotification) {
                for (Object o : (List<?>) n.getContent()) {
                    Notification inner = (Notification) o;
                    if (inner.getType() == NotificationType.UserLogin
                            && user.getId().equals(((NotificationOnlineUser) inner.getContent()).getInternalId())) {
                        online = (NotificationOnlineUser) inner.getContent();
                    }
                }
            }
        }
        assertNotNull("admin1's login was not published for the other nodes", online);
        // the logout too, naming the session the other nodes drop
        heard.clear();
        org.springframework.mock.web.MockHttpServletRequest logout = RunningProgram.request("GET", "/main.do", "method", "logout");
        logout.setSession(session);
        RunningProgram.servlet.service(logout, new org.springframework.mock.web.MockHttpServletResponse());
        RedisNotification gone = heard.poll(10, TimeUnit.SECONDS);
        assertNotNull("admin1's logout was not published for the other nodes", gone);
        assertEquals(NotificationType.UserLogout, gone.getType());
        assertEquals(session.getId(), ((NotificationOnlineUser) gone.getContent()).getSessionId());
        // a wrong password is no login and tells the other nodes nothing
        heard.clear();
        RunningProgram.login("admin1", "wrong-g37");
        RedisNotification n = heard.poll(2, TimeUnit.SECONDS);
        assertTrue(n == null || n.getType() != NotificationType.BatchNotification);
    }

    @Test
    public void aLockTakenHereIsRefusedToAnotherUserThroughTheSharedTable() throws Exception {
        MockHttpSession admin = RunningProgram.login("system-admin", "123456");
        MockHttpSession other = RunningProgram.login("group-admin", "123456");
        actAs(admin);
        assertEquals("\"1\"", ajax("formManager", "setLockReturnString", "[1,\"7370000000000000801\",1]"));
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select owner from ctp_lock where resource_id = ?", 7370000000000000801L);
            assertEquals(((User) admin.getAttribute("com.rentedex.current_user")).getId().longValue(),
                    ((Number) ((java.util.Map<?, ?>) agent.resultSetToList().get(0)).values().iterator().next()).longValue());
        } finally {
            agent.close();
        }
        actAs(other);
        String refused = ajax("formManager", "setLockReturnString", "[1,\"7370000000000000801\",1]");
        assertFalse(refused, "\"1\"".equals(refused));
        ((com.rentedex.ctp.common.lock.manager.LockManager) RunningProgram.bean("lockManager")).unlock(7370000000000000801L);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
    }

    @Test
    public void aCacheEntryChangedOnTheOtherNodeReachesThisOne() throws Exception {
        // the other node puts a changed config item (5006, product/productVision) into its cache: the entry goes to
        // Redis (RedisHandler.put, DB 0, hash Map:<group>:<cache>) and its key is announced as CacheChanged
        String group = "com.rentedex.ctp.common.config.manager.ConfigManagerImpl";
        byte[] map = ("Map:" + group + ":fConfigMap").getBytes("UTF-8");
        JdkSerializationRedisSerializer java = new JdkSerializationRedisSerializer();
        StatefulRedisConnection<byte[], byte[]> c = redis.connect(ByteArrayCodec.INSTANCE);
        try {
            ConfigItem item = (ConfigItem) java.deserialize(c.sync().hget(map, java.serialize(5006L)));
            item.setConfigValue("g37-edition");
            c.sync().hset(map, java.serialize(5006L), java.serialize(item));
        } finally {
            c.close();
        }
        CacheNotification change = new CacheNotification();
        change.setGroup(group);
        change.setCacheName("fConfigMap");
        change.setKey(5006L);
        change.setAction(CacheNotification.Action.Put.ordinal());
        publishAsOtherNode(NotificationType.CacheChanged, change);
        final ConfigManager configs = RunningProgram.bean("configManager");
        waitFor(() -> "g37-edition".equals(configs.getConfigItem(5006L).getConfigValue()));
        assertEquals("g37-edition", configs.getConfigItem(5006L).getConfigValue());
    }

    @Test
    public void aFormSavedHereIsReloadedOnTheOtherNodesAndTheirsHere() throws Exception {
        heard.clear();
        String name = "g37cluster" + System.currentTimeMillis() % 100000000L;
        final long id = FormDesigner.designFlowForm(name, "G37-" + name, com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml(),
                "customer").getId();
        boolean told = false;
        for (RedisNotification n; !told && (n = heard.poll(10, TimeUnit.SECONDS)) != null;) {
            List<?> all = n.getType() == NotificationType.BatchNotification ? (List<?>) n.getContent()
                    : java.util.Collections.singletonList(n);
            for (Object o : all) {
                Notification inner = (Notification) o;
                told |= inner.getType() == NotificationType.FormAppReload
                        && java.util.Arrays.asList(FormCache.FormCacheType.Form_init, id).equals(inner.getContent());
            }
        }
        assertTrue("the saved form's reload was not published for the other nodes", told);
        // the other node removes the form and loads it again: this node's form cache follows
        final FormCacheManager forms = RunningProgram.bean("formCacheManager");
        publishAsOtherNode(NotificationType.FormAppReload, new ArrayList<Object>(java.util.Arrays.asList(FormCache.FormCacheType.Form_remove, id)));
        waitFor(() -> forms.getForm(id) == null);
        assertEquals(null, forms.getForm(id));
        publishAsOtherNode(NotificationType.FormAppReload, new ArrayList<Object>(java.util.Arrays.asList(FormCache.FormCacheType.Form_init, id)));
        waitFor(() -> forms.getForm(id) != null);
        assertEquals(name, forms.getForm(id).getFormName());
    }

    /** the notifications this node published (those of a batch one by one) until one is found, in 10 s */
    private static Notification heardFrom(java.util.function.Predicate<Notification> wanted) throws Exception {
        for (RedisNotification n; (n = heard.poll(10, TimeUnit.SECONDS)) != null;) {
            for (Object o : n.getType() == NotificationType.BatchNotification ? (List<?>) n.getContent()
                    : java.util.Collections.singletonList(n)) {
                if (wanted.test((Notification) o)) {
                    return (Notification) o;
                }
            }
        }
        return null;
    }

    @Test
    public void aCycleSendSavedHereIsKeptInTheDatabaseForTheOtherNodesAndTheNextStart() throws Exception {
        String name = "h43cycle" + System.currentTimeMillis() % 100000000L;
        FormDesigner.open(name, 1, "title");
        FormDesigner.bindFlowTemplate(name, "H43-" + name, com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml(), "cycleState", "1",
                "cycleSender", "Member|" + AppContext.currentUserId(), "cycleType", "day", "cycleMonth", "1", "cycleOrder", "1",
                "cycleDay", "1", "cycleWeek", "1", "cycleHour", "9", "cycleStartDate", "", "cycleEndDate", "");
        MockHttpServletRequest bind = RunningProgram.request("GET", "/form/bindDesign.do", "method", "index");
        RunningProgram.call(bind);
        String job = "FormBind_JobName_" + ((com.rentedex.ctp.form.bean.FormBean) bind.getAttribute("formBean")).getBind().getFlowTemplateList().get(0).getId();
        FormDesigner.save(name);
        // in the job tables the code reads (QuartzHelper: JK_*)
        assertEquals(1, com.rentedex.ctp.common.quartz.QuartzHelper.getInstance().getJobDetails("FormBind_GroupName", job).size());
        // this node's scheduler checks in there as a node of the Quartz cluster
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select INSTANCE_NAME from JK_SCHEDULER_STATE where INSTANCE_NAME = ?",
                    com.rentedex.ctp.common.quartz.QuartzListener.getScheduler().getSchedulerInstanceId());
            assertEquals(1, agent.resultSetToList().size());
        } finally {
            agent.close();
        }
        // the scheduler that the other node's start (or this node's next one) builds from the same file finds the job and
        // its time; started, it would share the job with this node's scheduler (a Quartz cluster on those tables)
        Properties file = com.rentedex.ctp.common.config.PropertiesLoader.load(new com.rentedex.ctp.common.file.model.CtpLocalFile(
                AppContext.getCfgHome().getAbsolutePath() + "/base/quartz-cluster.properties"));
        file.setProperty("org.quartz.scheduler.instanceName", "h43OtherNode");
        org.quartz.Scheduler other = new org.quartz.impl.StdSchedulerFactory(file).getScheduler();
        try {
            assertEquals("formBindQuartzJob", other.getJobDetail(job, "FormBind_GroupName").getJobDataMap()
                    .getString(com.rentedex.ctp.common.quartz.QuartzHolder.QUARTZ_JOB_CLASS_NAME));
            assertNotNull(other.getTrigger(job, "FormBind_GroupName").getNextFireTime());
        } finally {
            other.shutdown();
        }
    }

    /** a request served as web.xml serves it on a node: through the session filter (springSessionRepositoryFilter, which
     *  keeps the session in Redis), the session named by its cookie, whose new value the answer may set */
    private static MockHttpServletResponse viaSessionFilter(MockHttpServletRequest request, String[] cookie) throws Exception {
        if (sessionFilter == null) {
            sessionFilter = new org.springframework.session.web.http.CTPDelegatingFilterProxy();
            sessionFilter.init(new org.springframework.mock.web.MockFilterConfig(RunningProgram.servletContext, "springSessionRepositoryFilter"));
        }
        if (cookie[0] != null) {
            request.setCookies(new javax.servlet.http.Cookie("SESSION", cookie[0]));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        sessionFilter.doFilter(request, response, (req, res) -> RunningProgram.servlet.service(req, res));
        if (response.getCookie("SESSION") != null) {
            cookie[0] = response.getCookie("SESSION").getValue();
        }
        return response;
    }

    private static javax.servlet.Filter sessionFilter;

    @Test
    public void eachDesignerTabKeepsItsChangeToTheFormsSaveWhenTheSessionIsKeptInRedis() throws Exception {
        String name = "h48cbind" + System.currentTimeMillis() % 100000000L;
        RestProgram.start();
        String fileId = FormDesigner.upload(name + ".xsn", FormDesigner.template("title", "amount"));
        String[] cookie = {null};
        viaSessionFilter(RunningProgram.request("POST", "/main.do", "method", "login", "login_username", "admin1", "login_password", "123456"), cookie);
        viaSessionFilter(RunningProgram.request("GET", "/form/formDesign.do", "method", "index", "fileId", fileId, "formType", "1"), cookie);
        // the form being edited is an attribute of the session's hash in Redis (DB 15), which each request reads afresh
        StatefulRedisConnection<String, String> c = redis.connect(io.lettuce.core.RedisURI.create("redis://127.0.0.1:6379/15"));
        try {
            assertTrue(c.sync().hkeys("spring:session:sessions:" + cookie[0]).stream().anyMatch(k -> k.startsWith("sessionAttr:CURRENT_EDIT_FORM_")));
        } finally {
            c.close();
        }
        viaSessionFilter(RunningProgram.request("GET", "/form/bindDesign.do", "method", "index"), cookie);
        java.util.Map<String, String> set = new java.util.LinkedHashMap<String, String>();
        set.put("subject", name);
        set.put("templateNumber", "H48C-" + name);
        set.put("process_xml", com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml());
        viaSessionFilter(RunningProgram.request("POST", "/form/bindDesign.do", "method", "saveFlowTemplate", "_json_params",
                com.rentedex.ctp.util.json.JSONUtil.toJSONString(java.util.Collections.singletonMap("templateNameSet", set))), cookie);
        // the trigger and report tabs change the form being edited in place, as the bind tab does
        viaSessionFilter(RunningProgram.request("GET", "/form/triggerDesign.do", "method", "index"), cookie);
        viaSessionFilter(RunningProgram.request("POST", "/form/triggerDesign.do", "method", "saveTrigger", "_json_params",
                "{\"triggerSet\":{\"id\":\"\",\"name\":\"t1\",\"state\":\"1\",\"triggerType\":\"1\",\"conditionState\":\"22\","
                + "\"condition\":\"\"},\"actionTable\":[{\"actionType\":\"message\",\"msgContent\":\"m1\",\"messageMem\":\"Role|Sender\"}]}"), cookie);
        MockHttpServletRequest page = RunningProgram.request("GET", "/report/reportDesign.do", "method", "index");
        viaSessionFilter(page, cookie);
        java.util.regex.Matcher view = java.util.regex.Pattern.compile("id='view0' value='(-?\\d+)'.*?<option value='(-?\\d+)'")
                .matcher(String.valueOf(page.getAttribute("content")));
        assertTrue(view.find());
        viaSessionFilter(RunningProgram.request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params",
                "[{\"reportName\":\"r1\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"gent\":\"1\",\"view0\":\"" + view.group(1)
                + "\",\"showAuth0\":\"" + view.group(2) + "\",\"reportHeadHidden\":\"field0001\",\"reportHeadNewTitleHidden\":\"title\","
                + "\"reportHeadDateTypeHidden\":\"\",\"showDataListHidden\":\"field0002\",\"showDataListNewTitleHidden\":\"amount\","
                + "\"showDataListStaticsTypeHidden\":\"sum\",\"columntype\":\" \",\"formattype\":\" \",\"formulastr\":\" \",\"enumchange\":\" \"}]"), cookie);
        assertNotNull(viaSessionFilter(RunningProgram.request("POST", "/form/formDesign.do", "method", "save4design", "state", "2"), cookie)
                .getRedirectedUrl());
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select subject from ctp_template where templete_number = ?", "H48C-" + name);
            assertEquals(1, agent.resultSetToList().size());
            agent.execute("select TRIGGER_INFO from form_definition where NAME = ?", name);
            assertTrue(String.valueOf(agent.resultSetToList().get(0)).contains("t1"));
            agent.execute("select r.NAME from REPORT_DEFINITION r join form_definition f on r.FORM_ID = f.ID where f.NAME = ?", name);
            assertEquals(1, agent.resultSetToList().size());
        } finally {
            agent.close();
        }
    }

    @Test
    public void aLanguageValueSavedOnOneNodeIsShownOnTheOthers() throws Exception {
        RunningProgram.asAdmin();
        heard.clear();
        final long id = -7430000000000L - System.nanoTime() % 1000000000L;
        ajax("dataI18nManager", "batchSave", "[\"[{\\\"id\\\":\\\"" + id
                + "\\\",\\\"name\\\":\\\"n\\\",\\\"category\\\":\\\"100\\\",\\\"text\\\":\\\"A\\\",\\\"zh_CN\\\":\\\"h43\\\"}]\"]");
        // this node tells the others the id it saved, which their copy of the cache takes
        Notification told = heardFrom(n -> n.getType() == NotificationType.CacheChanged
                && ((CacheNotification) n.getContent()).getValue() instanceof com.rentedex.ctp.component.cache.CanalMap.UpdateEntry
                && ((com.rentedex.ctp.component.cache.CanalMap.UpdateEntry<?>) ((CacheNotification) n.getContent()).getValue()).getAddDatas().contains(id));
        assertNotNull("the saved value was not announced to the other nodes", told);
        // and takes theirs: the other node removes it, then saves it again
        com.rentedex.ctp.component.cache.CanalMap.UpdateEntry<Long> removed = new com.rentedex.ctp.component.cache.CanalMap.UpdateEntry<Long>();
        removed.addRemoveDatas(id);
        CacheNotification change = (CacheNotification) told.getContent();
        java.io.Serializable added = change.getValue();
        change.setValue(removed);
        publishAsOtherNode(NotificationType.CacheChanged, change);
        final java.util.concurrent.Callable<Object> shown = () -> {
            MockHttpServletRequest page = RunningProgram.request("GET", "/datai18n.do", "method", "singleSet", "dataI18nID", String.valueOf(id));
            RunningProgram.call(page);
            return page.getAttribute("existedLocales");
        };
        waitFor(() -> "{}".equals(shown.call()));
        assertEquals("{}", shown.call());
        change.setValue(added);
        publishAsOtherNode(NotificationType.CacheChanged, change);
        waitFor(() -> "{\"zh_CN\":\"h43\"}".equals(shown.call()));
        assertEquals("{\"zh_CN\":\"h43\"}", shown.call());
    }

    @Test
    public void aNewNodesPullOfTheOnlineUsersIsAnsweredWithThem() throws Exception {
        final Long admin1 = ((User) RunningProgram.login("admin1", "123456").getAttribute("com.rentedex.current_user")).getId();
        heard.clear();
        // what a new node's start publishes (NotificationListenerRegistry.init)
        publishAsOtherNode(NotificationType.PullAllOnlineUser, null);
        Notification push = heardFrom(n -> n.getType() == NotificationType.PushAllOnlineUser);
        assertNotNull("the pull was not answered", push);
        boolean named = false;
        for (Object o : (List<?>) push.getContent()) {
            named |= admin1.equals(((NotificationOnlineUser) o).getInternalId());
        }
        assertTrue(named);
    }

    @Test
    public void aLogoutOfASessionWhoseLoginInfoTheOtherNodeRemovedFindsNone() throws Exception {
        // the other node removes the login info from the shared cache before its UserLogout reaches this one
        MockHttpSession session = RunningProgram.login("admin1", "123456");
        java.util.Map<com.rentedex.ctp.common.constants.Constants.login_sign, String> sessions = new java.util.HashMap<com.rentedex.ctp.common.constants.Constants.login_sign, String>();
        sessions.put(com.rentedex.ctp.common.constants.Constants.login_sign.pc, "h43-gone-session");
        assertTrue(com.rentedex.ctp.login.online.LoginInfoUtil.getLoginInfos(sessions).isEmpty());
        sessions.put(com.rentedex.ctp.common.constants.Constants.login_sign.pc, session.getId());
        assertEquals(1, com.rentedex.ctp.login.online.LoginInfoUtil.getLoginInfos(sessions).size());
    }

    private static MockHttpServletRequest settingsPage(String method, String... params) throws Exception {
        MockHttpServletRequest request = RunningProgram.request("POST", "/microService.do", params);
        request.addParameter("method", method);
        assertEquals("/WEB-INF/jsp/ctp/common/serverconfig/unite_config.jsp", RunningProgram.call(request).getForwardedUrl());
        return request;
    }

    @SuppressWarnings("unchecked")
    private static String platformValue(MockHttpServletRequest page, String key, boolean defaultValue) {
        for (PlatformConfigItem i : ((java.util.Map<String, List<PlatformConfigItem>>) page.getAttribute("configMap")).get("2")) {
            if (key.equals(i.getKey())) {
                return defaultValue ? i.getDefaultValue() : i.getValue();
            }
        }
        return null;
    }

    @Test
    public void thePlatformSettingsPageSavesAndReadsBack() throws Exception {
        // the settings a micro-service publishes at its start (PlatformConfigUtil.reportLocalConfig) for app id 2
        List<PlatformConfigItem> items = new ArrayList<PlatformConfigItem>();
        PlatformConfigItem item = new PlatformConfigItem();
        item.setKey("g37.report.timeout");
        item.setDefaultValue("30");
        item.setDescription("g37 timeout");
        items.add(item);
        RedisHandler.getConfigRedisTemplate().opsForHash().put("Platform:Config:2", "Data", items);
        RedisHandler.getConfigRedisTemplate().opsForHash().put("Platform:Config:2", "ModifyTime", -1L);

        RunningProgram.asAdmin();
        assertEquals("30", platformValue(settingsPage("getPlatformConfig"), "g37.report.timeout", true));
        MockHttpServletRequest save = settingsPage("updatePlatformConfig", "2-g37.report.timeout", "45",
                "x-g37.report.timeout", "99");
        assertEquals("1", save.getAttribute("save_flag"));
        assertEquals("45", platformValue(save, "g37.report.timeout", false));
        assertEquals("45", platformValue(settingsPage("getPlatformConfig"), "g37.report.timeout", false));
        assertTrue(((Long) RedisHandler.getConfigRedisTemplate().opsForHash().get("Platform:Config:2", "ModifyTime")) > 0);
    }
    @Test
    public void theDataTransferSettingsShowTheVersionsAndReachForTheService() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletRequest page = RunningProgram.request("GET", "/microService.do", "method", "getDataTransferCofig");
        assertEquals("/WEB-INF/jsp/ctp/common/serverconfig/datatransfer.jsp", RunningProgram.call(page).getForwardedUrl());
        assertEquals("V7.1SP1", page.getAttribute("mainDBVersion"));
        assertEquals(Boolean.FALSE, page.getAttribute("isSameVersion"));
        assertEquals("127.0.0.1", page.getAttribute("serverIp"));
        // the data-transfer service (services_config.properties: 127.0.0.1) does not answer here
        MockHttpServletRequest upgrade = RunningProgram.request("GET", "/microService.do", "method", "upgradeSlaveDatabase");
        RunningProgram.call(upgrade);
        assertEquals("menu.system.service.datatransfer.connect.fail", upgrade.getAttribute("showMsg"));
        // the port is required
        try {
            RunningProgram.call(RunningProgram.request("POST", "/microService.do", "method", "updateDataTransferCofig", "flag", "off"));
            org.junit.Assert.fail();
        } catch (Exception e) {
            assertTrue(String.valueOf(e), e instanceof NumberFormatException || e.getCause() instanceof NumberFormatException);
        }
    }
}
