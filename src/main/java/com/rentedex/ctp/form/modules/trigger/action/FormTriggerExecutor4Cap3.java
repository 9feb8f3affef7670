/*
 * Handles the bookkeeping around a form trigger action: building or reusing a per-thread
 * TriggerActionContext, refusing automatic runs that would cycle between records, and persisting
 * trigger records afterwards. getContext first looks for a cycle in the static source-to-target
 * map that addDataExecute fills. It then returns a context already cached in the thread context
 * under the master and action ids, or has makeContext build one. makeContext loads the master data
 * and reads earlier trigger records, returning null when they show the action has already fired.
 * afterExecute takes the same context, saves its records, unlocks target rows and deletes pending
 * records.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.LRUMap;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * CAP3触发执行器
 */
public class FormTriggerExecutor4Cap3 {

	private final static Log LOGGER                    = CtpLogFactory.getLog(FormTriggerExecutor4Cap3.class);

	/**
	 * Prefix for thread-context keys; the full key is this prefix plus "masterId_actionId".
	 */
	private static final String  TRIGGER_CONTETXT_KEY        = "executeContext_";
	/**
	 * Shared by every thread and keyed by source master id, with the target master ids that source
	 * produced as values. Reads and writes take a lock on this map.
	 */
	private static LRUMap<Long, List<Long>> dataExecuteMap          = new LRUMap(5000);

	/**
	 * Resolved once, when the single instance is created during class initialisation.
	 */
	protected FormManager formManager = (FormManager) AppContext.getBean("formManager");
	protected FormTriggerManager triggerManager = (FormTriggerManager) AppContext.getBean("formTriggerManager");

	private FormTriggerExecutor4Cap3() {
	}
    private final static FormTriggerExecutor4Cap3 executor = new FormTriggerExecutor4Cap3();
    public static FormTriggerExecutor4Cap3 getInstance(){
    	return executor;
    }

    public TriggerActionContext getContext(Map<String,Object> param ,FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormTriggerEvent event) throws SQLException, BusinessException {
		TriggerActionContext context = null;
		// A missing TRIGGER_PARAM_IS_AUTO counts as a manual run, and manual runs skip the loop
		// check.
		long masterId = ParamUtil.getLong(param, "MASTERID", 0l);
		boolean isAuto = param.get("TRIGGER_PARAM_IS_AUTO")==null?false:(Boolean)param.get("TRIGGER_PARAM_IS_AUTO");
		if(isAuto && this.isExistInDataExecMap(masterId)){
			LOGGER.warn("警告：当前数据存在死循环，数据："+masterId);
			return null;
		}
		// For master 88 and action 5 the lookup key is "executeContext_88_5"; a null action uses
		// 0. makeContext stores under the same key, so a second call in one thread reuses the
		// context without reading records again.
		String key = masterId+"_"+(actionBean==null?0l:actionBean.getId());
		if(AppContext.getThreadContext(TRIGGER_CONTETXT_KEY+key) != null){
			context = (TriggerActionContext)AppContext.getThreadContext(TRIGGER_CONTETXT_KEY+key);
		}
		if(context == null){
			context = this.makeContext(param, actionBean, triggerBean, event);
		}
		if(context == null){
			LOGGER.warn("此次触发不执行！");
			return null;
		}
		return context;

	}
	private TriggerActionContext makeContext(Map<String,Object> param ,FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormTriggerEvent event) throws SQLException, BusinessException {
		// param must carry FORMBEAN and MASTERID. The loaded master is put back as MASTER before
		// the context is built from param.
		FormBean formBean = (FormBean)param.get("FORMBEAN");
		long masterId = ParamUtil.getLong(param, "MASTERID", 0l);
		FormDataMasterBean masterBean = formManager.getDataMasterBeanById(masterId, formBean, null);
		param.put("MASTER", masterBean);
		String subDataIds = (String)param.get("DateSubDataIds");
		TriggerActionContext context = new TriggerActionContext(param,actionBean,triggerBean,event);
		// Only process forms with an event get a title. The content is fetched once per module id
		// per thread and cached in the thread context, and the form name is used when no content
		// exists.
		if(event != null && StringUtil.checkNull(event.getTitle())
				&& formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
			CtpContentAll contentAll = (CtpContentAll)AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_"+context.getModuleId());
			if(contentAll == null){
				contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
				AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_"+context.getModuleId(), contentAll);
			}
			context.setTitle(contentAll == null?formBean.getFormName():contentAll.getTitle());
		}
		if(actionBean != null && triggerBean != null) {
			List<FormTriggerRecord> records = triggerManager.getRecords(context.getFormBean().getId(),context.getMasterBean().getId(),context.getTriggerBean().getId(),context.getActionBean().getId());
			boolean hasTrigger = false;
			FormTriggerRecord tempRecord = null;
			if(Strings.isNotEmpty(records)){
				StringBuilder contentDesc = new StringBuilder();
				for(FormTriggerRecord record : records){
					// Descriptions are joined with each one followed by "|", as in "a|b|", and
					// stored on the trigger bean under a key ending in the master id.
					if(Strings.isNotEmpty(record.getTriggerContentDesc())) {
						contentDesc.append(record.getTriggerContentDesc()).append("|");
					}
					// Keeps the record with the latest lastTriggerTime; on a tie the earlier
					// record stays.
					if(tempRecord==null || record.getLastTriggerTime().compareTo(tempRecord.getLastTriggerTime())>0){//取trigger_time最大的那条。
						tempRecord = record ;
					}
				}
				context.getTriggerBean().putExtraAttr("TRIGGER_PARAM_TRIGGER_CONTENT_DESC_"+masterId, contentDesc.toString());
			}
			if(tempRecord != null){
				if(triggerBean.isFlowCondition() && triggerBean.isFillBackSet()){
					FormTriggerBean oldBean = triggerManager.getTriggerBeanFromTriggerRecord(formBean, tempRecord) ;
					// A missing old trigger, one no longer on the form, or one saved in the
					// PerRatify flow state counts as not yet triggered; otherwise the latest
					// record's TRIGGERED state decides.
					boolean preRatifyFlag = oldBean==null || formBean.getFormTriggerBean(oldBean.getId())==null
							|| FormTriggerBean.TriggerConditionState.FlowState_PerRatify.getKey().equals(oldBean.getFlowState());
					if(preRatifyFlag){
						hasTrigger = false ;
					}else{
						if(tempRecord.getTriggerState()==Enums.TriggerState.TRIGGERED.getKey())hasTrigger =true;
					}
				}else{
					//日期条件 有选择子表 并且 设置为一次的判断一下子表ID是不是已经被触发以后不能再触发
					FormTriggerConditionBean timeCondition = triggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
					String time = timeCondition==null?"":timeCondition.getParam();
					boolean flowFlag = triggerBean.isFlowCondition();
					// The sub-data id must appear as a whole number, not preceded by "-" or a
					// digit and not followed by a digit; with subDataIds "12,345", id 34 does not
					// match but 345 does.
					boolean subDateFlag = StringUtil.checkNull(subDataIds)||Pattern.compile("(?<![-\\d])"+tempRecord.getFormSubdataId()+"(?!\\d)").matcher(subDataIds).find();
					// A non-flow trigger blocks a repeat only when it fires on the first match,
					// and either has no time condition or runs once and its sub-data id matched.
					boolean unFLowFlag = triggerBean.isConditionFirstMet()&&
							(!triggerBean.hasTimeCondition() ||
									(FormTriggerBean.TimeFrequencyEnum.once.getKey().equals(time)&&subDateFlag));
					if((flowFlag||unFLowFlag) && tempRecord.getTriggerState()==Enums.TriggerState.TRIGGERED.getKey())hasTrigger =true;
				}
			}
			// An already-triggered action returns null before caching, so later calls in the same
			// thread check again.
			if(hasTrigger)return null;
			context.setRecord4History(records);
		}

		String key = masterBean.getId()+"_"+(actionBean==null?0l:actionBean.getId());
		AppContext.putThreadContext(TRIGGER_CONTETXT_KEY+key, context);
		return context;
	}

	/**
	 * 添加数据对应关系
	 */
	protected void addDataExecute(long masterId,long toMasterId){
		// Target ids are kept without duplicates; calling add(1,2) twice leaves [2] for master 1.
		synchronized (dataExecuteMap) {
		List<Long> toMasterList = dataExecuteMap.get(masterId);
		if(Strings.isEmpty(toMasterList)){
			toMasterList = new LinkedList<Long>();
		}
		if(!toMasterList.contains(toMasterId))
			toMasterList.add(toMasterId);
		dataExecuteMap.put(masterId, toMasterList);
		}
	}

	/**
	 * 判断数据是否已经触发过
	 */
	private  boolean isExistInDataExecMap(long masterId){
		// With A→B and B→A recorded, checking A walks from B, reaches A and reports a loop. A's
		// entry is then removed, so the next check of A passes until addDataExecute records the
		// link again.
		synchronized (dataExecuteMap) {
		List<Long> toMasterList = dataExecuteMap.get(masterId);
		if(Strings.isNotEmpty(toMasterList)){
			Set<Long> idSet = new LinkedHashSet<Long>() ;
			for(Long toMasterId :toMasterList){
				this.recursionCheckData(toMasterId,0,10,idSet);
			}
			if(idSet.contains(masterId)){
				dataExecuteMap.remove(masterId);
				return true;
			}
		}
		return false;
		}
	}
	/**
	 * 递归检测元数据
	 */
	private Set<Long> recursionCheckData(long masterId,int currentIndex,int maxIndex,Set<Long> set){
		// Each id is expanded only when it is first added to the set, so cycles end. The depth
		// stops after currentIndex passes maxIndex (eleven levels from 0 to 10), and an index of
		// -1 keeps nextIndex at -1, so depth is not counted.
		Set<Long> list = set;
		if(list == null){
			list = new LinkedHashSet<Long>() ;
		}
		list.add(masterId);
		if(currentIndex > maxIndex)return list;
		int nextIndex = currentIndex + 1;
		if(currentIndex==-1||maxIndex==-1){
			nextIndex = -1;
		}
		if(Strings.isNotEmpty(dataExecuteMap.get(masterId))){
			for(Long toMasterId :dataExecuteMap.get(masterId)){
				if(list.add(toMasterId)){
					Set<Long> tempList = this.recursionCheckData(toMasterId, nextIndex, maxIndex, list);
					list.addAll(tempList);
				}
			}
		}
		return list;
	}

	/**
	 * 执行后的事件
	 */
	public Set<FormTriggerQuartzDataVo> afterExecute(TriggerActionContext context) throws BusinessException, SQLException {
		// With no records nothing is saved or deleted, but the quartz data list is still returned.
		if(!Strings.isEmpty(context.getRecords())){
			FormTriggerBean triggerBean = context.getTriggerBean();
			if (Strings.isNotEmpty(context.getTargetMasterBeanList())) {
				triggerManager.updateDataState2Unlock(context.getTargetMasterBeanList());
			}
			// Non-linkage triggers insert all records; linkage triggers use save-or-update.
			if(triggerBean != null && !triggerBean.isLinkageSet()){
				Class wasClass = null;
				try {
					wasClass =Class.forName("com.ibm.ws.rsadapter.jdbc.WSJdbcStatement");
				}catch (Exception exe) {
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("当前环境非was！");
					}
				}
				boolean isWas = wasClass!=null;
				// When that application-server JDBC class loads and the database type contains
				// "server", saves are serialised on the single executor instance.
				if(isWas && JDBCAgent.getDBType().contains("server")){
					synchronized(this){
						triggerManager.doSaveAll(context.getRecords());
					}
				}else{
					triggerManager.doSaveAll(context.getRecords());
				}
			}else{
				triggerManager.doSaveOrUpdate(context.getRecords());
			}

			if(triggerBean != null){
				// Removes this master's records for the trigger that are still in the TRIGGER
				// state.
				triggerManager.deleteTriggerRecord(context.getFormBean().getId(), triggerBean.getId(), context.getMasterBean().getId(),Enums.TriggerState.TRIGGER.getKey());
			}
		}
		return context.getQuartzDataVoList();
	}


}
