package com.rentedex.apps.collaboration.enums;

/**
 * The attitude of an opinion (extAtt1 of a comment), with its resource key.
 */
public enum CommentExtAtt1Enum {
    /**
     * 已阅
     */
    haveRead("collaboration.dealAttitude.haveRead"),
    /**
     * 同意
     */
    agree("collaboration.dealAttitude.agree"),
    /**
     * 不同意
     */
    disagree("collaboration.dealAttitude.disagree");

    private String i18nLabel;

    CommentExtAtt1Enum(String i18nLabel) {
        this.i18nLabel = i18nLabel;
    }

    public String i18nLabel() {
        return i18nLabel;
    }

    public String getI18nLabel() {
        return i18nLabel;
    }
}
