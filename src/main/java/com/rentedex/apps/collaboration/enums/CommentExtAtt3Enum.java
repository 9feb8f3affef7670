/*
 * Reasons recorded for a comment made by automatic or held handling, each holding the i18n key of
 * its label rather than display text.
 */
package com.rentedex.apps.collaboration.enums;

public enum CommentExtAtt3Enum {
    /**
     * 重复办理自动跳过
     */
    repeat_auto_skip("collaboration.dealAttitude.repeat.auto.skip"),
    /**
     * 超期自动跳过
     */
    over_auto_skip("collaboration.dealAttitude.over.auto.skip"),
    /**
     * 删除类型暂存办理
     */
    delete_pending_skip("collaboration.dealAttitude.delete.pending.skip"),
    /**
     * 事项闭环暂存办理
     */
    pighole_pending_skip("collaboration.dealAttitude.pighole.pending.skip"),
    /**
     * 暂存待办
     */
    zcdb("collaboration.dealAttitude.temporaryAbeyance"),
    /**
     * ai智能处理
     */
    ai_processing("collaboration.dealAttitude.ai.processing")
    ;


    private String i18nLabel;

    CommentExtAtt3Enum(String i18nLabel){
        this.i18nLabel = i18nLabel;
    }

    /**
     * Returns the same field as getI18nLabel, so either accessor may be used.
     */
    public String i18nLabel(){
        return i18nLabel;
    }

    public String getI18nLabel() {
        return i18nLabel;
    }
}
