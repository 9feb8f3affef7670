package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Element;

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
	private FormFieldComEnum inputTypeEnum;
	private Integer externalType;
	private long enumId = 0;//枚举id
	private int enumLevel = 0;//枚举层级
	private boolean isFinalChild = false;//是否最后一层
	private String enumParent;//共享枚举使用的字段
	private String formatType; //某种控件类型下设定的某种常用格式，比如长日期/短日期/时间等
	private List<FormConditionActionBean> formConditionList = new ArrayList<FormConditionActionBean>();
	private boolean inCalculate = false;//是否存在于计算公式中
	private boolean inInnerRelation = false;//是否存在于内部关联关系配置中
	private FormRelation formRelation; //针对关联类字段配置的关联关系BEAN
	private String refInputName; //关联字段对应的选择类字段
	private String desc = "";
	private boolean isSn = false; //是否流水号字段
	private long relationId = 0;//关联表单的id
	private boolean isRelationSelectedField = false;//是否为关联表单中选中字段 如果是 就取其关联表单中的字段作为数据源
	private String relationMapField;//关联表单地图控件的选中字段
	private boolean isUnique = false;//是否唯一值字段
	private boolean isPrimary = false;//是否主键
	private boolean inCondition = false;//是否存在于条件中
	private String className;//自定义控件的类名
	private String barcodeAttr;//条码控件设置
	private String mappingField;//公文元素映射字段
	private String imageEnumFormat;//图片枚举显示格式
	private long formatEnumId = 0;//格式枚举id
	private int formatEnumLevel = 0;//格式枚举层级
	private boolean formatEnumIsFinalChild = false;//格式枚举是否最后一层
	private FormFieldExtendBean formFieldExtend;//自定义控件
	private InfoPath_DeeTask deeTask;//数据交换任务
	private String fieldStyle = "";//字段样式
	private String fieldValueStyle = "";//字段值样式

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
			// Relation and external fields carry "<control>_<real type>", e.g. "relation_select".
			String key = inputType.indexOf('_') > 0 ? inputType.substring(0, inputType.indexOf('_')) : inputType;
			FormFieldComEnum e = FormFieldComEnum.getEnumByKey(key);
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

	public boolean isInInnerRelation() {
		return inInnerRelation;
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

	public long getRelationId() {
		return relationId;
	}

	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}

	public void setRelationSelectedField(boolean relationSelectedField) {
		isRelationSelectedField = relationSelectedField;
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
		return isConstantField(this.name.trim());
	}

	public boolean isConstantField(String fieldName){
		boolean returnValue = false;
		// A null name counts as a constant field.
		if (fieldName == null || Enums.MasterTableField.getKeysString().contains(fieldName) ) {	//常量字段
			returnValue = true;
		}
		return returnValue;
	}

	public FormFieldBean() {}

	/**
	 * 创建FormFieldBean：新 id，字段类型的默认长度；数字字段小数位为 0。
	 * @param fieldName 字段名
	 * @param displayName 显示名称
	 * @param fieldType 字段类型
	 * @param inputType 控件类型
	 */
	public FormFieldBean(String fieldName, String displayName, String fieldType, String inputType) {
		this.setNewId();
		this.setName(fieldName);
		this.setDisplay(displayName);
		this.setFieldType(fieldType);
		this.setInputType(inputType);
		if (Enums.FieldType.DECIMAL.getKey().equals(fieldType)) {
			this.setDigitNum("0");
			this.setFormatType("");
		}
		Enums.FieldType type = Enums.FieldType.getEnumByKey(fieldType);
		if (type != null) {
			this.setFieldLength(type.getDefaultLength() + "");
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return clone(null);
	}

	/**
	 * 复制字段：公式条件与关联关系各自复制（关联关系换新 id），给定表单时条件按该表单复制。
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException {
		FormFieldBean tempBean = (FormFieldBean) super.clone();
		tempBean.setId(this.id);
		tempBean.setInputType(this.inputType);
		List<FormConditionActionBean> cloneFormConditionList = new ArrayList<FormConditionActionBean>();
		if (this.formConditionList != null) {
			for (FormConditionActionBean tempFormCondition : this.formConditionList) {
				cloneFormConditionList.add((FormConditionActionBean) (formBean == null ? tempFormCondition.clone() : tempFormCondition.clone(formBean)));
			}
		}
		tempBean.setFormConditionList(cloneFormConditionList);
		if (this.formRelation != null) {
			tempBean.setFormRelation((FormRelation) this.formRelation.clone());
			tempBean.getFormRelation().setNewId();
		}
		return tempBean;
	}

	/** 视图状态下的复制：与按表单复制相同 */
	public Object clone4View(FormBean formBean) throws CloneNotSupportedException {
		return clone(formBean);
	}

	/** 高级公式（多个条件分支）为 1，否则为 0 */
	public int getIsAdvance() {
		return formConditionList != null && formConditionList.size() > 1 ? 1 : 0;
	}

	/** 普通公式（只有一个分支）的公式文本，否则为空串 */
	public String getOrdinaryFormula() throws BusinessException {
		if (formConditionList != null && formConditionList.size() == 1) {
			return formConditionList.get(0).getResultFormula();
		}
		return "";
	}

	/** 插入正文（Office）时的值：字段在单据中的显示值 */
	public String getVal4Office(FormDataMasterBean masterData) throws BusinessException {
		Object value = masterData == null ? null : masterData.getFieldValue(this.getName());
		Object display = value == null ? "" : this.getDisplayValue(value)[1];
		return display == null ? "" : String.valueOf(display);
	}

	public boolean isUnique() {
		return isUnique;
	}

	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public boolean isInCondition() {
		return inCondition;
	}

	public void setInCondition(boolean inCondition) {
		this.inCondition = inCondition;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBarcodeAttr() {
		return barcodeAttr;
	}

	public void setBarcodeAttr(String barcodeAttr) {
		this.barcodeAttr = barcodeAttr;
	}

	public String getMappingField() {
		return mappingField;
	}

	public void setMappingField(String mappingField) {
		this.mappingField = mappingField;
	}

	public String getImageEnumFormat() {
		return imageEnumFormat;
	}

	public void setImageEnumFormat(String imageEnumFormat) {
		this.imageEnumFormat = imageEnumFormat;
	}

	public long getFormatEnumId() {
		return formatEnumId;
	}

	public void setFormatEnumId(long formatEnumId) {
		this.formatEnumId = formatEnumId;
	}

	public int getFormatEnumLevel() {
		return formatEnumLevel;
	}

	public void setFormatEnumLevel(int formatEnumLevel) {
		this.formatEnumLevel = formatEnumLevel;
	}

	public boolean isFormatEnumIsFinalChild() {
		return formatEnumIsFinalChild;
	}

	public void setFormatEnumIsFinalChild(boolean formatEnumIsFinalChild) {
		this.formatEnumIsFinalChild = formatEnumIsFinalChild;
	}

	public FormFieldExtendBean getFormFieldExtend() {
		return formFieldExtend;
	}

	public void setFormFieldExtend(FormFieldExtendBean formFieldExtend) {
		this.formFieldExtend = formFieldExtend;
	}

	public void setDeeTask(InfoPath_DeeTask deeTask) {
		this.deeTask = deeTask;
	}

	public String getFieldStyle() {
		return fieldStyle;
	}

	public String getFieldValueStyle() {
		return fieldValueStyle;
	}

	/** 控件类型，同时改变控件枚举（例如查询条件中按文本输入） */
	public void setFieldTypeEnum(FormFieldComEnum comEnum) {
		this.inputType = comEnum.getKey();
		this.inputTypeEnum = comEnum;
	}

	/**
	 * 枚举参数：id_是否末级_层级_上级字段，例如 "123_true_2_"。
	 */
	public String getEnumParams() {
		return this.getEnumId() + "_" + this.getIsFinalChild() + "_" + this.getEnumLevel() + "_" + (this.getEnumParent() == null ? "" : this.getEnumParent());
	}

	public void setEnumParams(String enumParams) {
		if (enumParams != null) {
			String[] parts = enumParams.split("_");
			if (parts.length > 0 && parts[0].length() > 0) {
				setEnumId(Long.parseLong(parts[0]));
			}
			if (parts.length > 1) {
				setIsFinalChild(Boolean.parseBoolean(parts[1]));
			}
			if (parts.length > 2) {
				setEnumLevel(Integer.parseInt(parts[2]));
			}
			setEnumParent(parts.length > 3 ? parts[3] : "");
		}
	}

	/** 格式枚举参数：id_是否末级_层级，与枚举参数写法相同 */
	public void setFormatEnumParams(String formatEnumParams) {
		if (formatEnumParams != null) {
			String[] parts = formatEnumParams.split("_");
			if (parts.length > 0 && parts[0].length() > 0) {
				setFormatEnumId(Long.parseLong(parts[0]));
			}
			if (parts.length > 1) {
				setFormatEnumIsFinalChild(Boolean.parseBoolean(parts[1]));
			}
			if (parts.length > 2) {
				setFormatEnumLevel(Integer.parseInt(parts[2]));
			}
		}
	}

	private String getFormatEnumParams() {
		return this.formatEnumId + "_" + this.formatEnumIsFinalChild + "_" + this.formatEnumLevel;
	}

	public boolean isEnumField() {
		String type = this.getRealInputType();
		return FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(type) || FormFieldComEnum.RADIO.getKey().equalsIgnoreCase(type)
				|| FormFieldComEnum.IMAGE_RADIO.getKey().equalsIgnoreCase(type) || FormFieldComEnum.IMAGE_SELECT.getKey().equalsIgnoreCase(type);
	}

	/** 是否直接计算字段 */
	public boolean isCalcField() {
		return formConditionList != null && !formConditionList.isEmpty();
	}

	/** relationId 为 0 时没有关联表单 */
	public boolean isRelationField() {
		return 0L != this.relationId;
	}

	/** 关联的是人员、部门等的属性（数据关联），不是另一张表单的字段 */
	public boolean isRelationAttField() {
		if (formRelation == null || formRelation.getToRelationAttrType() == null) {
			return false;
		}
		int type = formRelation.getToRelationAttrType().intValue();
		return type == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()
				|| type == FormRelationEnums.ToRelationAttrType.data_relation_department.getKey()
				|| type == FormRelationEnums.ToRelationAttrType.data_relation_project.getKey()
				|| type == FormRelationEnums.ToRelationAttrType.data_relation_map.getKey();
	}

	/**
	 * 附件类字段（附件、图片、关联文档）。includeImage 为 false 时不算图片，includeDocument 为 false 时不算关联文档。
	 */
	public boolean isAttachment(boolean includeImage, boolean includeDocument) {
		FormFieldComEnum e = this.getInputTypeEnum();
		return e == FormFieldComEnum.EXTEND_ATTACHMENT || (includeImage && e == FormFieldComEnum.EXTEND_IMAGE)
				|| (includeDocument && e == FormFieldComEnum.EXTEND_DOCUMENT);
	}

	/**
	 * 图片枚举是否以图片显示（移动端之外）。
	 */
	public boolean isDisplayImage() {
		try {
			EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
			String format = this.getFormatType();
			return enumManager.isUserImageEnum(getEnumId())
					&& (FormFieldComEnum.SELECT.getKey().equals(inputType) || FormFieldComEnum.RADIO.getKey().equals(inputType))
					&& ("name4image".equals(format) || "image4image".equals(format) || "disimage".equals(format));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	public FormTableBean findFormTableBean() {
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormBean formBean = formCacheManager.getFormByFormTableName(this.ownerTableName);
		return formBean == null ? null : formBean.getTableByTableName(this.ownerTableName);
	}

	/** 关联字段、外部写入字段的真实控件类型："relation_select" 为 "select"，否则为控件类型本身 */
	public String getRealInputType() {
		if (inputType != null && inputType.indexOf('_') > 0) {
			return inputType.substring(inputType.indexOf('_') + 1);
		}
		return inputType;
	}

	/** 有关联关系时取 "_" 后的真实控件类型 */
	public String getFinalInputType() {
		if (this.getFormRelation() != null) {
			return getRealInputType();
		}
		return this.inputType;
	}

	/**
	 * 最终控件类型：先找到关联字段指向的字段；withOutwrite 为 true 时外部写入字段按其格式给出控件类型。
	 */
	public String getFinalInputType(boolean withOutwrite) {
		FormFieldBean real = this.findRealFieldBean(true);
		if (withOutwrite && real.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
			return real.getOutwriteFieldInputType().getKey();
		}
		return real.getFinalInputType();
	}

	public String getFinalFieldType() {
		return this.findRealFieldBean(true).getFieldType();
	}

	/**
	 * 外部写入字段按显示格式（text、select、member ...）得到控件；未设格式的为文本。其它字段为自身控件。
	 */
	public FormFieldComEnum getOutwriteFieldInputType() {
		if (inputTypeEnum == FormFieldComEnum.OUTWRITE || inputTypeEnum == FormFieldComEnum.PREPAREWRITE) {
			FormFieldComEnum e = Strings.isBlank(formatType) ? null : FormFieldComEnum.getEnumByKey(formatType);
			return e == null ? FormFieldComEnum.TEXT : e;
		}
		return inputTypeEnum;
	}

	public FormFieldBean findRealFieldBean() throws BusinessException {
		return findRealFieldBean(true);
	}

	/**
	 * 关联表单字段指向的字段：deep 为 true 时沿关联一直找到非关联字段，为 false 时只找一层。
	 * 找不到时为字段本身。
	 */
	public FormFieldBean findRealFieldBean(boolean deep) {
		if (formRelation == null || formRelation.getToRelationObj() == null || Strings.isBlank(formRelation.getToRelationAttr())
				|| formRelation.getToRelationAttrType() == null
				|| formRelation.getToRelationAttrType().intValue() != FormRelationEnums.ToRelationAttrType.form_relation_field.getKey()) {
			return this;
		}
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormBean toForm = formCacheManager.getForm(formRelation.getToRelationObj());
		FormFieldBean toField = toForm == null ? null : toForm.getFieldBeanByName(formRelation.getToRelationAttr());
		if (toField == null || toField == this) {
			return this;
		}
		return deep ? toField.findRealFieldBean(true) : toField;
	}

	public int getMaxLength() {
		return getMaxLength(false);
	}

	/**
	 * 字段最大长度；needFormat 为 true 时按每个汉字 3 个字节折算为字数。未设长度为 0。
	 */
	public int getMaxLength(boolean needFormat) {
		if (Strings.isBlank(this.getFieldLength())) {
			return 0;
		}
		int length = Integer.parseInt(this.getFieldLength().trim());
		return needFormat ? length / EACH_CHAR_SIZE : length;
	}

	private int getDigit() {
		return Strings.isBlank(digitNum) ? 0 : Integer.parseInt(digitNum.trim());
	}

	/** 数字字段的值是否超出长度与小数位允许的最大值 */
	public boolean isBiggerThanMaxDecimal(Object fieldValue) {
		if (fieldValue == null || !Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(this.getFieldType())) {
			return false;
		}
		BigDecimal value = toDecimal(fieldValue);
		if (value == null) {
			return false;
		}
		int digit = getDigit();
		BigDecimal maxValue = new BigDecimal(FormulaUtil.getMaxDecimal(getMaxLength() - digit, digit));
		return value.compareTo(maxValue) > 0;
	}

	private static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		String str = value == null ? "" : value.toString().replace(",", "").trim();
		if (str.length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Date toDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		String str = value == null ? "" : value.toString().trim();
		if (str.length() == 0) {
			return null;
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };
		for (String pattern : patterns) {
			if (str.length() == pattern.length()) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(pattern);
					format.setLenient(false);
					return format.parse(str);
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		return null;
	}

	/**
	 * 检查导入文本的格式，错误时返回错误信息的资源键，正确时返回 null。
	 * notNull 为 true 时空值也是错误。
	 */
	public String checkFormat(String data, boolean notNull) {
		if (Strings.isBlank(data)) {
			return notNull ? "form.data.import.notnull.error" : null;
		}
		FormFieldBean real = this.findRealFieldBean(true);
		if (real.isEnumField() || real.getInputTypeEnum() != null && real.getInputTypeEnum().isOrg()) {
			return null;
		}
		String type = real.getFieldType() == null ? "" : real.getFieldType().toUpperCase();
		if (Enums.FieldType.DECIMAL.getKey().equals(type) && toDecimal(data) == null) {
			return "form.data.import.number.error";
		}
		if ((Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) && toDate(data) == null) {
			return "form.data.import.date.error";
		}
		if (Enums.FieldType.VARCHAR.getKey().equals(type) && real.getMaxLength() > 0 && data.length() > real.getMaxLength()) {
			return "form.data.import.length.error";
		}
		return null;
	}

	/** 数字的小数位数不超过字段设置的小数位 */
	public boolean checkNumberDigitLength(String value) {
		BigDecimal decimal = toDecimal(value);
		if (decimal == null) {
			return true;
		}
		return Math.max(decimal.stripTrailingZeros().scale(), 0) <= getDigit();
	}

	/**
	 * 导入值转为存储值：数字为 BigDecimal，日期为 Date，枚举按显示名或枚举值找到枚举项 id，
	 * 组织字段为 id（isDbValue 为 true 时值已是 id）。不能转换时为 null。
	 */
	public Object getValue4Import(Object value, boolean isDbValue) throws BusinessException {
		return getValue4Import(value, isDbValue, false);
	}

	/** isForScan：扫码导入，扫到的值按存储值处理 */
	public Object getValue4Import(Object value, boolean isDbValue, boolean isForScan) throws BusinessException {
		if (value == null || Strings.isBlank(value.toString())) {
			return null;
		}
		String str = value.toString().trim();
		FormFieldComEnum comEnum = this.getOutwriteFieldInputType();
		String type = this.getFieldType() == null ? "" : this.getFieldType().toUpperCase();
		if (this.isEnumField() && !isDbValue && !isForScan) {
			EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
			CtpEnumItem item = enumManager.getItemByEnumId(this.getEnumId(), str);
			return item == null ? null : item.getId();
		}
		if (comEnum != null && comEnum.isOrg() && !isDbValue && !isForScan) {
			return null;
		}
		if (Enums.FieldType.DECIMAL.getKey().equals(type)) {
			return toDecimal(str);
		}
		if (Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) {
			return toDate(str);
		}
		if (comEnum == FormFieldComEnum.CHECKBOX) {
			return "1".equals(str) || "true".equalsIgnoreCase(str) ? "1" : "0";
		}
		return str;
	}

	/**
	 * 按公式的结果类型给出字段值：数字类结果为 BigDecimal，日期类结果为 Date，文本类结果为显示值。
	 */
	public Object getFormulaValue(Object obj, String formulaType) throws BusinessException {
		if (obj == null) {
			return null;
		}
		String type = this.getFieldType() == null ? "" : this.getFieldType().toUpperCase();
		if (Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) {
			Date date = toDate(obj);
			if (FormulaEnums.formulaType_varchar.equals(formulaType) || FormulaEnums.formulaType_extend_varchar.equals(formulaType)) {
				return date == null ? String.valueOf(obj) : this.getDisplayValue(date)[1];
			}
			return date;
		}
		if (FormulaEnums.formulaType_number.equals(formulaType) || FormulaEnums.formulaType_extend_number.equals(formulaType)) {
			Object[] values = this.getDisplayValue(obj, false, false, true);
			BigDecimal decimal = toDecimal(values[2]);
			return decimal == null ? obj : decimal;
		}
		if (FormulaEnums.formulaType_varchar.equals(formulaType) || FormulaEnums.formulaType_extend_varchar.equals(formulaType)) {
			return this.getDisplayValue(obj, false)[1];
		}
		return obj;
	}

	/** 按字段类型取随机值测试公式 */
	public Object getFormulaValue4Test(String formulaType) throws BusinessException {
		return this.getFormulaValue(FormulaUtil.getRandomValue(this.getFieldType()), formulaType);
	}

	/**
	 * 回填到本字段的值：文本截到字段长度，数字按小数位舍入。
	 */
	public Object getFormatValue4FillBack(Object value) {
		if (value == null) {
			return null;
		}
		String type = this.getFieldType() == null ? "" : this.getFieldType().toUpperCase();
		if (Enums.FieldType.DECIMAL.getKey().equals(type)) {
			BigDecimal decimal = toDecimal(value);
			return decimal == null ? value : decimal.setScale(getDigit(), RoundingMode.HALF_UP);
		}
		if (Enums.FieldType.VARCHAR.getKey().equals(type) && value instanceof String && getMaxLength() > 0
				&& ((String) value).length() > getMaxLength()) {
			return ((String) value).substring(0, getMaxLength());
		}
		return value;
	}

	/**
	 * 页面提交的值：数字去掉千分位，复选框为 1/0，空串为 null。
	 */
	public Object getFrontSubmitData(Object value) throws BusinessException {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			String str = (String) value;
			if (this.getInputTypeEnum() == FormFieldComEnum.CHECKBOX) {
				return "1".equals(str) || "true".equalsIgnoreCase(str) || "on".equalsIgnoreCase(str) ? "1" : "0";
			}
			if (Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(this.getFieldType())) {
				str = str.replace(",", "").trim();
				if (str.endsWith("%")) {
					BigDecimal decimal = toDecimal(str.substring(0, str.length() - 1));
					return decimal == null ? null : decimal.divide(new BigDecimal(100));
				}
			}
			return str.length() == 0 ? null : str;
		}
		return value;
	}

	/**
	 * 存入数据库的值：空值为 null；数字为 BigDecimal，日期为 Date，其它为文本。
	 */
	public Object getDefaultVal4Db(Object value) {
		if (value == null || (value instanceof String && Strings.isBlank((String) value))) {
			return null;
		}
		String type = this.getFieldType() == null ? "" : this.getFieldType().toUpperCase();
		if (Enums.FieldType.DECIMAL.getKey().equals(type)) {
			return toDecimal(value);
		}
		if (Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) {
			return toDate(value);
		}
		return value instanceof String ? value : String.valueOf(value);
	}

	public Object[] getDisplayValue(Object value) throws BusinessException {
		return getDisplayValue(value, true);
	}

	public Object[] getDisplayValue(Object value, boolean needSub) throws BusinessException {
		return getDisplayValue(value, needSub, false, false);
	}

	/**
	 * 字段值的显示值：[0] 存储值，[1] 显示文本，[2] 计算用的值（枚举为枚举值，数字为数字）。
	 * @param needSub 文本是否截到字段长度
	 * @param forExport 导出时数字不加千分位
	 * @param forCalc 用于公式计算时数字不按格式显示
	 */
	public Object[] getDisplayValue(Object value, boolean needSub, boolean forExport, boolean forCalc) throws BusinessException {
		Object[] result = new Object[] { value, value, value };
		if (value == null || Strings.isBlank(value.toString())) {
			result[1] = "";
			return result;
		}
		FormFieldComEnum comEnum = this.getOutwriteFieldInputType();
		String type = this.getFieldType() == null ? "" : this.getFieldType().toUpperCase();
		if (this.isEnumField() || comEnum == FormFieldComEnum.SELECT || comEnum == FormFieldComEnum.RADIO) {
			BigDecimal id = toDecimal(value);
			if (id != null) {
				EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
				CtpEnumItem item = enumManager.getCacheEnumItem(id.longValue());
				if (item != null) {
					String show = item.getShowvalue();
					result[1] = item.getI18n() != null && item.getI18n().intValue() == 1 ? ResourceUtil.getString(show) : show;
					result[2] = item.getEnumvalue();
				}
			}
			return result;
		}
		if (comEnum == FormFieldComEnum.CHECKBOX) {
			result[1] = "1".equals(value.toString()) ? ResourceUtil.getString("common.yes") : ResourceUtil.getString("common.no");
			return result;
		}
		if (comEnum != null && comEnum.isOrg()) {
			result[1] = getOrgNames(comEnum, value.toString());
			return result;
		}
		if (Enums.FieldType.DECIMAL.getKey().equals(type)) {
			BigDecimal decimal = toDecimal(value);
			if (decimal == null) {
				return result;
			}
			int digit = getDigit();
			if (forCalc && digit == 0) {
				digit = 2;
			}
			decimal = decimal.setScale(digit, RoundingMode.HALF_UP);
			result[2] = decimal;
			String pattern = digit > 0 ? "0." + "0000000000".substring(0, Math.min(digit, 10)) : "0";
			if (!forExport && !forCalc && "##,###,###0".equals(formatType)) {
				result[1] = new DecimalFormat("#,##" + pattern).format(decimal);
			} else if (!forCalc && "%".equals(formatType)) {
				result[1] = new DecimalFormat(pattern).format(decimal.multiply(new BigDecimal(100))) + "%";
			} else {
				result[1] = decimal.toPlainString();
			}
			return result;
		}
		if (Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) {
			Date date = toDate(value);
			if (date != null) {
				boolean withTime = Enums.FieldType.DATETIME.getKey().equals(type);
				result[1] = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(date);
			}
			return result;
		}
		String text = value.toString();
		if (needSub && Enums.FieldType.VARCHAR.getKey().equals(type) && getMaxLength() > 0 && text.length() > getMaxLength()) {
			text = text.substring(0, getMaxLength());
		}
		result[1] = text;
		return result;
	}

	/** 组织字段中逗号分隔的 id 转为名称 */
	private String getOrgNames(FormFieldComEnum comEnum, String ids) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		StringBuilder names = new StringBuilder();
		for (String idStr : ids.split(",")) {
			if (Strings.isBlank(idStr) || !idStr.trim().matches("-?\\d+")) {
				continue;
			}
			Long id = Long.valueOf(idStr.trim());
			String key = comEnum.getKey().replace("multi", "");
			V3xOrgEntity entity;
			if ("member".equals(key)) {
				entity = orgManager.getMemberById(id);
			} else if ("department".equals(key)) {
				entity = orgManager.getDepartmentById(id);
			} else if ("account".equals(key)) {
				entity = orgManager.getAccountById(id);
			} else if ("post".equals(key)) {
				entity = orgManager.getPostById(id);
			} else {
				entity = orgManager.getLevelById(id);
			}
			if (entity != null) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(entity.getName());
			}
		}
		return names.toString();
	}

	/**
	 * 表单定义（AppMain）中的字段：&lt;Field id name display fieldtype fieldlength="长度,小数位" .../&gt;，
	 * 由 FormFieldInitManagerImpl 读回。
	 */
	public String toXML4AppMain(int aSpace) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace)).append("<Field");
		appendAttr(sb, "id", String.valueOf(this.id));
		appendAttr(sb, "name", this.name);
		appendAttr(sb, "display", this.display);
		appendAttr(sb, "fieldtype", this.fieldType);
		String length = this.fieldLength == null ? "" : this.fieldLength;
		if (Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(this.fieldType)) {
			length = length + "," + (Strings.isBlank(this.digitNum) ? "0" : this.digitNum);
		}
		appendAttr(sb, "fieldlength", length);
		appendAttr(sb, "is_null", String.valueOf(this.isNull()));
		appendAttr(sb, "is_primary", String.valueOf(this.isPrimary));
		if (this.className != null) {
			appendAttr(sb, "classname", this.className);
		}
		if (this.barcodeAttr != null) {
			appendAttr(sb, "barcode", this.barcodeAttr);
		}
		if (this.mappingField != null) {
			appendAttr(sb, "mappingField", this.mappingField);
		}
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * 控件资源（FieldInputList）中的字段：&lt;FieldInput name="my:显示名" type="控件类型" ...&gt;，
	 * 由 FormCacheManager 读回。
	 */
	public String toXML4AppResource(int aSpace) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace)).append("<FieldInput");
		appendAttr(sb, "name", "my:" + this.display);
		appendAttr(sb, "type", this.inputType);
		if (this.formatType != null) {
			appendAttr(sb, "formattype", this.formatType);
		}
		if (this.refInputName != null) {
			appendAttr(sb, "refInputName", this.refInputName);
		}
		appendAttr(sb, "uniquetype", String.valueOf(this.isUnique));
		if (this.externalType != null) {
			appendAttr(sb, "externalType", String.valueOf(this.externalType));
		}
		if (this.formRelation != null && this.formRelation.getId() != null) {
			appendAttr(sb, "relationId", String.valueOf(this.formRelation.getId()));
		}
		sb.append(">\r\n");
		if (this.enumId != 0) {
			sb.append(StringUtils.space(aSpace + 4)).append("<Enum");
			appendAttr(sb, "enumid", this.getEnumParams());
			sb.append("/>\r\n");
		}
		if (this.formatEnumId != 0) {
			sb.append(StringUtils.space(aSpace + 4)).append("<FormatEnum");
			appendAttr(sb, "formatEnumid", this.getFormatEnumParams());
			sb.append("/>\r\n");
		}
		if (this.formFieldExtend != null) {
			sb.append(StringUtils.space(aSpace + 4)).append("<CustomControl");
			appendAttr(sb, "id", this.formFieldExtend.getKey());
			appendAttr(sb, "classname", this.formFieldExtend.getClassName());
			sb.append(">");
			if (this.formFieldExtend.getExtendParam() != null) {
				sb.append("<Property><![CDATA[").append(this.formFieldExtend.getExtendParam()).append("]]></Property>");
			}
			sb.append("</CustomControl>\r\n");
		}
		sb.append(StringUtils.space(aSpace)).append("</FieldInput>\r\n");
		return sb.toString();
	}

	private static void appendAttr(StringBuilder sb, String name, String value) {
		sb.append(" ").append(name).append("=\"")
				.append(StringEscapeUtils.escapeXml(FormCharset.getInstance().jdk2SelfXML(value == null ? "" : value))).append("\"");
	}

	/**
	 * 读取字段样式：&lt;FIELDSTYLE name="字段名"&gt;&lt;STYLE&gt;样式&lt;/STYLE&gt;&lt;VALUESTYLE&gt;值样式&lt;/VALUESTYLE&gt;&lt;/FIELDSTYLE&gt;
	 */
	public void loadFieldStyle(Element element) {
		Element e = element.element("STYLE");
		if (e != null) {
			this.fieldStyle = e.getText();
		}
		e = element.element("VALUESTYLE");
		if (e != null) {
			this.fieldValueStyle = e.getText();
		}
	}

	/** 写出字段样式，格式同 loadFieldStyle */
	public Element getFieldStyleXML(Element element) {
		element.addAttribute("name", this.getName());
		element.addElement("STYLE").addCDATA(this.fieldStyle == null ? "" : this.fieldStyle);
		element.addElement("VALUESTYLE").addCDATA(this.fieldValueStyle == null ? "" : this.fieldValueStyle);
		return element;
	}
}
