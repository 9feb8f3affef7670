/*
 * Lists the user role kinds as enum constants with no fields or behavior. Declaration order fixes
 * each constant's ordinal() and the order of values(). Adding a constant in the middle shifts the
 * ordinals of every constant after it, while appending one before the semicolon keeps existing
 * ordinals.
 */
package com.rentedex.ctp.util;

/**
 * OA中用户类别
 */
public enum RoleType {

	SystemAdmin,Administrator,AuditAdmin,GroupAdmin,AccountAdministrator, SuperAdmin, DepartmentAdmin,
	GroupManager,
	GroupBulletinAdmin, GroupBulletinAuditor, GroupNewsAdmin, GroupNewsAuditor, GroupSurveyAdmin, GroupSurveyAuditor, GroupDiscussAdmin,
	AccountAdmin, DepAdmin, DepManager, DepLeader, Departmentexchange,
	ExternalStaff, GeneralStaff,//外部职员, 普通成员
	TtempletManager,
	HrAdmin, SalaryAdmin,
	FormAdmin, CarsAdmin, BooksAdmin,
	StocksAdmin,//进销存
	MeetingRoomAdmin,
	EdocManagement, Accountexchange, SendEdoc, SignEdoc, RecEdoc ,
	PerformanceAdmin,
	UnitBulletinAdmin, UnitBulletinAuditor, UnitNewsAdmin, UnitNewsAuditor, UnitSurveyAdmin, UnitSurveyAuditor, UnitDiscussAdmin,
	MemberBlog
	, DocGroupAdmin, DocUnitAdmin,
	AccountManager,
	DeptSpace,//部门协作
	EdocModfiy, //正文编辑权限
	InfoReporter, //信息录入范围
	MagazineAudit,
	InfoManager//信息管理员
		,RegisterEdoc//登记人员
		,FenfaEdoc//分发人员
		,CarsDriver//车辆管理司机
		,AssetsAdmin//办公管理资产管理
		,ReportAdmin// 统计分析角色
		,RESTManager  //REST接口管理角色
		,NeedNoCheck  //无需验证范围内用户角色标识
		,AccountLeader
	;
	
}
