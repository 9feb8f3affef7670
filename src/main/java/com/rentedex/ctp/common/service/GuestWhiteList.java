/*
 * Holds fixed in-memory name sets for the controller actions and manager methods a guest may call.
 * Both are static HashSets, filled by instance initializers of anonymous subclasses when the class
 * loads. accept(name) tests a controller key, while accept(serviceName, methodName) joins its two
 * parts with a dot and tests the manager set. The add2 methods extend either set at runtime.
 * Matching is exact and case-sensitive, with no prefixes or wildcards.
 */
package com.rentedex.ctp.common.service;

import java.util.HashSet;
import java.util.Set;

/**
 * Guest用户可访问的Controller和Manager方法白名单
 */
public class GuestWhiteList {
	/**
	 * Controller keys are mostly ClassName.method, but some entries carry a path instead, so the
	 * caller must pass exactly the same text for them to match. Listing an entry twice, as happens
	 * below, has no effect because a set keeps one copy.
	 */
	private static Set<String> WHITELIST_CONTROLLER =new HashSet<String>(){
		{
			this.add("AjaxController.index");
			this.add("AjaxController.ajaxAction");
			this.add("AjaxController.managerName");
			
			// 公告
			this.add("BulDataController.bulView");
			this.add("BulDataController.bulIndex");
			
			// 报表查看
			this.add("cap4/template/getDataByRealParams");
			this.add("CAPBusinessTemplateController.exportReportExcel");
			
			//协同
			this.add("CollaborationController.summary");
			this.add("CollaborationController.componentPage");
			this.add("CollaborationController.tabOffice");
			
			//文档
			this.add("DocController.docOpenBody");
			this.add("DocController.docOpenIframeOnlyId");
			this.add("DocController.getForums");
			this.add("DocController.knowledgeBrowse");
			this.add("DocController.docProperty");
			this.add("DocController.docDownloadNew");
			this.add("DocController.docLabeldSave");
			
			//文件上传
			this.add("FileUploadController.doDownload");
			this.add("FileUploadController.doDownload4Office");
			this.add("FileUploadController.download");
			this.add("FileUploadController.showRTE");
			
			this.add("ImageController.showImage");
			
			this.add("MainbodyController.index");
			this.add("MainController.headerjs");
			this.add("MainController.index");
			this.add("MainController.main");
			this.add("MainController.vPortalData");
			// Removing an entry here makes accept(name) return false for it; this class has no
			// other fallback.
			this.add("MainController.login");
			this.add("MainController.logout");
			this.add("MainController.qrCodeHelp");
			
			
			// 新闻
			 this.add("NewsDataController.newsView");
			this.add("NewsDataController.newsIndex");
		
			
			// 组织机构
			this.add("OrgIndexController.index");
			
			//门户
			 this.add("PortalController.getModuleJs");
			 this.add("PortalController.cssData");
			 this.add("PortalController.jsData");
			 this.add("PortalController.showPortalImage");
			
			// 报表
			this.add("ResultController.showResult");
			
			
			this.add("ShowController.getShowpostData");
			this.add("ShowController.showbar");
			
			this.add("VReportController.showReport");
			
			this.add("AutoInstallController.ieSetDown");
			this.add("AutoInstallController.regInstallDown");
			this.add("AutoInstallController.downloadAssistant");
			this.add("LinkSystemController.linkConnect");
			this.add("ResultController.reportPenetrate");
			this.add("FileReportController.fileReportDetail");
			
			this.add("OfficeTransController.view");
			this.add("OfficeTransController.index");
			this.add("OfficeTransController.wait");
			this.add("OfficeTransController.toShow");
			this.add("OfficeTransController.toMiniShow");
			this.add("OfficeTransController.noFind");
			this.add("OfficeTransController.docView");
			
			//GenericController
			this.add("GenericController.apps/autoinstall/downLoadIESet");
			
			this.add("MainController.changeLocale");
			this.add("PersonalBindController.isCanUse");
			this.add("PersonalBindController.retrievePassword");
			
			// retrievePassword
			this.add("PersonalBindController.getBindTypeByLoginName");
			// The retrieve-password steps are listed one by one. Each step a guest needs must have
			// its own key, since nothing here groups them.
			this.add("PersonalBindController.sendVerificationCodeToBindEmail");
			this.add("PersonalBindController.sendVerificationCodeToBindNum");
			this.add("PersonalBindController.validateVerificationCode");
			this.add("IndividualManagerController.resetPassword");
			
			
			//文档
			this.add("DocController.docOpenIframeOnlyId");
			this.add("DocController.xmlJsp");
			this.add("DocController.docPropertyIframe");
			
			// 协同
			this.add("CollaborationController.showNodeMembers");
			// This name is already listed above, and the HashSet keeps a single entry. Deleting
			// only one of the two lines therefore does not remove access.
			this.add("CollaborationController.summary");
			this.add("CollaborationController.findAttachmentListBuSummaryId");
			
			// 公文查看
			this.add("EdocController.summary");
			this.add("EdocController.detail");
			this.add("EdocController.detailIFrame");
			this.add("EdocController.getContent");
			this.add("EdocController.edocContent");
			this.add("EdocController.findAttachmentListBySummaryId");
			this.add("EdocController.getAttributeSettingInfo");
			
			// 日志
			this.add("DetaillogController.showDetailLog");
			this.add("DetaillogController.showDealingLog");
			this.add("DetaillogController.showProcessLog");
			this.add("DetaillogController.showSuperviseLog");
			this.add("DetaillogController.exportRemindersLog");
			this.add("DetaillogController.exportProcessExcel");
			this.add("DetaillogController.exportExcel");
			
			// 照片墙
			this.add("ShowController.getShowPhotowalls");
			//报表查看
			this.add("ExcelReportController.viewExcelDetail");
			
			this.add("CAAccountManagerController.findKeyNumByLoginName");
			
			//会议
			this.add("MtMeetingController.myDetailFrame");
			this.add("MtMeetingController.detail");
			this.add("MtMeetingController.mydetail");
			this.add("MtMeetingController.mydetailChrome37");
			this.add("MtMeetingController.createRendJs");
			this.add("MtMeetingController.showMtDiagram");
			this.add("MtMeetingController.meetingStat");
			this.add("MtMeetingController.showCommenter");
			this.add("MtMeetingController.transExportExcelMeeting");

			//流程管理
            this.add("WorkFlowDesignerController.showDiagram");
			//访问id生成
			this.add("IdentificationController.getSessionId");
			//第三方对接
			this.add("ThirdpartyController.access");

			//统计报表
			this.add("RentedexReportController.redirectRentedexReport");
		}
	};
	/**
	 * Manager keys start with the bean name exactly as passed in serviceName, lower-case first
	 * letter included. For example, accept("portalManager", "smsLoginEnabled") builds
	 * portalManager.smsLoginEnabled, which is listed.
	 */
	private static Set<String> WHITELIST_MANAGER = new HashSet<String>(){
		{
			this.add("colManager.findsSummaryComments");
			this.add("portalNavManager.getCurrentUserNav");
			this.add("sectionManager.doProjection");
			this.add("slideVPortalManager.getSlideByPortalId");
			this.add("ajaxDocHierarchyManager.docResourceExist");
			this.add("ajaxDocHierarchyManager.recoidopertionLog");
			this.add("ajaxHandWriteManager.deleteUpdateObj");
			this.add("portalManager.getSpaceMenusAndSummaryForPortal");
			this.add("portalManager.smsLoginEnabled");
			this.add("portalManager.sendSMSLoginCode");
			this.add("portalManager.getBigTitleSections");
			
			this.add("sectionManager.getPortletTotals");
			this.add("weatherAreaInfoManager.getDistrictListByProvEn");
			this.add("weatherAreaInfoManager.getProvList");
			this.add("weatherAreaInfoManager.getWeatherByCityName");
			this.add("vReportFilterManager.cacheSpaceSectionProperties");
			this.add("vReportFilterManager.cacheFilterProperties");
			this.add("orgManager.canShowPeopleCard");
			this.add("resultAjaxManager.getStatsPenetrateList");
			
			this.add("knowledgeFavoriteManager.hasFavoriteByIds");
			
			this.add("qrCodeLoginManager.isLogin");
			
			this.add("formManager.removeEditForm");
			
			this.add("wFDynamicFormManager.removeMacthDataFromCache");
			this.add("noticeManager.getNoticeById4Footer");
			this.add("newsDataManager.findListDatas");
			this.add("bulDataManager.findBulDatas");
			this.add("officeTransManager.isExistPrintCache");
			this.add("secretAjaxManager.checkUserSecretLevel");
		}
	};
	private static Set<String> WHITELIST_SECTIONMANAGER = new HashSet<String>(){};
	
	/**
	 * Guest用户可以直接访问
	 * @param name 形如 EdocController.summary
	 */
	public static boolean accept(String name){
		// A null name returns false unless null was added through add2WHITELIST_CONTROLLER.
		return WHITELIST_CONTROLLER.contains(name);
	}
	
	public static boolean accept(String serviceName,String methodName){
		// If either part is null, the joined key contains the text null, e.g. null.findListDatas,
		// which matches no listed entry.
		return WHITELIST_MANAGER.contains(serviceName + "." + methodName);
	}
	
	/**
	 * An added entry takes effect at once for every later accept call in the JVM, and no method
	 * here removes an entry. The string is stored as given, even when blank.
	 */
	public static void add2WHITELIST_CONTROLLER(String l){
		WHITELIST_CONTROLLER.add(l);
	}
	
	/**
	 * The argument must already be in serviceName.methodName form, because accept compares against
	 * the joined string.
	 */
	public static void add2WHITELIST_MANAGER(String l){
		WHITELIST_MANAGER.add(l);
	}
}
