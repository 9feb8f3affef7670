/*
 * Pairs a list of report tree items with an int total that is set separately, so the total need
 * not match the list size; the list is null until set.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.List;

public class FormReportTreeVO {

    private List<FormReportTreeItemVO> formReportTreeItems;

    private int total;

    public List<FormReportTreeItemVO> getFormReportTreeItems() {
        return formReportTreeItems;
    }

    public void setFormReportTreeItems(List<FormReportTreeItemVO> formReportTreeItems) {
        this.formReportTreeItems = formReportTreeItems;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
