/*
 * Configured rule entry holding a rule type, the list of URL rules that GeneralUrlModel.match
 * walks, and regex and replacement pairs for parameter values.
 */
package com.rentedex.ctp.panda.model;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * panda规则标准类
 */
public class PandaRuleModel {

    /**
     * CTPPandaGuardFilter only considers entries whose type equals "checkList".
     */
    private String ruleType;//规则类型
    private List<AbstractRuleModel> checkList;//规则列表
    /**
     * Has the same shape as the list PandaRuleOpts takes: a regex on the left, its replacement on
     * the right.
     */
    private List<Pair<String,String>> ruleAndReplaceList;// 对参数值进行校验以及替换的规则和值列表

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public List<AbstractRuleModel> getCheckList() {
        return checkList;
    }

    public void setCheckList(List<AbstractRuleModel> checkList) {
        this.checkList = checkList;
    }

    public List<Pair<String, String>> getRuleAndReplaceList() {
        return ruleAndReplaceList;
    }

    public void setRuleAndReplaceList(List<Pair<String, String>> ruleAndReplaceList) {
        this.ruleAndReplaceList = ruleAndReplaceList;
    }
}
