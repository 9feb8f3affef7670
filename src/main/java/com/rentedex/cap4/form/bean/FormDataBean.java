/*
 * Holds one row of a form table as a map from column name to value and normalizes each value
 * against the table's field definitions before storing it. The constructors bind the row to a
 * FormTableBean and run initData. initData assigns the id through init and setId, then converts or
 * default-fills each field. The map-taking constructor also runs checkData, which reconverts
 * values and drops unknown keys. After construction, every put into the row map goes through the
 * four-argument addFieldValue. That method truncates text, organisation lists and decimals, stores
 * the database form, marks changes in a thread-context tag map and updates any formula parameter
 * maps that getFormulaMap has already built. removeFieldValue keeps those maps and the row map in
 * step.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCustomCtrl;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldUtil;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;

/**
 * 类描述：基于KV方式存储的表单数据Bean。
 */
public class FormDataBean extends BasePO {

	private static final long serialVersionUID = 4399356935032620911L;

	private static final Log LOGGER = CtpLogFactory.getLog(FormDataBean.class);

	/**
	 * Field lookups dereference this without a null check, so it must be set before any
	 * addFieldValue or setId call.
	 */
	public FormTableBean formTable;
	/**
	 * Insertion order is kept, and toJSON and getRowData follow it. The map-taking constructor
	 * replaces this with the caller's own map, so the bean then reads and writes that same map.
	 */
	private Map<String, Object> dataValue = new LinkedHashMap<String, Object>();
	/**
	 * Keyed by formula type strings such as "formulaType_number". Each inner map is created once
	 * by getFormulaMap and then kept current by refreshCalculateMap. Types that were never
	 * requested stay absent and are skipped on updates.
	 */
	protected Map<String, Map<String, Object>> calculateParam = new HashMap<String, Map<String, Object>>();// 注意：这里只装需要运算的参数，不是全量数据

	/**
	 * Leaves formTable null and runs no init, so no id is assigned.
	 */
	public FormDataBean() {
		// do nothing
	}

	protected void init() {
		// When the map already carries an id, that value is parsed as a long, and a non-numeric
		// value throws NumberFormatException. Otherwise a new UUID-based long is generated. Either
		// way setId writes the id back into the map.
		if(StringUtil.checkNull(String.valueOf(dataValue.get("id")))) {
			// 生成ID
			setId(UUIDLong.longUUID());
		} else {
			setId(Long.parseLong(String.valueOf(dataValue.get("id"))));
		}
	}

	public FormDataBean(FormTableBean formTable, boolean... fillNull) {
		this.formTable = formTable;
		initData(fillNull);
	}

	public FormDataBean(FormTableBean formTable, FormDataMasterBean masterBean, boolean... fillNull) {
		this.formTable = formTable;
		initData(masterBean, fillNull);
	}

	public FormDataBean(Map<String, Object> dataValue, FormTableBean formTable, boolean... fillNull) {
		this.dataValue = dataValue;
		this.formTable = formTable;
		initData(fillNull);
		// checkData runs after initData, so it sees the converted values and removes keys that are
		// neither table fields nor master system columns.
		checkData(formTable);
	}

	/**
	 * 初始化表单数据的默认值
	 */
	public void initData(FormDataMasterBean masterData, boolean... fillNull) {
		// init runs first so the id exists before the fields are processed.
		init();
		List<FormFieldBean> fields = formTable.getFields();
		// Filling is enabled only when the first vararg is true. With no vararg or a false one,
		// fields missing from the map stay absent.
		boolean fillTag = fillNull != null && fillNull.length > 0 && fillNull[0];
		for (FormFieldBean formFieldBean : fields) {

			if (formFieldBean.isCustomerCtrl()) {
				FormFieldCustomCtrl ctrl = (FormFieldCustomCtrl) formFieldBean.getFieldCtrl();
				if (null != ctrl) {
				    if(ctrl.isAttachment()){
				    	 //合并表单时不重新生成附件控件的值
				    	if("mergeForm".equals(AppContext.getThreadContext("newFormDataMasterBeanFrom"))) {
				    		continue;
				    	}else {
				    		addFieldValue(formFieldBean.getName(),ctrl.genVal(getFieldValue(formFieldBean.getName())));
				    	}
				    }
				} else {
					LOGGER.error("字段"+formFieldBean.getName()+" "+formFieldBean.getDisplay() + " 控件实现为空"+formFieldBean.getInputType());
				}
			}
			// Constant fields never take values from the map or from defaults here.
			if (formFieldBean.isConstantField())
				continue;
			if (null != dataValue) {
				if (dataValue.containsKey(formFieldBean.getName())) {
					// When conversion throws, only a log entry is written, and the raw value
					// already in the map stays as it is.
					try{
						addFieldValue(formFieldBean.getName(), formFieldBean.getDefaultVal4Db(dataValue.get(formFieldBean.getName())));
					}catch(Exception e){
						//如果转换4db出现异常，需要把异常记录到服务器的日志
						String err = ResourceUtil.getString("form.input.addFieldValue.error");
						err+=" 问题字段" + formFieldBean.getName() + " 值：" + dataValue.get(formFieldBean.getName()) + " 录入类型：" + formFieldBean.getInputType();
						LOGGER.error(err);
						LOGGER.error(e.getMessage(), e);
					}
				} else {
					if (fillTag) {
						addFieldValue(formFieldBean.getName(), formFieldBean.getDefaultVal4Db(null));
					}
				}
			}
		}
	}

	public void initData(boolean... fillNull) {
		// Same as the master-aware overload, with no master row.
		initData(null, fillNull);
	}

	/**
	 * 缺少的字段使用默认值填充
	 */
	public void fillNullValue() {
		// Only keys that are absent get defaults. A key that is present with a null value is left
		// alone.
		if (this.formTable != null && this.dataValue != null) {
			List<FormFieldBean> fields = formTable.getFields();
			for (FormFieldBean field : fields) {
				if (!dataValue.containsKey(field.getName())) {
					addFieldValue(field.getName(), field.getDefaultVal4Db(null));
				}
			}
		}
	}

	public Object getFieldValue(String fieldName) {
		return dataValue.get(fieldName);
	}

	/**
	 * Each entry goes through the single-field path, and keys that are not known columns are
	 * ignored there. checkData then runs over the whole row, so every field value is converted a
	 * second time.
	 */
	@SuppressWarnings("unchecked")
	public void addFieldValue(Map<String, Object> dataMap) {
		Iterator<Map.Entry<String, Object>> iter = dataMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Object> entity = iter.next();
			addFieldValue(entity.getKey(), entity.getValue());
		}
		checkData(formTable);
	}

	public void addFieldValue(String fieldName,Object fieldValue,Set<String> fillBackFields){
		// Records the field name in fillBackFields, without a length check.
		addFieldValue(fieldName, fieldValue, false, fillBackFields);
	}

	public boolean containsField(String fieldName) {
		 return null == dataValue ? false : dataValue.containsKey(fieldName);
	}

	public void addFieldValue(String fieldName, Object fieldValue) {
		addFieldValue(fieldName, fieldValue, false, null);
	}

	public void addFieldValue(String fieldName, Object newVal, boolean checkLength) {
		addFieldValue(fieldName, newVal, checkLength, null);
	}
	/**
	 *
	 * @param fieldName
	 * @param newVal
	 * @param checkLength 是否校验字段长度
	 * @param fillBackFields 用于防止回填重复的容器
	 */
	public void addFieldValue(String fieldName, Object newVal, boolean checkLength, Set<String> fillBackFields) {
		// A name that is neither a table field nor a master or sub-table system column is silently
		// dropped. System columns pass with field null and are stored unconverted.
		FormFieldBean field = getFormTable().getFieldBeanByName(fieldName);
		if (null == field) {
			if (null == Enums.MasterTableField.getEnumByKey(fieldName)) {
				if (null == Enums.SubTableField.getEnumByKey(fieldName)) {
					return;
				}
			}
		}
		Object oldVal = dataValue.get(fieldName);
		Object fieldValue = newVal;
		if (null != fieldValue) {
			if (null != field) {
				try {
					if (field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
						// Plain text and textarea strings are cut by byte length to the field's
						// maximum.
						if (field.getInputType().equals(FormFieldComEnum.TEXT.getKey())|| field.getInputType().equals(FormFieldComEnum.TEXTAREA.getKey())) {
							if (fieldValue instanceof String) {
								//varchar类型的值需要按照字节截取字符串
								fieldValue = FormUtil.subStringByFieldLength((String) fieldValue, field.getMaxLength());
							}
						} else {
							//用来截取人员，部门类型超出长度的值，只保留最大可输入长度的数据。
							if(field.isMultiOrg()){
								String[] orgIdStrs = String.valueOf(fieldValue).split(",");
								int orgSize = orgIdStrs.length;
								int maxOrgSize = FormFieldUtil.getMaxOrgSize(field);
								if(orgSize>maxOrgSize){
									StringBuilder sb = new StringBuilder("");
									for(int i=0; i<maxOrgSize ; i++){
										sb.append(orgIdStrs[i]);
										if(i!=maxOrgSize-1){
											sb.append(",");
										}
									}
									LOGGER.info("截取字段值："+fieldName+" "+fieldValue+"->"+sb.toString());
									fieldValue = sb.toString();
								}
							}
						}
					} else if (field.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
						// Select and radio inputs that store numbers are exempt from the cap.
						if (!field.getInputType().equals(FormFieldComEnum.SELECT.getKey()) && !field.getInputType().equals(FormFieldComEnum.RADIO.getKey())) {
							// decimal转换
							int maxLength = field.getMaxLength();
							int digitNum = 0;
							if (Strings.isNotBlank(field.getDigitNum())) {
								digitNum = Integer.parseInt(field.getDigitNum());
								// The integer-digit budget is the total length minus the decimal
								// digits. For example, length 10 with 2 decimal digits leaves 8,
								// and getMaxDecimal(8, 2) then supplies the replacement value.
								maxLength = maxLength - digitNum;
							}

							//非（下拉、单选）的数字型；
							boolean retMax = field.isBiggerThanMaxDecimal(fieldValue);
							//如果超过了最大限额，那么只保留最大限额值。
							if (retMax) {
								LOGGER.info("截取字段值："+fieldName+" "+fieldValue+"->"+fieldValue);
								fieldValue = new BigDecimal(FormulaUtil.getMaxDecimal(maxLength, digitNum));

							}
						}
					}
				} catch (NumberFormatException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		if (field != null) {
			// Known fields are always stored in database form, even when the value is null.
			dataValue.put(fieldName, field.getDefaultVal4Db(fieldValue));
		} else {
			dataValue.put(fieldName, fieldValue);
		}

		// The old stored value is compared with the new value before conversion, through their
		// string forms. The only case treated as unchanged is when both are non-null with equal
		// strings. For example, an old value of 5 and a new "5" are unchanged, while null over
		// null counts as a change.
		if ((!String.valueOf(oldVal).equals(String.valueOf(fieldValue))) || (oldVal == null && fieldValue != null) || (oldVal != null && fieldValue == null) || (oldVal == null && fieldValue == null)) {
			// The tag map is present only when a caller put it in the thread context. It is keyed
			// by table name, then by fillback key, and each table's inner map is created on first
			// use.
			Object changeTagObj = AppContext.getThreadContext("fieldChangeTag");
			if (null != changeTagObj) {
				String tName = this.getFormTable().getTableName();
				@SuppressWarnings("unchecked")
				Map<String,Map<String,Boolean>> changeTag = (Map<String,Map<String,Boolean>>)changeTagObj;

				Map<String,Boolean> tableValChangeTag = changeTag.get(tName);
				if (null == tableValChangeTag) {
					tableValChangeTag = new HashMap<String,Boolean>();
					changeTag.put(tName, tableValChangeTag);
				}
				tableValChangeTag.put(generageFillbackKey(fieldName), true);
			}

			try {
				if ((!String.valueOf(oldVal).equals(String.valueOf(fieldValue))) || (oldVal == null && fieldValue != null) || (oldVal != null && fieldValue == null) || (oldVal == null && fieldValue == null)) {
					// The formula maps receive the converted stored value, not the raw argument.
					Object valObj = dataValue.get(fieldName);
					// If one type throws BusinessException, the remaining types are not refreshed
					// for this write.
					refreshCalculateMap(fieldName, valObj, "formulaType_number");
					refreshCalculateMap(fieldName, valObj, "formulaType_varchar");
					refreshCalculateMap(fieldName, valObj, "formulaType_date");
					refreshCalculateMap(fieldName, valObj, "formulaType_datetime");
					refreshCalculateMap(fieldName, valObj, "componentType_condition");
				}
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		// The name is recorded whether or not the value changed.
		if (null != fillBackFields) {
			fillBackFields.add(generageFillbackKey(fieldName));
		}
	}

	public Object removeFieldValue(String fname) {
		// Clearing every built formula map stops formulas from seeing a value the row no longer
		// has. The return value is the previous value, or null.
		Iterator<String> it = calculateParam.keySet().iterator();
		while (it.hasNext()) {
			Map<String, Object> m = calculateParam.get(it.next());
			if (m != null) {
				m.remove(fname);
			}
		}
		return dataValue.remove(fname);
	}

	private void refreshCalculateMap(String fname, Object fval, String formulaType) throws BusinessException {
		Map<String, Object> params = calculateParam.get(formulaType);
		// Types that getFormulaMap has not built yet are ignored, so updates cost nothing until a
		// formula asks for them.
		if(params == null) return;
		FormFieldBean field = formTable.getFieldBeanByName(fname);
		// Non-constant table fields get their formula-ready value from the field itself. The
		// branches below handle system columns, which have no field definition.
		if (field != null && !field.isConstantField()) {
			params.put(field.getName(), field.getFormulaValue(fval, formulaType));
		} else if (formulaType.equals("formulaType_varchar")) {
			if (fname.equals(Enums.MasterTableField.start_member_id.getKey()) || fname.equals(Enums.MasterTableField.modify_member_id.getKey()) || fname.equals(Enums.MasterTableField.approve_member_id.getKey())
					|| fname.equals(Enums.MasterTableField.ratify_member_id.getKey())) {
				OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
				V3xOrgMember member = null;
				// A member id becomes the member's name. An empty string is used when the id is
				// blank, the orgManager bean is missing or no member is found. A lookup failure,
				// including a non-numeric id, is rethrown as BusinessException.
				if (extendMemberOrgManager != null && (!StringUtil.checkNull(String.valueOf(fval)))) {
					try {
						member = extendMemberOrgManager.getMemberById(Long.parseLong(String.valueOf(fval).trim()));
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
						throw new BusinessException(e);
					}
				}
				if (member != null) {
					params.put(fname, member.getName());

				} else {
					params.put(fname, "");
				}
			} else if (fname.equals(Enums.MasterTableField.state.getKey())) {
				FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
				// Only process and non-process form types get state text. Other form types leave
				// the raw value copied by getFormulaMap.
				FormBean formBean = formApi4Cap4.getForm(formTable.getFormId());
				if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
					// These parseInt calls throw NumberFormatException on null or non-numeric
					// values. That is not a BusinessException, so it passes through the catch in
					// addFieldValue.
					params.put(fname, Enums.FormDataStateEnum.getFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval))).getText());
				} else if (formBean.getFormType() == Enums.FormType.unFlowForm.getKey()) {
					params.put(fname, Enums.FormDataStateEnum.getUnFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval))).getText());
				}
			} else if (fname.equals(Enums.MasterTableField.finishedflag.getKey())) {
				params.put(fname, Enums.FromDataFinishedFlagEnum.getFlowStateByKey(Integer.parseInt(String.valueOf(fval))).getText());
			} else if (fname.equals(Enums.MasterTableField.ratifyflag.getKey())) {
				params.put(fname, Enums.FormDataRatifyFlagEnum.getFromLogOperateTypeByKey(Integer.parseInt(String.valueOf(fval))).getText());
			} else if (fname.equals(Enums.MasterTableField.start_date.getKey()) || fname.equals(Enums.MasterTableField.approve_date.getKey()) || fname.equals(Enums.MasterTableField.ratify_date.getKey())
					|| fname.equals(Enums.MasterTableField.modify_date.getKey())) {
				if(fval != null) {
					// Only Date values are formatted, without time zone conversion. Any other
					// non-null value leaves the existing entry unchanged.
					if(fval instanceof Date) {
						params.put(fname, Datetimes.formatNoTimeZone((Date)fval, "yyyy-MM-dd HH:mm"));
					}
				}else {
					params.put(fname, "");
				}
			}
		} else if (formulaType.equals("componentType_condition")) {
			if (fname.equals(Enums.MasterTableField.start_member_id.getKey()) || fname.equals(Enums.MasterTableField.modify_member_id.getKey()) || fname.equals(Enums.MasterTableField.approve_member_id.getKey())
					|| fname.equals(Enums.MasterTableField.ratify_member_id.getKey())) {
				// Condition formulas compare member ids as strings. A null id therefore becomes
				// the text "null".
				params.put(fname, String.valueOf(fval));
			} else {
				params.put(fname, fval);
			}
		}
	}

	public Map<String, Object> getRowData() {
		//移除表中已不存在的字段的值
		if (null != formTable) {
			// Iterating over a copy of the keys allows removal from the live map. Only keys
			// containing "field", in any case, are pruned. For example, "field0007" is removed
			// once its column is gone from the table, while "id" is never pruned.
			Set<String> valKeys = dataValue.keySet();
			List<String> valkeyList = new ArrayList<String>(valKeys);
			for (String valKey : valkeyList) {
				if (null != valKey && valKey.toLowerCase().contains("field")) {
					FormFieldBean fieldBean = formTable.getFieldBeanByName(valKey);
					if (null == fieldBean) {
						dataValue.remove(valKey);
					}
				}
			}
		}
		// This is a new map, so callers can change the returned row without touching the bean. The
		// pruning above, however, changes the bean itself.
		return new LinkedHashMap<String, Object>(dataValue);
	}

	public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
		//初次获取时赋值并返回
		Map<String, Object> params = calculateParam.get(formulaType);
		if (params == null) {
			params = new HashMap<String, Object>();
			// The map is registered before it is filled. After this first call it is never
			// rebuilt, and later writes update it through refreshCalculateMap.
			calculateParam.put(formulaType, params);

			// Starting from all row values means system columns without a special branch keep
			// their raw value.
			params.putAll(dataValue);
			Set<Map.Entry<String, Object>> tempSet = params.entrySet();

			for (Map.Entry<String, Object> entry : tempSet) {
				String fname = entry.getKey();
				Object fval = entry.getValue();
				refreshCalculateMap(fname, fval, formulaType);
			}
		}

		return params;

	}

	@Override
	public void setId(Long id) {
		// The id is mirrored into the row map under "id", so the id and the map always agree after
		// this call. This needs formTable to be set.
		this.id = id;
		addFieldValue("id", this.getId());
	}

	public FormTableBean getFormTable() {
		return formTable;
	}

	@Override
	public String toJSON() {
		DataContainer dc = new DataContainer();
		// Output follows the row map's order and includes every key, including system columns.
		Iterator<Map.Entry<String, Object>> iter = dataValue.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String fieldName = entry.getKey();
			Object fieldValue = entry.getValue();
			// A null value is passed on as null. Any other value is passed as its string form.
			dc.add(fieldName, fieldValue == null ? null : fieldValue.toString());
		}
		return dc.getJson();
	}

	public void checkData(FormTableBean table){
		List<String> removeDataKey = new ArrayList<String>();

		for (Map.Entry<String, Object> dataEntry : dataValue.entrySet()) {
			// Keys containing "formmain" are kept untouched, with no conversion and no removal.
			if(dataEntry.getKey().indexOf("formmain")>=0){
				continue;
			}
			// Sub-table system columns are not exempt here, so they are removed even though
			// addFieldValue accepts them.
			if(Enums.MasterTableField.getEnumByKey(dataEntry.getKey())==null && table.getFieldBeanByName(dataEntry.getKey())==null){
				removeDataKey.add(dataEntry.getKey());
			}else{
				FormFieldBean f = table.getFieldBeanByName(dataEntry.getKey());
				if (f != null && !f.isConstantField()) {
					try {
						// The value is first read as front-end submitted data, then converted to
						// database form, and addFieldValue converts it once more.
						Object val =f.getDefaultVal4Db(f.getFrontSubmitData(dataEntry.getValue()));
						addFieldValue(dataEntry.getKey(), val);
					} catch (BusinessException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		}
		// Removal is deferred until after the loop because removing entries while iterating over
		// the entry set would break the iteration.
		for (String key : removeDataKey) {
			dataValue.remove(key);
		}
	}

	/**
	 * 功能：生成新的id
	 */
	public void resetId(){
		// The new id replaces the "id" entry in the map as well.
		setId(UUIDLong.longUUID());
	}
	public boolean isEmpty(FormBean formBean, FormAuthViewBean auth) {
		// Checks only the fields the view shows for this table, and falls back to every table
		// field when the view lists none.
		List<FormFieldBean> fields = formBean.getFormView(auth.getFormViewId()).getFieldBeanList(formBean, getFormTable().getTableName());
		if (fields == null || fields.size() == 0) {
			fields = getFormTable().getFields();
		}
		return isEmpty(fields, true);
	}

	public boolean isEmpty() {
		return isEmpty(getFormTable().getFields(), true);
	}

	public boolean isEmpty(boolean checkAttachment) {
		return isEmpty(getFormTable().getFields(), checkAttachment);
	}

	private boolean isEmpty(List<FormFieldBean> fields, boolean checkAttachment) {
		boolean b = true;
		// The cast throws ClassCastException for any instance that is not a FormDataSubBean, so
		// every isEmpty overload works only on sub-table rows.
		FormDataSubBean subbean = (FormDataSubBean) this;
		FormDataMasterBean masterBean = subbean.getMasterData();
		// The result starts as empty and the loop stops at the first field that holds a value, so
		// one filled field makes the row non-empty.
		for (FormFieldBean field : fields) {
			// 常量字段不做校验
			if (null != field && !field.isConstantField()) {
				FormFieldComEnum e = field.getInputTypeEnum();
				//重复明细需要过滤掉序号字段
				if (e != null && e.getKey().equalsIgnoreCase(FormFieldComEnum.LINE_NUMBER.getKey())) {
					continue;
				}
				Object value = getFieldValue(field.getName());
				String strVal = String.valueOf(getFieldValue(field.getName()));
				//由于这时候传过来的数据会被转成字符串"null"如果value为空就把它改成空
				if (value == null) {
					strVal = "";
				}
				// For numbers, blank, null and any zero such as "0.00" count as empty.
				if (field.isNumberField()) {
					 //数字型默认为空时，值为“” null 0
                    if (!StringUtil.checkNull(strVal)&&!isZero(strVal)) {
                        //strVal 不为空且不为零时视为非空
                        b = false;
                    }else {
                        b = true;
                    }
				} else {
					// For other fields, "-1" counts as empty.
					if (Strings.isNotBlank(strVal) && !"-1".equals(strVal)) {
						b = false;
						if (checkAttachment) {
							try {
								// A non-blank attachment reference with no session attachments
								// counts as empty. If this check throws, for example because there
								// is no master row, the exception is logged and the field stays
								// non-empty.
								if (field.isAttachment() && Strings.isEmpty(masterBean.getSessionAttachments(strVal)))
									b = true;
							} catch (Exception ex) {
								LOGGER.info("判断是否附件异常" + ex.getMessage(), ex);
							}
						}
					}
				}
				if (!b) break;
			}
		}
		return b;
	}

	public void removeNoAuthFieldVal(FormBean form, FormAuthViewBean formAuthViewBean) {
		//清除无编辑权限的字段值
		Long formViewId = formAuthViewBean.getFormViewId();
		FormViewBean view = form.getFormView(formViewId);
		// When the view is not found, no values are removed, but defaults are still filled below.
		if (view != null) {
			List<FormFieldBean> fields = null;
			//主表还是子表
			if (formTable.isMainTable()) {
				fields = view.getMasterFieldList(form);
			} else {
				fields = view.getFieldBeanList(form, formTable.getTableName());
			}
			if (fields != null && !fields.isEmpty()) {
				for (FormFieldBean field : fields) {
					String fieldName = field.getName();
					FormAuthViewFieldBean fieldAuth = formAuthViewBean.getFormAuthorizationField(fieldName);
					// 如果没有值那么就是有编辑权限
					if (null != fieldAuth) {
						// 无编辑权限的字段进行删除
						String access = fieldAuth.getAccess();
						FormRelation relation = field.getFormRelation();
						// 数据关联字段的关联目标字段有编辑权限时保留
						boolean isRelationEdit = relation != null && relation.isDataRelationField() && relation.getToRelationAttr() != null
								&& (formAuthViewBean.getFormAuthorizationField(relation.getToRelationAttr()) == null
								|| Enums.FieldAccessType.edit.getKey().equals(formAuthViewBean.getFormAuthorizationField(relation.getToRelationAttr()).getAccess()));
						if (!Enums.FieldAccessType.edit.getKey().equals(access) && !isRelationEdit) {
							removeFieldValue(fieldName);
						}
					}
				}
				//处理权限范围外的字段
				List<FormFieldBean> notInViewFields = formTable.getFields();
				// Table fields the view does not show are cleared as well.
				notInViewFields.removeAll(fields);
				for(FormFieldBean f:notInViewFields){
					removeFieldValue(f.getName());
				}
			} else {
				// A view that lists no fields for this table clears every field.
				fields = this.formTable.getFields();
				for (FormFieldBean field : fields) {
					removeFieldValue(field.getName());
				}
			}
		}
		// Removed fields are refilled with defaults, so they end with default values rather than
		// being absent.
		fillNullValue();
	}

	public List<String> getModifiedFields(FormDataBean oldDataBean) {
		List<String> fields = new ArrayList<String>();
		// Comparison happens only when both rows have the same id, and only over table fields. In
		// every other case the list is empty.
		if (formTable != null && oldDataBean != null && this.getId().equals(oldDataBean.getId())) {
			List<FormFieldBean> fieldBeen = formTable.getFields();
			for (FormFieldBean fieldBean : fieldBeen) {
				Object v1 = getFieldValue(fieldBean.getName());
				Object v2 = oldDataBean.getFieldValue(fieldBean.getName());
				boolean isEqual = Strings.equals(v1, v2);
				if (!isEqual) fields.add(fieldBean.getName());
			}
			return fields;
		}
		return fields;
	}

	/**
	 * 移除extra map中指定的值
	 */
	public void removeExtraMap(String key) {
		if(getExtraMap().containsKey(key)) {
			getExtraMap().remove(key);
		}
	}

	public String generageFillbackKey(String fieldName){
		// The change-tag map and fillBackFields both use this key, so they always agree on its
		// form.
		return fieldName;
	}

	public void refreshFormTable(FormBean formBean) {
		if(null!= this.formTable){
			FormTableBean tempTableBean = formBean.getTableByTableName(formTable.getTableName());
			// The table definition is replaced only when the form still has a table with the same
			// name. The stored values are not rechecked against the new definition.
			if(null != tempTableBean ){
				this.formTable = tempTableBean;
			}
		}
	}

    private Boolean isZero(String strVal){
        Boolean zero = false;
        // NumberUtils.isNumber accepts some forms that BigDecimal rejects, such as hex or type
        // suffixes, so a constructor failure returns false.
        if(NumberUtils.isNumber(strVal)){
            BigDecimal decimal = null;
            try {
                decimal = new BigDecimal(strVal);
            } catch (Exception e) {
                return false;
            }
            // compareTo ignores scale, so "0.00" counts as zero, where equals would not treat it
            // as zero.
            if(decimal.compareTo(BigDecimal.ZERO)==0){
                zero = true;
            }
        }
        return zero;

    }
}
