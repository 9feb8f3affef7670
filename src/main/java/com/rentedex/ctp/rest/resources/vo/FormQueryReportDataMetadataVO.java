package com.rentedex.ctp.rest.resources.vo;

/**
 * One column head of a page of query or report data: its title, alignment and how many columns and rows it spans.
 */
public class FormQueryReportDataMetadataVO {

    private String title;
    private int align;
    private int colSpan;
    private int rowSpan;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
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
