/*
 * Serializable bean for one named scope group: a display name, a key, an on/off switch and the
 * items the group contains, all reached through plain accessors.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;
import java.util.List;

public class TransportScopeGroupVO implements Serializable {

    private static final long serialVersionUID = 4194001259814182172L;
    private String name;
    private String key;
    /**
     * Boxed Boolean: null stays distinct from false and throws on unboxing.
     */
    private Boolean switchValue;
    /**
     * May be null until set; the setter stores the list it is given rather than a copy.
     */
    private List<TransportScopeItemVO> transportScopeItemList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TransportScopeItemVO> getTransportScopeItemList() {
        return transportScopeItemList;
    }

    public void setTransportScopeItemList(List<TransportScopeItemVO> transportScopeItemList) {
        this.transportScopeItemList = transportScopeItemList;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(Boolean switchValue) {
        this.switchValue = switchValue;
    }
}
