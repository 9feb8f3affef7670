/*
 * Event that tells listeners a tenant's configuration changed; configType is compared against the
 * CONFIG_ constants and operationType against the OPERATION_ constants, all plain strings.
 */
package com.rentedex.ctp.tenant.event;

import com.rentedex.ctp.event.Event;

public class TenantConfigEvent extends  Event {

    private String tenantId;

    private String configType;

    private String operationType;

    public static final String CONFIG_JDBC= "jdbc";
    public static final String CONFIG_PARTITION= "partition";
    public static final String CONFIG_DOMAIN_NAME= "domainName";

    public static final String OPERATION_ADD = "add";
    public static final String OPERATION_UPDATE = "update";
    /**
     * The argument order is source, tenant id, config type and then operation type, which differs
     * from the order the fields are assigned in.
     */
    public TenantConfigEvent(Object source, String tenantId,String configType,String operationType) {
        super(source);
        this.configType = configType;
        this.tenantId = tenantId;
        this.operationType = operationType;
    }

    /**
     * This constructor leaves tenant id, config type and operation type null until the setters
     * fill them in.
     */
    public TenantConfigEvent(Object source) {
        super(source);
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }
}
