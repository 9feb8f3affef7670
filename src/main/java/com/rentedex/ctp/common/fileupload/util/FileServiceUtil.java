/*
 * Holds the file-service client settings in static fields that the whole application shares: the
 * remote-mode flag, the service ip and port, and a context path used to build request URLs. The
 * settings are read from services_config.properties under the config home, either on the first
 * isRemoteMode call or through an explicit loadProperties call. switchToMode and the public fields
 * change them in memory only, and saveToProperties writes them back to the file. getRequestUrl
 * joins the context path with a RequestTypeEnum method name, and generateDownloadTicket returns
 * random alphanumeric tickets.
 */
package com.rentedex.ctp.common.fileupload.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 文件控制服务工具类
 */
public class FileServiceUtil {
	/**
	 * Apache commons logging 日志组件
	 */
	private static final Log LOG = CtpLogFactory.getLog(FileServiceUtil.class);

	/**
	 * 配置文件路径
	 */
	private static String servicesConfigFilePath = AppContext.getCfgHome().getAbsolutePath() + File.separator + "base" + File.separator + "services_config.properties";

	/**
	 * 配置文件是否读取
	 */
	private static boolean isLoaded = false;

	/**
	 * 是否是远程模式
	 */
	private static boolean isRemoteMode = false;

	/**
	 * 服务路径
	 */
	private static String serviceContextPath;

	/**
	 * 服务地址
	 */
	public static String ip;

	/**
	 * 服务端口
	 */
	public static int port;

	/**
	 * 运行模式
	 */
	public static enum ModeEnum {
		/**
		 * 本地模式
		 */
		LOCAL,

		/**
		 * 远程模式
		 */
		REMOTE
	}

	/**
	 * 获取是否是远程模式<br>
	 * 如果配置文件尚未读取则先读取配置<br>
	 * 
	 * @see FileServiceUtil#loadProperties()
	 */
	public static boolean isRemoteMode() {
		// 如果没有加载，则加载
		if (!isLoaded) {
			// A failed load leaves isLoaded false, so every later call tries to read the file
			// again.
			loadProperties();
		}
		return isRemoteMode;
	}

	/**
	 * 更改模式
	 * @param mode	目标模式
	 */
	public static void switchToMode(ModeEnum mode) {
		// Only the in-memory flag changes and isLoaded is left as it is, so if the file was not
		// loaded yet, the next isRemoteMode call reads it and overwrites this choice. A null mode
		// throws NullPointerException at the switch.
		switch(mode){
		case LOCAL:
			isRemoteMode = false;
			break;
		case REMOTE:
			isRemoteMode = true;
			break;
		}
	}

	/**
	 * 设置文件服务的服务路径
	 * 
	 * @param filePath	服务路径
	 */
	public static void setServicesConfigFilePath(String filePath) {
		// Only serviceContextPath is set; servicesConfigFilePath, which names the properties file,
		// keeps its value.
		FileServiceUtil.serviceContextPath = filePath;
	}

	/**
	 * 获取到对应类型请求的请求路径
	 * 
	 * @param requestType	请求类型
	 */
	public static String getRequestUrl(RequestTypeEnum requestType) {
		// With serviceContextPath "/ctp" and FILE_DOWNLOAD this returns
		// "/ctp/fileService/download"; if no path was set, the string starts with "null".
		return serviceContextPath + "/fileService/" + requestType.getMethod();
	}

	/**
	 * 文件服务工具类支持的请求类型，请求路径
	 * 
	 * @see RequestTypeEnum#method
	 * 
	 */
	public static enum RequestTypeEnum {

		/** 获取阈值 **/
		GET_THRESHOLD(0, "getThreshold"),

		/** 设置阈值 **/
		SET_THRESHOLD(1, "setThreshold"),
		
		/** 文件下载 **/
		FILE_DOWNLOAD(2, "download"),
		
		/** 临时授权码创建 **/
		ADD_TICKET(3,"addDownloadTicket"),
		
		/** 主流程配置文件获取 **/
		GET_SERVER_CONFIG(4,"getServiceConfig"),
		
		/** 主流程配置文件更新 **/
		SET_SERVER_CONFIG(5,"updateServiceConfig"),
		
		/** 主流程路径设置 **/
		SET_SERVER_PARTITIONS(6,"updatePartitions");

		/**
		 * 序号
		 */
		private int index;

		/**
		 * 请求路径
		 */
		private String method;

		private RequestTypeEnum(int index, String method) {
			this.index = index;
			this.method = method;
		}

		/**
		 * 获取请求路径
		 */
		public String getMethod() {
			return method;
		}
	}

	/**
	 * 将配置的属性保存至配置文件中<br>
	 * 持久化配置参数，便于程序重启时，依然使用实际使用的配置
	 * 
	 * @see FileServiceUtil#isRemoteMode()<br>
	 * @see FileServiceUtil#port<br>
	 * @see FileServiceUtil#ip<br>
	 */
	public static boolean saveToProperties() {
		boolean result = false;

		Resource r = new FileSystemResource(servicesConfigFilePath);
		try {
			// The existing keys are loaded first, so only the three file.service entries change
			// and all other entries are written back as they were.
			Properties prop = PropertiesLoaderUtils.loadProperties(r);
			prop.setProperty("file.service.switch", isRemoteMode ? "on" : "off");
			prop.setProperty("file.service.ip", ip);
			prop.setProperty("file.service.port", String.valueOf(port));
			// The stream is closed in finally even when store fails; an IOException from loading,
			// opening or storing is logged and the method returns false.
			FileOutputStream out = new FileOutputStream(r.getFile());
			try {
				prop.store(out, "ctp system user update config");
			} finally {
				out.close();
			}
			result = true;
		} catch (IOException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}

		return result;
	}

	/**
	 * 生成临时授权码
	 * 
	 * @param fileId	文件ID（未使用）
	 */
	public static String generateDownloadTicket(long fileId) {
		return getRandomString(16);
	}

	/**
	 * 加载配置文件
	 */
	public static void loadProperties() {
		Resource r = new FileSystemResource(servicesConfigFilePath);
		try {
			Properties prop = PropertiesLoaderUtils.loadProperties(r);
			// Any value other than exactly "on", including a missing key, selects local mode.
			String ips = prop.getProperty("file.service.switch");
			if ("on".equals(ips)) {
				isRemoteMode = true;
			} else {
				isRemoteMode = false;
			}
			ip = prop.getProperty("file.service.ip");
			// A missing or non-numeric port throws NumberFormatException after isRemoteMode and ip
			// were already set, so those two keep the new values while isLoaded stays false.
			port = Integer.parseInt(prop.getProperty("file.service.port"));
			isLoaded = true;
		} catch (IOException | NumberFormatException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Each character is drawn uniformly from the 62-character base (10 digits, 26 lowercase, 26
	 * uppercase) using SecureRandom; for length 16 that gives 62^16 possible tickets.
	 */
	private static synchronized String getRandomString(int length) {
		String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		int range = base.length();
		for (int i = 0; i < length; i++) {
			sb.append(base.charAt(random.nextInt(range)));
		}
		return sb.toString();
	}
}
