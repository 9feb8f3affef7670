/*
 * Holds a trigger condition: id, type, timing strings, a condition formula reference and a string
 * parameter map, tied to the owning FormTriggerBean. The JSON constructor sets the owner before
 * calling initialize, because loading the formula reads the owner's source form id and registers
 * the loaded formula on the owner. toJsonObject writes the same keys back. With forRecord it also
 * adds the formula XML, which initialize can later parse instead of loading the formula by id.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class FormTriggerConditionBean extends BasePO {
	private static final long			serialVersionUID	= -7398157188426095983L;

	private String type;
	private String timeFrequency;
	private String triggerTime;
	private String conditionFormulaId;
	private FormFormulaBean conditionFormula;
	
	private Map<String, String> param;
	
	private FormTriggerBean formTriggerBean;
	
	public FormTriggerConditionBean(FormTriggerBean formTriggerBean){
		this.formTriggerBean = formTriggerBean;
	}

	public FormTriggerConditionBean(FormTriggerBean formTriggerBean, Map<String, Object> map,  BusinessDataBean businessDataBean) throws BusinessException{
		this.formTriggerBean = formTriggerBean;
		initialize(map, businessDataBean);
	}
	
	@SuppressWarnings("unchecked")
	private void initialize(Map<String, Object> map, BusinessDataBean businessDataBean) throws BusinessException{
		// Without a BusinessDataBean the stored id is kept. With one, the id and formula id are
		// remapped and no formula is loaded.
		if(businessDataBean == null){
			setId(Long.valueOf(map.get("id").toString()));
		}else{
			Long oldId = Long.valueOf(map.get("id").toString());
			Long newId = businessDataBean.genNewIdByOldId(oldId);
			setId(newId);
		}
		
		setType((String)map.get("type"));
		
		if(map.get("conditionFormulaId") != null){
			if(businessDataBean == null){
				setConditionFormulaId((String)map.get("conditionFormulaId"));
				FormApi4Cap4 formApi4Cap4 =(FormApi4Cap4)AppContext.getBean("formApi4Cap4");
                FormBean sourceForm = formApi4Cap4.getForm(formTriggerBean.getSourceFormId());
				try{
					FormFormulaBean conditionFormula = null;
					Object obj = map.get("conditionFormulaStr");
					// With no embedded XML the formula is loaded by its id. Otherwise it is
					// rebuilt from the conditionFormulaStr XML that toJsonObject writes when
					// forRecord is true.
					if(obj == null){
						conditionFormula = formApi4Cap4.loadFormFormulaBean(sourceForm, Long.valueOf(this.getConditionFormulaId()));
					}else{
						String formulaStr = String.valueOf(obj);
						conditionFormula = new FormFormulaBean(sourceForm);
						conditionFormula.setFormulaId(Long.valueOf(this.getConditionFormulaId()));

						// External general entities, external parameter entities and external DTD
						// loading are switched off before the string is parsed.
						SAXReader reader = new SAXReader();
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						Document doc = reader.read(new StringReader(formulaStr));
						conditionFormula.loadFromXml(sourceForm, doc.getRootElement());
					}
					// A null result from loadFormFormulaBean leaves conditionFormula unset and
					// adds nothing to the trigger.
					if(conditionFormula != null){
						setConditionFormula(conditionFormula);
						formTriggerBean.addFormula(conditionFormula);
					}
				}catch(Exception e){
					throw new BusinessException(e);
				}
			}else{
				setConditionFormulaId(businessDataBean.getNewIdByOldId(Long.valueOf(map.get("conditionFormulaId").toString())).toString());
			}
		}else{
			// A missing formula id becomes an empty string, which toJsonObject treats as blank and
			// writes without remapping.
			setConditionFormulaId("");
		}

		// Missing timing values become empty strings rather than null.
		setTimeFrequency(map.get("timeFrequency")==null?"":(String)map.get("timeFrequency"));

		setTriggerTime(map.get("triggerTime")==null?"":(String)map.get("triggerTime"));
		
		// The cast is unchecked. A non-Map value fails here with ClassCastException, and a missing
		// one leaves param null.
		setParam((Map<String, String>)map.get("param"));
	}
	
	Map<String, Object> toJsonObject(boolean forRecord){
		return toJsonObject(null, forRecord);
	}

	Map<String, Object> toJsonObject(BusinessDataBean businessDataBean, boolean forRecord) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		// The id is written as held, without export remapping, unlike the formula id below.
		jsonMap.put("id", getId());

		jsonMap.put("type", getType());
		
		if(businessDataBean != null && !Strings.isBlank(getConditionFormulaId())){
			jsonMap.put("conditionFormulaId", businessDataBean.getRealId4Export(Long.valueOf(getConditionFormulaId())));
		}else{
			jsonMap.put("conditionFormulaId", getConditionFormulaId());
		}
		// The XML is written only for records and only when a formula object exists. On the import
		// path conditionFormula stays null, so none is written.
		if(forRecord && conditionFormula!=null){
	        jsonMap.put("conditionFormulaStr", conditionFormula.getXmlString(0));
		}
        // type must be non-null here. Timing fields are written only for the date condition type.
        if(getType().equals(FormTriggerBean.ConditionType.date.getKey())){
        	jsonMap.put("timeFrequency", getTimeFrequency());
        	jsonMap.put("triggerTime", getTriggerTime());
        }
        
        jsonMap.put("param", getParam());
        
		return jsonMap;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeFrequency() {
		return timeFrequency;
	}

	public void setTimeFrequency(String timeFrequency) {
		this.timeFrequency = timeFrequency;
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}

	public String getConditionFormulaId() {
		return conditionFormulaId;
	}

	public void setConditionFormulaId(String conditionFormulaId) {
		this.conditionFormulaId = conditionFormulaId;
	}

	public FormFormulaBean getConditionFormula() {
		return conditionFormula;
	}

	public void setConditionFormula(FormFormulaBean conditionFormula) {
		this.conditionFormula = conditionFormula;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}

	public FormTriggerBean getFormTriggerBean() {
		return formTriggerBean;
	}
}
