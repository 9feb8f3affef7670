/*
 * Carries the values of the space-properties editing form, each held as a string so it can be
 * bound one to one. Every field except childPortlets and selectedSectionTreeNodeList starts with a
 * non-null default, mostly "0" or "", so unset properties read back as those values rather than
 * null. The accessors only store and return values, except getCanPersonal, which derives its value
 * from pagePath and writes it into canPersonal.
 */
package com.rentedex.ctp.portal.space.bo;

/**
 * 编辑空间属性时，使用的BO，以匹配前端业务模块设计所需的字段。
 */
public class PortalSpaceProperties {
	//基本配置
	private String id = "0";
	/**
	 * ownerId and portalId default to empty strings, so a check for a missing value needs isEmpty,
	 * not a null test.
	 */
	private String ownerId = "";
	private String portalId = "";
	private String decorationCode = "";
	private String spaceName ="";
	private String spaceNameDisabled ="";
	private String trueSpaceType ="";
	private String spaceType = "";
	private String spaceTypeDisabled ="";
	/**
	 * Held as a ready-made string; this class neither builds nor escapes it.
	 */
	private String selectableSpaceTypesOptionHtml ="";
	private String pagePath = "";
	private String spaceIconDisplay = "";
	private String spaceIcon ="";
	/**
	 * sortId defaults to the string "0"; nothing here parses it, so a non-numeric value is stored
	 * as given.
	 */
	private String sortId = "0";
	private String resetToDefaultSpace = "0";
	/**
	 * The lowercase s makes the bean property name defaultspace, which differs from the
	 * defaultSpace property of DefaultSpaceSetting; nothing here copies values between the two.
	 */
	private String defaultspace = "0";
	//状态配置
	private String canSpaceState = "0";
	private String spaceStateDisabled = "";
	private String spaceState = "0";
	/**
	 * The two checked strings are independent of spaceState; nothing in this class keeps them
	 * consistent with it.
	 */
	private String spaceState1Checked = "";
	private String spaceState2Checked = "";
	//管理权限
	private String canManage = "0";
	private String canManageValue = "";
	private String canManageText = "";
	private String canManagePanels = "";
	private String canManageSelectType = "";
	/**
	 * Held as the string "true", not a boolean, so a reader must compare text.
	 */
	private String canManageOnlyLoginAccount = "true";
	//共享权限
	private String canShare = "0";
	private String canShareValue = "";
	private String canShareText = "";
	private String canSharePanels = "";
	private String canShareSelectType = "";
	/**
	 * Defaults to "true" like canManageOnlyLoginAccount, but the two are stored and set
	 * separately.
	 */
	private String canShareOnlyLoginAccount = "true";
	//其他权限
	private String canPush = "0";
	private String canPushChecked = "";
	/**
	 * The stored default "0" can be replaced on read; see getCanPersonal.
	 */
	private String canPersonal = "0";
	private String canPersonalChecked = "";
	private String canUseMenu = "0";
	//公告管理权限
	private String spacePubinfoEnable = "0";
	private String spacePubinfoEnableChecked = "";
	//模块化空间权限
	private String spaceMenuEnable = "0";
	private String spaceMenuEnableChecked = "";
	//部门空间属性
	private String hasDeptManager = "0";
	private String departmentId = "";
	private String deptSpaceDescription = "";
	private String showDeptSpaceDescription = "0";
	//配置无布局空间时，所要使用到的属性
	private String selectedPortalsOptionHtml = "";
	private String currentSpaceDefault = "0";

	//模块化空间配置
	private String childPortlets;//混合空间配置
	private String selectedSectionTreeNodeList;//分页空间自由布局

	private String showSecurityType = "0";

	/**
	 * The lowercase m gives the bean property canmanageDisabled, which differs in case from the
	 * canManage properties; binding by name must use this exact spelling.
	 */
	private String canmanageDisabled = "";

	private String canShareDisabled = "";

	private String displaySpaceType = "";

	private String displayPortal = "";

	public String getCanPersonal() {
		// pagePath is read without a null check, so a null stored through setPagePath makes this
		// throw NullPointerException. A path such as "/a/personal_custom/b" forces "1"; any other
		// path returns whatever canPersonal already holds.
		if(pagePath.indexOf("/personal_custom") != -1) {//自由空间就有个人空间权限
			// Writing the field, rather than only returning "1", makes the derived value stick, so
			// later reads of canPersonal see it as well.
			canPersonal = "1";
		}
		return canPersonal;
	}
	public void setCanPersonal(String canPersonal) {
		// A value set here is overwritten by the next getCanPersonal call while pagePath contains
		// "/personal_custom", so setting "0" for such a page has no lasting effect.
		this.canPersonal = canPersonal;
	}
	public String getDeptSpaceDescription() {
		return deptSpaceDescription;
	}
	public void setDeptSpaceDescription(String deptSpaceDescription) {
		this.deptSpaceDescription = deptSpaceDescription;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public String getSpaceNameDisabled() {
		return spaceNameDisabled;
	}
	public void setSpaceNameDisabled(String spaceNameDisabled) {
		this.spaceNameDisabled = spaceNameDisabled;
	}
	public String getTrueSpaceType() {
		return trueSpaceType;
	}
	public void setTrueSpaceType(String trueSpaceType) {
		this.trueSpaceType = trueSpaceType;
	}
	/**
	 * Stored separately from trueSpaceType and displaySpaceType; no accessor here keeps them in
	 * step.
	 */
	public String getSpaceType() {
		return spaceType;
	}
	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}
	public String getSpaceTypeDisabled() {
		return spaceTypeDisabled;
	}
	public void setSpaceTypeDisabled(String spaceTypeDisabled) {
		this.spaceTypeDisabled = spaceTypeDisabled;
	}
	public String getSelectableSpaceTypesOptionHtml() {
		return selectableSpaceTypesOptionHtml;
	}
	public void setSelectableSpaceTypesOptionHtml(String selectableSpaceTypesOptionHtml) {
		this.selectableSpaceTypesOptionHtml = selectableSpaceTypesOptionHtml;
	}
	public String getSpaceIcon() {
		return spaceIcon;
	}
	public void setSpaceIcon(String spaceIcon) {
		this.spaceIcon = spaceIcon;
	}
	public String getSortId() {
		return sortId;
	}
	public void setSortId(String sortId) {
		this.sortId = sortId;
	}
	public String getResetToDefaultSpace() {
		return resetToDefaultSpace;
	}
	public void setResetToDefaultSpace(String resetToDefaultSpace) {
		this.resetToDefaultSpace = resetToDefaultSpace;
	}
	public String getCanSpaceState() {
		return canSpaceState;
	}
	public void setCanSpaceState(String canSpaceState) {
		this.canSpaceState = canSpaceState;
	}
	public String getSpaceStateDisabled() {
		return spaceStateDisabled;
	}
	public void setSpaceStateDisabled(String spaceStateDisabled) {
		this.spaceStateDisabled = spaceStateDisabled;
	}
	public String getSpaceState() {
		return spaceState;
	}
	public void setSpaceState(String spaceState) {
		this.spaceState = spaceState;
	}
	public String getSpaceState1Checked() {
		return spaceState1Checked;
	}
	public void setSpaceState1Checked(String spaceState1Checked) {
		this.spaceState1Checked = spaceState1Checked;
	}
	public String getSpaceState2Checked() {
		return spaceState2Checked;
	}
	public void setSpaceState2Checked(String spaceState2Checked) {
		this.spaceState2Checked = spaceState2Checked;
	}
	public String getCanManage() {
		return canManage;
	}
	public void setCanManage(String canManage) {
		this.canManage = canManage;
	}
	public String getCanManagePanels() {
		return canManagePanels;
	}
	public void setCanManagePanels(String canManagePanels) {
		this.canManagePanels = canManagePanels;
	}
	public String getCanManageSelectType() {
		return canManageSelectType;
	}
	public void setCanManageSelectType(String canManageSelectType) {
		this.canManageSelectType = canManageSelectType;
	}
	public String getCanShare() {
		return canShare;
	}
	public void setCanShare(String canShare) {
		this.canShare = canShare;
	}
	public String getCanSharePanels() {
		return canSharePanels;
	}
	public void setCanSharePanels(String canSharePanels) {
		this.canSharePanels = canSharePanels;
	}
	public String getCanShareSelectType() {
		return canShareSelectType;
	}
	public void setCanShareSelectType(String canShareSelectType) {
		this.canShareSelectType = canShareSelectType;
	}
	public String getCanPush() {
		return canPush;
	}
	public void setCanPush(String canPush) {
		this.canPush = canPush;
	}
	public String getCanPushChecked() {
		return canPushChecked;
	}
	public void setCanPushChecked(String canPushChecked) {
		this.canPushChecked = canPushChecked;
	}
	public String getCanPersonalChecked() {
		return canPersonalChecked;
	}
	public void setCanPersonalChecked(String canPersonalChecked) {
		this.canPersonalChecked = canPersonalChecked;
	}
	public String getCanUseMenu() {
		return canUseMenu;
	}
	public void setCanUseMenu(String canUseMenu) {
		this.canUseMenu = canUseMenu;
	}
	public String getSpacePubinfoEnable() {
		return spacePubinfoEnable;
	}
	public void setSpacePubinfoEnable(String spacePubinfoEnable) {
		this.spacePubinfoEnable = spacePubinfoEnable;
	}
	public String getSpacePubinfoEnableChecked() {
		return spacePubinfoEnableChecked;
	}
	public void setSpacePubinfoEnableChecked(String spacePubinfoEnableChecked) {
		this.spacePubinfoEnableChecked = spacePubinfoEnableChecked;
	}
	public String getSpaceMenuEnable() {
		return spaceMenuEnable;
	}
	public void setSpaceMenuEnable(String spaceMenuEnable) {
		this.spaceMenuEnable = spaceMenuEnable;
	}
	public String getSpaceMenuEnableChecked() {
		return spaceMenuEnableChecked;
	}
	public void setSpaceMenuEnableChecked(String spaceMenuEnableChecked) {
		this.spaceMenuEnableChecked = spaceMenuEnableChecked;
	}
	public String getHasDeptManager() {
		return hasDeptManager;
	}
	public void setHasDeptManager(String hasDeptManager) {
		this.hasDeptManager = hasDeptManager;
	}
	/**
	 * id starts as "0" rather than empty, so an object whose id was never set reports "0" here.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	public String getCanManageOnlyLoginAccount() {
		return canManageOnlyLoginAccount;
	}
	public void setCanManageOnlyLoginAccount(String canManageOnlyLoginAccount) {
		this.canManageOnlyLoginAccount = canManageOnlyLoginAccount;
	}
	public String getCanShareOnlyLoginAccount() {
		return canShareOnlyLoginAccount;
	}
	public void setCanShareOnlyLoginAccount(String canShareOnlyLoginAccount) {
		this.canShareOnlyLoginAccount = canShareOnlyLoginAccount;
	}
	public String getShowDeptSpaceDescription() {
		return showDeptSpaceDescription;
	}
	public void setShowDeptSpaceDescription(String showDeptSpaceDescription) {
		this.showDeptSpaceDescription = showDeptSpaceDescription;
	}
	public String getPagePath() {
		return pagePath;
	}
	/**
	 * Stored as given; getCanPersonal reads this value and needs it to be non-null.
	 */
	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}
	public String getDecorationCode() {
		return decorationCode;
	}
	public void setDecorationCode(String decorationCode) {
		this.decorationCode = decorationCode;
	}
	public String getDefaultspace() {
		return defaultspace;
	}
	public void setDefaultspace(String defaultspace) {
		this.defaultspace = defaultspace;
	}
	public String getSelectedPortalsOptionHtml() {
		return selectedPortalsOptionHtml;
	}
	public void setSelectedPortalsOptionHtml(String selectedPortalsOptionHtml) {
		this.selectedPortalsOptionHtml = selectedPortalsOptionHtml;
	}
	public String getCurrentSpaceDefault() {
		return currentSpaceDefault;
	}
	public void setCurrentSpaceDefault(String currentSpaceDefault) {
		this.currentSpaceDefault = currentSpaceDefault;
	}
	/**
	 * Returns null when never set, unlike most getters in this class.
	 */
	public String getChildPortlets() {
		return childPortlets;
	}
	public void setChildPortlets(String childPortlets) {
		this.childPortlets = childPortlets;
	}
	/**
	 * Has the same null default as childPortlets.
	 */
	public String getSelectedSectionTreeNodeList() {
		return selectedSectionTreeNodeList;
	}
	public void setSelectedSectionTreeNodeList(String selectedSectionTreeNodeList) {
		this.selectedSectionTreeNodeList = selectedSectionTreeNodeList;
	}
	public String getPortalId() {
		return portalId;
	}
	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}
	/**
	 * canManageValue and canManageText are separate fields; setting one does not update the other.
	 */
	public String getCanManageValue() {
		return canManageValue;
	}
	public void setCanManageValue(String canManageValue) {
		this.canManageValue = canManageValue;
	}
	public String getCanManageText() {
		return canManageText;
	}
	public void setCanManageText(String canManageText) {
		this.canManageText = canManageText;
	}
	/**
	 * As with the manage pair, canShareValue and canShareText are stored independently.
	 */
	public String getCanShareValue() {
		return canShareValue;
	}
	public void setCanShareValue(String canShareValue) {
		this.canShareValue = canShareValue;
	}
	public String getCanShareText() {
		return canShareText;
	}
	public void setCanShareText(String canShareText) {
		this.canShareText = canShareText;
	}
	public String getShowSecurityType() {
		return showSecurityType;
	}
	public void setShowSecurityType(String showSecurityType) {
		this.showSecurityType = showSecurityType;
	}
	public String getCanmanageDisabled() {
		return canmanageDisabled;
	}
	public void setCanmanageDisabled(String canmanageDisabled) {
		this.canmanageDisabled = canmanageDisabled;
	}
	public String getDisplaySpaceType() {
		return displaySpaceType;
	}
	public void setDisplaySpaceType(String displaySpaceType) {
		this.displaySpaceType = displaySpaceType;
	}
	public String getDisplayPortal() {
		return displayPortal;
	}
	public void setDisplayPortal(String displayPortal) {
		this.displayPortal = displayPortal;
	}
	/**
	 * The property keeps the capital S as canShareDisabled, unlike canmanageDisabled, so the two
	 * disabled flags differ in spelling style.
	 */
	public String getCanShareDisabled() {
		return canShareDisabled;
	}
	public void setCanShareDisabled(String canShareDisabled) {
		this.canShareDisabled = canShareDisabled;
	}
	/**
	 * Independent of spaceIcon and empty by default; nothing here derives one value from the
	 * other.
	 */
	public String getSpaceIconDisplay() {
		return spaceIconDisplay;
	}
	public void setSpaceIconDisplay(String spaceIconDisplay) {
		this.spaceIconDisplay = spaceIconDisplay;
	}




}
