/*
 * Builds REST rules from configured URL strings, which may carry a request method, and matches
 * them segment by segment against a URL model's major path.
 */
package com.rentedex.ctp.panda.model;

import com.rentedex.ctp.panda.util.Yaml2PandaRule;

import org.springframework.util.ObjectUtils;

public class RestRuleModel extends GeneralRulelModel {

    public RestRuleModel(URLTypeEnum urlTypeEnum,String requestMethod, String majorRule, String secondaryRule) {
        super(urlTypeEnum,requestMethod,majorRule, secondaryRule);
    }

    @Override
    public boolean match(AbstractUrlModel urlModel) {
        // 按"/"逐段比较，规则中出现 * 或 ** 的段表示其后任意，直接视为匹配
        String[] rule = this.getMajorRule().split("/");
        String[] uris = urlModel.getMajor().split("/");
        boolean flag = true;
        for (int i= 0 ;i< rule.length ;i++){
            if("*".equals(rule[i]) || "**".equals(rule[i]))
                return true;
            if(i >= uris.length || !rule[i].equals(uris[i])){
                flag = false;
                break;
            }
        }
        // Without a wildcard the segment counts must be equal, so rule "/a/b" rejects "/a/b/c".
        return flag && uris.length == rule.length;
    }

    public static AbstractRuleModel getRuleModelByUrl(String urlStr){
        String major;
        // REST rules never set a secondary value, and match ignores it.
        String secondary = null;
        //根据 方法参数获取 requestMethod\ major/ secondary
        String requestMethod = Yaml2PandaRule.getRequestMethodByUrl(urlStr);
        // With no method found, the default method is used and the URL string stays whole.
        if(ObjectUtils.isEmpty(requestMethod)){
            requestMethod = DEFAULT_REQUEST_METHOD;
        }else{
            urlStr = Yaml2PandaRule.getUrlStrNotContainsRequestMethod(urlStr);
        }
        major = urlStr;
        return new RestRuleModel(URLTypeEnum.REST,requestMethod,major,secondary);
    }

}
