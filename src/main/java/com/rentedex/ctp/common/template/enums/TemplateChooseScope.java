/*
 * Plain enum of fourteen constants with no fields; only names and ordinals distinguish them.
 */
package com.rentedex.ctp.common.template.enums;

public enum TemplateChooseScope {
	MemberUse,MemberAnalysis,MaxScope,Done,ManageDep,LeaderDep,EdocManagement,FormAdmin, ColTempManagement,FormAdminAndColManagement,DrAdmin, ProcessAssets, ProcessAssetsSection, CurrentAccount
}
