/*
 * Exposes setters for the fields a FormData carries, so a form field description can be built up
 * one property at a time. It also supplies three display-type labels looked up through
 * MessageUtil.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.MessageUtil;

import java.util.List;

import net.brirozo.bpm.engine.wapi.FormData;

public class BPMFormdata extends FormData {

    /**
     * The labels are resolved once when the class is initialized, so message changes made
     * afterward are not reflected in these constants.
     */
    public static final String DISPLAY_TYPE_REQUIRED_NAME = MessageUtil.getString("DISPLAY_TYPE_REQUIRED");
    public static final String DISPLAY_TYPE_EDITABLE_NAME = MessageUtil.getString("DISPLAY_TYPE_EDITABLE");
    public static final String DISPLAY_TYPE_READONLY_NAME = MessageUtil.getString("DISPLAY_TYPE_READONLY");

    public void setIsArray(boolean array) {
        this.isArray = array;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show up in this object.
     */
    public void setAttrDataList(List attrDataList) {
        this.attrDataList = attrDataList;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setItemList(String itemList) {
        this.itemList = itemList;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelectIndexData(String selectIndexData) {
        this.selectIndexData = selectIndexData;
    }

    public void setSelectIndexType(String selectIndexType) {
        this.selectIndexType = selectIndexType;
    }

}
