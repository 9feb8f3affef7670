/*
 * Works out the phantomjs executable that matches the JVM's operating system and architecture, and
 * also the rasterize script path, from the application folder. The os and arch strings are read
 * once, lower-cased, when the class loads. The private is...() checks test those strings by
 * substring, and getPhantomjsBinPath tries them in a fixed order and keeps the first match. The
 * public generateImage entry point has an empty body, so a call returns at once and throws
 * nothing.
 */
package com.rentedex.ctp.portal.engine.html2image;

import com.rentedex.ctp.common.SystemEnvironment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 页面快照生成工具类
 */
public class HtmlImageGenerator {
	private static final Log logger = LogFactory.getLog(HtmlImageGenerator.class);
	private static String os = System.getProperty("os.name").toLowerCase();
	private static String arch = System.getProperty("os.arch").toLowerCase();

	/**
	 * 是否为64位Linux系统
	 * 
	 * @return
	 */
	private static boolean is64Linux() {
		// Any os.name containing linux with 64 in os.arch matches here, e.g. linux with amd64.
		// This check runs before is32Linux, which matters because an arch such as x86_64 also
		// contains 86.
		return ((os.indexOf("linux") >= 0) && (arch.contains("64")));
	}

	/**
	 * 是否为32位Linux系统
	 * 
	 * @return
	 */
	private static boolean is32Linux() {
		return ((os.indexOf("linux") >= 0) && (arch.contains("32") || arch.contains("86")));
	}

	/**
	 * 是否为Windows xp
	 * 
	 * @return
	 */
	private static boolean isWindowXp() {
		return (("windows xp".equals(os)) && (arch.contains("32")));
	}

	/**
	 * 是否为更高版本Windows
	 * 
	 * @return
	 */
	private static boolean isWindow() {
		return ((!"windows xp".equals(os)) && (arch.contains("windows")));
	}

	/**
	 * 是否为MAC OS
	 * 
	 * @return
	 */
	private static boolean isMacOS() {
		return ((os.indexOf("mac") >= 0) && (os.indexOf("os") > 0) && (os.indexOf("x") < 0));
	}

	/**
	 * 是否为OS X
	 * 
	 * @return
	 */
	private static boolean isMacOSX() {
		return ((os.indexOf("mac") >= 0) && (os.indexOf("os") > 0) && (os.indexOf("x") > 0));
	}

	/**
	 * 获取phantomjs本地化路径
	 * 
	 * @return
	 */
	private static String getPhantomjsBinPath() {
		String rentedexHome = SystemEnvironment.getApplicationFolder();
		File rentedexHomeFile = new File(rentedexHome);
		// The phantomjs tree sits beside the application folder rather than inside it, e.g. an
		// application folder /a/b gives /a/seeyonreport/WEB-INF/resources/phantomjs/.
		String rentedexReportHome = rentedexHomeFile.getParent() + File.separator + "seeyonreport/WEB-INF/resources/phantomjs/";
		if (is64Linux()) {
			rentedexReportHome = rentedexReportHome + "phantomjs-linux64/bin/phantomjs";
		} else if (is32Linux()) {
			rentedexReportHome = rentedexReportHome + "phantomjs-linux32/bin/phantomjs";
		} else if (isWindowXp()) {
			rentedexReportHome = rentedexReportHome + "phantomjs-winxp/bin/phantomjs.exe";
		} else if (isWindow()) {
			rentedexReportHome = rentedexReportHome + "phantomjs-windows/bin/phantomjs.exe";
		} else if (isMacOS() || isMacOSX()) {
			rentedexReportHome = rentedexReportHome + "phantomjs-macos/bin/phantomjs";
		} else {
			// Any system that no earlier branch recognises falls back to the Windows binary.
			rentedexReportHome = rentedexReportHome + "phantomjs-windows/bin/phantomjs.exe";
		}

		return rentedexReportHome;
	}

	/**
	 * 获取rasterize本地化路径
	 * 
	 * @return
	 */
	private static String getRasterizeFilePath() {
		// Unlike the phantomjs path, this one lies inside the application folder and is joined
		// with a literal slash.
		return SystemEnvironment.getApplicationFolder() + "/portal/rasterize.js";
	}

	/**
	 * 生成页面快照（当前不做任何处理）
	 * 
	 * @param htmlPath
	 * @param imagePath
	 * @throws IOException
	 */
	public static void generateImage(String htmlPath, String imagePath) throws IOException {
	}

}
