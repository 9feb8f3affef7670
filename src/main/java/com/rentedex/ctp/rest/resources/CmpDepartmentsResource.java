/*
 * Serves department data as JSON in two forms: the child departments of a department, or those
 * departments together with the internal members returned for it and its ancestor departments.
 * Both endpoints start with fillIn, which looks up the current user and the department, fills the
 * entity header and adds one child per sub-department with a member count and a selectable flag.
 * Each endpoint sets the total from the whole child list before paging that list with
 * getFlipInfo(), so the total is not cut to one page. A missing user or department ends either
 * endpoint with a null response.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("cmpsubdepartments")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpDepartmentsResource extends OrganizationBaseResource {
    private static final Log log = LogFactory.getLog(CmpDepartmentsResource.class);
    private static Integer IN_CONTAIN = 1; // 包含外部单位

    @GET
    @Path("subdepartments/{parentId}")
    public Response getCmpSubDepartments(@PathParam("parentId") long parentId,
            @DefaultValue("1") @QueryParam("outworker") int outworker) throws Exception {
        CmpOrgEntity entity = new CmpOrgEntity();
        // fillIn fills and returns this same entity, or null when the current user or the
        // department cannot be found, and it has already set the total.
        entity = fillIn(parentId, entity, outworker);
        if (entity == null) {
            return null;
        }
        if (entity.getChildren() != null) {
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        }
        return ok(entity);
    }

    // Builds the same department list as getCmpSubDepartments, then appends the members returned
    // for this department and attaches the department's ancestors as parents.
    @GET
    @Path("subentities/{parentId}")
    public Response getCmpSubEntities(@PathParam("parentId") long parentId,
            @DefaultValue("1") @QueryParam("outworker") int outworker) throws Exception {
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (depart == null) {
            return null;
        }
        V3xOrgAccount account = getOrgManager().getAccountById(depart.getOrgAccountId());
        CmpOrgEntity entity = new CmpOrgEntity();
        entity = fillIn(parentId, entity, outworker);
        if (entity == null) {
            return null;
        }
        List<V3xOrgMember> members = getOrgManager().canSeMembersByDeptId(AppContext.currentUserId(),
                parentId, account.getLevelScope(), true);
        for (V3xOrgMember m : members) {
            // Only internal members are listed here, and external ones are skipped.
            if (m.getIsInternal() != true) {
                continue;
            }
            // A member whose account differs from the department's account gets that account's
            // short name added to the name. For example, member A from an account with short name
            // B is shown as A(B).
            if (m.getOrgAccountId().compareTo(depart.getOrgAccountId()) != 0) {
                V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")"); // 如果是非本单位的人，名字后面加上所在单位的简称
            }
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            String postName = "";
            if (m.getIsInternal()) {
                postName = getOrgManager().getPostById(m.getOrgPostId()).getName();
            }
            en.setP(postName);
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
        }
        // Every ancestor of the department is added as a parent entry, each with its own
        // hasSubDept flag.
        List<V3xOrgDepartment> parentDepts = getOrgManager().getAllParentDepartments(
                parentId);
        for (V3xOrgDepartment department : parentDepts) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setET("Department");
            en.setHs(hasSubDept(department.getId()));
            entity.addParent(en);
        }

        // fillIn set the total from the child departments alone, so it is set again here to
        // include the members. For example, 3 departments plus 5 members give 8.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        if (entity.getChildren() != null) {
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        }

        return ok(entity);
    }

    // Returns null when the current user or the department is missing. Returns the entity with
    // only id, name and type when the department's account has no levels. Otherwise it adds one
    // Department child per child department.
    private CmpOrgEntity fillIn(long parentId, CmpOrgEntity entity, int outworker)
            throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);
        if (member == null) {
            return null;
        }
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (depart == null) {
            return null;
        }

        entity.setId(depart.getId());
        entity.setN(depart.getName());
        entity.setET(depart.getEntityType());
        
        V3xOrgAccount account = getOrgManager().getAccountById(depart.getOrgAccountId());
        List<V3xOrgLevel> allLevels = getOrgManager().getAllLevels(depart.getOrgAccountId());
        if (Strings.isEmpty(allLevels)) {
            return entity;
        }
        // The levels the user may see are worked out from the account's level scope, all of its
        // levels and the user's concurrent posts in that account.
        Set<Long> canSeeLevels = new HashSet<Long>();
        Map<Long, List<MemberPost>> concurrentPostMap = getOrgManager().getConcurentPostsByMemberId(
                account.getId(), currentMemberId);
        // The keys of the concurrent-post map are matched against child department ids below to
        // mark those departments selectable.
        Set<Long> deptIds = concurrentPostMap.keySet();
        canSeeLevels.addAll(getOrgManager().canSeeLevels(member, account.getLevelScope(),
                allLevels, depart.getOrgAccountId(), concurrentPostMap));
        List<V3xOrgDepartment> departments = getOrgManager().getChildDepartments(
                parentId, true, true);
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(hasSubDept(department.getId()));
            en.setET("Department");
            List<V3xOrgMember> members = getOrgManager().canSeMembersByDeptId(currentMemberId, department.getId(),
                    account.getLevelScope(), false);
            // mN is left unset for a department with no members from this lookup.
            if (!members.isEmpty()) {
                en.setmN(members.size()); // 说明此部门有人员
            }
            // cs starts at 1 and drops to 0 only when the department is neither the user's own nor
            // a concurrent-post department, and canSeSubDept also rejects it.
            en.setCs(1);
            Boolean canSelect = false;
            if ((deptIds != null && deptIds.contains(department.getId())) ||
                member.getOrgDepartmentId().equals(department.getId())) {
                // 兼职部门或本人所在部门可选
                canSelect = true;
            }

            if (!canSelect) {
                canSelect = getOrgManager().canSeSubDept(member.getId(), department.getId(),
                        account.getLevelScope(), canSeeLevels, concurrentPostMap.keySet());
                if (!canSelect) {
                    en.setCs(0);
                }
            }
            entity.addChild(en);
        }
        // At this point the total counts only the child departments.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        return entity;
    }

    // Returns the string flag "1" when getChildDepartments gives a non-empty list for the
    // department. A null or empty list gives "0".
    private String hasSubDept(Long deptId) throws BusinessException {
        List<V3xOrgDepartment> subDept = getOrgManager().getChildDepartments(deptId, true);
        if (subDept != null && !subDept.isEmpty()) {
            return "1"; // 说明此部门有子部门
        }
        return "0";
    }
}
