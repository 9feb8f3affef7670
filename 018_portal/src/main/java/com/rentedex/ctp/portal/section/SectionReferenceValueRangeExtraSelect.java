/*
 * Declares the read/write contract for an extra select entry under a reference value range: its
 * subject and value, an array of option objects, a panel settings URL, a checkbox-or-radio flag
 * and the value range's plugin ID.
 */
package com.rentedex.ctp.portal.section;

public interface SectionReferenceValueRangeExtraSelect {

    String getSubject();
    void setSubject(String subject);

    String getValue();
    void setValue(String value);

    SectionExtraDataSelect[] getSelect();
    void setSelect(SectionExtraDataSelect[] select);

    String getPanelSetUrl();
    void setPanelSetUrl(String panelSetUrl);

    /**
     * 是否显示复选框
     * @return {@code true}表示是复选框，{@code false}表示是单选框
     */
    boolean isShowCheckBox();
    void setShowCheckBox(boolean showCheckBox);

    /**
     * 值域的插件ID
     */
    String getPluginId();
    void setPluginId(String pluginId);

}
