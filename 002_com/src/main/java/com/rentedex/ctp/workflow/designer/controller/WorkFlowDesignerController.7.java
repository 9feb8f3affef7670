package com.rentedex.ctp.workflow.designer.controller;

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
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.util.FormFieldDisplayUtil;
import com.rentedex.ctp.workflow.util.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * Workflow designer controller. formulaExtend builds the model for the page where a form field's
 * Extend branch condition is set up.
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {

    private static final Log logger = LogFactory
            .getLog(WorkFlowDesignerController.class);
    private FormManager              formManager;
    private FormCacheManager         formCacheManager;
    private EnumManager              enumManagerNew             = null;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue;

    /**
     * 表单的Extend分支条件规则设置
     * 
     * @see FormRelationEnums.ViewAttrValue
     */
    public ModelAndView formulaExtend(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The page is always ctp/workflow/formulaextend. If the form is found and the field name
        // is not blank but no field of that name exists, the view is returned with no model
        // attributes at all. The exception below is thrown only when the form or the field name is
        // missing.
        ModelAndView mav = new ModelAndView(
                "ctp/workflow/formulaextend");
        // These flags are set across every pass of the loop below and are never reset, so one set
        // by an earlier relation hop still holds in the final model.
        boolean isShowRadio = false;
        boolean isShowSameType = false;
        boolean isShowDisignerByUser = false;
        // Shown by default. Only the cases that set it to false below hide the operator choice.
        boolean isShowOperation = true;
        boolean isHasOtherNotEqualOperator = false;// 是否有其他的逻辑判断符（“包含”、“不包含”）
        boolean isHasLevelOperator = false;// 是否有级别相关的逻辑判断符（“大于”、“小于”、“大于等于”、“小于等于”）
        // Starts true. Any unsupported type met on any pass turns it off for good.
        boolean isCanSetByExtend = true;// 是否能以extend分支的方式设置
        String type = "";
        String typeText = "";
        // The form being edited takes priority. The cached form is looked up from the formApp
        // parameter, with -1 as the default, only when nothing is being edited.
        FormBean formBean = formManager.getEditingForm() == null ? formCacheManager
                .getForm(ReqUtil.getLong(request, "formApp", -1L))
                : formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        FormFieldBean sourceFieldBean = null;// 原始表单域对象Bean
        FormBean sourceFormBean = null;// 主表单对象
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList<String[]>();
        List<CtpEnumItem> enumList = null;
        if (formBean != null && Strings.isNotBlank(fieldName)) {

            // 是否是系统字段
            List<String> systemDataFieldList = FormulaEnums.SystemDataField.getSystemDataFieldForExtend();
            if (systemDataFieldList.contains(fieldName)) {
				FormFieldBean sysFormField = new FormFieldBean();
				sysFormField.setDisplay(FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText());
				sysFormField.setFieldType(Enums.FieldType.VARCHAR.getKey());
				if (FormulaEnums.SystemDataField.creator.getKey().equals(fieldName)) {
					sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
				} else if (FormulaEnums.SystemDataField.createDate.getKey().equals(fieldName) || FormulaEnums.SystemDataField.modify_date.getKey().equals(fieldName)) {
					sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
				}
				currentFieldBean = sysFormField;
            } else {
            	currentFieldBean = formBean.getFieldBeanByName(fieldName);
            }

            // This list always comes from the starting form, even when the loop follows relations
            // into other forms. The same-type lookup below therefore searches the starting form
            // only.
            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                // sourceFieldBean and sourceFormBean walk along relation chains. currentFieldBean
                // keeps the starting field, and it is what goes into the model as formField.
                sourceFieldBean = currentFieldBean;
                sourceFormBean = formBean;

                // Set to true by a branch that moves on to another field or form. The loop stops
                // only when a pass ends without setting it.
                boolean needLoop = false;// 是否需要循环读取关联嵌套关联
                // Counts view relations that lead to another relation. It sets how many levels
                // down the enum tree the view-relation select case goes.
                int level = 1;// 查询枚举值的级别
                do {
                    // This must be cleared at the start of every pass. Otherwise a single hop
                    // would keep the loop running forever.
                    needLoop = false;// 先设置为false，如果到了关联分支，表示关联嵌套关联
                    // type and typeText default to the current source field's own input type. A
                    // branch may then override them, so the last field reached decides them.
                    type = sourceFieldBean.getInputTypeEnum().getKey();
                    typeText = sourceFieldBean.getInputTypeEnum().getText();
                    // The cases switch on the value looked up by the input type's ordinal, not on
                    // the ordinal itself or the enum constant.
                    switch ($SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum()[sourceFieldBean.getInputTypeEnum().ordinal()]) {
                        case 1 :
                        case 9 :
                            isCanSetByExtend = false;
                            // For this input type, only a TIMESTAMP or DATETIME field type is
                            // turned into a date condition. The Extend mode stays off either way.
                            if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        case 2 :
                            isCanSetByExtend = false;
                            break;
                        case 3 :
                            isShowDisignerByUser = true;
                            isShowOperation = false;
                            break;
                        case 4 :
                            isShowDisignerByUser = true;
                            // Without a final-child choice, only the first level of the enum is
                            // offered.
                            enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId()); // 默认读取第一层
                            break;
                        case 5 :
                            isShowDisignerByUser = true;
                            // If the field is bound to the last level of the enum, those
                            // last-level items are offered instead of the first level.
                            if (sourceFieldBean.getIsFinalChild()) {// 优先判断是否选择的是最末级的枚举值
                                enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getEnumId());
                            } else {
                                enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId());
                            }
                            break;
                        case 6 :
                        case 7 :
                            isHasOtherNotEqualOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 12 : {// 关联
                            isShowDisignerByUser = true;
                            // A plain relation moves on to the target field in the target form. If
                            // either one cannot be found, the loop stops on this field with only
                            // the condition box shown.
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if (toFormBean != null) {
                                FormFieldBean toField = toFormBean.getFieldBeanByName(toFieldName);
                                if (toField != null) {
                                    needLoop = true;
                                    sourceFieldBean = toField;
                                    sourceFormBean = toFormBean;
                                }
                            }
                            break;
                        }
                        // Relation through a view. When the target is the current form, the target
                        // field's type is inspected here. When the target is another form, the
                        // loop moves on to that form's view field.
                        case 13 : {// 经过视图关联的变通
                            isShowDisignerByUser = true;
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                            FormBean tempFormBean = null;
                            // 如果查询的表单与当前表单是同一个则直接从内存中获取即可，否则重新读取
                            if (toFormApp.equals(sourceFormBean.getId())) {
                                tempFormBean = sourceFormBean;
                                FormFieldBean toField = tempFormBean.getFieldBeanByName(toFieldName);
                                if (toField != null) {
                                    if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())) {// 人员单选
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue()[viewAttrValue.ordinal()]) {
                                            case 1 :// 实际是当前登录人
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                break;
                                            case 3 :// 实际是当前登录单位
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                break;
                                            case 4 :// 实际是当前登录部门
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            case 5 :// 实际是当前登录人级别
                                                isHasLevelOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                break;
                                            case 6 :// 实际是当前登录人岗位
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                break;
                                            case 9 :// 性别
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                // Here the choice list comes from a fixed enum code
                                                // and not from the field's own enum. The same
                                                // pattern is used for education level, position and
                                                // marital status below.
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                break;
                                            case 10 :
                                            case 17 :// 日期
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            case 19 :// 学历
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                break;
                                            case 20 :// 职务
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                break;
                                            case 21 :// 婚姻状况
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                break;
                                            default :// 实际是其他值
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
                                        isShowDisignerByUser = true;// 展示条件框
                                        isShowOperation = true;
                                        type = FormFieldComBean.FormFieldComEnum.RELATION.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.RELATION.getText();
                                        // The enum is read here only to check its type.
                                        CtpEnumBean enumBean = enumManagerNew.getEnum(toField.getEnumId());
                                        List<CtpEnumItem> tempEnumList = null;
                                        tempEnumList = enumManagerNew.getFirstLevelItemsByEmumId(toField.getEnumId());
                                        // An enum of type 4 offers its first level directly. Any
                                        // other type is taken down one level per pass of the for
                                        // loop.
                                        if (enumBean != null && enumBean.getEnumtype().intValue() == 4) {
                                            enumList = tempEnumList;
                                        } else {
                                            // This makes level passes, but never more than 8.
                                            // Example: for level 1, one pass replaces the
                                            // first-level items with their children. For level 3,
                                            // three passes reach the fourth level of the tree.
                                            for (int i = 0; i < level && i <= 7; i++) {
                                                // If a pass finds no items, the remaining passes
                                                // change nothing, and enumList keeps what it last
                                                // held.
                                                if (tempEnumList != null && tempEnumList.size() > 0) {
                                                    enumList = new ArrayList<CtpEnumItem>();
                                                    List<Long> enumIdList = new ArrayList<Long>(tempEnumList.size());
                                                    List<CtpEnumItem> temp = null;
                                                    // The children of each item are fetched one id at a
                                                    // time and appended in the parent's order. The id
                                                    // list is cleared after each query, so each query
                                                    // holds only one id.
                                                    for (CtpEnumItem item : tempEnumList) {
                                                        enumIdList.add(item.getId());
                                                        temp = enumManagerNew.getEnumItemByRootId(enumIdList);
                                                        if (temp != null && temp.size() > 0) {
                                                            enumList.addAll(temp);
                                                        }
                                                        enumIdList.clear();
                                                    }
                                                    // 将新的值转入下次查询
                                                    tempEnumList = enumList;
                                                }
                                            }
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {// 视图关联的类型是关联
                                        // A view field that is itself a relation goes one level
                                        // deeper. The next pass then resolves that relation, and
                                        // the enum descent above then runs one more time.
                                        level++;// 级别加1
                                        needLoop = true;// 用于递归；
                                        sourceFieldBean = toField;
                                        sourceFormBean = tempFormBean;
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())) {// 切入任务/切出任务
                                        isCanSetByExtend = false;
                                        type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                        // The field type tested here is the relation field's own,
                                        // not the type of the task field it points to.
                                        if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())) {// 视图关联的类型是项目
                                        // The view attribute is read again from the relation
                                        // field, which is the same value as viewFieldName above.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        FormRelationEnums.ProjectViewAttrValue viewType = FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        // Only the looked-up values 9 and 10 allow a date
                                        // condition in Extend mode. Values 1, 2, 7 and 8 give text
                                        // or a date without the Extend mode. Any other value turns
                                        // the Extend mode off.
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue()[viewType.ordinal()]) {
                                            case 1 :
                                            case 2 :
                                            case 7 :
                                            case 8 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                                }
                                                break;
                                            case 3 :
                                            case 4 :
                                            case 5 :
                                            case 6 :
                                                isCanSetByExtend = false;
                                                break;
                                            case 9 :
                                            case 10 :// 日期
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            default :
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())) {
                                        // 视图关联的类型是部门
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        FormRelationEnums.DepartmentViewAttrValue viewType = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        // Only the looked-up value 6 keeps a department condition
                                        // with the Extend mode on. Values 1 to 5 fall back to
                                        // multi-member or text with the Extend mode off.
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue()[viewType.ordinal()]) {
                                            case 1 :
                                            case 2 :
                                            case 3 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getText();
                                                break;
                                            case 4 :
                                            case 5 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                break;
                                            case 6 :// 部门
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            default :
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // In another form, the loop moves on to the view field named by
                                // the view attribute, not to the relation's target field. If that
                                // form or field is missing, the loop ends with only the condition
                                // box shown.
                                tempFormBean = FormService.getForm(toFormApp);
                                if (tempFormBean != null) {
                                    FormFieldBean viewField = tempFormBean.getFieldBeanByName(viewFieldName);
                                    if (viewField != null) {
                                        needLoop = true;// 用于递归；
                                        sourceFieldBean = viewField;
                                        sourceFormBean = tempFormBean;
                                    }
                                }
                            }
                            break;
                        }
                        case 14 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 15 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 17 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 19 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 21 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 23 :
                            isHasLevelOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 28 :
                            // For a VARCHAR field, the format type decides the condition. Only
                            // organisation, checkbox and project formats are handled, and plain
                            // text turns the Extend mode off.
                            if (sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                String formatType = sourceFieldBean.getFormatType();
                                // 只有formatType类型中属于组织模型相关的才继续
                                if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {// 当前登录人级别
                                    isHasLevelOperator = true;
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {// 当前登录人岗位
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {// 当前登录部门
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {// 当前登录单位
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {// 当前登录人
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {// CHECKBOX
                                    isShowDisignerByUser = true;
                                    isShowOperation = false;
                                    type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {// 项目
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                } else {
                                    isCanSetByExtend = false;// 一般文本不进行此处理
                                }
                            } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            } else {
                                isCanSetByExtend = false;
                            }
                            break;
                        // Any input type not listed above cannot be set in Extend mode.
                        default :// 不进行其他的处理
                            isCanSetByExtend = false;
                            break;
                    }
                } while (needLoop);

                // This starts as an empty list, so the JSON below still gets a list when same-type
                // fields are not shown or when the lookup fails.
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>(0);
                if (isShowSameType) {
                    try {
                        // The same-type lookup is done against the starting field and form, not
                        // against the field reached through relations.
                        sameTypeFieldList = FormFieldDisplayUtil.getTheSameTypeFormFieldNotText(formFieldList, currentFieldBean, formBean);
                    } catch (Exception e) {
                        logger.error("表单extend分之条件设置时，获取同类型的表单域失败！", e);
                    }
                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                }
                mav.addObject("fieldList", thisFormList);
                mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                mav.addObject("formField", currentFieldBean);
                List<CtpEnumItem> return_enumList = null;
                // Only items whose state is 1 are passed on. If there are no candidates, the
                // enumList attribute is null, not an empty list.
                if (enumList != null && !enumList.isEmpty()) {
                    return_enumList = new ArrayList<CtpEnumItem>();
                    for (int i = 0; i < enumList.size(); i++) {
                        CtpEnumItem ctpItem = enumList.get(i);
                        if (ctpItem.getState().intValue() == 1) {
                            return_enumList.add(ctpItem);
                        }
                    }
                }
                mav.addObject("enumList", return_enumList);
                mav.addObject("isShowRadio", isShowRadio);
                mav.addObject("isShowSameType", isShowSameType);
                mav.addObject("isShowDisignerByUser", isShowDisignerByUser);
                mav.addObject("isShowOperation", isShowOperation);
                mav.addObject("isHasOtherNotEqualOperator", isHasOtherNotEqualOperator);
                mav.addObject("isHasLevelOperator", isHasLevelOperator);
                mav.addObject("isCanSetByExtend", isCanSetByExtend);
                mav.addObject("type", type);
                mav.addObject("typeText", typeText);
            }
        } else {
            throw new BusinessException("没有找到表单控件!");
        }
        return mav;
    }

}
