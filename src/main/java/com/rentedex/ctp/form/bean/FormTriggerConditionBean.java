/*
 * Holds one condition of a form trigger together with its operation, and reads it from and writes
 * it to XML. loadFromXml decodes attributes through FormCharset. For non-flow conditions with a
 * usable formulaId, it loads the formula through formApi4Cap3, or parses inline formula XML from
 * the element text, and registers it on the owning trigger. For fill-back triggers it also parses
 * the fill-back condition. getXmlString writes a Condition element, self-closing or holding the
 * formula XML in CDATA, plus an Operation element when one is set. The owning FormTriggerBean must
 * be set before loadFromXml reaches a formula, and clone(trigger) rebinds the copy to a new
 * trigger.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class FormTriggerConditionBean extends BasePO {
	
	private static final long serialVersionUID = -7398157188426095982L;
	private String type;
	/**
	 * Subtype key; isConditionType compares against it, so a null param never matches.
	 */
	private String param;//子类型
	private String triggerTime;//触发时机
	private String formulaId;
	private FormFormulaBean formFormulaBean;
	private FormTriggerBean formTriggerBean;
	private String operation;
	private String description = "";
	private String newRight;
	private String modifyRight;
	private Map<String, String> relationConditionMap;
	
	public FormTriggerConditionBean(){
		
	}
	
	public FormTriggerConditionBean(FormTriggerBean formTriggerBean){
		this.setFormTriggerBean(formTriggerBean);
	}
	
	public boolean isConditionType(FormTriggerBean.TriggerConditionState state){
		// Compared as state key equals param, so a null param returns false instead of throwing.
		return state.getKey().equals(this.param);
	}
	
    public Object clone(FormTriggerBean formTriggerBean) throws CloneNotSupportedException {
        FormTriggerConditionBean formTriggerConditionBean = (FormTriggerConditionBean) super.clone();
        // Id is copied explicitly onto the super.clone() copy.
        formTriggerConditionBean.setId(this.getId());
        formTriggerConditionBean.setFormTriggerBean(formTriggerBean);
        if(this.getFormFormulaBean()!=null){
            // The formula is cloned against the new trigger's form and registered with that
            // trigger; setFormFormulaBean also resets formulaId from the clone.
            formTriggerConditionBean.setFormFormulaBean((FormFormulaBean)formFormulaBean.clone(formTriggerBean.getFormBean()));
            formTriggerBean.addFormula(formTriggerConditionBean.formFormulaBean);
        }
        return formTriggerConditionBean;
    }

	public void loadFromXml(Element aelement) throws BusinessException {
		// type and formulaId attributes must be present; attribute() returns null for a missing
		// one and getValue() would then fail.
		Attribute att = aelement.attribute("type");
		this.setType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = aelement.attribute("formulaId");
		this.setFormulaId(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = aelement.attribute("param");
		// Optional attributes that are absent leave the field at its previous value.
		if(att!=null){
			this.setParam(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}
		
		att = aelement.attribute("newRight");
		if(att!=null){
			this.setNewRight(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}
		
		att = aelement.attribute("modifyRight");
		if(att!=null){
			this.setModifyRight(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}
		
		att = aelement.attribute("time");
		if(att!=null){
			this.setTriggerTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}
		
		// Skipped for flow conditions and for a null, blank or literal "null" formulaId.
		// getXmlString writes a null id as the text "null", so a round trip lands here.
		if(!FormTriggerBean.ConditionType.flow.getKey().equals(this.getType())&&formulaId!=null && !Strings.isBlank(formulaId) && !"null".equals(formulaId)){
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			
			// formulaId must parse as a long, otherwise NumberFormatException is thrown.
			FormFormulaBean ffb = formApi4Cap3.loadFormFormulaBean(formTriggerBean.getFormBean(), Long.valueOf(Long.parseLong(this.getFormulaId())));
			
			// Formula XML embedded in the element text replaces the stored formula, built against
			// the form found by the trigger's formId.
			if(Strings.isNotBlank(aelement.getText()) && aelement.getText().contains("<Formula")){
				ffb = new FormFormulaBean(formApi4Cap3.getForm(formTriggerBean.getFormId()));
				ffb.setFormulaId(Long.parseLong(this.getFormulaId()));
				ffb.loadFromXml(aelement.getText());
			}
			formTriggerBean.addFormula(ffb);
			// Also overwrites formulaId with the id held by the formula bean.
			setFormFormulaBean(ffb);
			if(formTriggerBean.isFillBackSet()){
				// Fill-back parsing uses the formula's SQL form of the expression.
				formApi4Cap3.parseFillBackCondition(this, null, ffb.getExecuteFormulaForSQL());
			}
			
		}
			
	}
	
	public void loadOperationFromXml(Element aelement) throws BusinessException {
		Attribute att = aelement.attribute("value");
		// value and display attributes are both required.
		this.setOperation(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = aelement.attribute("display");
		this.setDescription(FormCharset.getInstance().selfXML2JDK(att.getValue()));
	}
	
	public String getXmlString(int aSpace,boolean needFormula) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace)).append("<").append("Condition").append(" ");
		sb.append("type").append("=\"").append(this.type).append("\"").append(" ");
		// formulaId is always written; a null id comes out as the text "null".
		sb.append("formulaId").append("=\"").append(this.formulaId).append("\"").append(" ");
		if(param!=null){
			sb.append("param").append("=\"").append(this.param).append("\"").append(" ");
		}
		if(newRight!=null){
			sb.append("newRight").append("=\"").append(this.newRight).append("\"").append(" ");
		}
		if(modifyRight!=null){
			sb.append("modifyRight").append("=\"").append(this.modifyRight).append("\"").append(" ");
		}
		if(triggerTime !=null) {
			sb.append("time").append("=\"").append(this.triggerTime).append("\"").append(" ");
		}
		
		// Self-closing when the formula is not requested or formulaId is empty per
		// StringUtil.checkNull; otherwise the element gets a body and a closing tag.
		if(!needFormula || StringUtil.checkNull(formulaId)){
			sb.append("/>\r\n");
		}else{
			sb.append(">\r\n");
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			// Formula is fetched by id. If none is found, the Condition element is written with an
			// empty body.
			CtpFormula formula = formApi4Cap3.getFormula(Long.parseLong(formulaId));
			if(formula!=null){
				sb.append("<![CDATA[" + formula.getExpressionXml() + "]]>");
			}
			sb.append("</Condition>\r\n");
		}
		
		// Operation is only written when set, and its attributes go through encodeAttr.
		if(operation != null){
			sb.append(StringUtils.space(aSpace)).append("<").append("Operation").append(" ");
			sb.append("value").append("=\"").append(encodeAttr(this.operation)).append("\"").append(" ");
			sb.append("display").append("=\"").append(encodeAttr(this.description)).append("\"").append(" ");
			sb.append("/>\r\n");
		}
		return sb.toString();
	}

	private static String encodeAttr(String s) {
		if(s == null){
			return s;
		}
		// & is replaced first so the entities added next are not escaped again. For example, a<b
		// becomes a&lt;b; with & last it would become a&amp;lt;b.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FormFormulaBean getFormFormulaBean() {
		return formFormulaBean;
	}

	public void setFormFormulaBean(FormFormulaBean formFormulaBean) {
		this.formFormulaBean = formFormulaBean;
		// Keeps formulaId in step with the bean's id; a null bean leaves formulaId unchanged.
		if(formFormulaBean!=null){
			this.setFormulaId(formFormulaBean.getFormulaId()+"");
		}
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getFormulaId() {
		return formulaId;
	}

	public void setFormulaId(String formulaId) {
		this.formulaId = formulaId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FormTriggerBean getFormTriggerBean() {
		return formTriggerBean;
	}

	public void setFormTriggerBean(FormTriggerBean formTriggerBean) {
		this.formTriggerBean = formTriggerBean;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}
	
	public String getNewRight() {
		return newRight;
	}

	public void setNewRight(String newRight) {
		this.newRight = newRight;
	}

	public String getModifyRight() {
		return modifyRight;
	}

	public void setModifyRight(String modifyRight) {
		this.modifyRight = modifyRight;
	}

    public Map<String, String> getRelationConditionMap() {
        return relationConditionMap;
    }

    public void setRelationConditionMap(Map<String, String> relationConditionMap) {
        this.relationConditionMap = relationConditionMap;
    }
	
}
