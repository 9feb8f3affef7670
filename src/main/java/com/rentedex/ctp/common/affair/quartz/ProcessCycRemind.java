/*
 * Runs a scheduled workflow reminder, either an overdue or an advance one, by passing it to the
 * handler registered for the item's application category. init gathers every
 * WorkflowProcessOvertimeAppHandler bean from the application context into a map keyed by each
 * handler's category. Both public execute entry points, one for a Quartz context and one for a
 * string parameter map, lead to the private execute. That method looks up the handler by appType
 * and calls dealProcessCycRemind. init must run before any job fires, or the map is empty and
 * every lookup fails with a logged BusinessException.
 */
package com.rentedex.ctp.common.affair.quartz;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 流程超期提醒处理的定时任务
 *
 */
public class ProcessCycRemind  implements Job,QuartzJob{
	private static final Log log = LogFactory.getLog(ProcessCycRemind.class);

	private UserMessageManager userMessageManager;	
	
	private SuperviseManager superviseManager;

    private AffairManager affairManager;
    private OrgManager orgManager;
    private EnumManager enumManagerNew;
	public void setSuperviseManager(SuperviseManager superviseManager) {
		this.superviseManager = superviseManager;
	}
	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}
	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
	public void setOrgManager(OrgManager orgManager){
        this.orgManager = orgManager;
    }
    public void setEnumManagerNew(EnumManager enumManager){
		   	enumManagerNew = enumManager;
    }
	/**
	 * Keyed by the category each handler reports; if two handlers report the same category, the
	 * one put last wins. ConcurrentHashMap lets init refill the map while jobs read it, but it
	 * rejects a null key with a NullPointerException.
	 */
	private Map<ApplicationCategoryEnum,WorkflowProcessOvertimeAppHandler> workflowNodeOvertimeHandlerMap = new ConcurrentHashMap<ApplicationCategoryEnum,WorkflowProcessOvertimeAppHandler>();
	/**
	 * 初始化数据
	 */
	@RefreshInterfacesAfterUpdate(inface=WorkflowProcessOvertimeAppHandler.class)
	public void init(){
		Map<String, WorkflowProcessOvertimeAppHandler> superviseHandlers = AppContext.getBeansOfType(WorkflowProcessOvertimeAppHandler.class);
		for(String key:superviseHandlers.keySet()){
			WorkflowProcessOvertimeAppHandler handler = superviseHandlers.get(key);
			// A BusinessException from getAppEnum only skips that one handler; the remaining beans
			// are still registered.
			try {
				workflowNodeOvertimeHandlerMap.put(handler.getAppEnum(), handler);
			} catch (BusinessException e) {
				log.error("", e);
			}
		}
	}
	private WorkflowProcessOvertimeAppHandler getSuperviseHandler(ApplicationCategoryEnum applicationCategoryEnume) throws BusinessException{
		WorkflowProcessOvertimeAppHandler handler = workflowNodeOvertimeHandlerMap.get(applicationCategoryEnume);
		// A category with no registered handler becomes a BusinessException that carries the
		// category key, so the log names the category.
		if(handler==null){
			throw new BusinessException("没有找到流程超期处理器_________________"+applicationCategoryEnume.key());
		}
		return handler;
	}
	@Override
	public void execute(JobExecutionContext datacontext) throws JobExecutionException {
		JobDetail jobDetail = datacontext.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		// All three values are stored in the job data as strings and parsed here.
		Long appType = jobDataMap.getLongFromString("appType");
		Long objectId = jobDataMap.getLongFromString("objectId");
		Long isAdvanceRemind = jobDataMap.getLongFromString("isAdvanceRemind");
		
		// The Quartz path has no message rule id and passes an empty string in its place.
		execute(objectId, isAdvanceRemind, appType,"");
		

	}
	
	public void execute(Map<String, String> parameters) {
		// Long.valueOf throws NumberFormatException if a numeric parameter is missing or not a
		// number, and nothing here catches it. messageRuleId is null when absent.
		execute(Long.valueOf(parameters.get("objectId")), Long.valueOf(parameters.get("isAdvanceRemind")), Long.valueOf(parameters.get("appType")),parameters.get("messageRuleId"));
	}
	
	private void execute(Long objectId, Long isAdvanceRemind, Long appType,String messageRuleId){
		log.info("____开始执行定时任务ProcessCycRemind，objectId"+objectId+",isAdvanceRemind："+isAdvanceRemind+",appType:"+appType);
		try {
			// appType is narrowed to int for the category lookup. A BusinessException from the
			// lookup or from the handler is logged and swallowed, so the job itself completes
			// without throwing.
			WorkflowProcessOvertimeAppHandler handler = getSuperviseHandler(ApplicationCategoryEnum.valueOf(appType.intValue()));
			handler.dealProcessCycRemind(objectId, isAdvanceRemind, appType,messageRuleId);
			log.info("____开始执行定时任务ProcessCycRemind___END___!!");
		} catch (BusinessException e) {
			log.info("",e);
		}
	}

}
