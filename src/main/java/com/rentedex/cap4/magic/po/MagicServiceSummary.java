package com.rentedex.cap4.magic.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Persisted summary of one business service at one version (looked up by business id and
 * version in MagicImportResult.getServiceSummary).
 */
public class MagicServiceSummary extends BasePO {

    private String businessId;
    private String businessVersion;
    private String name;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessVersion() {
        return businessVersion;
    }

    public void setBusinessVersion(String businessVersion) {
        this.businessVersion = businessVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
