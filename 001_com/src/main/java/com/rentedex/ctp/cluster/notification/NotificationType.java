/*
 * Lists every kind of cluster notification the package can tag a message with.
 * NotificationTransactionManager and TimerNotificationSender take one of these constants together
 * with a content object and pass the pair to BatchNotification.add. TimerNotificationSender also
 * builds its duplicate check from the constant's string form, which is its declared name because
 * the enum does not override toString. Renaming a constant therefore changes that check key, and
 * the constants are grouped by functional area with blank lines between groups.
 */
package com.rentedex.ctp.cluster.notification;

public enum NotificationType {
	/**
	 * This constant has the same name as the BatchNotification class that collects several
	 * notifications, but nothing here links the two.
	 */
	BatchNotification,
	ProductInfo,
	ConfigValidate,
	UserLogin,
	UserUpdateOnlineSubState,
	UserLogout,
	UserMoveToOffline,
	PullAllOnlineUser,
	PushAllOnlineUser,
	SwitchLoginAccount,
	ClearOfflineCount,
	OrganizationReloadModel,
	OrganizationNotifyOrgUpdate,
	OrganizationAddEntity,
	OrganizationUpdateEntity,
	OrganizationRemoveEntity,
	OrganizationUpdateDepartmentPost,
	OrganizationUpdateDepartmentRole,
	OrganizationUpdateAccountRole,

	ThirdpartyTicketInfoAdd,
	ThirdpartyTicketInfoRemove,
	ThirdpartyTicketInfoRemoveByLogName,

	SSOTicketNewTicketInfo,
	SSOTicketRemoveTicketInfo,

	FormLockAdd,
	FormLockRemove,
	FormAppReload,
	CapFormAppReload,
	FormAppReg,
	FormFlowIdReg,
	FormFlowIdUnReg,
	FormAppUnreg,
	FormAppUnloadHibernateResource,

	// Other
	DocMetadataInitPart,
	/**
	 * Constants from here to the end of the list belong to the catch-all group marked by the
	 * comment above.
	 */
	SysConfigAddOrUpdate,
	SysConfigRemove,
	SuffixModify,
	MobileCanUseModify,
	AccountOfCanUseWapModify,
	AccountOfCanUseSMSModify,
	AccountOfCanUseWappushModify,
	SMSCanSendOrReceiveMemberReload,

	AppMessageRulesReload,

	AccountSymbol_Update,
	AccountSymbol_Delete,
	AccountSymbol_UpdateLoginImg,

	Collaboration_CheckLock,
	Collaboration_RemoveLock,
	Collaboration_UpdateMessageData_Put,
	Collaboration_UpdateMessageData_Remove,
	Collaboration_UpdateProcessLog_Put,
	Collaboration_UpdateProcessLog_Remove,
	Coll_AccessControl_updateAccessCache,
	
	InquiryLoadAllTypes,
	InquiryLock,
	InquiryUnLock,

	BulletinAddType,
	BulletinUpdateType,
	BulletinLock,
	BulletinUnLock,

	BbsAddBoard,
	BbsUpdateBoard,
	BbsDeleteBoard,

	AutoIncrementUpdateCache,
	AutoIncrementIncrease,
	AutoIncrementGenerateId,

	NewsAddType,
	NewsUpdateType,
	NewsLock,
	NewsUnLock,

	DocRegisterContentType,
	DocRmoveContentType,
	// These below is Isearch
	Doc4ISearchRemove,
	IsearchRegisterTypeList,
	IsearchRegisterDocType,
	IsearchDeleteRegisterTypeList,
	IsearchDeleteRegisterType,
	
	DocDisableContentType,
	//为你知识映射表联系
	ContentTypeInitPart,
	//为你知识映射表联系
	ContentTypeInitPartAboutDetail,
	
	DocLibManagerInitPart,
	DocLibManagerUpdate,

	EdocUserOfficeObjectAdd,
	EdocUserOfficeObjectRomove,
	EdocUserOfficeObjectAddHtml,
	EdocUserOfficeObjectRomoveHtml,
	EdocUserOfficeObjectAddOffice,
	EdocUserOfficeObjectRomoveOffice,
	EdocElementElementTable,
	EdocElementCmpElementsTable,

	DefaultEdocFormReSet,
	DefaultEdocFormRemove,

	PartitaionReload,
	
	MessageStateUpdate,
	
	HrAddOrUpdateStaffInfo,
	HrDeleteStaffInfo,

	
	BbsModifyArticle,
	
	BbsDeleteArticle,
	
	BbsClickArticle,
	
	BulDataClickArticle,
	
	BulDataModifyArticle,
	BulDeleteArticle,
	
	NewsClickArticle,
	
	NewsModifyArticle,
	NewsDeleteArticle,

	IndexWriteProperties,
	CacheChanged,
	
	IMSendMessage,
	ServerStateShutdown,
	NCManagerNotify,
	
	NCMultiParaSetting,

	SectionDataUpdate,

	ReportTplUpdate,

	SysPropertiesUpdate,

	/**
	 * Inserting a constant anywhere but before this semicolon shifts the ordinal() of every later
	 * constant; appending at the end keeps all existing ordinals stable.
	 */
	I18nResourceUpdate;
}
