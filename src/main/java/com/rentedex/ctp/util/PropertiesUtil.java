/*
 * Loads java.util.Properties from the classpath, a disk path or a web application's resources, and
 * writes them back to disk. Every loader returns a Properties object even when the source is
 * missing or unreadable: it stays empty and the error is logged. Each method opens and closes its
 * own stream, and close failures are ignored or only logged.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;

public class PropertiesUtil {

	private static Log log = CtpLogFactory.getLog(PropertiesUtil.class);

	/**
	 * 加载classpath包目录下的配置文件
	 * @param filepath
	 * @return
	 */
	public static Properties getFromClasspath(String filepath) {
		// Never returns null: a missing resource or a load error leaves this object empty.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filepath);
			if (in != null) {
				// Properties.load(InputStream) reads the bytes as ISO-8859-1, so other characters
				// must be written as unicode escapes in the file.
				props.load(in);
			}
		} catch (Exception e) {
			log.error("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
		return props;
	}

	/**
	 * 加载磁盘文件内容到Properties对象
	 * @param file
	 * @return
	 */
	public static Properties getFromFile(CtpLocalFile file) {
		// file must not be null; its absolute path is read the same way as getFromAbsolutepath.
		return getFromAbsolutepath(file.getAbsolutePath());
	}
	
	/**
	 * 加载磁盘文件内容到Properties对象
	 * @param filepath
	 * @return
	 */
	public static Properties getFromAbsolutepath(String filepath) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filepath);
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			log.error("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return props;
	}

	public static Properties getFromServletContext(String filepath, ServletContext servletContext) {
		if (!filepath.startsWith("/")) {
			// ServletContext.getResourceAsStream expects a path beginning with "/", so
			// "WEB-INF/a.properties" becomes "/WEB-INF/a.properties"; filepath must not be null.
			filepath = "/" + filepath;
		}

		Properties props = new Properties();
		InputStream in = null;
		try {
			in = servletContext.getResourceAsStream(filepath);
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			// Failures here are logged at warn level, not error as in the other loaders.
			log.warn("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return props;
	}

	/**
	 * 序列化并保存Properties到文件中
	 * 
	 * @param pro
	 * @param file
	 * @param comments
	 */
	public static void saveToFile(Properties pro, CtpLocalFile file, String comments) {
		// file must not be null; writes to its absolute path via saveToAbsolutePath.
		saveToAbsolutePath(pro, file.getAbsolutePath(), comments);
	}

	/**
	 * 序列化并保存Properties到指定路径中的file文件中
	 * 
	 * @param pro
	 * @param realPath
	 * @param comments
	 */
	public static void saveToAbsolutePath(Properties pro, String realPath, String comments) {
		OutputStream fos = null;
		try {
			// FileOutputStream creates the file or overwrites its existing content.
			fos = new FileOutputStream(realPath);
			pro.store(fos, comments);
		} catch (IOException e) {
			// Write errors are only logged, so the caller cannot tell whether the save succeeded.
			log.error(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}

}
