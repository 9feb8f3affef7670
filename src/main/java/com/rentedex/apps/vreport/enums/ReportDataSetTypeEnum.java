package com.rentedex.apps.vreport.enums;

/**
 * The kinds of data set a report reads.
 */
public enum ReportDataSetTypeEnum {
    /** the data of a CAP3 form */
    CAP3_FORM_DATA_SET(0);

    private int key;

    ReportDataSetTypeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
