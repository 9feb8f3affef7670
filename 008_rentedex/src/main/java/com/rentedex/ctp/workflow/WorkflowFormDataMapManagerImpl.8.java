package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
	private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);
	public FormFieldComEnum getRealType(String fieldName,String formApp){
		FormBean sourceFormBean=getCurrentEditingForm(formApp);
		FormFieldBean sourceFieldBean=getFormFieldBean(sourceFormBean, fieldName);
		// A field not found in the form gives null rather than a type.
		if(null==sourceFieldBean){
			return null;
		}
		FormFieldComEnum fieldTypeEnum = getRealType(sourceFieldBean,sourceFormBean);
		return fieldTypeEnum;
	}

	
	
	/**
	 * 获得与当前字段同表的数字类型字段（文本类控件且字段类型为DECIMAL）
	 * @param fieldBeanList
	 * @param currentFieldBean
	 * @param currentFormBean
	 * @return 符合条件的字段列表
	 */
	public List<FormFieldBean> getNumberField(List<FormFieldBean> fieldBeanList,FormFieldBean currentFieldBean,FormBean currentFormBean){
		// Candidates must share the current field's table and master/detail side, and the current
		// field itself is excluded.
		List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
		boolean zhubiaoFlag = currentFieldBean.isMasterField();
		String currentFieldType = currentFieldBean.getFieldType().toUpperCase();
		for(FormFieldBean field : fieldBeanList){
			if(!field.getName().equals(currentFieldBean.getName())
					&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
					&& !(zhubiaoFlag ^ field.isMasterField())) {
				FormFieldComEnum tempType = getRealType(field,currentFormBean);
				// A null real type for any candidate in the same table throws NullPointerException
				// in this switch.
				switch(tempType){
					case TEXT :
					case TEXTAREA:
					case LABLE:
					case FLOWDEALOPITION:
						// The stored type must equal the DECIMAL key exactly, since no
						// upper-casing is applied here.
						if(FieldType.DECIMAL.getKey().equals(field.getFieldType())){
							resultList.add(field);
						}
						break;
						
					default:
						continue;
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 根据主表子表获得表单中所有相同类型的字段，（不包括文本框）
	 */
	@Override
	public List<FormFieldBean> getTheSameTypeFormFieldNotText(List<FormFieldBean> fieldBeanList,FormFieldBean currentFieldBean,FormBean currentFormBean){
		List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
		
		// Null or empty input returns an empty list, not null.
		if(fieldBeanList==null || fieldBeanList.size()<=0){
			return resultList;
		}
		
		boolean zhubiaoFlag = currentFieldBean.isMasterField();
		FormFieldBean sourceFieldBean = currentFieldBean;
		FormBean sourceFormBean = currentFormBean;
		FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
		// The branch follows the real type from getRealType, not the declared input type read
		// above.
		fieldTypeEnum = getRealType(currentFieldBean,currentFormBean);
		// If the real field lookup fails, the external type stays 0 and the failure is only
		// logged.
		int externalType = 0;
		try {
			externalType = currentFieldBean.findRealFieldBean().getExternalType();
		} catch (BusinessException e1) {
			log.warn("", e1);
		}
		// getRealType must not return null here, because a switch on a null enum throws
		// NullPointerException.
		switch(fieldTypeEnum){
			case TEXT :
			case TEXTAREA:
			case LABLE:
			case FLOWDEALOPITION:{
				///过滤文本、公式、流程节点、文本
				if(FieldType.VARCHAR.getKey().equals(sourceFieldBean.getFieldType().toUpperCase())
						|| FieldType.LONGTEXT.getKey().equals(sourceFieldBean.getFieldType().toUpperCase())) {
					resultList.add(sourceFieldBean);
					resultList = getTheSameTypeFormField(fieldBeanList,currentFieldBean,currentFormBean);
				}
				break;
			}
			case EXTEND_MEMBER:
			case EXTEND_DEPARTMENT:
			case EXTEND_POST: {
				for(FormFieldBean field : fieldBeanList){
					// A candidate whose lookup fails also gets 0, so it can still match a source
					// whose external type is 0.
					int externalType1 =0;
					try {
						externalType1 = field.findRealFieldBean().getExternalType();
					} catch (BusinessException e) {
						log.warn("", e);
					}
					// Member, department and post fields must share the table, the master/detail
					// side, the real type and the external type.
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())
							&& externalType1==externalType
							&& fieldTypeEnum.equals(getRealType(field,currentFormBean))){
						resultList.add(field);
					}				
				}
				break;
			}
				
			case EXTEND_ACCOUNT:
			case EXTEND_LEVEL:
			case EXTEND_PROJECT:
			case RADIO:
			case SELECT:
			case CHECKBOX: {
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())
							&& fieldTypeEnum.equals(getRealType(field,currentFormBean))){
						resultList.add(field);
						
					}				
				}
				break;
			}
				
			// Date and datetime are kept apart, so a date field is never offered datetime fields,
			// and the reverse.
			case EXTEND_DATE: {
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())) {
						FormFieldComEnum tempType = getRealType(field, currentFormBean);
						if(FormFieldComEnum.EXTEND_DATE.equals(tempType)) {
							resultList.add(field);
						}
					}				
				}
				break;
			}
				
			case EXTEND_DATETIME: {
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())) {
						FormFieldComEnum tempType = getRealType(field, currentFormBean);
						if(FormFieldComEnum.EXTEND_DATETIME.equals(tempType)) {
							resultList.add(field);
						}
					}				
				}
				break;
			}
			
			// Any other real type yields an empty list, never null.
			default :
				break;
		}
		return resultList;
	}
	@Override
	public List<Map<String, Object>> getWorkflowFormCustomFunctionParams(String formApp) {
		FormBean formBean = getCurrentEditingForm(formApp);
		// A missing form gives null, not an empty list.
		if (formBean == null )
			return null;
	
		// Only member, int and number are built, so the other branches below run only if this list
		// grows.
		List<Map<String, Object>> functionParams = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> temp = new HashMap<String, Object>();
		
		temp.put("type", "member");
		functionParams.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put("type", "int");
		functionParams.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put("type", "number");
		functionParams.add(temp);
		
		// One probe field is reused for every parameter, so each branch must reset both the enum
		// and the storage type.
		FormFieldBean field = new FormFieldBean();
		field.setOwnerTableName(formBean.getMasterTableBean().getTableName());
		field.setName("");//在不知道自定义函数要什么类型参数时,置空,不作为查询条件
		
		List<FormFieldBean> allFieldList = formBean.getAllFieldBeans();
		// This is declared outside the loop, so a type that matches no branch keeps the previous
		// parameter's list.
		List<FormFieldBean> sameTypeField = null;
		
		for(Map<String, Object>  param : functionParams){
			Object type = param.get("type");
			if("member".equals(type)){//人员选择框
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_MEMBER);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择人员");
			}else if("department".equals(type)){//选择部门
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_DEPARTMENT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择部门");
			}else if("account".equals(type)){//选择单位
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_ACCOUNT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择单位");
			}else if("post".equals(type)){//岗位
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_POST);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择岗位");
			}else if("level".equals(type)){//职务
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_LEVEL);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择职务");
			}else if("int".equals(type)){//整数
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.DECIMAL.getKey());
				// int and number use the same DECIMAL lookup, so they offer identical field lists.
				sameTypeField = getNumberField(allFieldList, field,formBean);
				param.put("typeText", "整数");
			}else if("number".equals(type)){//数字
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.DECIMAL.getKey());
				sameTypeField = getNumberField(allFieldList, field,formBean);
				param.put("typeText", "数字");
			}else if("string".equals(type)){//字符串
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormField(allFieldList,field,formBean);
				param.put("typeText", "字符串");
			}
			
			// The sameTypeField key is present only when at least one field matched, so readers
			// must handle its absence.
			if(sameTypeField != null && sameTypeField.size()>0){
				param.put("sameTypeField",sameTypeField);//放入可选条件的字段
			}
		}
		return functionParams;
	}

	@Override
	public String getFormName(Long formAppId) {
		FormBean formBean= FormService.getForm(formAppId);
		if(formBean!=null){
			return formBean.getFormName();
		}
		// An unknown form id gives an empty name.
		return "";
	}
	@Override
	public String  getStartFormViewId(Long formAppId){
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formAppId);
		FormAuthViewBean startAuth = form.getNewFormAuthViewBean();
		// Only the auth id is returned, without the view id prefix.
		return startAuth.getId().toString();
	}
	@Override
	public String getNormalFormViewId(long formAppId){
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formAppId);
		// The first update/show auth view is taken as the normal view.
		FormAuthViewBean nomorlAuth = (FormAuthViewBean) form.getUpdateAndShowFormAuthViewBeans().get(0);
		return nomorlAuth.getId().toString();
	}
	
	@Override
	public String getStartDefualtRightId(long formId) {
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formId);
		// A missing form or missing start auth gives an empty string, not null.
		if(form==null){
			return "";
		}
		FormAuthViewBean startAuth = form.getNewFormAuthViewBean();
		if(null!=startAuth){
			// The id has the form viewId.authId, so view 12 with auth 34 gives "12.34".
			return startAuth.getFormViewId()+"."+startAuth.getId();
		}
		return "";
	}
	
	@Override
	public String getNormalDefualtRightId(long formId) {
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formId);
		// Only the first update/show auth view is used as the normal one.
		FormAuthViewBean nomorlAuth = (FormAuthViewBean) form.getUpdateAndShowFormAuthViewBeans().get(0);
		if(nomorlAuth!=null){
			return nomorlAuth.getFormViewId()+"."+nomorlAuth.getId().toString();
		}
		return "";
	}
	
	@Override
	public boolean isForm(String formApp) {
		FormBean form=getCurrentEditingForm(formApp);
		if(null!=form){
			return true;
		}
		return false;
	}

	@Override
	public boolean isTextFormField(String fieldName, String formAppId) {
		boolean result=false;
		FormFieldComEnum realType=getRealType(fieldName, formAppId);
		// A null real type counts as not text.
		if(
				null!=realType && (
						FormFieldComEnum.TEXT.equals(realType)||
						FormFieldComEnum.TEXTAREA.equals(realType)||
						FormFieldComEnum.LABLE.equals(realType)||
				FormFieldComEnum.FLOWDEALOPITION.equals(realType))
						){
			result=true;
		}
		return result;
	}

	@Override
	public boolean isNumberFormField(String fieldName, String formAppId) {
		boolean result=false;
		FormBean sourceFormBean=getCurrentEditingForm(formAppId);
		FormFieldBean sourceFieldBean=getFormFieldBean(sourceFormBean, fieldName);
		result=isNumberFormField(sourceFieldBean,sourceFormBean);
		return result;
	}
	private boolean isNumberFormField(FormFieldBean sourceFieldBean,FormBean sourceFormBean){
		boolean result=false;
		if(null==sourceFieldBean){
			return false;
		}
		FormFieldComEnum realType=getRealType(sourceFieldBean, sourceFormBean);
		// CUSTOM_CONTROL sits outside the null guard because of the || grouping. That is harmless,
		// since CUSTOM_CONTROL.equals(null) is false. Both the text-like types and CUSTOM_CONTROL
		// still need DECIMAL storage to count as numbers.
		if(
				null != realType && (
						FormFieldComEnum.TEXT.equals(realType)||
						FormFieldComEnum.TEXTAREA.equals(realType)||
						FormFieldComEnum.LABLE.equals(realType)||
						FormFieldComEnum.FLOWDEALOPITION.equals(realType))||
						FormFieldComEnum.CUSTOM_CONTROL.equals(realType)){
					if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
						result=true;
					}
		}
		return result;
	}

	@Override
	public boolean isCompareFieldParam(String fieldName, String formAppId) {
		boolean result=true;
		FormBean form=getCurrentEditingForm(formAppId);
		FormFieldBean field=getFormFieldBean(form, fieldName);
		if(field==null){
			return false;
		}
		// This switch uses the declared input type, not getRealType. Types not listed leave the
		// result true.
		switch(field.getInputTypeEnum()){
			case EXTEND_MULTI_MEMBER:
			case EXTEND_MULTI_ACCOUNT:
			case EXTEND_MULTI_DEPARTMENT:
			case EXTEND_DATE:
			case EXTEND_DATETIME:
			case OUTWRITE:
			case EXTEND_MULTI_POST:
			case EXTEND_MULTI_LEVEL:
			case HANDWRITE:
			case EXTEND_ATTACHMENT:
			case EXTEND_DOCUMENT:
			case EXTEND_IMAGE:
			case PREPAREWRITE:
			case CUSTOM_PLAN:
			case MAP_MARKED:
			case MAP_LOCATE:
			case MAP_PHOTO:
				return false;
			case TEXT:
			case LABLE:
			case EXTEND_EXCHANGETASK:
            case EXTEND_QUERYTASK:	
				// Text and label fields stored as DECIMAL, TIMESTAMP or DATETIME are not compare
				// parameters.
				if(field.getFieldType().equals(FieldType.DECIMAL.getKey()) || 
						field.getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
						field.getFieldType().equals(FieldType.DATETIME.getKey()))
					return false;
				break;
			case RELATIONFORM:
			case RELATION:
				// Index 0 is read as the final target field and index 1 as the relation carrying
				// the display attribute.
				FormFieldBean[] toField=getFinalFieldBean(field, form);
				// 没有关联的显示属性时，按最终关联到的字段类型判断
				if(toField[1]==null){
					switch(toField[0].getInputTypeEnum()){
						case EXTEND_MULTI_MEMBER:
						case EXTEND_MULTI_ACCOUNT:
						case EXTEND_MULTI_DEPARTMENT:
						case EXTEND_DATE:
						case EXTEND_DATETIME:
						case EXTEND_MULTI_POST:
						case EXTEND_MULTI_LEVEL:
                        case EXTEND_ATTACHMENT:
                        case EXTEND_DOCUMENT:
                        case EXTEND_IMAGE:
                        case PREPAREWRITE:
						case CUSTOM_PLAN:
							return false;
						case TEXT:
						case LABLE:
						case EXTEND_EXCHANGETASK:
						case EXTEND_QUERYTASK:
							if(field.getFieldType().equals(FieldType.DECIMAL.getKey()) || 
									field.getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
									field.getFieldType().equals(FieldType.DATETIME.getKey()))
								return false;
							break;
						// A VARCHAR target passes only for the listed format types. Any other
						// storage passes only as TIMESTAMP or DATETIME.
						case OUTWRITE:
							if(toField[0].getFieldType().equals(FieldType.VARCHAR.getKey())){
								String formatType=toField[0].getFormatType();
								if(FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)||
										FormFieldComEnum.CHECKBOX.getKey().equals(formatType)||
										FormFieldComEnum.TEXT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
									result=true;
								}else{
									result=false;
								}
							}else{
								if(toField[0].getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
										toField[0].getFieldType().equals(FieldType.DATETIME.getKey())){
									result=true;
								}else{
									result=false;
								}
							}
							break;
						default:
							// Other target types keep the default result of true.
							return result;
					}
					return result;
				}
				String viewFieldName = toField[1].getFormRelation().getViewAttr();
				// Flow name, birthday and work start date view attributes cannot be compared. Any
				// other attribute keeps true.
				if(FormRelationEnums.ViewAttrValue.flowName.getKey().equals(viewFieldName) ||
						FormRelationEnums.ViewAttrValue.birthday.getKey().equals(viewFieldName) || 
						FormRelationEnums.ViewAttrValue.workStartingDate.getKey().equals(viewFieldName)) {
					return false;
				}
		}
		return result;
	}

	
	@Override
	public int canBeFormFieldNode(String formApp, String fieldName) {
		FormBean formBean = getCurrentEditingForm(formApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		// -1 means the field was not found, 1 means it can be a form field node, and 0 means any
		// other type.
		if(fieldBean == null)
			return -1;
		int result = 0;
		if(fieldBean != null && formBean != null){
			FormFieldComEnum formFieldComEnum = getRealType(fieldBean,formBean);
			// A switch on a null real type throws NullPointerException, so getRealType must
			// resolve every found field.
			switch(formFieldComEnum){
				case EXTEND_MEMBER:
				case EXTEND_MULTI_MEMBER:
				case EXTEND_ACCOUNT:
				case EXTEND_MULTI_ACCOUNT:
				case EXTEND_DEPARTMENT:
				case EXTEND_MULTI_DEPARTMENT:
				case EXTEND_ACCOUNT_DEPARTMENT:
					// 人员、单位、部门类字段可作为表单字段节点
					result = 1;
					break;
			}
		}
		return result;
	}
	
	
}
