/*
 * Works out which form triggers and fill-back (write-back) rules apply to a form data record,
 * queues them to run, puts the time-based ones on the Quartz scheduler, and undoes withheld values
 * when a flow is withdrawn. Each stored trigger record keeps an XML snapshot of the trigger as it
 * was when it fired. getFormTriggerBeanList and getFillBackRecordListMap merge those snapshots,
 * parsed through a static LRU cache, with the form's live triggers. Every doTrigger overload ends
 * in the one taking a FormBean and a parameter map, which turns the map into a FormTriggerEvent
 * for FormTriggerExecuteWorker. Time triggers become Quartz jobs grouped by trigger id, whose job
 * data pack data, user and module ids into delimited strings that the scheduling and removal
 * helpers must keep in step.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzListener;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.event.EventTriggerMode;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.ConditionType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TimeFrequencyEnum;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerConditionState;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerSourceType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecuteWorker;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecutor4Cap3;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.po.FormWithholding;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FormUseFlagEnum;
import com.rentedex.ctp.form.util.Enums.TriggerState;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.vo.FormTriggerEventVO;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.thread.ThreadInfoHolder;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.LRUMap;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

import www.seeyon.com.utils.MD5Util;

/**
 * The DAOs and managers arrive through the setters below and are used without null checks, so the
 * instance must be fully wired before any public method runs.
 */
public class FormTriggerManagerImpl implements FormTriggerManager {

	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerManagerImpl.class);

	/**
	 * Holds one FormTriggerRecord row per trigger firing on a data record. The list builders group
	 * these rows by trigger id, and the newest row decides that trigger's state for the record.
	 */
	private FormTriggerRecordDAO formTriggerRecordDAO;
	private FormManager formManager;
	private FormCacheManager formCacheManager;
	private FormDataManager formDataManager;
	private FormDataDAO formDataDAO;
	private FormTriggerEventDAO formTriggerEventDAO;
	/**
	 * Stores withheld (pre-written) amounts per flow summary, form, field and record.
	 * rollBack4FillBackTrigger deletes these rows and recomputes field totals from what is left.
	 */
	private FormWithHoldingDAO formWithHoldingDAO;

	// 日期匹配
	private Pattern datePattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})");

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public FormTriggerRecordDAO getFormTriggerRecordDAO() {
		return formTriggerRecordDAO;
	}

	public void setFormTriggerRecordDAO(FormTriggerRecordDAO formTriggerRecordDAO) {
		this.formTriggerRecordDAO = formTriggerRecordDAO;
	}

	public FormDataManager getFormDataManager() {
		return formDataManager;
	}

	public void setFormDataManager(FormDataManager formDataManager) {
		this.formDataManager = formDataManager;
	}

	public FormDataDAO getFormDataDAO() {
		return formDataDAO;
	}

	public void setFormDataDAO(FormDataDAO formDataDAO) {
		this.formDataDAO = formDataDAO;
	}

	public FormTriggerEventDAO getFormTriggerEventDAO() {
		return formTriggerEventDAO;
	}

	public void setFormTriggerEventDAO(FormTriggerEventDAO formTriggerEventDAO) {
		this.formTriggerEventDAO = formTriggerEventDAO;
	}

	public FormWithHoldingDAO getFormWithHoldingDAO() {
		return formWithHoldingDAO;
	}

	public void setFormWithHoldingDAO(FormWithHoldingDAO formWithHoldingDAO) {
		this.formWithHoldingDAO = formWithHoldingDAO;
	}

	/**
	 * 根据触发记录获取当前数据需要执行的触发列表
	 */
	@Override
	public List<FormTriggerBean> getFormTriggerBeanList(FormBean formBean, Long masterId) throws BusinessException {
		// Only process forms look up stored records. For every other form type the list stays
		// empty, and the method returns the form's live trigger list unchanged.
		List<FormTriggerRecord> list = new ArrayList<FormTriggerRecord>();

		//查询所有满足条件的记
		if (formBean.getFormType() == Enums.FormType.processesForm.getKey())
			list = getFormTriggerRecordByFormIdAndMasterId(formBean.getId(), masterId);

		// 通过Record获取bean，如果非Fillback或者非流程状态中的触发则直接返回
		List<FormTriggerBean> triggerBeans = new ArrayList<FormTriggerBean>();

		// Starts as every configured trigger on the form. Entries are removed as records show them
		// fired or replaced by a snapshot, and whatever is left is appended after the snapshots at
		// the end.
		List<FormTriggerBean> newTriggerBeans = formBean.getTriggerList();
		if (Strings.isNotEmpty(list)) {
			// Ids of triggers whose newest record is TRIGGERED and which must not run again. They
			// are stripped from the combined result after the merge.
			Set<Long> triggeredId = new HashSet<Long>();
			// Groups the records by trigger id, so the loop below can pick one deciding record per
			// trigger even when a trigger fired many times on this data.
			Map<Long, List<FormTriggerRecord>> triggerRecordMap = new HashMap<Long, List<FormTriggerRecord>>();
			for (FormTriggerRecord record : list) {
				long triggerId = record.getTriggerId();
				FormTriggerBean temp = formBean.getFormTriggerBean(triggerId);
				// Records whose trigger id no longer exists on the live form are ignored. A
				// deleted trigger can never come back through an old snapshot.
				if(temp==null)continue;
				Strings.addToMap(triggerRecordMap, triggerId, record);
			}
			for (Entry<Long, List<FormTriggerRecord>> entry : triggerRecordMap.entrySet()) {
				FormTriggerRecord tempRecord = null;
				// Keeps the record with the latest lastTriggerTime. On equal times the first one
				// seen stays. Example: records at 10:00 and 10:05 give the 10:05 one.
				for (FormTriggerRecord record : entry.getValue()) {
					if (tempRecord == null || record.getLastTriggerTime()
							.compareTo(tempRecord.getLastTriggerTime()) > 0) {
						tempRecord = record;
					}
				}
				if(tempRecord==null)continue;
				// temp is the live configuration and decides the branch. bean is the snapshot
				// parsed from the record's XML, and it is the object that may be run.
				FormTriggerBean temp = formBean.getFormTriggerBean(tempRecord.getTriggerId());
				FormTriggerBean bean = getTriggerBeanByXML(tempRecord.getTriggerXml(), formBean);
				// When the stored XML cannot be parsed, no snapshot is used. The live trigger then
				// stays in newTriggerBeans and runs with the current settings.
				if(bean == null)continue;
				// The snapshot object comes from the shared static cache, so binding it to this
				// formBean, and the setState calls below, also change the cached instance seen by
				// later callers.
				bean.setFormBean(formBean);

				// This branch covers flow-conditioned fill-back triggers. Every path through it
				// ends in continue, so such triggers never reach the non-fill-back logic below.
				if (temp.isFlowCondition() && temp.isFillBackSet()) {
					// The snapshot's flow state is pre-ratify (withholding) mode. The snapshot
					// replaces the live trigger whatever the record state, because withheld values
					// must be settled with the settings they were written under.
					if(FormTriggerBean.TriggerConditionState.FlowState_PerRatify.getKey().equals(bean.getFlowState())){
						//预提模式，直接将回写执行加入待执行回写列表中
						if(triggerBeans.contains(bean))triggerBeans.remove(bean);
						// The contains/remove before add keeps a single entry for this trigger if
						// an equal bean is already in the list.
						triggerBeans.add(bean);
						// The enabled/disabled state is taken from the live configuration.
						// Switching a trigger off on the form therefore also switches off its
						// older snapshot.
						bean.setState(temp.getState());
						newTriggerBeans.remove(bean);
						continue;
					}
					// Outside pre-ratify mode, a TRIGGERED record means the write-back already
					// completed for this data. The trigger is dropped from both lists and recorded
					// in triggeredId.
					if(Enums.TriggerState.TRIGGERED.getKey() == tempRecord.getTriggerState()){
						//非预提模式，如果是发送模式的回写，直接从待执行回写列表中移除
						newTriggerBeans.remove(bean);
						triggeredId.add(bean.getId());
						continue;
					}else{
						//非预提模式，非发送模式
						if(triggerBeans.contains(bean))triggerBeans.remove(bean);
						// Outside pre-ratify mode, any record state other than TRIGGERED means the
						// write-back is still pending. The snapshot replaces the live trigger so
						// it completes with its original settings.
						triggerBeans.add(bean);
						bean.setState(temp.getState());
						newTriggerBeans.remove(bean);
						continue;
					}
				} else {
					//非流程回写
					FormTriggerConditionBean
							timeCondition =
							temp.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
					// time is empty when the trigger has no date condition. Otherwise it holds the
					// frequency key, which is compared against the once key below.
					String time = timeCondition == null ? "" : timeCondition.getParam();
					//非单次出发的流程触发
					boolean flowFlag = temp.isFlowCondition();
					//单次执行的非流程触发
					boolean
							unFlowFlag =
							(temp.isConditionFirstMet() && !temp.hasTimeCondition())
									|| FormTriggerBean.TimeFrequencyEnum.once.getKey().equals(time);

					// Flow triggers, and non-flow triggers that run only once (first-met without a
					// time condition, or a once frequency), are finished for good when their
					// newest record is TRIGGERED. Periodic triggers stay in the live list and may
					// fire again.
					if (flowFlag || unFlowFlag) {
						if (tempRecord.getTriggerState() == Enums.TriggerState.TRIGGERED.getKey()) {
							newTriggerBeans.remove(bean);
							triggeredId.add(bean.getId());
						}
					}
					// A TRIGGER state marks a firing that has started but is not yet complete. The
					// snapshot is kept for execution in place of the live trigger.
					if (Enums.TriggerState.TRIGGER.getKey() == tempRecord.getTriggerState()) {
						//预提草稿阶段
						if(triggerBeans.contains(bean))triggerBeans.remove(bean);
						// Same de-duplication as above: an equal bean already in the list is
						// removed before the snapshot is added.
						triggerBeans.add(bean);
						bean.setState(temp.getState());
						newTriggerBeans.remove(bean);
					}
				}
			}
			// Snapshots come first, followed by the live triggers that no record replaced or
			// finished.
			triggerBeans.addAll(newTriggerBeans);
			//已经执行的需要移除，TRIGGERED
			for(Long id : triggeredId) {
				// Builds a bean holding only the id as a removal key. This works only if
				// FormTriggerBean equality compares ids.
				FormTriggerBean temp = new FormTriggerBean();
				temp.setId(id);
				triggerBeans.remove(temp);
			}
			return triggerBeans;
		} else {
			// 未有触发记录
			return newTriggerBeans;
		}


	}

	/**
	 * Returns every record stored for the pair. The callers treat an empty result as "never
	 * triggered" and return the live trigger list.
	 */
	private List<FormTriggerRecord> getFormTriggerRecordByFormIdAndMasterId(Long formId, Long masterId)
		throws BusinessException {
		return formTriggerRecordDAO.selectByFormIdAndMasterId(formId, masterId);
	}

	/**
	 * Parsed snapshots, keyed by the MD5 of their XML and bounded to 2000 entries. The cache is
	 * static, so it is shared by all instances and threads. Beans taken from it are mutated by
	 * callers through setFormBean, setState and putExtraAttr.
	 */
	private static LRUMap<String, FormTriggerBean> cacheTriggerBeanByXML = new LRUMap<String, FormTriggerBean>(2000);

	/**
	 * Turns stored trigger XML into a FormTriggerBean bound to formBean. Identical XML from many
	 * records yields the same cached instance. It returns null when the XML cannot be parsed.
	 */
	private FormTriggerBean getTriggerBeanByXML(String xml, FormBean formBean) throws BusinessException {
		//判断缓存中是否有
		String key = MD5Util.MD5(xml);
		// The key is the MD5 of the whole XML text, so any change in the stored XML, even
		// whitespace, produces a separate cache entry.
		Object beanObj = cacheTriggerBeanByXML.get(key);
		if (null != beanObj) {
			return (FormTriggerBean) beanObj;
		}

		// Built against formBean only when the cache misses. A hit keeps whatever form the cached
		// bean was last bound to until the caller calls setFormBean.
		FormTriggerBean bean = new FormTriggerBean(formBean);
		Document doc;
		try {
			doc = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			// A parse failure is logged and returns null without caching anything, so the same
			// broken XML is parsed again on every call.
			LOGGER.error("加载触发/回写设置异常，该次设置用最新表单设置", e);
			return null;
		}
		Element rootElement = doc.getRootElement();
		bean.loadFromXml(rootElement);
		// Marks the bean as loaded from a record rather than from the live form definition. Code
		// elsewhere can use this to tell snapshots apart.
		bean.setInitFromRecord(true);
		cacheTriggerBeanByXML.put(key, bean);
		return bean;
	}

	/**
	 * Lists the fill-back triggers still waiting to run or be rolled back for a data record, plus
	 * live triggers that have no record. preCheckTrigger uses this list to find withholding rules
	 * to check.
	 */
	@Override
	public List<FormTriggerBean> getFillBackRecordListMap(FormBean formBean, Long masterId) throws BusinessException {
		// Unlike getFormTriggerBeanList, records are loaded for every form type here.
		List<FormTriggerRecord> list = getFormTriggerRecordByFormIdAndMasterId(formBean.getId(), masterId);

		List<FormTriggerBean> newTriggerBeans = formBean.getTriggerList();
		if (Strings.isNotEmpty(list)) {
			List<FormTriggerBean> needExecTriggerBeans = new ArrayList<FormTriggerBean>();  //触发和 预提回写需要执行的列表
			Map<Long, List<FormTriggerRecord>> fillBackRecordMap = new HashMap<Long, List<FormTriggerRecord>>();
			for (FormTriggerRecord record : list) {
				long triggerId = record.getTriggerId();
				FormTriggerBean temp = formBean.getFormTriggerBean(triggerId);
				if(temp==null)continue;
				// The pre-ratify test reads the live trigger's flow state, not the snapshot's.
				// Only flow fill-backs outside pre-ratify mode are grouped. Any other trigger that
				// has a record is dropped from the live list.
				if (temp.isFlowCondition() && temp.isFillBackSet() && !FormTriggerBean.TriggerConditionState.FlowState_PerRatify.getKey().equals(temp.getFlowState())) {
					Strings.addToMap(fillBackRecordMap, triggerId, record);
				} else {
					newTriggerBeans.remove(temp);
				}
			}

			for (Entry<Long, List<FormTriggerRecord>> entry : fillBackRecordMap.entrySet()) {
				FormTriggerRecord tempRecord = null;

				// Collects the content description of every record for this trigger, each followed
				// by "|". Example: descriptions "a" and "b" give "a|b|".
				StringBuilder contentDesc = new StringBuilder();

				for (FormTriggerRecord record : entry.getValue()) {
					if (Strings.isNotEmpty(record.getTriggerContentDesc())) {
						contentDesc.append(record.getTriggerContentDesc()).append("|");
					}
					if (tempRecord == null || record.getLastTriggerTime()
							.compareTo(tempRecord.getLastTriggerTime()) > 0) {
						tempRecord = record;
					}
				}
				String triggerXml = tempRecord != null ? tempRecord.getTriggerXml() : "";
				FormTriggerBean bean = getTriggerBeanByXML(triggerXml, formBean);
				if(bean !=null) {
					bean.setFormBean(formBean);
					// Only a pending (TRIGGER) newest record puts the snapshot in the result. The
					// description is stored under a key ending in masterId, because the cached
					// bean may be shared by several data records.
					if(null != tempRecord && Enums.TriggerState.TRIGGER.getKey() == tempRecord.getTriggerState()){
						//当前回写回滚未结束，能显示该回写信息
						bean.putExtraAttr("TRIGGER_PARAM_TRIGGER_CONTENT_DESC_" + masterId, contentDesc.toString());
						needExecTriggerBeans.add(bean);
					}
				}
				// Removed from the live list even when the newest record is TRIGGERED and nothing
				// was added, so finished fill-backs do not appear in the result at all.
				newTriggerBeans.remove(bean);
			}

			// Pending snapshots come first, followed by live triggers that have no fill-back
			// record.
			needExecTriggerBeans.addAll(newTriggerBeans);
			return needExecTriggerBeans;
		} else {
			// 未有触发记录
			return newTriggerBeans;
		}
	}


	@Override
	public List<FormTriggerBean> doTrigger(int moduleType, long moduleId, long formId) throws BusinessException, SQLException {
		// Not automatic, and with no rights view and no list of modified fields.
		return doTrigger(moduleType, moduleId, formId, false);
	}

	@Override
	public List<FormTriggerBean> doTrigger(int moduleType, long moduleId, long formId, boolean isAuto) throws BusinessException, SQLException {
		// Passes null for both the rights view and the modified fields.
		return doTrigger(moduleType, moduleId, formId, null, null, isAuto);
	}

	@Override
	public List<FormTriggerBean> doTrigger(int moduleType, long moduleId, long formId, String rightStr) throws BusinessException, SQLException {
		// Manual trigger with a rights view and no modified-field list.
		return doTrigger(moduleType, moduleId, formId, rightStr, null, false);
	}

	/**
	 * Maps a rights view to its base view. A non-base view is replaced by its parent taken from
	 * the formCacheManager bean. If either lookup finds nothing, the raw rightStr or the child id
	 * stays. A non-numeric rightStr makes Long.valueOf throw NumberFormatException.
	 */
	@Override
	public List<FormTriggerBean> doTrigger(int moduleType, long moduleId, long formId, String rightStr,List<String> md,boolean isAuto) throws BusinessException, SQLException {
		FormBean formBean = formCacheManager.getForm(formId);
		Map<String, Object> pa = new HashMap<String, Object>();
		String right = rightStr;
		if(Strings.isNotBlank(rightStr)){
			FormAuthViewBean viewBean = formBean.getAuthViewBeanById(Long.valueOf(rightStr));
			if(viewBean != null){
				if(!viewBean.isBaseAuth()){
					FormCache cacheManager = (FormCache)AppContext.getBean("formCacheManager");
					viewBean = cacheManager.getAuth(viewBean.getParentId());
				}
				if(viewBean != null){
					right = viewBean.getId().toString();
				}
			}
		}
		pa.put("TRIGGER_PARAM_RIGJTSTR",right);
		pa.put("TRIGGER_PARAM_MODIFIED_FIELDS", md);
		pa.put("TRIGGER_PARAM_IS_AUTO", isAuto);
		// For these entry points the module id is also used as the data id.
		return doTrigger(formBean, moduleId, moduleType, moduleId, pa);
	}

	/**
	 * 流程、自动化 的触发事件
	 * @param moduleType
	 * @param moduleId
	 * @param formId
	 * @param sourceTriggerId
	 * @param sourceActionId
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public List<FormTriggerBean> doTrigger(int moduleType, long moduleId, long formId, Long sourceTriggerId, Long sourceActionId, List<String> modifiedFields) throws BusinessException, SQLException {
		// Carries the trigger and action that started this run, so the executor can relate chained
		// triggers to their source. The module id doubles as the data id.
		FormBean formBean = formCacheManager.getForm(formId);
		Map<String, Object> pa = new HashMap<String, Object>();
		pa.put("TRIGGER_PARAM_SOURCE_TRIGGER_ID", sourceTriggerId);
		pa.put("TRIGGER_PARAM_SOURCE_ACTION_ID", sourceActionId);
		pa.put("TRIGGER_PARAM_MODIFIED_FIELDS", modifiedFields);
		return doTrigger(formBean, moduleId, moduleType, moduleId, pa);
	}
	/**
	 * 定时器 二次加载
	 * @param dataVo
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public void doTrigger(FormTriggerQuartzDataVo dataVo) throws BusinessException, SQLException {

		// Called when a scheduled job fires. The user id and locale come from the job data,
		// because no session user is present on the scheduler thread.
		FormBean formBean = formCacheManager.getForm(dataVo.getFormId());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("FORMID", dataVo.getFormId());
		// The rights slot holds the form id on this path, not a view id.
		param.put("TRIGGER_PARAM_RIGJTSTR",dataVo.getFormId());
		param.put("TRIGGER_PARAM_MODIFIED_FIELDS", dataVo.getModifiedFields());
		param.put("TRIGGER_PARAM_IS_AUTO", dataVo.isAuto());
		param.put("current_user_id",dataVo.getMemberId());
		param.put("current_user_locale",dataVo.getLocale());
		// The master id is passed as both the data id and the module id.
		doTrigger(formBean, dataVo.getMasterId(), dataVo.getModuleType(), dataVo.getMasterId(), param);
	}

	/**
	 * 流程事件触发入口 此事件方法逻辑需要在事务提交后执行
	 * @param affair
	 * @param moduleType
	 * @param moduleId
	 * @param conditionState
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public List<FormTriggerBean> doTrigger(CtpAffair affair, int moduleType, long moduleId, TriggerConditionState conditionState) throws BusinessException, SQLException {
		// A null affair looks up form id 0, but the following check returns null before that
		// result is used.
		FormBean formBean = formCacheManager.getForm(affair == null ? 0 : affair.getFormAppId());
		if(affair == null || formBean == null){
			LOGGER.info("当前流程对应表单不存在，触发中断…………");
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		//流程触发条件
		map.put("conditionState", conditionState);
		// Records the affair's owner separately from the current user. The two differ when someone
		// else acts on the affair.
		map.put("affair_member_id",affair.getMemberId());
		//在此处将状态、用户信息保存
		map.put("current_user_id", AppContext.currentUserId());
		// The user id and locale are read now, on the request thread, because the listener runs
		// asynchronously after commit, where the session user may no longer be set. The final
		// doTrigger prefers current_user_id from the map.
		map.put("current_user_locale", AppContext.getCurrentUser().getLocale());
		map.put("flow_title",affair.getSubject());

		// The event carries the data record id from the affair as master id and the caller's
		// module id. This method returns null on every path, and the trigger list is worked out
		// later in doTriggerAfterCommit.
		FormTriggerFireEvent event=new FormTriggerFireEvent(this);
		event.setFormBean(formBean);
		event.setModuleType(moduleType);
		event.setModuleId(moduleId);
		event.setMasterId(affair.getFormRecordid());
		event.setParam(map);
		// Dispatch waits until the surrounding transaction commits, so the trigger sees the saved
		// form data.
		EventDispatcher.fireEventAfterCommit(event);
		return null;
	}

	/**
	 * 流程事件触发入口 此事件方法逻辑需要在事务提交后执行
	 * @param fireEvent
	 */
	@Override
	@ListenEvent(event = FormTriggerFireEvent.class, async = true, mode = EventTriggerMode.afterCommit)
	public void doTriggerAfterCommit(FormTriggerFireEvent fireEvent) throws BusinessException,  SQLException{
		// Runs asynchronously after commit. It reuses the parameter map captured when the event
		// was fired instead of reading the thread context.
		FormBean formBean =fireEvent.getFormBean();
		Map<String, Object> map=fireEvent.getParam();
		doTrigger(formBean, fireEvent.getMasterId(), fireEvent.getModuleType(), fireEvent.getModuleId(), map);
	}

	/**
	 * 普通触发入口（美化版）+回写入口（自动化、后台脚本等）
	 * @param dataId
	 * @param moduleType
	 * @param moduleId
	 * @return
	 */
	@Override
	public List<FormTriggerBean> doTrigger(FormBean formBean, Long dataId, int moduleType, long moduleId, Map<String, Object> pa) throws BusinessException {
		// Returns at once when the form has no trigger that needs running, so no event is created.
		if (!FormTriggerUtil.hasNeedExecTrigger(formBean)) {
			return null;
		}
		// A copy, so the keys added below never appear in the caller's map.
		Map<String, Object> param = new HashMap<String, Object>();
		if (null != pa) {
			param.putAll(pa);
		}

		
		// The value stored under current_user_id must be a Long, or this cast throws
		// ClassCastException.
		Long  currentUserId = pa!=null? (Long)pa.get("current_user_id") : null;
		if(currentUserId==null){
			//没有用户参数时取当前用户
			currentUserId=AppContext.currentUserId();
			// The locale is filled in only when falling back to the session user. When a user id
			// was supplied, the caller's locale is trusted.
			param.put("current_user_locale",AppContext.getCurrentUser().getLocale());
		}
		//执行触发的用户ID
		param.put("USERID", currentUserId);
		// FORMBEAN is only there for the JSON filtering below. It is removed again before
		// serialising.
		param.put("FORMBEAN", formBean);

		LOGGER.info("表单 ID " + formBean.getId() + " ;表单 名称" + formBean.getFormName() + ";数据ID " + dataId + "发起触发执行事件……");

		// A fresh event with state 0 that is not yet persisted (fromDB false).
		// FormTriggerExecuteWorker takes over from here.
		FormTriggerEvent event=new FormTriggerEvent();
		event.setNewId();
		event.setState(0);
		event.setModuleType(moduleType);
		event.setModuleId(moduleId);
		event.setFormId(formBean.getId());
		event.setFormName(formBean.getFormName());
		event.setMasterId(dataId);
		event.setUserId(currentUserId);
		event.setCreateTime(new Date());
		event.setFromDB(false);
		// The flow title is used when a flow entry point supplied one. Otherwise the form name is
		// the title.
		String title=param.get("flow_title")==null? formBean.getFormName():param.get("flow_title").toString();
		event.setTitle(title);
		// Object-valued entries (content, master bean, form bean) and enum entries are removed
		// before JSON serialising. The two enums are kept in their own columns just below.
		Map<String,Object> par=new HashMap<String,Object>();
		par.putAll(param);
		par.remove("CONTENTALL");
		par.remove("MASTER");
		par.remove("FORMBEAN");
		par.remove("conditionState");
		par.remove("SOURCE_TYPE");
		event.setExtendAttr(JSONUtil.toJSONString(par));
		// The condition state is stored as its key, and the source type as its need-save-log flag.
		if(param.get("conditionState")!=null){
			event.setConditionState(((TriggerConditionState)param.get("conditionState")).getKey());
		}
		if(param.get("SOURCE_TYPE")!=null){
			event.setSourceType(((TriggerSourceType)param.get("SOURCE_TYPE")).isNeedSaveLog());
		}
		// Execution happens on the worker, and this method returns null on every path, so callers
		// receive no trigger list.
		FormTriggerExecuteWorker.getInstance().addTrigger(event);
		return null;
	}

	/**
	 * @param moduleType   cap3使用
	 * @param moduleId     cap3使用
	 * @param formBean     表单Bean
	 * @param masterId     数据ID  主表-ID
	 * @param conditionState 状态（发送或临存或更新；一般 null或FlowSend）
	 * @param title	      待办标题 ，cap3使用
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public String preCheckTrigger(int moduleType, long moduleId, FormBean formBean, long masterId, TriggerConditionState conditionState, String title) throws BusinessException, SQLException {
		// Runs the withholding pre-check of every enabled fill-back trigger whose first action
		// withholds and whose flow condition does not already match. The returned string stays
		// empty on every path.
		Long start = System.currentTimeMillis();
		Long currentUserId = AppContext.currentUserId();

		FormDataMasterBean masterDataBean = null;
		// Candidates are the pending fill-back snapshots and live triggers from
		// getFillBackRecordListMap.
		List<FormTriggerBean> preCheckList = getFillBackRecordListMap(formBean, masterId);
		if (Strings.isEmpty(preCheckList)) {
			LOGGER.warn("表单ID " + formBean.getId() + " 名称" + formBean.getFormName() + "数据ID " + masterId + "没有需要执行预校验的触发…………");
			return "";
		}

		List<FormTriggerBean> needPreCheckList = new ArrayList<FormTriggerBean>();
		for (FormTriggerBean triggerBean : preCheckList) {
			if (!triggerBean.isEnable()) {
				continue;
			}
			// Only the first action's withholding flag is checked. A trigger must have at least
			// one action or get(0) throws.
			if(!triggerBean.getActions().get(0).isWithHolding())continue;
			// The master data is loaded once for all candidates, from the session cache first and
			// then from the database.
			if (null == masterDataBean) {
				//可能不止一个触发需要检查，只获取一次
				masterDataBean = formManager.getSessioMasterDataBean(masterId);
				if (masterDataBean == null) {
					LOGGER.warn("数据：" + masterId + " 在缓存查询不到,从数据库中查询。");
					masterDataBean = FormService.findDataById(masterId, formBean.getId(), null);
				}
			}
			// Data missing from both session and database aborts the whole pre-check, not just
			// this trigger.
			if (masterDataBean == null) {
				LOGGER.warn("实体数据在缓存和数据库中都查询不到，不执行触发预校验…………");
				return "";
			}

			// Triggers whose flow condition already matches this state are skipped. Only
			// non-matching ones are pre-checked.
			if (triggerBean.isMatchFlowCondition(masterDataBean, conditionState)) {
				continue;
			}
			needPreCheckList.add(triggerBean);
		}
		// Still null here only when no enabled withholding trigger was found, because the in-loop
		// check would have returned first.
		if(masterDataBean==null) {
			LOGGER.warn("没有预提设置");
			return "";
		}
		LOGGER.info("触发预校验进入触发判断，表单：" + formBean.getFormName()+formBean.getId()
			+" 对应数据id："+masterId+" 需要校验执行的触发、回写数为："+needPreCheckList.size());

		String result = "";
		if (Strings.isNotEmpty(needPreCheckList)) {
			// Parameter keys read by the action managers' doPreCheckExecute. USERID and
			// affair_member_id both hold the current user here.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("affair_member_id",currentUserId);
			param.put("conditionState", conditionState);
			param.put("MODULETYPE", moduleType);
			param.put("MODULEID", moduleId);
			param.put("USERID", AppContext.currentUserId());
			param.put("FORMBEAN", formBean);
			param.put("MASTER", masterDataBean);
            param.put("TRIGGER_PARAM_TITLE", title);

            doPreCheck(needPreCheckList, param);
		}
		Long end = System.currentTimeMillis();
		LOGGER.info("时间：" + (end - start));
		return result;
	}

	/**
	 * synchronized on this instance, so pre-checks from concurrent requests run one after another
	 * and their withholding updates cannot interleave.
	 */
	private synchronized void doPreCheck(List<FormTriggerBean> needPreCheckList, Map<String, Object> param) {
		for (FormTriggerBean triggerBean : needPreCheckList) {
			for (FormTriggerActionBean actionBean : triggerBean.getActions()) {
				actionBean.getActionManager().getActionTypeManager().doPreCheckExecute(triggerBean, actionBean, param);
			}
		}
	}

	/**
	 * 给时间触发设置定时器
	 *
	 * @param map
	 * @param masterBean
	 * @param dateCondition
	 * @throws Exception
	 */
	@Override
	public void addTriggerQuartzJod(Map<String, String> map, FormDataMasterBean masterBean,
									FormTriggerConditionBean dateCondition) throws Exception {
		// Schedules one data record for a time trigger. It works out the fire date from the date
		// condition's formula and passes it to addTriggerQuartzJod0. Which branch runs depends on
		// the first keyword found in the formula string.
		FormFormulaBean formula = dateCondition.getFormFormulaBean();

		// The record's date/time formula values. The period branches add their anchor date to this
		// map before the formula is evaluated.
		Map<String, Object> dataMap = masterBean.getFormulaMap("formulaType_datetime");

		if (formula == null)
			return;
		String str = formula.getExecuteFormulaForGroove();

		if(Strings.isBlank(str)) return;

		LOGGER.info("触发1：時間: " + str);
		// 判断当前数据是否在别的定时器中执行
		String groupName = map.get("TRIGGERID");
		// Groups are named by trigger id and jobs carry data ids. Removing this record from every
		// existing job first means a rescheduled record moves instead of firing twice.
		String dataId = map.get("MASTERID");
		//查询当前修改的数据在其他的JOB中  删除
		removeDataParamInQuartzJob(groupName, dataId);

		// Only a placeholder. addTriggerQuartzJod0 replaces it with the form id plus fire time.
		String jobName = map.get("MASTERID");
		//指定日期
		if (str.contains("SpecifiedTime")) {
			// The first yyyy-MM-dd in the formula is the fixed date. The formula must contain one,
			// or m.group() throws IllegalStateException.
			Matcher m = datePattern.matcher(str);
			m.find();
			String dateStr = m.group();
			Date date = Datetimes.parse(dateStr, "yyyy-MM-dd");
			TimeFrequencyEnum timeFrequencyEnum = TimeFrequencyEnum.getEnumByKey(dateCondition.getParam());

			addTriggerQuartzJod0(jobName, false, map, date, timeFrequencyEnum, dateCondition);
			//月：起始
		} else if (str.contains("PerMonthBegin")) {
			// Each period branch puts its anchor date, such as the first day of the current month,
			// under the keyword, then evaluates the formula so any offsets in it apply to that
			// anchor.
			dataMap.put("PerMonthBegin", Datetimes.getFirstDayInMonth(new Date()));
			Date date = (Date) FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.PerMonthBegin, dateCondition);
			//月：结尾
		} else if (str.contains("PerMonthEnd")) {
			dataMap.put("PerMonthEnd", Datetimes.getLastDayInMonth(new Date()));
			Date date = (Date) FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.PerMonthEnd, dateCondition);
			//季：起始
		} else if (str.contains("PerSeasonBegin")) {
			dataMap.put("PerSeasonBegin", Datetimes.getFirstDayInSeason(new Date()));
			Date date = (Date) FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.PerSeasonBegin, dateCondition);
			//季：结尾
		} else if (str.contains("PerSeasonEnd")) {
			dataMap.put("PerSeasonEnd", Datetimes.getLastDayInSeason(new Date()));
			Date date = (Date) FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.PerSeasonEnd, dateCondition);
			//半年：起始
		} else if (str.contains("PerHalfYearBegin")) {
			// Calendar.MONTH is zero-based, so months 0 to 5 are January to June. For the first
			// half February (1) is used, otherwise August (7), and the day is set to 1 before
			// asking for the first day of that season.
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH);
			c.set(Calendar.DAY_OF_MONTH, 1);
			Date date ;
			if (month <= 5) {
				c.set(Calendar.MONTH, 1);
				date = c.getTime();
			} else {
				c.set(Calendar.MONTH, 7);
				date = c.getTime();
			}
			// In April (MONTH 3), 3 is at most 5, so February's season start becomes the anchor.
			dataMap.put("PerHalfYearBegin", Datetimes.getFirstDayInSeason(date));
			Date  resultDate = (Date) FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, resultDate, TimeFrequencyEnum.PerHalfYearBegin, dateCondition);
			//半年：结尾
		} else if (str.contains("PerHalfYear")) {
			// Tested after PerHalfYearBegin because that keyword also contains "PerHalfYear".
			// Reversing the order would send half-year-start triggers down this branch. May (4) or
			// November (10) is used to find the last day of the season.
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH);
			c.set(Calendar.DAY_OF_MONTH, 1);
			Date date ;
			if (month <= 5) {
				c.set(Calendar.MONTH, 4);
				date = c.getTime();
			} else {
				c.set(Calendar.MONTH, 10);
				date = c.getTime();
			}
			dataMap.put("PerHalfYear", Datetimes.getLastDayInSeason(date));
			Date resultDate = (Date) FormulaUtil.doResult(str, dataMap);

			addTriggerQuartzJod0(jobName, false, map, resultDate, TimeFrequencyEnum.PerHalfYear, dateCondition);
			//年：起始
		} else if (str.contains("PerYearBegin")) {
			// Year start and year end both schedule with the yearly frequency. Only the anchor
			// date differs.
			dataMap.put("PerYearBegin", Datetimes.getFirstDayInYear(new Date()));
			Date date = (Date)FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.year, dateCondition);
			//年：结尾
		} else if (str.contains("PerYearEnd")) {
			dataMap.put("PerYearEnd", Datetimes.getLastDayInYear(new Date()));
			Date date = (Date)FormulaUtil.doResult(str, dataMap);
			addTriggerQuartzJod0(jobName, false, map, date, TimeFrequencyEnum.year, dateCondition);
		} else {
			TimeFrequencyEnum timeFrequencyEnum = TimeFrequencyEnum.getEnumByKey(dateCondition.getParam());
			// The field is the text between the first "(" and the first ",". Example:
			// "f(field0005,3)" gives "field0005".
			String fieldName = StringUtils.substringBetween(str,"(",",");
			FormFieldBean formFieldBean = null;
			// Uses the form named in FORMID when it can be loaded, otherwise the master bean's own
			// field lookup. A failed lookup is only logged and leaves the field null.
			try {
				String formId = map.get("FORMID");
				if (StringUtil.checkNull(formId)) {
					formFieldBean = masterBean.getFieldBeanByFieldName(fieldName);
				} else {
					FormBean formBean = formCacheManager.getForm(Long.valueOf(formId));
					if (formBean == null) {
						formFieldBean = masterBean.getFieldBeanByFieldName(fieldName);
					} else {
						formFieldBean = formBean.getFieldBeanByName(fieldName);
					}
				}
			} catch (Exception e) {
				LOGGER.error("获取字段异常，表单 " + map.get("FORMID") + " 数据 " + masterBean.getId() + " 字段 " + fieldName);
			}
			// A field in a sub table schedules per row, because each row can give a different
			// date.
			if (formFieldBean != null && formFieldBean.isSubField()) {
				FormTriggerBean triggerBean = dateCondition.getFormTriggerBean();
				//检查子表数据条件方式，每次都要重新取
				String conditionTableName = (String) triggerBean.getConditionAndSubData(masterBean)[2];
				// Sub rows that already fired for this trigger, used below to skip one-shot rows.
				List<Long> triggeredSubDataIds = formTriggerRecordDAO.selectTriggeredSubDataIds(triggerBean.getFormId(),masterBean.getId(),triggerBean.getId(),TriggerState.TRIGGERED.getKey());
				String ownerTableName = formFieldBean.getOwnerTableName();
				List<FormDataSubBean> subBeanList = masterBean.getSubData(ownerTableName);
				// Only rows that pass the trigger's data condition are scheduled.
				subBeanList = FormTriggerUtil.filterSubBeansByDataCondition(triggerBean,masterBean,subBeanList,ownerTableName,conditionTableName);
				Map<String, List<String>> triggerSubBeanMap = new HashMap<String, List<String>>();
				for (FormDataSubBean formDataSubBean : subBeanList) {
					//如果是一次性触发的，需要判断是否触发过
					if(triggeredSubDataIds.contains(formDataSubBean.getId()) && timeFrequencyEnum == TimeFrequencyEnum.once && triggerBean.isConditionFirstMet()){
						// A row already fired under a once, first-met trigger is not scheduled
						// again.
						continue;
					}

					// Row values are added on top of the master values. Columns not present in a
					// later row keep the earlier row's value in dataMap.
					dataMap.putAll(formDataSubBean.getRowData());
					Date date = (Date)FormulaUtil.doResult(str, dataMap);

					if(date == null){
						continue;
					}

					// Groups row ids by formatted fire date. Example: rows 1 and 2 due on the same
					// day and row 3 on another give two keys, "1,2" and "3".
					Strings.addToMap(triggerSubBeanMap,Datetimes.formatDate(date),String.valueOf(formDataSubBean.getId()));
				}

				// Marks the job data as sub-table based. removeDataParamInQuartzJob uses formField
				// to decide whether DateSubDataIds must be edited as well.
				map.put("dateSubTableName", ownerTableName);
				map.put("formField", "isSubField");
				for (Entry<String, List<String>> triggerSubBean : triggerSubBeanMap.entrySet()) {
					Date date = Datetimes.parseDate(triggerSubBean.getKey());
					String subDataStr = Strings.join(triggerSubBean.getValue(),",");
					LOGGER.info("jobName: "+jobName+" subDataIds1---: " +subDataStr);
					map.put("DateSubDataIds", subDataStr);
					// A copy per date, so each job gets its own DateSubDataIds and changes made
					// inside addTriggerQuartzJod0 do not carry over to the next date.
					Map<String, String> paramMap = new HashMap<String, String>(map);
					addTriggerQuartzJod0(jobName, true,  paramMap, date, timeFrequencyEnum, dateCondition);
				}
			} else if (formFieldBean == null && !fieldName.equals(Enums.MasterTableField.start_date.getKey())) {
				// A field that is not found and is not the start date is only logged, so this
				// record gets no job.
				LOGGER.error(map.get("FORMID") + ",修改表单更新表单数据触发时，触发时间点为重复表字段，耗性能，暂时不更新，表单字段：" + fieldName);
			} else {
				//主表字段
				Date date = (Date) FormulaUtil.doResult(str, dataMap);
				// A master field or the start date gives one fire date for the whole record.
				addTriggerQuartzJod0(jobName, false, map, date, timeFrequencyEnum, dateCondition);
			}
		}
	}


	/** The names of the jobs in every group whose name starts with groupPrefix (Quartz 1.x API). */
	private static Set<String> getJobNames(Scheduler sched, String groupPrefix) throws SchedulerException {
		// Gathers job names across every group that matches the prefix. Callers pass a trigger id
		// as the prefix.
		Set<String> names = new HashSet<String>();
		for (String group : sched.getJobGroupNames()) {
			if (group.startsWith(groupPrefix)) {
				names.addAll(java.util.Arrays.asList(sched.getJobNames(group)));
			}
		}
		return names;
	}

	/**
	 * Detaches one data id from the jobs of a trigger group. Jobs whose name starts with the id
	 * are deleted outright. Shared jobs have the id cut out of their packed strings and are stored
	 * again.
	 */
	private void removeDataParamInQuartzJob(String groupName, String dataId) throws SchedulerException {
		Scheduler sched = QuartzListener.getScheduler();
		Set<String> jobNameSet = getJobNames(sched, groupName);
		if (jobNameSet != null && jobNameSet.size() > 0) {
			for (String name : jobNameSet) {
				// Jobs whose name starts with the data id hold only that record, so the whole job
				// is deleted.
				if (name.startsWith(dataId)) {
					QuartzHolder.deleteQuartzJobByGroupAndJobName(groupName, name);
				} else {
					JobDetail jd = sched.getJobDetail(name, groupName);
					if (jd != null) {
						JobDataMap jobDataMap = jd.getJobDataMap();
						String dataIds = jobDataMap.getString("DateDataIds");
						// A substring test on the comma list decides whether this shared job
						// includes the record.
						if (Strings.isNotBlank(dataIds) && dataIds.contains(dataId)) {
							if(jd.getJobDataMap().getString("formField") != null){
								//如果是子表时间触发的话
								String oldSubDataIds = jobDataMap.getString("DateSubDataIds");
								// Sub-table job data holds blocks "dataId:rowIds" joined by "@@@".
								// The block for this record is cut out using "@@@" as the
								// separator.
								if(oldSubDataIds.contains(dataId)){
									oldSubDataIds = replaceDataParam(oldSubDataIds,dataId,"@@@");
									jobDataMap.put("DateSubDataIds",oldSubDataIds);
									LOGGER.info("jobName: "+name+" subDataIds2---: " +oldSubDataIds);
								}
							}
							// The same id is cut from DateDataIds, from USERID ("dataId_userId"
							// items) and from DateModuleIds ("dataId_moduleId" items), keeping the
							// three lists aligned.
							dataIds = replaceDataParam(dataIds,dataId,",");
							jobDataMap.put("DateDataIds", dataIds);

							String memIds = jobDataMap.getString("USERID");
							memIds = replaceDataParam(memIds,dataId,",");
							jobDataMap.put("USERID", memIds);
							String moduleIds = jobDataMap.getString("DateModuleIds");
							moduleIds = replaceDataParam(moduleIds,dataId,",");
							jobDataMap.put("DateModuleIds", moduleIds);
							// Storing again with replace set writes the edited data map back into
							// the scheduler.
							sched.addJob(jd, true);
						
						}
					}
				}
			}
		}
	}

	/**
	 * Cuts the item that starts at the first occurrence of dataId out of a delimited list.
	 * Example: "11,22,33" and "22" give "11,33". For a last item, "11,22" and "22" give "11". A
	 * list with no separator counts as holding only this id and becomes "".
	 */
	private String replaceDataParam(String ids,String dataId,String split){
		if(ids.contains(split)){
			int splitLen = split.length();
			int index = ids.indexOf(dataId);
			// When no separator follows the id, the item is the last one, so the separator before
			// it is cut instead. USERID "5_7,22_9" with "22" removes ",22_9".
			int beginIndex = ids.indexOf(split, index)==-1 ? index - splitLen : index;
			int endIndex = ids.indexOf(split, index)==-1 ? ids.length() :ids.indexOf(split, index)+splitLen;
			String tempStr = ids.substring(beginIndex, endIndex);
			return  ids.replace(tempStr, "");
		}else{
			return "";
		}
	}

	/**
	 * Adds one record, or a group of its sub rows, to the job due at triggerDate plus the
	 * condition's time. It merges into an existing job at the same minute and replaces that job.
	 */
	private void addTriggerQuartzJod0(String jobName,boolean needSubName,Map<String, String> map, Date triggerDate, TimeFrequencyEnum timeFrequencyEnum, FormTriggerConditionBean dateCondition) throws Exception{

		FormTriggerBean triggerBean = dateCondition.getFormTriggerBean();

		// Without a date or a frequency nothing is scheduled. Each caller reaches this with
		// whatever its formula produced.
		if (triggerDate == null || timeFrequencyEnum==null) {
			LOGGER.warn("触发异常，日期["+triggerDate+"]或者周期["+timeFrequencyEnum+"]为null; FormTriggerCondition.id=" + dateCondition.getFormTriggerBean().getId());
			return;
		}

		// The map is expected to hold string values for TRIGGERID, MASTERID, MODULEID and USERID.
		// DateSubDataIds is present only on the sub-table path.
		String groupName = map.get("TRIGGERID");
		String dataId=map.get("MASTERID");
		String subDataId=map.get("DateSubDataIds");
		String moduleId=map.get("MODULEID");
		String userId = map.get("USERID");
		//查询已经存在的此定时任务
		//  Job是否存在  如果存在则只需要映射当前DATAID
		// 如果不存在则新增Job
		if(triggerBean.isConditionFirstMet() && timeFrequencyEnum == TimeFrequencyEnum.once){
			//判断若是一次性触发，已经存在对应数据的
			if(hasTriggered(Long.valueOf(groupName), Long.valueOf(dataId))){
				// A first-met, once trigger that has any record for this data is not scheduled
				// again.
				LOGGER.info("触发："+groupName+"."+jobName+"已经执行，且非周期性，不加入时间调度！");
				return;
			}
		}

		// Joins the day with the condition's "HH:mm" time. Example: day D and "09:30" give D at
		// 09:30.
		String result = Datetimes.format(triggerDate, "yyyy-MM-dd") + " " + dateCondition.getTriggerTime();
		Date date = Datetimes.parse(result, "yyyy-MM-dd HH:mm");
		LOGGER.info("触发2：" + jobName + " 類型：" + timeFrequencyEnum + ", 時間: " + date);
		//表单id + 执行时间
		 jobName = map.get("FORMID") + "_" + Datetimes.format(date, "yyyy-MM-dd HH:mm:ss");

		 //带时间的新job识别码，供save和调度触发使用
		map.put("TRIGGER_PARAM_TRIGGER_JOB_NAME", jobName);
		 //第二套逻辑标识
		map.put("TRIGGER_PARAM_IS_NEW_LOGIC", "isNewLogic");
		// All records of one form due at the same minute share one job, named formId_yyyy-MM-dd
		// HH:mm:ss, inside the trigger id's group.
		JobDetail ss = QuartzListener.getScheduler().getJobDetail(jobName,groupName);
		if(null!=ss) {
            //替换参数
            String dataIds = ss.getJobDataMap().getString("DateDataIds");
            // Appends the data id only when it is not already in the list. The test is a substring
            // match on the comma list.
            dataIds = Strings.isBlank(dataIds) ? dataId : (dataIds.contains(dataId) ? dataIds :dataIds+","+dataId);
            map.put("DateDataIds", dataIds);

			if(needSubName){
				String subDataIds = ss.getJobDataMap().getString("DateSubDataIds");
				String tempSubDataIds = dataId + ":" + subDataId;
				// Sub rows are packed as "dataId:rowIds" blocks separated by "@@@". Example:
				// "5:1,2@@@6:3".
				subDataIds = Strings.isBlank(subDataIds)? tempSubDataIds : (subDataIds + "@@@"  + tempSubDataIds);
				map.put("DateSubDataIds", subDataIds);
				LOGGER.info("jobName: "+jobName+" subDataIds3---: " +subDataIds);
			}

            String memIds = ss.getJobDataMap().getString("USERID");
            String tempMedIds = dataId + "_" + userId;
            // Appended without a duplicate check. An existing "5_7" plus data 6 by user 8 gives
            // "5_7,6_8".
            memIds = Strings.isBlank(memIds) ? tempMedIds : memIds +","+tempMedIds;
            map.put("USERID", memIds);
            String moduleIds = ss.getJobDataMap().getString("DateModuleIds");
            String tempModuleIds = dataId + "_" + moduleId;
            moduleIds = Strings.isBlank(moduleIds) ? tempModuleIds : moduleIds +","+tempModuleIds;
            // Module ids are packed the same way, "dataId_moduleId".
            map.put("DateModuleIds", moduleIds);
			//删除原有的Job，避免重复执行
            QuartzHolder.deleteQuartzJobByGroupAndJobName(groupName, jobName);
        }else{
            // First record at this minute. DateSubDataIds is written even on the master path, with
            // the sub part taken from the map as it stands.
            map.put("DateDataIds", dataId);
			map.put("DateSubDataIds", dataId + ":" + subDataId);
            map.put("DateModuleIds", dataId + "_" + moduleId);
            map.put("USERID", dataId + "_" + userId);
        }

		// Schedules the job. The old job with the same name was deleted above, so the new one
		// replaces it.
		addQuartzJob(groupName, jobName, date,map, timeFrequencyEnum);
	}

	@Override
	public void updateTriggerData(FormBean fb, FormBean newFb) {
		// A null old form means nothing was scheduled before, so there is nothing to compare.
		if (null == fb) return;
		// 删除所有的停用和被删除的时间触发器
		List<FormTriggerBean> triggerBeans = fb.getTriggerList();
		// Old triggers that disappeared and had a time condition, or that are disabled in the new
		// version, get all their jobs deleted.
		List<FormTriggerBean> deleteTriggers = new ArrayList<FormTriggerBean>();
		for (FormTriggerBean formTriggerBean : triggerBeans) {
			FormTriggerBean triggerBean = newFb.getFormTriggerBean(formTriggerBean.getId());
			if(triggerBean == null){
				if(formTriggerBean.hasTimeCondition())deleteTriggers.add(formTriggerBean);
			}else{
				FormUseFlagEnum flag = FormUseFlagEnum.getEnumByKey(triggerBean.getState());
				if(flag == FormUseFlagEnum.disabled){
					deleteTriggers.add(formTriggerBean);}
			}
		}
		if (Strings.isNotEmpty(deleteTriggers)) {
			UpdateTriggerDataThread dataThread = new UpdateTriggerDataThread();
			dataThread.isDelete = true;
			dataThread.triggerList = deleteTriggers;
			dataThread.start();
		}
		// 更新日期触发器
		triggerBeans = newFb.getTriggerList();
		List<FormTriggerBean> updateTriggers = new ArrayList<FormTriggerBean>();
		for (FormTriggerBean triggerBean : triggerBeans) {
			// Only enabled time triggers are rescheduled. Existing ones whose modify time is
			// unchanged are skipped, so saving a form without touching a trigger does not rebuild
			// its jobs.
			if (FormUseFlagEnum.getEnumByKey(triggerBean.getState()) == FormUseFlagEnum.enabled) {
				if (triggerBean.hasTimeCondition()) {
					String newTime = triggerBean.getModifyTime();
					FormTriggerBean oldTriggerBean = fb.getFormTriggerBean(triggerBean.getId());
					//不是新建设置时，判断
					if(oldTriggerBean != null){
						String oldTime = oldTriggerBean.getModifyTime();
						if (newTime.equals(oldTime)) {
							LOGGER.info(triggerBean.getId() + triggerBean.getName() + "触发 没有执行修改，不刷新时间调度数据");
							continue;
						}
					}
					// A trigger new to the form has no old version and is always rescheduled.
					updateTriggers.add(triggerBean);
				}
			}
		}
		// Rebuilding scans every data row of the form, so it runs on its own thread. The current
		// user is captured here for that thread.
		if (Strings.isNotEmpty(updateTriggers)) {
			UpdateTriggerDataThread dataThread = new UpdateTriggerDataThread();
			dataThread.user = AppContext.getCurrentUser();
			dataThread.triggerList = updateTriggers;
			dataThread.manager = this;
			dataThread.fb = newFb;
			dataThread.start();
		}
	}

	/**
	 * Worker thread for updateTriggerData. Its fields are set before start(), and isDelete picks
	 * between deleting job groups and rebuilding them.
	 */
	private class UpdateTriggerDataThread extends Thread {

		User user;
		FormTriggerManager manager;
		FormBean fb;
		/**
		 * Fetched from the application context when the thread object is built, not when it runs.
		 */
		FormDataDAO dataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");

		boolean isDelete = false;
		List<FormTriggerBean> triggerList;

		@Override
		public void run() {
			if (isDelete) {
				deleteQuartzJob();
			} else {
				updateQuartzJob();
			}
		}

		private void deleteQuartzJob() {
			if (Strings.isNotEmpty(triggerList)) {
				for (FormTriggerBean bean : triggerList) {
					QuartzHolder.deleteQuartzJobByGroup(bean.getId() + "");
				}
			}
		}

		private void updateQuartzJob() {

			// Registers the thread and gives it the saving user as session user, so code here that
			// reads the current user sees that person.
			ThreadInfoHolder.getInstance().initThread(this);
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
			try {
				Long start = System.currentTimeMillis();
				Scheduler scheduler = QuartzListener.getScheduler();

				// Maps "triggerId + dataId" (joined without a separator) to the user who scheduled
				// that record, so rebuilt jobs keep the same user. Example: group "5" with USERID
				// "100_7,200_8" gives keys "5100"→"7" and "5200"→"8".
				Map<String,String> dataMemberMap = new HashMap<String,String>();
				for (FormTriggerBean triggerBean : triggerList) {
					String groupName = triggerBean.getId().toString();
					Set<String> jobNameSet = getJobNames(scheduler, groupName);
					if(jobNameSet != null && jobNameSet.size() > 0){
						for(String name : jobNameSet){
							JobDetail detail = scheduler.getJobDetail(name, groupName);
							if (detail != null){
								String memIds = detail.getJobDataMap().getString("USERID");
								if(Strings.isNotBlank(memIds)){
									// USERID is either a comma list of "dataId_userId" items, a
									// single such item, or a bare value. A bare value is keyed by
									// the job name instead of a data id.
									if(memIds.contains(",")){
										String[] memIdArr = memIds.split(",");
										for(String  memId:memIdArr){
											String[] tempArr = memId.split("_");
											dataMemberMap.put(groupName + tempArr[0] ,tempArr[tempArr.length-1]);
										}
									}else if(memIds.contains("_")){
										String[] memIdArr = memIds.split("_");
										dataMemberMap.put(groupName + memIdArr[0] ,memIdArr[memIdArr.length-1]);
									}else{
										dataMemberMap.put(groupName + name ,memIds);
									}
								}
							}
						}
					}
					//删除所有的定时器
					QuartzHolder.deleteQuartzJobByGroup(groupName);
				}
				// Every master row is loaded before scheduling, in pages of 900, and all pages are
				// kept in dataMap at once.
				LOGGER.info("表单：" + fb.getId() + fb.getFormName() + " 更新时间调度开始");
				FlipInfo fi = new FlipInfo();
				fi.setSize(900);
				int count = dataDAO.selectDataCount(fb.getMasterTableBean().getTableName());
				fi.setTotal(count);
				int page = fi.getPages();
				Map<Integer, List<FormDataMasterBean>> dataMap = new HashMap<Integer, List<FormDataMasterBean>>();
				for (int i = 1; i <= page; i++) {
					fi.setPage(i);
					List<FormDataMasterBean> dataList = dataDAO.selectMasterDataList(fb, fi);
					dataMap.put(i, dataList);
				}
				for (FormTriggerBean triggerBean : triggerList) {

					// Triggers without a date formula get their jobs deleted above and no new
					// ones.
					FormTriggerConditionBean dateCondition = triggerBean.getTriggerConditionBean(ConditionType.date);
					if(dateCondition==null ||dateCondition.getFormFormulaBean()==null||Strings.isBlank(dateCondition.getFormFormulaBean().getExecuteFormulaForGroove())) {
						LOGGER.info("当前触发不存在调度设置"+triggerBean.getId());
						continue;
					}
					String formulaStr = dateCondition.getFormFormulaBean().getExecuteFormulaForGroove();
					LOGGER.info("触发--時間1: " + formulaStr);

					Date date = null;
					TimeFrequencyEnum timeFrequency = null;
					// Works out one anchor date per trigger from the current date, with the same
					// keyword order as addTriggerQuartzJod. A formula with no keyword leaves date
					// null, and the fire date is then read from a field of each row.
					if (formulaStr.contains("SpecifiedTime")) {
						Matcher m = datePattern.matcher(formulaStr);
						m.find();
						String dateStr = m.group();
						date = Datetimes.parse(dateStr, "yyyy-MM-dd");
						timeFrequency = TimeFrequencyEnum.getEnumByKey(dateCondition.getParam());
					} else if (formulaStr.contains(TimeFrequencyEnum.PerMonthBegin.getKey())) {
						// Unlike addTriggerQuartzJod, the anchor is used as-is here.
						// analysisTimeSet later evaluates the formula against it for each row.
						date = Datetimes.getFirstDayInMonth(new Date());
						timeFrequency = TimeFrequencyEnum.PerMonthBegin;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerMonthEnd.getKey())) {
						date = Datetimes.getLastDayInMonth(new Date());
						timeFrequency =TimeFrequencyEnum.PerMonthEnd;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerSeasonBegin.getKey())) {
						date = Datetimes.getFirstDayInSeason(new Date());
						timeFrequency = TimeFrequencyEnum.PerSeasonBegin;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerSeasonEnd.getKey())) {
						date = Datetimes.getLastDayInSeason(new Date());
						timeFrequency =TimeFrequencyEnum.PerSeasonEnd;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerHalfYearBegin.getKey())) {
						Calendar c = Calendar.getInstance();
						int month = c.get(Calendar.MONTH);
						c.set(Calendar.DAY_OF_MONTH, 1);
						Date tempDate ;
						if (month <= 5) {
							c.set(Calendar.MONTH, 1);
							tempDate = c.getTime();
						} else {
							c.set(Calendar.MONTH, 7);
							tempDate = c.getTime();
						}
						date = Datetimes.getFirstDayInSeason(tempDate);
						timeFrequency = TimeFrequencyEnum.PerHalfYearBegin;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerHalfYear.getKey())) {
						// Checked after PerHalfYearBegin because that key also contains
						// PerHalfYear.
						Calendar c = Calendar.getInstance();
						int month = c.get(Calendar.MONTH);
						c.set(Calendar.DAY_OF_MONTH, 1);
						Date tempDate ;
						if (month <= 5) {
							c.set(Calendar.MONTH, 4);
							tempDate = c.getTime();
						} else {
							c.set(Calendar.MONTH, 10);
							tempDate = c.getTime();
						}
						date = Datetimes.getLastDayInSeason(tempDate);
						timeFrequency =TimeFrequencyEnum.PerHalfYear;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerYearBegin.getKey())) {
						// Year start keeps its own frequency value here. addQuartzJob handles it
						// the same way as the yearly frequency.
						date = Datetimes.getFirstDayInYear(new Date());
						timeFrequency =TimeFrequencyEnum.PerYearBegin;
					} else if (formulaStr.contains(TimeFrequencyEnum.PerYearEnd.getKey())) {
						date = Datetimes.getLastDayInYear(new Date());
						timeFrequency =TimeFrequencyEnum.PerYearEnd;
					}
					// Fire time "yyyy-MM-dd HH:mm:ss" → job data for all rows due then, built
					// fresh for each trigger.
					Map<String,Map<String,String>> allDataJobParamMap = new HashMap<String,Map<String,String>>();
					for (Entry<Integer, List<FormDataMasterBean>> entry : dataMap.entrySet()) {
						// Uses the returned frequency, because on the field-based path
						// analysisTimeSet reads it from the condition.
						timeFrequency = analysisTimeSet(allDataJobParamMap,fb, dateCondition, formulaStr, timeFrequency, date, entry.getValue(),dataMemberMap);
					}
					String moduleType = Enums.FormType.getEnumByKey(fb.getFormType()).getModuleType().getKey() + "";
					//统计完所有数据后，执行添加触发的定时器
					for (Entry<String, Map<String, String>> entry : allDataJobParamMap.entrySet()) {
						// Adds the keys shared by every job of this trigger before the job is
						// created under the name built in addDataParam2JobMap.
						Map<String, String> jobParam = entry.getValue();
						jobParam.put("MODULETYPE", moduleType);
						jobParam.put("FORMID", String.valueOf(fb.getId()));
						jobParam.put("TRIGGERID", String.valueOf(triggerBean.getId()));
						//第二套逻辑标识
						jobParam.put("TRIGGER_PARAM_IS_NEW_LOGIC", "isNewLogic");
						addQuartzJob(String.valueOf(triggerBean.getId()), jobParam.get("TRIGGER_PARAM_TRIGGER_JOB_NAME"), Datetimes.parse(entry.getKey(), "yyyy-MM-dd HH:mm:ss"), jobParam, timeFrequency);
					}
				}
				Long end = System.currentTimeMillis();
				LOGGER.info("更新时间调度结束 " + fb.getFormName() + " 耗时:" + (end - start));
			}catch (Exception e) {
				// Any failure stops the rebuild for all remaining triggers. Jobs already deleted
				// for them stay deleted.
				LOGGER.error("更新时间调度发生错误", e);
			}
			// Runs after the catch, so the thread is deregistered whether or not the rebuild
			// failed.
			ThreadInfoHolder.getInstance().remove(this);
		}

	}


	/**
	 * For one page of rows, adds each row that passes the trigger's condition to
	 * allDataJobParamMap under its fire time. It returns the frequency in effect, which the
	 * field-based path reads from the condition.
	 */
	private TimeFrequencyEnum analysisTimeSet(Map<String, Map<String, String>> allDataJobParamMap,
											  FormBean sourceForm, FormTriggerConditionBean dateCondition,
											  String formulaStr, TimeFrequencyEnum timeFrequency, Date date,
											  List<FormDataMasterBean> dataList, Map<String, String> dataMemberMap) throws BusinessException {
		FormTriggerBean triggerBean = dateCondition.getFormTriggerBean();
		// 触发时间小时不足两位时补0
		String triggerTime = dateCondition.getTriggerTime();
		// Pads a one-digit hour so time keys keep the fixed format. Example: "9:30" becomes
		// "09:30".
		if(triggerTime.length()==4){
			triggerTime = "0"+triggerTime;
		}
		FormTriggerRecordDAO triggerRecordDAO = (FormTriggerRecordDAO) AppContext.getBean("formTriggerRecordDAO");
		for (FormDataMasterBean dataBean : dataList) {
			// The data condition is checked with a null flow state, so rows failing it get no job.
			if (!triggerBean.isMatchCondition(dataBean, null)) {
				LOGGER.info("更新调度 数据："+dataBean.getId()+" 不满足条件");
				continue;
			}
			String dataId = String.valueOf(dataBean.getId());
			String memberId = dataMemberMap.get(String.valueOf(triggerBean.getId())+dataId);
			// A user saved from the old jobs is preferred. Otherwise the row's start member is
			// used.
			memberId = Strings.isNotBlank(memberId) ? memberId : dataBean.getStartMemberId()+"";
			// Strips a "dataId_" prefix left when an old job stored a bare value. Example: "100_7"
			// for data 100 becomes "7".
			memberId = memberId.replace(dataId+"_","");

			Map<String, Object> dataMap = dataBean.getFormulaMap("formulaType_datetime");

			//存在日期，新建近期+一次一次性触发
			if (date != null) {
				// A first-met, once trigger skips rows that have any record for it.
				if (triggerBean.isConditionFirstMet() && timeFrequency == TimeFrequencyEnum.once) {
					//判断若是一次性触发，已经存在对应数据的
					List<FormTriggerRecord> triggeredList = triggerRecordDAO.selectByTriggerIdAndMasterId(triggerBean.getId(), dataBean.getId());
					if (Strings.isNotEmpty(triggeredList)) {
						LOGGER.info("数据：" + dataBean.getId() + " 触发：" + triggerBean.getId() + " 已经执行，且非周期性，不加入时间调度！");
						continue;
					}
				}
				Date resultDate = null;
				// A fixed date is used as-is. A period anchor goes into the formula map under its
				// key, and the formula is evaluated so offsets apply.
				if (formulaStr.contains("SpecifiedTime")) {
					resultDate = date;
				} else {
					dataMap.put(timeFrequency.getKey(), date);
					resultDate = (Date) FormulaUtil.doResult(formulaStr, dataMap);
				}
				addDataParam2JobMap(allDataJobParamMap, resultDate, sourceForm.getId(), dataId, memberId, null, null, triggerTime);
			} else {
				// Without an anchor, the frequency comes from the condition and the date comes
				// from a field.
				timeFrequency = TimeFrequencyEnum.getEnumByKey(dateCondition.getParam());
				if (triggerBean.isConditionFirstMet() && timeFrequency == TimeFrequencyEnum.once) {
					//判断若是一次性触发，已经存在对应数据的
					List<FormTriggerRecord> triggeredList = triggerRecordDAO.selectByTriggerIdAndMasterId(triggerBean.getId(), dataBean.getId());
					if (Strings.isNotEmpty(triggeredList)) {
						LOGGER.info("数据：" + dataBean.getId() + " 触发：" + triggerBean.getId() + " 已经执行，且非周期性，不加入时间调度！");
						continue;
					}
				}
				String fieldName = StringUtils.substringBetween(formulaStr,"(",",");
				FormFieldBean fieldBean = sourceForm.getFieldBeanByName(fieldName);
				Date resultDate = null;
				//子表
				if (fieldBean != null && fieldBean.isSubField()) {
					// Same per-row path as addTriggerQuartzJod: filter the rows, skip one-shot
					// rows already fired, and group row ids by date.
					String filterSubTableName = (String) triggerBean.getConditionAndSubData(dataBean)[2];
					List<Long> triggeredSubDataIds = triggerRecordDAO.selectTriggeredSubDataIds(sourceForm.getId(),dataBean.getId(),triggerBean.getId(),TriggerState.TRIGGERED.getKey());
					String ownerTableName = fieldBean.getOwnerTableName();
					List<FormDataSubBean> subBeanList = dataBean.getSubData(ownerTableName);
					subBeanList = FormTriggerUtil.filterSubBeansByDataCondition(triggerBean,dataBean,subBeanList,ownerTableName,filterSubTableName);
					Map<String, List<String>> triggerSubBeanMap = new HashMap<String, List<String>>();

					for (FormDataSubBean subBean : subBeanList) {
						//如果是一次性触发的，需要判断是否触发过
						if(triggeredSubDataIds.contains(subBean.getId()) && timeFrequency == TimeFrequencyEnum.once && triggerBean.isConditionFirstMet()){
							continue;
						}
						// Each row's values overwrite the same map in turn, so missing columns
						// keep the earlier row's value.
						dataMap.putAll(subBean.getRowData());
						Date subDate = (Date) FormulaUtil.doResult(formulaStr, dataMap);
						if (subDate == null) {
							LOGGER.warn("触发异常，日期为null");
							continue;
						}
						Strings.addToMap(triggerSubBeanMap,Datetimes.formatDate(subDate),String.valueOf(subBean.getId()));
					}

					for (Entry<String, List<String>> entry : triggerSubBeanMap.entrySet()) {
						resultDate = Datetimes.parseDate(entry.getKey());
						String subDataStr = Strings.join(entry.getValue(),",");
						LOGGER.info("jobName: " +entry.getKey() + " subDataIds1: " + subDataStr);
						addDataParam2JobMap(allDataJobParamMap, resultDate, sourceForm.getId(), dataId, memberId, subDataStr, ownerTableName, triggerTime);
					}
				} else if (fieldBean == null && !fieldName.equals(Enums.MasterTableField.start_date.getKey())) {
					// An unknown field that is not the start date skips this row without
					// scheduling.
					LOGGER.error("修改表单更新表单数据触发时，触发时间点为重复表字段，耗性能，暂时不更新，表单字段：" + fieldName);
					continue;
				} else {
					//主表
					resultDate = (Date) FormulaUtil.doResult(formulaStr, dataMap);
					// A null result skips the row. addDataParam2JobMap cannot format a null date.
					if (resultDate == null) {
						LOGGER.warn("触发异常，日期为null");
						continue;
					}
					addDataParam2JobMap(allDataJobParamMap, resultDate, sourceForm.getId(), dataId, memberId, null, null, triggerTime);
				}

			}
		}
		return timeFrequency;
	}

	/**
	 * allDataJobParamMap											KEY：时间				VALURE：JOB数据参数；
	 *
	 * @param formId
	 * @param dataId
	 * @param memberId
	 */
	private void addDataParam2JobMap(Map<String, Map<String, String>> allDataJobParamMap, Date resultDate, Long formId, String dataId, String memberId, String subDataStr, String subTableName, String dateTime) {
		// Key example: a date and "09:30" give "yyyy-MM-dd 09:30:00". The same key is parsed later
		// with that pattern when the job is created.
		String key = Datetimes.format(resultDate, "yyyy-MM-dd") + " " + dateTime + ":00";
		Map<String, String> jobParam = allDataJobParamMap.get(key);
		// The first row at this time starts a fresh job data map.
		if (jobParam == null) {
			jobParam = new HashMap<String, String>();
			allDataJobParamMap.put(key, jobParam);

			jobParam.put("DateDataIds", dataId);

			jobParam.put("USERID", dataId + "_" + memberId);
			// On this path the module id is the data id, so items read "id_id".
			jobParam.put("DateModuleIds", dataId + "_" + dataId);

			// The sub-table keys are set only when the row contributes sub rows.
			if(Strings.isNotBlank(subDataStr)){
				jobParam.put("DateSubDataIds", dataId + ":" + subDataStr);
				jobParam.put("formField", "isSubField");
				jobParam.put("dateSubTableName", subTableName);
			}
		} else {
			String dataIds = jobParam.get("DateDataIds");
			// Later rows at the same time are appended with substring de-duplication, the same as
			// addTriggerQuartzJod0 but built in memory.
			dataIds = Strings.isBlank(dataIds) ? dataId : (dataIds.contains(dataId) ? dataIds : dataIds + "," + dataId);
			jobParam.put("DateDataIds", dataIds);

			String memIds = jobParam.get("USERID");
			String tempMedIds = dataId + "_" + memberId;
			memIds = Strings.isBlank(memIds) ? tempMedIds : (memIds.contains(tempMedIds) ? memIds : memIds + "," + tempMedIds);

			jobParam.put("USERID", memIds);

			String moduleIds = jobParam.get("DateModuleIds");
			String tempModuleIds = dataId + "_" + dataId;
			moduleIds = Strings.isBlank(moduleIds) ? tempModuleIds : (moduleIds.contains(tempModuleIds) ? moduleIds : moduleIds + "," + tempModuleIds);
			jobParam.put("DateModuleIds", moduleIds);

			if(Strings.isNotBlank(subDataStr)){
				String subDataIds = jobParam.get("DateSubDataIds");
				String tempSubDataIds = dataId + ":" + subDataStr;
				// Sub-row blocks are joined by "@@@". An identical block already present is not
				// added again.
				subDataIds = Strings.isBlank(subDataIds)? tempSubDataIds : (subDataIds.contains(tempSubDataIds)? subDataIds : (subDataIds + "@@@"  + tempSubDataIds));
				jobParam.put("DateSubDataIds", subDataIds);
			}
		}
		// The job name is formId_key, matching the name addTriggerQuartzJod0 builds for the same
		// minute, so both paths address the same job.
		jobParam.put("TRIGGER_PARAM_TRIGGER_JOB_NAME", formId + "_" + key);
		LOGGER.info("jobName: "+key +" subDataIds2: " + jobParam.get("DateSubDataIds"));
	}

	/**
	 * Creates the Quartz job for a fire time and frequency. Past times of recurring jobs are
	 * rolled forward by their period, and past one-shot times are dropped.
	 */
	private void addQuartzJob(String groupName, String jobName, Date quartzDate, Map<String, String> jobParam, TimeFrequencyEnum timeFrequency) throws BusinessException {

		LOGGER.info("触发2：" + jobName + " 類型：" + timeFrequency + ", 時間: " + quartzDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(quartzDate);
		// A time equal to now still counts as upcoming.
		boolean isAfter = quartzDate.compareTo(DateUtil.currentDate()) >= 0;
		LOGGER.info("jobName: " + jobName + " subDataIds3: " + jobParam.get("DateSubDataIds"));
		//将bean加入job
		String jobBeanName = "formTriggerQuartzJob";
		// Each case picks the QuartzHolder helper for its period. Frequencies not listed fall to
		// default and schedule nothing.
		switch (timeFrequency) {
			case once:
				// A one-shot time in the past is never scheduled.
				if (isAfter) {
					QuartzHolder.newQuartzJob(groupName, jobName, quartzDate, jobBeanName, jobParam);
				} else {
					LOGGER.info("时间调度触发时间 " + Datetimes.format(quartzDate, "yyyy-MM-dd HH:mm:ss") + " 点在当前时间之前，不加入时间调度");
				}
				break;
			//月：起始
			case PerMonthBegin:
				// A past start rolls forward one month at a time until it is after now.
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 1).getTime();
				}
				QuartzHolder.newQuartzJobPerMonth(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			//月：结尾
			case PerMonthEnd:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 1).getTime();
				}
				QuartzHolder.newQuartzJobEndOfMonth(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			//季：起始
			case PerSeasonBegin:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 3).getTime();
				}
				QuartzHolder.newQuartzJobPerSeason(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			//季：结尾
			case PerSeasonEnd:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 3).getTime();
				}
				QuartzHolder.newQuartzJobEndOfSeason(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			//半年：起始
			case PerHalfYearBegin:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 6).getTime();
				}
				QuartzHolder.newQuartzJobPerHalfyear(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			//半年：结尾
			case PerHalfYear:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 6).getTime();
				}
				QuartzHolder.newQuartzJobEndOfHalfyear(groupName, jobName, quartzDate, null, jobBeanName, jobParam);
				break;
			// A past daily time first moves to today at the same hour and minute. Example: 09:00
			// days ago with now 10:00 gives today 09:00, which is still past, so it rolls to
			// tomorrow 09:00.
			case day:
				if(!isAfter){
					String timeStr = Datetimes.format(quartzDate,"yyyy-MM-dd HH:mm");
					calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(timeStr.substring(11,13)));
					calendar.set(Calendar.MINUTE,Integer.valueOf(timeStr.substring(14,16)));
					quartzDate = calendar.getTime();
					isAfter = quartzDate.compareTo(DateUtil.currentDate()) >= 0;
				}
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.DAY_OF_YEAR, 1).getTime();
				}
				QuartzHolder.newQuartzJobPerDay(groupName, jobName, quartzDate, jobBeanName,jobParam);
				break;
			case week:
				// Adding one to WEEK_OF_MONTH moves the date by seven days.
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.WEEK_OF_MONTH, 1).getTime();
				}
				QuartzHolder.newQuartzJobPerWeek(groupName, jobName, quartzDate, jobBeanName,jobParam);
				break;
			case month:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 1).getTime();
				}
				QuartzHolder.newQuartzJobPerMonth(groupName, jobName, quartzDate, jobBeanName,jobParam);
				break;
			case season:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 3).getTime();
				}
				QuartzHolder.newQuartzJobPerSeason(groupName, jobName, quartzDate, jobBeanName,jobParam);
				break;
			// The half-year frequency uses the same helper as the half-year start period, with a
			// six-month step.
			case halfyear:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.MONTH, 6).getTime();
				}
				QuartzHolder.newQuartzJobPerHalfyear(groupName, jobName, quartzDate, null, jobBeanName,jobParam);
				break;
			// Year start, year end and yearly all create a yearly job, stepping one year at a
			// time.
			case PerYearBegin:
			case PerYearEnd:
			case year:
				if (!isAfter) {
					quartzDate = getAfterDate(calendar, Calendar.YEAR, 1).getTime();
				}
				QuartzHolder.newQuartzJobPerYear(groupName, jobName, quartzDate, jobBeanName,jobParam);
				break;
			default:
				break;
		}
		LOGGER.info("触发3：" + jobName + " 類型：" + timeFrequency + ", 時間: " + quartzDate);
	}

	/**
	 * Adds the period to c repeatedly until the date is strictly after now, changing the calendar
	 * passed in. Example: a monthly date 40 days back is stepped twice. Each step is one recursive
	 * call.
	 */
	private Calendar getAfterDate(Calendar c, int calendarField, int per) {
		c.add(calendarField, per);
		Date date = c.getTime();
		if (!date.after(DateUtil.currentDate())) {
			return getAfterDate(c, calendarField, per);
		}
		return c;
	}

	@Override
	public void deleteTimeJob(FormBean fb) {
		// Deletes every job group of the form's triggers, one group per trigger id.
		List<FormTriggerBean> triggerBeans = fb.getTriggerList();
		if (Strings.isNotEmpty(triggerBeans)) {
			for (FormTriggerBean formTriggerBean : triggerBeans) {
				QuartzHolder.deleteQuartzJobByGroup(formTriggerBean.getId() + "");
			}
		}
	}

	/**
	 * 回写预回滚，随撤销流程同时进行
	 * @param summaryId
	 */
	@Override
	public void rollBack4FillBackTrigger(long summaryId,String from) throws BusinessException, SQLException {
		// The from argument is not used. A null record list means every withheld row of the
		// summary is rolled back.
		rollBack4FillBackTrigger(summaryId, null, null, null);
	}

	@Override
	public void rollBack4FillBackTrigger(long summaryId, List<Long> recordIdList,FormBean targetFormBean,Map<Long,FormDataMasterBean> beanMap) throws BusinessException, SQLException {

		// Withheld rows of the flow summary. Nothing happens when there are none.
		List<FormWithholding> holdings = formWithHoldingDAO.selectWithHolding(summaryId);
		if(holdings!=null&&holdings.size()>0) {
			List<FormWithholding> needDeleteHoldings = new ArrayList<FormWithholding>();
			// With a record list, only withheld rows for those records are rolled back.
			if (recordIdList == null) {
				needDeleteHoldings.addAll(holdings);
			} else {
				for(FormWithholding f : holdings) {
					if(!recordIdList.contains(f.getRecordId())) {
						continue;
					}
					needDeleteHoldings.add(f);
				}
			}
			// Deletion happens before the sums are read, so selectSumValue below returns the total
			// still withheld by other flows, which becomes the field's new value.
			for(FormWithholding f : needDeleteHoldings) {
				formWithHoldingDAO.deleteWithHolding(summaryId,f.getFormId(),f.getPreparewriteFieldName(),f.getRecordId());
			}
			//update formdata
			Map<String,Map<String,Double>>  holdMap = new HashMap<String,Map<String,Double>>();

			// holdMap is keyed first by "formId,fieldName", then by "masterId,subId", with subId 0
			// for a master field. The value is the remaining sum.
			for(FormWithholding f : needDeleteHoldings){
				LOGGER.info("预提回滚：formId--"+f.getFormId()+" dataId--"+f.getRecordId()+" fieldName--"+f.getPreparewriteFieldName());

				// A target form given by the caller is used for every row, instead of looking each
				// row's form up.
				FormBean fb=  targetFormBean==null? formCacheManager.getForm(f.getFormId()) :targetFormBean;
				if (fb != null) {
					FormFieldBean ffb = fb.getFieldBeanByName(f.getPreparewriteFieldName());
					if (ffb != null) {
						Double sumValue = formWithHoldingDAO.selectSumValue(f.getFormId(),f.getPreparewriteFieldName(), f.getRecordId());
						LOGGER.info("数据 ： " + f.getRecordId() + " 字段 ： " + ffb.getName() + " 值 ： " + sumValue);
						String key1 = f.getFormId()+","+ffb.getName();

						Map<String,Double> valueMap = holdMap.get(key1);
						if(valueMap == null){
							valueMap = new HashMap<String,Double>();
							holdMap.put(key1, valueMap);
						}
						String key2 = "";
						// A sub-table field needs its owning master id, read from the row's
						// formmain_id. If that lookup fails, key2 stays blank and the value is not
						// applied.
						if (!ffb.isMasterField()) {
							FormTableBean ftb = fb.getTableByTableName(ffb.getOwnerTableName());
							if (ftb != null) {
								List<Map<String, Object>> dList = formDataDAO.selectDataById(new Long[]{f.getRecordId()}, ftb, new String[]{Enums.SubTableField.formmain_id.getKey()});
								if (dList != null && dList.size() == 1) {
									Long masterId = Long.parseLong(dList.get(0).get(Enums.SubTableField.formmain_id.getKey()).toString());
									key2 = masterId + "," + f.getRecordId();
								}
							}
						} else {
							key2 = f.getRecordId() + ",0";
						}
						if (Strings.isNotBlank(key2)) valueMap.put(key2, sumValue);
					}
				}

			}
			if(holdMap.size()>0){
				for(Entry<String,Map<String,Double>> entry : holdMap.entrySet()) {
					// The form id and field name are split back out of the "formId,fieldName" key
					// built above.
					Long formId = Long.valueOf(entry.getKey().split(",")[0]);
					FormBean relFormBean=  targetFormBean==null? formCacheManager.getForm(formId) :targetFormBean;
					String fieldName = entry.getKey().split(",")[1];
					FormFieldBean field = relFormBean.getFieldBeanByName(fieldName);
					List<FormDataMasterBean> dataList = new ArrayList<FormDataMasterBean>();
					if(entry.getValue()!=null && entry.getValue().size()>0){
						Map<Long, FormDataMasterBean> tempBean = new HashMap<Long,FormDataMasterBean>();
						for(Entry<String,Double> ent : entry.getValue().entrySet()){
							Long masterId = Long.valueOf(ent.getKey().split(",")[0]);
							LOGGER.info("开始刷新回滚预提数据："+relFormBean.getFormName()+" "+relFormBean.getId()+" "+masterId);
							FormDataMasterBean newDataBean;
							if(tempBean.containsKey(masterId)){
								newDataBean = tempBean.get(masterId);
							}else{
								// Data beans supplied by the caller win over a database read. A
								// bean is loaded at most once per master id within this field.
								newDataBean =  beanMap==null ?null : beanMap.get(masterId);
								newDataBean = newDataBean ==null ? formDataDAO.selectDataByMasterId(masterId,relFormBean,null):newDataBean;
								if (newDataBean == null) {
									LOGGER.info("流程："+summaryId+"撤销预提低表数据失败 "+relFormBean.getFormName()+relFormBean.getId()+"，底表数据 "+masterId+" 不存在或者已经被删除！");
									continue;
								}
								tempBean.put(masterId,newDataBean);
							}

							// A non-zero sub id writes the value into that sub row. Zero writes it
							// into the master.
							Long subId = Long.valueOf(ent.getKey().split(",")[1]);
							if(subId != 0){
								FormDataSubBean subBean = newDataBean.getFormDataSubBeanById(field.getOwnerTableName(), subId);
								subBean.addFieldValue(fieldName, ent.getValue());
							}else{
								newDataBean.addFieldValue(fieldName, ent.getValue());
							}
							// The form data is refreshed after each value is set, and all touched
							// beans are written together once the field's loop ends.
							formManager.refreshFormData(relFormBean.getId(), newDataBean, null, false, false,true);
							LOGGER.info("保存完成刷新回滚预提数据：formId--"+relFormBean.getId()+" dataId--"+masterId+",subId--"+subId+" fieldName--"+fieldName +" 新的预提值："+ ent.getValue());
						}
						dataList.addAll(tempBean.values());
					}
					formDataDAO.insertOrUpdateMasterData(dataList);
				}
			}
        }
	}

	/**
	 * Reruns fill-back rules over existing flow-form data. flowFormIds narrows the source forms.
	 * isAll, or a target form id found in unFlowFormIds, selects which fill-backs run. It returns
	 * null.
	 */
	@Override
	@AjaxAccess
	public String doFillBackDataFix(String flowFormIds, String unFlowFormIds, boolean isAll) throws BusinessException, SQLException {
		// Defaults to every process form. A non-blank id list replaces that set.
		List<FormBean> formBeans = formCacheManager.getFormsByType(Enums.FormType.processesForm.getKey());

		if(Strings.isNotBlank(flowFormIds)) {
			String[] ids = flowFormIds.split(",");
			formBeans = new ArrayList<FormBean>();
			for(String id : ids) {
				FormBean fb = formCacheManager.getForm(Long.parseLong(id));
				if(fb != null) {
					formBeans.add(fb);
				}
			}
		}
		List<Object> list = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		for (FormBean formBean : formBeans) {
			String info = "流程表单：" + formBean.getId() + " " + formBean.getFormName();
			LOGGER.info(info + " 开始执行回写数据修复");

			if(formBean.getTriggerConfigMap().isEmpty()) {
				sb.setLength(0);
				sb.append("流程表单：").append(formBean.getId()).append(" ").append(formBean.getFormName()).append(" 无回写设置，不执行修复！");
				LOGGER.info(sb.toString());
				continue;
			}
			// Only the columns needed to judge flow state are read for each row.
			String sql = "select id,state,start_member_id,finishedflag,ratifyflag from " + formBean.getMasterTableBean().getTableName();
			FlipInfo fi = new FlipInfo();
			fi.setSize(900);
			// This first query also fills fi's total and paging, which the page loop below relies
			// on.
			formDataDAO.selectMasterDataList(fi, formBean.getMasterTableBean(), sql, list);
			if (Strings.isEmpty((List<?>) fi.getData())) {
				sb.setLength(0);
				sb.append("流程表单：").append(formBean.getId()).append(" ").append(formBean.getFormName()).append(" 未产生数据，不执行修复！");
				LOGGER.info(sb.toString());
				continue;
			}

			for(Entry<Long,FormTriggerBean> et : formBean.getTriggerConfigMap().entrySet()) {
				FormTriggerBean triggerBean = et.getValue();
				TriggerType triggerType = FormTriggerBean.TriggerType.getEnumByKey(triggerBean.getType());
				if (triggerType == TriggerType.fillBackSet) {
						List<FormTriggerActionBean> actions = triggerBean.getActions();
						for(FormTriggerActionBean actionBean : actions) {
							// The target form id is the parameter of the trigger's form condition.
							// unFlowFormIds is matched as a substring.
							String targetFormId = triggerBean.getTriggerConditionBean(ConditionType.form).getParam();
							actionBean.getParam();
							if (isAll || unFlowFormIds.contains(targetFormId)) {
								//整表更新
								int page = fi.getPages();
								//判断是否有重复数据
								Set<Long> ids = new HashSet<Long>();
								// Every page is read again for each matching action. The id set
								// stops a row that appears on two pages from being fixed twice
								// within one action.
								for (int i = 1; i <= page; i++) {
									fi.setPage(i);
									List<FormDataMasterBean> dataList = formDataDAO.selectMasterDataList(fi, formBean.getMasterTableBean(), sql, list);
									for(FormDataMasterBean formDataMasterBean : dataList){
										if(ids.add(formDataMasterBean.getId())){
											fixSingleFormFillBack(formBean,triggerBean, actionBean, formDataMasterBean);
										}
									}
								}
							}
					}
				}
			}

		}
		return null;
	}

	/**
	 * Reruns one fill-back action directly, without the queue. It runs as ratified-or-finished
	 * when the flow condition matches, or rolls back and reruns as sent when withholding is still
	 * open on a live flow. Otherwise it does nothing.
	 */
	private void fixSingleFormFillBack(FormBean formBean, FormTriggerBean triggerBean, FormTriggerActionBean actionBean, FormDataMasterBean masterBean) throws BusinessException, SQLException {
		Map<String, Object> param = new HashMap<String,Object>();
		// A full data bean is loaded, because the row passed in holds only the state columns.
		FormDataMasterBean dataMasterBean = formManager.getDataMasterBeanById(masterBean.getId(), formBean, null);
		List<CtpContentAll> contentAllList = MainbodyService.getInstance().getContentListByContentDataId(ModuleType.collaboration.getKey(), masterBean.getId());
		// Data with no collaboration content has no flow to attach the rerun to, so it is skipped.
		if(CollectionUtils.isEmpty(contentAllList)) return;
		CtpContentAll content = contentAllList.get(0);
		param.put("CONTENTALL", content);
		// 数据填主表 -主表对象
		param.put("MASTER", dataMasterBean);
		param.put("MASTERID", masterBean.getId());
		param.put("MODULETYPE", content.getModuleType());
		param.put("MODULEID", content.getModuleId());
		param.put("USERID", AppContext.currentUserId());
		param.put("FORMBEAN", formBean);
		// Marks the run as a data fix. The value is dropped from the event JSON in doTrigger, but
		// here it goes straight to the executor.
		param.put("SOURCE_TYPE", TriggerSourceType.FixDataTrigger);
		
		// The flow condition is judged on the state-only row read by the fix query.
		if(triggerBean.isMatchFlowCondition(masterBean)) {
			//满足发送、核定、结束其中一个状态便满足触发
			param.put("conditionState", TriggerConditionState.FlowState_Ratify_OR_Finished);
		} else {
			//预提回滚
			if(actionBean.isWithHolding() && dataMasterBean.getState() != Enums.FormDataStateEnum.FLOW_DRAFT.getKey() 
					&& dataMasterBean.getFinishedFlag() == Enums.FromDataFinishedFlagEnum.END_NO.getKey()) {
				//但流程实际上还在，已发送
				param.put("conditionState", TriggerConditionState.FlowSend);
				// The content's data id is passed as the summary id for the rollback, which clears
				// the old withheld rows before the action runs again.
				rollBack4FillBackTrigger(content.getContentDataId(),"fix");
			} else {
				return;
			}
		}
		// init, execute, then afterExecute: the results an action only collects are saved in
		// afterExecute.
		final FormTriggerActionTypeManagerInterface actionManager = actionBean.getActionManager().getActionTypeManager();
		final TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param,actionBean,triggerBean,null);
		actionManager.init();
		actionManager.execute(context);
		// 执行结束，不一定有结果。有的需要入库，部分则直接execute中执行了，执行后统一将结果入库
		FormTriggerExecutor4Cap3.getInstance().afterExecute(context);
	}

	@Override
	public FlipInfo fixDataList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		// A Hibernate query over flow summaries of one form, newest first, with paging applied
		// through fi.
		String sql = "from ColSummary where formAppid = :formId order by startDate desc";
		Map<String, Object> queryParams = new HashMap<String, Object>();
		// A missing formId falls back to "0". A non-numeric value makes Long.valueOf throw.
		queryParams.put("formId", Long.valueOf(ParamUtil.getString(params,"formId", "0").trim()));
		DBAgent.find(sql, queryParams, fi);
		List<ColSummary> summaries = fi.getData();
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		OrgManager manager = (OrgManager) AppContext.getBean("orgManager");
		for (ColSummary summary : summaries) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("id", summary.getId().toString());
			data.put("title", summary.getSubject());
			data.put("state", getSummaryState(summary.getState()));
			// Vouch value 1 is shown as ratified. Any other value is shown as not ratified.
			data.put("vouchState", Strings.equals(summary.getVouch(),1) ? "核定通过" : "未核定");
			data.put("dataId", summary.getFormRecordid().toString());
			data.put("startDate", Datetimes.format(summary.getStartDate(), "yyyy-MM-dd HH:mm"));
			data.put("endDate", summary.getFinishDate() == null ? "" : Datetimes.format(summary.getFinishDate(),"yyyy-MM-dd HH:mm"));
			V3xOrgMember member = manager.getMemberById(summary.getStartMemberId());
			data.put("startMember", member == null ? "" : member.getName());
			datas.add(data);
		}
		fi.setData(datas);
		return fi;
	}

	@Override
	public boolean addFixData2List(Long formId, String dataId) throws BusinessException, SQLException {
		// Each comma-separated id is used as a collaboration module id, and ids with no content
		// are skipped.
		String[] ids = dataId.split(",");
		for(String id : ids) {
			CtpContentAll contentAll = MainbodyService.getInstance().getContent(ModuleType.collaboration, Long.valueOf(id));
			if(contentAll != null) {
				FormBean formBean = formManager.getForm(formId);
				FormDataMasterBean dataMasterBean = formManager.getDataMasterBeanById(contentAll.getContentDataId(), formBean, null);
				// Works out the flow condition state from the data: sent by default, ratified when
				// vouched, finished when ended, and ratified-or-finished when both.
				TriggerConditionState state = FormTriggerBean.TriggerConditionState.FlowSend;
				if(dataMasterBean.getRatifyFlag() == Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey()) {
					state = FormTriggerBean.TriggerConditionState.FlowState_Ratify;
				}
				if(dataMasterBean.getFinishedFlag() == Enums.FromDataFinishedFlagEnum.END_YES.getKey()) {
					state = FormTriggerBean.TriggerConditionState.FlowState_Finished;
					if(dataMasterBean.getRatifyFlag() == Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey()) {
						state = FormTriggerBean.TriggerConditionState.FlowState_Ratify_OR_Finished;
					}
				}
				// Goes through the affair-based doTrigger, so the run is queued after commit as
				// the sender's affair. This method returns true on every path.
				doTrigger(((com.rentedex.ctp.common.affair.manager.AffairManager) AppContext.getBean("affairManager")).getSenderAffair(contentAll.getModuleId()),
						ModuleType.collaboration.getKey(), contentAll.getModuleId(), state);
			}
		}
		return true;
	}

	private String getSummaryState(int state) {
	    switch (state) {
		    case 0: return "流转中";
		    case 1: return "终止";
		    case 2: return "撤销";
		    case 3: return "已结束";
		    default: return "";
	    }
    }

	/**
	 * 美化事件列表
	 *
	 * @param flipInfo
	 * @param params
	 */
	@Override
	public FlipInfo getFormTriggerEventList(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
		// Pages the stored trigger events and replaces the page data with display rows.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		formTriggerEventDAO.getFormTriggerEventList(flipInfo, params);
		List<FormTriggerEvent> eventList = flipInfo.getData();
		List<FormTriggerEventVO> showList = new ArrayList<FormTriggerEventVO>();
		// A date-time formatter with the JVM default style and locale, used for every time shown.
		DateFormat dataFormat = DateFormat.getDateTimeInstance();
		for (FormTriggerEvent event : eventList) {
			FormBean formBean = formCacheManager.getForm(event.getFormId());
			CtpContentAll contentAll = MainbodyService.getInstance().getContent(event.getModuleType(), event.getModuleId());
			// Events whose form or content can no longer be found are left out of the page.
			if (formBean != null && contentAll != null) {

				long userId = event.getUserId();
				V3xOrgMember creator = orgManager.getMemberById(userId);
				String creatorName = creator == null ? "" : creator.getName();
				String dataName = contentAll.getTitle();
				// Info and base forms show creator, creation time and data id instead of the
				// content title.
				if (formBean.getFormType() == Enums.FormType.manageInfo.getKey()
					|| formBean.getFormType() == Enums.FormType.baseInfo.getKey()) {
					dataName = creatorName + "  " + dataFormat.format(contentAll.getCreateDate())+ "  "+"("+"ID: "+event.getMasterId()+")";
				}

				FormTriggerEventVO eventVO = new FormTriggerEventVO();
				eventVO.setCreateTime(dataFormat.format(event.getCreateTime()));
				eventVO.setFormName(formBean.getFormName());
				eventVO.setDataName(dataName);

				// Each event recomputes the trigger list for its data record, which costs one
				// record query per event.
				List<FormTriggerBean> triggerList = getFormTriggerBeanList(formBean, event.getMasterId());

				String triggerType = "";
				String targetContent = "";
				String triggerName = "";
				// Types, targets and names are built as "$"-terminated lists, one item per action.
				// Example: two actions give "A$B$". The view object gets the accumulated strings
				// after each trigger.
				if (!triggerList.isEmpty()) {
					for ( FormTriggerBean triggerBean : triggerList ) {
						List<FormTriggerActionBean> actions = triggerBean.getActions();
						if ( !actions.isEmpty() ) {
							for ( FormTriggerActionBean action : actions ) {
								String actionType = action.getType();
								// A type missing from TriggerType is shown with the data fill-back
								// label. The two bilateral types then override their label.
								Enums.TriggerType triggerEnumType = Enums.TriggerType.getEnumByKey(actionType);
								String actionTypeName = "";
								if(null != triggerEnumType){
									actionTypeName = triggerEnumType.getText();
								} else {
									actionTypeName = "数据回写";
								}
								if("bilateralgo".equals(actionType)){
									actionTypeName = "双向分发";
								}
								if("bilateralback".equals(actionType)){
									actionTypeName = "双向反馈";
								}
								triggerType += actionTypeName + "$";

								// The default target is the action's content parameter. The
								// branches below replace it for task, calculation, bill, insert
								// and message actions.
								Map<String, Object> paramMap = action.getActionManager().getParamMap(action, formBean);
								//模板名
								String templateName = (String) paramMap.get("content");
								if("taskDEE".equals(actionType)){
									templateName = action.getParam("taskName") != null ? (String) action.getParam("taskName") : "";
								}
								if("calculate".equals(actionType) || "bilateralback".equals(actionType) ){
									String formId = action.getParam("formId") != null ? (String) action.getParam("formId") : "";
									templateName = formCacheManager.getForm(Long.valueOf(formId)).getFormName();
								}
								if("billInner".equals(actionType) || "billOuter".equals(actionType) || "autoInsert".equals(actionType)){
									templateName = formBean.getFormName();
								}
								if("message".equals(actionType)){
									templateName = paramMap.get("messageMem_txt").toString();
								}

								// A missing target is shown as a dash, so the "$" lists keep one
								// item per action.
								if(null == templateName) {
									templateName = "—";
								}
								targetContent += templateName + "$";
								triggerName += triggerBean.getName() + "$";
							}
						}
						eventVO.setTriggerType(triggerType);
						eventVO.setTriggerName(triggerName);
						eventVO.setTarFormName(targetContent);
					}

				}
				showList.add(eventVO);
			}
		}
		flipInfo.setData(showList);
		return flipInfo;
	}

	private String buildQueryTriggerSql(Map<String, Object> params) {

		return "";
	}

	// ----------------------
	// DAO method begin
	@Override
	public FormTriggerBean getTriggerBeanFromTriggerRecord(FormBean formBean, FormTriggerRecord record) throws BusinessException {
		// Shares the snapshot cache, so the returned bean may also be held by other callers.
		return getTriggerBeanByXML(record.getTriggerXml(), formBean);
	}

	@Override
	public List<FormTriggerRecord> getRecords(Long formId, Long masterId, Long triggerId, Long actionId) throws BusinessException {
		return formTriggerRecordDAO.getRecords(formId, masterId, triggerId, actionId);
	}

	@Override
	public List<FormTriggerRecord> getRecords(Long triggerId, Long contentId, String triggerType) throws BusinessException {
		return formTriggerRecordDAO.getRecords(triggerId, contentId, triggerType);
	}

	@Override
	public List<FormTriggerEvent> getRecords(int state) throws BusinessException {
		return formTriggerEventDAO.getRecords(state);
	}

	@Override
	public List<FormTriggerEvent> getRecords(FlipInfo fi, int state) throws BusinessException {
		return formTriggerEventDAO.getRecords(fi, state);
	}

	@Override
	public boolean hasRecords(Long triggerId) throws BusinessException {
		// Works on the form currently being edited, and counts records for the trigger's action
		// ids against that form's master table.
		FormBean fb = formManager.getEditingForm();
		FormTableBean master = fb.getMasterTableBean();
		FormTriggerBean trigger = fb.getFormTriggerBean(triggerId);
		List<FormTriggerActionBean> actions = trigger.getActions();
		List<Long> actionIds = new ArrayList<Long>();
		for (FormTriggerActionBean action : actions) {
			actionIds.add(action.getId());
		}
		int records = formTriggerRecordDAO.getRecordCount(fb.getId(), master.getId(), triggerId, actionIds);

		return records > 0 ? true : false;

	}

	@Override
	public boolean hasTriggered(Long triggerId, Long dataId) throws BusinessException {
		// True when any record exists for the trigger on this data, whatever its state.
		return Strings.isNotEmpty(formTriggerRecordDAO.selectByTriggerIdAndMasterId(triggerId, dataId));
	}

	@Override
	public void doSaveOrUpdate(FormTriggerRecord record) throws BusinessException {
		formTriggerRecordDAO.saveOrUpdate(record);
	}

	@Override
	public void doSaveOrUpdate(List<FormTriggerRecord> records) throws BusinessException {
		formTriggerRecordDAO.saveOrUpdate(records);
	}

	@Override
	public void doSaveAll(List<FormTriggerRecord> records) throws BusinessException {
		formTriggerRecordDAO.saveAll(records);
	}

	@Override
	public void deleteTriggerRecord(Long formId, Long triggerId, Long dataId, int state) throws BusinessException {
		this.formTriggerRecordDAO.delTriggerRecord(formId, triggerId, dataId, state);
	}

	@Override
	public List<FormTriggerRecord> getRecords4Task(Long formId, Long contentId, String triggerType) throws BusinessException {
		return formTriggerRecordDAO.getRecords4Task(formId, contentId, triggerType);
	}

	@Override
	public void saveOrUpdate(FormTriggerEvent event) throws BusinessException {
		formTriggerEventDAO.saveOrUpdate(event);
	}

	@Override
	public void save(FormTriggerEvent event) throws BusinessException {
		formTriggerEventDAO.save(event);
	}
	@Override
	public void updateState(Long eventId,int state) throws BusinessException {
	    LOGGER.info("调度：" + eventId + " 状态：" + state);
		formTriggerEventDAO.updateState(eventId,state);
		// Commits at once, so the new event state is visible to other threads polling events.
		DBAgent.commit();
	}

	@Override
	public void updateDataState2Unlock(List<FormDataMasterBean> masterBeanList) throws BusinessException, SQLException {
		formDataDAO.updateDataState2Unlock(masterBeanList);

	}


	@Override
	public void doTrigger4BatchUpdate(FormBean formBean,int moduleType,FormDataMasterBean dataBean,String rightId,List<String> md) {
	    // Batch updates fire after commit with the data id as module id, carrying the session user
	    // and locale in the map for the asynchronous listener.
	    Map<String, Object> pa = new HashMap<String, Object>();
	    pa.put("TRIGGER_PARAM_RIGJTSTR", rightId);
	    pa.put("TRIGGER_PARAM_MODIFIED_FIELDS", md);
	    pa.put("TRIGGER_PARAM_IS_AUTO", false);
	    pa.put("current_user_id", AppContext.currentUserId());
	    pa.put("current_user_locale",AppContext.getCurrentUser().getLocale());
	    FormTriggerFireEvent event=new FormTriggerFireEvent(this);
        event.setFormBean(formBean);
        event.setModuleType(moduleType);
        event.setModuleId(dataBean.getId());
        event.setMasterId(dataBean.getId());
        event.setParam(pa);
        EventDispatcher.fireEventAfterCommit(event);
	}


}
