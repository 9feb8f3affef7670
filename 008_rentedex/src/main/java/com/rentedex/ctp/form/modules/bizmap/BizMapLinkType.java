/*
 * Defines a link type with default answers that subclasses override: null for the id, name, items,
 * open URLs and supported search and show types; true for rights and visibility; zero for sort
 * order; and a common icon. The frame URL is built from getId.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.business.FormAppBO;

import java.util.List;

public abstract class BizMapLinkType {

    public String getId(){
        return null;
    }

    public String getName(){
        return null;
    }

    public String getUrl(){
        // Calls the overridable getId, so each subclass gets its own linkType; with the default
        // null id the query ends in "linkType=null".
        return "form/bizMap.do?method=linkFrame&linkType=" + this.getId();
    }

    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException{
        return null;
    }

    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException{
        return null;
    }

    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException{
        // Without an override, every user passes this check for any source.
        return true;
    }

    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType) throws BusinessException{
        return null;
    }

    public String getSupportedSearchType(){
        return null;
    }

    public String getSupportedShowType(){
        return null;
    }

    public Integer getSort(){
        return 0;
    }

    public boolean isShow(){
        return true;
    }

    public String getIcon(){
        return "common.png";
    }
}
