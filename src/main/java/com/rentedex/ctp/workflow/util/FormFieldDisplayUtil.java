/*
 * Builds the lists of form fields that a workflow setting screen offers, by working out each
 * field's effective control type and then filtering or labelling fields by that type. getRealType
 * is the shared core: it follows relation and related-form links, possibly across forms, until it
 * reaches a concrete control type, and every filtering method calls it once per candidate field.
 * getDisplayFormField writes "relation" and "realType" extra attributes onto the field beans it
 * accepts or inspects, and formFieldBeanListToJSON copies those attributes into its output when
 * present. Input beans are changed in place, and the class itself keeps no state between calls.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers live here, so the class is used without creating instances.
 */
public class FormFieldDisplayUtil {

    /**
     * Extra-attribute key read by createFormDisplay; when a non-master field carries a value under
     * it, that value is appended right after the sub-table label inside the brackets of the
     * display text.
     */
    public static final String NotMasterTableFlag = "NotMasterTableFlag";

    /**
     * 获取字段相关的文本框的
     *
     * @param fieldBeanList    所选的表单的所有字段
     * @param fieldBean        当前字段
     * @param currentFormBean
     * @return java.util.List<com.rentedex.ctp.form.bean.FormFieldBean>
     */
    public static List<FormFieldBean> getTheSameTypeFormField(List<FormFieldBean> fieldBeanList, FormFieldBean fieldBean, FormBean currentFormBean) {
        // The list is created up front so that a null or empty input still returns an empty list
        // rather than null.
        List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
        if (fieldBeanList != null && fieldBeanList.size() > 0) {
            // Each candidate is checked against the current field; the current field itself is
            // excluded by name, and only fields of the same owner table are considered.
            for (FormFieldBean field : fieldBeanList) {
                // 实际表和类型都要相同
                if (!field.getName().equals(fieldBean.getName()) && field.getOwnerTableName().equals(fieldBean.getOwnerTableName())) {
                    //如果是输入框，但是dataType是数字，也不提供
                    FormFieldComEnum fieldRealType = getRealType(field, currentFormBean);
                    // Because && binds tighter than ||, this reads as (VARCHAR or LONGTEXT data
                    // type AND a text, textarea, label or relation real type) OR a FLOWDEALOPITION
                    // real type. So a DECIMAL field whose real type is FLOWDEALOPITION is kept,
                    // while a VARCHAR field resolving to EXTEND_DATE is dropped. The data type is
                    // upper-cased before the compare, and getRealType may load other forms for
                    // each candidate.
                    if ((Enums.FieldType.VARCHAR.getKey().equals(field.getFieldType().toUpperCase()) || Enums.FieldType.LONGTEXT.getKey().equals(field.getFieldType().toUpperCase()))
                            &&
                            (FormFieldComEnum.TEXT.equals(fieldRealType) || FormFieldComEnum.TEXTAREA.equals(fieldRealType) || FormFieldComEnum.LABLE.equals(fieldRealType) || FormFieldComEnum.RELATION.equals(fieldRealType))
                            ||
                            FormFieldComEnum.FLOWDEALOPITION.equals(fieldRealType)) {//可以显示
                        // Candidates keep their order from fieldBeanList.
                        resultList.add(field);
                    }
                }
            }
            return resultList;
        }
        return resultList;
    }

    /**
     * 获取用来显示的界面的数据
     *
     * @param fieldBeanList
     * @param currentFormBean
     * @return java.lang.String[]，[0]为显示文本（主表/子表、字段名称、类型），[1]为字段名
     */
    public static List<String[]> getDisplayFormField(List<FormFieldBean> fieldBeanList, FormBean currentFormBean) {
        // Each entry is a two-element array built by createFormDisplay: the display text and the
        // field name.
        List<String[]> result = new ArrayList<String[]>();
        if (fieldBeanList != null && fieldBeanList.size() > 0) {
            // Both localized labels are looked up once per call and reused for every entry rather
            // than per field.
            String masterTableLabel = ResourceUtil.getString("form.base.mastertable.label");
            String slaveTableLabel = ResourceUtil.getString("formoper.dupform.label");
            for (FormFieldBean field : fieldBeanList) {
                // Null entries and fields without an input-type enum are skipped silently, so they
                // produce no entry.
                if (field != null && field.getInputTypeEnum() != null) {
                    switch (field.getInputTypeEnum()) {
                        // Every case down to CUSTOM_PLAN falls through to the break, so fields
                        // with these control types get no entry and no extra attributes are
                        // written on them.
                        case HANDWRITE://手写签批不能参与流程
                        case LINE_NUMBER:
                        case EXTEND_ATTACHMENT:
                        case EXTEND_IMAGE:
                        case EXTEND_DOCUMENT:
                        case OUTWRITE://外部流程
                        case PREPAREWRITE:// 预归档意见
                        case MAP_MARKED://地图位置
                        case MAP_LOCATE:
                        case MAP_PHOTO:
                        case CUSTOM_CONTROL://自定义控件
                        case CUSTOM_PLAN://自定义资源规划
                            break;
                        case RELATIONFORM://关联表单也属于特殊的关联字段
                            // The target attribute name is read before resolving the type because
                            // it is needed below to drop related-form fields that point at the
                            // flow name.
                            String toFieldName = field.getFormRelation().getToRelationAttr();
                            // The marker is written onto the caller's bean itself, so it stays on
                            // the field after this method returns and formFieldBeanListToJSON
                            // later picks it up.
                            field.putExtraAttr("relation", "relationForm");
                            FormFieldComEnum realType = FormFieldDisplayUtil.getRealType(field, currentFormBean);//需要拿到真实的类型
                            field.putExtraAttr("realType", realType.getKey());


                            // A second filter on the resolved type; it is narrower than the outer
                            // one, since LINE_NUMBER and the map types are not excluded here, so a
                            // related-form field resolving to a map type still gets an entry.
                            switch (realType) {
                                case HANDWRITE://手写签批不能参与流程
                                case EXTEND_ATTACHMENT:
                                case EXTEND_IMAGE:
                                case EXTEND_DOCUMENT:
                                case OUTWRITE://外部流程
                                case PREPAREWRITE:// 预归档意见
                                case CUSTOM_CONTROL://自定义控件
                                case CUSTOM_PLAN://自定义资源规划
                                    break;
                                default:
                                    // A related-form field whose target attribute is the flow name
                                    // is not listed, even though its relation and realType markers
                                    // were already set above.
                                    if (!FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName))
                                        result.add(createFormDisplay(field, masterTableLabel, slaveTableLabel));
                            }
                            break;
                        case RELATION://关联字段
                            // Relation fields are handled like related-form fields but without the
                            // flow-name check, so any resolved type outside the excluded set is
                            // listed.
                            FormFieldComEnum realType2 = FormFieldDisplayUtil.getRealType(field, currentFormBean);
                            field.putExtraAttr("relation", "relation");
                            field.putExtraAttr("realType", realType2.getKey());
                            // Same exclusion set as for related-form fields; here the markers are
                            // written before the filter, so excluded relation fields still carry
                            // them.
                            switch (realType2) {
                                case HANDWRITE://手写签批不能参与流程
                                case EXTEND_ATTACHMENT:
                                case EXTEND_IMAGE:
                                case EXTEND_DOCUMENT:
                                case OUTWRITE://外部流程
                                case PREPAREWRITE:// 预归档意见
                                case CUSTOM_CONTROL://自定义控件
                                case CUSTOM_PLAN://自定义资源规划
                                    break;
                                default:
                                    result.add(createFormDisplay(field, masterTableLabel, slaveTableLabel));
                            }
                            break;

                        default:
                            // An empty relation marker and the raw input-type string set plain
                            // fields apart from the two relation kinds in the serialized output.
                            field.putExtraAttr("relation", ""); //加个标记
                            field.putExtraAttr("realType", field.getInputType());
                            // Plain fields are listed without resolving a real type, so their
                            // label uses their own input type.
                            result.add(createFormDisplay(field, masterTableLabel, slaveTableLabel));
                            break;
                    }
                }
            }

            return result;
        }
        return result;
    }

    private static String[] createFormDisplay(FormFieldBean field, String masterTableLabel, String slaveTableLabel) {
        // Slot 0 holds the text shown to the user and slot 1 the field's internal name used as the
        // option value.
        String[] fieldDisplayElem = new String[2];
        StringBuilder display = new StringBuilder();
        // A missing flag becomes an empty string so nothing is appended after the sub-table label.
        Object flag = field.getExtraAttr(NotMasterTableFlag);
        if (flag == null)
            flag = "";
        display.append('[');
        // Example: a master field displayed as "Amount" with a TEXT control and VARCHAR data type
        // yields "[" + master label + "]Amount(" + VARCHAR text + ")"; a sub-table field instead
        // shows the sub-table label followed by its flag value.
        if (field.isMasterField()) {
            display.append(masterTableLabel);
        } else {
            display.append(slaveTableLabel).append(flag);
        }
        display.append(']');
        // display+"("+inputType+")"
        display.append(field.getDisplay());
        // The part in parentheses comes from getInputType, which may be empty, leaving "()".
        display.append('(').append(getInputType(field)).append(')');
        fieldDisplayElem[0] = display.toString();
        // The field name in slot 1 lets the caller map the chosen label back to the field.
        fieldDisplayElem[1] = field.getName();
        return fieldDisplayElem;
    }


    /**
     * For text-like controls the label describes the data type; for every other control it uses
     * the control's own text. A null field or a field without an enum gives an empty string.
     */
    private static String getInputType(FormFieldBean field) {
        String result = "";
        // The if has no braces, so it guards the entire switch statement that follows.
        if (field != null && field.getInputTypeEnum() != null)
        switch (field.getInputTypeEnum()) {
            case TEXT:
            case TEXTAREA:
            case LABLE:

                // getFieldType returns an empty string for data types it does not list, so such
                // fields show empty parentheses.
                result = getFieldType(field.getFieldType());
                break;
            default:
                // Relation and select-type fields, among others, show the text of their declared
                // control type here.
                result = field.getInputTypeEnum().getText();
                break;
        }
        return result;
    }

    /**
     * Maps a data-type key to its display text with an exact, case-sensitive compare, unlike the
     * upper-cased compares elsewhere in this class; any other key, and null, gives an empty
     * string.
     */
    private static String getFieldType(String fieldType) {
        String result = "";
        if (Enums.FieldType.VARCHAR.getKey().equals(fieldType))
            result = Enums.FieldType.VARCHAR.getText();
        else if (Enums.FieldType.DECIMAL.getKey().equals(fieldType))
            result = Enums.FieldType.DECIMAL.getText();
        else if (Enums.FieldType.TIMESTAMP.getKey().equals(fieldType))
            result = Enums.FieldType.TIMESTAMP.getText();
        else if (Enums.FieldType.DATETIME.getKey().equals(fieldType))
            result = Enums.FieldType.DATETIME.getText();
        else if (Enums.FieldType.LONGTEXT.getKey().equals(fieldType))
            result = Enums.FieldType.LONGTEXT.getText();
        // Only VARCHAR, DECIMAL, TIMESTAMP, DATETIME and LONGTEXT are recognised.
        return result;
    }

    /**
     * Resolves the control type a field effectively shows. The loop examines the current source
     * field and form; branches that jump to another field set flag and repeat, the rest stop.
     * RELATIONFORM follows the target form's field, RELATION follows same-form or other-form
     * links, OUTWRITE is read from data and format type, exchange and query tasks become TEXT, and
     * anything else is returned as declared.
     */
    public static FormFieldComEnum getRealType(FormFieldBean currentFieldBean, FormBean currentFormBean) {
        FormFieldBean sourceFieldBean = currentFieldBean;
        FormBean sourceFormBean = currentFormBean;
        FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
        // The flag is set only to enter the loop; each pass clears it first, so the loop continues
        // only when a branch explicitly moves to another field.
        boolean flag = true;
        while (flag) {
            flag = false;
            switch (fieldTypeEnum) {
                case RELATIONFORM:
                    Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                    String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                    // The target form is loaded on every pass that reaches this case, with no
                    // caching between calls.
                    FormBean toFormBean = com.rentedex.ctp.form.service.FormService.getForm(toFormApp);
                    // A link to the flow name stays RELATIONFORM and ends the loop, checked before
                    // the target form is used at all.
                    if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName)) {
                        fieldTypeEnum = FormFieldComEnum.RELATIONFORM;
                        flag = false;
                    } else if (toFormBean != null) {
                        FormFieldBean toField = toFormBean.getFieldBeanByName(toFieldName);
                        if (toField != null) {
                            fieldTypeEnum = toField.getInputTypeEnum();
                            sourceFormBean = toFormBean;
                            sourceFieldBean = toField;
                            flag = true;
                        }
                    }

                    break;
                case RELATION:
                    //关联字段，但不是关联表单，所以要区分人员字段
                    toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                    toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                    String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                    toFormBean = null;
                    // Comparing with sourceFormBean rather than currentFormBean means that after
                    // earlier jumps this checks against the form reached so far; toFormApp must
                    // not be null for this call.
                    if (toFormApp.equals(sourceFormBean.getId())) {//同一张表单
                        toFormBean = sourceFormBean;
                        // If the linked field is missing, the type stays RELATION and the loop
                        // ends because flag is false.
                        FormFieldBean toField = toFormBean.getFieldBeanByName(toFieldName);
                        if (toField != null) {
                            // A link to a member field resolves by which member attribute is
                            // shown, mapping it to an organization, select, date or text type.
                            if (FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())) {
                                FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                // The switch needs getEnumByKey to return a constant, since
                                // switching on a null enum throws NullPointerException.
                                switch (viewAttrValue) {
                                    case name:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_MEMBER;
                                        flag = false;
                                        break;
                                    case account:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_ACCOUNT;
                                        flag = false;
                                        break;
                                    case department:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_DEPARTMENT;
                                        flag = false;
                                        break;
                                    case level:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_LEVEL;
                                        flag = false;
                                        break;
                                    case post:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_POST;
                                        flag = false;
                                        break;
                                    // These personal attributes all resolve to SELECT.
                                    case sex:
                                    case edulevel:
                                    case position:
                                    case marriage:
                                        fieldTypeEnum = FormFieldComEnum.SELECT;
                                        flag = false;
                                        break;
                                    case birthday:
                                    case workStartingDate: {
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_DATE;
                                        flag = false;
                                        break;
                                    }
                                    // Any member attribute not listed above resolves to TEXT.
                                    default:
                                        fieldTypeEnum = FormFieldComEnum.TEXT;
                                        flag = false;
                                        break;
                                }
                                sourceFormBean = toFormBean;
                                sourceFieldBean = toField;
                                // continue jumps to the loop test; flag is false in every branch
                                // above, so the loop ends and the member-derived type is returned.
                                continue;
                            } else if (FormFieldComEnum.RELATIONFORM.equals(toField.getInputTypeEnum())) {
                                // When the same-form link points at a related-form field, the view
                                // attribute names another field in that form, whose type the next
                                // pass resolves.
                                FormFieldBean viewField = toFormBean.getFieldBeanByName(viewFieldName);
                                if (viewField != null) {
                                    flag = true;
                                    fieldTypeEnum = viewField.getInputTypeEnum();
                                    sourceFormBean = toFormBean;
                                    sourceFieldBean = viewField;
                                }
                            } else if (FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
                                fieldTypeEnum = FormFieldComEnum.SELECT;
                                sourceFormBean = toFormBean;
                                sourceFieldBean = toField;
                                flag = false;
                            } else if (FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {
                                // A chained relation moves onto the linked relation field and
                                // repeats, so that field's own link is followed on the next pass.
                                fieldTypeEnum = FormFieldComEnum.RELATION;
                                sourceFormBean = toFormBean;
                                sourceFieldBean = toField;
                                flag = true;
                            } else if (FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum()) || FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())) {
                                // Linked exchange and query task fields are treated as plain text,
                                // like the top-level case below.
                                fieldTypeEnum = FormFieldComEnum.TEXT;
                                sourceFormBean = toFormBean;
                                sourceFieldBean = toField;
                                flag = false;
                            } else if (FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())) {
                                // sourceFieldBean is still the relation field at this point, since
                                // it is reassigned only inside the switch, so its own view
                                // attribute picks the project property.
                                String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                FormRelationEnums.ProjectViewAttrValue viewType = FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
                                // People properties resolve to EXTEND_MULTI_MEMBER, start and end
                                // dates to EXTEND_DATE, the listed descriptive properties to TEXT,
                                // and any other key keeps RELATION.
                                switch (viewType) {
                                    case project_number:
                                    case project_type:
                                    case project_status:
                                    case project_progress:
                                        fieldTypeEnum = FormFieldComEnum.TEXT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    case project_manager:
                                    case project_leader:
                                    case project_member:
                                    case project_assistant:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    case project_start_date:
                                    case project_end_date:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_DATE;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    default:
                                        fieldTypeEnum = FormFieldComEnum.RELATION;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                }
                            } else if (FormFieldComEnum.MAP_MARKED.equals(toField.getInputTypeEnum()) || FormFieldComEnum.MAP_LOCATE.equals(toField.getInputTypeEnum()) || FormFieldComEnum.MAP_PHOTO.equals(toField.getInputTypeEnum())) {
                                String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                FormRelationEnums.MapViewAttrValue viewType = FormRelationEnums.MapViewAttrValue.getEnumByKey(viewAttr);
                                // Both the date parts and the place parts of a map value resolve
                                // to TEXT; any other key keeps RELATION.
                                switch (viewType) {
                                    case gps_date_datetime:
                                    case gps_date_timestamp:
                                    case gps_date_week:
                                    case gps_date_year:
                                    case gps_date_month:
                                    case gps_date_day:
                                    case gps_date_hour:
                                        fieldTypeEnum = FormFieldComEnum.TEXT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    case gps_name:
                                    case gps_coordinates:
                                    case gps_address:
                                    case gps_country:
                                    case gps_province:
                                    case gps_city:
                                    case gps_town:
                                    case gps_street:
                                        fieldTypeEnum = FormFieldComEnum.TEXT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    default:
                                        fieldTypeEnum = FormFieldComEnum.RELATION;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                }
                            } else if (FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())) {


                                String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                FormRelationEnums.DepartmentViewAttrValue viewType = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                // Manager, leader and member lists resolve to EXTEND_MULTI_MEMBER,
                                // counts, codes and levels to TEXT, the parent to
                                // EXTEND_DEPARTMENT, and anything else keeps RELATION.
                                switch (viewType) {
                                    //多个人员
                                    case DepManager:
                                    case DepLeader:
                                    case DepMember:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    case DepMemberCount:
                                    case DepCode:
                                    case DepLevel:
                                        fieldTypeEnum = FormFieldComEnum.TEXT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    case DepParent:
                                        fieldTypeEnum = FormFieldComEnum.EXTEND_DEPARTMENT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                    default:
                                        fieldTypeEnum = FormFieldComEnum.RELATION;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        break;
                                }
                            }
                        }
                    } else {//不同的表单
                        // For a link to another form the view attribute is looked up directly in
                        // that form, toFieldName is not used, and the view field's own type is
                        // resolved on the next pass.
                        toFormBean = com.rentedex.ctp.form.service.FormService.getForm(toFormApp);
                        if (toFormBean != null) {
                            FormFieldBean viewField = toFormBean.getFieldBeanByName(viewFieldName);
                            if (viewField != null) {
                                sourceFormBean = toFormBean;
                                sourceFieldBean = viewField;
                                fieldTypeEnum = viewField.getInputTypeEnum();
                                flag = true;
                            }
                        }
                    }

                    break;
                case OUTWRITE:
                    // 按字段的数据类型和格式类型确定外部写入字段的真实类型
                    if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                        fieldTypeEnum = FormFieldComEnum.TEXT;
                        flag = false;
                    } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                        // Example: a VARCHAR field with the EXTEND_MEMBER key as format resolves
                        // to EXTEND_MEMBER; a format matching none of the keys below leaves
                        // OUTWRITE.
                        String formatType = sourceFieldBean.getFormatType();
                        if (FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {//职务级别
                            fieldTypeEnum = FormFieldComEnum.EXTEND_LEVEL;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_POST;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DEPARTMENT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ACCOUNT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MEMBER;
                            flag = false;
                        } else if (FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.CHECKBOX;
                            flag = false;
                        } else if (FormFieldComEnum.TEXT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.TEXT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_PROJECT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_POST;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_LEVEL;
                            flag = false;
                        } else if (FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                            // A select format and a flow-name format both keep OUTWRITE, which
                            // getDisplayFormField excludes from its list.
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ATTACHMENT;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_IMAGE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_IMAGE;
                            flag = false;
                        } else if (FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DOCUMENT;
                            flag = false;
                        } else if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                        }
                        else if (FormFieldComEnum.MAP_MARKED.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_MARKED;
                            flag = false;
                        } else if (FormFieldComEnum.MAP_LOCATE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_LOCATE;
                            flag = false;
                        } else if (FormFieldComEnum.MAP_PHOTO.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_PHOTO;
                            flag = false;
                        }
                    }
                    else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                        // TIMESTAMP data resolves to EXTEND_DATE and DATETIME to EXTEND_DATETIME;
                        // any other data type keeps OUTWRITE.
                        fieldTypeEnum = FormFieldComEnum.EXTEND_DATE;
                        flag = false;
                    } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                        fieldTypeEnum = FormFieldComEnum.EXTEND_DATETIME;
                        flag = false;
                    }
                    break;
                case EXTEND_EXCHANGETASK://交换任务、查询任务按文本框处理
                case EXTEND_QUERYTASK:
                    // Task fields are resolved here without following any link.
                    fieldTypeEnum = FormFieldComEnum.TEXT;
                    flag = false;
                    break;
                // All other control types are returned exactly as declared.
                default:
                    break;
            }
        }
        // The value returned is the type reached on the last pass, which may belong to a field in
        // another form.
        return fieldTypeEnum;
    }

    /**
     * Collects other fields of the same owner table, on the same master or sub side, whose real
     * type is text-like and whose data type is DECIMAL. fieldBeanList must not be null, since it
     * is iterated without a check.
     */
    public static List<FormFieldBean> getNumberField(List<FormFieldBean> fieldBeanList, FormFieldBean currentFieldBean, FormBean currentFormBean) {
        List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
        boolean zhubiaoFlag = currentFieldBean.isMasterField();
        String type = currentFieldBean.getFieldType();
        type = type.toUpperCase();
        for (FormFieldBean field : fieldBeanList) {
            if (!field.getName().equals(currentFieldBean.getName()) && field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())) { // 实际表和类型都要相同
                // Negated XOR is true only when both fields are master fields or both are not;
                // e.g. master true and candidate false gives true, negated false, so the candidate
                // is skipped.
                if (!(zhubiaoFlag ^ field.isMasterField())) { // 同主表或者子表
                    // 校验输入框结果
                    FormFieldComEnum tempType = FormFieldDisplayUtil.getRealType(field, currentFormBean);
                    switch (tempType) {
                        case TEXT:
                        case TEXTAREA:
                        case FLOWDEALOPITION:
                        case LABLE:
                            // The data type is compared exactly here, without the upper-casing
                            // used in getTheSameTypeFormField.
                            if (Enums.FieldType.DECIMAL.getKey().equals(field.getFieldType())) {
                                resultList.add(field);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 获取与当前字段真实类型相同的字段（文本、日期、日期时间、项目及组织类字段）
     *
     * @param fieldBeanList
     * @param currentFieldBean
     * @param currentFormBean
     * @return java.util.List<com.rentedex.ctp.form.bean.FormFieldBean>
     */
    public static List<FormFieldBean> getTheSameTypeFormFieldNotText(List<FormFieldBean> fieldBeanList, FormFieldBean currentFieldBean, FormBean currentFormBean) {
        List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
        // A null or empty input list returns an empty list without resolving the current field's
        // type.
        if (fieldBeanList != null && fieldBeanList.size() > 0) {
            boolean zhubiaoFlag = currentFieldBean.isMasterField();

            FormFieldBean sourceFieldBean = currentFieldBean;
            FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
            // Only the resolved type chooses the branch; the declared input type read just above
            // is replaced straight away.
            fieldTypeEnum = getRealType(currentFieldBean, currentFormBean);
            // Resolved types not listed in this switch, such as SELECT, leave the result list
            // empty.
            switch (fieldTypeEnum) {
                case TEXT:
                case TEXTAREA:
                case FLOWDEALOPITION:
                case LABLE:
                    //如果是输入框，但是dataType是数字，也不提供
                    if (Enums.FieldType.VARCHAR.getKey().equals(sourceFieldBean.getFieldType().toUpperCase()) || Enums.FieldType.LONGTEXT.getKey().equals(sourceFieldBean.getFieldType().toUpperCase())) {//可以显示
                        resultList.add(sourceFieldBean);
                        // The returned list comes from getTheSameTypeFormField, so it holds other
                        // fields of the same owner table that pass that method's text test, with
                        // no master or sub-table check.
                        resultList = getTheSameTypeFormField(fieldBeanList, currentFieldBean, currentFormBean);
                    }
                    break;
                case EXTEND_DATE:
                case EXTEND_DATETIME:
                case EXTEND_PROJECT:
                case EXTEND_MEMBER:
                case EXTEND_ACCOUNT:
                case EXTEND_DEPARTMENT:
                case EXTEND_POST:
                case EXTEND_LEVEL:
                    for (FormFieldBean field : fieldBeanList) {
                        // 实际表和类型都要相同
                        if (!field.getName().equals(currentFieldBean.getName()) && field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())) {
                            // 同主表或者字表
                            if (!(zhubiaoFlag ^ field.isMasterField())) {
                                // The candidate's real type must equal the current one exactly, so
                                // an EXTEND_DATE field does not match an EXTEND_DATETIME
                                // candidate.
                                if (fieldTypeEnum.equals(getRealType(field, currentFormBean)))
                                    resultList.add(field);
                            }
                        }
                    }
                    break;

            }


        }
        return resultList;

    }


    /**
     * Serializes fields into a JSON array of maps with a fixed set of keys, and returns "[]" when
     * the list is null or empty.
     */
    public static String formFieldBeanListToJSON(List<FormFieldBean> fieldList) throws Exception {
        String json = "[]";
        if (fieldList != null && fieldList.size() > 0) {
            List<java.util.Map<String, Object>> fieldMapList = new ArrayList<java.util.Map<String, Object>>(fieldList.size());
            for (FormFieldBean tempf : fieldList) {
                // The extra-attribute edits below are made on the clone through its own
                // putExtraAttr, not on the input bean.
                FormFieldBean field = (FormFieldBean) tempf.clone();// 对象属性分析之前进行clone
                // realFieldBean is set to an empty string, while relation and realType are written
                // back as strings, so only those two markers keep usable values in extraMap.
                if (tempf.getExtraMap() != null) {//将realFieldBean置空，保留relation和realType的值
                    field.putExtraAttr("realFieldBean", "");
                    if (tempf.getExtraAttr("relation") != null)
                        field.putExtraAttr("relation", tempf.getExtraAttr("relation").toString());
                    if (tempf.getExtraAttr("realType") != null)
                        field.putExtraAttr("realType", tempf.getExtraAttr("realType").toString());
                }
                Map<String, Object> map = new HashMap<String, Object>();
                // A missing id becomes an empty string so the key is always present.
                map.put("id", field.getId() != null ? field.getId().toString() : "");
                map.put("extraMap", field.getExtraMap());
                map.put("name", field.getName());
                map.put("display", field.getDisplay());
                map.put("fieldType", field.getFieldType());
                map.put("fieldLength", field.getFieldLength());
                map.put("className", field.getClassName());
                map.put("ownerTableName", field.getOwnerTableName());
                map.put("inputType", field.getInputType());
                map.put("inputTypeEnum", field.getInputTypeEnum());
                map.put("enumParams", field.getEnumParams());
                // Enum id and level are turned into strings with String.valueOf.
                map.put("enumId", String.valueOf(field.getEnumId()));
				/*枚举展示层级*/
                map.put("enumLevel", String.valueOf(field.getEnumLevel()));
                map.put("isFinalChild", field.getIsFinalChild());
                map.put("enumParent", field.getEnumParent());
                map.put("formatType", field.getFormatType());
                map.put("formRelation", field.getFormRelation());
                map.put("refInputName", field.getRefInputName());
                map.put("isSn", field.isSn());
                map.put("isSubField", field.isSubField());
                map.put("isMasterField", field.isMasterField());
                fieldMapList.add(map);
            }
            // JSONUtil turns the whole list into one string; nested values such as extraMap and
            // formRelation are written in whatever form it gives them.
            json = JSONUtil.toJSONString(fieldMapList);
            return json;
        }
        return json;
    }
}
