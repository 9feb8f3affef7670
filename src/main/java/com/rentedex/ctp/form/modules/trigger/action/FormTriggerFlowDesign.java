/*
 * Defines the "flow" trigger action, which moves a flow-trigger action's settings between page
 * form maps, XML and FormTriggerActionBean params. getActionFromMap parses the page strings into
 * the Entity (sender) and FillInBack lists, and getParamMap turns those lists back into the same
 * page strings for editing. XML reading and writing go to FormTriggerUtil. The validation methods
 * report form fields that these params still use, and the BizRedirect pair checks the sender and
 * then rewrites it when a fix is applied. getId supplies the "flow" tag that the BizRedirect
 * results carry and that the update method matches.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.EntityType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class FormTriggerFlowDesign extends FormTriggerActionDesignManager {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerFlowDesign.class);
    /**
     * Injected through its setter; getParamMap uses it to look up the configured template, so it
     * must be set before that method runs.
     */
    private TemplateManager templateManager;
    private FormCacheManager formCacheManager;
    
    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    @Override
    public String getId() {
        // updateFormTriggerActionSet4BizRedirect compares this value with the map's "type4System",
        // and validateFormTriggerAction4BizRedirect stamps it on its results, so changing it
        // breaks that link.
        return "flow";// 对应xml中的type属性
    }

    /**
     * 获取显示名称的key，从而可以获取当前语言的名称
     */
    public String geti18nName() {
        return "form.trigger.triggerSet.triggerPro.label";
    }
    
    /**
     * 当前类型的action是否必须配置高表插件才能使用，填写返回true
     */
    public boolean needHighFormPlugin() {
        return true;
    }

    @Override
    public boolean canUse4FormType(Enums.FormType type) {
        return true;
    }

    public String getActionTypeManagerName() {
        return "triggerFlowManager";    // spring 中对应的bean名称
    }

    /**
     * 初始化actionBean时，加载完公共数据，在调用本方法处理特有数据部分，(名称、params等)<br>
     * 接口已经设置的字段：id, type, enable, description, 动作特有参数的基本框架<br>
     */
    @Override
    public FormTriggerActionBean getActionFromXML(Element aelement, FormTriggerBean triggerBean) throws BusinessException {
        // The shared utility parses the common action fields; this action adds only its manager
        // reference, so callers can later reach this design class from the bean.
        FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(aelement, triggerBean);
        actionBean.setActionManager(this);  // 方便后续的逻辑
        return actionBean;
    }

    /**
     * 生成action的xml信息，适合于生成插件中非通用的配置信息
     * 接口已经生成好的字段：id、type、enabled、needHighFormPlugin、formula
     */
    @Override
    public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int aSpace, boolean needFormula) throws BusinessException {
        // No flow-specific XML is written here; the common utility serialises all params,
        // including the Entity and FillInBack lists.
        return FormTriggerUtil.getActionXMLFromActionBean(actionBean, aSpace, needFormula);
    }

    /**
     * 转换 保存的map为bean对象
     */
    @Override
    public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean();
        String actionId = map.get("actionId");
        // A blank actionId means a new action and gets a fresh id; otherwise the page id is kept
        // so that edits keep their identity.
        actionBean.setId(Strings.isBlank(actionId)?UUIDLong.longUUID():Long.parseLong(actionId));
        actionBean.setType(this.getId());
        actionBean.setName(this.getName());
        actionBean.addParam(ParamType.FormId.getKey(), map.get("formId"));
        actionBean.addParam(ParamType.TemplateId.getKey(), map.get("templateId"));
        
        String mem = map.get("flowMem");
        List<Map<String,Object>> memList = new ArrayList<>();
		// The empty list is registered before parsing, so Entity always exists after this method,
		// even when flowMem is blank; validateFormTriggerAction4BizRedirect relies on that by
		// calling isEmpty without a null check.
		actionBean.addParam(ParamType.Entity.getKey(), memList);
        if(!Strings.isBlank(mem)) {
            // flowMem has the form "key|value,key|value"; each pair becomes one
            // CollaborationSender entry, with its value trimmed.
            String[] roles = mem.split(",");
            for(String role : roles) {
                String[] keyValue = role.split("\\|");
                Map<String,Object> prop = new LinkedHashMap<String,Object>();
                prop.put("type", EntityType.CollaborationSender.getKey());
                prop.put("key", keyValue[0]);
                prop.put("value", keyValue[1].trim());
                memList.add(prop);
            }
        }
        List<Map<String,Object>> copyList = new ArrayList<>();
        // As with Entity, FillInBack is always present and stays empty when no fill-back key was
        // sent.
        actionBean.addParam(ParamType.FillInBack.getKey(), copyList);
        String fillBackKey = map.get("fillBackKey");
        if(! Strings.isBlank(fillBackKey)){
            String fillBackType = map.get("fillBackType");
            String fillBackValue = map.get("fillBackValue");
            String[] fillBackTypes = fillBackType.split("\\|");
            String[] fillBackKeys = fillBackKey.split("\\|");
            String[] fillBackValues = fillBackValue.split("\\|");
            // The three page strings are parallel pipe-separated lists indexed by position; the
            // loop count comes from fillBackType, so the key and value strings need at least as
            // many parts.
            for(int i=0;i< fillBackTypes.length;i++){
                Map<String,Object> prop = new LinkedHashMap<String,Object>();
                prop.put("type", fillBackTypes[i]);
                // Key and value are stored crosswise: page key "A" with page value "B" gives key
                // "B" and value "A". getParamMap swaps them back, so both sides must change
                // together.
                prop.put("key", fillBackValues[i]);
                prop.put("value", fillBackKeys[i]);
                copyList.add(prop);
            }
        }
        actionBean.setActionManager(this);
        return actionBean;
    }

    /**
     * 获取页面参数map
     */
    @Override
    public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
        Map<String,Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());
		// Entity and FillInBack are turned back into the page strings that getActionFromMap
		// parses; every other param is copied through unchanged.
		for(Map.Entry<String, Object> enty: bean.getParam().entrySet()){
			if(ParamType.Entity.getKey().equals(enty.getKey())){
				//授权范围
				List<Map<String, Object>> entitys = (List<Map<String, Object>>) enty.getValue();
				String mem = "";
				String memName = "";
				int entitySize = entitys.size();
				for(int i = 0; i < entitySize; i++){
					Map<String, Object> m = entitys.get(i);
					// Rebuilds "key|value" pairs joined by commas, with no trailing comma after
					// the last pair.
					mem += (m.get("key")+"|"+m.get("value")) + (i < (entitySize - 1) ? "," : "");
				}
				// Picks the member mode: "appoint" when the text has ReciprocalRoleReporter or
				// MemberMetadataRole, or has no "role" in any case. For example, "Member|123" has
				// no "role" and shows names. An empty list gives "" and also lands here, with an
				// empty name.
				if(mem.contains("ReciprocalRoleReporter") 
						|| !mem.toLowerCase().contains("role") 
						|| mem.contains("MemberMetadataRole")) {
					actionMap.put("entityMemType", "appoint");
					if(!Strings.isBlank(mem)) {
                        memName = FormUtil.getShowMemNameByIds(mem, fb);
                    }
					actionMap.put("flowMem_txt", memName);
				}else if(mem.toLowerCase().indexOf("node")>0){
					//当前流程处理节点
					actionMap.put("entityMemType", "currentFlowNode");
					actionMap.put("flowMem_txt", ResourceUtil.getString("form.trigger.triggerSet.clickToPerson.label"));
				}else{
					actionMap.put("entityMemType", "currentFlowStartMember");
					actionMap.put("flowMem_txt", ResourceUtil.getString("form.trigger.triggerSet.clickToPerson.label"));
				}
				actionMap.put("flowMem", mem);
			}else if(ParamType.FillInBack.getKey().equals(enty.getKey())){
                List<Map<String, Object>> fillBack = (List<Map<String, Object>>) enty.getValue();
                String fillBackType = "";
                String fillBackKey = "";
                String fillBackValue = "";
                int fillBackSize = fillBack.size();
                for(int i = 0; i < fillBackSize; i++){
                    Map<String, Object> m = fillBack.get(i);
                    fillBackType += (m.get("type") + (i < (fillBackSize - 1) ? "|" : ""));
                    fillBackKey += (m.get("key") + (i < (fillBackSize - 1) ? "|" : ""));
                    fillBackValue += (m.get("value") + (i < (fillBackSize - 1) ? "|" : ""));
                }
                actionMap.put("fillBackType", fillBackType);
                // Swapped on purpose: fillBackKey is built from the stored "key", which holds the
                // page value, so this restores the page strings that getActionFromMap received.
                actionMap.put("fillBackKey", fillBackValue);
                actionMap.put("fillBackValue", fillBackKey);
			}else{
				actionMap.put(enty.getKey(), enty.getValue());
				// A template id that is missing or deleted is blanked, so the page shows no
				// template; a live template adds its subject as "content".
				if(ParamType.TemplateId.getKey().equals(enty.getKey()) && Strings.isNotBlank((String)enty.getValue())){
					CtpTemplate tem = this.templateManager.getCtpTemplate(Long.parseLong((String)enty.getValue()));
					if(tem == null || tem.isDelete()){
					    actionMap.put(enty.getKey(), "");
					}else{
	                    actionMap.put("content", tem.getSubject());
					}
				}
			}
		}
		return actionMap;
    }

	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		// Uses the old bean's own trigger, for copies that stay under the same trigger.
		return clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
	}
    
    @Override
    public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean, FormTriggerBean triggerBean) throws CloneNotSupportedException {
    	// Only the id, the owning trigger and FillInBack are set here; any other params of
    	// newActionBean are left as they are.
    	newActionBean.setId(oldActionBean.getId());
        newActionBean.setFormTriggerBean(triggerBean);
        List<Map<String, Object>> props = (List<Map<String, Object>>) oldActionBean.getParam(ParamType.FillInBack.getKey());
        if(props != null){
            List<Map<String, Object>> newProps = new ArrayList<>();
            Map<String, Object> map = null;
            for (Map<String, Object> propMap : props) {
                // Each fill-back entry is copied into a new HashMap, so edits to the clone's
                // entries don't reach the old bean; the copy no longer keeps the LinkedHashMap key
                // order.
                map = new HashMap<String, Object>(propMap);
                newProps.add(map);
            }
            newActionBean.addParam(ParamType.FillInBack.getKey(), newProps);
        }
        return newActionBean;
    }

    /**
     * 插件排序
     */
    @Override
    public Integer getSort() {
    	return 1;
    }

	/**
	 * 获取插件是否标准插件
	 */
	public boolean getStandardFlag() {
		return true;
	}
    
    /**
     * 流程触发，检测字段是否被使用
     */
    @Override
    public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
    	//授权范围
		List<Map<String,Object>> entity = (List<Map<String,Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
		// Entity is checked before fill-back, so a field used in both places reports "-811".
		if(entity != null){
			for(Map<String,Object> map : entity){
				String key = String.valueOf(map.get("key"));
				String value = String.valueOf(map.get("value"));
				if("FormField".equals(key)){
    				// Element 1 of getFieldName's result is the part compared with fieldName, and
    				// only "FormField" entries are checked.
    				String name = FormTriggerUtil.getFieldName(value)[1];
    				if(fieldName.equals(name)){
    					return "-811";///校验：授权范围已使用该字段
    				}
    			}
			}
		}
		
		//触发一方回写
		List<Map<String,Object>> fillBack = (List<Map<String,Object>>) actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
		if(fillBack != null){
			for(Map<String,Object> map : fillBack){
				String value = String.valueOf(map.get("value"));
				// The stored fill-back "value" (the page fill-back key) is split on dots and
				// compared on its second part; for example, "x.field1" matches field "field1".
				String[] valueFrom = value.split("\\.");
				if(fieldName.equals(valueFrom[1])){
					return "-812";///校验：表单回写已回写该字段
				}
			}
		}
		// "1" means the field is used by neither list.
		return "1";
    }
    
    /**
	 * 新建/编辑 经过触发时新建流程关联表单发送人的校验,
	 * @param actionBean
	 * @return 校验结果
	 * @throws BusinessException
	 */
	@Override
	public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		// Keeps the parent's results and may add one sender result of its own.
		List<FormValidateResultBean> list = super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
		//授权范围
	    List<Map<String,Object>> entity = (List<Map<String,Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
		// Only the first entity entry is validated; the Entity list must exist here, and an empty
		// list skips the sender check.
		if(entity.isEmpty()){
			return list;
		}
		// Only the first entry is checked, and only when it is a fixed Member or a FormField,
		// since those are the kinds that name a sender directly.
		Map<String, Object> map = entity.get(0);
		String key = String.valueOf(map.get("key"));
		String value = String.valueOf(map.get("value"));
		if("Member".equals(key)||"FormField".equals(key)){
			FormValidateResultBean validateResultBean = FormTriggerUtil.validateTriggerSender4BizRedirect(fb, triggerBean, actionBean, key, value);
			validateResultBean.setType4System(this.getId());
			// The location shown is this action's name joined by "--" to the creator label, so the
			// user can find which setting failed.
			validateResultBean.setLocation4Show(this.getName()+"--"+ResourceUtil.getString("common.creater.label"));
			list.add(validateResultBean);
		}
		return list;
	 }
    
    @Override
	public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb, Map<String, Object> map) throws BusinessException {
    	// Acts only on results produced for this action type, matched through getId.
    	if(getId().equals(map.get("type4System"))) {
    		List<Map<String,Object>> memList = new ArrayList<>();
    		String mem = map.get("newValue").toString();
    		// A blank newValue leaves the existing Entity param untouched; otherwise Entity is
    		// replaced by a list parsed from the same "key|value,…" format that getActionFromMap
    		// uses.
    		if(!Strings.isBlank(mem)) {
    			actionBean.addParam(ParamType.Entity.getKey(), memList);
    			String[] roles = mem.split(",");
    			for(String role : roles) {
    				String[] keyValue = role.split("\\|");
    				Map<String,Object> prop = new LinkedHashMap<String,Object>();
    				prop.put("type", EntityType.CollaborationSender.getKey());
    				prop.put("key", keyValue[0]);
    				prop.put("value", keyValue[1].trim());
    				memList.add(prop);
    			}
    		}
    	}
	}
    
}
