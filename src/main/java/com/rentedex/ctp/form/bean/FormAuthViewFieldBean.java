/*
 * Holds one form field's permission settings for a view (access type, non-null flag, default value
 * and display override) and turns them into the values and markup that other form code reads. init
 * binds an instance to a FormFieldBean and gives it a fresh UUID-based id. getValue resolves the
 * default into a value/display pair, and uses the bound field's input type when the default is a
 * system variable. toJSON, toXML4Resource, toAuthConditionXML4Resource and toXML4ResourceOnInit
 * write the same settings in different shapes; the two field-permission XML methods share
 * getFieldAuthXml. The clone methods copy the settings, either keeping the bound field or
 * rebinding it from another form.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import www.seeyon.com.utils.UUIDUtil;

/**
 * 字段权限信息用于描述字段某权限的控制内容
 */
public class FormAuthViewFieldBean extends BasePO {

	private static final long serialVersionUID = -6650432893610199199L;
	
	/** 字段标志（对应表bip_field表的name） */
	private String fieldName;
	
	/** 在infopath上面对应的字段标志*/
	private String infoPathFieldName;
	
	/** 对字段的访问控制类型 */
	private String access;
	
	/**是否允许为空*/
	private int isNotNull;
	
	/**值的类型*/
	private String defaultValueType;
	
	/**值*/
	private String defaultValue;
	
	/**用于显示的值*/
	private String showName;
	
	/**允许修改打开*/
	private String allowModify;
	
	/**显示配置*/
	private String display;
	
	/**显示配置的类型*/
	private String displayType;
	
	/** 指向字段实体  **/
	private FormFieldBean formFieldBean;
    
	/** 初始化值是否为空* */
	private int isInitNull;
	
	/** 关联的增强操作 **/
	private FormConditionActionBean formConditionActionBean;
	
	public int getIsInitNull() {
		return isInitNull;
	}

	public void setIsInitNull(int isInitNull) {
		this.isInitNull = isInitNull;
	}

	/**
	 * Sets id to 0 and runs no init, so fieldName, infoPathFieldName and formFieldBean stay null
	 * until they are set.
	 */
	public FormAuthViewFieldBean(){
		this.id = 0L;
	}
	/**
	 * 构造
	 * @param formFieldBean
	 */
	public FormAuthViewFieldBean(FormFieldBean formFieldBean){
		// Access defaults to edit when no access type is given.
		init(formFieldBean,Enums.FieldAccessType.edit);
	}
	
	/**
	 * 构造
	 * @param formFieldBean
     * @param accessType 
	 */
	public FormAuthViewFieldBean(FormFieldBean formFieldBean,Enums.FieldAccessType accessType){
		init(formFieldBean,accessType);
	}
	
	/**
	 * 初始化
	 * @param formFieldBean
     * @param accessType FieldAccessType
	 */
	public void init(FormFieldBean formFieldBean,Enums.FieldAccessType accessType){
		init(formFieldBean);
        // A null accessType keeps whatever access was held before, which is null on a freshly
        // built bean.
        if(accessType != null){
            this.setAccess(accessType.getKey());
        }
	}
	
	/**
	 * 初始化
	 * @param formFieldBean
	 */
	public void init(FormFieldBean formFieldBean){
		// Each init call replaces the id with a new UUID-based long, so initialising again changes
		// the bean's identity. formFieldBean must be non-null.
		this.id = UUIDUtil.getUUIDLong();
		setFieldName(formFieldBean.getName());
		setFormFieldBean(formFieldBean);
		//InfoPath字段使用显示标识
		setInfoPathFieldName(formFieldBean.getDisplay());
	}
	
	/**
	 * @return 是否是可编辑权限
	 */
	public boolean isEditAuth(){
		//对新增编辑权限就有赋值，当做是可录入操作
		if(getAccess().equals(Enums.FieldAccessType.edit.getKey()) ||
		   getAccess().equals(Enums.FieldAccessType.add.getKey())) {
			// access must be non-null here, since equals is called on it. Both edit and add count
			// as editable; every other key, such as browse, reaches the false return.
			return true;
		}
		return false;
	}
	
	/**
	   * 判断表单字段是否编号字段，且取值类型是系统变量
	   * @return isSerialNumberDefaultValue boolean.
	   */
	  public boolean isSerialNumberDefaultValue(){
		  // Returns false unless the default type is the system-value key and the value is
		  // non-blank and not a system-variable key. Of what remains, only a numeric value counts
		  // as a serial-number id. Example: type SystemVal with value "1024" gives true, while a
		  // system-variable key under the same type gives false.
		  if(!Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(defaultValueType)||!Strings.isNotBlank(defaultValue)||FormulaUtil.isSystemVarByKey(defaultValue))
			  return false;
		  if(FormulaUtil.isNumeric(defaultValue)){
			  return true;
		  }else{
			  return false;
		  }
	  }
	  
	/**
	 * @return 编号主键
	 */
	public Long getSerialNumberId(){
		// Returns null when the default is not a serial-number reference, because the ternary
		// boxes null. Returns the parsed id when it is, and stays 0 if parsing throws.
		Long id = 0L;
		try{
			id = (this.isSerialNumberDefaultValue() ? Long.parseLong(defaultValue) : null);}catch(Exception ex){
			
		}
		return id;
	}
	
	/**
	 * @return 默认值
	 * @throws BusinessException 
	 */
	public String getSerialNumber() throws BusinessException{
		if(this.isSerialNumberDefaultValue()){
			// The manager is fetched from the application context by bean name on every call. id
			// falls back to 0 if the numeric default does not parse as a long.
			SerialNumberManager serialnumbermanager = (SerialNumberManager)AppContext.getBean("serialNumberManager");
			Long id = 0L;
			try{
				id = Long.parseLong(defaultValue);
			}catch(Exception ex){
				
			}
			return serialnumbermanager.getSerialNumberValue(id.longValue());
		}else{
			// Defaults that are not serial numbers give an empty string rather than null.
			return "";
		}
	}
	
	/**
	 * 获取值
	 * @return
	 */
	public String[] getValue(){
		// Slot 0 holds the stored value and slot 1 the text shown. Both start as the raw default,
		// or as empty strings when it is null.
		String[] returnValue = null;
		if(defaultValue == null){
			returnValue = new String[]{"" , ""};
		}else{
			returnValue = new String[]{defaultValue , defaultValue};
		}
		
		// Only a non-empty system-value default is rewritten.
		if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(defaultValueType) && defaultValue != null && !"".equals(defaultValue)){
			// For a recognised system variable on a bound field, the pair depends on the field's
			// input type. Org-typed fields (member, account, department, post, level) get the
			// current user's id variable in slot 0 and its name variable in slot 1. For example, a
			// member field yields the org_currentUserId and org_currentUserTrueName values.
			if(formFieldBean != null && FormulaUtil.isSystemVarByKey(defaultValue)){
				switch(formFieldBean.getInputTypeEnum()){
					case EXTEND_MEMBER:returnValue[0] = FormulaEnums.FormulaVar.org_currentUserId.getValue();
					                   returnValue[1] = FormulaEnums.FormulaVar.org_currentUserTrueName.getValue();
					                   break;
					case EXTEND_ACCOUNT:returnValue[0] = FormulaEnums.FormulaVar.org_currentUserUnitId.getValue();
					                    returnValue[1] = FormulaEnums.FormulaVar.org_currentUserUnit.getValue();
					                    break;
				    case EXTEND_DEPARTMENT:returnValue[0] = FormulaEnums.FormulaVar.org_currentUserDepartmentId.getValue();
				                           returnValue[1] = FormulaEnums.FormulaVar.org_currentUserDepartment.getValue();
				                           break;
					case EXTEND_POST:returnValue[0] = FormulaEnums.FormulaVar.org_currentUserPostId.getValue();
	                                 returnValue[1] = FormulaEnums.FormulaVar.org_currentUserPost.getValue();
						             break;
					case EXTEND_LEVEL:returnValue[0] = FormulaEnums.FormulaVar.org_currentUserJobLevelId.getValue();
					                  returnValue[1] = FormulaEnums.FormulaVar.org_currentUserJobLevel.getValue();
					                  break;
					// Any other input type uses the variable named by the default for both slots.
					default:returnValue[0] = returnValue[1] = FormulaEnums.FormulaVar.getEnumByKey(defaultValue).getValue();
					                         
				}
			}else{
				// Otherwise, for example with a numeric serial-number id or no bound field, the
				// value slot is cleared and slot 1 keeps the raw default.
				returnValue[0] = "";
			}
		}
		
		// The display override is driven by displayType and display, and the text is looked up
		// from display.
		if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(displayType) && display != null && !"".equals(display)){
			// Display keys that are not system variables are ignored. Only slot 1 can change here,
			// and the value resolved above is kept.
			if (FormulaUtil.isSystemVarByKey(display)){
				returnValue[1] = FormulaEnums.FormulaVar.getEnumByKey(display).getValue();
			}
		}
		// The enum lookups above can return null, so both slots are set to empty strings before
		// returning.
		if(returnValue[0]==null) returnValue[0]="";
		if(returnValue[1]==null) returnValue[1]="";
		
		return returnValue;
	}
	
	public String toXML4AppMain(int aSpace) throws Exception{
		// Returns null without building any markup.
		return null;
	}
	
	@Override
	public String toJSON(){
		DataContainer dc = new DataContainer();
		// id must be non-null here. The default is written as the two-element array from getValue,
		// and -1 marks the absence of a condition action.
		dc.add("id", this.id.longValue());
		dc.add("fieldName", this.fieldName);
		dc.add("infoPathFieldName", this.infoPathFieldName);
		dc.add("access", this.access);
		dc.add("isNotNull", this.isNotNull);
		dc.add("defaultValueType", this.defaultValueType);
		dc.add("defaultValue", this.getValue());
		dc.add("formulaConditionId", this.formConditionActionBean == null ? -1L : this.formConditionActionBean.getId().longValue());
		dc.add("showName", this.showName);
		dc.add("allowModify", this.allowModify);
		dc.add("display", this.display);
		dc.add("displayType", this.displayType);
		
		return dc.getJson();
	}
	
	/**
	 * 生成Resource中field的XML
	 * @param aSpace
	 * @return
	 * @throws BusinessException
	 */
	public String toXML4Resource(int aSpace, FormFieldBean ffb) throws BusinessException{
		// Writes one self-closing Field element for this bean.
		return this.getFieldAuthXml(aSpace, ffb, this, true, true);
	}
	
	/**
	 * 生成Resource中带条件的字段配置的XML
	 * @param aSpace
	 * @param ffb
	 * @param authViewFieldList
	 * @return
	 * @throws BusinessException
	 */
	public String toAuthConditionXML4Resource(int aSpace, FormFieldBean ffb, List<FormAuthViewFieldBean> authViewFieldList) throws BusinessException{
		StringBuilder sb = new StringBuilder();
		// The parent is written as an open Field tag. Each conditional variant follows as a
		// self-closing ConditionField, using the same ffb input type, and the closing tag comes
		// last. With a null or empty list the result is a Field element with no children.
		sb.append(this.getFieldAuthXml(aSpace, ffb, this, true, false));
		
		if(authViewFieldList != null && authViewFieldList.size() > 0){
			for (FormAuthViewFieldBean conditionAuthFieldBean : authViewFieldList) {
				sb.append(this.getFieldAuthXml(aSpace, ffb, conditionAuthFieldBean, false, true));
			}
		}
		
		sb.append("</Field>");
		return sb.toString();
	}
	
	private String getFieldAuthXml(int aSpace, FormFieldBean ffb, FormAuthViewFieldBean authField, boolean isParent, boolean isEndTag) {
		// A field with no input type is treated as text, so neither the access override nor the
		// checkbox rule applies to it.
		FormFieldComBean.FormFieldComEnum inputTypeEnum = ffb.getInputTypeEnum() == null ? FormFieldComBean.FormFieldComEnum.TEXT : ffb.getInputTypeEnum();
		
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace));
		if(isParent){
			sb.append("<Field ");
		}else{
			sb.append("<ConditionField ");
		}
		
		// Attributes whose values are null are left out entirely rather than written as empty.
		if(authField.getId() != null)
			sb.append("id=\"" + authField.getId() + "\" ");
		
		if(authField.getFieldName() != null)
			sb.append("fieldName=\"" + authField.getFieldName() + "\" ");
		
		if(authField.getInfoPathFieldName()!=null)
			sb.append("name=\"" + authField.getInfoPathFieldName() + "\" ");
		
		if(authField.getFormConditionActionBean() != null)
			sb.append("formulaId=\"" + authField.getFormConditionActionBean().getId() + "\" ");
		
		
		//外部承接控件或拟稿环节字段只读，不可修改不可编辑。
		//其他字段取权限点值
		String accessAuth=
		(inputTypeEnum == FormFieldComBean.FormFieldComEnum.OUTWRITE || inputTypeEnum == FormFieldComBean.FormFieldComEnum.PREPAREWRITE) ?
				Enums.FieldAccessType.browse.getKey() : authField.getAccess();
		
		// Outwrite and prepare-write fields get browse access whatever their stored access is.
		if(accessAuth != null)
			sb.append("access=\"" + accessAuth + "\" ");
		
		//初始化值是否为空
		sb.append("isInitNull=\"" + authField.getIsInitNull() + "\" ");
		//是否非空
		if(isEndTag)
			//checkbox字段不做非空校验
			sb.append("notAllowNull=\"" + (inputTypeEnum == FormFieldComBean.FormFieldComEnum.CHECKBOX ? 0 : authField.getIsNotNull()) + "\" />\r\n");
		else
			sb.append("notAllowNull=\"" + (inputTypeEnum == FormFieldComBean.FormFieldComEnum.CHECKBOX ? 0 : authField.getIsNotNull()) + "\" >\r\n");
		
		// isEndTag chooses between "/>" and ">" as the tag ending. For checkbox fields
		// notAllowNull is always written as 0.
		return sb.toString();
	}
	
	
	/**
	 * 生成onInit权限中元素场的XML
	 * @param aSpace
	 * @return
	 * @throws BusinessException
	 */
	public String toXML4ResourceOnInit(int aSpace) throws BusinessException{
		// Unlike getFieldAuthXml, this writes the default-value settings. value, showName and
		// display pass through Strings.toXmlStr, the other attributes are written as stored, and
		// isInitNull is written even when it is 0.
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace));
		sb.append("<Field ");
		
		if(fieldName != null)
			sb.append("fieldName=\"" + fieldName + "\" ");
		if(infoPathFieldName!=null)
			sb.append("name=\"" + infoPathFieldName + "\" ");
		if(this.defaultValueType != null)
			sb.append("type=\"" + this.defaultValueType + "\" ");
		if(this.defaultValue != null)
			sb.append("value=\"" + Strings.toXmlStr(this.defaultValue) + "\" ");
		if(this.showName != null)
			sb.append("showName=\"" + Strings.toXmlStr(this.showName) + "\" ");
		if(this.allowModify!=null){
			sb.append("allowmodify=\"" + this.allowModify + "\" ");
		}
		if(this.displayType!=null){
			sb.append("displayType=\"" +this.displayType + "\" ");
		}
		if(this.display!=null){
			sb.append("display=\"" +Strings.toXmlStr(this.display) + "\" ");
		}
		
		//初始化值是否为空
		sb.append("isInitNull=\"" + this.isInitNull + "\" ");
		
		sb.append("/>\r\n");
		return sb.toString();
        
	}

	public String getAllowModify() {
		return allowModify;
	}

	public void setAllowModify(String allowModify) {
		this.allowModify = allowModify;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	/**
	 * 克隆
	 */
	@Override
	public Object clone()throws CloneNotSupportedException{
		// super.clone makes a shallow copy. The field bean and condition action are then replaced
		// by their own clones so the copy does not share them, and a null id becomes 0.
		FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean)super.clone();

		if(id == null){
			cloneBean.setId(0L);
		}else{
			cloneBean.setId(id);
		}
		
		if(formFieldBean != null){
			cloneBean.setFormFieldBean((FormFieldBean)formFieldBean.clone());
		}
		
		if(formConditionActionBean != null){
			cloneBean.setFormConditionActionBean((FormConditionActionBean)formConditionActionBean.clone());
		}
	
		return cloneBean;
	}
	
	/**
	 * @param formBean
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone(FormBean formBean)throws CloneNotSupportedException{
		FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean)super.clone();

		if(id == null){
			cloneBean.setId(0L);
		}else{
			cloneBean.setId(id);
		}
		
		// Instead of cloning, the field bean is looked up by fieldName in the given form, so the
		// copy points at that form's field.
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(this.fieldName);
		cloneBean.setFormFieldBean(formFieldBean);
		
		if(formConditionActionBean != null){
			cloneBean.setFormConditionActionBean((FormConditionActionBean)formConditionActionBean.clone());
		}
	
		return cloneBean;
	}
	
	/**
	 * 根据权限复制
	 * @param type
	 * @return
	 * @throws CloneNotSupportedException 
	 */
	public Object cloneWithPower(Enums.FieldAccessType type) throws CloneNotSupportedException{
		// type must be non-null. Only access differs from a plain clone; the id stays the same.
		FormAuthViewFieldBean authClone = (FormAuthViewFieldBean)this.clone();
		authClone.setAccess(type.getKey());
		return authClone;
	}
	
	/**
	 * 重置DefaultValue
	 */
	public void resetDefaultValue(){
		// Clearing the type as well makes isSerialNumberDefaultValue false and keeps getValue from
		// treating the empty value as a system variable.
		this.setDefaultValue("");
		this.setShowName("");
		this.setDefaultValueType(null);
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getInfoPathFieldName() {
		return infoPathFieldName;
	}

	public void setInfoPathFieldName(String infoPathFieldName) {
		this.infoPathFieldName = infoPathFieldName;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public boolean isNotNullable() {
		// Only the value 1 means non-null; isNull below returns the exact opposite for every
		// value.
		return getIsNotNull() == 1;
	}

	public int getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(int isNotNull) {
		this.isNotNull = isNotNull;
	}

	public boolean isNull() {
        if(isNotNull == 1){
            return false;
        }else{
            return true;
        }
    }
	public String getDefaultValueType() {
		return defaultValueType;
	}

	public void setDefaultValueType(String defaultValueType) {
		this.defaultValueType = defaultValueType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public FormFieldBean getFormFieldBean() {
		return formFieldBean;
	}

	public void setFormFieldBean(FormFieldBean formFieldBean) {
		this.formFieldBean = formFieldBean;
	}

	public FormConditionActionBean getFormConditionActionBean() {
		return formConditionActionBean;
	}

	public void setFormConditionActionBean(
			FormConditionActionBean formConditionActionBean) {
		this.formConditionActionBean = formConditionActionBean;
	}

}
