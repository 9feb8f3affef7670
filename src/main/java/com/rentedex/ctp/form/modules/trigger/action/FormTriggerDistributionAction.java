/*
 * Runs a linkage "distribution" trigger: it reads the target form and template from the action's
 * parameters, groups the trigger data by sender member id, and writes that data into the target
 * form. execute checks the target, then doTriggerDistribution does two passes over a shared
 * senderMap. The update pass rewrites target records already linked through history records, and
 * removes each sender it handles from senderMap. The insert pass then builds one new target record
 * per remaining sender, or one per entry of that sender's sub map. Failures are reported through
 * sendErrorMsg instead of being thrown to the caller.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trigger action registered under the DISTRIBUTION trigger type key; its form log entries use the
 * LINKAGE_DISTRIBUTION operate type.
 */
public class FormTriggerDistributionAction extends FormTriggerAction4Linkage {
    private static final Log LOGGER = LogFactory.getLog(FormTriggerDistributionAction.class);

    public FormTriggerDistributionAction() {
	}

    @Override
    public String getId() {
        return Enums.TriggerType.DISTRIBUTION.getKey();
    }

    @Override
    protected Enums.FormLogOperateType getOperateType(){
        return Enums.FormLogOperateType.LINKAGE_DISTRIBUTION;
    }

    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        FormTriggerActionBean actionBean = context.getActionBean();
        // The form id parameter is stored as a String and parsed with Long.parseLong, so a missing
        // or non-numeric value throws NumberFormatException before any check runs.
        String formId = (String) actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
        FormBean toFormBean = cacheManager.getForm(Long.parseLong(formId));
        // toFormBean can still be null when passed to sendErrorMsg here, so the error path must
        // accept a null form.
        if (toFormBean == null || !cacheManager.isEnabled(toFormBean)) {
            sendErrorMsg("目标表不存在或者已被删除被停用"+formId, false, false, context, toFormBean, null);
		    return;
        }
        Long templateId = Long.parseLong((String)actionBean.getParam(FormTriggerBean.ParamType.TemplateId.getKey()));
        // The bind auth is looked up by the template id as a string; the name used in later
        // messages is the target form's name.
        FormBindAuthBean bindAuthBean = toFormBean.getBind().getFormBindAuthBean(templateId.toString());
        String templateName = toFormBean.getFormName();
        if (bindAuthBean == null) {
            sendErrorMsg("模板不存在，或者模板已经删除", false, false, context, toFormBean, templateName);
		    return;
        }

        // Keyed by sender member id; a null value means the sender has no sub-table data,
        // otherwise each inner entry leads to its own insert.
        Map<Long, Map<String, List<FormDataSubBean>>> senderMap = FormTriggerUtil.getTriggerSenderList(context);
        doTriggerDistribution(context, toFormBean, templateName, senderMap);
    }

    private void doTriggerDistribution(TriggerActionContext context, FormBean toFormBean, String templateName,
            Map<Long, Map<String, List<FormDataSubBean>>> senderMap) throws BusinessException {
        // The update pass runs only when history records exist; its failure is reported with the
        // flag set to true and does not stop the insert pass below.
        if (Strings.isNotEmpty(context.getRecord4History())) {
            try {
                transUpdateData(context, toFormBean, templateName, senderMap);
            }catch (Exception e){
                sendErrorMsg(e,context,true,toFormBean, templateName);
            }
        }

        // This must run after the update pass, which has already removed from senderMap every
        // sender whose target was updated or deliberately not regenerated.
        if (!senderMap.isEmpty()) {
            try {
                for (Map.Entry<Long, Map<String, List<FormDataSubBean>>> entry : senderMap.entrySet()) {
                    // 判断人是否存在
                    if(entry.getKey() == null || entry.getKey() == 0 || entry.getKey() == -1L){
                        LOGGER.warn("创建人为空，不执行！");
                        continue;
                    }
                    Map<String, List<FormDataSubBean>> subMap = entry.getValue();
                    if(subMap == null) {
                        transInsertData(context, toFormBean, templateName, entry.getKey(), null, null);
                    }  else {
                        // 处理子表触发数据，每行子表数据为一条主表数据，同创建人子表ID一致的触发数据，归并为一条
                        for (Map.Entry<String, List<FormDataSubBean>> et : subMap.entrySet()) {
                            transInsertData(context, toFormBean, templateName, entry.getKey(), et.getKey(), et.getValue());
                        }
                    }
                }
            } catch (Exception e) {
                // One exception ends the loop, so senders after the failing one get no record,
                // while records saved earlier stay.
                sendErrorMsg(e,context,false,toFormBean, templateName);
            }
        }

    }



    /**
     * 分发处理更新数据
     *
     * @param context
     * @param toFormBean
     * @param senderMap
     */
    private boolean transUpdateData(TriggerActionContext context, FormBean toFormBean,
                                 String templateName, Map<Long, Map<String, List<FormDataSubBean>>> senderMap)
            throws CloneNotSupportedException, BusinessException, SQLException {
        // Filled once and shared by every history record below, so each updated target receives
        // the same mapped values.
        TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
        FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo, null, null, true);
        List<FormTriggerRecord> records = context.getRecord4History();
        List<Long> memberIds = new ArrayList<>();
        try {
        for(FormTriggerRecord record : records){
            // Records that don't match the current source master data give a null vo and are
            // skipped.
            TriggerActionRecordVo recordVo = getRecordVo(context.getMasterBean(), record);
            if(recordVo == null){
                LOGGER.warn("执行分发更新时，没有相应的数据记录支持，停止更新数据！");
                continue;
            }
            FormDataMasterBean masterBean = super.getTargetMasterBean(context,recordVo, toFormBean , templateName);
            if(masterBean == null){
                // With regeneration off, a missing target means the data was deleted, so the
                // sender is removed from senderMap to stop the insert pass from creating it again;
                // with regeneration on, the sender stays and a new record is made.
                if(!context.getActionBean().isRegeneration()) {  //如果需要重新生成，不做处理就行了
                    // 设置了不重新生成，那么执行到这里一定是删除了数据,如果有跟查询条件相匹配，那么需要重新生成，那么就生成
                    if(senderMap.containsKey(recordVo.getMemberId())) {
                        memberIds.add(recordVo.getMemberId());
                    }
                    LOGGER.info("执行分发更新时，设置了删除数据不重新生成，数据不生成");
                }
            } else {
                // Only senders still in the current trigger result are updated; a linked target
                // whose sender no longer qualifies is left untouched and that sender is not
                // removed.
                if(senderMap.containsKey(recordVo.getMemberId())) {
                    memberIds.add(recordVo.getMemberId());  //如果触发对象人员信息保持一致，那么需要从待新建数据中剔除
                    FormTriggerUtil.addCurrentUser4TriggerAction(recordVo.getMemberId());
                    // The target record is locked only around its own update, and the finally
                    // releases the lock even when validation or saving throws.
                    super.checkLock(masterBean);
                    try {
                        transUpdateData(context, toFormBean, masterBean, resultVo, recordVo, templateName);
                    } finally {
                        super.unLock(masterBean);
                    }
                }
            }
        }
        } finally {
            // Removal runs in a finally block, so senders handled before an exception are still
            // kept out of the insert pass.
            for(Long memberId : memberIds){
                senderMap.remove(memberId);
            }
        }
        return false;
    }

    /**
     * 更新数据
     *
     * @param context
     * @param toFormBean
     * @param masterBean : 老数据
     * @param resultVo
     * @param recordVo
     * @return
     * @throws CloneNotSupportedException 
     */
    private boolean transUpdateData(TriggerActionContext context, FormBean toFormBean,
            FormDataMasterBean masterBean, TriggerActionFillDataResultVo resultVo,
            TriggerActionRecordVo recordVo, String templateName) throws SQLException, BusinessException, CloneNotSupportedException {
        // Steps run in order: attach the record link, overwrite main fields with the mapped
        // values, copy sub-table rows, fill empty rows and main-to-sub values, then pre-validation
        // processing.
        resultVo.addRecordVo(masterBean, recordVo);
        masterBean.addFieldValue(resultVo.getMasterMap());
        dealSub2SubDataCopy(context, resultVo, recordVo, masterBean, null, false);
        FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context,toFormBean, masterBean, resultVo, null, false);
        dealOtherInfoBeforeValidate(context, toFormBean, masterBean, null, resultVo, false);

        // The log text is taken after the new values are merged in but before validation and
        // saving.
        String logs = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_UPDATE, toFormBean);
        List<String> changeFieldList = new ArrayList<>();
        // A non-blank result is a rule failure message; changeFieldList collects the changed
        // fields for the follow-on trigger.
        String flag = validateData(toFormBean, masterBean, false, changeFieldList);
        if(Strings.isNotBlank(flag)){
            // On failure the method returns before the after-validation steps, the update log and
            // continueTrigger, so no further triggers fire for this record.
            super.sendErrorMsg4Rule(flag, true, true, context, toFormBean,templateName);
            return false;
        }
        dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);

        if(recordVo != null) {
            saveUpdateLog(recordVo.findRecord(), recordVo, masterBean, context, toFormBean, logs);
        }
        continueTrigger(masterBean, toFormBean, context, changeFieldList);
        return true;
    }


    /**
     * 处理插入操作
     *
     * @param context
     * @param toFormBean
     * @param sender
     */
    private boolean transInsertData(TriggerActionContext context, FormBean toFormBean ,
                                 String templateName, Long sender ,String subTableName,
                                 List<FormDataSubBean> subBeanList)
            throws CloneNotSupportedException, BusinessException, SQLException {
        FormTriggerActionBean actionBean = context.getActionBean();

    	Long templateId = Long.parseLong((String)actionBean.getParam(FormTriggerBean.ParamType.TemplateId.getKey()));
        FormAuthViewBean authViewBean = FormTriggerUtil.getFormAuth4UnflowTemplate(
                toFormBean,templateId, Enums.FormAuthorizationType.add, FormBindAuthBean.AuthName.ADD);
        // A new record is created only when the template grants add permission; otherwise the
        // sender is skipped with an error message.
        if(authViewBean == null){
            super.sendErrorMsg("分发模板没有新建权限", true, false, context, toFormBean, templateName);
            return false;
        }
        // The sender is registered as the current user for the trigger action before the data is
        // built.
        FormTriggerUtil.addCurrentUser4TriggerAction(sender);
        TriggerActionFillDataResultVo resultVo= new TriggerActionFillDataResultVo();
        List<FormDataMasterBean> masterBeans = getFormDataMasterBeanList(context,toFormBean, authViewBean, sender,
                resultVo);

        // All built records are validated as a group before any of them is saved.
        String flag = validateData(context,toFormBean,masterBeans);
        if(Strings.isNotBlank(flag)){
            super.sendErrorMsg4Rule(flag, true, false, context, toFormBean,templateName);
            return false;
        }
        for(FormDataMasterBean masterBean : masterBeans){
            dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
            // Saved with the sender as creator and the configured template id.
            dataManager.saveDataAndContent(toFormBean,masterBean,sender,templateId, "");
            TriggerActionRecordVo recordVo = resultVo.getRecordVo(context.getMasterBean(), masterBean);
            LOGGER.info("联动更新执行结果json："+recordVo.toJSON());
            // A record vo that already carries a history record gets an update log; otherwise a
            // new link log is written under the new record's id.
            FormTriggerRecord record = recordVo.findRecord();
            if(record != null) {
                saveUpdateLog(record, recordVo, masterBean, context, toFormBean, "");
            } else {
                saveNewLog(masterBean.getId(), recordVo, masterBean, context, toFormBean);
            }
            continueTrigger(masterBean, toFormBean, context);
        }
        return true;
    }

    /**
     * 获取需要新建模板的主表beanList
     *
     * @param context
     * @param toFormBean
     * @param authViewBean
     * @param sender
     * @return
     * @throws CloneNotSupportedException
     * @throws SQLException 
     * @throws BusinessException 
     */
    private List<FormDataMasterBean> getFormDataMasterBeanList(TriggerActionContext context,
            FormBean toFormBean, FormAuthViewBean authViewBean, Long sender,
            TriggerActionFillDataResultVo resultVo) throws CloneNotSupportedException, SQLException, BusinessException {
        // The mapped values are rebuilt for each sender, because transInsertData creates a fresh
        // resultVo for every call.
        FormTriggerUtil.fillTriggerDataCopy(context,toFormBean, resultVo, null, null, true);
        // Copied so that the sender and state fields below do not change the map held by resultVo.
        Map<String,Object> valueMap = new HashMap<>(resultVo.getMasterMap());
        valueMap.put(Enums.MasterTableField.start_member_id.getKey(), sender);
        valueMap.put(Enums.MasterTableField.modify_member_id.getKey(), sender);
        valueMap.put(Enums.MasterTableField.start_date.getKey(), DateUtil.currentTimestamp());
        // New records start in the FLOW_UNAUDITED state, with the sender as both creator and
        // modifier.
        valueMap.put(Enums.MasterTableField.state.getKey(), Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey());

        List<FormDataMasterBean> masterBeans = new ArrayList<>();
        // Exactly one master bean is built, so the list returned always holds a single record.
        FormDataMasterBean dataMasterBean = new FormDataMasterBean(authViewBean,
                toFormBean.getMasterTableBean(),new boolean[] {true});
        //目标主表数据刷新默认值
        dataMasterBean.refreshByAllDefaultValue(authViewBean,true,(List)dataMasterBean.getExtraAttr("changedFields"));
        // Mapped values are applied after the default values are refreshed, so a mapped field
        // replaces its default.
        dataMasterBean.addFieldValue(valueMap);
        masterBeans.add(dataMasterBean);
        // The main-to-main link is recorded first, because the getRecordVo call on the next line
        // looks it up for the sub-table copy.
        resultVo.addMain2MainRecord(context.getMasterBean(), dataMasterBean);
        dealSub2SubDataCopy(context, resultVo, resultVo.getRecordVo(context.getMasterBean(), dataMasterBean),
                dataMasterBean, authViewBean, true);
        FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, dataMasterBean, resultVo, authViewBean, true);
        FormTriggerUtil.procDefaultValue4TriggerSerialNumber(toFormBean,dataMasterBean,authViewBean);
        dataMasterBean.putExtraAttr("needProduceValue","true");
        dealOtherInfoBeforeValidate(context, toFormBean, dataMasterBean, authViewBean, resultVo, true);
        return masterBeans;
    }
    

    /**
     * Returns null for every input, so this action adds no pre-check message.
     */
    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        return null;
    }
}
