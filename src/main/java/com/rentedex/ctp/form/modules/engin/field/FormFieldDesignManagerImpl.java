/*
 * Applies the form designer's edits to the one form returned by formManager.getEditingForm(), and
 * almost every method here reads or changes that same FormBean in place, so changes from separate
 * calls add up on one shared object. saveBaseInfo goes through a flat parameter map whose keys end
 * in a field's position (inputType0, fieldType0, bindSetAttr0 and so on) and rebuilds each field's
 * type, enum binding, relation, formulas and uniqueness, while updateFormFieldChange and
 * saveOrUpdateRelationForm do the same for a single field. The validate methods compare proposed
 * changes with the cached saved form and with rows already stored, and answer with string codes
 * where "1" means the change may go ahead. otherFormSave turns the editing form into a new draft
 * copy, giving it fresh ids and table numbers and then rewriting every reference to the old
 * tables, views, auth ids and formulas. getBaseInfoHtml renders the field rows whose inputs carry
 * those same positional names back to the page.
 */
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
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import org.apache.commons.lang3.tuple.Triple;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FieldRelationObj;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import java.util.HashSet;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import org.apache.commons.logging.Log;
import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.cdp.CDPAgent;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.event.FlowFormOtherSaveEvent;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.utils.UUIDUtil;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.util.JDBCAgent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaFunctionBean;
import com.rentedex.ctp.form.util.CalcRecursive.CalcRecursiveUtils;
import com.rentedex.ctp.form.util.infopath.ElementUtil;

/**
 * Collaborators are injected through the setters near the end of the class; there is no
 * constructor, so any manager that is never set stays null until first use.
 */
public class FormFieldDesignManagerImpl implements FormFieldDesignManager {

	/**
	 * Source of the editing form that most methods change, and also of table numbering, office
	 * content copying and the editing-form save call.
	 */
	private FormManager formManager;
    /**
     * Gives the saved form by id. Validations treat that cached copy as what already exists in the
     * database, and formula beans of this form and of other forms are loaded through it.
     */
    private FormCacheManager formCacheManager;
    /**
     * Looks up enums by code for HR attributes on base-data relations, and by id for image-enum
     * filtering and gov-doc elements.
     */
    private EnumManager enumManagerNew;
	
	/**
	 * Convenience overload: an ordinary save, which may still be redirected to otherFormSave when
	 * the editing form is a prepared form.
	 */
	@Override
	public void saveBaseInfo(Map<String,String> map) throws BusinessException {
		saveBaseInfo(map, false);
	}

	/**
	 * The flag is true only when otherFormSave calls back in, and it stops a prepared form from
	 * being redirected to otherFormSave a second time.
	 */
	@Override
	public void saveBaseInfo(Map<String,String> map,boolean isFromOtherFormSave) throws BusinessException { 
		
		// saveEditingForm receives the bean before any change is made, and every later step
		// changes that same object, not a copy.
		FormBean formBean = formManager.getEditingForm(); 
		formManager.saveEditingForm(formBean);
		
		// With no editing form nothing is changed and the method returns quietly.
		if(formBean != null){
	        // formName must be present in the map, because trim() is called on it directly;
	        // surrounding blanks are removed before it is stored.
	        formBean.setFormName(map.get("formName").trim()); 
	        // The prepareForm extra attribute is read through its string form, so a stored
	        // Boolean.TRUE or the string "true" in any letter case counts as a prepared form and
	        // anything else does not.
	        boolean prepareForm =formBean.getExtraAttr("prepareForm")==null?false:Boolean.valueOf(formBean.getExtraAttr("prepareForm").toString());
			// A prepared form is never overwritten: the save becomes a save-as under the submitted
			// name, and "prepareForm" is added to the map so that otherFormSave skips its
			// owner-rights check. The rest of this method then runs inside otherFormSave with the
			// flag set to true.
			if(prepareForm && !isFromOtherFormSave)
				{
					Map<String,String> nameMap = new HashMap<String,String>();
					nameMap.put("formnewname", map.get("formName").trim());
					map.put("prepareForm", String.valueOf(prepareForm));
				  	otherFormSave(map,nameMap);
				  	return;
				}
	        
	        // A missing or empty categoryId falls back to the form module key; any other value
	        // must parse as a long.
	        long categoryId = (map.get("categoryId") == null || "".equals(map.get("categoryId")))?ModuleType.form.getKey():Long.parseLong(map.get("categoryId"));
	        formBean.setCategoryId(categoryId); 
	        
	        // 归属人信息保存在formBean的扩展属性中
	        formBean.putExtraAttr("ownerId", map.get("ownerId"));
	        // Owner id and owner account id are kept only as extra attributes, so a missing key
	        // stores null.
	        formBean.putExtraAttr("ownerAccountId", map.get("ownerAccountId"));

	        // The checkRule flag decides whether rules exist at all. When it is set, checkRuleData
	        // (the formula JSON) and checkRuleDescription are parsed into form-check beans,
	        // forceCheck defaults to 1 and advanceCheckRule defaults to 0.
	        if(Strings.isBlank(map.get("checkRule"))){
	        	formBean.setCheckRuleList(null); 
	        }else{
	        	formBean.setCheckRuleList( getFormCheckRuleList(formBean,map.get("checkRuleData"),map.get("checkRuleDescription") ));
	        	int forceCheck=Strings.isBlank(map.get("forceCheck")) ? 1 : Integer.valueOf(map.get("forceCheck"));
	        	formBean.setForceCheck(forceCheck);
				formBean.setAdvanceCheckRule(Strings.isBlank(map.get("advanceCheckRule")) ? 0 : Integer.valueOf(map.get("advanceCheckRule")));
	        }
	        
	        // The office template needs all three values. If any one of templateFileId,
	        // templateFileName or officedoc is blank, the file id, file name and sub-reference are
	        // cleared together so they can never disagree.
	        if(Strings.isBlank(map.get("templateFileId")) || Strings.isBlank(map.get("templateFileName")) || Strings.isBlank(map.get("officedoc"))){
	        	formBean.setTemplateFileId(null);
	        	formBean.setTemplateFileName(null);
	        	formBean.setSubReference(null);
	        }
	        
	        // Relations are rebuilt from scratch on every save. The relations string is emptied
	        // first and set again below only when the client sent one.
	        formBean.setRelations("");
	        if(formBean.getRelationBeanMap()!=null && formBean.getRelationBeanMap().size()>0)
	        {
	        	// Keys of the relation map are target table names (add2RelationBeanMap stores each
	        	// bean under its toTable). Each old target loses its collect-table flag before the
	        	// map is cleared, so a table dropped from the relations does not stay marked.
	        	for(Map.Entry<String, SubRelationBean> oldRelation : formBean.getRelationBeanMap().entrySet())
	        	{
	        		FormTableBean ftb = formBean.getTableByTableName(oldRelation.getKey());
	        		ftb.setIsCollectTable(false);
	        	}
	        	formBean.getRelationBeanMap().clear();
	        }
	        //更新绑定信息， 到FormBean对象； 
	        if(!Strings.isBlank(map.get("relations"))){
	        	// add2RelationBeanMap parses the JSON, refills the map and marks each target table
	        	// as a collect table again.
	        	formBean.setRelations(map.get("relations")); 
		        add2RelationBeanMap(map.get("relations") ,formBean);
	        }else{
	        	formBean.getRelationBeanMap().clear();
	        }
	        // Unique groups arrive as "a,b;c": ';' separates groups and ',' separates fields
	        // inside a group, so "f1,f2;f3" becomes [[f1,f2],[f3]]. A blank value stores an empty
	        // list, not null.
	        String uniqueFieldStr = map.get("uniquedatafield");
	        //唯一性校验字段
	        if (!StringUtil.checkNull(uniqueFieldStr)) {
	            List<List<String>> uniqueList = new ArrayList<List<String>>();
	            String[] uniques = uniqueFieldStr.split(";");
	            for (String string : uniques) {
	                String[] uniqueFieldAry = string.split(",");
	                uniqueList.add(Arrays.asList(uniqueFieldAry));
	            }
	            formBean.setUniqueFieldList(uniqueList);
	        } else {
	            formBean.setUniqueFieldList(new ArrayList<List<String>>());
	        }
	        
	        //更新字段的inputType基本信息
	        List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
	        
	        // isOtherSave is set only by otherFormSave. Every field then gets a new id before its
	        // settings are applied, so the copy never shares field ids with the source form.
	        for(FormFieldBean formFieldBean:fieldList)
	        {
	        	 if(!StringUtil.checkNull(map.get("isOtherSave"))){
	        	  formFieldBean.setNewId();
	        	 }
	        }
	        
	        // The positional parameters are matched to getAllFieldBeans by index, so the client
	        // must send fields in that same order. For example inputType3, fieldType3 and
	        // bindSetAttr3 all apply to the fourth field in the list.
	        for(int k=0;k<fieldList.size();k++){
	        	
	        	FormFieldBean fieldBean = fieldList.get(k);
		        // A missing inputType<k> yields null, and that null is then stored as the field's
		        // input type.
		        String newInputType=map.get("inputType"+k);
		        
		        // The bind JSON is read right away, so each index needs a bindSetAttr value that
		        // parses to an object. Absent keys become "" (or false for isFinalChild) instead
		        // of null.
		        Map<String,Object> bindAttrJson = (Map<String,Object>)JSONUtil.parseJSONString(map.get("bindSetAttr"+k));
		        boolean isFinalChild = bindAttrJson.get("isFinalChild")==null?false:"true".equals(bindAttrJson.get("isFinalChild").toString());
		        String enumId = bindAttrJson.get("enumId")==null?"":bindAttrJson.get("enumId").toString();
		        
		        String bindObjId = bindAttrJson.get("bindObjId")==null?"":bindAttrJson.get("bindObjId").toString();
		        String bindAttr = bindAttrJson.get("bindAttr")==null?"":bindAttrJson.get("bindAttr").toString();
		        String viewCondition = bindAttrJson.get("viewCondition")==null?"":bindAttrJson.get("viewCondition").toString();
		        
		        //不能修改关联表单控件类型
		        if(!FormFieldComEnum.RELATIONFORM.getKey().equals(newInputType)){
		        	// A field being saved as a relation form keeps its current input type string;
		        	// only the other types are overwritten with the submitted value.
		        	fieldBean.setInputType(newInputType);
		        }

	            // A blank externalType means an inner (non-external) field; otherwise the value
	            // must be an integer.
	            int externalType = Strings.isBlank(map.get("externalType"+k))? OrgConstants.ExternalType.Inner.ordinal():Integer.valueOf(map.get("externalType"+k));
			 	fieldBean.setExternalType(externalType);
	            fieldBean.setFieldType(map.get("fieldType"+k));
	            
	            if(!StringUtil.checkNull(map.get("fieldLength"+k)))
	            {
	            	 // The submitted length replaces the stored one only when it is non-blank; a
	            	 // blank leaves the previous length in place.
	            	 fieldBean.setFieldLength(map.get("fieldLength"+k)); 
	            }
	            // 字段长度为0或空时按字段类型给默认长度
	            if(fieldBean.getFieldLength()!=null&&("0".equals(fieldBean.getFieldLength()) ||"".equals(fieldBean.getFieldLength())))
	            {
	            	// Reached only when the stored length is "0" or empty: VARCHAR gets 255 and
	            	// DECIMAL gets 20, while other field types keep the empty or zero value. A
	            	// null length skips this block.
	            	if(fieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()))//字符型默认是255
	            	{
			            fieldBean.setFieldLength("255");
	            	}else if(fieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey()))//数字型默认是20
	            	{
	            		fieldBean.setFieldLength("20");
	            	}
	            }
	            
	            // A blank digitNum is stored as "0", so the decimal-place count is never empty
	            // after a save.
	            if(!StringUtil.checkNull(map.get("digitNum"+k))) {
	            	fieldBean.setDigitNum(map.get("digitNum"+k));
	            } else {
	            	fieldBean.setDigitNum("0");
	            }
	            
	            
	            // formatType is stored exactly as sent, including null when the key is absent.
	            String formatType = map.get("formatType"+k);
	            fieldBean.setFormatType(formatType);
	            if(bindAttrJson!=null)
	            {
		            // Outwrite fields shown as a select bind a format enum. Here "undefined" from
		            // the client counts as absent, a missing image format becomes "disname", and
		            // only a non-empty formatEnumId or level is parsed.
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
		        		// Any other combination resets the format-enum settings to 0 / "disname" /
		        		// false, so an earlier outwrite binding does not linger after the type or
		        		// format changes.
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
	            	// A non-blank formulaData<k> is parsed as calculation formulas (FORM_CACULATE)
	            	// tied to this field; a blank value leaves the field with no condition list.
	            	fieldBean.setFormConditionList(getFieldFormulaList(formBean,fieldBean,map.get("formulaData"+k)));
	            }
	            
	            //修改控件之后设置barcodeAttr 为空
	            if(Strings.isBlank(map.get("barcodeAttr"+k))){
	            	// A blank barcode attribute is stored as "", never null, so a field whose
	            	// control changed loses its barcode settings.
	            	fieldBean.setBarcodeAttr("");
	            }else{
	            	fieldBean.setBarcodeAttr(map.get("barcodeAttr"+k));
	            }
	            //设置唯一性
	            fieldBean.setUnique(map.get("isUnique"+k)!=null);
	            
				// The isUnique<k> check just above treats any key present as checked, whatever its
				// value. Select and radio fields take enumId from the bind JSON (0 when empty) and
				// always reset enum level and digit count to 0.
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
					// For relation-form fields the input type gets a suffix: "_" plus the type the
					// linked value is shown as. Flow-name links and form-content links use fixed
					// suffixes; a field link copies the linked field's real input type, enum id
					// and level. If that field is not found, the type and enum are left unchanged.
					if(!StringUtil.checkNull(bindObjId))
	            	{
						// The field's existing FormRelation is used here directly, so a
						// relation-form field saved with a bindObjId is expected to carry one
						// already.
						if(fieldBean.getFormRelation().isFormRelationFlow())
						{
							fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.flowName.getInputType());
						}
						else if(fieldBean.getFormRelation().isFormRelationFormContent())
						{
							fieldBean.setInputType(fieldBean.getInputType() + "_" + ViewAttrValue.formContent.getInputType());
						}
						else{
							// The linked form comes from the cache by bindObjId, and bindAttr
							// names the linked form's field.
							FormBean relForm = formCacheManager.getForm(Long.parseLong(bindObjId));
							FormFieldBean  ffb= relForm.getFieldBeanByName(bindAttr);
							fieldBean.setInputType(ffb==null? fieldBean.getInputType():fieldBean.getInputType() + "_" + ffb.getRealInputType()); 
							fieldBean.setEnumId(ffb==null? fieldBean.getEnumId(): ffb.getEnumId());
							fieldBean.setEnumLevel(ffb==null? fieldBean.getEnumLevel(): ffb.getEnumLevel());
							fieldBean.setIsFinalChild(isFinalChild);
						}
						
		            	// A view condition sent with the request wins. Otherwise the formula text
		            	// is reloaded from the cached formula by the relation's viewConditionId,
		            	// so the page can show it again without the client sending it.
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
		            // A data-relation field gets a completely new FormRelation with a new id on
		            // every save. It points from this form and field, with target object type 1.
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
		            // The target object is the other form (relObjId) only for data_relation_field.
		            // Every other relation type, and a missing type, targets this form itself.
		            if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_field.getKey()){
		            	if(!StringUtil.checkNull(relObjId)){
		            		formRelation.setToRelationObj(Long.parseLong(relObjId));
		            	}
		            }else{
		            	formRelation.setToRelationObj(formBean.getId());
		            }
		            // refInputName<k> is the field of this form that the relation follows, and it
		            // becomes the relation's target attribute.
		            formRelation.setToRelationAttr(map.get("refInputName"+k));
		            if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_multiEnum.getKey()){
		            	// For multi-level enum relations bindAttr holds the level number, for
		            	// example "2" becomes enum level 2. The enum id comes from the referenced
		            	// field of this form, which is recorded as enumParent, and the input type
		            	// gets a "_select" style suffix.
		            	int levelNum = (bindAttrJson.get("bindAttr")!=null)?Integer.parseInt(bindAttrJson.get("bindAttr").toString()):0;
		            	 formRelation.setViewAttr(bindAttr);
		            	 FormFieldBean ffb = formBean.getFieldBeanByName(map.get("refInputName"+k));
		            	 fieldBean.setIsFinalChild(false);
		            	 fieldBean.setEnumId(ffb.getEnumId());
		            	 fieldBean.setEnumLevel(levelNum);
		            	 fieldBean.setEnumParent(ffb.getName());
		            	 fieldBean.setInputType(fieldBean.getInputType() + "_" + FormFieldComEnum.SELECT.getKey());
		            }else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_imageEnum.getKey()){
		            	 // Image-enum relations show the attribute given in bindAttr.
		            	 formRelation.setViewAttr(bindAttr);
		            }else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_dee.getKey()){ 
		            	 // Relations of the dee type show the viewAttr from the bind JSON, not
		            	 // refInputAttr.
		            	 formRelation.setViewAttr(viewAttr);
		            }else{
		            	// All other relation types show refInputAttr<k>. When a related form is
		            	// given, a field link copies the input-type suffix, enum id, length and
		            	// digit count from that form's field, so the local column matches the
		            	// source column; form-content links only get their fixed suffix.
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
		            		// For the member base-data relation, sex, education level, position
		            		// and marriage are bound to the enum with the matching code, with
		            		// isFinalChild true. Any attribute known to ViewAttrValue also gets
		            		// its input-type suffix; unknown attributes change nothing.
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
		            	// For account/department, department and map relations, only the
		            	// input-type suffix is set, and only when the attribute is known to the
		            	// matching enum.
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
		            	// For project relations the progress attribute also forces a "%" format
		            	// with two decimal places before the suffix is added.
		            	if(!StringUtil.checkNull(map.get("refInputAttr"+k))){
		            		if(ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))!=null){
		            			if(ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k))==ProjectViewAttrValue.project_progress){
		            				fieldBean.setFormatType("%");
									fieldBean.setDigitNum("2");
		            			}
		            			fieldBean.setInputType(fieldBean.getInputType() + "_" + ProjectViewAttrValue.getEnumByKey(map.get("refInputAttr"+k)).getInputType());
		            		}
		            	}
		            }
		            // The relation built above replaces any earlier relation on the field,
		            // whichever branch ran.
		            fieldBean.setFormRelation(formRelation);
		            
				}else if(FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey().equals(newInputType)){
					// A pre-write field only records which field it refers to; unlike the final
					// else branch, its existing relation is left alone.
					fieldBean.setRefInputName(map.get("refInputName"+k));	
				}
				else{
		        	// Every other input type drops its relation, so a field changed away from a
		        	// relation type keeps no stale link.
		        	fieldBean.setFormRelation(null);
		        }
				
				// A field counts as an image either as an image control or as an outwrite field
				// whose format type is the image control.
				boolean isImageField = FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(fieldBean.getInputType());
				if(fieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE){
					FormFieldComEnum comEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(fieldBean.getFormatType());
					if(comEnum != null && comEnum == FormFieldComEnum.EXTEND_IMAGE){
						isImageField = true;
					}
				}
				// For base-info forms with non-flow templates, long-text, handwriting and
				// attachment fields (images excluded) are taken out of each template's show-field
				// and order-by lists, because those lists cannot hold them.
				if(Enums.FormType.baseInfo.getKey()==(formBean.getFormType()) 
						&& !isImageField
						&&
						( Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) || FormFieldComEnum.HANDWRITE.getKey().equals(fieldBean.getInputType()) || fieldBean.isAttachment(true,true) ) //长文本、手写、附件字段从无流程模板的显示字段和排序字段中移除
						&& formBean.getBind()!=null
						&& formBean.getBind().getUnFlowTemplateMap().size()>0){
					 Map<String,FormBindAuthBean> unFlowTemplateMap =  formBean.getBind().getUnFlowTemplateMap();
					  Set<String> auths = unFlowTemplateMap.keySet();
					  // Entries in those lists are named "<ownerTable>.<fieldName>", so that full
					  // name is what gets matched.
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
		
		// This runs after every field is updated, so the default auth of each view operation is
		// worked out again from the new field types.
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
	/**
	 * Used for lookups by name and by category and for the raw paged listing of form definitions.
	 */
	private FormDefinitionDAO formDefinitionDAO;
	/**
	 * Counts stored rows, either of a whole table or of one field in its table, for the "has data"
	 * checks.
	 */
	private FormDataDAO formDataDAO;

	/**
	 * get() returns the module design managers that are asked for extra validation and are told
	 * when the form content is removed.
	 */
	private FormDesignManager formDesignManager;
	/**
	 * Used only when the "vreport" plugin is present, to check whether reports use a field.
	 */
	private ReportApi reportApi;

	/**
	 * Form-level check rules have no owning field, and the description entered with the rule is
	 * kept.
	 */
	private List<FormConditionActionBean> getFormCheckRuleList(FormBean formBean, String formula, String desc) {
		return changeFormula2ConditionBeanList(formBean, formula, Enums.FormulaConditionType.FORM_CHECK.getKey(), null, desc);
	}

	/**
	 * Field formulas are parsed as calculations owned by the given field, with an empty
	 * description.
	 */
	@SuppressWarnings("unused")
	private List<FormConditionActionBean> getFieldFormulaList(FormBean formBean, FormFieldBean fieldBean, String formula) {
		return changeFormula2ConditionBeanList(formBean, formula, Enums.FormulaConditionType.FORM_CACULATE.getKey(), fieldBean, "");
	}

	/**
	 * 根据公式json结构封装FormConditionActionBean对象
	 * 
	 * @param formula 公式
	 * @param formulaConditionType 公式条件类型
	 * @param desc 描述信息
	 */
	@SuppressWarnings("unchecked")
	private List<FormConditionActionBean> changeFormula2ConditionBeanList(FormBean formBean, String formula, int formulaConditionType, FormFieldBean fieldBean, String desc) {
		// Parses {"data":[...]} JSON into condition-action beans built by the form. One entry is
		// the simple mode: a non-empty result gives one bean with no condition, and for form
		// checks an empty result means the condition itself is the rule. Two or more entries are
		// the advanced mode, where each entry becomes a bean with its own condition, result, sort,
		// keyword, force-check flag and description.
		List<FormConditionActionBean> formCoditionList = new ArrayList<FormConditionActionBean>();
		Map<String, Object> jsonObject = (Map)JSONUtil.parseJSONString(formula);
		// Null or empty JSON gives an empty list, not null, so callers always store a list.
		if (jsonObject == null || jsonObject.size() == 0)
			return formCoditionList;
		// A missing "data" key also gives an empty list.
		List<Map<String, Object>> list = (List<Map<String, Object>>)jsonObject.get("data");
		if (list != null) {
			if (list.size() == 1) {// 无条件判断的计算和表单校验;表单校验没有行为语句默认为if判断
				Map<String, Object> ordinary = (Map)list.get(0);
				// A single entry with no "result" key adds nothing, whichever condition type is
				// being parsed.
				if (ordinary.get("result") != null) {
					String resultStr = ordinary.get("result").toString();
					String keyword = ordinary.get("keyword") == null ? "" : ordinary.get("keyword").toString();
					if (!"".equals(resultStr)) {
						FormConditionActionBean ordinaryCondition = formBean.getFormConditionActionBean(fieldBean, null, resultStr, formulaConditionType, null, 0, keyword, null, desc);
						formCoditionList.add(ordinaryCondition);
					} else {
						// Only form checks fall back to the condition: the keyword defaults to
						// "if" and "condition" must be present. A calculation with an empty result
						// adds nothing.
						if(formulaConditionType==Enums.FormulaConditionType.FORM_CHECK.getKey()){//表单校验
							keyword = "".equals(keyword) ? "if" : keyword;
							resultStr = ordinary.get("condition").toString();
							if (!"".equals(resultStr)) {
								FormConditionActionBean ordinaryCondition = formBean.getFormConditionActionBean(fieldBean, null, resultStr, formulaConditionType, null, 0, keyword, null, desc);
								formCoditionList.add(ordinaryCondition);
							}
						}
					}
				}
			} else {// 高级模板模式
				int sort = 0;
				for (Object obj : list) {
					Map<String,Object> senior = (Map<String,Object>)obj;
					if (senior != null) {
						String conditionStr = senior.get("condition") == null ? "" : senior.get("condition").toString();
						String resultStr = senior.get("result") == null ? "" : senior.get("result").toString();
						// A missing sort reuses the previous entry's sort, starting from 0. For
						// example, entries with sort 3, none and 5 get 3, 3 and 5.
						sort = senior.get("sort") == null ? sort : Integer.parseInt(senior.get("sort").toString());
						String keyword = senior.get("keyword") == null ? "" : senior.get("keyword").toString();
						// A missing forceCheck means 1 for that entry.
						int forceCheck = senior.get("forceCheck") == null ? 1 : Integer.parseInt(senior.get("forceCheck").toString());
						String description = senior.get("desc") == null ? "" : senior.get("desc").toString();
						FormConditionActionBean formConditionBean = formBean.getFormConditionActionBean(fieldBean, conditionStr, resultStr, formulaConditionType, null, sort, keyword, null, description, forceCheck);
						formCoditionList.add(formConditionBean);
					}
				}
			}
		}
		return formCoditionList;
	}

	/**
	 * Returns "1" when the trimmed name is free in the current account, or is held only by the
	 * given form itself; otherwise it returns "-4". Any failure, including a null name, is wrapped
	 * in BusinessException.
	 */
	@Override
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.EdocManagement})
	public String validateFormName(String name, FormBean fb) throws BusinessException {
		try {
			String formName = name.trim();
			// The lookup is limited to the current account, so the same name in another account is
			// not counted.
			List<FormDefinition> list = formDefinitionDAO.selectByName(formName, AppContext.currentAccountId());
			// A null result from the DAO is taken as "no match".
			if (list == null)
				return "1";
			// Two or more forms with the name always count as a duplicate, even when one of them
			// is the given form.
			if (list.size() >= 2) {
				return "-4";
			} else if (list.size() == 1) {
				FormDefinition fdf = list.get(0);
				// A single match passes only when it has the same id as the given form; with no
				// form given, that single match is reported as a duplicate.
				if (fb != null && (fb == null || fdf.getId().longValue() == fb.getId().longValue()))
					return "1";
				return "-4"; // 重复
			} else {
				return "1";
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}
	
	/**
	 * Checks against the editing form, so renaming a form to its own current name passes.
	 */
	@Override
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.EdocManagement})
	public String validateFormName(String formName) throws BusinessException {
		return validateFormName(formName, formManager.getEditingForm());
	}

	/**
	 * 检测名称重复
	 */
	@Override
	@AjaxAccess
	public String validateFormNameRepeat(String formName, String categoryId) throws BusinessException {
		// Same result codes as validateFormName, but the scope is one category instead of one
		// account. Only the submitted name is trimmed, so stored names are compared exactly. A
		// non-numeric categoryId fails and is wrapped in BusinessException.
		try {
			formName = formName.trim();
			FormBean fb = formManager.getEditingForm();
			List<FormDefinition> formList = formDefinitionDAO.selectByCategoryId(Long.valueOf(categoryId));
			List<FormDefinition> sameNameList = new ArrayList<FormDefinition>();
			for(FormDefinition formDefinition : formList) {
				if(formDefinition.getName().equals(formName))
					sameNameList.add(formDefinition);
			}
			if (sameNameList == null)
				return "1";
			if (sameNameList.size() >= 2) {
				return "-4";
			} else if (sameNameList.size() == 1) {
				FormDefinition fdf = sameNameList.get(0);
				if (fb != null && (fb == null || fdf.getId().longValue() == fb.getId().longValue()))
					return "1";
				return "-4"; // 重复
			} else {
				return "1";
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	/**
	 * 校验基本信息
	 */
	@Override
	public String validateFormBaseInfo(Map<String, String> dataMap) throws BusinessException {
		// Checks the positional field edits of a full base-info save against the saved form, but
		// only when its main table already holds rows. The first failing field gives the result:
		// "-1" field type change, "-2" shorter length, "-3" fewer decimal places, "-5" disallowed
		// control change, and "1" when nothing fails.
		try {
			FormBean fb = formManager.getEditingForm();
			// No editing form means there is nothing to check, so the edit is accepted.
			if(fb == null) {
				return "1";
			}
			// Fields added during this editing session are listed by display name. They have no
			// stored data, so they are exempt from every check below.
			List<String> newFieldList = (List<String>)fb.getExtraAttr("newFieldList");//新增字段列表
			// The cached form stands for what is already saved; a form that was never saved is not
			// in the cache and passes.
			FormBean formBean = formCacheManager.getForm(fb.getId());
			if(formBean != null) {
				List<FormTableBean> tableList = formBean.getTableList();
				for(FormTableBean formTableBean : tableList) {
					// Only the main table's row count is used; if it is empty, sub-table fields
					// are not checked even if the sub-tables hold rows.
					if(formTableBean.isMainTable()) {
						int count = formDataDAO.selectRecordCount(formTableBean.getTableName());
						if(count > 0) {
							List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
							for(int k=0; k<fieldList.size(); k++) {
								// Fields are looked up by the submitted fieldName<k>, while the
								// loop bound is the saved form's field count. A name that does not
								// resolve is skipped.
								FormFieldBean fieldBean = formBean.getFieldBeanByName(dataMap.get("fieldName"+k));
								if(fieldBean != null && (newFieldList == null || !newFieldList.contains(fieldBean.getDisplay()))) {
									String newFieldType = dataMap.get("fieldType"+k);
									String newFieldLength = dataMap.get("fieldLength"+k);
									String newDigitNum = dataMap.get("digitNum"+k);
									// The type rules are: VARCHAR may only become LONGTEXT;
									// LONGTEXT may not change; DATETIME may not become TIMESTAMP
									// or DECIMAL; DECIMAL may not become TIMESTAMP or DATETIME.
									String newInputType = dataMap.get("inputType"+k);
									//初始值是varchar类型，不能改成其他类型
									if(Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType) && !Enums.FieldType.LONGTEXT.getKey().equals(newFieldType)) {
										return "-1";
									}
									//初始值是longtext类型，不能改成其他类型
									if(Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType)) {
										return "-1";
									}
									//精确到时间不能改为精确到秒和浮点型
									if(Enums.FieldType.DATETIME.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
										return "-1";
									}
									//浮点型不能改成精确到秒和精确到时间
									if(Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DATETIME.getKey().equals(newFieldType))) {
										return "-1";
									}
									//如果已存在表单数据，字段长度不能缩短
									if(!StringUtil.checkNull(newFieldLength) && !StringUtil.checkNull(fieldBean.getFieldLength()) && Strings.isDigits(fieldBean.getFieldLength()) && Strings.isDigits(newFieldLength) && !"-1".equals(fieldBean.getFieldLength()) && Integer.parseInt(newFieldLength) < Integer.parseInt(fieldBean.getFieldLength())) {
										// Lengths are compared only when both are plain digit
										// strings and the old one is not "-1". For example, old
										// "100" and new "50" gives "-2", while new "200" passes.
										return "-2";
									}
									//如果已存在表单数据，浮点型的小数位数不能减少
									if(Enums.FieldType.DECIMAL.getKey().equals(newFieldType) && !StringUtil.checkNull(fieldBean.getDigitNum()) && Integer.parseInt(Strings.isBlank(newDigitNum) ? "0" : newDigitNum) < Integer.parseInt(fieldBean.getDigitNum())) {
										// A blank new digit count counts as 0, so a DECIMAL field
										// that stored 2 decimals and now sends "" gives "-3".
										return "-3";
									}
									String oldInputType = fieldBean.getInputType();
									// Controls may change only among text, textarea and lable, and
									// both the old and the new type must be in that set. For
									// example text to textarea passes, but text to select gives
									// "-5".
									if(!oldInputType.equals(newInputType) && ((!"text".equals(oldInputType) && !"textarea".equals(oldInputType) && !"lable".equals(oldInputType)) || (!"text".equals(newInputType) && !"textarea".equals(newInputType) && !"lable".equals(newInputType)))) {
										return "-5";
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "1";
	}

	@Override
	public String validateFormFieldData(FieldInfoChangeParamVO paramVO) throws BusinessException {
		try {
			FormBean fb = formManager.getEditingForm();
			List<String> newFieldList = (List<String>)fb.getExtraAttr("newFieldList");//新增字段列表
			FormBean formBean = formCacheManager.getForm(fb.getId());
			// Fields added in this session (matched by display name) and forms that are not cached
			// skip every check and return "1".
			if(formBean != null && (newFieldList == null || !newFieldList.contains(paramVO.getDisplay()))) {
				formBean.getMasterTableBean();
				FormFieldBean fieldBean = formBean.getFieldBeanByName(paramVO.getFieldName());
				if(fieldBean == null)
					return "1";
				//校验是否有数据，无数据则无需校验
				int count = formDataDAO.selectRecordCount(fieldBean.getOwnerTableName(),paramVO.getFieldName());
				if(count <= 0)
					return "1";
				String newFieldType = paramVO.getFieldType();
				String newFieldLength = paramVO.getFieldLength();
				String newInputType = paramVO.getInputType();
				String newFormatType = paramVO.getFormatType();
				
				// A blank new field type skips every type rule, so a request that changes only the
				// length or the control is still checked for those.
				if(!StringUtil.checkNull(newFieldType)){
					//初始值是varchar类型，不能改成其他类型
					if(Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType) && !Enums.FieldType.LONGTEXT.getKey().equals(newFieldType)) {
						return "-1";
					}
					//初始值是longtext类型，不能改成其他类型
					if(Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType)) {
						return "-1";
					}
					//精确到时间不能改为精确到秒和浮点型
					if(Enums.FieldType.DATETIME.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
						return "-1";
					}
					//精确到秒不能改为精确到时间和浮点型
					if(Enums.FieldType.TIMESTAMP.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.DATETIME.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
						return "-1";
					}
					//浮点型不能改成精确到秒和精确到时间
					if(Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DATETIME.getKey().equals(newFieldType))) {
						return "-1";
					}
				}
				//如果已存在表单数据，字段长度不能缩短
				if(!StringUtil.checkNull(newFieldLength) && !StringUtil.checkNull(fieldBean.getFieldLength()) && Strings.isDigits(fieldBean.getFieldLength()) && Strings.isDigits(newFieldLength) && !"-1".equals(fieldBean.getFieldLength()) && Integer.parseInt(newFieldLength) < Integer.parseInt(fieldBean.getFieldLength())) {
					return "-2";
				}
				String oldInputType = fieldBean.getInputType();
				// Besides needing both controls to be text, textarea or lable, the old field type
				// must be VARCHAR. For example text to textarea on a DECIMAL column gives "-5".
				if(!oldInputType.equals(newInputType) && !StringUtil.checkNull(newInputType) && ((!"text".equals(oldInputType) && !"textarea".equals(oldInputType) && !"lable".equals(oldInputType)) || (!"text".equals(newInputType) && !"textarea".equals(newInputType) && !"lable".equals(newInputType)) || !Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()))) {
					return "-5";
				}
				String oldFormatType = fieldBean.getFormatType();
				// Switching to the "urlPage" format is refused once data exists, unless the field
				// already has that format.
				if("urlPage".equals(newFormatType) && !StringUtil.checkNull(newFormatType) && !newFormatType.equals(oldFormatType)) {
					return "-17";
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "1";
	}
	
	/**
	 * Runs every module manager's onFieldInfoChange, then, when the report plugin is present, asks
	 * whether reports use the field. The result map holds "code" ("1" when accepted) and "param",
	 * the list of extra message arguments.
	 */
	@Override
	public Map<String,Object> validateFormFieldBaseInfo(Map<String, String> dataMap) throws BusinessException {
		String returnStr = "1";
		Map<String,Object> result = new HashMap<String, Object>();
		List<String> param = new ArrayList<String>();
		FieldInfoChangeParamVO paramVO = new FieldInfoChangeParamVO(dataMap);
		
		//扩展插件模块集成时候的扩展验证
		List<FormModuleDesignManager> managers = formDesignManager.get();
		// Only the last result looked at is kept. A null result or a success moves on to the next
		// manager.
		FieldInfoChangeResultVO resultVO = null;
		FieldInfoChangeResultVO needConfirmResultVo = null;
		for(FormModuleDesignManager manager : managers){
			resultVO = manager.onFieldInfoChange(paramVO);
			if(null == resultVO || resultVO.isSuccess()){
				continue;
			}
			else if("-7".equals(resultVO.getErrorCode())){//错误码-7需要确认，这里不直接返回
				// Code "-7" asks for user confirmation, not outright refusal, so it is remembered
				// and the loop continues in case a later manager refuses outright.
				needConfirmResultVo = resultVO;
				continue;
			}
			else{
				// Any other failure stops the loop, so managers after it are not asked.
				break; 
			}
		}
		if(null != resultVO){
			// A remembered "-7" is reported only when the last result was a success. For example,
			// A gives "-7" and B succeeds: "-7". A gives "-7" and B gives "-3": "-3". With no
			// managers the code stays "1".
			if(resultVO.isSuccess() && null!=needConfirmResultVo){
				resultVO = needConfirmResultVo;
			}
			if(!resultVO.isSuccess()){
				returnStr = resultVO.getErrorCode();
				param = resultVO.getParam();
			}
		}

		if (AppContext.hasPlugin("vreport")) {
			// Reports are checked only when the module managers accepted the change.
			if ("1".equals(returnStr)) {
				FormBean fb = formManager.getEditingForm();
				Map<String, Object> queryParams = new HashMap<>();
				queryParams.put("category", ApplicationCategoryEnum.global.name());
				queryParams.put("formId_like", fb.getId().toString());
				String tableName = fb.getFieldBeanByName(paramVO.getFieldName()).getOwnerTableName();
				// The field must exist on the editing form, because its owner table name is passed
				// to the report check.
				Result ret = reportApi.checkFieldUse(fb.getId(), tableName, paramVO.getFieldName(), true);
				if (!ret.isSuccess()) {
					returnStr = "-1000";
					List<Triple<String, String, String>> list =  (List<Triple<String, String, String>>) ret.getData();
					// Names of the reports using the field are joined as 《R1》,《R2》; the leading
					// comma is removed before the string is added to param, and the code becomes
					// "-1000".
					StringBuilder sb = new StringBuilder();
					for (Triple<String, String, String> tri: list) {
						sb.append(",").append("《").append(tri.getRight()).append("》");
					}
					param.add(sb.deleteCharAt(0).toString());
				}
			}
		}

		result.put("code", returnStr);
		result.put("param", param);
		return result;
	}
	
	/**
	 * Resets how the field appears among the search fields of non-flow templates after its type
	 * changes; the submitted new type and control are passed on but not stored.
	 */
	@Override
	@AjaxAccess
	public void resetSearchFieldType(Map<String, String> dataMap) throws BusinessException {
		FieldInfoChangeParamVO paramVO = new FieldInfoChangeParamVO(dataMap);
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean fieldBean = formBean.getFieldBeanByName(paramVO.getFieldName());
		resetQueryFieldForChangeInputType(formBean, fieldBean, paramVO.getFieldType(), paramVO.getInputType());
	}
	
	private void resetQueryFieldForChangeInputType(FormBean formBean, FormFieldBean fieldBean, String fieldType, String inputType) {
		FormBindBean formBindBean = formBean.getBind();
		// Search entries are named "<ownerTable>.<fieldName>". A match loses its extra attributes
		// and shows the field's display name, so search settings that belonged to the old type are
		// dropped.
		String tempName=fieldBean.getOwnerTableName()+"."+fieldBean.getName();
		Map<String,FormBindAuthBean>  formBindBeanMap=formBindBean.getUnFlowTemplateMap();
		if(formBindBeanMap!=null){
			for(Map.Entry<String, FormBindAuthBean> map:formBindBeanMap.entrySet()){
				FormBindAuthBean  bindBean=map.getValue();
				List<SimpleObjectBean> searchList=bindBean.getSearchFieldList();
				if(searchList!=null){
					for(SimpleObjectBean sob:searchList){			
						if(sob.getName().equals(tempName)){
							sob.clearExtAttr();
							sob.setValue(fieldBean.getDisplay());
						}							
					}
				}	
												
			}
		}
	}
	
	//校验变更字段类型是否异常
	@Override
	public String validateFormTriggerSet(FormBean fb,String fieldName,String newInputType) throws BusinessException {
		// Asks each trigger in list order and returns the first code other than "1"; an empty or
		// null list returns "1".
		List<FormTriggerBean> list = fb.getTriggerList();
		String returnStr = "1";
		if (Strings.isNotEmpty(list)) {
			for (FormTriggerBean formTriggerBean : list) {
				// After a failure the next pass returns at once, so later triggers are never
				// asked.
				if("1".equals(returnStr)) {
					//返回不是"1"则无需继续校验
					returnStr = formTriggerBean.validateFormTriggerSet(fieldName,newInputType);
				}else {
					return returnStr;
				}
			}
		}
		return returnStr;
	}
	
	/**
	 * Only process forms without an office template file are checked. The first module manager
	 * that does not answer "1" decides the result.
	 */
	@Override
	@AjaxAccess
	public String validateFormContent() throws BusinessException {
		String returnStr = "1";
		FormBean fb = formManager.getEditingForm();
		if(fb != null && fb.getTemplateFileId() == null && fb.getFormType() == Enums.FormType.processesForm.getKey()) {
			List<FormModuleDesignManager> designManagers = formDesignManager.get();
			for(FormModuleDesignManager manager : designManagers) {
				String result = manager.validateFormContent4Delete();
				if(!"1".equals(result))
					return result;
			}
		}
		return returnStr;
	}
    /**
     * Reads and clones workflow process definitions.
     */
    private WorkflowApiManager wapi;
    private TemplateManager templateManager;

    /**
     * Looks for the field in the process XML of each of the form's flow templates and stops at the
     * first template that uses it. When the bind has no template list, the templates are loaded
     * for the form id.
     */
    @Override
    public boolean orgFieldIsInWorkFlow(String fieldName)  throws BusinessException  {
        //判断人员是否是流程表单字段 true 流程字段 false 非流程字段
        boolean isExist = false;
        FormBean fb = formManager.getEditingForm();
        List<CtpTemplate> templateList = fb.getBind().getFlowTemplateList();
        templateList = templateList == null ? templateManager.getCtpTemplates(fb.getId().longValue(), false)
                : templateList;
        if(templateList != null){
            for (CtpTemplate ctpTemplate : templateList) {
                String woflowXml = wapi.selectWrokFlowTemplateXml(ctpTemplate.getWorkflowId().toString());
                // The assignment inside the condition keeps the latest answer, so the loop ends
                // with true as soon as one template uses the field.
                if(isExist = wapi.isHaveFormFieldNodeByAttrAndProcessXML(fieldName, woflowXml)){
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Returns "-7" for the first view operation that has a default value for the field. It returns
     * "-701" when an operation's condition formula uses the field, and "1" otherwise. A null or
     * empty name returns "1".
     */
    @Override
    public String fieldHasSetAuthValue(String fieldName) throws BusinessException {
        String returnStr = "1";
        if("".equals(fieldName) || null == fieldName){
            return returnStr;
        }
        FormBean fb = formManager.getEditingForm();
        List<FormAuthViewBean> listAuth = fb.getAllFormAuthViewBeans();
        if(null == listAuth){
            return returnStr;
        }
        for (FormAuthViewBean favb : listAuth) {
            // "-701" is returned at the start of the next pass, before that operation's default
            // value is looked at. So once a condition use is found, a default value in a later
            // operation is never reported.
            if(!"1".equals(returnStr)){
                return returnStr;
            }
            FormAuthViewFieldBean favfb = favb.getFormAuthorizationField(fieldName);
            List<FormConditionActionBean> formulaList = favb.getFormConditionActionBeanList();
            if(null != favfb && !StringUtil.checkNull(favfb.getDefaultValue())){
                returnStr = "-7"; //字段设置了默认值关系
                return returnStr;
            }
            if(formulaList != null){
                for (FormConditionActionBean formula: formulaList) {
                    FormFormulaBean conditionFormula = formula.getConditionFormulaBean();
                    if(conditionFormula!=null && conditionFormula.isInThisFormula(fieldName)){
                        returnStr ="-701"; //字段设置条件权限关系
                        break;
                    }
                }
            }
        }
        return returnStr;
    }


    /**
     * Returns "-201" when a flow template's summary names this field as its archive field, and "1"
     * otherwise. Templates come from the bind, or are loaded for the form when the bind list is
     * empty.
     */
    private String  fieldHasSetAdvancePigeonhole(FormBean fb ,String fieldName) throws BusinessException {
        //判断字段是否设置了高级归档
        List<CtpTemplate> templateList = fb.getBind().getFlowTemplateList();
        if(Strings.isEmpty(templateList)) {
            templateList = templateManager.getCtpTemplates(fb.getId().longValue(), false);
        }
        String returnStr = "1";
        if(Strings.isNotEmpty(templateList)){
            for (CtpTemplate ctpTemplate : templateList) {
                if(ctpTemplate.getSummary()!=null){
                    // The template summary is XML-encoded; decoding it gives the summary object
                    // whose "archiveField" extra attribute holds the field name.
                    ColSummary summary = (ColSummary)XMLCoder.decoder(ctpTemplate.getSummary());
                    String archiveField = (String)summary.getExtraAttr("archiveField");
                    if (!StringUtil.checkNull(archiveField) && archiveField.equals(fieldName)) {
                        returnStr = "-201";
                        return returnStr;
                    }
                }
            }
        }
        return returnStr;
    }
    
    
    /**
     * Lists the fields of a cached form that another form may link to, each as a map with name,
     * display, field type, input type, length, owner table, digits and masterField. Form type 1 or
     * gov-doc forms start with a flow-name entry, and form type 1 forms with a red template end
     * with a form-content entry.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, String>> getRelationFormField(Long formId) throws BusinessException {
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        FormBean formBean = formCacheManager.getForm(formId);
        List<FormFieldBean> list = formBean.getAllFieldBeans();
        //可关联主表字段
        if((formBean.getFormType() == 1 || formBean.isGovDocForm())){
            // The flow-name entry describes a 255-character VARCHAR text field on the master
            // table.
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ViewAttrValue.flowName.getKey());
            map.put("display", ViewAttrValue.flowName.getText());
            map.put("fieldType", FieldType.VARCHAR.getKey());
            map.put("inputType", FormFieldComEnum.TEXT.getKey());
            map.put("fieldLength", "255");
            map.put("masterField", "true");
            resultList.add(map);
        }
        for (FormFieldBean formFieldBean : list) {
            Map<String, String> map = new HashMap<String, String>();
            // Constant fields, and controls whose canRelation key is not "true", cannot be linked
            // to and are left out.
            if(formFieldBean == null || formFieldBean.isConstantField()){
                continue;
            }
            if (!"true".equals(formFieldBean.getInputTypeEnum().getCanRelation().getKey())) {
                continue;
            }
            String tableType = "";
            // A table whose lower-cased name contains "formmain" counts as the master table. Any
            // other table gets the sub-table label plus its table index as a display prefix.
            if(formFieldBean.getOwnerTableName().toLowerCase().indexOf("formmain")!=-1){
                tableType = "["+ResourceUtil.getString("form.base.mastertable.label")+"] ";
            }else{
                tableType="["+ResourceUtil.getString("formoper.dupform.label")+formBean.getTableByTableName(formFieldBean.getOwnerTableName()).getTableIndex()+"]"+" ";
            }
            map.put("name", formFieldBean.getName());
            map.put("display", tableType+formFieldBean.getDisplay());
            map.put("fieldType", formFieldBean.getFieldType());
            // Relation fields report their final input type, which is the type of the value they
            // show.
            map.put("inputType", formFieldBean.getFinalInputType(true));
            map.put("fieldLength", formFieldBean.getFieldLength());
            map.put("ownerTableName", formFieldBean.getOwnerTableName());
            map.put("digitNum", formFieldBean.getDigitNum());
            map.put("masterField", String.valueOf(formFieldBean.isMasterField()));
            // isCanInputLength comes from the first relation object whose field type matches this
            // field's; with no match the key is left out of the map.
            FieldRelationObj[] fieldRelationObjArray = FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getFieldRelationObjArray();
            for (int m = 0; m < fieldRelationObjArray.length; m++) {
                if(fieldRelationObjArray[m].getFieldType().getKey().equals(formFieldBean.getFieldType())){
                    map.put("isCanInputLength", fieldRelationObjArray[m].getIsCanInput().getKey());
                    break;
                }
            }
            resultList.add(map);
        }
        //判断表单中是否有版式模板
        if(formBean.getFormType() == 1 && formBean.hasRedTemplete()){
            // The form-content entry presents the form body as an attachment control on the master
            // table, with a length the user cannot edit.
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ViewAttrValue.formContent.getKey());
            map.put("display", ViewAttrValue.formContent.getText()+"-"+ResourceUtil.getString("form.auth.field.content.lable"));
            map.put("fieldType", FieldType.VARCHAR.getKey());
            map.put("inputType", FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
            map.put("fieldLength", "255");
            map.put("masterField", "true");
            map.put("ownerTableName", formBean.getMasterTableBean().getTableName());
            map.put("digitNum","0");
            map.put("isCanInputLength", "false");
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Builds three lists: srcField holds the editing form's fields, uniqueField holds the unique
     * fields of the cached form with the given id, and unList is always empty. The lists are
     * placed in the result before they are filled, so the later additions show through the same
     * references.
     */
    @Override
    public Map<String,List<Map<String, String>>> getRelationUniqueField(Long formId) throws BusinessException {
        Map<String,List<Map<String, String>>> result = new HashMap<String,List<Map<String, String>>>();
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> srcList = new ArrayList<Map<String, String>>();
        result.put("uniqueField", newList);

        List<FormFieldBean> list = formManager.getEditingForm().getAllFieldBeans();
        // Map, custom-control and barcode fields cannot be used for uniqueness and are left out of
        // the source list.
        for (FormFieldBean ffb : list) {
            //剔除地图、自定义控件和条形码字段
            if(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(ffb.getInputType()) 
                    || FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ffb.getName());
            map.put("display", ffb.getDisplay());
            map.put("fieldType", ffb.getFieldType());
            map.put("ownerTableName", ffb.getOwnerTableName());
            map.put("inputType", ffb.getInputType());
            srcList.add(map);
        }
        result.put("srcField", srcList);

        // The form id must be in the cache, because its unique groups and master table are read
        // without a null check.
        FormBean formBean=formCacheManager.getForm(formId);

        List<List<String>> fieldNameList=formBean.getUniqueFieldList();

        // Starting with the master table, each table that holds a field of a unique group joins
        // the set.
        Set<String> tableNames=new HashSet<String>();
        tableNames.add(formBean.getMasterTableBean().getTableName());
        Set<String> fieldNameSet=new HashSet<String>();
        for (List<String>list2 : fieldNameList) {
            for (String name : list2) {
                fieldNameSet.add(name);
                // Every name in a unique group must resolve to a field of that form.
                FormFieldBean f=formBean.getFieldBeanByName(name);
                tableNames.add(f.getOwnerTableName());
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", f.getName());
                map.put("display", f.getDisplay());
                map.put("fieldType", f.getFieldType());
                map.put("ownerTableName", f.getOwnerTableName());
                map.put("inputType", f.getInputType());
                newList.add(map);
            }
        }
        List<Map<String, String>> unList=new ArrayList<Map<String, String>>();
        result.put("unList", unList);
        List<FormFieldBean> allField=formBean.getAllFieldBeans();
        for (FormFieldBean ffb : allField) {
            // Fields flagged unique on their own are added once, only when not already in a group
            // and only when they sit on a table in the set. For example, with groups on the master
            // table only, a unique flag on a sub-table field is ignored.
            if(ffb.isUnique()&&!fieldNameSet.contains(ffb.getName())){
                //过滤去重不是主表或从表上的字段
                if(tableNames.contains(ffb.getOwnerTableName())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", ffb.getName());
                    map.put("display", ffb.getDisplay());
                    map.put("fieldType", ffb.getFieldType());
                    map.put("ownerTableName", ffb.getOwnerTableName());
                    map.put("inputType", ffb.getInputType());
                    newList.add(map);
                }
            }
        }
        return result;
    }
    /**
     * Same as the single-form version, except the source fields come from the cached form
     * srcFormId and not from the editing form.
     */
    @Override
    public Map<String,List<Map<String, String>>> getRelationUniqueField(Long srcFormId,Long tarFormId) throws BusinessException {
        Map<String,List<Map<String, String>>> result = new HashMap<String,List<Map<String, String>>>();
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> srcList = new ArrayList<Map<String, String>>();
        result.put("uniqueField", newList);

        List<FormFieldBean> list2 = formCacheManager.getForm(srcFormId).getAllFieldBeans();
        for (FormFieldBean ffb : list2) {
            //剔除地图、自定义控件和条形码字段
            if(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(ffb.getInputType()) 
                    || FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ffb.getName());
            map.put("display", ffb.getDisplay());
            map.put("fieldType", ffb.getFieldType());
            map.put("ownerTableName", ffb.getOwnerTableName());
            map.put("inputType", ffb.getInputType());
            srcList.add(map);
        }
        result.put("srcField", srcList);

        FormBean formBean=formCacheManager.getForm(tarFormId);

        List<List<String>> fieldNameList=formBean.getUniqueFieldList();

        Set<String> tableNames=new HashSet<String>();
        tableNames.add(formBean.getMasterTableBean().getTableName());
        Set<String> fieldNameSet=new HashSet<String>();
        for (List<String>list3 : fieldNameList) {
            for (String name : list3) {
                fieldNameSet.add(name);
                FormFieldBean f=formBean.getFieldBeanByName(name);
                tableNames.add(f.getOwnerTableName());
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", f.getName());
                map.put("display", f.getDisplay());
                map.put("fieldType", f.getFieldType());
                map.put("ownerTableName", f.getOwnerTableName());
                map.put("inputType", f.getInputType());
                newList.add(map);
            }
        }
        List<Map<String, String>> unList=new ArrayList<Map<String, String>>();
        result.put("unList", unList);
        List<FormFieldBean> allField=formBean.getAllFieldBeans();
        for (FormFieldBean ffb : allField) {
            if(ffb.isUnique()&&!fieldNameSet.contains(ffb.getName())){
                //过滤去重不是主表或从表上的字段
                if(tableNames.contains(ffb.getOwnerTableName())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", ffb.getName());
                    map.put("display", ffb.getDisplay());
                    map.put("fieldType", ffb.getFieldType());
                    map.put("ownerTableName", ffb.getOwnerTableName());
                    map.put("inputType", ffb.getInputType());
                    newList.add(map);
                }
            }
        }
        return result;
    }

    /**
     * Replaces a field's relation-form link with a new FormRelation built from the "rtable"
     * parameter map. It also records the field's delete-repeat-rows choice and adapts the field's
     * type, control and length to what the link shows.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveOrUpdateRelationForm(Map<String, Object> mapAll) throws BusinessException{
        // relFormId and toFieldName must be present and resolve. The linked form is read from the
        // cache, and the local field from the editing form.
        Map<String, String> map = (Map<String, String>) mapAll.get("rtable");
        String fieldName = map.get("toFieldName").toString();
        String refInputAttr = map.get("refInputAttr").toString();
        FormBean formBean = formManager.getEditingForm();
        long relFormId = Long.parseLong(map.get("relFormId").toString()); //关联表单ID

        FormBean fb = formCacheManager.getForm(relFormId);//关联表单

        FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
        FormRelation formRelation = new FormRelation(); //创建Formrelation
        formRelation.setNewId();
        formRelation.setFromRelationObj(formBean.getId());
        formRelation.setFromRelationAttr(fieldBean.getName());
        formRelation.setToRelationObjType(1);
        formRelation.setToRelationObj(relFormId);

        // "RelationForceDelete" holds field name to "on"/"off" on the editing form's extra map. It
        // is created on first use and shared by every relation field of the form.
        Object objTem = formBean.getExtraMap().get("RelationForceDelete");
        if(objTem == null){
            Map<String,String> relationMap = new HashMap<String, String>();
            formBean.getExtraMap().put("RelationForceDelete", relationMap);
            objTem = formBean.getExtraMap().get("RelationForceDelete");
        }

        // Only relationDelRepeatTableData equal to "1" switches the option on; anything else,
        // including a missing key, stores "off".
        String state = "off";
        Object relationDelRepeatTablObj = map.get("relationDelRepeatTableData");
        if(relationDelRepeatTablObj != null &&"1".equals(relationDelRepeatTablObj.toString())){
            state = "on";
        }
        if(objTem instanceof Map){
            Map<String,String> relationMap = (Map<String,String>)objTem;
            relationMap.put(fieldBean.getName(), state);
        }
        //表单关系是否同步
        String refreshRelation = map.get("refreshRelation");
        // A blank refreshRelation means no synchronization (0), while a blank showView means
        // display only (1).
        int refreshRelationInt = StringUtil.checkNull(refreshRelation) ? 0 : Integer.parseInt(refreshRelation);
        formRelation.setSybchronized(refreshRelationInt);
        //表单关系是否仅显示(默认为1)
        String showView = map.get("showView");
        int showViewInt = StringUtil.checkNull(showView) ? 1 : Integer.parseInt(showView);
        formRelation.setShowView(showViewInt);
        //表单关系类型
        if(ViewAttrValue.flowName.getKey().equals(refInputAttr)){
            // A flow-name link stores the field as a 255-character VARCHAR with a text display
            // suffix.
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_flow.getKey());
            fieldBean.setFieldType(FieldType.VARCHAR.getKey());
            fieldBean.setInputType(fieldBean.getInputType()+"_"+FormFieldComBean.FormFieldComEnum.TEXT.getKey());
            fieldBean.setFieldLength("255");
        }else if(ViewAttrValue.formContent.getKey().equals(refInputAttr)){
            // A form-content link stores the field as a 255-character VARCHAR shown as an
            // attachment.
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_formContent.getKey());
            fieldBean.setFieldType(FieldType.VARCHAR.getKey());
            fieldBean.setInputType(fieldBean.getInputType()+"_"+FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
            fieldBean.setFieldLength("255");
        }else{
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_field.getKey());
            // A field link copies the linked field's type, length, digits, enum and leaf flag.
            // When that field is missing it becomes a VARCHAR and keeps its own control, enum and
            // level, with isFinalChild false.
            FormFieldBean ffb = fb.getFieldBeanByName(refInputAttr);
            fieldBean.setFieldType(ffb == null ? FieldType.VARCHAR.getKey() : ffb.getFieldType());
            fieldBean.setInputType(ffb == null ? fieldBean.getInputType() : fieldBean.getInputType()+"_"+ffb.getRealInputType()); //关联字段重新显示
            if(ffb != null){
                fieldBean.setFieldLength(ffb.getFieldLength());
                fieldBean.setDigitNum(ffb.getDigitNum());
            }
            fieldBean.setEnumId(ffb == null ? fieldBean.getEnumId() : ffb.getEnumId());
            fieldBean.setEnumLevel(ffb == null ? fieldBean.getEnumLevel() : ffb.getEnumLevel());
            fieldBean.setIsFinalChild(ffb == null ? false: ffb.getIsFinalChild());
        }
        formRelation.setToRelationAttr(refInputAttr); //设置要展示关系字段
        formRelation.setViewAttr(refInputAttr); //设置要展示关系字段
        // When "user" is blank, "system" must hold a number, otherwise parsing fails.
        formRelation.setViewSelectType(!StringUtil.checkNull(map.get("user")) ? Integer.parseInt(map.get("user").toString()) :Integer.parseInt(map.get("system").toString())); //设置展示是用户选择还是系统指定
        // viewType is 0 when no viewType was sent. Otherwise, linked process forms and gov-doc
        // forms use the flow-form view and other forms use the plain form view.
        if(fb.getFormType()!=Enums.FormType.processesForm.getKey() && !fb.isGovDocForm()){
            if(!StringUtil.checkNull(map.get("viewType"))){
                formRelation.setViewType(FormRelationEnums.ViewType.viewForm.getKey());
            }else{
                formRelation.setViewType(0);
            }
        }else{
            if(!StringUtil.checkNull(map.get("viewType"))){
                formRelation.setViewType(FormRelationEnums.ViewType.viewFlowForm.getKey());
            }else{
                formRelation.setViewType(0);
            }
        }
        String formulaStr = map.get("dataFilterCondition");
        // With system selection the filter comes from "condition"; otherwise it comes from
        // "dataFilterCondition".
        if(formRelation.getViewSelectType() == FormRelationEnums.ViewSelectType.system.getKey()){
            formulaStr = map.get("condition");
        }
        if(!StringUtil.checkNull(formulaStr)){
            if(fieldBean.getFormRelation() != null){
                // An existing non-zero viewConditionId is reused, so the stored formula keeps its
                // id across edits; otherwise a new id is generated.
                if(fieldBean.getFormRelation().getViewConditionId() == null
                        || 0 == fieldBean.getFormRelation().getViewConditionId()){
                    formRelation.setViewConditionId(UUIDLong.longUUID());
                }else{
                    formRelation.setViewConditionId(fieldBean.getFormRelation().getViewConditionId());
                }
            }else{
                formRelation.setViewConditionId(UUIDLong.longUUID()); //公式主键
            }
            // The formula text rides along as the "formulaStr" extra attribute until it is saved.
            formRelation.putExtraAttr("formulaStr", formulaStr); //存公式字符串
        }
        fieldBean.setFormRelation(formRelation);
    }


    /**
     * Applies one field's control, type, digits, format, enum and formula change, then rebuilds or
     * drops its relation, resets defaults when the type changes and refreshes phone styles.
     * Missing keys default to "", except externalType and enumId, which default to "0".
     */
    @Override
    @CheckRoleAccess(roleTypes ={OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement})
    public void updateFormFieldChange(Map<String, String> dataMap) throws BusinessException {
        String inputType=dataMap.get("inputType")==null?"":dataMap.get("inputType");
        String externalType=dataMap.get("externalType")==null?"0":dataMap.get("externalType");
        String fieldType=dataMap.get("fieldType")==null?"":dataMap.get("fieldType");
        String fieldName=dataMap.get("fieldName")==null?"":dataMap.get("fieldName");
        String refInputAttr=dataMap.get("refInputAttr")==null?"":dataMap.get("refInputAttr");
        String refInputName=dataMap.get("refInputName")==null?"":dataMap.get("refInputName");
        String relationAttrType=dataMap.get("relationAttrType")==null?"":dataMap.get("relationAttrType");
        // An empty relation type becomes "0", so the later blank checks on it never pass and type
        // 0 is handled like any other type code.
        relationAttrType = "".equals(relationAttrType) ? "0" :relationAttrType;
        String digitNum=dataMap.get("digitNum")==null?"":dataMap.get("digitNum");
        String relObjId=dataMap.get("relObjId")==null?"":dataMap.get("relObjId");
        String bindAttr=dataMap.get("bindAttr")==null?"":dataMap.get("bindAttr");
        String enumId=dataMap.get("enumId")==null?"0":dataMap.get("enumId");
        String formulaData=dataMap.get("formulaData")==null?"":dataMap.get("formulaData");
        String formatType=dataMap.get("formatType")==null?"":dataMap.get("formatType");
        FormBean formBean = formManager.getEditingForm();
        // The field name must resolve, because its current control and type are read right away.
        FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);

        String oldInputType = formFieldBean.getInputType();
        String oldFieldType = formFieldBean.getFieldType();

        // The basic attributes are overwritten first; the old control and type read just above are
        // what decide whether the relation and default values must be reset.
        formFieldBean.setInputType(inputType);
        formFieldBean.setExternalType(Integer.parseInt(externalType));
        formFieldBean.setFieldType(fieldType);
        formFieldBean.setDigitNum((!"".equals(digitNum))? digitNum : "0");
        formFieldBean.setFormatType(formatType);
        formFieldBean.setEnumId("".equals(enumId) ? 0L :Long.parseLong(enumId));
        if(null != formFieldBean){

            // Leaving a relation or relation-form control drops the old link at once.
            if(!oldInputType.equals(inputType)
                    && (oldInputType.equals(FormFieldComEnum.RELATION.getKey())||oldInputType.equals(FormFieldComEnum.RELATIONFORM.getKey()))){
                formFieldBean.setFormRelation(null);
            }
            if(inputType.equals(FormFieldComEnum.RELATION.getKey())){
                FormRelation formRelation = new FormRelation();
                // Unlike saveBaseInfo, the new relation's id is assigned only if it does not have
                // one yet.
                formRelation.setIdIfNew();
                formRelation.setFromRelationObj(formBean.getId());
                formRelation.setFromRelationAttr(formFieldBean.getName());
                formRelation.setToRelationObjType(1);

                if(!StringUtil.checkNull(relationAttrType))formRelation.setToRelationAttrType(Integer.parseInt(relationAttrType));

                // Only data_relation_field targets another form (relObjId); every other type
                // targets this form.
                if(StringUtil.checkNull(relationAttrType) || Integer.parseInt(relationAttrType) != ToRelationAttrType.data_relation_field.getKey()){
                    formRelation.setToRelationObj(formBean.getId());
                }else{
                    if(!StringUtil.checkNull(relObjId))formRelation.setToRelationObj(Long.parseLong(relObjId));
                }

                formRelation.setToRelationAttr(refInputName);
                // For multi-level enum relations the referenced field supplies the enum (0 and ""
                // when it is missing) and bindAttr supplies the level.
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_multiEnum.getKey()){
                    formRelation.setViewAttr(bindAttr);
                    FormFieldBean ffb = formBean.getFieldBeanByName(refInputName);//设置enumId用到
                    formFieldBean.setIsFinalChild(false);//多级关联不是终极叶子节点，其inputType为radio,checkbox,select
                    formFieldBean.setEnumId(ffb != null ? ffb.getEnumId() : 0L);
                    formFieldBean.setEnumLevel(Strings.isNotBlank(bindAttr) ? Integer.parseInt(bindAttr) : 0);
                    formFieldBean.setEnumParent(ffb != null ? ffb.getName() : "");
                    formFieldBean.setInputType(formFieldBean.getInputType() + "_" + FormFieldComEnum.SELECT.getKey());
                } else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_imageEnum.getKey()) {
                    formRelation.setViewAttr(bindAttr);
                } else {
                    formRelation.setViewAttr(refInputAttr);
                    // Dee relations never copy attributes from the related form. Form-content
                    // links reset digits, enum and level, while field links copy the control
                    // suffix and enum id and clear the leaf flag.
                    if(!StringUtil.checkNull(relObjId) && Integer.parseInt(relationAttrType) != ToRelationAttrType.data_relation_dee.getKey()){
                        if(refInputAttr.equals(ViewAttrValue.formContent.getKey())){
                            formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ViewAttrValue.formContent.getInputType());
                            formFieldBean.setDigitNum("0");
                            formFieldBean.setEnumId(0L);
                            formFieldBean.setEnumLevel(0);
                            formFieldBean.setIsFinalChild(false);
                        }else{
                            FormBean relForm = formCacheManager.getForm(Long.parseLong(relObjId));
                            if(relForm!=null){
                                FormFieldBean ffb = relForm.getFieldBeanByName(refInputAttr);
                                formFieldBean.setInputType(ffb == null ? formFieldBean.getInputType() : formFieldBean.getInputType()+"_"+ffb.getRealInputType());
                                formFieldBean.setEnumId(ffb == null ? formFieldBean.getEnumId() : ffb.getEnumId());//设置enumId用到
                                formFieldBean.setIsFinalChild(false);
                            }
                        }
                    }

                }

                // Member relations bind the HR enums for sex, education, position and marriage,
                // and add the attribute's control suffix, just as saveBaseInfo does.
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_member.getKey() && !StringUtil.checkNull(refInputAttr)){
                    CtpEnumBean ceb = null;
                    if(refInputAttr.equals(ViewAttrValue.sex.getKey())){
                        ceb = enumManagerNew.getEnumByProCode("hr_sex_type");
                    }else if(refInputAttr.equals(ViewAttrValue.edulevel.getKey())){
                        ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_edulevel");
                    }else if(refInputAttr.equals(ViewAttrValue.position.getKey())){
                        ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_position");
                    }else if(refInputAttr.equals(ViewAttrValue.marriage.getKey())){
                        ceb = enumManagerNew.getEnumByProCode("hr_staffInfo_marriage");
                    }
                    if(ceb != null){
                        formFieldBean.setEnumId(ceb.getId());//设置enumId用到
                        formFieldBean.setIsFinalChild(true);//关联 人员-性别|学历|职务|婚姻  inputType选择为select标签形式
                    }
                    if(ViewAttrValue.getEnumByKey(refInputAttr) != null) formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ViewAttrValue.getEnumByKey(refInputAttr).getInputType());
                }
                // Account/department, department, map and project relations only add a control
                // suffix, and only for attributes their enum knows. Unlike saveBaseInfo, project
                // progress does not force a "%" format here.
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_account_department.getKey() && !StringUtil.checkNull(refInputAttr) && AccountDepartmentViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+AccountDepartmentViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 单位、部门
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_department.getKey() && !StringUtil.checkNull(refInputAttr) && DepartmentViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+DepartmentViewAttrValue.getEnumByKey(refInputAttr).getInputType());}///关联 部门
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_map.getKey() && !StringUtil.checkNull(refInputAttr) && MapViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+MapViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 地图
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_project.getKey() && !StringUtil.checkNull(refInputAttr) && ProjectViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ProjectViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 项目
                formFieldBean.setFormRelation(formRelation);
            }else if(inputType.equals(FormFieldComEnum.RELATIONFORM.getKey())){
                // Relation-form fields change only when a related form id is given. A field link
                // copies the control suffix, enum and level from the related form's field and
                // clears the leaf flag.
                if(!StringUtil.checkNull(relObjId)){
                    FormBean relForm = formCacheManager.getForm(Long.parseLong(relObjId));
                    if(Strings.isNotEmpty(refInputAttr) && refInputAttr.equals(ViewAttrValue.formContent.getKey())){
                        formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ViewAttrValue.formContent.getInputType());
                    } else {
                        FormFieldBean ffb = relForm.getFieldBeanByName(refInputAttr);
                        formFieldBean.setInputType(ffb == null ? formFieldBean.getInputType() : formFieldBean.getInputType()+"_"+ffb.getRealInputType());
                        formFieldBean.setEnumId(ffb == null ? formFieldBean.getEnumId() : ffb.getEnumId());//设置enumId用到
                        formFieldBean.setEnumLevel(ffb == null ? formFieldBean.getEnumLevel() : ffb.getEnumLevel());
                        formFieldBean.setIsFinalChild(false);
                    }
                }
            }else if(!oldInputType.equals(inputType) && (inputType.equals(FormFieldComEnum.FLOWDEALOPITION.getKey())||inputType.equals(FormFieldComEnum.LINE_NUMBER.getKey()) || inputType.equals(FormFieldComEnum.CHECKBOX.getKey()))){
                // Switching into flow-opinion, line-number or checkbox controls clears access and
                // the not-null flag for this field in every view operation, because the old
                // settings may not fit the new control.
                List<FormViewBean> beans = formBean.getFormViewList();
                for(FormViewBean formViewBean : beans){
                    List<FormAuthViewBean> viewBeans = formViewBean.getOperations();
                    for(FormAuthViewBean formAuthViewBean : viewBeans){
                        FormAuthViewFieldBean viewFieldBean = formAuthViewBean.getFormAuthorizationField(fieldName);
                        if(viewFieldBean != null){
                            viewFieldBean.setAccess(null);
                            viewFieldBean.setIsNotNull(0);
                        }
                    }
                }
            } else {
                // Any other control drops the relation.
                formFieldBean.setFormRelation(null);
            }
            // Changing the control or the field type clears default values and access for the
            // field in every operation.
            if (!inputType.equals(oldInputType) || !fieldType.equals(oldFieldType)) {
                resetDefaultValue(formBean, fieldName);
            }
            
            //手机端刷新校验规则
            List<FormViewBean> viewBeans = formBean.getFormViewList(Enums.ViewType.Phone);
            // Phone views keep per-field styles, which are reset to fit the changed field.
            if(Strings.isNotEmpty(viewBeans)){
                for(FormViewBean viewBean : viewBeans){
                    FormViewStyleBean styleBean = viewBean.getViewStyleBean();
                    FormFieldStyle style = styleBean.getFieldStyle(fieldName);
                    if(style != null){
                        style.reset4FieldChange(formFieldBean);
                    }
                }
            }
        }
        // The formula is rebuilt last, after the field holds its new type and control.
        if(Strings.isBlank(formulaData)){
            formFieldBean.setFormConditionList(null);
        }else{
            formFieldBean.setFormConditionList(getFieldFormulaList(formBean, formFieldBean, formulaData));
        }
    }
    /**
     * 字段值改变后，删除该字段的默认值
     */
    private void resetDefaultValue(FormBean fb, String fieldName){
        // Clears the field's default value (only where one is set) and its access setting in every
        // auth view of the form.
        List<FormAuthViewBean> listAuth = fb.getAllFormAuthViewBeans();
        if(null != listAuth){
            for(FormAuthViewBean favb : listAuth){
                FormAuthViewFieldBean favfb = favb.getFormAuthorizationField(fieldName);
                if(null != favfb && !StringUtil.checkNull(favfb.getDefaultValue())){
                    favfb.resetDefaultValue();
                }
                if(null != favfb){
                    favfb.setAccess(null);
                }
            }
        }
    }

    /**
     * Select and radio fields take the enum at level 0, and their defaults are reset only when the
     * enum id actually changes. Outwrite fields store it as their format enum with the given level
     * and image format. Other controls are left unchanged.
     */
    @Override
    public void updateFormFieldBindEnum(String fieldName, long enumId, boolean isFinalChild, int level, String imageEnumFormat) throws BusinessException {
        FormBean formBean = formManager.getEditingForm();
        FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
        if (FormFieldComEnum.SELECT == formFieldBean.getInputTypeEnum() || FormFieldComEnum.RADIO == formFieldBean.getInputTypeEnum()) {
            //如果是修改了，就需要刷新该字段的默认值，否则明细的默认值还保存有之前的就显示不下。
            if (enumId != formFieldBean.getEnumId()) {
                resetDefaultValue(formBean, fieldName);
            }
            formFieldBean.setEnumId(enumId);
            formFieldBean.setEnumLevel(0);
            formFieldBean.setIsFinalChild(isFinalChild);
        } else if (FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()){
            formFieldBean.setFormatEnumId(enumId);
            formFieldBean.setFormatEnumLevel(level);
            formFieldBean.setFormatEnumIsFinalChild(isFinalChild);
            formFieldBean.setImageEnumFormat(imageEnumFormat);
        }
    }


    /**
     * A null editing form, or a null or empty name, changes nothing.
     */
    @Override
    @CheckRoleAccess(roleTypes ={OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement})
    public void updateFormName(String formName) throws BusinessException{
        FormBean formBean = formManager.getEditingForm();
        if(null != formBean && null!=formName && !"".equals(formName)){
            formBean.setFormName(formName);
        }
    }
	/**
	 * Logger for failures that are swallowed, such as owner lookups, missing files during a copy
	 * and save-as errors.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldDesignManagerImpl.class);
	/**
	 * Reads module auth rows used to filter forms by the current user's organisation domains.
	 */
	private FormAuthModuleDAO formAuthModuleDAO;
	private OrgManager orgManager;
	/**
	 * Supplies the formula JSON of a field and condition formulas, used when formulas are rebuilt
	 * for copies and pages.
	 */
	private FormDataManager formDataManager;
	/**
	 * Lists forms the user may link to, paged in memory. A DAO query without paging is filtered
	 * here, then cut to the requested page, and only that page's rows are decorated with readable
	 * type, state, owner and category.
	 */
	@Override
	public FlipInfo relationFormList(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		Map<String,Object> queryMap = new HashMap<String,Object>();
		if(params.get("formtype")!=null)queryMap.put("formtype", params.get("formtype"));
		
		// Sort fields that mention "owner" belong to the owner table alias "fo"; every other sort
		// field belongs to the definition alias "fd".
		if(fi.getSortField()!=null){
			if(fi.getSortField().contains("owner")){
				fi.setSortField("fo."+fi.getSortField());
			}else{
				fi.setSortField("fd."+ fi.getSortField());
			}
		}
		// Except for form type "5", only forms owned by the current user are listed; type "5" is
		// filtered by module auth further down.
		if (!"5".equals(String.valueOf(queryMap.get("formtype")))) {
			Long[] owners = { AppContext.currentUserId() };
			queryMap.put("fo.ownerId", owners);
		}
		// Only enabled forms are listed, and when no type is given the type list "1,2,3,6,8,9" is
		// used.
		queryMap.put("fd.useFlag", Enums.FormUseFlagEnum.enabled.getKey());
		if(queryMap.get("formtype")==null){
			queryMap.put("formtype", "1,2,3,6,8,9");
		}
		// A name search replaces the category filter; categoryId is used only when no name is
		// given.
		if(params!=null){
			if(params.get("name")!=null){
				queryMap.put("name", params.get("name"));
			}else{
				if(params.get("categoryId")!=null)queryMap.put("categoryId", params.get("categoryId"));
			}
		}
		List<Map<String, Object>> newListMap = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listMap = formDefinitionDAO.selectByFlipInfo(null,queryMap);
		List<Long> allFormIds = new ArrayList<Long>();
		if (null != listMap) {
			for (Map<String, Object> map : listMap) {

				// A missing id becomes 0, which will not be found in the form cache.
				Long formId = map.get("id") == null ? 0 : (Long)map.get("id");
				FormBean fb = formCacheManager.getForm(formId);
				// Whether only master-table unique groups count depends on uniquetype being
				// "master". The form counts as unique when any of its groups is non-empty.
				List<List<String>> list = fb == null ? 
						null : fb.getMasterUniqueFieldList("master".equals(params.get("uniquetype")));
				boolean isUnique=false;
				if (Strings.isNotEmpty(list)) {
					for (List<String> temp : list) {
						if (Strings.isNotEmpty(temp)) {
							isUnique=true;
						}
					}
				}
				// Rows are skipped when selectType "2" asks for unique forms and this one has
				// none, when the row is the current form itself, or when the form is still a
				// draft.
				if(("2".equals(params.get("selectType"))&&!isUnique)||(null!= map && null!=map.get("id") && null!=params.get("currentFormId") && String.valueOf(map.get("id")).equals(params.get("currentFormId")))
						||
						(null!=map&&null!=map.get("state")&&String.valueOf(map.get("state")).equals(String.valueOf(Enums.FormStateEnum.draft.getKey())))
						){
					continue;
				}
				allFormIds.add(formId);
				newListMap.add(map);
			}

			//人员表单权限控制           
			if (Strings.isNotEmpty(allFormIds) && "5".equals(String.valueOf(queryMap.get("formtype")))) {
				// For form type "5", only forms whose bind-app module auth includes one of the
				// user's domains stay in the list.
				newListMap = getEffectiveAuth(allFormIds, newListMap);
			}
		}
		List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < newListMap.size(); i++) {
			// Keeps indexes from (page-1)*size up to but not including page*size; for example page
			// 2 with size 20 keeps indexes 20 to 39.
			if(i >= (fi.getPage()-1)*fi.getSize() && i < fi.getPage()*fi.getSize()){
				resultMap.add(newListMap.get(i));
			}
		}
		// Both managers are fetched from the application context here; the local templateManager
		// hides the field of the same name.
		OrgManager extendMemberOrgManager = (OrgManager)AppContext.getBean("orgManager");
		TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
		for (Map<String, Object> map : resultMap) {
			// formType and useFlag are replaced by their display values, so each row must carry
			// keys that these enums know.
			map.put("bindType", com.rentedex.ctp.form.util.Enums.FormType
					.getEnumByKey(Integer.parseInt(String.valueOf(map.get("formType")))).getValue());
			map.put("useFlag", com.rentedex.ctp.form.util.Enums.FormUseFlagEnum
					.getEnumByKey(Integer.parseInt(""+map.get("useFlag"))).getText());
			if (extendMemberOrgManager != null) {
				try {
					// The owner id is replaced by the member's name. A lookup failure is logged
					// and the raw id is kept.
					V3xOrgMember member = extendMemberOrgManager.getMemberById((Long)map.get("ownerId"));
	                if (member != null) {
	                	map.put("ownerId", member.getName());
	                }
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			// A category that cannot be found is shown as a single space.
			if(null!=map.get("categoryId") && !"".equals(map.get("categoryId"))){
				CtpTemplateCategory category = templateManager.getCtpTemplateCategory(Long
						.parseLong(map.get("categoryId") + ""));
				String name = (category == null ? " " : category.getName());
				map.put("categoryId", name);
			}
		}
		// The total is the filtered count before paging, so the pager sees every match, not just
		// this page.
		fi.setData(resultMap);
		fi.setTotal(newListMap.size());
		return fi;
	}

	/**
	 * Keeps, in their original order, the rows whose form has at least one bind-app module auth
	 * whose org id is among the current user's domain ids. With no domain ids at all the result is
	 * empty.
	 */
	private List<Map<String, Object>> getEffectiveAuth(List<Long> formIds, 
			List<Map<String, Object>> allMap) throws BusinessException {
		Long userId = AppContext.getCurrentUser().getId();
		List<Map<String, Object>> newListMap = new ArrayList<Map<String, Object>>();
		Map<Long, List<FormModuleAuth>> allAuth = getAllModuleAuth(formIds);
		List<Long> domainIds = this.orgManager.getAllUserDomainIDs(userId);

		Set<Long> tempIds = null;
		if (Strings.isNotEmpty(domainIds)) {
			tempIds = new HashSet<Long>(domainIds);
		}
		if (tempIds == null) {
			return newListMap;
		}
		for (Map<String, Object> map : allMap) {
			Long formId = (Long)map.get("id");
			List<FormModuleAuth> formModuleAuth = allAuth.get(formId);
			if (Strings.isEmpty(formModuleAuth)){
				continue;
			}
			// The break adds each form at most once, even when several of its auths match.
			for (FormModuleAuth auth : formModuleAuth) {
				if(tempIds.contains(auth.getOrgId())){
					newListMap.add(map);
					break;
				}
			}
		}
		return newListMap;
	}

	/**
	 * Groups the bind-app module auths of the given forms by form id; forms without auths get no
	 * key.
	 */
	private Map<Long, List<FormModuleAuth>> 
				getAllModuleAuth(List<Long> formIds) throws BusinessException {
		Map<Long, List<FormModuleAuth>> map = new HashMap<Long, List<FormModuleAuth>>();
		List<FormModuleAuth> allFormModuleAuth = formAuthModuleDAO.selectByFormIdsAndModuleType
						(formIds, Enums.FormModuleAuthModuleType.BindAppForm.getKey());
		for (FormModuleAuth auth : allFormModuleAuth) {
			List<FormModuleAuth> list = map.get(auth.getFormId());
			// A missing list (or an empty one) is replaced by a new list before the auth is added.
			if(Strings.isEmpty(list)){
				list = new ArrayList();
			}
			list.add(auth);
			map.put(auth.getFormId(), list);
		}
		return map;
	}
	/**
	 * Rebuilds a condition-action bean against form fb from an old bean's condition formula, sort,
	 * keyword, action type and force-check flag. A non-blank resultFormula replaces the old
	 * result, which is how the copied conditional auths point at their new auth ids.
	 */
	private FormConditionActionBean getNewConditionActionBean(FormFieldBean fieldBean, 
			FormConditionActionBean ocab, FormBean fb, String resultFormula) throws BusinessException {
		return fb.getFormConditionActionBean(fieldBean,
				formDataManager.getConditionFormula(ocab),
				Strings.isBlank(resultFormula) ? ocab.getResultFormula() : resultFormula,
				ocab.getActionType(), null, ocab.getSortNumber(), ocab.getKeyword(),
				null, null, ocab.getForceCheck());
	}

	/**
	 * Converts each old bean in order, keeping its own result formula.
	 */
	private List<FormConditionActionBean> getNewConditionActionBeans(
			FormFieldBean fieldBean, List<FormConditionActionBean> oldConditionActionBean,
			FormBean fb) throws BusinessException {
		List<FormConditionActionBean> actionBeans = new ArrayList<FormConditionActionBean>();
		for (FormConditionActionBean formConditionActionBean : oldConditionActionBean) {
			actionBeans.add(getNewConditionActionBean(fieldBean, formConditionActionBean, fb, null));
		}
		return actionBeans;
	}
	/**
	 * Reads the source form's stored resources when copying .xsn files.
	 */
	private FormResourceDAO formResourceDAO;
	private AttachmentManager attachmentManager;
	/**
	 * Gives the option HTML for referenced fields and the relation auths of flow templates.
	 */
	private FormRelationManager formRelationManager;
	private AIApi aiApi;
	private EdocApi edocApi;
	private FileManager fileManager;

	/**
	 * Copies the editing form into a new draft form, renumbering tables and giving fresh ids to
	 * views, auths, relations, triggers, queries, reports, templates and formulas. The result map
	 * holds "success" and, on failure, "msg". After the early checks, every exception is caught
	 * and turned into a failure result instead of being thrown.
	 */
	@Override
	public Map<String, Object> otherFormSave(Map<String, String> formobj, Map<String, String> params) throws BusinessException {
		String formname = params.get("formnewname");
		Map<String, Object> result = new HashMap<String, Object>();
		// The name is checked against the editing form, so a name held only by the source form
		// itself is accepted.
		formname = validateFormName(formname);// 校验标题是否重复
		if (!"1".equals(formname)) {// 校验标题是否重复
			result.put("success", false);
			result.put("msg", ResourceUtil.getString("form.othersave.titlethesame"));
			return result;
		}
		// A non-blank prepareForm means a prepared form is being copied: the owner's edit right is
		// not checked, and the copy is taken over by the current user further down.
		boolean notPrepareForm = true;// 是否为表单管理
		String prepareForm = formobj.get("prepareForm");// 前台传递的参数
		if (!StringUtil.checkNull(prepareForm)) {
			notPrepareForm = false;
		}
		FormBean fb = formManager.getEditingForm();
		if (notPrepareForm) {// 非预制表单时校验编辑权限
			long userId = AppContext.currentUserId();
			FormOwner formOwner = formCacheManager.getFormOwner(fb.getId());
			boolean hasRight = FormUtil.isRightEditForm(userId, formOwner);// 是否有编辑权限
			if (!hasRight) {
				result.put("success", false);
				result.put("msg", ResourceUtil.getString("form.edit.noright"));
				return result;
			}
		}

		// 判断表单类型是否允许另存为
		if (!Enums.FormType.canCreate(fb.getFormType())) {
			// Only form types that can be created may be copied; the message is a fixed string,
			// not a resource key.
			result.put("success", false);
			result.put("msg","您无权限另存此类型表单，请联系系统管理员！");
			return result;
		}

		// The old id and, for gov-doc forms, the permission config must be read before setNewId
		// gives the editing form its new id.
		Long oldFormId = fb.getId();
		boolean isGovdoc = fb.isGovDocForm();
		FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager) AppContext.getBean("formPermissionConfigManager");
		FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(oldFormId);

		fb.setNewId();
		// From here fb is the cached source form, used for formula, template, resource and
		// attachment lookups, while the editing form (now carrying the new id) becomes the copy.
		fb = formCacheManager.getForm(oldFormId);

		try {
		    formobj.put("isOtherSave", "true");
		    // saveBaseInfo runs with isOtherSave set, so every field gets a new id, and with the
		    // flag true, so it does not redirect back here.
		    saveBaseInfo(formobj, true);
			Map<String, String> htTable = new HashMap<String, String>();
			Map<String, String> tableName = new HashMap<String, String>();
			Map<String, String> htAuthView = new HashMap<String, String>();

			// fb_other is the editing form, which now carries the new id and is the object being
			// turned into the copy.
			FormBean fb_other = formManager.getEditingForm();
			// The gov-doc permission config gets a new id and is re-pointed to the copy; view and
			// auth ids inside its config text are replaced below.
			if (isGovdoc && formPermissionConfig != null) {
				formPermissionConfig.setNewId();
				formPermissionConfig.setFormId(fb_other.getId());
			}

			// 设置基础信息
			fb_other.setState(Enums.FormStateEnum.draft.getKey());
			// The copy starts as a draft under the new name.
			fb_other.setFormName(params.get("formnewname"));
			// A copied prepared form belongs to the current user as an enabled process form.
			if (!notPrepareForm) {
				User user = AppContext.getCurrentUser();
				fb_other.setCreatorId(user.getId());
				fb_other.setOwnerId(user.getId());
				fb_other.setFormType(Enums.FormType.processesForm.getKey());
				fb_other.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
                long srcCategoryId = fb_other.getCategoryId();
                long categoryId = srcCategoryId;
                // The category is matched by name in the current account: the first category with
                // the same name is used, otherwise the source category id is kept.
                CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(srcCategoryId);
                if (ctpTemplateCategory != null) {
                    //根据分类名称查询当前单位的分类ID
                    List<CtpTemplateCategory> newCtpTemplateCategoryList = templateManager.getCategoryByName(ctpTemplateCategory.getName(),AppContext.currentAccountId());
                    if(newCtpTemplateCategoryList!=null&&!newCtpTemplateCategoryList.isEmpty()) {
                        categoryId = newCtpTemplateCategoryList.get(0).getId();
                    }
                }
                fb_other.setCategoryId(categoryId);
			}

			// 1.# 设置表单的表编号
			int count = fb_other.getSubTableBean().size() + 1;// 主表子表
			// Table numbers are taken from a counter that covers the master table and every sub
			// table; each table takes the next value, formatted to four digits.
			long num = formManager.getFormTableNumber(count);
			List<FormTableBean> tables = new ArrayList<FormTableBean>();

			// 设置主表#
			FormTableBean masterTableBean = fb_other.getMasterTableBean();
			masterTableBean.setNewId();

			// For example, a starting number of 41 gives the master table 42 and the sub tables
			// 43, 44 and so on.
			String tableNum = StringUtils.getFieldNumByCount(num += 1, 4);// 四位算法
			String name = Enums.TableType.MASTER.getTableSufName() + "_" + tableNum;
			// tableName maps the old table number to the new one (for example "0012" to "0042"),
			// and formulas containing "{a0012" are rewritten to "{a0042". htTable maps whole old
			// table names to new ones, for rewriting field references of the form "table.field".
			tableName.put(masterTableBean.getTableName().replace(Enums.TableType.MASTER.getTableSufName() + "_", ""), tableNum);
			htTable.put(masterTableBean.getTableName(), name);
			masterTableBean.setTableName(name);
			List<FormFieldBean> fieldBeans = masterTableBean.getFields();// 主表字段
			List<FormRelation> relations = new ArrayList<FormRelation>();
			// Every master field is moved to the renamed table.
			for (FormFieldBean formFieldBean : fieldBeans) {
				formFieldBean.setOwnerTableName(name);
				// Relations are cloned with a new id and a new source form. Data relations other
				// than data_relation_field point at this form itself, so they are re-pointed to
				// the copy.
				if (formFieldBean.getFormRelation() != null) {
					FormRelation fr = (FormRelation) formFieldBean.getFormRelation().clone();
					fr.setNewId();
					fr.setFromRelationObj(fb_other.getId());
					FormRelationEnums.ToRelationAttrType attrType = FormRelationEnums.ToRelationAttrType.getEnumByKey(fr.getToRelationAttrType());
					if (attrType != FormRelationEnums.ToRelationAttrType.data_relation_field && attrType.name().indexOf("data_relation") != -1) {
						fr.setToRelationObj(fb_other.getId());
					}
					// Relations with a view condition are collected, so that their formulas get
					// new ids and rewritten table numbers below.
					if (fr.getViewConditionId() != null && fr.getViewConditionId() != 0) {
						fr.putExtraAttr("formulaStr",(String)formFieldBean.getFormRelation().getExtraAttr("formulaStr"));
						relations.add(fr);
					}
					formFieldBean.setFormRelation(fr);
				}
                // 字段的条件配置同步到fb_other中
                if(Strings.isNotEmpty(formFieldBean.getFormConditionList())){
                	// Formulas that use serial numbers are dropped from the copy. All other
                	// formulas are parsed again from their JSON against the copy.
                	if(!StringUtil.checkNull(getSerialNumberIds4Formula(formDataManager.getFormulaData(formFieldBean)))) {
                		formFieldBean.setFormConditionList(null);
                	} else {
                		List<FormConditionActionBean> formCoditionList = getFieldFormulaList(fb_other, formFieldBean,formDataManager.getFormulaData(formFieldBean));
                		formFieldBean.setFormConditionList(formCoditionList);
                	}
                }
				masterTableBean.addFormField(formFieldBean);
			}
			tables.add(masterTableBean);
			// 设置子表#
			List<FormTableBean> list_SubTableBean = fb_other.getSubTableBean();
			// Sub tables take the next numbers in list order, and each one's owner table becomes
			// the renamed master table.
			for (FormTableBean stb : list_SubTableBean) {
				stb.setNewId();
				tableNum = StringUtils.getFieldNumByCount(num += 1, 4);// 四位算法
				String new_name = Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum;
				tableName.put(stb.getTableName().replace(Enums.TableType.SLAVE.getTableSufName() + "_", ""), tableNum);
				htTable.put(stb.getTableName(), new_name);
				stb.setTableName(new_name);
				stb.setOwnerTable(masterTableBean.getTableName());
				fieldBeans = stb.getFields();// 从表字段
				for (FormFieldBean formFieldBean : fieldBeans) {
					formFieldBean.setOwnerTableName(new_name);
					stb.addFormField(formFieldBean);
					if (formFieldBean.getFormRelation() != null) {
						FormRelation fr = (FormRelation) formFieldBean.getFormRelation().clone();
						fr.setNewId();
						fr.setFromRelationObj(fb_other.getId());
						FormRelationEnums.ToRelationAttrType attrType = FormRelationEnums.ToRelationAttrType.getEnumByKey(fr.getToRelationAttrType());
						if (attrType != FormRelationEnums.ToRelationAttrType.data_relation_field && attrType.name().indexOf("data_relation") != -1) {
							fr.setToRelationObj(fb_other.getId());
						}
						if (fr.getViewConditionId() != null && fr.getViewConditionId() != 0) {
							fr.putExtraAttr("formulaStr",(String)formFieldBean.getFormRelation().getExtraAttr("formulaStr"));
							relations.add(fr);
						}
						formFieldBean.setFormRelation(fr);
					}
                    // 明细字段的条件配置同步到fb_other中
                    if(Strings.isNotEmpty(formFieldBean.getFormConditionList())){
                    	if(!StringUtil.checkNull(getSerialNumberIds4Formula(formDataManager.getFormulaData(formFieldBean)))) {
                    		formFieldBean.setFormConditionList(null);
                    	} else {
                    		List<FormConditionActionBean> formCoditionList = getFieldFormulaList(fb_other, formFieldBean,formDataManager.getFormulaData(formFieldBean));
                    		formFieldBean.setFormConditionList(formCoditionList);
                    	}
                    }
				}
				tables.add(stb);
			}
			fb_other.setTableList(tables);

			// 关联公式 begin
			Map<Long, Long> relationIdMap = new HashMap<Long, Long>();
			// Each collected relation formula gets a new id, and relationIdMap records old id to
			// new id, so that trigger conditions sharing the same formula get the same new id.
			for (FormRelation formRelation : relations) {
				String formula = (String) formRelation.getExtraAttr("formulaStr");
				// When no formula text is carried on the relation, it is loaded from the source
				// form.
				if(Strings.isBlank(formula)){//formulaStr为空时重新加载公式
					FormFormulaBean formulaBean =  formCacheManager.loadFormFormulaBean(fb, formRelation.getViewConditionId());
					if(formulaBean!=null){
						formula = formulaBean.getFormulaForDisplay();
					}
				}
				// Table numbers in the formula text are rewritten through tableName.
				for (Map.Entry<String, String> map : tableName.entrySet()) {
					formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
				}
				Long newFormulaId = UUIDLong.longUUID();
				relationIdMap.put(formRelation.getViewConditionId(), newFormulaId);
				formRelation.setViewConditionId(newFormulaId);
				formRelation.putExtraAttr("formulaStr", formula);
			}
			// 关联公式 end

			// 视图 权限
			List<FormViewBean> list_FormViewBean = fb_other.getAllViewList();// 所有视图
			// viewMap maps old view ids to new ones. It is filled during this loop and used
			// afterwards to fix cross-view links.
			Map<Long, Long> viewMap = new HashMap<Long, Long>();
			for (FormViewBean fvb : list_FormViewBean) {
				Long oldViewId = fvb.getId();
				fvb.setNewId();
				// The gov-doc permission config stores view and auth ids as text, so each old id
				// is replaced in that string as soon as the new one is known.
				if (isGovdoc && formPermissionConfig != null) {
					formPermissionConfig.setConfig(formPermissionConfig.getConfig().replace(oldViewId.toString(), fvb.getId().toString()));
				}
				fvb.setFormBeanId(fb_other.getId());
				viewMap.put(oldViewId, fvb.getId());
				// 操作权限
				List<FormAuthViewBean> list_FormAuthViewBean = fvb.getAllOperations();// 操作列表
				for (FormAuthViewBean favb : list_FormAuthViewBean) {
					Long oldAuthViewId = favb.getId();
					favb.setNewId();
					if (isGovdoc && formPermissionConfig != null) {
						formPermissionConfig.setConfig(formPermissionConfig.getConfig().replace(oldAuthViewId.toString(), favb.getId().toString()));
					}
					favb.setFormViewId(fvb.getId());
					// htAuthView maps "oldView.oldAuth" to "newView.newAuth". Triggers, queries,
					// reports, bind auths and archive settings later use it to re-point their
					// references.
					htAuthView.put(oldViewId + "." + oldAuthViewId, fvb.getId() + "." + favb.getId());

					for (FormAuthViewFieldBean favfb : favb.getFormAuthorizationFieldList()) {
						favfb.setNewId();
						// Default values that come from a serial number are cleared, because the
						// serial number belongs to the source form.
						if (favfb.isSerialNumberDefaultValue()) {
							// 默认值为流水号时，另存后清空默认值
							favfb.setDefaultValueType(null);
							favfb.setDefaultValue(null);
						}
					}
					// A deleted operation keeps no conditional auths and no field-condition auths.
					if (favb.isDelete()) {// 这个视图被删除了
						favb.setAuths(new LinkedHashMap<Long, FormAuthViewBean>());// 清空详细--权限
						favb.setFieldConditionAuths(new LinkedHashMap<String, List<FormAuthViewFieldBean>>());// 清空详细--字段权限
					} else {// 这个视图没有被删除
						// Conditional sub-auths are cloned with new ids under the new parent.
						// Their conditions are rebuilt against the copy, with the result pointing
						// at the new sub-auth id, and they are added to htAuthView too.
						if (!favb.isApartSetAuth()) {
							Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
							for (FormAuthViewBean conditionfavb : favb.getConditionFormAuthViewBeanList()) {
								Long oldConAuthViewId = conditionfavb.getId();
								FormAuthViewBean tempViewBean = (FormAuthViewBean) conditionfavb.clone();
								tempViewBean.setNewId();
								tempViewBean.setFormViewId(fvb.getId());
								tempViewBean.setParentId(favb.getId());
								htAuthView.put(oldViewId + "." + oldConAuthViewId, fvb.getId() + "." + tempViewBean.getId());
								FormConditionActionBean conditionBean = getNewConditionActionBean(null,conditionfavb.getFormConditionActionBean(), fb_other, tempViewBean.getId()+ "");
								conditionBean.setActionId(tempViewBean.getId());
								tempViewBean.setFormConditionActionBean(conditionBean);
								for (FormAuthViewFieldBean favfb : tempViewBean.getFormAuthorizationFieldList()) {
									favfb.setNewId();
									if (favfb.isSerialNumberDefaultValue()) {
										// 默认值为流水号时，另存后清空默认值
										favfb.setDefaultValueType(null);
										favfb.setDefaultValue(null);
									}
								}
								auths.put(tempViewBean.getId(), tempViewBean);
							}
							favb.setAuths(auths);//重新设置
						} else {
							// When auth is set per field, each field's conditional sub-auths get
							// new ids and rebuilt conditions, keyed by field name.
							List<FormAuthViewFieldBean> subFieldAuthConditionList = null;
							List<FormAuthViewFieldBean> newSubFieldAuthConditionList = null;
							Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();
							for (FormAuthViewFieldBean favfb : favb.getFormAuthorizationFieldList()) {
								favfb.setNewId();
								if (favfb.isSerialNumberDefaultValue()) {
									// 默认值为流水号时，另存后清空默认值
									favfb.setDefaultValueType(null);
									favfb.setDefaultValue(null);
								}

								subFieldAuthConditionList = favb.getConditionFieldAuthList(favfb.getFieldName());// 根据表字段查询子字段
								if (subFieldAuthConditionList != null && subFieldAuthConditionList.size() > 0) {
									newSubFieldAuthConditionList = new ArrayList<FormAuthViewFieldBean>();
									for (FormAuthViewFieldBean subCondtionFieldAuth : subFieldAuthConditionList) {
										subCondtionFieldAuth.setNewId();
										FormConditionActionBean conditionBean = getNewConditionActionBean(null,subCondtionFieldAuth.getFormConditionActionBean(), fb_other, subCondtionFieldAuth.getId()+ "");
										subCondtionFieldAuth.setFormConditionActionBean(conditionBean);
										newSubFieldAuthConditionList.add(subCondtionFieldAuth);
									}
									fieldConditionAuths.put(favfb.getFieldName(), newSubFieldAuthConditionList);
								}
							}
							favb.setFieldConditionAuths(fieldConditionAuths);
						}
					}
				}
				// 替换视图内容中的表名
				Iterator<Map.Entry<String, String>> iter1 = htTable.entrySet().iterator();
				// View HTML is rewritten table by table. PC views replace only id="old" and
				// name="old", while phone views replace every occurrence of the old name.
				if (Strings.isNotBlank(fvb.getFormViewContent())) {
					while (iter1.hasNext()) {
						Map.Entry<String, String> entry = iter1.next();
						String oldname = entry.getKey();
						String newname = entry.getValue();
						if (fvb.isPc()) {
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll("id=\"" + oldname + "\"", "id=\"" + newname + "\""));
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll("name=\"" + oldname + "\"", "name=\"" + newname + "\""));
						} else if (fvb.isPhone()) {
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll(oldname, newname));
						}
					}
				}
			}
			if (isGovdoc && null != formPermissionConfig) {
				formPermissionConfigManager.saveOrUpdate(formPermissionConfig);
			}

			// Related-view and phone-view ids can point at views handled later in the loop, so
			// they are fixed only after viewMap is complete.
			if (!viewMap.isEmpty()) {
				for (FormViewBean viewBean : list_FormViewBean) {
					Long relViewId = viewBean.getRelViewId();
					if (relViewId != null && relViewId != 0L) {
						viewBean.setRelViewId(viewMap.get(relViewId));
					}
					List<FormAuthViewBean> authViewBeans = viewBean.getOperations();
					if (Strings.isNotEmpty(authViewBeans)) {
						for (FormAuthViewBean authViewBean : authViewBeans) {
							long phoneViewId = authViewBean.getPhoneViewId();
							if (phoneViewId != 0L) {
								authViewBean.setPhoneViewId(viewMap.get(phoneViewId));
							}
						}
					}
				}
			}
			// 視圖權限 end

			// 触发事件 begin
			List<FormTriggerBean> list_FormTriggerBean = fb_other.getTriggerList(true);
			// For non-process forms, the queryId<j> and newQueryNames<j> pairs are collected for
			// each trigger index.
			Map<String, String> ht_FormTrigger = new HashMap<String, String>();
			if (fb_other.getFormType() != Enums.FormType.processesForm.getKey()) {
				// 获取triggerid以及newTriggerName
				for (int j = 0; j < list_FormTriggerBean.size(); j++) {
					String queryId = params.get("queryId" + j);
					String newQueryNames = params.get("newQueryNames" + j);
					ht_FormTrigger.put(queryId, newQueryNames);
				}
			}
			// The copy's trigger map starts empty; each source trigger is cloned and added back
			// with a new id.
			fb_other.setTriggerConfigMap(new LinkedHashMap<>());//重置当前tiggerMap
			for (FormTriggerBean ftb : list_FormTriggerBean) {//表单->编辑-属性-触发事件集合
				FormTriggerBean ftbean = (FormTriggerBean) ftb.clone(fb_other);
				ftbean.setNewId();
				ftbean.setFormId(fb_other.getId());
				List<FormTriggerActionBean> list_FormTriggerActionBean = ftb.getActions();// 触发事件--动作集合
				// A trigger whose only action is a bilateral write-back is not copied.
				if (list_FormTriggerActionBean.size() == 1 && Enums.TriggerType.BILATERAL_BACK.getKey().equals(list_FormTriggerActionBean.get(0).getType())) {
					continue;//排除回写特例
				}
				List<FormTriggerActionBean> newFormTriggerActionBean = new ArrayList<FormTriggerActionBean>();// 新动作集合
				List<FormFormulaBean> formFormulaBeans = new ArrayList<FormFormulaBean>();// 新公式集合
				for (FormTriggerActionBean ftab : list_FormTriggerActionBean) {
					FormTriggerActionBean newFtab = (FormTriggerActionBean) ftab.clone(ftb);
					newFtab.setNewId();
					newFtab.setFormTriggerBean(ftbean);
					newFormTriggerActionBean.add(newFtab);
					// A target-bill formula is rebuilt from its display text under a new id, and
					// that id is written back into the action's params under the same key.
					if (ftab.getParam().containsKey(FormTriggerBean.ParamType.TargetBill.getKey())) {
						String targetBill = String.valueOf(ftab.getParam(FormTriggerBean.ParamType.TargetBill.getKey()));
						if (!StringUtil.checkNull(targetBill)) {
							Long formulaId = Long.parseLong(targetBill);
							FormFormulaBean formulaBean =  formCacheManager.loadFormFormulaBean(fb, formulaId);
							Long newFormulaId = UUIDLong.longUUID();
							ftbean.findAllFormulaList().remove(formulaBean);
							FormFormulaBean tffb = new FormFormulaBean(fb_other);
							String formula = formulaBean.getFormulaForDisplay();
							tffb.loadFromFormula(formula);
							tffb.setFormulaId(newFormulaId);
							ftab.addParam(FormTriggerBean.ParamType.TargetBill.getKey(), newFormulaId);
							formFormulaBeans.add(tffb);
						}
					}
					// A formula-id action is rebuilt the same way, with its table numbers
					// rewritten first.
					if (ftab.getParam().containsKey(FormTriggerBean.ParamType.FormulaId.getKey())) {
						String formulaIdStr = (String)ftab.getParam(FormTriggerBean.ParamType.FormulaId.getKey());
						if (Strings.isNotBlank(formulaIdStr)) {
							Long formulaId = Long.parseLong(formulaIdStr);
							FormFormulaBean formulaBean = formCacheManager.loadFormFormulaBean(fb, formulaId);
							Long newFormulaId = UUIDLong.longUUID();
							ftbean.findAllFormulaList().remove(formulaBean);
							FormFormulaBean tffb = new FormFormulaBean(fb_other);
							String formula = formulaBean.getFormulaForDisplay();
							for (Map.Entry<String, String> map : tableName.entrySet()) {
								formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
							}
							tffb.loadFromFormula(formula);
							tffb.setFormulaId(newFormulaId);
							ftab.addParam(FormTriggerBean.ParamType.FormulaId.getKey(), newFormulaId);
							formFormulaBeans.add(tffb);
						}
					}
					// Write-back settings are rebuilt in a copied param map, so each item's row
					// condition, formula value and key point at the copy's tables.
					List<Map<String, Object>> fillBackMap = (List<Map<String, Object>>) ftab.getParam(FormTriggerBean.ParamType.FillInBack.getKey());// 回写配置集合
					if (Strings.isEmpty(fillBackMap)) {
						continue;
					}
					Map<String, Object> newParamMap = new HashMap<String, Object>(ftab.getParam());
					List<Map<String, Object>> newFillBackMap = new ArrayList<Map<String, Object>>();// 新回写集合
					for (Map<String, Object> map : fillBackMap) {
						Map<String, Object> newMap = new HashMap<String, Object>(map);// 复制
						String type = String.valueOf(newMap.get("type"));// 回写类型
						Object value = newMap.get("value");
						// A row condition can be a formula id string or a formula bean. Either way
						// it becomes a new bean with a new id.
						if (newMap.containsKey("RowCondition")) {// 回写行
							Object rowCondition = newMap.get("RowCondition");// 回写行记录
							FormFormulaBean ffb = null;
							if (rowCondition instanceof String) {//FormulaBean--ID
								ffb = formCacheManager.loadFormFormulaBean(fb_other, Long.valueOf(Long.parseLong((String) rowCondition)));
							} else if (rowCondition instanceof FormFormulaBean) {//FormulaBean--对象
								ffb = (FormFormulaBean) rowCondition;
							}
							String formula = ffb.getFormulaForDisplay();
							FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
							formulaBean.loadFromFormula(formula);
							formulaBean.setFormulaId(UUIDLong.longUUID());//全新
							formFormulaBeans.add(formulaBean);
							newMap.put("RowCondition", formulaBean);
						}
						// 公式回写
						if (FormTriggerBean.FillBackType.formula.getKey().equals(type)) {
							// A formula write-back rewrites table numbers in the formula and full
							// table names in the target key.
							FormFormulaBean ffb = null;
							String formula = null;
							if (value instanceof String) {//FormulaBean--ID
								ffb = formCacheManager.loadFormFormulaBean(fb_other, Long.valueOf(Long.parseLong((String) value)));
							} else if (value instanceof FormFormulaBean) {//FormulaBean--对象
								ffb = (FormFormulaBean) value;
							}	
							formula = ffb.getFormulaForDisplay();
							for (Map.Entry<String, String> map1 : tableName.entrySet()) {
								formula = formula.replace("{a" + map1.getKey(), "{a" + map1.getValue());
							}
							FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
							formulaBean.loadFromFormula(formula);
							formulaBean.setFormulaId(UUIDLong.longUUID());//全新
							formFormulaBeans.add(formulaBean);
							newMap.put("value", formulaBean);
							String key = String.valueOf(map.get("key"));//回写->条件字段
							for (Map.Entry<String, String> map1 : htTable.entrySet()) {
								key = key.replace(map1.getKey(), map1.getValue());
							}
							newMap.put("key", key);
						} else {
							// Other write-back types treat the value as a string, and rewrite full
							// table names in both the value and the key.
							newMap.put("type", type);
							String key = String.valueOf(map.get("key"));//回写->条件字段
							String v = (String) value;
							for (Map.Entry<String, String> map1 : htTable.entrySet()) {
								v = v.replace(map1.getKey(), map1.getValue());
								key = key.replace(map1.getKey(), map1.getValue());
							}
							newMap.put("key", key);
							newMap.put("value", v);
						}
						newFillBackMap.add(newMap);
					}
					// The repeating-row location key also names tables, so it is rewritten the
					// same way.
					if (ftab.getParam().containsKey("repeatRowLoactionKey")) {
						String repeatRowLoactionKey = String.valueOf(ftab.getParam().get("repeatRowLoactionKey"));
						for (Map.Entry<String, String> map1 : htTable.entrySet()) {
							repeatRowLoactionKey = repeatRowLoactionKey.replace(map1.getKey(), map1.getValue());
						}
						newParamMap.put("repeatRowLoactionKey", repeatRowLoactionKey);
					}
					newParamMap.put(FormTriggerBean.ParamType.FillInBack.getKey(), newFillBackMap);
					newFtab.setParam(newParamMap);
				}
				ftbean.setActions(newFormTriggerActionBean);
				List<FormTriggerConditionBean> list_FormTriggerConditionBean = ftb.getConditions();// 触发事件-条件集合
				List<FormTriggerConditionBean> newFormTriggerConditionBean = new ArrayList<FormTriggerConditionBean>();
				for (FormTriggerConditionBean ftcb : list_FormTriggerConditionBean) {
					FormTriggerConditionBean nftcb = (FormTriggerConditionBean) ftcb.clone(ftbean);
					nftcb.setNewId();
					newFormTriggerConditionBean.add(nftcb);
					// New and modify rights are stored as "view.auth" strings and are mapped
					// through htAuthView, which yields null when there is no match.
					nftcb.setNewRight(htAuthView.get(ftcb.getNewRight()));
					nftcb.setModifyRight(htAuthView.get(ftcb.getModifyRight()));
					FormFormulaBean ffb = ftcb.getFormFormulaBean();
					// A condition with neither a formula bean nor a formula id, or whose id cannot
					// be loaded from the source, keeps no formula.
					if (ffb == null) {
						if (StringUtil.checkNull(ftcb.getFormulaId())) {
							continue;
						}
						ffb =  formCacheManager.loadFormFormulaBean(fb, Long.valueOf(Long.parseLong(ftcb.getFormulaId())));
						if (ffb == null) {
							continue;
						}
					}
					// A formula already renumbered for a relation keeps that new id; any other
					// formula gets a new one.
					Long newFormulaId = relationIdMap.get(ffb.getFormulaId()) == null ? UUIDLong.longUUID() : relationIdMap.get(ffb.getFormulaId());
					ftbean.findAllFormulaList().remove(ffb);
					FormFormulaBean tffb = new FormFormulaBean(fb_other);
					String formula = ffb.getFormulaForDisplay();
					// Table numbers in a condition formula are rewritten only for fill-back
					// triggers.
					if (FormTriggerBean.TriggerType.getEnumByKey(ftb.getType()) == FormTriggerBean.TriggerType.fillBackSet) {
						for (Map.Entry<String, String> map : tableName.entrySet()) {
							formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
						}
					}
					tffb.loadFromFormula(formula);
					tffb.setFormulaId(newFormulaId);
					nftcb.setFormFormulaBean(tffb);
					formFormulaBeans.add(tffb);
				}
				ftbean.setConditions(newFormTriggerConditionBean);
				// The cloned trigger's formula list is replaced with exactly the formulas rebuilt
				// above.
				ftbean.clearFormulaList();// 清空原公式列表
				ftbean.addFormula(formFormulaBeans);// 加入新的公式
				fb_other.addTriggerBean(ftbean);
			}
			// 触发事件 end

			// 业务关联  begin
			FormBindBean fbb = fb_other.getBind();
			// The bind gets a new id and its form code is cleared, so the copy does not reuse the
			// source's code.
			fbb.setNewId();
			List<String> newlogFieldList = new ArrayList<String>();
			for (String log : fbb.getLogFieldList()) {
				// Log fields are kept only when their table prefix was renamed. For example, a
				// field on a renamed table keeps its field name under the new table, and fields on
				// unknown tables are dropped.
				if (htTable.get(log.split("[.]")[0]) != null) {
					log = log.replaceAll(log.split("[.]")[0],htTable.get(log.split("[.]")[0]));
					newlogFieldList.add(log);
				}
			}
			fbb.setLogFieldList(newlogFieldList);
			fbb.setFormCode(null);//置空
			// 快速查询 begin
			Map<String, String> oldAndNewQueryReportMap = new HashMap<String, String>();// 查询、报表的旧ID与新ID对应
			List<FormQueryBean> list_formQueryList = fb_other.getFormQueryList();
			Map<String, String> ht_FormQuery = new HashMap<String, String>();
			// New query names arrive as queryId<j>/newQueryNames<j> pairs by index, and every
			// query needs a matching name, because the name is trimmed without a null check.
			for (int j = 0; j < list_formQueryList.size(); j++) {
				String queryId = params.get("queryId" + j);
				String newQueryNames = params.get("newQueryNames" + j);
				ht_FormQuery.put(queryId, newQueryNames);
			}
			for (FormQueryBean fqb : fb_other.getFormQueryList()) {
				fqb.setName(ht_FormQuery.get(fqb.getId() + "").trim());
				// Old and new query ids are recorded so the cloned workflow can re-point its
				// references.
				Long newId= UUIDLong.longUUID();
				oldAndNewQueryReportMap.put(fqb.getId().toString(), newId.toString());
				fqb.setId(newId);
				fqb.setFormBean(fb_other);
				fqb.setFormId(fb_other.getId());
				String oldname = "";
				for (SimpleObjectBean sob : fqb.getShowFieldList()) {
					oldname = sob.getName();
					// The table prefix before the first dot is replaced with the new table name.
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				for (SimpleObjectBean sob : fqb.getOrderByList()) {
					oldname = sob.getName();
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				for (SimpleObjectBean sob : fqb.getSearchFieldList()) {
					oldname = sob.getName();
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				// Show-through entries hold a view id as the name and an auth id as the value;
				// together they form the "view.auth" key looked up in htAuthView.
				for (SimpleObjectBean sob : fqb.getShowsThrough()) {
					oldname = sob.getName();
					String oldoper = sob.getValue();
					String newAuth = htAuthView.get(oldname + "." + oldoper);
					if (!StringUtil.checkNull(newAuth)) {
						sob.setName(newAuth.split("\\.")[0]);
						sob.setValue(newAuth.split("\\.")[1]);
					}
				}
				for (FormUserFieldBean fufb : fqb.getUserFieldList()) {
					fufb.setParentId(fqb.getId());
				}
				// System and user conditions are parsed again against the copy and added to the
				// query's formulas.
				FormFormulaBean sysFfb = fqb.getSystemCondition();
				if (sysFfb != null) {
					FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
					formulaBean.loadFromFormula(sysFfb.getFormulaForDisplay());
					fqb.setSystemCondition(formulaBean);
					fqb.addFormula(formulaBean);
				}
				sysFfb = fqb.getUserCondition();
				if (sysFfb != null) {
					FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
					formulaBean.loadFromFormula(sysFfb.getFormulaForDisplay());
					fqb.setUserCondition(formulaBean);
					fqb.addFormula(formulaBean);
				}
				// Module auths get new ids and point at the copy and the query's new id.
				for (FormModuleAuth fma : fqb.getModuleAuthList()) {
					fma.setNewId();
					fma.setFormId(fb_other.getId());
					fma.setModuleId(fqb.getId());
				}
				// The phone view follows the query's new id, and its show fields and indicator
				// fields move to the renamed tables.
				if (fqb.hasPhoneViewBean()) {
					FormQueryBean4Phone phoneView = fqb.getPhoneViewBean();
					phoneView.setQueryId(fqb.getId());
					phoneView.setQueryBean(fqb);
                    for(SimpleObjectBean sob : phoneView.getShowFieldList()){
                        oldname = sob.getName();
                        if(htTable.get(oldname.split("[.]")[0]) != null){
                            sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                        }
                    }
					List<FormQueryIndicatorBean> indicatorList = phoneView.getIndicatorList();
					if(indicatorList != null) {
						for (FormQueryIndicatorBean indicatorBean : indicatorList) {
							indicatorBean.setQueryBeanId(fqb.getId());
							oldname = indicatorBean.getIndicateField();
							if(Strings.isNotEmpty(oldname) && htTable.get(oldname.split("[.]")[0]) != null){
								indicatorBean.setIndicateField(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
					}
				}
			}
			// 快速查询 end

			// 报表 begin
			List<FormReportBean> list_formReportList = fb_other.getFormReportList();
			List<FormReportBean> newFormReportList = new ArrayList<FormReportBean>();
			Map<String, String> ht_FormReport = new HashMap<String, String>();
			// Report names come from reportId<j>/newReportNames<j> pairs.
			for (int j = 0; j < list_formReportList.size(); j++) {
				String reportId = params.get("reportId" + j);
				String newReportNames = params.get("newReportNames" + j);
				ht_FormReport.put(reportId, newReportNames);
			}
			Map<String, Object> authMap = new HashMap<String, Object>();
			authMap.put("auth", htAuthView);
			for (FormReportBean frb : list_formReportList) {
				// Only enabled reports are copied, through saveAsNewReport, with the new name, the
				// table map and the auth map. Other reports are dropped from the copy.
				if(frb.getReportDefinition().getDeleteFlag().equals(ReportDefinition.DELETE_FLAG_ENABLE)){
					Long oldReportId=frb.getReportDefinition().getId();
					FormReportBean newFormReportBean=(FormReportBean) frb.saveAsNewReport(fb_other.getId(),ht_FormReport.get(oldReportId + "").trim(), htTable, authMap);
					oldAndNewQueryReportMap.put(oldReportId.toString(), newFormReportBean.getReportDefinition().getId().toString());
					newFormReportList.add(newFormReportBean);
				}
			}
			fb_other.setFormReportList(newFormReportList);

			// 报表 end

			Map<String, FormBindAuthBean> new_templateMap = new LinkedHashMap<String, FormBindAuthBean>();
			// Non-flow templates are renamed from newTemNames<oldKey>, given new ids, moved to the
			// renamed tables, and stored under their new ids.
			Map<String, FormBindAuthBean> templateMap = null;
			// 表单绑定 begin
			if (fb_other.getFormType() == Enums.FormType.manageInfo.getKey() || fb_other.getFormType() == Enums.FormType.dynamicForm.getKey()) {
				templateMap = fbb.getUnFlowTemplateMap();
				String oldname = "";
				String newname = "";
				for (Map.Entry<String, FormBindAuthBean> et : templateMap.entrySet()) {
					String newTemNames = params.get("newTemNames" + et.getKey());
					FormBindAuthBean bindAuth = et.getValue();
					bindAuth.setNewId();
					bindAuth.setName(newTemNames.trim());
					bindAuth.setFormId(fb_other.getId());
					bindAuth.setFormBindBean(fbb);
					if (bindAuth.getFormBindAuthBean4Phone() != null) {
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getShowFieldList()) {
							oldname = sob.getName();
							if (htTable.get(oldname.split("[.]")[0]) != null) {
								sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getSearchFieldList()) {
							oldname = sob.getName();
							if (htTable.get(oldname.split("[.]")[0]) != null) {
								sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
						// Phone operation values contain "view.auth" keys, so every old key is
						// replaced as a substring.
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getOperationList()) {
							for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
								oldname = entry.getKey();
								newname = entry.getValue();
								sob.setValue(sob.getValue().replace(oldname, newname));
							}
						}
					}
					List<SimpleObjectBean> searchFieldList = bindAuth.getSearchFieldList();
					for (SimpleObjectBean sob : searchFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> orderByList = bindAuth.getOrderByList();
					for (SimpleObjectBean sob : orderByList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> showFieldList = bindAuth.getShowFieldList();
					for (SimpleObjectBean sob : showFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					// The template's formula is parsed again against the copy, and the FORMULA
					// auth entry below takes its id.
					FormFormulaBean tempFormulaBean = bindAuth.getFormFormulaBean();
					if (null != tempFormulaBean) {
						FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
						formulaBean.loadFromFormula(tempFormulaBean.getFormulaForDisplay());
						bindAuth.setFormFormulaBean(formulaBean);
					}
					List<SimpleObjectBean> authList = bindAuth.getAuthList();
					for (SimpleObjectBean sob : authList) {
						// The ID entry gets a new value, FORMULA gets the new formula id, and
						// every other entry has its old "view.auth" keys replaced.
						if (FormBindAuthBean.AuthName.ID.getKey().equals(sob.getName())) {
							sob.setValue(UUIDUtil.getUUIDLong() + "");
							continue;
						}
						if (FormBindAuthBean.AuthName.FORMULA.getKey().equals(sob.getName())) {
							if (bindAuth.getFormFormulaBean() != null) {
								sob.setValue(bindAuth.getFormFormulaBean().getFormulaId().toString());
							}
							continue;
						}
						for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
							oldname = entry.getKey();
							newname = entry.getValue();
							sob.setValue(sob.getValue().replace(oldname, newname));
						}
					}
					List<SimpleObjectBean> updateAuthList = bindAuth.getUpdateAuthList();
					for (SimpleObjectBean sob : updateAuthList) {
						for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
							oldname = entry.getKey();
							newname = entry.getValue();
							sob.setValue(sob.getValue().replace(oldname, newname));
						}
					}
					// The batch-update auth names tables, so full table names are replaced in its
					// value.
					SimpleObjectBean sob = bindAuth.getAuthObjByName(FormBindAuthBean.AuthName.BATHUPDATE.getKey());
					if (sob != null && Strings.isNotBlank(sob.getValue())) {
						String auth = sob.getValue();
						for (Map.Entry<String, String> en : htTable.entrySet()) {
							auth = auth.replace(en.getKey(), en.getValue());
						}
						sob.setValue(auth);
					}
					for (FormModuleAuth fma : bindAuth.getModuleAuthList()) {
						fma.setNewId();
						fma.setFormId(fb_other.getId());
						fma.setModuleId(bindAuth.getId());
					}
					new_templateMap.put(bindAuth.getId() + "", bindAuth);
				}
				fbb.setUnFlowTemplateMap(new_templateMap);
			} else if (fb_other.getFormType() == Enums.FormType.baseInfo.getKey()) {
				// For base-info forms each template is named after the new form name, and there
				// are no per-template names in the params.
				templateMap = fbb.getUnFlowTemplateMap();
				String oldname = "";
				for (Map.Entry<String, FormBindAuthBean> formBindEntry : templateMap.entrySet()) {
					FormBindAuthBean bindAuth = formBindEntry.getValue();
					bindAuth.setNewId();
					bindAuth.setName(fb_other.getFormName());
					bindAuth.setFormId(fb_other.getId());
					bindAuth.setFormBindBean(fbb);
					List<SimpleObjectBean> orderByList = bindAuth.getOrderByList();
					for (SimpleObjectBean sob : orderByList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> showFieldList = bindAuth.getShowFieldList();
					for (SimpleObjectBean sob : showFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					for (FormModuleAuth fma : bindAuth.getModuleAuthList()) {
						fma.setNewId();
						fma.setFormId(fb_other.getId());
						fma.setModuleId(bindAuth.getId());
					}
					new_templateMap.put(bindAuth.getId() + "", bindAuth);

                    if(bindAuth.getFormBindAuthBean4Phone() != null){
                        for(SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getShowFieldList()){
                            oldname = sob.getName();
                            if(htTable.get(oldname.split("[.]")[0]) != null){
                                sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                            }
                        }
                        for(SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getSearchFieldList()){
                            oldname = sob.getName();
                            if(htTable.get(oldname.split("[.]")[0]) != null){
                                sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                            }
                        }
                    }
				}
				fbb.setUnFlowTemplateMap(new_templateMap);
			} else if (fb_other.getFormType() == Enums.FormType.processesForm.getKey() || fb_other.getFormType() == Enums.FormType.planForm.getKey()) {
					// Only system flow templates are copied. Their names come from
					// newTemNames<templateId>, or fall back to the old subject. The workflow is
					// cloned through wapi, which returns a map from old workflow id to new
					// workflow id.
					Map<String, String> ht_formTemplate = new HashMap<String, String>();
					String newTemNames="";
					// When the bind holds no template list, the templates of the source form are
					// loaded instead.
					List<CtpTemplate> templateList = formManager.getEditingForm().getBind().getFlowTemplateList();
					if(Strings.isEmpty(templateList)){//formManager.getEditingForm().getBind()缓存中获取的,可能为空
						templateList = templateManager.getCtpTemplates(fb.getId(), false);
					}
					List<CtpTemplate> newTemplateList = new ArrayList<CtpTemplate>();
					Map<Long, String> templateIdName = new HashMap<Long, String>();// 模板和模板名称的对应
					for (int i = 0, j=templateList.size(); i < j; i++) {
						CtpTemplate ctpTemplate = templateList.get(i);
						if(ctpTemplate.isSystem()){//只处理系统模板
							newTemNames = params.get("newTemNames" + ctpTemplate.getId());
							if(StringUtil.checkNull(newTemNames)) {
								newTemNames = ctpTemplate.getSubject();
							}
							ht_formTemplate.put(ctpTemplate.getId() + "", newTemNames);
							templateIdName.put(ctpTemplate.getWorkflowId(), newTemNames);
							newTemplateList.add(ctpTemplate);
						}
					}
					fb_other.getBind().setFlowTemplateList(newTemplateList);
					// A batch id is set only when at least one system template is copied.
					if(newTemplateList.size()>0){
						fb_other.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
					}
					Map<Long, Long> newFlowId = wapi.cloneWorkflowFormTemplateById(templateIdName, fb_other.getId(), htAuthView,oldAndNewQueryReportMap,1);// 模版name跟流程名字保持一致
					newTemplateList = new ArrayList<CtpTemplate>();
					// This loop reads the bind list that was just replaced with the system
					// templates, so the check below skips nothing new.
					for (CtpTemplate template : fbb.getFlowTemplateList()) {
						if(!template.isSystem()){//只处理系统模板
							continue;
						}
						long oldId = template.getId();
				           //设置模板归属单位
		                template = templateManager.addOrgIntoTempalte(template);
						// Each clone gets a new id, the cloned workflow, the copy's form and
						// category, no template number, version 1 and the invalidation state. Its
						// subject comes from the collected names (trimmed), or "" when missing.
						CtpTemplate newTemplate = template.clone();
						newTemplateList.add(newTemplate);
						newTemplate.setNewId();
						newTemplate.setCreateDate(new Date());
						newTemplate.setMemberId(AppContext.currentUserId());
						newTemplate.setOrgAccountId(AppContext.currentAccountId());
						newTemplate.setWorkflowId(newFlowId.get(template.getWorkflowId()));
						newTemplate.setModifyDate(new Date());
						newTemplate.setBody(fb_other.getId());
						newTemplate.setCategoryId(fb_other.getCategoryId());
						newTemplate.setSubject(ht_formTemplate.get(oldId+"")==null?"":ht_formTemplate.get(oldId+"").trim());
						newTemplate.setState(TemplateEnum.State.invalidation.ordinal());
						newTemplate.setModuleType(template.getModuleType());
						newTemplate.setDelete(false);
						newTemplate.setProjectId(template.getProjectId());
						newTemplate.setBodyType(template.getBodyType());
						newTemplate.setCategoryId(fb_other.getCategoryId());
						newTemplate.setColSubject(template.getColSubject()); // 协同标题.
						newTemplate.setStandardDuration(template.getStandardDuration()); // 处理时限.
						newTemplate.setType(template.getType()); // 流程类型
						newTemplate.setTempleteNumber(null);//note:置空,流水号
						newTemplate.setSystem(true);
						newTemplate.setCanSupervise(template.getCanSupervise());
						newTemplate.setFormAppId(fb_other.getId());//note:关联表单ID(fb_other的id)
						newTemplate.setVersion(1); // 设置 新转存为表单的版本一定是 1
						newTemplate.setTaohongTemplete(template.getTaohongTemplete());// 关联的套红模板
						ColSummary summary = null;
						//summary
						if(fb.isGovDocForm()){
							// Gov-doc forms get their summary through the document API; other
							// forms decode the summary XML.
							summary = edocApi.getColSummaryByEdocSummary(template.getSummary());
						}else{
							summary = (ColSummary) XMLCoder.decoder(template.getSummary());
						}
						summary.setFormid(fb_other.getId());
						summary.setTempleteId(newTemplate.getId());
						summary.setSubject(newTemplate.getColSubject());
						// For archived summaries, archiverFormid holds "|"-separated "view.auth"
						// entries, and each one with a mapping is replaced with its new key.
						if (summary.getArchiveId() != null) {//关联归档
							Object obj = summary.getExtraAttr("archiverFormid");
							if(obj!=null){
								String archiverFormid=(String)obj;
								if(!StringUtil.checkNull(archiverFormid)) {
									String[] arc = archiverFormid.split("\\|");
									for (String a : arc) {
										String viewAuth = htAuthView.get(a);
										//跳过为空的项
										if(!StringUtil.checkNull(a) &&  !StringUtil.checkNull(viewAuth) ) {
											archiverFormid=archiverFormid.replace(a, viewAuth);
										}
									}
									summary.putExtraAttr("archiverFormid", archiverFormid);
								}
							}
						}
						// The summary is stored both encoded and as an object in the template's
						// extra attributes.
						newTemplate.setSummary(XMLCoder.encoder(summary));
						newTemplate.putExtraAttr("summary", summary);
						// 督办信息复制
						FormBindDesignManager bindDesignManager = (FormBindDesignManager)AppContext.getBean("formBindDesignManager");
						// Supervision settings are read from the source template through the bind
						// design manager, and stored encoded on the new template.
						newTemplate.putExtraAttr("superviseStr", XMLCoder.encoder(bindDesignManager.editFlowTemplate(template.getId() + "")));
						// Template auths and relation auths come from the source template's extra
						// attributes, or are loaded when absent. Each clone points at the new
						// template id.
						List<CtpTemplateAuth> authList = (List<CtpTemplateAuth>) template.getExtraAttr("authList");
						if (Strings.isEmpty(authList)) {
							newTemplate.putExtraAttr("authList", templateManager.getCtpTemplateAuths(oldId, template.getModuleType()));
							authList = (List<CtpTemplateAuth>) newTemplate.getExtraAttr("authList");
						}
						
						Object authRelationObj = template.getExtraAttr("relationAuthList");
						if (authRelationObj == null) {
							authRelationObj = formRelationManager.getCtpTemplateRelationAuths(template.getId());
						}
						
						List<CtpTemplateRelationAuth> authRelationList=(List<CtpTemplateRelationAuth>) authRelationObj;
						List<CtpTemplateRelationAuth> newAuthRelationList = new ArrayList<CtpTemplateRelationAuth>();
						for (CtpTemplateRelationAuth auth : authRelationList) {
							CtpTemplateRelationAuth newAuth = (CtpTemplateRelationAuth) auth.clone();
							newAuth.setNewId();
							newAuth.setTemplateId(newTemplate.getId());
							newAuthRelationList.add(newAuth);
						}
						newTemplate.putExtraAttr("relationAuthList", newAuthRelationList);

						List<CtpTemplateAuth> auths = new ArrayList<CtpTemplateAuth>();
						for (CtpTemplateAuth templateAuth : authList) {
							CtpTemplateAuth newTemplateAuth = (CtpTemplateAuth) templateAuth.clone();
							newTemplateAuth.setNewId();
							newTemplateAuth.setModuleId(newTemplate.getId());
							auths.add(newTemplateAuth);
						}
						newTemplate.putExtraAttr("authList", auths);
						// Attachments are copied from the old template id to the new one; a
						// failure ends the copy with the generic error result.
						try {
							attachmentManager.copy(oldId, oldId, newTemplate.getId(), newTemplate.getId(), ApplicationCategoryEnum.collaboration.getKey());
						} catch (Exception e) {
							throw new BusinessException(e);
						}
						// 复制模板正文
						CtpContentAll  content =FormUtil.getNotFormContentByModuleId(oldId);
						if(null != content){
							// A non-HTML body stores a file id as its content. The file is copied,
							// and a return value of -1 leaves the old id in place.
							if(content.getContentType().intValue() != MainbodyType.HTML.getKey()){
								if(!Strings.isBlank(content.getContent())){
									long contentFileId = Long.parseLong(content.getContent());
									long newContentFileId = fileManager.copyFileBeforeModify(contentFileId);
									if(newContentFileId != -1){
										content.setContent(String.valueOf(newContentFileId));
									}
								}else{
									content.setContent(content.getContent());
								}
							}
							content.setNewId();
							content.setModuleId(newTemplate.getId());
							content.setCreateId(AppContext.currentUserId());
							content.setCreateDate(new Date());
							content.setModifyDate(new Date());
							MainbodyService.getInstance().saveOrUpdateContentAll(content);
						}
						//复制智能监督设置
						if(CDPAgent.isEnabled()&&AppContext.hasPlugin("ai")){
							// AI monitoring is copied only when CDP is enabled and the "ai" plugin
							// exists; AI processing settings need only the plugin.
							try {
								aiApi.copyProcessMonitor(oldId, newTemplate.getId(),newTemplate.getSubject(),fb_other.getId(),fb_other.getTableList().get(0).getTableName(),fb_other.getFormName());
							} catch (Exception e) {
								throw new BusinessException(e);
							}
						}
						//复制智能处理
						if(AppContext.hasPlugin("ai")){
							newTemplate.setCanAIProcessing(template.getCanAIProcessing());
							try {
								aiApi.copyAiDealSet(oldId, newTemplate.getId());
							} catch (Exception e) {
								throw new BusinessException(e);
							}
						}
					}
					fb_other.getBind().setFlowTemplateList(newTemplateList);
					// The process-group marker of the source is removed from the copy's bind.
					fb_other.getBind().getExtraMap().remove("flowFormTemplatePGIdentify");
					formManager.getEditingForm().getBind().setFlowTemplateList(newTemplateList);
			}
			// 表单绑定 end
			
			List<FormCustomFunction> functionlist = fb.getCustomFunctionList();
			// Custom functions are cloned from the source form with new ids.
			if(Strings.isNotEmpty(functionlist)){
				List<FormCustomFunction> newfunctionlist = new ArrayList<FormCustomFunction>();
				for (FormCustomFunction formCustomFunction : functionlist) {
					FormCustomFunction newFunction = (FormCustomFunction) formCustomFunction.clone();
					newFunction.setNewId();
					newFunction.setFormId(fb_other.getId());
					newfunctionlist.add(newFunction);
				}
				fb_other.setCustomFunctionList(newfunctionlist);
			}
		
			// 旧模式--infoPath模版设置
			List<FormResource> resourceList=formResourceDAO.selectByFormId(fb.getId());// 原表单的资源
			// .xsn resources are copied from the "infoPathResource" extra attribute of the copy
			// when any of them can be cloned. Otherwise the source's stored resources are used.
			// Files that cannot be found are logged and skipped.
			List<FormResource> infoPathList=(List<FormResource>)fb_other.getExtraAttr("infoPathResource");
			List<FormResource> resourceList_new=new ArrayList<FormResource>();
			FileManager filemanager=(FileManager)AppContext.getBean("fileManager");
			boolean hasXsn=false;
			if(Strings.isNotEmpty(infoPathList)){//缓存获取xsn
				for (FormResource fr : infoPathList) {
					FormResource resource = (FormResource)fr.clone();
					if (fr.getPropertyName().endsWith(".xsn")) {
						V3XFile v3x = null;
						try {
							v3x = filemanager.clone(fr.getId());
						} catch (FileNotFoundException e) {
							v3x=null;
							LOGGER.warn("infopath NotFound"+fr.getId(),e);
						}
						if(v3x!=null){
							resource.setId(v3x.getId());
							resource.setFormId(fb_other.getId());
							resourceList_new.add(resource);
							hasXsn=true;
						} 
					}
				}
			}
			if(!hasXsn){// 缓存中没有xsn时,获取DB资源进行复制
				for(FormResource fr:resourceList){
					FormResource resource=(FormResource)fr.clone();
					if(fr.getPropertyName().endsWith(".xsn")){
						V3XFile v3x = null;
						try {
							v3x=filemanager.clone(fr.getId());
						} catch (FileNotFoundException e) {
							v3x=null;
							LOGGER.warn("infopath NotFound"+fr.getId(),e);
						}
						if(v3x!=null){
							resource.setId(v3x.getId());
							resource.setFormId(fb_other.getId());
							resourceList_new.add(resource);
						} 
					}
				}
			}
			AttachmentManager attachmentManager = (AttachmentManager)AppContext.getBean("attachmentManager");
			List<Attachment> list=attachmentManager.getByReference(fb.getId());
			// The first attachment referenced by the source form id is cloned too, and added as a
			// "name.xsn" resource when its file name ends with ".xsn".
			if(list!=null&&!list.isEmpty()){
				Attachment attachment=list.get(0);
				V3XFile v3x=null;
				try {
					v3x=filemanager.clone(attachment.getFileUrl());
				} catch (FileNotFoundException e) {
					v3x=null;
					LOGGER.warn("file NotFound"+attachment.getFileUrl(),e);
				}
				if(v3x!=null&&v3x.getFilename().endsWith(".xsn")){
					FormResource resource=new FormResource();
					resource.setContent("name.xsn");
					resource.setFormId(fb_other.getId());
					resource.setId(v3x.getId());
					resource.setPropertyName("name.xsn");
					resource.setPropertyType(0);
					resource.setResourceName("name.xsn");
					resourceList_new.add(resource);
				}
			}
			fb_other.putExtraAttr("infoPathResource", resourceList_new);//（最新xsn,相关参数）
			// 旧模式--infoPath模版设置---end

            // 复制Office模板文件
            if(fb_other.getTemplateFileId()!=null && fb_other.getTemplateFileName()!=null && fb_other.getSubReference()!=null){
            	// The office template content is copied under a new sub-reference, and the first
            	// attachment returned supplies the copy's file id, name and sub-reference.
            	Long oSubReference = UUIDUtil.getUUIDLong();
            	List<Attachment> attachments = formManager.saveOfficeContent(oldFormId, fb_other.getSubReference(), fb_other.getId(),oSubReference, "", false);
            	if (attachments != null && attachments.size() > 0) {
            		Attachment attachment = attachments.get(0);
	            	fb_other.setTemplateFileId(attachment.getFileUrl());
	            	fb_other.setTemplateFileName(attachment.getFilename());
	            	fb_other.setSubReference(attachment.getSubReference());
            	}
            }

            // Table names in the relations string are replaced and the relation map is rebuilt
            // from the rewritten string.
            if(Strings.isNotBlank(fb_other.getRelations())) {
    			String relationStr = fb_other.getRelations();
    			for (Map.Entry<String, String> map : htTable.entrySet()) {
    				relationStr = relationStr.replaceAll(map.getKey(), map.getValue());
    		    }
    			fb_other.setRelations(relationStr);
    			fb_other.getRelationBeanMap().clear();
    			this.add2RelationBeanMap(relationStr, fb_other);
    		}
            // Only copies that are not prepared forms are saved here. A required business check
            // that fails throws BizException, which the catch below turns into a failure result
            // with showUnFlowFormList.
            if (notPrepareForm) {//表单库另存校验
                BizValidateManager manager = BizValidateManager.getInstance();
                if (fb_other.needCheckTotalNum()) {
                    BizValidateResultVO vo = manager.validateBiz(BizOperationEnum.copy_form_save);
                    if (!vo.isSuccess()) {
                        throw new BizException(vo.getCode());
                    }
                }
                // The source string records that the copy was made by a copy-form save.
                fb_other.setSourceStr(BizValidateManager.getEncodeString(manager.getCreateSourceType(BizOperationEnum.copy_form_save), fb_other.getId()));
                FormService.saveOrUpdateFormBean(fb_other);
            }
                
			// Listeners are told both the original and the new form id.
			FlowFormOtherSaveEvent event = new FlowFormOtherSaveEvent(this);
			event.setOrginalformDefinitionId(oldFormId);
			event.setNewFormDefinitionID(fb_other.getId());
			EventDispatcher.fireEvent(event);
			result.put("success", true);
			return result;
		} catch (BizException be) {
			result.put("success", false);
			result.put("msg", be.getMessage());
			result.put("showUnFlowFormList", true);
			return result;
		} catch (Exception e) {
			LOGGER.error("另存为表单异常：", e);
			result.put("success", false);
			result.put("msg", ResourceUtil.getString("form.othersave.error"));
			return result;
		}
	}

    /**
     * Asks the database dialect for its text limit; the dialect must be a CTPDBDialect, and the
     * agent is closed even when the call fails.
     */
    @Override
    public int getTextLimit() {
        JDBCAgent jdbcAgent = new JDBCAgent();
        try {
            Dialect dialect = jdbcAgent.getDialect();
            return ((CTPDBDialect)dialect).getTextLimit();
        } finally {
            jdbcAgent.close();
        }
    }

    /**
     * 取Enum管理类。
     * @return
     */
    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }

    /**
     * 设置Enum管理类。
     * @param enumManagerNew
     */
	
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }
    
    public FormDefinitionDAO getFormDefinitionDAO() {
        return formDefinitionDAO;
    }
    /**
     * 设置FormDefinitionDAO。
     * @param formDefinitionDAO FormDefinitionDAO
     */
    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }
    public void setFormResourceDAO(FormResourceDAO formResourceDAO) {
        this.formResourceDAO = formResourceDAO;
    }
    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {

    }
    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }
    /**
     * 设置表单数据DAO.
     * @param formDataDAO
     */
    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }
    /**
     * 取模块权限DAO.
     * @return
     */
    public FormAuthModuleDAO getFormAuthModuleDAO() {
        return formAuthModuleDAO;
    }
    /**
     * 设置模块权限DAO.
     * @param authModuleDAO
     */
    public void setFormAuthModuleDAO(FormAuthModuleDAO authModuleDAO) {
        this.formAuthModuleDAO = authModuleDAO;
    }

    /**
     * 取表单管理类
     * @return
     */
    public FormManager getFormManager() {
        return formManager;
    }

    /**
     * 设置表单管理类
     * @param formManager
     */
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * 设置公式DAO.
     * @param formulaDAO
     */
    public void setFormulaDAO(FormulaDAO formulaDAO) {
    }

    /**
     * 取字段真实的输入类型
     * @param formId
     * @param fieldName
     * @return
     * @throws BusinessException
     */
	@Override
	public List<String> getFinalInputType(String formId,String fieldName) throws BusinessException {
		// An empty formId gives an empty list. Otherwise the field must exist, and the list holds
		// the real input type (an outwrite control resolved to the type it writes), the linked
		// attribute for relation-form fields or "", and the format type.
		FormBean formBean = "".equals(formId) ? null : formCacheManager.getForm(Long.valueOf(formId));
		List<String> list = new ArrayList<String>();
		if(formBean != null){
			FormFieldBean ffb = formBean.getFieldBeanByName(fieldName);
			FormFieldBean realFieldBean = ffb.findRealFieldBean();
			String inputType = realFieldBean.getInputType();
			if(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(inputType)){
				inputType = realFieldBean.getOutwriteFieldInputType().getKey();
			}
			
			list.add(inputType);
			list.add(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey()) ?
					ffb.getFormRelation().getToRelationAttr() : "");
			list.add(ffb.getFormatType());
		}
		return list;
	}

	/**
	 * 根据表单计算公式，取出流水号数组
	 * @param formula
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public String getSerialNumberIds4Formula(String formula) throws BusinessException {
		StringBuilder sb=new StringBuilder();
		// Matches serialNumber('name') or serialNumber("name") with any spaces around the brackets
		// and the name.
		String formulaPattern="serialNumber\\s*\\(\\s*('|\")([^'\"]*)('|\")\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(formula);
				
		while (m.find()) {
			String group = m.group();
			// Double quotes become single quotes, so splitting on ' puts the name at index 1.
			group = group.replace("\"","'");
			String serialName = "";
			String[] arrayStr = group.split("'");
			if(null != arrayStr && arrayStr.length>2)
				serialName = arrayStr[1];
			
			// Only names known to the serial number manager are used. An id is appended as "id,"
			// unless its text already occurs in the string; a formula with no match returns "".
			if(!"".equals(serialName)){
				FormSerialNumberBean fsnb = serialNumberManager.querySerialNumberByName(serialName);
				if(null != fsnb &&  sb.toString().indexOf(String.valueOf(fsnb.getId())) == -1){
					sb.append(String.valueOf(fsnb.getId()));
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}
	
	
	
	/**
     * 判断表单是否有数据
     * @param formBean
     * @throws BusinessException
     */
	@Override
	public boolean isHasFormData(FormBean formBean) throws BusinessException {
		// True when the master table of the given form holds at least one row; a SQL failure is
		// wrapped in BusinessException.
		FormTableBean formTableBean = formBean.getMasterTableBean();
		try {
			int count = formDataDAO.selectRecordCount(formTableBean.getTableName());
			return count > 0;
		}
		catch (SQLException e) {
			throw new BusinessException(e);
		}
	}
	/**
	 * Fields added in this session (matched by display name) are treated as empty without a query;
	 * otherwise rows are counted for the field in its own table.
	 */
	@Override
	@AjaxAccess
	public boolean isHasData(String fieldName) throws BusinessException, SQLException {
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		List<String> newFieldList = (List<String>)formBean.getExtraAttr("newFieldList");
		boolean isNew = false;
		if (newFieldList != null&&!newFieldList.isEmpty()) {
			if(newFieldList.contains(fieldBean.getDisplay())){
				isNew = true;
			}
		}
		int count = 0;
		if(!isNew){
			 count = formDataDAO.selectRecordCount(fieldBean.getOwnerTableName(), fieldName);
		}
		return count !=0;
	}
	
	/**
	 * 取引用域选项
	 * @param fieldName
	 * @return
	 * @throws BusinessException 
	 */
	@Override
	public String getAllRefInputOptions(String fieldName) throws BusinessException{
		// Collects the referable fields of the editing form, then asks the relation manager for
		// the option HTML of the named field.
		FormBean fb = formManager.getEditingForm();
		//引用放入集合中
		List<FormFieldBean> refFieldList = new ArrayList<FormFieldBean>();
		getCollectRefInputNames(fb , refFieldList);
		
		FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
		return formRelationManager.getRefInputNameOptions(ffb , refFieldList, fb);
	}
	
	/**
	 * Returns option HTML keyed by field name, for relation fields only, all built from one
	 * collected list of referable fields.
	 */
	@Override
	 public Map<String,String> getAllFieldRefInputOptions() throws BusinessException{
	    Map<String,String> allOptionMap = new HashMap<String, String>();
      FormBean fb = formManager.getEditingForm();
      //引用放入集合中
      List<FormFieldBean> refFieldList = new ArrayList<FormFieldBean>();
      getCollectRefInputNames(fb , refFieldList);
        //查找当前表单所有字段
        Collection<FormFieldBean> allFieldValueBeans= fb.getAllFieldBeans();
        for(FormFieldBean ffb:allFieldValueBeans)
        {
            //只为关联字段生成引用域选项
        	if(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RELATION.getKey())){
        		   String optionStr = formRelationManager.getRefInputNameOptions(ffb , refFieldList, fb);
                   allOptionMap.put(ffb.getName(), optionStr);
        	}
        }

      return allOptionMap;
	}
	/**
	 * 收集本表单中可被引用的字段
	 */
	@Override
	public void getCollectRefInputNames(FormBean fb , List<FormFieldBean> list) throws BusinessException{
		
		// A field can be referenced only if it is inner, and, unless it is a relation form, its
		// real field is inner too. It also needs a relation-capable control of its own or an
		// outwrite type in the narrower outwrite set.
		for(FormFieldBean refField : fb.getAllFieldBeans()){
			
			if(refField.getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) continue;
			
			if(!FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(refField.getInputType()) && refField.findRealFieldBean().getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) continue;
			String inputType = refField.getOutwriteFieldInputType().getKey();
			
			if(!isCanRelationField(refField.getInputType(),false) && !isCanRelationField(inputType,true)) continue;
			
			// Image-enum data relations are left out when their bound enum has enum type 4.
			if(FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(inputType)){
				FormRelation fr = refField.getFormRelation();
				if(fr != null && fr.getToRelationAttrType() != null &&
						fr.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()){
					CtpEnumBean ceb = enumManagerNew.getEnum(refField.getEnumId());
					if(ceb != null && ceb.getEnumtype().intValue() == 4) continue;
				}
			}
			list.add(refField);
		}
	}
	
	/**
	 * 非外部表类型  选人控件 关联表单 引用
	 * @param inputType
	 * @param isOutWrite
	 * @return
	 */
	private boolean isCanRelationField(String inputType,boolean isOutWrite){
		// For outwrite types only member, department and project controls count.
		if(isOutWrite){
			return FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(inputType) ||
				   FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(inputType) ||
				   FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType);
		}else{
			// Otherwise relation, member, department, project, relation-form, select and
			// exchange-task controls count, along with any control in the map category.
			return FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(inputType)  ||
			   FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(inputType)  || 
			   FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.getKey().equals(inputType)||
			   Enums.InputTypeCategory.MAP.getKey().equals(FormFieldComBean.FormFieldComEnum.getEnumByKey(inputType).getCategory().getKey());
			   
		}
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
    public WorkflowApiManager getWapi() {
        return wapi;
    }
    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }
    public TemplateManager getTemplateManager() {
        return templateManager;
    }
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }
    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }
    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }
    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }
    private SuperviseManager superviseManager;

    
    
    private SerialNumberManager serialNumberManager;
    
    
    public SerialNumberManager getSerialNumberManager() {
		return serialNumberManager;
	}

	public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
		this.serialNumberManager = serialNumberManager;
	}

	public FormRelationManager getFormRelationManager() {
		return formRelationManager;
	}

	public void setFormRelationManager(FormRelationManager formRelationManager) {
		this.formRelationManager = formRelationManager;
	}
    /**
     * 获取表基本信息html视图代码
     */
    @Override
    @AjaxAccess
    public String getBaseInfoHtml() throws BusinessException {
        // Builds the designer's field rows as HTML, but only for the form owner or a gov-doc form;
        // anyone else gets null.
        FormBean formBean = this.formManager.getEditingForm();
        Long ownerId = formBean.getOwnerId();
        Long currentUserId = AppContext.currentUserId();
        if (((ownerId != null) && (currentUserId != null) && (ownerId.longValue() == currentUserId.longValue())) || (formBean.isGovDocForm())) {
            List<FormFieldBean> refFields = new ArrayList<FormFieldBean>();
            this.getCollectRefInputNames(formBean, refFields);
            StringBuilder sbs = new StringBuilder();
            StringBuilder sb = null;
            FormFieldBean ffb = null;
            FormRelation fr = null;
            String fieldLengthVal = "";
            String isDisplay = "";
            String isRead = "";
            String options = "";
            List<FormFieldBean> fieldList = null;
            // Base-info and manage-info forms shrink the format select to 55%, which leaves room
            // for the format-enum input added to their rows.
            String formatSelectWidth = ((formBean.getFormType() != Enums.FormType.baseInfo.getKey()) && (formBean.getFormType() != Enums.FormType.manageInfo.getKey()))?"100%":"55%";
            // Row inputs are named with the field's position i (inputType<i>, fieldType<i>,
            // bindSetAttr<i> and so on), which is the index saveBaseInfo reads them back by.
            for(int i=0;i<formBean.getAllFieldBeans().size();i++){
            	ffb = null;
            	fr = null;
            	fieldLengthVal = "";
                isDisplay = "";
                isRead = "";
                options = "";
            	//只输出索引101及之后的字段
            	if(i>=101){
            		ffb = formBean.getAllFieldBeans().get(i);
                	// A field without a relation uses a blank FormRelation, so the relation
                	// attributes below always have an object to read from.
                	fr = (ffb.getFormRelation() == null) ? new FormRelation() : ffb.getFormRelation();
 
                    sb = new StringBuilder();
                    sb.append("<tr id=\"" + ffb.getName() + "tr\"  index=\""+i+"\">");
                     
                    //1、序号
                    int number=i+1;
                    // The serial number shown is the position plus one, so the row at index 101
                    // shows 102.
                    sb.append("<td id=\"serialnumberTD\">" + (number) + "</td>");
                    
                    //2、名称
                    sb.append("<td id=\"DataDefineNameTD\"><font class=\"left hand\" title=\"" + Strings.toHTML(ffb.getDisplay()) + "\" onclick=\"designLinkageField('" + ffb.getName() + "')\">");
                    sb.append("[");
                    if (ffb.isMasterField()) {
                        sb.append(ResourceUtil.getString("form.base.mastertable.label"));
                    }
                    else {
                        sb.append(ResourceUtil.getString("formoper.dupform.label"));
                        sb.append(ffb.getOwnerTableIndex());
                    }
                    sb.append("]").append("&nbsp").append(Strings.toHTML(ffb.getDisplay())).append("</font>");
                    // A hidden span carries the field name, display, table and master flag for the
                    // page scripts, including the needCheckData marker.
                    sb.append("<span style=\"display:none;\" id=\"fieldName" + i + "\" needCheckData=\""
                            + ffb.getExtraAttr("needCheckData") + "\""
                            + " name=\"fieldName" + i + "\" value=\"" + ffb.getName() + "\""
                            + " display=\"" + Strings.toHTML(ffb.getDisplay()) + "\""
                            + " isMasterField=\"" + ffb.isMasterField() + "\""
                            + " subTableIndex=\"" + (ffb.isMasterField() ? "" : ffb.getOwnerTableIndex()) + "\""
                            + " tableName=\"" + ffb.getOwnerTableName() + "\"/>");
                    sb.append("</td>");
                    
                     
                    //3、控件类型
                    sb.append("<td id=\"inputtypeTD\">");
                    sb.append("<select id=\"inputType" + i + "\"  tagIndex=\""+i+"\"  oldInputType=\""+ffb.getInputType()+"\""
                            + " name=\"inputType" + i + "\" formulaIndex=\"inputType"+ffb.getId()+"\""
                            + " onchange=\"confirmChangeInput('"+i +"');\""
                            + " style=\"width:65%\">");
                    sb.append(this.getInputTypeHtml(formBean, ffb) + "</select>");
                     
                    //externalType数据类型
                    sb.append("<input type=\"hidden\" id=\"externalType").append(i).append("\" name=\"externalType").append(i).append("\" value=\"").append(ffb.getExternalType()).append("\">");
 
                     
                    // The bind input shows the bound enum name for select and radio fields, the
                    // linked object for relation controls and the extension name for custom
                    // controls. It is visible only for those controls.
                    sb.append("<input type=\"text\" id=\"selectBindInput" + i + "\" fieldStr=\""+"\""
                            + " maxLevel=\"" + ffb.getExtraAttr("maxlevel") + "\""
                            + " enumType=\"" + ffb.getExtraAttr("enumType") + "\""
                            + " hasMoreLevel=\"" + ffb.getExtraAttr("hasmorelevel") + "\""
                            + " name=\"selectBindInput" + i + "\" readonly=\"readonly\" class=\"validate\" ");
                    // 自定义控件
                    if ("customcontrol".equals(ffb.getInputType())) {
                        sb.append(" value=\"" + ((ffb.getFormFieldExtend() == null) ? "" : ffb.getFormFieldExtend().getName()) + "\" validate = \"\"");
                    }
                    // 下拉框
                    else if (("select".equals(ffb.getInputType()))
                            || ("radio".equals(ffb.getInputType()))) {
                        String validateName = ResourceUtil.getString("form.field.bindenum.title.label");
                        sb.append(" value=\"" + Strings.toHTML(String.valueOf(ffb.getExtraAttr("enumName"))) + "\" validate = \"name:'" + validateName + "',notNull:true\"");
                    }
                    // 关联数据
                    else if ("relationform".equals(ffb.getInputType())) {
                        String validateName = ResourceUtil.getString("form.base.relation.field.label");
                        sb.append(" value=\"" + ((fr.getExtraAttr("toRelationObj") == null) ? "" : fr.getExtraAttr("toRelationObj")) + "\" validate=\"type:'string',name:'" + validateName + "',notNull:true\"");
                    }
                    else if (("exchangetask".equals(ffb.getInputType()))
                            || ("querytask".equals(ffb.getInputType()))) {
                        sb.append(" value=\"" + fr.getExtraAttr("toRelationObj") + "\" validate = \"\"");
                    }
                    // 绑定条件
                    sb.append(" onclick=\"selectFieldBind(" + i + ",true);\"");
                    //文本、日期、日期时间控件不显示绑定按钮
                    if ("relationform".equals(ffb.getInputType())
                            || "exchangetask".equals(ffb.getInputType())
                            || "querytask".equals(ffb.getInputType())
                            || "customcontrol".equals(ffb.getInputType())
                            || ("select".equals(ffb.getInputType()))
                            || ("radio".equals(ffb.getInputType()))) {
                        sb.append(" style=\"cursor:pointer;width:20%;\" />");
                    } else {
                        sb.append(" style=\"cursor:pointer;width:20%;display:none;\" />");
                    }
                    // The hidden bindSetAttr input carries the relation and enum attributes that
                    // the page edits and sends back as JSON.
                    sb.append("<input type=\"hidden\" id=\"bindSetAttr" + i + "\" name=\"bindSetAttr" + i + "\""
                            + " relObjId=\"" + fr.getToRelationObj() + "\""
                            + " value='" + ffb.getExtraAttr("bindSetAttrValue") + "' "
                            + " selectType=\"" + fr.getViewSelectType() + "\""
                            + " enumId=\"" + ffb.getEnumId() + "\""
                            + " isFinalChild=\"" + ffb.getIsFinalChild() + "\""
                            + " bindObjId=\"" + fr.getToRelationObj() + "\""
                            + " bindAttr=\"" + fr.getViewAttr() + "\""
                            + " relationAttrType=\"" + fr.getToRelationAttrType() + "\""
                            + " viewCondition=\"" + fr.getExtraAttr("formulaStr") + "\""
                            + " viewAttr=\"" + fr.getViewAttr() + "\""
                            + " tableName=\"" + fr.getExtraAttr("tableName") + "\""
                            + " formatEnumId=\"" + ffb.getFormatEnumId() + "\""
                            + " formatEnumIsFinalChild=\""+ffb.isFormatEnumIsFinalChild()+"\""
                            + " formatEnumLevel=\"" + ffb.getFormatEnumLevel() + "\""
                            + " imageEnumFormat=\"" + ffb.getImageEnumFormat() + "\""
                            + " isMaster=\"" + fr.getExtraAttr("relationFieldType") + "\">");
                    sb.append("</td>");
                     
                    //4、字段类型
                    sb.append("<td id=\"fieldtypeTD\">");
                    sb.append("<select id=\"fieldType" + i + "\" oldFieldType=\""+ffb.getFieldType()+"\" formulaIndex=\"fieldType"+ffb.getId()+"\"  name=\"fieldType" + i + "\"")
                      .append(" onchange=\"confirmChangeField('"+i +"');\" style=\"width:50px\">");
                    //按控件类型创建字段类型选项，并选中当前字段类型
                    Enums.FieldType[] fieldTypeArray =	FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getInputType()).getFieldType();
                    // Only field types that the current control allows are offered, with the
                    // stored type preselected.
                    for (int j = 0; j < fieldTypeArray.length; j++) {
                        Enums.FieldType fieldType = fieldTypeArray[j];
                        sb.append("<option value=\"" + fieldType.getKey() + "\" ");
                        if (ffb.getFieldType().equals(		fieldType.getKey())) {
                        	sb.append(" selected=\"selected\" ");
                        }
	                     sb.append(">" + fieldType.getText() + "</option>");
	                    
                    }
                   sb.append("</select>");
                   
                    
                    //5、字段长度
                    
                     /*如果是关联控件不允许修改字段长度*/
                    if(FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(ffb.getInputType())
                    		|| FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(ffb.getInputType())){
                    	// Relation controls get read-only length and digit inputs, because those
                    	// values are copied from the linked field.
                    	isRead = " readonly = \"readonly\"";
                    	
                    }
                    // Validation ranges: DECIMAL lengths from 1 to 30, VARCHAR lengths from 1 to
                    // 4000, and digit counts from 0 to 10.
                    if(Enums.FieldType.DECIMAL.getKey().equals(ffb.getFieldType())){
                    	fieldLengthVal = " validate=\"name:'" + ResourceUtil.getString("form.field.digit.length.label") + "',notNull:true,isInteger:true,minValue:1,maxValue:30\"";
                    }else if(Enums.FieldType.VARCHAR.getKey().equals(ffb.getFieldType())){
                    	fieldLengthVal = " validate=\"name:'" + ResourceUtil.getString("form.field.string.length.label") + "',notNull:true,isInteger:true,minValue:1,maxValue:4000\"";
                    }
                    if (ffb.getExtraAttr("disLength") != null && (ffb.getExtraAttr("disLength") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("disLength")) {
                        isDisplay = " style=\"display:none\"";
                    } 
                    sb.append(" <input type=\"text\" id=\"fieldLength" + i + "\" oldFieldLength=\""+ffb.getFieldLength()+"\""
                            + " name=\"fieldLength" + i + "\" " + isRead + " value=\"" + ffb.getFieldLength() + "\" "
                            + " class=\"width_30 validate comp\" " + fieldLengthVal
                            + " comp=\"type:'onlyNumber',numberType:'int'\" "
                            + isDisplay
                            + " onblur=\"confirmChangeFieldLength('" +i + "')\""
                            + " title=\""+ResourceUtil.getString("form.field.length")+"\" />");
                    
                    isDisplay = "";
                    // The digit input is hidden for non-DECIMAL fields, select, radio and
                    // line-number controls, and relation fields of relation type 3 or 9.
                    if (!"DECIMAL".equals(ffb.getFieldType())
                    		|| "select".equals(ffb.getInputType())
                    		|| "radio".equals(ffb.getInputType())
                    		||("relation".equals(ffb.getInputType())
                    				&& ((fr.getToRelationAttrType()!=null && fr.getToRelationAttrType() == 3) || (fr.getToRelationAttrType()!=null && fr.getToRelationAttrType() == 9)))
                    		|| "linenumber".equals(ffb.getInputType())) {
                    	isDisplay = " style=\"display:none\"";
                    }
                    sb.append(" <input type=\"text\" id=\"digitNum" + i + "\"" + " oldDigitNum=\""+ffb.getDigitNum()+"\" "
							+ " name=\"digitNum" + i + "\" " + isRead
							+ " value=\"" + ffb.getDigitNum() + "\" onblur=\"confirmChangeFieldDigitNum('" +i + "')\" "
							+ " class=\"width_30 validate comp\" "
                            + " comp=\"type:'onlyNumber',numberType:'int'\" "
							+ isDisplay 
							+ " validate=\"name:'" + ResourceUtil.getString("form.serailNumberLength.label")
							+"',isInteger:true,minValue:0,maxValue:10\" "
							+ " title=\"" + ResourceUtil.getString("form.field.digitNum.length") + "\"/>");
                    sb.append("</td>");
                     
                    //6、关联域对象
                    sb.append("<td id=\"relationObjectTD\">");
                    isDisplay = "";
                    // The reference select is visible only for relation and pre-write controls.
                    // Pre-write options list outwrite fields on the same table, with the current
                    // reference preselected.
                    if ("relation".equals(ffb.getInputType()) || "externalwrite-ahead".equals(ffb.getInputType())) {
                        isDisplay = " style=\"width:100px;\"";
                    } else{
                        isDisplay = " style=\"width:100px;display:none;\"";
                    }
                    if("relation".equals(ffb.getInputType())){
                    	options = ffb.getExtraAttr("refOptions") == null ? "" : ffb.getExtraAttr("refOptions").toString();
                    }else if("externalwrite-ahead".equals(ffb.getInputType())){
                        StringBuilder outSb = new StringBuilder();
                        outSb.append("<option value=\"\"></option>");
                        fieldList = (List<FormFieldBean>)formBean.getExtraAttr("outWriteFieldList");
                        if(fieldList != null && fieldList.size() >0){
                            for(FormFieldBean outField: fieldList ){
                                //同一个表才能选外写预对象
                                if(ffb.getOwnerTableName().equals(outField.getOwnerTableName())){
                                    outSb.append("<option value=\"" + outField.getName() + "\" ");
                                    if(ffb.getRefInputName().equals(outField.getName())){
                                        outSb.append(" selected");
                                    }
                                    outSb.append(">" + Strings.toHTML(outField.getDisplay()) + "</option>");
                                }
                            }
                        }
                        options = outSb.toString();
                    }
                    sb.append("<select id=\"refInputName" + i + "\" oldRefInputName=\""+fr.getToRelationAttr()+"\" name=\"refInputName" + i + "\""
                            + " onchange=\"changeRefInputName('" + i + "');\" "
                            + isDisplay
                            + " class=\"validate\" "
                            + " validate=\"name:'"+ResourceUtil.getString("form.input.relationObject.label")+"',notNull:true\">");
                    sb.append(options + "</select></td>");
                     
                    //7、关联表单、普通表单
                    sb.append("<td id=\"relationTD" + i + "\">");
                    sb.append("</td>");
                    //格式 	下拉框
                    isDisplay = "";
                    // The format select is hidden when the field has no format options, and for
                    // relation controls.
                    if (ffb.getExtraAttr("disFormat") == null || "".equals(ffb.getExtraAttr("disFormat").toString())
                    	|| "relationform".equals(ffb.getInputType())
                    	|| "relation".equals(ffb.getInputType())) {
                        isDisplay = " style=\"width:" + formatSelectWidth + ";display:none\"";
                    } else {
                        isDisplay = " style=\"width:" + formatSelectWidth + ";\"";
                    }

                    sb.append("<td id=\"displayformatTD\">");
                    sb.append("<select id=\"formatType" + i + "\" name=\"formatType" + i + "\" " + isDisplay + " ");
                    sb.append(" onchange=\"confirmChangeFormatType('" + i + "');\" ");
                    if(ffb.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION)){
                    	sb.append(" onclick=\"setFlowdealoptionFormat('"+i+"');\" ");
                    }
                    sb.append(">");
                    sb.append(ffb.getExtraAttr("disFormat") + "</select>");
                    //表单类型 要增加外写枚举绑定的输入框
                    if(formBean.getFormType() == Enums.FormType.baseInfo.getKey() || formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
                        // The format-enum input is hidden only when the "showName" extra attribute
                        // is Boolean false.
                        sb.append("<input name=\"formatEnum"+i+"\" type=\"text\" readonly=\"readonly\" class=\"validate\"  onclick=\"bindOutWriterEnum("+i+")\" validate=\"name:'"+ResourceUtil.getString("form.formenum.enumvaluebind")+"',notNull:true\" id=\"formatEnum"+i+"\" style=\"width: 40%;");
                        if (ffb.getExtraAttr("showName") != null && (ffb.getExtraAttr("showName") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("showName")) {
                             sb.append("display: none;");
                        }
                        String formatEnumName = "";
                        if(Strings.isNotBlank((String)ffb.getExtraAttr("formatEnumName"))){
            				formatEnumName  = String.valueOf(ffb.getExtraAttr("formatEnumName"));
            			}
                        sb.append("cursor: pointer;\" value=\""+Strings.toHTML(formatEnumName)+"\" />");
                    }
                    sb.append("</td>");
                     
                    //9、条码属性
                    isDisplay = "";
                    options = "";
                    // Barcode fields hide the advanced button until a barcode attribute is set.
                    // Other fields show their ordinary formula in the box and hide the advanced
                    // button unless the formula is advanced.
                    if(FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                    	//没有设置条码属性,隐藏
                        if(Strings.isBlank(ffb.getBarcodeAttr())){
                            isDisplay = " style=\"display:none;\"";
                        }else{
                        	//已设置条码属性，在输入框中显示已定义字符
                        	options = " value=\""+ResourceUtil.getString("form.barcode.hasset.label")+"\"";
                        }
                    }else {
                    	//非高级公式时隐藏高级按钮，并在输入框中显示普通公式
                    	if(ffb.getIsAdvance() != 1){
                    		isDisplay = " style=\"display:none;\"";
                    		options = " value=\""+ffb.getOrdinaryFormula()+"\"";
                    	}else{
                			options = " value=\""+ResourceUtil.getString("form.formula.advance.hasset.laebl")+"\"";
                    	}
                    }
 
                    isRead = "";
                    if (ffb.getExtraAttr("disFormula") != null && (ffb.getExtraAttr("disFormula") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("disFormula")) {
                    	isRead = " style=\"width:80%;cursor:pointer;display:none\"";
                    }else{
                    	isRead = " style=\"width:80%;cursor:pointer;\"";
                    }

                    //公式
                    sb.append("<td id=\"formulaTD\">");
                    sb.append("<div class=\"common_form_wrap\">");
                    sb.append("<textarea id=\"formulaData" + i + "\" name=\"formulaData" + i + "\" style=\"display:none;\">");
                    //公式数据
                    sb.append(formDataManager.getFormulaData(ffb)+"</textarea>");
                    // The formula JSON and the barcode settings travel in hidden textareas named
                    // formulaData<i> and barcodeAttr<i>, which saveBaseInfo reads back.
                    sb.append("<textarea id=\"barcodeAttr" + i + "\" name=\"barcodeAttr" + i + "\" style=\"display:none;\">");
                    sb.append(ffb.getBarcodeAttr()+"</textarea>");
                    sb.append("<input type=\"text\" id=\"formula"+i+"\" isAdvance=\""+ffb.getIsAdvance()+"\" name=\"formula"+i+"\" "
                    		+" readonly=\"readonly\" onClick=\"javascript:setFieldFormula('"+ffb.getName()+"','"+i+"');\" "+isRead+options+"/>");
                
 
                    sb.append("<a id=\"advance"+i+"\" "+isDisplay+" name=\"advance"+i+"\" onClick=\"javascript:setFieldFormula('"+ffb.getName()+"','"+i+"');\" >");
                    sb.append("<span class=\"ico16 advanced_16\"></span>");
                    sb.append("</a>");
                    sb.append("</div></td>");
 
                  //唯一值标记
                    if ((formBean.getFormType() == 2) || (formBean.getFormType() == 3)) {
                        // The unique checkbox appears only for form types 2 and 3 and posts the
                        // value 1 when checked.
                        isDisplay = "";
                        if (ffb.isUnique()) {
                            isDisplay = "checked=\"checked\"";
                        }
                        sb.append("<td id=\"uniqueFlagTD\">");
                        sb.append("<input id=\"isUnique"+i+"\" name=\"isUnique"+i+"\" " +isDisplay+" onclick=\"uniqueDataClick('"+i+"')\" class=\"radio_com\" value=\"1\" type=\"checkbox\" /></td>");  
 
                    }
                    //如果是公文表单类型增加关联字段和字段名
                    if (formBean.isGovDocForm()) {
                        sb.append("<td id=\"\">");
                        //关联字段输入框
                        sb.append("<input ");
                        // The mapping field can be edited only on master fields; on sub-table
                        // fields the input is rendered disabled.
                        if(!ffb.isMasterField()){
                        	sb.append("disabled=\"disabled\" ");
                        }
                        sb.append(" onClick=\"javascript:mappingFieldFunc(this,'"+i+"');\" selectCode=\"" + (ffb.getMappingField() == null ? "" : ffb.getMappingField()) + "\" id=\"mappingField"+i+"\" name=\"mappingField"+i+"\" " +
                          "style=\"width:80%;cursor:pointer;\" type=\"text\" readonly=\"readonly\" value=\"" + (ffb.getMappingField() == null ? "" : ffb.getMappingField()) + "\"/>");
                        sb.append("</td>");
                        sb.append("<td id=\"\">"+(ffb.getName())+"</td>");
                    }
                    sb.append("</tr>");
                    sbs.append(sb.toString());
            	}
              }
       
            return sbs.toString();
        }
        return null;
    }

	public void setFormDesignManager(FormDesignManager formDesignManager) {
		this.formDesignManager = formDesignManager;
	}
	
	public void setReportApi(ReportApi reportApi) {
		this.reportApi = reportApi;
	}

	/**
	 * Describes a gov-doc element by code: its control for this form's gov-doc type, field type,
	 * length, digits and enum settings, with the input type marked as not editable. An unknown
	 * code gives an empty map.
	 */
	@AjaxAccess
	@Override
	public Map<String, String> getGovDocFieldType(String elementName) throws BusinessException {
		ElementUtil.GovDocElement element = ElementUtil.GovDocElement.getElementByCode(elementName);
		Map<String, String> m = new HashMap<String, String>();
		if (element != null) {
			
			FormBean formBean = formManager.getEditingForm();
			m.put("inputType", element.getFormFieldComEnum(formBean.getGovDocFormType()).getKey());
			m.put("fieldType", element.getFieldType().getKey());
			m.put("length", element.getLength());
			m.put("digNum", element.getDigitNum());
			m.put("canEditInputType", "false");
			m.put("enumParam", element.getEnumParams());
			// The enum name is added only when the enum parameter names an existing enum.
			if(Strings.isNotBlank(element.getEnumParams())){
				CtpEnumBean e = enumManagerNew.getEnum(Long.parseLong(element.getEnumParams()));
				if(e!=null){
					m.put("enumName", ResourceUtil.getString(e.getEnumname()));
				}
			}
		}
		return m;
	}

	private String getInputTypeHtml(FormBean formBean, FormFieldBean ffb) {
		StringBuilder sb = new StringBuilder();
		// A non-zero gov-doc form type chooses the control list; otherwise the form type does.
		List<FormFieldComEnum> inputTypeList = FormFieldComEnum.getAllInputType(formBean.getGovDocFormType() == 0 ? formBean.getFormType():formBean.getGovDocFormType());
		// The linked map keeps the category groups in the order they first appear.
		Map<String,List<FormFieldComEnum>> inputTypeMap = new LinkedHashMap<String,List<FormFieldComEnum>>();
		for(FormFieldComEnum inputType:inputTypeList){//按照种类去分组
			String categoryText = inputType.getCategory().getText();
			Strings.addToMap(inputTypeMap,categoryText,inputType);
		}
		for(Map.Entry<String,List<FormFieldComEnum>> map : inputTypeMap.entrySet()){//按照种类输出控件
			sb.append("<optgroup label=\"").append(map.getKey()).append("\">");
			List<FormFieldComEnum> list = map.getValue();
			// Skipped: outwrite and pre-write controls on form type 1; radio, handwriting and
			// flow-opinion controls on sub-table fields; and line numbers on master fields.
			for(FormFieldComEnum fieldEnum:list){
			    //跳过当前表单类型或所在表不允许的控件
			    if((formBean.getFormType() == 1 && ("outwrite".equals(fieldEnum.getKey())||"externalwrite-ahead".equals(fieldEnum.getKey())))
			            ||(!ffb.isMasterField() && ("radio".equals(fieldEnum.getKey())||"handwrite".equals(fieldEnum.getKey())||"flowdealoption".equals(fieldEnum.getKey())))
			            || (ffb.isMasterField() && "linenumber".equals(fieldEnum.getKey()))){
			        continue;
				}			    
				sb.append("<option title=\""+fieldEnum.getText()+"\" extend=\""+fieldEnum.getCanExtend()+"\" inputCategory=\""+fieldEnum.getCategory().getKey()+"\" value=\""+fieldEnum.getKey()+"\"");
				if (ffb.getInputType().equals(fieldEnum.getKey())) {
					sb.append(" selected=\"selected\" ");
				}
				sb.append(">"+fieldEnum.getText()+"</option>");
			}
			sb.append("</optgroup>");
		}
		return sb.toString();
	}

	/**
	 * Attaches an office template to the editing form. If attachments already exist under the
	 * given sub-reference, a new one is generated. The file's attachment is then re-pointed to the
	 * form and that sub-reference, and template auths are reset.
	 */
	@Override
	@AjaxAccess
	public void setTemplateInfo(Long fileId, String fileName, Long subReference) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			List<Attachment> attachments = attachmentManager.getByReference(formBean.getId(), subReference);
			if (attachments != null && attachments.size() > 0) {
				subReference = UUIDUtil.getUUIDLong();
			}
			formBean.setTemplateFileId(fileId);
			formBean.setTemplateFileName(fileName);
			formBean.setSubReference(subReference);
			// 模板中的权限要重置
			resetContentAuth(formBean);
			Attachment attachment = attachmentManager.getAttachmentByFileURL(fileId);
			attachment.setReference(formBean.getId());
			attachment.setSubReference(subReference);
			attachmentManager.update(attachment);
		}
	}

	/**
	 * Detaches the office template, resets template auths and tells every module manager that the
	 * form content was removed.
	 */
	@Override
	@AjaxAccess
	public void removeTemplateInfo() throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			formBean.setTemplateFileId(null);
			formBean.setTemplateFileName(null);
			formBean.setSubReference(null);
			resetContentAuth(formBean);
			List<FormModuleDesignManager> managers = formDesignManager.get();
			for(FormModuleDesignManager manager : managers){
				manager.updateFormContentDelete();
			}
		}
	}

	/**
	 * 模板中的权限要重置
	 *
	 * @param formBean
	 */
	private void resetContentAuth(FormBean formBean) {
		// Add operations may edit the template and every other operation may only browse it.
		for (FormViewBean fvb : formBean.getFormViewList()) {
			for (FormAuthViewBean formAuthViewBean : fvb.getAllOperations()) {
				if(Enums.FormAuthorizationType.add.getKey().equals(formAuthViewBean.getType())){
					formAuthViewBean.setTemplateAuth(Enums.FieldAccessType.edit.getKey());
				}else{
					formAuthViewBean.setTemplateAuth(Enums.FieldAccessType.browse.getKey());
				}
			}
		}
	}

	/**
	 * Parses the relations JSON into SubRelationBeans keyed by target table, and marks each target
	 * table as a collect table.
	 */
	private void add2RelationBeanMap(String relations, FormBean formBean) {
		List<Map<String, String>> relationList = (List<Map<String, String>>)JSONUtil.parseJSONString(relations);
		if (relationList == null) {
			return;
		}
		for (Map<String, String> relationMap : relationList) {
			SubRelationBean bean =new SubRelationBean();
			bean.setFromTable(relationMap.get("fromTable"));
			bean.setToTable(relationMap.get("toTable"));

			// The four comma lists are paired by position, and each pair becomes its own one-entry
			// map. For example "a,b" with "x,y" gives [{a:x},{b:y}], so the from and to lists must
			// have the same length.
			String[] fromFieldNames = relationMap.get("fromFieldNameStr").split(",");
			String[] toFieldNames = relationMap.get("toFieldNameStr").split(",");
			String[] fromFieldDisplays = relationMap.get("fromFieldDisplayStr").split(",");
			String[] toFieldDisplays = relationMap.get("toFieldDisplayStr").split(",");
			Map<String, String> fieldNameMap = null;
			Map<String, String> fieldDisplayMap = null;
			for (int i = 0; i < fromFieldNames.length; i++) {
				fieldNameMap = new HashMap<String, String>();
				fieldDisplayMap = new HashMap<String, String>();

				fieldNameMap.put(fromFieldNames[i], toFieldNames[i]);
				fieldDisplayMap.put(fromFieldDisplays[i], toFieldDisplays[i]);
				bean.getFieldNameList().add(fieldNameMap);
				bean.getFieldDisplayList().add(fieldDisplayMap);
			}
			// 个性关联字段
			String[] fillBackKeys = relationMap.get("fillBackKey").split(",");
			// Fill-back keys and values are also paired by position; each value is parsed as a
			// formula of this form.
			String[] fillBackValues = relationMap.get("fillBackValue").split(",");

			for (int i = 0; i < fillBackValues.length; i++) {
				FormFormulaBean formulaBean = new FormFormulaBean(formBean);
				formulaBean.loadFromFormula(fillBackValues[i]);
				bean.getFormulaMap().put(fillBackKeys[i], formulaBean);
			}
			formBean.getRelationBeanMap().put(bean.getToTable(), bean);
			FormTableBean ftb =formBean.getTableByTableName(bean.getToTable());
			ftb.setIsCollectTable(true);
		}
	}

	/**
	 * True when the field appears among the phone show fields or phone search fields of any
	 * non-flow template; false when there is no editing form, bind or template.
	 */
	@Override
	public boolean validatePhoneConfig4Bind(String fieldName) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			if (formBean.getBind() != null) {
				if (formBean.getBind().getUnFlowTemplateMap().size() > 0) {
					Map<String, FormBindAuthBean> unFlowTemplateMap = formBean.getBind().getUnFlowTemplateMap();
					for (Map.Entry<String, FormBindAuthBean> entry : unFlowTemplateMap.entrySet()) {
						FormBindAuthBean fbab = entry.getValue();
						if(fbab.getFormBindAuthBean4Phone() != null){
							for (SimpleObjectBean sob : fbab.getFormBindAuthBean4Phone().getShowFieldList()) {
								if (Strings.equals(fieldName, sob.getName()))
									return true;
							}
							for (SimpleObjectBean sob : fbab.getFormBindAuthBean4Phone().getSearchFieldList()) {
								if (Strings.equals(fieldName, sob.getName()))
									return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks the form up by one of its table names; an unknown table gives false.
	 */
	@Override
	public boolean validateRealtionFormHasRedTemplete(String tableName) throws BusinessException{
		FormBean formBean = formCacheManager.getFormByFormTableName(tableName);
		return formBean != null && formBean.hasRedTemplete();
	}

	/**
	 * Clears the field's target attribute; the field must already have a relation.
	 */
	@Override
	@AjaxAccess
	public void freshEachFieldFormRelation(String formFieldName) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(formFieldName);
		FormRelation formRelation = formFieldBean.getFormRelation();
		formRelation.setToRelationAttr("");
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public void setAiApi(AIApi aiApi) {
		this.aiApi = aiApi;
	}

	/**
	 * Returns "0" for a missing field name, a field added in this session, an unknown field, an
	 * uncached form or a field without rows.
	 */
	@Override
	@AjaxAccess
	public String validateFormFieldData2(Map<String, String> dataMap) throws BusinessException {
		
		try {
			FormBean fb =formManager.getEditingForm();
			Object obj =fb.getExtraAttr("newFieldList");
			@SuppressWarnings("unchecked")
			List<String> newFieldList = (List<String>)obj;
			FormBean formBean = formCacheManager.getForm(fb.getId());
			if (formBean != null) {
				if(null == dataMap || null == dataMap.get("fieldName")){
					return "0";
				}
				
				if(newFieldList != null && newFieldList.contains(dataMap.get("display"))){
					return "0";
				}
				
				FormTableBean formTableBean = formBean.getMasterTableBean();
				FormFieldBean fieldBean = formBean.getFieldBeanByName(dataMap.get("fieldName"));
				if(null == fieldBean){
					return "0";
				}
				// "1" means the field's own table already holds records for this field. Any failure is
				// rethrown wrapped in BusinessException.
				int count = formDataDAO.selectRecordCount(fieldBean.getOwnerTableName(), fieldBean.getName());
				if (count > 0) {
					return "1";
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "0";
	}

	/**
	 * Stores the gov-doc mapping field for one field; missing keys become "", and the field must
	 * exist.
	 */
	@Override
	public void updateMappingChange(Map<String, String> dataMap) throws BusinessException {
		String fieldName = dataMap.get("fieldName") == null ? "" : dataMap.get("fieldName");
		String mappingField = dataMap.get("mappingField") == null ? "" : dataMap.get("mappingField");
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
		formFieldBean.setMappingField(mappingField);
	}

	/**
	 * 校验字段条件公式中的循环依赖
	 * @return Map
	 * */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> validateFormulaCyclic(FormBean formBean, boolean needAll) {
		// Builds a dependency map from each field with conditions, keyed by display name, to the
		// display names of the fields its condition and action formulas use. CalcRecursiveUtils
		// then checks that map for cycles.
		HashMap<String, Object> calcResult = null;
		HashMap<String, ArrayList<String>> calcInfo = new HashMap<String, ArrayList<String>>();
		ArrayList<String> childrens = null;
		List<FormFieldBean> allFileBeans =formBean.getAllFieldBeans();
		// Fields without conditions get no entry of their own, though they can still appear as
		// someone's child.
		for(FormFieldBean fieldBean :allFileBeans){
			List<FormConditionActionBean> conditionList = fieldBean.getFormConditionList();
			if (conditionList != null && conditionList.size() > 0) {
				childrens = new ArrayList<String>();
				for(int i=0; i<conditionList.size(); i++){
					FormConditionActionBean conditionList1 = conditionList.get(i);
					FormFormulaBean conditionFormulaBean =conditionList1.getConditionFormulaBean();
					List<FormulaBaseBean> conditionFormulaBeanList = null;
					if(conditionFormulaBean != null){
						conditionFormulaBeanList = conditionList1.getConditionFormulaBean().getFormulaBeanList();
					}
					if(conditionFormulaBeanList != null && conditionFormulaBeanList.size() > 0){
						// Data fields are taken directly, and also one level inside function
						// calls; functions nested deeper are not searched. For example, a field
						// computed as B + sum(C) lists B and C.
						for(FormulaBaseBean formulaBean : conditionFormulaBeanList){
							if(formulaBean instanceof FormulaDataFieldBean){
								FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBean;
								FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
								if(formulaFieldBean != null){
									childrens.add(formulaFieldBean.getDisplay());
								}
							}else if((Object) formulaBean instanceof FormulaFunctionBean){
								FormulaFunctionBean dataFunctionBean =(FormulaFunctionBean) (Object) formulaBean;
								List<FormulaBaseBean> formulaBeanList = dataFunctionBean.getList();
								for(FormulaBaseBean formulaBaseBean : formulaBeanList){
									if(formulaBaseBean instanceof FormulaDataFieldBean){
										FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBaseBean;
										FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
										if(formulaFieldBean != null){
											childrens.add(formulaFieldBean.getDisplay());
										}
									}
								}
							}
						}
					}
					// Action formulas add to the same child list as condition formulas, so both
					// kinds of dependency count toward a cycle.
					FormFormulaBean actionFormulaBean =conditionList1.getActionFormulaBean();
					List<FormulaBaseBean> formulaBeanList = null;
					if(actionFormulaBean != null){
						formulaBeanList = conditionList1.getActionFormulaBean().getFormulaBeanList();
					}
					if(formulaBeanList != null && formulaBeanList.size() > 0){
						for(FormulaBaseBean formulaBean : formulaBeanList){
							if(formulaBean instanceof FormulaDataFieldBean){
								FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBean;
								FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
								if(formulaFieldBean != null){
									childrens.add(formulaFieldBean.getDisplay());
								}
							}else if((Object) formulaBean instanceof FormulaFunctionBean){
								FormulaFunctionBean dataFunctionBean =(FormulaFunctionBean) (Object) formulaBean;
								List<FormulaBaseBean> formulaBeanList1 = dataFunctionBean.getList();
								for(FormulaBaseBean formulaBaseBean : formulaBeanList1){
									if(formulaBaseBean instanceof FormulaDataFieldBean){
										FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBaseBean;
										FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
										if(formulaFieldBean != null){
											childrens.add(formulaFieldBean.getDisplay());
										}
									}
								}
							}
						}
					}
				}
				calcInfo.put(fieldBean.getDisplay(), childrens);
			}
		}
		// needAll is passed on unchanged to the cycle check.
		calcResult = CalcRecursiveUtils.getCalcRecursiveResult(calcInfo, needAll);
		return calcResult;
	}
}
