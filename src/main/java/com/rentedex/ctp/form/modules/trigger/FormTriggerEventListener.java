/*
 * Runs the configured triggers of a form when an event arrives. It first rechecks that the data
 * still exists and is not a draft, puts the event's user into the thread context, then fetches the
 * trigger list for the form and record. Three passes over that list follow in fixed order: regular
 * triggers (immediate, scheduled or flow-state), then fill-back triggers after earlier fill-back
 * data is rolled back, then linkage triggers. Between the first two passes every registered
 * FormTriggerActionTypeManager may run. Pending records from the passes are gathered in one list
 * and saved together at the end.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FormTriggerEventListener {
    private static final Logger LOGGER = Logger.getLogger(FormTriggerEventListener.class);

    /**
     * Injected through the setter and must be set before whenFormTriggerExecute runs, since it is
     * dereferenced without a null check.
     */
    private FormTriggerManager formTriggerManager;

    public void init() {
    }

    /**
     * The event's formBean, masterBean, contentAll and param are all dereferenced directly, so
     * each must be non-null. The method is synchronized on the listener instance, so concurrent
     * events are handled one at a time.
     */
    public synchronized void whenFormTriggerExecute(FormTriggerEvent event) throws BusinessException, SQLException {
        final FormBean formBean = event.getFormBean();
        final FormDataMasterBean masterBean = event.getMasterBean();
        final CtpContentAll contentAll = event.getContentAll();
        final Map<String, Object> param = event.getParam();

        LOGGER.info(new StringBuilder("回写调试：").append(contentAll.getModuleId())
                .append("进入触发判断，表单：").append(formBean.getFormName()).append(formBean.getId())
                .append(" ").append("对应数据id：").append(masterBean.getId()).toString());

        // 数据已删除或不是正式流转状态时，不执行触发动作
        try {
            // Reads the record again from storage instead of trusting masterBean, so a record
            // deleted or reverted since the event was raised is caught; a state of 0 or below
            // stops the run.
            FormDataMasterBean currentData = FormService.findDataById(masterBean.getId(),
                    formBean.getId(), null);
            if(currentData == null) {
                LOGGER.warn(" 实体数据已经被删除，触发动作不执行");
                return;
            } else if (currentData.getState() <= 0) {
                LOGGER.warn(" 实体数据状态为草稿或者其他非正式流转数据状态，触发动作不执行");
                return;
            }
        } catch (SQLException e) {
            // A failed read skips the existence and state check entirely and the run continues
            // with the event's own data.
            LOGGER.error("获取当前数据异常，采用缓存数据继续执行相应的触发动作", e);
        }

        User user = event.getCurrentUser();
        // Done before the trigger list is fetched and before any trigger runs; this method does
        // not remove the entry afterwards.
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);

        List<FormTriggerBean> triggerList = formTriggerManager.getFormTriggerBeanList(formBean, masterBean.getId());

        LOGGER.info(new StringBuilder("需要执行的触发，回写数为：").append(triggerList.size()).toString());

        // An empty list returns here, so the action-type managers, the fill-back rollback and the
        // record save below are also skipped.
        if (triggerList.isEmpty()) {
            return;
        }

        // Filled by addTriggerTempRecord in both the regular and fill-back passes and saved once
        // at the end; an exception thrown by a trigger's doit in those passes leaves the method
        // before the save.
        List<FormTriggerRecord> records = new ArrayList<FormTriggerRecord>();

        //按表单触发动作(workflow:流程触发,immediateTrigger:即时触发)
        for (FormTriggerBean triggerBean : triggerList) {
            FormTriggerBean.TriggerConditionState conditionState = (FormTriggerBean.TriggerConditionState)param.get(FormTriggerManager.TRIGGER_PARAM_conditionState);
            // This test applies only to this loop. The fill-back loop below checks isEnable itself.
            if(!triggerBean.isEnable()){
                LOGGER.info(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("触发被禁用：").append(triggerBean.getName()).toString());
                continue;
            }
            // Used in the flow branch, where getParam() is called on it when the flow state is
            // blank, so a trigger reaching that point must have a form condition.
            FormTriggerConditionBean formCondition = triggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);

            // Only triggers with the trigger part set are evaluated here; the rest fall through to
            // the cache clear.
            if(triggerBean.isTriggerSet()) {
                FormTriggerConditionBean dateCondition = triggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
                if (conditionState == null) {
                    // 即时触发
                    if (formBean.getFormType() == Enums.FormType.processesForm.getKey() && Strings.isNotBlank(triggerBean.getFlowState())) {
                        LOGGER.info(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("流程表单触发时间点应该为空，但实际不为空，触发中断").toString());
                        continue;
                    }
                    if (triggerBean.isMatchCondition(null, masterBean)) {
                        // With a time condition the trigger is not run now: a scheduled job is
                        // registered with the ids as strings plus the date condition, and any
                        // failure is only logged so the loop goes on.
                        if (triggerBean.hasTimeCondition()) {
                            try {
                                Map<String, String> jobParam = new HashMap<String, String>();
                                // Each id becomes its text form through StringBuilder.append; an
                                // object value of null would become the text "null".
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_MODULE_TYPE, new StringBuilder().append(contentAll.getModuleType()).toString());
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_MODULE_ID, new StringBuilder().append(contentAll.getModuleId()).toString());
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_TRIGGER_ID, new StringBuilder().append(triggerBean.getId()).toString());
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_FORM_ID, new StringBuilder().append(formBean.getId()).toString());
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_MASTER_ID, new StringBuilder().append(masterBean.getId()).toString());
                                jobParam.put(FormTriggerManager.TRIGGER_PARAM_USER_ID, new StringBuilder(String.valueOf(AppContext.currentUserId())).toString());
                                formTriggerManager.addTriggerQuartzJod(jobParam, masterBean, dateCondition);
                            } catch (Exception e) {
                                LOGGER.error(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("触发加入时间调度异常").toString(), e);
                            }
                        } else {
                            triggerBean.doit(param);
                        }
                    } else {
                        LOGGER.info(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("触发数据条件不满足………………").toString());
                    }
                } else {
                    LOGGER.info(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("流程节点状态：").append(conditionState.getText()).toString());
                    //先判断数据条件，再判断流转条件
                    if (((Strings.isBlank(triggerBean.getFlowState()) && Strings.isNotBlank(formCondition.getParam())) ||
                            (Strings.isNotBlank(triggerBean.getFlowState()) && FormTriggerBean.TriggerConditionState.Condition_FirstMet.getKey().equals(triggerBean.getFlowState())))
                            && triggerBean.isMatchCondition(null, masterBean)) {
                        triggerBean.doit(param);
                        continue;
                    } else if (Strings.isBlank(triggerBean.getFlowState())) {
                        continue;
                    }
                    //流程触发
                    if (triggerBean.isMatchFlowCondition(masterBean, conditionState) && triggerBean.isMatchCondition(null, masterBean)) {
                        triggerBean.doit(param);
                        continue;
                    } else {
                        addTriggerTempRecord(triggerBean, masterBean.getId(), records);
                    }
                }
            }
            // Iterations that leave through continue do not reach this call, so the cache is
            // cleared only after triggers that ran to the end of the loop body.
            FormUtil.removeThreadCalcCache();
        }

        {
            // Runs once per event, whatever the trigger list holds. Every registered manager whose
            // canUse(param, null) is true runs with the same param map.
            Map<String, FormTriggerActionTypeManager> autoTriggerMap = AppContext.getBeansOfType(FormTriggerActionTypeManager.class);
            // A null or empty bean map runs nothing; each manager gets a context holding only
            // param.
            if(autoTriggerMap != null && !autoTriggerMap.isEmpty()){
                for(Map.Entry<String,FormTriggerActionTypeManager> entity : autoTriggerMap.entrySet()){
                    if(entity.getValue().canUse(param, null)){
                        entity.getValue().execute(new TriggerActionContext(param, null, null, null));
                    }
                }
            }
        }

        //回写动作
        try {
            // Runs before the fill-back pass; a failure is logged and the fill-back triggers still
            // run.
            formTriggerManager.rollBack4FillBackTrigger(contentAll.getModuleId(), "fillBack");
        } catch (Exception e) {
            LOGGER.error(new StringBuilder("回写调试：").append(contentAll.getModuleId()).append("触发回写之前删除预提数据有问题").append(contentAll.getModuleId()).toString(), e);
        }

        // Read once, before the fill-back pass, and used for every fill-back trigger.
        FormTriggerBean.TriggerConditionState conditionState2 = (FormTriggerBean.TriggerConditionState) param.get(FormTriggerManager.TRIGGER_PARAM_conditionState);
        for (FormTriggerBean triggerBean : triggerList) {
            if (triggerBean.isFillBackSet() && triggerBean.isEnable()) {
                //监听回写触发
                addTriggerTempRecord(triggerBean, masterBean.getId(), records);

                // An enabled fill-back always runs. With a non-FlowSend state and an unmet flow condition, it
                // runs with a copy of param whose state is FlowSend, so the caller's map is not
                // altered.
                if (conditionState2 == FormTriggerBean.TriggerConditionState.FlowSend) {
                    triggerBean.doit(param);
                } else {
                    if (triggerBean.isMatchFlowCondition(masterBean, conditionState2)) {
                        triggerBean.doit(param);
                    } else {
                        //以流程发送状态执行回写触发
                        Map<String, Object> tempParam = new HashMap<String, Object>(param);
                        tempParam.put(FormTriggerManager.TRIGGER_PARAM_conditionState, FormTriggerBean.TriggerConditionState.FlowSend);
                        triggerBean.doit(tempParam);
                    }
                }
            }
            // This pass has no continue, so the cache is cleared after every trigger in it.
            FormUtil.removeThreadCalcCache();
        }

        for (FormTriggerBean triggerBean : triggerList) {
            if (triggerBean.isLinkageSet()) {
                // The continue here skips the cache clear at the end of the iteration.
                if (!triggerBean.isEnable()) {
                    LOGGER.info(new StringBuilder("触发/回写调试：").append(contentAll.getModuleId()).append("联动被禁用：").append(triggerBean.getName()).toString());
                    continue;
                } else {
                    LOGGER.info(new StringBuilder("开始条件判断：").append(triggerBean.getName()).toString());
                }

                try {
                    // If the key is absent, String.valueOf turns the null into the text "null",
                    // which is then passed to the condition check.
                    if (triggerBean.isMatchCondition(null, masterBean, String.valueOf(param.get("TRIGGER_PARAM_RIGTHSTR")))) {
                        triggerBean.doit(param);
                    }
                } catch (Exception e) {
                    // Unlike the first two passes, an exception from a linkage's condition or doit
                    // is logged and the next trigger still runs.
                    LOGGER.error("", e);
                }
            }
            FormUtil.removeThreadCalcCache();
        }
        // Uses the collection form of isNotEmpty, so the save call is made only when at least one
        // record was queued.
        if (Strings.isNotEmpty(records)) {
            formTriggerManager.doSaveOrUpdate(records);
        }
    }

    private void addTriggerTempRecord(FormTriggerBean triggerBean, Long dataId, List<FormTriggerRecord> records) throws BusinessException {
        // Returns without queuing when isInitFromRecord() is true, so such triggers never add a
        // second record.
        if (triggerBean.isInitFromRecord()) {
            return;
        }

        FormTriggerRecord record = new FormTriggerRecord();
        record.setNewId();
        // The creator is whatever AppContext.currentUserId() returns at this point, after the
        // event's user was placed in the thread context.
        record.setCreateId(AppContext.currentUserId());
        // The form id comes from the trigger's own form bean, not from the event's form.
        record.setFormId(triggerBean.getFormBean().getId());
        record.setFormMasterId(dataId);
        record.setFormSubdataId(null);
        record.setLastTriggerTime(DateUtil.currentDate());
        record.setTriggerActionId(null);
        record.setTriggerId(triggerBean.getId());
        // Each queued record starts in the TRIGGER state and keeps a snapshot of the trigger's
        // XML; the action, type and content fields stay null.
        record.setTriggerState(Enums.TriggerState.TRIGGER.getKey());
        record.setTriggerXml(triggerBean.getXmlString(4, true));
        record.setTriggerType(null);
        record.setTriggerContentId(null);
        record.setTriggerContentDesc(null);
        records.add(record);
    }

    public FormTriggerManager getFormTriggerManager() {
        return formTriggerManager;
    }

    public void setFormTriggerManager(FormTriggerManager formTriggerManager) {
        this.formTriggerManager = formTriggerManager;
    }
}
