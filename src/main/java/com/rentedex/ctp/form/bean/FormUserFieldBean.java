/*
 * Holds one user-defined form field and converts it to and from a "UserField" XML element that has
 * a nested "Input" child. getXmlString writes the attributes, and loadFromXml reads them back,
 * decoding each value through FormCharset's selfXML2JDK. setInputType keeps inputTypeEnum in step
 * with inputType, and getInputTypeName relies on that. getEnumName and getEnumMaxLevel look up
 * enumId through the "enumManagerNew" bean. getShowValue and getActityValue treat a SystemVal
 * default value as a formula variable key.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;

import org.dom4j.Attribute;
import org.dom4j.Element;

/** 
 * 用户定义字段bean
 *
 */
public class FormUserFieldBean extends  BasePO {
	
	private static final long serialVersionUID = -4771198108599958244L;
	/**
	 * 唯一名称
	 */
	private String name;
	/**
	 * 显示的名称
	 */
	private String title;
	/**
	 * 父id
	 */
	private long parentId;
	/**
	 * 创建者用户id
	 */
	private long creator;
	/**
	 * 修改时间
	 */
	private String modifyTime;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 录入域类型
	 */
	private String inputType;
	/**
	 * 录入域类型 枚举
	 */
	private  FormFieldComBean.FormFieldComEnum  inputTypeEnum;
	/**
	 * 枚举类型id
	 */
	private Long enumId = 0L;
	/**
	 * 枚举显示级别 
	 */
	private int enumLevel = 1;
	
	/**
	 * Written as the "finalChecked" attribute of Input; loadFromXml resets it to false when that
	 * attribute is missing or blank.
	 */
	private boolean finalChecked = false;
	
	public int getEnumLevel() {
        return enumLevel;
    }
    public void setEnumLevel(int enumLevel) {
        this.enumLevel = enumLevel;
    }
    public boolean isFinalChecked() {
        return finalChecked;
    }
    public void setFinalChecked(boolean finalChecked) {
        this.finalChecked = finalChecked;
    }
    /**
	 * 默认值类型
	 */
	private String valueType;
	/**
	 * 默认值
	 */
	private String value;
	
	
	
    /**
     * 由表单字段构造，名称为前缀（可选加点）与字段显示名拼接
     * @param fieldBean
     * @param pre
     * @param needDot
     */
    public FormUserFieldBean(FormFieldBean fieldBean,String pre,boolean needDot){
        // The name is the prefix, an optional dot and then the field's display name. For example,
        // pre "Order" with needDot true and display "Amount" gives "Order.Amount", while a blank
        // pre with needDot true gives ".Amount".
        String preStr = "" ;
        if(Strings.isNotBlank(pre)){
            preStr=pre;
        }
        if(needDot){
            preStr+=".";
        }
        this.setName(preStr+fieldBean.getDisplay());
        this.setTitle(this.getName());
        // Going through setInputType also fills inputTypeEnum, so getInputTypeName works on beans
        // built this way.
        this.setInputType(fieldBean.getInputType());
    }

 	
	/**
	 * 构造方法
	 */
	public FormUserFieldBean(){}
	
	/**
	 * 获取xmlString
	 * @param aSpace
	 * @return String xmlString
	 * @throws BusinessException 
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		// Indents the UserField tags by aSpace spaces and the Input line by aSpace+4, ending each
		// line with CRLF; e.g. aSpace 4 puts Input at 8 spaces.
		StringBuilder fbuilder = new StringBuilder();
		fbuilder.append(StringUtils.space(aSpace)).append("<").append("UserField").
		         append(" ");
		fbuilder.append("id").append("=\"").append(getId()).append("\"").append(" ");
		// Only name and title pass through xmlAttr; every other value is appended exactly as
		// stored.
		fbuilder.append("name").append("=\"").
		         append(xmlAttr(name)).append("\"").append(" ");
		fbuilder.append("parentId").append("=\"").append(parentId).append("\"").append(" ");
		fbuilder.append("creator").append("=\"").append(creator).append("\"").append(" ");
		fbuilder.append("modifyTime").append("=\"").append(modifyTime).append("\"").append(" ");
		fbuilder.append("createTime").append("=\"").append(createTime).append("\"").append(" ");
		fbuilder.append("title").append("=\"").append(xmlAttr(title)).append("\"").append(" ");
		fbuilder.append(">\r\n");
		fbuilder.append(StringUtils.space(aSpace+4)).append("<").append("Input").append(" ");
		// These attributes are omitted when null, and loadFromXml leaves the matching field
		// unchanged when an attribute is absent. enumId starts at 0L, so it is written unless it
		// was set to null.
		if(inputType != null){
			fbuilder.append("inputType").append("=\"").append(inputType).append("\"").append(" ");
		}
		if(enumId != null){
			fbuilder.append("enumId").append("=\"").append(enumId).append("\"").append(" ");
		}
		if(valueType != null){
			fbuilder.append("valueType").append("=\"").append(valueType).append("\"").append(" ");
		}
		if(value != null){
			fbuilder.append("value").append("=\"").append(value).append("\"").append(" ");
		}	
		// Primitive fields are always written, so loadFromXml finds them on any element this
		// method produced.
		fbuilder.append("enumLevel").append("=\"").append(enumLevel).append("\"").append(" ");
		fbuilder.append("finalChecked").append("=\"").append(finalChecked).append("\"").append(" ");
		fbuilder.append("hasMoreLevel").append("=\"").append(hasMoreLevel).append("\"").append(" ");
		
		
		fbuilder.append(" />\r\n");
		fbuilder.append(StringUtils.space(aSpace)).append("</").append("UserField").append(">\r\n");
		return fbuilder.toString();
	}
	
	/**
	 * "&" is replaced first so that the entities added by the later replacements are not escaped
	 * again; e.g. a<"b becomes a&lt;&quot;b&quot;. A null argument becomes the text "null".
	 */
	private static String xmlAttr(String s){
		return String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
	
	/**
	 * 获取枚举名称
	 * @return String 枚举名称
	 * @throws BusinessException 
	 */
	public String getEnumName() throws BusinessException{
		// Returns "" when enumId is null or 0 or when the manager finds no enum. The manager bean
		// is fetched before the id check.
		EnumManager  enums = (EnumManager)AppContext.getBean("enumManagerNew");
		if(enumId == null || enumId == 0){
			return "";
		}else{
			CtpEnumBean ceb = enums.getEnum(enumId);
			return ceb ==null?"":ceb.getEnumname();
		}
	}
	
	/**
	 *   获取最大的多级层次
	 * @return int 最大的多级层次
	 * @throws BusinessException 
	 */
	public int getEnumMaxLevel() throws BusinessException{
        // Falls back to 1 when enumId is null or 0, when no enum is found, or when its maxDepth is
        // null.
        EnumManager  enums = (EnumManager)AppContext.getBean("enumManagerNew");
        if(enumId == null || enumId == 0){
            return 1;
        }else{
            CtpEnumBean ceb = enums.getEnum(enumId);
            return (ceb!=null&&ceb.getMaxDepth()!=null)?ceb.getMaxDepth():1;
        }
    }
	
	/**
	 * 获取录入域类型名称
	 * @return 录入域类型名称
	 */
	public String getInputTypeName(){
		// Reads inputTypeEnum, which only setInputType assigns; it throws NullPointerException
		// while inputTypeEnum is null, e.g. on a bean from the no-arg constructor before any input
		// type is set.
		return inputTypeEnum.getText();
	}
	

	/**
	 * 获取显示的默认值
	 * @return String 默认值
	 */
	public String getShowValue(){
		// For a SystemVal default with a non-blank value, the value is a FormulaVar key and that
		// variable's display text is returned; in every other case the raw value is returned.
		if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().
				equals(valueType) && Strings.isNotBlank(value)){
			return FormulaEnums.FormulaVar.getEnumByKey(value).getText();
		}
		return value;
	}
	
	
	/**
	 * 获取计算后，最终的默认值
	 * @return String 默认值
	 */
	public String getActityValue() throws BusinessException{
		if(Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(valueType) && Strings.isNotBlank(value)){
			// The value names a formula function: "()" is appended and the call is evaluated with
			// an empty variable map, so a value V runs as "V()". A null result becomes "".
			Object valStr = FormulaUtil.doResult(value+ "()",new HashMap<String,Object>());
			return valStr == null ? 
					"":String.valueOf(valStr);
		}
		return value;
	}
	
	/**
	 * 从xml节点信息，设置属性信息
	 * @param  aelement xml的element
	 * @throws BusinessException
	 */
	public void loadFromXml(Element aelement)throws BusinessException{
		// Nothing is read unless the element exists and has an id attribute. Once it does, the
		// name, parentId, creator, modifyTime, createTime and title attributes must all be
		// present, because each att is dereferenced without a null check.
		if(aelement != null){
			Attribute att = aelement.attribute("id");
			if(att != null){
				setId(att.getValue()==null?0L:
					Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
				att = aelement.attribute("name");
				setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
				att = aelement.attribute("parentId");
				setParentId(att.getValue()==null?0L:
					Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
				att = aelement.attribute("creator");
				setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
				att = aelement.attribute("modifyTime");
				setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
				att = aelement.attribute("createTime");
				setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
				att = aelement.attribute("title");
				setTitle(FormCharset.getInstance().selfXML2JDK(att.getValue()));
			
				// A missing or blank Input attribute leaves inputType, enumId, valueType and value
				// as they were, but resets enumLevel to 1 and finalChecked and hasMoreLevel to
				// false.
				Element element = aelement.element("Input");
				if(element != null){
					att = element.attribute("inputType");
					if(att != null && Strings.isNotBlank(att.getValue())){
						setInputType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
					}
					att = element.attribute("enumId");
					if(att != null && Strings.isNotBlank(att.getValue())){
						// Unlike the other attributes, enumId is parsed directly without
						// selfXML2JDK decoding.
						setEnumId(att.getValue()==null?0L:Long.parseLong(att.getValue()));
					}
					att = element.attribute("valueType");
					if(att != null && Strings.isNotBlank(att.getValue())){
						setValueType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
					}
					att = element.attribute("value");
					if(att != null && Strings.isNotBlank(att.getValue())){
						setValue(FormCharset.getInstance().selfXML2JDK(att.getValue()));
					}
					
					att = element.attribute("enumLevel");
					if(att != null && Strings.isNotBlank(att.getValue())){
	                    setEnumLevel(Integer.parseInt(att.getValue()));
	                }else{
	                    setEnumLevel(1);
	                }
					att = element.attribute("finalChecked");
					if(att != null && Strings.isNotBlank(att.getValue())){
	                    // Boolean.valueOf yields true only for "true" in any letter case; any
	                    // other non-blank text gives false.
	                    setFinalChecked(Boolean.valueOf(att.getValue()));
	                }else{
	                    setFinalChecked(false);
	                }
					att = element.attribute("hasMoreLevel");
					if(att != null && Strings.isNotBlank(att.getValue())){
	                    setHasMoreLevel(Boolean.valueOf(att.getValue()));
	                }else{
	                    setHasMoreLevel(false);
	                }
				}
			}
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public long getCreator() {
		return creator;
	}
	public void setCreator(long creator) {
		this.creator = creator;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getInputType() {
		return inputType;
	}
	/**
	 * Each call recomputes inputTypeEnum from the new key, so the two fields cannot drift apart
	 * when set through here.
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
		this.inputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(this.getInputType());
	}
    public FormFieldComBean.FormFieldComEnum getInputTypeEnum() {
		return inputTypeEnum;
	}
	
	public Long getEnumId() {
		return enumId;
	}
	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
    public boolean isHasMoreLevel() {
        return hasMoreLevel;
    }

    public void setHasMoreLevel(boolean hasMoreLevel) {
        this.hasMoreLevel = hasMoreLevel;
    }

    /**
     * Serialized as "hasMoreLevel" on Input and restored by loadFromXml, defaulting to false.
     */
    private boolean hasMoreLevel = false;




}
