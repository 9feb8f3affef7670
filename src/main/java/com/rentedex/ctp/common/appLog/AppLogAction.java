package com.rentedex.ctp.common.appLog;

/**
 * Actions written to the application log (AppLogManager). The key is the stored actionId; its
 * hundreds give the module (AppLog: moduleId = actionId / 100 * 100), and the texts are the i18n
 * keys "appLog.action.KEY" and "appLog.actionType.KEY".
 */
public enum AppLogAction {
    // Collaboration (module 100)
    Coll_New(101),
    Coll_Workflow_Replace_Node(102),

    // Forms (module 200); 211-214 are the keys BusinessManagerImpl logs for the business configurations
    Form_New(201),
    Form_Edit(202),
    Form_Delete(203),
    Form_Publish(204),
    Form_Start(205),
    Form_Stop(206),
    Form_ChangeAuth(207),
    Form_ChangeQueryAuth(208),
    Form_ChangeReportAuth(209),
    Form_Workflow_Replace_Node(210),
    Biz_New(211),
    Biz_Edit(212),
    Biz_Delete(213),
    Biz_Auth(214),
    Biz_Export(215),
    Biz_Import(216),
    Form_Simulation_Workflow_Replace_Node(221),
    Report_auth_delete(222),
    Process_acl_save(223),
    Process_acl_update(224),
    Process_acl_delete(225),
    Process_export_excel(226),

    // Organization (module 400)
    Organization_UpdateAccount(401),
    Organization_DeleteAccount(402),
    Organization_UpdateDept(403),
    Organization_MoveDept(404),
    Organization_NewRole(405),
    Organization_ChangeDepRole(406),
    Organization_UpdateGroupAccount(407),
    Organization_UpdateGroupAdminPassword(408),
    Organization_GroupAdminAddCntPost(409),
    Organization_GroupAdminUpdateCntPost(410),
    Organization_GroupAdminDeleteCntPost(411),
    Organization_NewAddressBookField(412),
    Organization_UpdateAddressBookField(413),
    Organization_DisEnableAddressBookField(414),
    Organization_DeleteAddressBookField(415),
    Organization_MemberLeave(416),

    // System management (module 500)
    Systemmanager_UpdateAdminPassWord(501),
    SmsLogin_Disable(502),

    // Languages and multi-language data (module 600)
    i18n_lang_new(601),
    i18n_lang_delete(602),
    i18n_lang_stop(603),
    i18n_lang_open(604),
    i18n_lang_default(605),
    i18n_import_PC(606),
    i18n_rest_PC(607),
    i18n_rest_M3(608),
    DataI18n_new(609),
    DataI18n_edit(610),
    DataI18n_delete(611),

    // Official documents (module 700)
    Edoc_Form_Crete(701),
    Edoc_Form_Update(702),
    Edoc_Form_Publish(703),
    Edoc_Workflow_Replace_Node(704),

    // Reports (module 800)
    rentedexReport_admin_create(801),
    rentedexReport_admin_edit(802),
    rentedexReport_admin_delete(803),
    rentedexReport_template_create(804),
    rentedexReport_template_edit(805),
    rentedexReport_template_delete(806),
    rentedexReport_dataSet_create(807);

    private final int key;

    AppLogAction(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
