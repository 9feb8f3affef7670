/*
 * Holds the definition of one form field (column name, storage type, length and scale, owning
 * table, control type, enum binding, formula branches and relation) and converts values between
 * the shapes used by storage, display, import and the formula engine. setInputType also resolves
 * inputTypeEnum, which the enum-based checks such as isOrg, isMap and isCheckbox read, so the
 * input type must be set before those checks mean anything. Value conversions mostly look up a
 * FormFieldCtrl by the input type string through FormFieldUtil. getDisplayValue formats by field
 * type and then hands its three-slot array to that control, and getFormulaValue parses date
 * strings, then picks one slot of getDisplayValue according to the formula result type. Formula
 * branches live in formConditionList: one entry is an ordinary formula, more than one is an
 * advanced formula whose branch is chosen by evaluating a combined condition.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCtrl;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldOrgCtrl;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldUtil;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunction;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Inherits id, setId, toJSON and the shallow super.clone used by both clone overloads from BasePO.
 */
public class FormFieldBean extends BasePO {
  private final static Log LOGGER = CtpLogFactory.getLog(FormFieldBean.class);

  private static final long serialVersionUID = 3991218743630590804L;
  /**
   * Divisor used by getMaxLength(true) to turn a stored byte length into a character count, so a
   * length of "300" allows 100 characters.
   */
  private static final int EACH_CHAR_SIZE = 3;
  private String name;//字段名，D，字符串
  private String display;//显示名称，D，字符串
  private String fieldType;//字段类型，D,暂时只会在建表的时候用到,VARCHAR
  private String fieldLength;//字段长度，D,一般情况下由fieldType决定
  private String digitNum;//小数位数 SCALE
  /**
   * toJSON writes this flag under the key "isUnique".
   */
  private boolean isNull; //是否唯一字段 D，boolean
  private String ownerTableName; //所属主表或从表的表名,D
  private String ownerTableDisplay;//从表有
  private int ownerTableIndex;//D，记录是第几个子表
  private String inputType; //控件类型,select、radio等
  private String customParam;//自定义控件的参数信息 JSON格式{}
  /**
   * Derived by setInputType from inputType; unknown keys resolve to CUSTOM_CONTROL, and a blank
   * input type leaves the previous value in place.
   */
  private FormFieldComEnum inputTypeEnum;
  /**
   * Null is reported by getExternalType as the ordinal of the Inner external type.
   */
  private Integer externalType;
  /**
   * enumId, isFinalChild, enumLevel and enumParent travel together as one underscore-joined string
   * through getEnumParams and setEnumParams.
   */
  private long enumId = 0;//枚举id
  private int enumLevel = 0;//枚举层级
  private boolean isFinalChild = false;//是否最后一层
  private String enumParent;//共享枚举使用的字段
  private String formatType; //某种控件类型下设定的某种常用格式，比如长日期/短日期/时间等
  /**
   * Starts as an empty list; one entry means an ordinary formula and more than one an advanced
   * formula. The setter accepts null, and the formula helpers below guard against it.
   */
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
  /**
   * Zero means the field is not a relation field, which is the only test isRelationField makes.
   */
  private long relationId = 0;//关联表单的id
  private boolean isRelationSelectedField = false;//是否为关联表单中选中字段 如果是 就取其关联表单中的字段作为数据源
  private String relationMapField;//关联表单地图控件的选中字段
  /**
   * Only emitted in the design, storage and export maps when the control is EXTEND_IMAGE.
   */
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

  /**
   * Returns the text after the first underscore, so "formson_0012" gives "0012"; with no
   * underscore indexOf is -1 and the whole name comes back.
   */
  public String getOwnerTableNumber(){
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
   * isMasterField reads ownerTableName, so the table name must be set before this call for master
   * fields to get the shared localized main-table label instead of the passed value.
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

  public void setInputType(String inputType) {
    this.inputType = inputType;
    // A non-blank key is looked up in FormFieldComEnum; a found constant is stored, anything
    // unrecognised becomes CUSTOM_CONTROL.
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
      // A blank key is only logged: inputType is still stored as given and inputTypeEnum keeps
      // whatever it held before.
      LOGGER.error("表" + this.getOwnerTableName() + "下的字段（" + this.getName() + " " + this.getDisplay() + ")inputType为空！");
    }

  }

  public FormFieldComEnum getInputTypeEnum() {
    return inputTypeEnum;
  }

  public FormFieldCtrl getFieldCtrl() {
    // Resolves the control object from the raw input type string on every call.
    return FormFieldUtil.getFormFieldCtrl(this.getInputType());
  }

  public void setInputTypeEnum(FormFieldComEnum inputTypeEnum) {
    this.inputTypeEnum = inputTypeEnum;
  }

  public Integer getExternalType() {
    if (externalType == null) {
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

  /**
   * Scans each branch's action formula in its groove form for the serial-number data field key and
   * stops at the first hit; a null or empty list gives false.
   */
  public boolean isFormulaSn()
  {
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

  /**
   * Collects the fields referenced by both the condition and the action formula of every branch
   * into one set. A null list yields null rather than an empty set, while an empty list yields an
   * empty set.
   */
  public Set<FormFieldBean> getInFormulaFields() {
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

  /**
   * Walks every view and every operation of the form and returns true as soon as one operation
   * gives this field a serial-number default value.
   */
  public boolean isSnDefaultValue(FormBean formBean) {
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
    // Expects each operation to hold an entry for this field's name; the default value type and
    // value must both be non-blank and the entry must report a serial-number default.
    FormAuthViewFieldBean avfb = authViewBean.getFormAuthorizationField(name);
    return Strings.isNotBlank(avfb.getDefaultValueType()) && Strings.isNotBlank(avfb.getDefaultValue()) && avfb.isSerialNumberDefaultValue();
  }

  /**
   * 是否为主表字段
   * @return
   */
  public final boolean isMasterField() {
    boolean result = false;
    // The owning table name is lower-cased and tested for containing the master table suffix, so a
    // null table name counts as not master.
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
    // Anything that is neither a constant field nor a master field is treated as a sub-table
    // field, including fields whose owning table name is null.
    return !isConstantField() && !isMasterField();
  }

  public boolean isConstantField(){
    String tempName = this.name;
    // Trims the name first so padded names still match the constant-field keys.
    tempName = tempName.trim();
    return isConstantField(tempName);
  }

  public boolean isConstantField(String fieldName){
    boolean returnValue = false;
    // A null name counts as a constant field; otherwise the name is tested by containment in the
    // joined key string of the master-table constant fields.
    if (fieldName == null || Enums.MasterTableField.getKeysString().contains(fieldName) ) {	//常量字段
      returnValue = true;
    }
    return returnValue;
  }


  public boolean isRelationField(){
    return 0L != this.relationId;
  }

  @Override
  public Object clone() throws CloneNotSupportedException{
    // super.clone copies references only, so the steps below replace the parts that must not be
    // shared.
    FormFieldBean tempBean = (FormFieldBean)super.clone();
    tempBean.setId(this.id);
    // Re-running setInputType recomputes inputTypeEnum on the copy from the copied input type.
    tempBean.setInputType(this.inputType);
    // Each branch is cloned into a fresh list so edits to the copy's formulas do not reach the
    // source; a null list in the source becomes an empty list in the copy.
    List<FormConditionActionBean> cloneFormConditionList = new ArrayList<FormConditionActionBean>();
    if(this.formConditionList!=null){
      for(FormConditionActionBean tempFormCondition:this.formConditionList){
        cloneFormConditionList.add((FormConditionActionBean)tempFormCondition.clone());
      }
    }
    tempBean.setFormConditionList(cloneFormConditionList);
    if(this.formRelation != null){
      tempBean.setFormRelation((FormRelation)this.formRelation.clone());
      // The cloned relation gets a new id so the two fields do not share one relation identity.
      tempBean.getFormRelation().setNewId();
    }
    return tempBean;
  }

  /**
   * Same copying as clone() except that each branch is cloned with the given form passed through
   * to its own clone.
   */
  public Object clone(FormBean formBean) throws CloneNotSupportedException{
    FormFieldBean tempBean = (FormFieldBean)super.clone();
    tempBean.setId(this.id);
    tempBean.setInputType(this.inputType);
    List<FormConditionActionBean> cloneFormConditionList = new ArrayList<FormConditionActionBean>();
    if(this.formConditionList!=null){
      for(FormConditionActionBean tempFormCondition:this.formConditionList){
        cloneFormConditionList.add((FormConditionActionBean)tempFormCondition.clone(formBean));
      }
    }
    tempBean.setFormConditionList(cloneFormConditionList);
    if(this.formRelation != null){
      tempBean.setFormRelation((FormRelation)this.formRelation.clone());
      tempBean.getFormRelation().setNewId();
    }
    return tempBean;
  }

  /**
   * 判断是否是附件相关
   * @return
   */
  public boolean isAttachment() {
    FormFieldCtrl fieldCtrl = FormFieldUtil.getFormFieldCtrl(this.getInputType());
    return fieldCtrl.isAttachment();
  }

  /**
   * 判断当前字段是否是一级字段
   * 不是附件、地图、复选框、长文本、图片枚举时为true
   * @return
   */
  public boolean isFirstField(){
    // True only when the field is none of attachment, map, checkbox, long text or image enum.
    return !this.isAttachment() && !this.isLbs() && !this.isCheckbox() && !this.isLongTextField() && !this.isImageEnumField() ;
  }

  /**
   * 判断当前字段是否是图片枚举
   * @return
   */
  public boolean isImageEnumField(){
    // Compares the raw input type string case-insensitively, so it works even when inputTypeEnum
    // was never resolved.
    return FormFieldComEnum.IMAGE_RADIO.getKey().equalsIgnoreCase(this.getInputType())
            || FormFieldComEnum.IMAGE_SELECT.getKey().equalsIgnoreCase(this.getInputType());

  }

  /**
   * 判断是否是枚举
   * @return
   */
  public boolean isEnumField() {
    // Covers the four enum controls: plain and image select and radio, all matched
    // case-insensitively on the input type string.
    return FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(this.getInputType())
            || FormFieldComEnum.RADIO.getKey().equalsIgnoreCase(this.getInputType())
            || FormFieldComEnum.IMAGE_RADIO.getKey().equalsIgnoreCase(this.getInputType())
            || FormFieldComEnum.IMAGE_SELECT.getKey().equalsIgnoreCase(this.getInputType());
  }

  /**
   * 地图类型
   * @return
   */
  public boolean isLbs() {
    // Reads inputTypeEnum, so this is false until setInputType has resolved a map control.
    return FormFieldComEnum.MAP_PHOTO.equals(inputTypeEnum) || FormFieldComEnum.MAP_MARKED.equals(inputTypeEnum) || FormFieldComEnum.MAP_LOCATE.equals(inputTypeEnum);
  }

  /**
   * 判断是否是自定义控件
   * @return
   */
  public boolean isCustomerCtrl() {
    // Reads the key of inputTypeEnum, which must have been resolved by setInputType first; a null
    // enum throws here.
    return FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(this.getInputTypeEnum().getKey());
  }

  /**
   * 是否多选的组织单位
   * @return
   */
  public boolean isMultiOrg(){
    // Multi-select organisation controls are recognised by the substring "multi" in the input
    // type.
    return this.isOrg() && this.getInputType().contains("multi");
  }

  /**
   * 是否单选的组织单位
   * @return
   */
  public boolean isSingleOrg(){
    return this.isOrg() && !this.getInputType().contains("multi");
  }
  /**
   * 是否组织单位
   * @return
   */
  public boolean isOrg() {
    // Matches the single and multi variants of member, department, account, post and level
    // controls.
    return FormFieldComEnum.EXTEND_MEMBER.equals(inputTypeEnum) || FormFieldComEnum.EXTEND_MULTI_MEMBER.equals(inputTypeEnum)
                    || FormFieldComEnum.EXTEND_DEPARTMENT.equals(inputTypeEnum) || FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(inputTypeEnum)
                    || FormFieldComEnum.EXTEND_ACCOUNT.equals(inputTypeEnum) || FormFieldComEnum.EXTEND_MULTI_ACCOUNT.equals(inputTypeEnum)
                    || FormFieldComEnum.EXTEND_POST.equals(inputTypeEnum) || FormFieldComEnum.EXTEND_MULTI_POST.equals(inputTypeEnum)
                    || FormFieldComEnum.EXTEND_LEVEL.equals(inputTypeEnum) || FormFieldComEnum.EXTEND_MULTI_LEVEL.equals(inputTypeEnum);
  }

  /**
   * 判断是否是地图类型数据
   * @return
   */
  public boolean isMap(){
    // Matches the same three map controls as isLbs.
    return FormFieldComEnum.MAP_LOCATE.equals(inputTypeEnum) || FormFieldComEnum.MAP_PHOTO.equals(inputTypeEnum) || FormFieldComEnum.MAP_MARKED.equals(inputTypeEnum);
  }

  /**
   * 是否地图位置
   * @return
   */
  public boolean isMapPhoto(){
    return FormFieldComEnum.MAP_PHOTO.equals(inputTypeEnum);
  }

  /**
   * 是否是数值类型的字段
   * @return
   */
  public boolean isNumberField() {
    // Field type checks compare against the type key case-insensitively.
    return Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(this.getFieldType());
  }

  /**
   * 是否是字符串类型的字段
   * @return
   */
  public boolean isStringField(){
    return Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(this.getFieldType());
  }

  /**
   * 字段类型TEXT
   * @return
   */
  public boolean isLongTextField(){
  return Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(this.getFieldType());
  }

  /**
   * 是否存在高级公式
   * @return
   */
  public boolean isAdvanceFormula(){
    // More than one branch means the branch is picked at run time by getFormulaBean.
    return formConditionList != null && formConditionList.size() > 1;
  }

  /**
   * 是否是直接计算字段
   */
  public boolean isCalcField(){
    // True for any non-empty branch list, so ordinary and advanced formulas both count.
    return Strings.isNotEmpty(this.getFormConditionList());
  }

  /**
   * 存在于表单公式计算 表单关联权限计算时 该属性为true
   * @return
   */
  public boolean needCalculation(){
    // True when the field takes part in any of calculation, inner relation, relation condition or
    // auth condition.
    return inCalculate || inInnerRelation || inRelationCondition || inAuthCondition;
  }

  public String getEnumParams(){
    // Produces "id_final_level_parent"; enumId 123, final true, level 2 and a null parent give
    // "123_true_2_".
    return this.getEnumId()+"_"+this.getIsFinalChild()+"_"+this.getEnumLevel()+"_"+(this.getEnumParent()==null?"":this.getEnumParent());
  }

  public void setEnumParams(String enumParams){
    if(enumParams != null){
      // Reverses getEnumParams. "123_true_2_" splits into three parts because trailing empty
      // strings are dropped, so enumParent becomes "". Only the fourth segment is kept as the
      // parent, and non-numeric id or level segments throw NumberFormatException.
      String[] parts = enumParams.split("_");
      if(parts.length > 0){
        if(parts.length > 0 && parts[0] != null) {
          setEnumId(Long.parseLong(parts[0]));
        }
        if(parts.length > 1 && parts[1] != null){
          setIsFinalChild(Boolean.parseBoolean(parts[1]));
        }
        if(parts.length > 2 && parts[2] != null){
          setEnumLevel(Integer.parseInt(parts[2]));
        }
        if(parts.length > 3 && parts[3] != null){
          setEnumParent(parts[3]);
        }else{
          setEnumParent("");
        }
      }
    }
  }

  /**
   * 判断控件是否用内置图标初始化
   * 移动设备上不可使用
   *
   * @return boolean true:表示使用内置图标初始化 false：表示不使用内置图标
   */
  public boolean isDisplayImage(){
      try{
      // The enum manager is fetched by bean name on each call and asked whether this enum is an
      // image enum.
      Long enumId=getEnumId();
      String inputType=getInputType();
      String formatType=getFormatType();
      EnumManager selectManager = (EnumManager) AppContext.getBean("enumManagerNew");
      boolean isSelectImageEnum = selectManager.isUserImageEnum(enumId);
      // All conditions must hold: not a mobile login, an image enum, a select or radio control
      // (case-sensitive match), and one of the three image display formats.
      if(!FormUtil.isMobileLogin() && isSelectImageEnum &&
        (FormFieldComEnum.SELECT.getKey().equals(inputType) || FormFieldComEnum.RADIO.getKey().equals(inputType))
        && ("name4image".equals(formatType)
        || "image4image".equals(formatType)
        || "disimage".equals(formatType))){
        return true;
      }
    }catch (Exception e1){
      // Any failure, including a missing bean, is logged and the method answers false.
      LOGGER.error(e1.getMessage(),e1);
    }
    return false;
  }

  public FormTableBean findFormTableBean() {
    // Looks up the table definition through the form API bean using this field's owning table
    // name.
    FormApi4Cap4 formApi4Cap4=(FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    return formApi4Cap4.getTable(this.ownerTableName);
  }

  public String getFinalInputType() {
    String relationInputType = this.inputType;
    if(this.getFormRelation() != null) {
      // For relation fields the part before the first underscore is dropped, so "a_b" gives "b";
      // with no underscore the whole input type is returned.
      relationInputType = this.inputType.substring(this.inputType.indexOf("_") + 1);
    }
    return relationInputType;
  }

  public String getFinalFieldType(){
    return this.getFieldType();
  }

  /**
   * 判断是否是复选框
   * @return
   */
  public boolean isCheckbox()
  {
    return FormFieldComEnum.CHECKBOX.equals(this.getInputTypeEnum());
  }
  @Override
  public String toJSON() {
    // Emits a subset of the field's properties; the id is sent as a string and isNull goes out as
    // "isUnique".
    DataContainer dc = new DataContainer();
    dc.add("id", "" + this.id);
    dc.add("name", this.name);
    dc.add("display", this.display);
    dc.add("fieldType", this.fieldType);
    dc.add("fieldLength", this.fieldLength);
    dc.add("digitNum", this.digitNum);
    dc.add("isUnique", this.isNull);
    dc.add("ownerTableName", this.ownerTableName);
    dc.add("ownerTableIndex", this.ownerTableIndex);
    dc.add("inputType", this.getInputType());
    dc.add("enumId", this.getEnumId());
    dc.add("enumLevel", this.getEnumLevel());
    dc.add("isFinalChild", this.isFinalChild);
    dc.add("enumParent", this.getEnumParent());
    dc.add("formatType", this.formatType);
    dc.add("inCalculate", this.inCalculate);
    return dc.getJson();
  }

  /**
   * Leaves every field at its default; inputTypeEnum stays null until setInputType is called.
   */
  public FormFieldBean() {}

  /**
   * 创建FormFieldBean
   * @param fieldName 字段名（D）
   * @param displayName 字段显示信息（D）
   * @param fieldType 字段类型（D）
   * @param inputType 控件类型（D）
   */
  public FormFieldBean(String fieldName, String displayName, String fieldType, String inputType) {
    // Gives the field a fresh generated id before anything else is set.
    this.setId(UUIDLong.longUUID());
    this.setName(fieldName);
    this.setDisplay(displayName);
    this.setFieldType(fieldType);
    this.setInputType(inputType);

    // The field type must be non-null here and is matched case-sensitively; decimal fields start
    // with scale "0" and an empty format type.
    if (this.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
      this.setDigitNum("0");
      this.setFormatType("");
    }

    // The default length comes from the field type enum, so fieldType must be a key it recognises
    // or this line throws.
    this.setFieldLength(Enums.FieldType.getEnumByKey(this.getFieldType()).getDefaultLength() + "");
  }

  public int getMaxLength() {
    return getMaxLength(false);
  }

  /**
   * 获取数据库字段的最大字节数
   * @param needFormat 是否需要针对汉字的格式化
   * @return
   */
  public int getMaxLength(boolean needFormat) {
    // A null or empty length means 0. With needFormat the byte length is divided by three using
    // integer division, so "100" gives 33.
    if (this.getFieldLength() == null || "".equals(this.getFieldLength())) {
      return 0;
    } else {
      if (needFormat){
        return Integer.parseInt(this.getFieldLength()) / EACH_CHAR_SIZE;
      } else {
        return Integer.parseInt(this.getFieldLength());
      }
    }
  }

  public boolean isBiggerThanMaxDecimal(Object fieldValue){
    boolean retMax = false;
    // Null values and non-decimal fields are never reported as too large.
    if(fieldValue == null || !this.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())){
      return retMax;
    }
    int maxLength = getMaxLength();
    int digitNum = 0;
    if(Strings.isNotBlank(this.getDigitNum())){
      // The scale is taken out of the total length to get the integer digits: length 20 with scale
      // 4 leaves 16 integer digits for FormulaUtil.getMaxDecimal.
      digitNum = Integer.parseInt(getDigitNum());
      maxLength = maxLength - digitNum;
    }

    BigDecimal maxValue = new BigDecimal(FormulaUtil.getMaxDecimal(maxLength,digitNum));
    // Only Double, Integer and BigDecimal values are compared; any other type, such as Long or
    // String, reports false.
    if(fieldValue instanceof Double){
      if(((Double)fieldValue).doubleValue() > maxValue.doubleValue()){
        retMax = true;
      }
    }
    else if(fieldValue instanceof Integer){
      if(maxValue.compareTo(new BigDecimal(String.valueOf(fieldValue))) < 0){
        retMax =true;
      }
    }else if(fieldValue instanceof BigDecimal){
      if(((BigDecimal)fieldValue).compareTo(maxValue) == 1){
        retMax = true;
      }
    }
    return retMax;
  }

  /**
   * 转换导入的值
   * @param value 导入的值
   * @param isDbValue 是否为数据库存储值
   * @return 转换结果
   */
  public final ImpResultBean getValue4Import(Object value, boolean isDbValue) {
    return getValue4Import(value, isDbValue, false);
  }

  /**
   * 扫描导入-转换格式导入的值
   * @param value
   * @param isDbValue
   * @return
   */
  public final ImpResultBean getValue4Import(Object value, boolean isDbValue, boolean isForScan) {
    FormFieldCtrl fieldCtrl = FormFieldUtil.getFormFieldCtrl(this.getInputType());
    // The per-control converter does the work; an error message is only logged here and the
    // result, error included, is still returned to the caller.
    ImpResultBean res = fieldCtrl.getValue4Import(this, value, isDbValue, isForScan);
    if(null != res && null != res.getErrorMsg()){
      LOGGER.error(this.getName() + " " + this.getDisplay() + " getValue4Import转换值出错，" + value + res.getErrorMsg());
    }
    return res;
  }

  /**
   * 按字段类型生成随机值，再按公式返回值类型处理
   *
   * @param formulaType   公式返回值类型
   * @return 处理后的值
   */
  public Object getFormulaValue4Test(String formulaType) throws BusinessException {
    // Feeds a random value of this field's storage type through the same conversion real values
    // take, so formula checks see realistic shapes.
    Object value = FormulaUtil.getRandomValue(this.getFieldType());


    return this.getFormulaValue(value, formulaType);
  }


  /**
   * 方法总说明:根据公式返回的值，对其进行处理，根据传入的formulaType来判断，
   * 传入的value是传入的，根据给定的value根据不同的类型返回相应的数值
   *
   * @param formulaType   公式返回值类型
   * @param obj   公式参数
   *
   * @return Object，分三类，分别为:
   * 1）varchar类型:String；
   * 2）数字: Double或者BigDecimal；
   * 3） 时间: timestamp
   */
  public Object getFormulaValue(Object obj, String formulaType) throws BusinessException {
    Object val = obj;
    if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.DATETIME.getKey())) {
      // Empty date values give null before any formula-type handling.
      if (StringUtil.checkNull(String.valueOf(val))) {
        return null;
      }
      if (val instanceof String) {
        String tempStr = String.valueOf(val);
        // Date strings are dispatched by length against the patterns. Over 16 characters
        // ("yyyy-MM-dd HH:mm") is parsed with seconds. Exactly 16 gets ":00" appended. Anything
        // longer than 8 ("HH:mm:ss") but shorter than 19, other than a 10-character date, also gets
        // ":00" appended.
        if (tempStr.length() > "yyyy-MM-dd HH:mm".length()) {
          val = Datetimes.parseNoTimeZone(tempStr, "yyyy-MM-dd HH:mm:ss");
        }
        else if (tempStr.length() == "yyyy-MM-dd HH:mm".length()) {
          val = Datetimes.parseNoTimeZone(tempStr + ":00", "yyyy-MM-dd HH:mm:ss");
        }
        else if ("HH:mm:ss".length() < tempStr.length() && tempStr.length() < "yyyy-MM-dd HH:mm:ss".length() && tempStr.length() != "yyyy-MM-dd".length()) {
          val = Datetimes.parseNoTimeZone(tempStr + ":00", "yyyy-MM-dd HH:mm:ss");
        }
        else if (tempStr.length() == "yyyy-MM-dd".length()) {
          val = Datetimes.parseNoTimeZone(tempStr, "yyyy-MM-dd");
        }
        else {
          // Reached for strings of at most eight characters. The system-time variable read as text
          // is returned unchanged; otherwise "HH:mm:ss" parts are set on the current timestamp,
          // and a string with fewer than three parts, such as "08:30", leaves the current time as
          // is.
          if (FormulaEnums.FormulaVar.date_time_systemTime.getKey().equals(this.getName()) && formulaType.equals("formulaType_varchar")) {
            return val;
          }
          else {
            Date d = DateUtil.currentTimestamp();
            String[] timeStrs = tempStr.split(":");
            if (timeStrs.length >= 3) {
              d.setHours(Integer.parseInt(timeStrs[0]));
              d.setMinutes(Integer.parseInt(timeStrs[1]));
              d.setSeconds(Integer.parseInt(timeStrs[2]));
            }
            val = d;
          }
        }
      }
    }
    else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())) {
      if (StringUtil.checkNull(String.valueOf(val))) {
        return null;
      }
      if (val instanceof String) {
        // Date-only fields parse any string with the "yyyy-MM-dd" pattern.
        val = Datetimes.parseNoTimeZone(String.valueOf(val), "yyyy-MM-dd");
      }
    }

    Object value = val;
    int index = 0;
    if (formulaType.equals("formulaType_number")) {
      // The storage-typed value is only kept when no branch below replaces it, for example a text
      // field used in a number formula; the branches themselves read getDisplayValue of the
      // original value.
      value = this.getDefaultVal4Db(val);
      if (
        this.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())
          || this.getInputType().equalsIgnoreCase(FormFieldComEnum.IMAGE_SELECT.getKey())
          || this.getInputType().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey())
          || this.getInputType().equalsIgnoreCase(FormFieldComEnum.IMAGE_RADIO.getKey())
          ||(
          this.getFormRelation() != null && this.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey())
      ) {
        // Enum-like fields take slot 2 of the display array. A Long becomes a Double, and a String
        // becomes a BigDecimal; if that parse fails it is logged and the string is kept.
        index = 2;
        value = this.getDisplayValue(val)[index];
        if (value instanceof Long) {
          value = Double.valueOf(String.valueOf(value));
        }
        else if (value instanceof String) {
          try {
            value = new java.math.BigDecimal((String)value);
          }
          catch (Exception e) {
            LOGGER.error(e.getMessage() + "fieldName:" + this.getName() + " val:" + value);
          }
        }
      }
      else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {
        // Decimal fields use slot 0; a blank value becomes BigDecimal zero.
        index = 0;
        value = this.getDisplayValue(val)[index];
        if (StringUtil.checkNull(String.valueOf(value))) {
          value = new java.math.BigDecimal("0");
        }
        else {
          value = new java.math.BigDecimal(String.valueOf(value));
        }
      }
      else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())) {
        value = this.getDisplayValue(val)[0];
      }

      // A number formula never receives null: it falls back to Double 0.
      if (value == null) {
        value = Double.valueOf(0);
      }
    }
    else if (formulaType.equals("formulaType_varchar")) {
      // Unlike the number branch, image select and image radio are not listed here, so they fall
      // to the final branch.
      if
        (
        this.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())
          || this.getInputType().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey())
          ||(
          this.getFormRelation() != null && this.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey())
        ) {
        index = 1;
        // Plain select, radio and multi-enum relation fields read slot 1 with needSub false, so
        // the display text is not cut.
        value = this.getDisplayValue(val, false)[index];
      }
      else if (this.isOrg() || this.getFieldType().equalsIgnoreCase(Enums.FieldType.DATETIME.getKey()) || this.getFieldType().equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())) {
        index = 1;
        value = this.getDisplayValue(val)[index];
      }
      else  {
        index = 1;
        value = this.getDisplayValue(val)[index];
        // Only this last branch turns a null display text into "".
        if (value == null) {
          value = "";
        }
      }

    }
    else if (formulaType.equals("formulaType_date")
      || formulaType.equals("formulaType_datetime")
      ) {
      // Like the number branch, but a String in slot 2 is converted to a double, and a parse
      // failure here propagates instead of being logged.
      value = this.getDefaultVal4Db(val);
      if (
        this.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())
          || this.getInputType().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey())
          ||(
          this.getFormRelation() != null && this.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey())
        ) {
        index = 2;
        value = this.getDisplayValue(val)[index];
        if (value instanceof Long) {
          value = Double.valueOf(String.valueOf(value));
        }
        else if (value instanceof String) {
          value = new BigDecimal((String)value).doubleValue();
        }
      }
      else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {
        index = 0;
        Object o = this.getDisplayValue(val)[index];
        // A null or empty slot 0 is read as 0 before parsing to double.
        value = Double.parseDouble(o != null && !"".equals(o)? o.toString(): "0");
      }
      else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.DATETIME.getKey()) || this.getFieldType().equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())) {
        index=0;
        value=this.getDisplayValue(val)[index];
      }
    }
    else if (formulaType.equals("componentType_condition")) {
      // Enum and organisation fields hand the original value on as its string form, and null stays
      // null.
      if(this.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())
                || this.getInputType().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey())
                ||(
                this.getFormRelation() != null && this.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey())||this.isOrg()) {
        if (value != null) {
          value = String.valueOf(value);
        }

      }
      else if (this.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {
        index = 0;
        value = this.getDisplayValue(val)[index];
        if (StringUtil.checkNull(String.valueOf(value))) {
          value = new java.math.BigDecimal("0");
        }
        else {
          value = new java.math.BigDecimal(String.valueOf(value));
        }
      }
    }

    return value;
  }


  /**
   * 方法总说明: 按照控件的功能提供转化为存贮于数据库的规则
   *
   * @param value
   * @return
   */
  public String getDbValue(Object value) {
    FormFieldCtrl fieldCtrl = FormFieldUtil.getFormFieldCtrl(this.getInputType());
    // Storage form is entirely decided by the control type.
    return fieldCtrl.getDbValue(value);
  }

  /**
   * 方法总说明:根据字段的不同的类型返回相应的显示值
   *
   * @param value
   * @return Object[]， 显示值，
   */
  public Object[] getDisplayValue(Object value) throws NumberFormatException, BusinessException {
    return getDisplayValue(value, true);
  }

  public Map<String ,Object> getRunnableJsonObj(FormAuthViewFieldBean formAuthViewFieldBean, FormDataBean data){
    FormFieldUtil.getFormFieldCtrl(this.getInputType());
    return null;
  }

  /**
   * 方法总说明:根据字段的不同的类型返回相应的显示值
   *
   * @param value
   * @param needSub 是否需要截取
   * @return Object[]， 显示值，
   */
  public Object[] getDisplayValue(Object value, boolean needSub) throws NumberFormatException, BusinessException {

    // needSub defaults to true and forExport and forCalc to false through this overload chain.
    return getDisplayValue(value, needSub, false, false);
  }

  /**
   * 方法总说明:根据字段的不同的类型返回相应的显示值
   * @param value         字段值
   * @param needSub 是否需要截取
   * @param forExport 导出使用的method，数字类型导出不需要转换千分符
   * @return Object[]， 显示值，
   */
  public Object[] getDisplayValue(Object value, boolean needSub, boolean forExport) throws NumberFormatException, BusinessException {
    return getDisplayValue(value, needSub, forExport, false);
  }

  /**
   * 方法总说明:根据字段的不同的类型返回相应的显示值
   * 0 res   1 xmlres 2 res阿拉伯数字情况
   * @param value         字段值
   * @param needSub 是否需要截取
   * @param forExport 导出使用的method，数字类型导出不需要转换千分符
   * @param forCalc 是否用于公式计算，未设小数位数或小数位数为0时按2位小数处理
   * @return Object[]， 显示值，
   */
  public Object[] getDisplayValue(Object value, boolean needSub, boolean forExport, boolean forCalc) throws NumberFormatException, BusinessException {
    // Slot 0 carries the value for computation or storage, slot 1 the display text and slot 2 the
    // numeric display form. A blank or unknown field type returns all three unchanged without
    // consulting the control.
    Object[] returnArr = new Object[]{value, value, value};
    String fieldTypeStr = this.getFieldType();
    if (Strings.isBlank(fieldTypeStr)) {
      return returnArr;
    }
    // The field type key is upper-cased before lookup, so lower-case keys still resolve here.
    Enums.FieldType fieldType = Enums.FieldType.getEnumByKey(fieldTypeStr.toUpperCase());
    if (fieldType == null) {
      return returnArr;
    }

    FormFieldCtrl fieldCtrl = FormFieldUtil.getFormFieldCtrl(this.getInputType());

    String valueStr = (value == null) ? null : String.valueOf(value);
    switch (fieldType) {
      case DATETIME:
        if (value == null || Strings.isBlank(valueStr)) {
          returnArr[0] = null;
          returnArr[1] = "";
          returnArr[2] = "";
        } else {
          // A Date keeps itself in slot 0, and slots 1 and 2 get its "yyyy-MM-dd HH:mm" text.
          if (value instanceof Date) {
            String spDate = Datetimes.formatNoTimeZone((Date) value, "yyyy-MM-dd HH:mm");
            returnArr[1] = spDate;
            returnArr[2] = spDate;
          } else {
            // A ten-character date-only string is padded with midnight so the minute pattern can
            // parse it; an unparsable string leaves slot 0 null and the text slots "".
            if(valueStr.length() == 10){
              valueStr = valueStr + " 00:00:00";
            }
            Date date = Datetimes.parseNoTimeZone(valueStr, "yyyy-MM-dd HH:mm");
            returnArr[0] = date;
            String spDate = date == null ? "" : Datetimes.formatNoTimeZone(date, "yyyy-MM-dd HH:mm");
            returnArr[1] = spDate;
            returnArr[2] = spDate;
          }
        }
        break;
      case TIMESTAMP:
        if (value == null || StringUtil.checkNull(valueStr)) {
          returnArr[0] = null;
          returnArr[1] = "";
          returnArr[2] = "";
        } else {
          String spDate;
          if (value instanceof Date) {
            // Formatting and re-parsing truncates a Date to the start of its day in slot 0.
            spDate = Datetimes.formatNoTimeZone((Date) value, "yyyy-MM-dd");
            returnArr[0] = Datetimes.parseNoTimeZone(spDate, "yyyy-MM-dd");
          } else {
            Date date = Datetimes.parseNoTimeZone(valueStr, "yyyy-MM-dd");
            returnArr[0] = date;
            // When the day pattern fails, the string is retried in the US-locale form produced by
            // java.util.Date.toString; a failure leaves slot 0 null and the date text "".
            if (date == null && Strings.isNotBlank(valueStr)) {
              try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                date = simpleDateFormat.parse(valueStr);
                returnArr[0] = date;
              } catch (ParseException ignoreE) {
                date = null;
              }
            }
            spDate = date == null ? "" : Datetimes.formatNoTimeZone(date, "yyyy-MM-dd");
          }
          String formatType = this.getFormatType();
          // Without a format type, slots 1 and 2 both hold the "yyyy-MM-dd" text.
          if (StringUtil.checkNull(formatType)) {
            returnArr[1] = spDate;
            returnArr[2] = spDate;
          } else {
            // With a format type but no parsed date, slots 1 and 2 keep the original value.
            if (returnArr[0] != null) {
              Calendar ca = Calendar.getInstance();
              ca.setTime((Date)returnArr[0]);
              int year = ca.get(Calendar.YEAR);
              // Calendar months are zero-based, hence the added one.
              int month = ca.get(Calendar.MONTH) + 1;
              int day = ca.get(Calendar.DAY_OF_MONTH);
              if ("yyyy-mm-dd-china".equalsIgnoreCase(formatType)) {
                returnArr[1] = FormulaFunction.numToUpper(year) + "年"
                        + FormulaFunction.monthToUppder(month) + "月"
                        + FormulaFunction.dayToUppder(day) + "日";
              } else if ("yyyy-mm-china".equalsIgnoreCase(formatType)) {
                returnArr[1] = FormulaFunction.numToUpper(year) + "年"
                        + FormulaFunction.monthToUppder(month) + "月";
              } else if ("mm-dd-china".equalsIgnoreCase(formatType)) {
                returnArr[1] = FormulaFunction.monthToUppder(month) + "月"
                        + FormulaFunction.dayToUppder(day) + "日";
              } else if ("yyyy-mm-dd-number".equalsIgnoreCase(formatType)) {
                // Numeric formats do not zero-pad: month 3 and day 7 render as "3月7日" after the
                // year.
                returnArr[1] = year + "年"
                        + month + "月"
                        + day + "日";
              } else if ("yyyy-mm-number".equalsIgnoreCase(formatType)) {
                returnArr[1] = year + "年"
                        + month + "月";
              } else if ("mm-dd-number".equalsIgnoreCase(formatType)) {
                returnArr[1] = month + "月"
                        + day + "日";
              } else if ("day_of_week".equalsIgnoreCase(formatType)) {
                returnArr[1] = FormulaFunction.getWeekDay(ca);
              }
              // Slot 2 holds the plain date text whatever format is chosen; an unlisted format
              // type leaves slot 1 as the original value.
              returnArr[2] = spDate;
            }
          }
        }
        break;
      case DECIMAL:
        if (FormFieldComEnum.SELECT.equals(inputTypeEnum)
                || FormFieldComEnum.RADIO.equals(inputTypeEnum)
        ) {
          // For select and radio, only a String value is converted: a non-blank one becomes a Long
          // id in slot 0, a blank one becomes null, and slots 1 and 2 keep the original value.
          if (value instanceof String) {
            if (!StringUtil.checkNull(valueStr)) {
              returnArr[0] = Long.parseLong(valueStr);
            } else {
              returnArr[0] = null;
            }
          }
        } else {
          String formatType = this.getFormatType();
          String digit = this.getDigitNum();
          int intDigit = 0;
          boolean isNull = StringUtil.checkNull(valueStr);
          // For formula use, a scale of "0" or no scale is treated as two places; otherwise the
          // set scale is parsed, so "3" gives 3.
          if (!StringUtil.checkNull(digit)) {
            //公式计算中小数位数为0时按2位处理
            if (forCalc && "0".equals(digit)) {
              intDigit = 2;
            } else {
              intDigit = Integer.parseInt(digit);
            }
          }else {
            if (forCalc) {
              //公式计算中未设小数位数时按2位处理
              intDigit = 2;
            }
          }
          // Blank is read as zero, so the duration formats render zero for empty input; a
          // non-numeric string throws NumberFormatException here.
          BigDecimal bd = new BigDecimal(isNull ? "0": valueStr);
          if ("##,###,###0".equalsIgnoreCase(formatType)) {
            // Empty values give null and empty text; exports get the plain number in every slot,
            // so no grouping separators are written.
            if (isNull) {
              returnArr[0] = null;
              returnArr[1] = "";
              returnArr[2] = "";
              break;
            }

            if (forExport) {
              returnArr[0] = bd.toPlainString();
              returnArr[1] = bd.toPlainString();
              returnArr[2] = bd.toPlainString();
              break;
            }

            returnArr[0] = bd.toPlainString();
            // Slot 1 gets the grouped display text from the helper, slot 2 the number formatted to
            // intDigit places.
            returnArr[1] = FormulaFunction.getDigitNumFormatValue(String.valueOf(intDigit), formatType, bd);
            returnArr[2] = FormulaFunction.getDecimalFormat(intDigit, "0.0".equals(valueStr) ? "0": "").format(bd);
          }
          else if ("%".equalsIgnoreCase(formatType)) {
            DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit - 2 < 0 ? 0 : intDigit - 2, "####0");

            if (isNull) {
              returnArr[0] = null;
              returnArr[1] = "";
              returnArr[2] = "";
              break;
            }

            if (forExport) {
              returnArr[0] = bd.toPlainString();
              returnArr[1] = bd.toPlainString();
              returnArr[2] = bd.toPlainString();
              break;
            }
            returnArr[0] = bd.toPlainString();
            // Slot 1 shows the stored fraction as a percentage: 0.125 gives "12.5%" and 0.5 gives
            // "50%", since stripTrailingZeros then toPlainString removes the ".0".
            returnArr[1] = bd.multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%";
            returnArr[2] = FormulaFunction.getDecimalFormat(intDigit, "0.0".equals(valueStr) ? "0": "").format(bd);
          }
          else if ("dd-hh-mm".equalsIgnoreCase(formatType)) {
            // The duration formats keep the plain number in slot 0 and put the same formatted text
            // in slots 1 and 2.
            returnArr[0] = bd.toPlainString();
            returnArr[1] = FormulaFunction.formatDayHourMinus(bd);
            returnArr[2] = returnArr[1];
          }
          else if ("dd".equalsIgnoreCase(formatType)) {
            returnArr[0] = bd.toPlainString();
            returnArr[1] = FormulaFunction.formatDay(bd, intDigit);
            returnArr[2] = returnArr[1];
          }
          else if ("work-dd-hh-mm".equalsIgnoreCase(formatType)) {
            returnArr[0] = bd.toPlainString();
            returnArr[1] = FormulaFunction.formatWorkDayHourMinus(bd);
            returnArr[2] = returnArr[1];
          }
          else if ("wdd".equalsIgnoreCase(formatType)) {
            returnArr[0] = bd.toPlainString();
            returnArr[1] = FormulaFunction.formatWorkDay(bd, intDigit);
            returnArr[2] = returnArr[1];
          }
          else {
            if (isNull) {
              returnArr[0] = null;
              returnArr[1] = "";
              returnArr[2] = "";
              break;
            }
            // Plain numbers use one formatted string for all three slots, and a zero value passes
            // "0" as the helper's second argument.
            DecimalFormat decimalFmt1 = FormulaFunction.getDecimalFormat(intDigit, bd.compareTo(new BigDecimal(0)) == 0 ? "0" : "");
            returnArr[1] = decimalFmt1.format(bd);
            returnArr[0] = returnArr[1];
            returnArr[2] = returnArr[1];
          }
        }

        break;
      case VARCHAR:
      case LONGTEXT:
        // Empty text becomes null with empty display text; non-empty text is left as given.
        if(Strings.isEmpty(valueStr)) {
            returnArr[0] = null;
            returnArr[1] = "";
            returnArr[2] = "";
        }
        break;
      default:
        // Remaining field types only turn a null value into "" in slot 1.
        returnArr[1] = value == null ? "" : returnArr[1];
        break;
    }

    // The control receives the array after the type-based formatting, together with the raw string
    // and flags; the same array is returned, so any changes it makes to the slots are what callers
    // see.
    fieldCtrl.getDisplayValue4Ctrl(this, returnArr, valueStr, needSub, forExport);

    return returnArr;
  }

  public Object getDefaultVal4Db(Object value) {
    Object retVal = null;
    // The text "null" in a text or textarea control is kept as a real value, not treated as empty.
    boolean isTextNull = false;
    //如果是文本或多行文本，值是字符串的null并不需要当作空的值处理，
    if((FormFieldComEnum.TEXT.getKey().equals(this.getInputType()) ||
            FormFieldComEnum.TEXTAREA.getKey().equals(this.getInputType())) &&
            value != null && "null".equalsIgnoreCase(String.valueOf(value))
            ) {
      isTextNull = true;
    }
    if(isTextNull || !StringUtil.checkNull(String.valueOf(value))) {
      // The field type is looked up without upper-casing and must resolve to a known type; a null
      // lookup result throws when switched on.
      switch (Enums.FieldType.getEnumByKey(this.getFieldType())) {
        case DATETIME:
          retVal = value;
          break;
        case TIMESTAMP:
          // Strings are parsed as a day, Dates are truncated to their day, and any other type
          // yields null.
          if(value instanceof String) {
            retVal = Datetimes.parseNoTimeZone((String) value, "yyyy-MM-dd");
          }
          else if(value instanceof Date) {
            String dStr = Datetimes.formatNoTimeZone((Date)value, "yyyy-MM-dd");
            retVal = Datetimes.parseNoTimeZone(dStr, "yyyy-MM-dd");
          }
          break;
        case DECIMAL:
          if(value instanceof String) {
            String valueStr = (String)value;
            // Select, radio and multi-enum relation fields store the enum item id as a Long.
            if (this.getInputType().equals(FormFieldComEnum.SELECT.getKey())
                    || this.getInputType().equals(FormFieldComEnum.RADIO.getKey())
                    || (this.getFormRelation() != null && this.getFormRelation().isDataRelationMultiEnum())
            ) {
              retVal = Long.parseLong(valueStr);
            } else {
              // Grouping commas are removed for the thousands format and the percent sign for the
              // percent format, without dividing by 100, so "12.5%" is stored as 12.5.
              if ("##,###,###0".equalsIgnoreCase(this.getFormatType())) {
                if (valueStr.contains(",")) {
                  valueStr = valueStr.replace(",", "");
                }
              }
              if ("%".equalsIgnoreCase(this.getFormatType())) {
                if (valueStr.contains("%")) {
                  valueStr = valueStr.replace("%", "");
                }
              }
              try {
                retVal = new BigDecimal(valueStr);
              } catch (Exception e) {
                // An unparsable number is stored as zero and the failure is logged.
                retVal = new BigDecimal("0");
                LOGGER.error("字符：" + valueStr + "转换BigDecimal异常，所在字段" + this.getName() + "|" + this.getDisplay() + e.getMessage(), e);
              }
            }
          } else if(value instanceof BigDecimal) {
            if (this.getInputType().equals(FormFieldComEnum.SELECT.getKey())
                    || this.getInputType().equals(FormFieldComEnum.RADIO.getKey())
                    || (this.getFormRelation() != null && this.getFormRelation().isDataRelationMultiEnum())
            ) {
              // longValue drops any fraction from an enum id.
              retVal = ((BigDecimal) value).longValue();
            } else {
              retVal = value;
            }
          } else if(value instanceof Double) {
            if (this.getInputType().equals(FormFieldComEnum.SELECT.getKey())
                    || this.getInputType().equals(FormFieldComEnum.RADIO.getKey())
                    || (this.getFormRelation() != null && this.getFormRelation().isDataRelationMultiEnum())
            ) {
              retVal = ((Double) value).longValue();
            } else {
              if (!StringUtil.checkNull(this.getDigitNum())) {
                // new BigDecimal(double) keeps the exact binary value before rounding half-even to
                // the scale, so 2.675 with scale 2 becomes 2.67. Without a scale it rounds to
                // whole numbers: 2.5 gives 2 and 3.5 gives 4.
                retVal = new BigDecimal(((Double) value).doubleValue()).setScale(Integer.valueOf(this.getDigitNum()), BigDecimal.ROUND_HALF_EVEN);
              } else {
                retVal = new BigDecimal(((Double) value).doubleValue()).setScale(0, BigDecimal.ROUND_HALF_EVEN);
              }
            }
          } else {
            try {
              // Other value types, such as Integer or Long, go through their string form with
              // commas and percent signs removed.
              retVal = new BigDecimal(String.valueOf(value).replace(",", "").replace("%", ""));
            } catch (Exception e) {
              retVal = new BigDecimal("0");
              LOGGER.error("字符：" + String.valueOf(value) + "转换BigDecimal异常，所在字段" + this.getName() + "|" + this.getDisplay() + e.getMessage(), e);
            }
          }
          break;
        case VARCHAR:
        case LONGTEXT:
          // A CLOB is recognised by its class name containing "clob" and read in full; a
          // SQLException is logged and the result stays null.
          if(value != null && value.getClass().getName().toLowerCase().contains("clob")) {
            Clob clob = (Clob) value;
            try {
              retVal = clob.getSubString(1, (int)clob.length());
            } catch (SQLException e) {
              LOGGER.error(e.getMessage(), e);
            }
          }
          else {
            retVal = String.valueOf(value);
          }
          break;
        // Field types not listed yield null.
        default:
          break;
      }
    }else if((FormFieldComEnum.CHECKBOX.getKey().equals(this.getInputType()) || FormFieldComEnum.CHECKBOX.getKey().equals(this.getFormatType())) && value == null) {
      retVal = "0";
    }

    return retVal;
  }

  /**
   * 处理前台提交的数据：空值返回null，组织类字段解析为组织值
   *
   * @param value
   * @return
   * @throws BusinessException 
   */
  public Object getFrontSubmitData(Object value) throws BusinessException {
    Object retVal = value;
    // Null or empty submissions become null, whatever the control type.
    if(value == null || Strings.isEmpty(value.toString())) {
      retVal = null;
    }
    else if (this.isOrg()) {
      FormFieldCtrl fieldCtrl = FormFieldUtil.getFormFieldCtrl(this.getInputType());
      // Organisation input types are expected to resolve to a FormFieldOrgCtrl, which turns the
      // submitted value into the stored organisation value; other controls keep the value as
      // submitted.
      retVal = ((FormFieldOrgCtrl)fieldCtrl).parseOrgValueInFrontData(value);
    }
    return retVal;
  }

  public String getFormulaData() throws BusinessException {

    if(Strings.isNotEmpty(this.formConditionList)){
      StringBuilder sb = new StringBuilder();
      String start = "{\"data\":[";
      String formulaStr;
      // Each branch is placed at the index given by its sort number, so sort numbers must be
      // exactly 0 to n-1. A number of n or more throws, and a repeat leaves an empty slot that
      // StringBuilder appends as the text null.
      String[] formulaArray = new String[this.formConditionList.size()];
      for(FormConditionActionBean conditionBean:this.formConditionList){
        String branchStr = "{\"keyword\":\""+conditionBean.getKeyword()+"\","+
                "\"condition\":\""+conditionBean.getConditionFormula()+"\","+
                "\"result\":\""+conditionBean.getResultFormula().replaceAll("\\\\","\\\\\\\\")+"\","+
                "\"sort\":\""+conditionBean.getSortNumber()+"\"},";
        formulaArray[conditionBean.getSortNumber()] = branchStr;
      }
      for(String branch:formulaArray){
        sb.append(branch);
      }
      String end = "]}";

      formulaStr = sb.toString();
      // Drops the comma left after the last branch object.
      if(!"".equals(formulaStr) && formulaStr.endsWith(",")){
        formulaStr = formulaStr.substring(0,formulaStr.length()-1);
      }
      return start+formulaStr+end;
    }
    // A null or empty branch list yields "" instead of a JSON object.
    return "";
  }

  public String getOrdinaryFormula() throws BusinessException {

    // Only a single-branch field has an ordinary formula; any other count returns "".
    if(this.formConditionList != null && this.formConditionList.size() == 1){
      return this.formConditionList.get(0).getResultFormula();
    }
    return "";
  }

  /**
   * 方法总说明:判断是否为公式
   *
   * @return
   */
  public boolean isFormulaResultField()
  {
    boolean result = false;
    if ((null != this.formConditionList) && (this.formConditionList.size() > 0)) {
      result = true;
    }
    return result;
  }

  /**
   * 方法总说明:判断是否为普通公式
   *
   * @return
   */
  public boolean isOrdinaryFormula()
  {
    boolean result = false;
    if ((null != this.formConditionList) && (this.formConditionList.size() == 1)) {
      result = true;
    }
    return result;
  }

  /**
   * 供逻辑运算 使用 非高级公式 条件为空字符串
   * 取一组formConditionList中的高级公式，用于公式计算
   * @param conditionMap 快照
   * @return
   */
  public FormFormulaBean getFormulaBean(Map<String, Object> conditionMap) throws BusinessException {
    FormFormulaBean formulaBean = null;
    // With a single branch its action formula is used directly; every other case, including an
    // empty list, evaluates the combined condition.
    if(this.formConditionList != null && this.formConditionList.size() == 1){
      formulaBean = this.formConditionList.get(0).getActionFormulaBean();
    }
    else{
      String conditionFormula = FormulaUtil.getConditionFormulaStr(this.formConditionList);
      // The condition formula evaluates against the snapshot map to the action id of the matching
      // branch; a null result throws, and no matching id leaves the result null.
      Object value = FormulaUtil.doResult(conditionFormula, conditionMap);
      if (null != this.formConditionList) {
        for (FormConditionActionBean formCondition : this.formConditionList) {
          if (formCondition.getActionId().toString().equals(value.toString()))
          {
            formulaBean = formCondition.getActionFormulaBean();
            break;
          }
        }
      }
    }
    return formulaBean;
  }

  /**
   * 方法描述：校验文本控件可输入值是否满足定义的小数位数字符串长度
   *
   * @param value 输入的字符串
   * @return 格式化结果 : key=msg 错误信息的key, key=data 格式化后的值
   */
  public Map<String, String> convertFormatDecimalValue(String value) {
    Map<String, String> map = new HashMap<String, String>();
    // Blank input returns an empty map, with neither msg nor data present.
    if (Strings.isBlank(value)) {
      return map;
    }

    boolean flag = false;
    String msg = null;
    String valueStr = String.valueOf(value);
    // Only plain decimal fields are normalised; enum, checkbox and multi-enum relation fields and
    // non-decimal types get the value back unchanged with a null msg.
    if (Enums.FieldType.getEnumByKey(this.getFieldType().toUpperCase()) == Enums.FieldType.DECIMAL
            && !this.getInputType().equals(FormFieldComEnum.SELECT.getKey())
            && !this.getInputType().equals(FormFieldComEnum.RADIO.getKey())
            && !this.getInputType().equals(FormFieldComEnum.CHECKBOX.getKey())
            && (this.getFormRelation() == null || !this.getFormRelation().isDataRelationMultiEnum())) {
      String fType = this.getFormatType();
      String digit = this.getDigitNum();
      int intDigit = 0;
      if (!StringUtil.checkNull(digit)) {
        intDigit = Integer.parseInt(digit);
      }
      if ("##,###,###0".equalsIgnoreCase(fType)) {
        try {
          // Grouping commas are removed before parsing, so "1,234.5" is parsed as 1234.5 and then
          // formatted to the field's scale.
          valueStr =valueStr.replace(",", "");
          BigDecimal bd = new BigDecimal(valueStr);
          DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit, "0.0".equals(valueStr) ? "0" : "");
          valueStr = decimalFmt.format(bd);
        }
        catch (Exception e) {
          flag = true;
        }
      }
      else if ("%".equalsIgnoreCase(fType)) {
        try {
          BigDecimal bd;
          // Both input forms end as the fraction: "12.5%" gives 12.5 then 0.125, and "0.125" is
          // multiplied to 12.5 and divided back to 0.125.
          if (valueStr.contains("%")) {
            valueStr = valueStr.replace("%", "");
            bd = new BigDecimal(valueStr);
          }
          else {
            bd = new BigDecimal(valueStr);
            bd =bd.multiply(new BigDecimal(100));
          }
          DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit, "####0");
          valueStr = decimalFmt.format(bd.divide(new BigDecimal("100")).doubleValue());
        }
        catch (Exception e) {
          flag = true;
        }
      }
      else if ("dd-hh-mm".equalsIgnoreCase(fType)) {
        try {
          valueStr = FormulaFunction.convertFormatDayHourMinus(valueStr, intDigit, "nature");
        }catch (Exception e) {
          flag = true;
        }
        // The helper signals bad input either by throwing or by returning the text "failure"; both
        // set the error flag.
        if("failure".equals(valueStr)){
          flag = true;
        }
      }
      else if ("dd".equalsIgnoreCase(fType)) {
        try {
          valueStr = FormulaFunction.convertFormatDayMinus(valueStr, intDigit);
        }catch (Exception e) {
          flag = true;
        }
        if("failure".equals(valueStr)){
          flag = true;
        }
      }
      else if ("work-dd-hh-mm".equalsIgnoreCase(fType)) {
        try {
          valueStr = FormulaFunction.convertFormatDayHourMinus(valueStr, intDigit, "work");
        }catch (Exception e) {
          flag = true;
        }
        if("failure".equals(valueStr)){
          flag = true;
        }
      }
      else if ("wdd".equalsIgnoreCase(fType)) {
        try {
          valueStr = FormulaFunction.convertFormatDayMinus(valueStr, intDigit);
        }catch (Exception e) {
          flag = true;
        }
        if("failure".equals(valueStr)){
          flag = true;
        }
      }
      else {
        try {
          BigDecimal bd = new BigDecimal(valueStr);
          DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit, bd.compareTo(new BigDecimal(0)) == 0 ? "0" : "");
          valueStr = decimalFmt.format(bd);
        }catch (Exception e) {
          flag = true;
        }
      }
    }

    if (flag) {
      msg = "form.masterdatalist.numbererror";
    }
    // msg is null on success; data holds the normalised text, or on failure whatever partly
    // processed text valueStr had reached.
    map.put("msg", msg);
    map.put("data", valueStr);
    return map;
  }

  public Map<String, Object> getJsonObj4Design(){
    // By default the design map includes the formula data and the control text.
    return this.getJsonObj4Design(true);
  }

  public Map<String, Object> getJsonObj4Design(boolean needFormula){
    return this.getJsonObj4Design(needFormula, true);
  }

  public Map<String, Object> getJsonObj4Design(boolean needFormula, boolean needInputTypeText){
    // Null display, description and placeholder are sent as "", and a custom control with a blank
    // parameter string gets "{}".
    Map<String, Object> result = new HashMap<String, Object>(16);
    result.put("id", String.valueOf(this.getId()));
    result.put("name", this.getName());
    String tempDisplayStr = display==null?"":display;
    String tempDesc = desc==null?"":desc;
    String tempPlaceHolder = placeHolder==null?"":placeHolder;
    result.put("display", tempDisplayStr);
    result.put("fieldType", this.getFieldType());// type of field
    result.put("type", this.getInputType());//type of the control (input,checkbox,...)
    if(this.isCustomerCtrl()){
      if(StringUtil.checkNull(customParam)) {
        result.put("customParam", "{}");
      }
      else {
        result.put("customParam", this.getCustomParam());
      }
      result.put("isCustomCtrl", true);
    }
    else{
      result.put("isCustomCtrl", false);
    }
    result.put("formatType", this.getFormatType());//format type of the field
    result.put("desc",tempDesc);//description of the control
    result.put("placeHolder",tempPlaceHolder);//placeholder of the control
    if(FormFieldComEnum.EXTEND_IMAGE.equals(this.getInputTypeEnum())){
      result.put("maxImgSize", String.valueOf(this.getMaxImgSize()));
    }
    String tempFieldLength = "";
    if( Strings.isNotBlank(this.fieldLength)){
      tempFieldLength = this.fieldLength;
      // The scale is folded into the length only for decimal fields whose length has no comma yet,
      // so length "18" and scale "2" give "18,2".
      if(Strings.isNotBlank(this.digitNum) && Enums.FieldType.DECIMAL.getKey().equals(this.fieldType) && !tempFieldLength.contains(",")){
        tempFieldLength += "," + this.digitNum; // 小数改为 整数,小数
      }
    }
    result.put("fieldLength", tempFieldLength);
    if(this.isEnumField()){
      result.put("enumInfo", this.getEnumParams());//enum info
      EnumManager selectManager = (EnumManager) AppContext.getBean("enumManagerNew");
      // A failed enum name lookup is logged and the enumName key is left out.
      try {
        result.put("enumName", selectManager.getENameById(this.getEnumId()));
      }catch(BusinessException e){
        LOGGER.error(e.getMessage(),e);
      }
    }
    if(null != formRelation) {
      Map<String, Object> relationJson = new HashMap<String, Object>(16);
      relationJson.put("toRelationAttrType", formRelation.getToRelationAttrType());
      relationJson.put("toRelationAttr", formRelation.getToRelationAttr());
      relationJson.put("viewAttr", formRelation.getViewAttr());
      result.put("relation", relationJson);
    }
    else {
      // Non-relation fields still get a relation key, holding an empty map.
      result.put("relation", Collections.emptyMap());
    }
    if(needFormula) {
      try {
        // formulaInfo is "" when the field has no branches; a failure is logged and the key
        // omitted.
        result.put("formulaInfo", this.getFormulaData());
      } catch(BusinessException e){
        LOGGER.error(e.getMessage(),e);
      }
    }
    if(needInputTypeText){
      result.put("typeText", this.getFieldCtrl().getText());//text of the control
    }
    return result;
  }

  /**
   * 获取待存数据库的字段信息
   * @return
   */
  public Map<String, Object> getJsonObj4Db(){
    // Unlike the design map, this appends any non-blank scale to the length regardless of field
    // type, passes customParam as stored, and records only the relation's id.
    Map<String, Object> result = new HashMap<String, Object>(16);
    result.put("id", String.valueOf(this.getId()));
    result.put("name", this.getName());
    String tempDisplayStr = display==null?"":display;
    result.put("display", tempDisplayStr);
    result.put("fieldType", this.getFieldType());// type of field
    result.put("type", this.getInputType());//type of the control (input,checkbox,...)
    String tempFormatType = formatType==null?"":formatType;
    result.put("formatType", tempFormatType);//format type of the field
    String tempFieldLength = "";
    if(Strings.isNotBlank(this.fieldLength)){
      tempFieldLength = this.fieldLength;
      if(Strings.isNotBlank(this.digitNum)){
        tempFieldLength += "," + this.digitNum;// 小数改为 整数,小数
      }
    }
    if(this.isCustomerCtrl()){
      result.put("customParam", this.getCustomParam());
    }
    result.put("fieldLength", tempFieldLength);
    result.put("desc", this.getDesc());
    result.put("placeHolder",this.getPlaceHolder());
    if(FormFieldComEnum.EXTEND_IMAGE.equals(this.getInputTypeEnum())){
      result.put("maxImgSize", String.valueOf(this.getMaxImgSize()));
    }
    if(this.isEnumField()){
      result.put("enumInfo", this.getEnumParams());//enum info
    }
    if(formRelation != null){
      result.put("relationId", String.valueOf(this.getFormRelation().getId()));
    }
    return result;
  }

  public Map<String, Object> getJson4export(BusinessDataBean businessDataBean, FormBean formBean) throws BusinessException {
    Map<String, Object> result = new HashMap<String, Object>(16);
    // The id is replaced by the id mapped for export by the business data bean.
    result.put("id", String.valueOf(businessDataBean.getRealId4Export(this.getId())));
    result.put("name", this.getName());
    String tempDisplayStr = display==null?"":display;
    result.put("display", tempDisplayStr);
    result.put("fieldType", this.getFieldType());// type of field
    result.put("type", this.getInputType());//type of the control (input,checkbox,...)
    String tempFormatType = formatType==null?"":formatType;
    result.put("formatType", tempFormatType);//format type of the field
    String tempFieldLength = "";
    if(Strings.isNotBlank(this.fieldLength)){
      tempFieldLength = this.fieldLength;
      if(Strings.isNotBlank(this.digitNum)){
        tempFieldLength += "," + this.digitNum;// 小数改为 整数,小数
      }
    }
    if(this.isCustomerCtrl()){
      result.put("customParam", this.getCustomParam());
      FormFieldCtrl formFieldCtrl = this.getFieldCtrl();
      // A custom control adds its own export entries to the map and, for application exports, is
      // also registered with the business data bean.
      formFieldCtrl.getJson4Export(formBean, this, businessDataBean, result);
      if (BusinessEnums.ExportType.APPLICATION == businessDataBean.getExportType()) {
        businessDataBean.addCustomCtrl(formFieldCtrl);
      }
    }
    result.put("fieldLength", tempFieldLength);
    result.put("desc", this.getDesc());
    result.put("placeHolder",this.getPlaceHolder());
    if(FormFieldComEnum.EXTEND_IMAGE.equals(this.getInputTypeEnum())){
      result.put("maxImgSize", String.valueOf(this.getMaxImgSize()));
    }
    if(this.isEnumField()){
      // An enum field without an enum id stops the export with a BusinessException naming the form
      // and the field.
      if(this.getEnumId() == 0) {
        LOGGER.info("导出应用的时候，表单[" + formBean.getFormName() + "]字段[" + getDisplay() + "("+this.getName()+")]枚举id为0，请重新设置！");
        throw new BusinessException(ResourceUtil.getString("com.cap.export.app.field.enum.null.tips",formBean.getFormName(), this.getDisplay()));
      }
      String enumParams = this.getEnumParams();
      Long realEnumId = businessDataBean.getRealId4Export(this.getEnumId());
      if(this.getEnumId() != realEnumId.longValue()) {
        // When the export maps the enum to another id, that id text is substituted in the params
        // string; the original enum id is what gets recorded with the business data bean.
        enumParams = enumParams.replace(this.getEnumId() + "", realEnumId + "");
      }
      result.put("enumInfo", enumParams);//enum info
      businessDataBean.addEnumsId(this.getEnumId());
    }
    if(formRelation != null){
      result.put("relationInfo", this.getFormRelation().toJson4export());
    }
    return result;
  }


  public FormRelationEnums.ToRelationAttrType getPossibleRelationAttrType() {
    FormRelationEnums.ToRelationAttrType result = null;
    // Only single member, single department and the three map controls have a relation attribute
    // type; any other control, or an unresolved input type, gives null.
    if (this.getInputTypeEnum() != null) {
      String typeEnumKey = this.getInputTypeEnum().getKey();
      if (typeEnumKey.equals(FormFieldComEnum.EXTEND_MEMBER.getKey())) {
        result = FormRelationEnums.ToRelationAttrType.data_relation_member;
      } else if (typeEnumKey.equals(FormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
        result = FormRelationEnums.ToRelationAttrType.data_relation_department;
      } else if (typeEnumKey.equals(FormFieldComEnum.MAP_LOCATE.getKey()) || typeEnumKey.equals(FormFieldComEnum.MAP_MARKED.getKey()) || typeEnumKey.equals(FormFieldComEnum.MAP_PHOTO.getKey())) {
        result = FormRelationEnums.ToRelationAttrType.data_relation_map;
      }
    }
    return result;
  }

}
