/*
 * Holds one trigger action: a type string, a name, an ordered parameter map, the owning trigger
 * and its id, and a state. Behaviour that depends on the action type is delegated to a design
 * manager looked up lazily from the type, which supplies cloning, XML output and the id used by
 * isSpecilAction. The boolean helpers read flags from the parameter map, where only the exact
 * String "true" counts as set. Set the type, or inject a manager with setActionManager, before any
 * call that needs the manager.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单触发动作
*/
public class FormTriggerActionBean extends BasePO
{
    private static final long serialVersionUID = -5253576260179165968L;
    /**
     * 动作类型
     * 
     * @see FormTriggerActionDesignManager#getId()
     */
    private String type;
    private String name;
    /**
     * 动作参数，为map结构
     */
    private Map<String, Object> param = new LinkedHashMap<String, Object>();
    private FormTriggerBean formTriggerBean;
    /** 触发器id */
    private Long formTriggerId;
    private Integer state;
    
    /***********设计时属性，非持久化字段******************/
    private transient FormTriggerActionDesignManager actionManager;

    public FormTriggerActionBean()
    {
    }

    public FormTriggerActionBean(FormTriggerBean formTriggerBean)
    {
        this.setFormTriggerBean(formTriggerBean);
    }
    
    /**
     * Clones against the trigger this action already belongs to.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return this.clone(formTriggerBean);
    }

    public Object clone(FormTriggerBean formTriggerBean) throws CloneNotSupportedException
    {
        // The superclass copy is handed to the type's manager together with the original and the
        // target trigger; whatever the manager returns is the result.
        FormTriggerActionBean formTriggerActionBean = (FormTriggerActionBean) super.clone();  
        
        return getActionManager().clone(formTriggerActionBean, this, formTriggerBean);
    }
    
    /**
     * 是否是特定的trigger类型
     * @param acitonName
     * @return
     */
    public boolean isSpecilAction(String acitonName){
        // True only when the resolved manager's id equals the given name exactly, case included.
        return getActionManager().getId().equals(acitonName);
    }

    public FormTriggerActionDesignManager getActionManager()
    {
        // Resolved once and cached, so calling setType later does not change the manager already
        // cached.
        if (this.actionManager == null)
        {
            this.actionManager = FormTriggerUtil.getTriggerActionManager(this.type);
        }
        return this.actionManager;
    }
    
    public void setActionManager(FormTriggerActionDesignManager actionManager){
        this.actionManager = actionManager;
    }

    public String getXmlString(int aSpace, boolean needFormula) throws BusinessException
    {
        return this.getActionManager().getActionXMLFromActionBean(this, aSpace, needFormula);
    }
    
    /**
     * 是否待发送流程
     * @return
     */
    public boolean isWithHolding(){
        // Uses a String comparison, so a Boolean.TRUE stored under the key reads as false, while
        // the String "true" reads as true.
        if ("true".equals(this.getParam(FormTriggerBean.ParamType.Withholding.getKey()))){
            return true;
        }
        return false;
    }
    
    /**
     * 是否删除当前数据
     * @return
     */
    public boolean isDelete(){
        // When the flag is "true" this needs a non-null owning trigger with a non-null form bean.
        // Data is deleted only if the form is neither enabled, partially activated nor inactive.
        if ("true".equals(this.getParam(FormTriggerBean.ParamType.DeleteTag.getKey()))){
            // 表单已启用则不删除数据
            if( this.getFormTriggerBean().getFormBean().isEnabled()) {
                return false;
            }
            // 如果表单是部分启用和待启用 也不能删除数据
            if(this.getFormTriggerBean().getFormBean().getState()==Enums.FormStateEnum.partialactivation.getKey()
                    || this.getFormTriggerBean().getFormBean().getState()==Enums.FormStateEnum.inactive.getKey()) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * 是否增加从表数据
     * @return
     */
    public boolean isAddSlaveRowData(){
        if ("true".equals(this.getParam(FormTriggerBean.ParamType.AddSlaveRow.getKey()))){
            return true;
        }
        return false;
    }
    
    /**
     * 添加参数
     * 
     * @param paramName
     * @param value
     */
    public void addParam(String paramName, Object value)
    {
        // Overwrites any earlier value for the same name. In the default LinkedHashMap the key
        // keeps its first position.
        param.put(paramName, value);
    }
    
    /**
     * 取得参数值
     * 
     * @param paramName
     */
    public Object getParam(String paramName)
    {
        return param.get(paramName);
    }
    
    public String getType()
    {
        return type;
    }
    
    public void setType(String value)
    {
        this.type = value;
    }
    
    /**
     * 取得动作名称
     * 
     * @return String
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * 设置动作名称
     * 
     * @param value
     */
    public void setName(String value)
    {
        this.name = value;
    }
    
    /**
     * 动作参数
     * 
     * @return
     */
    public Map<String, Object> getParam()
    {
        return param;
    }
    
    /**
     * 动作参数
     * 
     * @param param
     */
    public void setParam(Map<String, Object> param)
    {
        // Stores the given map reference itself, so later changes the caller makes to that map
        // show up in this action.
        this.param = param;
    }
    public FormTriggerBean getFormTriggerBean()
    {
        return formTriggerBean;
    }
    public void setFormTriggerBean(FormTriggerBean formTriggerBean)
    {
        this.formTriggerBean = formTriggerBean;
    }
    public Long getFormTriggerId()
    {
        return formTriggerId;
    }
    public void setFormTriggerId(Long formTriggerId)
    {
        this.formTriggerId = formTriggerId;
    }
    public Integer getState()
    {
        return state;
    }
    public void setState(Integer state)
    {
        this.state = state;
    }
    
    
}
