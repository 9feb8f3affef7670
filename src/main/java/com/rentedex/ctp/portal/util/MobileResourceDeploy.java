/*
 * Deploys the mobile portal resource package: at startup init copies it to a fixed path under the
 * application folder when a marker file in the portal folder reads 0, and doBatch, queued through
 * addDeployTask, deploys the package through PortalCommonUtil and then deletes it.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class MobileResourceDeploy extends AsynchronousBatchTask {

	private final String mobileResourceConfigKey = "mobileResourceConfig.txt";
	
	private final static Log logger = CtpLogFactory.getLog(MobileResourceDeploy.class);
	
	private String getMobileResourceConfig() throws Exception{
		
		String configFolder = SystemEnvironment.getApplicationFolder()+File.separator + "portal/" + mobileResourceConfigKey;
		File file = new File(configFolder);
		// A missing marker file yields 1, which init treats as no deployment needed.
		if(!file.exists()){
			//判断为第一次启动系统
			return "1";
		}
		return FileUtils.readFileToString(file, "utf-8");
	}
	
	public void init(){
		
		String configFolder = SystemEnvironment.getApplicationFolder()+File.separator + "portal/" + mobileResourceConfigKey;
		
		try{
		logger.info("初始化移动门户资源包");
		File mobileResourceZip = PortalCommonUtil.getMobileResourceZip();
		
		boolean doDeploy = false;
		
		// Only a marker whose trimmed text is exactly 0 triggers a copy; after copying, the marker
		// is rewritten to 1, so later starts skip the copy until it is set to 0 again.
		String mobileResourceConfig = getMobileResourceConfig();
		
		//为0为系统启动
		if(mobileResourceConfig.trim().equals("0")){
			doDeploy = true;
		}
		
		if(doDeploy){
			logger.info("移动门户资源包开始部署到M3");
			String portalM3Folder = SystemEnvironment.getApplicationFolder() + File.separator +"m3files/v5/65.zip";
			FileUtils.copyFile(mobileResourceZip, new File(portalM3Folder));
			FileUtils.writeStringToFile(new File(configFolder), "1");
		}
		}catch(Exception e){
			// Any exception from locating, reading or copying is logged and not rethrown, so
			// startup continues.
			logger.error(e);
		}
		
	}
	
	private String getMd5(File file){
		FileInputStream fis = null;
		String  md5 = null;
		try{
			fis = new FileInputStream(file);	
			md5 = DigestUtils.md5Hex(IOUtils.toByteArray(fis));
		}catch(Exception e){
			logger.error(e);
		}finally{
			if(fis != null){
				IOUtils.closeQuietly(fis);
			}
		}
		return md5;
	}
	
	@Override
	protected void doBatch(List list) {
		File zip = null;
		try{
		zip = PortalCommonUtil.getMobileResourceZip();
		PortalCommonUtil.deployMobileResourceToCMP(zip);
		}catch(Exception e){
			logger.error(e);
		}finally{
			// The package is deleted after the attempt, whether deployment succeeded or failed.
			if(zip != null){
				org.apache.tools.ant.util.FileUtils.delete(zip);
			}
		}
	}
	
	/**
	 * 添加一个后台部署任务
	 */
	public void addDeployTask(){
		super.addTask(true);
	}

}
