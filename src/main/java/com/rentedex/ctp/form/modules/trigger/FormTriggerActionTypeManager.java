/*
 * Shared base for form trigger actions. Subclasses implement execute(TriggerActionContext), and
 * this class supplies manager beans, a static map of fill-back error messages, locking of target
 * records, validation with rollback, barcode refresh, failure logging and trigger-record creation.
 * init must run before any helper that uses a manager field, because each of those fields stays
 * null until init looks it up. validateData unlocks the record whenever it returns an error. A
 * caller that locked with checkLock therefore unlocks the record itself only after a success.
 * Default canUse, doPreCheckExecute and preExecute let a subclass override only the stages it
 * needs.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.bind.FormLogManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerAction4Linkage;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * @Title: FormTriggerActionTypeManager.java 
 * @Description: 定义动作类型的父类方便调用公共的方法和变量  
 */
public abstract class FormTriggerActionTypeManager implements  FormTriggerActionTypeManagerInterface {
	
	private final Log LOGGER = CtpLogFactory.getLog(FormTriggerActionTypeManager.class);
	
	/**
	 * Static, so every subclass instance shares one map. Each init call puts the same seven keys
	 * again, which only overwrites them with identical values. Entries are looked up by short
	 * codes such as "notMatchData".
	 */
	protected static Map<String,String> errorMap = new HashMap<String,String>();
	protected static final String TARGET_MASTER_BEAN_KEY = "TARGET_MASTER_BEAN_KEY";
	protected static final String TARGET_SUB_BEAN_KEY = "TARGET_SUB_BEAN_KEY";
	protected static final String DATA_MSG = "DATA_MSG";
	protected static final String TARGET_TABLE_BEAN_KEY = "TARGET_TABLE_BEAN_KEY";
	
	protected static final String BILATERAL_BACK_TRIGGER_RECORD = "bilateralBackTriggerRecord";//双边回写时记录的reocrdId
	
	protected static final String FORCE_EXECUTE = "forceExecute";
	
	/*缓存信息*/
	protected FormCacheManager cacheManager;
	/*表单*/
	protected FormManager formManager;
	/*消息*/
	protected UserMessageManager messageManager;
	/*触发控制*/
	protected FormTriggerManager triggerManager;
	/*日志*/
	protected FormLogManager logManager;
	/*表单关联表管理器*/
	protected FormRelationManager relationManager;
	/*表单数据*/
	protected FormDataManager dataManager;
	/*process log*/
	protected ProcessLogManager processLogManager;
	
	protected LbsManager lbsManager;
	
	protected SerialCalRecordManager serialCalRecordManager;
	
	protected MainbodyManager mainBodyManager;
	
	private LockManager lockManager;
	
	protected FormApi4Cap3 formApi4Cap3;
	
	/**
	 * Per-instance flag, so the bean lookups below happen once for each action object.
	 */
	private boolean hasInit=false;
	
	
	
	

    @Override
    public void init(){
        // After the first call, later init calls return at once.
        if(hasInit){
            return;
        }
        hasInit=true;
        // lockManager is private, so subclasses can reach it only through checkLock and unLock.
        lockManager=(LockManager)AppContext.getBean("lockManager");
    	this.formManager = (FormManager)AppContext.getBean("formManager");
    	this.cacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
    	this.triggerManager = (FormTriggerManager)AppContext.getBean("formTriggerManager");
    	this.messageManager = (UserMessageManager)AppContext.getBean("userMessageManager");
    	this.logManager = (FormLogManager)AppContext.getBean("formLogManager");
    	this.dataManager = (FormDataManager)AppContext.getBean("formDataManager");
    	this.relationManager = (FormRelationManager)AppContext.getBean("formRelationManager");
    	this.processLogManager = (ProcessLogManager)AppContext.getBean("processLogManager");
    	this.lbsManager = (LbsManager)AppContext.getBean("lbsManager");
    	this.serialCalRecordManager = (SerialCalRecordManager)AppContext.getBean("serialCalRecordManager");
		this.mainBodyManager = (MainbodyManager)AppContext.getBean("ctpMainbodyManager");
		this.formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
    	
    	// Some values are literal message text and others are dotted label keys. Callers must
    	// handle both forms.
    	errorMap.put("more2SubInCondition", "回写条件中存在两个以上的重复表字段");
		errorMap.put("hasNullConditionField", "回写关联条件有值为空，不执行回写");
		errorMap.put("notMatchData", "回写没有匹配到目标数据");
		errorMap.put("matchMore1Data", "匹配到多条目标数据，无法确定回写的唯一记录");
		errorMap.put("checkRule", "form.baseinfo.checkRule.label");
		errorMap.put("unique", "form.data.uniqueFlag.lable");
		errorMap.put("uniqueMarked", "form.unique.marked.label");
    }
	/**
	 * 是否可用触发器 触发时机
	 * @param param 主表和内部从表数据
	 * @param triggerBean 触发事件
	 */
	public boolean canUse(Map<String, Object> param, FormTriggerEvent triggerBean) throws BusinessException{
		// By default the trigger is reported as not usable, so a subclass must override this
		// method to take part.
		return false;
	}
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String,Object> sourceDataMap) {
		// Returns an empty string by default. A subclass overrides this to return a pre-check
		// message.
		return "";
	}
	
	@Override
	public boolean preExecute(Map<String, Object> param,
			FormTriggerActionBean actionBean, FormTriggerBean triggerBean,FormTriggerEvent event) {
		// Defaults to true, so execution goes ahead unless a subclass refuses it.
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface#execute(com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface)
	 */
	@Override
    public void execute(TriggerActionContextInterface context) throws BusinessException {
	    // Only TriggerActionContext instances reach the abstract execute. Any other implementation
	    // of the interface is ignored without error.
	    if(context instanceof TriggerActionContext){
	        TriggerActionContext triggerContext = (TriggerActionContext) context;
	        execute(triggerContext);
	    }
	}
	/** 执行触发动作
	 * @param context 触发上下文
	 * @throws BusinessException 
	 */
	public abstract void execute(TriggerActionContext context) throws BusinessException;
	
	/**
	 * 以已触发状态生成触发记录
	 * @param context 触发上下文
	 * @throws BusinessException
	 */
	protected final void getNewRecord(TriggerActionContext context,Long folowerFormId, String folowerRecordId) throws BusinessException{
		// Convenience overload that fixes the state to TRIGGERED and passes a new, empty, mutable
		// list of deleted sub-table ids.
		getNewRecord(context,folowerFormId, folowerRecordId,Enums.TriggerState.TRIGGERED, new ArrayList<Long>());
	}
	
	/**
	 * 生成触发记录
	 * @param context 触发上下文
	 * @param state 状态
	 * @param deleteSubIds 子表数据id
	 * @throws BusinessException
	 */
	protected final void getNewRecord(TriggerActionContext context,Long folowerFormId, String folowerRecordId,Enums.TriggerState state,
			Collection<Long> deleteSubIds) throws BusinessException{
	    // Delegates entirely to formApi4Cap3, which is null until init has run.
	    formApi4Cap3.getNewRecord(context,folowerFormId, folowerRecordId, state, deleteSubIds);
	}
	
	
	/**
	 * Blocks until the current user holds the lock on the master record id. It retries once a
	 * minute with no limit on attempts, so the call can wait indefinitely. An interrupt during the
	 * sleep is logged and the loop keeps retrying.
	 */
	protected void checkLock(FormDataMasterBean masterBean) throws BusinessException{
		boolean label = true;
		while (label) {
			boolean result = lockManager.lock(AppContext.currentUserId(),masterBean.getId());
			if(!result){
				LOGGER.info("目标数据" + masterBean.getId() + "被锁，暂缓执行，等待锁释放");
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					LOGGER.error("线程休眠异常", e);
				}
			}else{
				label = false;
				LOGGER.info("用户 " + AppContext.currentUserId() + " 对目标数据加锁：数据id " + masterBean.getId());
			}
		}
	}
	
	/**
	 * Releases the lock by record id alone. It is meant to pair with a prior checkLock on the same
	 * record.
	 */
	protected void unLock(FormDataMasterBean masterBean){
		lockManager.unlock(masterBean.getId());
		LOGGER.info("用户 " + AppContext.currentUserId() + " 对目标数据释放锁：数据id " + masterBean.getId());
	}
	
	/**
	 * 触发器操作相关报错信息存储
	 * @param formBean
	 * @param operateType
	 * @param flowTitle
	 * @param errorMsg
	 * @param userId
	 */
	protected final void saveOperateFailMsg(FormBean formBean,String operateType,String flowTitle,String errorMsg,long userId){
		// An unknown operateType, such as "other", gets only the generic label before errorMsg.
		// The four known types put the flow title in 《》, then a type-specific label, then
		// errorMsg. Any exception, including one from the log save, is caught and logged, so
		// reporting a failure never breaks the caller.
		try {
			String msg = ResourceUtil.getString("form.trigger.operate.fail.all.label") + errorMsg;
			if("fillBack".equals(operateType)){
				msg = "《" + flowTitle + "》" + ResourceUtil.getString("form.trigger.operate.fail.fillback.label") + errorMsg;
			}else if("triggerUnFlow".equals(operateType)){
				msg = "《" + flowTitle + "》" + ResourceUtil.getString("form.trigger.operate.fail.unflow.label") + errorMsg;
			}else if("linkage".equals(operateType)){
				msg = "《" + flowTitle + "》" + ResourceUtil.getString("form.trigger.operate.fail.linkage.label") + errorMsg;
			}else if("refreshRelation".equals(operateType)){
				msg = "《" + flowTitle + "》" + ResourceUtil.getString("form.trigger.operate.fail.realtion.refresh.label") + errorMsg;
			}
			LOGGER.error(msg);
			// Writes an OPERATEFAIL log entry for the form, timestamped now and attributed to
			// userId, with zero passed for both numeric ids.
			logManager.saveOrUpdateLog(formBean.getId(), formBean.getFormType(), 0l, 0l, Enums.FormLogOperateType.OPERATEFAIL.getKey(), msg,userId, DateUtil.currentDate());
		} catch (Exception e) {
			LOGGER.error("操作日志记录异常......",e);
		}
	}
	
	/**
	 * 重新生成目标数据的全部条形码，联动动作以外先把数据放入session
	 * @param toFormBean
	 * @param targetMasterBean
	 * @throws BusinessException
	 */
	protected final void refreshAllBarCode(FormBean toFormBean,FormDataMasterBean targetMasterBean) throws BusinessException{
		// Describes the target record as form content, which the data manager needs in order to
		// regenerate the record's barcodes.
		CtpContentAllBean contentAllBean = new CtpContentAllBean();
		contentAllBean.setModuleId(targetMasterBean.getId());
		contentAllBean.setContentType(MainbodyType.FORM.getKey());
		contentAllBean.setViewState(2);
		// Linkage actions skip this step. Every other action puts the target record into the
		// session before the barcodes are rebuilt.
		if(!(this instanceof FormTriggerAction4Linkage)){
			formManager.putSessioMasterDataBean(toFormBean, targetMasterBean,false,false);
		}
		dataManager.refreshAllBarCode(toFormBean, targetMasterBean, contentAllBean);
	}
	
	
	/**
	 * 数据校验
	 * @param formBean
	 * @param masterBean
	 * @param isNew
	 * @param changeFieldList
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	protected final String validateData(FormBean formBean,FormDataMasterBean masterBean,boolean isNew,List<String> changeFieldList) throws BusinessException, SQLException{
		// A null oldDataBean makes the full overload reload the stored record whenever isNew is
		// false.
		return validateData(formBean, masterBean, isNew, changeFieldList, null);
	}
	
	/**
	 * 数据校验
	 * @param formBean
	 * @param masterBean
	 * @param isNew :是否是新数据
	 * @param changeFieldList :更新数据的时候传递改变值的字段,为null的时候做全部校验
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	protected final String validateData(FormBean formBean,FormDataMasterBean masterBean,boolean isNew,List<String> changeFieldList, FormDataMasterBean oldDataBean) throws BusinessException, SQLException{
		// Form check rules run first against the in-memory bean. A non-blank result skips every
		// write and goes straight to the unlock below.
		String result = FormTriggerUtil.validateFormCheckRule(formBean, masterBean);
		if(Strings.isBlank(result)){
			FormDataMasterBean oldMasterBean = null;
			if(!isNew){
				// The prior state serves two purposes: detecting which fields changed, and
				// restoring the record if validation fails.
				oldMasterBean = oldDataBean == null ? formManager.getDataMasterBeanById(masterBean.getId(),formBean,null) : oldDataBean;
				if(changeFieldList != null){//只校验修改过的字段
					// changeFieldList must be mutable because modified fields are appended to it.
					// For new data the list is left as passed.
					changeFieldList.addAll(masterBean.getModifiedFields(oldMasterBean));
				}
			}
			// The record is persisted before FormTriggerUtil.validateData runs, so a failed
			// validation must undo this write.
			dataManager.insertOrUpdateMasterData(masterBean);
			List<FormDataMasterBean> dataList = new ArrayList<FormDataMasterBean>();
			dataList.add(masterBean);
			result = FormTriggerUtil.validateData(formBean, dataList, changeFieldList);
			if(Strings.isNotBlank(result)){
				// Rollback: a new record is deleted, and an existing one is rewritten from the old
				// snapshot.
				if(isNew){
					dataManager.deleteData(masterBean.getId(), formBean);
				}else{
					if(oldMasterBean != null){
						dataManager.insertOrUpdateMasterData(oldMasterBean);
					}
				}
			}
		}
		// An error from either stage releases the lock. On success the lock stays held, so the
		// caller must call unLock.
		if(Strings.isNotBlank(result)){
			unLock(masterBean);//只要是不等于空unlock
		}
		return result;
	}
		
	/**
	 * Batch variant. It stops at the first record that fails a check rule and returns that
	 * message. Unlike the single-record overload, it never unlocks. On a validation failure it
	 * deletes the whole batch, and on success it stores the list in the context as the target
	 * master beans.
	 */
	protected final String validateData(TriggerActionContext context,FormBean formBean,List<FormDataMasterBean> masterBeans) throws BusinessException, SQLException{
		String result = "";
		for(FormDataMasterBean masterBean : masterBeans){
			result = FormTriggerUtil.validateFormCheckRule(formBean, masterBean);
			if(Strings.isNotBlank(result)){
				break;
			}
		}
		if(Strings.isBlank(result)){
			//校验前先将数据置为未发起状态
			setData2TempState(masterBeans,Enums.FormDataStateEnum.FLOW_UNOFFICIAL);
			// All records are saved in one call before validation, so deleteMasterData below
			// removes the complete batch if validation fails.
			dataManager.insertOrUpdateMasterData(masterBeans);
			result = FormTriggerUtil.validateData(formBean, masterBeans, null);
			if(Strings.isNotBlank(result)){
				dataManager.deleteMasterData(masterBeans);
			}else{//数据校验成功后的添加到context以便使用
				context.setTargetMasterBeanList(masterBeans);
			}
		}
		return result;
	}
	
	/**
	 * 将数据设置为未发起状态
	 * 
	 * @param masterBeans
	 */
	private void setData2TempState(List<FormDataMasterBean> masterBeans,Enums.FormDataStateEnum dataState){
		// Returns early for an empty list, leaving nothing to change.
		if(Strings.isEmpty(masterBeans)){
			return;
		}
		for(FormDataMasterBean dataBean : masterBeans){
			dataBean.setState(dataState.getKey());
		}
	}

	
	
	/**
	 * 添加日志
	 * @param masterBean :主表数据
	 * @param toFormBean :目标表单
	 * @param logs :日志内容
	 * @param operateType :操作类型
	 */
	protected void saveLog(FormDataMasterBean masterBean,FormBean toFormBean,String logs,Enums.FormLogOperateType operateType){
		// Attributes the log entry to the current user. The overload below takes an explicit
		// operator instead.
		formApi4Cap3.saveLog(masterBean, toFormBean, logs, operateType, AppContext.currentUserId());
	}
	
	/**
	 * 添加日志
	 * @param masterBean :主表数据
	 * @param toFormBean :目标表单
	 * @param logs :日志内容
	 * @param operateType :操作类型
	 * @param operatorId :操作人id
	 */
	protected void saveLog(FormDataMasterBean masterBean,FormBean toFormBean,String logs,Enums.FormLogOperateType operateType, Long operatorId){
		formApi4Cap3.saveLog(masterBean, toFormBean, logs, operateType, operatorId);
	}
	
}
