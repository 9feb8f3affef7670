package com.rentedex.ctp.common.service;

/** An operation of the ajax white list (cfgHome/ajax/*.xml, beans/bean/operations/op): a manager method by name. */
public class AjaxOperation {

    private String name;

    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Set by AjaxInitializer's digester from op/alias. */
    public void setAlias(String alias) {
        this.alias = alias;
    }
}
