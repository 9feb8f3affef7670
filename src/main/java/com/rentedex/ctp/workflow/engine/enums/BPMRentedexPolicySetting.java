/*
 * Cleans up raw policy setting strings and holds the option codes those settings use.
 * checkSettingValue treats null, the literal strings "null" and "undefined", and blank text as
 * absent, and trims everything else. The two boolean checks are built on it with a null default,
 * so all those absent forms count the same. The nested enums map each option to the string code
 * stored in the setting.
 */
package com.rentedex.ctp.workflow.engine.enums;

/**
 * 定义OA个性化设置
 */
public class BPMRentedexPolicySetting {
    
    /**
     * 检查SeeyonPolicy设置的参数值.
     * 
     * @param target 检查值
     * @param def 默认值
     * @return String
     */
    public static String checkSettingValue(String target, String def) {
        String ret = target;
        // The null test must come first, or target.trim() would throw. Examples: " 2 " gives "2",
        // "undefined" gives def, "   " gives def. The match is case-sensitive, so "NULL" is kept
        // as text. def is returned as given and is not trimmed.
        if(null == target || "null".equals(target) || "undefined".equals(target) || "".equals(target.trim()) ) {
            ret = def;
        } else {
            ret = ret.trim();
        }
        return ret;
    }
    
    /**
     * 强制OA配置传入为null.
     * 
     * @param target 目标
     * @return boolean 结果
     */
    public static boolean checkSettingIsNull(String target) {
        boolean ret = false;
        // A null default makes every absent form come back as null, so this is true for null,
        // "null", "undefined" and blank input.
        String v = BPMRentedexPolicySetting.checkSettingValue(target, null);
        if(v == null) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * 强制验证SeeyonPolicy设置的参数和传入的期望值.
     * 注意：不建议自动转换参数的类型，没有这样的需求：OA配置为1，这里传入为"1",认为相等.
     * @param target 目标
     * @param expect 期望
     * @return boolean 结果
     */
    public static boolean checkSettingIsValue(String target, String expect) {
        // Only target is cleaned up; expect is compared as given. So (" 1 ", "1") is true, ("1", "
        // 1") is false, two absent values count as equal, and an expect of "" can never match,
        // because blank input always becomes null.
        boolean ret = true;
        String v = BPMRentedexPolicySetting.checkSettingValue(target, null);
        if(v == null) {
            ret = (expect == null);
        } else {
            ret = v.equals(expect);
        }
        return ret;
    }
    
    /**
     * 流程阻断(noMatch)
     */
    public enum NoMatch{
        SELECT("0"),     //手工选人()
        AGENT("1"),      //发起者代理
        AUTO_SKIP("2");  //自动跳过
        
        NoMatch(String value){
            this.value = value;
        }
        
        private String value = null;
        
        public String getValue() {
            return value;
        }
        
    }
    
    /**
     * 流程阻断自动跳过(startCaseWhenNoMatch)
     */
    public enum NoMatchAutoSkip{
        /**
         * The YES constants share "1" and the NO constants share "0", so a code by itself cannot
         * tell the skip-as-blank-node option from the ignore-required-fields option.
         */
        AS_BLANK_NODE_YES("1"),    //启动自动跳过 作为空节点
        AS_BLANK_NODE_NO("0"),
        IGNORE_FORM_BLANK_YES("1"),  //启动忽略表单必填项
        IGNORE_FORM_BLANK_NO("0");
        
        NoMatchAutoSkip(String value){
            this.value = value;
        }
        
        private String value = null;
        
        public String getValue() {
            return value;
        }
    }
    
    /**
     * 回退方式
     */
    public enum StepBackType {
        
        /** 普通回退 */
        NORMAL("0", ""), 
        /** 担保回退 */
        VOUCH("1", ""), 
        /** 不可回退 */
        CANNOT_BACK("2", ""); 

        /**
         * All three constants pass "" as i18nMsg, so getI18nMsg returns an empty string for each
         * of them.
         */
        StepBackType(String code, String i18nMsg) {
            this.code = code;
            this.i18nMsg = i18nMsg;
        }

        private String code = null;

        private String i18nMsg = null;

        /**
         * 根据code获取回退类型
         * @param code 回退类型的值
         * @return 回退类型
         */
        public static StepBackType getType(String code) {
            StepBackType ret = null;
            StepBackType[] types = StepBackType.values();
            for (StepBackType type : types) {
                // The constant's own code is the receiver of equals, so a null argument matches
                // nothing and returns null without throwing; an unknown code such as "3" also
                // returns null.
                if (type.getCode().equals(code)) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }

        /**
         * 获取回退设置值
         */
        public String getCode() {
            return code;
        }

        /**
         * 获取回退类型的国际化描述
         */
        public String getI18nMsg() {
            return i18nMsg;
        }
    }
    
    /**
     * 合并处理方式
     */
    public enum MergeDealType {
        /**
         * Codes run from "0" to "5", one per merge mode; this enum has no lookup by code.
         */
        PROCESS_MERGE("0"),  //流程合并，合并到流程中的人员
        NO_MERGE("1"),       //不合并，此方式为传统协同中的合并，不合并给协同立即发送人
        START_MERGE("2"),    //合并到发起人
        PRE_DEAL_MERGE("3"), //合并到前一步处理人
        DEAL_MERGE("4"),     //合并到上一步处理人
        SUB_PROCESS_FSENDER("5"); //退回项目经理（代表：公文子流程退回）

        MergeDealType(String value) {
            this.value = value;
        }

        private String value = null;

        public String getValue() {
            return value;
        }
    }
}
