/*
 * Keeps the file service settings in static state, filled from services_config.properties in the
 * config home's base folder: a remote-mode switch, an ip and a port. isRemoteMode and
 * getRequestUrl load the file on first use. switchToMode changes the mode in memory only, and
 * saveToProperties writes the current mode, ip and port back to the file. It also builds random
 * download tickets.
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

public class FileServiceUtil {
	
	private static final Log LOG = CtpLogFactory.getLog(FileServiceUtil.class);

	//文件服务配置文件路径
	private static String servicesConfigFilePath = AppContext.getCfgHome().getAbsolutePath()
			+ File.separator+"base"+File.separator+"services_config.properties";
	
	/**
	 * Set only after a load fully succeeds, so a failed load is tried again on the next
	 * isRemoteMode or getRequestUrl call.
	 */
	private static boolean isLoaded = false;
	//是否开启文件元数据服务
	private static boolean isRemoteMode;
	/**
	 * Read by getRequestUrl and written back by saveToProperties, so a change here lasts only
	 * after a save.
	 */
	public static String ip;
	public static int port;
	
	/**
	 * Each constant's method string becomes the last path segment of the URL built by
	 * getRequestUrl.
	 */
	public static enum RequestTypeEnum{
		//从MetaService获取默认容值
		GET_THRESHOLD(0,"getThreshold"),
		//设置容值
		SET_THRESHOLD(1,"setThreshold"),
		//文件下载
		FILE_DOWNLOAD(2,"download"),
		//获取票据
		ADD_TICKET(3,"addDownloadTicket"),
		//从FileService获取服务配置信息
		GET_SERVER_CONFIG(4,"getServiceConfig"),
		//设置服务配置信息
		SET_SERVER_CONFIG(5,"updateServiceConfig"),
		//设置分区信息
		SET_SERVER_PARTITIONS(6,"updatePartitions");
		private RequestTypeEnum(int i,String m){
			this.index = i;
			this.method = m;
		}
		private int index;
		private String method;
		public String getMethod() {
			return method;
		}
	}
	
	/**
	 * 获取当前服务模式
	 * @return 是否是远程模式
	 */
	public static boolean isRemoteMode(){
		// If switchToMode runs before any load, this first load reads the file and replaces the
		// mode that was just chosen.
		if(isLoaded == false){
			loadProperties();
		}
		return isRemoteMode;
	}
	public enum ModeEnum{LOCAL,REMOTE}
	/**
	 * 切换文件服务模式
	 * @param mode
	 */
	public static void switchToMode(ModeEnum mode){

		switch (mode){
			case LOCAL: isRemoteMode = false;
			break;
			case REMOTE: isRemoteMode = true;
			break;
			default:break;
		}
			
	};
	/**
	 * 获取请求路径
	 * @param type 文件下载或修改容值的请求路径
	 * @return 请求路径串
	 */
	public static String getRequestUrl(RequestTypeEnum type){
		if(isLoaded == false){
			loadProperties();
		}
		// For example, FILE_DOWNLOAD with port 8080 gives an http URL on ip and port 8080 whose
		// path ends in /rentedex/fileService/download.
		return "http://"+ip+":"+port+"/rentedex/fileService/"+type.getMethod();
	}
	
	/**
	 * 将当前配置写回配置文件
	 * @return true 写入成功
	 */
	public static boolean saveToProperties(){
		boolean success = false ;
		Resource resource = new FileSystemResource(servicesConfigFilePath);
		try {
			// The existing file is read first so that keys other than the three set below are kept
			// when it is rewritten.
			Properties props = PropertiesLoaderUtils.loadProperties(resource);
			props.setProperty("file.service.switch", isRemoteMode?"on":"off");
			props.setProperty("file.service.ip", ip);
			props.setProperty("file.service.port", String.valueOf(port));
			FileOutputStream out = new FileOutputStream(resource.getFile());
			try {
				props.store(out, "ctp system user update config");
			} finally {
				// Closed in finally so the file handle is released even if store throws; that
				// IOException then reaches the catch and the method returns false.
				out.close();
			}
			success = true;
		} catch (IOException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
		return success;
	}
	/**
	 * 生成随机的下载票据
	 * @return
	 */
	public static String generateDownloadTicket(long fileId){
		// The ticket is 16 characters drawn from the 62-letter alphabet in getRandomString.
		return getRandomString(16);
	}
	
	/**
	 * 载入配置文件的参数
	 */
	public static void loadProperties(){
		Resource resource = new FileSystemResource(servicesConfigFilePath);
		try {
			Properties props = PropertiesLoaderUtils.loadProperties(resource);
			String switchFlag = props.getProperty("file.service.switch");
			// Any value other than exactly "on", including a missing key, selects local mode.
			if("on".equals(switchFlag))
				isRemoteMode = true;
			else{
				isRemoteMode = false;
			}
			ip = props.getProperty("file.service.ip");
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which the
			// IOException catch does not handle, so isLoaded stays false.
			port = Integer.parseInt(props.getProperty("file.service.port"));
			isLoaded = true;
		} catch (IOException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}
	
	private synchronized static String getRandomString(int length){ 
	    //length表示生成字符串的长度 
	    String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	    StringBuffer buffer = new StringBuffer(base);
	    StringBuffer sb = new StringBuffer(); 
	    Random random = new SecureRandom(); 
	    int range = buffer.length();
	    for (int i = 0; i < length; i++) { 
	        // nextInt(62) gives 0 to 61; index 0 is '0', 10 is 'a' and 36 is 'A'.
	        sb.append(buffer.charAt(random.nextInt(range)));
	    } 
	    return sb.toString(); 
	}
}
