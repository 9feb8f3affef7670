package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.util.Enums.BooleanType;
import com.rentedex.ctp.form.util.Enums.FieldAccessType;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.Enums.FormatType;
import com.rentedex.ctp.form.util.Enums.InputTypeCategory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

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
        PREPAREWRITE("externalwrite-ahead", "form.input.inputtype.basic.preparewrite.label", InputTypeCategory.BASE, textRel()),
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
        /** 显示名；外部写入字段显示其格式对应的控件名 */
        public String getText(FormFieldBean field) {
            if ((this == OUTWRITE || this == PREPAREWRITE) && field != null && field.getOutwriteFieldInputType() != this) {
                return getText() + "-" + field.getOutwriteFieldInputType().getText();
            }
            return getText();
        }

        /** 能否作为关联的目标字段：附件、图片、地图、流程意见等不能 */
        public BooleanType getCanRelation() {
            switch (this) {
                case EXTEND_ATTACHMENT: case EXTEND_IMAGE: case EXTEND_DOCUMENT: case MAP_LOCATE: case MAP_PHOTO: case MAP_MARKED:
                case FLOWDEALOPITION: case EDOCFLOWDEALOPITION: case HANDWRITE: case LABLE: case LINE_NUMBER: case CUSTOM_CONTROL:
                case CUSTOM_PLAN: case BASE_MARK: case BASE_INNER_MARK: case BASE_SIGN_MARK:
                    return N;
                default:
                    return Y;
            }
        }

        /** 需要插件的控件：插件未启用时不可用 */
        private String getPlugin() {
            switch (this) {
                case EXTEND_MULTI_MEMBER: case EXTEND_MULTI_POST: case EXTEND_MULTI_DEPARTMENT:
                case EXTEND_MULTI_ACCOUNT: case EXTEND_MULTI_LEVEL:
                    return "formAdvanced";
                case MAP_LOCATE: case MAP_PHOTO: case MAP_MARKED:
                    return "lbs";
                case EXTEND_PROJECT:
                    return "project";
                case EXTEND_EXCHANGETASK: case EXTEND_QUERYTASK:
                    return "dee";
                default:
                    return isEdocOnly() ? "edoc" : null;
            }
        }

        /** 公文单专用的控件 */
        private boolean isEdocOnly() {
            return this == BASE_MARK || this == BASE_INNER_MARK || this == BASE_SIGN_MARK
                    || this == EDOCFLOWDEALOPITION || this == EXTEND_ACCOUNT_DEPARTMENT;
        }

        /** 控件所需插件已启用 */
        public boolean canUse() {
            String plugin = getPlugin();
            return plugin == null || AppContext.hasPlugin(plugin);
        }

        /** 控件可用于此类表单：流程表单没有外部写入控件 */
        public boolean canUse(FormType formType) {
            if (formType == FormType.processesForm && (this == OUTWRITE || this == PREPAREWRITE)) {
                return false;
            }
            return canUse() && (!isEdocOnly() || (formType != null && formType.getKey() > FormType.planForm.getKey()));
        }

        /** 与外部插件交互的控件（由外部应用或公文写入） */
        public boolean getCanExtend() {
            return this == OUTWRITE || this == PREPAREWRITE || isEdocOnly();
        }

        public boolean isOrg() {
            return category == InputTypeCategory.ORG && this != EXTEND_ACCOUNT_DEPARTMENT;
        }

        public boolean isMultiOrg() {
            return isOrg() && key.startsWith("multi");
        }

        public boolean isSingleOrg() {
            return isOrg() && !key.startsWith("multi");
        }

        public boolean isLbs() {
            return category == InputTypeCategory.MAP;
        }

        /**
         * 表单类型可用的控件，按枚举顺序。表单类型大于 4 的是公文单，另有公文专用控件。
         */
        public static List<FormFieldComEnum> getAllInputType(int formType) {
            List<FormFieldComEnum> result = new ArrayList<FormFieldComEnum>();
            boolean govDoc = formType > FormType.planForm.getKey();
            for (FormFieldComEnum e : values()) {
                if (e == CUSTOM_CONTROL || !e.canUse() || (e.isEdocOnly() && !govDoc)) {
                    continue;
                }
                result.add(e);
            }
            return result;
        }

        /**
         * 多选组织字段能存的最多 id 个数：每个 id 最多 19 位加一个逗号；长文本不限。
         */
        public static int getMaxOrgSize(FormFieldBean field) {
            String length = field.getFieldLength();
            if (FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getFieldType()) || length == null || "".equals(length.trim())
                    || Integer.parseInt(length.trim()) <= 0) {
                return Integer.MAX_VALUE;
            }
            return Math.max(1, (Integer.parseInt(length.trim()) + 1) / 20);
        }

        /**
         * 附件字段的值：子引用为 subReference 的附件列表的 JSON，没有时为空串。
         */
        public static String getJsonAttStr(List<Attachment> atts, Long subReference) {
            List<Attachment> list = new ArrayList<Attachment>();
            if (atts != null) {
                for (Attachment att : atts) {
                    if (att != null && subReference != null && subReference.equals(att.getSubReference())) {
                        list.add(att);
                    }
                }
            }
            return list.isEmpty() ? "" : JSONUtil.toJSONString(list);
        }

        /**
         * 枚举项的下拉选项：value 为枚举项 id，val4cal 为计算用的枚举值，显示名按国际化设置取。
         * selectFirst 为 true 时第一项为选中项。
         */
        public static String getMultRelationHtmlStr(List<CtpEnumItem> items, boolean selectFirst) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (CtpEnumItem item : items) {
                if (item == null) {
                    continue;
                }
                String show = item.getShowvalue() == null ? "" : item.getShowvalue();
                if (item.getI18n() != null && item.getI18n().intValue() == 1) {
                    show = ResourceUtil.getString(show);
                }
                String value = item.getId() == null ? "" : String.valueOf(item.getId());
                sb.append("<option val4cal=\"").append(StringEscapeUtils.escapeHtml(item.getEnumvalue() == null ? "" : item.getEnumvalue()))
                        .append("\" value=\"").append(value).append("\" title=\"").append(StringEscapeUtils.escapeHtml(show)).append("\"");
                if (selectFirst && first) {
                    sb.append(" selected");
                }
                sb.append(">").append(StringEscapeUtils.escapeHtml(show)).append("</option>");
                first = false;
            }
            return sb.toString();
        }

        /**
         * 表单内容中一个字段的 HTML：隐藏权限显示 ***，浏览权限显示值，编辑/追加权限给出输入框。
         * 值取自数据行中同名字段，显示值由字段定义换算。
         */
        public static String getHTML(FormBean form, FormFieldBean field, FormAuthViewFieldBean auth, FormDataBean data) throws BusinessException {
            Object value = data == null ? null : data.getFieldValue(field.getName());
            return getHTML(field, auth == null ? FieldAccessType.browse : FieldAccessType.getEnumByKey(auth.getAccess()), value);
        }

        /** 给定值与权限的字段 HTML（业务配置中也按字段权限输出） */
        public static String getHTML(FormBean form, FormFieldBean field, FormAuthViewFieldBean auth, Object value, boolean bizModel) throws BusinessException {
            return getHTML(field, auth == null ? FieldAccessType.browse : FieldAccessType.getEnumByKey(auth.getAccess()), value);
        }

        /** 给定值的字段 HTML（编辑权限） */
        public static String getHTML(FormBean form, FormFieldBean field, Object value) throws BusinessException {
            return getHTML(field, FieldAccessType.edit, value);
        }

        private static String getHTML(FormFieldBean field, FieldAccessType access, Object value) throws BusinessException {
            String name = field.getName();
            StringBuilder sb = new StringBuilder();
            if (access == FieldAccessType.hide) {
                sb.append("<span id=\"").append(name).append("_span\" class=\"hide_class\">***</span>");
                return sb.toString();
            }
            Object display = value == null ? "" : field.getDisplayValue(value)[1];
            String text = StringEscapeUtils.escapeHtml(display == null ? "" : String.valueOf(display));
            if (FieldAccessType.isAddOrEditAccess(access)) {
                String dbValue = value == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(value));
                sb.append("<span id=\"").append(name).append("_span\" class=\"edit_class\">");
                if (field.getInputTypeEnum() == TEXTAREA) {
                    sb.append("<textarea id=\"").append(name).append("\" name=\"").append(name).append("\">").append(dbValue).append("</textarea>");
                } else {
                    sb.append("<input type=\"text\" id=\"").append(name).append("\" name=\"").append(name).append("\" value=\"").append(dbValue)
                            .append("\" inputType=\"").append(field.getInputType()).append("\" fieldType=\"").append(field.getFieldType()).append("\"/>");
                }
                sb.append("</span>");
            } else {
                sb.append("<span id=\"").append(name).append("_span\" class=\"browse_class\">").append(text).append("</span>");
            }
            return sb.toString();
        }
    }
}
