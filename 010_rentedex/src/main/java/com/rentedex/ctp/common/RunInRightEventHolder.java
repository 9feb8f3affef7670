/*
 * Schedules a once-a-day timer at startup that first runs every RunInRightEvent bean and then does
 * housekeeping. The housekeeping deletes dated log folders and log files, old temporary files, and
 * print output and scripts. It also deletes safety-protection logs, calls GCUtil.gc, clears the
 * Hibernate query plan and GenericTimeRing caches, and closes static accounts. initialize must run
 * before execute so the event list is loaded. The three manager and config references are static,
 * looked up lazily by bean name, and shared by every instance.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.cache.GenericTimeRing;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.dao.HibernateQueryPlanCacheUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.safetyprotection.manager.SafetyProtectionLogManager;
import com.rentedex.ctp.common.script.ScriptCacheHelper;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.login.logonlog.manager.LogonLogManager;
import com.rentedex.ctp.multiapp.host.GCUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

/**
 * 每日定时执行所有RunInRightEvent，并清理日志文件、临时文件、打印临时文件及安全策略日志等
 */
public class RunInRightEventHolder implements SystemInitializer {
	
    private static Log log = CtpLogFactory.getLog(RunInRightEventHolder.class);
    
    /**
     * Filled in initialize with every RunInRightEvent bean in the application context; execute
     * checks it with Strings.isEmpty before looping.
     */
    private List<RunInRightEvent> runInRightEvents;
    
    /**
     * Cached by getSafetyProtectionLogManager on first use.
     */
    private static SafetyProtectionLogManager safetyProtectionLogManager;
    
    private static LogonLogManager logonLogManager;

    /**
     * Cached by getSystemConfig on first use; it supplies the cleanup and account-closing
     * settings.
     */
    private static SystemConfig systemConfig;
    
    public void init() throws Exception {
    }
    
    @Override
    public void initialize() {
        // The first run is 31 minutes after the time Datetimes.getTodayLastTime returns, so the
        // job starts just after the current day ends.
        Date runTime = Datetimes.addMinute(Datetimes.getTodayLastTime(), 31);
        // Removes any Quartz job registered under this class's name, so the timer below is the
        // only schedule created here under that name.
        if (QuartzHolder.hasQuartzJob("RunInRightEventHolder")) {
            QuartzHolder.deleteQuartzJob("RunInRightEventHolder");
        }
        // The period 1000*60*60*24 is 86,400,000 ms, so the task repeats once a day from runTime.
        TimerHolder.newTimer(new Runnable() {
            @Override
            public void run() {
                RunInRightEventHolder.this.execute();
            }
        }, runTime, 1000 * 60 * 60 * 24);
        log.info("创建RunInRightEventHolder：" + runTime );
        
        // The events are loaded after the timer is created; the list is ready in time because the
        // first run is only due after the day ends.
        this.runInRightEvents = new ArrayList<RunInRightEvent>(AppContext.getBeansOfType(RunInRightEvent.class).values());
        log.info("加载RunInRightEvent：" + this.runInRightEvents.size());
    }

    @Override
    public void destroy() {
    }
    
    /**
     * 定时被Timer调度
     */
    public void execute() {
        log.info("开始执行RunInRightEvents......");
        if (!Strings.isEmpty(this.runInRightEvents)) {
            for (RunInRightEvent runInRightEvent : this.runInRightEvents) {
                // Each event runs in its own try, so a failing event is logged and the rest still
                // run; catching Throwable also covers Errors.
                try {
                    log.info("开始执行RunInRightEvent: " + runInRightEvent);
                    runInRightEvent.run();
                    log.info("执行完成RunInRightEvent: " + runInRightEvent);
                }
                catch (Throwable e) {
                    log.error("执行RunInRightEvent异常: " + runInRightEvent, e);
                }
            }
        }
        // Housekeeping runs after the events, whether or not any of them failed.
        run();
    }
    public void run() {
        // The three file cleanups share one try, so an exception from an earlier step skips the
        // later steps in this block.
        try {
            cleanLogs();
            
            clearTemporary();
            
            ceartPrintPdf();
        } catch (Throwable e) {
            log.error("", e);
        }
        
        //清理安全策略日志
        if(!SystemEnvironment.isDistributedMode()
				||SystemEnvironment.isBaseService()){
	        try {
	        	getSafetyProtectionLogManager().deleteLogs();
	        } catch (Throwable e) {
	            log.error("", e);
	        }
        }
        
        //多应用时，显式调用gc
        GCUtil.gc();
        
        HibernateQueryPlanCacheUtil.clearInitQueryPlanCache();
        
        //清理TimeRingMap中的全部key
        GenericTimeRing.clearAll();

        closeStaticAccount();
    }

    private void closeStaticAccount(){
        // Closing is enabled only when the config value is exactly "enable". The period defaults
        // to 60 and is replaced by the configured number when one is set, for example "90" gives
        // 90.
        boolean closeStaticAccount = "enable".equals(getSystemConfig().get("acount_auto_close_enable"));
        String sPeriod = getSystemConfig().get("account_auto_close_endline");
        int period = 60;
        if(Strings.isNotBlank(sPeriod)){
            period = Integer.parseInt(sPeriod);
        }
        if (closeStaticAccount) {
            try {
                getLogonLogManager().closeStaticAccount(period);
            } catch (BusinessException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }
   
    /**
     * 清理临时文件目录
     */
    private static void clearTemporary(){
        CtpLocalFile tempFolder = new CtpLocalFile(SystemEnvironment.getSystemTempFolder());
        log.info("清理临时文件夹开始["+tempFolder+"]...");
        
        // Nothing is cleaned, and no count is logged, when the temp folder is missing or is not a
        // directory.
        if(tempFolder.exists() && tempFolder.isDirectory()){
        	int count = clearTemporaryFile(tempFolder);
        	log.info("清理临时文件夹完成，共清理文件数："+count);
        }
    }
    
    private static void ceartPrintPdf(){
        CtpLocalFile pdfFolder = new CtpLocalFile(SystemEnvironment.getApplicationFolder()+File.separator+"print"+File.separator+"web");
        CtpLocalFile toolFolder;
        //转换工具目录,根据系统区分Windows 和 Linux
        if(System.getProperty("os.name").indexOf("Windows")==-1) {
        	toolFolder = new CtpLocalFile(SystemEnvironment.getApplicationFolder()+File.separator+"print"+File.separator+"tools"+File.separator+"linux");
        }
        else {
        	toolFolder = new CtpLocalFile(SystemEnvironment.getApplicationFolder()+File.separator+"print"+File.separator+"tools"+File.separator+"windows");
        }
        
	    log.info("清理打印临时文件["+pdfFolder+"]...");
	    
	    /*清理pdf目录*/
	    if(pdfFolder.exists() && pdfFolder.isDirectory()){
	    	int count = clearPrintFile(pdfFolder);
	    	/*清理工具目录*/
	    	if(toolFolder.exists() && toolFolder.isDirectory()){
	    		int toolcount =  clearPrintFile(toolFolder);
		    	log.info("清理打印临时文件完成，共清理文件数："+(count+toolcount));
	    	}
	    }
    }
    
    private static int clearPrintFile(CtpLocalFile folder) {
    	// A null or empty listing returns 0; only direct children are examined, with no recursion.
    	CtpLocalFile[] files = folder.listFiles();
        if(files==null || files.length==0){
            return 0;
        }
        
        int count = 0;
        for(int i=0; i< files.length; i++){
        	CtpLocalFile file = files[i];
        	if(file.isFile()){
        		String fileName = file.getName();
        		// Takes the text after the last dot, so "a.b.pdf" gives "pdf". A name without a
        		// dot yields the whole name, because lastIndexOf returns -1 and substring(0) keeps
        		// every character.
        		String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
        		if("pdf".equals(suffix) || "bat".equals(suffix) || "sh".equals(suffix) || "txt".equals(suffix)){
        			file.delete();
        			// The count rises for every matching file, whatever delete returns.
        			count++;
        		}
        	}
        }
        return count;
    }
    
    
    private static int clearTemporaryFile(CtpLocalFile folder){
        CtpLocalFile[] files = folder.listFiles();
        if(files==null || files.length==0){
            return 0;
        }
        
        int count = 0;
        for(int i=0; i< files.length; i++){
        	CtpLocalFile file = files[i];
            if(file.isFile()) {
            	// 3*3600*1000 is 10,800,000 ms (three hours). Only files older than that are
            	// deleted, and directories themselves are kept.
            	if(System.currentTimeMillis()-file.lastModified() > 3*3600*1000){//修改时间超过3个小时
                 file.delete();
                 count++;
            	}
            }else if(file.isDirectory()) {
            	// Recurses so that old files in nested folders are counted and removed too.
            	count += clearTemporaryFile(file);
            }
        }
        return count;
    }
    /**
     * 清理日志目录下过期文件
     */
    private void cleanLogs() {
        log.info("清理日志文件夹开始");
        // The retention is in months: the default is 3, and log_deadline_system overrides it.
        // datebefore is now minus that many months.
        int line = 3;
        String logDeadline = getSystemConfig().get("log_deadline_system");
        if(Strings.isNotBlank(logDeadline)){
            line = Integer.parseInt(logDeadline);
        }
        Date datebefore = Datetimes.addMonth(new Date(),-line);
        String logs_sy = SystemEnvironment.getLogsFolder();
        CtpLocalFile outputDir = new CtpLocalFile(logs_sy);
        if (outputDir.exists()) {
        	CtpLocalFile[] dayDirs = outputDir.listFiles();
            if (dayDirs != null) {
                for (CtpLocalFile dayDir : dayDirs) {
                    try {
                        // Only directories whose 10-character name parses as yyyy-MM-dd are
                        // candidates; each one is deleted whole if its date is before the cutoff.
                        if (dayDir.isDirectory() && dayDir.getName().length() == 10) {
                            Date date1 = Datetimes.parse(dayDir.getName(), "yyyy-MM-dd");
                            if (date1 != null && date1.before(datebefore)) {
                                log.info(String.format("定期清理%s个月前的日志%s", line, dayDir));
                                FileUtils.deleteDirectory(dayDir);
                            }
                        }
                    } catch (Throwable e) {
                        log.error("清理日志文件报错：> ", e);
                    }
                }
            }
        }
        
        // A second log location, resolved two levels above the application folder, holds flat
        // files rather than dated folders.
        String logs = SystemEnvironment.getApplicationFolder() + "/../../logs/";
        CtpLocalFile outputDir1 = new CtpLocalFile(logs);
        if (outputDir1.exists()) {
        	CtpLocalFile[] dayDirs = outputDir1.listFiles();
            if (dayDirs != null) {
                for (CtpLocalFile dayDir : dayDirs) {
                    try {
                        if (dayDir.isFile()) {
                            // Only names that split into exactly three dot-separated parts
                            // qualify, with the middle part parsed as yyyy-MM-dd, as in
                            // "name.yyyy-MM-dd.log".
                            String[] names = dayDir.getName().split("[.]");
                            if(names.length==3){
                                Date date1 = Datetimes.parse(names[1], "yyyy-MM-dd");
                                if (date1 != null && date1.before(datebefore)) {
                                    FileUtils.deleteQuietly(dayDir);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        log.error("清理日志文件报错：> ", e);
                    }
                }
            }
        }
        log.info("清理日志文件夹结束");

    }
    
    /**
     * Updates the times of all script cache files first, then removes the cache files that count
     * as expired.
     */
    private static void cleanGroovyCache() {
        ScriptCacheHelper.updateAllCacheFileTime();
        ScriptCacheHelper.cleanAllExpireCacheFile();
    }
    
    /**
     * Looks the bean up by name once and reuses it through the static field.
     */
    private static SafetyProtectionLogManager getSafetyProtectionLogManager(){
    	if(safetyProtectionLogManager==null){
    		safetyProtectionLogManager = (SafetyProtectionLogManager)AppContext.getBean("safetyProtectionLogManager");
    	}
    	return safetyProtectionLogManager;
    }

    /**
     * Public, so other code can reach the same lazily fetched SystemConfig that cleanLogs and
     * closeStaticAccount read.
     */
    public static SystemConfig getSystemConfig(){
        if(systemConfig == null){
            systemConfig = (SystemConfig)AppContext.getBean("systemConfig");
        }
        return systemConfig;
    }
    
    private static LogonLogManager getLogonLogManager() {
        if (logonLogManager == null) {
            logonLogManager = (LogonLogManager) AppContext.getBean("logonLogManager");
        }
        return logonLogManager;
    }
}
