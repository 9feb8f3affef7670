/*
 * Updates fields inside the record that fired the trigger: once the parent's pre-check passes, it
 * filters each sub-table's rows by the trigger's data and time conditions, computes fill-back
 * values from that record and saves them back into it. The same filtered sub-table map is passed
 * as both source and target of the computation, so values only move within the one record.
 * Failures in the pre-check, the update or the save are logged and reported through sendErrorMsg
 * with the BILLINNER log type, not thrown. It reports the id "billInner", the same id
 * FormTriggerBillInnerDesign returns.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormTriggerBillInnerAction extends FormTriggerAutoUpdateAction {
	
	private static final Log LOGGER = LogFactory.getLog(FormTriggerBillInnerAction.class);
	
	@Override
	public String getId() {
		return "billInner";
	}

	@Override
	public final void execute(TriggerActionContext context) throws BusinessException {
		FormBean formBean = context.getFormBean();
		// A non-empty message from the parent check stops the trigger: the error is reported and
		// nothing is computed or written.
		String msg = super.beforeExecuteCheck(formBean);
		if (!StringUtil.checkNull(msg)) {
			this.sendErrorMsg(msg, formBean, context.getMasterBean(), Enums.FormLogOperateType.BILLINNER);
			return;
		}
		// Exceptions from doTriggerExecute are logged and reported here rather than rethrown to
		// the caller.
		try {
			doTriggerExecute(context, formBean);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			sendErrorMsg(e, formBean, context.getMasterBean(), Enums.FormLogOperateType.BILLINNER);
		}
	}

	@Override
	protected final void doTriggerExecute(TriggerActionContext context, FormBean formBean) throws Exception {
		TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();

		FormDataMasterBean masterBean = context.getMasterBean();
		// Element 2 of the returned array is the name of the sub-table the trigger condition
		// refers to; the other elements are not used here.
		Object[] objs = context.getTriggerBean().getConditionAndSubData(masterBean);
		String conditionSubTableName = (String) objs[2];  //主表触发时，仅判断触发条件中的要判断的重复表；

		/**
		 * 当前的重复表数据; 最终需要处理的重复表数据
		 * 需要根据条件判断实际处理的重复表数据行.
		 */
		Map<String, List<FormDataSubBean>> nowSubTables = new HashMap<String, List<FormDataSubBean>>();
		Map<String, List<FormDataSubBean>> nowSubTMaps = masterBean.getSubTables();
		// A null or empty sub-table map leaves nowSubTables empty, so only master fields can act
		// as sources later.
		if (nowSubTMaps != null && !nowSubTMaps.isEmpty()) {
			for (Map.Entry<String, List<FormDataSubBean>> subTable : nowSubTMaps.entrySet()) {
				String subName = subTable.getKey();
				List<FormDataSubBean> subDataList = subTable.getValue();
				// Each sub-table is replaced by the rows that pass the data and time conditions,
				// with conditionSubTableName passed along; the filtered list is kept under the
				// same table name.
				subDataList = FormTriggerUtil.filterSubBeansByDataConditionAndTimeCondition(context, subDataList, subName, conditionSubTableName);
				nowSubTables.put(subTable.getKey(), subDataList);
			}
		}
		
		/**
		 * 开始计算回填的公式值
		 */
		super.fillTriggerResultVo(context, formBean, masterBean, nowSubTables, nowSubTables, Enums.FormLogOperateType.BILLINNER, resultVo,null,null);
		
		// formSubmap is passed as null; this class's saveOrUpdateBill does not read it.
		saveOrUpdateBill(context, formBean, masterBean, nowSubTables, resultVo,null);

	}
	
	/**
	 * Computes the value copied from source field sFieldBean into target field tFieldBean. A
	 * master source yields the single value from fillOtherFieldInfo. A sub-table source yields a
	 * map from each row id to that row's raw source value; fillOtherFieldInfo is still called per
	 * row, but its result is only logged. The string "failure" is returned when the source
	 * sub-table has no rows left, for example when no row met the trigger condition.
	 */
	@Override
	protected final Object getCopyFieldValue(FormDataMasterBean sourceMaster, Map<String, List<FormDataSubBean>> tSubTables,
			Map<String, List<FormDataSubBean>> sSubTables, FormFieldBean tFieldBean, FormFieldBean sFieldBean, boolean nowFlag,
			String[] fieldNames, TriggerActionFillDataResultVo resultVo,
			Map<Long,FormDataSubBean> formSubmap) throws BusinessException {
		Object resultValue = "";
		String tFieldName = tFieldBean.getName();
		
		String sourceTable = sFieldBean.getOwnerTableName();
		String sourceField = sFieldBean.getName();
		if (sFieldBean.isMasterField()) {
			resultValue = fillOtherFieldInfo(sFieldBean, sourceMaster.getFieldValue(sourceField), tFieldName, resultVo, sourceMaster.getId(), null,null);
			LOGGER.info("重复表字段：" + tFieldBean.getName() + "--" + tFieldBean.getDisplay() + " 被更新的值为：" + resultValue + "，更新算式："
					+ sFieldBean.getName() + "--" + sFieldBean.getDisplay());
		} else {
			List<FormDataSubBean> subDataList = sSubTables.get(sourceTable);
			if (Strings.isEmpty(subDataList)) {
				LOGGER.error("[单据内更新]重复表 " + sourceTable + "." + sourceField + " 字段更新主表、重表字段，没有满足条件的重表数据！\r\n");
				return "failure";
			}
			Map<Long,Object> sMap=new HashMap<Long, Object>();
			for(FormDataSubBean subBean:subDataList){
				// Rows with a repeated id are handled once and the first one wins, so rows with
				// ids 7, 7 and 9 give a map with two entries.
				if(!sMap.containsKey(subBean.getId())){
					Object resultValue1 = fillOtherFieldInfo(sFieldBean, subBean.getFieldValue(sourceField), tFieldName, resultVo, sourceMaster.getId(), subBean,null);
					sMap.put(subBean.getId(), subBean.getFieldValue(sourceField));
					LOGGER.info("重复表字段：" + tFieldBean.getName() + "--" + tFieldBean.getDisplay() + " 被更新的值为：" + resultValue1 + "，更新算式："
							+ sFieldBean.getName() + "--" + sFieldBean.getDisplay());
				}
				
			}
			resultValue = sMap;
			 
		}
		 
		return resultValue;
	}
		 
		 
	/**
	 * When the master and sub result maps are both empty it returns without touching data.
	 * Otherwise the text returned by updateDataBeanValue is logged after fillAndSaveData has run.
	 * Exceptions are logged and reported, not rethrown, and formSubmap is not read.
	 */
	@Override
	protected final void saveOrUpdateBill(TriggerActionContext context, FormBean formBean, FormDataMasterBean masterBean,
			Map<String, List<FormDataSubBean>> subTables, TriggerActionFillDataResultVo resultVo,Map<Long,FormDataSubBean> formSubmap) throws BusinessException {
		Map<String, Object> masterMap = resultVo.getMasterMap();
		Map<String, Map<String, Object>> subMap = resultVo.getSubMap();

		if (masterMap.isEmpty() && subMap.isEmpty()) { return; }
		try {
			StringBuilder msg = new StringBuilder();
			msg.append(updateDataBeanValue(formBean, masterBean, resultVo, subTables));

			fillAndSaveData(context, formBean, masterBean, resultVo, Enums.FormLogOperateType.BILLINNER);
			LOGGER.info("[单据内更新]" + msg.toString());

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			this.sendErrorMsg(e, formBean, context.getMasterBean(), Enums.FormLogOperateType.BILLINNER);
		}
	}
	
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		return null;
	}



}
