/*
 * Rule for MVC-type URLs, parsed from a rule string and matched on its major and optional
 * secondary part in the same way as AjaxRuleModel.
 */
package com.rentedex.ctp.panda.model;

import com.rentedex.ctp.panda.util.Yaml2PandaRule;

import org.springframework.util.ObjectUtils;

public class MvcRuleModel extends GeneralRulelModel {


    public MvcRuleModel(URLTypeEnum urlTypeEnum,String requestMethod, String majorRule, String secondaryRule) {
        super(urlTypeEnum,requestMethod,majorRule, secondaryRule);
    }

    @Override
    public boolean match(AbstractUrlModel urlModel) {
        if(this.getMajorRule().equals(urlModel.getMajor())){
            if(ObjectUtils.isEmpty(this.getSecondaryRule())
                    ||
                    this.getSecondaryRule().equals(urlModel.getSecondary())){
                return true;
            }
        }
        return false;
    }

    public static AbstractRuleModel getRuleModelByUrl(String urlStr){
        String major;
        String secondary = null;
        //根据 方法参数获取 requestMethod\ major/ secondary
        String requestMethod = Yaml2PandaRule.getRequestMethodByUrl(urlStr);
        // With no configured method the default is GET and the string is used as is; otherwise
        // Yaml2PandaRule removes the method part before parsing.
        if(ObjectUtils.isEmpty(requestMethod)){
            requestMethod = DEFAULT_REQUEST_METHOD;
        }else{
            urlStr = Yaml2PandaRule.getUrlStrNotContainsRequestMethod(urlStr);
        }
        // Example: "/a/b.do?method=save" gives major "/a/b.do", with the one character before
        // "method=" dropped, and secondary "save". A value of "*" or "**" leaves secondary null,
        // and a string without "method=" becomes the whole major.
        int index = urlStr.indexOf("method=");
        if(index != -1){
            String[] urls = urlStr.split("method=");
            major = urls[0].substring(0, urls[0].length() - 1);
            secondary = urls.length > 1  && ! "*".equals(urls[1]) && !"**".equals(urls[1]) ? urls[1] : null;
        }else{
            major = urlStr;
        }
        return new MvcRuleModel(URLTypeEnum.MVC,requestMethod,major,secondary);
    }

}
