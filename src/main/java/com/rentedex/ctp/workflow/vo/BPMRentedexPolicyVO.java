/*
 * Carries a form-based policy as five strings: name, form app, form view id, form view operation
 * and DR. Every field starts as an empty string rather than null, so a getter returns "" until its
 * setter stores something else. The three-argument constructor fills DR, formApp and
 * formViewOperation and leaves name and formViewId at "".
 */
package com.rentedex.ctp.workflow.vo;

import java.io.Serializable;

public class BPMRentedexPolicyVO implements Serializable {
    private String name = "";
    private String formApp = "";
    private String formViewId = "";
    private String formViewOperation = "";
    private String DR = "";

    public BPMRentedexPolicyVO() {
        super();
    }

    public BPMRentedexPolicyVO(String DR, String formAppId, String formViewOperation) {
        super();
        this.DR = DR;
        // The formAppId parameter is stored in the formApp field and read back through getFormApp.
        this.formApp = formAppId;
        this.formViewOperation = formViewOperation;
    }

    public String getFormApp() {
        return formApp;
    }

    public void setFormApp(String formApp) {
        this.formApp = formApp;
    }

    public String getDR() {
        return DR;
    }

    public void setDR(String dR) {
        this.DR = dR;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormViewOperation() {
        return formViewOperation;
    }

    public void setFormViewOperation(String formViewOperation) {
        this.formViewOperation = formViewOperation;
    }

    public String getFormViewId() {
        return formViewId;
    }

    public void setFormViewId(String formViewId) {
        this.formViewId = formViewId;
    }

}
