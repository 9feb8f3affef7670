/*
 * Lists every cluster notification type. Each constant's ordinal, not its name, goes on the wire
 * as the CNotification type and keys the handler registry. All nodes must therefore share the same
 * constant order, and inserting, removing or moving a constant renumbers every constant after it.
 */
package com.rentedex.ctp.cluster.notification;

/**
 *
 * 集群触发的事件一律定义在这里，读起来比较直观。
 *
 */
public enum NotificationType {
	/**
	 * Ordinal 0. BatchNotification's constructor fixes this type, and NotificationManager
	 * registers the unpacking handler under it.
	 */
	BatchNotification,

	/**
	 * Ordinal 1. NotificationManager.send never buffers this type in a notification transaction;
	 * it goes out at once.
	 */
	ProductInfo,

	/**
	 * Ordinal 2. Counting continues from here, so UserLogin on the next constant line is 3.
	 */
	ConfigValidate,

	/********************************用户在线信息集群通知START********************************/
	UserLogin,

	UserUpdateOnlineSubState,

	UserLogout,

	/**
	 * Ordinal 6, followed by PullAllOnlineUser 7, PushAllOnlineUser 8 and SwitchLoginAccount 9.
	 */
	UserMoveToOffline,

	/**
	 * 用户在线信息，拉取集群内所有的在线人员信息。
	 */
	PullAllOnlineUser,
	/**
	 * 用户在线信息，推送在线人员信息，（拉取）
	 */
	PushAllOnlineUser,
	/**
	 * 切换单位
	 */
	SwitchLoginAccount,

	/**
	 * Ordinal 10, the last of the online-user group, which spans 3 to 10.
	 */
	ClearOfflineCount,
	/********************************用户在线信息集群通知END********************************/

	/********************************机构变化集群通知START********************************/
	OrganizationReloadModel,
	/**
	 * Ordinal 12. The organization group spans 11 (OrganizationReloadModel) to 18
	 * (OrganizationUpdateAccountRole).
	 */
	OrganizationNotifyOrgUpdate,
	OrganizationAddEntity,
	OrganizationUpdateEntity,
	OrganizationRemoveEntity,

	OrganizationUpdateDepartmentPost,
	OrganizationUpdateDepartmentRole,

	OrganizationUpdateAccountRole,
	/********************************机构变化集群通知END********************************/

	/********************************第三方票据集群通知START********************************/
	ThirdpartyTicketInfoAdd,
	/**
	 * Ordinal 20. The ticket groups run from ThirdpartyTicketInfoAdd at 19 to
	 * SSOTicketRemoveTicketInfo at 23.
	 */
	ThirdpartyTicketInfoRemove,
	ThirdpartyTicketInfoRemoveByLogName,
	/********************************第三方票据集群通知END********************************/

	/********************************单点登录票据集群通知START********************************/
	SSOTicketNewTicketInfo,
	SSOTicketRemoveTicketInfo,
	/********************************单点登录票据集群通知END********************************/

	/********************************表单锁定集群通知START********************************/
	FormLockAdd,
	FormLockRemove,
	/********************************表单锁定集群通知END********************************/

	/********************************表单管理集群通知START********************************/
	FormAppReload,
	/**
	 * Ordinal 27. The form-management group spans FormAppReload at 26 to
	 * FormAppUnloadHibernateResource at 32.
	 */
	CapFormAppReload,
	FormAppReg,
	FormFlowIdReg,
	FormFlowIdUnReg,
	FormAppUnreg,
	FormAppUnloadHibernateResource,
	/********************************表单管理集群通知END********************************/

	/********************************系统设置集群通知START********************************/
	SysConfigAddOrUpdate,
	SysConfigRemove,
	/********************************系统设置集群通知END********************************/

	/********************************移动平台集群通知START********************************/
	MobileCanUseModify,
	AccountOfCanUseSMSModify,
	SMSCanSendOrReceiveMemberReload,

	/**
	 * Ordinal 38, closing the group that starts with MobileCanUseModify at 35.
	 */
	AppMessageRulesReload,
	/********************************移动平台集群通知END********************************/

	/********************************单位管理集群通知START********************************/
	AccountSymbol_Update,
	AccountSymbol_Delete,
	AccountSymbol_UpdateLoginImg,
	/********************************单位管理集群通知END********************************/

	/********************************协同集群通知START********************************/
	Collaboration_CheckLock,
	Collaboration_RemoveLock,

	Collaboration_UpdateMessageData_Put,
	Collaboration_UpdateMessageData_Remove,

	Collaboration_UpdateProcessLog_Put,
	Collaboration_UpdateProcessLog_Remove,

	/**
	 * Ordinal 48. The collaboration group spans 42 to 48.
	 */
	Coll_AccessControl_updateAccessCache,
	/********************************协同集群通知END********************************/

	/********************************调查集群通知START****************************/
	InquiryLoadAllTypes,
	/********************************调查集群通知END******************************/

	/********************************自增ID集群通知START********************************/
	AutoIncrementUpdateCache,
	AutoIncrementIncrease,
	/**
	 * Ordinal 52, the last of AutoIncrementUpdateCache 50, AutoIncrementIncrease 51 and this one.
	 */
	AutoIncrementGenerateId,
	/********************************自增ID集群通知END********************************/

	/********************************新闻集群通知START********************************/
	NewsAddType,
	NewsUpdateType,
	/********************************新闻集群通知END********************************/

	/********************************全文检索集群通知START********************************/
	IsearchRegisterTypeList,
	IsearchRegisterDocType,
	IsearchDeleteRegisterTypeList,
	IsearchDeleteRegisterType,
	/********************************全文检索集群通知END********************************/

	/********************************公文公共对象更新集群通知START********************************/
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

	/**
	 * Ordinal 69. The group that starts with EdocUserOfficeObjectAdd at 59 ends here.
	 */
	PartitaionReload,
	/********************************公文公共对象更新集群通知END********************************/

	/********************************人事信息数据更新集群通知START********************************/
	HrAddOrUpdateStaffInfo,
	HrDeleteStaffInfo,
	/********************************人事信息数据更新集群通知END********************************/

	/********************************论坛新闻公告集群通知START********************************/
	BbsModifyArticle,
	BbsDeleteArticle,
	BbsClickArticle,
	/********************************论坛新闻公告集群通知END********************************/

	/********************************公告管理集群通知START********************************/
	BulDataClickArticle,
	BulDataModifyArticle,
	BulDeleteArticle,
	/********************************公告管理集群通知END********************************/

	/********************************新闻管理集群通知START********************************/
	NewsClickArticle,
	NewsModifyArticle,
	/**
	 * Ordinal 80. BbsModifyArticle at 72 through this constant form three groups of three.
	 */
	NewsDeleteArticle,
	/********************************新闻管理集群通知END********************************/

	/********************************全文检索集群通知START********************************/
	IndexWriteProperties,
	IndexServerRegist,
	/********************************全文检索集群通知END********************************/

	/********************************Cache集群通知START********************************/
	CacheChanged,

	/********************************Cache集群通知END********************************/
	/********************************IM集群通知START********************************/
	IMSendMessage,

	/********************************IM集群通知END********************************/

	/********************************其他集群通知STRAT********************************/
	ServerStateShutdown,
	/********************************其他集群通知END********************************/

	/********************************NC相关集群通知STRAT********************************/
	NCManagerNotify,
	/**
	 * Ordinal 87. CacheChanged is 83, IMSendMessage 84, ServerStateShutdown 85 and NCManagerNotify
	 * 86.
	 */
	NCMultiParaSetting,
	/********************************NC相关集群通知END********************************/

	SectionDataUpdate,
	ReportTplUpdate,

	/********************************Session Cache STRAT********************************/
	SysPropertiesUpdate,

	I18nResourceUpdate,
	//清除菜单缓存
	MenuReset,
	ClearMenu,

	/**
	 * Ordinal 94. SectionDataUpdate at 88 through this constant form the block before the OCIP
	 * group, which spans 95 to 97.
	 */
	localesReload,
	/********************************Session Cache END********************************/

	/********************************OCIP Notification Start********************************/
	OcipConfigUpdate,

	OcipOrgUpdate,

	DeeTaskUpdate,
	/********************************OCIP Notification End********************************/
	//门户主题集群通知
	PORTAL_THEME_IMPORT,
	//门户图标切换
	PORTAL_ICON_CHANGE,
	//门户装修
	PORTAL_DECORATION_CHANGE,
	//集群国际化
	I18nReload,

	FILEDOWN_SERVICE_NOTIFY,

	ADD_ONLINE_RECORDERS,
	ADD_OFFLINE_RECORDER,

	CTP_FILE_2_LOCAL,

	/**
	 * Ordinal 106. OBS_CONFIG_NOTIFICATION follows at 107.
	 */
	Sync_OBS_File,	//同步OBS的文件
	/**************************OBS配置文件修改**************************/
	OBS_CONFIG_NOTIFICATION,

	/**
	 * Ordinal 108, the last constant. Adding new types after it is the only change that keeps
	 * every existing ordinal, and therefore mixed-version nodes, in agreement. The trailing comma
	 * is legal Java.
	 */
	CAP_PLUGIN,
}
