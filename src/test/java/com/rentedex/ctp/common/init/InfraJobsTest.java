package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.rentedex.ctp.rest.CTPRestApplication;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.barCode.vo.BarCodeParamVo;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.fontimage.FontImageManger;
import com.rentedex.ctp.common.fontimage.FontImageUtil;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.expand.JsI18nLoader;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.initmethod.InitMethodHolder;
import com.rentedex.ctp.common.microserver.MicroServiceEnum;
import com.rentedex.ctp.common.microserver.MicroServiceManager;
import com.rentedex.ctp.common.mq.ChannelTypeEnum;
import com.rentedex.ctp.common.office.trans.AdapterFactory;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.mq.MQHandler;
import com.rentedex.ctp.common.mq.Message;
import com.rentedex.ctp.common.mq.MessageReceiver;
import com.rentedex.ctp.common.mq.TextMessage;
import com.rentedex.ctp.common.publicqrcode.manager.PublicQrCodeDataManager;
import com.rentedex.ctp.common.publicqrcode.manager.PublicQrCodeManager;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.component.cache.AdvancedCacheMapReloader;
import com.rentedex.ctp.component.cache.DefaultGroupCacheableReloader;
import com.rentedex.ctp.component.cache.generic.GenericAdvancedCacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.common.properties.CommentProperties;

/**
 * The platform's start-up jobs and controllers (spring-infra.xml) in the running program.
 */
public class InfraJobsTest {

    private static final long ADMIN = -7273032013234748168L;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static void register(String name, Object bean) {
        ((ConfigurableApplicationContext) RunningProgram.servlet.getWebApplicationContext()).getBeanFactory()
                .registerSingleton(name, bean);
        AppContext.clearBeanOfTypeCache();
    }

    private static JdbcTemplate db() {
        return new JdbcTemplate(RunningProgram.<DataSource>bean("dataSource"));
    }

    public static class Counter {
        final AtomicInteger calls = new AtomicInteger();

        public void touch() {
            calls.incrementAndGet();
        }
    }

    @Test
    public void initMethodsRunTheNamedBeanMethodsOnce() {
        Counter counter = new Counter();
        register("infraCounter", counter);
        InitMethodHolder.getInstance().addInitBean("infraCounter|touch");
        InitMethodHolder.getInstance().addInitBean("infraCounter|missing");
        RunningProgram.<SystemInitializer>bean("initMethodAbstractSystemInitializer").initialize();
        assertEquals(1, counter.calls.get());
        assertTrue(InitMethodHolder.getInstance().getInitBean().isEmpty());
    }

    @Test
    public void startupSqlRunsTheScriptsOfStartupSql() throws Exception {
        // without a licence the product edition is unknown: the scripts of startup/sql run, runonce does not
        File dir = new File(AppContext.getCfgHome(), "startup/sql");
        dir.mkdirs();
        File script = new File(dir, "default_infra.properties");
        Files.write(script.toPath(), ("CREATE TABLE IF NOT EXISTS infra_startup_probe (id INT);\n"
                + "INSERT INTO infra_startup_probe VALUES (7);\n").getBytes(StandardCharsets.UTF_8));
        // the data source the host names in JNDI
        SimpleNamingContextBuilder jndi = new SimpleNamingContextBuilder();
        jndi.bind("java:comp/env/jdbc/ctpDataSource", RunningProgram.bean("dataSource"));
        jndi.activate();
        try {
            RunningProgram.<SystemInitializer>bean("startupSQLSystemInitializer").initialize();
            assertEquals(Integer.valueOf(1),
                    db().queryForObject("SELECT COUNT(*) FROM infra_startup_probe WHERE id = ?", Integer.class, 7));
        } finally {
            jndi.deactivate();
            script.delete();
            db().execute("DROP TABLE IF EXISTS infra_startup_probe");
        }
    }

    @Test
    public void anIndexedLocalCacheTakesPutsAfterItWasCleared() {
        GenericAdvancedCacheMap<String, String, String> cache = new GenericAdvancedCacheMap<String, String, String>("infra", "indexProbe",
                new L2CacheMapLoader_Inner<String, String, String>() {
                    public Map<String, String> loadIndexData() { return new HashMap<String, String>(); }
                    public boolean hasIndex() { return true; }
                    public int getL2CacheSize() { return 10; }
                    public boolean supportIndexConvert() { return true; }
                    public String convertToIndex(String value) { return value; }
                }, false);
        cache.clear();
        cache.put("a", "A");
        assertEquals("A", cache.get("a"));
    }

    @Test
    public void cacheReloaderIndexesTheReloaderBeansByCacheName() {
        register("infraReloader", new AdvancedCacheMapReloader("infra:probe", "Probe"));
        DefaultGroupCacheableReloader reloader = RunningProgram.bean("defaultGroupCacheableReloader");
        reloader.initialize();
        assertEquals("Probe", reloader.getNamingMap().get("infra:probe"));
    }

    @Test
    public void microServicesGetARegistCodeAndAWrongCodeIsRefused() throws Exception {
        MicroServiceManager manager = RunningProgram.bean("microServiceManager");
        ConfigManager configManager = RunningProgram.bean("configManager");
        for (MicroServiceEnum service : MicroServiceEnum.values()) {
            assertNotNull(configManager.getConfigItem("MicroServiceRegistCode", service.name()));
        }
        CommentProperties properties = new CommentProperties();
        properties.setProperty("regist.code", "wrong");
        try {
            manager.regist(MicroServiceEnum.FILE_SERVICE.name(), properties);
            fail();
        } catch (BusinessException e) {
            assertEquals("403", e.getCode());
        }
        properties.setProperty("regist.code", manager.getRegistCode(MicroServiceEnum.FILE_SERVICE.name()));
        assertNotNull(manager.regist(MicroServiceEnum.FILE_SERVICE.name(), properties));
    }

    @Test
    public void embeddedMqDeliversAQueueMessage() throws Exception {
        final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
        MQHandler.subscribe(ChannelTypeEnum.QUEUE, "infraProbe", new MessageReceiver() {
            @Override
            public void process(Message message) {
                got.offer(((TextMessage) message).getText());
            }
        });
        MQHandler.sendQueueTextMessage("infraProbe", "k", "hello");
        assertEquals("hello", got.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void quartzJobProxyRunsTheJobBeanWithItsParameters() throws Exception {
        final BlockingQueue<Map<String, String>> got = new ArrayBlockingQueue<Map<String, String>>(1);
        register("infraQuartzJob", new QuartzJob() {
            @Override
            public void execute(Map<String, String> parameters) {
                got.offer(parameters);
            }
        });
        QuartzHolder.newQuartzJob("infraProbeJob", new Date(), "infraQuartzJob", Collections.singletonMap("a", "1"));
        Map<String, String> parameters = got.poll(20, TimeUnit.SECONDS);
        assertNotNull(parameters);
        assertEquals("1", parameters.get("a"));
    }

    @Test
    public void fontImageIsDrawnForAMember() throws Exception {
        String path = RunningProgram.<FontImageManger>bean("fontImageManager").getFontImagePathForStaffName(ADMIN, 200);
        // the name is the md5 of the shown letters and the width
        assertEquals(SystemEnvironment.getContextPath() + "/fontimage/person/"
                + FontImageUtil.getMd5(FontImageUtil.getShowFontsForMember("System administrator") + 200) + ".png", path);
    }

    @Test
    public void publicQrCodeIsSavedAndItsDataManagerFound() throws Exception {
        PublicQrCodeDataManager data = new PublicQrCodeDataManager() {
            public String getCategory() {
                return "infraProbe";
            }

            public String getName() {
                return "probe";
            }

            public String getH5Url(Long objectId, Map<String, String> pm) {
                return null;
            }

            public boolean canUse(Long objectId, Map<String, String> pm) {
                return true;
            }
        };
        register("infraQrData", data);
        PublicQrCodeManager manager = RunningProgram.bean("publicQrCodeManager");
        ((SystemInitializer) manager).initialize();
        assertSame(data, manager.getPublicQrCodeDataManager("infraProbe"));
        long objectId = System.nanoTime();
        assertNotNull(manager.createPublicQrCode("infraProbe", objectId, 1L, Collections.singletonMap("x", "y"),
                new BarCodeParamVo()));
        assertEquals(1, manager.getPublcQrCodeByObjectId(objectId).size());
    }

    @Test
    public void cmpProxyAnswersWithoutParameters() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/rentedexCMP.do"));
        String json = URLDecoder.decode(URLDecoder.decode(response.getContentAsString(), "utf-8"), "utf-8");
        assertTrue(json, json.contains("\"success\":true") && json.contains("无返回结果！"));
    }

    @Test
    public void recompressAnswersSuccess() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", "/compress.do", "method", "recompress"));
        assertEquals("Success!", response.getContentAsString());
    }

    @Test
    public void restAnswersItsWadl() throws Exception {
        MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
        config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
        ServletContainer rest = new ServletContainer();
        rest.init(config);
        try {
            MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "GET", "/rentedex/rest/application.wadl");
            request.setContextPath("/rentedex");
            request.setServletPath("/rest");
            request.setPathInfo("/application.wadl");
            MockHttpServletResponse response = new MockHttpServletResponse();
            rest.service(request, response);
            assertEquals(response.getContentAsString(), 200, response.getStatus());
            assertTrue(response.getContentAsString().contains("orgAccounts"));
        } finally {
            rest.destroy();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void i18nResourceEditorSavesAndShowsTheValuesOfAKey() throws Exception {
        RunningProgram.asAdmin();
        RunningProgram.call(RunningProgram.request("POST", "/i18NResource.do", "method", "saveResourceModify",
                "key", "infra.probe", "cnValue", "cn", "twValue", "tw", "enValue", "en"));
        MockHttpServletRequest request = RunningProgram.request("GET", "/i18NResource.do", "method", "getResourceModify",
                "key", "infra.probe");
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals("/WEB-INF/jsp/ctp/view/operationcenter/i18n/modifyi18n.jsp", response.getForwardedUrl());
        Map<String, Object> values = (Map<String, Object>) request.getAttribute("ffmyfrm");
        // the languages of the start rows: Chinese
        assertEquals("cn", values.get("cnValue"));
    }

    @Test
    public void aSavedLanguageValueKeepsTheOtherValuesOfItsFile() throws Exception {
        // the custom file of the key's module (the keys of no module: i18n/null) already holds a value
        File custom = new File(SystemEnvironment.getPartitionPublicFolder(), "i18n/null/custom_en.properties");
        custom.getParentFile().mkdirs();
        Files.write(custom.toPath(), "infra.kept=kept\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            RunningProgram.asAdmin();
            RunningProgram.call(RunningProgram.request("POST", "/i18NResource.do", "method", "saveResource",
                    "locale", "en", "key", "infra.saved", "value", "saved"));
            String text = new String(Files.readAllBytes(custom.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("infra.saved=saved"));
            assertTrue(text, text.contains("infra.kept=kept"));
        } finally {
            custom.delete();
        }
    }

    @Test
    public void dataTransferPagesRefuseAUserWhoIsNoSystemAdministrator() throws Exception {
        User user = new User();
        user.setId(1L);
        user.setLoginName("someone");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
        try {
            RunningProgram.call(RunningProgram.request("GET", "/microService.do", "method", "getDataTransferCofig"));
            fail();
        } catch (ServletException e) {
            assertEquals("invalid_resource_code", ((BusinessException) e.getCause()).getCode());
        }
    }

    @Test
    public void officeConversionFindsThePrintCopyInItsCache() throws Exception {
        OfficeTransManager manager = RunningProgram.bean("officeTransManager");
        File ok = new File(manager.getOfficeTransCacheFolder(), "20261219/77_p/OK");
        assertFalse(manager.isExistPrintCache(77L, "20261219"));
        ok.getParentFile().mkdirs();
        ok.createNewFile();
        try {
            RunningProgram.asAdmin();
            MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName",
                    "officeTransManager", "managerMethod", "isExistPrintCache", "arguments", "[77,\"20261219\"]"));
            assertEquals("true", response.getContentAsString());
            assertFalse(manager.isExist(77L, "20261219"));
        } finally {
            ok.delete();
        }
        // without the conversion plug-ins of a licence: the empty adapter, which converts nothing
        assertFalse(AdapterFactory.getInstance().getConfig().isAvailable());
    }

    @Test
    public void jsResourcesAreLoadedWithTheirCustomValues() throws Exception {
        File def = new File(AppContext.getCfgHome(), "i18n/js_i18n_file_path_def.json");
        File dir = new File(SystemEnvironment.getApplicationFolder(), "WEB-INF/jsi18nprobe");
        File custom = new File(SystemEnvironment.getPartitionPublicFolder(), "i18n/custom_js_zh_CN");
        def.getParentFile().mkdirs();
        dir.mkdirs();
        Files.write(def.toPath(), ("{\"paths\":[{\"path\":\"/WEB-INF/jsi18nprobe\",\"module\":\"probe\","
                + "\"format\":\"-\",\"name\":\"probe_${format}.js\"}]}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "probe_zh-cn.js").toPath(),
                "var probe = {title: \"Probe\", menu: {open: 'Open'}};".getBytes(StandardCharsets.UTF_8));
        Map<String, String> customValues = new HashMap<String, String>();
        customValues.put("/WEB-INF/jsi18nprobe|probe.title", "Custom probe");
        customValues.put("/WEB-INF/jsi18nprobe|probe.unknown", "never cached");
        I18nUtil.writeCustomJs(customValues, custom);
        try {
            // ResourceLoader runs it after the file, product and custom loaders; without a licence the product
            // loader finds no product edition and the loading stops there, so it is run here as it runs there
            new JsI18nLoader(Locale.SIMPLIFIED_CHINESE).loadResource(Locale.SIMPLIFIED_CHINESE);
            ResourceInfo open = I18nResourceCacheHolder.getResourceInfo(Locale.SIMPLIFIED_CHINESE, "/WEB-INF/jsi18nprobe|probe.menu.open");
            assertEquals("Open", open.getValue());
            assertTrue(open.isJs());
            // a custom value replaces the one of the JS file; a custom key the files lack is not taken
            ResourceInfo title = I18nResourceCacheHolder.getResourceInfo(Locale.SIMPLIFIED_CHINESE, "/WEB-INF/jsi18nprobe|probe.title");
            assertEquals("Custom probe", title.getValue());
            assertEquals("custom", title.getLevelType());
            assertNull(I18nResourceCacheHolder.getResourceInfo(Locale.SIMPLIFIED_CHINESE, "/WEB-INF/jsi18nprobe|probe.unknown"));
        } finally {
            def.delete();
            def.getParentFile().delete();
            custom.delete();
            new File(dir, "probe_zh-cn.js").delete();
            dir.delete();
        }
    }

    @Test
    public void jsResourcesAfterACommentAndANestedObjectKeepTheirKeys() throws Exception {
        File def = new File(AppContext.getCfgHome(), "i18n/js_i18n_file_path_def.json");
        File dir = new File(SystemEnvironment.getApplicationFolder(), "WEB-INF/jsi18nprobe");
        def.getParentFile().mkdirs();
        dir.mkdirs();
        Files.write(def.toPath(), ("{\"paths\":[{\"path\":\"/WEB-INF/jsi18nprobe\",\"module\":\"probe\","
                + "\"format\":\"-\",\"name\":\"probe_${format}.js\"}]}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "probe_zh-cn.js").toPath(), ("var probe = {\n    // the probe's words\n"
                + "    sub: {first: 'First'},\n    after: 'After'\n};").getBytes(StandardCharsets.UTF_8));
        try {
            new JsI18nLoader(Locale.SIMPLIFIED_CHINESE).loadResource(Locale.SIMPLIFIED_CHINESE);
            assertEquals("First", I18nResourceCacheHolder.getResourceInfo(Locale.SIMPLIFIED_CHINESE, "/WEB-INF/jsi18nprobe|probe.sub.first").getValue());
            assertEquals("After", I18nResourceCacheHolder.getResourceInfo(Locale.SIMPLIFIED_CHINESE, "/WEB-INF/jsi18nprobe|probe.after").getValue());
        } finally {
            def.delete();
            def.getParentFile().delete();
            new File(dir, "probe_zh-cn.js").delete();
            dir.delete();
        }
    }

    @Test
    public void aPageKeyFoundOnlyInTheCommonBundleTakesItsParameters() {
        MockPageContext page = new MockPageContext();
        ResourceBundle common = new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] { { "probe.h3.greeting", "Hello {0}" } };
            }
        };
        page.setAttribute("v3xCommonI18N", new LocalizationContext(common, Locale.SIMPLIFIED_CHINESE));
        assertEquals("Hello Ann", ResourceBundleUtil.getString(page, "probe.h3.greeting", "Ann"));
    }
}
