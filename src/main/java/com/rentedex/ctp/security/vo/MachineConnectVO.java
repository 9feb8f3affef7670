package com.rentedex.ctp.security.vo;

import java.io.Serializable;

/**
 * The result of connecting to the encryption machine: "success" or "failed", with the supplier's
 * name or the reason.
 */
public class MachineConnectVO implements Serializable {
    private static final long serialVersionUID = 3342089151820264905L;

    private String status;
    private String alertMessage;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }
}
