package com.rentedex.cap4.magic.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Persisted definition of one interface method that a service provider offers: the business it
 * belongs to, the business version and the method name, which together identify the service
 * (see MagicImportResult.getServiceEntry).
 */
public class MagicInterfaceDefineEntity extends BasePO {

    private String businessId;
    private String versionId;
    private String methodName;
    private String name;
    private String config;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
