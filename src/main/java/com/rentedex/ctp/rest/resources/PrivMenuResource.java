/*
 * Serves menu endpoints: the current user's customized menus, the menus of a member found by login
 * name within an account, the maximum menu path for a level, and a check of a path against a
 * level. PortalApi, OrgManager and PrivilegeMenuManager are fetched lazily from AppContext beans
 * and cached in fields on first use. Every response wraps a list or a small map through ok.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("menu")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class PrivMenuResource extends OrganizationBaseResource {

    private PortalApi portalApi;
    private OrgManager orgManager;
    private PrivilegeMenuManager privilegeMenuManager;

    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/getCurrUserMenu")
    public Response getMenuByCurrUser() throws BusinessException {
        // Reads the user from AppContext's current context and passes null as the second argument
        // to getCustomizeMenusOfMember.
        User user = AppContext.getCurrentUser();
        List<MenuBO> list = getPortalApi().getCustomizeMenusOfMember(user, null);
        return ok(list);
    }

    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("{accountId}/getusermenu/{loginname}")
    @RestInterfaceAnnotation
    public Response getMenuByLoginName(@PathParam("loginname") String loginname,
                                       @PathParam("accountId") Long accountId) throws BusinessException {

        // The login name from the path is run through the inherited decode before lookup.
        V3xOrgMember member = getOrgManager().getMemberByLoginName(decode(loginname));

        List<MenuBO> list = null;
        // The list stays null when no member has that login name or the member is an admin, so
        // both cases return ok(null).
        if (member != null && !member.getIsAdmin()) {

            list = getPortalApi().getCustomizeMenus(
                    member.getId(), accountId, member.getIsAdmin(), null, null);
        }

        return ok(list);
    }
    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("getmenumaxpath/{level}")
    @RestInterfaceAnnotation
    public Response getMenuByLoginName(@PathParam("level") Integer level) throws BusinessException {
        // The result carries one key, "path", holding whatever getMaxPath returns for the level,
        // with null passed as its first argument.
        Map<String, Object> map = new HashMap();
        String path = getPrivilegeMenuManager().getMaxPath(null, level);
        map.put("path",path);
        return ok(map);
    }
    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("{pathIndex}/verifymenupath/{level}")
    @RestInterfaceAnnotation
    public Response verifyMenuPath(@PathParam("pathIndex") String pathIndex,@PathParam("level") Integer level) throws BusinessException {
        Map<String, Object> map = new HashMap();
        Boolean result = getPrivilegeMenuManager().verifyPath(pathIndex, level);
        // The boolean is sent as the string "true" or "false", not as a JSON boolean.
        map.put("result", result.toString());
        return ok(map);
    }

    // The first call fetches the "portalApi" bean and later calls reuse the cached field.
    private PortalApi getPortalApi() {
        if (this.portalApi == null)
            this.portalApi = ((PortalApi)AppContext.getBean("portalApi"));
        return this.portalApi;
    }

    // Overrides the inherited getter so every getOrgManager call in this class uses the cached
    // "orgManager" bean.
    @Override
    public OrgManager getOrgManager() {
        if (this.orgManager == null) {
            this.orgManager = ((OrgManager)AppContext.getBean("orgManager"));
        }
        return this.orgManager;
    }

    public PrivilegeMenuManager getPrivilegeMenuManager() {
        if (this.privilegeMenuManager == null) {
            this.privilegeMenuManager = ((PrivilegeMenuManager)AppContext.getBean("privilegeMenuManager"));
        }
        return this.privilegeMenuManager;
    }
}
