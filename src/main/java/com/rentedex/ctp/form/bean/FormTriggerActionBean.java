/*
 * Holds one action of a form trigger: its type, name, a parameter map and a link back to its
 * owning FormTriggerBean. Cloning, XML output and the identity check depend on the type, so they
 * are delegated to a FormTriggerActionDesignInterface. That object is looked up lazily by type
 * from the formApi4Cap3 bean, so type must be set before those calls. The boolean helpers read
 * flag values from the parameter map. getParam() with no arguments also turns formula strings in
 * fill-back entries into FormFormulaBean objects when the owning trigger is an auto-update set.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.util.Enums;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormTriggerActionBean extends BasePO {
	private static final long serialVersionUID = -5253576260179165968L;
	private String type;
	private String name;
	/**
	 * LinkedHashMap keeps parameters in insertion order. setParam can replace it with any map.
	 */
	private Map<String,Object> param = new LinkedHashMap<String,Object>();
	private FormTriggerBean formTriggerBean;
	private Long formTriggerId;
    private Integer state;
	/**
	 * Transient, so it is not serialized; getActionManager resolves it again on first use because
	 * it checks for null.
	 */
	private transient FormTriggerActionDesignInterface actionManager;
    private Map<String, String> relationConditionMap;
	
	public FormTriggerActionBean(){
		
	}
	
	public FormTriggerActionBean(FormTriggerBean formTriggerBean){
		this.setFormTriggerBean(formTriggerBean);
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Clones against this action's own trigger.
        return clone(this.formTriggerBean);
    }
    public Object clone(FormTriggerBean formTriggerBean) throws CloneNotSupportedException {
        // The shallow super.clone() copy, the original and the target trigger all go to the
        // manager, and whatever it returns is the clone.
        FormTriggerActionBean formTriggerActionBean = (FormTriggerActionBean) super.clone();
        return  getActionManager().clone(formTriggerActionBean, this, formTriggerBean);
    }
    
	public boolean isSpecilAction(String acitonName){
		// True when the manager's id equals the given name, so the type must resolve to a manager.
		return getActionManager().getId().equals(acitonName);
	}
			
	public FormTriggerActionDesignInterface getActionManager() {
		// Resolved once from type and cached. Changing type afterwards keeps the old manager
		// unless setActionManager(null) is called.
		if(actionManager==null){
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			actionManager = formApi4Cap3.getTriggerActionManager(this.type);
		}
		return actionManager;
	}
	
	public void setActionManager(FormTriggerActionDesignInterface actionManager) {
		this.actionManager = actionManager;
	}
	
	public String getXmlString(int aSpace,boolean needFormula) throws BusinessException{
		return this.getActionManager().getActionXMLFromActionBean(this, aSpace, needFormula);
	}
	
	public boolean isWithHolding(){
		// Only the exact String "true" counts; a Boolean TRUE stored in the map compares unequal
		// and yields false.
		if("true".equals(this.getParam(FormTriggerBean.ParamType.Withholding.getKey()))){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isDelete(){
		if("true".equals(this.getParam(FormTriggerBean.ParamType.DeleteTag.getKey()))){
			// An enabled form never reports its actions as deleted, even when the delete tag is
			// set.
			if(this.getFormTriggerBean().getFormBean().isEnabled()) {
				return false;
			}else {
				// On a disabled form, the action counts as deleted unless the form state is
				// partialactivation or inactive.
				if(this.getFormTriggerBean().getFormBean().getState() != Enums.FormStateEnum.partialactivation.getKey() && this.getFormTriggerBean().getFormBean().getState() != Enums.FormStateEnum.inactive.getKey()) {
					return true;
				}else {
					return false;	
				}
			}
		}else{
			return false;
		}
	}
	
	public boolean isAddSlaveRowData(){
		if("true".equals(this.getParam(FormTriggerBean.ParamType.AddSlaveRow.getKey()))){
			return true;
		}else{
			return false;
		}
	}
	
	public void addParam(String key,Object value){
		this.param.put(key, value);
	}
	
	public Object getParam(String key){
		return this.param.get(key);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getParam() {
	    // Only runs for auto-update-set triggers. The map's entries are changed in place, so the
	    // returned map is the stored one.
	    if(formTriggerBean!=null && formTriggerBean.getType()==FormTriggerBean.TriggerType.autoUpdateSet.getKey() && param != null){//自动更新设置时，将回填的公式字符串转为公式对象
	        Iterator<Map.Entry<String,Object>> itor = param.entrySet().iterator();
        	while(itor.hasNext()){
	            Map.Entry<String,Object> entry =  itor.next();
	            String key = entry.getKey();
	            // Fill-back key is matched case-insensitively, and its value is cast to a list of
	            // maps with no check.
	            if(key.equalsIgnoreCase(FormTriggerBean.ParamType.FillInBack.getKey())){
	                List<Map<String,Object>> props = (List<Map<String,Object>>)entry.getValue();
	                for(Map<String,Object> map : props){
	                   // Entries already holding a FormFormulaBean are skipped, so repeated calls
	                   // do not convert or register the same formula twice.
	                   if(map.get("type").toString().equals(FormTriggerBean.FillBackType.formula.getKey()) && !(map.get("value") instanceof FormFormulaBean)){
	                        FormFormulaBean ffb = new FormFormulaBean(formTriggerBean.getFormBean());
	                        ffb.loadFromFormula(String.valueOf(map.get("value")));
	                        // Each converted formula is registered on the owning trigger before it
	                        // replaces the string in the entry.
	                        formTriggerBean.addFormula(ffb);
	                        map.put("value", ffb);
	                   }
	                }
	            }
	        }
	    }
		return param;
	}
	
	public boolean isRegeneration(){
		if(param!=null){
			String regeneration = (String)param.get(FormTriggerBean.ParamType.Regeneration.getKey());
			// Only the string "1" means regeneration; the cast fails if the stored value is not a
			// String.
			if("1".equals(regeneration)){
				return true;
			}
		}
		return false;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public FormTriggerBean getFormTriggerBean() {
		return formTriggerBean;
	}

	public void setFormTriggerBean(FormTriggerBean formTriggerBean) {
		this.formTriggerBean = formTriggerBean;
	}

	public Long getFormTriggerId() {
		return formTriggerId;
	}

	public void setFormTriggerId(Long formTriggerId) {
		this.formTriggerId = formTriggerId;
	}

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Map<String, String> getRelationConditionMap() {
        return relationConditionMap;
    }

    public void setRelationConditionMap(Map<String, String> relationConditionMap) {
        this.relationConditionMap = relationConditionMap;
    }

}
