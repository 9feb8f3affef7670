/*
 * Carries out the fill-back trigger action. When a source form record fires the trigger, it finds
 * the matching records in a target form and writes formula results or copied field values into
 * them. It can also run a pre-write (withholding) pass that adds amounts into the target's
 * pre-write fields. preExecute collects the targets and parks them in the thread context under
 * keys built from the source master id. execute picks them up, locks them and runs
 * doTriggerExecute, which calls fillData, dealData and doSaveData for each target.
 * doPreCheckExecute drives the pre-write path through doPreWihholding, preWithholding and
 * dealPreHolding. Several thread-context keys (isRollBackSuccess, DATA_MSG,
 * targetBeanFunctionGroovyMap, the target-map keys and the modified-field lists) carry state
 * between these calls, so they must run on one thread in this order.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.FormWithHoldingDAO;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.log.FormSingLogUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 回写触发子类
 */
public class FormTriggerFillBackAction extends FormTriggerActionTypeManager {
    /**
     * One logger per action instance; every method in the class writes its diagnostics here.
     */
    private final Log LOGGER = CtpLogFactory.getLog(FormTriggerFillBackAction.class);

    /**
     * The id reported is the key of the CALCULATE trigger type, not a separate fill-back key.
     */
    @Override
    public String getId() {
        return Enums.TriggerType.CALCULATE.getKey();
    }

    /**
     * Pre-check for the pre-write path. It resolves the target form, requires that form to have
     * pre-write fields, and collects the target records. It refuses to go on if any target is
     * locked. Otherwise it locks every target, rolls back this source's earlier withholding,
     * publishes the rollback outcome and runs the pre-write. It returns an explanatory message
     * when it stops early and the empty string otherwise. Exceptions are only logged, so callers
     * never see them.
     */
    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        Map<Long, FormDataMasterBean> beanMap = null;
        String msg = "";
        boolean lockFlag = false;
        try {
            // The context is built without a trigger event; only the params, the action and the
            // trigger bean feed it here.
            TriggerActionContext context = new TriggerActionContext(param, actionBean, triggerBean, null);
            super.init();
            // String.valueOf turns a missing title into the text "null" instead of failing.
            context.setTitle(String.valueOf(param.get("TRIGGER_PARAM_TITLE")));
            FormTriggerConditionBean formConditionBean = context.getFormConditionBean();
            // The condition parameter holds the target form id as a decimal string. A non-numeric
            // value throws here, is caught below, and leaves the returned message empty.
            FormBean toFormBean = cacheManager.getForm(Long.parseLong(formConditionBean.getParam()));
            // A missing or disabled target form is logged only; the empty return tells the caller
            // that nothing needs to be shown.
            if (toFormBean == null || !toFormBean.isEnabled()) {
                LOGGER.error("找不到目标表单或者目标表单不可用，不执行预执行！" + formConditionBean.getParam());
                return msg;
            }
            List<FormFieldBean> prepareWriteList = toFormBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.PREPAREWRITE);// 预写字段
            // Without pre-write fields there is nothing to withhold. The failure is recorded with
            // needSendMsg false, so only the log is written, and the reason is returned to the
            // caller.
            if (Strings.isEmpty(prepareWriteList)) {
                sendErrorMsg("回写设置进行预提控制，但目标表单没有预写字段", false, context, toFormBean);
                return "名称为 " + triggerBean.getName() + " 底表 " + toFormBean.getFormName() + " 没有预写字段，不执行预提";
            }
            // Insertion order is kept so that the lock check, the locking, the rollback and the
            // pre-write all visit the targets in the order they were found.
            beanMap = new LinkedHashMap<Long, FormDataMasterBean>();
            Map<Long, Map<Long, List<Long>>> subBeanMap = new HashMap<Long, Map<Long, List<Long>>>();
            Map<String, FormTableBean> subTableMap = new HashMap<String, FormTableBean>();
            // Passing isPre as true makes data-matching problems pile up in the DATA_MSG thread
            // value instead of being sent as messages right away.
            getTargetDataMap(context, toFormBean, beanMap, subBeanMap, subTableMap, true);// 获取到的值
            if (!beanMap.isEmpty()) {
                // 判断是否已经被锁
                boolean hasLocked = false;
                long masterId = 0;
                // All targets are checked before any lock is taken, so a single locked record
                // stops the whole pre-write with no partial locking. masterId keeps the first
                // locked id for the log.
                for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {
                    Lock lock = formManager.getLock(entity.getKey());
                    if (lock != null) {
                        hasLocked = true;
                        masterId = entity.getKey();
                        break;
                    }
                }
                if (hasLocked) {
                    LOGGER.error("名称为 " + triggerBean.getName() + " 底表" + toFormBean.getFormName() + " 数据被锁 " + masterId
                            + ",不执行预写");
                    // This failure is flagged as a withholding failure, which selects the
                    // pre-write wording and process-log source in sendErrorMsg.
                    sendErrorMsg("目标表数据被锁", true, context, toFormBean, true);
                    return "名称为 " + triggerBean.getName() + " 底表 " + toFormBean.getFormName() + " 数据被锁";
                }
                // lockFlag is set only after every checkLock call has returned, and it alone
                // decides whether the finally block unlocks.
                for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {
                    checkLock(entity.getValue());
                }
                lockFlag = true;
                // The outcome is "-1", "0" or "1". dealPreHolding reads it back from the thread
                // context, and only "0" makes it roll back each target before saving new
                // withholding.
                String isRollBackSuccess = rollBack4FillBackTrigger(context, toFormBean, beanMap, true);
                AppContext.putThreadContext("isRollBackSuccess", isRollBackSuccess);
                msg = doPreWihholding(context, toFormBean, beanMap, subBeanMap, subTableMap);
            } else {
                LOGGER.error("名称为 " + triggerBean.getName() + " 的回写未匹配到目标数据，请检查");
                return "名称为 " + triggerBean.getName() + " 的回写未匹配到目标数据，请检查";
            }
        } catch (Exception e) {
            LOGGER.error(triggerBean.getName() + "预执行回写时异常：", e);
        } finally {
            // Targets are unlocked on every exit once they were locked, including when the
            // pre-write threw.
            if (beanMap != null && !beanMap.isEmpty() && lockFlag) {
                for (Entry<Long, FormDataMasterBean> et : beanMap.entrySet()) {
                    unLock(et.getValue());
                }
            }
        }
        return msg;
    }

    /**
     * 判断数据是否应该回退
     *
     * @throws BusinessException
     * @throws SQLException
     */
    private String rollBack4FillBackTrigger(TriggerActionContext context, FormBean toFormBean, Map<Long, FormDataMasterBean> beanMap,
                                            boolean preCheck) throws BusinessException, SQLException {
        // Reads this source record's trigger-content description and rolls back the records it
        // names. The return is "-1" when no description exists, "1" when ids were parsed and
        // rolled back, and "0" when a description exists but holds no usable entry. Example:
        // "101_-1|101_205|" yields the entries "101_-1" and "101_205", so oldTargetIds becomes
        // "101_-1,101_205," and the rollback list becomes [101, 101, 205].
        String result = "";
        FormDataMasterBean masterBean = context.getMasterBean();
        String oldTargetIds = "";
        // The description is kept on the trigger bean under an attribute name suffixed with the
        // source master id, so each source record has its own list.
        Object obj = context.getTriggerBean().getExtraAttr("TRIGGER_PARAM_TRIGGER_CONTENT_DESC_" + masterBean.getId());
        String triggerDesc = (obj == null ? "" : String.valueOf(obj));
        if ("".equals(triggerDesc)) {
            result = "-1";
        } else {
            LOGGER.info("desc1 : " + triggerDesc);
            String[] tempArr = triggerDesc.split("\\|");
            for (String desc : tempArr) {
                // Wrapping both sides in commas makes this an exact-token duplicate check. With
                // oldTargetIds "11_2,", the entry "1_2" is not mistaken for a duplicate because
                // ",1_2," does not occur in ",11_2,".
                if (Strings.isNotBlank(desc) && desc.contains("_") && !("," + oldTargetIds).contains("," + desc + ",")) {
                    oldTargetIds += desc + ",";
                }
            }
        }
        if (!"".equals(oldTargetIds)) {
            LOGGER.info("desc2 : " + oldTargetIds);
            String[] recordIdDescArr = oldTargetIds.split(",");
            List<Long> recordIdList = new ArrayList<Long>();
            for (String recordIdDesc : recordIdDescArr) {
                // A second part of -1 marks a master-only entry, so only the master id is rolled
                // back. Otherwise both the master id and the sub-row id are added.
                if ("-1".equals(recordIdDesc.split("_")[1])) {
                    recordIdList.add(Long.valueOf(recordIdDesc.split("_")[0]));
                } else {
                    recordIdList.add(Long.valueOf(recordIdDesc.split("_")[0]));
                    recordIdList.add(Long.valueOf(recordIdDesc.split("_")[1]));
                }
            }
            triggerManager.rollBack4FillBackTrigger(masterBean.getId(), recordIdList, toFormBean, beanMap);
            result = "1";
        } else if ("".equals(result)) {
            result = "0";
        }
        return result;
    }

    /**
     * Runs the pre-write for every collected target. Each target master is cloned as a baseline
     * first. preWithholding then runs once for a master-only target, or once for each pairing of a
     * source sub row with a target row. A trigger record keyed "masterId_recordId" is registered
     * for each run. Then dealData saves the target in withholding mode. The first failing target
     * rolls back its withholding and stops the loop, and trigger records are persisted only when
     * every target succeeded. The result is always the empty string; exceptions are only logged.
     */
    private String doPreWihholding(TriggerActionContext context, FormBean toFormBean, Map<Long, FormDataMasterBean> beanMap,
                                   Map<Long, Map<Long, List<Long>>> subBeanMap, Map<String, FormTableBean> subTableMap)
            throws BusinessException, SQLException, CloneNotSupportedException {
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTableBean targetSubTable = subTableMap.get("targetSubTable");// 目标主表子表集合
        FormTableBean sourceSubTable = subTableMap.get("sourceSubTable");// 源主表子表集合
        String srcSubTableName = "";
        if (sourceSubTable != null) {
            srcSubTableName = sourceSubTable.getTableName();
        }
        try {
            boolean isAllSuccess = true;
            for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {// 根据目标主键遍历所有目标数据主表
                TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
                List<String> changeField = new ArrayList<String>();
                Map<Long, List<Long>> temp = subBeanMap.get(entity.getKey());// 获取到目标主表和源子表的对应关系
                List<Long> recordIdList = new ArrayList<Long>();
                List<String> copyFieldList = new ArrayList<String>();
                // The clone is the before-image that dealData compares against when it builds the
                // change log.
                FormDataMasterBean oldTargetBean = (FormDataMasterBean) entity.getValue().clone();
                if (temp == null || Strings.isEmpty(temp.values())) {// 如果对应的源表子表为空
                    // With no source-to-target row mapping, only the master is involved: the
                    // target sub row and source sub row are null, and isFirst is true.
                    copyFieldList = preWithholding(context, toFormBean, entity.getValue(), null, null, resultVo, changeField, true);
                    // The "_-1" suffix is the same master-only marker that
                    // rollBack4FillBackTrigger parses out of the trigger description.
                    formApi4Cap3.getNewRecord(context, entity.getKey(), entity.getKey().toString() + "_-1",
                            Enums.TriggerState.TRIGGER, 0L);
                    recordIdList.add(entity.getKey());
                } else {// 如果目标主表和源子表对应关系存在
                    // i counts source rows, so isFirst is true for every target row paired with
                    // the first source row and false afterwards. This lets master-target formulas
                    // without source sub fields run once per target.
                    int i = 0;
                    for (Entry<Long, List<Long>> et : temp.entrySet()) {// 根据源子表recordid，循环所有目标表数据id
                        i++;
                        FormDataSubBean sourceFormDataSubBean = masterBean.getFormDataSubBeanById(srcSubTableName, et.getKey());
                        List<Long> list = et.getValue();
                        for (Long recordId : list) {
                            FormDataSubBean targetFormDataSubBean = targetSubTable == null ? null : entity.getValue()
                                    .getFormDataSubBeanById(targetSubTable.getTableName(), recordId);
                            copyFieldList = preWithholding(context, toFormBean, entity.getValue(), targetFormDataSubBean,
                                    sourceFormDataSubBean, resultVo, changeField, (i == 1 ? true : false));
                            formApi4Cap3.getNewRecord(context, entity.getKey(), entity.getKey().toString() + "_" + recordId,
                                    Enums.TriggerState.TRIGGER, sourceFormDataSubBean == null ? null : sourceFormDataSubBean.getId());
                            // A recordId of -1 stands for the master level, so the master id is
                            // recorded in its place for any rollback.
                            recordIdList.add(recordId == -1 ? entity.getKey() : recordId);
                        }
                    }
                }
                // changeField holds every pre-write field name that dealPreHolding added across
                // all calls for this target. dealData uses it only when the form log produces no
                // text.
                boolean success = dealData(changeField, true, entity.getValue(), resultVo, context, toFormBean, oldTargetBean);
                if (success) {
                    doSaveData(context, toFormBean, entity.getValue(), true);
                } else {
                    // copyFieldList holds the names returned by the most recent preWithholding
                    // call only. Any master field among them puts the master id on the rollback
                    // list.
                    for (String field : copyFieldList) {
                        if (toFormBean.getFieldBeanByName(field).isMasterField()) {
                            recordIdList.add(entity.getKey());
                        }
                    }
                    // The rollback also gets the whole beanMap, not just the failing target.
                    triggerManager.rollBack4FillBackTrigger(masterBean.getId(), recordIdList, toFormBean, beanMap);
                    isAllSuccess = false;
                    break;
                }
            }
            // 所有数据修改成功后，保存对应的触发记录
            if (isAllSuccess) {
                // context.getRecords holds the records registered above through getNewRecord, and
                // they are saved together.
                triggerManager.doSaveAll(context.getRecords());
            }
        } catch (Exception e) {
            LOGGER.error(context.getTriggerBean().getName() + "预执行回写时异常：", e);
        }
        return "";
    }

    /**
     * 预写算法
     */
    private List<String> preWithholding(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean targetFormMasterBean, FormDataSubBean targetFormDataSubBean, FormDataSubBean sourceFormDataSubBean, TriggerActionFillDataResultVo resultVo, List<String> resultList, boolean isFirst) throws BusinessException, SQLException {
        // Computes pre-write amounts for one target row. Only formula-type fill-back entries whose
        // target field is the reference of at least one pre-write field are processed. Each result
        // is forced positive and handed to dealPreHolding for each such pre-write field. The
        // collected master and sub values are then written into the target beans. Copy-type
        // entries are ignored here. The returned list names the pre-write fields that were
        // touched.
        List<String> changeList = new ArrayList<String>();
        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTriggerActionBean actionBean = context.getActionBean();
        // -1 is the master-level row id used when there is no target sub row.
        long subRecordId = targetFormDataSubBean == null ? -1 : targetFormDataSubBean.getId();

        Map<String, Object> allFormData = getData2FillData(targetFormMasterBean, targetFormDataSubBean, sourceFormDataSubBean,
                toFormBean, formBean, masterBean);
        // A copy is taken so that target-row parameters and the temporary zeroing below never
        // reach allFormData.
        Map<String, Object> tempMap = new HashMap<String, Object>(allFormData);// 这个groovy参数可一直变化(包括修改表达式)，可一直使用下去
        // masterMap belongs to resultVo, which doPreWihholding shares across every row of one
        // target, so master values collected earlier in the loop stay present.
        Map<String, Object> masterMap = resultVo.getMasterMap();// 写目标表主表数据
        Map<String, Map<String, Object>> subMap = new HashMap<String, Map<String, Object>>();// 写目标子表数据
        List<FormFieldBean> prepareWriteList = toFormBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.PREPAREWRITE);// 预写字段
        // The map is keyed by each pre-write field's reference field name, so a fill-back target
        // field can feed several pre-write fields.
        Map<String, List<FormFieldBean>> preWriteFieldMap = changePreWriteList(prepareWriteList);// 预写集合<源字段,预写集合>
        List<Map<String, Object>> fillBackMap = (List<Map<String, Object>>) actionBean
                .getParam(FormTriggerBean.ParamType.FillInBack.getKey());// 目标字段为key，源字段为value,并放入预写
        for (Map<String, Object> map : fillBackMap) {
            String type = String.valueOf(map.get("type"));// 回写类型
            String key = String.valueOf(map.get("key"));// 回写字段
            Object value = map.get("value");// 源字段或计算式
            // The key must look like "table.field". The text after the first dot is used both for
            // the field lookup and for the pre-write map lookup.
            String[] valueTo = key.split("\\.");
            String fieldName = valueTo[1];
            FormTableBean toTableBean = toFormBean.getTableByTableName(valueTo[0]);
            FormFieldBean toFieldBean = toFormBean.getFieldBeanByName(valueTo[1]);
            // Entries whose target field has no pre-write field are skipped, so they do not affect
            // the pre-write.
            List<FormFieldBean> preWriteFieldList = preWriteFieldMap.get(fieldName);
            if (Strings.isEmpty(preWriteFieldList)) {
                continue;
            }
            // 判断条件
            FormFormulaBean rowCondition;
            if (map.get("RowCondition") != null) {
                rowCondition = (FormFormulaBean) map.get("RowCondition");
            } else {
                rowCondition = null;
            }
            if (FormTriggerBean.FillBackType.formula.getKey().equals(type)) {// 如果是计算公式类型
                if (value == null) {
                    continue;
                }
                LOGGER.info(fieldName + " 条件判断：");
                // The row condition is tested against the source master and the current source sub
                // row, which may be null.
                if (!FormTriggerUtil.isMatchRowCondition(formBean, masterBean, sourceFormDataSubBean, rowCondition)) {
                    continue;
                }
                FormFormulaBean formulaBean = (FormFormulaBean) value;
                // True when any field in the formula is a sub-table field of the source form. Only
                // such formulas can give a different value for each source row.
                boolean hasSSubField = false;
                Map<String, FormFieldBean> fields = formulaBean.getInFormulaFormFieldBeanMap();// 获取表达式解析后的字段集合,
                for (Entry<String, FormFieldBean> field : fields.entrySet()) {
                    FormFieldBean ff = context.getFormBean().getFieldBeanByName(field.getValue().getName());
                    if (ff != null && ff.isSubField()) {
                        hasSSubField = true;
                        break;
                    }
                }
                // Example: a formula writing a master field from source master fields only, such
                // as quantity times price, is evaluated for the first source row and skipped for
                // the second and later rows. Without the skip its amount would be withheld once
                // per row.
                if (toFieldBean.isMasterField() && !isFirst && !hasSSubField) {// 如果目标字段为主表，且出现在第一条的循环后并表单式没有从表的不能再再循环,如数量2*多行金额3的表达式直接取第一个从表，不动就好了
                    continue;
                }
                // 把目标数据的groovy参数放进去，按公式id缓存
                Map<Long, Map<String, Object>> targetBeanFunctionGroovyMap = (Map<Long, Map<String, Object>>) AppContext
                        .getThreadContext("targetBeanFunctionGroovyMap");// 针对子表的表达式进行处理
                // The cache is created on first use and then lives in the thread context for the
                // rest of the thread's work. Each formula id holds the parameters of the target
                // row evaluated most recently.
                if (targetBeanFunctionGroovyMap == null) {
                    targetBeanFunctionGroovyMap = new HashMap<Long, Map<String, Object>>();
                    AppContext.putThreadContext("targetBeanFunctionGroovyMap", targetBeanFunctionGroovyMap);
                }
                // The parameters are built for the current target row and stored in the thread
                // context under the formula id.
                Map<String, Object> targetBeanGroovyParam = FormTriggerUtil.getSlaveGroovyMap(formulaBean, toTableBean,
                        targetFormMasterBean, targetFormDataSubBean, context, toFormBean);
                targetBeanFunctionGroovyMap.put(formulaBean.getFormulaId(), targetBeanGroovyParam);
                tempMap.putAll(targetBeanGroovyParam);
                String formula = FormTriggerUtil.getExecuteFormulaForGroove(formulaBean, true);
                LOGGER.info(fieldName + " 表达式：" + formula);
                String tableName = toFieldBean.getOwnerTableName();
                // Builds the variable name that getData2FillData uses for this target field. The
                // table-type suffix plus "_" becomes "b", followed by "_" and the field name. For
                // example, a table "S_7" with suffix "S" and field "f1" gives "b7_f1".
                String shortTableName = tableName
                        .replace((toFieldBean.isMasterField() ? Enums.TableType.MASTER.getTableSufName()
                                : Enums.TableType.SLAVE.getTableSufName()) + "_", "b")
                        + "_" + toFieldBean.getName();
                // The target field is set to 0 during evaluation so that a formula referring to
                // its own target yields only the increment. Example: "b7_f1 + a3_f2" with a source
                // value of 40 evaluates to 40, whatever f1 already holds. The old value is
                // restored right after.
                Object oldValue = tempMap.get(shortTableName);// 下面可能会修改，所以需要临时保存起来
                tempMap.put(shortTableName, 0);
                Object resultValue = FormulaUtil.doResult(formula, tempMap);
                // A non-empty result is parsed as a double and made positive, so -40 becomes 40.0.
                // A non-numeric result throws NumberFormatException, which ends this target's
                // pre-write.
                if (!StringUtil.checkNull(String.valueOf(resultValue))) {
                    resultValue = Math.abs(Double.parseDouble(String.valueOf(resultValue)));// 回写预提始终为正数
                }
                tempMap.put(shortTableName, oldValue);
                // Every pre-write field tied to this target field receives the same computed
                // amount.
                for (FormFieldBean preWriteField : preWriteFieldList) {
                    dealPreHolding(context, toFormBean, targetFormMasterBean, preWriteField, resultList, masterMap, subMap,
                            true, subRecordId, resultValue, isFirst);
                    changeList.add(preWriteField.getName());
                }
            }
        }
        // 把修改数据放入目标表对象中
        if (!masterMap.isEmpty()) {
            // Master values go into the target bean only after all entries are processed, so later
            // formulas in this call still see the bean's earlier values.
            targetFormMasterBean.addFieldValue(masterMap);
        }
        // 把子表数据放入对应子表对象中
        if (!subMap.isEmpty()) {
            for (Entry<String, Map<String, Object>> entity : subMap.entrySet()) {
                // Keys come from getTempMap as "table,recordId". A key without a comma names no
                // specific row, so it is skipped.
                String[] tempStr = entity.getKey().split(",");
                if (tempStr.length < 2) {
                    continue;
                }
                FormDataSubBean subBean = targetFormMasterBean.getFormDataSubBeanById(tempStr[0], Long.valueOf(tempStr[1]));
                if (subBean != null) {
                    subBean.addFieldValue(entity.getValue());
                }
            }
        }
        return changeList;
    }

    /**
     * 预写字段按照source_ref_name分组处理
     */
    private Map<String, List<FormFieldBean>> changePreWriteList(List<FormFieldBean> prepareWriteList) {
        // Groups the pre-write fields by their reference input name. Fields without a reference
        // end up together under a null key. An empty input gives an empty map.
        Map<String, List<FormFieldBean>> preWriteFieldMap = new HashMap<String, List<FormFieldBean>>();
        for (FormFieldBean formFieldBean : prepareWriteList) {
            List<FormFieldBean> fieldList = preWriteFieldMap.get(formFieldBean.getRefInputName());
            if (fieldList == null) {
                fieldList = new ArrayList<FormFieldBean>();
                preWriteFieldMap.put(formFieldBean.getRefInputName(), fieldList);
            }
            fieldList.add(formFieldBean);
        }
        return preWriteFieldMap;
    }

    /**
     * 预写逻辑处理
     */
    private void dealPreHolding(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean targetFormMasterBean,
                                FormFieldBean preWriteField, List<String> changeFieldList, Map<String, Object> masterMap,
                                Map<String, Map<String, Object>> subMap, boolean isWithHolding, long subRecordId, Object resultValue,
                                boolean isFirst) throws BusinessException, SQLException {
        // Updates one pre-write field from the withholding table. In withholding mode it saves
        // this source's amount for the target record, then reads back the sum over all sources. In
        // fill-back mode it deletes this source's withholding row and reads back the remaining
        // sum. Either way the sum is rounded to the field's digits, made positive, and put into
        // masterMap or into the row's entry in subMap. A "0" rollback outcome first rolls back
        // this target record.
        FormDataMasterBean masterBean = context.getMasterBean();
        String triggerName = context.getTriggerBean().getName();
        // The DAO is looked up from the application context on every call.
        FormWithHoldingDAO withHoldingDAO = (FormWithHoldingDAO) AppContext.getBean("formWithHoldingDAO");
        // The name is recorded before any database work, so a field whose save later throws still
        // appears in the caller's list.
        changeFieldList.add(preWriteField.getName());
        if (isWithHolding) {
            if (preWriteField.isMasterField()) {// 主表预写字段
                // A missing thread value becomes the text "null", which never equals "0", so no
                // rollback happens without a prior rollback step.
                String isRollBackSuccess = String.valueOf(AppContext.getThreadContext("isRollBackSuccess"));
                if (!StringUtil.checkNull(isRollBackSuccess) && "0".equals(isRollBackSuccess)) {
                    List<Long> recordIdList = new ArrayList<Long>();
                    recordIdList.add(targetFormMasterBean.getId());
                    Map<Long, FormDataMasterBean> beanMap = new HashMap<Long, FormDataMasterBean>();
                    beanMap.put(targetFormMasterBean.getId(), targetFormMasterBean);
                    triggerManager.rollBack4FillBackTrigger(masterBean.getId(), recordIdList, toFormBean, beanMap);
                }
                withHoldingDAO.saveWithHolding(masterBean.getId(), toFormBean.getId(), preWriteField.getName(),
                        targetFormMasterBean.getId(), resultValue);
                // The sum covers every source that withheld against this field and record.
                // Example: two sources withholding 30 and 50 give 80 in the master field.
                Double sumValue = withHoldingDAO.selectSumValue(toFormBean.getId(), preWriteField.getName(),
                        targetFormMasterBean.getId());
                LOGGER.info(triggerName + " " + toFormBean.getFormName() + " " + targetFormMasterBean.getId() + " 字段 "
                        + preWriteField.getDisplay() + " 预提值：" + sumValue);
                BigDecimal sv = FormUtil.formatNumBerFieldValue(sumValue, preWriteField.getDigitNum());
                masterMap.put(preWriteField.getName(), sv.abs());
            } else {// 从表预写字段
                // The sub-row branch keys the rollback, the saved row and the sum by subRecordId
                // instead of the master id.
                String isRollBackSuccess = String.valueOf(AppContext.getThreadContext("isRollBackSuccess"));
                if (!StringUtil.checkNull(isRollBackSuccess) && "0".equals(isRollBackSuccess)) {
                    List<Long> recordIdList = new ArrayList<Long>();
                    recordIdList.add(subRecordId);
                    Map<Long, FormDataMasterBean> beanMap = new HashMap<Long, FormDataMasterBean>();
                    beanMap.put(targetFormMasterBean.getId(), targetFormMasterBean);
                    triggerManager.rollBack4FillBackTrigger(masterBean.getId(), recordIdList, toFormBean, beanMap);
                }
                withHoldingDAO.saveWithHolding(masterBean.getId(), toFormBean.getId(), preWriteField.getName(), subRecordId,
                        resultValue);
                Double sumValue = withHoldingDAO.selectSumValue(toFormBean.getId(), preWriteField.getName(), subRecordId);
                LOGGER.info(triggerName + " " + toFormBean.getFormName() + " " + targetFormMasterBean.getId() + " "
                        + subRecordId + " 字段 " + preWriteField.getDisplay() + " 预提值：" + sumValue);
                BigDecimal sv = FormUtil.formatNumBerFieldValue(sumValue, preWriteField.getDigitNum());
                getTempMapAndAddValue(subMap, sv.abs(), preWriteField.getOwnerTableName(), preWriteField.getName(), subRecordId);
            }
        } else {
            // Fill-back mode: the real write replaces this source's withholding, so its row is
            // removed and the field is reset to what other sources still hold.
            String isRollBackSuccess = String.valueOf(AppContext.getThreadContext("isRollBackSuccess"));
            if (!StringUtil.checkNull(isRollBackSuccess) && "0".equals(isRollBackSuccess)) {
                List<Long> recordIdList = new ArrayList<Long>();
                recordIdList.add(preWriteField.isMasterField() ? targetFormMasterBean.getId() : subRecordId);
                Map<Long, FormDataMasterBean> beanMap = new HashMap<Long, FormDataMasterBean>();
                beanMap.put(targetFormMasterBean.getId(), targetFormMasterBean);
                triggerManager.rollBack4FillBackTrigger(masterBean.getId(), recordIdList, toFormBean, beanMap);
            }
            withHoldingDAO.deleteWithHolding(masterBean.getId(), toFormBean.getId(), preWriteField.getName(),
                    preWriteField.isMasterField() ? targetFormMasterBean.getId() : subRecordId);
            Double sumValue = withHoldingDAO.selectSumValue(toFormBean.getId(), preWriteField.getName(),
                    preWriteField.isMasterField() ? targetFormMasterBean.getId() : subRecordId);
            LOGGER.info(triggerName + " " + toFormBean.getFormName() + " " + targetFormMasterBean.getId() + " "
                    + subRecordId + " 字段 " + preWriteField.getDisplay() + " 回写值：" + sumValue);
            // 数字字段需要统一精度
            BigDecimal sv = FormUtil.formatNumBerFieldValue(sumValue, preWriteField.getDigitNum());
            if (preWriteField.isMasterField()) {// 主表预写字段
                masterMap.put(preWriteField.getName(), sv.abs());
            } else {
                getTempMapAndAddValue(subMap, sv.abs(), preWriteField.getOwnerTableName(), preWriteField.getName(), subRecordId);
            }
        }
    }

    /**
     * Puts one value into the per-row map that getTempMap finds or creates for the given table and
     * record.
     */
    private void getTempMapAndAddValue(Map<String, Map<String, Object>> subMap, Object value, String subTableName,
                                       String fieldName, Long subRecordId) {
        Map<String, Object> temp = getTempMap(subMap, subTableName, subRecordId);
        temp.put(fieldName, value);
    }

    /**
     * Builds the key "table,recordId", for example "t2,9001". A null id gives the bare table name,
     * which fillData uses for values headed into new sub rows. Missing entries are created and
     * stored, so callers can always write into the returned map.
     */
    private Map<String, Object> getTempMap(Map<String, Map<String, Object>> subMap, String tableName, Long subRecordId) {
        String subTableName = tableName;
        if (subRecordId != null) {
            subTableName += "," + subRecordId;
        }
        Map<String, Object> temp = subMap.get(subTableName);
        if (temp == null) {
            temp = new HashMap<String, Object>();
            subMap.put(subTableName, temp);
        }
        return temp;
    }

    /**
     * 预提前置逻辑
     */
    @Override
    public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean,
                              FormTriggerEvent event) {
        // Prepares the normal fill-back. If there is no context or no cached target form, it
        // returns true and lets processing continue. Targets are collected in pre mode. If any
        // target is locked, it sets forceExecute and returns false to defer the trigger. Otherwise
        // the three target maps go into the thread context for execute. When the trigger is a
        // fill-back set whose first action withholds, the targets are locked, earlier withholding
        // is rolled back, and the outcome is stored. The result comes from super.preExecute, even
        // after an exception has been logged.
        Map<Long, FormDataMasterBean> beanMap = null;
        boolean lockFlag = false;
        try {
            TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param, actionBean, triggerBean,
                    event);
            if (context == null) {
                return true;
            }
            // Clears data messages left by an earlier trigger on this thread, so execute reports
            // only problems found for this trigger.
            AppContext.removeThreadContext("DATA_MSG");
            FormTriggerConditionBean formConditionBean = context.getFormConditionBean();
            // Unlike doPreCheckExecute, this path does not check whether the target form is
            // enabled; execute checks that.
            FormBean toFormBean = cacheManager.getForm(Long.parseLong(formConditionBean.getParam()));
            if (toFormBean == null) {
                LOGGER.info("表单缓存不存在，不执行预执行！" + formConditionBean.getParam());
                return true;
            }
            beanMap = new LinkedHashMap<Long, FormDataMasterBean>();
            Map<Long, Map<Long, List<Long>>> subBeanMap = new HashMap<Long, Map<Long, List<Long>>>();
            Map<String, FormTableBean> subTableMap = new HashMap<String, FormTableBean>();
            getTargetDataMap(context, toFormBean, beanMap, subBeanMap, subTableMap, true);// 获取到的值
            if (!beanMap.isEmpty()) {
                // 判断是否已经被锁
                boolean hasLocked = false;
                // Only the lock state is checked here. Nothing is locked unless the withholding
                // rollback below runs.
                for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {
                    Lock lock = formManager.getLock(entity.getKey());
                    if (lock != null) {
                        hasLocked = true;
                        LOGGER.error("目标数据" + entity.getKey() + "被锁，暂缓执行，等待锁释放");
                        break;
                    }
                }
                if (hasLocked) {
                    // forceExecute is left in the params for the caller when the trigger is put
                    // off because a target is locked.
                    param.put("forceExecute", true);
                    return false;
                }
                // Each key ends with the source master id, so triggers for different source
                // records on one thread do not overwrite each other's targets.
                AppContext.putThreadContext("TARGET_MASTER_BEAN_KEY" + context.getMasterBean().getId(), beanMap);
                AppContext.putThreadContext("TARGET_SUB_BEAN_KEY" + context.getMasterBean().getId(), subBeanMap);
                AppContext.putThreadContext("TARGET_TABLE_BEAN_KEY" + context.getMasterBean().getId(), subTableMap);
                // Only the first action of the trigger decides whether the rollback of earlier
                // withholding runs.
                if (triggerBean.isFillBackSet() && triggerBean.getActions().get(0).isWithHolding()) {
                    for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {
                        checkLock(entity.getValue());
                    }
                    lockFlag = true;
                    String isRollBackSuccess = rollBack4FillBackTrigger(context, toFormBean, beanMap, false);
                    AppContext.putThreadContext("isRollBackSuccess", isRollBackSuccess);
                }
            }
        } catch (Exception e) {
            LOGGER.error(triggerBean.getName() + "预执行回写时异常：", e);
        } finally {
            // The locks taken for the rollback are released here, so execute must lock the targets
            // again.
            if (beanMap != null && !beanMap.isEmpty() && lockFlag) {
                for (Entry<Long, FormDataMasterBean> et : beanMap.entrySet()) {
                    unLock(et.getValue());
                }
            }
        }
        return super.preExecute(param, actionBean, triggerBean, event);
    }

    /**
     * Runs the fill-back itself. The target form must exist, be enabled and define unique fields.
     * The target maps come from preExecute or are rebuilt in non-pre mode. Every target is locked,
     * doTriggerExecute is called, and the targets are always unlocked afterwards. Any exception is
     * logged and reported through sendErrorMsg instead of being thrown.
     */
    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        FormTriggerConditionBean formConditionBean = context.getFormConditionBean();
        FormBean toFormBean = cacheManager.getForm(Long.parseLong(formConditionBean.getParam()));
        if (toFormBean == null || !(cacheManager.isEnabled(toFormBean))) {
            sendErrorMsg("目标表不存在或者已被删除被停用", false, context, toFormBean);
            return;
        }
        if (Strings.isEmpty(toFormBean.getUniqueFieldList())) {
            sendErrorMsg("目标表没有设置唯一标识", false, context, toFormBean);
            return;
        }
        Map<Long, FormDataMasterBean> beanMap = (Map<Long, FormDataMasterBean>) AppContext
                .getThreadContext("TARGET_MASTER_BEAN_KEY" + context.getMasterBean().getId());
        Map<Long, Map<Long, List<Long>>> subBeanMap = (Map<Long, Map<Long, List<Long>>>) AppContext
                .getThreadContext("TARGET_SUB_BEAN_KEY" + context.getMasterBean().getId());
        Map<String, FormTableBean> subTableMap = (Map<String, FormTableBean>) AppContext
                .getThreadContext("TARGET_TABLE_BEAN_KEY" + context.getMasterBean().getId());
        try {
            LOGGER.info(context.getTriggerBean().getName() + " 获取数据：" + toFormBean.getFormName() + toFormBean.getId());
            boolean flag = true;
            // The maps are rebuilt when preExecute did not store them. subTableMap alone is not
            // checked, so it is reused whenever the other two were found.
            if (beanMap == null || subBeanMap == null) {
                flag = false;
                beanMap = new HashMap<Long, FormDataMasterBean>();
                subBeanMap = new HashMap<Long, Map<Long, List<Long>>>();
                subTableMap = new HashMap<String, FormTableBean>();
                getTargetDataMap(context, toFormBean, beanMap, subBeanMap, subTableMap, false);// 获取到的值
            }
            String dataMsg = (String) AppContext.getThreadContext("DATA_MSG");
            // Stored data messages are sent only when the maps came from preExecute. A rebuild in
            // non-pre mode has already sent its messages inside saveDataErrorLog.
            if (flag && !StringUtil.checkNull(dataMsg)) {
                String[] msg = dataMsg.split(";");
                for (String str : msg) {
                    sendErrorMsg(str, true, context, toFormBean);
                }
            }
            // Locks are taken only now, after all lookups. The finally block unlocks every target
            // of a non-empty map, even if checkLock failed partway.
            for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {
                checkLock(entity.getValue());
            }
            doTriggerExecute(context, toFormBean, beanMap, subBeanMap, subTableMap);// 处理业务逻辑并保存
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            sendErrorMsg(context.getTriggerBean().getName() + " 发生异常", true, context, toFormBean);
        } finally {
            if (beanMap != null && !beanMap.isEmpty()) {
                for (Entry<Long, FormDataMasterBean> et : beanMap.entrySet()) {
                    unLock(et.getValue());
                }
            }
        }
    }

    /**
     * 获取目标数据集合
     *
     * @param beanMap
     */
    private void getTargetDataMap(TriggerActionContext context, FormBean toFormBean, Map<Long, FormDataMasterBean> beanMap,
                                  Map<Long, Map<Long, List<Long>>> subBeanMap, Map<String, FormTableBean> subTableMap,
                                  final boolean isPre) {
        // Fills the target maps from FormTriggerUtil.getTargetDataMap. That call returns an error
        // text, a pair of sub-table beans (target first, source second) and a data map. Each
        // data-map key ends in ",sourceSubId" and maps to the candidate target rows. A key counts
        // only with exactly one candidate that passes the trigger's match condition. Zero
        // candidates, several candidates or a failed condition go to saveDataErrorLog. Exceptions
        // are logged and leave the maps partly filled.
        try {
            Map<String, Object> dataInfoMap = new HashMap<String, Object>();
            FormTriggerUtil.getTargetDataMap(context, toFormBean, dataInfoMap, true);
            String errorMsg = dataInfoMap.get("errorMsg") == null ? "" : String.valueOf(dataInfoMap.get("errorMsg"));
            if (Strings.isNotBlank(errorMsg)) {
                sendErrorMsg(errorMsg, false, context, toFormBean);
                // An error text starting with "break_" ends the collection after it has been
                // reported. Other errors are reported and collection goes on.
                if (errorMsg.startsWith("break_")) {
                    return;
                }
            }
            String sourceSubTableName = "";
            FormTableBean[] subTableBeans = (FormTableBean[]) dataInfoMap.get("subTableBeans");
            if (subTableBeans != null) {
                // Both the target and source sub-table beans are stored, and either may be null.
                // doPreWihholding and doTriggerExecute read them back by these names.
                subTableMap.put("targetSubTable", subTableBeans[0]);
                subTableMap.put("sourceSubTable", subTableBeans[1]);
                if (subTableBeans[1] != null) {
                    sourceSubTableName = subTableBeans[1].getTableName();
                }
            }
            FormDataMasterBean masterBean = context.getMasterBean();
            FormTriggerBean triggerBean = context.getTriggerBean();
            Map<String, List<Map>> dataMap = (Map<String, List<Map>>) dataInfoMap.get("dataMap");
            for (Entry<String, List<Map>> entry : dataMap.entrySet()) {
                List<Map> result = entry.getValue();
                String key = entry.getKey();
                // The part after the comma is the source sub row id. A blank id leaves 0, which
                // stands for the source master.
                String sourceSubIDStr = key.split(",")[1];
                long sourceSubID = 0;
                if (Strings.isNotBlank(sourceSubIDStr)) {
                    sourceSubID = Long.valueOf(sourceSubIDStr);
                }
                FormDataSubBean sourceDataSubBean = masterBean.getFormDataSubBeanById(sourceSubTableName, sourceSubID);
                if (Strings.isNotEmpty(result)) {
                    if (result.size() == 1) {
                        if (triggerBean.isMatchCondition(result, null)) {
                            Map<String, Object> targetDataMap = (Map<String, Object>) result.get(0);
                            FormDataMasterBean targetMasterBean = formManager
                                    .getDataMasterBeanById(Long.valueOf(String.valueOf(targetDataMap.get("id"))), toFormBean, null);
                            // A missing slave_id means the match is the target master, stored as
                            // -1.
                            long subRecordId = targetDataMap.get("slave_id") == null ? -1
                                    : Long.parseLong(targetDataMap.get("slave_id").toString());
                            // The same target can be matched from several source rows. It is
                            // loaded and stored only once, and only its row mapping grows.
                            if (!beanMap.containsKey(targetMasterBean.getId())) {// 如果目标主键没存入过，则进行相关处理，否则不处理
                                beanMap.put(targetMasterBean.getId(), targetMasterBean);
                            }
                            // The linked map keeps source rows in match order. That order later
                            // decides which source row is treated as the first one.
                            Map<Long, List<Long>> temp = subBeanMap.get(targetMasterBean.getId());
                            if (temp == null) {
                                temp = new LinkedHashMap<Long, List<Long>>();
                            }
                            if (sourceDataSubBean != null) {
                                Strings.addToMap(temp, sourceDataSubBean.getId(), subRecordId);
                            } else if (subRecordId != -1) {// 源表是主表、目标表是从表
                                // A master source matched to a target sub row is filed under key
                                // 0. A master-to-master match adds nothing, so the mapping stays
                                // empty and later runs take the master-only path.
                                Strings.addToMap(temp, 0L, subRecordId);
                            }
                            subBeanMap.put(targetMasterBean.getId(), temp);
                        } else {// 不满足条件，保存报警日志 和 消息
                            saveDataErrorLog(context, sourceDataSubBean, toFormBean, isPre, false);
                        }
                    } else {// 保存报警日志 和 消息
                        saveDataErrorLog(context, sourceDataSubBean, toFormBean, isPre, true);
                    }
                } else {// 保存报警日志 和 消息
                    saveDataErrorLog(context, sourceDataSubBean, toFormBean, isPre, false);
                }
            }
        } catch (Exception e) {
            LOGGER.error(context.getTriggerBean().getName() + " 回写异常", e);
        }
    }

    private boolean saveDataErrorLog(TriggerActionContext context, FormDataSubBean sourceDataSubBean, FormBean toFormBean,
                                     boolean isPre, boolean hasMore) throws BusinessException {
        // Reports a target that could not be matched uniquely. hasMore picks the "several matches"
        // text over the "no match" text. Outside pre mode the message goes straight to the target
        // form's owner. In pre mode it is appended to DATA_MSG, with ";" after each message, for
        // execute to split and send later. Example: two failures give "msgA;msgB;". The return
        // value is always false.
        FormDataMasterBean masterBean = context.getMasterBean();
        FormBean formBean = context.getFormBean();
        String error;
        if (hasMore) {// 有多个数据
            error = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.exception1", "回写");
        } else {// 没有数据
            error = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.exception2", "回写");
        }
        // When a source sub row is involved, its sort number is put in front. For example, row 3
        // gives "第 3 重复行" followed by the text.
        error = (sourceDataSubBean == null ? "" : "第 " + sourceDataSubBean.getSort() + " 重复行") + error;
        if (!isPre) {
            // The three ids are joined without separators in this log line.
            LOGGER.error(formBean.getId() + "" + masterBean.getId() + (sourceDataSubBean == null ? 0 : sourceDataSubBean.getId()));
            Set<Long> errorReceivers = new HashSet<Long>();
            errorReceivers.add(toFormBean.getOwnerId());
            sendErrorMsg(error, true, context, toFormBean, false, errorReceivers);
        }
        if (isPre) {// 如果是预执行的话则需要保存到ThreadContext中，执行前提示
            String msg = (String) AppContext.getThreadContext("DATA_MSG");
            if (StringUtil.checkNull(msg)) {
                msg = error + ";";
            } else {
                msg += error + ";";
            }
            AppContext.putThreadContext("DATA_MSG", msg);
        }
        return false;
    }

    /**
     * 业务处理
     *
     * @param beanMap
     * @throws BusinessException
     * @throws SQLException
     */
    private void doTriggerExecute(TriggerActionContext context, FormBean toFormBean, Map<Long, FormDataMasterBean> beanMap,
                                  Map<Long, Map<Long, List<Long>>> subBeanMap, Map<String, FormTableBean> subTableMap)
            throws BusinessException, SQLException, CloneNotSupportedException {
        // Performs the real write for every collected target. Each target master is cloned as a
        // baseline. fillData runs once for a master-only target, or once for each source-row and
        // target-row pairing. dealData then validates and logs the result. A target that passes is
        // saved and gets a success entry in the process log. A target that fails is skipped
        // without saving, since dealData has already reported why, and the loop moves on.
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTableBean targetSubTable = subTableMap.get("targetSubTable");// 目标主表子表集合
        FormTableBean sourceSubTable = subTableMap.get("sourceSubTable");// 源主表子表集合
        String srcSubTableName = "";
        if (sourceSubTable != null) {
            srcSubTableName = sourceSubTable.getTableName();
        }
        if (!beanMap.isEmpty()) {
            for (Entry<Long, FormDataMasterBean> entity : beanMap.entrySet()) {// 根据目标主键遍历所有目标数据主表
                TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
                List<String> changeField = new ArrayList<String>();
                Map<Long, List<Long>> temp = subBeanMap.get(entity.getKey());// 获取到目标主表和源子表的对应关系
                FormDataMasterBean oldTargetBean = (FormDataMasterBean) entity.getValue().clone();// 用于对比数据变化
                if (temp == null || Strings.isEmpty(temp.values())) {// 如果对应的源表子表为空
                    // changeField is replaced by each fillData call, so after the inner loops it
                    // holds the fields written by the last pairing only.
                    changeField = fillData(context, toFormBean, entity.getValue(), null, null, resultVo, true);
                } else {// 如果目标主表和源子表对应关系存在
                    int i = 0;
                    for (Entry<Long, List<Long>> et : temp.entrySet()) {// 根据源子表recordid，循环所有目标表数据id
                        i++;
                        FormDataSubBean sourceFormDataSubBean = masterBean.getFormDataSubBeanById(srcSubTableName, et.getKey());
                        List<Long> list = et.getValue();
                        for (Long recordId : list) {
                            FormDataSubBean targetFormDataSubBean = targetSubTable == null ? null : entity.getValue()
                                    .getFormDataSubBeanById(targetSubTable.getTableName(), recordId);
                            // isFirst is true for every target row paired with the first source
                            // row, as in the pre-write path.
                            changeField = fillData(context, toFormBean, entity.getValue(), targetFormDataSubBean,
                                    sourceFormDataSubBean, resultVo, (i == 1 ? true : false));
                        }
                    }
                }
                boolean success = dealData(changeField, false, entity.getValue(), resultVo, context, toFormBean, oldTargetBean);
                if (success) {
                    doSaveData(context, toFormBean, entity.getValue(), false);
                    // The process id comes from the collaboration summary found for the context's
                    // module and is parsed as a long.
                    processLogManager.insertLog(AppContext.getCurrentUser(),
                            Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L,
                            ProcessLogAction.triggerFillbackSuccess, toFormBean.getFormName());
                }
            }
        }
    }

    /**
     * 数据填充，会把目标数据和公式中的所有源表数据都放入groovy中
     */
    private List<String> fillData(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean targetFormMasterBean,
                                  FormDataSubBean targetFormDataSubBean, FormDataSubBean sourceFormDataSubBean,
                                  TriggerActionFillDataResultVo resultVo, boolean isFirst)
            throws BusinessException, SQLException, CloneNotSupportedException {
        // Applies every fill-back entry to one target row. Formula entries are evaluated, their
        // pre-write fields are recomputed in fill-back mode, and the formatted result goes to the
        // master or sub map. Copy entries move a source field into the target master, into new
        // target sub rows, or into the matched target sub row. After the loop the collected values
        // are merged, empty new rows are pruned, and new rows are attached. The returned list
        // names the target fields handled.
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTriggerActionBean actionBean = context.getActionBean();
        FormBean formBean = context.getFormBean();
        // -1 stands for the master level when no target sub row is paired.
        long subRecordId = targetFormDataSubBean == null ? -1 : targetFormDataSubBean.getId();

        Map<String, Object> allFormData = getData2FillData(targetFormMasterBean, targetFormDataSubBean, sourceFormDataSubBean,
                toFormBean, formBean, masterBean);
        Map<String, Object> tempMap = new HashMap<String, Object>(allFormData);// 这个groovy参数可一直变化(包括修改表达式)，可一直使用下去
        // masterMap is shared through resultVo by every call for the same target, so master values
        // collected for earlier rows are written again with each merge.
        Map<String, Object> masterMap = resultVo.getMasterMap();// 写目标表主表数据
        // Holds source-master values bound for new target sub rows, keyed by the bare target table
        // name.
        Map<String, Map<String, Object>> main2sub = new HashMap<String, Map<String, Object>>();
        Map<String, Map<String, Object>> subMap = new HashMap<String, Map<String, Object>>();// 写目标子表数据
        // New target rows are keyed by source sub row id, so several copied fields from one source
        // row fill one new target row.
        Map<Long, FormDataSubBean> addSlaveFieldData = new LinkedHashMap<Long, FormDataSubBean>();
        List<String> resultList = new ArrayList<String>();
        // The tables that received new rows; in add-row mode their empty rows are cleaned up after
        // the loop.
        List<String> subTableNames = new ArrayList<String>();
        List<FormFieldBean> prepareWriteList = toFormBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.PREPAREWRITE);// 预写字段
        Map<String, List<FormFieldBean>> preWriteFieldMap = changePreWriteList(prepareWriteList);// 预写集合<源字段,预写集合>
        List<Map<String, Object>> fillBackMap = (List<Map<String, Object>>) actionBean
                .getParam(FormTriggerBean.ParamType.FillInBack.getKey());
        for (Map<String, Object> map : fillBackMap) {
            String type = String.valueOf(map.get("type"));// 回写类型
            String key = String.valueOf(map.get("key"));// 回写字段
            Object value = map.get("value");// 源字段或计算式
            String[] valueTo = key.split("\\.");
            String fieldName = valueTo[1];
            FormTableBean toTableBean = toFormBean.getTableByTableName(valueTo[0]);
            FormFieldBean toFieldBean = toFormBean.getFieldBeanByName(valueTo[1]);
            // 判断条件
            FormFormulaBean rowCondition;
            if (map.get("RowCondition") != null) {
                rowCondition = (FormFormulaBean) map.get("RowCondition");
            } else {
                rowCondition = null;
            }
            if (FormTriggerBean.FillBackType.formula.getKey().equals(type)) {// 如果是计算公式类型
                if (value == null) {
                    LOGGER.warn(context.getTriggerBean().getName() + " " + key + " 回写计算式为空，跳过此行！");
                    continue;
                }
                LOGGER.info(fieldName + " 条件判断：");
                if (!FormTriggerUtil.isMatchRowCondition(formBean, masterBean, sourceFormDataSubBean, rowCondition)) {
                    continue;
                }
                FormFormulaBean formulaBean = (FormFormulaBean) value;
                boolean hasSSubField = false;
                Map<String, FormFieldBean> fields = formulaBean.getInFormulaFormFieldBeanMap();// 获取表达式解析后的字段集合,
                for (Entry<String, FormFieldBean> field : fields.entrySet()) {
                    FormFieldBean ff = context.getFormBean().getFieldBeanByName(field.getValue().getName());
                    if (ff != null && ff.isSubField()) {
                        hasSSubField = true;
                        break;
                    }
                }
                if (toFieldBean.isMasterField() && !isFirst && !hasSSubField) {// 如果目标字段为主表，且出现在第一条的循环后并表单式没有从表的不能再再循环,如数量2*多行金额3的表达式直接取第一个从表，不动就好了
                    continue;
                }
                // 把目标数据的groovy参数放进去，按公式id缓存
                Map<Long, Map<String, Object>> targetBeanFunctionGroovyMap = (Map<Long, Map<String, Object>>) AppContext
                        .getThreadContext("targetBeanFunctionGroovyMap");// 针对子表的表达式进行处理
                if (targetBeanFunctionGroovyMap == null) {
                    targetBeanFunctionGroovyMap = new HashMap<Long, Map<String, Object>>();
                    AppContext.putThreadContext("targetBeanFunctionGroovyMap", targetBeanFunctionGroovyMap);
                }
                Map<String, Object> targetBeanGroovyParam = FormTriggerUtil.getSlaveGroovyMap(formulaBean, toTableBean,
                        targetFormMasterBean, targetFormDataSubBean, context, toFormBean);
                targetBeanFunctionGroovyMap.put(formulaBean.getFormulaId(), targetBeanGroovyParam);
                tempMap.putAll(targetBeanGroovyParam);
                String formula = FormTriggerUtil.getExecuteFormulaForGroove(formulaBean, true);
                LOGGER.info(fieldName + " 表达式：" + formula);
                // Unlike the pre-write path, the target field is not zeroed first and the result
                // keeps its sign.
                Object resultValue = FormulaUtil.doResult(formula, tempMap);
                List<FormFieldBean> preWriteFieldList = preWriteFieldMap.get(fieldName);
                // Pre-write fields tied to this target field drop this source's withholding and
                // take the remaining sum, since the real value is now being written.
                if (Strings.isNotEmpty(preWriteFieldList)) {
                    for (FormFieldBean preWriteField : preWriteFieldList) {
                        dealPreHolding(context, toFormBean, targetFormMasterBean, preWriteField, resultList, masterMap, subMap,
                                false, subRecordId, resultValue, true);
                    }
                }
                LOGGER.info(toFormBean.getFormName() + " " + targetFormMasterBean.getId() + " " + subRecordId + " 字段 "
                        + toFieldBean.getDisplay() + " 回写值：" + resultValue);
                // 数字字段需要统一精度和回写保持一致;
                BigDecimal sv = FormUtil.formatNumBerFieldValue(resultValue, toFieldBean.getDigitNum());
                if (toFieldBean.isMasterField()) {
                    masterMap.put(toFieldBean.getName(), sv);
                } else {
                    getTempMapAndAddValue(subMap, sv, toFieldBean.getOwnerTableName(), toFieldBean.getName(), subRecordId);
                }
                resultList.add(toFieldBean.getName());
            } else {// 如果是源表字段类型
                String valueStr = value.toString();
                String[] valueFrom;
                // A bare source field reference means the source form's master table, so its table
                // name is filled in.
                if (FormTriggerUtil.isSourceField(valueStr)) {
                    valueFrom = new String[2];
                    valueFrom[0] = formBean.getMasterTableBean().getTableName();
                    valueFrom[1] = valueStr;
                } else {
                    valueFrom = valueStr.split("\\.");
                }
                FormTableBean fromTableBean = formBean.getTableByTableName(valueFrom[0]);
                // Resolves the source field that feeds this target field; a null result means no
                // usable source field, and the entry is skipped.
                FormFieldBean fromFieldBean = FormTriggerUtil.getSourceCopyFieldBean(context, resultVo, fromTableBean,
                        valueFrom[1], toFormBean, toTableBean, toFieldBean, AppContext.currentUserId());
                if (fromFieldBean == null) {
                    LOGGER.warn(context.getTriggerBean().getName() + " 源表单字段：" + valueFrom[0]
                            + " 未找到其对应的formfieldbean，跳过此行！");
                    continue;
                }
                LOGGER.info(fieldName + "条件判断：");
                // Only master source fields are checked against the row condition here. Sub source
                // fields are checked against the specific source row they are copied from.
                if (fromFieldBean.isMasterField() && !FormTriggerUtil.isMatchRowCondition(formBean, masterBean, sourceFormDataSubBean, rowCondition)) {//源主表字段，但不满足附加条件
                    continue;
                }
                resultList.add(toFieldBean.getName());
                if (toFieldBean.isMasterField()) {
                    // The target's current value is put in first, so the field keeps it unless
                    // addValueMap replaces it.
                    masterMap.put(fieldName, targetFormMasterBean.getFieldValue(fieldName));
                    if (fromFieldBean.isMasterField()) {// 源主表字段
                        FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, masterMap, masterBean, resultVo,
                                masterBean, sourceFormDataSubBean, null);
                    } else {// 源子表字段
                        FormDataSubBean tempSubBean;
                        if (sourceFormDataSubBean != null
                                && sourceFormDataSubBean.getFormTable().getTableName().equals(fromFieldBean.getOwnerTableName())) {
                            tempSubBean = sourceFormDataSubBean;
                        } else {
                            // When the current source row belongs to a different sub table, the
                            // first row of the field's own sub table is used, if it has any.
                            List<FormDataSubBean> fromSubList = masterBean.getSubData(fromFieldBean.getOwnerTableName());
                            tempSubBean = Strings.isEmpty(fromSubList) ? null : fromSubList.get(0);
                        }
                        if (tempSubBean != null && FormTriggerUtil.isMatchRowCondition(formBean, masterBean, tempSubBean, rowCondition)) {
                            FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, masterMap, tempSubBean, resultVo,
                                    masterBean, tempSubBean, null);
                        }
                    }
                } else {
                    // In add-row mode, copying into a sub table creates new target rows instead of
                    // editing the matched one.
                    if (actionBean.isAddSlaveRowData()) {// 新增子表数据
                        if (!subTableNames.contains(toTableBean.getTableName())) {
                            subTableNames.add(toTableBean.getTableName());
                        }
                        if (fromFieldBean.isMasterField()) {// 源主表字段
                            // Master source values cannot pick a row yet, so they wait under the
                            // table name until the new rows exist.
                            Map<String, Object> temp = getTempMap(main2sub, toTableBean.getTableName(), null);
                            FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, temp, masterBean, resultVo,
                                    masterBean, sourceFormDataSubBean, null);
                            // Decimal values are reformatted through the field's fill-back
                            // formatting after being copied.
                            if (toFieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                                temp.put(fieldName, toFieldBean.getFormatValue4FillBack(temp.get(toFieldBean.getName())));
                            }
                        } else {// 源子表字段
                            if (sourceFormDataSubBean != null && sourceFormDataSubBean.getFormTable().getTableName()
                                    .equals(fromFieldBean.getOwnerTableName())) {
                                if (!FormTriggerUtil.isMatchRowCondition(formBean, masterBean, sourceFormDataSubBean, rowCondition)) {
                                    continue;
                                }
                                // The same new row is reused for every entry copied from this
                                // source row.
                                FormDataSubBean tempSubBean = addNewSubBean(targetFormMasterBean, toTableBean, addSlaveFieldData,
                                        sourceFormDataSubBean.getId());
                                Map<String, Object> temp = tempSubBean.getRowData();
                                FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, temp, sourceFormDataSubBean,
                                        resultVo, masterBean, sourceFormDataSubBean, null);
                                if (toFieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                                    temp.put(fieldName, toFieldBean.getFormatValue4FillBack(temp.get(toFieldBean.getName())));
                                }
                                tempSubBean.addFieldValue(temp);
                            } else {
                                // When the current source row is from another sub table, every row
                                // of the field's own table that meets the condition produces a new
                                // target row.
                                List<FormDataSubBean> subBeans = masterBean.getSubData(fromFieldBean.getOwnerTableName());
                                for (FormDataSubBean subBean : subBeans) {
                                    if (!FormTriggerUtil.isMatchRowCondition(formBean, masterBean, subBean, rowCondition)) {
                                        continue;
                                    }
                                    FormDataSubBean tempSubBean = addNewSubBean(targetFormMasterBean, toTableBean,
                                            addSlaveFieldData, subBean.getId());
                                    Map<String, Object> temp = tempSubBean.getRowData();
                                    FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, temp, subBean, resultVo, masterBean,
                                            subBean, tempSubBean);
                                    if (toFieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                                        temp.put(fieldName, toFieldBean.getFormatValue4FillBack(temp.get(toFieldBean.getName())));
                                    }
                                    tempSubBean.addFieldValue(temp);
                                }
                            }
                        }
                    } else {// 对应目标子表
                        // Without a matched target sub row, copies into a sub table are dropped
                        // when not in add-row mode.
                        if (targetFormDataSubBean != null) {
                            Map<String, Object> temp = targetFormDataSubBean.getRowData();
                            FormDataSubBean subBean = targetFormMasterBean.getFormDataSubBeanById(toTableBean.getTableName(),
                                    targetFormDataSubBean.getId());
                            if (fromFieldBean.isMasterField()) {// 源主表字段
                                FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, temp, masterBean, resultVo,
                                        masterBean, sourceFormDataSubBean, subBean);
                            } else {// 源子表字段
                                FormDataSubBean tempSubBean;
                                if (sourceFormDataSubBean != null && sourceFormDataSubBean.getFormTable().getTableName()
                                        .equals(fromFieldBean.getOwnerTableName())) {
                                    tempSubBean = sourceFormDataSubBean;
                                } else {
                                    List<FormDataSubBean> fromSubList = masterBean.getSubData(fromFieldBean.getOwnerTableName());
                                    tempSubBean = Strings.isEmpty(fromSubList) ? null : fromSubList.get(0);
                                }
                                // An entry is skipped when there is no source row, or when the row
                                // fails its condition; the other fields are still written.
                                if (tempSubBean == null || !FormTriggerUtil.isMatchRowCondition(formBean, masterBean, tempSubBean, rowCondition)) {
                                    continue;
                                }
                                FormTriggerUtil.addValueMap(context, fromFieldBean, toFieldBean, temp, tempSubBean, resultVo,
                                        masterBean, tempSubBean, subBean);
                            }
                            targetFormDataSubBean.addFieldValue(temp);
                        }
                    }
                }
            }
        }
        // Master values are written once after all entries, so every formula in the loop read the
        // target's earlier values.
        if (!masterMap.isEmpty()) {
            targetFormMasterBean.addFieldValue(masterMap);// 把修改数据放入目标表对象中
        }
        // 把子表数据放入对应子表对象中
        if (!subMap.isEmpty()) {
            for (Entry<String, Map<String, Object>> entity : subMap.entrySet()) {
                String[] tempStr = entity.getKey().split(",");
                if (tempStr.length < 2) {
                    continue;
                }
                FormDataSubBean subBean = targetFormMasterBean.getFormDataSubBeanById(tempStr[0], Long.valueOf(tempStr[1]));
                if (subBean != null) {
                    subBean.addFieldValue(entity.getValue());
                }
            }
        }
        // In add-row mode, rows left empty in the touched tables are removed before the new rows
        // are attached.
        if (actionBean.isAddSlaveRowData()) {
            FormUtil.deleteNullDataOfSubdataBean(subTableNames, targetFormMasterBean, toFormBean, false);
        }
        // When new rows exist, each one gets the master-source values waiting for its table before
        // it is attached. Without new rows, each table in main2sub produces exactly one new row
        // tied to the target master.
        if (!addSlaveFieldData.isEmpty()) {
            for (Entry<Long, FormDataSubBean> en : addSlaveFieldData.entrySet()) {
                FormDataSubBean subBean = en.getValue();
                if (!main2sub.isEmpty() && main2sub.containsKey(subBean.getFormTable().getTableName())) {
                    Map<String, Object> temp = main2sub.get(subBean.getFormTable().getTableName());
                    subBean.addFieldValue(temp);
                    for (Entry<String, Object> man2suben : temp.entrySet()) {
                        FormTriggerUtil.fillRelationAndAttachment(toFormBean.getFieldBeanByName(man2suben.getKey()), subBean,
                                resultVo);
                    }
                }
                targetFormMasterBean.addSubData(subBean.getFormTable().getTableName(), subBean);
            }
        } else if (!main2sub.isEmpty()) {
            for (Map.Entry<String, Map<String, Object>> entity : main2sub.entrySet()) {
                Map<String, Object> temp = entity.getValue();
                temp.put(Enums.SubTableField.formmain_id.getKey(), targetFormMasterBean.getId());
                FormDataSubBean subBean = new FormDataSubBean(temp, toFormBean.getTableByTableName(entity.getKey()),
                        targetFormMasterBean, new boolean[]{true});
                for (Map.Entry<String, Object> man2suben : temp.entrySet()) {
                    FormTriggerUtil.fillRelationAndAttachment(toFormBean.getFieldBeanByName(man2suben.getKey()), subBean, resultVo);
                }
                targetFormMasterBean.addSubData(entity.getKey(), subBean);
            }
        }
        // Field names can appear more than once when several entries write the same target field.
        return resultList;
    }

    private Map<String, Object> getData2FillData(FormDataMasterBean targetMasterDataBean, FormDataSubBean targetSubDataBean,
                                                 FormDataSubBean sourceSubBean, FormBean toFormBean, FormBean formBean, FormDataMasterBean masterBean)
            throws BusinessException {
        // Builds the formula variable map. Each source-form field is named with its table name,
        // where the table-type suffix plus "_" becomes "a", then "_" and the field name.
        // Target-form fields use "b" in the same way. A sub table contributes the given source or
        // target row when that row belongs to it, and otherwise its first row. Example: source
        // master "M_3" with suffix "M" and field "f2" becomes "a3_f2".
        Map<String, Object> allFormData = new HashMap<String, Object>();
        Map<String, Object> data = masterBean.getRowData();
        String tableName = formBean.getMasterTableBean().getTableName();
        String shortTableName = tableName.replace(Enums.TableType.MASTER.getTableSufName() + "_", "a");
        for (Map.Entry<String, Object> en : data.entrySet()) {
            FormFieldBean tempFfb = formBean.getFieldBeanByName(en.getKey());
            allFormData.put(shortTableName + "_" + en.getKey(), FormTriggerUtil.getGroovyMapParameter(en.getValue(), tempFfb));
        }
        List<FormTableBean> tableBeans = formBean.getSubTableBean();
        FormDataSubBean tempData = null;
        for (FormTableBean formTableBean : tableBeans) {
            tempData = null;
            // The paired source row is used for its own table; every other source sub table offers
            // only its first row.
            if (sourceSubBean != null && sourceSubBean.getFormTable().getTableName().equals(formTableBean.getTableName())) {
                tempData = sourceSubBean;
            } else {
                List<FormDataSubBean> subList = masterBean.getSubData(formTableBean.getTableName());
                if (subList != null && subList.size() > 0) {
                    tempData = subList.get(0);
                }
            }
            // A sub table with no rows adds no variables for its fields.
            if (tempData != null) {
                tableName = formTableBean.getTableName();
                shortTableName = tableName.replace(Enums.TableType.SLAVE.getTableSufName() + "_", "a");
                for (Map.Entry<String, Object> en : tempData.getRowData().entrySet()) {
                    FormFieldBean tempFfb = formBean.getFieldBeanByName(en.getKey());
                    allFormData.put(shortTableName + "_" + en.getKey(), FormTriggerUtil.getGroovyMapParameter(en.getValue(), tempFfb));
                }
            }
        }
        Map<String, Object> targetMasterData = targetMasterDataBean.getRowData();
        String targetTableName = toFormBean.getMasterTableBean().getTableName();
        String shortName = targetTableName.replace(Enums.TableType.MASTER.getTableSufName() + "_", "b");
        for (Map.Entry<String, Object> en : targetMasterData.entrySet()) {
            FormFieldBean tempField = toFormBean.getFieldBeanByName(en.getKey());
            allFormData.put(shortName + "_" + en.getKey(), FormTriggerUtil.getGroovyMapParameter(en.getValue(), tempField));
        }
        List<FormTableBean> targetTableBeans = toFormBean.getSubTableBean();
        FormDataSubBean tempTargetSubData = null;
        for (FormTableBean subTable : targetTableBeans) {
            // The paired target row is used for its own table; other target sub tables fall back
            // to the row found for them.
            if (targetSubDataBean != null && targetSubDataBean.getFormTable().getTableName().equals(subTable.getTableName())) {
                tempTargetSubData = targetSubDataBean;
            } else {
                List<FormDataSubBean> subList = targetMasterDataBean.getSubData(subTable.getTableName());
                if (subList != null && subList.size() > 0) {
                    tempTargetSubData = subList.get(0);// 因为回写类型只能是单个数据
                }
            }
            if (tempTargetSubData != null) {
                targetTableName = subTable.getTableName();
                shortName = targetTableName.replace(Enums.TableType.SLAVE.getTableSufName() + "_", "b");
                for (Map.Entry<String, Object> en : tempTargetSubData.getRowData().entrySet()) {
                    FormFieldBean tempField = toFormBean.getFieldBeanByName(en.getKey());
                    allFormData.put(shortName + "_" + en.getKey(), FormTriggerUtil.getGroovyMapParameter(en.getValue(), tempField));
                }
            }
        }
        return allFormData;
    }

    /**
     * 按源子表记录id获取或新建目标子表行
     */
    private FormDataSubBean addNewSubBean(FormDataMasterBean masterBean, FormTableBean tableBean,
                                          Map<Long, FormDataSubBean> newSubBeanMap, Long subId) {
        // Returns the new target row for a source row id, creating it on first request. A new row
        // gets a fresh long UUID as its id and the target master's id as its parent. It is not
        // attached to the master here; fillData attaches it after all entries are processed.
        FormDataSubBean subBean = newSubBeanMap.get(subId);
        if (subBean == null) {
            Map<String, Object> valueMap = new HashMap<String, Object>();
            valueMap.put(Enums.SubTableField.id.getKey(), UUIDLong.longUUID());
            valueMap.put(Enums.SubTableField.formmain_id.getKey(), masterBean.getId());
            subBean = new FormDataSubBean(valueMap, tableBean, masterBean, new boolean[]{true});
            newSubBeanMap.put(subId, subBean);
        }
        return subBean;
    }

    /**
     * 修改数据
     *
     * @return
     * @throws SQLException
     * @throws BusinessException
     */
    private boolean dealData(List<String> changeField, boolean isWithHolding, FormDataMasterBean targetMasterBean,
                             TriggerActionFillDataResultVo resultVo, TriggerActionContext context, FormBean toFormBean,
                             FormDataMasterBean oldTargetBean) throws BusinessException, SQLException, CloneNotSupportedException {
        // Validates a changed target, persists it when pre-writing, and writes its form log. The
        // modify time is set and organisation relations and form data are refreshed; a refresh
        // failure is reported and returns false. The normal write runs map positioning, barcodes
        // and full validation, and stores the modified-field list for doSaveData. The pre-write
        // runs only the form check rules and saves the master data right away. It returns true
        // once the log entry is saved.
        targetMasterBean.setModifyDate(DateUtil.currentTimestamp());
        relationManager.dealAllOrgFieldRelation(toFormBean, targetMasterBean, null, false, false);// 组织模型设置联动关系处理
        try {
            // Any exception while refreshing is sent as an error message and stops this target
            // without saving.
            formManager.refreshFormData(toFormBean.getId(), targetMasterBean, null, false, false, true);
        } catch (Exception e) {
            sendErrorMsg(e.getMessage(), true, context, toFormBean);
            return false;
        }
        if (!isWithHolding) {// 预写时不处理
            FormTriggerUtil.dealDataMapLocate(targetMasterBean, resultVo, context, toFormBean);// 地图定位
            super.refreshAllBarCode(toFormBean, targetMasterBean);// 设置条形码
        }
        // 日志输出
        String log = logManager.getLogs(targetMasterBean, MainbodyStatus.STATUS_POST_UPDATE, toFormBean, oldTargetBean);
        List<String> modifyFieldList = new ArrayList<String>();// modifyField可能会被校验修改，但log不会
        if (!isWithHolding) {//预写不做表单校验
            // modifyFieldList is filled by the validation call and becomes the list of modified
            // fields passed on to later triggers.
            String rule = super.validateData(toFormBean, targetMasterBean, false, modifyFieldList, oldTargetBean);
            if (Strings.isNotBlank(rule)) {
                sendErrorMsg(
                        ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.msg",
                                ResourceUtil.getString("processLog.action.name.49"), ResourceUtil.getString(errorMap.get(rule))),
                        true, context, toFormBean);
                return false;
            }
            // The key includes the target id, so doSaveData can fetch the list for this target on
            // the same thread.
            AppContext.putThreadContext("fill_back_modifyFields_" + targetMasterBean.getId(), modifyFieldList);
        } else {
            String rule = FormTriggerUtil.validateFormCheckRule(toFormBean, targetMasterBean);
            if (Strings.isNotBlank(rule)) {
                sendErrorMsg(ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.msg",
                        ResourceUtil.getString("form.fillback.error.log.pre.write"), ResourceUtil.getString(errorMap.get(rule))),
                        true, context, toFormBean, true);
                return false;
            }
            // The pre-write path saves here, since doSaveData does not persist anything in
            // withholding mode.
            dataManager.insertOrUpdateMasterData(targetMasterBean);
        }
        if (!isWithHolding) {// 预写时不处理
            FormTriggerUtil.dealSpecialFieldData(targetMasterBean, targetMasterBean.getId(), resultVo, context, toFormBean, true);// 处理特殊枚举字段数据
            dataManager.deleteNotInFormDataLbs(targetMasterBean, FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey());
        }
        StringBuilder info = new StringBuilder();
        info.append(ResourceUtil.getString("form.trigger.triggerSet.unflow.log", "《" + context.getTitle() + "》",
                ResourceUtil.getString("form.echoSetting.label"), ResourceUtil.getString("form.trigger.triggerSet.modify.label")));
        try {
            // When the form log has no text, the display names of the changed fields are listed
            // instead. Example: "Amount,Tax," loses its last comma and becomes "Amount,Tax".
            if (Strings.isNotBlank(log)) {
                info.append(",").append(log);
            } else {
                StringBuilder fieldNames = new StringBuilder();
                for (String changedField : changeField) {
                    FormFieldBean fieldBean = toFormBean.getFieldBeanByName(changedField);
                    fieldNames.append(fieldBean.getDisplay()).append(",");
                }
                if (Strings.isNotBlank(fieldNames.toString())) {
                    fieldNames.setLength(fieldNames.length() - 1);
                    info.append("域：").append(fieldNames.toString());
                } else {
                    // With no changed fields either, the log states that the target form had no
                    // field meeting the conditions.
                    info.append(",但当前表单《").append(toFormBean.getFormName()).append("》没有符合条件的可修改的数据域！");
                }
            }
        } catch (Exception e) {
            LOGGER.error(context.getTriggerBean().getName() + "回写日志记录异常", e);
            info.append(",回写日志记录异常");
        }
        // The log entry uses the target id both as the record and as its reference, with the
        // target's start member and date.
        logManager.saveOrUpdateLog(toFormBean.getId(), toFormBean.getFormType(), targetMasterBean.getId(), targetMasterBean.getId(),
                0L, Enums.FormLogOperateType.MODIFY.getKey(), info.toString(), targetMasterBean.getStartMemberId(),
                targetMasterBean.getStartDate());
        return true;
    }


    /**
     * 保存固化
     *
     * @throws SQLException
     * @throws BusinessException
     */
    private void doSaveData(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean targetMasterBean,
                            boolean isWithHolding) throws BusinessException, SQLException {
        // Completes a saved target. A normal write reads the modified-field list stored by
        // dealData and updates enum references and serial records. A pre-write passes an empty
        // list. If the source type allows, later triggers on the target are started with that
        // list. A normal write also registers a trigger record for the target.
        List<String> md = new ArrayList<String>();
        if (!isWithHolding) {
            md = (List<String>) AppContext.getThreadContext("fill_back_modifyFields_" + targetMasterBean.getId());
            updateOtherInfo(toFormBean, targetMasterBean);// 更新信息
        }
        if (context.getSourceType().isNeedContinueTrigger()) {
            // The module type is derived from the target form's type, so the follow-up triggers
            // run against the target form.
            triggerManager.doTrigger(Enums.FormType.getEnumByKey(toFormBean.getFormType()).getModuleType().getKey(),
                    targetMasterBean.getId(), toFormBean.getId(), null, md, false);// 后续触发关系启动
        }
        if (!isWithHolding) {
            getNewRecord(context, targetMasterBean.getId(), targetMasterBean.getId().toString());
        }
        LOGGER.info(context.getTriggerBean().getName() + "数据保存完成：" + toFormBean.getFormName() + toFormBean.getId()
                + targetMasterBean.getId());
    }

    /**
     * 更新信息
     */
    private void updateOtherInfo(FormBean toFormBean, FormDataMasterBean targetBean) throws BusinessException, SQLException {
        // Runs the trigger data validation, then collects the values of all enum-backed fields
        // into one set. These are select or radio fields, multi-enum relations, and member
        // relations shown as select or radio. Each non-empty, non-"0" value is parsed as a decimal
        // and truncated to a long, so "123.0" becomes 123, and its enum item reference is updated.
        // Serial calculation records attached to the target are saved last.
        FormTriggerUtil.validateTriggerData(toFormBean, targetBean);
        // Values are de-duplicated, so an enum item chosen in several fields is updated once.
        Set<Object> needUpdateEnumsSet = new LinkedHashSet<Object>();
        List<FormFieldBean> allFields = toFormBean.getAllFieldBeans();
        for (FormFieldBean field : allFields) {
            boolean updateEnumTag = false;
            if (field.getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.SELECT.getKey())
                    || field.getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RADIO.getKey())) {
                updateEnumTag = true;
            } else if (field.getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RELATION.getKey())) {
                FormRelation dataRelation = field.getFormRelation();
                if (dataRelation != null && dataRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()) {
                    updateEnumTag = true;
                } else if (dataRelation != null && dataRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()) {//人员，要关注是否绑了枚举
                    String inputType = FormRelationEnums.ViewAttrValue.getEnumByKey(dataRelation.getViewAttr()).getInputType();
                    if (inputType != null && (inputType.equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) || inputType.equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RADIO.getKey()))) {
                        updateEnumTag = true;
                    }
                }
            }
            if (updateEnumTag) {
                // Every value of the field across master and sub rows is added to the set.
                needUpdateEnumsSet.addAll(targetBean.getDataList(field.getName()));
            }
        }
        if (needUpdateEnumsSet.size() > 0) {
            try {
                // One try covers the whole loop, so the first failing update stops the rest and is
                // only logged.
                for (Object objval : needUpdateEnumsSet) {
                    if (!StringUtil.checkNull(String.valueOf(objval)) && !("0".equals(String.valueOf(objval)))) {
                        EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
                        enumManagerNew.updateEnumItemRef(new BigDecimal(String.valueOf(objval)).longValue());
                    }
                }
            } catch (Exception e) {
                LOGGER.error("更新枚举状态异常……", e);
            }
        }
        // Serial calculation records, if any, are read from the target's extra attribute
        // "serialCalRecords".
        List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>) targetBean
                .getExtraAttr("serialCalRecords");
        if (Strings.isNotEmpty(serialRecordList)) {
            serialCalRecordManager.save(serialRecordList);
        }
    }


    /**
     * 发送错误信息重载函数
     *
     * @throws BusinessException
     */
    private void sendErrorMsg(String reason, boolean needSendMsg, TriggerActionContext context, FormBean toFormBean)
            throws BusinessException {
        // Sends a reported error that is not a withholding failure and has no explicit receivers.
        sendErrorMsg(reason, needSendMsg, context, toFormBean, false);
    }

    /**
     * 发送错误信息重载函数
     *
     * @throws BusinessException
     */
    private void sendErrorMsg(String reason, boolean needSendMsg, TriggerActionContext context, FormBean toFormBean,
                              boolean isWithHolding) throws BusinessException {
        // Keeps the caller's withholding flag and leaves the receivers unset, so the context's
        // error receivers are used.
        sendErrorMsg(reason, needSendMsg, context, toFormBean, isWithHolding, null);
    }

    /**
     * 发送错误信息通用函数
     *
     * @param reason
     * @param needSendMsg 是否显示给用户，多数为true
     * @param context
     * @param toFormBean
     * @throws BusinessException
     */
    private void sendErrorMsg(String reason, boolean needSendMsg, TriggerActionContext context, FormBean toFormBean,
                              boolean isWithHolding, Set<Long> errorReceivers) throws BusinessException {
        // Logs a fill-back failure, saves it to the signed log file, and adds the file name to the
        // reason. When needSendMsg is set and the source type saves logs, it also sends a system
        // message, writes a failed process-log entry, saves an operate-failure record and
        // registers an empty trigger record. Withholding failures read the summary from the thread
        // context key "TRIGGER_PARAM_SUMMARY_PRE_" plus the module id, so that value must be there
        // beforehand.
        FormBean formBean = context.getFormBean();
        // Null or empty receivers fall back to the context's error receivers.
        if (Strings.isEmpty(errorReceivers)) {
            errorReceivers = context.getErrorReceivers();
        }
        String msg = "表单 " + formBean.getFormName() + " 名称为【" + context.getTriggerBean().getName() + "】的回写失败！！ 原因：";
        // With a known target form, the log line names both forms; otherwise only the source form
        // is named.
        if (toFormBean != null) {
            msg = "流程表单 " + formBean.getFormName() + " 目标表 " + toFormBean.getFormName() + "，回写名称【"
                    + context.getTriggerBean().getName() + "】未执行！！ 原因：";
        }
        LOGGER.error(msg + reason);
        // The reason is rebuilt here, so everything after this line carries the trigger name and
        // then the log file name.
        reason = "回写名称【" + context.getTriggerBean().getName() + "】" + reason;
        String fileName = FormSingLogUtil.getInstance().saveLogForCap3(reason, context);// 生成日志
        reason = reason + "日志地址:" + fileName;
        if (needSendMsg && context.getSourceType().isNeedSaveLog()) {// 发送消息并保存操作失败的日志
            String toFormName = toFormBean != null ? toFormBean.getFormName() : "";
            String tempStr;
            // The two message texts differ only in the action label: pre-write or fill-back.
            if (isWithHolding) {
                tempStr = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.unique", context.getTitle(),
                        toFormName, reason, ResourceUtil.getString("form.fillback.error.log.pre.write"));
            } else {
                tempStr = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.unique", context.getTitle(),
                        toFormName, reason, ResourceUtil.getString("processLog.action.name.49"));
            }
            messageManager.sendSystemMessage(MessageContent.get(tempStr), ApplicationCategoryEnum.form, 2L,
                    MessageReceiver.get(-1L, errorReceivers));
            if (isWithHolding) {// 预写- 消息
                ColSummary summary = (ColSummary) AppContext
                        .getThreadContext(("TRIGGER_PARAM_SUMMARY_PRE_" + context.getModuleId()));
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
                        ProcessLogAction.triggerFillbackFail, toFormName, reason);
            } else {// 回写 - 报错
                processLogManager.insertLog(AppContext.getCurrentUser(),
                        Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L,
                        ProcessLogAction.triggerFillbackFail, toFormName, reason);
            }
            super.saveOperateFailMsg(toFormBean, "fillBack", context.getTitle(), reason, AppContext.getCurrentUser().getId());
            // The empty trigger record uses master id 0 and an empty key, and is registered after
            // every failure that sends messages.
            getNewRecord(context, 0L, "");
        }
    }
}
