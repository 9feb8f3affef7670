package com.rentedex.ctp.form.modules.engin.field;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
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
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import java.util.List;
import java.util.Map;

/**
 * Applies field-level edits from the form designer to the form currently being edited, keeping
 * relation, enum binding, default values and view settings in step with the field's input type.
 */
public class FormFieldDesignManagerImpl implements FormFieldDesignManager {

    private FormManager formManager;
    private FormCacheManager formCacheManager;
    private EnumManager enumManagerNew;


    /**
     * Takes every setting from dataMap as strings. A missing key becomes an empty string, or "0"
     * for externalType and enumId, because those are parsed as numbers. A non-numeric
     * externalType, enumId, relObjId, bindAttr or relationAttrType throws NumberFormatException.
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
        // An empty relationAttrType is stored as "0", so every later
        // Integer.parseInt(relationAttrType) gets a number even when the key was absent.
        relationAttrType = "".equals(relationAttrType) ? "0" :relationAttrType;
        String digitNum=dataMap.get("digitNum")==null?"":dataMap.get("digitNum");
        String relObjId=dataMap.get("relObjId")==null?"":dataMap.get("relObjId");
        String bindAttr=dataMap.get("bindAttr")==null?"":dataMap.get("bindAttr");
        String enumId=dataMap.get("enumId")==null?"0":dataMap.get("enumId");
        String formulaData=dataMap.get("formulaData")==null?"":dataMap.get("formulaData");
        String formatType=dataMap.get("formatType")==null?"":dataMap.get("formatType");
        FormBean formBean = formManager.getEditingForm();
        FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);

        // The old values must be read before the setters below overwrite them. The relation
        // cleanup and the default-value reset both compare against them.
        String oldInputType = formFieldBean.getInputType();
        String oldFieldType = formFieldBean.getFieldType();

        formFieldBean.setInputType(inputType);
        formFieldBean.setExternalType(Integer.parseInt(externalType));
        formFieldBean.setFieldType(fieldType);
        // An empty digitNum is stored as "0", not as an empty string.
        formFieldBean.setDigitNum((!"".equals(digitNum))? digitNum : "0");
        formFieldBean.setFormatType(formatType);
        formFieldBean.setEnumId("".equals(enumId) ? 0L :Long.parseLong(enumId));
        if(null != formFieldBean){

            // Leaving a relation or relation-form input type drops the old FormRelation, so a
            // stale link does not survive the type change.
            if(!oldInputType.equals(inputType)
                    && (oldInputType.equals(FormFieldComEnum.RELATION.getKey())||oldInputType.equals(FormFieldComEnum.RELATIONFORM.getKey()))){
                formFieldBean.setFormRelation(null);
            }
            // A new FormRelation is built on every call and replaces any existing one. The
            // relation points back at this form unless the type is data_relation_field, in which
            // case relObjId names the target form.
            if(inputType.equals(FormFieldComEnum.RELATION.getKey())){
                FormRelation formRelation = new FormRelation();
                formRelation.setIdIfNew();
                formRelation.setFromRelationObj(formBean.getId());
                formRelation.setFromRelationAttr(formFieldBean.getName());
                formRelation.setToRelationObjType(1);

                if(!StringUtil.checkNull(relationAttrType))formRelation.setToRelationAttrType(Integer.parseInt(relationAttrType));

                if(StringUtil.checkNull(relationAttrType) || Integer.parseInt(relationAttrType) != ToRelationAttrType.data_relation_field.getKey()){
                    formRelation.setToRelationObj(formBean.getId());
                }else{
                    if(!StringUtil.checkNull(relObjId))formRelation.setToRelationObj(Long.parseLong(relObjId));
                }

                formRelation.setToRelationAttr(refInputName);
                // A multi-level enum relation takes its enum from the field named by refInputName.
                // bindAttr gives the level, and a blank bindAttr gives 0. The input type gains "_"
                // plus the select key.
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_multiEnum.getKey()){
                    formRelation.setViewAttr(bindAttr);
                    FormFieldBean ffb = formBean.getFieldBeanByName(refInputName);//设置enumId用到
                    formFieldBean.setIsFinalChild(false);//多级关联不是终极叶子节点，其inputType为radio,checkbox,select
                    formFieldBean.setEnumId(ffb != null ? ffb.getEnumId() : 0L);
                    formFieldBean.setEnumLevel(Strings.isNotBlank(bindAttr) ? Integer.parseInt(bindAttr) : 0);
                    formFieldBean.setEnumParent(ffb != null ? ffb.getName() : "");
                    // Each suffix is appended to the current input type, so every block below that
                    // runs adds one more "_"-separated segment.
                    formFieldBean.setInputType(formFieldBean.getInputType() + "_" + FormFieldComEnum.SELECT.getKey());
                } else if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_imageEnum.getKey()) {
                    formRelation.setViewAttr(bindAttr);
                } else {
                    formRelation.setViewAttr(refInputAttr);
                    // The target form's field shapes the input type only when relObjId is given
                    // and the relation type is not data_relation_dee.
                    if(!StringUtil.checkNull(relObjId) && Integer.parseInt(relationAttrType) != ToRelationAttrType.data_relation_dee.getKey()){
                        if(refInputAttr.equals(ViewAttrValue.formContent.getKey())){
                            formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ViewAttrValue.formContent.getInputType());
                            formFieldBean.setDigitNum("0");
                            formFieldBean.setEnumId(0L);
                            formFieldBean.setEnumLevel(0);
                            formFieldBean.setIsFinalChild(false);
                        }else{
                            // If the related form is not in the cache, the field keeps the input
                            // type and enum set above.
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

                // For member relations, sex, education level, position and marriage map to fixed
                // enums looked up by code. isFinalChild becomes true only when that enum is found.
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
                // For each of these relation types, a suffix is appended only when refInputAttr is
                // a key the matching attribute enum knows.
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_account_department.getKey() && !StringUtil.checkNull(refInputAttr) && AccountDepartmentViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+AccountDepartmentViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 单位、部门
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_department.getKey() && !StringUtil.checkNull(refInputAttr) && DepartmentViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+DepartmentViewAttrValue.getEnumByKey(refInputAttr).getInputType());}///关联 部门
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_map.getKey() && !StringUtil.checkNull(refInputAttr) && MapViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+MapViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 地图
                if(!StringUtil.checkNull(relationAttrType) && Integer.parseInt(relationAttrType) == ToRelationAttrType.data_relation_project.getKey() && !StringUtil.checkNull(refInputAttr) && ProjectViewAttrValue.getEnumByKey(refInputAttr) != null){formFieldBean.setInputType(formFieldBean.getInputType()+"_"+ProjectViewAttrValue.getEnumByKey(refInputAttr).getInputType());}//关联 项目
                // The relation is attached only after every attribute above has been set.
                formFieldBean.setFormRelation(formRelation);
            }else if(inputType.equals(FormFieldComEnum.RELATIONFORM.getKey())){
                // A relation-form field creates no FormRelation here. It only copies the input
                // type, enum and level from the referenced field, when relObjId is given.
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
                // Any other input type carries no relation.
                formFieldBean.setFormRelation(null);
            }
            // Old defaults may not fit a new input or field type, so they are cleared.
            if (!inputType.equals(oldInputType) || !fieldType.equals(oldFieldType)) {
                resetDefaultValue(formBean, fieldName);
            }
            
            //手机端刷新校验规则
            List<FormViewBean> viewBeans = formBean.getFormViewList(Enums.ViewType.Phone);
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
        // A blank formulaData removes all conditions from the field.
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
     * Select and radio fields take the enum directly, with the level always forced to 0. Defaults
     * are reset only when the enum id actually changes. Outwrite fields store it as a format enum
     * together with level and image format. Other input types are left untouched.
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


    @Override
    @CheckRoleAccess(roleTypes ={OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement})
    public void updateFormName(String formName) throws BusinessException{
        FormBean formBean = formManager.getEditingForm();
        // A null form, or a null or empty name, leaves the form unchanged.
        if(null != formBean && null!=formName && !"".equals(formName)){
            formBean.setFormName(formName);
        }
    }
}
