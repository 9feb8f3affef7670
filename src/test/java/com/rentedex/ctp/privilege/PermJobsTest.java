package com.rentedex.ctp.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.permission.bo.DetailAttitude;
import com.rentedex.ctp.common.permission.bo.NodePolicy;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.rest.resources.BaseResource;
import com.rentedex.ctp.rest.resources.PrivMenuResource;
import com.rentedex.ctp.util.UUIDLong;

/** The permission, privilege and menu jobs (spring-perm.xml) through the running program. */
public class PermJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void attitudesOfANodePermissionComeFromItsPolicy() throws Exception {
        Permission p = new Permission();
        p.setName("audit" + UUIDLong.longUUID());
        p.setLabel("Audit");
        p.setCategory("col_flow_perm_policy");
        p.setOrgAccountId(1L);
        NodePolicy n = new NodePolicy();
        n.setAttitude("haveRead,agree");
        n.setDefaultAttitude("agree");
        DetailAttitude d = new DetailAttitude();
        d.setAgree("Approved by the office");
        n.setDatailAttitude(d);
        p.setNodePolicy(n);
        PermissionManager m = RunningProgram.bean("permissionManager");
        m.savePermission(p);
        assertEquals("Audit", m.getPermissionName("col_flow_perm_policy", p.getName(), 1L));
        String json = ajax("attitudeManager", "getAttitude", "[{},{\"permissionId\":\"" + p.getFlowPermId() + "\"}]");
        assertTrue(json, json.contains("Approved by the office"));
        assertFalse(json, json.contains("\"disagree\""));
    }

    private static PrivMenuBO menu(String name, Long parentId) {
        PrivMenuBO m = new PrivMenuBO();
        m.setId(UUIDLong.longUUID());
        m.setName(name);
        m.setParentId(parentId);
        m.setPath(String.valueOf(m.getId()));
        return m;
    }

    @Test
    public void theCurrentUserGetsTheMenusOfHisRolesAsATree() throws Exception {
        PrivMenuBO top = menu("Purchasing", null);
        PrivMenuBO sub = menu("Orders", top.getId());
        sub.setResourceCode("F_orders_" + sub.getId());
        PrivilegeManager m = RunningProgram.bean("privilegeManager");
        m.insertMenus(Arrays.asList(top, sub), RunningProgram.<OrgManager>bean("orgManager").getRoleById(1001L), "");
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
        PrivMenuResource resource = new PrivMenuResource();
        Field req = BaseResource.class.getDeclaredField("req");
        req.setAccessible(true);
        req.set(resource, Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, x, a) -> null));
        String json = String.valueOf(resource.getMenuByCurrUser().getEntity());
        assertTrue(json, json.matches("(?s).*Purchasing.*items.*Orders.*"));
        assertTrue(AppContext.getCurrentUser().hasResourceCode(sub.getResourceCode()));
        assertFalse(AppContext.getCurrentUser().hasResourceCode("F_orders_none"));
    }
}
