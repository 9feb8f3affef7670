package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchBO;
import com.rentedex.ctp.workflow.bo.WorkflowFromBranchExtendBO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the extend-branch settings the workflow designer shows for one chosen form field: which
 * operators, selectors, same-type fields and enum items apply to a condition on it.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
    private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);
    
    /**
     * 根据选择的表单扩展字段获取条件基础分支扩展属性（如是不是员工输入域等）
     * formApp：流程所属的表单ID
     * fieldName：流程选择的表单字段名称
     */
    @Override
    public WorkflowFromBranchExtendBO getBranchExtendFormFields(String formApp, String fieldName) throws Exception {
        // Looked up by bean name on every call.
        EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
        //是否显示“以下选择”
        boolean isShowRadio = false;
        boolean isShowSameType = false;//是否显示同类型表单字段
        boolean isShowDisignerByUser = false;//是否显示指定分支
        boolean isShowOperation = true;//是否显示[等于][包括] 操作按钮
        //是否有大于、小于等非等于运算符
        boolean isHasOtherNotEqualOperator=false;
        boolean isHasLevelOperator = false; //是否有级别选择框
        boolean isCanSetByExtend = true;
        // Overwritten from the picked field before the loop runs.
        int externalType = 0;
        boolean isVjionField = false;
        String type = "";
        String typeText = "";
        FormBean formBean = getCurrentEditingForm(formApp);
        FormFieldBean currentFieldBean = null;//本流程字段
        FormFieldBean sourceFieldBean = null;
        FormBean sourceFormBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList<String[]>();
        // Never returned as null: every path either fills it or throws.
        WorkflowFromBranchExtendBO vo = null;
        List<CtpEnumItem> enumList = null;
        // A missing form or a blank field name is rejected before any field lookup.
        if(formBean==null|| Strings.isNotBlank(fieldName)==false) {
            throw new BusinessException("没有找到表单控件!");
        }
        else {
            
            // System data fields are not real form fields, so a VARCHAR field bean is built in
            // memory. Creator becomes a member selector, and the create and modify dates become
            // EXTEND_DATE. Other system fields get no input type here.
            List<String> systemDataFieldList = FormulaEnums.SystemDataField.getSystemDataFieldForExtend();
            if(systemDataFieldList.contains(fieldName)) {
                FormFieldBean sysFormField = new FormFieldBean();
                sysFormField.setDisplay(FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText());
                sysFormField.setFieldType(Enums.FieldType.VARCHAR.getKey());
                if(FormulaEnums.SystemDataField.creator.getKey().equals(fieldName)) {
                    sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
                }
                else if(FormulaEnums.SystemDataField.createDate.getKey().equals(fieldName) 
                    || FormulaEnums.SystemDataField.modify_date.getKey().equals(fieldName)) {
                    //创建日期、修改日期
                    sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                }
                currentFieldBean = sysFormField;
            } else {
                currentFieldBean = getFormFieldBean(formBean, fieldName);
            }
            // Always taken from the current form, even when relations lead elsewhere. It is used
            // only for the same-type search.
            formFieldList = formBean.getAllFieldBeans();
        
            if(currentFieldBean!=null) {
                sourceFieldBean = currentFieldBean;
                sourceFormBean = formBean;
                // Taken once, from the field the user picked, before any relation is followed. The
                // external type and the vjoin flag therefore never reflect a related target field.
                externalType = currentFieldBean.findRealFieldBean().getExternalType();
                boolean needLoop = false;
                // Counts same-form RELATION hops, starting at 1. It sets how many rounds the
                // select enum below descends.
                int level = 1;
                // Resolves the chosen field to the type that drives the condition UI by following
                // relations one hop per pass. Each pass reads sourceFieldBean and sourceFormBean.
                // Three targets replace them and set needLoop for another pass: a RELATIONFORM
                // target, a same-form RELATION target that is itself a RELATION, and a view field
                // in another form. The flags are never reset between passes, so a flag set true on
                // an earlier hop stays true unless a later case sets it false. isCanSetByExtend
                // only ever goes from true to false. type and typeText are overwritten on every
                // pass, so the last hop decides them.
                do{
                    // Cleared first so that a pass which finds nothing to follow ends the loop.
                    needLoop = false;
                    FormFieldComBean.FormFieldComEnum myFormFieldComEnum = sourceFieldBean.getInputTypeEnum();
                    if(myFormFieldComEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
                        //关联字段,取其最终类型
                        String finalFormFieldComEnum = sourceFieldBean.getFinalInputType(true);
                        // A relation whose final input type is non-blank and not SELECT is handled
                        // in this pass as that final type. When the final type is blank or SELECT,
                        // the RELATION case below runs instead, and that is where select items are
                        // gathered from the related field's enum.
                        if(Strings.isNotBlank(finalFormFieldComEnum)&&!FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(finalFormFieldComEnum)) {
                            //最终类型为下拉框时保留关联类型
                            myFormFieldComEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalFormFieldComEnum);
                        }
                    }
                    // These defaults come from the resolved input type, and the cases below may
                    // override them with a more specific type.
                    type = myFormFieldComEnum.getKey();
                    typeText = myFormFieldComEnum.getText();
                    switch(myFormFieldComEnum) {
                        case TEXT:
                        case LABLE:
                            isCanSetByExtend = false;
                            // Text and labels cannot be set by extend. A TIMESTAMP or DATETIME
                            // column is still offered as a date condition with ordering operators,
                            // while isCanSetByExtend stays false.
                            if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        case TEXTAREA:
                            isCanSetByExtend = false;
                            break;
                        case EXTEND_MEMBER:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;                                 
                            break;
                        case EXTEND_ACCOUNT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;                         
                            break;
                        case EXTEND_DEPARTMENT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        case EXTEND_EXCHANGETASK:
                        case EXTEND_QUERYTASK:
                            isCanSetByExtend = false;
                            // Task fields start as plain text. TIMESTAMP and DATETIME columns are
                            // turned into date conditions, as for text fields.
                            type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                            typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                            
                            if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        case EXTEND_DATE:
                        case EXTEND_DATETIME:
                            // Dates get ordering operators besides equality.
                            isHasOtherNotEqualOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        case EXTEND_POST:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        case EXTEND_LEVEL:
                            // Only level fields, directly or through a relation or outwrite
                            // format, turn on the level selector.
                            isHasLevelOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case EXTEND_PROJECT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            
                            break;
                        case RADIO:
                            isShowDisignerByUser = true;
                            //单选框需要获取到选项列表
                            enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId());
                            break;
                        case SELECT:
                            isShowDisignerByUser = true;
                            //下拉框需要获取到选项列表
                            if(sourceFieldBean.getIsFinalChild()) {
                                enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getEnumId());
                            }
                            else {
                                enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getEnumId()), sourceFieldBean.getEnumLevel());
                            }
                            break;
                        case CHECKBOX:
                            isShowDisignerByUser = true;
                            // Checkboxes get no equals/contains operation buttons.
                            isShowOperation = false;
                            break;
                        case RELATIONFORM:
                            isShowDisignerByUser = true;
                            // The relation is expected to be present here. If the target form or
                            // field cannot be found, the loop ends and type stays RELATIONFORM.
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if(toFormBean!=null) {
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField!=null) {
                                    needLoop = true;
                                    sourceFieldBean = toField;
                                    sourceFormBean=toFormBean;
                                }
                            }
                            break;
                        case RELATION:
                            isShowDisignerByUser = true;
                            toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                            //先从当前表单中找，找不到再去外部表单找
                            toFormBean = null;
                            // A relation that points at the form being resolved looks up its
                            // target field there. Otherwise the view field of the other form is
                            // followed.
                            if(toFormApp.equals(sourceFormBean.getId())) {
                                toFormBean = sourceFormBean;
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField!=null) {
                                    // For a member target, the shown attribute decides the
                                    // condition type. Person attributes map to member, account,
                                    // department, level or post selectors. Birthday and start date
                                    // map to EXTEND_DATE. The HR attributes map to a select over a
                                    // fixed enum.
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())){
                                        //需要判断viewFieldName是什么类型
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        if(viewAttrValue != null){
                                            switch(viewAttrValue){
                                                case name:
                                                case reporter:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                    break;
                                                case account:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                    break;
                                                case department:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                    break;
                                                case level:
                                                    isHasLevelOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                    break;
                                                case post:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                    break;
                                                // The HR attributes become selects over a fixed
                                                // enum. isShowSameType and isShowRadio are set false
                                                // explicitly so that a true left by an earlier hop
                                                // does not carry over.
                                                case sex:/* 性别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                    break;
                                                case edulevel:/* 人员学历级别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                    break;
                                                case position:
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                    break;
                                                case marriage:/* 婚姻状况 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                    break;
                                                // Any other member attribute cannot be used as an
                                                // extend condition.
                                                default:
                                                    isCanSetByExtend = false;
                                                    break;
                                            }
                                        }else{
                                            // An attribute that is not a known member attribute
                                            // also disables extend setting.
                                            isCanSetByExtend = false;
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
                                        isShowDisignerByUser = true;
                                        isShowOperation = true;
                                        type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                        
                                        CtpEnumBean enumBean = enumManagerNew.getEnum(toField.getEnumId());
                                        List<CtpEnumItem> tempEnumList = null;
                                        tempEnumList = enumManagerNew.getFirstLevelItemsByEmumId(toField.getEnumId());
                                        if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                            enumList = tempEnumList;
                                        }
                                        else {
                                            
                                            // Enum type 4 takes the first-level items as they are.
                                            // Any other enum descends from the first-level items
                                            // level times, with at most eight rounds because i
                                            // stops after 7. Each round replaces the list with
                                            // what getEnumItemByRootId returns for every item of
                                            // the previous round, one call per item. Example: a
                                            // field reached through two same-form RELATION hops
                                            // has level 2, so two rounds run. If a round yields
                                            // nothing, enumList becomes an empty list and the
                                            // later rounds skip. If there are no first-level items
                                            // at all, enumList keeps whatever it held before.
                                            for(int i=0;i<level&&i<=7;i++) {
                                                if(tempEnumList!=null&&tempEnumList.size()>0) {
                                                    enumList = new ArrayList<CtpEnumItem>();
                                                    List<Long> enumIdList = new ArrayList<Long>(tempEnumList.size());
                                                    for (CtpEnumItem item : tempEnumList) {
                                                        List<CtpEnumItem> temp = null;
                                                        enumIdList.add(item.getId());
                                                        temp = enumManagerNew.getEnumItemByRootId(enumIdList);
                                                        if(temp!=null&&temp.size()>0) {
                                                            enumList.addAll(temp);
                                                        }
                                                        enumIdList.clear();
                                                    } 
                                                    
                                                    tempEnumList=enumList;
                                                }
                                            }
                                        }
                                    }                                       
                                    else if(FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {
                                        // Another relation inside the same form: go one level
                                        // deeper and resolve toField on the next pass.
                                        level++;
                                        needLoop = true;
                                        sourceFieldBean = toField;
                                        sourceFormBean=toFormBean;
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())) {
                                        isCanSetByExtend = false;
                                        type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                        
                                        // The date check reads the field type of the relation
                                        // field itself, sourceFieldBean, not that of toField.
                                        if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        }
                                        else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())){
                                        // The view attribute is first read as a project attribute.
                                        // If it is not one, it is read as a member attribute with
                                        // the same mapping as the member branch above. If it
                                        // matches neither, nothing changes in this pass.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        FormRelationEnums.ProjectViewAttrValue viewType = 
                                            FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        if(null != viewType){
                                            switch(viewType){
                                            // Project people cannot be used as an extend
                                            // condition, and type keeps its value from the pass
                                            // start.
                                            case project_manager:
                                            case project_leader:
                                            case project_member:
                                            case project_assistant:
                                            	isCanSetByExtend = false;
                                            	break;
                                            // Project number, type, status and progress are
                                            // treated as text. A TIMESTAMP or DATETIME relation
                                            // field is offered as a date condition instead, but
                                            // still not settable by extend.
                                            case project_number:
                                            case project_type:
                                            case project_status:
                                            case project_progress:
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                
                                                if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                }
                                                else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                                }
                                                break;
                                                
                                            case project_start_date:
                                            case project_end_date:
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            default:
                                                isCanSetByExtend = false;
                                                break;
                                            }
                                        }
                                        else{
                                            FormRelationEnums.ViewAttrValue viewType1 = 
                                                FormRelationEnums.ViewAttrValue.getEnumByKey(viewAttr);
                                            if(null != viewType1){
                                                switch(viewType1){
                                                case name:
                                                case reporter:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                    break;
                                                case account:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                    break;
                                                case department:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                    break;
                                                case level:
                                                    isHasLevelOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                    break;
                                                case post:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                    break;
                                                case sex:/* 性别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                    break;
                                                case edulevel:/* 人员学历级别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                    break;
                                                case position:
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                    break;
                                                case marriage:/* 婚姻状况 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                    break;
                                                default:
                                                    isCanSetByExtend = false;
                                                    break;
                                                }
                                            }
                                        }   
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField
                                            .getInputTypeEnum())){
                                        // Department managers, leaders and members map to a
                                        // multi-member type, and count and code map to text.
                                        // Neither can be set by extend. Only the parent department
                                        // becomes a department condition.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        //组织架构部门
                                        FormRelationEnums.DepartmentViewAttrValue viewType = 
                                            FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        if(null != viewType){
                                            switch(viewType){
                                            case DepManager:/* 部门管理员 */
                                            case DepLeader:/* 部门领导 */
                                            case DepMember:/* 部门成员 */
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getText();
                                                break;
                                            
                                            case DepMemberCount:/* 成员个数 */
                                            case DepCode:/* 部门编号 */
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                break;
                                            case DepParent:
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            default:
                                                isCanSetByExtend = false;
                                                break;
                                            }
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())) {
                                        
                                        // An outwrite target is classified by its stored type.
                                        // VARCHAR is classified by its format type, TIMESTAMP and
                                        // DATETIME become date conditions, and anything else is
                                        // not settable.
                                        if(toField.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                            String formatType = toField.getFormatType();
                                            if(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.RADIO.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.RADIO.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                
                                                CtpEnumBean enumBean = enumManagerNew.getEnum(sourceFieldBean.getFormatEnumId());
                                                // Enum type 4 lists its first-level items. Otherwise
                                                // a final-child field, or one whose format enum is
                                                // final-child, lists the last-level items, and the
                                                // rest list items at the format enum level.
                                                if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                                    enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getFormatEnumId());
                                                }
                                                else {
                                                    if(sourceFieldBean.getIsFinalChild()||sourceFieldBean.isFormatEnumIsFinalChild()) {
                                                        enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getFormatEnumId());
                                                    }
                                                    else {
                                                        enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getFormatEnumId()), sourceFieldBean.getFormatEnumLevel());
                                                    }
                                                }
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                                                isHasLevelOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                            }
                                            else {
                                                isCanSetByExtend = false;
                                            }
                                        }
                                        else if(toField.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        }
                                        else if(toField.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                        else {
                                            isCanSetByExtend = false;
                                        }
                                    }
                                }
                                
                            }
                            else {
                                // For another form, the view field is what gets resolved on the
                                // next pass, not toRelationAttr. If that form or field cannot be
                                // found, the loop stops with type left as RELATION.
                                toFormBean = FormService.getForm(toFormApp);
                                if(toFormBean!=null) {
                                    FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);
                                    if(viewField!=null) {
                                        needLoop = true;
                                        sourceFieldBean = viewField;
                                        sourceFormBean = toFormBean;
                                    }
                                }
                            }
                            break;
                        case OUTWRITE:
                            // This uses the same classification as an outwrite target of a
                            // relation: VARCHAR by format type, TIMESTAMP as EXTEND_DATE, DATETIME
                            // as EXTEND_DATETIME, and anything else not settable.
                            if(sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                String formatType = sourceFieldBean.getFormatType();
                                if(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.RADIO.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.RADIO.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                    
                                    CtpEnumBean enumBean = enumManagerNew.getEnum(sourceFieldBean.getFormatEnumId());
                                    // Enum type 4 lists its first-level items. Otherwise a
                                    // final-child field, or one whose format enum is final-child,
                                    // lists the last-level items, and the rest list items at the
                                    // format enum level.
                                    if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                        enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getFormatEnumId());
                                    }
                                    else {
                                        if(sourceFieldBean.getIsFinalChild()||sourceFieldBean.isFormatEnumIsFinalChild()) {
                                            enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getFormatEnumId());
                                        }
                                        else {
                                            enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getFormatEnumId()), sourceFieldBean.getFormatEnumLevel());
                                        }
                                    }
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                                    isHasLevelOperator = true;
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                }
                                else {
                                    isCanSetByExtend = false;
                                }
                            }
                            else if(sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            else {
                                isCanSetByExtend = false;
                            }
                            break;
                        default:
                            // Any input type not listed above cannot be used as an extend
                            // condition.
                            isCanSetByExtend = false;
                            break;
                    }
                }while(needLoop);
                
                
                // True for every external type other than Inner. The comparison is against the
                // ordinal, so changing the order of the ExternalType constants changes this
                // result.
                isVjionField = (externalType != OrgConstants.ExternalType.Inner.ordinal());
                
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>(0);
                // The same-type search uses the field the user picked and the current form's
                // fields, not the resolved target. A failure is logged and the empty list is kept,
                // so the branch settings are still returned.
                if(isShowSameType) {
                    try {
                        sameTypeFieldList = getTheSameTypeFormFieldNotText(formFieldList, currentFieldBean, formBean);
                    }
                    catch(Exception e) {
                        this.log.error("表单extend分之条件设置时，获取同类型的表单域失败！", e);
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }
                List<CtpEnumItem> return_enumList = null;
                // Only items with state 1 are kept, and getState is expected to be non-null. A
                // null or empty enumList leaves relationEnumList null rather than an empty list.
                if(null!=enumList&&!enumList.isEmpty()) {
                    //只保留状态为1的枚举项
                    return_enumList = new ArrayList<CtpEnumItem>();
                    for(int i =0;i<enumList.size();i++) {
                        CtpEnumItem ctpItem = enumList.get(i);
                        if(ctpItem.getState().intValue()==1) {
                            return_enumList.add(ctpItem);
                        }
                    }
                }
                
                // thisFormList stays empty unless isShowSameType is set, so no branch items are
                // built then.
                List<WorkflowFormBranchBO> bos =  convert2WorkflowFormBranchVO(formBean, thisFormList);
                vo = new WorkflowFromBranchExtendBO();
                vo.setBranchBOs(bos);
                vo.setRelationEnumList(return_enumList);
                vo.setHasLevelOperator(isHasLevelOperator);
                vo.setHasOtherNotEqualOperator(isHasOtherNotEqualOperator);
                vo.setShowDisignerByUser(isShowDisignerByUser);
                vo.setShowOperation(isShowOperation);
                vo.setShowRadio(isShowRadio);
                vo.setShowSameType(isShowSameType);
                vo.setType(type);
                // The display name comes from the picked field, while type comes from the last
                // resolved hop.
                vo.setDisplay(currentFieldBean.getDisplay());
                vo.setVjoinField(isVjionField);
                vo.setExternalType(externalType);
            }
            else {
                // A field name that is not found in the form ends here, so callers get the same
                // error as for a missing form.
                throw new BusinessException("没有找到表单控件!");
            }
        }
        return vo;
    }

}
