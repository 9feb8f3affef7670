package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunction;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {

    private Log              log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

    private OrgManager       orgManager;

    private JoinOrgManagerDirect joinOrgManagerDirect;
    
    /**
     * Maps the name of every public static FormulaFunction method to TRUE. Overloads share one
     * key.
     */
    public Map<String, Boolean> getFormulaFunctionMethodsMap() {
		Map<String, Boolean> methodNameMap = new HashMap<String, Boolean>();
		// 利用反射机制获取该类中定义的所有方法
		Method[] allMethodArray = FormulaFunction.class.getMethods();
		if (allMethodArray != null && allMethodArray.length > 0) {
			for (int i = 0; i < allMethodArray.length; i++) {
				Method method = allMethodArray[i];
				String name = method.getName();
				// 只取public、static级别的方法
				int modefiers = method.getModifiers();
				if (Modifier.isPublic(modefiers) && Modifier.isStatic(modefiers)) {
					methodNameMap.put(name, Boolean.TRUE);
				}
			}
		}
		return methodNameMap;
	}
    
	public String getFormulaFunctionContextKey() {
		return "FormulaFunction_contextKey1";
	}
    
    public Map<String, WorkflowFormFieldBO> getFormFieldMap(String formApp, List<String> fieldTypes, String externalType, List<String> tableTypes, boolean distinct) {
        FormBean formBean = this.getCurrentEditingForm(formApp);
        //定义的formFieldMap：名称：VO
        Map<String, WorkflowFormFieldBO> fieldMap = new LinkedHashMap<String, WorkflowFormFieldBO>();
        
        if(formBean != null) {
            List<FormFieldBean> fieldList = this.getFieldBeanListByTableSort(formBean); 
            if(fieldList != null && fieldList.size() > 0) {
                for (FormFieldBean field : fieldList) {
                	String tableName = field.getOwnerTableName();
                	String tableType = "main";
                	// Tables named with the "formson_" prefix count as "son" and all others as
                	// "main". A null or empty tableTypes keeps every table.
                	if(tableName.startsWith("formson_")){ tableType = "son"; }
                	if(null != tableTypes && !tableTypes.isEmpty() && !tableTypes.contains(tableType)) {
                		continue;
                	}
                	
                	boolean isFieldTypeMatched = getFieldTypeMatchResult(formBean, field, fieldTypes, externalType);
                    if(isFieldTypeMatched){
                    	//名称：VO
                    	WorkflowFormFieldBO vo = new WorkflowFormFieldBO();
                	    vo.setDisplay(field.getDisplay());
                    	vo.setEnumId(field.getEnumId());
                    	vo.setFieldName(field.getName());
                    	vo.setFieldType(field.getFieldType());
                    	vo.setInputType(field.getInputType());
                    	vo.setMasterField(field.isMasterField());
                    	vo.setName(field.getName());
                    	vo.setOwnerTableName(field.getOwnerTableName());
                    	//重复显示名称添加表名前缀和m1，s2等
                    	String fieldDisplayLabel = getFieldDisplayLabel(field);
                    	vo.setFieldDisplayLabel(fieldDisplayLabel);
                    	//设置真实的字段类型
                        String realType = getRealType(field, formBean).getKey();
                        vo.setRealType(realType);
                        
                    	// When distinct is false, the field is also keyed by its display name. A
                    	// later field with the same display name replaces the earlier entry under
                    	// that key.
                    	if(!distinct){//不做重复过虑
                    		fieldMap.put(field.getDisplay(), vo);
                    	}
                    	// The LinkedHashMap keeps the order of the table-sorted field list.
                    	fieldMap.put(field.getName(), vo);
                    }
                }
            }
        }
        return fieldMap;
    }
    
    /**
     * Returns true when fieldTypes is null or empty, so no type filter applies. Otherwise the
     * field must match at least one entry in fieldTypes, or the result is false.
     */
    private boolean getFieldTypeMatchResult(FormBean formBean, FormFieldBean field, List<String> fieldTypes, String externalType) {
        if(fieldTypes != null && !fieldTypes.isEmpty()){
            boolean isExternalType = true;
            try{
                // With a blank externalType, only fields whose own external type and whose real
                // field's external type are both Inner can match.
                if(Strings.isBlank(externalType)){
                    if(field.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){//引用字段为inner
                            return false;
                    } else {
                        if(field.findRealFieldBean().getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){//实际字段
                            return false;
                        }
                    }
                }else{
                    // A mismatch here does not return at once. It leaves isExternalType false, so
                    // the loop below never matches and the result is false.
                    if(!externalType.equals(String.valueOf(field.findRealFieldBean().getExternalType()))){
                        isExternalType = false;
                    }
                }
            }catch(BusinessException e){
                log.warn("findRealFieldBean");
            }
            if(field != null && field.getInputTypeEnum() != null) {
                FormFieldComBean.FormFieldComEnum fieldInputTypeEnum = this.getRealType(field, formBean);
                String fieldInputType = fieldInputTypeEnum.getKey();
                String fieldDbType = field.getFinalFieldType().toLowerCase();
                for (String myFieldType : fieldTypes) {
                	if(isExternalType){
	                	// An entry such as "abc:def" is read as input type "abc" and db type
	                	// "def", and both must match, ignoring case. The colon must not be the
	                	// first character.
	                	if(myFieldType.indexOf(":") > 0){
	                		String[] fieldTypeArr = myFieldType.split(":");
	                		String myFieldInputType = fieldTypeArr[0];
	                		String myFieldDbType = fieldTypeArr[1];
	                		if(myFieldInputType.equalsIgnoreCase(fieldInputType) && myFieldDbType.equalsIgnoreCase(fieldDbType)){
	                			return true;
	                		}else if((fieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK) || fieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK)) && myFieldDbType.equalsIgnoreCase(fieldDbType)){
	                            return true;
	                        }
	                	}else{
		                    // An entry without a colon matches on the input type, or whenever it
		                    // contains the lower-cased db type as a substring.
		                    if(myFieldType.equalsIgnoreCase(fieldInputType) || myFieldType.contains(fieldDbType)) {
		                        return true;
		                    }
	                    }
                	}
                }
            }
            return false;
        }
        return true;
    }

    public Map<String, String> getWFDynamicFormInfos(String baseFormAppId) {
        Map<String, String> map = new HashMap<String, String>();
        // A blank id gives an empty map. A non-numeric id makes Long.valueOf throw
        // NumberFormatException.
        if(Strings.isBlank(baseFormAppId)){
            return map;
        }
        FormBean formBean = FormService.getForm(Long.valueOf(baseFormAppId));
        if(formBean != null){
            map.put("name", formBean.getFormName());
            long ownerId = formBean.getOwnerId();
            // "memberName" is added only when the owner is found. A lookup failure is logged, and
            // "name" is kept.
            try{
                V3xOrgMember m = orgManager.getMemberById(ownerId);
                if(m != null){
                    map.put("memberName", m.getName());
                }
            }catch(BusinessException e){
                log.error("", e);
            }
        }
        return map;
    }

    public JoinOrgManagerDirect getJoinOrgManagerDirect() {
        return joinOrgManagerDirect;
    }

    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }

    /**
     * 根据表单应用ID,表单数据ID查询绑定的基础表单数据
     * @param baseFormAppId 基础表单应用ID
     * @param formMasterId 基础表单应用数据ID
     * @param retFormFields 返回的字段
     */
    public List<Map<String, Object>> findMatchBaseFormDatasByIds(Long baseFormAppId, Long formMasterId, List<String> retFormFields) {
    	// 查询结果集
    	List<Map<String, Object>> retMap = new ArrayList<Map<String,Object>>();
    	// 查询条件
    	Map<String, Object> where = new HashMap<String, Object>();
		where.put("id", formMasterId);
		
		// retFormFields must not be null, since its size is read here.
		String[] returnFeilds = null;
    	//定义返回字段
		returnFeilds = new String[retFormFields.size()];
		returnFeilds = retFormFields.toArray(returnFeilds);
		FlipInfo flipInfo = new FlipInfo();
		//不统计总数
		flipInfo.setNeedTotal(false);
		flipInfo.setPage(1);
		//最大为1000条
		flipInfo.setSize(1000);
		// Only the first page of up to 1000 rows is fetched, without a total count.
		List<FormDataMasterBean> list = this.findByDataBase(baseFormAppId, where, returnFeilds, flipInfo);
		// 封装表单值
    	Map<Long, Map<String, Object>> beanMap = new HashMap<Long, Map<String,Object>>();
		for (FormDataMasterBean bean : list) {
			Map<String, Object> valueMap = getFormValueMap(baseFormAppId, bean);
			valueMap.put("id", bean.getId());
			beanMap.put(bean.getId(), valueMap);
		}
		// Output keeps the order of the query list. Each row's map also carries its "id".
		if(Strings.isNotEmpty(list)){
			for (Iterator<FormDataMasterBean> it = list.iterator(); it.hasNext();) {
				FormDataMasterBean bean = it.next();
				retMap.add(beanMap.get(bean.getId()));
			}
    	}
		return retMap;
    }
	
	/**
	 * Any exception is logged and an empty list is returned, so the caller then yields an empty
	 * result.
	 */
	private List<FormDataMasterBean> findByDataBase(Long baseFormAppId, Map<String, Object> where, String[] returnFeilds, FlipInfo flipInfo) {
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		try {
			list = FormService.findMasterDataList(flipInfo, baseFormAppId, returnFeilds, where);
		} catch (Exception e) {
			log.error("", e);
		}
		return list;
    }

    public boolean validateFormOperation(String formApp, String operationName) {
        // Every operation is accepted.
        boolean b = true;
        return b;
    }
    
    
    public int canBeDeadline(String formApp,String fieldName){
        FormBean formBean = this.getCurrentEditingForm(formApp);
    	FormFieldBean fieldBean = this.getFormFieldBean(formBean, fieldName);
    	// Returns -1 when no field bean is found, 1 when the real type is a date or datetime, and
    	// 0 otherwise.
    	if(fieldBean == null){
    		return -1;
    	}
    	int result = 0;
    	if(fieldBean != null && formBean != null){
    		FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
    		switch(formFieldComEnum){
	    		case EXTEND_DATETIME:
	    		case EXTEND_DATE:
	    			result = 1;
	    			break;
	    			default:
    		}
    	}
    	return result;
    }
}
