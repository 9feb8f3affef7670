/*
 * Serializable container that pairs an Integer mode with two lists: per-module EncryptModuleVO
 * settings and a list of Integer mode values.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;
import java.util.List;

public class DataEncryptVO implements Serializable {

    private static final long serialVersionUID = 6206080196683990913L;

    private Integer          encryptMode;
    private List<EncryptModuleVO> encryptModules;
    private List<Integer> encryptModeEnums;


    public Integer getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(Integer encryptMode) {
        this.encryptMode = encryptMode;
    }

    /**
     * The getters return the stored list itself rather than a copy, so changes made through a
     * returned list show up in this object.
     */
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
