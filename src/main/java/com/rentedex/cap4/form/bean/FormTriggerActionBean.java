/*
 * Holds one trigger action: its id, type, name, optional relation condition, three on/off flags
 * stored as ints, and an ordered parameter map. The JSON constructor sets id, type and name, then
 * passes the map and this bean to the formApi4Cap4 service, which fills in the rest. toJsonObject
 * reverses this and asks the same service for the parameter part. When a BusinessDataBean is
 * given, ids are remapped to new ones on read and to export ids on write.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 触发器 执行动作
 */
public class FormTriggerActionBean extends BasePO {
	private static final long	serialVersionUID	= -5253576260179165969L;
	private String name;
	private String type;
	private FormTriggerConditionBean relationCondition;
	private int noMatchDataWarn;
	private int addSlaveRow;
	private int regeneration;
	
	/**
	 * Insertion-ordered by default. setParam can replace it with any map, and getParam(key) reads
	 * whichever map is current.
	 */
	private Map<String, Object> param = new LinkedHashMap<String, Object>();
	
	private FormTriggerBean formTriggerBean;
	
	private Map<String, String> relationConditionMap;
	
	public FormTriggerActionBean(FormTriggerBean formTriggerBean){
		this.formTriggerBean = formTriggerBean;
	}

	public FormTriggerActionBean(FormTriggerBean formTriggerBean, Map<String, Object> jsonMap,  BusinessDataBean businessDataBean) throws BusinessException{
		this.formTriggerBean = formTriggerBean;
		initialize(jsonMap, businessDataBean);
	}
	
	private void initialize(Map<String, Object> jsonMap, BusinessDataBean businessDataBean) throws BusinessException{
		// The id entry must be present. It is read through toString, so both numeric and string
		// ids parse.
		Long oldId = Long.valueOf(jsonMap.get("id").toString());
		
		if(businessDataBean == null){
			setId(oldId);
		}else{
			// On import the conflict entry must be a Boolean, because the cast unboxes it.
			setId(businessDataBean.genNewIdByOldId(oldId,(boolean)jsonMap.get("conflict"),false));
		}
		
		setType((String)jsonMap.get("type"));
		
		setName((String)jsonMap.get("name"));
		
		// Id, type and name are set first so the service already sees them when it fills the
		// remaining fields.
		FormApi4Cap4 formApi4Cap4 =(FormApi4Cap4)AppContext.getBean("formApi4Cap4");
		formApi4Cap4.initializeActionBean(jsonMap, businessDataBean, this);
	}

	Map<String, Object> toJsonObject(BusinessDataBean businessDataBean, boolean forRecord) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		if(businessDataBean == null){
			jsonMap.put("id", getId());
		}else{
			jsonMap.put("id", businessDataBean.getRealId4Export(getId()));
		}

		jsonMap.put("type", getType());
        jsonMap.put("name", getName());
        
        if(getRelationCondition() != null) {
			jsonMap.put("relationCondition", getRelationCondition().toJsonObject(businessDataBean, forRecord));
        }
        
		// The three flags are written as raw ints under the ActionParam keys. The service output
		// is copied into a separate map stored under param.
		jsonMap.put(FormTriggerBean.ActionParam.NoMatchDataWarn.getKey(), isNoMatchDataWarn());
		jsonMap.put(FormTriggerBean.ActionParam.AddSlaveRow.getKey(), getAddSlaveRow());
		jsonMap.put(FormTriggerBean.ActionParam.Regeneration.getKey(), getRegeneration());
		Map<String, Object> paramJsonMap = new HashMap<String, Object>();
		FormApi4Cap4 formApi4Cap4 =(FormApi4Cap4)AppContext.getBean("formApi4Cap4");
		paramJsonMap.putAll(formApi4Cap4.toJsonObject2ActionBean(this, businessDataBean, forRecord));
		jsonMap.put("param", paramJsonMap);
		
		return jsonMap;
	}
	
	public void addParam(String key, Object value){
		param.put(key, value);
	}
	
	public Object getParam(String key){
		return param.get(key);
	}
	
	/**
	 * Only the value 1 counts as on; 0 or any other number is off.
	 */
	public boolean needNoDataWarn() {
		return noMatchDataWarn == 1;
	}

	public boolean needAddSlaveRow() {
		return addSlaveRow == 1;
	}

	public boolean needRegeneration() {
		return regeneration == 1;
	}
	
	public boolean isWithHolding(){
		// Relies on the copy from getWithHoldingFields, which is empty when the WithHoldingFields
		// param is absent.
		return Strings.isNotEmpty(getWithHoldingFields());
	}
	
	@SuppressWarnings("unchecked")
	public List<SimpleObjectBean> getWithHoldingFields(){
		// Returns a new list on each call, so changes to it do not reach the param map. The stored
		// value must be a List of SimpleObjectBean.
		List<SimpleObjectBean> withHoldingFields = new ArrayList<SimpleObjectBean>();
		if(getParam(FormTriggerBean.ActionParam.WithHoldingFields.getKey()) != null){
			withHoldingFields.addAll((List<SimpleObjectBean>)getParam(FormTriggerBean.ActionParam.WithHoldingFields.getKey()));
		}
		return withHoldingFields;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FormTriggerConditionBean getRelationCondition() {
		return relationCondition;
	}

	public void setRelationCondition(FormTriggerConditionBean relationCondition) {
		this.relationCondition = relationCondition;
	}

	public int isNoMatchDataWarn() {
		return noMatchDataWarn;
	}

	public void setNoMatchDataWarn(int noMatchDataWarn) {
		this.noMatchDataWarn = noMatchDataWarn;
	}

	public int getAddSlaveRow() {
		return addSlaveRow;
	}

	public void setAddSlaveRow(int addSlaveRow) {
		this.addSlaveRow = addSlaveRow;
	}

	public int getRegeneration() {
		return regeneration;
	}

	public void setRegeneration(int regeneration) {
		this.regeneration = regeneration;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public FormTriggerBean getFormTriggerBean() {
		return formTriggerBean;
	}

	public Map<String, String> getRelationConditionMap() {
		return relationConditionMap;
	}

	public void setRelationConditionMap(Map<String, String> relationConditionMap) {
		this.relationConditionMap = relationConditionMap;
	}
}
