/*
 * Handles configuration for the "autoInsert" action: it reads and writes the action's settings as
 * XML, as a flat string map and as a parameter map, clones it onto another trigger, and checks
 * whether a field may change type. Fill-back settings live under the FillInBack parameter as a
 * list of maps with "type", "key" and "value". Formula entries hold a FormFormulaBean that is also
 * registered on the trigger. getActionFromMap and getParamMap convert in opposite directions using
 * pipe-joined strings, and a "#" suffix that getParamMap adds to keys is stripped again when they
 * are read back.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * <p>Title       : 拉取插件-根据查询条件设置回填第三方新增单据集合 配置接口</p>
 * <p>Description : 拉取插件-根据查询条件设置回填第三方新增单据集合 配置接口</p>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class FormTriggerAutoInsertDesign extends FormTriggerActionDesignManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerAutoInsertDesign.class);
    // Set through the setter; getActionFromMap uses it to load the form.
    private FormManager formManager;

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	@Override
    public String getId() {
        return "autoInsert";
    }

    public String geti18nName() {
        return "form.trigger.automatic.billnew.label";
    }

    public boolean needHighFormPlugin() {
        return true;
    }

    @Override
    public boolean canUse4FormType(Enums.FormType type) {
        // Offered only for the manageInfo and baseInfo form types.
        return Enums.FormType.manageInfo==type || Enums.FormType.baseInfo==type;
    }

    @Override
    public FormTriggerBean.TriggerType getConfigTriggerType() {
        return FormTriggerBean.TriggerType.autoUpdateSet;
    }

    public String getActionTypeManagerName() {
        return "formAutoBillInsertManager";
    }

    @Override
    public Integer getSort() {
        return 3;
    }

    /**
     * 获得FormTriggerActionBean
     * @param aelement
     * @return
     */
	@Override
	public FormTriggerActionBean getActionFromXML(Element aelement,FormTriggerBean triggerBean) throws BusinessException {
		// Parsing is shared in FormTriggerUtil; setting the manager makes the bean refer back to
		// this design object.
		FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(aelement, triggerBean);
		actionBean.setActionManager(this);
		return actionBean;
	}

	/**
     * 将actionBean转换成XmlString
     * @param actionBean
     * @return
     */
	@Override
	public String getActionXMLFromActionBean(FormTriggerActionBean actionBean,int aSpace, boolean needFormula) throws BusinessException {
		return FormTriggerUtil.getActionXMLFromActionBean(actionBean,aSpace,needFormula);
	}

	@Override
	public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean();
		String actionId = map.get("actionId");
		// A blank actionId gets a new id; any other value must parse as a long.
		actionBean.setId(Strings.isBlank(actionId)?UUIDLong.longUUID():Long.parseLong(actionId));
		actionBean.setType(this.getId());
		actionBean.setName(this.getName());
		FormTriggerBean formTriggerBean = null;
		FormBean fb = this.getFormManager().getForm(AppContext.currentUserId());
		// triggerId is optional; without it, parsed formulas are kept in the action but not
		// registered on a trigger.
		if(Strings.isNotBlank(map.get("triggerId"))){
			formTriggerBean = fb.getFormTriggerBean(Long.parseLong(map.get("triggerId")));
		}
		//读取配置情况
		List<Map<String,Object>> fillList = new ArrayList<Map<String,Object>>();
		// The list is attached before it is filled, so a blank fillBackKey still leaves an empty
		// FillInBack list.
		actionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), fillList);
		String fillBackKey = map.get("fillBackKey");
		if(!Strings.isBlank(fillBackKey)){
			String fillBackType = map.get("fillBackType");
			String fillBackValue = map.get("fillBackValue");
			// The three strings are split on "|" and paired by index, with the count taken from
			// the types; keys and values need at least as many parts. For example, types "a|b"
			// give two entries built from key parts 0 and 1 and value parts 0 and 1.
			String[] fillBackTypes = fillBackType.split("\\|");
			String[] fillBackKeys = fillBackKey.split("\\|");
			String[] fillBackValues = fillBackValue.split("\\|");
			for(int i=0;i<fillBackTypes.length;i++){
				Map<String,Object> prop = new LinkedHashMap<String,Object>();
				prop.put("type", fillBackTypes[i]);
				String key = fillBackKeys[i];
				// Removes the "#type" suffix written by getParamMap; "t.f1#x" is stored as "t.f1".
				if(key.contains("#")){
					key = key.substring(0,key.indexOf("#"));
				}
				prop.put("key", key);
				// Formula entries are parsed from their display text into a FormFormulaBean; other
				// types keep the raw string.
				if(fillBackTypes[i].equals(FormTriggerBean.FillBackType.formula.getKey())){
					FormFormulaBean formulaBean = new FormFormulaBean(fb);
					formulaBean.loadFromFormula(fillBackValues[i]);
					if(formTriggerBean != null){
						formTriggerBean.addFormula(formulaBean);
					}
					prop.put("value", formulaBean);
				}else{
					prop.put("value", fillBackValues[i]);
				}
				fillList.add(prop);
			}
		}
		actionBean.setActionManager(this);
		return actionBean;
	}

	@Override
	public Map<String, Object> getParamMap(FormTriggerActionBean bean,FormBean fb) throws BusinessException {
		Map<String,Object> actionMap = new HashMap<String,Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());
		bean.getFormTriggerBean().findAllFormulaList();
		for(Map.Entry<String, Object> enty : bean.getParam().entrySet()){
			if(FormTriggerBean.ParamType.FillInBack.getKey().equals(enty.getKey())){
				StringBuilder types = new StringBuilder();
				StringBuilder keys = new StringBuilder();
				StringBuilder values = new StringBuilder();
				List<Map<String,Object>> fillList = (List<Map<String,Object>>)enty.getValue();
				// size starts at -1 and is incremented first, so it is the current index; "|" is
				// added after every entry except the last, e.g. three types give "a|b|c".
				int size = -1;
				for(Map<String,Object> map : fillList){
					size++;
					types.append(map.get("type")).append(size<fillList.size()-1?"|":"");
					String key = (String)map.get("key");
					// A key without "#" gets "#" plus the field type, taking the field name from
					// the part after the first "." of the key; "t.f1" becomes "t.f1#" followed by
					// the type of f1.
					if(key.contains("#")){
						keys.append(key).append(size<fillList.size()-1?"|":"");
					}else{
						String fieldName = ((String)map.get("key")).split("\\.")[1];
						keys.append(key).append("#").append(fb.getFieldBeanByName(fieldName).getFieldType()).append(size<fillList.size()-1?"|":"");
					}
					// Formulas are written as their display text, which getActionFromMap parses
					// again.
					if(map.get("type").toString().equals(FormTriggerBean.FillBackType.formula.getKey())){
						FormFormulaBean formulaBean = (FormFormulaBean)map.get("value");
						values.append(formulaBean.getFormulaForDisplay()).append(size<fillList.size()-1?"|":"");
					}else{
						values.append(map.get("value")).append(size<fillList.size()-1?"|":"");
					}
				}
				actionMap.put("fillBackType",types.toString());
				actionMap.put("fillBackKey",keys.toString());
				actionMap.put("fillBackValue",values.toString());
			}else{
				// Parameters other than FillInBack are copied unchanged.
				actionMap.put(enty.getKey(), enty.getValue());
			}
		}
		return actionMap;
	}

	// Clones onto the old action's own trigger.
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean)throws CloneNotSupportedException {
		return clone(newActionBean,oldActionBean,oldActionBean.getFormTriggerBean());
	}

	@Override
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean,FormTriggerBean triggerBean) throws CloneNotSupportedException {
		// The id is kept, so the clone stays identified as the same action.
		newActionBean.setId(oldActionBean.getId());
		newActionBean.setFormTriggerBean(triggerBean);
		//获取动作里面的配置
		List<Map<String,Object>> props = (List<Map<String,Object>>)oldActionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
		
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		// If the old action has no FillInBack parameter, the clone gets none.
		if(props!=null){
			//定义新的配置信息
			List<Map<String,Object>> newProps = new ArrayList<Map<String,Object>>();
			for(Map<String,Object> propMap : props){
				// Each entry map is copied, so replacing "value" does not change the old action's
				// entry.
				Map<String,Object> map = new HashMap<String,Object>(propMap);
				//如果是公式类型的结构处理,通过formulaId检查复制的隐式公式
				if(propMap.get("type").toString().equals(FormTriggerBean.FillBackType.formula.getKey())){
					FormFormulaBean offb = (FormFormulaBean)propMap.get("value");
					FormFormulaBean ffb = null;
					try {
						// The formula is loaded from the cache by id for the target trigger's
						// form; if nothing is found or the lookup throws, it is rebuilt from the
						// display text with the same formula id.
						ffb = formCacheManager.loadFormFormulaBean(triggerBean.getFormBean(),offb.getFormulaId());
	                    if(ffb==null){
	                    	ffb = new FormFormulaBean(triggerBean.getFormBean());
	                    	ffb.setFormulaId(offb.getFormulaId());
	                    	ffb.loadFromFormula(offb.getFormulaForDisplay());
	                    }
					} catch (BusinessException e) {
						ffb = new FormFormulaBean(triggerBean.getFormBean());
						ffb.setFormulaId(offb.getFormulaId());
						ffb.loadFromFormula(offb.getFormulaForDisplay());
					}
					map.put("value", ffb);
					// The formula is registered on the target trigger as well as stored in the
					// entry.
					triggerBean.addFormula(ffb);
				}
				newProps.add(map);
			}
			newActionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), newProps);
		}
		return newActionBean;
	}

	@Override
	public String validateFormTriggerActionField(String fieldName,String newInputType,FormTriggerActionBean actionBean, FormTriggerBean triggerBean,FormBean fb) throws BusinessException {
		FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
		//获取动作里面的配置
		List<Map<String,Object>> fillList = (List<Map<String,Object>>)actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
		for(Map<String,Object> map : fillList){
			String key = String.valueOf(map.get("key"));
			// Returns "-10" when the field name occurs anywhere in an entry's key (a substring
			// test), or when a formula refers to the field by its display name in braces; "1"
			// means no entry uses the field.
			if(key.contains(fieldName)){
				return "-10";
			}
			
			String type = String.valueOf(map.get("type"));
			if(FormTriggerBean.FillBackType.formula.getKey().equals(type)){
				FormFormulaBean formulaBean = (FormFormulaBean)map.get("value");
				String formula = formulaBean.getFormulaForDisplay();
				if(formula.contains( "{"+fieldBean.getDisplay()+"}")){
					return "-10";
				}
			}
		}
		return "1";
	}

	@Override
	public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		return super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
	}

	@Override
	public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb, Map<String, Object> map) throws BusinessException {
		super.updateFormTriggerActionSet4BizRedirect(actionBean, triggerBean, fb, map);
	}

    public Long getTargetFormId(FormTriggerActionBean actionBean) {
        FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
        // An action with no trigger reports 0 as its target form id.
        if(triggerBean==null) return 0L;
        return triggerBean.getFormId();
    }

    public boolean getStandardFlag() {
        return true;
    }

}
