/*
 * Loads java.util.Properties from the classpath, a file path or a web application resource, and
 * writes them back to a file. Each loader opens a stream, loads it and closes it in a finally
 * block. On a missing resource or any exception it logs and returns an empty Properties, so these
 * loaders never return null.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;

/**
 * 属性类操作的工具
 * 
 *
 */
public class PropertiesUtil {
	
    private static Log log = CtpLogFactory.getLog(PropertiesUtil.class);

	/**
	 * 从类路径下获取属性
	 * 
	 * @param filepath
	 * @return
	 */
	public static Properties getFromClasspath(String filepath) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filepath);

			// A null stream means the resource was not found, and the method then returns the
			// empty Properties.
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			log.error("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return props;
	}
	
	/**
	 * Resolves the File to its absolute path and delegates, so it shares that method's
	 * empty-on-failure result.
	 */
	public static Properties getFromFile(File file){
		return getFromAbsolutepath(file.getAbsolutePath());
	}
	
	public static Properties getFromAbsolutepath(String filepath){
		
		Properties props = new Properties();
		InputStream in = null;

		// A missing or unreadable file makes FileInputStream throw; the exception is logged and
		// props stays empty.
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
				} catch (Exception e) {
				}
			}
		}

		return props;	
	}

	/**
	 * 从WebApp下获取属性
	 * 
	 * @param filepath
	 * @param servletContext
	 * @return
	 */
	public static Properties getFromServletContext(String filepath, ServletContext servletContext) {
		// ServletContext.getResourceAsStream takes a path starting with "/", so
		// "conf/a.properties" becomes "/conf/a.properties".
		if (!filepath.startsWith("/")) {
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
			log.warn("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return props;
	}

	/**
	 * 
	 * @param pro
	 * @param file
	 * @param comments
	 */
	public static void saveToFile(Properties pro, File file, String comments) {
		saveToAbsolutePath(pro, file.getAbsolutePath(), comments);
	}
	
	/**
	 * 
	 * @param pro
	 * @param realPath
	 * @param comments
	 */
	public static void saveToAbsolutePath(Properties pro, String realPath, String comments) {
		
		OutputStream fos = null;
		try {
			// FileOutputStream truncates any existing file at realPath. An IOException is logged,
			// not thrown, so callers cannot tell that a save failed.
			fos = new FileOutputStream(realPath);
			pro.store(fos, comments);
		} catch (IOException e) {
			log.error(e);
		}finally {
		    if(null != fos){
		        try {
	                fos.close();
                } catch (IOException e) {
                    log.error(e);
                }
		    }
		}
	}
}
