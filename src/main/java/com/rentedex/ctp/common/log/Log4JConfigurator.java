/*
 * Configures Log4j2 from a file under the config home, chosen by deploy mode, and adds per-plugin
 * file loggers at runtime. initialize initializes from the starting file and then points the
 * shared context at it. reInitialized reloads the running file and then adds the plugin loggers
 * again. addPluginLogger runs on a pool thread, parses each installed plugin's log.xml with the
 * shared Digester, and passes each entry to addLogger, which builds a rolling file appender and a
 * logger config in the context's current configuration.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.OnStartupTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.tools.ant.DirectoryScanner;

/**
 * 系统日志配置管理类,log4j2
 *
 */
public class Log4JConfigurator {
    private static final Log LOG = CtpLogFactory.getLog(Log4JConfigurator.class);
    private static LoggerContext context = (LoggerContext) LogManager.getContext(false);

	/**
	 * Maps the Loggers root to an ArrayList and each Logger child to a HashMap holding name,
	 * fileName and level from the element's attributes. For example, <Logger name="a.b"
	 * fileName="ab" level="info"/> yields one map with those three entries.
	 */
	private static Digester pluinLogDigester = new Digester();
    static {
		// 构建Digester
		pluinLogDigester.setValidating(false);

		pluinLogDigester.addObjectCreate("Loggers", ArrayList.class);
		pluinLogDigester.addObjectCreate("Loggers/Logger", HashMap.class);

		pluinLogDigester.addSetNext("Loggers/Logger", "add");

		pluinLogDigester.addCallMethod("Loggers/Logger", "put", 2);
		// Parameter 0 is the literal key and parameter 1 is the attribute of the same name, so put
		// runs as put("name", value). The two rule groups below do the same for fileName and
		// level.
		pluinLogDigester.addObjectParam("Loggers/Logger", 0, "name");
		pluinLogDigester.addCallParam("Loggers/Logger", 1, "name");

		pluinLogDigester.addCallMethod("Loggers/Logger", "put", 2);
		pluinLogDigester.addObjectParam("Loggers/Logger", 0, "fileName");
		pluinLogDigester.addCallParam("Loggers/Logger", 1, "fileName");

		pluinLogDigester.addCallMethod("Loggers/Logger", "put", 2);
		pluinLogDigester.addObjectParam("Loggers/Logger", 0, "level");
		pluinLogDigester.addCallParam("Loggers/Logger", 1, "level");
	}
    
    /**
	 * Returns the current systems configuration
	 *
	 * @return the current systems configuration
	 */
    public static LoggerContext getContext() {
        return context;
    }

    /**
     * 系统启动初始logger
     *
     */
    public static void initialize() {
        try {
            String filePath = "";
            if(SystemEnvironment.isSuitDeployMode()){
            	filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_starting.xml";
            }else{
            	filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_starting_kafka.xml";
            }
			initConfig(filePath);
			reloadConfig(filePath);
            LOG.info("Application logging configured");
        } catch (Exception e) {
            LOG.error(e);
        }
    }
    /**
     * 启动开发人员的日志设置
     */
    public static void startDevLog(){
    }

    /**
     * 服务器监听到文件修改后，重新载入配置文件,根据不同的环境（套装后，远程调试使用不同的配置文件）
     *
     */
    public static void reInitialized() {
        try {
        	String filePath = "";
            if(SystemEnvironment.isSuitDeployMode()){
            	filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_running.xml";
            }else{
            	filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_kafka.xml";
            }
			reloadConfig(filePath);
            // This runs after the reload because reconfiguring builds a fresh configuration from
            // the file, and that configuration holds none of the loggers added at runtime.
            addPluginLogger();
            LOG.info("logging re-configured");
        } catch (Exception e) {
            LOG.error(e);
        }
    }
    
	public static void initConfig(String filePath) throws FileNotFoundException {
		CtpLocalFile file = new CtpLocalFile(filePath);
		// The stream is closed in finally even when initialization fails; an error on close is
		// only logged at debug level.
		FileInputStream in = new FileInputStream(file);
		try {
			ConfigurationSource source = new ConfigurationSource(in, file);
			Configurator.initialize(null, source);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LOG.debug(e);
			}
		}
	}

	public static void reloadConfig(String filePath) {
		CtpLocalFile file = new CtpLocalFile(filePath);
		context.setConfigLocation(file.toURI());
		context.reconfigure();
	}

	/**
	 * 获取插件日志xml的配置文件,并配置appender.
	 */
    public static void addPluginLogger() {
		ExecutorServiceFactory.getDefaultThreadPool().submit(new Runnable() {
			public void run() {
				boolean isDirty = false;
				DirectoryScanner ds = new DirectoryScanner();
				String basedir = SystemEnvironment.getApplicationFolder() + "/WEB-INF/cfgHome/plugin";
				ds.setBasedir(basedir);
				ds.setIncludes(new String[] { "*/log.xml" });
				ds.scan();
				String[] files = ds.getIncludedFiles();
				for (String logFile : files) {
					CtpLocalFile file = new CtpLocalFile(basedir +"/"+ logFile);
					String pluginId = file.getParentFile().getName();
					if (AppContext.hasPlugin(pluginId)) {
						try {
							List<Map> l;
							// The one Digester is shared by every scan task and keeps parse state,
							// so parses are serialized on it.
							synchronized (pluinLogDigester) {
								l = (List<Map>) pluinLogDigester.parse(file);
							}
							for (Map config : l) {
								isDirty = true;
								String name = (String) config.get("name");
								String fileName = (String) config.get("fileName");
								String level = (String) config.get("level");
								addLogger(name, fileName, level);
								// Recording the level in the default map lets LogTool list this
								// logger and reset it to this level.
								Log4j2XMLConfig.getInstance().getDefaultLogMap().put(name, level);
							}
						} catch (Exception e) {
							// A bad file, or a level name that Level.valueOf rejects, stops only
							// the rest of that file; other plugin files are still processed.
							LOG.error(e.getLocalizedMessage(),e);
						}
					}
				}
				// The context is refreshed once per scan, and only when some plugin file yielded
				// an entry.
				if (isDirty) {
					context.updateLoggers();
				}
			}
		});
	}
   
	/**
	 *
	 * @param name 日志名称，fileName 文件名称，level 动态配置的级别
	 */
    private static void addLogger(String name, String fileName, String level) {
		String rootPath = SystemEnvironment.getApplicationFolder() + "/../../logs_sy";
		String fileDate = "%d{yyyy-MM-dd}";

		Configuration config = context.getConfiguration();

		//检查相同的logger是否已存在
		LoggerConfig loggerConfig = config.getLoggerConfig(name);
		// getLoggerConfig falls back to the nearest configured ancestor, such as the root config,
		// so the name check separates an exact match from that fallback. Only an exact match is
		// skipped.
		if (loggerConfig != null && loggerConfig.getName().equals(name)) {
			return;
		}

		//设置log的格式和编码
		Layout<?> layout = PatternLayout.newBuilder().withPattern("%d{HH:mm:ss} [%t] %5p: %c{1}:%L - %m%n")
				.withCharset(Charset.forName("UTF-8")).build();

		//设置滚动条件
		CompositeTriggeringPolicy policy = CompositeTriggeringPolicy.createPolicy( //
				SizeBasedTriggeringPolicy.createPolicy("10MB"), // 按照大小,10M
				TimeBasedTriggeringPolicy.createPolicy("1", "true"), //按照时间,1天
				OnStartupTriggeringPolicy.createPolicy(1L) //  在启动时滚动
		);

		//文件名称日志归档设置
		String filePattern = rootPath + "/" + fileDate + "/" + fileName + ".log." + fileDate + ".%i.log";

		//设置Appender,日志文件
		Appender appender = RollingFileAppender.createAppender( //
				rootPath + "/" + fileName + ".log", //
				filePattern, //
				"true", // append:是否追加
				fileName, // name
				"true", // bufferedIO
				"4096",  // bufferSize:缓冲区大小
				"false", // immediateFlush
				policy, // 自定义内容见：TriggeringPolicy.createPolicy
				null, // 不自定义的策略 - createStrategy
				layout, //
				null, // filter 不过滤
				null, // ignoreExceptions
				null, // advertise 可选
				null, // advertiseURI 可选
				config); //配置对象
		// With fileName "plug", events go to logs_sy/plug.log two levels above the application
		// folder. On a size, daily or startup roll, the file is archived as
		// logs_sy/<day>/plug.log.<day>.<n>.log.
		appender.start();
		config.addAppender(appender);

		// The reference resolves by appender name, which is the fileName passed above, so the two
		// must match.
		AppenderRef ref = AppenderRef.createAppenderRef(fileName, null, null);
		AppenderRef[] refs = new AppenderRef[] { ref };
		// Additivity is false, so this logger's events are not also passed to the appenders of
		// parent loggers.
		LoggerConfig loggerConfig_ = LoggerConfig.createLogger("false", Level.valueOf(level),
				name,
				"true", // includeLocation
				refs, // appender ref
				null, // properties
				config, null);
		loggerConfig_.addAppender(appender, Level.valueOf(level), null);
		config.addLogger(name, loggerConfig_);

		//修改modules后更新loggers
		context.updateLoggers();

    }
}
