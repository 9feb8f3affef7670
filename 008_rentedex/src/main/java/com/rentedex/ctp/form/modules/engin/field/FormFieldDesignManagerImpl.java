package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.AccountDepartmentViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.DepartmentViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.MapViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ProjectViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewAttrValue;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies the form designer's base-info page to the form currently being edited. This covers the
 * form name, category, owner, check rules, relations, unique fields and the per-field settings.
 */
public class FormFieldDesignManagerImpl implements FormFieldDesignManager {

	private FormManager formManager;
    private FormCacheManager formCacheManager;
    private EnumManager enumManagerNew;
	
	/**
	 * Reads the page values from map, using flat keys with the field index appended for per-field
	 * values. It updates the editing form in place.
	 */
	@Override
	public void saveBaseInfo(Map<String,String> map,boolean isFromOtherFormSave) throws BusinessException { 
		
		FormBean formBean = formManager.getEditingForm(); 
		formManager.saveEditingForm(formBean);
		
		if(formBean != null){
	        formBean.setFormName(map.get("formName").trim()); 
	        // The flag may be stored as any object. Only text equal to "true", ignoring case,
	        // turns it on.
	        boolean prepareForm =formBean.getExtraAttr("prepareForm")==null?false:Boolean.valueOf(formBean.getExtraAttr("prepareForm").toString());
			// A prepared form that is not already coming from otherFormSave is handed to
			// otherFormSave under the new name and returns at once. Nothing below runs, including
			// the view permission reset. A call with isFromOtherFormSave set to true skips this
			// branch and takes the normal save path.
			if(prepareForm && !isFromOtherFormSave)
				{
					Map<String,String> nameMap = new HashMap<String,String>();
					nameMap.put("formnewname", map.get("formName").trim());
					map.put("prepareForm", String.valueOf(prepareForm));
				  	otherFormSave(map,nameMap);
				  	return;
				}
	        
	        // A missing or empty categoryId falls back to the form module key. A non-numeric value
	        // throws NumberFormatException.
	        long categoryId = (map.get("categoryId") == null || "".equals(map.get("categoryId")))?ModuleType.form.getKey():Long.parseLong(map.get("categoryId"));
	        formBean.setCategoryId(categoryId); 
	        
	        // 归属人信息保存在formBean的扩展属性中
	        formBean.putExtraAttr("ownerId", map.get("ownerId"));
	        formBean.putExtraAttr("ownerAccountId", map.get("ownerAccountId"));

	        // The checkRule flag only switches checking on. The rules themselves come from
	        // checkRuleData. forceCheck defaults to 1 and advanceCheckRule defaults to 0.
	        if(Strings.isBlank(map.get("checkRule"))){
	        	formBean.setCheckRuleList(null); 
	        }else{
	        	formBean.setCheckRuleList( getFormCheckRuleList(formBean,map.get("checkRuleData"),map.get("checkRuleDescription") ));
	        	int forceCheck=Strings.isBlank(map.get("forceCheck")) ? 1 : Integer.valueOf(map.get("forceCheck"));
	        	formBean.setForceCheck(forceCheck);
				formBean.setAdvanceCheckRule(Strings.isBlank(map.get("advanceCheckRule")) ? 0 : Integer.valueOf(map.get("advanceCheckRule")));
	        }
	        
	        // The template file and sub reference are kept only when the file id, the file name
	        // and officedoc are all present.
	        if(Strings.isBlank(map.get("templateFileId")) || Strings.isBlank(map.get("templateFileName")) || Strings.isBlank(map.get("officedoc"))){
	        	formBean.setTemplateFileId(null);
	        	formBean.setTemplateFileName(null);
	        	formBean.setSubReference(null);
	        }
	        
	        // Relations are rebuilt from scratch. Each table named in the old relation map is
	        // unmarked as a collect table before the map is cleared, because the keys are the only
	        // record of which tables were marked.
	        formBean.setRelations("");
	        if(formBean.getRelationBeanMap()!=null && formBean.getRelationBeanMap().size()>0)
	        {
	        	for(Map.Entry<String, SubRelationBean> oldRelation : formBean.getRelationBeanMap().entrySet())
	        	{
	        		FormTableBean ftb = formBean.getTableByTableName(oldRelation.getKey());
	        		ftb.setIsCollectTable(false);
	        	}
	        	formBean.getRelationBeanMap().clear();
	        }
	        //更新绑定信息， 到FormBean对象； 
	        if(!Strings.isBlank(map.get("relations"))){
	        	formBean.setRelations(map.get("relations")); 
		        add2RelationBeanMap(map.get("relations") ,formBean);
	        }else{
	        	// With no relations sent, the map is left empty.
	        	formBean.getRelationBeanMap().clear();
	        }
	        String uniqueFieldStr = map.get("uniquedatafield");
	        //唯一性校验字段
	        if (!StringUtil.checkNull(uniqueFieldStr)) {
	            List<List<String>> uniqueList = new ArrayList<List<String>>();
	            // The format is fields joined by "," and groups joined by ";". For example,
	            // "a,b;c" gives [[a, b], [c]]. Each group is a fixed-size list from Arrays.asList.
	            String[] uniques = uniqueFieldStr.split(";");
	            for (String string : uniques) {
	                String[] uniqueFieldAry = string.split(",");
	                uniqueList.add(Arrays.asList(uniqueFieldAry));
	            }
	            formBean.setUniqueFieldList(uniqueList);
	        } else {
	            // An empty or missing value stores an empty list, not null.
	            formBean.setUniqueFieldList(new ArrayList<List<String>>());
	        }
	        
	        //更新字段的inputType基本信息
	        List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
	        
	        for(FormFieldBean formFieldBean:fieldList)
	        {
	        	 // When isOtherSave is present, every field gets a new id before any per-field
	        	 // update runs.
	        	 if(!StringUtil.checkNull(map.get("isOtherSave"))){
	        	  formFieldBean.setNewId();
	        	 }
	        }
	        
	        // Index k ties each field to its request keys ("inputType0", "bindSetAttr0",
	        // "fieldLength0" and so on), so the order returned by getAllFieldBeans must match the
	        // order the client used to number the fields.
	        for(int k=0;k<fieldList.size();k++){
	        	
	        	FormFieldBean fieldBean = fieldList.get(k);
		        String newInputType=map.get("inputType"+k);
		        
		        Map<String,Object> bindAttrJson = (Map<String,Object>)JSONUtil.parseJSONString(map.get("bindSetAttr"+k));
		        boolean isFinalChild = bindAttrJson.get("isFinalChild")==null?false:"true".equals(bindAttrJson.get("isFinalChild").toString());
		        String enumId = bindAttrJson.get("enumId")==null?"":bindAttrJson.get("enumId").toString();
		        
		        String bindObjId = bindAttrJson.get("bindObjId")==null?"":bindAttrJson.get("bindObjId").toString();
		        String bindAttr = bindAttrJson.get("bindAttr")==null?"":bindAttrJson.get("bindAttr").toString();
		        String viewCondition = bindAttrJson.get("viewCondition")==null?"":bindAttrJson.get("viewCondition").toString();
		        
		        //不能修改关联表单控件类型
		        if(!FormFieldComEnum.RELATIONFORM.getKey().equals(newInputType)){
		        	fieldBean.setInputType(newInputType);
		        }

	            // A blank externalType means an inner user.
	            int externalType = Strings.isBlank(map.get("externalType"+k))? OrgConstants.ExternalType.Inner.ordinal():Integer.valueOf(map.get("externalType"+k));
			 	fieldBean.setExternalType(externalType);
	            fieldBean.setFieldType(map.get("fieldType"+k));
	            
	            if(!StringUtil.checkNull(map.get("fieldLength"+k)))
	            {
	            	 fieldBean.setFieldLength(map.get("fieldLength"+k)); 
	            }
	            // 字段长度为0或空时按字段类型给默认长度
	            if(fieldBean.getFieldLength()!=null&&("0".equals(fieldBean.getFieldLength()) ||"".equals(fieldBean.getFieldLength())))
	            {
	            	if(fieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()))//字符型默认是255
	            	{
			            fieldBean.setFieldLength("255");
	            	}else if(fieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey()))//数字型默认是20
	            	{
	            		fieldBean.setFieldLength("20");
	            	}
	            }
	            
	            if(!StringUtil.checkNull(map.get("digitNum"+k))) {
	            	fieldBean.setDigitNum(map.get("digitNum"+k));
	            } else {
	            	fieldBean.setDigitNum("0");
	            }
	            
	            
	            String formatType = map.get("formatType"+k);
	            fieldBean.setFormatType(formatType);
	            if(bindAttrJson!=null)
	            {
		            // Format enum settings are kept only for an OUTWRITE field formatted as
		            // SELECT. Every other field is reset to enum 0, level 0, "disname" and not
		            // final child. The client may send "undefined", which counts as absent.
		            if(FormFieldComEnum.OUTWRITE.getKey().equals(newInputType) && FormFieldComEnum.SELECT.getKey().equals(formatType))
		            {
		            	String formatEnumLevel = bindAttrJson.get("formatEnumLevel")==null?"":bindAttrJson.get("formatEnumLevel").toString();
		            	String formatEnumId = bindAttrJson.get("formatEnumId")==null?"":bindAttrJson.get("formatEnumId").toString();
		            	String formatEnumIsFinalChild = bindAttrJson.get("formatEnumIsFinalChild")==null?"false":bindAttrJson.get("formatEnumIsFinalChild").toString();
		            	String imageEnumFormat = bindAttrJson.get("imageEnumFormat")==null?"":bindAttrJson.get("imageEnumFormat").toString();
			        	if(!StringUtil.checkNull(formatEnumId))
			            {
			        		fieldBean.setFormatEnumId(Long.parseLong(formatEnumId));
			            }
			        	if(!StringUtil.checkNull(formatEnumLevel)&&!"undefined".equals(formatEnumLevel)){
			            	fieldBean.setFormatEnumLevel(Integer.parseInt(formatEnumLevel));
			            }
			        	
			        	if(!StringUtil.checkNull(imageEnumFormat)&&!"undefined".equals(imageEnumFormat))
			        		fieldBean.setImageEnumFormat(imageEnumFormat);
			        	else {
			        		fieldBean.setImageEnumFormat("disname");
						}
			        	fieldBean.setFormatEnumIsFinalChild(Boolean.valueOf(formatEnumIsFinalChild));
		        	}else{
		        		fieldBean.setFormatEnumId(0L);
		        		fieldBean.setFormatEnumLevel(0);
		        		fieldBean.setImageEnumFormat("disname");
		        		fieldBean.setFormatEnumIsFinalChild(false);
		        	}
	            }else{
	        		fieldBean.setFormatEnumId(0L);
	        		fieldBean.setFormatEnumLevel(0);
	        		fieldBean.setImageEnumFormat("disname");
	        		fieldBean.setFormatEnumIsFinalChild(false);
	        	}
	            //更新字段联动，计算或者校验规则
	            if(Strings.isBlank(map.get("formulaData"+k))){
	            	fieldBean.setFormConditionList(null); 
	            }else{
	            	fieldBean.setFormConditionList(getFieldFormulaList(formBean,fieldBean,map.get("formulaData"+k)));
	            }
	            
	            //修改控件之后设置barcodeAttr 为空
	            if(Strings.isBlank(map.get("barcodeAttr"+k))){
	            	fieldBean.setBarcodeAttr("");
	            }else{
	            	fieldBean.setBarcodeAttr(map.get("barcodeAttr"+k));
	            }
	            //设置唯一性
	            fieldBean.setUnique(map.get("isUnique"+k)!=null);
	            
				// Select and radio fields always get enum level 0 and digitNum "0", overriding the
				// digit count set above. A missing enumId stores 0.
				if(FormFieldComEnum.SELECT.getKey().equals(newInputType) || FormFieldComEnum.RADIO.getKey().equals(newInputType))
				{	
					if(!StringUtil.checkNull(enumId))
					{
						fieldBean.setEnumId(Long.parseLong(enumId));
					}else{
						fieldBean.setEnumId(0L);
					}
					fieldBean.setIsFinalChild(isFinalChild);
					fieldBean.setEnumLevel(0);
					fieldBean.setDigitNum("0");
				}else if(FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(newInputType)){
					if(!StringUtil.checkNull(bindObjId))
	            	{
						if(fieldBean.getFormRelation().isFormRelationFlow())
						{
							fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.flowName.getInputType());
						}
						else if(fieldBean.getFormRelation().isFormRelationFormContent())
						{
							fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.formContent.getInputType());
						}
						else{
							FormBean relForm = formCacheManager.getForm(Long.parseLong(bindObjId));
							FormFieldBean  ffb= relForm.getFieldBeanByName(bindAttr);
							fieldBean.setInputType(ffb==null? fieldBean.getInputType():fieldBean.getInputType() + "_" + ffb.getRealInputType()); 
							fieldBean.setEnumId(ffb==null? fieldBean.getEnumId(): ffb.getEnumId());
							fieldBean.setEnumLevel(ffb==null? fieldBean.getEnumLevel(): ffb.getEnumLevel());
							fieldBean.setIsFinalChild(isFinalChild);
						}
						
		            	// A view condition from the request wins. Without one, the display text is
		            	// reloaded from the stored condition so that formulaStr stays filled.
		            	if(!StringUtil.checkNull(viewCondition)){
		            		fieldBean.getFormRelation().putExtraAttr("formulaStr", viewCondition);
		            	}else if(fieldBean.getFormRelation() != null && fieldBean.getFormRelation().getViewConditionId()!=null){
		            		FormFormulaBean formula = formCacheManager.loadFormFormulaBean(formBean, fieldBean.getFormRelation().getViewConditionId());
		            		if(formula!=null){
		            			fieldBean.getFormRelation().putExtraAttr("formulaStr", formula.getFormulaForDisplay());
		            		}
		            	}
	            	}
				}else if(FormFieldComEnum.RELATION.getKey().equals(newInputType)){
		            // Each save builds a fresh relation with a new id. It points at the given
		            // relObjId only for data_relation_field, and at this form itself in every
		            // other case.
		            FormRelation formRelation = new FormRelation();
		            formRelation.setNewId();
		            formRelation.setFromRelationObj(formBean.getId());
		            formRelation.setFromRelationAttr(fieldBean.getName());
		            formRelation.setToRelationObjType(1);
		            String relationAttrType= bindAttrJson.get("relationAttrType")==null?"":bindAttrJson.get("relationAttrType").toString();
		            String viewAttr = bindAttrJson.get("viewAttr")==null?"":bindAttrJson.get("viewAttr").toString();
		            String relObjId = bindAttrJson.get("relObjId")==null?"":bindAttrJson.get("relObjId").toString();
		            if(!StringUtil.checkNull(relationAttrType))
		            {
		            	formRelation.setToRelationAttrType(Integer.parseInt(relationAttrType));
		            }
		            if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_field.getKey()){
		            	if(!StringUtil.checkNull(relObjId)){
		            		formRelation.setToRelationObj(Long.parseLong(relObjId));
		            	}
		            }else{
		            	formRelation.setToRelationObj(formBean.getId());
		            }
		            formRelation.setToRelationAttr(map.get("refInputName"+k));
		            // For a multi-level enum, bindAttr carries the level number, not a field name.
		            // The field takes its enum from the referenced field, names it as enumParent,
		            // and is shown as a select.
		            if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_multiEnum.getKey()){
		            	int levelNum = (bindAttrJson.get("bindAttr")!=null)?Integer.parseInt(bindAttrJson.get("bindAttr").toString()):0;
		            	 formRelation.setViewAttr(bindAttr);
		            	 FormFieldBean ffb = formBean.getFieldBeanByName(map.get("refInputName"+k));
		            	 fieldBean.setIsFinalChild(false);
		            	 fieldBean.setEnumId(ffb.getEnumId());
		            	 fieldBean.setEnumLevel(levelNum);
		            	 fieldBean.setEnumParent(ffb.getName());
		            	 fieldBean.setInputType(fieldBean.getInputType() + "_" + FormFieldComEnum.SELECT.getKey());
		            }else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_imageEnum.getKey()){
		            	 formRelation.setViewAttr(bindAttr);
		            }else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_dee.getKey()){ 
		            	 formRelation.setViewAttr(viewAttr);
		            }else{
		            	formRelation.setViewAttr(map.get("refInputAttr"+k)); 
		            	if(!StringUtil.checkNull(relObjId)){
		            		if(map.get("refInputAttr"+k).equals(ViewAttrValue.formContent.getKey())){
				            	fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.formContent.getInputType());
				            }else{
				            	FormBean relForm = formCacheManager.getForm(Long.parseLong(relObjId));
				            	FormFieldBean  ffb= relForm==null?null:relForm.getFieldBeanByName(map.get("refInputAttr"+k));
				            	fieldBean.setInputType(ffb==null? fieldBean.getInputType():fieldBean.getInputType() + "_" + ffb.getRealInputType()); 
				            	fieldBean.setEnumId(ffb==null? fieldBean.getEnumId(): ffb.getEnumId());
				            	fieldBean.setIsFinalChild(isFinalChild);
		            	        if(ffb!=null) {
		            	        	fieldBean.setFieldLength(ffb.getFieldLength());
		            	        	fieldBean.setDigitNum(ffb.getDigitNum());
		            	        }
				            }
		            	}
		            }
		            //基础资料-员工信息
		            if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_member.getKey()){
		            		if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            			CtpEnumBean ceb = null;
		            			if(map.get("refInputAttr"+k).equals(ViewAttrValue.sex.getKey())){
		            				ceb = enumManagerNew.getEnumByProCode("hr_sex_type");
		            			}else if(map.get("refInputAttr"+k).equals(ViewAttrValue.edulevel.getKey())){
		            				ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_edulevel");
		            			}else if(map.get("refInputAttr"+k).equals(ViewAttrValue.position.getKey())){
		            				ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_position");
		            			}else if(map.get("refInputAttr"+k).equals(ViewAttrValue.marriage.getKey())){
		            				ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_marriage");
		            			}
		            			if(ceb!=null){
			            			fieldBean.setEnumId(ceb.getId());
			            			fieldBean.setIsFinalChild(true);
		            			}
		            			if(ViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null)
		            			{
		            				fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            			}
		            		}
		            }
		            //基础资料-单位信息
		            else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_account_department.getKey()){
		            	if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            		if(AccountDepartmentViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null)
		            		fieldBean.setInputType(fieldBean.getInputType() + "_" + AccountDepartmentViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            	}
		            }
		          //基础资料-部门信息
		            else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_department.getKey()){
		            	if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            		if(DepartmentViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null)
		            		fieldBean.setInputType(fieldBean.getInputType() + "_" + DepartmentViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            	}
		            }
	            //基础资料-地图
		            else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_map.getKey()){
		            	if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            		if(MapViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null)
		            		fieldBean.setInputType(fieldBean.getInputType() + "_" + MapViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            	}
		            }
		          //基础资料-项目信息
		            else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_project.getKey()){
		            	if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            		if(ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null){
		            			// Project progress is always shown as a percentage with 2 decimal
		            			// places, whatever was sent for this field.
		            			if(ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))==ProjectViewAttrValue.project_progress){
		            				fieldBean.setFormatType("%");
									fieldBean.setDigitNum("2");
		            			}
		            			fieldBean.setInputType(fieldBean.getInputType() + "_" + ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            		}
		            	}
		            }
		            // The relation is attached only after every branch above has finished
		            // adjusting the input type.
		            fieldBean.setFormRelation(formRelation);
		            
				}else if(FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey().equals(newInputType)){
					fieldBean.setRefInputName(map.get("refInputName"+k));	
				}
				else{
		        	// Any other control type loses its relation.
		        	fieldBean.setFormRelation(null);
		        }
				
				// An OUTWRITE field whose format is EXTEND_IMAGE counts as an image field too, so
				// it is kept in the templates.
				boolean isImageField = FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(fieldBean.getInputType());
				if(fieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE){
					FormFieldComEnum comEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(fieldBean.getFormatType());
					if(comEnum != null && comEnum == FormFieldComEnum.EXTEND_IMAGE){
						isImageField = true;
					}
				}
				if(Enums.FormType.baseInfo.getKey()==(formBean.getFormType()) 
						&& !isImageField
						&&
						( Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) || FormFieldComEnum.HANDWRITE.getKey().equals(fieldBean.getInputType()) || fieldBean.isAttachment(true,true) ) //长文本、手写、附件字段从无流程模板的显示字段和排序字段中移除
						&& formBean.getBind()!=null
						&& formBean.getBind().getUnFlowTemplateMap().size()>0){
					 Map<String,FormBindAuthBean> unFlowTemplateMap =  formBean.getBind().getUnFlowTemplateMap();
					  Set<String> auths = unFlowTemplateMap.keySet();
					  // Template entries name fields as "table.field".
					  String tempName = fieldBean.getOwnerTableName()+"."+fieldBean.getName(); 
			          for(String auth :auths){
				          FormBindAuthBean authBean = unFlowTemplateMap.get(auth); 
				          List<SimpleObjectBean> simpleList = authBean.getShowFieldList();
				          for(int j=0;j<simpleList.size();j++){
				        	  SimpleObjectBean sob = simpleList.get(j);
				        	  if(sob!=null && sob.getName()!=null && sob.getName().equals(tempName)){
				        		  simpleList.remove(j);
				        	  }
				          }
				          List<SimpleObjectBean> orderList = authBean.getOrderByList();
				          for(int j=0;j<orderList.size();j++){
				        	  SimpleObjectBean sob = orderList.get(j);
				        	  if(sob!=null && sob.getName()!=null && sob.getName().equals(tempName)){
				        		  orderList.remove(j);
				        	  }
				          }
			          }
				}
		}
		
		// Default permissions are reset only after every field type has been settled, because they
		// depend on the final field definitions.
		for(FormViewBean view : formBean.getFormViewList()){ 
			for(FormAuthViewBean favBean : view.getAllOperations()){
				favBean.setDefaultAuth(formBean);
			}
		}
		
		//基础资料的无流程模板名称同步为表单名称
		if(Enums.FormType.baseInfo.getKey()==(formBean.getFormType())
				&& formBean.getBind()!=null
				&& formBean.getBind().getUnFlowTemplateMap().size()>0){
			Map<String,FormBindAuthBean> unFlowTemplateMap =  formBean.getBind().getUnFlowTemplateMap();
			Set<String> auths = unFlowTemplateMap.keySet();
			for(String auth :auths){
				FormBindAuthBean authBean = unFlowTemplateMap.get(auth);
				authBean.setName(formBean.getFormName());
			}
		}
		
	}
}
}
