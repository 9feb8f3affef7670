/*
 * Serializable pair of an Integer module id and the EncryptActionVO that holds that module's
 * eleven String settings; both start null.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;

public class EncryptModuleVO implements Serializable {

    private static final long serialVersionUID = 1576629913042516078L;
    private Integer moduleId;
    private EncryptActionVO encryptAction;

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Returns the stored instance, so edits to it change this module's settings.
     */
    public EncryptActionVO getEncryptAction() {
        return encryptAction;
    }

    public void setEncryptAction(EncryptActionVO encryptAction) {
        this.encryptAction = encryptAction;
    }
}
