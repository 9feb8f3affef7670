/*
 * Holds one replacement result from a redirect import: the id of the replaced object, a location
 * note, and the old value in two forms, one for the system and one for display. getJsonMap
 * flattens these into a string-keyed map and adds a category taken from getCategory, which
 * subclasses override to tag their own kind of result.
 */
package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务系统重定向导入重定向替换对应的结果ID
 *
 */
public class BusinessRedirectResultBean extends BasePO {
    private static final long serialVersionUID = -8478820759532977656L;

    private Long sourceId;//替换对象的ID
    private String location;//位置的备注说明
    private String oldValue4System;//替换为当前系统表单导入业务系统时，原数据的value值
    private String oldValue4Show;//替换为登录人所在系统表单的模式，新系统展示用的值

    public String getCategory() {
        return "base";
    }

    /**
     * sourceId is joined to "", so a null id becomes the text "null". A null or empty location
     * becomes "". The two old values are stored as they are, null included.
     */
    public Map<String, Object> getJsonMap() {
        Map<String, Object> result = new HashMap<String, Object>(16);
        result.put("sourceId", sourceId + "");
        result.put("location", Strings.isEmpty(location) ? "" : location);
        result.put("oldValue4System", oldValue4System);
        result.put("oldValue4Show", oldValue4Show);
        result.put("category", getCategory());
        return result;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOldValue4System() {
        return oldValue4System;
    }

    public void setOldValue4System(String oldValue4System) {
        this.oldValue4System = oldValue4System;
    }

    public String getOldValue4Show() {
        return oldValue4Show;
    }

    public void setOldValue4Show(String oldValue4Show) {
        this.oldValue4Show = oldValue4Show;
    }
}
