package com.rentedex.apps.edoc.bo;

/**
 * Which opinions of a document to read: the affair, its form and where the page was opened.
 */
public class EdocOptionBO {

    private String affairId;
    private String formAppid;
    private String openFrom;

    public String getAffairId() {
        return affairId;
    }

    public void setAffairId(String affairId) {
        this.affairId = affairId;
    }

    public String getFormAppid() {
        return formAppid;
    }

    public void setFormAppid(String formAppid) {
        this.formAppid = formAppid;
    }

    public String getOpenFrom() {
        return openFrom;
    }

    public void setOpenFrom(String openFrom) {
        this.openFrom = openFrom;
    }

}
