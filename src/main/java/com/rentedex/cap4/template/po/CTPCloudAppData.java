/*
 * Holds one member's mplus binding record: the member and unit it belongs to, the account and
 * admin flags, an access token and refresh token with their type, lifetime and apply and refresh
 * times, and a few spare columns. It is a plain BasePO data holder in which each field is read and
 * written only through its own getter and setter. No method checks one field against another or
 * derives one from another, so callers must keep the token, lifetime and time fields consistent
 * themselves.
 */
package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class CTPCloudAppData extends BasePO {

    /**
     * Fixed serial version, so serialized instances stay compatible as long as this value is left
     * unchanged.
     */
    private static final long serialVersionUID = -9106416852875259L;

    /**
     * 云联数据主键
     */
    private Long cid;

    /**
     * 成员id
     */
    private Long memberId;

    /**
     * 云联账号
     */
    private String mallAccount;

    /**
     * 是否企业管理员 1为是0为否
     */
    private Integer isAdmin;

    /**
     * 是否系统管理 1为是0为否
     */
    private Integer systemadmin;

    /**
     * 浙里办id
     */
    private String mallId;

    /**
     * 是否云联管理员 0为是 1为否
     */
    private Integer administrator;

    /**
     * 应用市场编号
     */
    private String serviceCode;

    /**
     * 单位id
     */
    private Long org_account_id;

    /**
     * 唯一凭证
     */
    private String accessToken;

    /**
     * 令牌类型
     */
    private String tokenType;

    /**
     * 刷新令牌
     */
    private String refreshToken;

    /**
     * token多少秒后失效
     */
    private Long expiresIn;

    /**
     * token申请时间 回调时传过来
     */
    private Date applyTime;

    /**
     * token刷新时间
     */
    private Date refreshTime;

    /**
     * 云联绑定OA系统-单位账号
     */
    private String ewaccount;

    /**
     * 扩展字段
     */
    private String expandS1;
    /**
     * Second spare text column; like expandS1, this class gives it no fixed meaning.
     */
    private String expandS2;
    /**
     * Spare numeric columns; the class attaches no meaning or range to either of them.
     */
    private Long expandL1;
    private Long expandL2;

    /**
     * Builds a one-line dump of every field declared here, quoting the string fields and printing
     * nulls as null; unlike CAPBusinessTemplateOrg it leaves out the inherited id, and it writes
     * both token values in full.
     */
    @Override
    public String toString() {
        return "CTPCloudAppData{" +
                "cid=" + cid +
                ", memberId=" + memberId +
                ", mallAccount='" + mallAccount + '\'' +
                ", isAdmin=" + isAdmin +
                ", systemadmin=" + systemadmin +
                ", mallId='" + mallId + '\'' +
                ", administrator=" + administrator +
                ", serviceCode='" + serviceCode + '\'' +
                ", org_account_id=" + org_account_id +
                ", accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", applyTime=" + applyTime +
                ", refreshTime=" + refreshTime +
                ", ewaccount='" + ewaccount + '\'' +
                ", expandS1='" + expandS1 + '\'' +
                ", expandS2='" + expandS2 + '\'' +
                ", expandL1=" + expandL1 +
                ", expandL2=" + expandL2 +
                '}';
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMallAccount() {
        return mallAccount;
    }

    public void setMallAccount(String mallAccount) {
        this.mallAccount = mallAccount;
    }

    /**
     * Returns the raw flag; here 1 means yes, but administrator uses the opposite encoding, so a
     * check written for one flag must not be reused on the other.
     */
    public Integer getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Integer isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Integer getSystemadmin() {
        return systemadmin;
    }

    public void setSystemadmin(Integer systemadmin) {
        this.systemadmin = systemadmin;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public Integer getAdministrator() {
        return administrator;
    }

    /**
     * No normalisation happens here: 0, 1, any other Integer and null are all stored exactly as
     * given.
     */
    public void setAdministrator(Integer administrator) {
        this.administrator = administrator;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * The accessor names keep the field's underscore form, so bean-property lookups see the
     * property as org_account_id.
     */
    public Long getOrg_account_id() {
        return org_account_id;
    }

    public void setOrg_account_id(Long org_account_id) {
        this.org_account_id = org_account_id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token string is stored without any validation, so empty or null values are accepted.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the lifetime in seconds exactly as stored; a caller combining it with applyTime must
     * scale it to milliseconds, so 7200 becomes 7200000 added to applyTime.getTime().
     */
    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    /**
     * Stores the Date reference as passed, so a later change to that Date object is also seen
     * through this field.
     */
    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getEwaccount() {
        return ewaccount;
    }

    public void setEwaccount(String ewaccount) {
        this.ewaccount = ewaccount;
    }

    public String getExpandS1() {
        return expandS1;
    }

    public void setExpandS1(String expandS1) {
        this.expandS1 = expandS1;
    }

    public String getExpandS2() {
        return expandS2;
    }

    public void setExpandS2(String expandS2) {
        this.expandS2 = expandS2;
    }

    public Long getExpandL1() {
        return expandL1;
    }

    public void setExpandL1(Long expandL1) {
        this.expandL1 = expandL1;
    }

    public Long getExpandL2() {
        return expandL2;
    }

    public void setExpandL2(Long expandL2) {
        this.expandL2 = expandL2;
    }
}
