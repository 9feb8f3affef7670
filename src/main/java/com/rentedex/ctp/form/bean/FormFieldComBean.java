package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.util.Enums.BooleanType;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormatType;
import com.rentedex.ctp.form.util.Enums.InputTypeCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单控件定义：每种控件的存储键、显示名、所属分类，以及它可以使用的字段类型
 * (字段类型、默认长度、长度可否输入、可否设置计算式、可选的显示格式)。
 */
public class FormFieldComBean {

    /**
     * 控件可用的一种字段类型及其默认设置。
     */
    public static class FieldRelationObj {
        private final FieldType fieldType;
        private final int fieldLength;
        private final BooleanType isCanInput;
        private final BooleanType isFormula;
        private final FormatType formatType;

        public FieldRelationObj(FieldType fieldType, int fieldLength, BooleanType isCanInput, BooleanType isFormula, FormatType formatType) {
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.isCanInput = isCanInput;
            this.isFormula = isFormula;
            this.formatType = formatType;
        }

        public FieldType getFieldType() {
            return fieldType;
        }

        public int getFieldLength() {
            return fieldLength;
        }

        public BooleanType getIsCanInput() {
            return isCanInput;
        }

        public BooleanType getIsFormula() {
            return isFormula;
        }

        public FormatType getFormatType() {
            return formatType;
        }
    }

    private static final BooleanType Y = BooleanType.TRUE;
    private static final BooleanType N = BooleanType.FALSE;

    private static FieldRelationObj rel(FieldType type, int length, BooleanType canInput, BooleanType formula, FormatType format) {
        return new FieldRelationObj(type, length, canInput, formula, format);
    }

    /** 文本类：字符串可输入长度，数字可设小数与计算式 */
    private static FieldRelationObj[] textRel() {
        return new FieldRelationObj[] { rel(FieldType.VARCHAR, 255, Y, Y, FormatType.FORMAT4DEFAULT),
                rel(FieldType.DECIMAL, 20, Y, Y, FormatType.FORMAT4DECIMALOPTION) };
    }

    private static FieldRelationObj[] varchar(int length, BooleanType canInput, BooleanType formula, FormatType format) {
        return new FieldRelationObj[] { rel(FieldType.VARCHAR, length, canInput, formula, format) };
    }

    private static FieldRelationObj[] fixed() {
        return varchar(255, N, N, FormatType.FORMAT4DEFAULT);
    }

    private static FieldRelationObj[] longText() {
        return new FieldRelationObj[] { rel(FieldType.LONGTEXT, -1, N, N, FormatType.FORMAT4DEFAULT) };
    }

    private static FieldRelationObj[] idField() {
        return new FieldRelationObj[] { rel(FieldType.VARCHAR, 255, N, N, FormatType.FORMAT4DEFAULT) };
    }

    private static FieldRelationObj[] multiOrg() {
        return new FieldRelationObj[] { rel(FieldType.LONGTEXT, -1, N, N, FormatType.FORMAT4DEFAULT) };
    }

    /**
     * 表单控件类型。key 是存储在表单定义中的控件类型，text 是显示名的资源键。
     */
    public static enum FormFieldComEnum {
        TEXT("text", "form.input.inputtype.basic.text.label", InputTypeCategory.BASE, textRel()),
        TEXTAREA("textarea", "form.input.inputtype.basic.textarea.label", InputTypeCategory.BASE, longText()),
        CHECKBOX("checkbox", "form.input.inputtype.basic.checkbox.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.DECIMAL, 20, N, N, FormatType.FORMAT4DEFAULT) }),
        SELECT("select", "form.input.inputtype.basic.select.label", InputTypeCategory.BASE, varchar(20, N, N, FormatType.FORMAT4DEFAULT)),
        RADIO("radio", "form.input.inputtype.basic.radio.label", InputTypeCategory.BASE, varchar(20, N, N, FormatType.FORMAT4DEFAULT)),
        IMAGE_SELECT("imageselect", "form.input.inputtype.basic.image.select.label", InputTypeCategory.BASE, varchar(20, N, N, FormatType.FORMAT4IMAGEENUMOPTION)),
        IMAGE_RADIO("imageradio", "form.input.inputtype.basic.image.radio.label", InputTypeCategory.BASE, varchar(20, N, N, FormatType.FORMAT4IMAGEENUMOPTION)),
        EXTEND_DATETIME("datetime", "form.input.inputtype.basic.datetime.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.DATETIME, -1, N, Y, FormatType.FORMAT4TIMESTAMPOPTION) }),
        EXTEND_DATE("date", "form.input.inputtype.basic.date.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.TIMESTAMP, -1, N, Y, FormatType.FORMAT4TIMESTAMPOPTION) }),
        EXTEND_DOCUMENT("document", "form.input.inputtype.extend.document.label", InputTypeCategory.EXTEND, idField()),
        LINE_NUMBER("linenumber", "form.input.inputtype.basic.linenumber.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.DECIMAL, 20, N, N, FormatType.FORMAT4DEFAULT) }),
        FLOWDEALOPITION("flowdealoption", "form.input.inputtype.basic.flowdealoption.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.LONGTEXT, -1, N, N, FormatType.FORMAT4FLOWDEALOPTION) }),
        EDOCFLOWDEALOPITION("edocflowdealoption", "form.input.inputtype.basic.edocflowdealoption.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.LONGTEXT, -1, N, N, FormatType.FORMAT4FLOWDEALOPTION) }),
        LABLE("lable", "form.input.inputtype.basic.lable.label", InputTypeCategory.BASE, fixed()),
        HANDWRITE("handwrite", "form.input.inputtype.basic.handwrite.label", InputTypeCategory.BASE, longText()),
        PREPAREWRITE("preparewrite", "form.input.inputtype.basic.preparewrite.label", InputTypeCategory.BASE, textRel()),
        OUTWRITE("outwrite", "form.input.inputtype.basic.outwrite.label", InputTypeCategory.BASE,
                new FieldRelationObj[] { rel(FieldType.VARCHAR, 255, Y, N, FormatType.FORMAT4OUTWRITEOPTION),
                        rel(FieldType.DECIMAL, 20, Y, N, FormatType.FORMAT4OUTWRITEOPTION),
                        rel(FieldType.TIMESTAMP, -1, N, N, FormatType.FORMAT4OUTWRITEOPTION),
                        rel(FieldType.DATETIME, -1, N, N, FormatType.FORMAT4OUTWRITEOPTION),
                        rel(FieldType.LONGTEXT, -1, N, N, FormatType.FORMAT4OUTWRITEOPTION) }),
        EXTEND_ATTACHMENT("attachment", "form.input.inputtype.extend.attachment.label", InputTypeCategory.EXTEND, idField()),
        EXTEND_IMAGE("image", "form.input.inputtype.extend.image.label", InputTypeCategory.EXTEND, idField()),
        BARCODE("barcode", "form.input.inputtype.extend.barcode.label", InputTypeCategory.EXTEND, varchar(255, N, Y, FormatType.FORMAT4DEFAULT)),
        EXTEND_PROJECT("project", "form.input.inputtype.extend.project.label", InputTypeCategory.EXTEND, idField()),
        EXTEND_EXCHANGETASK("exchangetask", "form.input.inputtype.extend.exchangetask.label", InputTypeCategory.EXTEND, fixed()),
        EXTEND_QUERYTASK("querytask", "form.input.inputtype.extend.querytask.label", InputTypeCategory.EXTEND, fixed()),
        BASE_MARK("mark", "form.input.inputtype.basic.mark.label", InputTypeCategory.BASE, fixed()),
        BASE_INNER_MARK("innermark", "form.input.inputtype.basic.innermark.label", InputTypeCategory.BASE, fixed()),
        BASE_SIGN_MARK("signmark", "form.input.inputtype.basic.signmark.label", InputTypeCategory.BASE, fixed()),
        RELATIONFORM("relationform", "form.input.inputtype.relation.relationform.label", InputTypeCategory.RELATION, idField()),
        RELATION("relation", "form.input.inputtype.relation.relation.label", InputTypeCategory.RELATION, textRel()),
        MAP_LOCATE("maplocate", "form.input.inputtype.map.maplocate.label", InputTypeCategory.MAP, longText()),
        MAP_PHOTO("mapphoto", "form.input.inputtype.map.mapphoto.label", InputTypeCategory.MAP, longText()),
        MAP_MARKED("mapmarked", "form.input.inputtype.map.mapmarked.label", InputTypeCategory.MAP, longText()),
        EXTEND_MEMBER("member", "form.input.inputtype.org.member.label", InputTypeCategory.ORG, idField()),
        EXTEND_MULTI_MEMBER("multimember", "form.input.inputtype.org.multimember.label", InputTypeCategory.ORG, multiOrg()),
        EXTEND_POST("post", "form.input.inputtype.org.post.label", InputTypeCategory.ORG, idField()),
        EXTEND_MULTI_POST("multipost", "form.input.inputtype.org.multipost.label", InputTypeCategory.ORG, multiOrg()),
        EXTEND_DEPARTMENT("department", "form.input.inputtype.org.department.label", InputTypeCategory.ORG, idField()),
        EXTEND_MULTI_DEPARTMENT("multidepartment", "form.input.inputtype.org.multidepartment.label", InputTypeCategory.ORG, multiOrg()),
        EXTEND_ACCOUNT("account", "form.input.inputtype.org.account.label", InputTypeCategory.ORG, idField()),
        EXTEND_MULTI_ACCOUNT("multiaccount", "form.input.inputtype.org.multiaccount.label", InputTypeCategory.ORG, multiOrg()),
        EXTEND_ACCOUNT_DEPARTMENT("accountdepartment", "form.input.inputtype.org.accountdepartment.label", InputTypeCategory.ORG, idField()),
        EXTEND_LEVEL("level", "form.input.inputtype.org.level.label", InputTypeCategory.ORG, idField()),
        EXTEND_MULTI_LEVEL("multilevel", "form.input.inputtype.org.multilevel.label", InputTypeCategory.ORG, multiOrg()),
        CUSTOM_PLAN("customplan", "form.input.extend.customplan.label", InputTypeCategory.CUSTOM, longText()),
        CUSTOM_CONTROL("customcontrol", "form.input.extend.customcontrol.label", InputTypeCategory.CUSTOM, longText());

        private final String key;
        private final String text;
        private final InputTypeCategory category;
        private final FieldRelationObj[] fieldRelationObjArray;

        FormFieldComEnum(String key, String text, InputTypeCategory category, FieldRelationObj[] fieldRelationObjArray) {
            this.key = key;
            this.text = text;
            this.category = category;
            this.fieldRelationObjArray = fieldRelationObjArray;
        }

        public String getKey() {
            return key;
        }

        /** 显示名（按当前语言） */
        public String getText() {
            return ResourceUtil.getString(text);
        }

        public InputTypeCategory getCategory() {
            return category;
        }

        public FieldRelationObj[] getFieldRelationObjArray() {
            return fieldRelationObjArray;
        }

        /** 控件可以使用的字段类型，第一个为默认类型 */
        public FieldType[] getFieldType() {
            FieldType[] types = new FieldType[fieldRelationObjArray.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = fieldRelationObjArray[i].getFieldType();
            }
            return types;
        }

        /** 区分大小写按 key 查找，找不到（包括 null）返回 null */
        public static FormFieldComEnum getEnumByKey(String key) {
            for (FormFieldComEnum e : values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        /** 按当前语言的显示名查找 */
        public static FormFieldComEnum getEnumByText(String text) {
            for (FormFieldComEnum e : values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }
    }
}
