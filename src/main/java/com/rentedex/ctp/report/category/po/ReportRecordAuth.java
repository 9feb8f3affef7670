/*
 * One authorization row of a report record, linking recordId to an organization entity given by
 * authType and authId.
 */
package com.rentedex.ctp.report.category.po;

import com.rentedex.ctp.common.po.BasePO;

public class ReportRecordAuth extends BasePO {
    private static final long serialVersionUID = 1L;

    private Long              recordId;

    /**
     * Ordinal of an ORGENT_TYPE constant, as written by
     * ReportCategoryHelper.createReportRecordAuth, not its name.
     */
    private int               authType;

    private Long              authId;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public Long getAuthId() {
        return authId;
    }

    public void setAuthId(Long authId) {
        this.authId = authId;
    }

}
