package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;

/**
 * One indicator of a business menu as the mobile client gets it: the indicator's settings, the
 * name of its query and its computed value.
 */
public class FormIndicatorVO {

    private Long id;
    private String type;
    private String indicateField;
    private String fieldDisplay;
    private String showTitle;
    private long queryBeanId;
    private String queryName;
    private String data;

    public FormIndicatorVO() {
    }

    public FormIndicatorVO(FormQueryIndicatorBean indicatorBean) {
        this.id = indicatorBean.getId();
        this.type = indicatorBean.getType();
        this.indicateField = indicatorBean.getIndicateField();
        this.fieldDisplay = indicatorBean.getFieldDisplay();
        this.showTitle = indicatorBean.getShowTitle();
        this.queryBeanId = indicatorBean.getQueryBeanId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndicateField() {
        return indicateField;
    }

    public void setIndicateField(String indicateField) {
        this.indicateField = indicateField;
    }

    public String getFieldDisplay() {
        return fieldDisplay;
    }

    public void setFieldDisplay(String fieldDisplay) {
        this.fieldDisplay = fieldDisplay;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public long getQueryBeanId() {
        return queryBeanId;
    }

    public void setQueryBeanId(long queryBeanId) {
        this.queryBeanId = queryBeanId;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
