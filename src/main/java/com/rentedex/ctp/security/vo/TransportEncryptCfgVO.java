/*
 * Serializable bean for transport encryption configuration: an on/off flag, a mode code and a list
 * of scope groups, each with plain accessors.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;
import java.util.List;

public class TransportEncryptCfgVO implements Serializable {
    private static final long serialVersionUID = -7995707453473394491L;

    /**
     * Boxed Boolean: a caller that negates getEnable() directly throws NullPointerException on
     * unboxing when it is null.
     */
    private Boolean enable;
    private Integer encryptMode;
    private List<TransportScopeGroupVO> transportScopeList;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(Integer encryptMode) {
        this.encryptMode = encryptMode;
    }

    public List<TransportScopeGroupVO> getTransportScopeList() {
        return transportScopeList;
    }

    public void setTransportScopeList(List<TransportScopeGroupVO> transportScopeList) {
        this.transportScopeList = transportScopeList;
    }
}
