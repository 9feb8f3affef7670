/*
 * Holds the lookup tables that link a form field to data outside the form and fetch that data.
 * Member, department, attendance-location and project attributes each form an enum whose constants
 * carry a key, a label, a resource key, a storage field type and an input type. Each of these
 * enums also has a getValue method that loads the source record through a Spring bean from
 * AppContext and turns it into a value for the field. getRelationValue at the bottom is the entry
 * point: it picks the attribute enum from a ToRelationAttrType, finds the constant by its string
 * key, and calls that constant's getValue. The smaller enums are plain key-and-text code lists
 * used when a relation is configured.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.hr.domain.ContactInfo;
import com.rentedex.v3x.hr.domain.StaffInfo;
import com.rentedex.v3x.hr.manager.StaffInfoManager;
import com.rentedex.v3x.project.domain.ProjectMember;
import com.rentedex.v3x.project.domain.ProjectSummary;
import com.rentedex.v3x.project.manager.ProjectManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FormRelationEnums {
    /**
     * Code list for how a related form is shown, keyed by int (1 or 2) with a fixed label.
     */
    public static enum ViewType {
        viewFlowForm(1, "显示已关联表单流程"),
        viewForm(2, "插入单据显示");
        private int    key;
        private String text;
        private ViewType(int key, String text) {
            this.key = key;
            this.text = text;
        }
        public int getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
        /**
         * Linear search over the constants by int key. An unknown key returns null, so callers
         * must check the result.
         */
        public static ViewType getEnumByKey(int key){
            for(ViewType e : ViewType.values()){
                if(e.getKey() == key){
                    return e;
                }
            }
            return null;
        }
        /**
         * Exact, case-sensitive match on the fixed label, with null when nothing matches. A null
         * argument throws when equals is called on it.
         */
        public static ViewType getEnumByText(String text){
            for(ViewType e : ViewType.values()){
                if(e.getText().equals(text)){
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Code list for whether a related record is chosen by the user (1) or by the system (2).
     */
    public static enum ViewSelectType {
        /**
         * Both labels end with a trailing space, so getEnumByText matches only if the caller
         * passes that space too.
         */
        user(1, "用户选择 "),
        system(2, "系统选择 ");
        private int    key;
        private String text;
        private ViewSelectType(int key, String text) {
            this.key = key;
            this.text = text;
        }
        public int getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
        /**
         * Linear search by int key. An unknown key gives null.
         */
        public static ViewSelectType getEnumByKey(int key){
            for(ViewSelectType e : ViewSelectType.values()){
                if(e.getKey() == key){
                    return e;
                }
            }
            return null;
        }
        /**
         * Compares against the labels exactly as stored, trailing space included.
         */
        public static ViewSelectType getEnumByText(String text){
            for(ViewSelectType e : ViewSelectType.values()){
                if(e.getText().equals(text)){
                    return e;
                }
            }
            return null;
        }
    }
    
    /**
     * Each constant is one attribute of an organization member that a form field can be linked to.
     * The constructor arguments are the lookup key, a fallback label, a resource key for the
     * label, the storage field type and the input control type. getValue reads the matching
     * attribute for one member id.
     */
    public static enum ViewAttrValue {
        name("name", "姓名", "org.member_form.name.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),
        code("code", "人员编号", "org.member_form.code",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        account("account", "所属单位", "team.account",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey()),
        department("department", "所属部门", "member.list.find.depart",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),
        level("level", "职务级别", "member.list.find.level", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey()),
        post("post", "主岗名称", "form.relation.member.attr.mainpost.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey()),
        mobileTelephone("mobileTelephone", "手机号码", "member.mobile.phone",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        telephone("telephone", "办公电话", "member.move.phone.office", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        sex("sex", "性别", "org.memberext_form.base_fieldset.sexe",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.SELECT.getKey()),
        birthday("birthday", "出生日期", "org.memberext_form.base_fieldset.birthday",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),
        email("email", "电子邮件", "org.member.emailaddress", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        communication("communication", "通信地址", "form.relation.member.attr.mainAdress.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        postcode("postcode", "邮政编码", "form.relation.member.attr.mailcode.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        address("address", "家庭住址", "form.relation.member.attr.homeaddress.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        remark("remark", "备注", "people.remarks",Enums.FieldType.LONGTEXT.getKey(), FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey()),
        IDcard("IDcard", "身份证号", "org.memberext_form.base_fieldset.IDCard", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        workStartingDate("workStartingDate", "入职时间", "form.realtion.member.arrt.entrytime.label",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),
        specialty("specialty", "专业", "form.relation.member.attr.specialty.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        edulevel("edulevel", "最高学历", "org.memberext_form.base_fieldset.edu_level",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.SELECT.getKey()),
        position("position", "政治面貌", "org.memberext_form.base_fieldset.political_position",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.SELECT.getKey()),
        marriage("marriage", "婚姻状况", "form.relation.member.attr.maritalstatus.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.SELECT.getKey()),
        birthplace("birthplace", "籍贯", "form.relation.member.attr.hometown.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        /**
         * flowName has no case of its own in getValue, so it falls to the default branch and
         * always yields an empty string.
         */
        flowName("flowName", "流程名称", "form.relation.member.attr.flowname.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey());
        /**
         * Lookup key used by getEnumByKey and passed in as viewAttr by getRelationValue.
         */
        private String key;
        private String text;
        /**
         * Resource key for the label. When it is non-blank, getText returns the localized string
         * and the text field is ignored.
         */
        private String i18n;
        /**
         * fieldType and inputType are the key strings of Enums.FieldType and
         * FormFieldComBean.FormFieldComEnum, fixed when the constant is built.
         */
        private String fieldType;
        private String inputType;
        private ViewAttrValue(String key, String text, String i18n,String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }
        public String getKey() {
            return key;
        }
        /**
         * Every constant here has a non-blank resource key, so this returns the localized label
         * through ResourceUtil, and the Chinese text is only a fallback.
         */
        public String getText() {
        	return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
        }
        public String getFieldType() {
            return fieldType;
        }
        public String getInputType() {
            return inputType;
        }

        /**
         * Linear search by string key, null if none matches. getRelationValue calls getValue on
         * the result directly.
         */
        public static ViewAttrValue getEnumByKey(String key){
            for(ViewAttrValue e : ViewAttrValue.values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
        /**
         * Compares with getText, which is the localized label, so a match depends on the current
         * locale's resource strings and not on the fixed Chinese text.
         */
        public static ViewAttrValue getEnumByText(String text){
            for(ViewAttrValue e : ViewAttrValue.values()){
                if(e.getText().equals(text)){
                    return e;
                }
            }
            return null;
        }
        
        /**
         * Builds a new, modifiable list in declaration order on every call, so callers may change
         * it without touching the enum.
         */
        public static List<ViewAttrValue> getAllViewAttrValue(){
            List<ViewAttrValue> viewAttrValueList = new ArrayList<ViewAttrValue>();
            for(ViewAttrValue e : ViewAttrValue.values()){
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }
        
        /**
         * Turns a raw stored value, such as a gender code or an education value, into the id of
         * the enum item in the field's enum whose enumvalue equals it as a string. For example, if
         * the field's enum has items with enumvalue "1" and "2" and the value is 1, the id of the
         * "1" item is returned.
         */
        private Long  getEnumIdByValue(Object value, FormFieldBean fieldBean) throws BusinessException {
            // 0L is the result when no item matches, so a value missing from the field's enum
            // becomes 0 and not null.
            Long retVal = 0L;
            EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
            // Reads the items of the enum configured on the form field, so the field bean must
            // have an enum id set.
            List<CtpEnumItem> enums = enumManager.getEmumItemByEmumId(fieldBean.getEnumId());
            for (CtpEnumItem enumItem : enums) {
                // String.valueOf lets numbers and strings both compare with the item's text value.
                // The first match wins.
                if (String.valueOf(value).equals(enumItem.getEnumvalue())) {
                    retVal = enumItem.getId();
                    break;
                }
            }
            return retVal;
        }
        
        /**
         * Seven attributes come from the HR staff record: ID card, work start date, specialty,
         * education, political status, marriage and birthplace. They are available only when the
         * "hr" plugin is present. All other attributes are always available.
         */
        public boolean canUse(){
        	switch(this){
				case IDcard:case workStartingDate: case specialty:
				case edulevel: case position: case marriage:
				case birthplace:
					return AppContext.hasPlugin("hr");
			}
        	return true;
        }
        
        /**
         * Loads the member and, when the staff-info bean exists, the member's staff record. It
         * then picks one attribute according to this constant. Organization attributes come back
         * as ids or raw values, and select-type attributes as enum item ids.
         */
        public Object getValue(Long memberId,FormFieldBean fieldBean) throws Exception {
            Object value = null;
            OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
            StaffInfoManager staffInfoManager = (StaffInfoManager)AppContext.getBean("staffInfoManager");
            
            V3xOrgMember member = orgManager.getMemberById(memberId);
            // An unknown member id yields null for every attribute, before any staff data is read.
            if(member == null){
                return null;
            }
            
            // info stays null when the staff-info bean is absent or holds no record. The HR-backed
            // cases below then fall back to an empty string, or to null for the work start date.
            StaffInfo info = null;
            if(staffInfoManager!=null){
            	info = staffInfoManager.getStaffInfoById(memberId);
            }
            
            switch(this){
                // The name attribute returns the member id, not the name text, because the field
                // uses the member picker input and stores ids.
                case name:
                    value = member.getId();
                    break;
                case code:
                    value = member.getCode();
                    break;
                // Account, department, level and post likewise return ids, which fits their
                // extended picker input types.
                case account:
                    value = member.getOrgAccountId();
                    break;
                case department:
                    value = member.getOrgDepartmentId();
                    break;
                case level:
                    value = member.getOrgLevelId();
                    break;
                case post:
                    value = member.getOrgPostId();
                    break;
                case mobileTelephone:
                    value = member.getTelNumber();
                    break;
                case telephone:
                    // The office number is not a field on the member object. It is read as the
                    // member extension attribute "officenumber".
                    value = OrgHelper.getMemberExtAttr(member, "officenumber");
                    break;
                // Gender is mapped through getEnumIdByValue so that the select field receives the
                // id of its own enum item.
                case sex:
                    value = getEnumIdByValue(member.getGender(), fieldBean);
                    break;
                case birthday:
                    value = member.getBirthday();
                    break;
                case email:
                    value = member.getEmailAddress();
                    break;
                // Communication address, postcode and home address each fetch the contact record
                // again through the staff-info bean. They use an empty string when the bean or the
                // record is missing.
                case communication:
                	ContactInfo contactInfo = staffInfoManager == null ? null : staffInfoManager.getContactInfoById(member.getId());
                	if(contactInfo != null){
                		value = contactInfo.getCommunication();
                	}else {
                		value = "";
					}
                    break;
                case postcode:
                	ContactInfo contactInfo1 = staffInfoManager == null ? null : staffInfoManager.getContactInfoById(member.getId());
                	if(contactInfo1 != null){
                		value = contactInfo1.getPostalcode();
                	}else {
                		value = "";
					}
                    break;
                case address:
                	ContactInfo contactInfo2 = staffInfoManager == null ? null : staffInfoManager.getContactInfoById(member.getId());
                	if(contactInfo2 != null){
                		value = contactInfo2.getAddress();
                	}else {
                		value = "";
					}
                    break;
                case remark:
                	if(info!=null){
                		value = info.getRemark();
                	}else {
                		value = "";
					}
                    break;
                case IDcard:
                	if(info!=null){
                		value = info.getID_card();
                	}else {
                		value = "";
					}
                    break;
                // Unlike the other HR text attributes, a missing staff record gives null here,
                // because the field is a timestamp and not text.
                case workStartingDate:
                	if(info!=null){
                		value = info.getWork_starting_date();
                	}else {
                		value = null;
					}
                    break;
                case specialty:
                	if(info!=null){
                		value = info.getSpecialty();
                	}else {
                		value = "";
					}
                    break;
                // Education, political status and marriage are first read as raw values, with an
                // empty string when no staff record exists, and then converted to enum item ids. A
                // missing value therefore ends as 0L whenever no item of the field's enum has that
                // value.
                case edulevel:
                    if (info != null) {
                        value = info.getEdu_level();
                    }
                    else {
                        value = "";
                    }
                    value = getEnumIdByValue(value, fieldBean);
                    break;
                case position:
                    if (info != null) {
                        value = info.getPolitical_position();
                    }
                    else {
                        value = "";
                    }
                    value = getEnumIdByValue(value, fieldBean);
                    break;
                case marriage:
                    if (info != null) {
                        value = info.getMarriage();
                    }
                    else {
                        value = "";
                    }
                    value = getEnumIdByValue(value, fieldBean);
                    break;
                case birthplace:
                	if(info!=null){
                		value = info.getBirthplace();
                	}else {
						value = "";
					}
                    break;
                default: 
                    value = "";
            }
            // Trims any string result before returning. Ids, dates and enum item ids are not
            // strings and pass through unchanged.
            if (value != null && value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }
    }
    
    /**
     * Attributes of a department that a form field can be linked to. Unlike ViewAttrValue, each
     * constant also carries a storage length: 4000 for member-id lists, 255 for code and parent,
     * and 20 for numbers. Keys are camel-case strings, and DepMember's key is "member".
     */
    public static enum DepartmentViewAttrValue {
        DepManager("depManager", "部门主管", "org.dept_form.deptLeader.label", Enums.FieldType.VARCHAR.getKey(), 4000,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        DepLeader("depLeader","部门分管领导", "form.relation.department.chargeleader.attr.label", Enums.FieldType.VARCHAR.getKey(), 4000,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        DepMember("member","部门成员","org.dept.members", Enums.FieldType.VARCHAR.getKey(), 4000,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        DepMemberCount("depMemberCount","部门人数","form.relation.department.departmembers.attr.label", Enums.FieldType.DECIMAL.getKey(), 20,FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        DepCode("depCode","部门代码","org.dept_form.code.label", Enums.FieldType.VARCHAR.getKey(), 255,FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        DepParent("depParent","上级部门","org.dept_form.superDepartment.label", Enums.FieldType.VARCHAR.getKey(), 255,FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),
        DepLevel("depLevel","部门级次","org.dept_form.dept.level.label", Enums.FieldType.DECIMAL.getKey(), 20,FormFieldComBean.FormFieldComEnum.TEXT.getKey());
        private String key;
        private String text;
        private String i18n;
        private String fieldType;
        /**
         * Column length for a field created from this attribute. It is passed before inputType in
         * the constructor.
         */
        private int fieldLength;
        private String inputType;
        private DepartmentViewAttrValue(String key, String text, String i18n,
                String fieldType, int fieldLength, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.inputType = inputType;
        }
        
        public String getKey() {
            return key;
        }
        /**
         * Returns the localized label when the resource key is set, which holds for every constant
         * here.
         */
        public String getText() {
        	return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
        }
        public String getFieldType() {
            return fieldType;
        }
        public int getFieldLength() {
            return fieldLength;
        }
        public String getInputType() {
            return inputType;
        }
        
        /**
         * Linear search by string key with null for no match. Note that the key for DepMember is
         * "member", not "depMember".
         */
        public static DepartmentViewAttrValue getEnumByKey(String key){
            for(DepartmentViewAttrValue e : DepartmentViewAttrValue.values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
      
        /**
         * Fresh list of all constants in declaration order, built on each call.
         */
        public static List<DepartmentViewAttrValue> getAllViewAttrValue(){
            List<DepartmentViewAttrValue> viewAttrValueList = new ArrayList<DepartmentViewAttrValue>();
            for(DepartmentViewAttrValue e : DepartmentViewAttrValue.values()){
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }
        
        /**
         * Loads the department and returns one attribute of it. An unknown department id yields
         * null for all attributes.
         */
        public Object getValue(Long departmentId,FormFieldBean fieldBean) throws Exception {
            Object value = null;
            OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");

            V3xOrgDepartment department = orgManager.getDepartmentById(departmentId);
            if(department==null){
                return null;
            }
            
            switch(this){
                case DepManager:
                    // Managers and charge leaders are the members who hold the named department
                    // role. They are returned as a comma-joined id string for the multi-member
                    // field.
                    List<V3xOrgMember> managerList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepManager.name());
                    value = parseIdStr(managerList);
                    break;
                case DepLeader:
                    List<V3xOrgMember> leaderList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepLeader.name());
                    value = parseIdStr(leaderList);
                    break;
                case DepMember:
                    // The second argument true is also passed for DepMemberCount, so the listed
                    // members and the count come from the same query.
                    List<V3xOrgMember> memberList = orgManager.getMembersByDepartment(departmentId, true);
                    value = parseIdStr(memberList);
                    break;
                case DepMemberCount:
                	List<V3xOrgMember> members = orgManager.getMembersByDepartment(departmentId, true);
                    // A null member list counts as 0, so the count is never null for an existing
                    // department.
                    value = members == null ? 0 : members.size();
                	break;
                case DepCode:
                    value = department.getCode();
                    break;
                case DepParent:
                    // The parent is returned as its id for the department picker. A top-level
                    // department gives null.
                    V3xOrgDepartment parentDepartment = orgManager.getParentDepartment(departmentId);
                    value = parentDepartment != null ? parentDepartment.getId() : null;
                    break;
                case DepLevel:
                    value = orgManager.getDeptLevel(departmentId);
                    break;
                default:
                    value = "";
            }
            // Only the code string and the id lists are strings and get trimmed.
            if (value != null && value instanceof String) {
                value = String.valueOf(value).trim();
            }
            return value;
        }
        
        /**
         * Joins member ids with commas and drops the final comma. For ids 11 and 12 it builds
         * "11,12," and returns "11,12". A null list gives null, and an empty list gives an empty
         * string.
         */
        private String parseIdStr(List<V3xOrgMember> orgMemberList){
            String value = null;
            if(orgMemberList != null){
                StringBuilder sb = new StringBuilder();
                for(V3xOrgMember member : orgMemberList){
                    sb.append((member.getId() + ","));
                }
                // The endsWith check stops substring from running on an empty builder, which would
                // otherwise cut below index 0.
                value = (sb.toString().endsWith(",") 
                    ? sb.toString().substring(0, sb.toString().length()-1) 
                    : sb.toString());
            }
            return value;
        }
    }
    
    /**
     * Attributes of a location attendance record, as used by the map control relation. Date parts,
     * place name, coordinates and address components are read from the record that getValue loads
     * by id.
     */
    public static enum MapViewAttrValue {
    	gps_date_datetime("gps_date_datetime", "日期时间", "form.base.fieldtype.timestamp.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
    	gps_date_timestamp("gps_date_timestamp", "日期", "form.input.datetime.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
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
        private MapViewAttrValue(String key, String text, String i18n,String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }
        
        public String getKey() {
            return this.key;
        }

        /**
         * Localized label when the resource key is set. setI18n can change which key that is.
         */
        public String getText() {
        	return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * Enum constants are single shared instances, so this changes the label key for every user
         * of the constant in the running process.
         */
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getFieldType() {
            return fieldType;
        }
        
        public String getInputType() {
            return inputType;
        }
        
        /**
         * Linear search by key with null when none matches.
         */
        public static MapViewAttrValue getEnumByKey(String key){
            for(MapViewAttrValue e : MapViewAttrValue.values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
      
        /**
         * New list in declaration order on each call.
         */
        public static List<MapViewAttrValue> getAllViewAttrValue(){
            List<MapViewAttrValue> viewAttrValueList = new ArrayList<MapViewAttrValue>();
            for(MapViewAttrValue e : MapViewAttrValue.values()){
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }
        
        /**
         * @param id   考勤记录ID
         * @param fieldBean   表单字段
         */
        public Object getValue(Long id,FormFieldBean fieldBean) throws Exception {
            // Every date-based case is derived from the record's creation date, and the remaining
            // cases from its location fields. When the record or its date is missing, each case
            // falls back to an empty string. Unlike the other getValue methods, results here are
            // not trimmed.
            Object value = null;
            LbsManager lbsManager = (LbsManager)AppContext.getBean("lbsManager");
            AttendanceListItem attendanceItem = null;
            // The record is loaded only when the id's string form passes StringUtil.checkNull.
            // Otherwise attendanceItem stays null and only the fallbacks apply.
            if(!StringUtil.checkNull(String.valueOf(id))){
            	 attendanceItem = lbsManager.getAttendanceInfoById(id);
            }
            Date createDate = null;
            if(attendanceItem != null){
            	createDate =  attendanceItem.getCreateDate();
            }
            
            // The datetime and date cases produce formatted strings. The week, year, month, day
            // and hour cases produce numbers.
            switch(this){
                case gps_date_datetime:
                    if(createDate != null){
                    	value = Datetimes.format(createDate, "yyyy-MM-dd HH:mm:ss");
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_timestamp:
                	if(createDate != null){
                    	value = Datetimes.format(createDate, "yyyy-MM-dd");
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_week:
                	if(createDate != null){
                		// The calendar uses the default locale and time zone, so the weekday is
                		// judged in the server's zone.
                		GregorianCalendar calendar = new GregorianCalendar(Locale.getDefault());  
                		calendar.setTime(createDate); 
                		// Converts Calendar's numbering (Sunday 1 through Saturday 7) to a
                		// Monday-first 1–7 scale. For example, Monday is 2 in Calendar and becomes
                		// 1, and Sunday is 1 and becomes 7.
                		if(2 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 1;
                    	}else if(3 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 2;
                    	}else if(4 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 3;
                    	}else if(5 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 4;
                    	}else if(6 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 5;
                    	}else if(7 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 6;
                    	}else if(1 == calendar.get(calendar.DAY_OF_WEEK)){
                    		value = 7;
                    	}
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_year:
                    if(createDate != null){
                    	value = DateUtil.getYear(createDate);
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_month:
                	if(createDate != null){
                    	value = DateUtil.getMonth(createDate);
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_day:
                	if(createDate != null){
                    	value = DateUtil.getDay(createDate);
                    }else {
                    	value = "";
					}
                    break;
                case gps_date_hour:
                	if(createDate != null){
                		// HOUR_OF_DAY gives the 24-hour clock in the default time zone, so 14:30
                		// yields 14.
                		Calendar c = Calendar.getInstance();
                		c.setTime(createDate);
                		value = c.get(Calendar.HOUR_OF_DAY);//小时
                	}else {
                    	value = "";
					}
                    break;
                case gps_name:
                	//名称取关联属性所指字段的显示名
                	if(attendanceItem != null){
		                // Finds the form that owns this field and the relation set on the field.
		                // Both must be present, since they are used without a null check.
		                FormTableBean ftb = fieldBean.findFormTableBean(); 	                
		                FormRelation fr = fieldBean.getFormRelation();
		                
		                FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		                
		                // The relation's target attribute names a field in the same form, and that
		                // field's display name becomes the value.
		                FormFieldBean relationField = formCacheManager.getForm(ftb.getFormId()).getFieldBeanByName(fr.getToRelationAttr());
		                // If the target field is not found, the value is an empty string.
		                value = (relationField == null) ? "" : relationField.getDisplay();
		            }else{
		                value = "";
		            }
                    break;
                case gps_coordinates:
                	// Longitude comes first, then a comma, then latitude. For example, longitude
                	// 116.4 and latitude 39.9 give "116.4,39.9".
                	value = (attendanceItem == null)?"":new StringBuilder(String.valueOf(attendanceItem.getLbsLongitude())).append(",").append(attendanceItem.getLbsLatitude()).toString();
                    break;
                case gps_address:
                	// The address and the country through street components are copied straight
                	// from the record, or given as an empty string when there is no record.
                	value = (attendanceItem == null)?"":attendanceItem.getLbsAddr();
                    break;
                case gps_country:
                	value =(attendanceItem == null)?"":attendanceItem.getLbsCountry();
                    break;
                case gps_province:
                	value =(attendanceItem == null)?"":attendanceItem.getLbsProvince();
                    break;
                case gps_city:
                	value =(attendanceItem == null)?"":attendanceItem.getLbsCity();
                    break;
                case gps_town:
                	value =(attendanceItem == null)?"":attendanceItem.getLbsTown();
                    break;
                case gps_street:
                	value =(attendanceItem == null)?"":attendanceItem.getLbsStreet();
                    break;
                default: 
                    value = "";
            }
            return value;
        }
    }
    
    /**
     * Four two-letter codes whose letters follow the initials of their constant names, from "mm"
     * through "ss".
     */
    public static final String MASTER_MASTER = "mm";
    public static final String MASTER_SLAVE = "ms";
    public static final String SLAVE_MASTER = "sm";
    public static final String SLAVE_SLAVE = "ss";

    /**
     * Kinds of relation target, keyed 1 to 10 through KeyEnum. getRelationValue produces values
     * only for keys 1, 7, 8 and 9 (member, department, map and project). The other kinds return
     * null there.
     */
    public static enum ToRelationAttrType implements KeyEnum{
    	data_relation_member(1, "数据关联-人员信息"),           //员工关联表单字段
        form_relation_field(2,   "关联表单-字段"),             //表单关联插入字段
        data_relation_multiEnum(3, "数据关联-关联多级枚举"), //关联多极枚举
        data_relation_field(4, "数据关联-其他字段"),
        form_relation_flow(5,   "关联表单-流程"),                  //表单关联-表单关联流程
        data_relation_dee(6, "数据关联-数据交换"),           //员工关联-数据交换
        data_relation_department(7, "数据关联-部门信息"),    //部门信息关联
        data_relation_map(8, "数据关联-地图控件"),         //外出登记关联
        data_relation_project(9, "数据关联-关联项目"),        //关联项目
        data_relation_imageEnum(10, "数据关联-图片枚举");   //关联图片枚举
        private int    key;
        private String text;
        private ToRelationAttrType(int key, String text) {
            this.key = key;
            this.text = text;
        }
    	public int getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
        /**
         * Linear search by int key, null if none matches.
         */
        public static ToRelationAttrType getEnumByKey(int key){
            for(ToRelationAttrType e : ToRelationAttrType.values()){
                if(e.getKey() == key){
                    return e;
                }
            }
            return null;
        }
        /**
         * Exact match on the fixed Chinese label, null if none matches.
         */
        public static ToRelationAttrType getEnumByText(String text){
            for(ToRelationAttrType e : ToRelationAttrType.values()){
                if(e.getText().equals(text)){
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Where a relation authorization comes from, keyed 0 or 1. Unlike the other code lists, this
     * one has no lookup methods.
     */
    public static enum RelationAuthSourceType {
        sourceSendCol(0, "来源于协同已发列表表单授权"),//协同已发列表表单授权
        sourceTemplateSet(1, "来源于表单模板设置表单授权");//表单模板设置表单授权
        private int    key;
        private String text;
        private RelationAuthSourceType(int key, String text) {
            this.key = key;
            this.text = text;
        }
        public int getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
    }

    /**
     * Attributes of a project that a form field can be linked to. In this constructor the field
     * length comes before the field type, which is the opposite order from
     * DepartmentViewAttrValue.
     */
    public static enum ProjectViewAttrValue {
        project_number("project_number", "项目编号", "form.relation.project.attr.projectnumber.label",120,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        project_type("project_type", "项目类型", "form.relation.project.attr.projecttype.label", 255,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        project_manager("project_manager", "项目负责人", "form.relation.project.attr.projectmanager.label", 4000,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        project_leader("project_leader", "项目领导", "form.relation.project.attr.projectleader.label", 4000,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        project_member("project_member", "项目成员", "form.relation.project.attr.projectmember.label", 4000,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        project_assistant("project_assistant", "项目助理", "form.relation.project.attr.projectassistant.label", 4000,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        project_status("project_status", "项目状态", "form.relation.project.attr.projectstatus.label", 255,Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        project_progress("project_progress", "项目进度", "form.relation.project.attr.projectprogress.label", 20,Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        project_start_date("project_start_date", "项目开始日期", "form.relation.project.attr.projectstartdate.label", 8,Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),
        project_end_date("project_end_date", "项目结束日期", "form.relation.project.attr.projectenddatte.label", 8,Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey())
        ;
        /**
         * Lookup key, fallback label, resource key, column length, field type key and input type
         * key, fixed per constant.
         */
        private String key;
        private String text;
        private String i18n;
        private int fieldLength;
        private String fieldType;
        private String inputType;
        private ProjectViewAttrValue(String key, String text, String i18n, int fieldLength,String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldLength = fieldLength;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }

        public String getKey() {
            return key;
        }
        /**
         * Localized label when the resource key is set, which holds for every constant here.
         */
        public String getText() {
        	return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
        }
        public int getFieldLength() {
            return fieldLength;
        }
        public String getFieldType() {
            return fieldType;
        }
        public String getInputType() {
            return inputType;
        }
        /**
         * Linear search by key with null when none matches.
         */
        public static ProjectViewAttrValue getEnumByKey(String key){
            for(ProjectViewAttrValue e : ProjectViewAttrValue.values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }

        /**
         * New list in declaration order on each call.
         */
        public static List<ProjectViewAttrValue> getAllViewAttrValue(){
            List<ProjectViewAttrValue> viewAttrValueList = new ArrayList<ProjectViewAttrValue>();
            for(ProjectViewAttrValue e : ProjectViewAttrValue.values()){
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        /**
         * Takes only a project id, and getRelationValue does not pass the field bean here. A
         * missing project gives an empty string for each attribute except status, which then also
         * falls to the empty-string branch.
         */
        public Object getValue(Long id) throws Exception {
            Object value = null;
            ProjectManager projectManager = (ProjectManager)AppContext.getBean("projectManager");
            ProjectSummary projectSummary = projectManager.getProject(id);
            // Members are read once up front. A null project leaves the set null, and parseIdStr
            // then returns an empty string.
            Set<ProjectMember> projectMembers = projectSummary == null ? null :projectSummary.getProjectMembers();
            switch(this){
                case project_number:
                    value = projectSummary == null ? "" : projectSummary.getProjectNumber();
                    break;
                case project_type:
                    value = projectSummary == null ? "" : projectSummary.getProjectTypeName();
                    break;
                case project_manager:
                    // The four member cases differ only in the member-type code they filter on.
                    // Each lists at most 190 matching member ids.
                    value = parseIdStr(ProjectMember.memberType_manager.byteValue(), projectMembers, 190);
                    break;
                case project_leader:
                    value = parseIdStr(ProjectMember.memberType_charge.byteValue(), projectMembers, 190);
                    break;
                case project_member:
                    value = parseIdStr(ProjectMember.memberType_member.byteValue(), projectMembers, 190);
                    break;
                case project_assistant:
                    value = parseIdStr(ProjectMember.memberType_assistant.byteValue(), projectMembers, 190);
                    break;
                case project_status:
                    if(projectSummary != null){
                        // State 2 maps to the fixed label "已结束" and state 0 to "已开始". Any other
                        // state of an existing project leaves the value null.
                        if(projectSummary.getProjectState() == 2){
                            value = "已结束";
                        }else if(projectSummary.getProjectState() ==0){
                            value = "已开始";
                        }
                    }else {
                        value = "";
                    }
                    break;
                case project_progress:
                    // Stored progress is divided by 100 as a float, so a stored 45 becomes 0.45f.
                    value = (projectSummary == null ? "" : projectSummary.getProjectProcess()/100F);
                    break;
                case project_start_date:
                    // Start and end dates are returned as given by the project. The fallback is an
                    // empty string, even though the field type is a timestamp.
                    value = (projectSummary == null ? "" : projectSummary.getBegintime());
                    break;
                case project_end_date:
                    value = (projectSummary == null ? "" : projectSummary.getClosetime());
                    break;
                default:
                    value = "";
            }
            return value;
        }

        /**
         * Joins the ids of members whose type equals type, in the set's iteration order, and stops
         * once maxNum ids have been added. A maxNum of 0 or less means no limit.
         */
        private String parseIdStr(int type, Set<ProjectMember> members, int maxNum) {
            if(members == null){
                return "";
            }
            String value = "";
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for(ProjectMember member : members){
                // getMemberType is compared as a number with the byte code passed in, so the
                // byte-to-int widening keeps the match exact.
                if(member.getMemberType()==type){
                    sb.append((member.getMemberid()+",")); 
                    ++i;
                }
                // The limit check runs after every member, not only after matches. This makes the
                // loop stop right after the maxNum-th matching id.
                if(maxNum > 0 && i == maxNum){
                    break;
                }
            }
            // Drops the final comma. For member ids 5, 8 and 9 the builder holds "5,8,9," and the
            // result is "5,8,9". No match gives an empty string.
            value = (sb.toString().endsWith(",") ? (sb.toString().substring(0, sb.toString().length()-1)) : sb.toString());
            return value;
        }
    }
    
    /**
     * 获取关联表单关联属性的值
     */
    public static Object getRelationValue(String viewAttr, ToRelationAttrType toRelationAttrType,Long id, FormFieldBean fieldBean) throws Exception {
        // A null relation type, id or field bean returns null before any lookup. The field bean is
        // required here even for projects, whose getValue does not use it.
        if(toRelationAttrType == null  || id == null || fieldBean == null){
            return null;
        }
        Object returnValue = null;
        // Chooses the attribute enum by comparing int keys, then resolves viewAttr with that
        // enum's getEnumByKey and calls getValue on the result without a null check. This means
        // viewAttr must be a valid key of the chosen enum.
        if(toRelationAttrType.getKey() == ToRelationAttrType.data_relation_member.getKey()){
        	returnValue = ViewAttrValue.getEnumByKey(viewAttr).getValue(id, fieldBean);
        } else if(toRelationAttrType.getKey() == ToRelationAttrType.data_relation_department.getKey()){
            returnValue = DepartmentViewAttrValue.getEnumByKey(viewAttr).getValue(id,fieldBean);
        } else if(toRelationAttrType.getKey() == ToRelationAttrType.data_relation_map.getKey()) {
        	 returnValue = MapViewAttrValue.getEnumByKey(viewAttr).getValue(id,fieldBean);
        } else if(toRelationAttrType.getKey() == ToRelationAttrType.data_relation_project.getKey()){
            returnValue = ProjectViewAttrValue.getEnumByKey(viewAttr).getValue(id);
        } 
        // Relation types other than member, department, map and project fall through every branch
        // and return null.
        return returnValue;
    }
}
