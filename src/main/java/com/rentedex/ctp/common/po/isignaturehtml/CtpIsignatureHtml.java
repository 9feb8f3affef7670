/*
 * Holds one signature-seal record: the document it belongs to and that document's type, the raw
 * seal bytes, the user, the host name and the signing time. All fields start null. Setters store
 * values as given, and the byte array is kept by reference.
 */
package com.rentedex.ctp.common.po.isignaturehtml;

public class CtpIsignatureHtml extends com.rentedex.ctp.common.po.BasePO {
    /**
     * Unprefixed, unlike the other fields; nothing here ties it to documentId, so each must be set
     * on its own.
     */
    private Integer documentType;
    //公文或协同或表单主题ID
    private java.lang.Long _documentId;
    //印章信息
    private byte[] _signature;
    //能盖章用户
    private java.lang.Long _userId;
    //盖章的机器名
    private java.lang.String _hostName;
    //签名时间
    private java.util.Date _signDate;

    public CtpIsignatureHtml() {
        this.initialize();
    }

    /**
     * The id is set before the initialize hook, so an override of that hook can read it.
     */
    public CtpIsignatureHtml(java.lang.Long _id) {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {
    }

    public Integer getDocumentType() {
        return this.documentType;
    }

    public void setDocumentType(Integer documentType) {
        this.documentType = documentType;
    }

    /**
     * @return 公文或协同或表单主题ID
     */
    public java.lang.Long getDocumentId() {
        return this._documentId;
    }

    /**
     * 设置
     *
     * @param _documentId 公文或协同或表单主题ID
     */
    public void setDocumentId(java.lang.Long _documentId) {
        this._documentId = _documentId;
    }

    /**
     * @return 签章
     */
    public byte[] getSignature() {
        return this._signature;
    }

    /**
     * 设置
     *
     * @param _signature 签章
     */
    public void setSignature(byte[] _signature) {
        this._signature = _signature;
    }

    /**
     * @return 能盖章用户
     */
    public java.lang.Long getUserId() {
        return this._userId;
    }

    /**
     * 设置
     *
     * @param _userId 能盖章用户
     */
    public void setUserId(java.lang.Long _userId) {
        this._userId = _userId;
    }

    /**
     * @return 盖章的机器名
     */
    public java.lang.String getHostName() {
        return this._hostName;
    }

    /**
     * 设置
     *
     * @param _hostName 盖章的机器名
     */
    public void setHostName(java.lang.String _hostName) {
        this._hostName = _hostName;
    }

    /**
     * @return 签名时间
     */
    public java.util.Date getSignDate() {
        return this._signDate;
    }

    /**
     * 设置
     *
     * @param _signDate 签名时间
     */
    public void setSignDate(java.util.Date _signDate) {
        this._signDate = _signDate;
    }
}
