/*
 * Serializable bean describing storage encryption: a chosen mode code, the modules it covers and a
 * list of available mode codes.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;
import java.util.List;

public class StorageEncryptVO implements Serializable {
    private static final long serialVersionUID = 6206080196683990913L;
    /**
     * Boxed Integer, so null means no mode has been set.
     */
    private Integer encryptMode;
    private List<EncryptModuleVO> encryptModules;
    /**
     * Holds Integer codes beside the single encryptMode; nothing here checks that encryptMode
     * appears in this list.
     */
    private List<Integer> encryptModeEnums;

    public Integer getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(Integer encryptMode) {
        this.encryptMode = encryptMode;
    }

    public List<EncryptModuleVO> getEncryptModules() {
        return encryptModules;
    }

    public void setEncryptModules(List<EncryptModuleVO> encryptModules) {
        this.encryptModules = encryptModules;
    }

    public List<Integer> getEncryptModeEnums() {
        return encryptModeEnums;
    }

    public void setEncryptModeEnums(List<Integer> encryptModeEnums) {
        this.encryptModeEnums = encryptModeEnums;
    }
}
