/*
 * Carries a security check's inputs (application, user, object id, an optional affair and a
 * free-form extension map) into SecurityControl.check and brings the outcome back through checkRet
 * and checkMsg.
 */
package com.rentedex.v3x.common.security;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 安全校验参数
 *  (1) 封装检查所需要的参数
 *  (2) 封装检查结果
 *
 */
public class SecurityCheckParam implements Serializable {

    private ApplicationCategoryEnum appEnum = null;
    private User user=null;
    private Long objectId = null;
    private CtpAffair affair = null;
    /**
     * Starts as failed with an empty message until a check sets it.
     */
    private boolean checkRet = false;
    private String checkMsg = "";

    //存放扩展的变量
    private Map<String, Object> ext = new HashMap<String, Object>();

    /**
     * The affair and extension values are not set here and must be added afterwards if a check
     * needs them.
     */
    public SecurityCheckParam(ApplicationCategoryEnum appEnum, User user, Long objectId){
        this.setAppEnum(appEnum);
        this.setUser(user);
        this.setObjectId(objectId);
    }

    //存入变量
    public void addExt(String key, Object value) {
        ext.put(key, value);
    }

    //取出对象变量
    public Object getExtValue(String key) {
        return ext.get(key);
    }

    //取出字符串变量
    public String getExtStringValue(String key) {
        Object value = ext.get(key);
        if (value == null) {
            return null;
        }
        // Any stored object is returned through its toString, so a Long 5 comes back as "5".
        return value.toString();
    }

    //取出长整数变量
    public Long getExtLongValue(String key) {
        Object value = ext.get(key);
        Long ret = null;
        if (value != null) {
            String s = value.toString();
            // Accepts an optional minus sign followed by at least one digit: "-12" gives -12,
            // while "+3", "1.5" or "" give null. A matching string too long for a long makes
            // Long.valueOf throw NumberFormatException.
            if (s.matches("^([-]?[\\d]*)[\\d]+$")) {
                ret = Long.valueOf(s);
            }
        }

        return ret;
    }

    public CtpAffair getAffair() {
        return affair;
    }

    public void setAffair(CtpAffair affair) {
        this.affair = affair;
    }

    public ApplicationCategoryEnum getAppEnum() {
        return appEnum;
    }

    public void setAppEnum(ApplicationCategoryEnum appEnum) {
        this.appEnum = appEnum;
    }

    public boolean getCheckRet() {
        return checkRet;
    }

    /**
     * Package-private, so only classes in this package can record the result, though anyone can
     * read it.
     */
    void setCheckRet(boolean checkRet) {
        this.checkRet = checkRet;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
