/*
 * Pairs each sub-category with its parent ApplicationCategoryEnum and an int key, and looks
 * sub-categories up by that key.
 */
package com.rentedex.ctp.common.constants;

/**
 *
 * @see  ApplicationCategoryEnum
 */
public enum ApplicationSubCategoryEnum {
	/**
	 * Keys are not unique: collaboration_self, office_auto, inquiry_audit, bulletin_audit,
	 * news_audit and info_self all use 0, while office_meetingroom through edocRecRead run from 4
	 * to 10 across several parents.
	 */
	collaboration_self(ApplicationCategoryEnum.collaboration, 0),
	collaboration_tempate(ApplicationCategoryEnum.collaboration, 1),

	office_auto(ApplicationCategoryEnum.office, 0),
	office_stock(ApplicationCategoryEnum.office, 1),
	office_asset(ApplicationCategoryEnum.office, 2),
	office_book(ApplicationCategoryEnum.office, 3),

	
	office_meetingroom(ApplicationCategoryEnum.office, 4),
	meetingNotification(ApplicationCategoryEnum.meeting, 5),
	meetingAudit(ApplicationCategoryEnum.meeting, 6),
	minutesAudit(ApplicationCategoryEnum.meeting, 7),
	meetingRoomAudit(ApplicationCategoryEnum.meetingroom, 8),
	edocRecHandle(ApplicationCategoryEnum.edocRec, 9),
	edocRecRead(ApplicationCategoryEnum.edocRec, 10),
	inquiry_audit(ApplicationCategoryEnum.inquiry, 0), 
	inquiry_write(ApplicationCategoryEnum.inquiry, 1), 
	bulletin_audit(ApplicationCategoryEnum.bulletin, 0), 
	news_audit(ApplicationCategoryEnum.news, 0),
	info_self(ApplicationCategoryEnum.info, 0),
	info_tempate(ApplicationCategoryEnum.info, 1),
	info_magazine(ApplicationCategoryEnum.info, 2),
	info_magazine_publish(ApplicationCategoryEnum.info, 3),
	info_stat(ApplicationCategoryEnum.info, 4);
	
	private ApplicationCategoryEnum app;
	private int key;
    
    ApplicationSubCategoryEnum(ApplicationCategoryEnum app, int key) {
        this.app   = app;
        this.key = key;
    }

    public ApplicationCategoryEnum getApp() {
		return app;
	}
    
	/**
	 * getKey and key return the same field.
	 */
	public int getKey() {
		return key;
	}

	/**
	 * 值
	 * @return int
	 */
	public int key(){
		return this.key;
	}
	
	/**
	 *
	 * @param key int
	 * @return ApplicationSubCategoryEnum
	 */
	public static ApplicationSubCategoryEnum valueOf(int key){
		// Returns the first constant in declaration order that has the key, ignoring the parent,
		// so valueOf(0) gives collaboration_self and valueOf(1) gives collaboration_tempate; an
		// unused key such as 99 gives null.
		ApplicationSubCategoryEnum[] enums = ApplicationSubCategoryEnum.values();
		if(enums != null){
			for(ApplicationSubCategoryEnum asce: enums){
				if(asce.key() == key)
					return asce;
			}
			return null;
		}else
			return null;
	}
   

}
