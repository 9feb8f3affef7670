/*
 * Declares the read/write contract for a section value-range entry: text fields for subject,
 * value, panel value, panel settings URL and plugin ID, backup and read-only flags, and an array
 * of extra select entries that nest further choices under this range.
 */
package com.rentedex.ctp.portal.section;

public interface SectionReferenceValueRange {

    String getSubject();
    void setSubject(String subject);

    String getValue();
    void setValue(String value);

    boolean isBackUp();
    void setBackUp(boolean isBackUp);

    String getPanelValue();
    void setPanelValue(String panelValue);

    String getPanelSetUrl();
    void setPanelSetUrl(String panelSetUrl);

    boolean isReadOnly();
    void setReadOnly(boolean readOnly);

    String getPluginId();
    void setPluginId(String pluginId);

    /**
     * The element type is the extra-select contract, so each entry carries its own subject, value,
     * options array, checkbox flag and plugin ID.
     */
    SectionReferenceValueRangeExtraSelect[] getValueRangeExtraSelects();

    void setValueRangeExtraSelects(SectionReferenceValueRangeExtraSelect[] selects);

}
