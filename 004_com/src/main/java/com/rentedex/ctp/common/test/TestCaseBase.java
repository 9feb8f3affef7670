/*
 * Boots the application for JUnit tests from paths relative to the working directory, so tests
 * must run from the project root. setUpBeforeClass binds a MySQL data source under a JNDI name,
 * using the URL from the "dsurl" system property, and then calls init. init configures log4j and
 * the config home, then calls initBeforeSpring reflectively. It then gathers Spring XML files from
 * etc, the cfgHome spring folder and each plugin's spring folder, and builds the shared context in
 * ctx. After that it calls initAfterSpring and places a dummy user in the thread context if none
 * is set. The remaining helpers expose beans, heap usage and multithreaded runs of a TestRunnable.
 */
package com.rentedex.ctp.common.test;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.ThreadCacheFactory;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.spring.CTPFileSystemXmlApplicationContext;
import com.rentedex.v3x.common.authenticate.domain.User;

import java.io.File;
import java.io.FileFilter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.parsers.FactoryConfigurationError;

import net.sourceforge.groboutils.junit.v1.MultiThreadedTestRunner;
import net.sourceforge.groboutils.junit.v1.TestRunnable;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.After;
import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class TestCaseBase {

	/**
	 * Shared by every test class in the JVM; init closes the previous context and replaces it.
	 */
	protected static ApplicationContext ctx;
	private static final Logger logger = Logger.getLogger(TestCaseBase.class);

	/**
	 * This method carries no JUnit annotation, so it runs only if a subclass calls or annotates
	 * it, and each call rebuilds the whole Spring context.
	 */
	public void setUp() throws Exception {
		logger.info("setUp");
		init();
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
        try
        {
            // These properties must be set before the InitialContext is created, because the
            // naming factory is read at construction.
            System.setProperty("java.naming.factory.initial", "org.apache.naming.java.javaURLContextFactory");//模拟实现自己的context
            System.setProperty("java.naming.factory.url.pkgs", "org.apache.naming");
            InitialContext ic = new InitialContext();
            // The "jdbc" subcontext is created before the "jdbc/ctpDataSource" name is bound under
            // it. Any NamingException is only logged, and init still runs.
            ic.createSubcontext("jdbc");
            MysqlDataSource ds = new MysqlDataSource();
            ds.setURL(System.getProperty("dsurl"));
            ic.bind("jdbc/ctpDataSource", ds);
        }
        catch(NamingException ex)
        {
        	logger.error(ex.getLocalizedMessage(), ex);
        }

		logger.info("setUpBeforeClass");
		
		init();
	}

	public static void init() throws FactoryConfigurationError {
		DOMConfigurator.configure(new File(
				"etc/log4jcfg-junit.xml").getAbsolutePath());
		
		// This first init, with a null context, sets the config home that AppContext.getCfgHome
		// returns later, at the context build and in CTPFileSystemXmlApplicationContext's
		// constructor.
		AppContext.init(null, new File("WebContent/WEB-INF/cfgHome"));
		String rootPath = (new File("WebContent")).getAbsolutePath();
		SystemProperties.getInstance().put(
				SystemProperties.CONFIG_APPLICATION_ROOT_KEY, rootPath);
		System.setProperty(
				SystemProperties.CONFIG_APPLICATION_ROOT_KEY, rootPath);
        Method initBeforeSpringMethod = null;
        String result = null;
        try {
            initBeforeSpringMethod = systemLoaderClass.getMethod("initBeforeSpring", ServletContext.class);
            // initBeforeSpring is invoked statically with a null ServletContext. Any failure,
            // including a missing method, is wrapped in an InfrastructureException and aborts
            // init.
            result = ((String)initBeforeSpringMethod.invoke(null, new Object[]{null}));
        } catch(Exception e){
            logger.error("initBeforeSpring:", e);
            throw new InfrastructureException(e);
        }

		File springPath = new File("WebContent/WEB-INF/cfgHome/spring");
		springPath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String fname = f.getName();
				// 过滤掉目录、spring-default、controller文件
				if (f.isDirectory() || fname.startsWith("spring-default")
						|| fname.indexOf("controller") != -1) {
					return false;
				}
				return true;

			}
		});
		String envFlag = "RentedexUT";
		// If the RentedexUT property is set to any value, spring-default-junit-test.xml is used
		// instead.
		String sprintln_junit = System.getProperty(envFlag) == null ? "spring-default-junit.xml"
				: "spring-default-junit-test.xml";
		List pList = new ArrayList(); // 存放xml路径的list.
		// The junit default file is placed first, so every file found afterwards is listed and
		// read after it.
		pList.add("etc/" + sprintln_junit);
		findSpringFiles(springPath, pList);
		try {
            // getInstance is invoked statically and getPluginDefinitions is called on its result.
            // Each plugin's "spring" subfolder is then scanned; a missing folder contributes
            // nothing.
            Method getInstanceMethod = pluginSystemInitClass.getMethod("getInstance");
            Object pluginSystem = getInstanceMethod.invoke(null, null);
            Method initMethod = pluginSystemInitClass.getMethod("getPluginDefinitions");
			List<PluginDefinition> plugins = (List)initMethod.invoke(pluginSystem, null);
			for (PluginDefinition plugin : plugins) {
				findSpringFiles(new File(plugin.getPluginFoler(), "spring"),
						pList);
			}
		} catch (Exception e) {
			logger.error("getPluginDefinitions", e);
			throw new InfrastructureException(e);
		}
		
		String[] paths = (String[]) pList.toArray(new String[pList.size()]);
		// ctx is null on the first run, so there is nothing to close. On later runs the old
		// context is closed before being replaced.
		if (ctx instanceof ConfigurableApplicationContext) {
			((ConfigurableApplicationContext) ctx).close();
		}
		// Passing true refreshes at once, loading every listed file and creating the singletons.
		ctx = new CTPFileSystemXmlApplicationContext(paths, true);
		AppContext.init(ctx, AppContext.getCfgHome());
		for (String path : paths) {
			logger.info("test case 初始化如下路径的spring：" + path);
		}
        try {
            Method initAfterSpringMethod = systemLoaderClass
                    .getMethod("initAfterSpring", ServletContext.class, ApplicationContext.class);
            initAfterSpringMethod.invoke(null, new Object[] { null, ctx });
        } catch(Exception e){
            logger.error("initAfterSpring", e);
            throw new InfrastructureException(e);
        }

		// The dummy user is added only when the current thread has no user.
		Object user = AppContext.getCurrentUser();
		if (user == null) {
			User vuser = initDummyUser();
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", vuser);
		}
	}

	/**
	 * Uses Digester to create a User for the root element userCtx and copy the attributes of the
	 * userCtx/user element onto same-named properties. If the file is missing, it prints the path
	 * and throws.
	 */
	private static User initDummyUser() {
		User u = null;
		File userCtxFile = new File("WebContent/WEB-INF/cfgHome/base/userCtx_dev.xml");
		if (userCtxFile.exists() && userCtxFile.isFile()) {
			Digester digester = new Digester();
			digester.setValidating(false);
			digester.addObjectCreate("userCtx", User.class);
			digester.addSetProperties("userCtx/user");
			try {
				u = (User) digester.parse(userCtxFile);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				throw new InfrastructureException(e);
			}
		} else {
			System.out
					.println("User context configuration does not existes: "
							+ userCtxFile.getAbsolutePath());
			throw new InfrastructureException();
		}
		return u;
	}

	/**
	 * Appends the absolute path of each plain file in path, skipping directories, names starting
	 * with spring-default and names containing controller.
	 */
	private static void findSpringFiles(final File path, List pList) {
		logger.info("加载插件spring：" + path.getName());

		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String fname = f.getName();
				// 过滤掉目录、spring-default、controller文件
				if (f.isDirectory() || fname.startsWith("spring-default")
						|| fname.indexOf("controller") != -1) {
					logger.info("该文件不加载：" + fname);
					return false;
				}
				logger.info("加载：" + fname);
				return true;
			}
		});
		// listFiles returns null for a missing folder or a non-directory, and the loop then adds
		// nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			String abPath = files[i].getAbsolutePath();
			// Example: "/home/a/x.xml" becomes "//home/a/x.xml", and getResourceByPath strips one
			// slash to give "/home/a/x.xml" back. A path such as "C:\a\x.xml" is left unchanged.
			if(abPath != null && abPath.startsWith("/")){
				abPath = "/" + abPath; //再补一个斜杠，getResourceByPath会去掉开头的一个
			}
			pList.add(abPath);
		}
	}
	
	@After
	public void tearDown() throws Exception {
		// Resets the thread cache after each test so that cached data does not carry into the next
		// test.
		ThreadCacheFactory.reset();
	}

	/**
	 * ctx is set only by init, so this requires init to have run first.
	 */
	public static Object getBean(String beanId) {
		return ctx.getBean(beanId);
	}

	/*** 内存监控 ****/
	public static void memoryStatus() {
		System.out.println("HeapMemory:"
				+ ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
	}

	/**
	 * The same runner instance fills every slot, so all runnerCount threads share its state. The
	 * group runs times rounds in sequence, and a failed round is logged without stopping later
	 * rounds. Null or non-positive arguments do nothing.
	 */
	public static void execute(TestRunnable runner, int runnerCount, int times) {
		if (runner == null || runnerCount <= 0 || times <= 0) {
			return;
		}
		TestRunnable[] trs = new TestRunnable[runnerCount];
		for (int i = 0; i < runnerCount; i++) {
			trs[i] = runner;
		}

		MultiThreadedTestRunner mttr = new MultiThreadedTestRunner(trs);
		for (int i = 0; i < times; i++) {
			try {
				mttr.runTestRunnables();
			} catch (Throwable e) {
				System.out
						.println(Thread.currentThread().getId() + " failed!");
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/***
	 * TestRunnable excute to test
	 * 
	 * @param runner
	 *            runnable
	 * @param runnerCount
	 *            thread count
	 * @param timeout
	 *            a test run should consume.
	 * @throws Throwable
	 *             if a runner fails or the timeout is exceeded.
	 */
	public static void execute(TestRunnable runner, int runnerCount, long timeout)
			throws Throwable {
		// Unlike the other overload, this runs a single round and lets failures and timeouts
		// propagate to the caller.
		if (runner == null || runnerCount <= 0) {
			return;
		}
		TestRunnable[] trs = new TestRunnable[runnerCount];
		for (int i = 0; i < runnerCount; i++) {
			trs[i] = runner;
		}

		MultiThreadedTestRunner mttr = new MultiThreadedTestRunner(trs);
		mttr.runTestRunnables(timeout);
	}
	
    /**
     * Both classes are resolved through MclclzUtil.ioiekc when TestCaseBase is initialized, before
     * any static method runs, and are used only through reflection in init.
     */
    @SuppressWarnings("rawtypes")
    private static final Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");
    private static final Class systemLoaderClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.init.SystemLoader");
}
