/*
 * Handles the end of the product licence period by reading the end date, working out how many days
 * remain and scheduling one-shot tasks that either send a renewal reminder to all members or put
 * the server into shutdown. getExecuteDate builds a parameter map per task and hands it to
 * addQuartzJob, which (with isTimer true, as getExecuteDate always passes) starts a Timer running
 * a MessageTask; that task calls execute, which acts on the keys it finds. The static timers list
 * is shared so the hourly CronCheckTask can cancel every recorded timer and rebuild the schedule.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ServerState;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunction;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 产品过期后触发
 */
public class FormEventQuartzJob implements QuartzJob {
	
	public final static String PARAM_EXIT = "exit";
	
	public final static String PARAM_LESS_DAY = "lessDay";
	
	public final static String JOB_NAME_1 = "formEventQuartzJob_name1";
	public final static String JOB_NAME_2 = "formEventQuartzJob_name2";
	public final static String JOB_NAME_3 = "formEventQuartzJob_name3";
	
	public final static String JOB_GROUP_NAME = "formEventQuartzJob_group_name";
	
	public final static String JOB_BEAN_NAME = "formEventQuartzJob";
	
	private static List<Timer> timers = new ArrayList<Timer>();

	/**
	 * Entry point for the Quartz path.
	 */
	public void execute(Map<String, String> map) {
		execute(map, false);
	}
	/**
	 * 产品到期  <br>
	 * 1.提前10天提示管理员续费<br>
	 * 2.提前5天提示管理员续费<br>
	 * 3.过期后停止服务<br>
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	protected static void execute(Map<String, String> map, boolean isTimer) {
			// PARAM_EXIT "true" wins over PARAM_LESS_DAY; a map with neither key does nothing.
			if("true".equals(map.get(PARAM_EXIT))) {
				 ServerState.getInstance().setStateShutdown(10, "\u4ea7\u54c1\u6388\u6743\u671f\u9650\u5df2\u8fc7\uff0c\u7cfb\u7edf\u5373\u5c06\u505c\u6b62\u670d\u52a1\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458", true);
			} else if(map.containsKey(PARAM_LESS_DAY)) {
				UserMessageManager userMessageManager = (UserMessageManager)AppContext.getBean("userMessageManager");
				StringBuilder add = new StringBuilder()
				.append("产品授权将在")
				.append(map.get(PARAM_LESS_DAY))
				.append("天后到期，到期后将不能正常提供服务，请联系系统管理员！");
				String msg = add.toString();
				MessageContent content = MessageContent.get(msg);
				try {
					// Recipients are every member of every account, gathered fresh on each
					// reminder.
					List<Long> sendUserIds = getMessageReceiver();
					userMessageManager.sendSystemMessage(content,
							ApplicationCategoryEnum.global, 2,MessageReceiver.get(-1L, sendUserIds, false));
				} catch (BusinessException e) {
					e.printStackTrace();
				}
		}
	}
	
	public static Date getExecuteDate(Map<String, String> param) {
		return getExecuteDate(param,true);
	}
	
	/**
	 * 计算执行的时间: 定时
	 * @param param
	 * @return
	 */
	public static Date getExecuteDate(Map<String, String> param,boolean add) {
		try {
			// Resolves the class with MclclzUtil.ioiekc and reflectively calls its getUseEndDate
			// to get the end date as a string.
			Class<?> clz = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
			String str = (String) MclclzUtil.invoke(clz, "getUseEndDate");
			// Clears this group's Quartz jobs before rescheduling, even when the end date turns
			// out blank.
			QuartzHolder.deleteQuartzJobByGroup(FormEventQuartzJob.JOB_GROUP_NAME);
			boolean isTimer = true;
			int hour = 14;
			// A blank end date, or one shorter than 8 characters, schedules nothing.
			if(!StringUtil.checkNull(str) && str.length() >= 8) {
				Date endDate = DateUtil.parse(str);
				Date now = DateUtil.currentDate();
				// A negative difference is treated as already expired.
				double differDate = FormulaFunction.differDate(endDate, now);
				Calendar c = Calendar.getInstance();
				
				// Only the first call passes add=true; the hourly recheck passes false so it does
				// not start another hourly timer each time.
				if(add){
					Timer t = new Timer();
					c.setTime(now);
					c.add(Calendar.HOUR, 1);
					
					// First check one hour from now, then every 3,600,000 ms (one hour).
					t.schedule(new CronCheckTask(), c.getTime(), 1000 * 60 * 60);
				}
				if(differDate < 0) { //已经过期
					//停止服务
					c.setTime(now);
					c.add(Calendar.MINUTE, 5);
					// param is reused and changed between calls, which works because MessageTask
					// copies it at scheduling time.
					param.put(PARAM_EXIT, "true");
					addQuartzJob(JOB_GROUP_NAME, JOB_NAME_2, now, param,isTimer);
				}
				
				//到期日执行关闭服务
				param.put(PARAM_EXIT, "false");
				c.setTime(endDate);
				c.set(Calendar.HOUR, 0);
				c.set(Calendar.HOUR, hour);
				
				param.put(PARAM_EXIT, "true");
				addQuartzJob(JOB_GROUP_NAME, JOB_NAME_1, c.getTime(), param, isTimer);
				
				//提前5天发送提醒信息
				c.setTime(endDate);
				c.set(Calendar.HOUR, 0);
				// Later tasks must not carry exit, or execute would shut down instead of sending
				// the reminder.
				param.remove(PARAM_EXIT);
				// For example 7 days left takes this branch with lessDay 5; 12 days left skips it
				// and takes the 10-day branch below.
				if(differDate < 10 && differDate >= 5) {
					c.add(Calendar.DATE, -5);
					c.set(Calendar.HOUR, hour);
					param.put(PARAM_LESS_DAY, "5");
					addQuartzJob(JOB_GROUP_NAME, JOB_NAME_2, c.getTime(), param,isTimer);
				}
				
				//提前10天提示管理员
				c.setTime(endDate);
				c.set(Calendar.HOUR, 0);
				if(differDate >= 10) {
					c.add(Calendar.DATE, -10);
					c.set(Calendar.HOUR, hour);
					param.put(PARAM_LESS_DAY, "10");
					addQuartzJob(JOB_GROUP_NAME, JOB_NAME_3, c.getTime(), param,isTimer);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Returns null on every path; callers get only the side effect of scheduling.
		return null;
	}
	
	private static void addQuartzJob(String groupName, String jobName, Date date, Map<String, String> param, boolean isTimer) 
					throws NoSuchQuartzJobBeanException, MutiQuartzJobNameException {
		// Each timer is recorded in timers so CronCheckTask can cancel it.
		if(isTimer) {
			Timer timer = new Timer();
			timer.schedule(new MessageTask(param), date);
			timers.add(timer);
		} else {
			// Replaces any job with the same name; a null date only removes the old job.
			if(QuartzHolder.hasQuartzJob(groupName, jobName)) {
				QuartzHolder.deleteQuartzJobByGroupAndJobName(groupName, jobName);
			}
			if(date == null) return;
			QuartzHolder.newQuartzJob(groupName, jobName, date, JOB_BEAN_NAME, (Map<String, Object>)(Map)param);
		}
	}
	
	private static List<Long> getMessageReceiver() throws BusinessException {
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		List<Long> result = new ArrayList<Long>();
		List<V3xOrgAccount> accounts = orgManager.getAllAccounts();
		if(Strings.isNotEmpty(accounts)) {
			for (V3xOrgAccount account : accounts) {
				// Accounts or members that come back empty add nothing.
				List<V3xOrgMember> members = orgManager.getAllMembers(account.getId());
				if(Strings.isNotEmpty(members)) {
					for (V3xOrgMember member : members) {
						result.add(member.getId());
					}
				}
			}
		}
		return result;
	}
	
	static class MessageTask extends TimerTask {
		private Map<String, String> map;
		
		public MessageTask(Map<String, String> param) {
			// Copies the map so later put and remove calls in getExecuteDate do not change what
			// this task sees.
			this.map = new HashMap<String, String>(param);
		}

		@Override
		public void run() {
			execute(map, true);
		}
	}
	
	static class CronCheckTask extends TimerTask {
		@Override
		public void run() {
			//清空环境变量中的定时任务，重新执行一遍
			for (Timer timer : timers) {
				timer.cancel();
			}
			// Recomputes from an empty map, rebuilding every task from the current end date.
			getExecuteDate(new HashMap<String, String>(), false);
		}
	}
}
