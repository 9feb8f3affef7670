/*
 * Runs the linkage "gather" trigger action, which writes rows from a source form's repeating table
 * into target form records found by a query. preExecute and getTargetDataMap pick the target
 * records that match exactly one query result. They also map source sub-row ids to target sub-row
 * ids, and stash both maps plus the source sub-table name in thread context under three string
 * keys. execute reads those keys back, or rebuilds the maps if either is missing. doTriggerGather
 * then updates targets that already have trigger history and inserts into the rest. Each target
 * record is lock-checked before it is written and unlocked afterwards.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 联动-汇总
 */
public class FormTriggerGatherAction extends FormTriggerAction4Linkage {
    private static final Log LOGGER = LogFactory.getLog(FormTriggerGatherAction.class);

    @Override
    public String getId() {
        return Enums.TriggerType.Gather.getKey();
    }

    @Override
    protected Enums.FormLogOperateType getOperateType() {
        return Enums.FormLogOperateType.LINKAGE_Gather;
    }

    /**
     * 预执行，获取数据信息，设置到线程变量，供真正执行时使用
     */
    @Override
    public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean,
            FormTriggerBean triggerBean, FormTriggerEvent event) {
        try {
            //触发器执行上下文
            TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param, actionBean, triggerBean, event);
            if (context == null) {
                return true;
            }
            //处理目标表记录的key为dataId，value为目标记录的数据bean
            Map<Long,FormDataMasterBean> beanMap=new LinkedHashMap<Long, FormDataMasterBean>();
            //处理重复表的key为目标表dataId，value为Map：key为来源重复表记录Id，value为对应的目标重复表记录id
            Map<Long, Map<Long, List<Long>>> subBeanMap=new HashMap<Long, Map<Long, List<Long>>>();
            String formId = (String) actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
            FormBean toFormBean = cacheManager.getForm(Long.parseLong(formId));
            if (null == toFormBean) {
                LOGGER.info("表单缓存不存在，不执行预执行！" + formId);
                return true;
            }
            // Fills beanMap and subBeanMap in place and returns the source repeating-table name.
            // The name is null if the lookup failed or the error message began with "break_".
            String sourceSubTableName=getTargetDataMap(context,toFormBean,beanMap,subBeanMap);
            if(!beanMap.isEmpty()){
                // If any target record holds a lock, the thread context is left unset.
                // forceExecute is set in param and false is returned, so super.preExecute is
                // skipped.
                boolean hasLocked=false;
                for(Map.Entry<Long, FormDataMasterBean> entity:beanMap.entrySet()){
                    Lock lock = formManager.getLock(entity.getKey());
                    if(lock!=null){
                        hasLocked=true;
                        break;
                    }
                }
                if(hasLocked){
                    param.put("forceExecute", true);
                    return false;
                }
                // These three keys must match the ones execute reads back. The values are only
                // stored when at least one target record was found.
                AppContext.putThreadContext("TARGET_MASTER_BEAN_KEY",beanMap);
                AppContext.putThreadContext("TARGET_SUB_BEAN_KEY",subBeanMap);
                AppContext.putThreadContext("TARGET_TABLE_BEAN_KEY",sourceSubTableName);
            }
        }catch (Exception e){
            LOGGER.error(triggerBean.getName()+"预执行汇总时异常：",e);
        }
        return super.preExecute(param, actionBean, triggerBean, event);
    }

    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        // Always returns null, with no pre-check of its own.
        return null;
    }

    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        FormTriggerActionBean actionBean = context.getActionBean();
        String formId = (String) actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
        FormBean toFormBean = cacheManager.getForm(Long.parseLong(formId));
        if (toFormBean == null||!cacheManager.isEnabled(toFormBean)) {
            sendErrorMsg("目标表不存在或者已被删除被停用" + formId, false, false, context, toFormBean, null);
            return;
        }
        // The sender map's keys are user ids. The last key in iteration order is taken as the
        // acting user and registered as the current user for the action.
        Map<Long, Map<String, List<FormDataSubBean>>> senderMap = FormTriggerUtil.getTriggerSenderList(context);
        if (senderMap.isEmpty()) {
            sendErrorMsg("创建人为空，不执行！", false, false, context, toFormBean, null);
            return;
        }
        List<Long> senderList = new ArrayList<Long>(senderMap.keySet());
        Long sender = senderList.get(senderList.size() - 1);
        // A sender of null, 0 or -1 is treated as having no creator, and the action stops with an
        // error message.
        if (sender == null || sender == 0L||sender==-1) {
            sendErrorMsg("创建人为空，不执行！", false, false, context, toFormBean, null);
            return;
        }
        FormTriggerUtil.addCurrentUser4TriggerAction(sender);
        Map<Long,FormDataMasterBean> beanMap=(Map<Long,FormDataMasterBean>)AppContext.getThreadContext("TARGET_MASTER_BEAN_KEY");
        Map<Long, Map<Long, List<Long>>> subBeanMap=(Map<Long, Map<Long, List<Long>>>)AppContext.getThreadContext("TARGET_SUB_BEAN_KEY");
        String sourceSubTableName=(String) AppContext.getThreadContext("TARGET_TABLE_BEAN_KEY");
        try {
            // If preExecute did not store both maps (for example, because no target matched), they
            // are recomputed here with fresh HashMaps.
            if(beanMap==null||subBeanMap==null){
                beanMap=new HashMap<Long, FormDataMasterBean>();
                subBeanMap=new HashMap<Long, Map<Long, List<Long>>>();
                sourceSubTableName=getTargetDataMap(context,toFormBean,beanMap,subBeanMap);
            }
            if(!beanMap.isEmpty()){
                doTriggerGather(context,toFormBean,beanMap,subBeanMap,sourceSubTableName);
            }else {
                // An empty beanMap means no target record matched exactly one query result, so a
                // calculation-error message naming the action manager is sent.
                sendErrorMsg(ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.exception", actionBean.getActionManager().getName()), true, true, context, toFormBean, null);
            }
        }catch (Exception e){
            sendErrorMsg(e, context, true, toFormBean, null);
        }finally {
            // transUpdateData removes the entries it handles and unlocks them itself. This loop
            // therefore unlocks the targets that the insert phase used, plus any targets left
            // unprocessed by an exception.
            if(beanMap!=null&&!beanMap.isEmpty()){
                for(Map.Entry<Long, FormDataMasterBean> et:beanMap.entrySet()){
                    unLock(et.getValue());
                }
            }
        }
    }

    /**
     *
     * @param context
     * @param toFormBean
     * @param beanMap Map<Long,FormDataMasterBean> 用作记录目标表的数据Map
     * @param subBeanMap Map<Long, Map<Long, List<Long>>> 用作记录重复表数Map，key为目标表id，value的key为源表重复表记录id，value为目标表重复表记录id
     * @return 源重复表表名
     */
    private String getTargetDataMap(TriggerActionContext context,FormBean toFormBean,
                                    Map<Long,FormDataMasterBean> beanMap,
                                    Map<Long, Map<Long, List<Long>>> subBeanMap){
        try {
            Map<String,Object> dataInfoMap=new HashMap<String, Object>();
            // FormTriggerUtil.getTargetDataMap is read here through three keys: "errorMsg",
            // "subTableBeans" (an array whose index 1 is the source sub table) and "dataMap"
            // (query results by source key).
            FormTriggerUtil.getTargetDataMap(context,toFormBean,dataInfoMap,false);
            String errorMsg=dataInfoMap.get("errorMsg")==null?"":String.valueOf(dataInfoMap.get("errorMsg"));

            if(Strings.isNotBlank(errorMsg)){//表示有错误信息
                sendErrorMsg(errorMsg, false, false, context, toFormBean, null);
                // Any non-blank error is reported, but only a message prefixed "break_" aborts.
                // Other errors still let the available data be processed.
                if(errorMsg.startsWith("break_")){
                    return null;
                }
            }
            String sourceSubTableName="";
            FormTableBean[] subTableBeans=(FormTableBean[])dataInfoMap.get("subTableBeans");
            if(subTableBeans!=null&&subTableBeans[1]!=null){
                sourceSubTableName=subTableBeans[1].getTableName();
            }
            Map<String,List<Map>> dataMap=(Map<String,List<Map>>)dataInfoMap.get("dataMap");
            for(Map.Entry<String,List<Map>> entry:dataMap.entrySet()){
                List<Map> result=entry.getValue();
                //只处理查询结果唯一的目标数据
                if(Strings.isNotEmpty(result)&&result.size()==1){
                    Map<String,Object> targetDataMap=result.get(0);
                    FormDataMasterBean targetMasterBean = formManager.getDataMasterBeanById(Long.valueOf(String.valueOf(targetDataMap.get("id"))),toFormBean,null);
                    // A result without a "slave_id" column is recorded with -1 as its target
                    // sub-row id.
                    long subRecordId =targetDataMap.get("slave_id")==null?-1:Long.parseLong(targetDataMap.get("slave_id").toString());
                    // The target record is loaded and marked only the first time its id appears.
                    // Later source keys hitting the same target just add to its subBeanMap entry.
                    if(!beanMap.containsKey(targetMasterBean.getId())){
                        beanMap.put(targetMasterBean.getId(),targetMasterBean);
                        Map<String, List<FormDataSubBean>> subMaps = targetMasterBean.getSubTables();
                        //重复表只有一条时,处理重复表数据,记录联动数据是否有更新,如果有更新则不删除重复表数据
                        for(Map.Entry<String, List<FormDataSubBean>> sub : subMaps.entrySet()){
                            // Only repeating tables that currently hold exactly one row are
                            // checked against existing gather records for this trigger and target.
                            if (sub.getValue().size() == 1) {
                                List<FormTriggerRecord> records=triggerManager.getRecords(context.getTriggerBean().getId(), targetMasterBean.getId(), Enums.TriggerType.Gather.getKey());
                                if(Strings.isNotEmpty(records)){
                                    String key=sub.getKey()+","+sub.getValue().get(0).getId();
                                    for(FormTriggerRecord record:records){
                                        // Each record's content description is searched for the
                                        // text "subTableName,rowId". For example, table "t1" with
                                        // row 55 gives "t1,55". On a match, the row is tagged so
                                        // that later processing keeps it instead of deleting it.
                                        if(Strings.isNotEmpty(record.getTriggerContentDesc())&&record.getTriggerContentDesc().contains(key)){
                                            sub.getValue().get(0).putExtraAttr("NO_NEED_DELETE_SUBLINE_KEY", "NO_NEED_DELETE_SUBLINE_VALUE");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String key=entry.getKey();
                    // Split with limit -1 keeps a trailing empty field. So "k,123" yields source
                    // sub id 123, while "k," yields "" and leaves the id at 0. A key with no comma
                    // throws here and is caught below, returning null.
                    String sourceSubIDStr=key.split(",", -1)[1];
                    long sourceSubID=0;
                    if(Strings.isNotBlank(sourceSubIDStr)){
                        sourceSubID=Long.valueOf(sourceSubIDStr);
                    }
                    Map<Long,List<Long>> temp=subBeanMap.get(targetMasterBean.getId());
                    if(temp==null){
                        temp=new LinkedHashMap<Long, List<Long>>();
                    }
                    if(sourceSubID!=0){
                        // Strings.addToMap collects subRecordId under the source sub id in this
                        // target's map. Rows with no source sub id are collected under 0.
                        Strings.addToMap(temp,sourceSubID,subRecordId);
                    }else{
                        Strings.addToMap(temp,0L,subRecordId);
                    }
                    subBeanMap.put(targetMasterBean.getId(),temp);
                }

            }
            return sourceSubTableName;
        }catch(Exception e){
            LOGGER.error("联动汇总获取数据异常！",e);

        }
        return null;
    }

    /**
     * 执行更新数据
     * @param context 当前执行上下文
     * @param toFormBean 目标表
     * @param beanMap 目标记录数据
     */
    private void doTriggerGather(TriggerActionContext context, FormBean toFormBean,
                                 Map<Long,FormDataMasterBean> beanMap, Map<Long, Map<Long, List<Long>>> subBeanMap, String subTableName)
            throws SQLException, BusinessException, CloneNotSupportedException {
        if(Strings.isNotEmpty(context.getRecord4History())){
            // Failures in the update phase are reported but do not stop the insert phase.
            try {
                transUpdateData(context, toFormBean,beanMap,subBeanMap,subTableName);
            }catch (Exception e){
                sendErrorMsg(e, context, true, toFormBean, null);
            }
        }
        if(!beanMap.isEmpty()) {
            try {
                transInsertData(context, toFormBean,beanMap,subBeanMap,subTableName);
            }catch (Exception e){
                sendErrorMsg(e, context, true, toFormBean, null);
            }
        }
    }

    /**
     * 更新联动记录
     *
     * @param context 当前执行上下文
     * @param toFormBean 目标表
     * @param beanMap 目标记录数据
     */
    private boolean transUpdateData(TriggerActionContext context, FormBean toFormBean,
                                    Map<Long,FormDataMasterBean> beanMap, Map<Long, Map<Long, List<Long>>> subBeanMap, String subTableName)
            throws CloneNotSupportedException, BusinessException,SQLException {
        List<FormTriggerRecord> records=context.getRecord4History();
        for(FormTriggerRecord record:records){
            String triggerDesc = record.getTriggerContentDesc();
            // A record with an empty description cannot be mapped back to a target, so it is
            // skipped with a warning.
            if (StringUtil.checkNull(triggerDesc)) {
                LOGGER.warn("执行分发更新时，没有相应的数据记录支持，停止更新数据！");
                continue;
            }
            TriggerActionRecordVo recordVo = new TriggerActionRecordVo();
            recordVo.initFromRecord(triggerDesc);
            recordVo.setSourceMasterBean(context.getMasterBean());
            recordVo.setRecord(record);
            FormDataMasterBean masterBean = getTargetMasterBean(context, recordVo,toFormBean,toFormBean.getFormName());
            if (masterBean == null) {
                continue;
            }
            if(!beanMap.keySet().contains(masterBean.getId())){
                LOGGER.warn("执行汇总更新时，目标主数据不再更新范围内，不执行此目标主数据的更新！");
                continue;
            }else{
                // Removing the target here keeps it out of transInsertData and out of execute's
                // final unlock loop. The finally below unlocks it instead.
                beanMap.remove(masterBean.getId());
            }
            logSubTables("执行汇总更新，原重复表：",masterBean);
            //非新增的情况下要进行表单锁定检测
            checkLock(masterBean);
            try {
                TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
                // Only the source sub rows mapped to this particular target are copied into
                // resultVo. Sub-row data from other targets stays out.
                List<FormDataSubBean> subBeans=getSourceSubDataList(context.getMasterBean(),masterBean.getId(),subBeanMap,subTableName);
                FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo,subBeans,subTableName,true);
                //更新目标数据
                transUpdateData(context, toFormBean, recordVo,masterBean,resultVo);
                logSubTables("汇总更新完成，新重复表：",masterBean);
            } finally {
                unLock(masterBean);
            }
        }
        return true;
    }



    /**
     * 获取符合条件的源重复表数据
     * @param sourceMasterBean
     * @param targetId
     * @param subBeanMap key为汇总表头数据Id，value的key为源重复表数据id
     * @return
     */
    private List<FormDataSubBean> getSourceSubDataList(FormDataMasterBean sourceMasterBean,Long targetId,
                                            Map<Long, Map<Long, List<Long>>> subBeanMap,String subTableName){
        List<Long> ids=new ArrayList<Long>();
        Map<Long, List<Long>> subMap=subBeanMap.get(targetId);
        if(subMap!=null&&!subMap.isEmpty()){
            ids.addAll(subMap.keySet());
        }
        List<FormDataSubBean> subBeans=null;
        if(Strings.isNotEmpty(ids)){
            subBeans=new ArrayList<FormDataSubBean>();
            for(Long id:ids){
                FormDataSubBean subBean=sourceMasterBean.getFormDataSubBeanById(subTableName,id);
                if(subBean!=null){
                    subBeans.add(subBean);
                }
            }
        }
        return subBeans;
    }

    /**
     * 更新主表数据
     *  @param context 当前执行上下文
     * @param toFormBean 目标表
     * @param recordVo 当前联动的记录信息
     * @param masterBean 目标表记录的主表数据
     * @param resultVo 数据映射结果数据
     */
    private void transUpdateData(TriggerActionContext context,FormBean toFormBean,TriggerActionRecordVo recordVo,
                                 FormDataMasterBean masterBean,TriggerActionFillDataResultVo resultVo)
            throws BusinessException, CloneNotSupportedException,SQLException {
        resultVo.addRecordVo(masterBean, recordVo);
        //主表数据映射
        masterBean.addFieldValue(resultVo.getMasterMap());
        Map<String, List<FormDataSubBean>> map=dealSub2SubDataCopy(context, resultVo, recordVo,masterBean,null,false);
        FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, masterBean, resultVo, map, true, null, false);
        //校验前处理
        dealOtherInfoBeforeValidate(context, toFormBean, masterBean,null, resultVo, false);
        // The change log is captured after the mapped values are applied but before validation and
        // post-validation processing.
        String logs = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_UPDATE, toFormBean);

        List<String> changeFieldList=new ArrayList<String>();
        String flag = super.validateData(toFormBean, masterBean, false,changeFieldList);
        // 这里先把错误信息记录返回到联动功能列表中. 其次才去判断是否进行 记日志 .
        if (Strings.isNotBlank(flag)) {
            super.sendErrorMsg4Rule(flag, true, true, context, toFormBean, toFormBean.getFormName());
            return;
        }
        dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
        // 记录被触发的记录
        if (recordVo != null) {
            saveUpdateLog(recordVo.findRecord(), recordVo, masterBean, context, toFormBean, logs);
        }
        continueTrigger(masterBean, toFormBean, context,changeFieldList);
    }


    /**
     * 新增数据
     *
     * @param context 当前执行上下文
     * @param toFormBean 目标表
     */
    private boolean transInsertData(TriggerActionContext context, FormBean toFormBean,
                                    Map<Long, FormDataMasterBean> beanMap, Map<Long, Map<Long, List<Long>>> subBeanMap, String subTableName)
            throws CloneNotSupportedException, BusinessException,SQLException {
        //遍历key只为目标表Map中的id,不为重复表的id
        for(Map.Entry<Long,FormDataMasterBean> entry:beanMap.entrySet()){
            TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
            List<FormDataSubBean> subBeans=getSourceSubDataList(context.getMasterBean(),entry.getKey(),subBeanMap,subTableName);
            FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo,subBeans,subTableName,true);
            FormDataMasterBean masterBean=entry.getValue();
            logSubTables("执行汇总新增，原重复表：",masterBean);
            //表单锁定检测
            checkLock(masterBean);
            transInsertData(context, toFormBean, masterBean, resultVo);
            logSubTables("汇总新增完成，新重复表：",masterBean);
            // This unlock is not in a finally. If the insert throws, the target is still released
            // by the unlock loop in execute, because it stays in beanMap.
            unLock(masterBean);
        }
        return true;
    }


    /**
     * 新增汇总数据
     *
     * @param context 当前执行上下文
     * @param toFormBean 目标表
     * @param masterBean 目标表记录的主表数据
     * @param resultVo 数据映射结果数据
     */
    private void transInsertData(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean masterBean,
                                 TriggerActionFillDataResultVo resultVo) throws BusinessException, CloneNotSupportedException,SQLException{
        //序列号（循环号）
        addSerialRecord(toFormBean, masterBean);
        resultVo.addMain2MainRecord(context.getMasterBean(), masterBean);
        //主表数据映射
        masterBean.addFieldValue(resultVo.getMasterMap());
        // "needProduceValue" is stored as the string "true" in the bean's extra attributes, not as
        // a boolean.
        masterBean.putExtraAttr("needProduceValue","true");
        Map<String, List<FormDataSubBean>> map=dealSub2SubDataCopy(context, resultVo,
                resultVo.getRecordVo(context.getMasterBean(), masterBean),masterBean,null,false);
        FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, masterBean, resultVo, map, true, null, false);
        //校验前处理
        dealOtherInfoBeforeValidate(context, toFormBean, masterBean,null, resultVo, true);
        List<String> changeFieldList=new ArrayList<String>();
        String flag = super.validateData(toFormBean, masterBean, false,changeFieldList);
        // 这里先把错误信息记录返回到联动功能列表中. 其次才去判断是否进行 记日志 .
        if (Strings.isNotBlank(flag)) {
            super.sendErrorMsg4Rule(flag, true, true, context, toFormBean, toFormBean.getFormName());
            return;
        }
        dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
        // The record VO registered earlier by addMain2MainRecord is fetched again here to build
        // the stored trigger description.
        TriggerActionRecordVo recordVo = resultVo.getRecordVo(context.getMasterBean(), masterBean);
        saveNewLog(masterBean.getId(), recordVo, masterBean, context, toFormBean);
        continueTrigger(masterBean, toFormBean, context,changeFieldList);
    }

    @Override
    protected void saveNewLog(Long moduleId, TriggerActionRecordVo recordVo,
                              FormDataMasterBean masterBean,TriggerActionContext context,
                              FormBean toFormBean) throws BusinessException {
        //获取联动的FormTriggerRecord形式的record数据
        getNewRecord(context, moduleId, recordVo.toJSON(), Enums.TriggerState.TRIGGERED,context.getDateSubIds());
        saveLog(masterBean, toFormBean,
                ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.create.gather.label1", toFormBean.getFormName()),getOperateType());
        saveLog(context.getMasterBean(), context.getFormBean(),
                ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.create.gather.label",toFormBean.getFormName()),getOperateType());
    }

    @Override
    protected void saveUpdateLog(FormTriggerRecord record,TriggerActionRecordVo recordVo,
                                 FormDataMasterBean masterBean,
                                 TriggerActionContext context,FormBean toFormBean,
                                 String updateDetailLogs)  throws BusinessException {
        record.setLastTriggerTime(DateUtil.currentDate());
        record.setTriggerContentDesc(recordVo.toJSON());
        context.getRecords().add(record);
        saveLog(masterBean,toFormBean, ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.update.label1", toFormBean.getFormName()),getOperateType());
        saveLog(context.getMasterBean(),context.getFormBean(), ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.update.label", toFormBean.getFormName()),getOperateType());
    }

    /**
     * 记录目标数据各重复表的行id日志
     * @param pre
     * @param masterBean
     */
    private void logSubTables(String pre,FormDataMasterBean masterBean){
        StringBuilder sb=new StringBuilder(pre);
        Map<String, List<FormDataSubBean>> subTables=masterBean.getSubTables();
        if(subTables!=null&&!subTables.isEmpty()){
            for(Map.Entry<String, List<FormDataSubBean>> et:subTables.entrySet()){
                sb.append("重复表：").append(et.getKey()).append("数据记录id：");
                List<FormDataSubBean> data=et.getValue();
                if(Strings.isNotEmpty(data)){
                    for(FormDataSubBean subBean:data){
                        if(subBean!=null){
                            sb.append(subBean.getId());
                        }
                    }
                }
                sb.append("\n");
            }
        }
        LOGGER.info(sb.toString());
    }
}
