package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchInBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.bo.WorkflowFromBranchExtendBO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies workflow branch and condition setup with field and value data from forms, preferring
 * the form currently being edited over the stored copy.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {

    private Log          log                     = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

    private FormManager      formManager;
    private FormCacheManager formCacheManager;
    private FormDataDAO      formDataDAO;

    /**
     * Lists the fields a multi-select org field can take its value from: other fields in the same
     * table with the same inner or outer type, of either the matching single type or the same
     * multi type.
     */
    public WorkflowFromBranchExtendBO getWorkflowBranchMultiExtendVO(String formApp, String fieldName) throws Exception {

        String type = "";
        String typeText = "";

        boolean isCanSetByExtend = true;// 是否能被扩展属性控件赋值

        FormBean formBean = getCurrentEditingForm(formApp);

        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;  //获取表单上对应的所有控件

        List<String[]> thisFormList = new ArrayList<String[]>();

        if (formBean != null && Strings.isNotBlank(fieldName)) {

            currentFieldBean = getFormFieldBean(formBean, fieldName);
            formFieldList = formBean.getAllFieldBeans();

            if (currentFieldBean != null) {
                FormFieldComBean.FormFieldComEnum realType = getRealType(fieldName, formApp);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }
                String ownerTableName = currentFieldBean.getOwnerTableName();

                FormFieldComBean.FormFieldComEnum needType = null;
                // Maps each multi-select extend type to its single counterpart. Any other type
                // cannot be set this way, so the candidate list stays empty.
                switch (realType) {
                    case EXTEND_MULTI_MEMBER:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                        break;
                    case EXTEND_MULTI_ACCOUNT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                        break;
                    case EXTEND_MULTI_DEPARTMENT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                        break;
                    case EXTEND_MULTI_POST:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                        break;
                    case EXTEND_MULTI_LEVEL:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                        break;
                }
                //根据主表下的控件类型得到人员，部门控件等
                int externalType = 0;
                try {
                    // If the real field cannot be resolved, externalType stays 0 and only a
                    // warning is logged, so candidates are still matched against 0.
                    externalType = currentFieldBean.findRealFieldBean().getExternalType();
                }
                catch (BusinessException e) {
                    log.warn("", e);
                }
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>();
                if (isCanSetByExtend) {
                    //判断是外部人员还是内部人员
                    for (FormFieldBean field : formFieldList) {
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            int externalType1 = field.findRealFieldBean().getExternalType();
                            // Fields of another external type are skipped, so inner and outer org
                            // fields are never offered for each other.
                            if (externalType1 != externalType) {
                                continue;
                            }
                            FormFieldComBean.FormFieldComEnum tempRealType = getRealType(field, formBean);
                            // Only fields in the current field's own table count, so a master
                            // field is never matched with a sub-table field.
                            if (ownerTableName.equals(field.getOwnerTableName())) {
                                // Both the single counterpart and the same multi type are accepted
                                // here.
                                if (tempRealType.equals(needType) || tempRealType.equals(realType)) {
                                    sameTypeFieldList.add(field);
                                }
                            }
                        }
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }

                formFieldBeanListToJSON(sameTypeFieldList);

                List<WorkflowFormBranchBO> bos = convert2WorkflowFormBranchVO(formBean, thisFormList);

                WorkflowFromBranchExtendBO vo = new WorkflowFromBranchExtendBO();
                vo.setBranchBOs(bos);
                vo.setCanSetByExtend(isCanSetByExtend);
                vo.setType(type);
                vo.setDisplay(currentFieldBean.getDisplay());
                return vo;
            } else {
                throw new BusinessException("没有找到表单控件!");
            }
        } else {
            throw new BusinessException("没有找到表单控件!");
        }
    }

    /**
     * This is the reverse of getWorkflowBranchMultiExtendVO. For a single-select org field it
     * lists same-table, same-external-type fields of the matching multi type only.
     */
    public WorkflowFormBranchInBO getBranchInFormFields(String formApp, String fieldName) throws Exception {

        String type        = "";
        String typeText    = "";

        boolean isCanSetByExtend = true;// 是否能被扩展属性控件赋值

        FormBean        formBean         = getCurrentEditingForm(formApp);
        FormFieldBean   currentFieldBean = null;
        List<FormFieldBean> formFieldList    = null;  //获取表单上对应的所有控件

        List<String[]> thisFormList = new ArrayList<String[]>();

        if(formBean != null && Strings.isNotBlank(fieldName)) {

            currentFieldBean = getFormFieldBean(formBean, fieldName);
            int externalType = 0;
            boolean isVjionField = false;
            formFieldList = formBean.getAllFieldBeans();

            if(currentFieldBean != null) {

                FormFieldComBean.FormFieldComEnum realType = getRealType(currentFieldBean, formBean);
                if (realType != null ) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }
                String ownerTableName = currentFieldBean.getOwnerTableName();
                FormFieldComBean.FormFieldComEnum needType = null;
                // Maps each single extend type to its multi counterpart. Other types cannot be set
                // by an extend field.
                switch (realType) {
                    case EXTEND_MEMBER:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                        break;
                    case EXTEND_ACCOUNT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                        break;
                    case EXTEND_DEPARTMENT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                        break;
                    case EXTEND_POST:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST;
                        break;
                    case EXTEND_LEVEL:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                        break;
                }
                //根据主表下的控件类型得到人员，部门控件等
                externalType = currentFieldBean.findRealFieldBean().getExternalType();
                // True for any external type whose value differs from the Inner ordinal.
                isVjionField = externalType != OrgConstants.ExternalType.Inner.ordinal();
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>();
                if(isCanSetByExtend) {
                    //判断是外部人员还是内部人员
                    for (FormFieldBean field : formFieldList) {
                        if(!field.getName().equals(currentFieldBean.getName())) {
                            int externalType1 = field.findRealFieldBean().getExternalType();
                            if (externalType1 != externalType) {//判断是内部还是外部人员
                                continue;
                            }
                            FormFieldComBean.FormFieldComEnum tempRealType = getRealType(field, formBean);
                            if (ownerTableName.equals(field.getOwnerTableName())) {//属于同一个表下的同一类型控件
                                // Only the multi counterpart qualifies. A field of the same single
                                // type is not offered.
                                if (tempRealType.equals(needType)) {
                                    sameTypeFieldList.add(field);
                                }
                            }
                        }
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }

                formFieldBeanListToJSON(sameTypeFieldList);

                WorkflowFormBranchInBO invo = new WorkflowFormBranchInBO();
                List<WorkflowFormBranchBO> vo = convert2WorkflowFormBranchVO(formBean, thisFormList);
                invo.setBranchVOs(vo);

                invo.setDisplay(currentFieldBean.getDisplay());
                // The external type is returned so the caller can tell inner from outer org
                // fields.
                invo.setExternalType(externalType);
                invo.setRealInputType(type);
                return invo;
            } else {
                throw new BusinessException("没有找到表单控件!");
            }
        } else {
            throw new BusinessException("没有找到表单控件!");

        }
    }

    /**
     * Returns true only when a form is being edited and its id equals formApp. Ids are compared as
     * long values, not as boxed objects.
     */
    public boolean isNewFormBean(Long formApp) {
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        boolean isNewFormBean = false;
        FormBean fb = null;
        fb = formManager.getEditingForm();
        if (fb != null) {
            if (fb.getId().longValue() == formApp.longValue()) {
                isNewFormBean = true;
            } else {
                isNewFormBean = false;
            }
        } else {
            isNewFormBean = false;
        }
        return isNewFormBean;
    }

    public Map<String, WorkflowFormFieldBO> getFormFieldMap(String formApp) {
        // This overload passes null filters and false to the full overload.
        Map<String, WorkflowFormFieldBO> fieldMap = getFormFieldMap(formApp, null, null, null, false);
        return fieldMap;
    }

    /**
     * Returns "[]" for a null or empty list, otherwise a JSON array with one object per field.
     */
    private String formFieldBeanListToJSON(List<FormFieldBean> fieldList) throws Exception {
        String json = "[]";
        if(fieldList != null && fieldList.size() > 0){
            List<Map<String,Object>> fieldMapList = new ArrayList<Map<String,Object>>(fieldList.size());
            for(FormFieldBean tempf : fieldList){
                // Works on a clone, so the overwritten extra attributes below do not change the
                // caller's field.
                FormFieldBean field = (FormFieldBean)tempf.clone();
                if(null != tempf.getExtraMap()){
                    // In the copy, realFieldBean is blanked and relation and realType are reduced
                    // to strings, so the JSON carries only their string forms.
                    field.putExtraAttr("realFieldBean", "");
                    if(null != tempf.getExtraAttr("relation")){
                        field.putExtraAttr("relation",tempf.getExtraAttr("relation").toString());
                    }
                    if(null != tempf.getExtraAttr("realType")){
                        field.putExtraAttr("realType",tempf.getExtraAttr("realType").toString());
                    }
                }
                Map<String, Object> map = new HashMap<String, Object>();

                // A null id becomes an empty string rather than a JSON null.
                map.put("id", field.getId() != null ? field.getId().toString(): "");
                map.put("extraMap", field.getExtraMap());
                map.put("name",field.getName());
                map.put("display", field.getDisplay());
                map.put("fieldType", field.getFieldType());
                map.put("ownerTableName", field.getOwnerTableName());
                map.put("inputType", field.getInputType());
                map.put("enumId", String.valueOf(field.getEnumId()));
                map.put("isSubField",field.isSubField());
                map.put("isMasterField",field.isMasterField());

                fieldMapList.add(map);
            }

            json = JSONUtil.toJSONString(fieldMapList);
        }

        return json;
    }

    /**
     * Both formName and operationName must parse as longs, or NumberFormatException is thrown. A
     * match needs both the operation id and its form view id.
     */
    public boolean isFormOperationExist(String formApp,String formName,String operationName) {
        FormBean newFormBean = getCurrentEditingForm(formApp);
        List<FormAuthViewBean> operationList = newFormBean.getAllFormAuthViewBeans();
        boolean operationAndFormNameExist  = false;
        Long formNameId      = Long.parseLong(formName);
        Long operationNameId = Long.parseLong(operationName);
        for( FormAuthViewBean operation : operationList){
            if(operation.getId().equals(operationNameId)  && formNameId.equals(operation.getFormViewId())) {
                operationAndFormNameExist = true;
                break;
            }
        }
        return operationAndFormNameExist;
    }

    /**
     * Builds HTML option tags for master-table fields that hold a department or account, directly
     * or through a relation. Fields are filtered by inner or outer type.
     */
    public String getFormFieldOptionString(String formField,String formApp,boolean isExternalType) {
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        // Falls back to the stored form unless the form being edited has the same id as formApp.
        FormBean edittingFormBean =formManager.getForm(Long.parseLong(formApp));
        FormBean realEdittingFormBean = formManager.getEditingForm();
        if(null!=realEdittingFormBean && realEdittingFormBean.getId().toString().equals(formApp)){
            edittingFormBean = realEdittingFormBean;
        }
        StringBuffer buffer =new StringBuffer();
        if(null != edittingFormBean){
            List<FormFieldBean> list = edittingFormBean.getAllFieldBeans();
            for(FormFieldBean formFieldBean : list){
                // With isExternalType set, only non-inner fields are kept. Without it, only inner
                // fields are kept.
                if(isExternalType  && (formFieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Inner.ordinal())) {
                    continue;
                }else if(!isExternalType  && (formFieldBean.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal())) {
                    continue;
                }else if(formFieldBean.isMasterField()){
                    switch(formFieldBean.getInputTypeEnum()){
                        case EXTEND_ACCOUNT:        //单位
                        case EXTEND_MULTI_ACCOUNT:  //多选单位
                        case EXTEND_DEPARTMENT:     //部门
                        case EXTEND_MULTI_DEPARTMENT:{//多选部门
                            buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                    .append(" formFieldType='").append(formFieldBean.getInputTypeEnum().getKey()).append("'")
                                    .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                    .append(formFieldBean.getDisplay()).append("[")
                                    .append(formFieldBean.getInputTypeEnum().getText(formFieldBean))
                                    .append("]</option>");
                            break;
                        }
                        // A form-relation field is listed when the target field in the related
                        // form is a department or account field. The label has the form
                        // "display[type-target display]".
                        case RELATIONFORM:{
                            Long toFormApp = formFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = formFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if(toFormBean != null){
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField != null){
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(toField.getInputTypeEnum()) //部门
                                            || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.equals(toField.getInputTypeEnum()) //单位
                                            ){
                                        buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                                .append(" formFieldType='").append(toField.getInputTypeEnum().getKey()).append("'")
                                                .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                                .append(formFieldBean.getDisplay()).append("[")
                                                .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-")
                                                .append(toField.getDisplay()).append("]</option>");
                                    }else if(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum()) && toField.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())){//部门or单位映射源为文本类型
                                        String formatType = toField.getFormatType();
                                        if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(formatType) //部门
                                                || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(formatType)      //单位
                                                ){
                                            buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                                    .append(" formFieldType='").append(formatType).append("'")
                                                    .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                                    .append(formFieldBean.getDisplay()).append("[")
                                                    .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-")
                                                    .append(toField.getDisplay()).append("]</option>");
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case RELATION:{
                            FormFieldComBean.FormFieldComEnum realType = getRealType(formFieldBean,edittingFormBean);
                            // The option is added only when a final field was found and the real
                            // type is a department or account type.
                            FormFieldBean[] toField = getFinalFieldBean(formFieldBean,edittingFormBean);
                            if(toField != null && (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(realType)
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(realType)   //部门
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.equals(realType)
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.equals(realType))){   //单位
                                buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                        .append(" formFieldType='").append(realType.getKey()).append("'")
                                        .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                        .append(formFieldBean.getDisplay()).append("[")
                                        .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-");
                                // The label uses the first non-null of the two final field
                                // entries. If both are null, the label ends in "-]".
                                if(null!= toField[0]){
                                    buffer.append(toField[0].getDisplay());
                                }else if(null!= toField[1]){
                                    buffer.append(toField[1].getDisplay());
                                }
                                buffer.append("]</option>");
                            }
                            break;
                        }
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the fields that must not be empty for the given operation, or an empty set when the
     * form is not found.
     */
    public Set<String> isFormMustWrite( Long formAppId, Long operationId) {
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        Set<String> isFormMustWrite = new HashSet<String>();
        FormBean bean = formManager.getForm(formAppId);
        if(null != bean){
            isFormMustWrite = bean.notNullableField(operationId);
        }
        return isFormMustWrite;
    }

    // 总是返回 null
    public Set<String> isFormMustWrite(Long formAppId, String formViewOperation) {
        return null;
    }

    /**
     * 取第一个"_"之前的部分，若其中含"."则取"."之后的部分，作为节点的authViewId
     */
    private String getRealRightId(String rightId) {
        String realRightId = "";
        if(Strings.isNotBlank(rightId)) {
            String[] rightArr = rightId.split("_");
            realRightId = rightArr[0];

            if(realRightId.contains(".")) {
                realRightId = realRightId.substring(realRightId.indexOf(".") + 1);
            }
        }
        return realRightId;
    }

    /**
     * Same as the three-argument overload with no right id, so no default values are applied.
     */
    public Map<String, Object> getFormValueMap(Long formAppId, Long masterId) {
        return getFormValueMap(formAppId, masterId, null);
    }

    public Map<String, Object> getFormValueMap(Long formAppId, Long masterId, String rightId) {
        FormDataMasterBean data = null;
        FormBean formBean = this.formCacheManager.getForm(formAppId);
        try {
            // Master data held in the session is used first. The database is read only when the
            // session has none.
            data = this.formManager.getSessioMasterDataBean(masterId);
            if (data == null) {
                data = this.formDataDAO.selectDataByMasterId(masterId, formBean, null);
            }

            // The right id must be reduced before the blank check. A non-blank result must parse
            // as a long.
            rightId = getRealRightId(rightId);
            if(Strings.isNotBlank(rightId)) {
                FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(Long.parseLong(rightId));
                // Default values for that auth view are applied to the loaded data before the
                // value map is built.
                this.formManager.procDefaultValue(data, formAuthViewBean, false, false);
            }

        }
        catch (Exception e) {
            // Any failure is logged and swallowed. data may then be null and is still passed on to
            // the two-argument overload.
            log.error(e.getMessage(), e);
        }
        return getFormValueMap(formAppId, data);
    }

}
