/*
 * Schedules and runs the daily purge of expired login tokens. On initialize it registers a per-day
 * Quartz job, and each run calls the LoginTokenManager's clean method.
 */
package com.rentedex.ctp.m3.login.job;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.login.LoginTokenManager;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginTokenClearJob implements QuartzJob, SystemInitializer {
	private static final Log logger = LogFactory.getLog(LoginTokenClearJob.class);
	private LoginTokenManager loginTokenManager;
	
	public LoginTokenClearJob() {
	}
	
	public void initialize() {
		newQuartzJob();
	}

	public void destroy() {
	}

	public void execute(Map<String, String> map) {
		try {
			// A BusinessException from the purge is logged and not rethrown.
			getLoginTokenManager().clean();
		} catch (BusinessException e) {
			logger.error("Clear expired  LoginToken error:",e);
			
		}
	}
	
	/**
	 * Looks up the loginTokenManager bean on first use if none was injected.
	 */
	public LoginTokenManager getLoginTokenManager() {
		if(loginTokenManager==null){
			loginTokenManager=(LoginTokenManager)AppContext.getBean("loginTokenManager");
		}
		return loginTokenManager;
	}

	public void setLoginTokenManager(LoginTokenManager loginTokenManager) {
		this.loginTokenManager = loginTokenManager;
	}

	private void newQuartzJob(){
		try {
			//当天最后时刻之后39分钟，每天执行一次
			Date runTime=Datetimes.addMinute(Datetimes.getTodayLastTime(),39);
			// Removes any job already registered under M3Task and LoginTokenClearJob before adding
			// the daily one. The new job starts 39 minutes after the end of today and names the
			// loginTokenClearJob bean. Any failure is only logged, so initialization carries on.
			QuartzHolder.deleteQuartzJobByGroupAndJobName("M3Task", "LoginTokenClearJob");
			QuartzHolder.newQuartzJobPerDay("M3Task", "LoginTokenClearJob", runTime, "loginTokenClearJob", null);
			logger.info("创建LToken认证方式定时清除任务："+runTime);
		} catch (Exception e) {
			logger.error("创建LToken认证方式定时清除任务失败：",e);
			
		}
	}
}
