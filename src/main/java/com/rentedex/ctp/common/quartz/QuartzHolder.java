package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * 定时任务的创建、查询和删除（调度器取自 QuartzListener）。每个任务由 QuartzJobProxy 执行：
 * 它按任务数据中 QUARTZ_JOB_CLASS_NAME 所指的 bean（QuartzJob）调用 execute，其余数据（含 "_JobName"）作为参数。
 * 未给分组时用 Quartz 的缺省分组；同名任务再次创建时替换原任务。
 * 周期任务从 beginTime 起按它的时刻（及日、星期、月份）重复，到 endTime（可为 null）为止。
 */
public class QuartzHolder {

	private static final Log log = CtpLogFactory.getLog(QuartzHolder.class);

	/** 任务数据中保存执行 bean 名称的键 */
	public static final String QUARTZ_JOB_CLASS_NAME = "QuartzJobClassName";

	public static final String QuartzJobClassName = QUARTZ_JOB_CLASS_NAME;

	private static String group(String groupName) {
		return groupName == null ? Scheduler.DEFAULT_GROUP : groupName;
	}

	private static String months(String month, int m) {
		int slash = month.indexOf('/');
		int start = slash < 0 ? m : (m - 1) % Integer.parseInt(month.substring(slash + 1)) + 1;
		return month.replace("M", String.valueOf(start));
	}

	private static boolean schedule(String groupName, String jobName, String jobBeanId, Map<String, ?> parameters, Trigger trigger) throws NoSuchQuartzJobBeanException {
		String group = group(groupName);
		if (jobBeanId == null || jobBeanId.isEmpty()) {
			throw new NoSuchQuartzJobBeanException("任务 " + group + "." + jobName + " 没有执行 bean");
		}
		try {
			Scheduler scheduler = QuartzListener.getScheduler();
			if (scheduler == null) {
				log.error("Quartz 调度器不可用，任务未创建：" + group + "." + jobName);
				return false;
			}
			JobDetail job = new JobDetail(jobName, group, QuartzJobProxy.class);
			if (parameters != null) {
				for (Map.Entry<String, ?> e : parameters.entrySet()) {
					job.getJobDataMap().put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
				}
			}
			job.getJobDataMap().put(QUARTZ_JOB_CLASS_NAME, jobBeanId);
			job.getJobDataMap().put("_JobName", jobName);
			trigger.setName(jobName);
			trigger.setGroup(group);
			trigger.setJobName(jobName);
			trigger.setJobGroup(group);
			scheduler.deleteJob(jobName, group);
			scheduler.scheduleJob(job, trigger);
			return true;
		} catch (Exception e) {
			log.error("创建定时任务失败：" + group + "." + jobName, e);
			return false;
		}
	}

	private static boolean cron(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters, String dayOfMonth, String month, boolean weekly) throws NoSuchQuartzJobBeanException {
		Calendar c = Calendar.getInstance();
		c.setTime(beginTime == null ? new Date() : beginTime);
		String time = c.get(Calendar.SECOND) + " " + c.get(Calendar.MINUTE) + " " + c.get(Calendar.HOUR_OF_DAY) + " ";
		String expression = weekly ? time + "? * " + c.get(Calendar.DAY_OF_WEEK)
				: time + (dayOfMonth == null ? String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : dayOfMonth) + " "
						+ (month == null ? "*" : months(month, c.get(Calendar.MONTH) + 1)) + " ?";
		try {
			CronTrigger trigger = new CronTrigger(jobName, group(groupName), expression);
			trigger.setStartTime(c.getTime());
			trigger.setEndTime(endTime);
			return schedule(groupName, jobName, jobBeanId, parameters, trigger);
		} catch (NoSuchQuartzJobBeanException e) {
			throw e;
		} catch (Exception e) {
			log.error("创建定时任务失败：" + jobName + " [" + expression + "]", e);
			return false;
		}
	}

	/** 在 runTime 执行一次 */
	public static boolean newQuartzJob(String groupName, String jobName, Date runTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return schedule(groupName, jobName, jobBeanId, parameters, new SimpleTrigger(jobName, group(groupName), runTime));
	}

	public static boolean newQuartzJob(String jobName, Date runTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJob(null, jobName, runTime, jobBeanId, parameters);
	}

	/** 从 beginTime 起每隔 repeatInterval 毫秒执行，共重复 repeatCount 次（-1 为不限） */
	public static boolean newQuartzJob(String jobName, Date beginTime, int repeatCount, long repeatInterval, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return schedule(null, jobName, jobBeanId, parameters,
				new SimpleTrigger(jobName, Scheduler.DEFAULT_GROUP, beginTime, null, repeatCount, repeatInterval));
	}

	public static boolean newQuartzJobPerDay(String groupName, String jobName, Date beginTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJobPerDay(groupName, jobName, beginTime, null, jobBeanId, parameters);
	}

	public static boolean newQuartzJobPerDay(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, "*", null, false);
	}

	public static boolean newQuartzJobPerWeek(String groupName, String jobName, Date beginTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJobPerWeek(groupName, jobName, beginTime, null, jobBeanId, parameters);
	}

	public static boolean newQuartzJobPerWeek(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, null, null, true);
	}

	public static boolean newQuartzJobPerMonth(String groupName, String jobName, Date beginTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJobPerMonth(groupName, jobName, beginTime, null, jobBeanId, parameters);
	}

	public static boolean newQuartzJobPerMonth(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, null, null, false);
	}

	public static boolean newQuartzJobPerSeason(String groupName, String jobName, Date beginTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJobPerSeason(groupName, jobName, beginTime, null, jobBeanId, parameters);
	}

	public static boolean newQuartzJobPerSeason(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, null, "M/3", false);
	}

	public static boolean newQuartzJobPerHalfyear(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, null, "M/6", false);
	}

	public static boolean newQuartzJobPerYear(String groupName, String jobName, Date beginTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return newQuartzJobPerYear(groupName, jobName, beginTime, null, jobBeanId, parameters);
	}

	public static boolean newQuartzJobPerYear(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, null, "M", false);
	}

	/** 每月最后一天 */
	public static boolean newQuartzJobEndOfMonth(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, "L", null, false);
	}

	/** 每季度最后一天 */
	public static boolean newQuartzJobEndOfSeason(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, "L", "3,6,9,12", false);
	}

	/** 每半年最后一天（6 月、12 月） */
	public static boolean newQuartzJobEndOfHalfyear(String groupName, String jobName, Date beginTime, Date endTime, String jobBeanId, Map<String, ?> parameters) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		return cron(groupName, jobName, beginTime, endTime, jobBeanId, parameters, "L", "6,12", false);
	}

	public static boolean hasQuartzJob(String jobName) {
		return hasQuartzJob(null, jobName);
	}

	public static boolean hasQuartzJob(String groupName, String jobName) {
		try {
			Scheduler scheduler = QuartzListener.getScheduler();
			return scheduler != null && scheduler.getJobDetail(jobName, group(groupName)) != null;
		} catch (Exception e) {
			log.error("查询定时任务失败：" + jobName, e);
			return false;
		}
	}

	public static boolean deleteQuartzJob(String jobName) {
		return deleteQuartzJobByGroupAndJobName(null, jobName);
	}

	public static boolean deleteQuartzJobByGroupAndJobName(String groupName, String jobName) {
		try {
			Scheduler scheduler = QuartzListener.getScheduler();
			return scheduler != null && scheduler.deleteJob(jobName, group(groupName));
		} catch (Exception e) {
			log.error("删除定时任务失败：" + jobName, e);
			return false;
		}
	}

	public static boolean deleteQuartzJobByGroup(String groupName) {
		try {
			Scheduler scheduler = QuartzListener.getScheduler();
			if (scheduler == null) {
				return false;
			}
			for (String jobName : scheduler.getJobNames(group(groupName))) {
				scheduler.deleteJob(jobName, group(groupName));
			}
			return true;
		} catch (Exception e) {
			log.error("删除定时任务失败：" + groupName, e);
			return false;
		}
	}
}
