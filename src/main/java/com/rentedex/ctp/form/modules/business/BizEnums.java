/*
 * Groups the enumerations the business configuration module uses for config state, creation
 * source, the persistent classes that make up a configuration, and where redirect notices appear
 * on import. Apart from BizConfigBeanSet, each constant carries a key, a Chinese fallback name and
 * a resource key, and display names go through ResourceUtil.getString with that resource key. The
 * three static lookups scan values() and return null when nothing matches. Four of the five enums
 * expose public setters, so calling one changes that constant for all code in the JVM.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.po.CtpBizAuthority;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class BizEnums {

    /**
     * 正式 ： ctp_biz_config 表的状态枚举类
     *
     */
    public enum BizState {
        /**
         * Keys are -2, -1 and 2, and getStateByKey maps a stored state value back to one of these.
         */
        inactive(-2,"未激活","bizconfig.enum.state.inactive"),
        partialactivation(-1,"部分激活","bizconfig.enum.state.partialactivation"),
        Activated(2,"已激活","bizconfig.enum.state.activated");

        private int key;
        private String name;
        private String i18n;

        BizState(int key,String name,String i18n){
            this.setI18n(i18n);
            this.setName(name);
            this.setKey(key);
        }

        /**
         * Linear scan over the three states; any other key, such as 0 or 1, gives null, so callers
         * must handle a missing state.
         */
        public static BizState getStateByKey(int key){
            for( BizState state : BizState.values()){
                if(state.getKey() == key){
                    return state;
                }
            }
            return null ;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * Defaults to the localized text by calling ResourceUtil.getString with the i18n key,
         * while getName(false) returns the built-in Chinese name.
         */
        public String getName() {
            return getName(true) ;
        }

        public String getName(boolean needI18N) {
            if(needI18N) {
                return ResourceUtil.getString(this.i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    /**
     * 业务生成器的创建来源类型枚举类
     *
     */
    public enum BizCreateSourceType {
        /**
         * Keys are 0 and 1; unlike BizState, this enum has no lookup by key.
         */
        SelfCreate(0,"自建","bizconfig.enum.sourcetype.selfcreate"),
        Import(1,"导入","bizconfig.enum.sourcetype.import");

        private int key;
        private String name;
        private String i18n;

        BizCreateSourceType(int key,String name,String i18n){
            this.setI18n(i18n);
            this.setName(name);
            this.setKey(key);
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * As in BizState, the no-argument form returns the localized text.
         */
        public String getName() {
            return getName(true);
        }

        public String getName(boolean needI18N) {
            if(needI18N) {
                return ResourceUtil.getString(this.i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    /**
     * 业务生成器的配置对象枚举类
     */
    public enum BizConfigBeanSet{

        /* biz config configItem  authority */
        BizConfig("CtpBizConfig",CtpBizConfig.class),
        BizConfigItem("CtpBizConfigItem",CtpBizConfigItem.class),
        BizAuthority("CtpBizAuthority", CtpBizAuthority.class),

        /* flow template */
        BizFlowTemplate("CtpTemplate", CtpTemplate.class),
        BizTemplateCategory("CtpTemplateCategory", CtpTemplateCategory.class),
        BizFlowContentAll("CtpContentAll", CtpContentAll.class),
        BizFlowTemplateRelationAuth("CtpTemplateRelationAuth", CtpTemplateRelationAuth.class),
        BizFlowTemplateAuth("CtpTemplateAuth", CtpTemplateAuth.class),

        /* flow supervise */
        CtpSuperviseDetail("CtpSuperviseDetail",CtpSuperviseDetail.class),
        CtpSupervisor("CtpSupervisor",CtpSupervisor.class),
        CtpSuperviseTemplateRole("CtpSuperviseTemplateRole",CtpSuperviseTemplateRole.class),

        /* form definition */
        BizFormDefinition("FormDefinition", FormDefinition.class),
        BizFormResource("FormResource", FormResource.class),
        BizFormOwner("FormOwner", FormOwner.class),
        BizFormModuleAuth("FormModuleAuth", FormModuleAuth.class),

        BizCtpFormula("CtpFormula",CtpFormula.class),
        BizFormCustomFunction("FormCustomFunction",FormCustomFunction.class),
        BizCtpFormulaCondition("CtpFormulaCondition",CtpFormulaCondition.class),

        BizFormRelation("FormRelation", FormRelation.class),
        BizFormSerialNumber("FormSerialNumber", FormSerialNumber.class),
        BizCtpEnum("CtpEnum", CtpEnum.class),
        BizCtpEnumItem("CtpEnumItem", CtpEnumItem.class),

        /* report definition */
        BizReportDefinition("ReportDefinition", ReportDefinition.class),
        BizReportAuth("ReportAuth", ReportAuth.class),
        BizReportAuthDetail("ReportAuthDetail", ReportAuthDetail.class),
        CtpBizMap("CtpBizMap",CtpBizMap.class),
        CtpBizMapItem("CtpBizMapItem",CtpBizMapItem.class);

        /**
         * name is the key getEnumByKey matches on, and in every constant here it equals the simple
         * name of cls, for example "FormDefinition" with FormDefinition.class.
         */
        private String name;
        private Class cls;

        BizConfigBeanSet(String name,Class cls){
            this.name = name;
            this.cls = cls;
        }

        public String getName() {
            return name;
        }

        /**
         * Changing the name also changes what getEnumByKey will match for this constant.
         */
        public void setName(String name) {
            this.name = name;
        }

        public Class getCls() {
            return cls;
        }

        public void setCls(Class cls) {
            this.cls = cls;
        }

        /**
         * Matches the string name, not the constant's own name, using case-sensitive equals.
         * "FormDefinition" returns BizFormDefinition, while "BizFormDefinition" or null return
         * null.
         */
        public static BizConfigBeanSet getEnumByKey(String key){
            for( BizConfigBeanSet e : BizConfigBeanSet.values()){
                if(e.getName().equals(key)){
                    return e ;
                }
            }
            return null ;
        }
    }

    /**
     * 业务生成器导入重定向信息的位置分类
     */
    public enum BizRedirectInfoPosition{
        CheckRulePlace(101,"校验设置","biz.redirect.info.position.checkrule.label"),
        FormulaPlace(102,"计算公式条件","biz.redirect.info.position.formula.label"),
        DataRelationHR(103,"(HR)关联属性","biz.redirect.info.position.datarelationhr.label"),
        DeePlugin(104,"(DEE)插件","biz.redirect.info.position.dee.label"),
        CustomControl(105,"自定义控件","biz.redirect.info.position.customcontrol.label"),
        LBSRelationPlace(106,"(LBS)关联属性","biz.redirect.info.position.lbsrelation.label"),
        LBSControl(106,"LBS控件","biz.redirect.info.position.lbscontrol.label"),
        ECHOSETTING(107,"条件回写","biz.redirect.info.position.echosetting.label"),
        AUTOMATIC(108,"自动更新/新增","biz.redirect.info.position.automatic.label");

        private int key;
        private String name;
        private String i18n;

        BizRedirectInfoPosition(int key,String name,String _i18n){
            this.key = key ;
            this.name = name;
            this.i18n = _i18n;
        }

        public int getKey() {

            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * Uses the resource text whenever the i18n key is not blank, which holds for every
         * constant declared here, so the Chinese name is reached only if setI18n clears the key.
         */
        public String getName() {
            if(Strings.isNotBlank(this.i18n)){
                return ResourceUtil.getString(this.i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    /**
     *  重定向信息描述
     */
    public enum BizRedirectLocation{
        /**
         * Keys are lowercase strings such as "query_auth", matched exactly by getEnumByKey.
         */
        QUERY_AUTH("query_auth","查询授权","biz.redirect.batch.auth.query.label"),
        REPORT_AUTH("report_auth","统计授权","biz.redirect.batch.auth.report.label"),
        RELATION_AUTH("relation_auth","关联表单授权","form.bind.relationform.auth.set.label"),
        TEMPLATE_AUTH("template_auth","模版授权","bizconfig.import.redirectform.dialog.auth");

        private String key;
        private String text;
        private String i18n;

        private BizRedirectLocation(String _key,String _text,String _i18n){
            this.key = _key;
            this.text = _text;
            this.i18n = _i18n;
        }

        public String getKey() {
            return key;
        }
        /**
         * Returns the localized text unless StringUtil.checkNull flags the i18n key, in which case
         * the built-in Chinese text is returned.
         */
        public String getText() {
            if(!StringUtil.checkNull(this.getI18n())){
                return ResourceUtil.getString(this.getI18n());
            }
            return text;
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * Exact, case-sensitive match on the string key: "query_auth" returns QUERY_AUTH, while
         * "QUERY_AUTH" or a null key return null.
         */
        public static BizRedirectLocation getEnumByKey(String key){
            for(BizRedirectLocation temp : BizRedirectLocation.values()){
                if(temp.getKey().equals(key)){
                    return  temp;
                }
            }
            return null;
        }

        /**
         * Builds a fresh ArrayList of all four constants in declaration order, so callers may add
         * to or remove from it without touching the enum.
         */
        public static List<BizRedirectLocation> getAllEnum(){
            List<BizRedirectLocation> result = new ArrayList<BizRedirectLocation>();
            for(BizRedirectLocation temp : BizRedirectLocation.values()){
                result.add( temp );
            }
            return result ;
        }
    }
}
