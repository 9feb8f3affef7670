/*
 * Holds one form field's permission inside a view: its access type, whether a value is required,
 * and the initial value with its display text. Beans built from a FormFieldBean get a fresh id and
 * that field's name. The linked field decides how getValue turns the stored default into a
 * value/display pair, and toJSON sends that pair. Two XML forms are written: an access element,
 * which can wrap condition-specific entries, and an initial-value element. clone copies the linked
 * beans deeply, while clone(FormBean) relinks the field by name in the given form.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 表单字段的权限
 *
 */
public class FormAuthViewFieldBean extends BasePO {
    
    /**
     * Used to log failed enum lookups in needDefaultValue.
     */
    private static final Log logger = LogFactory.getLog(FormAuthViewFieldBean.class);
    
    private static final long serialVersionUID = -6650432893610199199L;
    
    private String                              fieldName;             //字段名
    /**
     * Kept as the enum; getAccess and setAccess exchange it as the enum's key string, and a null
     * enum comes back as null.
     */
    private Enums.FieldAccessType               access;                //权限
    /**
     * 1 means a value is required; isNotNullable and isNull treat any other number as optional,
     * and the XML writes it as notAllowNull.
     */
    private int                                 isNotNull;             //是否可以为空
    
    
    /**
     * Copied as-is into the isInitNull attribute of both XML forms.
     */
    private int isInitNull;      //是否在初始化时为空
    
    private String                              defaultValueType;      //默认值类型
    /**
     * Raw default: an enum item id for select fields, a system-variable key, or a serial-number id
     * when the type is SystemVal and the text is numeric; otherwise getValue passes it through
     * unchanged.
     */
    private String                              defaultValue;          //回显值
    private String                              showName;              //回显名
    private String                              allowModify;   //新栏位为空时是否允许修改
    private String                              display;               //表单展示名称
    private String                              displayType;           //表单展示类型
    private FormFieldBean                       formFieldBean;         //所属字段
    /**
     * Condition action this entry belongs to; its id is written as formulaId in XML and as
     * formulaConditionId in JSON, which uses -1 when there is none.
     */
    private FormConditionActionBean             formConditionActionBean; //添加替换同一字段的权限

	public int getIsInitNull() {
		return isInitNull;
	}
	
	public void setIsInitNull(int isInitNull) {
		this.isInitNull = isInitNull;
	}
	/**
	 * Leaves id at 0 rather than generating one; init assigns a real id if it is called later.
	 */
	public FormAuthViewFieldBean() {
        id = 0L;
    }
    
    /**
     * Access defaults to edit.
     */
    public FormAuthViewFieldBean(FormFieldBean formFieldBean) {
        init(formFieldBean, Enums.FieldAccessType.edit);
    }
    
    public FormAuthViewFieldBean(FormFieldBean formFieldBean, Enums.FieldAccessType accessType) {
        init(formFieldBean, accessType);
    }
    
    /**
     * A null accessType keeps whatever access was set before, which is null for a new bean.
     */
    public void init(FormFieldBean formFieldBean, Enums.FieldAccessType accessType) {
        this.init(formFieldBean);
        if(accessType != null) {
            this.setAccess(accessType.getKey());
        }
    }
    
    /**
     * Each call generates a new id, so re-initialising an existing bean changes its identity;
     * formFieldBean must not be null because its name is read.
     */
    public void init(FormFieldBean formFieldBean) {
        this.id = UUIDLong.longUUID();
        //字段名
        this.setFieldName(formFieldBean.getName());
        //此权限对应的字段
        this.setFormFieldBean(formFieldBean);
    }
    
    
    /**
     * True for both edit and add access; any other access, or null, gives false.
     */
    public boolean isEditAuth() {
        return Enums.FieldAccessType.edit.getKey().equals(getAccess()) || Enums.FieldAccessType.add.getKey().equals(getAccess());
    }
    /**
     * 是否为流水号默认值
     *
     */
    public boolean isSerialNumberDefaultValue(){
    	
        // A default counts as a serial number only when its type is SystemVal, it is non-blank, it
        // is not a system-variable key, and it is numeric.
        if (Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(defaultValueType) && Strings.isNotBlank(defaultValue) 
        													&& !FormulaUtil.isSystemVarByKey(defaultValue)
        													&& FormulaUtil.isNumeric(defaultValue)){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 获取流水号ID
     * 
     * @return
     */
    public Long getSerialNumberId(){
    	// Result is the parsed id for a serial-number default and null otherwise, because the
    	// ternary's null replaces the 0 start value; 0 is kept only when Long.parseLong throws.
    	Long serialId = 0L;
    	
    	try {
			serialId = isSerialNumberDefaultValue() ? Long.parseLong(defaultValue) : null;
		} catch (Exception e) {
			
		}
    	
    	return serialId;
    }
    
    /**
     * Returns false only for a select field whose default names a cached enum item with state 0,
     * so getValue blanks that default; other field types, a blank default, an unparsable id and a
     * failed lookup all keep it. formFieldBean must be set.
     */
    private boolean needDefaultValue() {
		boolean result = true;
		
		if(formFieldBean.getFinalInputType(true).equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey())) {
			//如果是枚举
			EnumManager selectManager = (EnumManager) AppContext.getBean("enumManagerNew");
			CtpEnumItem enumBean = null;
			try {
				if(Strings.isNotBlank(defaultValue)) {
					enumBean = selectManager.getCacheEnumItem(Long.valueOf(defaultValue));
				}
			} catch (BusinessException e) {
				logger.info("获取枚举初始值异常：" + e.getMessage(), e);
			} catch (NumberFormatException e) {
				logger.info("获取枚举初始值异常：" + e.getMessage(), e);
			}
			
			if(enumBean != null && enumBean.getState().intValue() == 0) {
				result = false;
			}
		}
		
		return result;
    }
    
    /**
     * 在表单展现默认值时，使用回显名称替换默认值
     * 
     * @return
     */
    public String[] getValue() {
    	// Builds a [value, display] pair in four passes: the raw default, a system-variable
    	// rewrite, a display override, then nulls turned into empty strings; each later pass
    	// overwrites the earlier ones.
    	String[] returnValue;
        if(defaultValue == null) {
            returnValue = new String[]{ "", "" };
        } else {
			if(needDefaultValue()) {
				returnValue = new String[] { defaultValue, defaultValue };
			} else {
				returnValue = new String[]{ "", "" };
			}
        }
        
        // For SystemVal defaults the stored key is replaced by runtime variable values;
        // organisation-typed fields take an id/name pair of current-user variables that depends on
        // the field type rather than on the key.
        if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(defaultValueType) && defaultValue!=null && !"".equals(defaultValue)) {
            if(null != formFieldBean && FormulaUtil.isSystemVarByKey(defaultValue)) {
                switch (formFieldBean.getInputTypeEnum()) {
                	case EXTEND_MEMBER:
                    	returnValue[0] = FormulaEnums.FormulaVar.org_currentUserId.getValue();
                    	returnValue[1] = FormulaEnums.FormulaVar.org_currentUserTrueName.getValue();
                    	break;
                    case EXTEND_ACCOUNT:
                    	returnValue[0] = FormulaEnums.FormulaVar.org_currentUserUnitId.getValue();
                    	returnValue[1] = FormulaEnums.FormulaVar.org_currentUserUnit.getValue();
                    	break;
                    case EXTEND_DEPARTMENT:
                    	// Department fields take the id from the stored key's variable and the
                    	// name from the variable whose key is the stored key minus its last two
                    	// characters.
                    	returnValue[0] = FormulaEnums.FormulaVar.getEnumByKey(defaultValue).getValue();
                    	returnValue[1] = FormulaEnums.FormulaVar.getEnumByKey(defaultValue.substring(0, defaultValue.length() - 2)).getValue();
                    	break;
                    case EXTEND_POST:
                    	returnValue[0] = FormulaEnums.FormulaVar.org_currentUserPostId.getValue();
                    	returnValue[1] = FormulaEnums.FormulaVar.org_currentUserPost.getValue();
                    	break;
                    case EXTEND_LEVEL:
                    	returnValue[0] = FormulaEnums.FormulaVar.org_currentUserJobLevelId.getValue();
                    	returnValue[1] = FormulaEnums.FormulaVar.org_currentUserJobLevel.getValue();
                    	break;
                    default:
                    	// Other field types put the same variable value in both slots.
                    	returnValue[0] = returnValue[1] = FormulaEnums.FormulaVar.getEnumByKey(defaultValue).getValue();
            			break;
            	}
            } else {
            	// A SystemVal default that is not a system-variable key, or has no linked field,
            	// clears only the value slot; the display slot keeps what the first pass put
            	// there.
            	returnValue[0] = "";
            }
        }
        
        // When the display type is also SystemVal, the display slot is taken from defaultValue's
        // variable, overriding the organisation-specific name set above.
        if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(displayType) && display!=null && !"".equals(display) && FormulaUtil.isSystemVarByKey(defaultValue)) {
        	returnValue[1] = FormulaEnums.FormulaVar.getEnumByKey(defaultValue).getValue();
        }
        
        // Guarantees that neither slot is null for callers such as toJSON.
        if(returnValue[0] == null) {
            returnValue[0] = "";
        }
        
        if(returnValue[1] == null) {
            returnValue[1] = "";
        }
        
        return returnValue;
    }
    
    public String toXML4AppMain(int aSpace) throws Exception {
        return null;
    }

    @Override
    public String toJSON() {
    	// defaultValue is sent as getValue's two-element pair, not the raw field.
    	DataContainer dc = new DataContainer();
    	dc.add("id", this.id.longValue());
    	dc.add("fieldName", this.fieldName);
    	dc.add("access", this.getAccess());
    	dc.add("isNotNull", this.isNotNull);
    	dc.add("defaultValueType", this.defaultValueType);
    	dc.add("defaultValue", this.getValue());
    	dc.add("formulaConditionId", this.formConditionActionBean==null?-1L:this.formConditionActionBean.getId().longValue());
    	dc.add("showName", this.showName);
    	dc.add("allowModify", this.allowModify);
    	dc.add("display", this.display);
    	dc.add("displayType", this.displayType);
    	return dc.getJson();
    }
    
    public String toXML4Resource(int aSpace, FormFieldBean ffb) throws BusinessException {
         // Writes a single self-closing Field element for this bean.
         return getFieldAuthXml(aSpace,ffb,this,true,true);
    }
    
    /**
     * Writes an open Field element for this bean, then one self-closing ConditionField per list
     * entry at the same indent, then the closing tag; a null or empty list gives an empty Field
     * element. The passed ffb, not each entry's own field, decides the CHECKBOX rule for every
     * entry.
     */
    public String toAuthConditionXML4Resource(int aSpace, FormFieldBean ffb,List<FormAuthViewFieldBean> authViewFieldList) throws BusinessException {
    	StringBuilder sb=new StringBuilder();
    	sb.append(getFieldAuthXml(aSpace,ffb,this,true,false));
    	
        if(authViewFieldList != null && authViewFieldList.size()>0){
            for (FormAuthViewFieldBean conditionAuthFieldBean : authViewFieldList) {
                sb.append(getFieldAuthXml(aSpace,ffb,conditionAuthFieldBean,false,true));
            }
        }
    	
        sb.append("</Field>");
        return sb.toString();
    }
    
    private String getFieldAuthXml(int aSpace, FormFieldBean ffb,FormAuthViewFieldBean authField, boolean isParent, boolean isEndTag){
    	// A field with no input type is treated as TEXT, so only an explicit CHECKBOX changes
    	// notAllowNull.
    	FormFieldComBean.FormFieldComEnum inputTypeEnum = ffb.getInputTypeEnum()==null?FormFieldComBean.FormFieldComEnum.TEXT:ffb.getInputTypeEnum();
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.space(aSpace));
        if(isParent) {
             sb.append("<Field ");
        } else {
             sb.append("<ConditionField ");
        }
        
        // id, fieldName, formulaId and access are left out when null; isInitNull and notAllowNull
        // are always written.
        if(authField.getId() != null) {
            sb.append("id=\"" + authField.getId() + "\" ");
        }
        if(authField.getFieldName() != null) {
            sb.append("fieldName=\"" + authField.getFieldName() + "\" ");
        }
        if(authField.getFormConditionActionBean()!=null){
        	sb.append("formulaId=\"" + authField.getFormConditionActionBean().getId() + "\" ");
        }
        String accessAuth=authField.getAccess();
        if(accessAuth!=null){
        	sb.append("access=\"" + accessAuth + "\" ");
        }
        sb.append("isInitNull=\"" + authField.getIsInitNull() + "\" ");
        if(isEndTag){
        	// Checkbox fields always write notAllowNull 0, whatever isNotNull holds; isEndTag
        	// chooses between a self-closing '/>' and an open '>' that the caller must close.
        	sb.append("notAllowNull=\"" + (inputTypeEnum==FormFieldComBean.FormFieldComEnum.CHECKBOX?0:authField.getIsNotNull()) + "\" />\r\n");
        } else {
        	sb.append("notAllowNull=\"" + (inputTypeEnum==FormFieldComBean.FormFieldComEnum.CHECKBOX?0:authField.getIsNotNull()) + "\" >\r\n");
        }
        return sb.toString();
    }
    
    public String toXML4ResourceOnInit(int aSpace) throws BusinessException {
        // Initial-value element: value, showName and display are escaped with Strings.toXmlStr,
        // while fieldName, type, allowmodify and displayType are written as stored.
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.space(aSpace));
        sb.append("<Field ");
        if(fieldName != null) {
            sb.append("fieldName=\"" + fieldName + "\" ");
        }
        if(defaultValueType != null) {
            sb.append("type=\"" + defaultValueType + "\" ");
        }
        if(defaultValue != null) {
            sb.append("value=\"" + Strings.toXmlStr(defaultValue) + "\" ");
        }
        if(showName != null) {
            sb.append("showName=\"" + Strings.toXmlStr(showName) + "\" ");
        }
        if(allowModify != null) {
            sb.append("allowmodify=\"" + allowModify + "\" ");
        }
        
        if(displayType != null) {
            sb.append("displayType=\"" + displayType + "\" ");
        }
        if(display != null) {
            sb.append("display=\"" + Strings.toXmlStr(display) + "\" ");
        }
        
        sb.append("isInitNull=\"" + isInitNull + "\" ");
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
    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the linked beans are replaced with their own
        // clones; a null id becomes 0.
        FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean) super.clone();
        if(id==null){
            cloneBean.setId(0L);
        } else {
            cloneBean.setId(id);
        }
        if (null!=formFieldBean) {
            cloneBean.setFormFieldBean((FormFieldBean)formFieldBean.clone());
        }
        if(null != formConditionActionBean){
            cloneBean.setFormConditionActionBean((FormConditionActionBean)formConditionActionBean.clone());
        }
        return cloneBean;
    }
    
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        FormAuthViewFieldBean cloneBean = (FormAuthViewFieldBean) super.clone();
        if(id==null){
            cloneBean.setId(0L);
        } else {
            cloneBean.setId(id);
        }
        // Unlike clone(), the field bean is looked up by fieldName in the given form, so the copy
        // points at that form's field instead of a clone.
        cloneBean.setFormFieldBean(formBean.getFieldBeanByName(fieldName));
        if(null != formConditionActionBean){
            cloneBean.setFormConditionActionBean((FormConditionActionBean)formConditionActionBean.clone());
        }
        return cloneBean;
    }
    
    public Object cloneWithPower(Enums.FieldAccessType  type) throws CloneNotSupportedException {
        // Copies through clone(), so linked beans are cloned too, then changes only access.
        FormAuthViewFieldBean authClone = (FormAuthViewFieldBean)this.clone();
        authClone.setAccess(type.getKey());
        return authClone;
    }
    
    public void resetDefaultValue(){
        // Sets empty strings rather than null and clears the type, so getValue's SystemVal rewrite
        // no longer applies.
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
    public String getAccess() {
        if(this.access == null)
            return null;
        return this.access.getKey();
    }
    public void setAccess(String access) {
        // Converted through Enums.FieldAccessType.getEnumByKey, so getAccess returns the enum's
        // key rather than the exact string passed in.
        this.access = Enums.FieldAccessType.getEnumByKey(access);
    }
    /**
     * Only 1 counts as required; isNull returns the opposite.
     */
    public boolean isNotNullable() {
    	return this.getIsNotNull()==1;
    }
    
    public int getIsNotNull() {
        return isNotNull;
    }
    public void setIsNotNull(int isNotNull) {
        this.isNotNull = isNotNull;
    }
    public boolean isNull() {
        if(isNotNull==1){
            return false;
        } else {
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
    public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
        this.formConditionActionBean = formConditionActionBean;
    }
}
