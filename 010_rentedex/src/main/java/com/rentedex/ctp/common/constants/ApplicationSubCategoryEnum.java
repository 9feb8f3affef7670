/*
 * Pairs each sub-application constant with a parent ApplicationCategoryEnum and an int key, and
 * offers two reverse lookups from numbers back to constants. Keys are unique only within a parent:
 * 0 is used by collaboration_self, office_auto, inquiry_audit and others. So valueOf(int) returns
 * the first constant in declaration order, while valueOf(int, int) also matches the parent's
 * key().
 */
package com.rentedex.ctp.common.constants;

/**
 * 协同应用包含的小应用枚举
 */
public enum ApplicationSubCategoryEnum {
	collaboration_self(ApplicationCategoryEnum.collaboration, 0),
	collaboration_tempate(ApplicationCategoryEnum.collaboration, 1),

	office_auto(ApplicationCategoryEnum.office, 0),// 常规类
	office_stock(ApplicationCategoryEnum.office, 1),
	office_asset(ApplicationCategoryEnum.office, 2),
	office_book(ApplicationCategoryEnum.office, 3),
	office_meetingroom(ApplicationCategoryEnum.office, 4),
	wait_assign(ApplicationCategoryEnum.workflow, 1), // 待办类
	wait_grab(ApplicationCategoryEnum.workflow, 2),
	wait_deal(ApplicationCategoryEnum.workflow, 3),
	meetingNotification(ApplicationCategoryEnum.meeting, 5), // 告知类
	meetingAudit(ApplicationCategoryEnum.meeting, 6), // 待办类
	minutesAudit(ApplicationCategoryEnum.meeting, 7), // 待办类
	meetingRoomAudit(ApplicationCategoryEnum.meetingroom, 8), // 待办类
	edocRecHandle(ApplicationCategoryEnum.edocRec, 9), // 待办类
	edocRecRead(ApplicationCategoryEnum.edocRec, 10), // 告知类
	inquiry_audit(ApplicationCategoryEnum.inquiry, 0), // 待办类
	inquiry_write(ApplicationCategoryEnum.inquiry, 1), // 个人
	bulletin_audit(ApplicationCategoryEnum.bulletin, 0), // 待办类
	bulletin_to_publish(ApplicationCategoryEnum.bulletin, 1), // 发布类
	news_audit(ApplicationCategoryEnum.news, 0), // 待办类
	info_self(ApplicationCategoryEnum.info, 0), // 当前协同下的个人
	info_tempate(ApplicationCategoryEnum.info, 1), // 当前协同下的模板
	info_magazine(ApplicationCategoryEnum.info, 2), // 杂志编辑
	info_magazine_publish(ApplicationCategoryEnum.info, 3), // 杂志发布
	info_stat(ApplicationCategoryEnum.info, 4), // 信息统计

	old_summary(ApplicationCategoryEnum.edoc, 0), // 老的协同应用-日程中的时间管理
	edoc_fawen(ApplicationCategoryEnum.edoc, 1), // 公文发文
	edoc_shouwen(ApplicationCategoryEnum.edoc, 2), // 公文收文
	edoc_qianbao(ApplicationCategoryEnum.edoc, 3), // 公文签报
	edoc_jiaohuan(ApplicationCategoryEnum.edoc, 4), // 公文交换

	/**
	 * The old_* keys are taken from the key() of the matching ApplicationCategoryEnum constant
	 * instead of being numbered here. Whether they coincide with the edoc keys 0 to 4 above
	 * therefore depends on that enum.
	 */
	old_edocSend(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocSend.key()), // 老的协同应用-公文发文
	old_edocRec(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRec.key()), // 老的协同应用-公文收文
	old_edocSign(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocSign.key()), // 老的协同应用-公文签报
	old_exSend(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.exSend.key()), // 老的协同应用-公文分发
	old_exSign(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.exSign.key()), // 老的协同应用-公文交换
	
	old_edocRegister(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRegister.key()), // 老的协同应用-公文登记
	old_edocRecDistribute(ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocRecDistribute.key()); // 老的协同应用-公文分发

	/**
	 * Set only by the constructor; no method changes app or key after the constants are built.
	 */
	private ApplicationCategoryEnum app;
	private int key;

	private ApplicationSubCategoryEnum(ApplicationCategoryEnum app, int key) {
		this.app = app;
		this.key = key;
	}

	public ApplicationCategoryEnum getApp() {
		return app;
	}

	public int getKey() {
		return this.key;
	}

	/**
	 * Returns the same value as getKey(); both lookups below call this form.
	 */
	public int key() {
		return this.key;
	}

	/**
	 * Scans values() and returns the first constant whose key equals the argument, or null if none
	 * does. Because keys repeat across parents, valueOf(1) yields collaboration_tempate, never
	 * office_stock or wait_assign, since declaration order decides the result.
	 */
	public static ApplicationSubCategoryEnum valueOf(int key) {
		ApplicationSubCategoryEnum[] subs = ApplicationSubCategoryEnum.values();
		if (subs != null) {
			for (ApplicationSubCategoryEnum sub : subs) {
				if (sub.key() == key)
					return sub;
			}
		}
		return null;
	}

	/**
	 * Matches the parent's key() and the own key together and returns null when the pair is
	 * absent. With key 2 alone there are several candidates (office_asset, wait_grab,
	 * info_magazine, edoc_shouwen); the parent key narrows the choice, and any tie left over still
	 * goes to the earlier constant.
	 */
	public static ApplicationSubCategoryEnum valueOf(int app, int key) {
		ApplicationSubCategoryEnum[] subs = ApplicationSubCategoryEnum.values();
		if (subs != null) {
			for (ApplicationSubCategoryEnum sub : subs) {
			    if (sub.getApp().key() == app && sub.key() == key)
			        return sub;
			}
		}
		return null;
	}
}
