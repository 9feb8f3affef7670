/*
 * Describes one configurable parameter of a button: its name, a display text resolved through
 * ResourceUtil, a parameter type, and the URL, title and size of a dialog. toJsonObject turns it
 * into a map for the client. A blank title there is replaced by fixed default text, and width and
 * height are written only for button-type parameters.
 */
package com.rentedex.cap4.form.bean.button;

import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * desc:BtnParamDefinition
 */
public class BtnParamDefinition {
    private String name;

    private String display;

    private Enums.BtnParamType paramType;

    private String dialogUrl; // 弹出框url

    private String dialogTitle = ""; // 弹出框标题

    private String dialogWidth; // 弹出框宽度

    private String dialogHeight; // 弹出框高度

    /**
     * @return 参数名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 参数显示文字国际化
     */
    public String getDisplay() {
        // The stored display is treated as a resource key and resolved on every read, not when it
        // is set.
        return ResourceUtil.getString(display);
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return 参数类型
     */
    public Enums.BtnParamType getParamType() {
        return paramType;
    }

    public void setParamType(Enums.BtnParamType paramType) {
        this.paramType = paramType;
    }

    /**
     * @return 弹出框url
     */
    public String getDialogUrl() {
        return dialogUrl;
    }

    public void setDialogUrl(String dialogUrl) {
        this.dialogUrl = dialogUrl;
    }

    /**
     * @return 弹出框宽度
     */
    public String getDialogWidth() {
        return dialogWidth;
    }

    public void setDialogWidth(String dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    /**
     * @return 弹出框高度
     */
    public String getDialogHeight() {
        return dialogHeight;
    }

    public void setDialogHeight(String dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    /**
     * @return 弹出框标题
     */
    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public Map<String, Object> toJsonObject() {
        Map<String, Object> paramJsonObj = new HashMap<String, Object>();
        // getDisplay already returns resolved text, and that text is passed through
        // ResourceUtil.getString once more before it is stored.
        paramJsonObj.put("display", ResourceUtil.getString(getDisplay()));
        paramJsonObj.put("name", getName());
        // paramType must be set before this is called, because getKey is invoked on it directly.
        paramJsonObj.put("paramType", getParamType().getKey());
        paramJsonObj.put("dialogUrl", getDialogUrl());
        // A blank title, whether null or empty, falls back to the fixed default caption, so the
        // client always gets a non-blank title.
        paramJsonObj.put("dialogTitle", (Strings.isBlank(getDialogTitle()) ? "自定义按钮设置" : getDialogTitle()));
        // Width and height are added only for the button parameter type, with blank values turned
        // into "" so that the map never holds null for them.
        if (Enums.BtnParamType.button == getParamType()) {
            paramJsonObj.put("width", (Strings.isBlank(getDialogWidth()) ? "" : getDialogWidth()));
            paramJsonObj.put("height", (Strings.isBlank(getDialogHeight()) ? "" : getDialogHeight()));
        }
        return paramJsonObj;
    }
}
