/*
 * Runs a daily maintenance pass through Quartz. initialize() registers one per-day job timed 31
 * minutes after Datetimes.getTodayLastTime(), and collects every RunInRightEvent bean from
 * AppContext. When the job fires, execute() runs each collected event, then run() does
 * housekeeping: garbage collection, pruning old logs, stale temp files and print leftovers,
 * deleting safety-protection logs where allowed, and clearing the Hibernate query plan and
 * GenericTimeRing caches. initialize() must run before execute(), because the event list is filled
 * only there.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.cache.GenericTimeRing;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dao.HibernateQueryPlanCacheUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.safetyprotection.manager.SafetyProtectionLogManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

public class RunInRightEventHolder implements QuartzJob, SystemInitializer {

	private static Log log = CtpLogFactory.getLog(RunInRightEventHolder.class);

	/**
	 * Null until initialize() runs. After that it holds the event beans found in the application
	 * context at that moment.
	 */
	private List<RunInRightEvent> runInRightEvents;

	/**
	 * Cached by getSafetyProtectionLogManager() on first use rather than injected.
	 */
	private static SafetyProtectionLogManager safetyProtectionLogManager;

	public void init() throws Exception {

	}

	@Override
	public void initialize() {
		Date runTime = Datetimes.addMinute(Datetimes.getTodayLastTime(),31);
		try {
			// Removes any job already registered under this name before scheduling it again.
			QuartzHolder.deleteQuartzJob("RunInRightEventHolder");
			QuartzHolder.newQuartzJobPerDay(null, "RunInRightEventHolder", runTime, "RunInRightEventHolder", null);
			log.info("创建RunInRightEventHolder：" + runTime);
		} catch (Exception e) {
			log.error("", e);
		}
		// Events are loaded even when scheduling failed, since the catch above only logs the
		// error.
		runInRightEvents = new ArrayList<RunInRightEvent>(AppContext.getBeansOfType(RunInRightEvent.class).values());
		
		log.info("加载RunInRightEvent：" + runInRightEvents.size());
	}

	@Override
	public void destroy() {

	}

	@Override
	public void execute(Map<String, String> parameters) {
		log.info("开始执行RunInRightEvents......");

		if (!Strings.isEmpty(runInRightEvents)) {
			for (RunInRightEvent runInRightEvent : runInRightEvents) {
				// Each event has its own try, catching Throwable, so one failing event does not
				// stop the others or the housekeeping in run().
				try {
					log.info("开始执行RunInRightEvent: " + runInRightEvent);
					runInRightEvent.run();
					log.info("执行完成RunInRightEvent: " + runInRightEvent);
				} catch (Throwable e) {
					log.error("执行RunInRightEvent异常: " + runInRightEvent, e);
				}
			}
		}
		run();
	}

	public void run() {
		// gc() runs both before and after the cleanup, and each call logs the memory it freed.
		gc();
		// One try covers all three cleanups, so an exception escaping cleanLogs skips the temp and
		// print cleanup for this run.
		try {
			cleanLogs();
			clearTemporary();
			//清除PDF转换临时文件
			ceartPrintPdf();
		} catch (Throwable e) {
			log.error("", e);
		}
		
		// In distributed mode, only the base-service node deletes the safety-protection logs. In
		// non-distributed mode, this always runs.
		if (!SystemEnvironment.isDistributedMode() || SystemEnvironment.isBaseService()) {
			try {
				RunInRightEventHolder.getSafetyProtectionLogManager().deleteLogs();
			} catch (Throwable e) {
				log.error("", e);
			}
		}

		gc();
		//清理hibernate sql plan的缓存
		HibernateQueryPlanCacheUtil.clearInitQueryPlanCache();
		GenericTimeRing.clearAll();
	}


	private static void clearTemporary() {
		File tempFolder = new File(SystemEnvironment.getSystemTempFolder());
		log.info("清理临时文件夹开始[" + tempFolder + "]...");
		// A missing temp folder, or one that is not a directory, ends the pass silently after the
		// start message.
		if (tempFolder == null || !tempFolder.exists() || !tempFolder.isDirectory()) {
			return;
		}
		int count = clearTemporaryFile(tempFolder);
		log.info("清理临时文件夹完成，共清理文件数：" + count);
	}


	/**
	 * 清理打印临时文件
	 */
	private static void ceartPrintPdf() {
		File pdfFolder = new File(SystemEnvironment.getApplicationFolder() + File.separator + "print" + File.separator + "web");
		File toolFolder;
		// Any os.name without "Windows" selects the linux tools folder.
		if (System.getProperty("os.name").indexOf("Windows")==-1){
			toolFolder = new File(SystemEnvironment.getApplicationFolder() + File.separator + "print" + File.separator + "tools" + File.separator +"linux");
		}else{
			toolFolder = new File(SystemEnvironment.getApplicationFolder() + File.separator + "print" + File.separator + "tools" + File.separator + "windows");
		}
		log.info("清理打印临时文件[" + pdfFolder + "]...");
		if (pdfFolder == null || !pdfFolder.exists() || !pdfFolder.isDirectory()) {
			return;
		}
		int count = clearPrintFile(pdfFolder);
		// If the tool folder is absent, this returns before the completion log, so the PDF count
		// is never logged.
		if (toolFolder == null || !toolFolder.exists() || !toolFolder.isDirectory()) {
			return;
		}
		int toolcount = clearPrintFile(toolFolder);
		log.info("清理打印临时文件完成，共清理文件数：" + (count+toolcount));
	}

	private static int clearPrintFile(File folder){
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				String filename = file.getName();
				// Takes the text after the last dot: "a.pdf" gives "pdf". A name with no dot
				// yields the whole name, since lastIndexOf gives -1 and substring(0) follows.
				// Matching is case-sensitive, so "A.PDF" is kept.
				String suffix = filename.substring(filename.lastIndexOf(".")+1);
				if ("pdf".equals(suffix) || "bat".equals(suffix) || "sh".equals(suffix) || "txt".equals(suffix)) {
					file.delete();
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Walks subfolders recursively but deletes only regular files. Folders are never removed, only
	 * emptied of old files.
	 */
	private static int clearTemporaryFile(File folder) {
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				// 3 * 3600 * 1000 = 10,800,000 ms, so only files untouched for over three hours
				// are deleted.
				if (System.currentTimeMillis() - file.lastModified() > 3 * 3600 * 1000) {
					file.delete();
					count++;
				}
			} else if (file.isDirectory()) {
				count += clearTemporaryFile(file);
			}
		}
		return count;
	}

	private static void gc() {
		try {
			Runtime rt = Runtime.getRuntime();
			// Used memory is total minus free. The logged figure is the drop in usage across
			// System.gc().
			long currentUsedMemory0 = rt.totalMemory() - rt.freeMemory();
			System.gc();
			long currentUsedMemory1 = rt.totalMemory() - rt.freeMemory();
			log.info("System.gc() : " + Strings.formatFileSize(currentUsedMemory0 - currentUsedMemory1, false));
		} catch (Throwable e) {
		}
	}

	private void cleanLogs() {
		log.info("清理日志文件夹开始");
		// 日志保留 period 时间，默认保存 90 天
		int period = -SystemProperties.getInstance().getIntegerProperty("logClean.period", 90).intValue();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, period);
		Date datebefore = calendar.getTime();

		String logs_sy = SystemEnvironment.getLogsFolder();

		File outputDir = new File(logs_sy);
		if (outputDir != null) {
			File[] dayDirs = outputDir.listFiles();
			if (dayDirs != null) {
				for (File dayDir : dayDirs) {
					try {
						// Only directories whose names are ten characters long, as the yyyy-MM-dd
						// pattern is, are parsed. A parse failure is caught per entry and logged.
						if (dayDir.isDirectory() && dayDir.getName().length() == 10) {
							Date date1 = Datetimes.parse(dayDir.getName(), "yyyy-MM-dd");
							if (date1.before(datebefore)) {
								FileUtils.deleteDirectory(dayDir);
							}
						}
					} catch (Throwable e) {
						log.error("清理日志文件报错：> ", e);
					}
				}
			}
		}
		// A second log location, resolved two levels above the application folder, which holds
		// flat files rather than day folders.
		String logs = SystemEnvironment.getApplicationFolder() + "/../../logs/";
		File outputDir1 = new File(logs);
		if (outputDir1 != null) {
			File[] dayDirs1 = outputDir1.listFiles();
			if (dayDirs1 != null) {
				for (File dayDir : dayDirs1) {
					try {
						if(dayDir.isFile()) {
							String[] names = dayDir.getName().split("[.]");
							// Expects names of the form prefix.yyyy-MM-dd.suffix, with the date as
							// the middle part. Other shapes are ignored.
							if(names.length == 3) {
								Date date1 = Datetimes.parse(names[1], "yyyy-MM-dd");
								if (date1.before(datebefore)) {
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
	};

	private static SafetyProtectionLogManager getSafetyProtectionLogManager() {
		// Looked up from AppContext on first call and kept in the static field for later calls.
		if (safetyProtectionLogManager == null) {
			safetyProtectionLogManager = (SafetyProtectionLogManager) AppContext.getBean("safetyProtectionLogManager");
		}
		return safetyProtectionLogManager;
	}
}
