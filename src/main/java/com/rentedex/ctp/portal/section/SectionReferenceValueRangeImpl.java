package com.rentedex.ctp.portal.section;

import java.io.Serializable;

/**
 * 栏目配置项下拉框的一个可选值，由栏目的 Spring 配置注入。
 */
public class SectionReferenceValueRangeImpl implements SectionReferenceValueRange, Serializable {

    private static final long serialVersionUID = -4310592357151870627L;

    private String subject;
    private String value;
    private boolean backUp;
    private String panelValue;
    private String panelSetUrl;
    private String panelSetWidth;
    private String panelSetHeight;
    private boolean readOnly;
    private String pluginId;
    private SectionReferenceValueRangeExtraSelect[] valueRangeExtraSelects;
    private String spaceType;
    private String mobileResourcesFunction;
    private String mobileStyleFunction;
    private String tplTemplete;
    private boolean autoAppend;

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isBackUp() {
        return backUp;
    }

    @Override
    public void setBackUp(boolean backUp) {
        this.backUp = backUp;
    }

    @Override
    public String getPanelValue() {
        return panelValue;
    }

    @Override
    public void setPanelValue(String panelValue) {
        this.panelValue = panelValue;
    }

    @Override
    public String getPanelSetUrl() {
        return panelSetUrl;
    }

    @Override
    public void setPanelSetUrl(String panelSetUrl) {
        this.panelSetUrl = panelSetUrl;
    }

    @Override
    public String getPanelSetWidth() {
        return panelSetWidth;
    }

    @Override
    public void setPanelSetWidth(String panelSetWidth) {
        this.panelSetWidth = panelSetWidth;
    }

    @Override
    public String getPanelSetHeight() {
        return panelSetHeight;
    }

    @Override
    public void setPanelSetHeight(String panelSetHeight) {
        this.panelSetHeight = panelSetHeight;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String getPluginId() {
        return pluginId;
    }

    @Override
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public SectionReferenceValueRangeExtraSelect[] getValueRangeExtraSelects() {
        return valueRangeExtraSelects;
    }

    @Override
    public void setValueRangeExtraSelects(SectionReferenceValueRangeExtraSelect[] valueRangeExtraSelects) {
        this.valueRangeExtraSelects = valueRangeExtraSelects;
    }

    @Override
    public String getSpaceType() {
        return spaceType;
    }

    @Override
    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public String getMobileResourcesFunction() {
        return mobileResourcesFunction;
    }

    @Override
    public void setMobileResourcesFunction(String mobileResourcesFunction) {
        this.mobileResourcesFunction = mobileResourcesFunction;
    }

    @Override
    public String getMobileStyleFunction() {
        return mobileStyleFunction;
    }

    @Override
    public void setMobileStyleFunction(String mobileStyleFunction) {
        this.mobileStyleFunction = mobileStyleFunction;
    }

    @Override
    public String getTplTemplete() {
        return tplTemplete;
    }

    @Override
    public void setTplTemplete(String tplTemplete) {
        this.tplTemplete = tplTemplete;
    }

    @Override
    public boolean isAutoAppend() {
        return autoAppend;
    }

    @Override
    public void setAutoAppend(boolean autoAppend) {
        this.autoAppend = autoAppend;
    }

}
