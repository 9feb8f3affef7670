/*
 * Applies a list of regex and replacement pairs to a parameter value, each pair working on the
 * result of the one before it.
 */
package com.rentedex.ctp.panda;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PandaRuleOpts{
    // 在构造参数中传入 多个参数匹配规则 列表
    List<Pair<String, String>> pandaRuleAndReplaceList;
    public PandaRuleOpts (List<Pair<String, String>> pandaRuleAndReplaceList) {
        this.pandaRuleAndReplaceList = pandaRuleAndReplaceList;
    }

    /**
     * 根据规则将param参数的值全部替换
     *
     * @param param
     * @return
     */
    public String paramValueReplace(String param){
        // A null list returns param unchanged, even when param is null.
        if(pandaRuleAndReplaceList != null)
            for (Pair<String, String> pandaRuleAndReplace : pandaRuleAndReplaceList) {
                String ruleString = pandaRuleAndReplace.getLeft();
                // The left side is a regular expression and the right side a replacement string in
                // which $ and \ are special.
                param = param.replaceAll(ruleString,pandaRuleAndReplace.getRight());
            }
        return param;
    }
}
