/*
 * Handles design-time setup of the "bilateral go" trigger action, registered under BILATERAL_GO
 * with the same label and sort value as the back variant. getActionFromMap builds a bean from the
 * submitted action id, form, template, regeneration, flowMem and fill-back parameters. getParamMap
 * turns a stored bean back into those editor fields, hiding form and template ids whose target
 * form is no longer enabled. validateFormTriggerActionField reports whether a field is referenced
 * by the Entity or FillInBack lists. The BizRedirect pair checks the first Entity entry and can
 * replace the Entity list from a new value string. FormManager and OrgManager are looked up lazily
 * from AppContext.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.EntityType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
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
public class FormTriggerDesign4BilateralGo extends FormTriggerActionDesignManager {
	
    private static final Log                LOGGER              = CtpLogFactory.getLog(FormTriggerDesign4BilateralGo.class);
    /**
     * Null until the first getFormManager call fills it.
     */
    private FormManager formManager;
    /**
     * Null until the first getOrgManager call fills it.
     */
    private OrgManager orgManager;
    
    /**
     * 获取FormManager
     * @return
     */
    public FormManager getFormManager() {
        if(formManager == null){
            // Looks up the bean named "formManager" once, and later calls reuse it.
            formManager = (FormManager)AppContext.getBean("formManager");
        }
        return formManager;
    }
    
    /**
     * 获取OrgManager
     * @return
     */
    public OrgManager getOrgManager() {
        if(orgManager == null){
            // Looks up the bean named "orgManager" once, and later calls reuse it.
            orgManager =  (OrgManager)AppContext.getBean("orgManager");
        }
        return orgManager;
    }
    
    @Override
	public final String getId() {
		// getActionFromMap stamps this key as the bean type, and
		// updateFormTriggerActionSet4BizRedirect compares type4System against it.
		return Enums.TriggerType.BILATERAL_GO.getKey();
	}
    
    public final String geti18nName(){
		return ResourceUtil.getString("form.trigger.triggerSet.bilateral.label");
	}

	public final String getActionTypeManagerName(){
		return "formTriggerAction4BilateralGo";
	}

    @Override
    public final Integer getSort(){
        // Same sort value as the back variant.
        return 3;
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
        String actionId = actionParam.get("actionId");
        // A posted actionId keeps the existing action's identity while it is edited. Without one a
        // new id is made, and a non-numeric actionId throws NumberFormatException.
        actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
        actionBean.setType(getId());
        actionBean.setName(getName());
        // FormId and TemplateId are stored as raw request strings, and getParamMap later parses
        // FormId as a Long.
        actionBean.addParam(ParamType.FormId.getKey(), actionParam.get("formId"));
        actionBean.addParam(FormTriggerBean.ParamType.TemplateId.getKey(), actionParam.get("templateId"));
        // Regeneration is read and stored under the same param key.
        actionBean.addParam(ParamType.Regeneration.getKey(), actionParam.get(ParamType.Regeneration.getKey()));
        
        List<Map<String,Object>> memList = new ArrayList<Map<String,Object>>();
        actionBean.addParam(ParamType.Entity.getKey(), memList);
        // Uses the same "key|value,key|value" format that getParamMap rebuilds into flowMem. Each
        // role must contain a pipe, or keyValue[1] throws.
        String mem = actionParam.get("flowMem");
        if (!Strings.isBlank(mem)) {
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
        // Unsuffixed parameter names, unlike the back variant's fillBack*1.
        String fillBackKey = actionParam.get("fillBackKey");
        if (!Strings.isBlank(fillBackKey)) {
            String fillBackType = actionParam.get("fillBackType");
            String fillBackValue = actionParam.get("fillBackValue");
            // The three strings must split to the same length, because the loop runs over the
            // types array.
            String[] fillBackTypes = fillBackType.split("\\|");
            String[] fillBackKeys = fillBackKey.split("\\|");
            String[] fillBackValues = fillBackValue.split("\\|");
            for(int i=0;i<fillBackTypes.length;i++){
                Map<String,Object> prop = new LinkedHashMap<String,Object>();
                prop.put("type", fillBackTypes[i]);
                // Key and value are swapped on input, and getParamMap swaps them back.
                prop.put("key", fillBackValues[i]);
                prop.put("value", fillBackKeys[i]);
                copyList.add(prop);
            }
        }

        actionBean.setActionManager(this);
        LOGGER.info("新建触发动作===" + getName());
        return actionBean;
	}
	
	@Override
    public final  Map<String, Object> getParamMap(FormTriggerActionBean actionBean,FormBean fb) throws BusinessException {   
        Map<String, Object> actionMap = new HashMap<String, Object>();
        // actionId and actionType are returned so a resubmitted form lets getActionFromMap reuse
        // the same id.
        actionMap.put("actionId", actionBean.getId());
        actionMap.put("actionType", actionBean.getType());
        for (Entry<String, Object> enty : actionBean.getParam().entrySet()) {
            if (ParamType.Entity.getKey().equals(enty.getKey())) {
                List<Map<String, Object>> entitys = (List<Map<String, Object>>) enty.getValue();
                String mem = "";
                String memName = "";
                int entitySize = entitys.size();
                for (int i = 0; i < entitySize; i++) {
                    Map<String, Object> m = entitys.get(i);
                    // Rebuilds flowMem in the format getActionFromMap parses: entries (a,x) and
                    // (b,y) give "a|x,b|y".
                    mem += m.get("key") + "|" + m.get("value") + (i < (entitySize-1) ? ",":"");
                }
                if (!Strings.isBlank(mem)) {
                    // Display names are resolved only for a non-blank string, so an empty Entity
                    // list leaves both flowMem and flowMem_txt empty.
                    memName = FormUtil.getShowMemNameByIds(mem,fb);
                }
                actionMap.put("flowMem", mem);
                actionMap.put("flowMem_txt", memName);
            }else if (FormTriggerBean.ParamType.FillInBack.getKey().equals(enty.getKey())) {
                List<Map<String, Object>> fillBack = (List<Map<String, Object>>) enty.getValue();
                String fillBackType = "";
                String fillBackKey = "";
                String fillBackValue = "";
                int fillBackSize = fillBack.size();
                for (int i = 0; i < fillBackSize; i++) {
                    Map<String, Object> m = fillBack.get(i);
                    // Joins with pipes between items and none after the last.
                    fillBackType += (m.get("type") + (i < (fillBackSize-1) ? "|":""));
                    fillBackKey += (m.get("key") + (i < (fillBackSize-1) ? "|":""));
                    fillBackValue += (m.get("value") + (i < (fillBackSize-1) ? "|" : ""));
                }
                actionMap.put("fillBackType", fillBackType);//修改后的值的来源
                // The stored value goes out as fillBackKey and the stored key as fillBackValue,
                // restoring the request's original strings.
                actionMap.put("fillBackKey", fillBackValue);//修改后的值
                actionMap.put("fillBackValue", fillBackKey);//选中要修改的字段
            }else {
                // Each other param is copied as is, and TemplateId and FormId may then be removed
                // again.
                actionMap.put(enty.getKey(),enty.getValue());
                // TemplateId is removed first. It is put back, with its auth name under "content",
                // only if the form is enabled, has a bind, and that bind has an auth entry for
                // this template id.
                if(FormTriggerBean.ParamType.TemplateId.getKey().equals(enty.getKey()) && Strings.isNotBlank((String)enty.getValue())){
                    //如果模板错误，重新显示修改框的时候，设为空
                    actionMap.remove(enty.getKey());
                    // Parses FormId from the bean rather than from the current entry, so a missing
                    // or non-numeric FormId throws here.
                    Long formId = Long.parseLong((String)actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = this.getFormManager().getForm(formId);
                    if(getFormManager().isEnabled(formBean)){
                        FormBindBean formBindBean = formBean.getBind();
                        if(formBindBean != null){
                            FormBindAuthBean bindAuthBean = formBindBean.getFormBindAuthBean((String)enty.getValue());
                            if(bindAuthBean != null){
                                actionMap.put("content", bindAuthBean.getName());
                                actionMap.put(enty.getKey(),enty.getValue());
                            }
                        }
                    }
                }else if(FormTriggerBean.ParamType.FormId.getKey().equals(enty.getKey())
                            && Strings.isNotBlank((String) enty.getValue())){
                    //如果被指向的表单已被删除，显示时为空
                    Long formId = Long.parseLong((String)actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = getFormManager().getForm(formId);
                    // A form that is no longer enabled has its id dropped, so the editor shows it
                    // as empty.
                    if(!getFormManager().isEnabled(formBean)){
                        actionMap.remove(enty.getKey());
                    }
                }
            }
            
        }
        LOGGER.info("修改触发动作===" + getName());
        return actionMap;
    }

	
	/**
	 * Passes the old bean's own trigger to the three-argument overload.
	 */
	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		return clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
	}

	@Override
	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean,FormTriggerBean ftB)throws CloneNotSupportedException {
		return super.clone(newActionBean, oldActionBean, ftB);
	}

	
	@Override
	public final String validateFormTriggerActionField(String fieldName,String newInputType,FormTriggerActionBean actionBean,FormTriggerBean ftB,FormBean fb) throws BusinessException {
	    // Returns "-831" when the field is a FormField entity, "-841" when it is a fill-back
	    // source, and "1" otherwise. Entities are checked first, so "-831" wins when both match.
	    // Both lists must be present.
	    List<Map<String,Object>> entity = (List<Map<String, Object>>) actionBean.getParam(ParamType.Entity.getKey());
        for(Map<String, Object> map : entity){
            String key = String.valueOf(map.get("key"));
            String value = String.valueOf(map.get("value"));
            if("FormField".equals(key)){
                // Compares the second element returned by getFieldName with fieldName.
                String name = FormTriggerUtil.getFieldName(value)[1];
                if(fieldName.equals(name)){
                    return "-831";
                }
            }
        }
	    
        List<Map<String,Object>> fillBack = (List<Map<String, Object>>) actionBean.getParam(ParamType.FillInBack.getKey());
        for(Map<String, Object> map : fillBack){
            String value = String.valueOf(map.get("value"));
            // Each value must contain a dot: "a.b" matches fieldName "b", while a value without a
            // dot makes valueFrom[1] throw.
            String[] valueFrom = value.split("\\.");
            if(fieldName.equals(valueFrom[1])){
                return "-841";
            }
        }
	    
		return "1";
	}

	@Override
	public final List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormBean fb) throws BusinessException{
        List<FormValidateResultBean> list = new ArrayList<FormValidateResultBean>();
        
        List<Map<String,Object>> entity = (List<Map<String, Object>>) actionBean.getParam(ParamType.Entity.getKey());
        // Only the first entity is checked; an empty Entity list gives an empty result.
        if (entity.isEmpty()) {
            return list;
        }
        Map<String, Object> map = entity.get(0);
        String key = String.valueOf(map.get("key"));
        String value = String.valueOf(map.get("value"));
        // Only Member and FormField keys are validated, so other keys leave the list empty.
        if("Member".equals(key)||"FormField".equals(key)){
            FormValidateResultBean validateResultBean = FormTriggerUtil.validateLinkageSender4BizRedirect(fb, triggerBean, actionBean, key, value);
            // Tags the result with this action's id, which updateFormTriggerActionSet4BizRedirect
            // later matches through type4System.
            validateResultBean.setType4System(getId());
            validateResultBean.setLocation4Show(getName()+"--"+ResourceUtil.getString("form.trigger.triggerSet.linkage.modifier.label.js"));
            list.add(validateResultBean);
        }
        
        return list;
	}	

	
	@Override
	public final void  updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean,FormTriggerBean triggerBean,FormBean fb,Map<String,Object> actionParam)throws BusinessException{
        // Results tagged by other action types leave this bean untouched.
        if(getId().equals(actionParam.get("type4System"))){
            List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();
            // toString throws NullPointerException if newValue is absent.
            String mem = actionParam.get("newValue").toString();
            // A blank newValue keeps the existing Entity list; otherwise a fresh list replaces it
            // and is filled in place.
            if(Strings.isNotBlank(mem)){
                actionBean.addParam(ParamType.Entity.getKey(),memList);
                String[] roles = mem.split(",");
                for (String role : roles) {
                    // Same "key|value" parsing as getActionFromMap, so each role needs a pipe.
                    String[] keyValue = role.split("\\|");
                    Map<String, Object> prop = new LinkedHashMap<String, Object>();
                    prop.put("type", EntityType.CollaborationSender.getKey());
                    prop.put("key", keyValue[0]);
                    prop.put("value", keyValue[1].trim());
                    memList.add(prop);
                }  
            }
        }
	}

	public boolean getStandardFlag() {
		// Always true for this action type.
		return true;
	}
}
