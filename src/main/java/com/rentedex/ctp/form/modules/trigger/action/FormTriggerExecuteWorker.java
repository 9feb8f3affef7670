/*
 * Turns saved form trigger events into runnable trigger tasks and then runs those tasks, through
 * one instance shared by the whole process. addTrigger stores an event and passes it to the
 * trigger execute adapter. addExecuteAction later checks that event's form and data record, sorts
 * the form's enabled triggers by kind, schedules time-bound ones through addQuartzJob and builds
 * one FormTriggerTask per action for the rest. preExecTask and executeTask rebuild the trigger
 * from the XML copy held in a task, put the event user into the thread context and call the
 * action's type manager. Each of these three entry points locks the event or task id under user -1
 * through checkAndLock and releases it in a finally block.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionExecute;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerEventDAO;
import com.rentedex.ctp.form.modules.trigger.FormTriggerExecuteUtil;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerTask;
import com.rentedex.ctp.form.modules.trigger.vo.FormTriggerExecuteVO;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FormTriggerExecuteWorker {

	private final static Log LOGGER = CtpLogFactory
			.getLog(FormTriggerExecuteWorker.class);

	private FormTriggerManager formTriggerManager;

	private FormCacheManager formCacheManager;

	private OrgManager orgManager;

	private LockManager lockManager;

	private FormTriggerEventDAO formTriggerEventDAO;

	/**
	 * Every bean of type FormTriggerActionTypeManager known to AppContext, keyed as AppContext
	 * returns them; addExecuteAction offers each processed event to every entry through canUse.
	 */
	private Map<String, FormTriggerActionTypeManager> autoTriggerMap;

	/**
	 * Runs once, from the static initializer of worker; all collaborators are looked up by bean
	 * name before the reload thread starts, so that thread sees formTriggerEventDAO already set.
	 */
	private FormTriggerExecuteWorker() {
		this.formTriggerManager = (FormTriggerManager) AppContext
				.getBean("formTriggerManager");
		this.formCacheManager = (FormCacheManager) AppContext
				.getBean("formCacheManager");
		this.orgManager = (OrgManager) AppContext.getBean("orgManager");
		this.lockManager = (LockManager) AppContext.getBean("lockManager");
		this.formTriggerEventDAO = (FormTriggerEventDAO) AppContext
				.getBean("formTriggerEventDAO");
		autoTriggerMap = AppContext
				.getBeansOfType(FormTriggerActionTypeManager.class);
		// 加载历史未执行任务
		new AddOldEventThread().start();
	}

	/**
	 * Created when the class is initialised, so the first getInstance call also triggers the
	 * constructor and its reload thread.
	 */
	private static final FormTriggerExecuteWorker worker = new FormTriggerExecuteWorker();

	public static FormTriggerExecuteWorker getInstance() {
		return worker;
	}

	/**
	 * Only logs; the real start-up work, including starting AddOldEventThread, has already run in
	 * the constructor by the time an instance exists to call this on.
	 */
	public void start() {
		LOGGER.info("触发执行异步线程启动");
	}

	/**
	 * 添加触发到事件表
	 */
	public void addTrigger(FormTriggerEvent event) {
		try {
			LOGGER.info("保存触发事件 " + event.toString());
			// The save is committed right away, so the event row exists before the adapter can
			// hand the event to another thread.
			formTriggerEventDAO.save(event);
			DBAgent.commit();
		} catch (Exception e) {
			LOGGER.error("保存触发事件异常！！！！！", e);
		}
		// Runs even when the save above threw, because the catch only logs; the event is then
		// queued even though its row may be missing.
		FormTriggerExecuteUtil.getTriggerExecuteAdapter().pushTriggerEvent(
				event);
	}

	/**
	 * 加载历史未执行任务线程
	 *
	 */
	private class AddOldEventThread extends Thread {

		/**
		 * The fixed thread name makes the reload thread easy to identify in thread dumps and logs.
		 */
		AddOldEventThread() {
			super.setName("AddOldThread");
		}

		@Override
		public void run() {
			ClusterConfigBean clusterConfigBean = ClusterConfigBean
					.getInstance();
			// True when clustering is off, or when it is on and this server is the main node; in a
			// cluster only the main node reloads pending events, so they are not queued twice.
			boolean result = !clusterConfigBean.isClusterEnabled()
					|| (clusterConfigBean.isClusterEnabled() && clusterConfigBean
							.isClusterMain());
			if (!result) {
				LOGGER.info("加载历史未执行线程已经正常启动，当前服务器不是主节点");
				return;
			}
			LOGGER.info("加载历史未执行线程正常执行，当前服务器是主节点");
			try {
				FormTriggerExecuteWorker worker = FormTriggerExecuteWorker
						.getInstance();
				while (worker == null) {
					worker = FormTriggerExecuteWorker.getInstance();
				}
				LOGGER.info("加载历史未执行");
				// Loads event rows for the argument 0, while addExecuteAction marks each event it
				// finishes with updateState(id, 1).
				List<FormTriggerEvent> triggers = formTriggerEventDAO
						.getRecords(0);
				LOGGER.info("需要加载总数：" + triggers.size());
				// The adapter receives the whole list at once; if the DAO call throws, nothing is
				// handed over and the error is only logged.
				FormTriggerExecuteUtil.getTriggerExecuteAdapter()
						.loadOldEventList(triggers);
				LOGGER.info("加载完成");
			} catch (Exception e) {
				LOGGER.error("更新历史未执行任务状态异常！", e);
			} finally {
				LOGGER.info("加载历史未执行线程解锁");
			}
		}
	}

	/**
	 * 触发事件转化为待执行任务 包括：取发起人信息、取表单信息、判断表单/数据是否存在、判断条件是否满足、定时器加入、构建待执行任务、记录可能的时间触发记录
	 */
	public List<FormTriggerTask> addExecuteAction(FormTriggerEvent event) {
		// Stays empty, and is returned as is, when the event is locked elsewhere, when the form or
		// data check fails, or when any step below throws.
		List<FormTriggerTask> tasks = new ArrayList<FormTriggerTask>();
		// Locks the event id under user -1; the lock is released only in the finally block at the
		// end, which is reached only after the lock succeeded.
		if (!checkAndLock(-1L, event.getId())) {
			LOGGER
					.info("当前事件被其他线程执行，已被锁住，当前线程跳过此事件，event:"
							+ event.getId());
			return tasks;
		}

		try {
			// 注入执行者
			FormTriggerUtil.addCurrentUser4TriggerAction(event.getUserId());
			// 获取表单
			FormBean formBean = formCacheManager.getForm(event.getFormId());

			// A missing form, an unknown form type or a disabled form closes the event with state
			// 1 and no tasks, so it is not picked up again.
			if (formBean == null
					|| Enums.FormType.getEnumByKey(formBean.getFormType()) == null
					|| !formBean.isEnabled()) {
				LOGGER.warn(" 表单已经被删除或者表单类型为空或者表单被停用，触发动作不执行");
				formTriggerEventDAO.updateState(event.getId(), 1);
				return tasks;
			}
			// 判断实体数据是否存在
			FormDataMasterBean masterBean = FormService.findDataById(
					event.getMasterId(), formBean, null);
			if (masterBean == null) {
				LOGGER.warn(" 实体数据已经被删除，触发动作不执行");
				formTriggerEventDAO.updateState(event.getId(), 1);
				return tasks;
			}
			// 判断流程数据状态，草稿等非正式流转的流程数据不执行触发回写
			Enums.FormType formType = Enums.FormType.getEnumByKey(formBean
					.getFormType());
			// For flow forms a record state of 0 or below counts as not yet in normal flow; such
			// an event is closed with state 1 without running anything.
			if (formType != null && formType.isFlowForm()) {
				// 判断是否是草稿状态
				if (masterBean.getState() <= 0) {
					LOGGER.warn(" 实体数据状态为草稿或者其他非正式流转数据状态，触发动作不执行");
					formTriggerEventDAO.updateState(event.getId(), 1);
					return tasks;
				}
			}

			// The event's extra attributes become the mutable parameter map that is later shared
			// by condition checks, extension managers and the JSON context of each task.
			Map<String, Object> param = (Map<String, Object>) JSONUtil
					.parseJSONString(event.getExtendAttr());
			int moduleType = event.getModuleType();
			long moduleId = event.getModuleId();
			param.put("MODULETYPE", moduleType);
			param.put("MODULEID", moduleId);

			param.put("FORMID", formBean.getId());
			param.put("MASTERID", masterBean.getId());
			// Stored as the enum here because the trigger loops cast it back to
			// TriggerConditionState; it is replaced with the raw key just before tasks are built.
			if (event.getConditionState() != null) {
				param.put("conditionState", FormTriggerBean.TriggerConditionState
						.getEnumByKey(event.getConditionState()));
			}
			// A true source type maps to NormalTrigger and false to FixDataTrigger; with a null
			// source type no SOURCE_TYPE entry is added.
			if (event.getSourceType() != null) {
				param
						.put(
								"SOURCE_TYPE",
								event.getSourceType() ? FormTriggerBean.TriggerSourceType.NormalTrigger
										: FormTriggerBean.TriggerSourceType.FixDataTrigger);
			}
			// 取表单对应触发配置
			List<FormTriggerBean> triggerList = formTriggerManager
					.getFormTriggerBeanList(formBean, masterBean.getId());
			LOGGER.info("表单：" + formBean.getFormName() + formBean.getId()
					+ " 数据：" + masterBean.getId() + "需要执行数："
					+ triggerList.size());
			// 没有任何触发回写动作
			if (triggerList.isEmpty()) {
				formTriggerEventDAO.updateState(event.getId(), 1);
			}
			List<FormTriggerRecord> records = new ArrayList<FormTriggerRecord>();
			List<FormTriggerBean> needExecTriggerList = new ArrayList<FormTriggerBean>();
			List<FormTriggerBean> fillBackTriggerList = null;
			List<FormTriggerBean> linkageTriggerList = null;
			List<FormTriggerBean> autoUpdateTriggerList = null;
			// Each enabled trigger lands in exactly one group, checked in order: trigger set,
			// fill-back, linkage, then auto update; a trigger matching none of these is ignored.
			for (FormTriggerBean triggerBean : triggerList) {
				// 判断是否启用状态
				if (!triggerBean.isEnable()) {
					LOGGER
							.info(FormTriggerBean.TriggerType.getEnumByKey(
									triggerBean.getType()).getText()
									+ " "
									+ triggerBean.getName() + " 被禁用");
					continue;
				}
				LOGGER.info("动作：" + triggerBean.getName());
				// 触发动作－－触发，自动更新
				if (triggerBean.isTriggerSet()) {
					// For flow forms every enabled trigger-set entry gets a pending record,
					// whether or not its conditions match below.
					if (formType != null && formType.isFlowForm()) {
						// 增加到临时数据表
						addTriggerTempRecord(triggerBean, masterBean.getId(),
								records);
					}
					// 判断条件：1，流程状态；2，时间；3，表单字段
					FormTriggerBean.TriggerConditionState conditionState = (FormTriggerBean.TriggerConditionState) param
							.get("conditionState");
					// Without a flow condition state only the data condition counts; a match with
					// a time condition becomes a scheduled job, a match without one runs now.
					if (conditionState == null) {
						if (triggerBean.isMatchCondition(null, masterBean)) {
							// 判断时间
							if (triggerBean.hasTimeCondition()) {
								addQuartzJob(event, moduleType, moduleId,
										formBean, masterBean, triggerBean);
							} else {
								needExecTriggerList.add(triggerBean);
							}
						} else {
							LOGGER.info(moduleId + "数据条件不满足");
						}
					} else {
						LOGGER.info(moduleId + "流程节点状态："
								+ conditionState.getText());
						FormTriggerConditionBean formCondition = triggerBean
								.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
						// 分多种情况：001：空状态，数据条件为空；002：空状态，数据条件不为空；003：首次满足；004：完全满足
						String flowState = triggerBean.getFlowState();
						// Runs now when the data condition matches and either no flow state is set
						// but the form condition has a parameter, or the flow state equals the
						// Condition_FirstMet key; for example flowState blank with form param "x"
						// and matching data adds the trigger.
						if (((Strings.isBlank(flowState) && Strings
								.isNotBlank(formCondition.getParam())) || (Strings
								.isNotBlank(flowState) && FormTriggerBean.TriggerConditionState.Condition_FirstMet
								.getKey().equals(flowState)))
								&& triggerBean.isMatchCondition(null, masterBean)) {
							if (formType != null && formType.isFlowForm()) {
								needExecTriggerList.add(triggerBean);
							} else {
								needExecTriggerList.add(triggerBean);
							}
						} else if (Strings.isNotBlank(triggerBean
								.getFlowState())) {
							if (triggerBean.isMatchFlowCondition(masterBean,
									conditionState)
									&& triggerBean.isMatchCondition(null,
											masterBean)) {
								if (formType != null && formType.isFlowForm()) {
									needExecTriggerList.add(triggerBean);
								} else {
									needExecTriggerList.add(triggerBean);
								}
							}
						}
					}
				} else if (triggerBean.isFillBackSet()) {
					if (null == fillBackTriggerList) {
						fillBackTriggerList = new ArrayList<FormTriggerBean>();
					}
					fillBackTriggerList.add(triggerBean);
				} else if (triggerBean.isLinkageSet()) {
					if (null == linkageTriggerList) {
						linkageTriggerList = new ArrayList<FormTriggerBean>();
					}
					linkageTriggerList.add(triggerBean);
				} else if (triggerBean.isAutoUpdate()) {
					if (null == autoUpdateTriggerList) {
						autoUpdateTriggerList = new ArrayList<FormTriggerBean>();
					}
					autoUpdateTriggerList.add(triggerBean);
				}

			}

			// 关联回写添加到临时数据表
			if (null != fillBackTriggerList) {
				// A pending record is written unless the trigger's first action is withholding;
				// the trigger runs only when its flow condition matches the current condition
				// state, which may be null.
				for (FormTriggerBean triggerBean : fillBackTriggerList) {
					if (!triggerBean.getActions().get(0).isWithHolding()) {
						addTriggerTempRecord(triggerBean, masterBean.getId(),
								records);
					}
					// 判断流程状态
					FormTriggerBean.TriggerConditionState conditionState = (FormTriggerBean.TriggerConditionState) param
							.get("conditionState");
					if (triggerBean.isMatchFlowCondition(masterBean,
							conditionState)) {
						needExecTriggerList.add(triggerBean);
					}

				}
			}
			// 联动回写判断条件是否满足
			if (null != linkageTriggerList) {
				for (FormTriggerBean triggerBean : linkageTriggerList) {
					LOGGER.info("联动条件判断："+triggerBean.getName());
					try {
						// The value for TRIGGER_PARAM_RIGJTSTR is passed through String.valueOf,
						// so a missing key reaches the check as the text "null".
						if (triggerBean.isMatchCondition(null, masterBean,
								String.valueOf(param.get("TRIGGER_PARAM_RIGJTSTR")))) {
							needExecTriggerList.add(triggerBean);
						}
					} catch (Exception e) {
						// The catch is per trigger, so one failing linkage check does not stop the
						// other linkage triggers or the rest of the event.
						LOGGER.error("联动执行异常！"+triggerBean.getName(),e);
					}
				}
			}
			// 自动更新判断条件，满足时加入定时任务
			if (null != autoUpdateTriggerList) {
				for (FormTriggerBean triggerBean : autoUpdateTriggerList) {
					try {
						// Auto update triggers that match are only scheduled through addQuartzJob;
						// they never run at once from this method.
						if (triggerBean.isMatchCondition(null, masterBean)) {
							addQuartzJob(event, moduleType, moduleId,
									formBean, masterBean, triggerBean);
						}
					} catch (Exception e) {
						LOGGER.error("自动更新执行异常！"+triggerBean.getName(),e);
					}
				}
			}
			/**扩展组件*/
			if(autoTriggerMap != null && !autoTriggerMap.isEmpty()){
				// autoParam is a copy with FORMBEAN added, so param itself stays without the form
				// bean when it is serialized into task contexts below.
				Map<String,Object> autoParam = new HashMap<String, Object>();
				autoParam.putAll(param);
				autoParam.put("FORMBEAN", formBean);
				Iterator<Entry<String, FormTriggerActionTypeManager>> iterator = autoTriggerMap.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, FormTriggerActionTypeManager> entity = iterator.next();
					FormTriggerActionTypeManager manager = entity.getValue();
					// canUse sees param without FORMBEAN, while the action queued for a matching
					// manager gets autoParam.
					if(manager.canUse(param, event)){
						FormTriggerExecuteVO executeVO = new FormTriggerExecuteVO(event, null, autoParam, null, formBean);
						FormTriggerActionExecute.getInstance().addCustomerAction(manager, executeVO);
					}
				}
			}
			// All pending records gathered for this event are saved in one call, before any task
			// is built.
			if (Strings.isNotEmpty(records)) {
				formTriggerManager.doSaveOrUpdate(records);
			}
			LOGGER.info("需要执行数：" + needExecTriggerList.size());
			if (Strings.isNotEmpty(needExecTriggerList)) {
				// Swaps the enum and mapped values set earlier back to the raw event values, so
				// the JSON context of each task carries the plain key and boolean.
				if (event.getConditionState() != null) {
					param.put("conditionState", event.getConditionState());
				}
				if (event.getSourceType() != null) {
					param.put("SOURCE_TYPE", event.getSourceType());
				}
				// 构建待执行任务，表单，数据，条件状态，动作列表，动作是否按照顺序执行
				List<FormTriggerTask> triggerTasks = convertEvent2TaskList(
						event, needExecTriggerList, formBean, param);
				if (Strings.isNotEmpty(triggerTasks)) {
					tasks.addAll(triggerTasks);
				}
			}
			// Reached only when nothing above threw; after an exception the event keeps its
			// earlier state.
			formTriggerEventDAO.updateState(event.getId(), 1);
		} catch (Exception e) {
			LOGGER.error(event.toString() + "执行触发时异常！");
			LOGGER.error("待处理事件解析异常，继续解析" + e.getMessage(), e);
		} finally {
			// The lock is released on every path after it was taken, including the early returns
			// above.
			lockManager.unlock(-1L, event.getId(), -1);
		}
		return tasks;
	}

	private void addTriggerTempRecord(FormTriggerBean triggerBean, Long dataId,
			List<FormTriggerRecord> records) throws BusinessException {
		// Triggers loaded from an existing record get no new pending record.
		if (triggerBean.isInitFromRecord()) {
			return;
		}
		// 记录为可能进行执行的操作
		FormTriggerRecord record = new FormTriggerRecord();
		record.setNewId();
		// Uses whichever user the thread context holds at this point, which addExecuteAction sets
		// from the event before calling here.
		record.setCreateId(AppContext.currentUserId());
		record.setFormId(triggerBean.getFormBean().getId());
		record.setFormMasterId(dataId);
		record.setFormSubdataId(null);
		record.setLastTriggerTime(DateUtil.currentDate());
		record.setTriggerActionId(null);
		record.setTriggerId(triggerBean.getId());
		record.setTriggerState(Enums.TriggerState.TRIGGER.getKey());
		String triggerBeanXml = (String) triggerBean
				.getExtraAttr("TRIGGER_BEAN_XML");
		// The XML string is cached in the trigger's extra map under TRIGGER_BEAN_XML, so the
		// record and the tasks built later for the same trigger share one string.
		if (null == triggerBeanXml) {
			triggerBeanXml = triggerBean.getXmlString(4, true);
			triggerBean.getExtraMap().put("TRIGGER_BEAN_XML", triggerBeanXml);
		}
		record.setTriggerXml(triggerBeanXml);
		record.setTriggerType(null);
		record.setTriggerContentId(null);
		record.setTriggerContentDesc(null);
		records.add(record);
	}

	/**
	 * Every job value is turned into a string, e.g. moduleType 3 becomes "3"; any failure is
	 * logged and swallowed, so one scheduling error does not stop the caller's loop.
	 */
	private void addQuartzJob(FormTriggerEvent event, int moduleType,
			long moduleId, FormBean formBean, FormDataMasterBean masterBean,
			FormTriggerBean triggerBean) {
		try {
			FormTriggerConditionBean dateCondition = triggerBean
					.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
			Map<String, String> jobParam = new HashMap<String, String>();
			jobParam.put("MODULETYPE", "" + moduleType);
			jobParam.put("MODULEID", "" + moduleId);
			jobParam.put("TRIGGERID", "" + triggerBean.getId());
			jobParam.put("FORMID", "" + formBean.getId());
			jobParam.put("MASTERID", "" + masterBean.getId());
			jobParam.put("USERID", event.getUserId() + "");
			// 注入执行者
			FormTriggerUtil.addCurrentUser4TriggerAction(event.getUserId());
			// 为本次触发动作添加定时任务
			formTriggerManager.addTriggerQuartzJod(jobParam, masterBean,
					dateCondition);
		} catch (Exception e) {
			LOGGER.error("触发/回写调试：" + moduleId + "触发加入时间调度异常", e);
		}
	}

	private List<FormTriggerTask> convertEvent2TaskList(FormTriggerEvent event,
			List<FormTriggerBean> triggerBeans, FormBean formBean,
			Map<String, Object> param) throws BusinessException {
		// One task per action of each trigger, minus the actions skipped below; an empty result
		// means nothing to run.
		List<FormTriggerTask> triggerTasks = new ArrayList<FormTriggerTask>();
		for (FormTriggerBean triggerBean : triggerBeans) {
			// 缓存触发设置的XML
			String triggerBeanXml = (String) triggerBean
					.getExtraAttr("TRIGGER_BEAN_XML");
			if (null == triggerBeanXml) {
				triggerBeanXml = triggerBean.getXmlString(4, true);
				triggerBean.getExtraMap().put("TRIGGER_BEAN_XML",
						triggerBeanXml);
			}

			for (FormTriggerActionBean actionBean : triggerBean.getActions()) {
				// 目标为本表单的双向关联动作不执行
				if ((Enums.TriggerType.BILATERAL_GO.getKey().equals(actionBean
						.getType()) || Enums.TriggerType.BILATERAL_BACK
						.getKey().equals(actionBean.getType()))
						&& formBean.getId().toString().equals(
								actionBean.getParam("formId"))) {
					continue;
				}

				// A back action is kept only while its owning two-way trigger exists both in the
				// cache and on the target form; otherwise the trigger is removed from the source
				// form bean and skipped.
				if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(
						actionBean.getType())) {
					// 检查所属的双向关联触发是否还存在
					if (null == triggerBean.getFormTriggerId()
							|| null == formCacheManager
									.getTrigger(triggerBean.getFormTriggerId())) {
						// 删除表单的trigger
						formBean.removeTrigger(triggerBean.getId());
						LOGGER
								.warn("当前反馈动作其所属的双向去关系已经不存在，跳过此动作！"
										+ triggerBean.getName());
						continue;
					}
					// Long.valueOf throws for a null or non-numeric formId, which leaves this
					// method and ends in the catch of addExecuteAction.
					String targetFormId = (String) actionBean.getParam(
							"formId");
					FormBean targetForm = formCacheManager.getForm(Long
							.valueOf(targetFormId));
					if(null == targetForm){
						LOGGER.error("event转换为task时targetForm为null，不执行该动作，具体表单ID为：" + targetFormId);
						continue;
					}
					if (null == targetForm.getFormTriggerBean(triggerBean
							.getFormTriggerId())) {
						// 删除表单的trigger
						formBean.removeTrigger(triggerBean.getId());
						LOGGER
								.warn("当前反馈动作其所属的双向去关系已经不存在，跳过此动作！"
										+ triggerBean.getName());
						continue;
					}
				}

				FormTriggerTask task = new FormTriggerTask();
				task.setNewId();
				task.setSourceType("cap3");
				task.setGroupId(0L);
				task.setEventId(event.getId());
				task.setActionId(actionBean.getId());
				// Message actions all carry the same localized label instead of each action's own
				// name.
				if (Enums.TriggerType.MESSAGE.getKey().equals(
						actionBean.getType())) {
					// 消息动作使用统一名称
					task
							.setActionName(ResourceUtil
									.getString("form.trigger.triggerSet.sendMsg.label"));
				}else{
					task.setActionName(actionBean.getName());
				}
				task.setTriggerId(triggerBean.getId());
				task.setTriggerName(triggerBean.getName());
				// The context is frozen as JSON here; preExecTask and executeTask rebuild their
				// parameter map from it and read FORMID back out.
				task.setContext(JSONUtil.toJSONString(param));
				task.setSourceUserId(event.getUserId());
				task.setSourceUserName(orgManager.getMemberById(
						event.getUserId()).getName());
				// The title joins the event title and master id, e.g. "Order-456".
				task.setSourceTitle(event.getTitle() + "-" + event.getMasterId());
				task.setSourceMasterId(event.getMasterId());
				task.setEventCreateTime(event.getCreateTime());
				task.setSourceAppId(formBean.getId());
				task.setSourceAppName(formBean.getFormName());
				task.setSourceFormId(formBean.getId());
				task.setSourceFormName(formBean.getFormName());
				// When an action names a target form that is not in the cache, the whole task is
				// skipped, not only its target fields.
				if (actionBean.getParam("formId") != null) {
					String targetFormId = (String) actionBean
							.getParam("formId");
					FormBean targetForm = formCacheManager.getForm(Long
							.valueOf(targetFormId));
					if(null == targetForm){
						LOGGER.error("event转换为task时targetForm为null，不执行该动作，具体表单ID为：" + targetFormId);
						continue;
					}
					task.setTargetAppId(targetForm.getId());
					task.setTargetAppName(targetForm.getFormName());
					task.setTargetFormId(targetForm.getId());
				}

				Enums.TriggerType triggerType = Enums.TriggerType
						.getEnumByKey(actionBean.getType());
				// Flow, unflow, calculate, distribution, gather and both two-way types get
				// parallel 0; every other or unknown type gets 1.
				if (triggerType != null
						&& (Enums.TriggerType.FLOW == triggerType
								|| Enums.TriggerType.UNFLOW == triggerType
								|| Enums.TriggerType.CALCULATE == triggerType
								|| Enums.TriggerType.DISTRIBUTION == triggerType
								|| Enums.TriggerType.Gather == triggerType
								|| Enums.TriggerType.BILATERAL_GO == triggerType 
								|| Enums.TriggerType.BILATERAL_BACK == triggerType)) {
					task.setParallel(0);
				} else {
					task.setParallel(1);
				}

				// The field named triggerJson holds the trigger XML, which the run methods parse
				// back into a FormTriggerBean.
				task.setTriggerJson(triggerBeanXml);
				// Attaching the event lets the run methods skip loading it again from the event
				// table.
				task.setEvent(event);
				triggerTasks.add(task);
			}
		}
		return triggerTasks;
	}

	/**
	 * 解析触发设置XML，禁止DOCTYPE及外部实体
	 */
	private static Document parseTriggerXml(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xml));
	}

	/**
	 * 预执行任务
	 */
	public boolean preExecTask(FormTriggerTask task) throws BusinessException,
			SQLException {
		// Locked out or failed runs return false, the same as a failed preExecute.
		boolean result = true;
		if (!checkAndLock(-1L, task.getId())) {
			LOGGER.info("当前任务被其他线程执行，已被锁住，当前线程跳过此任务，task:" + task.getId());
			return false;
		}
		try {
			// Clears thread context left by earlier work on this thread before putting in the
			// event user.
			AppContext.clearThreadContext();
			// 构建triggerBean 构建actionBean
			Document doc = parseTriggerXml(task.getTriggerJson());
			Element rootElement = doc.getRootElement();
			// 构建trigger
			FormBean sourceFormBean = formCacheManager.getForm(task
					.getSourceFormId());
			FormTriggerBean triggerBean = new FormTriggerBean(sourceFormBean);
			// The trigger is rebuilt from the XML copy in the task, against the current cached
			// source form, so it reflects the settings at the time the task was built.
			triggerBean.loadFromXml(rootElement);
			// 选择需要执行的动作
			FormTriggerActionBean actionBean = triggerBean.getActionBean(task
					.getActionId().toString());
			LOGGER.info("开始执行任务："+ triggerBean.getName() + "_" + actionBean.getId() + actionBean.getType());
			FormTriggerEvent event = null;
			// Uses the event attached to the task when present, otherwise loads it by event id.
			if (task.getEvent() instanceof FormTriggerEvent) {
				event = (FormTriggerEvent) task.getEvent();
			} else {
				event = formTriggerEventDAO.getRecordById(task.getEventId());
			}

			User user = FormTriggerUtil.getCurrentUser4TriggerAction(event
					.getUserId(), FormTriggerUtil.getLocale(event));
			AppContext.putThreadContext(
					"SESSION_CONTEXT_USERINFO_KEY", user);
			// 构建param
			Map<String, Object> param = (Map<String, Object>) JSONUtil
					.parseJSONString(task.getContext());
			FormTriggerActionDesignInterface actionDesignManager = actionBean
					.getActionManager();
			// FORMID comes from the JSON context and may differ from the source form id of the
			// task; the form bean is looked up again and added, since the context never holds it.
			String formId = (String) param.get("FORMID");
			FormBean formBean = formCacheManager.getForm(Long.valueOf(formId));
			param.put("FORMBEAN", formBean);
			FormTriggerActionTypeManagerInterface actionManager=actionDesignManager.getActionTypeManager();
			// 预执行
			boolean preFlag = actionManager.preExecute(param, actionBean,
					triggerBean, event);
			LOGGER.info("预执行结束："+ preFlag);
			return preFlag;
		} catch (Exception e) {
			LOGGER.error("执行异常：" + e.getMessage(), e);
			result = false;
		} finally {
			lockManager.unlock(-1L, task.getId(), -1);
		}
		return result;
	}

	/**
	 * 执行任务，返回1：执行完成；2：被锁住或执行异常；3：预执行未通过
	 */
	public int executeTask(FormTriggerTask task, boolean needPre)
			throws BusinessException, SQLException {
		int result = 1;
		if (!checkAndLock(-1L, task.getId())) {
			LOGGER.info("当前任务被其他线程执行，已被锁住，当前线程跳过此任务，task:" + task.getId());
			return 2;
		}
		try {
			AppContext.clearThreadContext();
			// The CALC_FROM_TRIGGER flag stays in the thread context for the whole run and is
			// removed in finally on every exit path.
			AppContext.putThreadContext("CALC_FROM_TRIGGER", "CALC_FROM_TRIGGER");
			Long singleStart = System.currentTimeMillis();
			// 构建triggerBean 构建actionBean
			Document doc = parseTriggerXml(task.getTriggerJson());
			Element rootElement = doc.getRootElement();
			// 构建trigger
			FormBean sourceFormBean = formCacheManager.getForm(task
					.getSourceFormId());
			FormTriggerBean triggerBean = new FormTriggerBean(sourceFormBean);
			triggerBean.loadFromXml(rootElement);
			// 选择需要执行的动作
			FormTriggerActionBean actionBean = triggerBean.getActionBean(task
					.getActionId().toString());
			LOGGER.info("开始执行任务："+ triggerBean.getName() + "_" + actionBean.getId() + actionBean.getType());
			FormTriggerEvent event = null;
			if (task.getEvent() != null
					&& task.getEvent() instanceof FormTriggerEvent) {
				event = (FormTriggerEvent) task.getEvent();
			} else {
				event = formTriggerEventDAO.getRecordById(task.getEventId());
			}
			User user = FormTriggerUtil.getCurrentUser4TriggerAction(event
					.getUserId(), FormTriggerUtil.getLocale(event));
			AppContext.putThreadContext(
					"SESSION_CONTEXT_USERINFO_KEY", user);
			// 构建param
			Map<String, Object> param = (Map<String, Object>) JSONUtil
					.parseJSONString(task.getContext());
			FormTriggerActionDesignInterface actionDesignManager = actionBean
					.getActionManager();
			String formId = (String) param.get("FORMID");
			FormBean formBean = formCacheManager.getForm(Long.valueOf(formId));
			param.put("FORMBEAN", formBean);
			FormTriggerActionTypeManagerInterface actionManager=actionDesignManager.getActionTypeManager();

			// With needPre false preExecute is not called and the action runs directly.
			if (needPre) {
				// 预执行
				boolean preFlag = actionManager.preExecute(param, actionBean,triggerBean, event);
				if (!preFlag) {
					// Returning here still runs the finally block, so the flag is removed and the
					// task lock released.
					return 3;
				}
			}
			FormTriggerUtil.doTriggerExecute(actionManager, param, triggerBean, actionBean,
							event);
			// Elapsed time is in milliseconds, measured from just after the lock was taken.
			Long singleEnd = System.currentTimeMillis();
			LOGGER.info("执行结束：" + task.toString() + " 动作：" + actionBean.getName()
					+ " 耗时:" + (singleEnd - singleStart));
		} catch (DocumentException e) {
			LOGGER.error("加载触发/回写设置异常，该次设置用最新表单设置", e);
			result = 2;
		} catch (Exception e) {
			LOGGER.error("执行异常：" + e.getMessage(), e);
			result = 2;
		} finally {
			AppContext.removeThreadContext("CALC_FROM_TRIGGER");
			lockManager.unlock(-1L, task.getId(), -1);
		}
		return result;
	}

	/**
	 * Locking is tried only when check passes, so false means either check or lock failed; callers
	 * that get true must release with the same user and resource id.
	 */
	private boolean checkAndLock(Long userId, Long resourceId) {
		boolean result = lockManager.check(userId, resourceId);
		if (result) {
			result = lockManager.lock(userId, resourceId);
		}
		return result;
	}
}
