package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单字段定义：字段名、显示名、字段类型与长度、所属表、控件类型及其设置。
 */
public class FormFieldBean extends BasePO {
	private final static Log LOGGER = CtpLogFactory.getLog(FormFieldBean.class);

	private static final long serialVersionUID = 3991218743630590804L;
	/**
	 * Bytes per character used when getMaxLength(true) turns the byte length into a character count.
	 */
	private static final int EACH_CHAR_SIZE = 3;
	private String name;//字段名，D，字符串
	private String display;//显示名称，D，字符串
	private String fieldType;//字段类型，D,暂时只会在建表的时候用到,VARCHAR
	private String fieldLength;//字段长度，D,一般情况下由fieldType决定
	private String digitNum;//小数位数 SCALE
	private boolean isNull; //是否唯一字段 D，boolean
	private String ownerTableName; //所属主表或从表的表名,D
	private String ownerTableDisplay;//从表有
	private int ownerTableIndex;//D，记录是第几个子表
	private String inputType; //控件类型,select、radio等
	private String customParam;//自定义控件的参数信息 JSON格式{}
	private FormFieldComEnum inputTypeEnum;
	private Integer externalType;
	private long enumId = 0;//枚举id
	private int enumLevel = 0;//枚举层级
	private boolean isFinalChild = false;//是否最后一层
	private String enumParent;//共享枚举使用的字段
	private String formatType; //某种控件类型下设定的某种常用格式，比如长日期/短日期/时间等
	private List<FormConditionActionBean> formConditionList = new ArrayList<FormConditionActionBean>();
	private boolean inCalculate = false;//是否存在于计算公式中
	private boolean inAuthCondition = false;//是否存在于权限定义条件中
	private boolean inRelationCondition = false;//是否存在于关联表单规则条件中
	private boolean inInnerRelation = false;//是否存在于内部关联关系配置中
	private FormRelation formRelation; //针对关联类字段配置的关联关系BEAN
	private String refInputName; //关联字段对应的选择类字段
	private String placeHolder = "";//此控件为空时的提示语
	private String desc = "";
	private boolean isSn = false; //是否流水号字段
	private long relationId = 0;//关联表单的id
	private boolean isRelationSelectedField = false;//是否为关联表单中选中字段 如果是 就取其关联表单中的字段作为数据源
	private String relationMapField;//关联表单地图控件的选中字段
	private int maxImgSize = 1;//存放图片控件最多可上传图片数

	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}

	public int getMaxImgSize() {
		return maxImgSize;
	}

	public void setMaxImgSize(int maxImgSize) {
		this.maxImgSize = maxImgSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(String fieldLength) {

		this.fieldLength = fieldLength;
	}

	public String getDigitNum() {
		return digitNum;
	}

	public void setDigitNum(String digitNum) {
		this.digitNum = digitNum;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean aNull) {
		isNull = aNull;
	}

	public String getOwnerTableName() {
		return ownerTableName;
	}

	public String getOwnerTableNumber(){
		// Takes the text after the first underscore, e.g. "abc_12" gives "12". A name without an
		// underscore is returned whole. ownerTableName must be set.
		return ownerTableName.substring(ownerTableName.indexOf("_") + 1);
	}

	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}

	public int getOwnerTableIndex() {
		return ownerTableIndex;
	}

	public String getOwnerTableDisplay() {
		return ownerTableDisplay;
	}

	/**
	 * This reads ownerTableName through isMasterField, so the table name must be set before this
	 * call. For non-master fields the given display is kept.
	 */
	public void setOwnerTableDisplay(String ownerTableDisplay) {
		//主表字段统一使用主表的显示名称
		if (isMasterField()) {
			this.ownerTableDisplay = ResourceUtil.getString("form.main.table.label");
		}
		else{
			this.ownerTableDisplay = ownerTableDisplay;
		}

	}

	public void setOwnerTableIndex(int ownerTableIndex) {
		this.ownerTableIndex = ownerTableIndex;
	}

	public String getInputType() {
		return inputType;
	}

	/**
	 * A non-blank key not found in FormFieldComEnum is treated as CUSTOM_CONTROL, so isCustomerCtrl
	 * is true for it. A blank key is still stored, but inputTypeEnum keeps its previous value. The
	 * log names the owner table, name and display, so set those first to get a useful message.
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
		if (!StringUtil.checkNull(inputType)) {
			FormFieldComEnum e = FormFieldComEnum.getEnumByKey(inputType);
			if (null != e) {
				this.inputTypeEnum = e;
			}
			else {
				inputTypeEnum = FormFieldComEnum.CUSTOM_CONTROL;
			}

		}
		else {
			LOGGER.error("表" + this.getOwnerTableName() + "下的字段（" + this.getName() + " " + this.getDisplay() + ")inputType为空！");
		}

	}

	public FormFieldComEnum getInputTypeEnum() {
		return inputTypeEnum;
	}

	public void setInputTypeEnum(FormFieldComEnum inputTypeEnum) {
		this.inputTypeEnum = inputTypeEnum;
	}

	public Integer getExternalType() {
		if (externalType == null) {
			// An unset external type reads as the Inner ordinal.
			return (OrgConstants.ExternalType.Inner.ordinal());
		}
		return externalType;
	}

	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}

	public long getEnumId() {
		return enumId;
	}

	public void setEnumId(long enumId) {
		this.enumId = enumId;
	}

	public int getEnumLevel() {
		return enumLevel;
	}

	public void setEnumLevel(int enumLevel) {
		this.enumLevel = enumLevel;
	}

	public boolean getIsFinalChild() {
		return isFinalChild;
	}

	public void setIsFinalChild(boolean finalChild) {
		isFinalChild = finalChild;
	}

	public String getEnumParent() {
		return enumParent;
	}

	public void setEnumParent(String enumParent) {
		this.enumParent = enumParent;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public List<FormConditionActionBean> getFormConditionList() {
		return formConditionList;
	}

	public void setFormConditionList(List<FormConditionActionBean> formConditionList) {
		this.formConditionList = formConditionList;
	}

	public boolean isInCalculate() {
		return inCalculate;
	}

	public void setInCalculate(boolean inCalculate) {
		this.inCalculate = inCalculate;
	}

	public boolean isInAuthCondition() {
		return inAuthCondition;
	}

	public void setInAuthCondition(boolean inAuthCondition) {
		this.inAuthCondition = inAuthCondition;
	}

	public boolean isInRelationCondition() {
		return inRelationCondition;
	}

	public void setInRelationCondition(boolean inRelationCondition) {
		this.inRelationCondition = inRelationCondition;
	}

	public boolean isInInnerRelation() {
		return inInnerRelation;
	}

	public void setInInnerRelation(boolean inInnerRelation) {
		this.inInnerRelation = inInnerRelation;
	}

	public FormRelation getFormRelation() {
		return formRelation;
	}

	public void setFormRelation(FormRelation formRelation) {
		this.formRelation = formRelation;
	}


	public String getRefInputName() {
		return refInputName;
	}

	public void setRefInputName(String refInputName) {
		this.refInputName = refInputName;
	}

	public boolean isSn() {
		return isSn;
	}

	public void setSn(boolean isSn) {
		this.isSn = isSn;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	public long getRelationId() {
		return relationId;
	}

	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}

	public boolean isRelationSelectedField() {
		return isRelationSelectedField;
	}

	public void setRelationSelectedField(boolean relationSelectedField) {
		isRelationSelectedField = relationSelectedField;
	}

	public String getRelationMapField() {
		return relationMapField;
	}

	public void setRelationMapField(String relationMapField) {
		this.relationMapField = relationMapField;
	}

	public boolean isFormulaSn()
	{
		// True when any branch's action formula, in its executable form, contains the serial number
		// key. The loop stops at the first match.
		boolean result=false;
		if(formConditionList!=null) {
			for (FormConditionActionBean condition : formConditionList) {
				FormFormulaBean formula = condition.getActionFormulaBean();
				if(null != formula) {
					String formulaStr = formula.getExecuteFormulaForGroove();
					if(!StringUtil.checkNull(formulaStr) && formulaStr.contains(FormulaEnums.DataFieldType.serialNumber.getKey())) {
					  result=true;
					  break;
					}
				}
			}
		}
		return result;
	}

	public Set<FormFieldBean> getInFormulaFields() {
		// Returns null when formConditionList is null, and otherwise a possibly empty set. Fields from
		// both condition and action formulas are collected without duplicates.
		Set<FormFieldBean> inFormulaFields = null;
		if(null != formConditionList) {
			inFormulaFields = new HashSet<FormFieldBean>();
			for(FormConditionActionBean condition : formConditionList) {
				FormFormulaBean conditionBean = condition.getConditionFormulaBean();
				FormFormulaBean actionBean = condition.getActionFormulaBean();
				if(null != conditionBean) {
					inFormulaFields.addAll(conditionBean.getInFormulaFormFieldBean());
				}
				if(null != actionBean) {
					inFormulaFields.addAll(actionBean.getInFormulaFormFieldBean());
				}
			}
		}
		return inFormulaFields;
	}

	public boolean isSnDefaultValue(FormBean formBean) {
		// True if any operation of any view gives this field a non-blank default that is a serial
		// number default.
		List<FormViewBean> viewBeans = formBean.getFormViewList();
		for(FormViewBean viewBean : viewBeans) {
			List<FormAuthViewBean> authViewBeans = viewBean.getAllOperations();
			for(FormAuthViewBean authViewBean : authViewBeans) {
				if(isSnDefaultValue(authViewBean)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isSnDefaultValue(FormAuthViewBean authViewBean) {
		FormAuthViewFieldBean avfb = authViewBean.getFormAuthorizationField(name);
		return Strings.isNotBlank(avfb.getDefaultValueType()) && Strings.isNotBlank(avfb.getDefaultValue()) && avfb.isSerialNumberDefaultValue();
	}

	/**
	 * 是否为主表字段
	 * @return
	 */
	public final boolean isMasterField() {
		boolean result = false;
		// Master is detected by a case-insensitive substring match on the table name. A null table
		// name is not master.
		if (null != ownerTableName && ownerTableName.toLowerCase().contains(Enums.TableType.MASTER.getTableSufName())) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断当前字段是不是子表字段<br>
	 * 不是常量字段，也不是主表字段
	 * @return
	 */
	public boolean isSubField() {
		// Anything neither constant nor master counts as a sub-table field.
		return !isConstantField() && !isMasterField();
	}

	public boolean isConstantField(){
		String tempName = this.name;
		tempName = tempName.trim();
		return isConstantField(tempName);
	}

	public boolean isConstantField(String fieldName){
		boolean returnValue = false;
		// A null name counts as a constant field.
		if (fieldName == null || Enums.MasterTableField.getKeysString().contains(fieldName) ) {	//常量字段
			returnValue = true;
		}
		return returnValue;
	}
}
