package com.rentedex.ctp.rest.resources.vo;

/** One node of the form report tree. */
public class FormReportTreeItemVO extends FormQueryReportTreeItemVO {
}
