/*
 * Represents one shortcut group: its id, name, type, sort key, a property map, and lists of
 * portlet layouts and portlet JSON strings. The constructor stores the Long id as a String. Both
 * lists are created on the first add, and until then their getters return an immutable empty list,
 * so callers must add through the add methods rather than through the getter's result.
 */
package com.rentedex.ctp.portal.portlet.bo;

import com.rentedex.ctp.portal.portlet.ImagePortletLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 快捷方式分组
 */
public class ShortCutGroupBo implements Serializable {
    private String groupId;
    private String groupName;
    private Integer groupType;
    private Integer sort;
    public Map<String, String> getGroupProperty() {
        return groupProperty;
    }

    public void setGroupProperty(Map<String, String> groupProperty) {
        this.groupProperty = groupProperty;
    }
    /**
     * Starts as an immutable empty map; replace it with setGroupProperty instead of putting into
     * it.
     */
    private Map<String, String> groupProperty = Collections.emptyMap();
    private List<ImagePortletLayout> portlets;
    private List<String> portletJsons;
    public ShortCutGroupBo(Long groupId, String groupName, Integer groupType, Integer sort) {
        // A null id becomes the text "null", because String.valueOf takes the Object overload
        // here.
        this.groupId = String.valueOf(groupId);
        this.groupName = groupName;
        this.groupType = groupType;
        this.sort = sort;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public List<ImagePortletLayout> getPortlets() {
        // Before any add this returns the shared immutable empty list, and adding to it throws
        // UnsupportedOperationException.
        if (portlets == null){
            return Collections.EMPTY_LIST;
        }
        return portlets;
    }

    public void addAllPortlets(List<ImagePortletLayout> list) {
        if (portlets == null){
            portlets = new ArrayList<>();
        }
        // Duplicates are kept, and a null list argument throws NullPointerException.
        portlets.addAll(list);
    }

    public void addPortlet(ImagePortletLayout layout){
        if (portlets == null){
            portlets = new ArrayList<>();
        }
        portlets.add(layout);
    }

    public List<String> getPortletJsons() {
        if (portletJsons == null) {
            return Collections.EMPTY_LIST;
        }
        return portletJsons;
    }

    public void addPortletJsons(String portletJson) {
        if (portletJsons == null) {
            portletJsons = new ArrayList<>();
        }
        portletJsons.add(portletJson);
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
