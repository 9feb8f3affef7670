/*
 * Builds a CmpOrgEntity for a business department, answering POST requests whose JSON or XML body
 * carries members to exclude. fillIn adds the child departments, counting only members the current
 * user may access, and flags a child when any of its members is hidden. "subentities" adds the
 * department's visible members, with phone, post and avatar, and a breadcrumb "ap" from the
 * account down to the department. The "withoutlevelscope" variant builds the same shape without
 * the access filter. Every endpoint records the child total before paging the children in memory,
 * so "totle" counts everything while "children" holds one page.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.CompareUnitPath;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询业务线部门及人员
 */
@Path("cmpbusinesssubdepartments4M3")
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Produces(MediaType.APPLICATION_JSON)
public class CmpBusinessDepartmentsResource4M3 extends OrganizationBaseResource {

    private static final Log log = LogFactory.getLog(CmpBusinessDepartmentsResource4M3.class);

    @POST
    @Path("subdepartments/{parentId}")
    public Response getCmpSubDepartments(@PathParam("parentId") long parentId, Map<String, Object> params)
            throws Exception {
        // If the department is not found, an empty entity is returned instead of an error.
        CmpOrgEntity entity = new CmpOrgEntity();
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (null == depart) {
            return ok(entity);
        }

        List<V3xOrgMember> excludeMembers = getExcludeMembersFromParams(params);
        // These are the member ids the current user may see within the department's business
        // account. They filter both the counts and the member list.
        Set<Long> accessMemberIds = getBusinessOrgManagerDirect().getAccessBusinessMember(
                AppContext.getCurrentUser().getId(), depart.getOrgAccountId());

        // The return value is ignored because fillIn fills entity in place. If it returns early,
        // children stay null and the else branch below reports a total of 0.
        this.fillIn(parentId, entity, excludeMembers, accessMemberIds);

        // The total is taken before paging, so totle is the full count and children becomes only
        // the requested page.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<com.rentedex.ctp.rest.bo.CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    @POST
    @Path("subentities/{parentId}")
    public Response getCmpSubEntities(@PathParam("parentId") long parentId, Map<String, Object> params)
            throws Exception {
        CmpOrgEntity entity = new CmpOrgEntity();
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (null == depart) {
            return ok(entity);
        }

        List<V3xOrgMember> excludeMembers = getExcludeMembersFromParams(params);

        // This account becomes the first breadcrumb entry further down.
        V3xOrgAccount account = getOrgManager().getAccountById(depart.getOrgAccountId());
        Set<Long> accessMemberIds = getBusinessOrgManagerDirect().getAccessBusinessMember(
                AppContext.getCurrentUser().getId(), depart.getOrgAccountId());

        // Child departments are added before members, so the paged list holds departments first
        // and members after them.
        this.fillIn(parentId, entity, excludeMembers, accessMemberIds);

        List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(parentId, true);

        Long businessId = depart.getOrgAccountId();
        V3xOrgAccount business = getOrgManager().getAccountById(businessId);
        // The value stays -1 when the business account lookup returns null.
        Long parentAccountId = -1l;
        if (business != null) {
            parentAccountId = business.getSuperior();
        }
        // The cache lives for this request only, so address book settings are loaded at most once
        // per member account.
        Map<Long, AddressBookSet> addressbookMap = new HashMap<Long, AddressBookSet>();

        // A member is skipped when it is outside accessMemberIds or listed in excludeMembers.
        for (V3xOrgMember m : members) {
            if (!accessMemberIds.contains(m.getId())) {
                continue;
            }
            if (excludeMembers.contains(m)) {
                continue;
            }

            // 增加单位简称显示 业务成员（单位简称）
            if (!parentAccountId.equals(m.getOrgAccountId())) {
                V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }
            else {
                m.setName(m.getName());
            }

            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");

            // 按通讯录设置决定是否显示电话
            String postName = getOrgManager().getPostById(m.getOrgPostId()).getName();
            AddressBookSet addressBookSet = this.getAddressBookSet(addressbookMap, m.getOrgAccountId());

            // The phone number is masked with ADDRESSBOOK_INFO_REPLACE only when the member is
            // internal and checkPhone refuses it for the current user. For external members the
            // phone number is always shown.
            if (m.getIsInternal()
                    && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(),
                            AppContext.getCurrentUser().getAccountId(), addressBookSet)) {
                en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }
            else {
                en.setTnm(m.getTelNumber());
            }
            en.setP(postName);
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
        }

        // The breadcrumb holds the business account first, then every ancestor department in
        // CompareUnitPath order, then the requested department itself.
        List<CmpOrgEntitySub> ap = new ArrayList<CmpOrgEntitySub>();
        List<V3xOrgDepartment> parentDepts = getOrgManager().getAllParentDepartments(parentId);

        Collections.sort(parentDepts, CompareUnitPath.getInstance());

        CmpOrgEntitySub acc = new CmpOrgEntitySub();
        acc.setId(account.getId());
        acc.setN(account.getName());
        acc.setPh(account.getPath());
        acc.setPph(account.getParentPath());
        acc.setET("BusinessAccount");
        ap.add(acc);

        for (V3xOrgDepartment department : parentDepts) {
            CmpOrgEntitySub sub = new CmpOrgEntitySub();
            sub.setId(department.getId());
            sub.setN(department.getName());
            sub.setPh(department.getPath());
            sub.setPph(department.getParentPath());

            // Ancestors also go into the entity's parent list, carrying a has-sub-department flag.
            // The "withoutlevelscope" variant does not do this.
            sub.setHs(hasSubDept(department.getId()));

            sub.setET("BusinessDepartment");

            entity.addParent(sub);
            ap.add(sub);
        }

        CmpOrgEntitySub sub = new CmpOrgEntitySub();
        sub.setId(depart.getId());
        sub.setN(depart.getName());
        sub.setPh(depart.getPath());
        sub.setPph(depart.getParentPath());

        sub.setET("BusinessDepartment");

        ap.add(sub);

        entity.setAp(ap);

        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<com.rentedex.ctp.rest.bo.CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // For each direct child department, mN counts accessible, non-excluded members from the "true"
    // query and Amn does the same for the "false" query. cs or acs drops to 0 when either list
    // contains a member the user cannot access. For example, with 3 members where one is
    // inaccessible and one is excluded, mN is 1 and cs is 0.
    private CmpOrgEntity fillIn(long parentId, CmpOrgEntity entity, List<V3xOrgMember> excludeMembers,
            Set<Long> accessMemberIds) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);

        // Returns null and leaves entity untouched when the current user or the department cannot
        // be found.
        if (null == member) {
            return null;
        }
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (null == depart)
            return null;

        entity.setId(depart.getId());
        entity.setN(depart.getName());
        entity.setET(depart.getEntityType());
        List<V3xOrgDepartment> departments = getOrgManager().getChildDepartments(parentId, true);

        // The department account's short name is stamped on every child as "san".
        String name = getOrgManager().getAccountById(depart.getOrgAccountId()).getShortName();

        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());

            en.setHs(hasSubDept(department.getId()));

            en.setET("BusinessDepartment");
            en.setSan(name);
            // These setters give default values. mN and Amn are overwritten below, and cs and acs
            // stay 1 only if no member is hidden.
            en.setmN(0);
            en.setAmn(0);
            en.setCs(1);
            en.setAcs(1);
            int mn = 0;
            List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), true);
            for (V3xOrgMember m : members) {
                if (!accessMemberIds.contains(m.getId())) {
                    en.setCs(0);
                    continue;
                }
                if (!excludeMembers.contains(m)) {
                    mn++;
                }
            }
            en.setmN(mn);
            int amn = 0;
            List<V3xOrgMember> allMembers = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(),
                    false);
            for (V3xOrgMember m : allMembers) {
                if (!accessMemberIds.contains(m.getId())) {
                    en.setAcs(0);
                    continue;
                }
                if (!excludeMembers.contains(m)) {
                    amn++;
                }
            }
            en.setAmn(amn);

            entity.addChild(en);
        }

        return entity;
    }

    // Returns "1" or "0" as a string. This costs one extra child-department query for each
    // department it is called on.
    private String hasSubDept(Long deptId) throws BusinessException {

        List<V3xOrgDepartment> subDept = getOrgManager().getChildDepartments(deptId, true);

        if (subDept != null && !subDept.isEmpty()) {
            return "1";
        }

        return "0";
    }

    // Unlike "subentities", no access set is used here. mN and Amn are the raw list sizes, so they
    // include excluded members, and cs and acs are always 1. Excluded members are still left out
    // of the member list.
    @POST
    @Path("subentitieswithoutlevelscope/{parentId}")
    public Response getCmpSubEntitieswithoutlevelscope(@PathParam("parentId") long parentId, Map<String, Object> params)
            throws Exception {
        CmpOrgEntity entity = new CmpOrgEntity();
        V3xOrgDepartment depart = getOrgManager().getDepartmentById(parentId);
        if (null == depart) {
            return ok(entity);
        }
        V3xOrgAccount account = getOrgManager().getAccountById(depart.getOrgAccountId());

        List<V3xOrgMember> excludeMembers = getExcludeMembersFromParams(params);
        List<V3xOrgDepartment> departments = getOrgManager().getChildDepartments(parentId, true);

        entity.setId(depart.getId());
        entity.setN(depart.getName());
        entity.setET(depart.getEntityType());
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());

            en.setHs(hasSubDept(department.getId()));

            en.setET("BusinessDepartment");
            en.setCs(1);
            en.setAcs(1);
            List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), true);
            List<V3xOrgMember> allmembers = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(),
                    false);
            en.setmN(members.size());
            en.setAmn(allmembers.size());
            entity.addChild(en);
        }
        // Members come from getOrgManager here, not from the business manager used in
        // "subentities".
        List<V3xOrgMember> members = getOrgManager().getMembersByDepartment(parentId, true);

        Long businessId = depart.getOrgAccountId();
        V3xOrgAccount business = getOrgManager().getAccountById(businessId);
        Long parentAccountId = -1l;
        if (business != null) {
            parentAccountId = business.getSuperior();
        }
        Map<Long, AddressBookSet> addressbookMap = new HashMap<Long, AddressBookSet>();

        for (V3xOrgMember m : members) {
            if (excludeMembers.contains(m)) {
                continue;
            }

            // 增加单位简称显示 业务成员（单位简称）
            if (!parentAccountId.equals(m.getOrgAccountId())) {
                V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }
            else {
                m.setName(m.getName());
            }

            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");

            // 按通讯录设置决定是否显示电话
            String postName = getOrgManager().getPostById(m.getOrgPostId()).getName();
            AddressBookSet addressBookSet = this.getAddressBookSet(addressbookMap, m.getOrgAccountId());

            if (m.getIsInternal()
                    && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(),
                            AppContext.getCurrentUser().getAccountId(), addressBookSet)) {
                en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }
            else {
                en.setTnm(m.getTelNumber());
            }
            en.setP(postName);
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
        }

        List<CmpOrgEntitySub> ap = new ArrayList<CmpOrgEntitySub>();
        List<V3xOrgDepartment> parentDepts = getOrgManager().getAllParentDepartments(parentId);

        Collections.sort(parentDepts, CompareUnitPath.getInstance());

        CmpOrgEntitySub acc = new CmpOrgEntitySub();
        acc.setId(account.getId());
        acc.setN(account.getName());
        acc.setPh(account.getPath());
        acc.setPph(account.getParentPath());
        acc.setET("BusinessAccount");
        ap.add(acc);

        // Ancestors are added only to the breadcrumb here. No has-sub-department flag is set and
        // no parent entries are added.
        for (V3xOrgDepartment department : parentDepts) {
            CmpOrgEntitySub sub = new CmpOrgEntitySub();
            sub.setId(department.getId());
            sub.setN(department.getName());
            sub.setPh(department.getPath());
            sub.setPph(department.getParentPath());

            sub.setET("BusinessDepartment");

            ap.add(sub);
        }

        CmpOrgEntitySub sub = new CmpOrgEntitySub();
        sub.setId(depart.getId());
        sub.setN(depart.getName());
        sub.setPh(depart.getPath());
        sub.setPph(depart.getParentPath());

        sub.setET("BusinessDepartment");

        ap.add(sub);

        entity.setAp(ap);

        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<com.rentedex.ctp.rest.bo.CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // Caches address book settings per account id. Because the check uses containsKey, a null
    // result is stored too and is not fetched again.
    private AddressBookSet getAddressBookSet(Map<Long, AddressBookSet> addressbookMap, Long accountId) {
        if (!addressbookMap.containsKey(accountId)) {
            AddressBookSet addressBookSet = getAddressBookManager().getAddressbookSetByAccountId(accountId);
            addressbookMap.put(accountId, addressBookSet);
        }
        return addressbookMap.get(accountId);
    }
}
