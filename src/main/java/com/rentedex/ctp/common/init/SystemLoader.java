package com.rentedex.ctp.common.init;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationContext;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.boot.TenantInitializer;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.microserver.DataTransferServiceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 系统启动：Spring 之前读系统属性、登记 cfgHome 并给出 Spring 配置文件列表（每行一个）；
 * Spring 之后收集并运行 SystemInitializer；停止时调用它们的 destroy。
 */
public final class SystemLoader {

    private static final Log LOGGER = CtpLogFactory.getLog(SystemLoader.class);

    public static final String CONFIG_BASE_FOLDER_KEY = "ctp.base.folder";

    private static Map<String, SystemInitializer> initializers;

    private SystemLoader() {
    }

    /** @param sc 可为 null（测试时 cfgHome 已由调用者登记） */
    public static String initBeforeSpring(ServletContext sc) {
        File appRoot = getApplicationRoot(sc);
        File cfgHome = new File(appRoot, "WEB-INF/cfgHome");

        Properties props = PropertiesLoader.load(new File(cfgHome, "base/systemProperties.xml"));
        for (String key : props.stringPropertyNames()) {
            // a key of the file given to this start (-Dredis.enabled=1, a node of a cluster) takes its place
            if (System.getProperty(key) != null) {
                props.setProperty(key, System.getProperty(key));
            }
        }
        props.setProperty(SystemProperties.CONFIG_APPLICATION_ROOT_KEY, appRoot.getAbsolutePath());
        System.setProperty(SystemProperties.CONFIG_APPLICATION_ROOT_KEY, appRoot.getAbsolutePath());
        if (System.getProperty(CONFIG_BASE_FOLDER_KEY) != null) {
            // a base folder of its own (its conf names the database), e.g. the tests' src/test/base
            props.setProperty(CONFIG_BASE_FOLDER_KEY, System.getProperty(CONFIG_BASE_FOLDER_KEY));
        } else if (props.getProperty(CONFIG_BASE_FOLDER_KEY) == null) {
            props.setProperty(CONFIG_BASE_FOLDER_KEY, canonical(new File(appRoot, "../../../base")).getAbsolutePath());
        }
        SystemProperties.getInstance().init(props);
        if (System.getProperty("A8.datasource.properies.filepath") == null) {
            // the data source file of the base folder, which the data-transfer settings read by this name
            System.setProperty("A8.datasource.properies.filepath", new File(props.getProperty(CONFIG_BASE_FOLDER_KEY),
                    "conf/datasourceCtp.properties").getAbsolutePath());
        }

        AppContext.init(null, cfgHome);
        if (sc != null) {
            SystemEnvironment.setContextPath(sc.getContextPath());
        }
        if (SystemEnvironment.isSuitDeployMode()) {
            // Suit: the one tenant is named by the context path; the data source ("dataSource", routed by
            // the current tenant) is used during the Spring refresh, before TenantInitializer sets it again
            AppContext.setDefaultTenantId(SystemEnvironment.getContextPath().substring(1));
        }

        StringBuilder locations = new StringBuilder();
        for (File f : listSpringFiles(new File(cfgHome, "spring"))) {
            locations.append(f.toURI().toString()).append('\n');
        }
        LOGGER.info("Spring 配置文件：\n" + locations);
        return locations.toString();
    }

    public static void initAfterSpring(ServletContext sc, ApplicationContext ac) {
        initializers = SystemProperties.getBeansOfTypeAndSysConfig(SystemInitializer.class,
                SystemProperties.CONFIG_INITIALIZER);
        for (Map.Entry<String, SystemInitializer> e : initializers.entrySet()) {
            TenantInitializer.addInitializer(e.getKey(), e.getValue());
        }
        TenantInitializer.notifyBootFinished();
        // the languages of the system (configManager) and their resources
        ResourceLoader.initResources();
        // the versions of this database and of the "fk" second database (the data-transfer settings page)
        DataTransferServiceUtil.initialize();
    }

    public static void destroy(ServletContext sc) {
        if (initializers == null) {
            return;
        }
        List<String> names = new ArrayList<String>(initializers.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            try {
                initializers.get(names.get(i)).destroy();
            } catch (Throwable e) {
                LOGGER.error("destroy " + names.get(i), e);
            }
        }
        initializers = null;
    }

    private static File getApplicationRoot(ServletContext sc) {
        if (sc != null && sc.getRealPath("/") != null) {
            return canonical(new File(sc.getRealPath("/")));
        }
        try {
            // set by the caller (a test) before the start, as WEB-INF/cfgHome
            return canonical(AppContext.getCfgHome().getAbsoluteFile().getParentFile().getParentFile());
        } catch (InfrastructureException e) {
            // not set yet
        }
        String root = System.getProperty(SystemProperties.CONFIG_APPLICATION_ROOT_KEY);
        return canonical(new File(root != null ? root : "src/main/webapp"));
    }

    private static List<File> listSpringFiles(File springFolder) {
        File[] files = springFolder.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        List<File> result = new ArrayList<File>();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".xml")) {
                result.add(f);
            }
        }
        return result;
    }

    private static File canonical(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }
}
