/*
 * Serializable bean with one String setting per category of data, from login passwords and
 * attachments to salary figures and personal contact details taken from form keywords. Every field
 * has a plain getter and setter with no validation or defaults, so unset categories stay null.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;

public class EncryptActionVO implements Serializable {
    private static final long serialVersionUID = 4100760079817236769L;

    private String userPassword;//登录密码

    private String attachment;//流程正文、附件、公文正文、公文附件

    private String text;//邮件，论坛，新闻，公告，彩讯，情况反映，调查，知识库（公文除外）

    private String secrecy;//事件ID，流程或表单数据

    private String appLog;// 系统日志内容、进度表数据、内部账号、数据库连接、关键字、应用归档、表单数据轨迹、签章日志、留痕意见、领导日程(用户中心也会调用)，文档密级

    private String signatureData;//签章文件内容

    private String salary;//流程表单中工资列表数据、绩效管理工资数据

    /**
     * The name starts with two capitals, so JavaBeans introspection keeps the property name as
     * IDCard rather than lowercasing it; tools that bind by property name must use IDCard.
     */
    private String IDCard;// 流程表单中关键字中文名"身份证"或者"证件号码"列表数据、流程表单中关键字中文名"身份证"或者"证件号码"数据

    /**
     * The five contact fields below are handled like salary and IDCard: each is an independent
     * String with its own accessor pair.
     */
    private String officePhone;// 流程表单中关键字中文名"办公电话"数据
    private String cellPhone;// 流程表单中关键字中文名"手机号码"数据
    private String email;// 流程表单中关键字中文名"电子邮箱"或者"电子邮件"数据
    private String homeAddress;// 流程表单中关键字中文名"家庭住址"数据
    private String socialSecurityAccount;// 流程表单中关键字中文名"社保账号"数据


    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAppLog() {
        return appLog;
    }

    public void setAppLog(String appLog) {
        this.appLog = appLog;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSecrecy() {
        return secrecy;
    }

    public void setSecrecy(String secrecy) {
        this.secrecy = secrecy;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    /**
     * The getter and setter keep the field's capitalisation, giving getIDCard and setIDCard rather
     * than a camel-case idCard pair.
     */
    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    /**
     * Last accessor pair; since every field is private, values are read and written only through
     * these methods.
     */
    public String getSocialSecurityAccount() {
        return socialSecurityAccount;
    }

    public void setSocialSecurityAccount(String socialSecurityAccount) {
        this.socialSecurityAccount = socialSecurityAccount;
    }
}
