package com.rentedex.ctp.rest.resources.vo;

/**
 * One head cell of a report grid: the head's id, its title and how many columns and rows it spans.
 */
public class FormReportGridMetadataVO {

    private String metadataID;
    private String name;
    private int colSpan;
    private int rowSpan;

    public String getMetadataID() {
        return metadataID;
    }

    public void setMetadataID(String metadataID) {
        this.metadataID = metadataID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
}
