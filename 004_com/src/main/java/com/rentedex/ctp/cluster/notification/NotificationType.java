/*
 * Lists the notification kinds. Each constant's ordinal is the numeric type sent on the wire and
 * the key used to look up handlers, so the order of declaration is part of the cluster protocol.
 * NotificationManager registers listener decorators and the batch unpacker under these ordinals
 * and dispatches batch entries by each entry's ordinal.
 */
package com.rentedex.ctp.cluster.notification;

/**
 * 通知类别
 * 
 * 需要注意的是，不能随意增删改此类型，由于集群通知以序号作为类型标识，因此需要保证各集群机器始终使用相同的版本，此类型的增删改将导致集群版本不一致。
 */
public enum NotificationType {
	
	/**
	 * Ordinal 0: NotificationManager registers its batch-unpacking handler under this value, and
	 * BatchNotification fixes its own type to it.
	 */
	BatchNotification,

	// ---配置校验集群事件
	ProductInfo,
	
	/**
	 * Example: ConfigValidate is sent as 2. A constant inserted before it would make it 3 on the
	 * updated node, while an older node still maps 3 to UserLogin.
	 */
	ConfigValidate,
	
	// ---------用户
	UserLogin, 
	
	UserUpdateOnlineSubState, 
	
	UserLogout, 
	
	UserMoveToOffline, 
	
	PullAllOnlineUser, 
	
	PushAllOnlineUser, 
	
	SwitchLoginAccount, 
	
	ClearOfflineCount, // ---------用户单元
	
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
	
	ThirdpartyTicketInfoRemoveByLogName, // ---------第三方票据
	
	SSOTicketNewTicketInfo, 
	
	SSOTicketRemoveTicketInfo, // ---------SSO票据
	
	FormLockAdd, 
	
	FormLockRemove, 
	
	FormAppReload, 
	
	FormAppReg, 
	
	FormFlowIdReg, 
	
	FormFlowIdUnReg, 
	
	FormAppUnreg, 
	
	FormAppUnloadHibernateResource,// ---------表单数据
	
	DocMetadataInitPart, // -------- 元数据
	
	SysConfigAddOrUpdate,// -------- sysconfig变更
	
	SysConfigRemove,// -------- sysconfig删除

	SuffixModify, // ---------附件上传修改
	
	MobileCanUseModify, // ---------移动设备使用多少
	
	AccountOfCanUseWapModify, // ---------集团能使用WAP设备多少
	
	AccountOfCanUseSMSModify, // ---------集团的企业可以使用多少短信配额
	
	AccountOfCanUseWappushModify, // ---------集团可以使用wappush多少
	
	SMSCanSendOrReceiveMemberReload, // 短信可以收发多少
	
	AppMessageRulesReload, // ---------应用消息: 更新消息提醒规则[缓存]
	
	AccountSymbol_Update, // ---------单位简称修改
	
	AccountSymbol_Delete,// ---------删除单位简称
	
	AccountSymbol_UpdateLoginImg, // ------------更新单位登录页面图片
	
	Collaboration_CheckLock,
	
	Collaboration_RemoveLock,
	
	Collaboration_UpdateMessageData_Put,
	
	Collaboration_UpdateMessageData_Remove,
	
	Collaboration_UpdateProcessLog_Put,
	
	Collaboration_UpdateProcessLog_Remove, 
	
	Coll_AccessControl_updateAccessCache,

	InquiryLoadAllTypes, // -------------调查
	
	InquiryLock, 
	
	InquiryUnLock, // -------------公告
	
	BulletinAddType, 
	
	BulletinUpdateType, 
	
	BulletinLock, 
	
	BulletinUnLock, // -------------讨论
	
	BbsAddBoard, 
	
	BbsUpdateBoard, 
	
	BbsDeleteBoard,
	
	
	AutoIncrementUpdateCache,
	
	AutoIncrementIncrease,
	
	AutoIncrementGenerateId, // -------------新闻
	
	NewsAddType, 
	
	NewsUpdateType, 
	
	NewsLock, 
	
	NewsUnLock, 
	
	DocRegisterContentType, // doc -------------------------------------- doc 开始

	DocRmoveContentType, 
	
	Doc4ISearchRemove, // doc -------------------------------------- doc 结束
	
	IsearchRegisterTypeList, // isearch 开始
	
	IsearchRegisterDocType,//isearch
	
	IsearchDeleteRegisterTypeList, // isearch
	
	IsearchDeleteRegisterType,// isearch
	
	DocDisableContentType, 
	
	ContentTypeInitPart,
	
	ContentTypeInitPartAboutDetail,

	DocLibManagerInitPart, // doc -------------------------------------- doc 开始
	
	DocLibManagerUpdate, // doc -------------------------------------- doc 结束

	EdocUserOfficeObjectAdd, // -------------公文个人偏好设置
	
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
	
	/**
	 * Blank lines and comments between entries do not affect ordinals; only the order of the names
	 * does.
	 */
	BulDataClickArticle,
	
	
	
	

	BulDataModifyArticle, 
	
	NewsClickArticle, 
	
	NewsModifyArticle, 
	
	IndexWriteProperties,
	
	/**
	 * Removing any constant shifts every later ordinal down by one, so all nodes must run the same
	 * list.
	 */
	CacheChanged,
	
	// IM集群通知
	IMSendMessage,
	
	// 停止服务器
	ServerStateShutdown, 
	
	// NC相关通知
	NCManagerNotify, NCMultiParaSetting;
	
}
