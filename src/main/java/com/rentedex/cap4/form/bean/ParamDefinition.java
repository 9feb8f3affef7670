/*
 * Describes one parameter, with its display key, its type and optional dialog settings. It renders
 * itself through toJsonObject as a map for JSON output, translating resource keys and adding
 * dialog size only for buttons.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class ParamDefinition {
    private String name;
    private String display;
    private Enums.ParamType paramType;
    private String dialogUrl;
    /**
     * Defaults to empty so that toJsonObject falls back to the default title unless a title is
     * set.
     */
    private String dialogTitle = "";
    private String dialogWidth;//弹出窗口的宽
    private String dialogHeight;//弹出窗口的高

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Enums.ParamType getParamType() {
        return paramType;
    }

    public void setParamType(Enums.ParamType paramType) {
        this.paramType = paramType;
    }

    public String getDialogUrl() {
        return dialogUrl;
    }

    public void setDialogUrl(String dialogUrl) {
        this.dialogUrl = dialogUrl;
    }

    public String getDialogWidth() {
        return dialogWidth;
    }

    public void setDialogWidth(String dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    public String getDialogHeight() {
        return dialogHeight;
    }

    public void setDialogHeight(String dialogHeight) {
        this.dialogHeight = dialogHeight;

    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public Map<String, Object> toJsonObject() {
        Map<String, Object> paramJsonObj = new HashMap<String, Object>();
        // display and dialogTitle are treated as resource keys and translated. paramType must be
        // set, since its key is read unconditionally.
        paramJsonObj.put("display", ResourceUtil.getString(getDisplay()));
        paramJsonObj.put("name", getName());
        paramJsonObj.put("paramType", getParamType().getKey());
        paramJsonObj.put("dialogUrl", getDialogUrl());
        // A blank title falls back to a default resource string instead of being translated.
        paramJsonObj.put("dialogTitle", Strings.isBlank(getDialogTitle()) ? ResourceUtil.getString("cap4.customctrl.dialg.title") : ResourceUtil.getString(getDialogTitle()));
        // Width and height are emitted only for button parameters, as empty strings when blank.
        // Other parameter types omit both keys entirely.
        if (Enums.ParamType.button == getParamType()) {
            paramJsonObj.put("width", Strings.isBlank(getDialogWidth()) ? "" : getDialogWidth());
            paramJsonObj.put("height", Strings.isBlank(getDialogHeight()) ? "" : getDialogHeight());
        }
        return paramJsonObj;
    }
}
