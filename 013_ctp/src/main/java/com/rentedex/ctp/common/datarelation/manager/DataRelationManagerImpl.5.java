package com.rentedex.ctp.common.datarelation.manager;

import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.vo.SimpleDRFormFieldBean;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

/**
 * Supplies the default fields used by data relations, and the search operators allowed for each
 * field's control and data type.
 */
public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {
    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);

    /**
     * Appends the default data-relation fields to the caller's list. Existing entries are left
     * untouched, and calling it twice adds the defaults twice.
     */
    private void defaultFeildInit(String activityId, List<FormFieldBean> formFieldList) {
        // 默认字段初始化
        //发起人
        formFieldList.add(new FormFieldBean("dr_startMember", ResourceUtil.getString("datarelation.field.title1.js"), "VARCHAR", "member"));
        //发起日期
        formFieldList.add(new FormFieldBean("dr_startDate", ResourceUtil.getString("datarelation.field.title2.js"), "TIMESTAMP", "date"));
        //发起时间
        formFieldList.add(new FormFieldBean("dr_startDateTime", ResourceUtil.getString("datarelation.field.title3.js"), "DATETIME", "datetime"));
        // Any activity other than "start", including a null activity id, also gets the five
        // handler fields. They sit between the start date-time field and the start account field,
        // so the list order differs between the two cases.
        if(!"start".equals(activityId)){
            //处理人
            formFieldList.add(new FormFieldBean("dr_dealMember", ResourceUtil.getString("datarelation.field.title8.js"), "VARCHAR", "member"));
            //处理单位
            formFieldList.add(new FormFieldBean("dr_dealAccount", ResourceUtil.getString("datarelation.field.title9.js"), "VARCHAR", "account"));
            //处理部门
            formFieldList.add(new FormFieldBean("dr_dealDept", ResourceUtil.getString("datarelation.field.title10.js"), "VARCHAR", "department"));
            //处理岗位
            formFieldList.add(new FormFieldBean("dr_dealPost", ResourceUtil.getString("datarelation.field.title11.js"), "VARCHAR", "post"));
            //处理职务级别
            formFieldList.add(new FormFieldBean("dr_dealLeve", ResourceUtil.getString("datarelation.field.title12.js"), "VARCHAR", "level"));
        }
        //发起单位
        formFieldList.add(new FormFieldBean("dr_startAccount", ResourceUtil.getString("datarelation.field.title4.js"), "VARCHAR", "account"));
        //发起部门
        formFieldList.add(new FormFieldBean("dr_startDept", ResourceUtil.getString("datarelation.field.title5.js"), "VARCHAR", "department"));
        //发起岗位
        formFieldList.add(new FormFieldBean("dr_startPost", ResourceUtil.getString("datarelation.field.title6.js"), "VARCHAR", "post"));
        //发起职务级别
        formFieldList.add(new FormFieldBean("dr_startLeve", ResourceUtil.getString("datarelation.field.title7.js"), "VARCHAR", "level"));
    }

    /**
     * This is a copy of defaultFeildInit that builds the CAP4 field bean type. Field names,
     * resource keys, types and order must be kept in step with it.
     */
    private void defaultFeildInit4CAP4(String activityId, List<com.rentedex.cap4.form.bean.FormFieldBean> formFieldList) {
        // 默认字段初始化
        //发起人
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startMember", ResourceUtil.getString("datarelation.field.title1.js"), "VARCHAR", "member"));
        //发起日期
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDate", ResourceUtil.getString("datarelation.field.title2.js"), "TIMESTAMP", "date"));
        //发起时间
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDateTime", ResourceUtil.getString("datarelation.field.title3.js"), "DATETIME", "datetime"));
        if(!"start".equals(activityId)){
            //处理人
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealMember", ResourceUtil.getString("datarelation.field.title8.js"), "VARCHAR", "member"));
            //处理单位
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealAccount", ResourceUtil.getString("datarelation.field.title9.js"), "VARCHAR", "account"));
            //处理部门
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealDept", ResourceUtil.getString("datarelation.field.title10.js"), "VARCHAR", "department"));
            //处理岗位
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealPost", ResourceUtil.getString("datarelation.field.title11.js"), "VARCHAR", "post"));
            //处理职务级别
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealLeve", ResourceUtil.getString("datarelation.field.title12.js"), "VARCHAR", "level"));
        }
        //发起单位
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startAccount", ResourceUtil.getString("datarelation.field.title4.js"), "VARCHAR", "account"));
        //发起部门
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDept", ResourceUtil.getString("datarelation.field.title5.js"), "VARCHAR", "department"));
        //发起岗位
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startPost", ResourceUtil.getString("datarelation.field.title6.js"), "VARCHAR", "post"));
        //发起职务级别
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startLeve", ResourceUtil.getString("datarelation.field.title7.js"), "VARCHAR", "level"));
    }

    /**
     * Returns null when the name matches no system data field. For creator, createDate and
     * modify_date it also sets the input type, type enum and column type. Any other matching field
     * comes back with only its name set.
     */
    private FormFieldBean convertSystemDataField2FormFieldBean(SimpleObjectBean sob) {
        FormFieldBean ffb = null;

        FormulaEnums.SystemDataField m = FormulaEnums.SystemDataField.getEnumByKey(sob.getName());
        if (m != null) {
            ffb = new FormFieldBean();
            ffb.setName(m.getKey());
            switch (m) {
                case creator: //创建人
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER);
                    ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
                    break;
                case createDate: //创建时间
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATE);
                    ffb.setFieldType(Enums.FieldType.TIMESTAMP.getKey());
                    break;
                // The modification time is typed the same way as the creation time.
                case modify_date: //修改时间
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATE);
                    ffb.setFieldType(Enums.FieldType.TIMESTAMP.getKey());
                    break;
                default:
                    break;
            }
        }
        return ffb;
    }

    /**
     * For each search field, works out the allowed condition symbols and a type string used by the
     * query form. The symbols go into name2condSymbol and the type string into
     * name2type4queryForm.
     */
    private Map<String, List<String[]>> getType2NameMap4CAP4(List<SimpleDRFormFieldBean> searchFieldList, Map<String, List<String[]>> name2condSymbol, Map<String, String> name2type4queryForm) {
        for (SimpleDRFormFieldBean sob : searchFieldList) {
            FormFieldComEnum formFieldComEnum = null;
            String tempFieldType = null;
            // This is the default operator set. It is kept for any control that reaches the
            // default branch of the switch, and for text-like controls whose field type is none of
            // the numeric or date cases below. For example, a TEXT field of type VARCHAR keeps
            // like and not_like.
            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[] condi = { com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.like, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.not_like};
            // A fresh list is created for every field, so no two map entries share a list.
            List<String[]> operationSymbolList = new ArrayList<String[]>();

            // "imageenum" is matched by this literal before the general key lookup, so such fields
            // always resolve to IMAGE_SELECT.
            if ("imageenum".equals(sob.getInputType())) {
                formFieldComEnum = FormFieldComEnum.IMAGE_SELECT;
            } else {
                formFieldComEnum = FormFieldComEnum.getEnumByKey(sob.getInputType());
            }
            // The type string is the control enum's constant name followed by the raw field type.
            // For an unrecognised control the field type is mapped first: "INTEGER" gives
            // "TEXTDECIMAL", "LONG" gives "TEXTLONGTEXT", and anything else gives "TEXTVARCHAR".
            if (formFieldComEnum != null) {
                tempFieldType = formFieldComEnum.name() + sob.getFieldType();
            } else {//未识别的控件类型按文本处理
                // Unknown controls are treated as TEXT and logged, so the field still gets
                // operators and a type string instead of being dropped.
                formFieldComEnum = FormFieldComEnum.TEXT;

                if ("INTEGER".equals(sob.getFieldType())) {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.DECIMAL.name();
                } else if ("LONG".equals(sob.getFieldType())) {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.LONGTEXT.name();
                } else {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.VARCHAR.name();
                }
                LOGGER.warn("出现不认识的枚举类型" + sob.getDisplay());
            }
            switch (formFieldComEnum) {
                case TEXT:
                case TEXTAREA:
                case FLOWDEALOPITION:
                case EXTEND_ATTACHMENT:
                case EXTEND_DOCUMENT:
                case EXTEND_IMAGE:
                case LINE_NUMBER:
                    // getEnumByKey is compared by identity. A field type that matches no enum
                    // constant therefore simply fails this branch and the date branch.
                    if (Enums.FieldType.DECIMAL == Enums.FieldType.getEnumByKey(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual};
                    } else if (Enums.FieldType.DATETIME == Enums.FieldType.getEnumByKey(sob.getFieldType()) || Enums.FieldType.TIMESTAMP == Enums.FieldType.getEnumByKey(sob.getFieldType())) {
                        //日期，日期时间
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual};
                    } else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(sob.getFieldType())){//枚举
                        if(Enums.FieldType.DECIMAL.getKey().equals(sob.getFieldType())){//数字枚举
                            condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]
                                    { com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan};
                        }else{
                            condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                        }
                    }

                    //整数、长整数只允许等于、不等于
                    if ("INTEGER".equals(sob.getFieldType()) || "LONG".equals(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    }
                    break;
                case SELECT: //枚举
                    if (Enums.FieldType.DECIMAL.getKey().equals(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan};
                    } else {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    }
                    break;
                // Single-select organisation controls only allow equal and notEqual. The
                // multi-select ones below add include.
                case EXTEND_MEMBER: //人员，单位，部门，岗位，级别单选
                case EXTEND_ACCOUNT:
                case EXTEND_DEPARTMENT:
                case EXTEND_POST:
                case EXTEND_LEVEL:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                case EXTEND_MULTI_ACCOUNT:
                case EXTEND_MULTI_DEPARTMENT:
                case EXTEND_MULTI_POST:
                case EXTEND_MULTI_MEMBER:
                case EXTEND_MULTI_LEVEL:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.include};
                    break;
                // Date and date-time controls get the full comparison set, with no like operators.
                case EXTEND_DATE: //日期，日期时间
                case EXTEND_DATETIME:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual
                    };
                    break;
                case CHECKBOX: //选框
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                case IMAGE_SELECT: //图片选择
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                case RADIO: //单选按钮
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                default:
                    break;
            }
            //设置所有符号到容器
            for (com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol s : condi) {
                // Each entry is a two-element array: the symbol key at index 0, and at index 1 the
                // display text converted with Strings.toHTML.
                String[] symbol2txt = {s.getKey(), Strings.toHTML(s.getShowCondition())};
                operationSymbolList.add(symbol2txt);
            }
            // Both maps are keyed by field name, so a later field with the same name replaces the
            // earlier entry in each map. Both maps are filled in place.
            name2condSymbol.put(sob.getName(), operationSymbolList);
            name2type4queryForm.put(sob.getName(), tempFieldType);
        }
        // The returned map is the same instance that was passed in. The second map is filled only
        // as a side effect.
        return name2condSymbol;
    }

}
