/*
 * Loads log4j settings from the configuration home and applies them through one shared
 * PropertyConfigurator, and can lay a development file over them for a time window. initialize
 * must run first, because it fills the shared base properties p and creates the configurator that
 * the timer task of startDevLog and reInitialized both use. The timer task checks the development
 * file and applies its entries over p when its scan_cycle window "begin~end" holds the current
 * time. It goes back to p alone when the window ends, when the edited file is outside its window,
 * or when an applied file is deleted. reInitialized loads an override file into p and applies it
 * again.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.util.Datetimes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 使用标配日志配置功能
 *
 */
public class Log4JConfigurator {
  
    private static final Logger LOGGER = Logger.getLogger(Log4JConfigurator.class);
    private static PropertyConfigurator log4jPropertyConfigurator;
    /**
     * Base properties shared by every method. reInitialized loads into this same object, so
     * override keys replace or add to the ones from initialize and stay part of the base used when
     * reverting.
     */
    private static Properties p = new Properties();
  //最后一次修改时间
    private static long lastModified = 0;
    //定义扫描时间
    private static Date beginTime = null;
    /**
     * Together with beginTime, holds the scan_cycle window parsed from the development file. Both
     * are null when the value is missing or does not have exactly two parts.
     */
    private static Date endTime = null;
    //判断以前是否使用了log4j_dev.properties文件
    private static boolean fileIsLoad =false;

    public static final String INIT_LOG4J_PROPERTIES = "/base/log4j.properties";
    public static final String INIT_LOG4J_PROPERTIES_DEV = "/base/log4j_dev.properties";
    public static void initialize() {
        InputStream input = null;
        File log4jCfgFile = null;
        try{
        	// In develop mode the development file is preferred. The standard file is used outside
        	// develop mode, or when the development file does not exist; for example, develop mode
        	// without log4j_dev.properties falls back to /base/log4j.properties.
        	if(AppContext.isRunningModeDevelop()){
        		log4jCfgFile = new File(AppContext.getCfgHome(), INIT_LOG4J_PROPERTIES_DEV);	
            }
        	if(!AppContext.isRunningModeDevelop() || log4jCfgFile != null && !log4jCfgFile.exists()){
        		log4jCfgFile = new File(AppContext.getCfgHome(), INIT_LOG4J_PROPERTIES);
        	}
        	
            input = new FileInputStream(log4jCfgFile);
        }catch (FileNotFoundException e) {
            // Returns without loading p or creating the configurator.
            LOGGER.error("", e);
            return;
        }
        
        if (input != null) {
        	
            try {
                try{
                    p.load(input);
                    // Created once and reused by every later reconfiguration.
                    if(log4jPropertyConfigurator == null){
                        log4jPropertyConfigurator = new PropertyConfigurator();
                    }
                    log4jPropertyConfigurator.doConfigure(p, LogManager.getLoggerRepository());
                    LOGGER.info("Application logging configured");
                } catch (Exception ioe) {
                   LOGGER.error(ioe); 
                }
            } finally{
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {}//NOSONAR
                }
            }
        }
    }
    
    /**
     * 开启log4j_dev.propeties动态加载功能
     */
    public static void startDevLog(){
		
    	// The last two arguments are 0 and 1000*60*30, that is 1,800,000 ms or thirty minutes.
    	TimerHolder.newTimer(new Runnable(){
			@Override
			public void run() {
				
				String s = AppContext.getCfgHome().getAbsolutePath() + INIT_LOG4J_PROPERTIES_DEV;
				File log4jDev = new File(s); 
				Date now = new Date();
				
				if(log4jDev.exists()){
					// A value of 0 means the development settings are not applied. This branch
					// applies them only if the window is open; otherwise the value stays 0 and the
					// file is read again on the next run.
					if(lastModified==0){
						InputStream input = null;
						try{
							input = new FileInputStream(log4jDev);
							Properties props = new Properties();
							
							if(input != null){
								props.load(input);
								String scanCycle = props.getProperty("scan_cycle");
								// The expected value is "begin~end", and each side is parsed
								// without seconds. Any other shape clears both bounds, so the
								// window check below fails.
								if(scanCycle != null && !"".equals(scanCycle)){
									String[] scanTimes = scanCycle.split("~");
									if(scanTimes != null&&scanTimes.length == 2){
										
										beginTime = Datetimes.parseDatetimeWithoutSecond(scanTimes[0].trim());
										endTime = Datetimes.parseDatetimeWithoutSecond(scanTimes[1].trim());
									}else{
										beginTime = null;
										endTime = null;
									}
									
								}else{
									beginTime = null;
									endTime = null;
								}
								// Both bounds are exclusive: the settings apply only strictly
								// after begin and strictly before end.
								if(beginTime != null && beginTime.before(now) 
										&& endTime != null && endTime.after(now)){
									fileIsLoad =true;
									// Keeping the file's timestamp lets later runs tell an
									// unchanged file from an edited one.
									lastModified = log4jDev.lastModified();
									props.remove("scan_cycle");
									//父项空取A8默认配置日志
									Properties propsAll = new Properties(p);
									propsAll.putAll(props);
									log4jPropertyConfigurator.doConfigure(propsAll, LogManager.getLoggerRepository());
									LOGGER.info("Add a file first, the time is right,logging dev_configured");
								}
							}
						}catch(IOException ioe){
							LOGGER.error(ioe.getLocalizedMessage(), ioe);
						}finally{
							if(input != null){
								try {
									input.close();
								} catch (IOException e) {}//NOSONAR
							}
						}
					}else if(lastModified == log4jDev.lastModified()){
						// The file has not changed since it was applied, so only the end of the
						// window triggers a return to p. The state is reset so that a later run
						// reads the file again.
						if(endTime != null && endTime.before(now)){
							fileIsLoad=false;
							lastModified = 0;
							beginTime = null;
							endTime = null;
							log4jPropertyConfigurator.doConfigure(p, LogManager.getLoggerRepository());
							LOGGER.info("the times is expireds,A8 logging configured");
						}
					}else{
						// The file changed after it was applied. Its window is read again, and the
						// new settings are applied if the window is open; otherwise the base
						// settings are restored.
						InputStream input = null;
						Properties props = new Properties();
						try{
							input = new FileInputStream(log4jDev);
							props.load(input);
							if(input != null){
								
								String scanCycle = props.getProperty("scan_cycle");
								if(scanCycle != null && !"".equals(scanCycle)){
									String[] scanTimes = scanCycle.split("~");
									if(scanTimes != null && scanTimes.length == 2){
										
										beginTime = Datetimes.parseDatetimeWithoutSecond(scanTimes[0].trim());
										endTime = Datetimes.parseDatetimeWithoutSecond(scanTimes[1].trim());
									
									}else{
										beginTime = null;
										endTime = null;
									}
									
								}else{
									beginTime = null;
									endTime = null;
								}
								if(beginTime != null && beginTime.before(now)
										&& endTime != null && endTime.after(now)){
									lastModified = log4jDev.lastModified();
									
									props.remove("scan_cycle");
									//父项空取A8默认配置日志
									Properties propsAll = new Properties(p);
									propsAll.putAll(props);
									log4jPropertyConfigurator.doConfigure(propsAll, LogManager.getLoggerRepository());
									LOGGER.info("Moidfy the file, the  time is right,logging dev_configured");
								}else{
									fileIsLoad=false;
									lastModified = 0;
									beginTime = null;
									endTime = null;
									log4jPropertyConfigurator.doConfigure(p, LogManager.getLoggerRepository());
									LOGGER.info("Modify a file, the time error,A8 logging configured");
								}
							}
						}catch(IOException ioe){
							LOGGER.error(ioe.getLocalizedMessage(), ioe);
						}finally{
							if(input != null){
								try {
									input.close();
								} catch (IOException e) {}//NOSONAR
							}
						}
					}
					
					
				}else{
					//如果删除文件，还原配置
					if(fileIsLoad){
						// Reverts only when development settings were applied, so deleting a file
						// that was never applied changes nothing.
						fileIsLoad=false;
						lastModified = 0;
						beginTime = null;
						endTime = null;
						log4jPropertyConfigurator.doConfigure(p, LogManager.getLoggerRepository());
						LOGGER.info("add the file  then delete the file,A8 logging configured");
					}
				}
			}
		}, 0,1000*60*30);
    }
    
    /**
     * 重新加载日志配置
     */
    public static void reInitialized() {
    	// The override file is loaded into p itself, so its keys stay in effect after later
    	// reverts by the timer task.
    	String path = AppContext.getCfgHome().getAbsolutePath() + "/base/log4j_override.properties";
    	File log4jDev = new File(path); 
    	InputStream input = null;
        try{
        	input = new FileInputStream(log4jDev);
        }catch (FileNotFoundException e) {
            // When the file is missing, the current configuration stays as it is.
            LOGGER.error(e);
            return;
        }
        
        if (input != null) {
        	
            try {
                try{
                    p.load(input);
                    log4jPropertyConfigurator.doConfigure(p, LogManager.getLoggerRepository());
                    LOGGER.info("logging re-configured");
                } catch (IOException ioe) {
                   LOGGER.error(ioe); 
                }
            } finally{
                if(input != null){
                    try {
                        input.close();
                    } catch (IOException e) {}//NOSONAR
                }
            }
        }
    }
}
