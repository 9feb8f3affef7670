/*
 * Runs startup tasks listed in startup/tasks.properties under the config home, one fully qualified
 * class name per line, in file order. Each class is created through its no-arg constructor and run
 * only if it is a StartupTask. A failure in one class is logged and the next line still runs.
 * readTextFile loads the list and returns an empty string when the file is absent, in which case
 * nothing runs.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**配置到/startup/tasks.properties文件中，
 * 执行顺序按配置顺序执行。
 * */
public class StartupTaskManager {
	private static Log logger = CtpLogFactory.getLog(StartupTaskManager.class);

	/**
	 * Eager singleton; the private constructor stops other instances from being made.
	 */
	private static final StartupTaskManager INSTANCE = new StartupTaskManager();

	private StartupTaskManager() {
	}

	public static StartupTaskManager getInstance() {
		return INSTANCE;
	}

	public void run() {
		String file = AppContext.getCfgHome() + "/startup/tasks.properties";
		String readTextFile = readTextFile(file);

		logger.info("startup:scan startup tasks:");
		if (!Strings.isEmpty(readTextFile)) {
			// readTextFile ends every line with a newline, so each element is one line. A blank
			// line gives an empty name, which Class.forName rejects and the catch below logs.
			String [] classes = readTextFile.split("\n");
			for (String className : classes) {
				try {
					Object instance = Class.forName(className).newInstance();
					if (instance instanceof StartupTask) {
						logger.info("startup:run startup task [" + className + "]");
						StartupTask task = (StartupTask) instance;
						task.run();
					}
					else {
						logger.error("startup:invalid startup task [" + className + "] ");
					}
				}
				catch (Throwable e) {
					// Throwable is caught for each class, so a missing class, a constructor error
					// or a failing task doesn't stop the later tasks.
					logger.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * 取得文本文件内容
	 * 
	 * @param fileName
	 * @return String
	 */
	public static String readTextFile(String fileName) {
		// Reads the file as UTF-8 line by line and rejoins the lines with a newline, so CRLF files
		// come back with LF endings. Returns an empty string when the file is missing or the read
		// fails.
		StringBuilder sb = new StringBuilder();
		InputStream input = null;
		InputStreamReader reader = null;
		BufferedReader breader = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				input = new FileInputStream(file);
				reader = new InputStreamReader(input, "UTF-8");
				breader = new BufferedReader(reader);
				String line = breader.readLine();
				while (line != null) {
					sb.append(line).append("\n");
					line = breader.readLine();
				}
				breader.close();
			}
		}
		catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		finally {
			// closeQuietly ignores nulls and close errors, so these calls cover a missing file and
			// a read that failed midway.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(breader);
		}
		return sb.toString();
	}
}
