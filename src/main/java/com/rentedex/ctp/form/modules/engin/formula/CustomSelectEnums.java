/*
 * Two enums define the system variables that a custom select control can offer in form formulas.
 * The first holds organization variables, which resolve to member or department ids of the
 * logged-in user; the second holds date variables, which resolve to a period such as this month or
 * yesterday. Each constant stores a key, an i18n resource key, a field type and an input type, and
 * builds a FormFieldBean from them once, when the constant is created. A constant can be found by
 * exact key, by localized text, or by key first and then text. Organization values come from the
 * orgManager bean and FormulaOrgFunction. Date values come from FormulaDateFunction, either by
 * reflective call on the key or as a start and end pair widened to whole days.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction;
import com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 *<p> Description: 自定义表单 - 公式枚举
 */
public class CustomSelectEnums {
    /**
     * Shared by both enums; it records failures of the reflective call in getValue and unknown
     * constants in getTimeValue.
     */
    private static final Log LOGGER = CtpLogFactory.getLog(CustomSelectEnums.class);
    /**
     * @description 自定义控件-人名中的系统变量常量
     */
    public enum SystemVar4CustomSelect {
        /**
         * The two manager constants use the member input type and yield member ids. The others use
         * department input types, with the multi-department type for the IncludeChild ones.
         * canSetDefault is false for all eight.
         */
        org_currentUserDeptManagerId("org_currentUserDeptManagerId", "登录人员部门主管ID",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey(), false,"form.formula.formulavar.currentUserDeptManagerId"),
        org_currentUserSuperiorDeptManagerId("org_currentUserSuperiorDeptManagerId", "登录人员所在上级部门主管ID",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey(), false,"form.formula.formulavar.currentUserSuperiorDeptManagerId"),

        org_currentUserJZDeptId("org_currentUserJZDeptId", "登录人员所在兼职部门ID", FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserJZDeptId"),
        org_currentUserDepartmentId("org_currentUserDepartmentId", "登录人员所在部门ID",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserDepartmentId"),
        org_currentUserSuperiorDeptId("org_currentUserSuperiorDeptId", "登录人员所在上级部门ID",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserSuperiorDeptId"),

        org_currentUserIncludeChildDepartmentId("org_currentUserIncludeChildDepartmentId", "登录人员所在部门ID(包含子部门)",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserIncludeChildDepartmentId"),
        org_currentUserIncludeChildSuperiorDeptId("org_currentUserIncludeChildSuperiorDeptId", "登录人员所在上级部门ID(包含子部门)",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserIncludeChildSuperiorDeptId"),
        org_currentUserIncludeChildFirstDeptId("org_currentUserIncludeChildFirstDeptId", "登录人员所在一级部门ID(包含子部门)",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false,"form.formula.formulavar.currentUserIncludeChildFirstDeptId");

        private String key;
        /**
         * Stored from the constructor, but getText reads the i18n resource instead, so this value
         * is never what getText returns.
         */
        private String text;
        private String i18n;
        private String fieldType;
        private String inputType;
        private boolean canSetDefault;
        /**
         * Built once in the constructor with the label resolved at that moment, so later setI18n
         * calls do not change the text it holds.
         */
        private FormFieldBean fieldBean;

        private SystemVar4CustomSelect(String key, String text,String fieldType, String inputType, boolean canSetDefault,String i18n) {
            // setI18n must run first because the FormFieldBean built below calls getText, which
            // resolves this.i18n; after that line it would pass a null resource key.
            this.setI18n(i18n);
            this.key = key;
            this.text = text;
            this.fieldType = fieldType;
            this.inputType = inputType;
            this.canSetDefault = canSetDefault;
            this.fieldBean = new FormFieldBean(this.getKey(), this.getText(),  this.getFieldType(),  this.getInputType());
        }

        /**
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the text
         */
        public String getText() {
            // Resolves the i18n key on every call rather than returning the stored text argument.
            return ResourceUtil.getString(this.getI18n());
        }

        /**
         * @return the fieldType
         */
        public String getFieldType() {
            return fieldType;
        }

        /**
         * @return the inputType
         */
        public String getInputType() {
            return inputType;
        }

        /**
         * @return the canSetDefault
         */
        public boolean isCanSetDefault() {
            return canSetDefault;
        }

        /**
         * Enum constants are single shared instances, so this changes the flag for every caller in
         * the JVM, not just the current form.
         */
        public void setCanSetDefault(boolean canSetDefault) {
            this.canSetDefault = canSetDefault;
        }
        public FormFieldBean getFormFieldBean(){
            return fieldBean;
        }
        /**
         * Linear scan over all constants with exact, case-sensitive matching; a null or unknown
         * key returns null, since a constant's key is never null.
         */
        public static SystemVar4CustomSelect getEnumByKey(String key){
            for(SystemVar4CustomSelect e : values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
        /**
         * Compares the given text with each constant's i18n key through FormUtil; the first match
         * in declaration order wins, and no match returns null.
         */
        public static SystemVar4CustomSelect getEnumByText(String text){
            for(SystemVar4CustomSelect e : values()){
                if(FormUtil.isEqualsWithI18nValue(text, e.i18n)){
                    return e;
                }
            }
            return null;
        }
        /**
         * Key lookup takes priority, so text matching is tried only when kText is not an exact
         * key.
         */
        public static SystemVar4CustomSelect getEnumByKeyOrText(String kText){
            SystemVar4CustomSelect e = getEnumByKey(kText);
            if(e==null) e=getEnumByText(kText);
            return e;
        }
        /**
         * values() returns a fresh array on each call, so changing the returned array does not
         * affect the enum.
         */
        public static SystemVar4CustomSelect[] getFormulaVars(){
            return values();
        }
        public String getI18n() {
            return i18n;
        }
        /**
         * Changes the resource key on this shared constant for all callers; getText follows it,
         * but the FormFieldBean built earlier keeps its old label.
         */
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        /**
         * Builds a comma-separated list of ids for the current user. The result is empty when
         * nothing is found, for example when a department has no manager.
         */
        public String getIdValue() throws BusinessException{
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            StringBuilder sb = new StringBuilder();
            switch (this){
                case org_currentUserDeptManagerId:
                    // The department id comes back as an object and is turned into a string; only
                    // a non-empty value is parsed as a Long and queried for members holding the
                    // DepManager role.
                    String depId = FormulaOrgFunction.org_currentUserDepartmentId().toString();
                    if (StringUtils.isNotEmpty(depId)) {
                        List<V3xOrgMember> members = orgManager.getMembersByRole(Long.valueOf(depId), OrgConstants.Role_NAME.DepManager.name());
                        // Each id gets a comma prefix and the leading one is removed at the end,
                        // so members 11 and 12 give ",11,12" and then "11,12".
                        for (V3xOrgMember mem : members) {
                            sb.append(",").append(mem.getId());
                        }
                    }
                    break;
                case org_currentUserSuperiorDeptManagerId:
                    String depId1 = FormulaOrgFunction.org_currentUserSuperiorDeptId().toString();
                    if (StringUtils.isNotEmpty(depId1)) {
                        List<V3xOrgMember> members = orgManager.getMembersByRole(Long.valueOf(depId1), OrgConstants.Role_NAME.DepManager.name());
                        for (V3xOrgMember mem : members) {
                            sb.append(",").append(mem.getId());
                        }
                    }
                    break;
                case org_currentUserDepartmentId:
                // The IncludeChild variant returns the same single department id as the plain one;
                // the two cases differ only in their input type.
                case org_currentUserIncludeChildDepartmentId:
                    sb.append(FormulaOrgFunction.org_currentUserDepartmentId());
                    break;
                case org_currentUserSuperiorDeptId:
                // Same pattern for the superior department: the IncludeChild variant and the plain
                // one share one value.
                case org_currentUserIncludeChildSuperiorDeptId:
                    sb.append(FormulaOrgFunction.org_currentUserSuperiorDeptId());
                    break;
                case org_currentUserJZDeptId:
                    // Appends one department id per concurrent post of the current user, so a
                    // department reached through two posts appears twice.
                    List<MemberPost> memPostList = orgManager.getMemberConcurrentPosts(AppContext.currentUserId());
                    for (MemberPost memPost: memPostList) {
                        sb.append(",").append(memPost.getDepId());
                    }
                    break;
                case org_currentUserIncludeChildFirstDeptId:
                    sb.append(FormulaOrgFunction.org_currentUserFirstDeptId());
                    break;
            }
            // Removes only the first character and only when it is a comma, so single values
            // appended without a prefix pass through unchanged.
            if (sb.length() > 0 && sb.charAt(0) == ',') {
                sb.deleteCharAt(0);
            }
            return sb.toString();
        }
    }
    /**
     * @description 自定义控件-时间中的系统变量常量
     */
    public enum DateTime4CustomSelect{
        /**
         * All fifteen constants use the timestamp field type and the datetime input type and allow
         * a default. Every key starts with date_, which getValue relies on to pick its function
         * class.
         */
        date_preSeason("date_preSeason", "上季度",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.preSeason.label"),
        date_thisSeason("date_thisSeason", "本季度",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.thisSeason.label"),
        date_nextSeason("date_nextSeason", "下季度",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.nextSeason.label"),
        date_preMonth("date_preMonth", "上月",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.preMonth.label"),
        date_thisMonth("date_thisMonth", "本月",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.thisMonth.label"),
        date_nextMonth("date_nextMonth", "下月",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.nextMonth.label"),
        date_preWeek("date_preWeek", "上周",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.preWeek.label"),
        date_thisWeek("date_thisWeek", "本周",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.thisWeek.label"),
        date_nextWeek("date_nextWeek", "下周",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.nextWeek.label"),
        date_yesterday("date_yesterday", "昨日",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.yesterday.label"),
        date_today("date_today", "本日",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.today.label"),
        date_tomorrow("date_tomorrow", "明日",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.tomorrow.label"),
        date_lastyear("date_lastyear", "去年",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.lastyear.label"),
        date_thisyear("date_thisyear", "本年",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.thisyear.label"),
        date_nextyear("date_nextyear", "明年",FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey(), true,"form.formula.formulavar.nextyear.label");


        private String key;
        private String text;
        private String i18n;
        private String fieldType;
        private String inputType;
        private boolean canSetDefault;
        private FormFieldBean fieldBean;

        private DateTime4CustomSelect(String key, String text,String fieldType, String inputType, boolean canSetDefault,String i18n) {
            // As in the organization enum, the i18n key must be set before the bean below calls
            // getText.
            this.setI18n(i18n);
            this.key = key;
            this.text = text;
            this.fieldType = fieldType;
            this.inputType = inputType;
            this.canSetDefault = canSetDefault;
            this.fieldBean = new FormFieldBean(this.getKey(), this.getText(),  this.getFieldType(),  this.getInputType());
        }

        /**
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the text
         */
        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }

        /**
         * @return the fieldType
         */
        public String getFieldType() {
            return fieldType;
        }

        /**
         * @return the inputType
         */
        public String getInputType() {
            return inputType;
        }

        /**
         * @return the canSetDefault
         */
        public boolean isCanSetDefault() {
            return canSetDefault;
        }

        /**
         * Mutates a shared constant, so the change is seen by every caller of this enum.
         */
        public void setCanSetDefault(boolean canSetDefault) {
            this.canSetDefault = canSetDefault;
        }
        public FormFieldBean getFormFieldBean(){
            return fieldBean;
        }

        /**
         * Calls, by reflection, the static method whose name is exactly the key, on a class chosen
         * from the key prefix.
         */
        public String getValue() {
            String value = "";
            String keyValue = this.getKey();
            Object result;
            String className = "";
            // The key is set by the constructor from a literal, so for the defined constants this
            // check always passes.
            if (keyValue != null) {
                try {
                    // An org_ prefix selects the organization functions and date_ the date
                    // functions; a key with neither leaves className empty.
                    if (keyValue.startsWith("org_")) {
                        className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction";
                    } else if (keyValue.startsWith("date_")) {
                        className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction";
                    }

                    result = FormulaUtil.invokeStaticMethod(className, keyValue);
                    // A null result yields null rather than the empty string, so callers see null
                    // for no value and "" only when the call threw.
                    value = result == null?null:String.valueOf(result);
                } catch (Exception e) {
                    // The failure is logged and not rethrown; value keeps its initial empty
                    // string.
                    LOGGER.error(e.getMessage(),e);
                }
            }
            return value;
        }

        /**
         * Same lookups as the organization enum: exact key, then i18n text, each returning null
         * when nothing matches.
         */
        public static DateTime4CustomSelect getEnumByKey(String key){
            for(DateTime4CustomSelect e : values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
        public static DateTime4CustomSelect getEnumByText(String text){
            for(DateTime4CustomSelect e : values()){
                if(FormUtil.isEqualsWithI18nValue(text, e.i18n)){
                    return e;
                }
            }
            return null;
        }
        public static DateTime4CustomSelect getEnumByKeyOrText(String kText){
            DateTime4CustomSelect e = getEnumByKey(kText);
            if(e==null) e=getEnumByText(kText);
            return e;
        }
        /**
         * Returns a fresh copy of all constants on each call, as values() does.
         */
        public static DateTime4CustomSelect[] getDateTimeVars(){
            return values();
        }
        public String getI18n() {
            return i18n;
        }
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
        /**
         * Returns {start, end}: the first moment of the period's first day and the last moment of
         * its last day, both computed through Datetimes.
         */
        public Date[] getTimeValue(){
            Date currentDate = DateUtil.currentDate();
            // The calendar is used only by the yesterday and tomorrow cases, which shift the
            // current date by one day.
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            Date startTime=null;
            Date endTime=null;
            switch (this) {
                case date_preSeason:
                    // FormulaDateFunction gives the boundary day as an object; its string is
                    // parsed back into a Date by DateUtil before the time is widened to cover the
                    // whole day.
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4PreviousSeason().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4PreviousSeason().toString()));
                    break;
                case date_thisSeason:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4ThisSeason().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4ThisSeason().toString()));
                    break;
                case date_nextSeason:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4NextSeason().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4NextSeason().toString()));
                    break;
                case date_preMonth:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4PreviousMonth().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4PreviousMonth().toString()));
                    break;
                case date_thisMonth:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4ThisMonth().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4ThisMonth().toString()));
                    break;
                case date_nextMonth:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4NextMonth().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4NextMonth().toString()));
                    break;
                case date_preWeek:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4PreviousWeek().toString()));
                    // The end of the previous week comes from date_lastDay44PreviousWeek, the
                    // method name as it stands in FormulaDateFunction.
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay44PreviousWeek().toString()));
                    break;
                case date_thisWeek:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4ThisWeek().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4ThisWeek().toString()));
                    break;
                case date_nextWeek:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4NextWeek().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4NextWeek().toString()));
                    break;
                case date_yesterday:
                    // Calendar.add rolls over month and year bounds, so on 1 March this gives the
                    // last day of February and on 1 January the last day of December of the year
                    // before.
                    c.add(Calendar.DATE, -1);
                    startTime=Datetimes.getTodayFirstTime(c.getTime());
                    endTime=Datetimes.getTodayLastTime(c.getTime());
                    break;
                case date_today:
                    // Today needs no calendar shift; both bounds come straight from the current
                    // date.
                    startTime=Datetimes.getTodayFirstTime(currentDate);
                    endTime=Datetimes.getTodayLastTime(currentDate);
                    break;
                case date_tomorrow:
                    c.add(Calendar.DATE, 1);
                    startTime=Datetimes.getTodayFirstTime(c.getTime());
                    endTime=Datetimes.getTodayLastTime(c.getTime());
                    break;
                case date_lastyear:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4PreviousYear().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4PreviousYear().toString()));
                    break;
                case date_thisyear:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4ThisYear().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4ThisYear().toString()));
                    break;
                case date_nextyear:
                    startTime=Datetimes.getTodayFirstTime(DateUtil.toDate(FormulaDateFunction.date_firstDay4NextYear().toString()));
                    endTime=Datetimes.getTodayLastTime(DateUtil.toDate(FormulaDateFunction.date_lastDay4NextYear().toString()));
                    break;
                // Reached only by a constant with no case above; it logs an error and the method
                // then returns two nulls.
                default:

                    LOGGER.error("===DateTime4CustomSelect枚举不对！！！===");
                    break;
            }
            return new Date[]{startTime,endTime};
        }

    }

}
