/*
 * Offers form statistics reports as a source type that cannot be exported. It shares search type
 * "2" with the form-app type. Listing is passed on to BizUtil.getFormAppBo4Report.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.BizUtil;

import java.util.List;

public class BusinessSourceType4FormReport extends BusinessSourceType {
    
    @Override
    public String getId() {
        return "formReport";
    }
    
    @Override
    public String getName() {
        return ResourceUtil.getString("form.bizconfig.link.label.formstatistics");
    }
    
    @Override
    public String getSupportedTypeCode() {
        return  "5";
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }
    
    @Override
    public String getIcon() {
        return "common_second_4.png";
    }
    
    /**
     * Only the overload that takes containCurrentForm is overridden here. The user, isAll flag,
     * conditions and that flag are passed through, and nulls are given for the two other BizUtil
     * parameters.
     */
    @Override
    public List<FormAppBO> getFormAppBOList(User user,
            String conditionType, String conditionValue, boolean isAll,
            boolean containCurrentForm) throws BusinessException {
        return BizUtil.getFormAppBo4Report(user, null, isAll,
                conditionType, conditionValue, null, containCurrentForm);
    }
    
    @Override
    public boolean isSupportedExport() {
        return false;
    }

}
