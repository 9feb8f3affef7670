/*
 * Lists the control types a workflow form field can use, pairing each constant's short key with a
 * resource key for its display label. getKey returns the stored key unchanged. getText resolves
 * the stored resource key through ResourceUtil on every call instead of caching the label. Both
 * setters change state on the constant itself, and every caller in the JVM shares that constant.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum WorkflowFormFieldComEnum {
    
    /*基础控件*/
    TEXT("text", "form.input.inputtype.text.label"),
    TEXTAREA("textarea", "form.input.inputtype.textarea.label"),
    CHECKBOX("checkbox", "form.input.inputtype.checkbox.label"),
    RADIO("radio", "form.input.inputtype.radio.label"),
    SELECT("select", "form.input.inputtype.select.label"),
    EXTEND_DATE("date", "form.bind.datemodule.label"),
    EXTEND_DATETIME("datetime", "form.bind.date.label"),
    FLOWDEALOPITION("flowdealoption", "form.input.inputtype.flowdealoption.label"),
    
    LABLE("lable", "form.input.inputtype.lable.label"),
    HANDWRITE("handwrite", "form.input.inputtype.handwrite.label"),
    LINE_NUMBER("linenumber", "form.input.extend.linenumber.label"),
    RELATIONFORM("relationform", "form.create.input.select.relation.label"),
    RELATION("relation", "form.input.inputtype.relation.label"),
    EXTEND_PROJECT("project", "form.input.inputtype.project.label"),
    EXTEND_MEMBER("member", "form.create.input.extendinput.selectuser.label"),
    EXTEND_MULTI_MEMBER("multimember", "form.create.input.extendinput.multimember.label"),
    EXTEND_ACCOUNT("account", "form.input.extend.selectaccount.label"),
    EXTEND_MULTI_ACCOUNT("multiaccount", "form.input.extend.multiaccount.label"),
    EXTEND_DEPARTMENT("department", "form.input.extend.selectdepartment.label"),
    EXTEND_MULTI_DEPARTMENT("multidepartment", "form.input.extend.multidepartment.label"),
    EXTEND_POST("post", "form.input.extend.selectpost.label"),
    EXTEND_MULTI_POST("multipost", "form.input.extend.multipost.label"),
    EXTEND_LEVEL("level", "form.input.extend.selectlevel.label"),
    EXTEND_MULTI_LEVEL("multilevel", "form.input.extend.multilevel.label"),
    EXTEND_ATTACHMENT("attachment", "form.input.extend.selectfile.label"),
    EXTEND_IMAGE("image", "form.input.extend.selectimage.label"),
    EXTEND_DOCUMENT("document", "form.input.extend.document.label"),
    OUTWRITE("outwrite", "form.input.inputtype.externalwrite.label"),
    PREPAREWRITE("externalwrite-ahead", "form.input.inputtype.externalwrite_ahead.label"),
    EXTEND_EXCHANGETASK("exchangetask", "form.input.extend.selectdeetask.label"),
    EXTEND_QUERYTASK("querytask", "form.input.extend.searchdeetask.label"),
    MAP_MARKED("mapmarked", "form.input.map.mapmarked.label"),
    MAP_LOCATE("maplocate", "form.input.map.maplocate.label"),
    MAP_PHOTO("mapphoto", "form.input.map.mapphoto.label"),
    CUSTOM_CONTROL("customcontrol", "form.input.extend.customcontrol.label"),
    CUSTOM_PLAN("customplan", "form.input.extend.customplan.label");

    /**
     * Short identifier of the control. It is not always the lower-cased constant name:
     * PREPAREWRITE carries "externalwrite-ahead" and EXTEND_MEMBER carries "member".
     */
    private String key;
    /**
     * Holds a resource key, not display text; getText turns it into the label.
     */
    private String text;
    
    private WorkflowFormFieldComEnum(String key, String text){
        this.key = key;
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    /**
     * Writes to the shared enum constant, so every later getKey call on this constant in the same
     * JVM sees the new key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Passes the stored resource key to ResourceUtil.getString with an empty-string second
     * argument. Calling setText first changes which key is looked up here.
     */
    public String getText() {
		return ResourceUtil.getString(text, "");
	}

    public void setText(String text) {
        this.text = text;
    }

}
