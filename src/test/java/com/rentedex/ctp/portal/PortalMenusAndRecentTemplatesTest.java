package com.rentedex.ctp.portal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.rest.resources.BaseResource;
import com.rentedex.ctp.rest.resources.TemplateResources;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The portal's own menu choice (ajax portalManager.getPortalMenus) and the REST list of recently called templates. */
public class PortalMenusAndRecentTemplatesTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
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

    private static PrivMenuBO menu(String name) {
        PrivMenuBO m = new PrivMenuBO();
        m.setId(UUIDLong.longUUID());
        m.setName(name);
        m.setPath(String.valueOf(m.getId()));
        m.setUrl("/" + name + ".do");
        return m;
    }

    @Test
    public void thePortalShowsOnlyTheMenusItChecks() throws Exception {
        PrivMenuBO shown = menu("Shown" + System.nanoTime());
        PrivMenuBO hidden = menu("Hidden" + System.nanoTime());
        RunningProgram.<PrivilegeManager>bean("privilegeManager").insertMenus(Arrays.asList(shown, hidden),
                RunningProgram.<OrgManager>bean("orgManager").getRoleById(1001L), "");
        long portalId = UUIDLong.longUUID();
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'menu', ?)", UUIDLong.longUUID(), portalId,
                "[{\"menuId\":\"" + shown.getId() + "\",\"checked\":1,\"sortId\":0},{\"menuId\":\"" + hidden.getId() + "\",\"checked\":0}]");
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "portalManager",
                "managerMethod", "getPortalMenus", "arguments", "[\"" + portalId + "\"]")).getContentAsString();
        assertTrue(out, out.contains(shown.getName()));
        assertFalse(out, out.contains(hidden.getName()));
    }

    @Test
    public void theRecentlyCalledSystemFormTemplatesAreListed() throws Exception {
        long id = UUIDLong.longUUID(), old = UUIDLong.longUUID();
        long member = RunningProgram.asAdmin().getId();
        for (long t : new long[] { id, old }) {
            sql("insert into ctp_template (id, subject, module_type, body_type, is_system, is_delete, org_account_id) values (?, ?, 1, '20', 1, ?, -1730833917365171641)",
                    t, "Recent " + t, t == old);
            sql("insert into ctp_template_recent (id, member_id, module_type, templete_id, call_date, use_type) values (?, ?, 1, ?, now(), 0)",
                    UUIDLong.longUUID(), member, t);
        }
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        TemplateResources resource = new TemplateResources();
        Field req = BaseResource.class.getDeclaredField("req");
        req.setAccessible(true);
        req.set(resource, Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, x, a) -> null));
        String json = JSONUtil.toJSONString(resource.rencentTemplates().getEntity());
        assertTrue(json, json.contains("Recent " + id));
        assertFalse(json, json.contains("Recent " + old));
    }

    @Test
    public void theTemplatePortletsListTheGrantedTemplatesOfTheCategory() throws Exception {
        long category = UUIDLong.longUUID(), granted = UUIDLong.longUUID(), other = UUIDLong.longUUID();
        sql("insert into ctp_template_category (id, parent_id, type, name, is_delete, org_account_id) values (?, null, 1, ?, 0, -1730833917365171641)",
                category, "Category " + category);
        for (long t : new long[] { granted, other }) {
            sql("insert into ctp_template (id, subject, module_type, body_type, is_system, is_delete, state, category_id, org_account_id) values (?, ?, 1, '20', 1, 0, 0, ?, -1730833917365171641)",
                    t, "Tpl " + t, category);
        }
        sql("insert into ctp_template_auth (id, module_type, module_id, auth_type, auth_id) values (?, 1, ?, 'Member', ?)",
                UUIDLong.longUUID(), granted, RunningProgram.asAdmin().getId());
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "shortCutManager", "managerMethod",
                "getImagePortletLayoutList", "arguments", "[{\"categoryKey\":\"templateCategory\",\"subCategoryKey\":\"" + category
                        + "\",\"spaceType\":\"person\"}]")).getContentAsString();
        assertTrue(out, out.contains("Tpl " + granted));
        assertFalse(out, out.contains("Tpl " + other));
        out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "shortCutManager", "managerMethod",
                "getSubCategory4Ajax", "arguments", "[\"templateCategory\",\"m3mobile\"]")).getContentAsString();
        assertTrue(out, out.contains("Category " + category));
    }
}
