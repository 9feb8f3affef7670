/*
 * Rule for AJAX-type URLs. getRuleModelByUrl parses it from a rule string, and it matches by
 * comparing its major and secondary rules with a URL model's parts.
 */
package com.rentedex.ctp.panda.model;

import com.rentedex.ctp.panda.util.Yaml2PandaRule;

import org.springframework.util.ObjectUtils;

public class AjaxRuleModel extends GeneralRulelModel {
    public static final String DEFAULT_AJAX_REQUEST_METHOD="POST";
    public AjaxRuleModel(URLTypeEnum urlTypeEnum,String requestMethod, String major, String secondary) {
        super(urlTypeEnum,requestMethod,major, secondary);
    }



    @Override
    public boolean match(AbstractUrlModel urlModel) {
        // In GeneralUrlModel.match this runs only after preCheckByMatch has rejected an empty
        // major rule; an empty secondary rule matches any secondary value.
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
        //根据 方法参数获取 type 、major 、 secondary
        String major = null;
        String secondary = null;
        String requestMethod = Yaml2PandaRule.getRequestMethodByUrl(urlStr);
        if(ObjectUtils.isEmpty(requestMethod)){
            requestMethod = DEFAULT_AJAX_REQUEST_METHOD;
        }
        // Example: "a&b=foo&c=bar" gives major "foo" and secondary "bar". A "*" value or a part
        // without "=" leaves secondary null, and a string without "&" leaves major null.
        String[] split = urlStr.split("&");
        if(split.length > 1){
            String[] managerName = split[1].split("=");
            major = managerName.length > 1 ? managerName[1] : null;
            if(split.length > 2){
                String[] managerMethod = split[2].split("=");
                secondary = managerMethod.length > 1  && ! "*".equals(managerMethod[1]) ? managerMethod[1] : null;
            }
        }
        return new AjaxRuleModel(URLTypeEnum.AJAX,requestMethod,major,secondary);
    }
}
