/*
 * Runs the "autoInsert" trigger action, which creates a new unaudited form record from the current
 * record's values. execute first applies the inherited master-table check and loads the content
 * body, reusing one cached per thread and module id. doTriggerExecute then filters each sub table
 * by the trigger's data and time conditions, builds value maps through fillTriggerResultVo, and
 * passes them to saveOrUpdateBill, which assembles and saves the new master and its rows.
 * formSubmap links each source sub-table row id to its new row bean: getCopyFieldValue fills it,
 * and saveOrUpdateBill reuses those beans.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title       : 拉取插件 根据配置新增数据</p>
 * <p>Description : 拉取插件 根据配置新增数据</p>
 */
public class FormTriggerAutoInsertAction extends FormTriggerAutoUpdateAction { 
	private static final Log LOGGER = LogFactory.getLog(FormTriggerAutoInsertAction.class);
    @Override
    public String getId() {
        // Same id that FormTriggerAutoInsertDesign.getId returns.
        return "autoInsert";
    }

    /**
     * Exceptions from doTriggerExecute are logged and reported through sendErrorMsg, not rethrown;
     * a failed rule check or a missing content body stops the action before anything is written.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public final void execute(TriggerActionContext context) throws BusinessException {
        FormBean formBean = context.getFormBean();
        //校验主表规则
        String msg = super.beforeExecuteCheck(formBean);
        // A non-empty message means a master-table rule failed, so no record is created.
        if (!StringUtil.checkNull(msg)) {
            sendErrorMsg(msg, formBean, context.getMasterBean(), Enums.FormLogOperateType.AUTOINSERT);
            return;
        }
        //***************** insert start ************************
        CtpContentAll ctpContentAll = (CtpContentAll)AppContext.getThreadContext(
                "TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        // The content body is cached in the thread context under the module id, so later triggers
        // for the same module in this thread skip the MainbodyService query.
        if (ctpContentAll == null) {
            ctpContentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), ctpContentAll);
        }
        // Still null after the service lookup means the record has no content body to work with.
        if (ctpContentAll == null) {
            sendErrorMsg("当前数据正文数据不存在！", formBean, context.getMasterBean(), Enums.FormLogOperateType.AUTOINSERT);
            return;
        }
        try {
            //执行拉取操作
            doTriggerExecute(context, formBean);
        } catch (Exception e) {
        	LOGGER.error(e.getMessage(), e);
            sendErrorMsg(e, formBean, context.getMasterBean(), Enums.FormLogOperateType.AUTOINSERT);
        }
        //***************** insert end ************************
    }

    /**
     * Sub-table rows are filtered once, and that same filtered map is used both to fill values and
     * to build rows, so row ids in the value maps match the rows being created.
     */
    @Override
    protected final void doTriggerExecute(TriggerActionContext context, FormBean formBean) throws Exception {
        TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
        //源重复表行id与新建重复表行数据的对应关系
        Map<Long,FormDataSubBean> formSubmap=new HashMap<Long,FormDataSubBean>();
        FormDataMasterBean masterBean = context.getMasterBean();
        //当对重复表做过滤时，需要保证过滤后的数据其它重复表数据之间的关系正常
        Object []objs = context.getTriggerBean().getConditionAndSubData(masterBean);
        String conditionSubTableName=(String) objs[2];
        Map<String, List<FormDataSubBean>> nowSubTables = new HashMap<String, List<FormDataSubBean>>();
        Map<String, List<FormDataSubBean>> nowSubTMaps = masterBean.getSubTables();
        // With no sub tables on the master, nowSubTables stays empty and only master values can be
        // copied.
        if(nowSubTMaps!=null && !nowSubTMaps.isEmpty()){
            for (Iterator<Entry<String, List<FormDataSubBean>>> it =  nowSubTMaps.entrySet().iterator();it.hasNext();) {
                Entry<String, List<FormDataSubBean>> subTable=it.next();
                String subName =subTable.getKey();
                List<FormDataSubBean> subDataList=subTable.getValue();
                //获得符合过滤条件的当前重复表数据
                subDataList=FormTriggerUtil.filterSubBeansByDataConditionAndTimeCondition(context,subDataList,subName,conditionSubTableName); 
                //重置其它重复表数据
                nowSubTables.put(subTable.getKey(), subDataList);
            }
        }
        //获得主子表拼接值，并将主表值和子表值分布加入map中
        fillTriggerResultVo(context, formBean, masterBean,nowSubTables, nowSubTables, Enums.FormLogOperateType.AUTOINSERT, resultVo,null,formSubmap);
        //保存数据
        saveOrUpdateBill(context, formBean, context.getMasterBean(),nowSubTables, resultVo,formSubmap);
    }

    /**
     * 新增的时候，拉取数据的值获取
     * @param sourceMaster         源主表
     * @param tSubTables           目标重复表
     * @param sSubTables           源重复表 
     * @param tFieldBean           目标字段对象
     * @param sFieldBean           源字段对象
     * @param nowFlag              是否是同步当前数据标记位
     * @param fieldNames           要获取值的属性名
     * @param resultVo             拉取结果对象
     * @param formSubmap           源重复表行id与新建重复表行数据的对应关系
     * @return 应该为Map或String
     * @throws BusinessException
     */
    @Override
    protected final Object getCopyFieldValue(FormDataMasterBean sourceMaster,
                                       Map<String, List<FormDataSubBean>> tSubTables,
                                       Map<String, List<FormDataSubBean>> sSubTables,
                                       FormFieldBean tFieldBean,
                                       FormFieldBean sFieldBean,
                                       boolean nowFlag,
                                       String[] fieldNames,
                                       TriggerActionFillDataResultVo resultVo,
                                       Map<Long,FormDataSubBean> formSubmap) throws BusinessException {
        // For a master source field the result is one value; for a sub-table source field it is a
        // Map from source row id to value. saveOrUpdateBill tells the two apart with instanceof
        // Map.
        Object resultValue;
        String tFieldName = tFieldBean.getName();
        String sourceTable = sFieldBean.getOwnerTableName();
        String sourceField = sFieldBean.getName();
        if (sFieldBean.isMasterField()) {
            //主表到主表
            resultValue = fillOtherFieldInfo(sFieldBean, sourceMaster.getFieldValue(sourceField), tFieldName, resultVo,sourceMaster.getId(),null,null);
            LOGGER.info("重复表字段："+tFieldBean.getName()+"--"+tFieldBean.getDisplay()+" 被更新的值为："+resultValue+"，更新算式："+sFieldBean.getName()+"--"+sFieldBean.getDisplay());
        } else {
            //重复表到重复表【一行一行赋值】
            List<FormDataSubBean> subDataList = sSubTables.get(sourceTable);
            // With no rows left after filtering, the marker string "failure" is returned instead
            // of a per-row map.
            if (Strings.isEmpty(subDataList)) {
            	LOGGER.error("[新增单据]重复表 " + sourceTable + "." + sourceField + " 字段更新主表、重表字段，没有满足条件的重表数据！\r\n");
                return "failure"; 
            }
            //定义一个Map用来放置值
            Map<Long, Object> sMap = new HashMap<Long, Object>();
            for (FormDataSubBean subBean : subDataList) {
                // A row id already present in sMap is skipped, so each source row yields one value
                // per field.
                if (!sMap.containsKey(subBean.getId())) {
                	// A bean found here was made by an earlier field for the same source row, so
                	// all mapped fields of one source row land on one new row. For example, with
                	// rows 11 and 12 and two mapped fields, the first field creates beans A and B
                	// and the second field fills the same A and B.
                	FormDataSubBean sBean = formSubmap.get(subBean.getId());
                	if(sBean == null){
                		//重复表如果还未加，则新起一个空白的subBean
            			Map<String,Object> temp = new HashMap<String, Object>();
                		// A new row gets a fresh id and the source master's id as formmain_id;
                		// saveOrUpdateBill later points it at the new master.
                		temp.put(Enums.SubTableField.id.getKey(), UUIDLong.longUUID());
                		temp.put(Enums.SubTableField.formmain_id.getKey(), sourceMaster.getId());
                		sBean = new FormDataSubBean(temp, subBean.getFormTable(), null, new boolean[]{true});
                		sBean.putExtraAttr("tableName", subBean.getFormTable().getTableName());
                	}
                    //重表字段赋值
                    Object resultValue1 = fillOtherFieldInfo(sFieldBean, subBean.getFieldValue(sourceField), tFieldName, resultVo,sourceMaster.getId(),subBean,sBean);
                    sMap.put(subBean.getId(), resultValue1);
                    // The row is registered under the source row id, which is the key
                    // saveOrUpdateBill uses to find it again.
                    formSubmap.put(subBean.getId(), sBean);
                    LOGGER.info("重复表字段："+tFieldBean.getName()+"--"+tFieldBean.getDisplay()+" 被更新的值为："+resultValue1+"，更新算式："+sFieldBean.getName()+"--"+sFieldBean.getDisplay());
                }
            }
            resultValue = sMap;
        }
        return resultValue;
    }

    /**
     * 新增单据
     * @param context       表单修改操作
     * @param formBean      当前编辑的表单
     * @param masterBean    表单主表
     * @param subTables     主从表对应关系
     * @param resultVo      获取主从表的值（获取的是字面量）
     * @param formSubmap    源重复表行id与新建重复表行数据的对应关系
     * @throws BusinessException
     * @throws SQLException 
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    protected final void saveOrUpdateBill( TriggerActionContext context,
                                     FormBean formBean,
                                     FormDataMasterBean masterBean, 
                                     Map<String, List<FormDataSubBean>> subTables,
                                     TriggerActionFillDataResultVo resultVo,
                                     Map<Long, FormDataSubBean> formSubmap) throws BusinessException, SQLException {
        // masterMap and subMap come from fillTriggerResultVo; subMap is keyed by sub-table name,
        // then by field name.
        Map<String, Object> masterMap = resultVo.getMasterMap();
        Map<String, Map<String, Object>> subMap = resultVo.getSubMap();
        try {
            // With neither master nor sub values, only a failure log entry is written.
            if (masterMap.isEmpty() && subMap.isEmpty()) {
                saveOperateLog("[新增单据]失败，原因：值集合为空！", formBean, masterBean, Enums.FormLogOperateType.AUTOINSERT);
                return;
            }
            //新增
            FormDataMasterBean newMasterBean = new FormDataMasterBean(masterMap, formBean.getMasterTableBean(), new boolean[]{true});
            for (Map.Entry<String, Map<String, Object>> entry : subMap.entrySet()) {
                FormTableBean subTableBean = formBean.getTableByTableName(entry.getKey());
                List<FormDataSubBean> subDataList=subTables.get(entry.getKey());
                // One new row is built for each filtered source row of the same table.
                for (FormDataSubBean subBean : subDataList) {
                    Map<String, Object> valueMap = new HashMap<String, Object>();
                    for (Map.Entry<String, Object> subValue : entry.getValue().entrySet()) {
                        // A Map value holds per-row values keyed by source row id; any other value
                        // is copied into every row. Example: {f1:{11:"a",12:"b"}, f2:"x"} gives
                        // row 11 f1=a, f2=x and row 12 f1=b, f2=x.
                        if (subValue.getValue() instanceof Map) {
                            Map<Long, Object> sData = (Map<Long, Object>) subValue.getValue();
                            valueMap.put(subValue.getKey(), sData.get(subBean.getId()));
                        } else {
                            valueMap.put(subValue.getKey(), subValue.getValue());
                        }
                    }
                    //已为该行建立过重复表数据时沿用之，否则新建一行
                    FormDataSubBean newSubBean;
                    // formSubmap is filled by getCopyFieldValue only for sub-table source fields;
                    // otherwise each row is a new bean built from the value map.
                    if(!formSubmap.isEmpty()){
	                    FormDataSubBean sBean = formSubmap.get(subBean.getId());
	                    if(sBean == null){
	                    	newSubBean = new FormDataSubBean(valueMap,subTableBean,newMasterBean,new boolean[]{true});
	                    }else{
	                    	// A reused row still points at the source master, so it is moved to
	                    	// the new master before the values are merged in.
	                    	sBean.setFormmainId(newMasterBean.getId());
	                    	sBean.addFieldValue(valueMap);
	                    	newSubBean = sBean;
	                    }
                    }else{
                    	newSubBean = new FormDataSubBean(valueMap,subTableBean,newMasterBean,new boolean[]{true});
                    }
                    newMasterBean.addSubData(entry.getKey(), newSubBean);
                }
            }
            // The new record always starts in the FLOW_UNAUDITED state.
            newMasterBean.setState(Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey());
            // A success entry is logged only when fillAndSaveData returns true; a false result
            // writes no entry here.
            boolean success = fillAndSaveData(context,formBean, newMasterBean, resultVo,Enums.FormLogOperateType.AUTOINSERT);
            if (success) {
                saveOperateLog("自动新增成功!", formBean, masterBean, Enums.FormLogOperateType.AUTOINSERT);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            saveOperateLog("自动新增失败!", formBean, masterBean, Enums.FormLogOperateType.AUTOINSERT);
        }
    }
    
    /**
     * 判断是否符合自动新增条件
     */
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean,Map<String, Object> param) {
		// Returning null sets no extra precondition for this action.
		return null;
	}
}
