/*
 * Handles design-time setup of the "bilateral back" trigger action. It reports fixed metadata,
 * builds a FormTriggerActionBean from a submitted parameter map, and turns the bean's fill-back
 * list back into editor fields. getActionFromMap reads flowMem as comma-separated key|value pairs
 * into the Entity list, and reads the three fillBack*1 strings as parallel pipe-separated lists
 * into the FillInBack list. getParamMap rejoins only the FillInBack list. XML, clone and
 * validation calls go straight to the parent class. FormManager is looked up lazily, but
 * FormCacheManager must be injected through its setter before getTargetFormId is called.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.EntityType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerState;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * 表单触发动作设计器管理
 */
public class FormTriggerDesign4BilateralBack extends FormTriggerActionDesignManager {
    private static final Log                LOGGER              = CtpLogFactory.getLog(FormTriggerDesign4BilateralBack.class);
    /**
     * Null until the first getFormManager call fills it.
     */
    private FormManager formManager;
    /**
     * Only set through setFormCacheManager, and getTargetFormId uses it without a null check.
     */
    private FormCacheManager formCacheManager;

    /**
     * 获取FormManager
     * @return
     */
    public FormManager getFormManager() {
        // Looks up the bean named "formManager" once, and later calls reuse the cached instance.
        if(formManager == null){
            formManager = (FormManager)AppContext.getBean("formManager");
        }
        return formManager;
    }
	
    @Override
	public final String getId() {
		// getActionFromMap stamps this key on each new bean as its type.
		return Enums.TriggerType.BILATERAL_BACK.getKey();
	}
    
    public final String geti18nName(){
		// Uses the same label key as the Go variant, so both actions show the same name.
		return ResourceUtil.getString("form.trigger.triggerSet.bilateral.label");
	}

	public final String getActionTypeManagerName(){
		return "formTriggerAction4BilateralBack";
	}

    @Override
    public final Integer getSort(){
        return 3;
    }

	@Override
	public final boolean canUse(){
		// Returns false whatever the state, while canUse4FormType below still answers true for
		// manageInfo forms.
		return false;
	}
    
	@Override
	public final boolean canUse4FormType(Enums.FormType ft) {
		// Only manageInfo matches, so any other type or null gives false.
		return Enums.FormType.manageInfo==ft;
	}
	
	@Override
	public final TriggerType getConfigTriggerType(){
		return TriggerType.LinkageSet;
	}
	
	@Override
	public final FormTriggerActionBean getActionFromXML(Element tag, FormTriggerBean ftB) throws BusinessException {
		return super.getActionFromXML(tag, ftB);
	}

	@Override
	public final String getActionXMLFromActionBean(FormTriggerActionBean actionBean,int aSpace,boolean needFormula) throws BusinessException {
		return super.getActionXMLFromActionBean(actionBean, aSpace, needFormula);
	}

	@Override
	public final FormTriggerActionBean getActionFromMap(Map<String, String > actionParam) throws BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean();
        actionBean.setId(UUIDLong.longUUID());
        actionBean.setType(getId());
        actionBean.setName(getName());
        // Long.parseLong throws NumberFormatException if triggerId is missing or not numeric.
        actionBean.setFormTriggerId(Long.parseLong(actionParam.get("triggerId")));
        // New actions start in the Disable state.
        actionBean.setState(TriggerState.Disable.getKey());
        // FormId comes from the form being edited, not from actionParam.
        FormBean fb = getFormManager().getEditingForm();
        actionBean.addParam(ParamType.FormId.getKey(), fb.getId());

        // The list is registered before it is filled, so a blank flowMem still stores an empty
        // Entity list.
        List<Map<String,Object>> memList = new ArrayList<Map<String,Object>>();
        actionBean.addParam(ParamType.Entity.getKey(), memList);
        String mem = actionParam.get("flowMem");
        if (!Strings.isBlank(mem)) {
            // For example, "a|x,b|y" gives entries (key a, value x) and (key b, value y). A role
            // without a pipe makes keyValue[1] throw ArrayIndexOutOfBoundsException.
            String[] roles = mem.split(",");
            for (String role : roles) {
                String[] keyValue = role.split("\\|");
                Map<String,Object> prop = new LinkedHashMap<String,Object>();
                prop.put("type", EntityType.CollaborationSender.getKey());
                prop.put("key", keyValue[0]);
                prop.put("value", keyValue[1].trim());
                memList.add(prop);
            }
        }
        
        List<Map<String,Object>> copyList = new ArrayList<Map<String,Object>>();
        actionBean.addParam(ParamType.FillInBack.getKey(), copyList);
        // The parameter names carry a "1" suffix, unlike the unsuffixed names in the Go variant.
        String fillBackKey = actionParam.get("fillBackKey1");
        if (!Strings.isBlank(fillBackKey)) {
            String fillBackType = actionParam.get("fillBackType1");
            String fillBackValue = actionParam.get("fillBackValue1");
            // The loop runs over the types array, so a keys or values string that splits into
            // fewer parts throws an index exception.
            String[] fillBackTypes = fillBackType.split("\\|");
            String[] fillBackKeys = fillBackKey.split("\\|");
            String[] fillBackValues = fillBackValue.split("\\|");
            for(int i=0;i<fillBackTypes.length;i++){
                Map<String,Object> prop = new LinkedHashMap<String,Object>();
                prop.put("type", fillBackTypes[i]);
                // Key and value are swapped here: fillBackKey1 "k1|k2" with fillBackValue1 "v1|v2"
                // gives {key v1, value k1} and {key v2, value k2}.
                prop.put("key", fillBackValues[i]);
                prop.put("value", fillBackKeys[i]);
                copyList.add(prop);
            }
        }
        
        // Binds the new bean to this manager.
        actionBean.setActionManager(this);
        LOGGER.info("新建触发动作===" + getName());
        return actionBean;
	}
	
	@Override
    public final  Map<String, Object> getParamMap(FormTriggerActionBean actionBean,FormBean fb) throws BusinessException {   
        Map<String, Object> actionMap = new HashMap<String, Object>();
        // Only the FillInBack entry is written to the result, so Entity, FormId and other params
        // are not returned.
        for (Entry<String, Object> enty : actionBean.getParam().entrySet()) {
            if (ParamType.FillInBack.getKey().equals(enty.getKey())) {
                // Assumes the list of maps that getActionFromMap stored.
                List<Map<String, Object>> fillBack = (List<Map<String, Object>>) enty.getValue();
                String fillBackType = "";
                String fillBackKey = "";
                String fillBackValue = "";
                int fillBackSize = fillBack.size();
                for (int i = 0; i < fillBackSize; i++) {
                    Map<String, Object> m = fillBack.get(i);
                    // A pipe follows every item except the last, so types t1 and t2 give "t1|t2",
                    // and an empty list leaves all three strings empty.
                    fillBackType += (m.get("type") + (i < (fillBackSize-1) ? "|":""));
                    fillBackKey += (m.get("key") + (i < (fillBackSize-1) ? "|":""));
                    fillBackValue += (m.get("value") + (i < (fillBackSize-1) ? "|" : ""));
                }
                actionMap.put("fillBackType1", fillBackType);//表单来源
                // The stored key goes out as fillBackKey1's counterpart and the stored value as
                // fillBackKey1, undoing the swap in getActionFromMap so the original strings
                // round-trip.
                actionMap.put("fillBackKey1", fillBackValue);//后台值
                actionMap.put("fillBackValue1", fillBackKey);//来源表单字段
            }
        }
        LOGGER.info("修改触发动作===" + getName());
        return actionMap;
    }

	
	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		// Passes the old bean's own trigger to the three-argument overload.
		return clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
	}

	@Override
	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean,FormTriggerBean ftB)throws CloneNotSupportedException {
		return super.clone(newActionBean, oldActionBean, ftB);
	}

	
	@Override
	public final String validateFormTriggerActionField(String fieldName,String newInputType,FormTriggerActionBean actionBean,FormTriggerBean ftB,FormBean fb) throws BusinessException {
		return super.validateFormTriggerActionField(fieldName, newInputType, actionBean, ftB, fb);
	}

	@Override
	public final List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormBean fb) throws BusinessException{
		return super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
	}	

	
	@Override
	public final void  updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormBean fb,Map<String,Object> actionParam)throws BusinessException{
		super.updateFormTriggerActionSet4BizRedirect(actionBean, triggerBean,fb, actionParam);
	}

	public boolean getStandardFlag() {
		// Always true for this action type.
		return true;
	}
    /**
     * getTargetFormId:获取双向回填目标表单ID.
     *
     * @param actionBean
     * @return
     */
	public Long getTargetFormId(FormTriggerActionBean actionBean) {
	    // Follows the source trigger's linked trigger id into the cache and returns that trigger's
	    // form id.
	    FormTriggerBean sourceTriggerBean = actionBean.getFormTriggerBean();
	    // Returns 0L when there is no linked id, and also below when the cache has no such
	    // trigger.
	    if(sourceTriggerBean.getFormTriggerId() == null){
	        return 0L;
	    }
	    // Throws NullPointerException if setFormCacheManager was never called.
	    FormTriggerBean triggerBean = formCacheManager.getTrigger(sourceTriggerBean.getFormTriggerId());
	    if(triggerBean == null){
	        return 0L;
	    }
        return triggerBean.getFormId();
    }
	public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

}
