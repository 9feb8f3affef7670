/*
 * Lists the levels of one account as a single JSON entity whose children are the levels, each
 * tagged with the short name of its own account. Without an accountId the current account is used,
 * or OrgHelper.getVJoinAllowAccount for a VJoin external member. The total is taken before paging,
 * and an empty result still returns a zero total and an empty list.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("cmplevels4M3")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpLevelsResource4M3 extends OrganizationBaseResource {

    @GET
    public Response getCmpLevels(@QueryParam("accountId") Long accountId) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);
        // An explicit accountId is used as given, even for a VJoin external member.
        if (null == accountId) {
            accountId = AppContext.currentAccountId();
            if (member.isVJoinExternal()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
        }
        List<V3xOrgLevel> levels = getOrgManager().getAllLevels(accountId);
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setET("Level");

        for (V3xOrgLevel level : levels) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(level.getId());
            en.setN(level.getName());
            en.setET("Level");
            // No member count is worked out for levels, so every level reports 0.
            en.setmN(0);
            // The short name comes from each level's own account, which is looked up once per
            // level.
            en.setSan(getOrgManager().getAccountById(level.getOrgAccountId()).getShortName());
            entity.addChild(en);
        }
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);
    }

}
