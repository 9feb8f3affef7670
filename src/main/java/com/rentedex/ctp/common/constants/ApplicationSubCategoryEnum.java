/*
 * Names sub-categories, each tied to a parent ApplicationCategoryEnum and an int key. Keys repeat
 * across parents (0 and 1 both appear under collaboration, office, inquiry, bulletin and info), so
 * a key alone does not pick one constant. The two static valueOf lookups scan values() in
 * declaration order and return the first match, or null when nothing matches.
 */
package com.rentedex.ctp.common.constants;

public enum ApplicationSubCategoryEnum {
    collaboration_self(ApplicationCategoryEnum.collaboration, 0),                  // 自建协同
    collaboration_tempate(ApplicationCategoryEnum.collaboration, 1),               // 协同模板
    office_auto(ApplicationCategoryEnum.office, 0),
    office_stock(ApplicationCategoryEnum.office, 1),
    office_asset(ApplicationCategoryEnum.office, 2),                                 //资产管理
    office_book(ApplicationCategoryEnum.office, 3),                                 //图书管理
    office_meetingroom(ApplicationCategoryEnum.office, 4),                        //会议室管理
    meetingNotification(ApplicationCategoryEnum.meeting, 5),                  // 会议通知
    meetingAudit(ApplicationCategoryEnum.meeting, 6),                             // 会议审核
    minutesAudit(ApplicationCategoryEnum.meeting, 7),                              // 会议纪要审核
    meetingRoomAudit(ApplicationCategoryEnum.meetingroom, 8),               //会议室审核
    edocRecHandle(ApplicationCategoryEnum.edocRec, 9),                           //收文办理
    edocRecRead(ApplicationCategoryEnum.edocRec, 10),                             //收文阅读
    inquiry_audit(ApplicationCategoryEnum.inquiry, 0),     //调查审核
    inquiry_write(ApplicationCategoryEnum.inquiry, 1),    //问卷调查
    bulletin_audit(ApplicationCategoryEnum.bulletin, 0),        //公告审核
    bulletin_to_publish(ApplicationCategoryEnum.bulletin, 1),   //公告发布
    news_audit(ApplicationCategoryEnum.news, 0),               //新闻审核
    info_self(ApplicationCategoryEnum.info, 0),                       //自建簿册
    info_tempate(ApplicationCategoryEnum.info, 1),                    //簿册模板
    info_magazine(ApplicationCategoryEnum.info, 2),                    //期刊编辑
    info_magazine_publish(ApplicationCategoryEnum.info, 3),          //期刊发布
    info_stat(ApplicationCategoryEnum.info, 4),          //统计管理
    old_summary(ApplicationCategoryEnum.edoc, 0),
    edoc_fawen(ApplicationCategoryEnum.edoc, 1),      //新建发文
    edoc_shouwen(ApplicationCategoryEnum.edoc, 2),    //新建收文
    edoc_qianbao(ApplicationCategoryEnum.edoc, 3),    //新建签报
    edoc_jiaohuan(ApplicationCategoryEnum.edoc, 4),   //公文交换
    /**
     * These old_ constants take their key from a parent-category constant, so each key follows
     * that constant's key() value and is fixed once this enum initializes.
     */
    old_edocSend(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocSend.key()),
    old_edocRec(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRec.key()),
    old_edocSign(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocSign.key()),
    old_exSend(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.exSend.key()),
    old_exSign(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.exSign.key()),
    old_edocRegister(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRegister.key()),
    old_edocRecDistribute(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRecDistribute.key());
    private ApplicationCategoryEnum app;
    private int key;

    private ApplicationSubCategoryEnum(ApplicationCategoryEnum app, int key){
        this.app = app;
        this.key = key;
    }

    public ApplicationCategoryEnum getApp() {
        return app;
    }

    public int getKey() {
        return key;
    }

    /**
     * Returns the same field as getKey; the two are interchangeable.
     */
    public int key() {
        return this.key;
    }

    /**
     * Ignores the parent, so the earliest declared constant with the key wins: valueOf(1) returns
     * collaboration_tempate, never office_stock or inquiry_write, and valueOf(5) returns
     * meetingNotification. An unmatched key gives null. This overloads the built-in
     * valueOf(String).
     */
    public static ApplicationSubCategoryEnum valueOf(int key) {
        ApplicationSubCategoryEnum[] values = ApplicationSubCategoryEnum.values();
        if (null != values) {
            for (ApplicationSubCategoryEnum e : values) {
                if (e.key() == key) {
                    return e;
                }
            }
        }

        return null;
    }

    /**
     * The app argument is compared with the parent's int key(), not with the enum itself, and both
     * numbers must match; passing meeting's key with 6 gives meetingAudit. If several constants
     * share both numbers the first declared wins, and no match gives null.
     */
    public static ApplicationSubCategoryEnum valueOf(int app, int key) {
        ApplicationSubCategoryEnum[] values = ApplicationSubCategoryEnum.values();
        if (null != values) {
            for (ApplicationSubCategoryEnum e : values) {
                if (e.getApp().key() == app && e.key() == key) {
                    return e;
                }
            }
        }

        return null;
    }
}
