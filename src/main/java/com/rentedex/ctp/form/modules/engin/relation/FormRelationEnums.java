/*
 * Holds the catalogs that say what a form relation field can point at and which attribute of that
 * target it shows, plus two static getRelationValue dispatchers that turn a target id into a
 * value. A dispatcher picks a catalog by comparing the numeric key of a ToRelationAttrType, then
 * resolves the attribute constant by its string key. Department, map and account-department
 * constants compute the value in their own getValue. Member and project constants are handed to
 * the formApi4Cap3 bean instead. Each attribute constant also carries a field type, an input
 * component type and, in some catalogs, a column length, and takes its label from a resource key
 * through ResourceUtil, so labels depend on the current locale. Org and form services are fetched
 * from AppContext on every call rather than held in fields.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;

public class FormRelationEnums {

    /**
     * Each code is two letters, each letter m or s, so the four master/slave pairings get four
     * distinct strings that callers compare exactly.
     */
    public static final String          MASTER_MASTER = "mm";
    public static final String          MASTER_SLAVE  = "ms";
    public static final String          SLAVE_MASTER  = "sm";
    public static final String          SLAVE_SLAVE   = "ss";

    //要关联到那种属性
    public enum ToRelationAttrType implements KeyEnum {
        /**
         * Keys are the ints stored for a relation and matched by getEnumByKey. The text is a raw
         * Chinese label that getEnumByText compares without any resource lookup.
         */
        data_relation_member(1, "数据关联-人员信息"),

        form_relation_field(2, "关联表单-字段"),

        data_relation_multiEnum(3, "数据关联-关联多级枚举"),

        data_relation_field(4, "数据关联-其他字段"),

        form_relation_flow(5, "关联表单-流程"),

        data_relation_dee(6, "数据关联-数据交换"),

        data_relation_department(7, "数据关联-部门信息"),

        data_relation_map(8, "数据关联-地图控件"),

        data_relation_project(9, "数据关联-关联项目"),

        data_relation_imageEnum(10, "数据关联-图片枚举"),

        /**
         * values() follows declaration order, not key order, so key 13 is visited before 12. Only
         * code that iterates values() sees this, since both lookups compare fields, not positions.
         */
        data_relation_account(13, "数据关联-单位信息"),

        data_relation_account_department(12, "数据关联-多单位多部门信息"),

        /**
         * Key 11 is the one stored for form-content relations. Keys must stay unique for a key
         * lookup to reach every constant.
         */
        form_relation_formContent(11, "关联表单-表单正文");

        /**
         * Set once in the constructor and never changed, so a constant's key is stable for the
         * life of the JVM.
         */
        private int    key;
        private String text;

        ToRelationAttrType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Implementing KeyEnum lets this enum be passed wherever shared code reads an enum by its
         * int key.
         */
        @Override
        public int getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static ToRelationAttrType getEnumByKey(int key) {
            // Linear scan over all thirteen constants. The first match is returned, and an unknown
            // key such as 0 or 14 yields null, so callers must check for null before using the
            // result.
            for (ToRelationAttrType e : ToRelationAttrType.values()) {
                if (e.getKey() == key) {
                    return e;
                }
            }
            return null;
        }

        //根据text获得枚举
        public static ToRelationAttrType getEnumByText(String text) {
            // Matches the stored Chinese text exactly, e.g. 数据关联-人员信息, never a translated label. A
            // null argument returns null because equals(null) is false.
            for (ToRelationAttrType e : ToRelationAttrType.values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }

    }

    //人员关联到的属性的值
    public enum ViewAttrValue {
        // 人员基本属性
        name("name", "姓名", "org.member_form.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),

        /**
         * Each constant carries its string key, which getEnumByKey matches against the view
         * attribute passed to getRelationValue. It also carries a fallback label, a resource key,
         * a field type from Enums.FieldType and an input component from FormFieldComEnum.
         */
        loginName("loginName", "登录名", "member.list.find.login", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        code("code", "人员编号", "org.member_form.code", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        account("account", "所属单位", "team.account", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey()),

        department("department", "所属部门", "member.list.find.depart", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),

        level("level", "职务级别", "member.list.find.level", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey()),

        post("post", "主岗名称", "form.relation.member.attr.mainpost.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey()),

        mobileTelephone("mobileTelephone", "手机号码", "member.mobile.phone", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        telephone("telephone", "办公电话", "member.move.phone.office", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        workPlace("workPlace", "工作地", "form.relation.member.attr.officeaddress.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        reporter("reporter", "汇报人", "form.relation.member.attr.reporter.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),

        // 人员扩展属性
        sex("sex", "性别", "org.memberext_form.base_fieldset.sexe", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.SELECT.getKey()),

        /**
         * Date attributes pair the TIMESTAMP field type with the EXTEND_DATE input; this and
         * workStartingDate are the only ones here that do.
         */
        birthday("birthday", "出生日期", "org.memberext_form.base_fieldset.birthday", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),

        email("email", "电子邮件", "org.member.emailaddress", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        communication("communication", "通信地址", "form.relation.member.attr.mainAdress.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        postcode("postcode", "邮政编码", "form.relation.member.attr.mailcode.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        address("address", "家庭住址", "form.relation.member.attr.homeaddress.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        remark("remark", "备注", "people.remarks", Enums.FieldType.LONGTEXT.getKey(), FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey()),

        //  人力资源相关，如果没有安装HR，此类字段不可用
        IDcard("IDcard", "身份证号", "org.memberext_form.base_fieldset.IDCard", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        /**
         * This constant is one of the seven, IDcard through birthplace, that canUse reports as
         * usable only when the hr plugin is present.
         */
        workStartingDate("workStartingDate", "入职时间", "form.realtion.member.arrt.entrytime.label", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),

        specialty("specialty", "专业", "form.relation.member.attr.specialty.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        edulevel("edulevel", "最高学历", "org.memberext_form.base_fieldset.edu_level", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.SELECT.getKey()),

        position("position", "政治面貌", "org.memberext_form.base_fieldset.political_position", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.SELECT.getKey()),

        marriage("marriage", "婚姻状况", "form.relation.member.attr.maritalstatus.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.SELECT.getKey()),

        birthplace("birthplace", "籍贯", "form.relation.member.attr.hometown.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        //表单字段
        flowName("flowName", "流程名称", "form.relation.member.attr.flowname.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        /**
         * The only constant in this catalog with the EXTEND_ATTACHMENT input type, though its
         * field type is VARCHAR.
         */
        formContent("formContent", "表单正文", "form.system.field.flowcontent.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());

        /**
         * Compared with equals in getEnumByKey, so matching is case-sensitive: loginname does not
         * find loginName.
         */
        private String key;

        private String text;

        private String i18n;

        private String fieldType;

        private String inputType;

        /**
         * Arguments come in the order key, text, resource key, field type, input type; the
         * department and project catalogs order theirs differently.
         */
        ViewAttrValue(String key, String text, String i18n, String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            // Every constant here has a non-blank resource key, so the label comes from
            // ResourceUtil in the current locale. The Chinese text is used only when the resource
            // key is blank.
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 是否能使用
         *
         * @return
         */
        public boolean canUse() {
            // Switches on the constant itself. The seven HR attributes depend on
            // AppContext.hasPlugin("hr") at call time, so the answer can change if plugins change.
            // Every other constant is always usable.
            switch (this) {
                case IDcard:
                case workStartingDate:
                case specialty:
                case edulevel:
                case position:
                case marriage:
                case birthplace:
                    return AppContext.hasPlugin("hr");
                default:
                    return true;
            }
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static ViewAttrValue getEnumByKey(String key) {
            // No constant has a null key, so a null argument yields null rather than throwing, as
            // does any unmatched key.
            for (ViewAttrValue e : ViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //根据text获得枚举
        public static ViewAttrValue getEnumByText(String text) {
            // Compares against getText(), the localized label, not the stored Chinese text.
            // Passing 姓名 finds name only when the resource bundle returns that same string for the
            // current locale.
            for (ViewAttrValue e : ViewAttrValue.values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<ViewAttrValue> getAllViewAttrValue() {
            // Builds a new mutable list on each call, in declaration order. HR-only constants are
            // included whatever canUse says, so callers wanting usable attributes must filter.
            List<ViewAttrValue> viewAttrValueList = new ArrayList<ViewAttrValue>();
            for (ViewAttrValue e : ViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }
    }

    //人员模式，选择方式的枚举值
    public enum ViewSelectType {
        /**
         * Both texts end with a space, and getEnumByText needs that space to match.
         */
        user(1, "用户选择 "),

        system(2, "系统选择 ");

        private int    key;

        private String text;

        private ViewSelectType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Keys 1 and 2 are what getEnumByKey matches; any other int gives null.
         */
        public int getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static ViewSelectType getEnumByKey(int key) {
            for (ViewSelectType e : ViewSelectType.values()) {
                if (e.getKey() == key) {
                    return e;
                }
            }
            return null;
        }

        //根据text获得枚举
        public static ViewSelectType getEnumByText(String text) {
            // Exact match including the trailing space: 用户选择 without the space returns null.
            for (ViewSelectType e : ViewSelectType.values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }
    }

    //视图类型：显示已关联流程，显示插入单据
    public enum ViewType {
        /**
         * Keys 1 and 2; text is returned as stored, with no resource lookup.
         */
        viewFlowForm(1, "显示已关联表单流程"),

        viewForm(2, "插入单据显示");

        private int    key;

        private String text;

        private ViewType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static ViewType getEnumByKey(int key) {
            // Linear scan; an unknown key gives null rather than a default view type.
            for (ViewType e : ViewType.values()) {
                if (e.getKey() == key) {
                    return e;
                }
            }
            return null;
        }

        //根据text获得枚举
        public static ViewType getEnumByText(String text) {
            for (ViewType e : ViewType.values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }
    }

    //部门关联到的属性的值
    public enum DepartmentViewAttrValue {
        /**
         * Multi-member attributes get length 4000 because getValue returns comma-joined member
         * ids, which grow with the member count. Codes and parent departments get 255, and numbers
         * get 20.
         */
        DepManager("depManager", "部门主管", "org.dept_form.deptLeader.label", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        DepLeader("depLeader", "部门分管领导", "form.relation.department.chargeleader.attr.label", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        /**
         * The key here is member, not depMember, so getEnumByKey must be given member; constant
         * names are never used for lookup.
         */
        DepMember("member", "部门成员", "org.dept.members", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        /**
         * DECIMAL because getValue returns an Integer member count, not an id list.
         */
        DepMemberCount("depMemberCount", "部门人数", "form.relation.department.departmembers.attr.label", Enums.FieldType.DECIMAL.getKey(), 20, FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        DepCode("depCode", "部门代码", "org.dept_form.code.label", Enums.FieldType.VARCHAR.getKey(), 255, FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        DepParent("depParent", "上级部门", "org.dept_form.superDepartment.label", Enums.FieldType.VARCHAR.getKey(), 255, FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),

        DepLevel("depLevel", "部门级次", "org.dept_form.dept.level.label", Enums.FieldType.DECIMAL.getKey(), 20, FormFieldComBean.FormFieldComEnum.TEXT.getKey());

        private String key;

        private String text;

        private String i18n;

        private String fieldType;

        private int    fieldLength;

        private String inputType;

        /**
         * Arguments come in the order key, text, resource key, field type, length, input type.
         * ProjectViewAttrValue puts the length before the field type, so copying a row between
         * catalogs needs reordering.
         */
        DepartmentViewAttrValue(String key, String text, String i18n, String fieldType, int fieldLength, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            // Resolves the label through ResourceUtil whenever the resource key is non-blank,
            // which holds for every constant here.
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public int getFieldLength() {
            return this.fieldLength;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static DepartmentViewAttrValue getEnumByKey(String key) {
            // Case-sensitive equals on the key; a null or unknown key returns null.
            for (DepartmentViewAttrValue e : DepartmentViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<DepartmentViewAttrValue> getAllViewAttrValue() {
            // A fresh list on each call, so callers may change it without affecting the enum.
            List<DepartmentViewAttrValue> viewAttrValueList = new ArrayList<DepartmentViewAttrValue>();
            for (DepartmentViewAttrValue e : DepartmentViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        /**
         * Looks the department up by id, then computes the value this constant names from org
         * data. Member lists become comma-joined ids, the parent becomes its id, and counts and
         * levels come back as numbers. A missing department returns null before any other lookup.
         */
        public Object getValue(Long departmentId, FormFieldBean fieldBean) throws Exception {
            Object value = null;
            // Fetched per call from AppContext rather than cached, so this works wherever the bean
            // context is ready.
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            V3xOrgDepartment department = orgManager.getDepartmentById(departmentId);
            // Stops before the role and member queries, so an unknown id costs one lookup and
            // yields null, not an empty string.
            if (department == null) {
                return null;
            }
            switch (this) {
                case DepManager:
                    // Members holding the department-manager role, joined by parseIdStr into an id
                    // list such as 101,202.
                    List<V3xOrgMember> managerList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepManager.name());
                    value = this.parseIdStr(managerList);
                    break;
                case DepLeader:
                    List<V3xOrgMember> leaderList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepLeader.name());
                    value = this.parseIdStr(leaderList);
                    break;
                case DepMember:
                    // Same member query as DepMemberCount, but returned as ids instead of a count.
                    List<V3xOrgMember> memberList = orgManager.getMembersByDepartment(departmentId, true);
                    value = this.parseIdStr(memberList);
                    break;
                case DepCode:
                    value = department.getCode();
                    break;
                case DepParent:
                    V3xOrgDepartment parentDepartment = orgManager.getParentDepartment(departmentId);
                    // A department with no parent yields null, not an empty string.
                    value = parentDepartment != null ? parentDepartment.getId() : null;
                    break;
                case DepMemberCount:
                    List<V3xOrgMember> members = orgManager.getMembersByDepartment(departmentId, true);
                    // A null member list counts as 0, so this case never returns null once the
                    // department exists.
                    value = members == null ? 0 : members.size();
                    break;
                case DepLevel:
                    // Returned as orgManager gives it, without conversion.
                    value = orgManager.getDeptLevel(departmentId);
                    break;
                default:
                    // Every constant has its own case, so this branch runs only for a constant
                    // added without one.
                    value = "";
                    break;
            }
            // Only String results are trimmed. The Integer count, the Long parent id and the level
            // pass through unchanged.
            if (value != null && value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }

        /**
         * Joins member ids with commas: ids 101 and 202 give 101,202. An empty list gives the
         * empty string, and a null list gives null.
         */
        private String parseIdStr(List<V3xOrgMember> orgMemberList) {
            String value = null;
            if (orgMemberList != null) {
                StringBuilder sb = new StringBuilder();
                for (V3xOrgMember member : orgMemberList) {
                    sb.append(member.getId() + ",");
                }
                // Each id is appended with a trailing comma, so the last comma is cut off:
                // 101,202, becomes 101,202.
                value = sb.toString().endsWith(",") ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
            }
            return value;
        }
    }

    //单位关联到的属性
    public enum AccountViewAttrValue {
        /**
         * With no constants, values() is empty, so getEnumByKey returns null for every key and
         * getAllViewAttrValue returns an empty list.
         */
        ;

        private String key;

        private String text;

        private String i18n;

        private String fieldType;

        private int    fieldLength;

        private String inputType;

        AccountViewAttrValue(String key, String text, String i18n, String fieldType, int fieldLength, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public int getFieldLength() {
            return this.fieldLength;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static AccountViewAttrValue getEnumByKey(String key) {
            // Scans values(); with the empty constant list the loop body never runs.
            for (AccountViewAttrValue e : AccountViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<AccountViewAttrValue> getAllViewAttrValue() {
            List<AccountViewAttrValue> viewAttrValueList = new ArrayList<AccountViewAttrValue>();
            for (AccountViewAttrValue e : AccountViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        /**
         * Returns null when no account has this id. Otherwise the switch result is returned,
         * trimmed if it is a String.
         */
        public Object getValue(Long accountId, FormFieldBean fieldBean) throws Exception {
            Object value = null;
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
            if (v3xOrgAccount == null) {
                return null;
            }
            switch (this) {
                default:
                    value = "";
                    break;
            }
            if (value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }

        /**
         * Same comma-joining as the department version: ids 7 and 8 give 7,8, and a null list
         * gives null.
         */
        private String parseIdStr(List<V3xOrgMember> orgMemberList) {
            String value = null;
            if (orgMemberList != null) {
                StringBuilder sb = new StringBuilder();
                for (V3xOrgMember member : orgMemberList) {
                    sb.append(member.getId() + ",");
                }
                value = sb.toString().endsWith(",") ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
            }
            return value;
        }
    }

    //单位部门关联到的属性
    public enum AccountDepartmentViewAttrValue {
        /**
         * No constants are declared, so getEnumByKey returns null for any key and getRelationValue
         * with the account-department type always returns null.
         */
        ;

        private String key;

        private String text;

        private String i18n;

        private String fieldType;

        private int    fieldLength;

        private String inputType;

        AccountDepartmentViewAttrValue(String key, String text, String i18n, String fieldType, int fieldLength, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public int getFieldLength() {
            return this.fieldLength;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static AccountDepartmentViewAttrValue getEnumByKey(String key) {
            for (AccountDepartmentViewAttrValue e : AccountDepartmentViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<AccountDepartmentViewAttrValue> getAllViewAttrValue() {
            List<AccountDepartmentViewAttrValue> viewAttrValueList = new ArrayList<AccountDepartmentViewAttrValue>();
            for (AccountDepartmentViewAttrValue e : AccountDepartmentViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        /**
         * The one id is looked up both as an account and as a department. A missing match leaves
         * that list empty instead of returning early.
         */
        public Object getValue(Long accountId, FormFieldBean fieldBean) throws Exception {
            Object value = null;
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            List<V3xOrgAccount> accounts = new ArrayList<>();
            List<V3xOrgDepartment> depts = new ArrayList<>();
            V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
            V3xOrgDepartment orgDepartment = orgManager.getDepartmentById(accountId);
            if (v3xOrgAccount != null) {
                accounts.add(v3xOrgAccount);
            }
            if (orgDepartment != null) {
                depts.add(orgDepartment);
            }
            switch (this) {
                default:
                    value = "";
                    break;
            }
            if (value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }

        /**
         * Accepts a comma list of ids, each either tagged as type|id or bare. Tagged ids are
         * resolved by their tag, and bare ids are used only when no tagged id resolves.
         */
        public Object getValue(String accountIdStr, FormFieldBean fieldBean) throws Exception {
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            Object value = null;
            // Example: Account|123,Department|456,789 splits into three tokens, giving account
            // 123, department 456 and bare id 789.
            String[] ids = accountIdStr.split(",");
            List<Long> accountIds = new ArrayList<>();
            List<Long> deptIds = new ArrayList<>();
            List<Long> teamIds = new ArrayList<>();
            List<Long> allIds = new ArrayList<>();
            List<V3xOrgAccount> accounts = new ArrayList<>();
            List<V3xOrgDepartment> depts = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                String idStr = ids[i];
                // Checked in the order Account, Department, OrgTeam, so a token containing more
                // than one of these words takes the first branch.
                if (idStr.indexOf("Account") > -1) {
                    // The part after the first pipe must parse as a long. A tagged token without a
                    // pipe throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    accountIds.add(Long.valueOf(idStr.split("\\|")[1]));
                } else if (idStr.indexOf("Department") > -1) {
                    deptIds.add(Long.valueOf(idStr.split("\\|")[1]));
                } else if (idStr.indexOf("OrgTeam") > -1) {
                    teamIds.add(Long.valueOf(idStr.split("\\|")[1]));
                } else if (Strings.isNotEmpty(idStr)) {
                    allIds.add(Long.valueOf(idStr));
                }
            }
            for (Long l : teamIds) {
                //TODO 先不处理
            }
            // Ids with no matching account are dropped without error.
            for (Long accountId : accountIds) {
                V3xOrgAccount orgAccount = orgManager.getAccountById(accountId);
                if (orgAccount != null) {
                    accounts.add(orgAccount);
                }
            }
            for (Long deptId : deptIds) {
                V3xOrgDepartment orgDepartment = orgManager.getDepartmentById(deptId);
                if (orgDepartment != null) {
                    depts.add(orgDepartment);
                }
            }
            // Also reached when tagged ids were given but none matched an existing account or
            // department, so bare ids then serve as the fallback.
            if (CollectionUtils.isEmpty(accounts) && CollectionUtils.isEmpty(depts)) {
                //如果单位与部门为空，则按未标明类型的id分别查找单位和部门
                if (CollectionUtils.isEmpty(allIds)) {
                    return null;
                }
                // Each bare id is tried as both an account and a department, so one id can fill
                // both lists.
                for (Long id : allIds) {
                    V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(id);
                    V3xOrgDepartment orgDepartment = orgManager.getDepartmentById(id);
                    if (v3xOrgAccount != null) {
                        accounts.add(v3xOrgAccount);
                    }
                    if (orgDepartment != null) {
                        depts.add(orgDepartment);
                    }
                }
            }
            switch (this) {
                default:
                    value = "";
                    break;
            }
            if (value != null && value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }

        /**
         * Turns ids 5, 6 into 5,6; an empty list gives the empty string.
         */
        private String parseIdStr(List<V3xOrgMember> orgMemberList) {
            String value = null;
            if (orgMemberList != null) {
                StringBuilder sb = new StringBuilder();
                for (V3xOrgMember member : orgMemberList) {
                    sb.append(member.getId() + ",");
                }
                value = sb.toString().endsWith(",") ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
            }
            return value;
        }
    }

    //项目 关联到的属性
    public enum ProjectViewAttrValue {
        /**
         * Lengths: 120 for the number, 255 for type and status, 4000 for the member-id lists, 20
         * for the decimal progress and 8 for the dates.
         */
        project_number("project_number", "项目编号", "form.relation.project.attr.projectnumber.label", 120, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        project_type("project_type", "项目类型", "form.relation.project.attr.projecttype.label", 255, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        project_manager("project_manager", "项目负责人", "form.relation.project.attr.projectmanager.label", 4000, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        project_leader("project_leader", "项目领导", "form.relation.project.attr.projectleader.label", 4000, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        project_member("project_member", "项目成员", "form.relation.project.attr.projectmember.label", 4000, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        project_assistant("project_assistant", "项目助理", "form.relation.project.attr.projectassistant.label", 4000, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),

        project_status("project_status", "项目状态", "form.relation.project.attr.projectstatus.label", 255, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        project_progress("project_progress", "项目进度", "form.relation.project.attr.projectprogress.label", 20, Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        project_start_date("project_start_date", "项目开始日期", "form.relation.project.attr.projectstartdate.label", 8, Enums.FieldType.TIMESTAMP.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),

        project_end_date("project_end_date", "项目结束日期", "form.relation.project.attr.projectenddatte.label", 8, Enums.FieldType.TIMESTAMP.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());

        private String key;

        private String text;

        private String i18n;

        private int    fieldLength;

        private String fieldType;

        private String inputType;

        /**
         * Here the length precedes the field type, unlike the department catalog, where the field
         * type comes first.
         */
        ProjectViewAttrValue(String key, String text, String i18n, int fieldLength, String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldLength = fieldLength;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * The label comes from the resource key when it is present, which is so for every constant
         * here.
         */
        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        public int getFieldLength() {
            return this.fieldLength;
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static ProjectViewAttrValue getEnumByKey(String key) {
            // A null or unknown key returns null, and getRelationValue then returns null for the
            // project type.
            for (ProjectViewAttrValue e : ProjectViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<ProjectViewAttrValue> getAllViewAttrValue() {
            // A new list on each call, in declaration order.
            List<ProjectViewAttrValue> viewAttrValueList = new ArrayList<ProjectViewAttrValue>();
            for (ProjectViewAttrValue e : ProjectViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }
    }

    //地图关联到的属性
    public enum MapViewAttrValue {
        /**
         * Full date and time; gps_date_timestamp below gives only the date, despite the names.
         */
        gps_date_datetime("gps_date_datetime", "日期时间", "form.base.fieldtype.timestamp.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_date_timestamp("gps_date_timestamp", "日期", "form.input.datetime.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        /**
         * Week, year, month, day and hour are DECIMAL because getValue returns numbers for them.
         */
        gps_date_week("gps_date_week", "星期", "form.base.field.realtion.map.week.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_date_year("gps_date_year", "年", "form.base.field.realtion.map.year.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_date_month("gps_date_month", "月", "form.base.field.realtion.map.month.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_date_day("gps_date_day", "日", "form.base.field.realtion.map.day.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_date_hour("gps_date_hour", "时", "form.base.field.realtion.map.hour.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_name("gps_name", "名称", "form.trigger.triggerSet.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_coordinates("gps_coordinates", "经纬度", "form.base.field.realtion.map.coordinates.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_address("gps_address", "地址", "form.base.field.realtion.map.address.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_country("gps_country", "国", "form.base.field.realtion.map.country.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_province("gps_province", "省", "form.base.field.realtion.map.province.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_city("gps_city", "市", "form.base.field.realtion.map.city.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_town("gps_town", "区(县)", "form.base.field.realtion.map.area.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),

        gps_street("gps_street", "街道", "form.base.field.realtion.map.street.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey());

        private String key;

        private String text;

        private String i18n;

        private String fieldType;

        private String inputType;

        MapViewAttrValue(String key, String text, String i18n, String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        /**
         * Exposes the resource key that getText resolves.
         */
        public String getI18n() {
            return i18n;
        }

        /**
         * Enum constants are shared singletons, so this changes the label for every caller in the
         * JVM, not just the current one.
         */
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public String getInputType() {
            return this.inputType;
        }

        /**
         * 根据Key获得枚举
         *
         * @param key
         * @return
         */
        public static MapViewAttrValue getEnumByKey(String key) {
            // Case-sensitive match on the gps_ key; an unknown key returns null.
            for (MapViewAttrValue e : MapViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        //获取显示字段
        public static List<MapViewAttrValue> getAllViewAttrValue() {
            List<MapViewAttrValue> viewAttrValueList = new ArrayList<MapViewAttrValue>();
            for (MapViewAttrValue e : MapViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        //通过不同的属性获取值
        public Object getValue(Long id, FormFieldBean fieldBean) throws Exception {
            // Loads the attendance record for the id, then derives this constant's value from its
            // creation time or its location fields. With no record, every case yields the empty
            // string, except that gps_name also returns the empty string only in that case.
            Object value = null;
            // The bean supplies both the attendance record and, for gps_name, the form definition.
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
            AttendanceListItem attendanceItem = null;
            //获取考勤对象
            if (!StringUtil.checkNull(String.valueOf(id))) {
                attendanceItem = formApi4Cap3.getAttendanceInfoById(id);
            }
            Date createDate = null;
            // createDate stays null when the record is missing, which sends every date case to the
            // empty string.
            if (attendanceItem != null) {
                //获取考勤创建时间
                createDate = attendanceItem.getCreateDate();
            }
            switch (this) {
                case gps_date_datetime://日期时间
                    if (createDate != null) {
                        // Example: a record created at 2 pm on a given day formats as that date
                        // followed by 14:00:00 in the yyyy-MM-dd HH:mm:ss pattern.
                        value = Datetimes.formatNoTimeZone(createDate, "yyyy-MM-dd HH:mm:ss");
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_timestamp://日期
                    if (createDate != null) {
                        value = Datetimes.formatNoTimeZone(createDate, "yyyy-MM-dd");
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_week://星期
                    if (createDate != null) {
                        // Calendar numbers Sunday 1 through Saturday 7, and this remaps to Monday
                        // 1 through Sunday 7. A Wednesday has DAY_OF_WEEK 4 and yields 3, and a
                        // Sunday yields 7.
                        GregorianCalendar calendar = new GregorianCalendar(Locale.getDefault());
                        calendar.setTime(createDate);
                        if (2 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 1;
                        } else if (3 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 2;
                        } else if (4 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 3;
                        } else if (5 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 4;
                        } else if (6 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 5;
                        } else if (7 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 6;
                        } else if (1 == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 7;
                        }
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_year://年
                    if (createDate != null) {
                        // Year, month and day come from DateUtil, which does the calendar work for
                        // these three cases.
                        value = DateUtil.getYear(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_month://月
                    if (createDate != null) {
                        value = DateUtil.getMonth(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_day://日
                    if (createDate != null) {
                        value = DateUtil.getDay(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_hour://时
                    if (createDate != null) {
                        // Uses a Calendar in the default time zone, so a record created at 14:05
                        // gives 14, on a 0 to 23 range.
                        Calendar c = Calendar.getInstance();
                        c.setTime(createDate);
                        value = c.get(Calendar.HOUR_OF_DAY);
                    } else {
                        value = "";
                    }
                    break;
                case gps_name://名称
                    // Unlike the other cases, this reads the relation's configured target field
                    // from the form definition, not from the attendance record.
                    if (attendanceItem != null) {
                        //获取关联表单Id
                        FormTableBean ftb = fieldBean.findFormTableBean();
                        //获取关联设置属性
                        FormRelation fr = fieldBean.getFormRelation();
                        // Goes from the field to its table, then to the owning form, then to the
                        // field named by the relation's target attribute. Its display value is
                        // used, or the empty string if no such field exists.
                        FormFieldBean relationField = formApi4Cap3.getForm(ftb.getFormId()).getFieldBeanByName(fr.getToRelationAttr());
                        value = relationField == null ? "" : relationField.getDisplay();
                    } else {
                        value = "";
                    }
                    break;
                case gps_coordinates://经纬度
                    // Longitude comes first: a record at longitude 116.4 and latitude 39.9 gives
                    // 116.4,39.9.
                    value = attendanceItem == null ? "" : attendanceItem.getLbsLongitude() + "," + attendanceItem.getLbsLatitude();
                    break;
                case gps_address://地址
                    // Address parts are returned as the record holds them and are not trimmed,
                    // unlike the department values.
                    value = attendanceItem == null ? "" : attendanceItem.getLbsAddr();
                    break;
                case gps_country://国
                    value = attendanceItem == null ? "" : attendanceItem.getLbsCountry();
                    break;
                case gps_province://省
                    value = attendanceItem == null ? "" : attendanceItem.getLbsProvince();
                    break;
                case gps_city://市
                    value = attendanceItem == null ? "" : attendanceItem.getLbsCity();
                    break;
                case gps_town://区(县)
                    value = attendanceItem == null ? "" : attendanceItem.getLbsTown();
                    break;
                case gps_street://街道
                    value = attendanceItem == null ? "" : attendanceItem.getLbsStreet();
                    break;
                default:
                    // Every constant has a case, so this runs only for a constant added without
                    // one.
                    value = "";
                    break;
            }
            // The type varies by case: Integer for week and hour, Strings for text, and the empty
            // string when data is missing. Callers must handle both.
            return value;
        }
    }

    public enum RelationAuthSourceType {//来源于 0来源于协同已发列表表单授权  1来源于表单模板设置表单授权
        /**
         * Keys 0 and 1 are the stored source codes; no lookup method is defined, so callers
         * compare keys themselves.
         */
        sourceSendCol(0, "来源于协同已发列表表单授权"), sourceTemplateSet(1, "来源于表单模板设置表单授权");

        private RelationAuthSourceType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Declared after the constructor, which Java allows; both fields are still assigned before
         * use.
         */
        private int    key;

        private String text;

        public int getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * 获取表单关联数据
     *
     * @param viewAttr
     * @param toRelationAttrType
     * @param ids
     * @param fieldBean
     * @return
     * @throws Exception
     */
    public static Object getRelationValue(String viewAttr, FormRelationEnums.ToRelationAttrType toRelationAttrType, String ids, FormFieldBean fieldBean) throws Exception {
        // A null type, id string or field bean returns null without any lookup.
        if (toRelationAttrType == null || ids == null || fieldBean == null) {
            return null;
        }
        Object returnValue = null;
        // Only the account-department type is handled here, and the raw id string is passed on
        // whole for getValue to split. Any other type returns null.
        if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_account_department.getKey()) {//单位部门
            // An unknown view attribute leaves returnValue null.
            FormRelationEnums.AccountDepartmentViewAttrValue v = FormRelationEnums.AccountDepartmentViewAttrValue.getEnumByKey(viewAttr);
            if (v != null) {
                returnValue = v.getValue(ids, fieldBean);
            }
        }
        return returnValue;
    }

    public static Object getRelationValue(String viewAttr, FormRelationEnums.ToRelationAttrType toRelationAttrType, Long id, FormFieldBean fieldBean) throws Exception {
        // Same null guard as the string overload, but for a single numeric id.
        if (toRelationAttrType == null || id == null || fieldBean == null) {
            return null;
        }
        Object returnValue = null;
        // Types are matched by numeric key, not by identity. data_relation_account and
        // form_relation_formContent have no branch here, so both return null. So do the field,
        // flow, multi-level enum, data exchange and image enum types.
        if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_member.getKey()) {//人员
            // Member values are not computed here. The matched constant goes to
            // formApi4Cap3.getMemberInfoValue along with the id and field.
            FormRelationEnums.ViewAttrValue e = FormRelationEnums.ViewAttrValue.getEnumByKey(viewAttr);
            if (null != e) {
                FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
                returnValue = formApi4Cap3.getMemberInfoValue(id, fieldBean, e);
            }
        } else if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_department.getKey()) {//部门
            // Department values are computed in the constant's own getValue from orgManager data.
            FormRelationEnums.DepartmentViewAttrValue e = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
            if (null != e) {
                returnValue = e.getValue(id, fieldBean);
            }
        } else if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_map.getKey()) {//地图
            // The id is taken as an attendance record id, and the constant derives the time or
            // location value from it.
            FormRelationEnums.MapViewAttrValue e = FormRelationEnums.MapViewAttrValue.getEnumByKey(viewAttr);
            if (null != e) {
                returnValue = e.getValue(id, fieldBean);
            }
        } else if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_project.getKey()) {//项目
            // Like members, project values are delegated to formApi4Cap3, which is given the id
            // and the constant but not the field bean.
            FormRelationEnums.ProjectViewAttrValue e = FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
            if (e != null) {
                FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
                returnValue = formApi4Cap3.getProjectInfoValue(id, e);
            }
        }
        // Null when the type has no branch or the view attribute matches no constant in the chosen
        // catalog.
        return returnValue;
    }
}
