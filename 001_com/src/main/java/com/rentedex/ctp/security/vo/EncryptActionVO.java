/*
 * Serializable bean holding eleven String values, each exposed through a plain getter and setter
 * with no checks, so null or any text is stored and returned unchanged; EncryptModuleVO carries
 * one instance per module.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;

public class EncryptActionVO implements Serializable {

    /**
     * A fixed serial version keeps already serialized instances readable after compatible field
     * changes; changing it makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4100760079817236769L;

    /**
     * Every field stays null until its setter is called, and each getter returns the stored
     * reference directly.
     */
    private String userPassword;
    private String attachment;
    private String text;
    private String secrecy;
    private String appLog;
    private String signatureData;
    private String salary;
    private String IDCard;
    private String officePhone;
    private String cellPhone;
    private String email;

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
     * JavaBeans introspection keeps the property name IDCard as written because its first two
     * letters are capitals, so anything that matches by property name must use IDCard rather than
     * iDCard.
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
}
