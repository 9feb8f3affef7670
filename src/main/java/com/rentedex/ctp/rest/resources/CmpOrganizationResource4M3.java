/*
 * Serves organization data to a selector client over JAX-RS: the top-level account view,
 * first-level departments, vjoin units, account lists, keyword searches, a person card, and a few
 * user and version lookups. Most endpoints read the session user from AppContext and resolve an
 * account, falling back to the login account or, for vjoin external users, to the vjoin-allowed
 * account. They gather entities from the managers that OrganizationBaseResource supplies and wrap
 * them as CmpObject or CmpOrgEntity nodes with CmpOrgEntitySub children. Department listings go
 * through fillIn or fillIn4Vjoin to pick the top departments, then through makeEntity,
 * makeEntity4Vjoin or makeVjoinEntity to set cs, acs and member counts. Child lists are counted
 * into totle before DBAgent.memoryPaging pages them with getFlipInfo, and nothing is kept in
 * fields of this class between calls.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.CompareSortEntity;
import com.rentedex.ctp.organization.bo.CompareUnitPath;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OuterWorkerAuthUtil;
import com.rentedex.ctp.rest.bo.CmpMemberInfo;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpObjectSub;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.rest.bo.CmpVirtualOrg;
import com.rentedex.ctp.rest.bo.CmpVirtualOrgInfo;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Path("cmporgnization4M3")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class CmpOrganizationResource4M3 extends OrganizationBaseResource {

    // Builds the top-level selector view for one account: an "account" node with one entry per
    // requested type, a "recentPersion" node with recent contacts, and, when vjoin applies, a
    // "vjoin" node. It returns 400 when no account resolves. The result's id and san come from the
    // resolved account, while n is that account's name unless a vjoin external user is shown the
    // allowed account's name instead.
    @GET
    public Response getCmpOrganization(@QueryParam("accountId") Long accountId, @QueryParam("showlist") String showlist,
            @QueryParam("checkLevelScope") String checkLevelScope) throws Exception {
        CmpObject obj = new CmpObject();
        List<CmpObjectSub> list = new ArrayList<CmpObjectSub>(2);
        // The current department is read before the account is known because it supplies both the
        // default account and the id of the "depM" entry further down.
        V3xOrgDepartment currentDept = getOrgManager().getCurrentDepartment();

        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);

        //获取单位 ， accountId为null，取默认
        V3xOrgAccount account = null;
        // An explicit accountId wins. Otherwise vjoin external users get the account OrgHelper
        // allows for them, and everyone else gets the account of their current department.
        if (accountId != null) {
            account = getOrgManager().getAccountById(accountId);
        }
        else {
            if (user.isVJoinExternal()) {
                account = getOrgManager().getAccountById(OrgHelper.getVJoinAllowAccount());
            }
            else {
                account = getOrgManager().getAccountById(currentDept.getOrgAccountId());
            }
        }

        if (account == null) {
            Response r = Response.status(Response.Status.BAD_REQUEST).build();
            return r;
        }

        // isCurrentAccount stays true when the resolved account is the login account, or when the
        // user holds concurrent posts under accountId. It turns false only when both fail: for
        // example, login account 100, requested 200, and no concurrent posts in 200.
        Long currentAccountId = AppContext.currentAccountId();
        boolean isCurrentAccount = true;

        List<MemberPost> memberPostList = getOrgManager().getMemberConcurrentPostsByAccountId(currentUserId, accountId);
        if (!currentAccountId.equals(account.getId()) && (null == memberPostList || memberPostList.size() == 0)) {
            isCurrentAccount = false;
        }

        // showlist is read one character at a time, and each character adds at most one entry, so
        // "136" adds "org", "teamM" and "levelM" in that order. Characters other than 1 to 6 add
        // nothing, and types 2 to 6 are skipped for vjoin external users.
        List<CmpVirtualOrg> cmpType = new ArrayList<CmpVirtualOrg>();
        int length = showlist.length();
        for (int i = 0; i < length; i++) {
            // 获取每个位数的string值
            String type = showlist.substring(i, i + 1);
            if (type.equals("1")) {
                // For "org", num becomes 1 when the account has any member and stays 0 otherwise.
                // acs starts at 1 and is cleared by the checks below.
                Integer acs = 1;
                Integer num = 0;
                List<V3xOrgMember> allMembers = getOrgManager().getAllMembers(account.getId());
                if (Strings.isNotEmpty(allMembers)) {
                    num = 1;
                }

                // A vjoin external user keeps acs 1 only if every account member is in their
                // accessible inner member list, since isSubCollection tests that each element of
                // the first collection appears in the second, counting duplicates.
                if (user.isVJoinExternal()) {
                    List<V3xOrgMember> accessMembers = getJoinOrgManagerDirect().getAccessInnerMembers(user.getId());
                    if (!CollectionUtils.isSubCollection(allMembers, accessMembers)) {
                        acs = 0;
                    }
                }
                // V5 external users always get acs 0. For others the loop stops at the first
                // member that fails the level-scope check, so one blocked member is enough to
                // clear acs.
                if (user.isV5External()) {
                    acs = 0;
                }
                else {
                    for (V3xOrgMember member : allMembers) {
                        if (!OrgHelper.checkLevelScope(currentUserId, accountId, member.getId(), accountId)) {
                            acs = 0;
                            break;
                        }
                    }
                }
                // Every "org" entry receives the raw showlist, whatever acs turned out to be.
                cmpType.add(new CmpVirtualOrg(account.getId(), "org", new CmpVirtualOrgInfo(num), showlist, acs));
            }
            if (type.equals("2") && !user.isVJoinExternal()) {
                cmpType.add(new CmpVirtualOrg(account.getId(), "post", new CmpVirtualOrgInfo(), showlist, 1));
            }
            if (type.equals("3") && !user.isVJoinExternal()) {
                cmpType.add(new CmpVirtualOrg(account.getId(), "teamM", new CmpVirtualOrgInfo(), showlist, 1));
            }
            // The "extM" entry passes showlist on only for internal users viewing their current
            // account, or one where they hold a concurrent post; every other case passes "0"
            // instead.
            if (type.equals("4") && !user.isVJoinExternal()) {
                cmpType.add(new CmpVirtualOrg(account.getId(), "extM", new CmpVirtualOrgInfo(),
                        user.getIsInternal() ? (isCurrentAccount ? showlist : "0") : "0", 1));
            }
            // The "depM" entry is keyed by the current department rather than the account, and its
            // showlist becomes "0" when the account is not the current one.
            if (type.equals("5") && !user.isVJoinExternal()) {
                cmpType.add(new CmpVirtualOrg(currentDept.getId(), "depM", new CmpVirtualOrgInfo(),
                        isCurrentAccount ? showlist : "0", 1));
            }
            if (type.equals("6") && !user.isVJoinExternal()) {
                cmpType.add(new CmpVirtualOrg(account.getId(), "levelM", new CmpVirtualOrgInfo(), showlist, 1));
            }
        }
        // The "account" node is always added, even when showlist produced no entries.
        list.add(new CmpObjectSub("account", cmpType));

        // 最近联系人
        List<V3xOrgEntity> entitys = getOrgIndexManager().getRecentData(AppContext.currentUserId(), "", false);
        List<CmpMemberInfo> cms = new ArrayList<CmpMemberInfo>();
        for (V3xOrgEntity e : entitys) {
            V3xOrgMember m = (V3xOrgMember) e;
            CmpMemberInfo cm = new CmpMemberInfo();
            cm.setId(e.getId());
            String name = e.getName();
            // A contact from an account other than the login account gets that account's short
            // name appended in brackets, so a member "Li" of an account with short name "A"
            // becomes "Li(A)".
            if (!m.getOrgAccountId().equals(AppContext.currentAccountId())) {
                V3xOrgAccount a = getOrgManager().getAccountById(m.getOrgAccountId());
                name += "(" + a.getShortName() + ")";
            }
            cm.setName(name);
            String postName = "";
            // External V5 members get their primary post text from OrgHelper. Others look up their
            // post unless its id is null or -1, and a post that cannot be found gives an empty
            // string.
            if (m.isV5External()) {
                postName = OrgHelper.getExtMemberPriPost(m);
            }
            else if (null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L)) {
                V3xOrgPost post = getOrgManager().getPostById(m.getOrgPostId());
                postName = post == null ? "" : post.getName();
            }
            cm.setPost(postName);
            cm.setIcon(Functions.getAvatarImageUrl(m.getId()));
            cm.setTnm(m.getTelNumber());
            cms.add(cm);
        }
        list.add(new CmpObjectSub("recentPersion", cms));

        //协作
        String n = account.getName();
        String vjn = "";
        if (AppContext.hasPlugin("vjoin")) {
            Long currentUserAccountId = AppContext.currentAccountId();
            Long vJoinAllowAccountId = OrgHelper.getVJoinAllowAccount();
            Long vjoinAccountId = getJoinOrgManagerDirect().getDefaultVjoinAccount(null);
            // The vjoin node needs the plugin, a default vjoin account, and one of three things:
            // the user is vjoin external, the login account is the vjoin-allowed account, or
            // checkLevelScope equals "0". Its three entries share the vjoin account id and all
            // carry acs 1.
            if (vjoinAccountId != null && (user.isVJoinExternal() || currentUserAccountId.equals(vJoinAllowAccountId)
                    || "0".equals(checkLevelScope))) {
                if (user.isVJoinExternal()) {
                    n = getOrgManager().getAccountById(vJoinAllowAccountId).getName();
                }
                V3xOrgAccount joinAccount = getOrgManager().getAccountById(vjoinAccountId);
                if (joinAccount != null) {
                    vjn = joinAccount.getName();
                    Long joinAccountId = joinAccount.getId();
                    String name = joinAccount.getName();
                    List<CmpVirtualOrg> vjoinList = new ArrayList<CmpVirtualOrg>();
                    vjoinList.add(
                            new CmpVirtualOrg(joinAccountId, "vjoinUnit", new CmpVirtualOrgInfo(0), showlist, 1));
                    vjoinList.add(
                            new CmpVirtualOrg(joinAccountId, "vjoinAccount", new CmpVirtualOrgInfo(0), showlist, 1));
                    vjoinList.add(
                            new CmpVirtualOrg(joinAccountId, "vjoinPost", new CmpVirtualOrgInfo(0), showlist, 1));
                    // The node's name comes from the vjoin account itself, and vjn repeats it on
                    // the top object.
                    list.add(new CmpObjectSub("vjoin", name, vjoinList));
                }

            }
        }

        obj.setId(account.getId());
        obj.setN(n);
        obj.setSan(account.getShortName());
        obj.setVjn(vjn);
        obj.setType("top");
        obj.setChildren(list);
        return super.ok(obj);
    }

    // Stores orgDataStr under the current user only when the user id exists and the string is not
    // blank; the response is "Success" in both cases.
    @POST
    @Produces({"application/json"})
    @Path("saveCustomOrgRecent")
    public Response saveCustomOrgRecent(Map<String, Object> params) throws Exception {
        Long memberId = AppContext.currentUserId();
        String orgDataStr = ParamUtil.getString(params, "orgDataStr");
        if (null != memberId && !Strings.isBlank(orgDataStr)) {
            getOrgIndexManager().saveCustomOrgRecent(memberId, orgDataStr);
            return ok("Success");
        }
        return ok("Success");
    }

    // Lists the first-level departments of an account with level-scope checks on. A missing
    // accountId falls back to the login account, or to the vjoin-allowed account for vjoin
    // external users, and an unknown account yields a null response.
    @POST
    @Path("firstleveldepts")
    public Response getDeptByAccountId(@QueryParam("accountId") Long accountId,
            @DefaultValue("1") @QueryParam("outworker") int outworker, Map<String, Object> params) throws Exception {
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentUserId);

        if (null == accountId) {
            accountId = AppContext.currentAccountId();
            if (currentMember.isVJoinExternal()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        List<V3xOrgMember> excludeMembers = new ArrayList<V3xOrgMember>();
        // extParam.excludeElements, when present and non-null, is turned into members to leave out
        // of the counts. Without it excludeMembers stays an empty list, and the exclusion steps in
        // makeEntity then remove nothing.
        if (params.containsKey("extParam")) {
            Map<String, Object> extMap = (Map<String, Object>) params.get("extParam");
            if (extMap.containsKey("excludeElements") && extMap.get("excludeElements") != null) {
                String excludeElements = extMap.get("excludeElements").toString();
                excludeMembers = getExcludeMembers(excludeElements);
            }
        }

        CmpObject obj = new CmpObject();
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType(account.getEntityType());
        // fillIn4Vjoin and fillIn return the same entity after filling it, or null when the
        // current member or the account cannot be loaded, hence the null check before paging.
        if (currentMember.isVJoinExternal()) {
            obj = fillIn4Vjoin(accountId, obj, true, excludeMembers);
        }
        else {
            obj = fillIn(accountId, obj, outworker, true, excludeMembers);
        }
        if (obj != null && obj.getChildren() != null) {
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }

    // Lists first-level vjoin units with the privilege filter on. obj stays empty when there is no
    // default vjoin account, and paging runs only if children were added.
    @GET
    @Path("firstlevelVjoinUnits")
    public Response getVjoinUnitsByAccountId() throws Exception {

        CmpObject obj = new CmpObject();
        fillVjoinEntity(obj, true);
        if (obj.getChildren() != null) {
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }

    // Collects the vjoin departments the current member may see, builds a parent-to-children map
    // for the Interconnect1 ones, and hands the departments directly under the vjoin account to
    // makeVjoinEntity. canSeeMembers is gathered once here, so the per-department check becomes a
    // collection comparison rather than a call per member.
    private void fillVjoinEntity(CmpObject entity, boolean checkPrivilege) throws BusinessException {
        Long accountId = getJoinOrgManagerDirect().getDefaultVjoinAccount(null);
        if (accountId == null) {
            return;
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentUserId);
        List<V3xOrgMember> canSeeMembers = new UniqueList<V3xOrgMember>();

        //先构造父子关系
        Map<Long, Set<Long>> subDept = new HashMap<Long, Set<Long>>();
        List<V3xOrgDepartment> list = new UniqueList<V3xOrgDepartment>();
        // Internal and V5 external members with checkPrivilege get only their accessible vjoin
        // departments and external members. With checkPrivilege off they get all child departments
        // and all members of the default vjoin account. Vjoin members get their own department,
        // the departments opened to them, all ancestors of those, and the direct members of each.
        if (currentMember.getIsInternal() || currentMember.isV5External()) {
            if (checkPrivilege) {

                list = getJoinOrgManagerDirect().getAccessVjoinDepts(currentMember.getId(), accountId);
                // 把可访问人员缓存下，不需要处理每个人的权限时，可以进行一次性判断，优化性能
                canSeeMembers = getJoinOrgManagerDirect().getAccessExternalMembers(currentMember.getId());
            }
            else {
                list = getJoinOrgManagerDirect()
                        .getChildDepartments(getJoinOrgManagerDirect().getDefaultVjoinAccount(null), false);

                // 把可访问人员缓存下，不需要处理每个人的权限时，可以进行一次性判断，优化性能
                canSeeMembers = getJoinOrgManagerDirect()
                        .getAllMembers(getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
            }
        }
        else {
            List<V3xOrgDepartment> vjMemberAccessVjAccounts = new UniqueList<V3xOrgDepartment>();
            vjMemberAccessVjAccounts.add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
            vjMemberAccessVjAccounts.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
            for (V3xOrgDepartment d : vjMemberAccessVjAccounts) {
                list.addAll(getJoinOrgManagerDirect().getAllParentDepartments(d.getId()));
                list.add(d);
                canSeeMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false));
            }
        }
        // Sorting before both loops keeps canSeeDept in CompareSortEntity order, because
        // canSeeDept is filled in list order.
        Collections.sort(list, CompareSortEntity.getInstance());
        // subDept maps a superior id to the ids beneath it, but only Interconnect1 departments are
        // recorded, so a department whose children are all of another type gets hs "0" later.
        for (V3xOrgDepartment dept : list) {
            if (!dept.getExternalType().equals(OrgConstants.ExternalType.Interconnect1.ordinal())) {

                continue;
            }
            Long superId = dept.getSuperior();
            if (!subDept.containsKey(superId)) {
                Set<Long> set = new HashSet<Long>();
                subDept.put(superId, set);
            }
            subDept.get(superId).add(dept.getId());
        }
        List<V3xOrgDepartment> canSeeDept = new UniqueList<V3xOrgDepartment>();
        // Only departments whose superior is the vjoin account itself become top-level entries,
        // and this filter does not look at external type.
        for (V3xOrgDepartment d : list) {
            if (d.getSuperior().equals(accountId)) {
                canSeeDept.add(d);
            }
        }
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setType(account.getEntityType());
        makeVjoinEntity(account, entity, canSeeDept, subDept, canSeeMembers, checkPrivilege);
    }

    // Works like firstleveldepts but passes false for the level-scope flag. fillIn then skips
    // level filtering, and fillIn4Vjoin gives every department cs and acs 1 with plain list
    // counts.
    @POST
    @Path("firstleveldeptsWithoutlevelscope")
    public Response getDeptByAccountIdWithoutlevelscope(@QueryParam("accountId") Long accountId,
            @DefaultValue("1") @QueryParam("outworker") int outworker, Map<String, Object> params) throws Exception {
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentUserId);

        if (null == accountId) {
            accountId = AppContext.currentAccountId();
            // 对内部协作人员获取外部单位部门时，特殊处理
            if (currentMember.isVJoinExternal()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        List<V3xOrgMember> excludeMembers = new ArrayList<V3xOrgMember>();
        if (params.containsKey("extParam")) {
            Map<String, Object> extMap = (Map<String, Object>) params.get("extParam");
            if (extMap.containsKey("excludeElements") && extMap.get("excludeElements") != null) {
                String excludeElements = extMap.get("excludeElements").toString();
                excludeMembers = getExcludeMembers(excludeElements);
            }
        }
        CmpObject obj = new CmpObject();
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType(account.getEntityType());
        if (currentMember.isVJoinExternal()) {
            obj = fillIn4Vjoin(accountId, obj, false, excludeMembers);
        }
        else {
            obj = fillIn(accountId, obj, outworker, false, excludeMembers);

        }
        if (obj != null && obj.getChildren() != null) {
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }

    // Returns an empty object when the vjoin plugin is missing or no vjoin account exists;
    // otherwise fills vjoin units without the privilege filter.
    @GET

    @Path("firstlevelVjoinUnitsWithoutlevelscope")
    public Response getVjoinUnitsByAccountIdWithoutlevelscope() throws Exception {

        CmpObject obj = new CmpObject();
        //协同为插件，需要判断是否开启
        if ((!AppContext.hasPlugin("vjoin")) || Strings.isEmpty(getJoinOrgManagerDirect().getAllAccounts())) {
            return ok(obj);
        }
        fillVjoinEntity(obj, false);
        if (obj.getChildren() != null) {
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }

    // Produces no account data and returns null.
    @GET
    @Path("firstlevelaccount")
    public Response getAccounts() throws Exception {
        return null;
    }

    // Keyword search filtered by what the user may see, dispatched on searchType. "5" searches
    // members, "2" departments, "3" posts, "11" and "12" vjoin departments of each interconnect
    // type, "13" vjoin posts, "14" vjoin members, and "19" runs both member branches into one
    // list. A missing accountId, searchType or keyword returns null, and an invalid account
    // returns ok(null).
    @POST
    @Path("searchentities")
    public Response searchEntity(Map<String, Object> params) throws Exception {
        Long accountId = ParamUtil.getLong(params, "accountId");
        String searchType = ParamUtil.getString(params, "searchType");
        String keyWord = ParamUtil.getString(params, "keyword");
        String onlyInternal = ParamUtil.getString(params, "onlyInternal");
        if (accountId == null || searchType == null || "".equals(searchType) || keyWord == null
                || "".equals(keyWord)) {
            return null;
        }
        // The keyword is URL-decoded twice and lower-cased, so every name comparison below is done
        // on lower-cased text.
        keyWord = URLDecoder.decode(URLDecoder.decode(keyWord, "utf-8"), "utf-8").toLowerCase();

        V3xOrgAccount account = null;
        // An accountId of -1 selects the root account and replaces accountId with its real id for
        // all later lookups.
        if (accountId.longValue() == -1) {
            account = getOrgManager().getRootAccount();
            accountId = account.getId();
        }
        else {
            account = getOrgManager().getAccountById(accountId);
        }

        if (account == null || !account.isValid()) {
            return ok(null);
        }

        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentMemberId);

        // canSeeLevels receives every level id of the account. The keys of concurrentPostMap are
        // later passed to canSeSubDept as the department id set.
        int levelScope = account.getLevelScope();
        List<V3xOrgLevel> allLevels = getOrgManager().getAllLevels(accountId);
        Set<Long> canSeeLevels = new HashSet<Long>();
        for (V3xOrgLevel level : allLevels) {
            canSeeLevels.add((long) level.getLevelId());
        }

        Map<Long, List<MemberPost>> concurrentPostMap = getOrgManager()
                .getConcurentPostsByMemberId(AppContext.currentAccountId(), currentMemberId);

        CmpOrgEntity entity = new CmpOrgEntity();

        //人员列表
        if ("5".equals(searchType) || "19".equals(searchType)) {
            // Member search goes through getQueryOrgModel, which already applies visibility and
            // level scope; the suffix, post and phone handling below matches searchMember.
            List<V3xOrgMember> members = getQueryOrgModel(decode(keyWord), accountId);
            entity.setET("Member");
            //key, accountId,value, addressBookSet
            Map<Long,AddressBookSet> addressbookMap = new HashMap<Long,AddressBookSet>();
            for (V3xOrgMember m : members) {
                // onlyInternal "1" drops every member that is not internal.
                if ("1".equals(onlyInternal) && (!m.getIsInternal())) {
                    continue;
                }
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                // A member from another account gets "(short name)" appended through setName
                // before the entry copies the name.
                if (m.getOrgAccountId().compareTo(accountId) != 0) {
                    V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                    String accShortName = acc.getShortName();
                    m.setName(m.getName() + "(" + accShortName + ")");
                }
                en.setId(m.getId());
                en.setN(m.getName());
                en.setET("Member");
                // Internal members show their standard post when one is set (id neither null nor
                // -1). External members show their primary post from OrgHelper.
                if (m.getIsInternal()) {
                    if (null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L)) {
                        en.setP(getOrgManager().getPostById(m.getOrgPostId()).getName());
                    }
                }
                else {
                    en.setP(OrgHelper.getExtMemberPriPost(m));
                }
                // The address-book setting is cached per account in addressbookMap, so a search
                // matching fifty members from two accounts fetches it twice.
                AddressBookSet addressBookSet = getAddressBookSet(addressbookMap , m.getOrgAccountId());
                // 内部人员电话按照通讯录设置来展示
                if ( m.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet )) {
                    en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
                } else {
                    en.setTnm(m.getTelNumber());
                }
                en.setIcon(Functions.getAvatarImageUrl(m.getId()));
                entity.addChild(en);
            }
        }

        // 部门数据
        if ("2".equals(searchType)) {
            entity.setET("Department");
            if (!currentMember.isVJoinExternal()) {
                List<V3xOrgDepartment> depts = getOrgManager().getAllDepartments(accountId);
                for (V3xOrgDepartment d : depts) {
                    if (d.getName().toLowerCase().indexOf(keyWord) < 0) {
                        continue;
                    }
                    // With a levelScope below 0, every matched department keeps canSelect true.
                    // With 0 or more, the user's own department is selectable and the others
                    // depend on canSeSubDept; for example, levelScope -1 never leads to cs 0.
                    boolean canSelect = true;
                    if (levelScope >= 0) {
                        canSelect = false;

                    }
                    // 个人部门可以选中
                    if (AppContext.getCurrentUser().getDepartmentId().equals(d.getId())) {
                        canSelect = true;
                    }
                    else if (!canSelect) {
                        canSelect = getOrgManager().canSeSubDept(currentMemberId, d.getId(), levelScope,
                                canSeeLevels, concurrentPostMap.keySet());
                    }
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(d.getId());
                    en.setN(d.getName());
                    en.setET("Department");
                    en.setHs(this.hasSubDept(d.getId()));
                    en.setAmn(0);
                    en.setmN((0));
                    // amn counts the members the user can see in the department. mN counts those
                    // among them whose main department is this one or who appear in
                    // getSecConMemberByDept for it. For example, 5 visible members, 3 with this
                    // main department, and 1 of the other 2 listed give mN 4.
                    List<V3xOrgMember> allMembers = getOrgManager().canSeMembersByDeptId(currentMemberId, d.getId(),
                            levelScope, false);
                    if (!allMembers.isEmpty()) {
                        en.setAmn(allMembers.size());
                        int mn = 0;
                        List<MemberPost> memberPosts = getOrgManager().getSecConMemberByDept(d.getId());
                        Set<Long> mpSet = new HashSet<Long>();
                        for (MemberPost mp : memberPosts) {
                            mpSet.add(mp.getMemberId());
                        }
                        for (V3xOrgMember member : allMembers) {
                            // 部门主岗人数
                            if (!member.getOrgDepartmentId().equals(d.getId()) && !mpSet.contains(member.getId())) {
                                continue;
                            }
                            mn++;
                        }
                        en.setmN(mn);
                    }
                    if (!canSelect) {
                        en.setCs(0);
                    }
                    entity.addChild(en);
                }
            }
            else if (accountId != null && accountId.equals(OrgHelper.getVJoinAllowAccount())) {
                List<V3xOrgDepartment> accessDepts = getJoinOrgManagerDirect().getAccessInnerDepts(currentMember.getId(), accountId);
                List<V3xOrgMember> accessMember = getJoinOrgManagerDirect().getAccessInnerMembers(currentMember.getId());
                for (V3xOrgDepartment d : accessDepts) {
                    if (d.getName().toLowerCase().indexOf(keyWord) < 0) {
                        continue;
                    }
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(d.getId());
                    en.setN(d.getName());
                    en.setET("Department");
                    en.setHs(this.hasSubDept(d.getId()));
                    en.setmN( 0 );
                    // cs starts at 0 and becomes 1 only when every direct member is among the
                    // user's accessible inner members. A department with no direct members also
                    // gets 1, because an empty collection is a sub-collection of any other.
                    en.setCs(0);
                    List<V3xOrgMember> allMembers = getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false);
                    if (!allMembers.isEmpty()) {
                        en.setAmn(allMembers.size());
                        int mn = 0;
                        List<MemberPost> memberPosts = getOrgManager().getSecConMemberByDept(d.getId());
                        Set<Long> mpSet = new HashSet<Long>();
                        for (MemberPost mp : memberPosts) {
                            mpSet.add(mp.getMemberId());
                        }
                        for (V3xOrgMember member : allMembers) {
                            //部门主岗人数
                            if (!member.getOrgDepartmentId().equals(d.getId()) && !mpSet.contains(member.getId())) {
                                continue;
                            }
                            mn++;
                        }
                        en.setmN(mn);
                    }
                    if (CollectionUtils.isSubCollection(allMembers, accessMember)) {
                        en.setCs(1);
                    }
                    entity.addChild(en);
                }
            }
        }
        if ("3".equals(searchType)) {
            entity.setET("Post");
            List<V3xOrgPost> posts = getOrgManager().getAllPosts(accountId);
            for (V3xOrgPost p : posts) {
                if (p.getName().toLowerCase().indexOf(keyWord) < 0) {
                    continue;
                }
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(p.getId());
                en.setN(p.getName());
                en.setET("Post");
                entity.addChild(en);
            }
        }

        if ("11".equals(searchType)) {

            // For vjoin external users, the candidate departments are the ancestors of their own
            // and opened departments, and accessMembers are the direct members of those starting
            // departments. Other users get the accessible vjoin departments and the accessible
            // external members.
            entity.setET("vjoin_" + OrgConstants.ExternalType.Interconnect1.ordinal());
            List<V3xOrgDepartment> accessDepts = new UniqueList<V3xOrgDepartment>();
            List<V3xOrgMember> accessMembers = new UniqueList<V3xOrgMember>();
            if (currentMember.isVJoinExternal()) {
                List<V3xOrgDepartment> vjMemberAccessVjAccounts = new UniqueList<V3xOrgDepartment>();
                vjMemberAccessVjAccounts.add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
                vjMemberAccessVjAccounts.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
                for (V3xOrgDepartment d : vjMemberAccessVjAccounts) {
                    accessDepts.addAll(getJoinOrgManagerDirect().getAllParentDepartments(d.getId()));
                    accessMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false));
                }				
            	Collections.sort(accessDepts, CompareSortEntity.getInstance());
            }
            else {
				accessDepts = getJoinOrgManagerDirect().getAccessVjoinDepts(currentMember.getId(),
						getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
				//把可访问人员缓存下，不需要处理每个人的权限时，可以进行一次性判断，优化性能
				accessMembers = getJoinOrgManagerDirect().getAccessExternalMembers(currentMember.getId());
            }
            // A match gets cs 1 only when each direct member of the department is in
            // accessMembers, so a department with no direct members also gets 1.
            for (V3xOrgDepartment dept : accessDepts) {
                String name = dept.getName().toLowerCase();
                if (name.indexOf(keyWord) >= 0) {

                    List members = getJoinOrgManagerDirect().getMembersByDepartment(dept.getId(), false);
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(dept.getId());
                    en.setN(dept.getName());
                    en.setET("vjoin_" + OrgConstants.ExternalType.Interconnect1.ordinal());
                    en.setmN( 0 );
                    en.setCs(0);
                    if (CollectionUtils.isSubCollection(members, accessMembers)) {
                        en.setCs(1);

                    }
                    entity.addChild(en);
                }
            }

        }

        if ("12".equals(searchType)) {
            entity.setET("vjoin_" + OrgConstants.ExternalType.Interconnect2.ordinal());
            List<V3xOrgDepartment> accessDepts = new UniqueList<V3xOrgDepartment>();
            List<V3xOrgMember> accessMembers = new UniqueList<V3xOrgMember>();
            // Vjoin external users see their own department and the opened ones, always with cs 1;
            // for other users cs depends on the member check below.
            if (currentMember.isVJoinExternal()) {
                accessDepts
                        .add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
                accessDepts.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
                Collections.sort(accessDepts, CompareSortEntity.getInstance());
            }
            else {
				accessDepts = getJoinOrgManagerDirect().getAccessVjoinDepts(currentMember.getId(),
						getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
                //把可访问人员缓存下，不需要处理每个人的权限时，可以进行一次性判断，优化性能
                accessMembers = getJoinOrgManagerDirect().getAccessExternalMembers(currentMember.getId());
            }
            for (V3xOrgDepartment dept : accessDepts) {
                String name = dept.getName().toLowerCase();
                if (name.indexOf(keyWord) >= 0) {

                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(dept.getId());
                    en.setN(dept.getName());
                    en.setET("vjoin_" + OrgConstants.ExternalType.Interconnect2.ordinal());
                    en.setmN( 0 );
                    if (currentMember.isVJoinExternal()) {
                        en.setCs(1);
                    }
                    else {
                        List members = getJoinOrgManagerDirect().getMembersByDepartment(dept.getId(), false);
                        if (CollectionUtils.isSubCollection(members, accessMembers)) {
                            en.setCs(1);
                        }

                    }
                    entity.addChild(en);
                }
            }
        }
        if ("13".equals(searchType)) {
            entity.setET("Post");
            // Vjoin posts come from the default vjoin account and are matched by name only, with
            // no visibility check.
            List<V3xOrgPost> joinPosts = getJoinOrgManagerDirect().getAllPosts(getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
            for (V3xOrgPost joinPost : joinPosts) {
                String name = joinPost.getName().toLowerCase();
                if (name.indexOf(keyWord) >= 0) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinPost.getId());
                    en.setN(joinPost.getName());
                    en.setET("Post");
                    en.setmN( 0 );
                    entity.addChild(en);
                }
            }

        }

        // For "19" this branch runs after the inner member branch and appends vjoin members to the
        // same list. It needs the plugin and at least one vjoin account, and that list's first
        // account gives the short name appended for "19".
        if (("14".equals(searchType) || "19".equals(searchType)) && AppContext.hasPlugin("vjoin")
                && Strings.isNotEmpty(getJoinOrgManagerDirect().getAllAccounts())) {
            V3xOrgAccount vjAccount = getJoinOrgManagerDirect().getAllAccounts().get(0);
            entity.setET("Member");
            List<V3xOrgMember> joinMembers = new UniqueList<V3xOrgMember>();
            // Vjoin external users search members of their own department and of the departments
            // opened to them, with the flag set to true. Everyone else searches all external
            // members accessible to them.
            if (currentMember.isVJoinExternal()) {
                joinMembers = getJoinOrgManagerDirect().getMembersByDepartment(currentMember.getOrgDepartmentId(), true);             

                List<V3xOrgDepartment> vjMemberAccessVjAccounts = getJoinOrgManagerDirect()
                        .getVjoinAccessDepartments(currentMember.getId());
                for (V3xOrgDepartment dept : vjMemberAccessVjAccounts) {
                    joinMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(dept.getId(), true));
                }
             } else {
            	 joinMembers = getJoinOrgManagerDirect().getAccessExternalMembers(currentMember.getId());
            }
            	
            
            for (V3xOrgMember joinMember : joinMembers) {
                String name = joinMember.getName().toLowerCase();
                if (name.indexOf(keyWord) >= 0) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinMember.getId());
                    en.setN(joinMember.getName());
                    if ("19".equals(searchType)) {
                        en.setN(joinMember.getName() + "(" + vjAccount.getShortName() + ")");
                    }
                    en.setET("Member");
                    en.setmN( 0 );

                    if (null != joinMember.getOrgPostId() && !joinMember.getOrgPostId().equals(-1L)) {
                        en.setP(getOrgManager().getPostById(joinMember.getOrgPostId()).getName());
                    }

                    en.setTnm(joinMember.getTelNumber());

                    entity.addChild(en);
                }
            }
        }

        // totle is taken from the full match count before memoryPaging cuts the children with
        // getFlipInfo. For example, 37 matches with a 20-entry page report 37 while returning 20
        // entries.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        }
        else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }

        return ok(entity);

    }
 

    // For vjoin external users: takes the inner departments they may access in accountId, keeps
    // the internal ones, and passes only the topmost of those to makeEntity4Vjoin, together with a
    // superior-to-children map that decides hs.
    private CmpObject fillIn4Vjoin(Long accountId, CmpObject entity, boolean checkLevelScope,
            List<V3xOrgMember> excludeMembers) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);
        if (member == null) {
            return null;
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        entity.setId(account.getId());
        entity.setN(account.getName());


        List<V3xOrgDepartment> departments = new UniqueList<V3xOrgDepartment>();
        				List<V3xOrgDepartment> alldepartments = getJoinOrgManagerDirect().getAccessInnerDepts(currentMemberId,accountId);
		                // deptIds is a comma-wrapped id list, so a lookup of ",id," cannot match
		                // inside a longer id: ",10,11," contains ",10," but not ",1,".
		                String deptIds = ",";
						//用map存下父子关系
						Map<Long, Set<Long>> subDept = new HashMap<Long, Set<Long>>();
						for (V3xOrgDepartment dept : alldepartments) {
		                    if (!dept.getIsInternal()) {
		                        continue;
		                    }
		                    deptIds += dept.getId() + ",";
		                    Long superId = dept.getSuperior();
		                    if(!subDept.containsKey(superId)){
							    Set<Long> set = new HashSet<Long>();
		                        subDept.put(superId,set);
		                    }
		                    subDept.get(superId).add(dept.getId());

						}
		                // A department counts as top-level when its own id is in deptIds and its
		                // superior's id is not. With 10 under 1 and 11 under 10, deptIds is
		                // ",10,11,", so 10 is kept and 11 is dropped.
		                for (V3xOrgDepartment dept : alldepartments) {
		                    if (deptIds.indexOf("," + dept.getSuperior().toString() + ",") < 0 && deptIds.indexOf("," + dept.getId().toString() + ",")>=0) {
		                        departments.add(dept);
		                    }
		                }

	            this.makeEntity4Vjoin(entity, departments, currentMemberId,subDept, checkLevelScope, excludeMembers);

        return entity;
    }

    // Chooses the first-level departments for a user who is not a vjoin member and hands them to
    // makeEntity. Internal members take the account's child departments directly. External workers
    // take the departments OuterWorkerAuthUtil grants, narrowed to the topmost internal ones by
    // the same comma-list test used in fillIn4Vjoin.
    private CmpObject fillIn(Long accountId, CmpObject entity, int outworker, boolean checkLevelScope,
            List<V3xOrgMember> excludeMembers) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);
        if (member == null) {
            return null;
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }

        entity.setId(account.getId());
        entity.setN(account.getName());

        int accountLevel = account.getLevelScope();
        List<V3xOrgDepartment> departments = new UniqueList<V3xOrgDepartment>();
        if (member.getIsInternal()) {
            departments = getOrgManager().getChildDepartments(accountId, true, true);
        }
        else {
            List<V3xOrgDepartment> alldepartments = OuterWorkerAuthUtil.getCanAccessDep(member.getId(), member.getOrgDepartmentId(), member.getOrgAccountId(), getOrgManager(), true);
            String deptIds = ",";
            for (V3xOrgDepartment dept : alldepartments) {
                if (!dept.getIsInternal()) {
                    continue;
                }
                deptIds += dept.getId() + ",";
            }
            for (V3xOrgDepartment dept : alldepartments) {
                if (deptIds.indexOf("," + dept.getSuperior().toString() + ",") < 0 && deptIds.indexOf("," + dept.getId().toString() + ",")>=0) {
                    departments.add(dept);
                }
            }
        }
        // 限制范围
        if (accountLevel >= 0 && checkLevelScope) {
            List<V3xOrgLevel> allLevels = getOrgManager().getAllLevels(accountId);
            if (Strings.isEmpty(allLevels)) {
                return entity;
            }
            Set<Long> canSeeLevels = new HashSet<Long>();
            Map<Long, List<MemberPost>> concurrentPostMap = getOrgManager().getConcurentPostsByMemberId(accountId,
                    currentMemberId);
            Set<Long> deptIds = concurrentPostMap.keySet();

            // The visible levels come from the manager's canSeeLevels, fed with the account scope,
            // all levels and the concurrent posts. The post map's keys serve as the department ids
            // for canSeSubDept.
            canSeeLevels.addAll(getOrgManager().canSeeLevels(member, account.getLevelScope(), allLevels, accountId,
                    concurrentPostMap));

            this.makeEntity(entity, departments, false, currentMemberId, accountLevel, canSeeLevels, deptIds,
                    outworker, excludeMembers);
            return entity;
        }
        this.makeEntity(entity, departments, true, currentMemberId, accountLevel, null, null, outworker, excludeMembers);
        return entity;
    }

    // Turns each department into a child entry. With canSelect true there is no scope filtering,
    // and counts come from all direct members. With canSelect false, the user's own department
    // still gets cs 1, the others take cs from canSeSubDept, counts come from the members the user
    // can see, and acs drops to 0 when that list differs from the full member list.
    private void makeEntity(CmpObject entity, List<V3xOrgDepartment> departments, boolean canSelect, Long memberId,
            int accountLevel, Set<Long> canSeeLevels, Set<Long> deptIds, int outworker,
            List<V3xOrgMember> excludeMembers) throws BusinessException {
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(this.hasSubDept(department.getId()));
            en.setET("Department");
            en.setSan(getOrgManager().getAccountById(department.getOrgAccountId()).getShortName());
            en.setAcs(1);
            // The user's own department is tested first, so it stays selectable even where
            // canSeSubDept would refuse it.
            if (AppContext.getCurrentUser().getDepartmentId().equals(department.getId())) {
                en.setCs(1);
            }
            else if (!canSelect) {
                en.setCs(1);
                boolean cs = getOrgManager().canSeSubDept(memberId, department.getId(), accountLevel, canSeeLevels,
                        deptIds);
                if (!cs) {
                    en.setCs(0);
                }
            }
            else {
                en.setCs(1);
            }
            en.setAmn(0);
            en.setmN((0));
            List<V3xOrgMember> allMembers = getOrgManager().canSeMembersByDeptId(memberId, department.getId(),
                    accountLevel, false);
            List<V3xOrgMember> allMembers2 = getOrgManager().getMembersByDepartment(department.getId(), false);
            if (canSelect) {
                en.setAcs(1);
                // amn is the member count minus the members in excludeMembers; for example, 8
                // direct members with 2 excluded gives 6.
                Collection c = CollectionUtils.intersection(excludeMembers, allMembers2);
                en.setAmn(allMembers2.size() - c.size());
                int mn = 0;
                List<MemberPost> memberPosts = getOrgManager().getSecConMemberByDept(department.getId());
                Set<Long> mpSet = new HashSet<Long>();
                for (MemberPost mp : memberPosts) {
                    mpSet.add(mp.getMemberId());
                }
                // The test reads as "(not main and not listed) or excluded", since && binds
                // tighter than ||. A member therefore adds to mN when their main department is
                // this one, or they are listed by getSecConMemberByDept, and they are not
                // excluded.
                for (V3xOrgMember member : allMembers2) {
                    if (!member.getOrgDepartmentId().equals(department.getId()) && !mpSet.contains(member.getId()) 
                            || excludeMembers.contains(member)) {
                        continue;
                    }
                    mn++;
                }
                en.setmN(mn);

            }
            else if (!allMembers.isEmpty()) {
                if (!CollectionUtils.isEqualCollection(allMembers, allMembers2)) {
                    en.setAcs(0);
                }
                Collection c = CollectionUtils.intersection(excludeMembers, allMembers);
                en.setAmn(allMembers.size() - c.size());
                int mn = 0;
                List<MemberPost> memberPosts = getOrgManager().getSecConMemberByDept(department.getId());
                Set<Long> mpSet = new HashSet<Long>();
                for (MemberPost mp : memberPosts) {
                    mpSet.add(mp.getMemberId());
                }
                for (V3xOrgMember member : allMembers) {
                    if (!member.getOrgDepartmentId().equals(department.getId()) && !mpSet.contains(member.getId())
                            || excludeMembers.contains(member)) {
                        continue;
                    }
                    mn++;
                }
                en.setmN(mn);
            }

            entity.addChild(en);
        }

        // totle here is the number of departments, set before the caller pages the children.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        else {
            entity.setTotle(0);
        }
    }

    // Fills department entries for vjoin external users, taking hs from subDept rather than from a
    // manager call. With checkLevelScope, cs is 1 only if every member of the true-flag list is
    // accessible, acs is 1 only if every member of the false-flag list is, and mN and amn count
    // the accessible members of each list. Without it, cs and acs are 1 and the counts are the
    // plain list sizes.
    private void makeEntity4Vjoin(CmpObject entity, List<V3xOrgDepartment> departments, Long memberId,
			Map<Long, Set<Long>> subDept, boolean checkLevelScope, List<V3xOrgMember> excludeMembers)
            throws BusinessException {
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();

            en.setId(department.getId());
            en.setN(department.getName());
			en.setHs(Strings.isEmpty(subDept.get(department.getId())) ? "0" : "1");
            en.setET("Department");
            en.setSan(getOrgManager().getAccountById(department.getOrgAccountId()).getShortName());

            List<V3xOrgMember> members = getOrgManager().getMembersByDepartment(department.getId(), true);//有子部门的人员也要显
            List<V3xOrgMember> allMembers = getOrgManager().getMembersByDepartment(department.getId(), false);
            if (checkLevelScope) {
                int cs = 0;

                // accessMembers is fetched again for every department, always with the same member
                // id.
                List<V3xOrgMember> accessMembers = getJoinOrgManagerDirect().getAccessInnerMembers(memberId);

                if (CollectionUtils.isSubCollection(members, accessMembers)) {
                    cs = 1;

                }
                en.setCs(cs);
                int acs = 0;

                if (CollectionUtils.isSubCollection(allMembers, accessMembers)) {
                    acs = 1;
                }
                en.setAcs(acs);

				Collection c = CollectionUtils.intersection(accessMembers, members);
                en.setmN(c.size());
				Collection c2 = CollectionUtils.intersection(accessMembers, allMembers);
				en.setAmn(c2.size());

            }
            else {
                en.setCs(1);
                en.setAcs(1);
                en.setmN(members.size());
                en.setAmn(allMembers.size());
            }

            entity.addChild(en);
        }
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        else {
            entity.setTotle(0);
        }
    }

    // Builds vjoin unit entries typed "vjoin_" plus the department's external type, with cs and
    // acs starting at 1 and mN always 0. With checkPrivilege, amn counts the members also found in
    // canSeeMembers. Internal users lose cs and acs when any member falls outside canSeeMembers,
    // while other users keep 1.
    private void makeVjoinEntity(V3xOrgAccount account, CmpObject entity, List<V3xOrgDepartment> departments,
			Map<Long, Set<Long>> subDept, List<V3xOrgMember> canSeeMembers, boolean checkPrivilege)
            throws BusinessException {
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();


            en.setId(department.getId());
            en.setN(department.getName());
			en.setHs(Strings.isEmpty(subDept.get(department.getId())) ? "0" : "1");
            en.setET("vjoin_" + department.getExternalType());
            en.setSan(account.getShortName());
            en.setAcs(1);
            en.setCs(1);

            V3xOrgMember currentMember = getOrgManager().getMemberById(AppContext.currentUserId());
            List<V3xOrgMember> members = getJoinOrgManagerDirect().getMembersByDepartment(department.getId(), false);
            if (checkPrivilege) {

				List<V3xOrgMember> result = (List) CollectionUtils.intersection(members, canSeeMembers);
                en.setAmn(result.size());
                en.setmN( 0 );
                if (currentMember.getIsInternal()) {
                    if (!CollectionUtils.isSubCollection(members, canSeeMembers)) {
                        en.setCs(0);
                        en.setAcs(0);

                    }
                }
                else {
                    en.setCs(1);
                    en.setAcs(1);
                }
            }
            else {
                en.setAmn(members.size());
                en.setmN( 0 );
                en.setCs(1);
                en.setAcs(1);
            }

            entity.addChild(en);
        }
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        else {
            entity.setTotle(0);
        }
    }

    // Returns "1" when getChildDepartments(deptId, true) yields at least one department, and "0"
    // for a null or empty list.
    private String hasSubDept(Long deptId) throws BusinessException {
        List<V3xOrgDepartment> subDept = getOrgManager().getChildDepartments(deptId, true);
        if (subDept == null || subDept.isEmpty()) {
            return "0";
        }

        return "1";
    }

    // Finds members whose name, pinyin or pinyin initials contain the query, among those the
    // current user may reach; a blank name gives an empty list. V5 external users search their
    // work scope plus the external members of their department. Internal users search all
    // accessible accounts (accountId null or the group id) or one account. Vjoin external users
    // get results only when accountId is the vjoin-allowed account and an empty list otherwise.
    private List<V3xOrgMember> getQueryOrgModel(String name, Long accountId) throws BusinessException {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentMemberId);
        List<V3xOrgMember> result = new UniqueList<V3xOrgMember>();

        if (Strings.isBlank(name)) {
            return result;
        }

        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);

        String queryName = name.toLowerCase();

        // Members of each work-scope entity are loaded by that entity's type and kept only when
        // valid, and no level-scope check follows for V5 external users.
        if (currentMember.isV5External()) {
            List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
            List<V3xOrgEntity> entities = getOrgManager().getExternalMemberWorkScope(user.getId(), false);
            for (V3xOrgEntity entity : entities) {
                List<V3xOrgMember> ms = getOrgManager().getMembersByType(entity.getEntityType(), entity.getId());
                for (V3xOrgMember member : ms) {
                    if (member.isValid()) {
                        members.add(member);
                    }
                }
            }

            //外部人员增加外部授信单位部门的内部人员
            List<V3xOrgMember> outMembers = getOrgManager().getExtMembersByDepartment(user.getOrgDepartmentId(), true);
            members.addAll(outMembers);

            //4. 解析出列表姓名、拼音、拼音简拼、层级里面包含查询的字符的人
            result = this.prase2Member(members, queryName, user, false);
        }
        else {
            if (currentMember.getIsInternal()) {

                List<V3xOrgMember> allMembers = new ArrayList<V3xOrgMember>();
                // For a null or group accountId, members of every account are loaded once and kept
                // when their account is accessible and not a group. Concurrent posts in those
                // accounts then add their holders by id, so someone with a concurrent post in an
                // accessible account is found even when their own account is not accessible.
                if (accountId == null || OrgConstants.GROUPID.equals(accountId)) {
                    List<V3xOrgMember> members = getOrgManager().getAllMembersWithOuter(V3xOrgEntity.VIRTUAL_ACCOUNT_ID);
                    Map<Long, V3xOrgMember> membersMap = new HashMap<Long, V3xOrgMember>();
                    List<MemberPost> conMembers = getOrgManager().getAllConcurrentPostByAccount(null);

                    List<V3xOrgAccount> accessableAccounts = getOrgManager().accessableAccounts(user.getId());
                    Set<Long> accIds = new HashSet<Long>();
                    for (V3xOrgAccount account : accessableAccounts) {
                        if (account.isGroup()) {
                            continue;
                        }
                        accIds.add(account.getId());
                    }
                    for (V3xOrgMember m : members) {
                        membersMap.put(m.getId(), m);
                        if (accIds.contains(m.getOrgAccountId())) {
                            allMembers.add(m);

                        }
                    }
                    for (MemberPost mp : conMembers) {
                        if (accIds.contains(mp.getOrgAccountId())) {
                            V3xOrgMember m = membersMap.get(mp.getMemberId());
                            if (m != null) {
                                allMembers.add(m);
                            }
                        }
                    }

                }
                else {
                    V3xOrgAccount account = getOrgManager().getAccountById(accountId);
                    // A specific accountId that is a group account returns null rather than a
                    // list.
                    if (account.isGroup()) {
                        return null;
                    }
                    else {
                        //单位下搜索，提查询速度
                        List<V3xOrgMember> members = getOrgManager().getAllMembersWithOuter(account.getId());
                        if (CollectionUtils.isNotEmpty(members)) {
                            allMembers.addAll(members);
                        }
                    }
                }
                //4. 解析出列表姓名、拼音、拼音简拼、层级里面包含查询的字符的人
                result = this.prase2Member(allMembers, queryName, user, true);
            }
            else if (currentMember.isVJoinExternal()) {
                if (accountId != null && accountId.equals(OrgHelper.getVJoinAllowAccount())) {

                    List<V3xOrgMember> accessMembers = getJoinOrgManagerDirect().getAccessInnerMembers(currentMember.getId());
                    //4. 解析出列表姓名、拼音、拼音简拼、层级里面包含查询的字符的人
                    result = this.prase2Member(accessMembers, queryName, user, false);
                }
            }
        }
        return result;
    }

    // Keeps members whose lower-cased name, pinyin or pinyin initials contain queryName, skipping
    // a null name before any other test. For example, queryName "zs" matches pinyin initials "zs"
    // even when the name does not contain it.
    private List<V3xOrgMember> prase2Member(List<V3xOrgMember> allMembers, String queryName, V3xOrgMember user,
            boolean isNeedCheckLevelScope) throws BusinessException {

        List<V3xOrgMember> result = new UniqueList<V3xOrgMember>();
        if (CollectionUtils.isNotEmpty(allMembers)) {
            for (V3xOrgMember member : allMembers) {
                if (null == member.getName()
                        || member.getName().toLowerCase().indexOf(queryName) == -1
                        && member.getPinyin().toLowerCase().indexOf(queryName) == -1
                        && member.getPinyinhead().toLowerCase().indexOf(queryName) == -1) {
                    continue;
                }

                // 3. 对不能查看层级的人进行过滤
                if (isNeedCheckLevelScope && !user.getIsAdmin()) {
                    // Admins skip the level-scope filter; all other users drop members that
                    // OrgHelper.checkLevelScope rejects.
                    if (!OrgHelper.checkLevelScope(user.getId(), member.getId())) {
                        continue;
                    }
                }
                result.add(member);

            }
        }
        return result;
    }

    // Lists every account the user may access under a root entry built from the group id.
    @GET
    @Path("getAllAccounts")
    public Response getAllAccounts(@QueryParam("showAll") Integer showAll) throws BusinessException {
        List<V3xOrgAccount> list = getOrgManager().accessableAccounts(AppContext.currentUserId());
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setET("Account");
        entity.setId(OrgConstants.GROUPID);
        entity.setN(getOrgManager().getAccountById(OrgConstants.GROUPID).getName());
        for (V3xOrgAccount account : list) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(account.getId());
            en.setN(account.getName());
            en.setET("Account");
            en.setmN((0));
            en.setPh(account.getPath());
            en.setPph(account.getParentPath());
            entity.addChild(en);

        }
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            // totle keeps the full count. Paging is skipped only when showAll is exactly 1, so a
            // null or any other value pages.
            if (showAll == null || (showAll != null && showAll != 1)) {
                entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
            }
        }
        else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);

    }

    // Returns the child accounts of id that the user can access, sorted by unit path and leaving
    // out id itself; firstLayer is passed straight to getChildAccount.
    @GET
    @Path("getChildAccount/{id}")
    public Response getChildAccount(@PathParam("id") long id,//当前单位的ID
            @DefaultValue("true") @QueryParam("firstLayer") boolean firstLayer)//判断范围的标志
            throws BusinessException {
        List<V3xOrgAccount> list1 = getOrgManager().getChildAccount(id, firstLayer);
        List<V3xOrgAccount> list2 = getOrgManager().accessableAccounts(AppContext.currentUserId());
        // The intersection keeps accounts present in both lists, so a child account the user
        // cannot access is dropped. The cast relies on the intersection result being a List.
        List<V3xOrgAccount> list = (List<V3xOrgAccount>) CollectionUtils.intersection(list1, list2);
        Collections.sort(list, CompareUnitPath.getInstance());
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setET("Account");
        entity.setId(OrgConstants.GROUPID);
        entity.setN(getOrgManager().getAccountById(OrgConstants.GROUPID).getName());
        for (V3xOrgAccount account : list) {
            //子结构不包含自己
            if (account.getId().equals(id)) {
                continue;
            }
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(account.getId());
            en.setN(account.getName());
            en.setET("Account");
            en.setmN( 0 );
            en.setPh(account.getPath());
            en.setPph(account.getParentPath());
            entity.addChild(en);
        }
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        }
        else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // Name search by integer searchType with no level-scope or cs checks. 1 searches accessible
    // accounts, 2 departments, 3 posts, 4 levels, 5 members, 11 and 12 vjoin departments of each
    // interconnect type, 13 vjoin posts, 14 vjoin members, and 19 both member kinds. A blank
    // keyword lists everything of the chosen type.
    @POST
    @Path("searchentitieswithoutlevelscope")
    public Response searchentitieswithoutlevelscope(Map<String, Object> params) throws Exception {
        Long accountId = ParamUtil.getLong(params, "accountId");
        Integer searchType = ParamUtil.getInt(params, "searchType");
        String keyWord = ParamUtil.getString(params, "keyword");
        boolean showAll = false;
        if (null == accountId || null == searchType) {
            return null;
        }
        // A null keyword skips decoding and falls through to showAll below.
        if (keyWord != null) {
            keyWord = URLDecoder.decode(URLDecoder.decode(keyWord, "utf-8"), "utf-8");
        }

        V3xOrgAccount account = null;
        if (accountId.longValue() == -1) {
            account = getOrgManager().getRootAccount();
            accountId = account.getId();
        }
        else {
            account = getOrgManager().getAccountById(accountId);
        }
        if (account == null || !account.isValid()) {
            return ok(null);
        }

        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentMemberId);

        String queryName = "";
        if (Strings.isBlank(keyWord)) {
            showAll = true;
        }
        else {
            // queryName stays "" when showAll is set; either way the branches below test the name
            // match or showAll.
            queryName = decode(keyWord).toLowerCase();
        }
        CmpOrgEntity entity = new CmpOrgEntity();

        // The root's id and name are captured here and written only at the end, after every branch
        // has run.
        Long id = account.getId();
        String N = account.getName();

        //单位
        if (searchType.intValue() == 1) {
            entity.setET("Account");
            List<V3xOrgAccount> list = getOrgManager().accessableAccounts(AppContext.currentUserId());
            for (V3xOrgAccount acc : list) {
                String name = acc.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(acc.getId());
                    en.setN(acc.getName());
                    en.setET("Account");
                    en.setmN((0));
                    en.setPh(acc.getPath());
                    en.setPph(acc.getParentPath());
                    entity.addChild(en);
                }

            }
        }

        // 部门数据
        if (searchType.intValue() == 2) {
            entity.setET("Department");

            List<V3xOrgDepartment> depts = new UniqueList<V3xOrgDepartment>();
            // Vjoin external users get only the inner departments they may access in accountId;
            // everyone else gets every department of the account.
            if (!currentMember.isVJoinExternal()) {
                depts = getOrgManager().getAllDepartments(accountId);
            }
            else {
                depts = getJoinOrgManagerDirect().getAccessInnerDepts(currentMember.getId(), accountId);
            }

            for (V3xOrgDepartment d : depts) {
                String name = d.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(d.getId());
                    en.setN(d.getName());
                    en.setET("Department");
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }
        }
        if (searchType.intValue() == 3) {
            entity.setET("Post");
            List<V3xOrgPost> posts = getOrgManager().getAllPosts(accountId);
            for (V3xOrgPost post : posts) {
                String name = post.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(post.getId());
                    en.setN(post.getName());
                    en.setET("Post");
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }
        }
        //等级
        if (searchType.intValue() == 4) {
            entity.setET("Level");
            List<V3xOrgLevel> levels = getOrgManager().getAllLevels(accountId);
            for (V3xOrgLevel level : levels) {
                String name = level.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(level.getId());
                    en.setN(level.getName());
                    en.setET("Level");
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }
        }

        //人员

        if (searchType.intValue() == 5 || searchType.intValue() == 19) {

            entity.setET("Member");

            List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
            // Users who are not vjoin external search every member of the account, outer ones
            // included. Vjoin external users search only their accessible inner members, whatever
            // accountId is.
            if (!currentMember.isVJoinExternal()) {
                members = getOrgManager().getAllMembersWithOuter(accountId);
            }
            else {
                members = getJoinOrgManagerDirect().getAccessInnerMembers(currentMember.getId());
            }
            //key, accountId,value, addressBookSet
            Map<Long,AddressBookSet> addressbookMap = new HashMap<Long,AddressBookSet>();
            for (V3xOrgMember member : members) {
                String name = member.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(member.getId());
                    en.setN(member.getName());
                    en.setET("Member");
                    if (member.getIsInternal()) {
                        if (null != member.getOrgPostId() && !member.getOrgPostId().equals(-1L)) {
                            en.setP(getOrgManager().getPostById(member.getOrgPostId()).getName());
                        }
                    }
                    else {
                        en.setP(OrgHelper.getExtMemberPriPost(member));
                    }
                    
                    AddressBookSet addressBookSet = getAddressBookSet(addressbookMap , member.getOrgAccountId());
                    // 内部人员电话按照通讯录设置来展示
                    if ( member.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), member.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet )) {
                        en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
                    } else {
                        en.setTnm(member.getTelNumber());
                    }
                    
                    en.setIcon(Functions.getAvatarImageUrl(member.getId()));
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }

        }

        if (searchType.intValue() == 11) {

            entity.setET("vjoin_" + OrgConstants.ExternalType.Interconnect1.ordinal());
            List<V3xOrgDepartment> joinUnits = new UniqueList<V3xOrgDepartment>();
            // Other users get every Interconnect1 department of the default vjoin account. Vjoin
            // external users get the ancestors of their own and opened departments, sorted. Both
            // lists are filtered by external type again in the loop.
            if (!currentMember.isVJoinExternal()) {
                joinUnits = getJoinOrgManagerDirect().getAllDepartments(getJoinOrgManagerDirect().getDefaultVjoinAccount(null),OrgConstants.ExternalType.Interconnect1.ordinal());
            }
            else {

                List<V3xOrgDepartment> vjMemberAccessVjAccounts = new UniqueList<V3xOrgDepartment>();
                vjMemberAccessVjAccounts.add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
                vjMemberAccessVjAccounts.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
                for (V3xOrgDepartment d : vjMemberAccessVjAccounts) {
                    joinUnits
                            .addAll(getJoinOrgManagerDirect().getAllParentDepartments(d.getId()));
                }
                Collections.sort(joinUnits, CompareSortEntity.getInstance());

            }

            for (V3xOrgDepartment joinUnit : joinUnits) {
                // Only Interconnect1 departments pass, even when the source list mixes types.
                if (!joinUnit.getExternalType().equals(OrgConstants.ExternalType.Interconnect1.ordinal())) {

                    continue;
                }
                String name = joinUnit.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinUnit.getId());
                    en.setN(joinUnit.getName());
                    en.setET("vjoin_" + OrgConstants.ExternalType.Interconnect1.ordinal());
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }

        }

        if (searchType.intValue() == 12) {
            entity.setET("vjoin_" + OrgConstants.ExternalType.Interconnect2.ordinal());
            List<V3xOrgDepartment> joinAccounts = new UniqueList<V3xOrgDepartment>();
            // Vjoin external users get their own department and the opened ones; the type filter
            // below then keeps only the Interconnect2 departments among them.
            if (!currentMember.isVJoinExternal()) {
                joinAccounts = getJoinOrgManagerDirect().getAllDepartments(getJoinOrgManagerDirect().getDefaultVjoinAccount(null),OrgConstants.ExternalType.Interconnect2.ordinal());
            }
            else {
            	joinAccounts.add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
            	joinAccounts
                .addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));

            }
            
            for (V3xOrgDepartment joinAccount : joinAccounts) {
            	if (!joinAccount.getExternalType().equals(OrgConstants.ExternalType.Interconnect2.ordinal())) {

					continue;
				}
                String name = joinAccount.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinAccount.getId());
                    en.setN(joinAccount.getName());
                    en.setET("vjoin_" + OrgConstants.ExternalType.Interconnect2.ordinal());
                    en.setmN( 0 );
                    entity.addChild(en);
                }

            }
        }
        if (searchType.intValue() == 13) {
			
            entity.setET("Post");
            List<V3xOrgPost> joinPosts = getJoinOrgManagerDirect().getAllPosts(getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
            for (V3xOrgPost joinPost : joinPosts) {
                String name = joinPost.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinPost.getId());
                    en.setN(joinPost.getName());
                    en.setET("Post");
                    en.setmN(0);
                    entity.addChild(en);
                }
            }

        }
        // For 19 this appends vjoin members after the inner members from branch 5, each with the
        // first vjoin account's short name in brackets.
        if ((searchType.intValue() == 14 || searchType.intValue() == 19) && AppContext.hasPlugin("vjoin")
                && Strings.isNotEmpty(getJoinOrgManagerDirect().getAllAccounts())) {
            V3xOrgAccount vjAccount = getJoinOrgManagerDirect().getAllAccounts().get(0);
            entity.setET("Member");
            List<V3xOrgMember> joinMembers = new UniqueList<V3xOrgMember>();
            if (!currentMember.isVJoinExternal()) {
                joinMembers = getJoinOrgManagerDirect().getAllMembers(getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
            }
            else {
                List<V3xOrgDepartment> vjMemberAccessVjAccounts = new UniqueList<V3xOrgDepartment>();
                vjMemberAccessVjAccounts.add(getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
                vjMemberAccessVjAccounts
                        .addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
                for (V3xOrgDepartment d : vjMemberAccessVjAccounts) {

					joinMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false));

                }
            }
            for (V3xOrgMember joinMember : joinMembers) {
                String name = joinMember.getName().toLowerCase();
                if (name.indexOf(queryName) >= 0 || showAll) {
                    CmpOrgEntitySub en = new CmpOrgEntitySub();
                    en.setId(joinMember.getId());
                    en.setN(joinMember.getName());
                    if (searchType.intValue() == 19) {
                        en.setN(joinMember.getName() + "(" + vjAccount.getShortName() + ")");
                    }
                    en.setET("Member");
                    en.setmN(0);
                    if (null != joinMember.getOrgPostId() && !joinMember.getOrgPostId().equals(-1L)) {
                        en.setP(getOrgManager().getPostById(joinMember.getOrgPostId()).getName());
                    }
                    en.setTnm(joinMember.getTelNumber());
                    entity.addChild(en);
                }
            }
        }

        entity.setId(id);
        entity.setN(N);
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        }
        else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }

        return ok(entity);

    }

    // Lists external departments for the selector. Internal users see every external department of
    // the account that shares at least one member with their work scope, with cs 1 and counts only
    // when all of its members are in scope. Other users see only their own department, with cs 1
    // and its full member count.
    @GET
    @Path("extAccounts")
    public Response getCmpExtAccounts(@QueryParam("accountId") Long accountId) throws Exception {
        if (null == accountId) {
            accountId = AppContext.currentAccountId();
        }
        User user = AppContext.getCurrentUser();
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        List<V3xOrgDepartment> deptList = new ArrayList<V3xOrgDepartment>();
        if (user.isInternal()) {
            deptList = getOrgManager().getAllExtDepartments(accountId);
        }
        else {
            deptList.add(getOrgManager().getDepartmentById(user.getDepartmentId()));
        }
        // The account check comes after deptList is loaded, so those lookups run even when null is
        // then returned.
        if (account == null) {
            return null;
        }
        CmpObject obj = new CmpObject();
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType("extAccount");

        List<V3xOrgMember> members1 = getOrgManager()
                .getMemberWorkScopeForExternal(AppContext.currentUserId(), false);
        for (V3xOrgDepartment department : deptList) {
            List<V3xOrgMember> members2 = getOrgManager().getMembersByDepartment(department.getId(), true);

            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setET("Department");
            int cs = 0;
            if (user.isInternal()) {
            List<V3xOrgMember> members = (List<V3xOrgMember>) CollectionUtils.intersection(members1, members2);

                // Equal sizes of the intersection and the department list mean every department
                // member is in scope. For example, 4 in the department and 4 in scope give cs 1
                // with mN and amn 4, while 3 in scope give cs 0 and no counts.
                if (!Strings.isEmpty(members) && null != members2 && members != null && members.size() == members2.size()) {
                    en.setmN(members.size());
                    en.setAmn(members.size());
                    cs = 1;
                }
                // Departments sharing no member with the work scope are left out of the result
                // entirely.
                if (Strings.isEmpty(members)) {
                    continue;//协同过滤掉无权限部门
                }
            }
            else {
                if (department.getId().equals(user.getDepartmentId())) {
                    cs = 1;
                    en.setmN(members2.size());
                    en.setAmn(members2.size());
                }
            }
            en.setCs(cs);

            obj.addChild(en);
        }
        if (obj.getChildren() != null) {
            obj.setTotle(obj.getChildren().size());
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        else {
            obj.setTotle(0);
            obj.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(obj);
    }

    // Returns the id, name, account and login account of the session user, or null when there is
    // none.
    @GET
    @Path("currentUser")
    public Response getCurrentUser() throws Exception {
        User user = AppContext.getCurrentUser();
        if (user == null) {
            return null;
        }

        CmpMemberInfo obj = new CmpMemberInfo();
        obj.setId(user.getId());
        obj.setName(user.getName());
        obj.setAccountId(user.getAccountId());
        obj.setLoginAccountId(user.getLoginAccount());
        obj.setLoginAccountName(user.getLoginAccountName());

        return ok(obj);
    }

    // Builds a map of display fields for one member.
    @GET
    @Path("peopleCard/{mId}")
    @Produces({"application/json"})
    public Response getPeopleCardInfo(@PathParam("mId") String mId) throws Exception {
        // NumberUtils.toLong yields 0 for text that is not a number, and a member that cannot be
        // found gives ok(null).
        Long memberId = NumberUtils.toLong(mId);
        V3xOrgMember member = getOrgManager().getMemberById(memberId);
        if (member == null) {
            return ok(null);
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("id", member.getId().toString());
        info.put("name", OrgHelper.showMemberName(member.getId()));

        V3xOrgDepartment dept = getOrgManager().getDepartmentById(member.getOrgDepartmentId());
        if (dept != null) {
            info.put("detpName", dept.getName());
            // deptFullName appends the department name to the ancestor path that makedeptlevelstr
            // returns.
            info.put("deptFullName", makedeptlevelstr(dept.getId()) + dept.getName());

        }

        //标准岗位
        V3xOrgPost post = getOrgManager().getPostById(member.getOrgPostId());
        if (post != null) {
            info.put("postName", post.getName());
        }
        else {
            info.put("postName", OrgHelper.getExtMemberPriPost(member));
        }

        V3xOrgLevel level = getOrgManager().getLevelById(member.getOrgLevelId());
        if (level != null) {
            info.put("levelName", level.getName());
        }
        else {
            info.put("levelName", OrgHelper.getExtMemberLevel(member));
        }
        
        // The phone follows the address-book setting of the member's own account: an internal
        // member whose phone checkPhone refuses gets ADDRESSBOOK_INFO_REPLACE.
        AddressBookSet addressBookSet = getAddressBookManager().getAddressbookSetByAccountId(member.getOrgAccountId());
        if ( member.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), member.getId(), 
                AppContext.getCurrentUser().getAccountId(), addressBookSet )) {
            info.put("telNumber", AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
        }
        else {
            info.put("telNumber", member.getTelNumber());
        }

        info.put("officeNum", member.getOfficeNum());
        info.put("img", OrgHelper.getAvatarImageUrl(memberId));
        info.put("email", member.getEmailAddress());
        info.put("ext", member.getExternalType().toString());

        //人员在协同部门时候，额外增加2个字段
        if (member.isVJoinExternal() && dept != null) {
            info.put("vjUnitName", makedeptlevelstr(dept.getId()));
            info.put("vjAccountName", dept.getName());

        }
        return ok(info);

    }

    // Builds the names of a unit's ancestors, outermost first, joined by "/", and recurses while
    // the parent is a department. For D under C under account A, the call on D sees parent C, a
    // department, and returns makedeptlevelstr(C) + "/C". The call on C sees parent A, not a
    // department, and returns "A", so the result is "A/C".
    private String makedeptlevelstr(Long deptid) throws BusinessException {
        V3xOrgUnit self = getOrgManager().getUnitById(deptid);
        V3xOrgUnit paraent = getOrgManager().getUnitById(self.getSuperior());
        String str = paraent.getName();
        if (null != paraent && OrgConstants.UnitType.Department.equals(paraent.getType())) {
            str = makedeptlevelstr(paraent.getId()) + "/" + str;
        }
        return str;
    }

    // Returns the manager's level-scope verdict on whether the current user may see memberId.
    @GET
    @Path("checkLevelScope/{memberId}")
    public Response checkLevelScope(@PathParam("memberId") Long memberId) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        return ok(getOrgManager().checkLevelScope(currentMemberId, memberId));
    }
    // Memoizes the address-book setting per account for one request's loop. Because containsKey is
    // used, a null setting is stored too and is not fetched again.
    private AddressBookSet getAddressBookSet(Map<Long, AddressBookSet> addressbookMap, Long accountId) {
        if (!addressbookMap.containsKey(accountId)) {
            AddressBookSet addressBookSet = getAddressBookManager().getAddressbookSetByAccountId(accountId);
            addressbookMap.put(accountId, addressBookSet);
        }
        return addressbookMap.get(accountId);
    }
    
    @GET
    @Path("sysflag")
    public Response getSysflag() throws Exception {
        // The flags are checked in a fixed order and the first one set wins, so later flags are
        // ignored once one matches; null is returned when none is set.
        if ((Boolean) (Boolean)SysFlag.sys_isGroupVer.getFlag()) {
            return ok(SysFlag.sys_isGroupVer.name());
        }
        if ((Boolean) (Boolean)SysFlag.sys_isEnterpriseVer.getFlag()) {
            return ok(SysFlag.sys_isEnterpriseVer.name());
        }
        if ((Boolean) (Boolean)SysFlag.sys_isGovVer.getFlag()) {
            return ok(SysFlag.sys_isGovVer.name());
        }
        if ((Boolean) (Boolean)SysFlag.sys_isA6Ver.getFlag()) {
            return ok(SysFlag.sys_isA6Ver.name());
        }
        return ok(null);
    }
    // Quick member search returning at most 16 entries, with no paging and no totle. count starts
    // at 0 and the loop breaks once it exceeds 15, that is, after the sixteenth entry. A blank
    // keyword gives ok(null).
    @POST
    @Path("searchMember")
    public Response searchMemberEntity(Map<String, Object> params) throws Exception {
        Long accountId = ParamUtil.getLong(params, "accountId");
        String keyWord = ParamUtil.getString(params, "keyword");
        if (Strings.isBlank(keyWord)) {
            return ok(null);
        }

        CmpOrgEntity entity = new CmpOrgEntity();
        //人员列表
        List<V3xOrgMember> members = getQueryOrgModel(decode(keyWord), accountId);
        entity.setET("Member");
        //key, accountId,value, addressBookSet
        Map<Long,AddressBookSet> addressbookMap = new HashMap<Long,AddressBookSet>();
        int count = 0;
        for (V3xOrgMember m : members) {
            if (count > 15) {
                break;
            }
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            // A null accountId makes this equals test fail for every member, so every name then
            // gets its account suffix.
            if (!m.getOrgAccountId().equals(accountId)) {
                V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            
            if (m.getIsInternal()) {
                if (null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L)) {
                    en.setP(getOrgManager().getPostById(m.getOrgPostId()).getName());
                }
            }
            else {
                en.setP(OrgHelper.getExtMemberPriPost(m));
            }
            AddressBookSet addressBookSet = getAddressBookSet(addressbookMap , m.getOrgAccountId());
            // 内部人员电话按照通讯录设置来展示
            if ( m.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet )) {
                en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            } else {
                en.setTnm(m.getTelNumber());
            }
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
            count++;
        }
        return ok(entity);
    }
}
