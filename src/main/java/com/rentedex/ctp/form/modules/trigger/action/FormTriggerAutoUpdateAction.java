/*
 * Abstract base for trigger actions that write computed values into a non-workflow form record,
 * either the current record, another record, or a newly inserted one. Subclasses supply
 * doTriggerExecute, getCopyFieldValue and saveOrUpdateBill, and use the shared helpers.
 * fillTriggerResultVo turns each configured fill-back field into a value by formula or copy and
 * stores it in a TriggerActionFillDataResultVo. updateDataBeanValue applies that vo's master and
 * sub maps to the data beans and builds a change log, and fillAndSaveData refreshes, validates,
 * saves and logs the record. beforeExecuteCheck puts a HAS_PREPAREWRITE_FIELD flag in the thread
 * context, which fillAndSaveData reads back as a Boolean, so the check must run earlier on the
 * same thread.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自动更新表单数据基类
 *
 */
public abstract class FormTriggerAutoUpdateAction extends FormTriggerActionTypeManager {
  
	private static final Log LOGGER = LogFactory.getLog(FormTriggerAutoUpdateAction.class);
		
	/**
	 * Prefixes for log and operate-log messages, chosen by getMsgFlex from the operate type:
	 * update current bill, update other bill, or insert bill.
	 */
	private static final String OPERATE_LOG_TYPE_INNER = "[更新当前单据]";
	
	private static final String OPERATE_LOG_TYPE_OUTER = "[更新其他单据]";
	
	private static final String OPERATE_LOG_TYPE_INSERT = "[新增单据]";
	
	/**
	 * Returns an error text, or null when the form may be auto-updated. A null or disabled form
	 * fails, and so does any form type other than manageInfo or baseInfo, which is reported as a
	 * flow form.
	 */
	protected String beforeExecuteCheck(FormBean formBean) {
		if(null == formBean || !cacheManager.isEnabled(formBean)) {
			return "表单已被停用";
		}
		
		if(Enums.FormType.manageInfo.getKey() != formBean.getFormType() && Enums.FormType.baseInfo.getKey() != formBean.getFormType()) {
			return "当前操作表单为流程表单！";
		}
		
		// Stores whether the form has PREPAREWRITE fields. fillAndSaveData unboxes this value when
		// validation fails, to decide on a rollback.
		AppContext.putThreadContext("HAS_PREPAREWRITE_FIELD", Strings.isNotEmpty(formBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.PREPAREWRITE)));
		return null;
	}
		
	/**
	 * Entry point each subclass implements to run the trigger action against the given form.
	 */
	protected abstract void doTriggerExecute(TriggerActionContext context,FormBean formBean) throws Exception;
	
	/**
	 * 填充需要赋值的数据，循环所有配置的回写字段，按不同的赋值方式计算
	 * 
	 */
	@SuppressWarnings({ "unchecked" })
	protected void fillTriggerResultVo(TriggerActionContext context,FormBean formBean, FormDataMasterBean tMasterBean, Map<String, List<FormDataSubBean>> tSubTables,
			Map<String, List<FormDataSubBean>> nowSubTables,Enums.FormLogOperateType operateType, TriggerActionFillDataResultVo resultVo, String[] fieldNames,Map<Long, FormDataSubBean> formSubmap) throws Exception {
		
		String msgFlex = getMsgFlex(operateType);
		
		FormTriggerActionBean actionBean = context.getActionBean();
		FormDataMasterBean nowMasterBean = context.getMasterBean();
		
		Map<String, Object> masterDataMap = resultVo.getMasterMap();
		Map<String,Map<String,Object>> subMap = resultVo.getSubMap();
		
		// Each fill-back entry is a map holding "key" as "table.field", "type" as formula or copy,
		// and "value" as a formula bean or a copy source expression.
		List<Map<String, Object>> fillBack = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
		for (Map<String, Object> map : fillBack) {
			String key = String.valueOf(map.get("key"));
			// The key must contain a dot. For example, "formmain_1.field0003" gives table
			// "formmain_1" and field "field0003".
			String tableName = key.split("\\.")[0];
			String fieldName = key.split("\\.")[1];
			FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);//回写字段
			if(fieldBean == null){
				LOGGER.error(msgFlex + "字段"+fieldName+" 解析异常，当前编辑表单中未找到此字段！\r\n");
				continue;
			}
			// When updating, only DECIMAL, TIMESTAMP and DATETIME fields are written, and every
			// other type is logged and skipped. An AUTOINSERT accepts any field type.
			if(operateType != Enums.FormLogOperateType.AUTOINSERT && Enums.FieldType.DECIMAL != Enums.FieldType.getEnumByKey(fieldBean.getFieldType())
					&& Enums.FieldType.TIMESTAMP != Enums.FieldType.getEnumByKey(fieldBean.getFieldType())
					&& Enums.FieldType.DATETIME != Enums.FieldType.getEnumByKey(fieldBean.getFieldType())) {
				LOGGER.info(msgFlex + key + " 字段类型为"+ Enums.FieldType.getEnumByKey(fieldBean.getFieldType()).getText() + " ，不能进行自动更新！");
				continue;
			}
			
			Object resultValue = null;
			
			//回写赋值类型
			String type = String.valueOf(map.get("type"));
			// doCalculateFormula returns one of three things: a single value for a master field, a
			// Map from sub-row id to value for a sub field, or the string "failure", which skips
			// this field.
			if (FormTriggerBean.FillBackType.formula.getKey().equals(type)) {
				FormFormulaBean formulaBean = (FormFormulaBean) map.get("value");
				resultValue = doCalculateFormula(formBean, tMasterBean, nowMasterBean, fieldBean, tSubTables, nowSubTables, formulaBean, operateType,fieldNames);
				if(resultValue instanceof String && "failure".equals(resultValue)){
					continue;
				}
			} else if (FormTriggerBean.FillBackType.copy.getKey().equals(type)) {
				// Copy sources are written in brackets. A bracketed text without "f." is first
				// tried as a system variable.
				String value = String.valueOf(map.get("value"));
				boolean isSystemVar=false;
				if(value.startsWith("[") && value.endsWith("]") && !value.contains("f.")) {
					isSystemVar = true;
				}
				// The first and last characters are always dropped, so a source is assumed to be
				// bracketed. For example, "[f.field1]" becomes "f.field1".
				value=value.substring(1, value.length() - 1);
				
				FormulaEnums.FormulaVar formulaVar = null;
				if(isSystemVar){
					formulaVar = FormulaEnums.FormulaVar.getEnumByText(value);
				}
				// If no FormulaVar matches the text, it falls through and is looked up as a field
				// display name on the target record.
				if(formulaVar != null){
					resultValue = formulaVar.getValue();
				}else{
					// A dot marks a current-record reference. "f.field1" becomes "field1" and is
					// read from the current master, while a plain name is read from the target
					// master.
					boolean nowFlag = value.contains(".");
					FormDataMasterBean sourceMaster = null;
					if(nowFlag){
						value = value.substring(2);
						sourceMaster = nowMasterBean;
					}else{
						sourceMaster = tMasterBean;
					}
					// The source field is looked up by display name in the form being updated, not
					// by field name.
					FormFieldBean sFieldBean = formBean.getFieldBeanByDisplay(value);//更新数据源字段
					if(sFieldBean == null){
						LOGGER.error(msgFlex + "拷贝型更新，解析 " + value + " 字段异常!");
						continue;
					}
					LOGGER.info("自动更新表单："+formBean.getFormName());
					Object obj = getCopyFieldValue(sourceMaster,tSubTables,nowSubTables,fieldBean,sFieldBean,nowFlag,fieldNames,resultVo,formSubmap);
					// If the copy yields "failure", the field is skipped like the formula path.
					// A null copy is still stored for the field below.
					if(obj != null && "failure".equals(obj.toString())){continue;}
					resultValue = obj;
				}
			}
			
			// A sub field's value can be a per-row Map from the formula path or a single value.
			// updateDataBeanValue applies a single value to every row.
			if(fieldBean.isMasterField()){//主表字段，存于主表 Map
				masterDataMap.put(fieldName, resultValue);
			}else{
				Map<String, Object> subDataMap ;
				// Reuses the table's existing map so that several fields of one sub table share an
				// entry. A new map is put back in either case.
				if(subMap.containsKey(tableName)){//重复表字段，存于重复表SubData Map
					subDataMap = subMap.get(tableName);
					subDataMap.put(fieldName, resultValue);
				}else{
					subDataMap = new HashMap<String, Object>();
					subDataMap.put(fieldName, resultValue);
				}
				subMap.put(tableName, subDataMap);
			}
		}
	}
	
	
	/**
	 * 对不同的表单选择不同的计算方法，如果是主表字段则直接计算，如果是重复表字段，则需要对重复表数据进行循环再计算，这里还有对当前表和其他表单对象的赋值。
	 * 
	 * @param formBean
	 * @param tMasterBean
	 * @param nowMasterBean
	 * @param tFieldBean
	 * @param tSubTables 
	 * @param nowSubTables
	 * @param formulaBean
	 * @param operateType
	 * @param fieldNames
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException
	 */
	@SuppressWarnings("unchecked")
	private Object doCalculateFormula(FormBean formBean, FormDataMasterBean tMasterBean, FormDataMasterBean nowMasterBean,
			FormFieldBean tFieldBean, Map<String, List<FormDataSubBean>> tSubTables, Map<String, List<FormDataSubBean>> nowSubTables,
			FormFormulaBean formulaBean,Enums.FormLogOperateType operateType, String[] fieldNames) throws BusinessException, CloneNotSupportedException {
		
		String msgFlex = getMsgFlex(operateType);
		
		// The formula is converted to its Groovy form. formulaType, derived from the target
		// field's type, chooses how values are presented in the data maps.
		String formula = FormTriggerUtil.getExecuteFormulaForGroove(formulaBean, true);
		String formulaType = FormulaEnums.getFormulaTypeByFieldType(tFieldBean.getFieldType());
		
		Object resultValue;
		FormDataMasterBean tempMaster = null;
		
		//当前单据 公式取 当前表单值
		if(operateType == Enums.FormLogOperateType.BILLOUTER){//其他单据 公式取 目标单据值
			tempMaster = tMasterBean;
		}else{
			tempMaster = nowMasterBean;
		}
		
		 // Base variables for the formula, which sub-field rows later overlay with their own
		 // values.
		 Map<String,  Object> dataMap = tempMaster.getFormulaMap(formulaType);
		if (tFieldBean.isMasterField()) {

			// For another bill, "f."-prefixed references to the current record are added to
			// dataMap as extra variables.
			if(operateType == Enums.FormLogOperateType.BILLOUTER){//其他单据要更新的主字段公式被其他字段引用
				getFormulaDataMapForMaster(formBean,nowMasterBean, nowSubTables, dataMap,formulaBean);
			}
			
			// Evaluates the formula and formats the raw result to suit the target field.
			Object obj = FormulaUtil.doResult(formula, dataMap);
			resultValue = FormUtil.formatCalcValue(tFieldBean, obj, formulaType);

			LOGGER.info("自动更新表单："+formBean.getFormName() + " 重复表字段："+ tFieldBean.getName() +"--"+tFieldBean.getDisplay() +" 被更新的值为："+resultValue+"，"+"更新算式："+formula);
		} else {
			List<FormDataSubBean> subDataList;
			
			// Sub-field formulas run once per row of the target's sub table. For another bill, the
			// rows come from tSubTables, and a missing or empty map yields "failure".
			if(operateType == Enums.FormLogOperateType.BILLOUTER){//当前单据更新其他单据的重复表
				if(tSubTables == null || tSubTables.isEmpty()){
					LOGGER.info(msgFlex + "没有符合重复行定位条件的目标单据重复表数据，不能进行更新!\r\n");
					return "failure";
				}
				subDataList = tSubTables.get(tFieldBean.getOwnerTableName());
			}else{
				subDataList = nowSubTables.get(tFieldBean.getOwnerTableName());
			}
			
			// If the owning sub table has no rows, the result is "failure", so no value is stored
			// for the field.
			if(Strings.isEmpty(subDataList)){
				LOGGER.info(msgFlex + "没有符合条件的重复表数据!");
				return "failure";
			}
			
			// Results are keyed by row id. If an id appears twice, only its first row is computed.
			Map<Long,Object> sMap = new HashMap<Long,Object>();
			for (FormDataSubBean subBean : subDataList) {
				FormDataSubBean tempSubBean = subBean;
				if(!sMap.containsKey(tempSubBean.getId())){
					Map<String, Object> rowDataMap = new HashMap<String, Object>(dataMap);
					if(operateType == Enums.FormLogOperateType.BILLOUTER){//其他单据要更新的重复表字段公式被其他字段引用
						// Adds the current record's master values, and those of the current sub
						// row matched by the locate fields, under "f_" keys.
						getFormulaDataMapForSub(nowMasterBean, nowSubTables, tFieldBean, rowDataMap,subBean,fieldNames);
					}
					
					// Each row works on its own copy of dataMap, so no keys carry over from an
					// earlier row.
					rowDataMap.putAll(tempSubBean.getFormulaMap(formulaType));
					// Exposes the row bean itself to the formula under the name "subDataBean".
					rowDataMap.put("subDataBean", tempSubBean);
					Object obj = FormulaUtil.doResult(formula, rowDataMap);
					obj = FormUtil.formatCalcValue(tFieldBean, obj, formulaType);
					sMap.put(subBean.getId(), obj);
					LOGGER.info("自动更新表单："+formBean.getFormName() + " 重复表字段："+ tFieldBean.getName() +"--"+tFieldBean.getDisplay() +" 被更新的值为："+obj+"，"+"更新算式："+formula);
				}
			}
			resultValue = sMap;
		}

		return resultValue;
	}
	
	
	/**
	 * 获取公式中当前表单单据数据
	 * 
	 * @throws CloneNotSupportedException 
	 */
	private void getFormulaDataMapForMaster(FormBean formBean, FormDataMasterBean nowMasterBean, Map<String, List<FormDataSubBean>> nowSubTables,
			Map<String, Object> dataMap,FormFormulaBean formulaBean) throws BusinessException, CloneNotSupportedException {

		// Scans formula parts for data fields, looking one level into function arguments. Only
		// displays containing "f.", which refer to the current record, are used.
		Map<String,Object> tempMap = new LinkedHashMap<String,Object>();
		for(FormFormulaBean.FormulaBaseBean ffb : formulaBean.getFormulaBeanList()){
			if(ffb instanceof FormFormulaBean.FormulaDataFieldBean){
				String fieldDisplay = ((FormFormulaBean.FormulaDataFieldBean)ffb).getValue();
				if (fieldDisplay.contains("f.")) {
					// The name is the text after the first dot. For example, "f.field0005" gives
					// "field0005", stored under the keys "f_field0005" and "f_field0005_fun".
					String fName = fieldDisplay.substring(fieldDisplay.indexOf(".") + 1);
					
					// The field must exist in formBean, since isMasterField is then called on it.
					FormFieldBean ff = formBean.getFieldBeanByName(fName);
					List<Object> dataList = nowMasterBean.getDataList(fName);
					
					Object fValue;
					// A master field supplies only the first value of its data list, while a sub
					// field supplies the whole list.
					if (ff.isMasterField()) {
						fValue = FormTriggerUtil.getGroovyMapParameter(dataList.get(0), ff);
					} else {
						fValue = FormTriggerUtil.getGroovyMapParameter(dataList, ff);
					}
					String key1 = fieldDisplay.replaceAll("\\.", "_");
					String key2 = fieldDisplay.replaceAll("\\.", "_") + "_fun";
					tempMap.put(key1, fValue);
					tempMap.put(key2, fValue);
				}
			}else if(ffb instanceof FormFormulaBean.FormulaFunctionBean){
				List<FormFormulaBean.FormulaBaseBean> list = ((FormFormulaBean.FormulaFunctionBean)ffb).getList();
				for(FormFormulaBean.FormulaBaseBean funBean : list){
					if(funBean instanceof FormFormulaBean.FormulaDataFieldBean){
						String fieldDisplay = ((FormFormulaBean.FormulaDataFieldBean)funBean).getValue();
						if (fieldDisplay.contains("f.")) {
							String fName = fieldDisplay.substring(fieldDisplay.indexOf(".") + 1);
							FormFieldBean ff = formBean.getFieldBeanByName(fName);
							List<Object> dataList = nowMasterBean.getDataList(fName);
							Object fValue;
							if (ff.isMasterField()) {
								fValue = FormTriggerUtil.getGroovyMapParameter(dataList.get(0), ff);
							} else {
								fValue = FormTriggerUtil.getGroovyMapParameter(dataList, ff);
							}
							String key1 = fieldDisplay.replaceAll("\\.", "_");
							String key2 = fieldDisplay.replaceAll("\\.", "_") + "_fun";
							tempMap.put(key1, fValue);
							tempMap.put(key2, fValue);
						}
					}
				}
			}
		}
		
		// The values are collected first and then merged, overriding any same-named keys already
		// in dataMap.
		dataMap.putAll(tempMap);
	}
	
	/**
	 * 获取公式中当前表单重复表单据数据
	 * 
	 * @param nowMasterBean
	 * @param nowSubTables
	 * @param tFieldBean
	 * @param dataMap
	 * @param subBean
	 * @param fieldNames
	 * @throws BusinessException 
	 * @throws CloneNotSupportedException 
	 */
	@SuppressWarnings("unused")
	private void getFormulaDataMapForSub(FormDataMasterBean nowMasterBean, Map<String, List<FormDataSubBean>> nowSubTables,
			FormFieldBean tFieldBean, Map<String, Object> dataMap,FormDataSubBean subBean,String[] fieldNames) throws BusinessException, CloneNotSupportedException {
		
		// Adds every master value of the current record under "f_" keys. For example, key
		// "field0001" becomes "f_field0001" and "f_field0001_fun".
		String formulaType = FormulaEnums.getFormulaTypeByFieldType(tFieldBean.getFieldType());
		Map<String, Object> mMap = nowMasterBean.getFormulaMap(formulaType);

		for (Map.Entry<String, Object> map : mMap.entrySet()) {
			String key = map.getKey();
			String key1 = "f." + key;
			key1= key1.replaceAll("\\.", "_");
			
			String key2 = key1 + "_fun";
			dataMap.put(key1, map.getValue());
			dataMap.put(key2, map.getValue());
		}

		FormDataSubBean tempBean = null;
		// These are the rows of the current record's sub table that owns the target field.
		List<FormDataSubBean> sourceDataList = nowMasterBean.getSubData(tFieldBean.getOwnerTableName());
		
		//按定位字段找到与目标行匹配的当前单据重复行
		for (FormDataSubBean sourceSub : sourceDataList) {
			// A source row matches when every locate field is equal, or null on both sides. With
			// no locate fields, every row matches.
			boolean flag=true;
			for(String fn:fieldNames){
				Object obj1 =subBean.getFieldValue(fn);
				Object obj2 =sourceSub.getFieldValue(fn);
				if(obj1 ==null &&  obj2 ==null){
					
				}else if(obj1 !=null && obj2 != null && obj1.equals(obj2)){
				}else{
					flag=false;
					break;
				}
			}
			// The loop does not stop at the first match, so the last matching row wins.
			if(flag){
				tempBean=sourceSub;
			}
		}
		// If no row matches, only the master values added above reach the formula.
		if(tempBean !=null){
			Map<String, Object> subMap = tempBean.getFormulaMap(formulaType);
			Map<String,Object> tempMap = new LinkedHashMap<String,Object>();
			for (Map.Entry<String, Object> map : subMap.entrySet()) {
				String key = map.getKey();
				String key1 = "f." + key;
				key1= key1.replaceAll("\\.", "_");
				String key2 = key1 + "_fun";
				tempMap.put(key1, map.getValue());
				tempMap.put(key2, map.getValue());
			}
			dataMap.putAll(tempMap);
		}
	}
	
	/**
	 * Subclasses return the value to copy. Returning a value whose text is "failure" makes
	 * fillTriggerResultVo skip the field.
	 */
	protected abstract Object getCopyFieldValue(FormDataMasterBean sourceMaster,Map<String, List<FormDataSubBean>> tSubTables,Map<String, List<FormDataSubBean>> nowSubTables,FormFieldBean tFieldBean,FormFieldBean sFieldBean,boolean nowFlag,String[] fieldNames,TriggerActionFillDataResultVo resultVo,Map<Long, FormDataSubBean> formSubmap) throws BusinessException;
	
	/**
	 * Gives copied special-field references fresh ids and records each old-to-new mapping in the
	 * vo's locate, attachment and relation maps. It returns the value to store.
	 */
	protected  Object fillOtherFieldInfo(FormFieldBean fromFieldBean,Object fFieldValue,String tFieldName,TriggerActionFillDataResultVo resultVo,Long masterBeanId,FormDataSubBean subBean,FormDataSubBean newSubBean)throws BusinessException {
		Object resultValue =fFieldValue;
		//空值直接返回
		if(StringUtil.checkNull(String.valueOf(fFieldValue))){return resultValue;}
		
		Map<String, Map<Long, Set<String>>>  mapLocateIdMap = resultVo.getLocateMap();
		//标记地图控件：生成新的引用id，并记录原引用与新引用（及新行id）的对应关系
		if(fromFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.MAP_MARKED){
			Map<Long, Set<String>> temp = mapLocateIdMap.get(tFieldName);
			if(temp == null) {
				temp = new HashMap<Long, Set<String>>();
			}
			Long subReference = Long.parseLong(fFieldValue.toString());
			Set<String> set = temp.get(subReference);
			if(set == null) {
				set = new HashSet<String> ();
			}
			Long newSub = UUIDLong.longUUID();
			resultValue = newSub;
			String valueStr = null;
			if(newSubBean !=null) {
				valueStr =  newSub + "_" + newSubBean.getId();
			}else {
				valueStr =  newSub + "_" + 0;
			}
			set.add(valueStr);
			temp.put(subReference, set);
			mapLocateIdMap.put(tFieldName, temp);
		}
		
		Map<String,Map<Long,Set<Long>>> attachmentIdMap = resultVo.getAttachmentMap();
		// For an attachment, a new reference id replaces the value and is added to the set kept
		// under attachmentMap[field][old reference].
		if(fromFieldBean.isAttachment(true,true)){
			Map<Long, Set<Long>> temp = attachmentIdMap.get(tFieldName);
			if(temp == null){temp = new HashMap<Long, Set<Long>>();}
			Long subReference = Long.parseLong(fFieldValue.toString());
			Set<Long> tempList = temp.get(subReference);
			if(tempList == null){tempList = new HashSet<Long>();}
			Long newSub=UUIDLong.longUUID();
			resultValue = newSub;
			tempList.add(newSub);
			temp.put(subReference , tempList);
			attachmentIdMap.put(tFieldName, temp);
		}


		Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
		//关联表单的id为 主表id_字段名_子表id
		if(FormTriggerUtil.isRelationField(fromFieldBean)){
			Map<String, String> map = relationFormRecordMap.get(tFieldName);
			if(map == null){
				map = new HashMap<String, String>();
				relationFormRecordMap.put(tFieldName, map);
			}
			
			StringBuilder sb = new StringBuilder();
			//主表id
			sb.append(masterBeanId).append("_");
			sb.append(fromFieldBean.getName()).append("_");
			//子表id
			if(! fromFieldBean.isMasterField() && subBean != null){
				sb.append(subBean.getId());
			}else{
				sb.append("0");
			}
			
			// The value is a comma-joined list of new row ids, with 0 standing for no new row. A
			// first call with new row 20 gives "20", and a second call without a new row gives
			// "20,0".
			String val = map.get(sb.toString());
			if(Strings.isBlank(val)){
				//如果为主表字段 或重复表复制生成的新行
				if(newSubBean == null){
					val = "0";
				}else{
					val = newSubBean.getId().toString();
				}
			}else{
				if(newSubBean == null){
					val += "," + 0;
				}else{
					val += "," + newSubBean.getId().toString();
				}
			}
			
			map.put(sb.toString(), val);
			
		}
		return resultValue;
	}
	
	
	/**
	 *  填充并保存自动更新数据
	 *  
	 * @param context
	 * @param formBean
	 * @param masterBean
	 * @param resultVo
	 * @param operateType
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 * @throws CloneNotSupportedException
	 */
	protected boolean fillAndSaveData(TriggerActionContext context, FormBean formBean,
			FormDataMasterBean masterBean, TriggerActionFillDataResultVo resultVo,
			Enums.FormLogOperateType operateType) throws BusinessException, SQLException , CloneNotSupportedException{

		// Returns true after the record is saved and logged, or false when validation fails. In
		// that case nothing is saved and an error log is written instead.
		String msgFlex = getMsgFlex(operateType);
		if(operateType == Enums.FormLogOperateType.AUTOINSERT){
			masterBean.setStartMemberId(AppContext.currentUserId());
			masterBean.setStartDate(DateUtil.currentTimestamp());
		}
		masterBean.setModifyDate(DateUtil.currentTimestamp());

		boolean isNew = false;
		FormAuthViewBean authViewBean;
		// An insert uses the add authority, fills empty sub rows and master-to-sub data, registers
		// the bean in session, produces serial numbers, and refreshes with new-record flags. An
		// update uses the update authority and refreshes as is.
		if(operateType == Enums.FormLogOperateType.AUTOINSERT){
		  authViewBean=FormTriggerUtil.getFormAuth4UnflowTemplate(formBean, null, Enums.FormAuthorizationType.add , FormBindAuthBean.AuthName.ADD);
			//新增时需填充重复表数据，更新无需填充，保证原样更新
			FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, formBean, masterBean, resultVo, authViewBean,true);
			formManager.putSessioMasterDataBean(formBean, masterBean, false, false);	
			//生产流水号字段
			FormTriggerUtil.procDefaultValue4TriggerSerialNumber(formBean, masterBean, authViewBean);
			// Flags the record so that later processing produces field values for the new record.
			masterBean.putExtraAttr("needProduceValue", "true");
			//流水号字段或组织模型字段产生的数据级联字段关系
			relationManager.dealAllOrgFieldRelation(formBean, masterBean, authViewBean, true, false);
			//表单数据处理
			formManager.refreshFormData(formBean.getId(), masterBean, authViewBean,true, true, true, masterBean.getId(), true);
			isNew = true;
		}else{
		 authViewBean=FormTriggerUtil.getFormAuth4UnflowTemplate(formBean, null, Enums.FormAuthorizationType.update , FormBindAuthBean.AuthName.UPDATE);
		  //流水号字段或组织模型字段产生的数据级联字段关系
			relationManager.dealAllOrgFieldRelation(formBean, masterBean, authViewBean, true, false);
			formManager.refreshFormData(formBean.getId(), masterBean, authViewBean,false, true, true);
		}
		
		//条码
		super.refreshAllBarCode(formBean, masterBean);
		
		//设置数据定位标识
		FormTriggerUtil.dealDataMapLocate(masterBean, resultVo, context,formBean);
		
		String log;
		// The change log text is built before validation and saving, and is used as the success
		// message when it is not blank.
		if(operateType == Enums.FormLogOperateType.AUTOINSERT){
			log = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_SAVE, formBean);
		}else{
			log = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_UPDATE, formBean);
		}

		//数据校验
		List<String> chageFieldList = new ArrayList<String>();
		// validateData returns the name of the failed rule, or blank when the data passes.
		// chageFieldList is passed on to doSaveOrUpdateBill and addQuartzDataVo.
		String rule = super.validateData(formBean,masterBean, isNew,chageFieldList);
		if(Strings.isNotBlank(rule)){
			// "checkRule" maps to a business-rule failure and "unique" to a uniqueness failure.
			// Any other non-blank result is reported as a unique-identifier failure.
			String info =  "checkRule".equals(rule) ? "数据业务规则校验失败!" : ( "unique".equals(rule) ? "数据唯一校验失败!" :"数据唯一标识校验失败!");
					Boolean hasPrepareWriteField = (Boolean) (AppContext.getThreadContext("HAS_PREPAREWRITE_FIELD"));
			// Only a new record on a form with PREPAREWRITE fields triggers
			// rollBack4FillBackTrigger with this record id.
			if (hasPrepareWriteField && isNew) {
				triggerManager.rollBack4FillBackTrigger(masterBean.getId().longValue(), "autoUpdate");
			}
			// The error is logged against the triggering record from the context, not against
			// masterBean.
			sendErrorMsg(msgFlex + "失败,原因:" + info, formBean, context.getMasterBean(), operateType);
			return false;
		}
		//保存表单数据和正文数据
		doSaveOrUpdateBill(context, masterBean, formBean, operateType, chageFieldList);
		
		//MAP_MARKED特殊字段清理未引用的数据
		FormTriggerUtil.dealSpecialFieldData(masterBean, masterBean.getId(), resultVo, context, formBean, true);
		//删除LBS控件单据已删除的数据
		dataManager.deleteNotInFormDataLbs(masterBean, FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey());
	
		StringBuilder msg = new StringBuilder();
		if(Strings.isNotBlank(log)){
			msg.append(log);
		}else{
			msg.append(msgFlex).append("成功!");
		}
		
		saveOperateLog(msg.toString(), formBean, masterBean, operateType);
		
		// Registers the saved record id in the context, together with a success message.
		getNewRecord(context,masterBean.getId(),"无流程表单["+masterBean.getId()+"]"+msgFlex+"成功!");
		
		// Queues follow-up processing with the module type, record and form ids, the authority
		// view id ("0" when there is none), the changed fields and the current user's locale.
		context.addQuartzDataVo(Enums.FormType.getEnumByKey(formBean.getFormType()).getModuleType().getKey(),masterBean.getId(),formBean.getId(),authViewBean == null ? "0" : authViewBean.getId().toString(), chageFieldList,false, AppContext.currentUserId(), AppContext.getCurrentUser().getLocale());
		
		LOGGER.info(msgFlex + "成功："+ formBean.getFormName()+formBean.getId()+ masterBean.getId());
		
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private void doSaveOrUpdateBill(TriggerActionContext context, FormDataMasterBean masterBean, FormBean formBean,
			Enums.FormLogOperateType operateType,List<String> md) throws BusinessException, SQLException {
		// Validates the trigger data first, then saves any serial-number calculation records that
		// earlier steps left in the "serialCalRecords" extra attribute.
		FormTriggerUtil.validateTriggerData(formBean,masterBean);
		List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>) masterBean.getExtraAttr("serialCalRecords");
		if(Strings.isNotEmpty(serialRecordList)){
			SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager) AppContext.getBean("serialCalRecordManager");
			serialCalRecordManager.save(serialRecordList);
		}
		// Only an insert calls saveDataAndContent here. It needs a content object already put in
		// the thread context under "TRIGGER_PARAM_CONTENT_" plus the module id, which supplies the
		// template id.
		if(operateType == Enums.FormLogOperateType.AUTOINSERT){
			masterBean.putExtraAttr("dataFrom", "autoInsert");
			//保存表单数据和正文
			CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
			dataManager.saveDataAndContent(formBean, masterBean, masterBean.getStartMemberId(), contentAll.getModuleTemplateId(), formBean.getFormName());
		}else{
			// For an update, the modified fields are appended to the caller's list, which then
			// goes to addQuartzDataVo.
			md.addAll(FormService.getModifiedFields(masterBean, formBean.getId()));
		}
	}
	
	protected void sendErrorMsg(Exception e,FormBean formBean,FormDataMasterBean masterBean,Enums.FormLogOperateType operateType) throws BusinessException{
		// Formats the exception as its toString, a colon, and its message.
		sendErrorMsg(e.toString()+":"+e.getMessage(), formBean,masterBean,operateType);
	}
	
	/**
	 * 保存日志
	 * 
	 * @param msg
	 * @param formBean
	 * @param masterBean
	 * @param operateType
	 * @throws BusinessException 
	 */
	protected void sendErrorMsg(String msg,FormBean formBean,FormDataMasterBean masterBean,Enums.FormLogOperateType operateType) throws BusinessException {
		// A failure while saving the operate log is caught and logged, so reporting one error does
		// not raise another.
		LOGGER.error(getMsgFlex(operateType) + "失败,原因:" + msg);
		try {
			saveOperateLog(msg, formBean, masterBean, operateType);
		} catch (Exception e) {
			LOGGER.error(getMsgFlex(operateType) + "失败,添加日志异常",e);
		}
	}
	
	/**
	 * 插入OPERATE 日志
	 * 
	 * @param msg
	 * @param formBean
	 * @param masterBean
	 * @param operateType
	 * @throws NumberFormatException
	 * @throws BusinessException
	 * @throws SQLException
	 */
	protected void saveOperateLog(String msg, FormBean formBean, FormDataMasterBean masterBean,
			Enums.FormLogOperateType operateType) throws NumberFormatException, BusinessException, SQLException{
		// Writes the log with sub id 0, the current user, and the record's start date.
		logManager.saveOrUpdateLog( formBean.getId(),
				formBean.getFormType(),masterBean.getId(), Long.valueOf(0L), operateType.getKey(), msg,
				Long.valueOf(AppContext.currentUserId()), masterBean.getStartDate());
	}
	
	/**
	 * Operate types other than these three get an empty prefix.
	 */
	private String getMsgFlex(Enums.FormLogOperateType operateType){
		String msgFlex = "";
		if (operateType == Enums.FormLogOperateType.BILLINNER) {
			msgFlex = OPERATE_LOG_TYPE_INNER;
		} else if (operateType == Enums.FormLogOperateType.BILLOUTER) {
			msgFlex = OPERATE_LOG_TYPE_OUTER;
		} else if (operateType == Enums.FormLogOperateType.AUTOINSERT) {
			msgFlex = OPERATE_LOG_TYPE_INSERT;
		}
		return msgFlex;
	}
	
	/**
	 * Subclasses save or update the target record with its sub tables, using the filled result vo.
	 */
	protected abstract void saveOrUpdateBill(TriggerActionContext context, FormBean formBean, FormDataMasterBean masterBean, Map<String, List<FormDataSubBean>> subTables,TriggerActionFillDataResultVo resultVo, Map<Long, FormDataSubBean> formSubmap) throws BusinessException, SQLException ;
	
	/**
	 * 将获取到的值放入自动更新数据Bean中
	 * 
	 * @param formBean
	 * @param masterBean
	 * @param resultVo
	 * @param subTables
	 * @return
	 * @throws BusinessException 
	 * @throws SQLException 
	 * @throws CloneNotSupportedException 
	 */
	protected String updateDataBeanValue(FormBean formBean,
			FormDataMasterBean masterBean, TriggerActionFillDataResultVo resultVo,
			Map<String, List<FormDataSubBean>> subTables) throws BusinessException, SQLException, CloneNotSupportedException {
		// Applies the vo's values to the beans and returns the concatenated change log text. Every
		// sub table named in subMap must have a row list in subTables.
		Map<String, Object> masterMap = resultVo.getMasterMap();
		Map<String, Map<String, Object>> subMap = resultVo.getSubMap();
		
		StringBuilder msg = new StringBuilder();

		for (Map.Entry<String, Map<String, Object>> entry : subMap.entrySet()) {
			List<FormDataSubBean> subDataList = subTables.get(entry.getKey());//key为重复表名称
			for (FormDataSubBean subBean : subDataList) {
				Map<String, Object> valueMap = new HashMap<String, Object>();
				for (Map.Entry<String, Object> subData : entry.getValue().entrySet()) {
					// A per-row Map is read by row id. For example, {5:10, 6:20} gives 10 to row
					// 5, 20 to row 6, and null to any other row.
					if (subData.getValue() instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<Long, Object> sData = (Map<Long, Object>) subData.getValue();
						valueMap.put(subData.getKey(), sData.get(subBean.getId()));
						msg.append(getOperateLog(formBean, 
								subData.getKey(), subBean.getFieldValue(subData.getKey()), 
								sData.get(subBean.getId())));
					} else {
						// A single value is applied to every row of the table.
						valueMap.put(subData.getKey(), subData.getValue());
						msg.append(getOperateLog(formBean, 
								subData.getKey(), subBean.getFieldValue(subData.getKey()), 
								subData.getValue()));
					}
				}
				subBean.addFieldValue(valueMap);
			}
		}
		
		// Each master entry is logged against its old value before addFieldValue overwrites it.
		for (Map.Entry<String, Object> map : masterMap.entrySet()) {
			msg.append(getOperateLog(formBean, map.getKey(), masterBean.getFieldValue(map.getKey()), map.getValue()));
		}
		
		masterBean.addFieldValue(masterMap);
		
		return msg.toString();
	}
	
	/**
	 * Builds one " 将 field 由 old 改为 new;" entry from the real field bean's display values, taking
	 * index 1 and writing null as an empty string.
	 */
	private String getOperateLog(FormBean formBean, String fieldName, Object oldValue, Object newValue) throws BusinessException{
		StringBuilder msg = new StringBuilder();
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		FormFieldBean realBean = fieldBean.findRealFieldBean();
		Object oldV = realBean.getDisplayValue(oldValue)[1];
		Object newV = realBean.getDisplayValue(newValue)[1];
		
		msg.append(" 将 ").append(fieldName);
		msg.append(" 由 ").append(oldV == null ? "" : oldV);
		msg.append(" 改为 ").append(newV == null ? "" : newV).append(";");
		return msg.toString();
	}
}
