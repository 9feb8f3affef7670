package com.rentedex.cap4.magic.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Persisted service provider: the business, version and method it serves. ext4 holds the
 * provider's key, by which an import caches providers (MagicImportResult.addNewProvierCache).
 */
public class MagicServiceProviderPO extends BasePO {

    private String businessId;
    private String versionId;
    private String methodName;
    private String ext4;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }
}
