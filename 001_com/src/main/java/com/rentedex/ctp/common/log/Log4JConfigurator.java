/*
 * Configures Log4j 2 from XML files in the base folder of the application's configuration home.
 * initialize loads the startup file with Configurator.initialize and then makes the shared context
 * reconfigure from that same file. reInitialized later moves the context to the running file. Both
 * methods log any exception instead of rethrowing it.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

public class Log4JConfigurator {

  private static final Log LOG = CtpLogFactory.getLog(Log4JConfigurator.class);

  /**
   * Obtained once when the class loads; every reloadConfig call reconfigures this same context
   * object.
   */
  private static LoggerContext context = (LoggerContext) LogManager.getContext(false);

	public static LoggerContext getContext() {
		return context;
	}

  public static void initialize() {
    try {
			String filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_starting.xml";
			initConfig(filePath);
			reloadConfig(filePath);
      LOG.info("Application logging configured");
    } catch (Exception e) {
      LOG.error(e);
    }
  }

	public static void startDevLog() {
	}

	public static void reInitialized() {
		try {
			String filePath = AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_running.xml";
			reloadConfig(filePath);
			LOG.info("logging re-configured");
		} catch (Exception e) {
			LOG.error(e);
		}
  }

	/**
	 * A missing file throws FileNotFoundException before anything is configured; otherwise the
	 * stream is closed in finally whether or not initialization succeeds.
	 */
	public static void initConfig(String filePath) throws FileNotFoundException {
		final File file = new File(filePath);
    final FileInputStream in = new FileInputStream(file);
    try {
      final ConfigurationSource source = new ConfigurationSource(in, file);
      Configurator.initialize(null, source);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        LOG.debug(e);
      }
    }
	}

	/**
	 * setConfigLocation records the file's URI, and reconfigure rebuilds the context's
	 * configuration from it.
	 */
	public static void reloadConfig(String filePath) {
		final File file = new File(filePath);
		context.setConfigLocation(file.toURI());
		context.reconfigure();
	}

}
