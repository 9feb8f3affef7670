/*
 * Uploads a local file to an FTP server whose settings arrive over HTTP as a JSON list of
 * name/value parameters. uploadFileToServer calls connectServer, which calls getFtpParamFromHttp,
 * decodes the password, logs in and walks into the configured default directory. It returns a map
 * holding the FTPClient and the maxZipSize limit. The upload then checks the size limit, descends
 * the destination path from there, replaces any file of the same name and disconnects. Failures
 * are logged and reported as false or null instead of thrown.
 */
package com.rentedex.ctp.monitor.ftp;

import com.rentedex.ctp.monitor.http.HttpSocketClientTemplate;
import com.rentedex.ctp.monitor.http.SysParams;
import com.rentedex.ctp.util.Base64;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 上传文件到FTP服务器的工具类
 */

public class FtpClientUtil {
	private static Log logger = LogFactory.getLog(FtpClientUtil.class);
	/**
	 * Parameter endpoint for the ftp category, fetched again on every connection attempt.
	 */
	private static String paramUrl = "http://apm.example:8081/collector/c/params?category=ftp";
	
	/**
	 * 上传文件到FTP服务器
	 * @param destDir 上传到ftp目录
	 * @param srcFile 要上传的文件
	 */
	public static boolean uploadFileToServer(String destDir, File srcFile) {
		logger.info("准备上传文件到FTP");
		// Null means the parameters could not be fetched or login failed, so there is no session
		// to close.
		Map<String, Object> resultMap = connectServer();
		if(resultMap == null) return false;
		// The arguments are checked only after connecting, so this path must log out of the
		// session it just opened.
		if(StringUtils.isBlank(destDir) || srcFile == null){
			FTPClient ftpClient = (FTPClient)resultMap.get("ftpClient");
			try {
				ftpClient.logout();
			} catch (IOException e) {
				logger.error(e,e);
				logger.error("关闭FTP时出错了");
			}
			return false;
		}else{
			FTPClient ftpClient = (FTPClient)resultMap.get("ftpClient");
			
			FileInputStream in = null;
			
			//文件上传大小判定，不能超过配置的大小，且必须配置有文件上传大小才能上传
			if(resultMap.get("maxZipSize")!=null){
				String maxZipFileSize = (String)resultMap.get("maxZipSize");
				try{
					// A non-numeric limit throws NumberFormatException, which the catch below
					// turns into a closed connection and false.
					Integer maxFileSize = Integer.valueOf(maxZipFileSize);
					long srcFileSize = srcFile.length();//源文件大小
					// Integer division truncates, and the test uses >=. With a limit of 5, a 5.9
					// MB file becomes 5 and is rejected, while a 4.9 MB file becomes 4 and passes.
					long srcFileSizeForMB = srcFileSize/1024/1024;//文件大小转为MB
					if(srcFileSizeForMB>=maxFileSize){
						logger.error(srcFile.getName()+"要上传的文件大小："+srcFileSizeForMB+"MB,"+"大于限制上传大小:"+maxFileSize+"MB");
						closeConnection(ftpClient);
						return false;
					}
				}catch (Exception e) {
					logger.error(e,e.fillInStackTrace());
					closeConnection(ftpClient);
					return false;
				}
			}else{
				logger.error("未配置文件上传大小限制,不允许上传");
				closeConnection(ftpClient);
				return false;
			}
			// The last segment is the remote file name and the earlier ones are directories
			// relative to the default directory. "a/b/r.zip" enters a, then b, and stores r.zip; a
			// path with no slash stores straight into the current directory.
			String[] paths = destDir.split("/");
			int len = paths.length;
			String fileName = paths[len-1];
			for(int i=0;i<len-1;i++){
				try {
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE); 
					ftpClient.changeWorkingDirectory(paths[i]);
					// 250 is the FTP reply for a completed file action, so any other reply is
					// taken to mean the directory is missing; it is created and entered.
					if(ftpClient.getReplyCode()!=250){
						ftpClient.makeDirectory(paths[i]);
						ftpClient.changeWorkingDirectory(paths[i]);
					}
				} catch (IOException e) {
					logger.error(e,e);
					logger.error("切换ftp目录时出错了");
					closeConnection(ftpClient);
					return false;
				}
			}
			
			try {
				//先删除FTP上的同名文件
				ftpClient.deleteFile(fileName);
				in = new FileInputStream(srcFile);
				// A refused store returns false, but the finally block still closes the stream and
				// disconnects.
				if(!ftpClient.storeFile(fileName, in)){
					logger.error("FTP服务器拒绝存储文件:"+fileName+" "+ftpClient.getReplyString());
					return false;
				}
				logger.info("上传文件成功:"+fileName);
				in.close();
				ftpClient.logout();
				logger.debug("退出ftp");
				return true;
			} catch (FileNotFoundException e) {
				logger.error(e,e);
				logger.error("要上传的文件不存在:"+fileName);
			}catch (IOException e) {
				logger.error(e,e);
				logger.error("FTP存储文件时出错");
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error(e, e);
					}
				}
				// Runs on every exit from the store step, including success, so the client is
				// always disconnected after logout.
				closeConnection(ftpClient);
			}
		}
		// Reached only after the store step caught an exception.
		return false;
	}
	
	private static void closeConnection(FTPClient ftpClient) {
		// Disconnecting an unconnected client is skipped; an IOException is logged, not rethrown.
		if (ftpClient.isConnected()) {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * 从http获取ftp相关参数
	 */
	private static Map<String, String> getFtpParamFromHttp() {
		// Only the names ip, user, password, defaultDir and maxZipSize are kept; for a repeated
		// name the last value wins. A null HTTP response leaves the map empty, which connectServer
		// treats as failure.
		Map<String,String> paramMap = new HashMap<String,String>(4);
		HttpSocketClientTemplate template = new HttpSocketClientTemplate();
		// /collector/c/params?category=****
		String resultStr = template.get(paramUrl);
		if(resultStr != null){
			List<SysParams> paramList = (List<SysParams>) JSONUtil.parseJSONString(resultStr,
					new TypeReference<List<SysParams>>() {}.getType());
			for(SysParams param : paramList){
				String paramName = param.getName();				
				String paramValue = param.getValue();
				if("ip".equals(paramName)){
					paramMap.put("ip", paramValue);
				}else if("user".equals(paramName)){
					paramMap.put("user", paramValue);
				}else if("password".equals(paramName)){
					paramMap.put("password", paramValue);
				}else if("defaultDir".equals(paramName)){
					paramMap.put("defaultDir", paramValue);
				}else if("maxZipSize".equals(paramName)){
					paramMap.put("maxZipSize", paramValue);
				}
			}
		}
		return paramMap;
	}

	/**
	 * 连接FTP服务器.
	 */
	private static Map<String, Object> connectServer() {
		Map<String, Object> map = new HashMap<String, Object>(2);
		Map<String,String> paramMap = getFtpParamFromHttp();
		// Only a fully empty map is rejected; a map missing some names continues with null values.
		if(paramMap.size() ==0) {
			logger.error("无法通过HTTP获取FTP的相关参数");
			return null;
		}
		String serverIP			= paramMap.get("ip");			// ftp服务器地址
		String userName 		= paramMap.get("user");			// 用户名
		String password 		= paramMap.get("password");		// 密码
		String ftpDir 			= paramMap.get("defaultDir");	// 默认上传路径	
		String maxZipSize 		= paramMap.get("maxZipSize");	// 上传文件最大限制
		// Stored even when null, which the upload then treats as having no limit configured.
		map.put("maxZipSize", maxZipSize);
		Base64 base64 = new Base64();
		try {
			// The password parameter arrives Base64-encoded and must be decoded before login.
			password = base64.decode2String(password);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		FTPClient ftpClient = null;

		try {
			ftpClient = new FTPClient();
			// The control encoding is set before connecting so that path and file names are sent
			// as UTF-8.
			ftpClient.setControlEncoding("utf-8");
			ftpClient.connect(serverIP);
			ftpClient.login(userName, password);
			logger.debug("Connected to " + serverIP);
			logger.debug(" FTPServer Reply:" + ftpClient.getReplyString());
			int reply = ftpClient.getReplyCode();
			// The last reply here belongs to login, so a rejected login or connection is caught
			// through the 2xx check.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				logger.error("FTP server refused connection.");
				return null;
			}
		} catch (SocketException e) {
			logger.error(e,e);
			ftpClient = null;
			logger.error("登录ftp服务器 " + serverIP + " 失败,连接超时！");
			return null;
		} catch (IOException e) {
			logger.error(e,e);
			ftpClient = null;
			logger.error("登录ftp服务器 " + serverIP + " 失败，FTP服务器无法打开！");
			return null;
		}
		// Walks the default directory one segment at a time and creates any missing segment, the
		// same way the upload descends destDir.
		if(StringUtils.isNotBlank(ftpDir)){
			String[] pathArray = ftpDir.split("/");
			for(String path : pathArray){
				try {
					ftpClient.changeWorkingDirectory(path);
					if(ftpClient.getReplyCode()!=250){
						ftpClient.makeDirectory(path);
						ftpClient.changeWorkingDirectory(path);
					}
					map.put("ftpClient", ftpClient);//上面都没有报错才会添加到map中
				} catch (IOException e) {
					ftpClient = null;
					logger.error(e,e);
					logger.error("无法切换到指定目录:"+ftpDir);
					return null;
				}
			}
		}
		// Without a default directory, the client stays in the login directory.
		map.put("ftpClient", ftpClient);
		return map;
	}

	/**
	 * Round-trips a sample string through the Base64 helper and prints the encoded and decoded
	 * forms.
	 */
	public static void main(String[] args) throws Exception {
		String test = "sample-text";
		Base64 base64 = new Base64();
		String testStr = base64.encodeString(test);
		String newTest = base64.decode2String(testStr);
		System.out.println(testStr);
		System.out.println(newTest);
	}


}
