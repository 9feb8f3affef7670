/*
 * Exposes a POST endpoint at applog that writes an application log entry from a JSON body. The
 * body holds an integer actionId and a list of string params. The managers are fetched from
 * AppContext by bean name on first use and then cached in fields. When no user is logged in, the
 * entry is recorded under the system administrator with one extra trailing parameter.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("applog")
public class ApplogResource extends BaseResource {

    private static final String FIELD_NAME_PARAMS = "params";
    private static final String FIELD_NAME_ACTION_ID = "actionId";

    private AppLogManager applogManager;
    private OrgManager orgManger;


    public OrgManager getOrgManger() {
        if (orgManger == null) {
            orgManger = (OrgManager) AppContext.getBean("orgManager");

        }
        return orgManger;
    }

    public AppLogManager getApplogManager() {
        if (applogManager == null) {
            this.applogManager = (AppLogManager) AppContext.getBean("applogManager");
        }
        return this.applogManager;
    }


    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Response insertApplog(Map data) throws BusinessException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        required(data, FIELD_NAME_ACTION_ID);
        required(data, FIELD_NAME_PARAMS);
        // actionId must arrive as a JSON integer and params as a list of strings, or these casts
        // and the loop below throw ClassCastException.
        Integer actionId = (Integer) data.get(FIELD_NAME_ACTION_ID);
        List params = (List) data.get(FIELD_NAME_PARAMS);
        int len = params.size();
        User user = AppContext.getCurrentUser();
        if (user == null) {
            V3xOrgMember systemAdmin = this.getOrgManger().getSystemAdmin();
            user = new User();
            user.setId(systemAdmin.getId());
            user.setAccountId(systemAdmin.getOrgAccountId());
            user.setLoginAccount(systemAdmin.getOrgAccountId());
            user.setDepartmentId(systemAdmin.getOrgDepartmentId());
            // This reserves one extra slot. For example, params ["a","b"] with no current user
            // become ["a","b","FROM REST"], while with a logged-in user they stay ["a","b"].
            len++;
        }
        String[] paramArr = new String[len];
        for (int i = 0; i < params.size(); i++) {
            paramArr[i] = (String) params.get(i);
        }
        // len exceeds the list size only in the no-user case, so only administrator-attributed
        // entries get the marker.
        if (len>params.size()){
            paramArr[len - 1] = "FROM REST";
        }

        getApplogManager().insertLog(user,actionId,paramArr);
        return ok("{\"success\":true}");
    }
}
