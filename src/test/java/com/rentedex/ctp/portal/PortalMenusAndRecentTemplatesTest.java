package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.WorkflowJobsTest;

import java.util.Collections;
import java.util.Map;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's own menu choice (ajax portalManager.getPortalMenus), the REST list of recently called templates, the
 * template portlets of a category and the form section's template tree; the templates are two of a flow form made through the designer (FormDesigner), the
 * bind designer granting only the first to the unit administrator, who designs it (the field designer's tab is his,
 * @CheckRoleAccess).
 */
public class PortalMenusAndRecentTemplatesTest {

    private static CtpTemplate granted, other;

    @BeforeClass
    public static void start() throws Exception {
        String run = String.valueOf(System.currentTimeMillis() % 100000000L);
        RunningProgram.start();
        long admin = RunningProgram.as("admin1").getId();
        FormDesigner.openAs("admin1", "portlets" + run, 1, "title");
        // the base information tab gives the form (and so its templates) the unit's category of form templates
        RunningProgram.call(RunningProgram.request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        FormDesigner.bindFlowTemplate("Granted " + run, "GR-" + run, WorkflowJobsTest.leaveProcessXml(), "auth", "Member|" + admin);
        FormDesigner.bindFlowTemplate("Other " + run, "OT-" + run, WorkflowJobsTest.leaveProcessXml());
        FormDesigner.save("portlets" + run);
        TemplateManager templates = RunningProgram.bean("templateManager");
        granted = templates.getTempleteByTemplateNumber("GR-" + run);
        other = templates.getTempleteByTemplateNumber("OT-" + run);
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    private static void sql(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        return call(manager, method, arguments);
    }

    /** the ajax call as the user on the thread */
    private static String call(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager, "managerMethod", method,
                "arguments", arguments)).getContentAsString();
    }

    /** a menu of the administrators' role 1001 (the program's own maker of menus, a business map's first-level menu, makes
     *  a menu of a business map, not one of its own path: DesignedFormJobsTest) */
    private static long menu(String name) throws Exception {
        PrivMenuBO m = new PrivMenuBO();
        m.setId(UUIDLong.longUUID());
        m.setName(name);
        m.setPath(String.valueOf(m.getId()));
        m.setUrl("/" + m.getId() + ".do");
        RunningProgram.<PrivilegeManager>bean("privilegeManager").insertMenus(Collections.singletonList(m),
                RunningProgram.<OrgManager>bean("orgManager").getRoleById(1001L), "");
        return m.getId();
    }

    @Test
    public void thePortalShowsOnlyTheMenusItChecks() throws Exception {
        long shown = menu("Shown " + System.nanoTime()), hidden = menu("Hidden " + System.nanoTime());
        long portalId = UUIDLong.longUUID();
        // no job writes a portal's menu nav: savePortalMenus is only reached from transSaveTheme, which nothing calls
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'menu', ?)", UUIDLong.longUUID(), portalId,
                "[{\"menuId\":\"" + shown + "\",\"checked\":1,\"sortId\":0},{\"menuId\":\"" + hidden + "\",\"checked\":0}]");
        String out = ajax("portalManager", "getPortalMenus", "[\"" + portalId + "\"]");
        assertTrue(out, out.contains(String.valueOf(shown)));
        assertFalse(out, out.contains(String.valueOf(hidden)));
    }

    @Test
    public void aPortalThatChecksNoneOfItsMenusShowsNone() throws Exception {
        long hidden = menu("Unchecked " + System.nanoTime());
        long portalId = UUIDLong.longUUID();
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'menu', ?)", UUIDLong.longUUID(), portalId,
                "[{\"menuId\":\"" + hidden + "\",\"checked\":0}]");
        String out = ajax("portalManager", "getPortalMenus", "[\"" + portalId + "\"]");
        assertTrue(out, out.startsWith("["));
        assertFalse(out, out.contains(String.valueOf(hidden)));
    }

    @Test
    public void theRecentlyCalledFormTemplatesAreListed() throws Exception {
        RestProgram.start();
        // no job writes ctp_template_recent: saveTemplateRecent/updateTempleteRecent are not called by any send
        sql("insert into ctp_template_recent (id, member_id, module_type, templete_id, call_date, use_type) values (?, ?, 1, ?, now(), 0)",
                UUIDLong.longUUID(), Long.valueOf(RestProgram.memberId), granted.getId());
        String json = RestProgram.ok(RestProgram.get("/template/rencentTemplates"));
        assertTrue(json, json.contains(granted.getSubject()));
        assertFalse(json, json.contains(other.getSubject()));
    }

    @Test
    public void theTemplatePortletsListTheGrantedTemplatesOfTheCategory() throws Exception {
        RunningProgram.as("admin1");
        String out = call("shortCutManager", "getImagePortletLayoutList", "[{\"categoryKey\":\"templateCategory\",\"subCategoryKey\":\""
                + granted.getCategoryId() + "\",\"spaceType\":\"person\"}]");
        assertTrue(out, out.contains(granted.getSubject()));
        assertFalse(out, out.contains(other.getSubject()));
        out = call("shortCutManager", "getSubCategory4Ajax", "[\"templateCategory\",\"m3mobile\"]");
        assertTrue(out, out.replace("\\\"", "\"").contains("\"id\":\"" + granted.getCategoryId() + "\""));
    }

    @Test
    public void aShortcutOfTheTemplatePortletShowsTheGrantedTemplatesTile() throws Exception {
        RunningProgram.as("admin1");
        // the old shortcut form: portlet id (the template) | portlet bean | order
        String out = call("shortCutManager", "getSelectedPortletLayouts", "[\"" + granted.getId() + "|TemplatePortlet|1\",\"vjoinpc\"]");
        assertTrue(out, out.contains("\"portletId\":\"" + granted.getId() + "\"") && out.contains(granted.getSubject()));
    }

    /** the form section's template tree (formSection.do formTemplateTree) lists the designed templates granted to the member */
    @Test
    @SuppressWarnings("unchecked")
    public void theFormSectionsTemplateTreeListsTheGrantedTemplate() throws Exception {
        RunningProgram.as("admin1");
        org.springframework.mock.web.MockHttpServletRequest page = RunningProgram.request("GET", "/form/formSection.do", "method", "formTemplateTree");
        RunningProgram.call(page);
        List<Map<String, String>> tree = (List<Map<String, String>>) page.getAttribute("ffformColumnTree");
        Map<String, String> row = null;
        for (Map<String, String> one : tree) {
            row = String.valueOf(granted.getId()).equals(one.get("value")) ? one : row;
        }
        assertNotNull(String.valueOf(tree), row);
        assertEquals(granted.getSubject(), row.get("name"));
        assertFalse(String.valueOf(tree), String.valueOf(tree).contains(other.getSubject()));
    }
}
