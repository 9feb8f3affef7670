/*
 * Holds fixed sets of names for endpoints that a guest may reach without logging in, and answers
 * membership questions about them. Controller entries are checked by the one-argument accept,
 * which needs exactly the string the caller builds. Manager entries are checked by the
 * two-argument accept, which joins a service name and a method name with a dot. Both sets are
 * static and filled once when the class loads. The add2 methods can grow them at runtime, and
 * nothing here ever removes an entry.
 */
package com.rentedex.ctp.common.service;

import java.util.HashSet;
import java.util.Set;

public class GuestWhiteList{
	
	// 完整类名.方法名，如 IndexController.index
	private static Set<String> WHITELIST_CONTROLLER = new HashSet<String>() { 
		
		{	
            // The anonymous HashSet subclass fills itself in its instance initializer, so every
            // entry below is present before any accept call can run. Matching is exact and
            // case-sensitive: a name or method that differs in any character, letter case
            // included, is not accepted.
            add("AjaxController.index");
            add("AjaxController.ajaxAction");
            add("AjaxController.managerName");
            add("BulDataController.bulView");
            // Not every entry follows the Class.method pattern. This one, and the
            // GenericController entry that holds a path, only match if the caller passes exactly
            // that text.
            add("cap4/template/getDataByRealParams");
            
            add("CAPBusinessTemplateController.exportReportExcel");
            add("CollaborationController.summary");
            add("CollaborationController.componentPage");
            add("CollaborationController.tabOffice");
            add("DocController.docOpenBody");
            add("DocController.docOpenIframeOnlyId");
            add("DocController.getForums");
            add("DocController.knowledgeBrowse");
            add("DocController.docProperty");
            add("DocController.docDownloadNew");
            add("DocController.docLabeldSave");
            
            add("FileUploadController.doDownload");
            add("FileUploadController.doDownload4Office");
            add("FileUploadController.download");
            add("FileUploadController.showRTE");
            add("ImageController.showImage");
            
            add("MainbodyController.index");
            add("MainController.headerjs");
            add("MainController.index");
            add("MainController.main");
            add("MainController.vPortalData");
            add("MainController.login");
            add("MainController.logout");
            add("MainController.qrCodeHelp");
            
            add("NewsDataController.newsView");
            add("OrgIndexController.index");
            add("PortalController.getModuleJs");
            add("PortalController.cssData");
            add("PortalController.jsData");
            add("ResultController.showResult");
            add("ShowController.getShowpostData");
            add("ShowController.showbar");
            add("VReportController.showReport");
            add("AutoInstallController.ieSetDown");
            add("AutoInstallController.regInstallDown");
            add("AutoInstallController.downloadAssistant");
            add("LinkSystemController.linkConnect");
            add("ResultController.reportPenetrate");
            add("FileReportController.fileReportDetail");
            
            
            /**
             * OfficeTransController 中多个方法是匿名用户调用
             */
            add("OfficeTransController.view");
            add("OfficeTransController.index");
            add("OfficeTransController.wait");
            add("OfficeTransController.toShow");
            add("OfficeTransController.toMiniShow");
            add("OfficeTransController.noFind");
            add("OfficeTransController.docView");
            add("GenericController.apps/autoinstall/downLoadIESet");
            //切换语言
            add("MainController.changeLocale");
            //个人信息绑定
            add("PersonalBindController.isCanUse");
            add("PersonalBindController.retrievePassword");
            add("PersonalBindController.getBindTypeByLoginName");
            add("PersonalBindController.sendVerificationCodeToBindEmail");
            add("PersonalBindController.sendVerificationCodeToBindNum");
            add("PersonalBindController.validateVerificationCode");
            add("IndividualManagerController.resetPassword");
            //个人信息绑定end
            add("DocController.docOpenIframeOnlyId");
            add("DocController.xmlJsp");
            add("DocController.docPropertyIframe");
            add("CollaborationController.showNodeMembers");
            add("CollaborationController.summary");
            add("CollaborationController.findAttachmentListBuSummaryId");
            add("EdocController.summary");
            add("EdocController.detail");
            add("EdocController.detailIFrame");
            add("EdocController.getContent");
            add("EdocController.edocContent");
            add("EdocController.findAttachmentListBySummaryId");
            add("EdocController.getAttributeSettingInfo");
            add("DetaillogController.showDetailLog");
            add("DetaillogController.showDealingLog");
            add("DetaillogController.showProcessLog");
            add("DetaillogController.showSuperviseLog");
            add("DetaillogController.exportRemindersLog");
            add("DetaillogController.exportProcessExcel");
            add("DetaillogController.exportExcel");
            add("ShowController.getShowPhotowalls");
            add("ExcelReportController.viewExcelDetail");
			add("CAAccountManagerController.findKeyNumByLoginName");
			add("MtMeetingController.myDetailFrame");
			add("MtMeetingController.detail");
			add("MtMeetingController.mydetail");
			add("MtMeetingController.mydetailChrome37");
			add("MtMeetingController.createRendJs");
			add("MtMeetingController.showMtDiagram");
			add("MtMeetingController.meetingStat");
			add("MtMeetingController.showCommenter");
			add("MtMeetingController.transExportExcelMeeting");
			add("WorkFlowDesignerController.showDiagram");
			add("IdentificationController.getSessionId");
			add("ThirdpartyController.access");
			add("RentedexReportController.redirectRentedexReport");
		}   
  
    };  
    
    
    // 完整类名.方法名，如 ctpResourceManager.getByAppId
    private static Set<String> WHITELIST_MANAGER = new HashSet<String>() {  
        {
        	// Keys start with the lower-case service name that callers pass as serviceName, not a
        	// class name, followed by a dot and the method name.
        	add("colManager.findsSummaryComments");
	        add("portalNavManager.getCurrentUserNav");
	        add("sectionManager.doProjection");
	        add("slideVPortalManager.getSlideByPortalId");
	        add("ajaxDocHierarchyManager.docResourceExist");
	        add("ajaxDocHierarchyManager.recoidopertionLog");
	        add("ajaxHandWriteManager.deleteUpdateObj");
	        add("portalManager.getSpaceMenusAndSummaryForPortal");
	        add("portalManager.smsLoginEnabled");
	        add("portalManager.sendSMSLoginCode");
	        add("sectionManager.getPortletTotals");
	        add("weatherAreaInfoManager.getDistrictListByProvEn");
	        add("weatherAreaInfoManager.getProvList");
	        add("weatherAreaInfoManager.getWeatherByCityName");
	        add("vReportFilterManager.cacheSpaceSectionProperties");
	        add("vReportFilterManager.cacheFilterProperties");
	        add("orgManager.canShowPeopleCard");
	        add("resultAjaxManager.getStatsPenetrateList");	       
	        add("knowledgeFavoriteManager.hasFavoriteByIds");
	        add("qrCodeLoginManager.isLogin");	
	        add("formManager.removeEditForm");
	        add("wFDynamicFormManager.removeMacthDataFromCache");
			add("noticeManager.getNoticeById4Footer");
	   }

    };
    
    // 首页组件方法名
    private static Set<String> WHITELIST_SECTIONMANAGER = new HashSet<String>() {  
        {
       }
    };  
    
    // 根据controller全路径判断是否是白名单
    public static boolean accept(String name){
    	// Returns true only for an exact match. A null name gives false unless null was itself
    	// added through add2WHITELIST_CONTROLLER.
    	return WHITELIST_CONTROLLER.contains(name);
    }
    
    /**
     * 完整类名和方法名，如：ctpResourceManager和getByAppId
     * 判断是Manager方法是否是白名单
     * @param serviceName
     * @param methodName
     * @return
     */
    public static boolean accept(String serviceName, String methodName){
    	// The key is built by plain concatenation. accept("portalManager", "smsLoginEnabled")
    	// checks "portalManager.smsLoginEnabled" and returns true, while a null serviceName
    	// becomes the text "null" and matches no listed entry.
    	return WHITELIST_MANAGER.contains(serviceName+"."+methodName);
    }
    
    /**
     * Adds a controller entry at runtime in the same exact-string form that accept(name) expects.
     * The entry lasts as long as the loaded class, and adding a name already present has no
     * effect.
     */
    public static void add2WHITELIST_CONTROLLER(String name){
    	WHITELIST_CONTROLLER.add(name);
    }
    
    /**
     * The name must already be joined as serviceName.methodName, because accept(serviceName,
     * methodName) does not split or normalise the stored text.
     */
    public static void add2WHITELIST_MANAGER(String name){
    	WHITELIST_MANAGER.add(name);
    }
    
}
