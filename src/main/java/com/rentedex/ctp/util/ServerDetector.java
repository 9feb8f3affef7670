package com.rentedex.ctp.util;

/**
 * 识别所在的应用服务器：按各服务器特有的类能否加载。
 */
public final class ServerDetector {
	private static final boolean TOMCAT = exists("org.apache.catalina.startup.Bootstrap") || exists("org.apache.catalina.Server");
	private static final boolean WEBSPHERE = exists("com.ibm.websphere.product.VersionInfo");
	private static final boolean WEBLOGIC = exists("weblogic.Server");
	private static final boolean TONGWEB = exists("com.tongweb.server.Bootstrap") || exists("com.tongtech.web.server.Bootstrap");
	private static final boolean APUSIC = exists("com.apusic.server.Main") || exists("com.apusic.aas.server.Main");

	private ServerDetector() {
	}

	private static boolean exists(String className) {
		try {
			Class.forName(className, false, ServerDetector.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			try {
				ClassLoader.getSystemClassLoader().loadClass(className);
				return true;
			} catch (Throwable e2) {
				return false;
			}
		}
	}

	public static boolean isTomcat() {
		return TOMCAT;
	}

	public static boolean isWebSphere() {
		return WEBSPHERE;
	}

	public static boolean isWebLogic() {
		return WEBLOGIC;
	}

	public static boolean isTongWeb() {
		return TONGWEB;
	}

	public static boolean isApusic() {
		return APUSIC;
	}
}
