/*
 * Manages one scheduled job per report design and computes the job's first run time and the titles
 * of its runs. Each job is identified by a fixed group plus a name built from the design id, so
 * creating a job first deletes any job under that name and deleting rebuilds the same name.
 * getStartTime turns the design's schedule settings into the next run at or after now, and its
 * result becomes both the job start and a job parameter. formattTitle fills date placeholders from
 * a run time, and covertDesign rebuilds a design from the JSON copy stored in a stats log.
 */
package com.rentedex.ctp.report.engine.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.SchStatsScheduleSet;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

public class SchStatsUtil {
	private static Log logger = CtpLogFactory.getLog(SchStatsUtil.class);

	/**
	 * Group and name prefix together form the job key; design id 42 gives job "DESIGNID_42" in
	 * this group.
	 */
	private static final String GROUPNAME = "ScheduleStatsReport";
	private static final String JOBNAMEPREFIX = "DESIGNID_";
	private static final String managerName = "schStatsManager";

	/*
	 * 新建定时任务
	 */
	public static void initSchStats(ReportDesign design) {
		SchStatsScheduleSet settings = SchStatsScheduleSet.of(design);

		String jobName = JOBNAMEPREFIX + settings.getDesignId();

		// Clearing any old job first makes a re-init replace the schedule instead of adding a
		// second job; a failed delete is only logged.
		if(!QuartzHolder.deleteQuartzJobByGroupAndJobName(GROUPNAME, jobName)){
			logger.info("删除静态报表时出现删除不成功！"+GROUPNAME + " : "+jobName);
		}
		logger.info("initSchStats ： "+GROUPNAME + " . "+jobName);

		// A stopped report keeps the job removed above and gets no new one.
		if(!settings.isStopReport()){
			Date startTime = getStartTime(settings);
			if(AppContext.isRunningModeDevelop()){
			}
			// The job receives the design id, the first run time as text, the raw title template
			// and the send flag as string parameters.
			HashMap<String, String> quertParams = new HashMap<String, String>();
			quertParams.put("designId", settings.getDesignId().toString());
			quertParams.put("startTime", Datetimes.formatNoTimeZone(startTime, "yyyy-MM-dd HH:mm:ss"));
			quertParams.put("scheduleTitle", settings.getScheduleTitle());
			quertParams.put("sendMessage", String.valueOf(settings.isSendMessage()));
			try {
				QuartzHolder.newQuartzJob(GROUPNAME, jobName, startTime, managerName, quertParams);
			} catch (Exception e) {
				// Scheduling errors are logged and swallowed, so the caller cannot tell whether
				// the job was created.
				logger.error("",e);
			}
		}

	}

	/*
	 * 删除定时任务
	 */
	public static void deleteSchStats(ReportDesign design) {
		SchStatsScheduleSet settings = SchStatsScheduleSet.of(design);

		String jobName = JOBNAMEPREFIX + settings.getDesignId();
		logger.info("deleteSchStats ： "+GROUPNAME + " . "+jobName);
		if(!QuartzHolder.deleteQuartzJobByGroupAndJobName(GROUPNAME, jobName)){
			logger.info("删除静态报表时出现删除不成功！"+GROUPNAME + " : "+jobName);
		}
	}

	/*
	 * 获取开始时间
	 */
	public static Date getStartTime(SchStatsScheduleSet settings) {
		// valueOf throws IllegalArgumentException when the stored type is not a ScheduleType name.
		ReportConstants.ScheduleType scheduleType = ReportConstants.ScheduleType.valueOf(settings.getScheduleType());

		Date currentTime = new Date();
		// The calendar starts at the current date with the configured hour and a zero minute,
		// second and millisecond; each case then moves only the date parts.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, settings.getScheduleHour());
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		switch (scheduleType) {
		case dayReport:
			// A daily time already passed today moves to tomorrow at the same hour.
			if(currentTime.getTime() > cal.getTimeInMillis()){
				cal.add(Calendar.DATE, 1);
			}
			break;
		case weekReport:
			// Setting 7 maps to Calendar.SUNDAY (1) and 1 to 6 map to MONDAY (2) through SATURDAY
			// (7).
			if(settings.getScheduleWeek() == 7){
				cal.set(Calendar.DAY_OF_WEEK, 1);
			}else{
				cal.set(Calendar.DAY_OF_WEEK, settings.getScheduleWeek() + 1);
			}
			if(currentTime.getTime() > cal.getTimeInMillis()){
				cal.add(Calendar.DATE, 7);
			}
			break;
		case monthReport:
			// Day 1, plus a month, minus a day gives the last day of the current month; for a
			// 30-day month that is the 30th.
			if("endOfMonth".equals(settings.getScheduleDay())){
				cal.set(Calendar.DATE,1);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
			}else{
				// Any value other than "endOfMonth" must be a day number, or parseInt throws
				// NumberFormatException.
				int scheduleDay = Integer.parseInt(settings.getScheduleDay());
				cal.set(Calendar.DATE, scheduleDay);
			}
			// A time already past moves one period later, keeping the configured day, so the
			// first run is never in the past.
			if(currentTime.getTime() > cal.getTimeInMillis()){
				cal.add(Calendar.MONTH, 1);
				if("endOfMonth".equals(settings.getScheduleDay())){
					// Adding a month to the 30th keeps the 30th, so when the next month has 31
					// days the last day is set again.
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				}
			}
			break;
		case quarterReport:
			// Shifts to the configured month within the current period by scheduleMonth minus
			// the month's position in the quarter (1 to 3); for example month 5 with scheduleMonth
			// 1 moves back one month to month 4.
			int month = cal.get(Calendar.MONTH) + 1;
			int smonth = (month - 1) % 3 + 1;
			int scheduleMonth = settings.getScheduleMonth();
			cal.add(Calendar.MONTH, scheduleMonth - smonth);
			if("endOfMonth".equals(settings.getScheduleDay())){
				cal.set(Calendar.DATE,1);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
			}else{
				int scheduleDay = Integer.parseInt(settings.getScheduleDay());
				cal.set(Calendar.DATE, scheduleDay);
			}
			if(currentTime.getTime() > cal.getTimeInMillis()){
				cal.add(Calendar.MONTH, 3);
				if("endOfMonth".equals(settings.getScheduleDay())){
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				}
			}
			break;
		case halfofyearReport:
			// Same shift with six-month periods: month 8 is position 2, so scheduleMonth 1 moves
			// back to month 7.
			month = cal.get(Calendar.MONTH) + 1;
			smonth = (month - 1) % 6 + 1;
			scheduleMonth = settings.getScheduleMonth();
			cal.add(Calendar.MONTH, scheduleMonth - smonth);
			if("endOfMonth".equals(settings.getScheduleDay())){
				cal.set(Calendar.DATE,1);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
			}else{
				int scheduleDay = Integer.parseInt(settings.getScheduleDay());
				cal.set(Calendar.DATE, scheduleDay);
			}
			if(currentTime.getTime() > cal.getTime().getTime()){
				cal.add(Calendar.MONTH, 6);
				if("endOfMonth".equals(settings.getScheduleDay())){
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				}
			}
			break;
		case yearReport:
			// Calendar months count from 0, so scheduleMonth 1 selects January.
			cal.set(Calendar.MONTH, settings.getScheduleMonth() - 1);
			if("endOfMonth".equals(settings.getScheduleDay())){
				cal.set(Calendar.DATE,1);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
			}else{
				int scheduleDay = Integer.parseInt(settings.getScheduleDay());
				cal.set(Calendar.DATE, scheduleDay);
			}
			if(currentTime.getTime() > cal.getTimeInMillis()){
				cal.add(Calendar.MONTH, 12);
				if("endOfMonth".equals(settings.getScheduleDay())){
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				}
			}
			break;

		default:
			throw new RuntimeException("错误的静态报表类型！");
		}

		return cal.getTime();

	}

	/*
	 * 静态报表标题格式化
	 */
	public static String formattTitle(Date startTime,String scheduleTitle) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		//年
		if(scheduleTitle.indexOf("{year}")>-1){
			scheduleTitle = scheduleTitle.replaceAll("\\{year\\}", String.valueOf(cal.get(Calendar.YEAR)));
		}
		//月
		if(scheduleTitle.indexOf("{month}")>-1){
			scheduleTitle = scheduleTitle.replaceAll("\\{month\\}", String.valueOf(cal.get(Calendar.MONTH)+1));
		}
		//日
		if(scheduleTitle.indexOf("{day}")>-1){
			scheduleTitle = scheduleTitle.replaceAll("\\{day\\}", String.valueOf(cal.get(Calendar.DATE)));
		}
		//半年
		if(scheduleTitle.indexOf("{halfofyear}")>-1){
			int month = cal.get(Calendar.MONTH) + 1;
			// Rounds the month up to its half: months 1 to 6 give 1, month 7 gives 2.
			int halfofyear = month / 6;
			if(month % 6 > 0){
				halfofyear += 1;
			}
			scheduleTitle = scheduleTitle.replaceAll("\\{halfofyear\\}", String.valueOf(halfofyear));
		}
		//季度
		if(scheduleTitle.indexOf("{quarter}")>-1){
			int month = cal.get(Calendar.MONTH) + 1;
			// Rounds up the same way: month 5 gives 5/3 = 1 plus 1 for the remainder, so quarter
			// 2.
			int quarter = month / 3;
			if(month % 3 > 0){
				quarter += 1;
			}
			scheduleTitle = scheduleTitle.replaceAll("\\{quarter\\}", String.valueOf(quarter));
		}

		//日期所在周的开始时间（周一）
		if(scheduleTitle.indexOf("{startdateofweek}")>-1){
			// Each week placeholder resets to the run time, because earlier placeholders never
			// moved the calendar but this block and the next do.
			cal.setTime(startTime);
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.DAY_OF_WEEK, 2);
			scheduleTitle = scheduleTitle.replaceAll("\\{startdateofweek\\}", Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd"));
		}

		//日期所在周的结束时间（周日）
		if(scheduleTitle.indexOf("{enddateofweek}")>-1){
			cal.setTime(startTime);
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.DAY_OF_WEEK, 0);
			cal.add(Calendar.DATE, 1);
			scheduleTitle = scheduleTitle.replaceAll("\\{enddateofweek\\}", Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd"));
		}
		return scheduleTitle;
	}

	@SuppressWarnings("unchecked")
	public static ReportDesign covertDesign(ScheduleStatsLog scheduleStatsLog) {
		// A null log gives null; otherwise a design is always returned.
		if(scheduleStatsLog!=null){
			Map<String, Object> reportConfig = (Map<String, Object>) JSONUtil.parseJSONString(scheduleStatsLog.getReportConfig(),Map.class);
			ReportDesign design = new ReportDesign();
			// If any field fails to convert, the error is logged and the design is returned with
			// only the fields set before the failure.
			try {
				design.setAccountId(MapUtils.getLong(reportConfig, "accountId"));
				design.setId(MapUtils.getLong(reportConfig, "id"));
				design.setCategory((String) reportConfig.get("category"));
				design.setCategoryId((String) reportConfig.get("categoryId"));
				design.setCreateMember(MapUtils.getLong(reportConfig, "createMember"));
				design.setCreateTime(Datetimes.parseNoTimeZone((String) reportConfig.get("createTime"), "yyyy-MM-dd HH:mm:ss"));
				design.setDesignType((String) reportConfig.get("designType"));
				design.setFormmainIds((String) reportConfig.get("formmainIds"));
				design.setRemark((String) reportConfig.get("remark"));
				design.setReportInfo((String) reportConfig.get("reportInfo"));
				design.setTemplateCategoryId(MapUtils.getLong(reportConfig, "templateCategoryId"));;
				design.setTitle((String) reportConfig.get("title"));
				design.setUpdateMember(MapUtils.getLong(reportConfig, "updateMember"));
				design.setUpdateTime(Datetimes.parseNoTimeZone((String) reportConfig.get("updateTime"), "yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				logger.error("转换对象失败：",e);
			}
			return design;
		}
		return null;
	}


}
