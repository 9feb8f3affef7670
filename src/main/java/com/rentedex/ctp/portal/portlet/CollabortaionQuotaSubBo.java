/*
 * Holds one quota sub-category as a mutable value object whose setters fill the fields that the
 * QuotaSubCategoryBo getters later return. The space type is kept beside those fields but no
 * interface method reads it.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.portal.quota.QuotaSubCategoryBo;

import java.util.List;

public class CollabortaionQuotaSubBo implements QuotaSubCategoryBo
{
    private String showName;

    private String id;

    private String spaceType;

    /**
     * Backs both getQuotaContextBos and getQuotas.
     */
    private List<QuotaContextBo> quotaContextBos;

    public String getSpaceType()
    {
        return spaceType;
    }

    public void setSpaceType(String spaceType)
    {
        this.spaceType = spaceType;
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public List<QuotaContextBo> getQuotaContextBos()
    {
        return quotaContextBos;
    }

    public void setQuotaContextBos(List<QuotaContextBo> quotaContextBos)
    {
        this.quotaContextBos = quotaContextBos;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getShowName()
    {
        return showName;
    }

    /**
     * Returns the same field reference as getQuotaContextBos, so it is null until
     * setQuotaContextBos is called.
     */
    @Override
    public List<QuotaContextBo> getQuotas()
    {
        return quotaContextBos;
    }
}
