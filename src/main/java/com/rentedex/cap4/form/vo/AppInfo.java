package com.rentedex.cap4.form.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AppInfo implements java.io.Serializable {
    /**
     * Held as a String, not a numeric id, so no parsing happens here.
     */
    private String id;
    /**
     * 表单来源
     */
    private String source;

    /**
     * 当前环境
     */
    private String env;

    private String sourceInfo; //表单来源的其他信息


    /**
     * Plain String with no link to createUserId enforced here; the two are set independently.
     */
    private String accountId;
    /**
     * Boxed Long, so it stays null until set, unlike the int counters, which default to 0.
     */
    private Long createUserId;


    private String createDogNo; //创建者dogNo
    private String createCorpId; //创建者组织accId
    private String createCorpName; //创建者组织名称

    private String copyrightOrgID; //版权单元id
    private String copyrightOrgname; //版权单位名称
    private String orderGoodsId; //产品编号
    private String customCopyrightOrgID; //定制单位代码org_id
    private String customCopyrightOrgName; //定制单位名称
    private String authto; //授权系统
    private String authtime; //授权时间
    /**
     * Total and rest are kept as strings, and no arithmetic or comparison between them is done in
     * this class.
     */
    private String total; //总数
    private String rest; //剩余数
    /**
     * Stored as a raw string with no date parsing or validation in this class.
     */
    private String expDate;
    /**
     * Also a raw string; no boolean conversion is done here.
     */
    private String trial;
    // 应用统计信息
    private int forms;
    private int bizRelations;
    private int views;
    private int dataMagics;

    /**
     * Primitive int like the counters above, defaulting to 0.
     */
    private int fields;
    private String goodsId;
    /**
     * Each log entry is a string-to-string map. The getter returns the very list that was set, so
     * changes made through it change this object.
     */
    private List<Map<String,String>> appLogs;
    /**
     * Plain string read and written only through its accessor pair; no other member uses it.
     */
    private String icorpId;

    public int getFields() {
        return fields;
    }

    public void setFields(int fields) {
        this.fields = fields;
    }

    public String getAuthto() {
        return authto;
    }

    public void setAuthto(String authto) {
        this.authto = authto;
    }

    public String getAuthtime() {
        return authtime;
    }

    public void setAuthtime(String authtime) {
        this.authtime = authtime;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    /**
     * True only when env equals exactly "tonggou" or "dev"; the match is case-sensitive. Because
     * equals is called on the literals, a null env returns false instead of throwing.
     */
    public boolean isDevOrTG(){
        return "tonggou".equals(this.env) || "dev".equals(this.env);
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateDogNo() {
        return createDogNo;
    }

    public void setCreateDogNo(String createDogNo) {
        this.createDogNo = createDogNo;
    }

    public String getCreateCorpId() {
        return createCorpId;
    }

    public void setCreateCorpId(String createCorpId) {
        this.createCorpId = createCorpId;
    }

    public String getCreateCorpName() {
        return createCorpName;
    }

    public void setCreateCorpName(String createCorpName) {
        this.createCorpName = createCorpName;
    }

    public String getCopyrightOrgID() {
        return copyrightOrgID;
    }

    public void setCopyrightOrgID(String copyrightOrgID) {
        this.copyrightOrgID = copyrightOrgID;
    }

    public String getCopyrightOrgname() {
        return copyrightOrgname;
    }

    public void setCopyrightOrgname(String copyrightOrgname) {
        this.copyrightOrgname = copyrightOrgname;
    }

    public String getOrderGoodsId() {
        return orderGoodsId;
    }

    public void setOrderGoodsId(String orderGoodsId) {
        this.orderGoodsId = orderGoodsId;
    }

    public String getCustomCopyrightOrgID() {
        return customCopyrightOrgID;
    }

    public void setCustomCopyrightOrgID(String customCopyrightOrgID) {
        this.customCopyrightOrgID = customCopyrightOrgID;
    }

    public String getCustomCopyrightOrgName() {
        return customCopyrightOrgName;
    }

    public void setCustomCopyrightOrgName(String customCopyrightOrgName) {
        this.customCopyrightOrgName = customCopyrightOrgName;
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    public String getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getIcorpId() {
        return icorpId;
    }

    public void setIcorpId(String icorpId) {
        this.icorpId = icorpId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public int getForms() {
        return forms;
    }

    public void setForms(int forms) {
        this.forms = forms;
    }

    public int getBizRelations() {
        return bizRelations;
    }

    public void setBizRelations(int bizRelations) {
        this.bizRelations = bizRelations;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getDataMagics() {
        return dataMagics;
    }

    public void setDataMagics(int dataMagics) {
        this.dataMagics = dataMagics;
    }

    public List<Map<String, String>> getAppLogs() {
        return appLogs;
    }

    public void setAppLogs(List<Map<String, String>> appLogs) {
        this.appLogs = appLogs;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
