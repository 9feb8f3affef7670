/*
 * Holds one extra select entry of a value range as public fields, each reachable both directly and
 * through the interface accessors. The options setter copies a non-empty array into a new array
 * before storing it. The getter hands back the stored array itself.
 */
package com.rentedex.ctp.portal.section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields are public, so code that writes them directly bypasses the copy in the options
 * setter; showCheckBox starts as true, so a new entry shows checkboxes until set otherwise.
 */
public class SectionReferenceValueRangeExtraSelectImpl implements SectionReferenceValueRangeExtraSelect {
    /**
     * 主题
     */
    public String subject;

    /**
     * 值域的值
     */
    public String value;

    /**
     * 是否显示选择框
     */
    public boolean showCheckBox = true;

    /**
     * 选项数组
     */
    public SectionExtraDataSelect[] select;

    /**
     * 面板设置地址
     */
    public String panelSetUrl;

    /**
     * 值域的插件ID
     */
    public String pluginId;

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
    public SectionExtraDataSelect[] getSelect() {
        // Returns the stored array itself, so element writes by a caller change this entry's
        // options.
        return select;
    }

    @Override
    public void setSelect(SectionExtraDataSelect[] select) {
        // A null or zero-length argument skips the copy and is stored as given; for a two-element
        // array {a, b} the loop builds a fresh length-2 array holding a then b, so later slot
        // writes to the caller's array do not reach this field.
        if (select != null && select.length > 0) {
            List<SectionExtraDataSelect> selectList = Arrays.asList(select);
            List<SectionExtraDataSelect> selects = new ArrayList<SectionExtraDataSelect>();
            for (int i = 0; i < selectList.size(); i++) {
                SectionExtraDataSelect extraDataSelect = selectList.get(i);
                selects.add(extraDataSelect);
            }
            select = new SectionExtraDataSelect[selects.size()];
            for (int j = 0; j < selects.size(); j++) {
                select[j] = selects.get(j);
            }
        }
        // The parameter has been reassigned to the new array when copying happened, so this stores
        // the copy, not the caller's array.
        this.select = select;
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
    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    @Override
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public String getPluginId() {
        return this.pluginId;
    }

    @Override
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
}
