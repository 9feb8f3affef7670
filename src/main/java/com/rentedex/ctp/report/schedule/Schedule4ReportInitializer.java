/*
 * At system start-up, when the performanceReport plugin is present, loads the report schedule
 * configurations and passes them through a filter that subclasses can override. For each entry it
 * parses the schedule XML and reads its enable property. For "true", the Quartz job named
 * schedule4report plus the report id is deleted and rebuilt by dispatchQuartz from the interval,
 * startTime and multiple settings. For "false", the job is only deleted. A failure on one entry is
 * logged, and the loop moves on to the next.
 */
package com.rentedex.ctp.report.schedule;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.report.schedule.bo.Schedule4ReportBO;
import com.rentedex.ctp.report.schedule.manager.Schedule4ReportManager;
import com.rentedex.ctp.report.schedule.po.ScheduleCfg;
import com.rentedex.ctp.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述 报表调度任务 - 系统启动时的初始化类
 */
public abstract class Schedule4ReportInitializer extends AbstractSystemInitializer {
	protected static final Log log = LogFactory.getLog(Schedule4ReportInitializer.class);
	
	/**
	 * Set through its setter; initialize calls it to load the schedule list.
	 */
	private Schedule4ReportManager schedule4ReportManager;
	public void setSchedule4ReportManager(Schedule4ReportManager schedule4ReportManager){
		this.schedule4ReportManager = schedule4ReportManager;
	}
	
	/**
	 * Used by dispatchQuartz when a configuration gives no usable jobBeanId.
	 */
	private String defaultJobBeanId = "schedule4ReportQuartz";// 执行该调度所使用的QuartzJobBean
	public void setDefaultJobBeanId(String defaultJobBeanId) {
		this.defaultJobBeanId = defaultJobBeanId;
	}

	@Override
	public void initialize() {
		// Without the plugin nothing is scheduled, and super.initialize is not reached either.
		if (!AppContext.hasPlugin("performanceReport")) {
			return;
		}
		log.info("#report#启动报表调度任务initialize");
		List<Schedule4ReportBO> scheduleXMLList = null;
		
		try {
			scheduleXMLList = schedule4ReportManager.findScheduleCfgList(0, 0, 0);
		} catch (BusinessException e1) {
			log.error("#report#启动报表调度任务initialize,获取scheduleXMLList失败！", e1);
		}
		
		scheduleXMLList = getFilterScheduleXML(scheduleXMLList);
		
		if(!CollectionUtils.isEmpty(scheduleXMLList)){
			for(Schedule4ReportBO bo : scheduleXMLList){
				try{
					// Entries without schedule XML are skipped before any parsing. Entries with no
					// enable property, or with a value other than true or false, are also left
					// untouched.
					if(StringUtil.checkNull(bo.getScheduleXML())){
						continue;
					}
					// reportId
					Long reportId = bo.getReportId();
					
					// 将XML转换为ScheduleCfg
					ScheduleCfg cfg = new ScheduleCfg();
					cfg.loadFromXML(bo.getScheduleXML());
					
					// 获取enable参数
					if(cfg.getProperties().get("enable") != null){
						String enable = (String)cfg.getProperties().get("enable");
						// 系统中 JobName格式为：schedule4report + reportId
						String jobName = new StringBuilder(Schedule4ReportConstants.JOBNAME_PRE).append(String.valueOf(reportId)).toString();
						
						// enable == true || false
						if("true".equalsIgnoreCase(enable)){
							// Deleting first keeps the rebuilt job from clashing with an existing
							// job of the same name, which dispatchQuartz would log as a
							// duplicate-name failure.
							QuartzHolder.deleteQuartzJob(jobName);
							this.dispatchQuartz(cfg, reportId);
						}else if ("false".equalsIgnoreCase(enable)){
							QuartzHolder.deleteQuartzJob(jobName);
							log.info(new StringBuilder("#report#删除报表调度完成，jobName=").append(jobName).toString());
						}
					}
				}catch(Exception e){
					// Catches any exception, including a NumberFormatException from a non-numeric
					// startTime part, so that one bad report does not stop the others.
					log.error(new StringBuilder("#report#启动报表调度任务initialize失败!reportId=").append(bo.getReportId()).toString(), e);
				}
			}
		}
		
		// Runs only after every entry has been processed.
		super.initialize();
	}
	
	/**
	 * 子类的个性化过滤，如将不是指定单位的报表调度进行过滤
	 * @param scheduleXMLList
	 * @return 过滤后的报表调度列表
	 */
	protected List<Schedule4ReportBO> getFilterScheduleXML(List<Schedule4ReportBO> scheduleXMLList){
		// The default returns the list unchanged, null included.
		return scheduleXMLList;
	}

	@Override
	public void destroy() {
		super.destroy();
	}
	
	/**
	 * 按照规则创建报表调度任务
	 * @param cfg
	 * @param reportId
	 */
	private void dispatchQuartz(ScheduleCfg cfg, Long reportId)
	{
		Map<String, String> jobNameMap = new HashMap<String, String>();
		String jobBeanId = null;
		String jobName = null;
		String interval = null;
		String multiple = null;
		String startTime = null;
		String failRetryTimes = null;
		String sendMessage = null;
		
		//调度Job的QuartzJobBean名称
		if (cfg.getProperties().get("jobBeanId") != null)
		{
			jobBeanId = (String)cfg.getProperties().get("jobBeanId");
		}
		// Falls back to the configured default when jobBeanId is absent or StringUtil.checkNull
		// flags it.
		if(StringUtil.checkNull(jobBeanId)){
			jobBeanId = this.defaultJobBeanId;
		}
		
		//任务Job的名称
		jobName = new StringBuilder(Schedule4ReportConstants.JOBNAME_PRE).append(String.valueOf(reportId)).toString();
		
		if (cfg.getProperties().get("failRetryTimes") != null)
		{
			failRetryTimes = (String)cfg.getProperties().get("failRetryTimes");
		}
		
		if (cfg.getProperties().get("sendMessage") != null)
		{
			sendMessage = (String)cfg.getProperties().get("sendMessage");
		}
		
		// Timing settings come from the nested Quartz configuration, unlike jobBeanId,
		// failRetryTimes and sendMessage, which come from the outer properties.
		interval = cfg.getQuartzCfg().getProperties().getProperty("interval");
		startTime = cfg.getQuartzCfg().getProperties().getProperty("startTime");
		multiple = cfg.getQuartzCfg().getProperties().getProperty("multiple");
		
		if(StringUtil.checkNull(interval) || StringUtil.checkNull(startTime)){
			log.error(new StringBuilder("#report#启动报表调度任务dispatchQuartz失败，没有设置参数interval或者startTime！调度报表ID:").append(reportId).toString());
			return;
		}
	    
	    // The multiplier stays 1 when multiple is absent or not an integer, so a bad value
	    // schedules at the base interval instead of failing.
	    int multiples = 1;
	    if(!StringUtil.checkNull(multiple)){
	    	try{
	    		multiples = Integer.valueOf(multiple);
	    	}catch(NumberFormatException e){
	    		log.error(new StringBuilder("#report#启动报表调度任务配置错误，multiple不为整数：").append(multiple).toString(), e);
	    	}
	    }

		// Six dash-separated parts are required, for example "now-now-now-08-30-00".
		String[] timeArray = startTime.split("-");
		if(timeArray.length != 6){
			log.error(new StringBuilder("#report#启动报表调度任务dispatchQuartz失败，参数startTime格式不正确，当前配置为：")
				.append(startTime).append(" 正确格式为[yyyy-MM-dd-HH-mm-ss]！调度报表ID:")
				.append(reportId).toString());
			return;
		}
		
		Map<String, String> parameters = new HashMap<String, String>();
		// failRetryTimes and sendMessage may be null here; they are passed on as null map values.
		parameters.put("failRetryTimes", failRetryTimes);
    	parameters.put("reportId", reportId.toString());
    	parameters.put("sendMessage", sendMessage);
		String groupName = null;
		
		Date beginTime = generateBeginTime(timeArray);
		try{
			if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_MINUTE)){
		    	// Minute and hour intervals are scaled by multiples into milliseconds, for example
		    	// multiple 5 with minute gives 1000*60*5 = 300000. The day through year branches
		    	// ignore multiples. An interval matching none of the seven constants creates no
		    	// job and logs nothing.
		    	QuartzHolder.newQuartzJob(jobName, beginTime, -1, 1000 * 60 * multiples, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_HOUR)){
		    	QuartzHolder.newQuartzJob(jobName, beginTime, -1, 1000 * 60 * 60 * multiples, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_DAY)){
		    	QuartzHolder.newQuartzJobPerDay(groupName, jobName, beginTime, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_WEEK))
		    {

		    	QuartzHolder.newQuartzJobPerWeek(groupName, jobName, beginTime, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_MONTH)){
		    	QuartzHolder.newQuartzJobPerMonth(groupName, jobName, beginTime, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_SEASON)){
		    	QuartzHolder.newQuartzJobPerSeason(groupName, jobName, beginTime, jobBeanId, parameters);
		    }
		    else if(interval.equalsIgnoreCase(Schedule4ReportConstants.INTERVAL_YEAR)){
		    	QuartzHolder.newQuartzJobPerYear(groupName, jobName, beginTime, jobBeanId, parameters);
		    }
		}catch(MutiQuartzJobNameException e){
			log.error(new StringBuilder("#report#启动报表调度任务dispatchQuartz失败，当前调度jobName重名，jobName=").append(jobName).append(" 调度报表ID:").append(reportId).toString(), e);
			return;
		}catch(NoSuchQuartzJobBeanException e){
			log.error(new StringBuilder("#report#启动报表调度任务dispatchQuartz失败，找不到调度的quartzBean：").append(jobBeanId).append(" 调度报表ID:").append(reportId).toString(), e);
			return;
		}
		
		jobNameMap.put(jobName, reportId.toString());
		
	}

	/**
	 * 生成开始时间
	 * @param timeArray
	 */
	private Date generateBeginTime(String[] timeArray)
	{
		
		// The calendar starts at the current time, so every part given as "now" keeps its current
		// value. "now-now-now-08-30-00" yields today at 08:30:00.
		Calendar calendar = Calendar.getInstance();
		int year=0;
		int month=0;
		int date=0;
		int hourOfDay=0;
		int minute=0;
		int second =0;
		
		//获取年
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[0]))
			year = calendar.get(Calendar.YEAR);
		else year = Integer.parseInt(timeArray[0]);
		
		//获取月
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[1]))
			month = calendar.get(Calendar.MONTH);
		else month = Integer.parseInt(timeArray[1])-1;    //月份从0开始计算
		
		//获取日
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[2]))
			date = calendar.get(Calendar.DATE);
		else date = Integer.parseInt(timeArray[2]);
		
		//获取时
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[3]))
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		else hourOfDay = Integer.parseInt(timeArray[3]);
		
		//获取分
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[4]))
			minute = calendar.get(Calendar.MINUTE);
		else minute = Integer.parseInt(timeArray[4]);
		
		//获取秒
		if(Schedule4ReportConstants.KEYWORDS_NOW.equalsIgnoreCase(timeArray[5]))
			second = calendar.get(Calendar.SECOND);
		else second = Integer.parseInt(timeArray[5]);
		
		// Calendar.set leaves the millisecond field at its current value. Calendar is lenient by
		// default, so an out-of-range part such as month 13 rolls into the next year.
		calendar.set(year,month,date,hourOfDay,minute,second);
		
		return calendar.getTime();
		
	}
	
}
