/*
 * Runs the startup tasks named in a configuration file through one shared instance. run reads the
 * file with readTextFile, takes each line as a class name, builds it with its no-argument
 * constructor and, if it is a StartupTask, submits it to the default thread pool. A class that
 * cannot be loaded or built, or is not a StartupTask, is logged and skipped, and the rest still
 * run.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * 启动任务管理类
 * 1.配置 cfgHome/startup/tasks.properties
 */
public class StartupTaskManager {
	
    private static Log logger = CtpLogFactory.getLog(StartupTaskManager.class);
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
        if(!Strings.isEmpty(readTextFile)) {
        	
            // Names are used untrimmed; a blank line in the middle gives an empty name that fails
            // to load and is logged, while trailing empty parts are dropped by split.
            String[] classes = readTextFile.split("\n");
            
            for(String className : classes) {
            	
            	try {
            		
            		Object instance = Class.forName(className).newInstance();
            		if(instance instanceof StartupTask) {
                		logger.info("startup:run startup task [" + className + "]");
                        final StartupTask task = (StartupTask)instance;
                        // Tasks run asynchronously on the shared pool, so run() returns before
                        // they finish and their order is not fixed. Exceptions and errors are
                        // logged inside the task, since the Future returned by submit is
                        // discarded.
                        ExecutorServiceFactory.getDefaultThreadPool().submit(new Runnable(){
        					public void run() {
        						try {
        							task.run();
        						}
        						catch (BusinessException e) {
        							logger.error(e.getMessage(), e);
        						}
        						catch (Throwable e) {
        							logger.error(e.getLocalizedMessage(), e);
        						}
        					}
                        });
                	}
                	else {
                		logger.error("startup:invalid startup task [" + className + "] ");
                	}
            	}
            	catch (Throwable e) {
            		logger.error(e.getLocalizedMessage(), e);
            	}
            }
        }
	}
	
	/**
	 * 读取一个文本文件
	 */
	public static String readTextFile(String fileName) {
		
		// Every line, including the last, is added with a "\n" ending, so "A\r\nB" comes back as
		// "A\nB\n"; a missing file gives an empty string, and a read error returns the lines read
		// so far.
		StringBuilder sb = new StringBuilder();
		InputStream input = null;
		InputStreamReader reader = null;
		BufferedReader breader = null;
		
		try {
			CtpLocalFile f = new CtpLocalFile(fileName);
			if(f.exists()){
				input = new FileInputStream(f);
				reader = new InputStreamReader(input, "UTF-8");
				breader = new BufferedReader(reader);
				String line = breader.readLine();
				while(line != null){
					sb.append(line).append("\n");
					line = breader.readLine();
				}
				breader.close();
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(breader);
		}
		return sb.toString();
	}
}
