/*
 * Holds one field's authorization within a view: access level, required flag, default value and
 * its type, display name, and an optional condition bean, bound to the FormFieldBean it governs.
 * init assigns a fresh UUID-based id and copies the field's name. getValue turns the stored
 * default into a two-element string array after checking enum state and system variables. toJSON
 * serializes that filtered pair, while getJsonObj4Db keeps the raw default. The clone overloads
 * either deep-copy the nested beans or rebind the field bean from another form.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCtrl;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldUtil;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormAuthViewFieldBean extends BasePO {
	private static final Log logger = LogFactory.getLog(FormAuthViewFieldBean.class);
	private static final long serialVersionUID = -6650432893610199190L;
	private String fieldName;// 字段名
	private Enums.FieldAccessType access;// 查看修改权限
	/**
	 * 1 means required. isNotNullable and isNull both compare against exactly 1, so any other
	 * value counts as optional.
	 */
	private int isNotNull;// 是否不能为空
	private String defaultValueType;// 默认值类型
	private String defaultValue;// 默认值
	private String showName;// 显示默认值
	private FormFieldBean formFieldBean;
	private int isInitNull; // 是否允许出现初始化无数据字段
	private FormConditionActionBean formConditionActionBean;

	public int getIsInitNull() {
		return this.isInitNull;
	}

	public void setIsInitNull(int isInitNull) {
		this.isInitNull = isInitNull;
	}

	/**
	 * Leaves access, fieldName and formFieldBean unset and uses id 0 instead of a generated id.
	 */
	public FormAuthViewFieldBean() {
		this.id = 0L;
	}

	/**
	 * 说明：以默认值初始化数据
	 */
	public FormAuthViewFieldBean(FormFieldBean formFieldBean) {
		// Defaults to edit access, so isEditAuth is true for beans built this way.
		this.init(formFieldBean, Enums.FieldAccessType.edit);
	}

	/**
	 * 说明：以默认值初始化数据
	 */
	public FormAuthViewFieldBean(FormFieldBean formFieldBean, Enums.FieldAccessType accessType) {
		this.init(formFieldBean, accessType);
	}

	/**
	 * 说明：默认值初始化数据
	 */
	public void init(FormFieldBean fieldBean, Enums.FieldAccessType accessType) {
		// A null accessType leaves access unset. getJsonObj4Db needs access to be set.
		this.init(fieldBean);
		if (accessType != null) {
			this.setAccess(accessType.getKey());
		}
	}

	/**
	 * 说明：按字段初始化
	 */
	public void init(FormFieldBean formFieldBean) {
		// A new id is drawn on every init call, so initialising an existing bean again changes its
		// id.
		this.id = UUIDLong.longUUID();
		this.setFieldName(formFieldBean.getName());
		this.setFormFieldBean(formFieldBean);
	}

	/**
	 * 是否可编辑
	 *
	 * @return
	 */
	public boolean isEditAuth() {
		// With no access set, getAccess returns null and both equals checks fail, so the bean
		// counts as not editable.
		return Enums.FieldAccessType.edit.getKey().equals(this.getAccess()) || Enums.FieldAccessType.add.getKey().equals(this.getAccess());
	}


	/**
	 * 说明：判断枚举硬编码
	 */
	public boolean isEnumDefaultValue() {
		// Example: type HandWork with "42" returns true if FormulaUtil.isNumeric accepts it; a
		// blank default returns false before that check runs.
		if (Enums.FormAuthDefaultValueTypeEnum.HandWork.getKey().equals(this.defaultValueType)
				&& Strings.isNotBlank(this.defaultValue)
				&& FormulaUtil.isNumeric(defaultValue)) {  //默认值需为数字
			return true;
		}
		return false;
	}

	/**
	 * 说明：判断流水号id
	 */
	public boolean isSerialNumberDefaultValue() {
		// Accepts only a numeric SystemVal default that is not a system-variable key; such a value
		// is read as a serial number id.
		if (Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(this.defaultValueType)
				&& Strings.isNotBlank(this.defaultValue)
				&& !FormulaUtil.isSystemVarByKey(this.defaultValue)
				&& FormulaUtil.isNumeric(defaultValue)) { //默认值需为数字
			return true;
		}
		return false;
	}

	/**
	 * 说明：流水号ID
	 */
	public Long getSerialNumberId() {
		// There are three outcomes: the parsed id when isSerialNumberDefaultValue holds, null when
		// it does not, and 0 when parsing throws, because serialId keeps its initial value, as for
		// a value isNumeric accepts but Long.parseLong rejects.
		Long serialId = 0L;
		try {
			serialId = isSerialNumberDefaultValue() ? Long.parseLong(defaultValue) : null;
			return serialId;
		} catch (Exception e) {
			return serialId;
		}
	}

	/**
	 * 说明：如果是枚举类型的字段且默认值设置的枚举ID不在可用范围内则默认值为空
	 */
	private boolean needDefaultValue() {
		boolean result = true;
		// Needs formFieldBean to be set. getValue reaches this only with a non-null defaultValue,
		// and a null field bean here throws NullPointerException.
		if (formFieldBean.getInputType().equals(FormFieldComEnum.SELECT.getKey())) {
			// Looked up by bean name from the application context on each call.
			EnumManager selectManager = (EnumManager) AppContext.getBean("enumManagerNew");
			CtpEnumItem enumBean = null;
			try {
				// A blank default skips the lookup, which leaves enumBean null and the result
				// true.
				if (Strings.isNotBlank(defaultValue)) enumBean = selectManager.getCacheEnumItem(Long.valueOf(defaultValue));
			} catch (BusinessException e) {
				logger.info("获取枚举初始值异常：" + e.getMessage(), e);
			} catch (NumberFormatException e) {
				// A non-numeric default is not treated as an enum id; it is logged at debug and
				// the default is kept.
				logger.debug("默认值不是枚举ID：" + defaultValue);
			}
			// Only an item that is found and has state 0 drops the default; a missing item or a
			// failed lookup keeps it.
			if (enumBean != null && enumBean.getState() == 0) result = false;
		}
		return result;
	}

	/**
	 * 说明：获取描述信息
	 */
	public String[] getValue() {
		// Both elements start equal; only the SystemVal branch below can make them differ.
		String[] returnValue;
		if (this.defaultValue == null) {
			returnValue = new String[]{
					"",
					""
			};
		} else if (needDefaultValue()) {
			returnValue = new String[]{
					this.defaultValue,
					this.defaultValue
			};
		} else {
			returnValue = new String[]{
					"",
					""
			};
		}
		// For a SystemVal type, a recognised system-variable key is replaced by the field
		// control's default pair, and any other non-empty value clears only index 0. Example:
		// SystemVal with "123", not a system variable, gives ["", "123"] when needDefaultValue
		// holds.
		if (Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(this.defaultValueType)) {
			if (this.defaultValue != null && !"".equals(this.defaultValue)) {
				if (formFieldBean != null && FormulaUtil.isSystemVarByKey(this.defaultValue)) {
					FormFieldCtrl ctrl = FormFieldUtil.getFormFieldCtrl(formFieldBean.getInputType());
					returnValue = ctrl.getDefaultVal(this.defaultValue);
				} else { //过滤默认值脏数据
					returnValue[0] = "";
				}
			}
		}
		// Turns null elements, such as ones returned by ctrl.getDefaultVal, into empty strings, so
		// the returned array holds no nulls.
		if (returnValue[0] == null) returnValue[0] = "";
		if (returnValue[1] == null) returnValue[1] = "";
		return returnValue;
	}

	/**
	 * 说明：精简dc数据
	 */
	@Override
	public String toJSON() {
		DataContainer dc = new DataContainer();
		// id is unboxed here, so it must be non-null when toJSON is called.
		dc.add("id", this.id.longValue());
		dc.add("fieldName", this.fieldName);
		dc.add("access", this.getAccess());
		dc.add("isNotNull", this.isNotNull);
		dc.add("defaultValueType", this.defaultValueType);
		// Writes the filtered pair from getValue, not the raw defaultValue that getJsonObj4Db
		// stores.
		dc.add("defaultValue", this.getValue());
		// Writes -1 when there is no condition bean, whereas getJsonObj4Db writes 0 for the same
		// case.
		dc.add("formulaConditionId", formConditionActionBean == null ? -1L : this.formConditionActionBean.getId().longValue());
		dc.add("showName", this.showName);
		dc.add("isInitNull", this.isInitNull);
		return dc.getJson();
	}

	public Map<String, Object> getJsonObj4Db() {
		// Sized for the nine entries put below.
		Map<String, Object> fieldAuthObj = new HashMap<String, Object>(9);
		fieldAuthObj.put("id", getId());
		fieldAuthObj.put("fieldName", this.fieldName);
		fieldAuthObj.put("access", this.access.getKey());
		fieldAuthObj.put("isNotNull", this.isNotNull);
		fieldAuthObj.put("formulaId", (this.formConditionActionBean == null ? 0L : this.formConditionActionBean.getId().longValue()));
		fieldAuthObj.put("isInitNull", this.isInitNull);
		fieldAuthObj.put("defaultValue", this.defaultValue);
		fieldAuthObj.put("defaultValueType", this.defaultValueType);
		fieldAuthObj.put("showName", this.showName);
		return fieldAuthObj;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// After super.clone, the nested field and condition beans are replaced with their own
		// clones.
		FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean) super.clone();
		// A null id becomes 0 in the copy.
		if (this.id == null) {
			cloneBean.setId(0L);
		} else {
			cloneBean.setId(this.id);
		}
		if (null != this.formFieldBean) {
			cloneBean.setFormFieldBean((FormFieldBean) this.formFieldBean.clone());
		}
		if (null != this.formConditionActionBean) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) this.formConditionActionBean.clone());
		}
		return cloneBean;
	}


	/*
	 * (非 Javadoc) 说明：重载
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException {
		FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean) super.clone();
		if (this.id == null) {
			cloneBean.setId(0L);
		} else {
			cloneBean.setId(this.id);
		}
		// Resolves the field by name in the given form instead of cloning it, so the copy points
		// at that form's own field bean.
		cloneBean.setFormFieldBean(formBean.getFieldBeanByName(this.fieldName));
		if (null != this.formConditionActionBean) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) this.formConditionActionBean.clone());
		}
		return cloneBean;
	}

	/**
	 * 说明：复制基础属性
	 */
	public void copyBaseProperties(FormAuthViewFieldBean oldAuthViewFieldBean) {
		// Copies everything except id and formConditionActionBean; the FormFieldBean reference is
		// shared, not cloned.
		setFieldName(oldAuthViewFieldBean.getFieldName());
		setFormFieldBean(oldAuthViewFieldBean.getFormFieldBean());
		setAccess(oldAuthViewFieldBean.getAccess());
		setIsNotNull(oldAuthViewFieldBean.getIsNotNull());
		setDefaultValueType(oldAuthViewFieldBean.getDefaultValueType());
		setDefaultValue(oldAuthViewFieldBean.getDefaultValue());
		setShowName(oldAuthViewFieldBean.getShowName());
		setIsInitNull(oldAuthViewFieldBean.getIsInitNull());
	}

	/**
	 * 说明：恢复默认值
	 */
	public void resetDefaultValue() {
		// After a reset, getValue returns two empty strings because the type is no longer
		// SystemVal, provided formFieldBean is set.
		setDefaultValue("");
		setShowName("");
		setDefaultValueType(null);
	}

	/**
	 * getter and setter method
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getAccess() {
		if (this.access == null) return null;
		return this.access.getKey();
	}

	public void setAccess(String access) {
		// Stores the enum resolved from the key; getAccess maps it back to the key string.
		this.access = Enums.FieldAccessType.getEnumByKey(access);
	}

	public boolean isNotNullable() {
		return getIsNotNull() == 1;
	}

	public int getIsNotNull() {
		return this.isNotNull;
	}

	public void setIsNotNull(int isNotNull) {
		this.isNotNull = isNotNull;
	}

	/**
	 * Opposite of isNotNullable: true for every value except 1, including 0 and negatives.
	 */
	public boolean isNull() {
		if (this.isNotNull == 1) {
			return false;
		}
		return true;
	}

	public String getDefaultValueType() {
		return this.defaultValueType;
	}

	public void setDefaultValueType(String defaultValueType) {
		this.defaultValueType = defaultValueType;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getShowName() {
		return this.showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public FormFieldBean getFormFieldBean() {
		return this.formFieldBean;
	}

	public void setFormFieldBean(FormFieldBean formFieldBean) {
		this.formFieldBean = formFieldBean;
	}

	public FormConditionActionBean getFormConditionActionBean() {
		return this.formConditionActionBean;
	}

	public void setFormConditionActionBean(
			FormConditionActionBean formConditionActionBean) {
		this.formConditionActionBean = formConditionActionBean;
	}

}
