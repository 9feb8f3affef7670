/*
 * Runs the "update other bills" trigger action: when the trigger fires on the current record, it
 * finds other records of the same form that match the target bill's condition and writes computed
 * values into them. execute runs the parent's pre-check, then doTriggerExecute filters the current
 * record's repeat-table rows and selects target masters with filterUpdatedMasterBean. If locator
 * fields are configured, it narrows each target's repeat rows with filterUpdatedSubBean. It then
 * fills a result object per target through the parent's fillTriggerResultVo and saves each target
 * through saveOrUpdateBill. getCopyFieldValue supplies per-field values, pairing target and source
 * repeat rows by the same locator field names.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.util.Enums.FormLogOperateType;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 更新其他单据
 *
 */
public class FormTriggerBillOuterAction extends FormTriggerAutoUpdateAction {
    private static final Log LOGGER = LogFactory.getLog(FormTriggerBillOuterAction.class);

    @Override
    public String getId() {
        // Key that identifies this action type among trigger actions.
        return "billOuter";
    }

    @Override
    public final void execute(TriggerActionContext context) throws BusinessException {
        FormBean formBean = context.getFormBean();
        // A non-empty message from the parent's check means the action must not run, so it is
        // reported as an error and nothing is updated.
        String msg = super.beforeExecuteCheck(formBean);
        if(!StringUtil.checkNull(msg)) {
            this.sendErrorMsg(msg, formBean, context.getMasterBean());
            return;
        }
        try {
            // Any exception from the update, including a non-numeric target bill id failing
            // Long.parseLong, is turned into an error log here rather than propagating to the
            // trigger engine.
            doTriggerExecute(context, formBean);
        } catch(Exception e) {
            sendErrorMsg(e, formBean, context.getMasterBean());
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected final void doTriggerExecute(TriggerActionContext context, FormBean formBean) throws Exception {
        // Prefix added to this action's log and error messages so they can be told apart from
        // other actions.
        String msgFlex = "[更新其他单据]";
        FormTriggerActionBean actionBean = context.getActionBean();
        //当前单据
        FormDataMasterBean nowMasterBean = context.getMasterBean();
        //获取条件

        Object [] objs = context.getTriggerBean().getConditionAndSubData(nowMasterBean);
        // Index 2 of the array from getConditionAndSubData is the name of the repeat table the
        // trigger condition refers to; it tells the filter below which table's rows the condition
        // applies to.
        String conditionSubTableName = (String)objs[2];

        //源表单重复表明细
        Map<String, List<FormDataSubBean>> nowSubTables = new HashMap<String, List<FormDataSubBean>>();

        Map<String, List<FormDataSubBean>> nowSubTMaps = nowMasterBean.getSubTables();
        if(nowSubTMaps!=null && !nowSubTMaps.isEmpty()){
            Iterator<Map.Entry<String, List<FormDataSubBean>>> it = nowSubTMaps.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, List<FormDataSubBean>> subTable = it.next();
                String subName = subTable.getKey();
                List<FormDataSubBean> subDataList = subTable.getValue();

                // Only current rows that pass the trigger's data and time conditions are kept, so
                // every later step (row matching and value copying) sees just the qualifying
                // source rows.
                List<FormDataSubBean> conditonSubBeans =
                        FormTriggerUtil.filterSubBeansByDataConditionAndTimeCondition(context, subDataList, subName, conditionSubTableName);

                subDataList = conditonSubBeans;

                nowSubTables.put(subTable.getKey(), subDataList);
            }
        }
        //目标单据
        String targetBillId = String.valueOf(actionBean.getParam(FormTriggerBean.ParamType.TargetBill.getKey()));
        if(StringUtil.checkNull(targetBillId)) {
            this.sendErrorMsg(msgFlex + "没有符合条件的目标单据！", formBean, context.getMasterBean());
            return;
        }
        // The target bill id selects the formula bean whose condition decides which records get
        // updated; a null result there leads to an empty map below.
        FormFormulaBean targetBill = actionBean.getFormTriggerBean().getFormula(Long.parseLong(targetBillId));
        /****************************  业务逻辑处理 S  ***************************/
        //更新的数据 Map<数据id, 主表数据>
        Map<Long, FormDataMasterBean> masterBeanMap = this.filterUpdatedMasterBean(context, formBean, targetBill);
        // No matching record other than the current one means there is nothing to update, which is
        // reported as an error instead of silently succeeding.
        if(masterBeanMap.isEmpty()) {
            this.sendErrorMsg(msgFlex + "没有符合条件的目标单据！", formBean, context.getMasterBean());
            return;
        }
        //重复表定位的字段
        String targetSub = (String)actionBean.getParam(FormTriggerBean.ParamType.TargetSub.getKey());

        //更新的重复表的数据Map<数据id, Map<重复表表名, List<重复表数据>>>
        Map<Long, Map<String, List<FormDataSubBean>>> newSubBeanMap = new HashMap<Long, Map<String,List<FormDataSubBean>>>();
        //重复表定位的字段名
        String[] fieldNames = new String[0];
        // Without locator fields newSubBeanMap stays empty and fieldNames stays a zero-length
        // array, so later steps receive null repeat tables for every target.
        if(StringUtil.checkNull(targetSub)) {
            LOGGER.info(msgFlex + "没有进行重复行定位，没有符合条件的重复表数据!");
        } else {
            // Locator field names are resolved once here and passed on to fillTriggerResultVo, so
            // getCopyFieldValue matches rows on the same fields as filterUpdatedSubBean.
            fieldNames = this.getTargetSubField(formBean, targetSub);
            for(Entry<Long, FormDataMasterBean> entity : masterBeanMap.entrySet()) {
                FormDataMasterBean masterBean = entity.getValue();
                Map<String, List<FormDataSubBean>> subTables = masterBean.getSubTables();
                Map<String, List<FormDataSubBean>> newSubTables = new HashMap<String, List<FormDataSubBean>>();
                for(Entry<String, List<FormDataSubBean>> subTable : subTables.entrySet()) {
                    List<FormDataSubBean> subDataList = subTable.getValue();
                    List<FormDataSubBean> nowSubBeanList = nowSubTables.get(subTable.getKey());
                    // Each target repeat table is cut down to the rows that match some qualifying
                    // current row of the same table name.
                    subDataList = this.filterUpdatedSubBean(formBean, targetSub, subDataList, nowSubBeanList);
                    newSubTables.put(subTable.getKey(), subDataList);
                }
                newSubBeanMap.put(entity.getKey(), newSubTables);
            }
        }
        //目标单据对应数据
        Map<Long, TriggerActionFillDataResultVo> masterMaps = new HashMap<Long, TriggerActionFillDataResultVo>();
        for(Entry<Long, FormDataMasterBean> entity : masterBeanMap.entrySet()) {
            TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
            FormDataMasterBean tMasterBean = entity.getValue();
            Map<String, List<FormDataSubBean>> tSubTables = newSubBeanMap.get(entity.getKey());
            // Builds the values to write into one target; the result object collects master and
            // repeat-table changes keyed by field.
            super.fillTriggerResultVo(context, formBean, tMasterBean, tSubTables, nowSubTables, FormLogOperateType.BILLOUTER, resultVo, fieldNames, null);
            masterMaps.put(entity.getKey(), resultVo);
        }
        /****************************  业务逻辑处理 E  ***************************/
        try {
            //目标单据保存和更新
            for(Entry<Long, FormDataMasterBean> entity : masterBeanMap.entrySet()) {
                // Saves targets one after another; an exception escaping any save ends the loop
                // and records a single failure log against the current record instead of being
                // thrown.
                this.saveOrUpdateBill(context, formBean, entity.getValue(), newSubBeanMap.get(entity.getKey()), masterMaps.get(entity.getKey()), null);
            }
        } catch(Exception e) {
            saveOperateLog("自动更新失败!", formBean, nowMasterBean, FormLogOperateType.BILLOUTER);
        }
    }

    /**
     * 过滤需要更新数据的主表数据
     * @param context
     * @param formBean
     * @param targetBill
     * @throws BusinessException
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
    private Map<Long, FormDataMasterBean> filterUpdatedMasterBean(TriggerActionContext context, FormBean formBean, FormFormulaBean targetBill) throws BusinessException, SQLException{
        FormDataMasterBean nowMasterBean = context.getMasterBean();
        if(targetBill==null){
            return new HashMap<Long, FormDataMasterBean>();
        }
        StringBuilder whereSb = new StringBuilder("");

        // Index 0 of the returned array is the where-clause text of the target bill's condition,
        // evaluated against the current record's row data, and index 1 holds its bind parameters.
        Object [] o = FormUtil.preDealFlowCondition(formBean, nowMasterBean.getRowData(), targetBill, false, false, true);
        @SuppressWarnings("unchecked")
		List<Object> param = (List<Object>)o[1];
        String sql = String.valueOf(o[0]);
        // An empty condition leaves the where text empty; otherwise it is wrapped in parentheses
        // before the further rewrites below.
        if(!StringUtil.checkNull(sql)){
        	whereSb.append("(").append(sql).append(")");
        }
        sql = FormUtil.changeAndAddNullWhereSql(whereSb.toString());

        sql = FormUtil.changeEnumFieldsCompare(formBean, sql);
        sql = FormulaUtil.procReplaceNull(sql);

        LOGGER.info("==============过滤主表数据sql========="+"whereSQL======="+sql);
        LOGGER.info("==============过滤主表数据sql========="+"paramSQL======="+param);

        // Only ids are selected from the current form's master table; each row is then loaded in
        // full below.
        List<Map> result = formManager.getFormDataDAO().selectFormDataByTableBean(formBean.getMasterTableBean(), null,
                new String[] {"id"}, sql, param);

        Map<Long, FormDataMasterBean> masterBeanMap = new HashMap<Long, FormDataMasterBean>();

        // Records are keyed by id and the first occurrence wins, so duplicate ids in the result
        // give one target each.
        for(Map map : result){
        	FormDataMasterBean masterData = formManager.getDataMasterBeanById(Long.valueOf(String.valueOf(map.get("id"))), formBean, null);

        	//如果是当前表单的数据，不作任何操作
            if(masterData.getId().equals(nowMasterBean.getId())) {
                LOGGER.info("[更新其他单据]当前单据不进行更新其他单据！");
                continue;
            }
            if(!masterBeanMap.containsKey(masterData.getId())) {
                masterBeanMap.put(masterData.getId(), masterData);
            }
        }

        return masterBeanMap;
    }

    /**
     * 过滤需要更新的子表数据
     * @param formBean
     * @param targetSub
     * @param subDataList
     * @param nowSubBeanList
     * @return
     */
    private List<FormDataSubBean> filterUpdatedSubBean(FormBean formBean, String targetSub, List<FormDataSubBean> subDataList, List<FormDataSubBean> nowSubBeanList)  throws BusinessException{
        // The locator text is resolved again into field names, the same way doTriggerExecute does.
        String[] fieldNameArr = this.getTargetSubField(formBean, targetSub);

        List<FormDataSubBean> resultList = new ArrayList<FormDataSubBean>();
        Map<Long, FormDataSubBean> tempMap = new LinkedHashMap<Long, FormDataSubBean>();
        // A target row is kept when at least one current row agrees with it on every locator
        // field, where two nulls count as equal. Example: locator field code, target rows A and B,
        // current row B gives only B. With no locator names the inner check stays true, so every
        // target row is kept whenever there is any current row.
        for(FormDataSubBean subBean : subDataList) {
            for(FormDataSubBean ss:nowSubBeanList){
                boolean flag = true;
                for(String ff:fieldNameArr){
                    Object obj1 = subBean.getFieldValue(ff);
                    Object obj2 = ss.getFieldValue(ff);
                    if((obj1==null && obj2==null) ||
                            ((obj1!=null && obj2!=null) && obj1.equals(obj2))) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
                if(flag) {
                    // The linked map keeps target rows in their original order and adds each row
                    // id only once, however many current rows match it.
                    if(!tempMap.containsKey(subBean.getId())) {
                        tempMap.put(subBean.getId(), subBean);
                    }
                }
            }
        }
        if(!tempMap.isEmpty()) {
            for(Entry<Long, FormDataSubBean> map : tempMap.entrySet()) {
                resultList.add(map.getValue());
            }
        }

        return resultList;
    }

    private String[] getTargetSubField(FormBean formBean, String targetSub) {
        LOGGER.info("重复行定位: " + targetSub);
        // The locator setting is a comma-separated list of field display names.
        String[] fieldDisplay = targetSub.split("\\,");
        String[] fieldNameArr = new String[fieldDisplay.length];
        for(int i=0 ; i<fieldDisplay.length ; i++) {
            FormFieldBean subFieldBean = formBean.getFieldBeanByDisplay(fieldDisplay[i]);
            // The array keeps its full length, so a display name with no field leaves a null at
            // that index; the error is logged and the remaining names are still resolved.
            if(subFieldBean==null){
                LOGGER.error("[更新其他单据]重复行定位字段 " + fieldDisplay[i] + " 未找到！\r\n");
                continue;
            }
            fieldNameArr[i] = subFieldBean.getName();
        }
        return fieldNameArr;
    }

    /**
     * Supplies the value for one target field from one source field. A master source field yields
     * a single value. A repeat-table source field yields a map from target row id to value, built
     * from the target rows in tSubTables for the target field's own table.
     */
    @Override
    protected final Object getCopyFieldValue(FormDataMasterBean sourceMaster, Map<String, List<FormDataSubBean>> tSubTables, Map<String, List<FormDataSubBean>> sSubTables, FormFieldBean tFieldBean, FormFieldBean sFieldBean, boolean nowFlag, String[] fieldNames, TriggerActionFillDataResultVo resultVo, Map<Long, FormDataSubBean> formSubmap) throws BusinessException{
        String tFieldName = tFieldBean.getName();
        String sourceField = sFieldBean.getName();

        Object resultValue = null;
        //如果是主表的值
        if(sFieldBean.isMasterField()) {
            resultValue = this.fillOtherFieldInfo(sFieldBean, sourceMaster.getFieldValue(sourceField), tFieldName, resultVo, sourceMaster.getId(), null, null);
            LOGGER.info("重复表字段：" + tFieldBean.getName() + "--" + tFieldBean.getDisplay() + " 被更新的值为：" + resultValue + "，更新算式：" + sFieldBean.getName() + "--" + sFieldBean.getDisplay());
        } else {
            List<FormDataSubBean> subDataList = tSubTables.get(tFieldBean.getOwnerTableName());

            Map<Long, Object> sMap = new HashMap<Long, Object>();
            for(FormDataSubBean subBean : subDataList) {
                // With nowFlag set, each target row takes its value from a source row of the
                // current record matched on all locator fields; when several source rows match,
                // the last one found is used.
                if(nowFlag){
                    FormDataSubBean tempBean = null;

                    List<FormDataSubBean> sourceDataList = sSubTables.get(sFieldBean.getOwnerTableName());
                    for(FormDataSubBean sourceSub : sourceDataList) {
                        boolean flag = true;
                        for(String fn:fieldNames){
                            Object obj1 = subBean.getFieldValue(fn);
                            Object obj2 = sourceSub.getFieldValue(fn);
                            if((obj1 != null || obj2 != null) && !(obj1 != null && obj2 != null && obj1.equals(obj2))) {
                                flag = false;
                                break;
                            }
                        }
                        if(flag) {
                            tempBean = sourceSub;
                        }
                    }
                    // Target rows with no matching source row get no entry in the map, so they are
                    // left out of the value map.
                    if(tempBean!=null){
                        if(!sMap.containsKey(subBean.getId())) {
                            Object resultValue1 = this.fillOtherFieldInfo(sFieldBean, tempBean.getFieldValue(sourceField), tFieldName, resultVo, sourceMaster.getId(), subBean, null);
                            sMap.put(subBean.getId(), resultValue1);
                            LOGGER.info("重复表字段：" + tFieldBean.getName() + "--" + tFieldBean.getDisplay() + " 被更新的值为：" + resultValue1 + "，更新算式：" + sFieldBean.getName() + "--" + sFieldBean.getDisplay());
                        }
                    }
                }else{
                    if(!sMap.containsKey(subBean.getId())) {
                        Object resultValue1 = this.fillOtherFieldInfo(sFieldBean, subBean.getFieldValue(sourceField), tFieldName, resultVo, sourceMaster.getId(), subBean, null);
                        sMap.put(subBean.getId(), resultValue1);
                        LOGGER.info("重复表字段：" + tFieldBean.getName() + "--" + tFieldBean.getDisplay() + " 被更新的值为：" + resultValue1 + "，更新算式：" + sFieldBean.getName() + "--" + sFieldBean.getDisplay());
                    }
                }
            }
            resultValue = sMap;
        }
        return resultValue;
    }

    /**
     * Writes one target record from its filled result object; failures are logged and reported
     * against the current record instead of being thrown, so the caller's loop keeps going.
     */
    @Override
    protected final void saveOrUpdateBill(TriggerActionContext context, FormBean formBean, FormDataMasterBean masterBean, Map<String, List<FormDataSubBean>> subTables, TriggerActionFillDataResultVo resultVo, Map<Long, FormDataSubBean> formSubmap) throws BusinessException {
    	Map<String, Object> masterMap = resultVo.getMasterMap();
    	Map<String, Map<String, Object>> subMap = resultVo.getSubMap();
        //更新单据
        try {
        	/****************************  保存流程 S  ***************************/
            //如果计算字段得到的值数据值没有改变，则不更新目标单据
            if(masterMap.isEmpty() && subMap.isEmpty()) {
                saveOperateLog("[更新其他单据]成功(未修改任何值)", formBean, masterBean, FormLogOperateType.BILLOUTER);
                saveOperateLog("自动更新成功！", formBean, context.getMasterBean(), FormLogOperateType.BILLOUTER);
                return;
            }
            StringBuilder msg = new StringBuilder();
            //目标单据填充源表单
            msg.append(updateDataBeanValue(formBean, masterBean, resultVo, subTables));

            //表单数据
            boolean success = this.fillAndSaveData(context, formBean, masterBean, resultVo, FormLogOperateType.BILLOUTER);
            if(success) {
            	//操作日志
            	saveOperateLog("自动更新成功！", formBean, context.getMasterBean(), FormLogOperateType.BILLOUTER);
            	LOGGER.info("[更新其他单据]" + msg.toString());
            }
            /****************************  保存流程 E  ***************************/
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            sendErrorMsg(e, formBean, context.getMasterBean(), FormLogOperateType.BILLOUTER);
        }
    }

    /**
     * 记录自动更新异常日志
     * @param e
     * @param formBean
     * @param masterBean
     * @throws BusinessException
     */
    private void sendErrorMsg(Exception e, FormBean formBean, FormDataMasterBean masterBean) throws BusinessException {
        // Convenience form that always logs under the update-other-bills operation type.
        this.sendErrorMsg(e, formBean, masterBean, FormLogOperateType.BILLOUTER);
    }

    /**
     * 记录自动更新异常日志
     * @param msg
     * @param formBean
     * @param masterBean
     * @throws BusinessException
     */
    private void sendErrorMsg(String msg, FormBean formBean, FormDataMasterBean masterBean) throws BusinessException {
        this.sendErrorMsg(msg, formBean, masterBean, FormLogOperateType.BILLOUTER);
    }

    /**
     * This action has no pre-check; a null result means nothing to report.
     */
    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        return null;
    }
}
