/*
 * Models one form authorization: per-field access settings keyed by field name, per-table
 * add/delete flags, raw event XML fragments, bound operation events and DEE tasks. A base auth has
 * parentId 0 and owns child condition auths, kept active in auths and removed ones in
 * deleteHighAuths. When advanceAuthType is 1, each field can instead carry its own list of
 * conditional field auths in fieldConditionAuths. At runtime, getRightFormAuthViewBean and
 * getFormAuthorizationField build a condition formula through FormulaUtil and evaluate it against
 * a form data map to pick the matching child or field auth. The same tree is serialized to JSON,
 * to two XML forms and to redirect-validation data, and it can be deep-cloned with or without a
 * FormBean.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldAccessType;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The id and extra attributes used throughout come from BasePO, since this class only declares the
 * fields below.
 */
public class FormAuthViewBean extends BasePO  {

    private static final long serialVersionUID = 5173908699787183485L;

	private static final Logger LOGGER = Logger.getLogger(FormAuthViewBean.class);
	
	/**
	 * PC view id; getViewBean resolves it through the FormBean only for a base auth, because child
	 * auths delegate to their parent.
	 */
	private long formViewId;
	
	/**
	 * Zero means no separate phone view, which is what isSettedPhoneView tests and what makes
	 * getViewBean fall back to the PC view.
	 */
	private long phoneViewId;  //手机视图id
	
	private String name;
	
	private String fileName;
	
	/**
	 * Key resolved through Enums.FormAuthorizationType.getEnumByKey when default access is
	 * assigned, choosing the add, update or show branch.
	 */
	private String type;
	
	/**
	 * LinkedHashMap, so JSON and XML output lists fields in the order they were added; adding the
	 * same name again replaces the earlier entry.
	 */
	private Map<String, FormAuthViewFieldBean> fields = new LinkedHashMap<String, FormAuthViewFieldBean>();
	
	/**
	 * Field name to its conditional field auths; field resolution and XML output use it only when
	 * advanceAuthType is 1, while default propagation and the required-field check read it in any
	 * mode.
	 */
	private Map<String,List<FormAuthViewFieldBean>> fieldConditionAuths = new LinkedHashMap<String,List<FormAuthViewFieldBean>>();
	
	/**
	 * Table name to its add/delete permission, also in insertion order.
	 */
	private Map<String, FormAuthorizationTableBean> tables = new LinkedHashMap<String, FormAuthorizationTableBean>();
	
	/**
	 * Raw XML fragment appended unchanged inside ViewBind by toXML4Resource; submitEvent is
	 * appended unchanged right after ViewBind.
	 */
	private String event;
	
	private String submitEvent;
	
	/**
	 * Condition of a child auth; its formula is what selects this child at runtime and what
	 * redirect validation checks.
	 */
	private FormConditionActionBean formConditionActionBean;
	
	/**
	 * Active child condition auths keyed by id; only a base auth evaluates or writes them.
	 */
	private Map<Long,FormAuthViewBean> auths = new LinkedHashMap<Long,FormAuthViewBean>();
	
	/**
	 * Removed child auths, still written to resource XML so the removal is recorded with
	 * delete="true".
	 */
	private Map<Long,FormAuthViewBean> deleteHighAuths = new LinkedHashMap<Long,FormAuthViewBean>();
	
	private List<Operation_BindEvent> bindEventList = new ArrayList<Operation_BindEvent>();
	
	private List<InfoPath_DeeTask> deeTakEventList = new ArrayList<InfoPath_DeeTask>();
	
	/**
	 * Zero marks a base auth; comparisons such as parentId == 0L unbox it, so it must not be null.
	 */
	private Long parentId;
	
	/**
	 * Can also become true through the FORM_AUTH_DELETE_FLAG extra attribute, see isDelete().
	 */
	private boolean isDelete = false;
	
	private boolean defaultAuth = false;
	
	private boolean containInitNull = false;
	
	/**
	 * Default -1 behaves like 0 for isApartSetAuth; only 1 switches to per-field conditional
	 * auths.
	 */
	private int advanceAuthType = -1; //0 集中设置 1 分开设置
	
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	/**
	 * New instances start as base auths until setParentId gives them a parent.
	 */
	public FormAuthViewBean() {
		this.parentId = 0L;
	}
	
	/**
	 * conditionId is -1 when there is no condition bean; the nested lists carry fields, tables and
	 * active children only, so deleted children, per-field conditional auths and bound events are
	 * not part of the JSON.
	 */
	@Override
	public String toJSON()  {
        DataContainer dc = new DataContainer();
        dc.add("id",id);
        dc.add("formViewId", formViewId);
        dc.add("phoneViewId", phoneViewId);
        dc.add("name", name);
        dc.add("fileName", fileName);
        dc.add("type",type);
        dc.add("event",event);
        dc.add("submitEvent",submitEvent);
        dc.add("conditionId", formConditionActionBean  == null  ? -1:formConditionActionBean.getConditionId() );
        dc.add("parentId", parentId);
        dc.add("advanceAuthType", advanceAuthType);
        
        dc.add("formAuthorizationFields", this.getFormAuthorizationFieldList());
        dc.add("formAuthorizationTables", this.getFormAuthorizationTableList());
        dc.add("conditionFormAuthViews", this.getConditionFormAuthViewBeanList());
        return dc.getJson();
	}
	
    /**
     * 把FormAuthViewBean转换为重定向需要的json
     * 
     * @return
     * @throws BusinessException 
     */
    public String convertFormAuthViewBean2RedirectJSON() throws BusinessException {
        // A base auth without children produces an empty map. A base auth with children nests each
        // child's result as an already-encoded JSON string in highAuth. A child auth produces its
        // id and formula and so needs a non-null condition bean.
        Map<String,Object> json = new HashMap<String,Object>();
        if (this.parentId == 0L) {
            if (!this.auths.isEmpty()) {
                json.put("authId", this.id.toString());
                json.put("name", this.getName());
                List<String> highAuth = new ArrayList<String>();
                for (Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
                    
                    highAuth.add(et.getValue().convertFormAuthViewBean2RedirectJSON());
                }
                json.put("highAuth", highAuth);
            } 
        }else{
            json.put("authId", this.id.toString());
            json.put("formula", this.getFormConditionActionBean().getConditionFormula());
        }
        return JSONUtil.toJSONString(json);
        
    }
    
    /**
     * 把FormAuthViewBean转换为重定向需要的数据
     * 
     * @param viewId 视图Id
     * @param viewName 视图名称
     * @return
     * @throws BusinessException
     */
    public List<FormValidateResultBean> convertFormAuthViewBean2Redirect(Long viewId, String viewName)
            throws BusinessException {
        // Only a base auth yields entries. Each formula validation result of each child becomes
        // one entry whose third reference is the child id. Each bound operation event becomes one
        // entry with third reference DEE_HIGHT, the marker updateRedirectFormAuthViewBean checks
        // for. A child auth returns an empty list.
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();

        if (this.parentId == 0L) {
            Long authId = this.id;
            String authName = this.getName();
            FormValidateResultBean validateBean = null;
            if (!this.auths.isEmpty()) {
                List<FormulaValidateResultBean> highAuthValidateList = null;
                for (Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
                    Long highAuthId = et.getValue().getId();
                    highAuthValidateList = et.getValue().getFormConditionActionBean().getConditionFormulaBean()
                            .validateFormula4BizRedirect();
                    for (FormulaValidateResultBean resultBean : highAuthValidateList) {
                        validateBean = new FormValidateResultBean();
                        validateBean.setResultBean(resultBean);
                        validateBean.setLocation4System(authId.toString());
                        validateBean.setLocation4Show(viewName + "--" + authName + "--高级设置");
                        validateBean.setFirstReference(viewId.toString());
                        validateBean.setSecondReference(authId.toString());
                        validateBean.setThirdReference(highAuthId.toString());
                        validateBeanList.add(validateBean);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(this.getOperationBindEvent())) {
                for (Operation_BindEvent bindEvent : this.getOperationBindEvent()) {
                    validateBean = new FormValidateResultBean();
                    validateBean.setValue4Show(bindEvent.getName());
                    validateBean.setAllowClear(Boolean.valueOf(true));
                    validateBean.setNeedRedirect(Boolean.valueOf(true));
                    validateBean.setAllowRedirect(Boolean.valueOf(false));
                    validateBean.setLocation4System(authId.toString());
                    validateBean.setLocation4Show(viewName + "--" + authName + "--开发高级");
                    validateBean.setFirstReference(viewId.toString());
                    validateBean.setSecondReference(authId.toString());
                    validateBean.setThirdReference("DEE_HIGHT");
                    validateBeanList.add(validateBean);
                }
            }
        }
        return validateBeanList;
    }
    
    /**
     * 根据重定向map信息更新FormAuthViewBean的值
     * 
     * @param map
     */
    public void updateRedirectFormAuthViewBean(Map<String, Object> map, FormBean formBean) {

        // Every map value read here must be non-null because toString is called on it; a DEE_HIGHT
        // reference clears both the operation event and DEE task lists.
        String thirdReference = map.get("thirdReference").toString();
        if ("DEE_HIGHT".equals(thirdReference)) {
            this.setDeeEvent(new ArrayList<InfoPath_DeeTask>());
            this.setOperationEvent(new ArrayList<Operation_BindEvent>());
        } else if (!StringUtils.isNotBlank(map.get("value4Show").toString()) || !StringUtils.isBlank(map.get("newValue").toString())) {
            // Reached when value4Show is blank or newValue is non-blank; for example, value4Show
            // "a" with newValue "" changes nothing. The child named by thirdReference gets its
            // formula updated, the display formula is re-read, and a fresh IF-logic condition bean
            // is built from it through the FormBean.
            this.getAuths().get(Long.valueOf(thirdReference)).getFormConditionActionBean().getConditionFormulaBean()
                    .updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
            String formula = this.getAuths().get(Long.valueOf(thirdReference)).getFormConditionActionBean()
                    .getConditionFormulaBean().getFormulaForDisplay();
            this.getAuths().get(Long.valueOf(thirdReference)).setFormConditionActionBean(
                    formBean.getFormConditionActionBean(null, formula, Long.valueOf(thirdReference) + "",
                            Enums.FormulaConditionType.FORM_AUTHORITY.getKey(), null, 0,
                            Enums.FormulaConditionLogic.IF.getText()));
        }
    }
    
    /**
     * A child auth looks up its parent in the FormBean and recurses, so the answer always comes
     * from the base auth. For a phone request, the phone view is tried first, then the view
     * related to the PC view, and finally the PC view itself; that fallback expects the PC view to
     * exist.
     */
    public FormViewBean getViewBean(FormBean formBean,boolean phoneView )
    {
        FormViewBean result = null;
        if(parentId == 0L){
            if(phoneView){
                result = formBean.getFormView(phoneViewId);
                if(result == null){ //still use pc view
                    FormViewBean formViewBean = getViewBean(formBean,false);
                    result = formBean.getFormView(formViewBean.getRelViewId());
                    if(result == null){
                        result = formViewBean;
                    }
                }
            }
            else{
                result = formBean.getFormView(formViewId);
            }
        }
        else{
            result = formBean.getAuthViewBeanById(parentId).getViewBean(formBean,phoneView);
        }
        return result;
    }

    /**
     * 是否设置了单独手机视图
     * @return
     */
    public boolean isSettedPhoneView()
    {
        // Any non-zero phoneViewId, including a negative one, counts as set.
        if(phoneViewId != 0 ){
            return true;
        }
        return false;
    }
    
	public long getFormViewId() {
		return formViewId;
	}

	public void setFormViewId(long formViewId) {
		this.formViewId = formViewId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getSubmitEvent() {
		return submitEvent;
	}
	
	/**
	 * The flag is sticky: once a non-blank FORM_AUTH_DELETE_FLAG extra attribute is seen, isDelete
	 * stays true even if the attribute is later removed, and XML output and
	 * addConditonFormAuthViewBean both call this.
	 */
	public boolean isDelete() {
		String delete_flag = (String) this.getExtraAttr("FORM_AUTH_DELETE_FLAG");
		if(Strings.isNotBlank(delete_flag)) {
			isDelete = true;
		}
		return isDelete;
	}
	
	/**
	 * A field counts when it is not nullable and is not a line-number field. Otherwise, its
	 * conditional field auths are checked without the line-number exclusion. The inner break only
	 * leaves the inner loop, so the check at the end of each pass exits the outer loop. If no
	 * field of this auth matches, each active child is checked recursively; deleted children are
	 * ignored.
	 */
	public boolean hasNotNullableField(){
	    boolean result = false;
	    
	    for (FormAuthViewFieldBean fvfb:fields.values()) {
	        FormFieldBean thisFormFieldBean = fvfb.getFormFieldBean();
	        boolean isLineNumber = false;
	        if (thisFormFieldBean != null 
	                && FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()) {
	            isLineNumber = true;
	        }
	        if (fvfb.isNotNullable() && !isLineNumber) {
                result = true;
                break;
	        }else{
	            List<FormAuthViewFieldBean> tempSubAuths = fieldConditionAuths.get(fvfb.getFieldName());
	            if (tempSubAuths != null) {
                    for (FormAuthViewFieldBean a : tempSubAuths) {
                        if (a.isNotNullable()) {
                            result = true;
                            break;
                        }    
                    }
                }
	        }
	        if (result) {
	            break;
            }
	    }
	    
	    if (!result) {
	        for (FormAuthViewBean favb : auths.values()) {
	            if (favb.hasNotNullableField()) {
	                result = true;
	                break;
	            }
	        }
	    }
	    
	    return result;
	}

	public void setSubmitEvent(String submitEvent) {
		this.submitEvent = submitEvent;
	}

	public FormConditionActionBean getFormConditionActionBean() {
		return formConditionActionBean;
	}

	public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
		this.formConditionActionBean = formConditionActionBean;
	}	

	/**
	 * Replaces any existing entry for the same field name.
	 */
	public void addFormAuthorizationField(String fieldName,FormAuthViewFieldBean formAuthorizationFieldBean) {
		fields.put(fieldName,formAuthorizationFieldBean);
		
	}
	
	/**
	 * Passing a null data map always gives the plain field auth, with no condition evaluation.
	 */
	public FormAuthViewFieldBean getFormAuthorizationField(String fieldName){
	    return getFormAuthorizationField(fieldName, null);
	}
	
	public Map<String, FormAuthViewFieldBean> getFields() {
		return fields;
	}
	
	/**
	 * Conditions are evaluated only in per-field mode, with a data map, outside view state 4, and
	 * when the field has conditional auths. The formula built from their conditions must return a
	 * value equal to one of their Long ids to pick that auth, which is then adjusted for the view
	 * state. No match, or any exception during evaluation, falls back to the plain field auth; a
	 * missing view-state entry counts as -1.
	 */
	public FormAuthViewFieldBean getFormAuthorizationField(String fieldName,Map<String, Object> dataMap){
	    if(!isApartSetAuth() || dataMap == null){
	        return fields.get(fieldName);
	    }
        int viewState = dataMap.get("Rentedex_Form_ViewState") == null ? -1 : Integer.parseInt(dataMap.get("Rentedex_Form_ViewState").toString());
        if (viewState == 4) {
            return fields.get(fieldName);
        }
	    List<FormAuthViewFieldBean> subFieldAuthList = this.fieldConditionAuths.get(fieldName);
	    Map<Long, FormAuthViewFieldBean> subMap = new HashMap<Long, FormAuthViewFieldBean>();
	    if (subFieldAuthList == null || subFieldAuthList.isEmpty() ) {
            return fields.get(fieldName);
        }
	    List<FormConditionActionBean> fcabList = new ArrayList<FormConditionActionBean>();
        for (FormAuthViewFieldBean favfb : subFieldAuthList) {
            fcabList.add(favfb.getFormConditionActionBean());
            subMap.put(favfb.getId(), favfb);
        }
        try {
            Object value = FormulaUtil.doResult(FormulaUtil.getConditionFormulaStr(fcabList), (dataMap));
            return subMap.get(value) == null ? fields.get(fieldName) : getFormFieldAuthByViewState(subMap.get(value),viewState);
        } catch (Exception e) {
            LOGGER.error("高级字段权限获取出错[viewId:" + this.getId() + " fieldName:" + fieldName + " error:" + e.getLocalizedMessage() + "]");
            return fields.get(fieldName);
        }
	}
	
	/**
	 * Returns a new list in insertion order, so changes to the list do not alter the map.
	 */
	public List<FormAuthViewFieldBean> getFormAuthorizationFieldList(){
		List<FormAuthViewFieldBean> list = new ArrayList<FormAuthViewFieldBean>();
		
		Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
			FormAuthViewFieldBean bean = entry.getValue();
			list.add(bean);
		}
			
		return list;
	}
	
	/**
	 * Replaces any earlier permission for the same table name.
	 */
	public void addFormAuthorizationTable(String tableName,boolean allowAdd,boolean allowDelete) {
		tables.put(tableName,new FormAuthorizationTableBean(tableName,allowAdd,allowDelete));		
	}
	
	/**
	 * A table without an entry gets false, so adding rows needs an explicit permission;
	 * allowDelete follows the same rule.
	 */
	public boolean allowAdd(String tableName) {
		FormAuthorizationTableBean tableAuth = tables.get(tableName);
		if(tableAuth != null) {
			return tableAuth.allowAdd;
		}
		return false;
	}
	
	public boolean allowDelete(String tableName) {
		FormAuthorizationTableBean tableAuth = tables.get(tableName);
		if(tableAuth != null) {
			return tableAuth.allowDelete;
		}
		return false;
	}
	
	public FormAuthorizationTableBean getFormAuthorizationTableBeanByTableName(String tableName){
	    return tables.get(tableName);
	}
	
	/**
	 * New list in insertion order, like the field list.
	 */
	public List<FormAuthorizationTableBean> getFormAuthorizationTableList(){
		List<FormAuthorizationTableBean> list = new ArrayList<FormAuthorizationTableBean>();
		
		Iterator<Map.Entry<String, FormAuthorizationTableBean>> iter = tables.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, FormAuthorizationTableBean> entry = iter.next();
			FormAuthorizationTableBean bean = entry.getValue();
			list.add(bean);
		}
			
		return list;
	}
	
	/**
	 * Routing uses isDelete(), so a child flagged through its extra attribute lands in
	 * deleteHighAuths, not auths.
	 */
	public void addConditonFormAuthViewBean(Long id,FormAuthViewBean formAuthViewBean) {
		
		if(formAuthViewBean.isDelete()){
			deleteHighAuths.put(id,formAuthViewBean);
		}else{
			auths.put(id,formAuthViewBean);
		}	
		
	}
	
	/**
	 * Active children are searched first, then deleted ones; null only if the id is in neither
	 * map.
	 */
	public FormAuthViewBean getConditonFormAuthViewBean(Long id) {
		FormAuthViewBean temp = auths.get(id);
		if(temp == null){
			temp = deleteHighAuths.get(id);
		}
		return temp;		
	}
	
	/**
	 * Only active children are listed; deleted ones stay reachable through
	 * getConditonFormAuthViewBean.
	 */
	public List<FormAuthViewBean> getConditionFormAuthViewBeanList() {		
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		
		Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Long, FormAuthViewBean> entry = iter.next();
			FormAuthViewBean bean = entry.getValue();
			list.add(bean);
		}
			
		return list;
	}
	
	/**
	 * In per-field mode, every conditional field auth's condition is collected, flattened in map
	 * and list order, and child auths are ignored. Otherwise, each active child contributes its
	 * condition in insertion order. getRightFormAuthViewBean builds its formula from this list.
	 */
	public List<FormConditionActionBean> getFormConditionActionBeanList(){
		List<FormConditionActionBean> list = new ArrayList<FormConditionActionBean>();
		if(isApartSetAuth()) {
		    Iterator<Map.Entry<String, List<FormAuthViewFieldBean>>> fieldIter = fieldConditionAuths.entrySet().iterator();
		    while(fieldIter.hasNext()){
		        Map.Entry<String, List<FormAuthViewFieldBean>> entry =  fieldIter.next();
		        List<FormAuthViewFieldBean> fieldList = entry.getValue();
		        if(fieldList != null && fieldList.size() > 0) {
		            for(FormAuthViewFieldBean favfb : fieldList) {
		                 list.add(favfb.getFormConditionActionBean());
		            }
		        }
		    } 
		    return list;
		}
		Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Long, FormAuthViewBean> entry = iter.next();
			FormAuthViewBean bean = entry.getValue();
			list.add(bean.getFormConditionActionBean());
		}
			
		return list;
	}
	
	/**
	 * Writes one self-closing Operation element with no field, table or child content; only name
	 * goes through Java2XMLStr, and the delete attribute comes from isDelete(), which may set the
	 * flag.
	 */
	public String toXML4AppMain(int aSpace) throws BusinessException{
		StringBuilder str = new StringBuilder();
		str.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace));
		str.append("<Operation ");		
		str.append("id=\"" + this.id + "\" ");
		str.append("name=\"" + (this.name==null?"":com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(this.name)) + "\" ");
		str.append("filename=\"" + (this.fileName==null?"":this.fileName) + "\" ");
		str.append("type=\"" + (this.type==null?"":this.type) + "\" ");
		str.append("defaultAuth=\"" + isDefaultAuth() + "\" ");
		str.append("delete=\"" + isDelete() + "\" ");
		
		str.append("phoneviewid=\"" + getPhoneViewId() +"\" ");
		str.append("/>\r\n");
		
		return str.toString();
	}
	
	
	/**
	 * Field default-value entries are gathered in sbOninit rather than written in place, and are
	 * later emitted inside ViewBind ahead of the event fragment. For example, three fields of
	 * which two have a default value type give one OnInit wrapper holding two entries. With no
	 * such field, no OnInit element is written at all.
	 */
	public String toXML4Resource(int aSpace,FormBean formBean) throws BusinessException{
		StringBuilder sb = new StringBuilder("");
		StringBuilder sbOninit = new StringBuilder("");
		// 基础权限输出xml头和Operations根节点，高级权限只输出自身的Operation节点
		if(this.parentId == 0){
			String xmlhead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\t";
			sb.append(xmlhead);
			sb.append("<Operations>\r\n");
		}
		
		sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+2));
		sb.append("<Operation id=\"" + this.id + "\" ")
		.append("delete" + "=\"" + this.isDelete() + "\" ")
		.append("parentId" + "=\"" + this.parentId+"\" ")
		.append("advanceAuthType" + "=\""+this.advanceAuthType+"\">\r\n");
        
		sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+4)).append("<FieldList>\r\n");
		List<FormAuthViewFieldBean> authorizationFieldList = getFormAuthorizationFieldList();
		if (authorizationFieldList != null) {
            int onInitCount = 0;
            // onInitCount only guards the single opening tag; it stays at 1 however many default
            // values follow.
            for(FormAuthViewFieldBean fieldAuthorization : authorizationFieldList){
                if(fieldAuthorization.getDefaultValueType() != null){ //默认值设置
                    if (0 == onInitCount) {
                        sbOninit.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+4));
                        sbOninit.append("<OnInit>\r\n");
                        onInitCount++;
                    }
                    sbOninit.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+6));
                    sbOninit.append(fieldAuthorization.toXML4ResourceOnInit(aSpace+6));
                }
                
                // In per-field mode each field is written with its conditional auths from
                // fieldConditionAuths and the base indent aSpace; otherwise it is written at
                // aSpace+4 without them.
                if(isApartSetAuth()){
                    sb.append(fieldAuthorization.toAuthConditionXML4Resource(aSpace, formBean.getFieldBeanByName(fieldAuthorization.getFieldName()),
                            getConditionFieldAuthList(fieldAuthorization.getFieldName())));  //字段上的高级权限
                    continue;
                }
                sb.append(fieldAuthorization.toXML4Resource(aSpace+4,formBean.getFieldBeanByName(fieldAuthorization.getFieldName())));
            }
            
            if (onInitCount > 0) {
                sbOninit.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+4));
                sbOninit.append("</OnInit>\r\n");
            } 
        }
        sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+2));
		sb.append("</FieldList>\r\n");
		sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+2));
		sb.append("<ViewBind>\r\n");
        sb.append(sbOninit);
		sb.append((this.event==null?"":this.event));
        sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+2));
		sb.append("</ViewBind>\r\n");
		// Written only when present; the tables, bound events and DEE tasks that follow are also
		// skipped when empty.
		if(this.submitEvent != null)
			sb.append(this.submitEvent + "\r\t");
		
		if(tables != null){
			Iterator<Map.Entry<String, FormAuthorizationTableBean>> iter = tables.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, FormAuthorizationTableBean> entry = iter.next();
				FormAuthorizationTableBean tableObje = entry.getValue();
				sb.append(tableObje.toXML4Resource(aSpace+2));
			}
		}
		if(CollectionUtils.isNotEmpty(bindEventList)){
			sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + "<EventBindList> \r\n");	//绑定事件集合
			for(Operation_BindEvent formAuthViewFieldBean : bindEventList){				
				sb.append(formAuthViewFieldBean.createBindEventXml());
			}
			sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) +"</EventBindList> \r\n");
		}
		if(CollectionUtils.isNotEmpty(deeTakEventList)){
			sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + "<DeeTaskList> \r\n");	//DEE任务集合
			for(InfoPath_DeeTask deeTask : deeTakEventList){				
				sb.append(deeTask.getXmlString(aSpace));
			}
			sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) +"</DeeTaskList> \r\n");
		}
		sb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace+2));
		sb.append("</Operation>\r\n");
		
		// 递归生成一遍
		if(this.parentId == 0){
			if(auths != null){
				Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Long, FormAuthViewBean> entry = iter.next();
					FormAuthViewBean favb = entry.getValue();
					sb.append(favb.toXML4Resource(aSpace,formBean));
				}
			}
			
			if(deleteHighAuths != null){
				Iterator<Map.Entry<Long, FormAuthViewBean>> iter = deleteHighAuths.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Long, FormAuthViewBean> entry = iter.next();
					FormAuthViewBean favb = entry.getValue();
					// Sets the field directly, so every entry in deleteHighAuths is written with
					// delete="true" whatever its own flag or extra attribute says, and the child
					// keeps that flag afterwards.
					favb.isDelete = true;
					sb.append(favb.toXML4Resource(aSpace,formBean));
				}
			}
			sb.append("</Operations>\r\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * True as soon as one field's access is neither hide nor browse, compared case-insensitively;
	 * every field auth must have a non-null access, and children are not consulted.
	 */
	public boolean hasCanEditField() {
		boolean result = false;
		for(Map.Entry<String,FormAuthViewFieldBean> entry : fields.entrySet()){
			FormAuthViewFieldBean auth = entry.getValue();

			if(!auth.getAccess().equalsIgnoreCase(Enums.FieldAccessType.hide.getKey()) && !auth.getAccess().equalsIgnoreCase(Enums.FieldAccessType.browse.getKey())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Fields, child auths, deleted child auths, per-field conditional auths and the condition bean
	 * are cloned entry by entry. Table permissions are rebuilt from their name and two flags. The
	 * bound operation event and DEE task lists are not reassigned here, unlike clone(FormBean),
	 * which copies them into new lists.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
		cloneBean.fields = new LinkedHashMap<String, FormAuthViewFieldBean>();
		cloneBean.tables = new LinkedHashMap<String, FormAuthorizationTableBean>();
		cloneBean.setId(this.id);
		for(Map.Entry<String,FormAuthViewFieldBean> entry : fields.entrySet()){
			cloneBean.addFormAuthorizationField(entry.getKey(), (FormAuthViewFieldBean)entry.getValue().clone());
		}
		
		for(Map.Entry<String,FormAuthorizationTableBean> entry : tables.entrySet()){
			FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
			cloneBean.addFormAuthorizationTable(entry.getKey(), formAuthorizationTableBean.isAllowAdd(), formAuthorizationTableBean.isAllowDelete());
		}
		
		Map<Long,FormAuthViewBean> auths = new LinkedHashMap<Long,FormAuthViewBean>();
		for (Map.Entry<Long, FormAuthViewBean> et:this.auths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean)et.getValue().clone());
		}
		cloneBean.setAuths(auths);
		
		auths = new LinkedHashMap<Long,FormAuthViewBean>();
		for (Map.Entry<Long, FormAuthViewBean> et:this.deleteHighAuths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean)et.getValue().clone());
		}
		// setAuths was given a map of the same size as the original, so it does not move anything
		// into deleteHighAuths before that map is replaced on the next lines.
		cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap());
		
		cloneBean.deleteHighAuths = auths;
		if(this.formConditionActionBean != null) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) this.formConditionActionBean.clone());
		}
		return cloneBean;
	}
	
	/**
	 * Same deep copy as clone(), but each nested clone receives the FormBean. The event lists are
	 * copied into new ArrayLists whose elements are shared with the original.
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException {
		FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
		cloneBean.fields = new LinkedHashMap<String, FormAuthViewFieldBean>();
		cloneBean.tables = new LinkedHashMap<String, FormAuthorizationTableBean>();
		cloneBean.setId(this.id);
		for(Map.Entry<String,FormAuthViewFieldBean> entry : fields.entrySet()){
			cloneBean.addFormAuthorizationField(entry.getKey(), (FormAuthViewFieldBean)entry.getValue().clone(formBean));
		}
		
		for(Map.Entry<String,FormAuthorizationTableBean> entry : tables.entrySet()){
			FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
			cloneBean.addFormAuthorizationTable(entry.getKey(), formAuthorizationTableBean.isAllowAdd(), formAuthorizationTableBean.isAllowDelete());
		}
		
		Map<Long,FormAuthViewBean> auths = new LinkedHashMap<Long,FormAuthViewBean>();
		for (Map.Entry<Long, FormAuthViewBean> et:this.auths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean)et.getValue().clone(formBean));
		}
		cloneBean.setAuths(auths);
		
		auths = new LinkedHashMap<Long,FormAuthViewBean>();
		for (Map.Entry<Long, FormAuthViewBean> et:this.deleteHighAuths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean)et.getValue().clone(formBean));
		}
		cloneBean.deleteHighAuths = auths;
		if(this.formConditionActionBean != null) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) this.formConditionActionBean.clone(formBean));
		}
		cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap(formBean));
		cloneBean.addFormOperationBindEvent(new ArrayList<Operation_BindEvent>(this.bindEventList));
		cloneBean.addFormDEEBindEvent(new ArrayList<InfoPath_DeeTask>(this.deeTakEventList));
		

		return cloneBean;
	}
	
	/**
	 * Entries with a null list are dropped from the copy. Every other list becomes a new
	 * LinkedList of cloned field auths; the no-argument variant below differs only in calling
	 * clone() without the FormBean.
	 */
	private Map<String,List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap(FormBean formBean) throws CloneNotSupportedException {
		Map<String,List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<String,List<FormAuthViewFieldBean>>();
		for(Map.Entry<String,List<FormAuthViewFieldBean>> fieldMap : fieldConditionAuths.entrySet()){
		    List<FormAuthViewFieldBean> subMap = fieldMap.getValue();
		    if(subMap != null){
		        List<FormAuthViewFieldBean> newSubMap = new LinkedList<FormAuthViewFieldBean>();
		    	for(FormAuthViewFieldBean currentSubM : subMap){
		    	    newSubMap.add((FormAuthViewFieldBean)currentSubM.clone(formBean));
		    	}
		    	cloneAuthFieldMap.put(fieldMap.getKey(),newSubMap);
		    }
		}
		return cloneAuthFieldMap;
	}
	
	private Map<String,List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap() throws CloneNotSupportedException {
		Map<String,List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<String,List<FormAuthViewFieldBean>>();
		for(Map.Entry<String,List<FormAuthViewFieldBean>> fieldMap : fieldConditionAuths.entrySet()){
		    List<FormAuthViewFieldBean> subMap = fieldMap.getValue();
		    if(subMap != null){
		        List<FormAuthViewFieldBean> newSubMap = new LinkedList<FormAuthViewFieldBean>();
		    	for(FormAuthViewFieldBean currentSubM : subMap){
		    	    newSubMap.add((FormAuthViewFieldBean)currentSubM.clone());
		    	}
		    	cloneAuthFieldMap.put(fieldMap.getKey(),newSubMap);
		    }
		}
		return cloneAuthFieldMap;
	}
	
	/**
	 * The clone gets id -1. For edit, every field becomes edit and the table flags are left as
	 * they were. For other types, non-hidden fields take the type and hidden fields change only
	 * for design. Tables then lose both add and delete. For example, browse turns an edit field
	 * into browse and leaves a hide field hidden. Child auths are cloned but not rewritten.
	 */
	public Object cloneWithRight(Enums.FieldAccessType type) throws CloneNotSupportedException {
		FormAuthViewBean cloneBean = (FormAuthViewBean) this.clone();
		cloneBean.setId(-1L);
		if (type.getKey().equalsIgnoreCase(Enums.FieldAccessType.edit.getKey())) {
			for (FormAuthViewFieldBean formAuthViewFieldBean : cloneBean.getFormAuthorizationFieldList()) {
				formAuthViewFieldBean.setAccess(type.getKey());
			}
			return cloneBean;
		}
		
		for (FormAuthViewFieldBean formAuthViewFieldBean : cloneBean.getFormAuthorizationFieldList()) {
			if (!Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())) {
				formAuthViewFieldBean.setAccess(type.getKey());
			}
			else if(Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess()) 
					&& type.getKey().equalsIgnoreCase(Enums.FieldAccessType.design.getKey())){
				formAuthViewFieldBean.setAccess(type.getKey());
			}
			
		}
		
		for(Map.Entry<String , FormAuthorizationTableBean> entry : cloneBean.tables.entrySet()) {
			FormAuthorizationTableBean tempFormAuthorizationTableBean = entry.getValue();
			if (tempFormAuthorizationTableBean.allowAdd || tempFormAuthorizationTableBean.allowDelete) {
				cloneBean.tables.get(entry.getKey()).setAllowAdd(false);
				cloneBean.tables.get(entry.getKey()).setAllowDelete(false);
			}
		}
		return cloneBean;
	}
	
	/**
	 * States -1, 1 and 4 return the shared auth unchanged. Every other state works on a clone so
	 * the stored auth is never altered. State 3 maps to design, and 2, 5 and any unlisted state
	 * map to browse. A hidden field changes only for design; for example, state 3 on a hidden
	 * field gives design, while state 2 keeps it hidden.
	 */
	private FormAuthViewFieldBean getFormFieldAuthByViewState(FormAuthViewFieldBean formAuthViewFieldBean,int viewState) throws CloneNotSupportedException{
	    if(viewState == -1 || viewState == 1 || viewState == 4 ){
	        return formAuthViewFieldBean;
	    }
	        FormAuthViewFieldBean result = (FormAuthViewFieldBean)formAuthViewFieldBean.clone();
	        FieldAccessType type = FieldAccessType.browse;
	        if (viewState == 5) {
                type = FieldAccessType.browse;
            }else if(viewState == 2) {
                type = FieldAccessType.browse;
            }else if(viewState == 3){
                type = FieldAccessType.design;
            }
	        if (!Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())) {
	            result.setAccess(type.getKey());
            }else if(Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess()) 
                    && type.getKey().equalsIgnoreCase(Enums.FieldAccessType.design.getKey())){
                result.setAccess(type.getKey());
            }
	        return result;
	    
	}
	
	/**
	 * Collects the serial number ids only of fields whose default value is a serial number, in
	 * field order.
	 */
	public List<Long> getSerialNumberIds() {
		List<Long> list = new ArrayList<Long>();
		
		Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
			FormAuthViewFieldBean bean = entry.getValue();
			if(bean.isSerialNumberDefaultValue()) {
				list.add(bean.getSerialNumberId());
			}
		}
		return list;
	}

	public Map<Long, FormAuthViewBean> getAuths() {
		return auths;
	}

	/**
	 * Replacing a non-empty child map with null or an empty map first moves the old children into
	 * deleteHighAuths, so they are still written as deleted. Replacing with another non-empty map
	 * records nothing as deleted.
	 */
	public void setAuths(Map<Long, FormAuthViewBean> auths) {
	    if((auths == null || auths.isEmpty()) && !this.auths.isEmpty()){
	        this.deleteHighAuths.putAll(this.auths);
	    }
		this.auths = auths;
	}
	
	public void addConditionFormAuthViewBean(FormAuthViewBean favb){
		this.addConditonFormAuthViewBean(favb.getId(), favb);
	}
	
	/**
	 * The id should belong to an active child, because whatever auths.get returns, even null, is
	 * stored in deleteHighAuths.
	 */
	public void removeConditionFormAuthViewBean(Long id){
	    FormAuthViewBean temp = auths.get(id);
	    deleteHighAuths.put(id,temp);
	    auths.remove(id);
	}
	
	/**
	 * Only a base auth in centralized mode evaluates its children's conditions. A non-null result
	 * is read as a child id, and the matching child is returned, which is null if that id is in
	 * neither map. A null result, a child auth, or per-field mode all return this auth itself.
	 */
	public FormAuthViewBean getRightFormAuthViewBean(Map<String, Object> dataMap) throws BusinessException{
		FormAuthViewBean conditionAuth = null;
		if (this.parentId == 0L && !isApartSetAuth()) {
			Object value = FormulaUtil.doResult(FormulaUtil.getConditionFormulaStr(this.getFormConditionActionBeanList()), dataMap);
			if(value != null){
				conditionAuth = this.getConditonFormAuthViewBean(Long.parseLong((value)+""));
				return conditionAuth; 
			}
		}
		return this;
	}
	
	public void setDefaultAuth(FormBean fb) throws BusinessException {
		List<FormTableBean> tableBeans = fb.getTableList();
		for (FormTableBean tableBean : tableBeans) {
			setDefaultValue(fb, tableBean);
		}
	}
	
	/**
	 * Missing field auths are created first, then defaults are applied. If no field of the table
	 * ends up with edit auth, a table permission named "my:" plus the table display name is added
	 * with add and delete both off.
	 */
	private void setDefaultValue(FormBean formBean, FormTableBean tableBean) {
		List<FormFieldBean> formFieldBeans = tableBean.getFields();
		boolean hasEditAuth = false;
		for (FormFieldBean formFieldBean : formFieldBeans) {
			FormAuthViewFieldBean authViewFieldBean =  getFormAuthorizationField(formFieldBean.getName());
			if (authViewFieldBean == null) {
				authViewFieldBean = new FormAuthViewFieldBean(formFieldBean, null);
				addFormAuthorizationField(formFieldBean.getName(), authViewFieldBean);
			}
			setDefaultValue(formBean,tableBean,formFieldBean,authViewFieldBean);
			
			if(!hasEditAuth){
				hasEditAuth = authViewFieldBean.isEditAuth();
			}
		}
		
		if(!hasEditAuth){
			addFormAuthorizationTable("my:"+tableBean.getDisplay(), false, false);
		}
	}
	
	/**
	 * Access is assigned only when blank, with not-null reset to 0. Add gives edit, update gives
	 * browse, show gives browse. Under add, FLOWDEALOPITION, OUTWRITE, PREPAREWRITE and
	 * line-number fields get browse. Under update, a manageInfo form gets edit, FLOWDEALOPITION
	 * gets add, and the outside/prepare/line-number check runs last, so it wins. Calculated fields
	 * have their default value reset even when access was already set.
	 */
	private void setDefaultValue(FormBean formBean,FormTableBean tableBean,FormFieldBean formFieldBean, FormAuthViewFieldBean fieldBean) {
		if (Strings.isBlank(fieldBean.getAccess())) {
			Enums.FormAuthorizationType type = Enums.FormAuthorizationType.getEnumByKey(this.type);
			fieldBean.setIsNotNull(0);
			switch(type){
			case add:
				fieldBean.setAccess(Enums.FieldAccessType.edit.getKey());
				if(FormFieldComEnum.FLOWDEALOPITION == (formFieldBean.getInputTypeEnum())){
					fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				}
				if(FormFieldComEnum.OUTWRITE==formFieldBean.getInputTypeEnum() || FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum() || FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()){
					fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				}
				break;
			case update:
				fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				if(formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
					fieldBean.setAccess(Enums.FieldAccessType.edit.getKey());
				}
				if(FormFieldComEnum.FLOWDEALOPITION == (formFieldBean.getInputTypeEnum())){
					fieldBean.setAccess(Enums.FieldAccessType.add.getKey());
				}
				if(FormFieldComEnum.OUTWRITE==formFieldBean.getInputTypeEnum() || FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum() || FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()){
					fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				}
				break;
			case show:
				fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				if(FormFieldComEnum.FLOWDEALOPITION == (formFieldBean.getInputTypeEnum())){
					fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				}
				if(FormFieldComEnum.OUTWRITE==formFieldBean.getInputTypeEnum() || FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum() || FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()){
					fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
				}
				break;
			}
			
			setDefalutValue(fieldBean);
		}
		if(formFieldBean.isCalcField()){
		    fieldBean.resetDefaultValue();
		}
	}
	
	/**
	 * Copies the base field's access and not-null flag down to each active child, adding a cloned
	 * field auth with a new id where a child lacks the field; a failed clone is only logged. The
	 * field's conditional field auths are overwritten the same way.
	 */
	private void setDefalutValue(FormAuthViewFieldBean fieldBean) {
		for (Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
			FormAuthViewFieldBean viewFieldBean = et.getValue().getFormAuthorizationField(fieldBean.getFieldName());
			if (viewFieldBean == null) {
				try {
					viewFieldBean = (FormAuthViewFieldBean) fieldBean.clone();
					viewFieldBean.setNewId();
					et.getValue().addFormAuthorizationField(fieldBean.getFieldName(), viewFieldBean);
				} catch (CloneNotSupportedException e) {
					LOGGER.error(fieldBean.getFieldName()+"设置字段默认权限时，克隆权限对应时异常,对应字段权限设置失败！",e );
				}
			} else {
				viewFieldBean.setAccess(fieldBean.getAccess());
				viewFieldBean.setIsNotNull(fieldBean.getIsNotNull());
			}
		}
		
		List<FormAuthViewFieldBean> viewFieldBeanList = this.fieldConditionAuths.get(fieldBean.getFieldName());
		if(Strings.isNotEmpty(viewFieldBeanList)) {
		    for(FormAuthViewFieldBean auth :viewFieldBeanList) {
		       auth.setAccess(fieldBean.getAccess());
		       auth.setIsNotNull(fieldBean.getIsNotNull());
		    }
		} 
	}

	/**
	 * Replaces the whole list rather than appending; clone(FormBean) relies on this to install its
	 * copies.
	 */
	public void addFormOperationBindEvent(List<Operation_BindEvent> bindEvnetList) {
		this.bindEventList = bindEvnetList;
	}

	/**
	 * Returns a copy, so callers can change the result without affecting the bean; getDEEBindEvent
	 * does the same for DEE tasks.
	 */
	public List<Operation_BindEvent> getOperationBindEvent() {
		return new ArrayList<Operation_BindEvent>(bindEventList);
	}
	
	public void setOperationEvent(List<Operation_BindEvent> bindEventList) {
		this.bindEventList = bindEventList;
	}
	
	public void addFormDEEBindEvent(List<InfoPath_DeeTask> deeEvnetList) {
		this.deeTakEventList = deeEvnetList;
	}
	
	public List<InfoPath_DeeTask> getDEEBindEvent(){
		return new ArrayList<InfoPath_DeeTask>(deeTakEventList);
	}
	
	public void setDeeEvent(List<InfoPath_DeeTask> deeEventList) {
		this.deeTakEventList = deeEventList;
	}

	public boolean isContainInitNull() {
		return containInitNull;
	}

	public void setContainInitNull(boolean containInitNull) {
		this.containInitNull = containInitNull;
	}

	public boolean isDefaultAuth() {
		return defaultAuth;
	}

	public void setDefaultAuth(boolean defaultAuth) {
		this.defaultAuth = defaultAuth;
	}

    public int getAdvanceAuthType() {
        return advanceAuthType;
    }

    public void setAdvanceAuthType(int advanceAuthType) {
        this.advanceAuthType = advanceAuthType;
    }
    
    public boolean isApartSetAuth(){
        if(advanceAuthType == 1){
            return true;
        }
        return false;
    }
    
    public boolean isBaseAuth(){
        if (this.parentId == 0L) {
            return true;
        }
        return false;
    }
    
    /**
     * A child auth is resolved through the bean registered as formCacheManager using parentId;
     * only one level is followed, not a walk up the chain.
     */
    public FormAuthViewBean findBaseAuth() {
        if (this.isBaseAuth()) {
            return this;
        }
        FormCacheManager cacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
        return cacheManager.getAuth(this.parentId);
    }
    
    public Map<String, List<FormAuthViewFieldBean>> getFieldConditionAuths() {
        return fieldConditionAuths;
    }

    public void setFieldConditionAuths(Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths) {
        this.fieldConditionAuths = fieldConditionAuths;
    }
    
    public List<FormAuthViewFieldBean> getConditionFieldAuthList(String fieldName) {
        return fieldConditionAuths.get(fieldName);
    }
    
    /**
     * Appends to the field's list, creating a LinkedList on first use, and keeps earlier
     * conditional auths.
     */
    public void addConditionAuthFieldBean(FormAuthViewFieldBean conditionAuthField) {
        List<FormAuthViewFieldBean> authFieldList = fieldConditionAuths.get(conditionAuthField.getFieldName());
        if (authFieldList == null) {
            authFieldList = new LinkedList<FormAuthViewFieldBean>();
        }
        authFieldList.add(conditionAuthField);
        fieldConditionAuths.put(conditionAuthField.getFieldName(), authFieldList);
    }

    /**
     * Replaces the whole list for the field, unlike the single-bean overload.
     */
    public void addConditionAuthFieldBean(String fieldName,List<FormAuthViewFieldBean> authFieldList) {
        fieldConditionAuths.put(fieldName, authFieldList);
    }
    
    /**
     * Null entries are skipped, and each remaining auth is encoded as its own JSON string. The
     * strings are joined by List.toString, so two entries come out as "[{...}, {...}]". No
     * conditional auths give an empty string rather than "[]", and each listed auth needs a
     * non-null condition bean.
     */
    public String getHighFieldAuthJson(String fieldName) throws BusinessException{
        List<FormAuthViewFieldBean> fieldAuthList = fieldConditionAuths.get(fieldName);
        List<String> linkList = new LinkedList<String>();
        if (fieldAuthList != null && fieldAuthList.size() > 0) {
            for (FormAuthViewFieldBean favfb : fieldAuthList) {
                if (favfb != null) {
                    Map<String,Object> dc = new HashMap<String,Object>();
                    dc.put("id", favfb.getId());
                    dc.put("formulaValue",  favfb.getFormConditionActionBean().getConditionFormula());
                    dc.put("access", favfb.getAccess());
                    dc.put("isNotNull", favfb.getIsNotNull());
                    linkList.add(JSONUtil.toJSONString(dc));
                }
            }
        }
        return linkList.size() == 0 ? "" : linkList.toString();
    }

    public long getPhoneViewId() {
        return phoneViewId;
    }

    public void setPhoneViewId(long phoneViewId) {
        this.phoneViewId = phoneViewId;
    }

}
