/*
 * Lists the form control types, each with a key that identifies the type, a resource key for its
 * display label, and up to three arrays naming other control keys. The arrays are set only through
 * the five-argument constructor; constants built with two arguments leave them null, and the
 * contains methods then answer false. Lookups scan values() in declaration order and return the
 * first match, or null when nothing matches.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum FormFieldComEnum {
    TEXT("text","form.input.inputtype.basic.text.label",new String[]{"textarea"}, null, new String[]{"textarea"}),
    TEXTAREA("textarea", "form.input.inputtype.basic.textarea.label", null, new String[]{"text"},null),
    CHECKBOX("checkbox", "form.input.inputtype.basic.checkbox.label"),
    SELECT("select","form.input.inputtype.basic.select.label"),
    RADIO("radio","form.input.inputtype.basic.radio.label"),
    IMAGE_SELECT("imageselect","form.input.inputtype.basic.image.select.label"),
    IMAGE_RADIO("imageradio","form.input.inputtype.basic.image.radio.label"),
    EXTEND_DATETIME("datetime","form.input.inputtype.basic.datetime.label", new String[]{"text","textarea"}, null, new String[]{"text","textarea"}),
    EXTEND_DATE("date", "form.input.inputtype.basic.date.label", new String[]{"text","textarea","datetime"}, null, new String[]{"text","textarea","datetime"}),
    EXTEND_DOCUMENT("document", "form.input.inputtype.extend.document.label"),
    LINE_NUMBER("linenumber", "form.input.inputtype.basic.linenumber.label"),
    FLOWDEALOPITION("flowdealoption", "form.input.inputtype.basic.flowdealoption.label", new String[]{"textarea"}, new String[]{"text"}, new String[]{"textarea"}),
    EXTEND_ATTACHMENT("attachment", "form.input.inputtype.extend.attachment.label"),
    EXTEND_IMAGE("image", "form.input.inputtype.extend.image.label", new String[]{"attachment"}, null, new String[]{"attachment"}),
    MAP_LOCATE("maplocate", "form.input.inputtype.map.maplocate.label"),
    MAP_PHOTO("mapphoto", "form.input.inputtype.map.mapphoto.label"),
    MAP_MARKED("mapmarked", "form.input.inputtype.map.mapmarked.label"),
    EXTEND_MEMBER("member", "form.input.inputtype.org.member.label"),
    EXTEND_MULTI_MEMBER("multimember", "form.input.inputtype.org.multimember.label"),
    EXTEND_POST("post", "form.input.inputtype.org.post.label"),
    EXTEND_MULTI_POST("multipost", "form.input.inputtype.org.multipost.label"),
    EXTEND_DEPARTMENT("department", "form.input.inputtype.org.department.label"),
    EXTEND_MULTI_DEPARTMENT("multidepartment", "form.input.inputtype.org.multidepartment.label"),
    EXTEND_ACCOUNT("account", "form.input.inputtype.org.account.label"),
    EXTEND_MULTI_ACCOUNT("multiaccount", "form.input.inputtype.org.multiaccount.label"),
    EXTEND_LEVEL("level", "form.input.inputtype.org.level.label"),
    EXTEND_MULTI_LEVEL("multilevel", "form.input.inputtype.org.multilevel.label"),
    CUSTOM_CONTROL("customcontrol","form.input.extend.customcontrol.label");
    private String key;
    private String text;
    private String[] testDataAll;
    private String[] testDataSome;
    private String[] canSwitch;



    /**
     * testDataAll, testDataSome and canSwitch hold keys of other constants, such as "text" and
     * "textarea" for EXTEND_DATETIME; null means none.
     */
    FormFieldComEnum(String key, String text, String[] testDataAll, String[] testDataSome, String[] canSwitch) {
        this.key = key;
        this.text = text;
        this.testDataAll = testDataAll;
        this.testDataSome = testDataSome;
        this.canSwitch = canSwitch;
    }

    FormFieldComEnum(String key, String text) {
        this.key = key;
        this.text = text;
    }
    public String getKey() {
        return key;
    }
    /**
     * Setters change the single shared constant, so every later caller in the same JVM sees the
     * new value.
     */
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * The stored value is a resource key; this resolves it through ResourceUtil on each call.
     */
    public String getText() {
		return ResourceUtil.getString(text);
    }
	public void setText(String text) {
        this.text = text;
    }
    /**
     * A null or unknown key returns null, since no constant's key equals it; for example "date"
     * returns EXTEND_DATE.
     */
    public static FormFieldComEnum getEnumByKey(String key){
        FormFieldComEnum result = null;
        FormFieldComEnum[] enums = values();
        for(FormFieldComEnum e : enums){
            if(e.getKey().equals(key)){
                result = e;
                break;
            }
        }
        return result;
    }
    public static FormFieldComEnum getEnumByText(String text){
        FormFieldComEnum result = null;
        FormFieldComEnum[] enums = values();
        for(FormFieldComEnum e : enums){
            // Compares against the resolved label from getText, not the stored resource key, so
            // the argument must be the label text as resolved.
            if(e.getText().equals(text)){
                result = e;
                break;
            }
        }
        return result;
    }
    public String[] getTestDataAll() {
        return testDataAll;
    }
    public void setTestDataAll(String[] testDataAll) {
        this.testDataAll = testDataAll;
    }
    public String[] getTestDataSome() {
        return testDataSome;
    }
    public void setTestDataSome(String[] testDataSome) {
        this.testDataSome = testDataSome;
    }
    public String[] getCanSwitch() {
        return canSwitch;
    }
    public void setCanSwitch(String[] canSwitch) {
        this.canSwitch = canSwitch;
    }
    //是否单选组织机构类型
    public boolean isSingleOrg(){
    	// Matches case-insensitively against the five single-select organization keys, so MEMBER
    	// gives true while EXTEND_MULTI_MEMBER, whose key is multimember, gives false.
    	String[] ss ="member account department post level".split(" ");
    	for(String s : ss){
    		if(s.equalsIgnoreCase(this.getKey())){
    			return true;
    		}
    	}
    	return false;
    }
    //类半量
    public boolean containsTestDataSome(String type){
        boolean result = false;
        // A null array or null type gives false; TEXTAREA with "text" gives true, while TEXT,
        // whose array is null, gives false for any type.
        if(null != testDataSome && null != type){
            for(String s : testDataSome){
                if(null != s && s.equals(type)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    //类全量双向转换
    public boolean containsCanSwitch(String type){
        boolean result = false;
        // EXTEND_DATE lists "text", "textarea" and "datetime" here, so it returns true for
        // "datetime", while the two-argument constants return false.
        if(null != canSwitch && null != type){
            for(String s : canSwitch){
                if(null != s && s.equals(type)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    //类全量
    public boolean containsTestDataAll(String type){
        boolean result = false;
        // Same scan over testDataAll; null entries in the array are skipped rather than matched.
        if(null != testDataAll && null != type){
            for(String s : testDataAll){
                if(null != s && s.equals(type)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
