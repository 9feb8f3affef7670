/*
 * Manages REST call log records on the BASE data source. It extends a batch task whose doBatch
 * hook persists queued records through the DAO's savePatchAll. Both insertLog variants normalize a
 * record and pass it to log(), which writes a one-line summary to the "rest" logger. Queries and
 * range deletes delegate straight to the DAO. As a RunInRightEvent, run() purges records older
 * than 90 days.
 */
package com.rentedex.ctp.common.restlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.RunInRightEvent;
import com.rentedex.ctp.common.po.restlog.CtpRestLogs;
import com.rentedex.ctp.common.restlog.dao.CtpRestLogsDao;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/****
 * 记录Rest接口调用日志，token只输出前5位
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class CtpRestLogsManagerImpl  extends AsynchronousBatchTask<CtpRestLogs> implements CtpRestLogsManager,RunInRightEvent
{
    private static final Log	log	= LogFactory.getLog(CtpRestLogsManagerImpl.class);
    private static final Log	logRest	= LogFactory.getLog("rest");
    private CtpRestLogsDao		ctpRestLogsDao;

	public void setCtpRestLogsDao(CtpRestLogsDao ctpRestLogsDao) {
        this.ctpRestLogsDao = ctpRestLogsDao;
    }

    /* 插入调用rest接口的日志 params:token,userId,loginTime,loginIp,loginType,status,exeurl
     */
    public void insertLog(Map params) {
        Date loginTime = new Date();
        // The user id becomes 0 when the value contains "invalid", and is otherwise parsed as a
        // number. For example, "123" gives 123 and "invalid-user" gives 0.
        Long userid = (0+params.get("userid").toString()).indexOf("invalid")!=-1?0l:Long.parseLong((String)params.get("userid"));
        // A record is built only when the map holds more than the user id. It then reads the keys
        // Token, loginIp, loginType, status and exeurl, with the login time set to now.
        if(params.size()>1){
        	CtpRestLogs ctpLog =new CtpRestLogs(params.get("Token").toString(),userid,loginTime,params.get("loginIp").toString(),params.get("loginType").toString(),params.get("status").toString(),params.get("exeurl").toString());
        	
        	this.log(ctpLog);
        }
    }
    
    /* 插入调用rest接口的日志 params:token,userId,loginTime,loginIp,loginType,status,exeurl
     */
    public void insertLog(CtpRestLogs params){
    	Date loginTime = new Date();
    	// Missing text fields are replaced with "I", and a missing login time with the current
    	// time, so log() always receives non-null values from this path.
    	params.setToken(params.getToken()==null?"I":params.getToken());
    	params.setUserId(params.getUserId()==0l?0l:params.getUserId());
    	params.setLoginTime(params.getLoginTime()==null?loginTime:params.getLoginTime());
    	params.setLoginIp(params.getLoginIp()==null?"I":params.getLoginIp());
    	params.setLoginType(params.getLoginType()==null?"I":params.getLoginType());
    	params.setStatus(params.getStatus()==null?"I":params.getStatus());
    	params.setExeurl(params.getExeurl()==null?"I":params.getExeurl());
    	
    	this.log(params);
    }
    
    private void log(CtpRestLogs params) {
        String loginName = AppContext.currentUserLoginName();
        // Emits url, token prefix, login name, type, status and IP as one comma-separated line.
        // Only the first five token characters are written; for example, "abcdefgh" becomes
        // "abcde".
        logRest.debug(params.getExeurl() + "," + StringUtils.left(params.getToken(), 5) + "," + loginName + "," + params.getLoginType() + "," + params.getStatus() + "," + params.getLoginIp());
        // A request with no resolvable login name is additionally reported at error level together
        // with the current user object.
        if (loginName == null) {
            logRest.error("发现登录名为Null的用户：" + AppContext.getCurrentUser());
        }
	}

	/* 批量保存日志 */
    @Override
    protected void doBatch(List<CtpRestLogs> e) {
        ctpRestLogsDao.savePatchAll(e);
    }
	
	public List<Object[]> getRestLogManager(long userid, Date startTime, Date endTime, boolean pageQuery) {
		return ctpRestLogsDao.getRestLog(userid, startTime, endTime, pageQuery);
	}
	
	@Override
	public int clearDataManager(long userId, Date startTime, Date endTime) {
		return ctpRestLogsDao.clearData(userId, startTime, endTime);
	}
	
    /* 清理90天前的RestAction日志 */
     public void run() {
        // The cutoff is 90 days before now. Passing a null start makes the delete remove only rows
        // strictly older than the cutoff.
        Date end = Datetimes.addDate(new Date(), -90);
        int c = ctpRestLogsDao.clearData(-1, null, end);
        log.info("清理RestAction日志：" + end + ", " + c);
    }

     @Override
    public int getPriority() {
        // Fixed priority; setPriority ignores its argument, and compareTo reports every event as
        // equal.
        return 99999;
    }

    @Override
    public void setPriority(int priority) {
    }

    @Override
    public int compareTo(RunInRightEvent o) {
        return 0;
    }
}
