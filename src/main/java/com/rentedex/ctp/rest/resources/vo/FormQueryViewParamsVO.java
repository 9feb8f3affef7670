/*
 * Holds the parameters of a form query view request: two int settings and a set of identifiers
 * kept as strings. It does no parsing or checking; callers convert the IDs as needed.
 */
package com.rentedex.ctp.rest.resources.vo;

public class FormQueryViewParamsVO {
    /**
     * Int fields read 0 when the request leaves them unset.
     */
    private int moduleType;
    /**
     * The identifiers are kept as strings and are null when not supplied.
     */
    private String moduleID;
    private String formID;
    private String rightID;
    private String relObjId;
    private String operationID;
    private String affairID;
    private String summaryID;
    private String archiveID;
    private int from;

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public String getRightID() {
        return rightID;
    }

    public void setRightID(String rightID) {
        this.rightID = rightID;
    }

    public String getRelObjId() {
        return relObjId;
    }

    public void setRelObjId(String relObjId) {
        this.relObjId = relObjId;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public String getAffairID() {
        return affairID;
    }

    public void setAffairID(String affairID) {
        this.affairID = affairID;
    }

    public String getSummaryID() {
        return summaryID;
    }

    public void setSummaryID(String summaryID) {
        this.summaryID = summaryID;
    }

    public String getArchiveID() {
        return archiveID;
    }

    public void setArchiveID(String archiveID) {
        this.archiveID = archiveID;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
