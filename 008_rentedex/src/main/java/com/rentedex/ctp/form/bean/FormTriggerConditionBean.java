/*
 * Holds one trigger condition: its type, a param string, an optional trigger time, new and modify
 * right strings, a formula id kept as a string, the loaded formula bean, and an optional operation
 * with display text. loadFromXml fills these from a Condition element. Unless the type is the flow
 * type, it also resolves the formula from the form cache or from inline formula XML and registers
 * it on the owning trigger. loadOperationFromXml fills the operation from a separate element.
 * getXmlString writes the same attributes back, can embed the formula's expression XML, and then
 * adds an Operation element.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 表单触发条件
 */
public class FormTriggerConditionBean extends BasePO
{
    private static final long serialVersionUID = -7398157188426095982L;
    
    private String type;
    private String param;
    /** 触发时间 */
    private String triggerTime;
    
    /**
     * 公式id，String类型，用于判断是否有值
     */
    private String formulaId;
    private FormFormulaBean formFormulaBean;
    private FormTriggerBean formTriggerBean;
    private String operation;
    /** 操作描述 **/
    private String description = "";
    //新增权限
    private String newRight;
    //修改权限
    private String modifyRight;
    
    
    public FormTriggerConditionBean()
    {
    }

    public FormTriggerConditionBean(FormTriggerBean formTriggerBean)
    {
        this.setFormTriggerBean(formTriggerBean);
    }
    
    public boolean isConditionType(FormTriggerBean.TriggerConditionState conditionState){
        // Compares the state's key with param; a null param gives false.
        return conditionState.getKey().equals(this.param);
    }

    public Object clone(FormTriggerBean formTriggerBean) throws CloneNotSupportedException
    {
        FormTriggerConditionBean formTriggerConditionBean = (FormTriggerConditionBean) super.clone();
        // Copies the id explicitly onto the clone, and the clone is moved to the target trigger
        // instead of the original's.
        formTriggerConditionBean.setId(getId());
        formTriggerConditionBean.setFormTriggerBean(formTriggerBean);
        
        if (this.getFormFormulaBean() != null){
            // The formula is cloned with the target trigger's form bean and added to that
            // trigger's formula list. setFormFormulaBean also rewrites the copy's formulaId from
            // the cloned formula.
            formTriggerConditionBean.setFormFormulaBean((FormFormulaBean) this.formFormulaBean.clone(formTriggerBean.getFormBean()));
            formTriggerBean.addFormula(formTriggerConditionBean.formFormulaBean);
        }
        
        return formTriggerConditionBean;
    }

    public void loadFromXml(Element aelement) throws BusinessException
    {
        // The type and formulaId attributes are required, because a missing one leaves att null
        // and getValue throws NullPointerException. The later attributes are optional, and an
        // absent one leaves its field unchanged.
        Attribute att = aelement.attribute("type");
        setType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        
        att = aelement.attribute("formulaId");
        setFormulaId(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        
        att = aelement.attribute("param"); // param参数
        if (att != null)
        {
            setParam(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        }
        //新增权限
        att = aelement.attribute("newRight"); // newRight参数 新增权限
        if (att != null)
        {
            setNewRight(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        }
        //修改权限
        att = aelement.attribute("modifyRight"); // modifyRight参数 修改权限
        if (att != null)
        {
            setModifyRight(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        }
        
        att = aelement.attribute("time"); // time参数 触发时间
        if (att != null)
        {
            setTriggerTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        }
        
        // Conditions of the flow type skip formula loading altogether.
        if(!FormTriggerBean.ConditionType.flow.getKey().equals(this.getType())){ //流程事件 没有属性id
            // Example: "42" loads formula 42 for the owning trigger's form. A non-numeric id makes
            // Long.valueOf throw NumberFormatException, and formTriggerBean must already be set.
            if(formulaId != null && !Strings.isBlank(formulaId) && !"null".equals(formulaId)){
                FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
                FormFormulaBean ffb = formCacheManager.loadFormFormulaBean(formTriggerBean.getFormBean(),Long.valueOf(getFormulaId()));
                
                // Inline formula XML in the element text takes precedence. A fresh bean is built
                // for the trigger's form, given the same id and parsed from that text, replacing
                // the cached one.
                if(Strings.isNotBlank(aelement.getText()) && aelement.getText().contains("<Formula")){
                    ffb = new FormFormulaBean(formCacheManager.getForm(formTriggerBean.getFormId()));
                    ffb.setFormulaId(Long.parseLong(getFormulaId()));
                    ffb.loadFromXml(aelement.getText());
                }
                // The chosen formula is registered on the trigger, and setFormFormulaBean resets
                // formulaId from it.
                formTriggerBean.addFormula(ffb);
                setFormFormulaBean(ffb);
            }
        }
    }
    
    public void loadOperationFromXml(Element aelement) throws BusinessException
    {
        // Both value and display are required here. A missing one throws NullPointerException.
        Attribute att = aelement.attribute("value");
        setOperation(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        
        att = aelement.attribute("display");
        setDescription(FormCharset.getInstance().selfXML2JDK(att.getValue()));
    }
    
    public String getXmlString(int aSpace, boolean needFormula) throws BusinessException
    {
        // Attribute values are appended as stored. Example: type "a", formulaId "5", no optional
        // fields and needFormula false gives the indent followed by <Condition type="a"
        // formulaId="5" /> and CRLF.
        StringBuilder sb = new StringBuilder();
        
        sb.append(StringUtils.space(aSpace)).append("<").append("Condition").append(" ");
        sb.append("type").append("=\"").append(type).append("\"").append(" ");
        // A null formulaId is written as the text "null", which loadFromXml reads back as no
        // formula.
        sb.append("formulaId").append("=\"").append(formulaId).append("\"").append(" ");
        
        if (param != null)
        {
            sb.append("param").append("=\"").append(param).append("\"").append(" "); // param参数
        }
        if (newRight != null)
        {
            sb.append("newRight").append("=\"").append(newRight).append("\"").append(" "); // newRight参数
        }
        if (modifyRight != null)
        {
            sb.append("modifyRight").append("=\"").append(modifyRight).append("\"").append(" "); // modifyRight参数
        }
        
        if (triggerTime != null)
        {
            sb.append("time").append("=\"").append(triggerTime).append("\"").append(" "); // time参数
        }
        
        // The element is left open only when a formula is requested and formulaId passes the
        // checkNull test; otherwise it is self-closed.
        if (needFormula && !StringUtil.checkNull(formulaId))
        {
            sb.append(">\r\n");
            FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
            // A non-numeric formulaId makes parseLong throw. If the cache has no formula, the
            // element is still closed, just with an empty body.
            CtpFormula formula = formCacheManager.getFormula(Long.parseLong(formulaId));
            if (formula !=null){
                // CDATA keeps the expression XML as element text, which loadFromXml later checks
                // for "<Formula".
                sb.append(new StringBuilder("<![CDATA[").append(formula.getExpressionXml()).append("]]>").toString());
            }
            sb.append("</Condition>\r\n");
        }
        else
        {
            sb.append("/>\r\n");
        }
        
        // Operation is written as a sibling after Condition, at the same indent, only when an
        // operation is set.
        if (operation != null)
        {
            sb.append(StringUtils.space(aSpace)).append("<").append("Operation").append(" ");
            sb.append("value").append("=\"").append(operation).append("\"").append(" ");
            sb.append("display").append("=\"").append(description).append("\"").append(" ");
            sb.append("/>\r\n");
        }
        
        return sb.toString();
    }
    
    public String getType()
    {
        return type;
    }
    
    public void setType(String value)
    {
        this.type = value;
    }
    
    public FormFormulaBean getFormFormulaBean()
    {
        return formFormulaBean;
    }

    public void setFormFormulaBean(FormFormulaBean formFormulaBean)
    {
        // Keeps formulaId in step with the bean. Passing null clears the bean but leaves formulaId
        // unchanged.
        this.formFormulaBean = formFormulaBean;
        if (formFormulaBean != null){
            this.setFormulaId(formFormulaBean.getFormulaId()+"");
        }
    }
    
    public String getOperation()
    {
        return operation;
    }
    
    public void setOperation(String value)
    {
        this.operation = value;
    }
    
    public String getFormulaId()
    {
        return formulaId;
    }

    public void setFormulaId(String formulaId)
    {
        this.formulaId = formulaId;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String value)
    {
        this.description = value;
    }
    public FormTriggerBean getFormTriggerBean()
    {
        return formTriggerBean;
    }
    public void setFormTriggerBean(FormTriggerBean formTriggerBean)
    {
        this.formTriggerBean = formTriggerBean;
    }
    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }
    public String getTriggerTime()
    {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime)
    {
        this.triggerTime = triggerTime;
    }

    public String getNewRight()
    {
        return newRight;
    }

    public void setNewRight(String newRight)
    {
        this.newRight = newRight;
    }

    public String getModifyRight()
    {
        return modifyRight;
    }

    public void setModifyRight(String modifyRight)
    {
        this.modifyRight = modifyRight;
    }
    
    
    
}
