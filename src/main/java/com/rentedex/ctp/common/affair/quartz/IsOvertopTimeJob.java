/*
 * Runs scheduled node-overtime reminders and repeat-affair auto-skips for workflow affairs. Two
 * entry points feed a private execute that picks the handler call. The scheduler entry reads an
 * affair id and calls it without locking. The map entry finds its affairs by an id list, by object
 * and activity, or by one affairId. For advance-remind value 1 and for skip runs it first takes a
 * process lock through canLock, schedules a retry job when refused, and releases the lock in
 * finally. init must fill the handler map before either entry can find a handler.
 */
package com.rentedex.ctp.common.affair.quartz;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.lock.manager.LockState;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.enums.LockAction;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMProcess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 
 * @Class Name IsOvertopTimeJob
 * @Description 协同、公文节点超期和提前提醒作业
 * @Mark 节点提前时配置policyName
 */
public class IsOvertopTimeJob implements QuartzJob, Job {
	
	private static final Log log = LogFactory.getLog(IsOvertopTimeJob.class);
	/**
	 * Marker stored in isAdvanceRemind for skip runs; when the private execute sees it, it calls
	 * transRepeatAffairProcessing instead of transOverTimeProcessing.
	 */
	private static final Long IS_AFFAIR_AUTO_SKIP = 10L;
	private AffairManager affairManager;
	private WorkflowApiManager wapi;
	private LockManager lockManager;
	private EdocApi edocApi;
	private CollaborationApi collaborationApi;
	private OrgManager orgManager;
	
	/**
	 * Keyed by the category that getAppEnum derives from an affair; a lookup for an unregistered
	 * category returns null.
	 */
	private Map<ApplicationCategoryEnum, WorkflowNodeOvertimeAppHandler> workflowNodeOvertimeHandlerMap = new ConcurrentHashMap<ApplicationCategoryEnum, WorkflowNodeOvertimeAppHandler>();
	
	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}
	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}
	public void setEdocApi(EdocApi edocApi) {
		this.edocApi = edocApi;
	}
	public void setCollaborationApi(CollaborationApi collaborationApi) {
		this.collaborationApi = collaborationApi;
	}
	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}

	/**
	 * Collects every WorkflowNodeOvertimeAppHandler bean. If two beans report the same category,
	 * the one iterated later replaces the earlier. A bean whose getAppEnum throws is logged and
	 * left out.
	 */
	public void init(){
		Map<String, WorkflowNodeOvertimeAppHandler> beans = AppContext.getBeansOfType(WorkflowNodeOvertimeAppHandler.class);
		
		for(String key : beans.keySet()){
			WorkflowNodeOvertimeAppHandler om = beans.get(key);
			try {
				workflowNodeOvertimeHandlerMap.put(om.getAppEnum(), om);
			} catch (BusinessException e) {
				log.error("", e);
			}
		}
	}
	
	/**
	 * Unlike a plain map lookup, this throws when no handler is registered; only the restore path
	 * of reCreateSkipQuartz uses it.
	 */
	private WorkflowNodeOvertimeAppHandler getSuperviseHandler(ApplicationCategoryEnum applicationCategoryEnume) throws BusinessException {
		WorkflowNodeOvertimeAppHandler handler = workflowNodeOvertimeHandlerMap.get(applicationCategoryEnume);
		if(handler == null){
			throw new BusinessException("没有找到节点超期处理器_________________"+applicationCategoryEnume.key());
		}
		return handler;
	}	
	
	@Override
    public void execute(JobExecutionContext datacontext) throws JobExecutionException {
		Long affairId = null;
		Long isAdvanceRemind = null;
		JobDetail jobDetail;
		JobDataMap jobDataMap;
		CtpAffair affair = null;
		try {
			jobDetail = datacontext.getJobDetail();
			jobDataMap = jobDetail.getJobDataMap();
			// Both values are read as strings and parsed to Long; a missing or bad value ends this
			// run after logging.
			affairId = jobDataMap.getLongFromString("affairId");
			isAdvanceRemind = jobDataMap.getLongFromString("isAdvanceRemind");
		}catch(Throwable e){
			log.error("",e);
			return;
		}
		
		
		try {
			affair = affairManager.get(affairId);
			ApplicationCategoryEnum appEnum = getAppEnum(affair);
			WorkflowNodeOvertimeAppHandler handler = workflowNodeOvertimeHandlerMap.get(appEnum);
			// Passes no count, comment, policy or parameters and isAffairAutotSkip false, so this
			// path never locks and retries start from count 0.
			this.execute(handler,affairId,isAdvanceRemind,null,null,null,false,null);
		} catch (BusinessException e) {
			log.info("兼容历史老调度，execute",e);
		}
		
	}
	
	@Override
	public void execute(Map<String, String> parameters) {
		//匹配日志缓存的请求标识
		String matchRequestToken = String.valueOf(UUIDLong.longUUID());
		//处理次数
		String count = parameters.get("count");
		//节点超期指定的正文ID和节点ID，避免case下某节点停留的人员在退回的情况下，其他停留在此节点的人员不被覆盖
		String activityId = parameters.get("activityId");
		String objectId = parameters.get("objectId");
		//是否是重复待办需要强制跳过
		String _isAffairAutotSkip = parameters.get("_isAffairAutotSkip");
		String _affairIds = parameters.get("_affairIds");
		String _commentId = parameters.get("_commentId");
		String _policyName = parameters.get("_policyName");
		StringBuilder _sb = new StringBuilder();
		_sb.append("__In_IsOvertopTimeJob_开始执行协同节点权限定时调度任务,"); 
        _sb.append(" objectID:").append(objectId);
        _sb.append(",activityId:").append(activityId);
        _sb.append(",_isAffairAutotSkip:").append(_isAffairAutotSkip);
        _sb.append(",_affairIds").append(_affairIds);
        _sb.append(",count:").append(count);
        _sb.append(",_commentId").append(_commentId);
        log.info(_sb.toString());
        boolean isCanGetLock = false;
        //是否是重复待办需要强制跳过
        boolean isAffairAutotSkip = "1".equals(_isAffairAutotSkip);
        String processId = null;
        CtpAffair affair = null;
        List<CtpAffair> affairs = null;
        // Defaults to 0 when the parameter is blank. Skip runs overwrite it with 10, e.g.
        // _isAffairAutotSkip "1" and isAdvanceRemind "1" give 10, which both selects the lock
        // branch and routes to repeat processing.
        Long isAdvanceRemind = 0L;
        String isAdvanceRemindObj = parameters.get("isAdvanceRemind");

        if(Strings.isNotBlank(isAdvanceRemindObj)){
        	isAdvanceRemind = Long.valueOf(isAdvanceRemindObj);
        }
        
        if(isAffairAutotSkip){
        	isAdvanceRemind =  IS_AFFAIR_AUTO_SKIP;
        }
        
      //try-catch-finally 确保lock被解除
		try {
			boolean isNode = false;
			// Both queries below keep only affairs still in one of these two pending states.
			List<Integer> states = new ArrayList<Integer>();
			states.add(StateEnum.col_pending.getKey());
			states.add(StateEnum.col_pending_repeat_auto_deal.getKey());
			//根据自动跳过原因查询不同的affair
			//是否是重复待办需要强制跳过,需要跳过
			if(isAffairAutotSkip){
				// _affairIds is comma-separated. A blank or non-numeric entry throws here; the
				// outer catch logs it, and since no lock was taken, finally releases nothing.
				List<String> __affairIds = Arrays.asList(_affairIds.split("[,]"));
				List<Long> affairIds = new ArrayList<Long>();
				for(String l : __affairIds){
					affairIds.add(Long.valueOf(l));
				}
				//查询条件 根据id、 状态查询
				Map condition = new HashMap();
				condition.put("id", affairIds);
				condition.put("state", states);
				affairs = affairManager.getByConditions(null, condition);//COL_PENDING,COL_PENDING_REPEAT_AUTO_DEAL
				if(Strings.isNotEmpty(affairs)){
					// The first affair found stands in for the whole list: it supplies the process
					// id, the handler category and the lock owner.
					affair = affairs.get(0);
				}
			//节点权限超期
			}else if(Strings.isNotBlank(activityId) && Strings.isNotBlank(objectId)){
				//查询条件 根据指定的节点ID，指定的正文ID, 待办状态
				Map condition = new HashMap();
				condition.put("objectId", Long.valueOf(objectId));
				condition.put("activityId", Long.valueOf(activityId));
				condition.put("state", states);
				affairs = affairManager.getByConditions(null, condition);//COL_PENDING,COL_PENDING_REPEAT_AUTO_DEAL
				if(Strings.isNotEmpty(affairs)){
					affair = affairs.get(0);
				}
				// Makes a lock-refusal retry keep activityId and objectId, so the retry re-queries
				// the whole node instead of one affair.
				isNode = true;
			}else{
				// Fallback path: a single affair by id; a missing affairId throws and is logged by
				// the outer catch.
				affair = affairManager.get(Long.valueOf(parameters.get("affairId")));
			}
			
			// Every parameter is logged for tracing; finally still runs, and with no lock taken it
			// only clears the cache.
			if(affair==null||affair.getApp()==null){
				StringBuilder sb = new StringBuilder();
				sb.append("affair 为空，传入参数为 : ");
				for(String s : parameters.keySet()){
					sb.append(s).append("=").append(parameters.get(s)).append("\t");
				}
				log.info(sb);
				return;
			}
			
			ApplicationCategoryEnum appEnum = getAppEnum(affair);
			WorkflowNodeOvertimeAppHandler handler = workflowNodeOvertimeHandlerMap.get(appEnum);
			
			processId = affair.getProcessId();
			//增加状态判断，已办结的数据，不需要再处理
			//1.查询不到流程信息，2.或者已经办结
			if(Integer.valueOf(StateEnum.col_done.getKey()).equals(affair.getState()) 
					||  Strings.isBlank(processId)
					|| handler == null){
				log.info("state:"+affair.getState()+",processId:"+processId+",handlerisNull:"+(handler==null)+",appEnumKey:"+appEnum.key()+",appName:"+appEnum.name());
				return;
			}
			
			// Default when no lock is attempted: granted, with an empty reason.
			String[] lockResult = new String[]{"true", ""};
			
			//加锁方式区别是否需要自动跳过和待办提前提醒
			//1.加锁
			//2.不加锁，直接执行协同节点处理方法
			if(isAdvanceRemind == 1 || isAffairAutotSkip){
				//第一步 检查锁 ，并且尝试更新锁信息
				lockResult = this.checkAndupdateLockForQuartz(
						processId, affair,isNode,isAffairAutotSkip,parameters);
				// When the lock is refused, checkAndupdateLockForQuartz has already scheduled a
				// retry job (except for a collaboration skip run above 60 attempts, which restores
				// the affairs below), so this run only records the refusal.
				isCanGetLock =  "true".equals(lockResult[0]);
				//如果是协同，并且是重复apply的，并且超过A次60,还是不能获得锁，则将affair状态从4中改回3
				if(ApplicationCategoryEnum.collaboration.equals(appEnum) 
						&& isAffairAutotSkip  && !isCanGetLock 
						&& Strings.isNotBlank(count) 
						&& Integer.valueOf(count) >60
						&& Strings.isNotEmpty(affairs)){
					//将代办状态改为3
					for(CtpAffair aff : affairs){
						// The null check is on the representative affair, and its forward member
						// is used for every affair in the list. Affairs already done are left
						// alone.
						if(null!= affair && !Integer.valueOf(StateEnum.col_done.getKey()).equals(aff.getState())){
							handler.updateAffairState4RepeatAffair(aff,affair.getForwardMember());
						}
					}
				}
			}else{
				// Other reminder runs go ahead without taking the process lock.
				isCanGetLock = true;
			}
			
			//开始处理
			//当前正在处理的节点id
			Set<Long> hasExecuteActivity = new HashSet<Long>();
			
			if(isCanGetLock){
				if(Strings.isNotEmpty(affairs)){
					for(CtpAffair aff : affairs){
						//查询自动跳过处理时 状态的待办
						if(Integer.valueOf(StateEnum.col_pending.getKey()).equals(aff.getState())  
							|| Integer.valueOf(StateEnum.col_pending_repeat_auto_deal.getKey()).equals(aff.getState())){
							//将已经处理过的待办节点放入调度参数里
							parameters.put("hasExecuteActivity",Strings.join(hasExecuteActivity, ","));
							//第二步 超期处理
							this.execute(handler,aff.getId(),isAdvanceRemind,_commentId,_policyName,count,isAffairAutotSkip,parameters);
							// Added only after the call, so an affair's own activity is never in
							// its own list.
							hasExecuteActivity.add(aff.getActivityId());
						}
					}
				}else{
					// Reached only on the single-affairId path, because an empty query result
					// already returned above.
					this.execute(handler,Long.valueOf(parameters.get("affairId")),isAdvanceRemind,_commentId,_policyName,count,isAffairAutotSkip,parameters);
				}
			}else{
				//首次未获得锁时，把不可跳过的原因存储到事项提交匹配详情
				int dealTermType = affair.getDealTermType()==null ? 0 : affair.getDealTermType();
				if((isAffairAutotSkip || dealTermType== 2)  
						&& (Strings.isBlank(count) || Integer.valueOf(count)<1) 
						&& Strings.isNotBlank(processId) ){
					
					// Appends canLock's description of the blocking lock to the localized prefix.
					String canNotSkipMsg = ResourceUtil.getString("workflow.processLog.detail.lock.cannot.get")+lockResult[1];
					BPMProcess process = wapi.getBPMProcess(processId);
					BPMActivity bpmActivity = process.getActivityById(affair.getActivityId().toString());
					//获取用户对象
					V3xOrgMember currentMember = orgManager.getMemberById(affair.getMemberId());
					User user = new User();
					user.setId(currentMember.getId());
					user.setDepartmentId(currentMember.getOrgDepartmentId());
					user.setLoginAccount(currentMember.getOrgAccountId());
					user.setLoginName(currentMember.getLoginName());
					user.setName(currentMember.getName());
					// Puts a user built from the affair's member into the thread context before
					// the match-log calls.
					AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
					//保存不可跳过的理由
					if(IS_AFFAIR_AUTO_SKIP.equals(isAdvanceRemind)){
						wapi.putWorkflowMatchLogMsgToCache("step6", matchRequestToken, affair.getActivityId().toString(), "", canNotSkipMsg);
						wapi.saveMatchProcessLog(3, matchRequestToken, processId, bpmActivity, user, new String[0]);
					}else{
						wapi.putWorkflowMatchLogMsgToCache("step5", matchRequestToken, affair.getActivityId().toString(), "", canNotSkipMsg);
						wapi.saveMatchProcessLog(2, matchRequestToken, processId, bpmActivity, user, new String[0]);				
					}																	
				}
			}			
		}catch(Throwable e){
			log.error("",e);
		}finally{
			// Unlocks only when this run asked for the lock and got it, so a lock held by someone
			// else is never released here.
			if(isAffairAutotSkip || isAdvanceRemind==1){
				if(isCanGetLock){
					this.releaseLockForQuartz(processId, affair);
				}
			}
			wapi.removeAllWorkflowMatchLogCache(matchRequestToken);
		}
	}
	
	/**
	 * 根据affair获取业务类型
	 * @param affair
	 * @return
	 */
	private ApplicationCategoryEnum getAppEnum(CtpAffair affair){
		// Any app value other than edoc or info is handled as collaboration.
		ApplicationCategoryEnum appEnum = ApplicationCategoryEnum.collaboration;
		if(affair.getApp().intValue()==ApplicationCategoryEnum.edoc.getKey()){
			appEnum = ApplicationCategoryEnum.edoc;
		}else if(affair.getApp().intValue() == ApplicationCategoryEnum.info.key()){
			appEnum = ApplicationCategoryEnum.info;
		}
		return appEnum;
	}
	
	/**
	 * 
	 * @param handler
	 * @param affairId 超期待办id
	 * @param isAdvanceRemind 是否提前提醒
	 * @param commentId 修复提前提醒时代替人情况，对应原待办人的回复ID，用于改变原待办人回复状态
	 * @param _policyName
	 * @param count
	 * @param isAffairAutotSkip 是否重复待办自动跳过
	 * @param parameters
	 */
	private void execute(WorkflowNodeOvertimeAppHandler handler,
			Long affairId,
			Long isAdvanceRemind,
			String commentId,
			String _policyName,
			String count,boolean isAffairAutotSkip,Map<String, String> parameters){
		try {
			log.info("____________EXCEUTE:开始执行协同节点权限定时调度任务,affairId:"+affairId+",isAdvanceRemind:"+isAdvanceRemind+"count:"+count);
			// Uses the same marker value set in the map entry for skip runs.
			if(IS_AFFAIR_AUTO_SKIP.equals(isAdvanceRemind)){
				handler.transRepeatAffairProcessing(affairId,commentId,_policyName,parameters);
			}else{
				// Null on the scheduler entry, which passes no parameters.
				String hasExecuteActivity = parameters == null ? null : parameters.get("hasExecuteActivity");
				handler.transOverTimeProcessing(affairId,isAdvanceRemind,hasExecuteActivity);
			}
		}catch(Throwable e){
			// A failed call is rescheduled only when count is blank or below 3. For example, count
			// "2" leads to a retry carrying count 3 and "3" leads to none. The first failure
			// without a count is treated as 0.
			if(Strings.isNotBlank(count) && Integer.valueOf(count)<3 || Strings.isBlank(count)){
				try {
					if(count == null){
						count ="0";
					}
					// The affair is reloaded here, and the overtop retry uses isNode false, so it
					// targets this affair id alone.
					CtpAffair affair = affairManager.get(affairId);
					if(isAffairAutotSkip){
						//强制跳转事件不能执行时重建
						this.reCreateSkipQuartz(parameters);
					}else{
						//重建
						this.reCreateOvertopQuartz(affair,"6",Integer.valueOf(count),false);
					}	
					
				} catch (Throwable e1) {
					log.error("",e1);
				}
			}
			// The original failure is always logged, whether or not a retry was scheduled.
			log.error("",e);
		}
	}
	
	/**
	 * 方法说明 : 
	 * （1）检查是否能获得流程级别锁，若未获得，
	 * （2）未获得锁，则采取相应的方式重新建立quartz定时任务
	 * @param processId 流程ID
	 * @param affair 待办
	 * @return 检查结果，String[0]:是否获得锁，String[1]:未获得锁的详细原因，主要返回给前台页面
	 */
	private synchronized String[] checkAndupdateLockForQuartz(
			String processId, 
			CtpAffair affair,boolean isNode,boolean isSkip,
			Map<String, String> skipParam) {

		// Synchronized with canLock on this instance, so concurrent callers of the same bean check
		// and take the lock one at a time. result[0] is "true"/"false" and result[1] is the
		// refusal text.
		String[] result = {"true", ""};
		try {
			log.info("processId:="+processId+";lock[0]:="+affair.getMemberId()+";lock[1]:="+14);
			result = canLock(processId,affair);
			
			if("false".equals(result[0])){
				if(isSkip){
					String count = skipParam.get("count");
					// A collaboration skip run past 60 attempts gets no new job; the caller
					// restores its affairs instead.
					if(!(ApplicationCategoryEnum.collaboration.equals(getAppEnum(affair))
							&& Strings.isNotBlank(count) && Integer.valueOf(count) > 60)){
						reCreateSkipQuartz(skipParam);
					}
				}else{
					// Type "1" with no count means lock-refusal retries carry no count forward.
					reCreateOvertopQuartz(affair,"1",null,isNode);
				}	
			}
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			// Any exception, including one from scheduling the retry, turns the result into a
			// refusal with the exception's message.
			result[0] = "false";
			result[1] = e.getMessage();
		} 
		return result;
	}
	
	private synchronized String[] canLock(String processId,CtpAffair affair) {
		String lockMsg = "";
		Lock[] lks = null;
		// These hold the last lock scanned, valid or not, and supply the refusal text when no
		// blocking lock gave one.
		Long invlidOwner = null;
		int invlidAction = 14;
		String invlidFrom = "";
		Long invlidTime = 0l;
		List<Lock> locks = lockManager.getLocks(Long.valueOf(processId));
		if(locks!=null&&!locks.isEmpty()){
			// Slot 0 holds an effective lock whose action is a modify action and slot 1 any other
			// effective lock. A later lock overwrites an earlier one in the same slot.
			lks = new Lock[2];
			for(Lock lk : locks){
				if(lk!=null){
					log.info("resourceid:="+lk.getResourceId()+";owner:="+lk.getOwner()+";action:="+lk.getAction());
					invlidOwner = lk.getOwner();
					invlidAction = lk.getAction();
					invlidFrom = lk.getFrom();
					invlidTime = lk.getLockTime();
					LockState ls = lockManager.isValid(lk);
					if(LockState.effective_lock.equals(ls)){
						if(LockAction.isModifyAction(lk.getAction())){
							lks[0] = lk;
						}else{
							lks[1] = lk;
						}
					}else{
						// Locks that are no longer valid are removed so they cannot block the
						// attempt below.
						lockManager.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
						log.info("解掉无效的锁(resourceid:="+lk.getResourceId()+";owner:="+lk.getOwner()+";action:="+lk.getAction()+")");
					}
				}
			}
		}
		
		boolean lock = true;
		if(null != lks){
			// Only a modify-action lock present, or a slot-1 lock with action 15, 16 or -1, still
			// lets this job try to lock.
			if(null==lks[1] && null!=lks[0]){
				lock = true;
			}else if(null!=lks[1] && (lks[1].getAction()==15||lks[1].getAction()==16||lks[1].getAction() == -1)){
				lock = true;	
			}else{
				String myAction = "";
				String myOwner = "";
				String from = "";
				Long lockTime = 0l;
				if(null!=lks[1]){
					myAction = String.valueOf(lks[1].getAction());
					myOwner = String.valueOf(lks[1].getOwner());
					from = lks[1].getFrom();
					lockTime = lks[1].getLockTime();
				}else if(null!=lks[0]){
					myAction = String.valueOf(lks[0].getAction());
					myOwner = String.valueOf(lks[0].getOwner());
					from = lks[0].getFrom();
					lockTime = lks[0].getLockTime();
				}
				// A blocking lock with an owner refuses without calling lockManager.lock. If the
				// owner lookup fails, the job tries to lock anyway.
				if(Strings.isNotBlank(myOwner)){
					lock = false;
					try{
						V3xOrgMember lockMember = orgManager.getMemberById(Long.parseLong(myOwner));
						lockMsg = wapi.getLockMsg(myAction, lockMember.getName(),from,lockTime);
					}catch(Throwable e){
						log.error("",e);	
						lock = true;
					}	
				}else{
					lock = true;
				}
			}
			if(lock){
				// Owner is the affair's member with action 14, the same pair releaseLockForQuartz
				// unlocks.
				lock = lockManager.lock(affair.getMemberId(), Long.valueOf(processId), 14,"system");
			}
		}else{
			lock = lockManager.lock(affair.getMemberId(), Long.valueOf(processId), 14,"system");
		}		
		if (!lock) {
			// Covers a refusal by lockManager.lock itself, describing the last lock seen during
			// the scan.
			if(Strings.isBlank(lockMsg) && null!=invlidOwner){
				try{
					V3xOrgMember lockMember = orgManager.getMemberById(invlidOwner);
					lockMsg = wapi.getLockMsg(invlidAction+"", lockMember.getName(),invlidFrom,invlidTime);
				}catch(Throwable e){
					log.error("",e);	
				}
			}
		}
		
		String[] result = { String.valueOf(lock),lockMsg };
		return result;
	}
	/**
	 * 重复自动跳过，无法获取到锁
	 * @param skipParam
	 * @throws BusinessException 
	 */
	private void reCreateSkipQuartz(Map<String, String> skipParam) throws BusinessException{
		// Declared before the try so the catch can restore whichever ids were parsed before a
		// failure.
		List<Long> affairIds = new ArrayList<Long>();
		
		try{
			String _affairIds = skipParam.get("_affairIds");
			log.info("重复跳过未能获取到锁,延时30秒执行，_affairIds : "+_affairIds +"_______________________________");
			List<String> __affairIds = Arrays.asList(_affairIds.split("[,]"));
			
			for(String l : __affairIds){
				affairIds.add(Long.valueOf(l));
			}
			// Increments the attempt count, e.g. "5" becomes "6". A missing count throws here and
			// leads to the restore below.
			String count = String.valueOf(Integer.valueOf(skipParam.get("count"))+1);
			affairRepeatAutoDeal(affairIds,skipParam,count);
		}catch(Exception e){
			log.info("重复跳过异常，",e);
			if(Strings.isNotEmpty(affairIds)){
				for(Long affairId : affairIds){
					CtpAffair affair = affairManager.get(affairId);
					//待办存在时恢复为待办状态
					if(affair!=null){
						ColSummary s = collaborationApi.getColSummary(affair.getObjectId());
						// Restores each existing affair through the collaboration handler, using
						// the forward member of its collaboration summary; an unregistered handler
						// makes this throw to the caller.
						this.getSuperviseHandler(ApplicationCategoryEnum.collaboration).updateAffairState4RepeatAffair(affair,s.getForwardMember());
						log.info("重复跳过异常，恢复affair为待办状态:affairid:"+affair.getId());
					}
				}
			}
			
		}	
	}
	
	/**
	 * 自动跳过，重建重复待办自动跳过定时任务
	 * @param ids
	 * @param params
	 * @param count
	 */
	public static void affairRepeatAutoDeal(List<Long> ids, Map<String, String> params,String count) {
		// A null or empty id list schedules nothing.
		if(Strings.isEmpty(ids)){
			return;
		}
		String _ids = Strings.join(ids,",");
		String name = "AffAIRAUTOtSKIP"+ids.get(0)+"_"+Math.random();
		Map<String, String> datamap = new HashMap<String, String>(2);
		// Copies every incoming parameter, then overrides the skip flag, the id list and the
		// count, so the new job re-enters execute(Map) as a skip run.
		datamap.putAll(params);
		datamap.put("_isAffairAutotSkip","1");
		datamap.put("_affairIds",_ids);
		datamap.put("count",count);
		//默认延时1到20秒设置新的定时器
		int randomInOneMinte = (int)(Math.random()*20+1)*1000;
		final Date _excuteTime = new Date(System.currentTimeMillis()+randomInOneMinte);
		try {
			boolean ok = QuartzHolder.newQuartzJob(name, _excuteTime ,"affairIsOvertopTimeJob",datamap);
			if(ok){
				log.info("______增加定时任务__AffAIRAUTOtSKIP，ids:"+_ids+",定时任务name:"+name+",预计执行时间:"+_excuteTime);
			}else{
				log.info("______增加定时任务__AffAIRAUTOtSKIP，ids:"+_ids+",定时任务name:"+name+",失败了、失败了、失败了!");
			}
		} catch (Throwable e) {
			// Scheduling errors are only logged, so callers cannot tell whether the retry exists.
			log.error("",e);
		}
	}
	
	/**
	 * 方法说明 : 释放数据工作流的锁
	 * @param processId 流程ID
	 */
	private void releaseLockForQuartz(String processId,CtpAffair affair) {
		try {
			log.info("释放流程锁：类型"+14 + ",processId="+processId);
			// Errors are swallowed so the caller's finally can still clear the log cache; a null
			// processId fails inside this try.
			lockManager.unlock(affair.getMemberId(), Long.parseLong(processId), 14);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}
	/**
	 * 方法说明 : 重建节点到期处理的定时任务
	 * @param affair 待办
	 * @param type 重建类型，"6"表示处理异常后重建
	 * @param count 执行次数
	 * @param isNode 是否按节点处理
	 */
	private void reCreateOvertopQuartz(CtpAffair affair,String type, Integer count, boolean isNode) throws Throwable{
		// Delay is three minutes plus 1 to 30 seconds. For example, random 0.5 gives 16 s, so the
		// job runs 196 s from now.
		int randomInOneMinte = (int)(Math.random()*30+1)*1000;
		Date nextRunTime = new Timestamp(System.currentTimeMillis()+3*60*1000+randomInOneMinte);
		
		Long affairId = affair.getId();
		Long summaryId = affair.getObjectId();
		// The current time in the name keeps repeated retries for one affair from clashing.
		String name = "DeadLine"+affairId+"_"+System.currentTimeMillis();
		Map<String, String> datamap = new HashMap<String, String>(2);
		// Always "1", so the retry goes through the lock branch of execute(Map).
		datamap.put("isAdvanceRemind", "1");
		datamap.put("affairId", String.valueOf(affairId));
		if(isNode){
			datamap.put("activityId", String.valueOf(affair.getActivityId()));
			datamap.put("objectId", String.valueOf(affair.getObjectId()));
		}
		// Only failure retries (type "6") carry count+1, e.g. count 0 stores "1"; lock-refusal
		// retries carry none.
		if("6".equals(type) && count != null)
			datamap.put("count", String.valueOf(count+1));
		
		// Exceptions here propagate to the caller, which logs them.
		QuartzHolder.newQuartzJob(name, nextRunTime,"affairIsOvertopTimeJob",datamap);
		log.info("由于没有申请到[协同流程]锁，流程节点到期处理的定时任务[DeadLine"+affairId+"]"+"向后推迟15分钟执行，下次执行时间为："+Datetimes.formatDatetimeWithoutSecond(nextRunTime)+"，新的定时任务名称为："+name+",应用ID："+summaryId);
	}
	public OrgManager getOrgManager() {
		return orgManager;
	}
	/**
	 * Used for member lookups when building lock messages and the thread-context user.
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
}
