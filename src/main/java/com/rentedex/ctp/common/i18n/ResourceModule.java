/*
 * Lists the recognised resource module names, and hasModule tells whether a given string is one of
 * them.
 */
package com.rentedex.ctp.common.i18n;

/**
 * hasModule matches these constant names as strings, so renaming a constant changes which module
 * strings are accepted.
 */
public enum ResourceModule {
    AIResources, BulletinResources, Cap4Resources, CategoryResources, CmpLbsResource, CollaborationResource, CommonResources, DataRelationResource, DeeResources, DocResources, DynamicFormResource, EdocResource, ElementResources, EnumResourcesNew
    ,ExchangeResource, F114Resources, FormResources, FormValidate, FormulasResources, GovFormResources, HrResource, IndexResources, IndexResumeResources, InfoResources, InquiryResources, LDAPSynchronResources
    ,LocaleSelectorResources, LoginResources, MResource, MainResources, MeetingResources, MenuResources, MessageResources, MobileStatistic, NCResources, NCSectionResources, NewsResources, OfficeResources, OrgSyncResources
    ,OrganizationResources, PersonInfoResources, PersonalResources, PlanResources, Plugins, PortalResources, Privilege, ProcessLogResources, ReportResources, RentedexReportResources, SelectPeopleResources, SimulationResource
    ,SuperviseResource, SystemResources, TemplateResource, TemplateResources, U8Resources, UcResources, UserMessageResources, WFDynamicForm, WeixinResources, WorkFlowResources, addressbook, agentResources, applog,attendance,
    autoinstall, bbsResources, behavioranalysis, blogResources, calendar, cip, cloudappWorkResources, colCube, common, ctpview, custom, designerResources, formreport
    ,m3, multicall, performanceReport, permissionResource, phraseResource, projectResources, report, reportengine, restlogResources, show, taskmanage, undefine, v3x, videoconference, vjoin
    ,voucherResources, vreport, wfanalysis, workflowProcess, xc, yunxuetang;


    /**
     * Compares the string with each constant's name by exact, case-sensitive match and stops at
     * the first hit; null or unlisted text gives false. For example, "common" returns true but
     * "Common" returns false, and "TemplateResource" and "TemplateResources" are separate valid
     * names.
     */
    public static boolean hasModule(String module) {
        boolean hasModule = false;
        for (ResourceModule resource : ResourceModule.values()) {
            if (resource.name().equals(module)) {
                hasModule = true;
                break;
            }
        }
        return hasModule;
    }


}
