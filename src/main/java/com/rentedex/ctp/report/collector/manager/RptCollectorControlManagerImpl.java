/*
 * Schedules and runs report collection tasks, and lets callers edit the daily schedule, browse
 * per-period collection logs and delete or rerun collected data. The schedule is a small XML file
 * of CollectorRuntime entries. loadRuntime reads it and falls back to built-in startTime and
 * endTime defaults; saveRuntime rewrites it and then calls initialize to rebuild the daily Quartz
 * job. initialize also reloads the tasks map of RptCollectorTask beans, which runTask, execute,
 * findCollectorLog, deleteCollectorLogs and doQuart all read. Runs go through doSynTasks, which
 * allows one run at a time and works on a background thread until the configured end time draws
 * near.
 */
package com.rentedex.ctp.report.collector.manager;

import com.google.common.collect.Maps;
import com.rentedex.apps.behavioranalysis.enums.BehaviorWfEnum;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.report.collector.dao.RptCollectorControlDao;
import com.rentedex.ctp.report.collector.dao.RptCollectorLogDao;
import com.rentedex.ctp.report.collector.enums.RptTypeEnum;
import com.rentedex.ctp.report.collector.po.RptCollectorLog;
import com.rentedex.ctp.report.collector.vo.CollectorRuntime;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

/**
 * 时间调度控制器
 */
public class RptCollectorControlManagerImpl extends AbstractSystemInitializer
		implements RptCollectorControlManager, QuartzJob {
	
	private Log LOG = CtpLogFactory.getLog(RptCollectorControlManagerImpl.class);
	private PartitionManager partitionManager;
	private RptCollectorControlDao rptCollectorControlDao;
	private RptCollectorLogDao rptCollectorLogDao;
	
	
	public void setRptCollectorLogDao(RptCollectorLogDao rptCollectorLogDao) {
		this.rptCollectorLogDao = rptCollectorLogDao;
	}

	public void setPartitionManager(PartitionManager partitionManager) {
		this.partitionManager = partitionManager;
	}

	public void setRptCollectorControlDao(
			RptCollectorControlDao rptCollectorControlDao) {
		this.rptCollectorControlDao = rptCollectorControlDao;
	}



	/**
	 * Together these fix one calendar day whose partition folder holds the schedule file;
	 * loadRuntime and saveRuntime build the same day, so reading and writing resolve to the same
	 * folder.
	 */
	private static int configFileYear = 2016;
	/**
	 * The month is one-based here; callers subtract one because GregorianCalendar months start at
	 * zero.
	 */
	private static int configFileMouth = 7;
	private static int configFileDay = 26;

	/**
	 * Name of the schedule file inside that folder; it has no extension.
	 */
	private static final String configFileName = "rpt_quartz_collector_job_run_time_config";

	
	//获取所有任务
	private Map<String,RptCollectorTask> tasks;

	@Override
	public List<CollectorRuntime> loadRuntime() throws BusinessException {
		Calendar cal = new GregorianCalendar(configFileYear,configFileMouth - 1,configFileDay);
		//默认 配置
		List<CollectorRuntime> collectorConfigs= null;
		// Any failure locating or reading the file is logged and swallowed so the defaults below
		// still apply.
		try {
			String parentPath = partitionManager.getFolder(cal.getTime(), true);
			File configFile = new File(parentPath, configFileName);
			collectorConfigs = readCollectorRuntime(configFile);
		} catch (Exception e) {
			LOG.error("读取调度设置异常...", e);
		}
		// readCollectorRuntime returns null when the file is absent and an empty list on a parse
		// error; both cases fall back to the defaults.
		if (CollectionUtils.isEmpty(collectorConfigs)) {
			collectorConfigs = this.getDefaultCollectorRuntime();
		}
		return collectorConfigs;
	}
	
	/**
	 * The default schedule has one startTime and one endTime entry, whose times come from
	 * CollectorRuntime.getDefaultByType.
	 */
	private   List<CollectorRuntime> getDefaultCollectorRuntime(){
		//默认配置
		List<CollectorRuntime> config = new ArrayList<>();
		config.add(CollectorRuntime.getDefaultByType("startTime"));
		config.add(CollectorRuntime.getDefaultByType("endTime"));
		return config;
	}
	
	private   List<CollectorRuntime> readCollectorRuntime(File file){
		List<CollectorRuntime> config = null;
		// A missing file leaves config null, which loadRuntime treats the same as empty.
		if(file != null && file.exists()) {
            try {
				XMLConfiguration xml = new XMLConfiguration(file);
				config = new ArrayList<CollectorRuntime>();
				/**
				 *  loadXml
				 */
				List<ConfigurationNode> children = xml.getRoot().getChildren();  
				// i counts only CollectorRuntime children, so the indexed key CollectorRuntime(i)
				// addresses the same element as the current node even when other elements are
				// mixed in.
				int i = 0;
				for (ConfigurationNode configurationNode : children) {  
					if(!("CollectorRuntime".equals(configurationNode.getName()))) {
						continue;
					}
				    CollectorRuntime cf = new CollectorRuntime();
				    // Attributes are read through XMLConfiguration keys rather than from the node
				    // itself; a missing hour, minute or second makes parseInt throw, which the
				    // catch below turns into an empty list.
				    String type = xml.getString("CollectorRuntime("+i+")[@type]");
				    String hour = xml.getString("CollectorRuntime("+i+")[@hour]");
				    String minute = xml.getString("CollectorRuntime("+i+")[@minute]");
				    String second = xml.getString("CollectorRuntime("+i+")[@second]");
				    cf.setType(type);
				    cf.setHour(Integer.parseInt(hour));
				    cf.setMinute(Integer.parseInt(minute));
				    cf.setSecond(Integer.parseInt(second));
				    config.add(cf);
				    i++;
				}
			} catch (Exception e) {
				LOG.error("F08 collector read xml setting file error",e);
				// An empty list, not a partial one, so one bad entry makes loadRuntime use the
				// defaults for every entry.
				config = Collections.emptyList();
			} 
        }
		return config;
	}

	/**
	 * Appends one empty CollectorRuntime element per entry with type, hour, minute and second
	 * attributes, the same attributes readCollectorRuntime reads back.
	 */
	private void initXmlSettingFile(List<CollectorRuntime> tasks,StringBuilder config) {
		for (CollectorRuntime collectorConfig : tasks) {
			config.append("<CollectorRuntime ");
			config.append(" type=\"").append(collectorConfig.getType()).append("\"");
			config.append(" hour=\"").append(collectorConfig.getHour()).append("\"");
			config.append(" minute=\"").append(collectorConfig.getMinute()).append("\"");
			config.append(" second=\"").append(collectorConfig.getSecond()).append("\"");
			config.append(" ></CollectorRuntime>");
			config.append(" ");
		}
	}

	@Override
	public void saveRuntime(Map<String, Map<String, Object>> params) throws BusinessException {
		// Resolves the same file as loadRuntime.
		Calendar cal = new GregorianCalendar(configFileYear,configFileMouth - 1,configFileDay);
		String parentPath = partitionManager.getFolder(cal.getTime(), true);
		File configFile = new File(parentPath, configFileName);
		
		// Creates the partition folder so writeStringToFile has somewhere to write.
		if (!configFile.getParentFile().exists()) {
			configFile.getParentFile().mkdirs();
		}
		
		try {
			// With empty params nothing is written, but initialize below still reschedules from
			// the current file.
			if (MapUtils.isNotEmpty(params)) {
				// Starts from the current schedule, from the file or the defaults, so only types
				// already present can be changed; params is keyed by type, each value holding
				// hourOfDay, minute and second.
				List<CollectorRuntime> tasks = loadRuntime();
				for (CollectorRuntime collectorConfig : tasks) {
					Map<String, Object> con = params.get(collectorConfig.getType());
					int hourOfDay = ParamUtil.getInt(con, "hourOfDay");
					// The range checks throw RuntimeException, which the catch wraps as
					// BusinessException; they run before the file is written, so a bad value
					// leaves the file unchanged.
					if (hourOfDay < 0 || hourOfDay > 23){
						throw new RuntimeException("小时必须为 0 ~ 23 的整数");
					}
					int minute = ParamUtil.getInt(con, "minute");
					if (minute < 0 || minute > 59){
						throw new RuntimeException("分必须为 0 ~ 59 的整数");
					}
					int second = ParamUtil.getInt(con, "second");
					if (second < 0 || second > 59){
						throw new RuntimeException("秒必须为 0 ~ 59 的整数");
					}
					collectorConfig.setHour(hourOfDay);
					collectorConfig.setMinute(minute);
					collectorConfig.setSecond(second);
				}
		
				StringBuilder config = new StringBuilder();
				config.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				config.append("<CollectorConfigs>");
				initXmlSettingFile(tasks,config);
				config.append("</CollectorConfigs>");
				// The whole file is replaced and written as UTF-8 to match the declared encoding.
				FileUtils.writeStringToFile(configFile, config.toString(), "utf-8");
			}
		} catch (Exception e) {
			LOG.error("#协同驾驶舱# 设置调度时间出错",e);
			// Rethrowing skips initialize, so the running schedule stays as it was.
			throw new BusinessException(e.getLocalizedMessage());
		}
		//重新初始化定时调度任务
		this.initialize();
	}

	@Override
	public Map<String, Object> loadOnlineData(int days) throws BusinessException {
		// Each row must carry peakvalue as a Double and timequantum as an Integer, or the casts
		// below fail.
		List<Map<String, Object>> result = rptCollectorControlDao.loadOnlineData(days);
		List<Integer> datas = new ArrayList<Integer>();
		List<Integer> categorys = new ArrayList<Integer>();
		for (Map<String, Object> map : result) {
			Double peakd = (Double)map.get("peakvalue");
			int timequantum = (Integer)map.get("timequantum");
			// The peak is truncated toward zero, so 12.9 becomes 12; data and categorys stay
			// index-aligned, one pair per row.
			datas.add(peakd.intValue());
			categorys.add(timequantum);
		}
		Map<String, Object> onlineData = new HashMap<String, Object>();
		onlineData.put("data", datas);
		onlineData.put("categorys", categorys);
		return onlineData;
	}

	@Override
	public void runTask(boolean isAll,String taskName) throws BusinessException {
		// isAll runs every task in the tasks map; otherwise only the task stored under taskName
		// runs.
		if (isAll) {
			doSynTasks(this.getAllSynTasks());
		}else {
			// When the tasks map is empty or null, a single-task request does nothing and raises
			// no error.
			if (MapUtils.isNotEmpty(tasks)) {
				RptCollectorTask task = tasks.get(taskName);
				if (task == null) {
					throw new BusinessException(taskName+" : 不存在  ！ ");
				}
				List<RptCollectorTask> runTasks = new ArrayList<RptCollectorTask>();
				runTasks.add(task);
				doSynTasks(runTasks);
			}
		}
	}

	@Override
	public Map<String, RptCollectorTask> getAllTask() throws BusinessException {
		// Returns a copy so callers can change the map without touching tasks.
		Map<String, RptCollectorTask> map = new HashMap<String,RptCollectorTask>();
		map.putAll(tasks);
		return map;
	}

	
	@Override
	public void initialize() {
		// The jobs under the listed names are removed first, then the daily job is rebuilt from
		// the current schedule, and last the tasks map is reloaded from the application context.
		deleteOldQuartzJob();
		initQuartzJob();
		this.fillRptCollectorTask();
	}
	
	@RefreshInterfacesAfterUpdate(inface = RptCollectorTask.class)
	public void fillRptCollectorTask() {
		// The keys of this map are the names other methods look up, such as taskName in runTask
		// and rptType in findCollectorLog.
		this.tasks = AppContext.getBeansOfType(RptCollectorTask.class);
	}
	
	/**
	 * Group and job name of the daily collection job; initQuartzJob removes any existing job with
	 * this pair before creating it, so rescheduling does not add a second one.
	 */
	private static final String F08_QUARTZ_JOB_GROUP = "F08_Quartz";
	private static final String JOB_NAME = "doRptCollectorJob";
	private void initQuartzJob() {
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			// Only the startTime entry schedules anything; the endTime entry is read later by
			// doSynTasks as the cutoff.
			List<CollectorRuntime> tasks = loadRuntime();
			for (CollectorRuntime collectorConfig : tasks) {
				if("startTime".equals(collectorConfig.getType())) {
					if (QuartzHolder.hasQuartzJob(F08_QUARTZ_JOB_GROUP, JOB_NAME)) {
						QuartzHolder.deleteQuartzJobByGroupAndJobName(F08_QUARTZ_JOB_GROUP, JOB_NAME);
					}
					Date runtime = collectorConfig.getRuntime();
					Calendar runtimeCal = Calendar.getInstance();
					runtimeCal.setTime(runtime);

					Calendar now = Calendar.getInstance();
					// A start time that has passed or falls within the next five minutes is moved
					// to the next day. Example: start 02:00 and now 01:57 give now plus five
					// minutes as 02:02, which is after 02:00, so the first run is the following
					// day at 02:00.
					now.add(Calendar.MINUTE, 5); //5 minutes
					if(now.after(runtimeCal)) {
						runtimeCal.add(Calendar.DATE, 1);
						runtime = runtimeCal.getTime();
					}
					// The job repeats daily from runtime; it is given the bean name
					// rptCollectorControlManager and an empty parameter map.
					QuartzHolder.newQuartzJobPerDay(F08_QUARTZ_JOB_GROUP, JOB_NAME, runtime, "rptCollectorControlManager", parameters);
					LOG.info("#协同驾驶舱# 调度控制器开启定时调度任务完成，每天(" + DateUtil.format(runtime, "HH:mm:ss") + ")执行");
					LOG.info("#协同驾驶舱# 调度控制器开启定时调度任务完成，第一次调度时间(" + DateUtil.format(runtime, "yyyy-MM-dd HH:mm:ss") + ")执行");
				}
			}
		} catch (Exception e) {
			// Scheduling errors are only logged, so initialize and saveRuntime still complete.
			LOG.error("#协同驾驶舱# 调度控制器开启定时调度任务出错\r\n", e);
		}
	}

	/**
	 * Removes four named jobs if present: two are looked up within the F08_Quartz group and two by
	 * name alone.
	 */
	private void deleteOldQuartzJob(){
		String doWfAnalysis = "doWfAnalysisTimer";
		String doPreUpgrade = "doWfAnalysisUpgrade";

		if (QuartzHolder.hasQuartzJob(F08_QUARTZ_JOB_GROUP, doWfAnalysis)) {
			QuartzHolder.deleteQuartzJobByGroupAndJobName(F08_QUARTZ_JOB_GROUP, doWfAnalysis);
		}
		if (QuartzHolder.hasQuartzJob(doPreUpgrade)){
			QuartzHolder.deleteQuartzJob(doPreUpgrade);
		}

		//用来清楚带有新组名称的job
		String doBehavioranalysisTimer = "doBehavioranalysisTimer";
		String doBehavioranalysisUpgrade = "doBehavioranalysisUpgrade";
		if (QuartzHolder.hasQuartzJob(doBehavioranalysisUpgrade)){
			QuartzHolder.deleteQuartzJob(doBehavioranalysisUpgrade);
		}
		if (QuartzHolder.hasQuartzJob(F08_QUARTZ_JOB_GROUP, doBehavioranalysisTimer)) {
			QuartzHolder.deleteQuartzJobByGroupAndJobName(F08_QUARTZ_JOB_GROUP, doBehavioranalysisTimer);
		}
	}
	
	@Override
	public void execute(Map<String, String> parameters) {
		try {
			this.doSynTasks(this.getAllSynTasks());
		} catch (Exception e) {
			LOG.error("#协同驾驶舱# 调度出错", e);
		}
	}

	/**
	 * Copies the map's values into a new list, which doSynTasks sorts in place without reordering
	 * the map; the list is empty when tasks is null or empty.
	 */
	private List<RptCollectorTask> getAllSynTasks() {
		List<RptCollectorTask> synTasks = new ArrayList<>();
		if (MapUtils.isNotEmpty(tasks)) {
			for (Map.Entry<String, RptCollectorTask> entry : tasks.entrySet()) {
				RptCollectorTask task = entry.getValue();
				synTasks.add(task);
			}
		}
		return synTasks;
	}
	
	/**
	 * True from the moment a run claims it until the worker thread ends or fails to start;
	 * volatile lets the unlocked check in doSynTasks see the worker thread's reset.
	 */
	private volatile boolean isRunningTask = false;
	/**
	 * Guards only the claim of isRunningTask, not the run itself.
	 */
	private Object lock = new Object();
	
	private void doSynTasks(final List<RptCollectorTask> synTasks) throws BusinessException {
		// An empty list returns quietly and claims nothing.
		if (CollectionUtils.isEmpty(synTasks)) {
			LOG.info("#协同驾驶舱# 今天没任务，不劳作~~~~~~~");
			return;
		}
		// The first test avoids locking while a run is active. The second test, inside the lock,
		// stops two callers that both passed the first test from each starting a run; either way
		// the losing caller gets a BusinessException.
		if (!isRunningTask) {
			synchronized (lock) {
				if (isRunningTask) {
					throw new BusinessException("正在执行调度任务！ 请稍后再执行...");
				}
				isRunningTask = true;
			}
			try {
				//根据顺序调用
				Collections.sort(synTasks, new Comparator<RptCollectorTask>() {
					@Override
					public int compare(RptCollectorTask task1, RptCollectorTask task2) {
						// Sorts by ascending getOrder, so tasks with lower order values run first.
						return task1.getOrder() - task2.getOrder();
					}
				});
				
				// The schedule is read once per run, before the thread starts.
				final List<CollectorRuntime> collectorRuntimes = this.loadRuntime();
				//启动线程
				Thread thread = new Thread("RptCollectorTask") {
					@Override
					public void run() {
						try {
							//终止时间
							Date endDate = null;
							// Start time of the run; only the endTime entry is used, to set the
							// cutoff.
							Date startDate = Calendar.getInstance().getTime();
							for (CollectorRuntime collectorRuntime : collectorRuntimes) {
								if ("endTime".equals(collectorRuntime.getType())) {
									endDate = collectorRuntime.getRuntime();
								}else if("startTime".equals(collectorRuntime.getType())) {
									
								}
							}
							// The cutoff is the endTime runtime, moved one day later if the run
							// starts after it. Example: end 06:00 and a run starting at 22:00 give
							// a cutoff of 06:00 the next day.
							Calendar endCal = Calendar.getInstance();
							endCal.setTime(endDate);
							//当前时间已晚于终止时间，终止时间顺延到第二天
							if (startDate.after(endDate)) {
								endCal.add(Calendar.DATE, 1);
							}
							//按照时间顺序降序
							List<RptTypeEnum> types = RptTypeEnum.getTypeArraryDesc();
							// Measures the whole run for the duration logged in minutes below.
							final long startTime = System.currentTimeMillis();
							//循环任务
							taskLoop:
							for (RptCollectorTask rptCollectorTask : synTasks) {
								// Each task runs every report type in the order returned by
								// getTypeArraryDesc, and each call receives the cutoff calendar.
								for (RptTypeEnum type : types) {//循环定时任务
									Calendar now =  Calendar.getInstance();
									// Before every call the cutoff must be more than ten minutes
									// away; once it is not, the labeled break ends all remaining
									// tasks, not just the current one. Example: cutoff 06:00 and a
									// check at 05:52 give 06:02, which is not before the cutoff,
									// so the run stops.
									now.add(Calendar.MINUTE, 10);
									//距离终止时间不足 10MINUTE 不再执行
									if (endCal.after(now)) {
										switch (type) {
											case YEAR:
												rptCollectorTask.runYearTask(endCal);
												break;
											case HALF_OF_YEAR:
												rptCollectorTask.runHalfOfYearTask(endCal);
												break;
											case QUARTER:
												rptCollectorTask.runQuarterTask(endCal);
												break;
											case MONTH:
												rptCollectorTask.runMonthTask(endCal);
												break;	
											case DAY:
												rptCollectorTask.runDayTask(endCal);
												break;		
											// Types without a case here are skipped.
											default:
												break;
										}
									}else {
										break taskLoop;
									}
								}
							}
							LOG.info("#协同驾驶舱# 同步任务耗时  ："+((System.currentTimeMillis() - startTime)/1000D)/60D + " 分钟 ");
						
						} catch (Exception e) {
							LOG.error("#协同驾驶舱# 调度出错",e);
						} catch (Throwable e) {
							LOG.error("#协同驾驶舱# 调度出错",e);
						}finally {
							// This is the only release on the normal path; a new run can start as
							// soon as this thread finishes.
							isRunningTask = false;
						}
					}
				};
				// doSynTasks returns once the thread starts, so callers do not wait for collection
				// to finish.
				thread.start();
			} catch (Exception e) {
				LOG.error("#协同驾驶舱# 调度出错", e);
				// Releases the claim when setup fails before the thread starts.
				isRunningTask = false;
			}
		} else {
			throw new BusinessException("正在执行调度任务！ 请稍后再执行...");
		}
	}

	@Override
	public FlipInfo findCollectorLog(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		// When rptType is given, the DAO query is narrowed to that task's log categories through
		// params categorys, and the same list drives the placeholders below.
		List<String> categorys = null;
		if (params.containsKey("rptType")) {
			categorys  = this.getAllTask().get(params.get("rptType").toString()).getLogCategorys();
			params.put("categorys", categorys);
		}
		// Page of stored logs; its rows are used only as overrides for the periods generated
		// below.
		FlipInfo fis = rptCollectorLogDao.find(fi,params);
		List<RptCollectorLog> sdatas = fis.getData();
		
		// Maps each log category to the name of the task that owns it, which supplies taskName for
		// each row.
		Map<String, String> taskCategoryMap = new HashMap<>();
		for (Map.Entry<String, RptCollectorTask> entry : this.tasks.entrySet()) {
			List<String> cs = entry.getValue().getLogCategorys();
			for (String string : cs) {
				taskCategoryMap.put(string, entry.getKey());
			}
		}
		String taskType = params.get("rptType").toString();
		RptCollectorTask task = (RptCollectorTask) AppContext.getBean(taskType);
		//行为分析开始时间
		Date instatllDate = task.getSystemInstallDate();
		Map<String, RptCollectorLog> rMap = Maps.newLinkedHashMap();
		Date curDate = Datetimes.getFirstDayInMonth(DateUtil.currentDate());
		// Placeholders are built only for these two task types and only when their plugin is
		// present; for other types rMap stays empty, so datas below stays empty too.
		if(("wfAnalysisTask".equals(taskType) && AppContext.hasPlugin(ApplicationCategoryEnum.wfanalysis.name()))
				|| ("reportIndexCollectorManager".equals(taskType) && AppContext.hasPlugin(ApplicationCategoryEnum.behavioranalysis.name()))){
			// Walks month by month from the install month up to but not including the current
			// month. Example: install in March and current month June give March, April and May.
			for(Date startQuart = Datetimes.getFirstDayInMonth(instatllDate) ;startQuart.compareTo(curDate) < 0;
				startQuart = DateUtil.addMonth(startQuart,+1)){
				int year = DateUtil.getYear(startQuart);
				int month = DateUtil.getMonth(startQuart);
				// Every month gets a MONTH placeholder keyed category-year-month.
				rMap.putAll(setRptCollectorLog(categorys,year,month,startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.MONTH.name()));
				// In months 4, 7, 10 and 1 the period that just closed also gets entries, with a
				// BehaviorWfEnum key as the month value. Month 7 adds a half-year and a quarter
				// entry, and month 1 adds year, half-year and quarter entries filed under the
				// previous year.
				if(month == 4){//一季度
					rMap.putAll(setRptCollectorLog(categorys,year,BehaviorWfEnum.RptMonthType.q16.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.QUARTER.name()));
				}
				if(month == 7){//上半年
					//二季度
					rMap.putAll(setRptCollectorLog(categorys,year,BehaviorWfEnum.RptMonthType.y14.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.HALF_OF_YEAR.name()));
					rMap.putAll(setRptCollectorLog(categorys,year,BehaviorWfEnum.RptMonthType.q17.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.QUARTER.name()));

				}
				if(month == 10){//三季度
					rMap.putAll(setRptCollectorLog(categorys,year,BehaviorWfEnum.RptMonthType.q18.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.QUARTER.name()));
				}
				if(month == 1){ //一年
					rMap.putAll(setRptCollectorLog(categorys,year - 1,BehaviorWfEnum.RptMonthType.y13.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.YEAR.name()));
					rMap.putAll(setRptCollectorLog(categorys,year - 1,BehaviorWfEnum.RptMonthType.y15.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.HALF_OF_YEAR.name()));
					rMap.putAll(setRptCollectorLog(categorys,year - 1,BehaviorWfEnum.RptMonthType.q19.getKey(),startQuart,Datetimes.getLastDayInMonth(startQuart),RptTypeEnum.QUARTER.name()));
					
				}
			}
		}else if("attendanceCollectorTask".equals(taskType) && AppContext.hasPlugin(ApplicationCategoryEnum.attendance.name())){
		
		}
		List<Map<String, Object>> datas = new ArrayList<>();
		Map<String, RptCollectorLog> qMap = Maps.newHashMap();
		// Indexes the stored logs by the same category-year-month key, so a stored log replaces
		// its placeholder.
		for(int i = 0;i < sdatas.size();i++){
			RptCollectorLog log = sdatas.get(i);
			qMap.put(log.getCategory() + "-" + log.getRptYear() + "-" + log.getRptMonth(), log);
		}
		// Iterates rMap in reverse insertion order, so the most recently generated periods come
		// first.
		ListIterator<Map.Entry<String, RptCollectorLog>> it = new ArrayList<Map.Entry<String, RptCollectorLog>>(rMap.entrySet()).listIterator(rMap.size());
		while(it.hasPrevious()){
			Map.Entry<String, RptCollectorLog> entry = it.previous();
			String key = entry.getKey();
			RptCollectorLog log = qMap.get(key);
			// Periods with no stored log appear as placeholders with queryState -1 and a fresh id.
			if(log == null){
				log = entry.getValue();
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", log.getId());
			data.put("category", log.getCategory());
			data.put("queryState", log.getQueryState());
			data.put("queryBeginTime", log.getQueryBeginTime());
			data.put("queryEndTime", log.getQueryEndTime());
			data.put("spendTime", log.getSpendTime());
			data.put("queryDate", log.getQueryDate());
			data.put("rptYear", log.getRptYear());
			data.put("rptMonth", log.getRptMonth());
			data.put("rptDay", log.getRptDay());
			data.put("rptType", log.getRptType());
			data.put("runTime", log.getRunTime());
			// Comments are converted with Strings.toHTML; a null comment becomes an empty string.
			data.put("comments", log.getComments() == null?"":Strings.toHTML(log.getComments()));
			// Looks up the owning task through taskCategoryMap to show its task name.
			data.put("taskName", this.tasks.get(taskCategoryMap.get(log.getCategory())).getTaskName());
			datas.add(data);
		}
		// Paging is redone over the merged list, which can hold more rows than the DAO page.
		int size = fi.getSize();
		int total = datas.size();
		if(CollectionUtils.isNotEmpty(datas)){
			// The requested page is kept only when there is more than one page and that page
			// starts inside the list; otherwise page 1 is used. Example: size 20, total 45 and
			// page 3 start at row 40, so page 3 is kept.
			if(total > size && !((fis.getPage() - 1) * size >= total)){
			}else{
				fis.setPage(1);
			}
			// The last page is cut at the end of the list; in that example it holds rows 40 to 44.
			if(total < fis.getPage() * size){
				fis.setData(datas.subList((fis.getPage() - 1) * size,datas.size()));
			}else{
				fis.setData(datas.subList((fis.getPage() - 1) * size,fis.getPage() * size));
			}
		}
		// The total counts the merged rows, placeholders included.
		fis.setTotal(datas.size());
		return fis;
	}
	/**
	 * Builds one unsaved placeholder log per category for a period, with a new id and queryState
	 * -1, keyed category-year-month as in findCollectorLog. Null or empty categories give an empty
	 * map, and insertion order is kept.
	 */
	public Map<String, RptCollectorLog> setRptCollectorLog(List<String> categorys,int rptYear,int rptMonth,Date queryBeginTime,Date queryEndTime, String rptType){
		Map<String, RptCollectorLog> rm = Maps.newLinkedHashMap();
		if(CollectionUtils.isNotEmpty(categorys)){
			for(String category : categorys){
				 RptCollectorLog log = new RptCollectorLog();
				 log.setNewId();
				 log.setCategory(category);
				 log.setRptYear(rptYear);
				 log.setRptMonth(rptMonth);
				 log.setQueryBeginTime(queryBeginTime);
				 log.setQueryEndTime(queryEndTime);
				 log.setRptType(rptType);
				 log.setQueryState(-1);
				 rm.put(category + "-" + rptYear + "-" + rptMonth, log);
			}
		}
		return rm;
	}
	@Override
	public Map<String, Object> deleteCollectorLogs(Map<String, Object> params) throws BusinessException {
		Map<String, Object> rs = new HashMap<>();
		// Without a list entry nothing is deleted and a failure message is returned.
		if(params.containsKey("list")){
			List<Map<String, Object>> data = (List<Map<String, Object>>)params.get("list");
			StringBuilder sb = new StringBuilder();
			for(Map<String, Object> map : data){
				// The category-to-task map is rebuilt for each selected row.
				Map<String, String> taskCategoryMap = new HashMap<>();
				for (Map.Entry<String, RptCollectorTask> entry : this.tasks.entrySet()) {
					List<String> cs = entry.getValue().getLogCategorys();
					for (String string : cs) {
						taskCategoryMap.put(string, entry.getKey());
					}
				}
				String category = map.get("category").toString();
				String taskName = taskCategoryMap.get(category);
				RptCollectorTask task = this.tasks.get(taskName);
				// A missing rptYear, rptMonth or rptDay becomes -1 before being passed to the
				// task.
				int year = MapUtils.getIntValue(map, "rptYear",-1);
				int month = MapUtils.getIntValue(map, "rptMonth",-1);
				int day = MapUtils.getIntValue(map, "rptDay",-1);
				try{
					task.deleleTaskData(category,year,month,day);
				}catch(Exception e){
					sb.append(map.get("category"));
					sb.append(" :delete fail!");
					sb.append("<br>");
					rs.put("success", false);
					rs.put("msg", sb.toString());
					break;
				}
			}
			// success is true only when every row was handled without an exception.
			if (!rs.containsKey("success")) {
				rs.put("success", true);
			}
			return rs;
		}
		rs.put("msg", "没有选择删除的数据");
		rs.put("success", false);
		return rs;
	}
	@Override
	public Map<String, Object> doQuart(Map<String, Object> params)  throws BusinessException{
		Map<String, Object> rs = new HashMap<>();
		if(params.containsKey("list")){
			List<Map<String, Object>> data = (List<Map<String, Object>>)params.get("list");
			StringBuilder sb = new StringBuilder();
			for(Map<String, Object> map : data){
				Map<String, String> taskCategoryMap = new HashMap<>();
				for (Map.Entry<String, RptCollectorTask> entry : this.tasks.entrySet()) {
					List<String> cs = entry.getValue().getLogCategorys();
					for (String string : cs) {
						taskCategoryMap.put(string, entry.getKey());
					}
				}
				String category = map.get("category").toString();
				String rptType = map.get("rptType").toString();
				String taskName = taskCategoryMap.get(map.get("category").toString());
				RptCollectorTask task = this.tasks.get(taskName);
				int year = MapUtils.getIntValue(map, "rptYear",-1);
				int month = MapUtils.getIntValue(map, "rptMonth",-1);
				int day = MapUtils.getIntValue(map, "rptDay",-1);
				try{
					task.doQuart(category,year,month,day,rptType);
				}catch(Exception e){
					sb.append(map.get("category"));
					sb.append(" :delete fail!");
					sb.append("<br>");
					rs.put("success", false);
					rs.put("msg", sb.toString());
					break;
				}
			}
			if (!rs.containsKey("success")) {
				rs.put("success", true);
			}
			return rs;
		}
		rs.put("msg", "没有选择删除的数据");
		rs.put("success", false);
		return rs;
	}
}
