/*
 * Rule base that adds a default GET method and preCheckByMatch, a quick filter run before a
 * subclass's match. Its own match always returns false.
 */
package com.rentedex.ctp.panda.model;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.ObjectUtils;

public class GeneralRulelModel extends AbstractRuleModel {
    public final static String DEFAULT_REQUEST_METHOD="GET";

    private static final Log LOG = CtpLogFactory.getLog(GeneralRulelModel.class);

    public GeneralRulelModel(URLTypeEnum urlTypeEnum,String requestMethod, String major, String secondary) {
        super(urlTypeEnum,requestMethod, major, secondary);
    }

    @Override
    public boolean match(AbstractUrlModel urlModel) {
        return false;
    }

    /**
     * Passes only when the URL model is non-empty, its URL type equals this rule's, its request
     * method matches ignoring case, and this rule's major rule is non-empty.
     */
    public boolean preCheckByMatch(AbstractUrlModel urlModel){
        if(ObjectUtils.isEmpty(urlModel)) {
            return false;
        }
        if(!super.getUrlTypeEnum().equals(urlModel.getUrlTypeEnum())){
            return false;
        }
        if(!super.getRequestMethod().equalsIgnoreCase(urlModel.getRequestMethod())){
            return false;
        }
        if(StringUtils.isEmpty(super.getMajorRule())){
            return false;
        }
        return true;
    }
}
