/*
 * Serves the address book to clients as JSON over JAX-RS under the "addressbook" path. It covers
 * account trees, department lists with visible-member counts, member lists, people cards, search,
 * teams, breadcrumbs, recent contacts and related people. Every request starts from the current
 * user in AppContext, reads the organisation through OrgManager and its helpers, and applies the
 * visibility checks of AddressBookManager and OuterWorkerAuthUtil. Most list endpoints fill an
 * AddressBookObject, record the full child count, page the children in memory with
 * DBAgent.memoryPaging, and hand the result map to WaterMarkUtil before serialising it. The two
 * alphabetical member listings can store built pages in AppContext caches keyed by account and are
 * rebuilt when the organisation's modified timestamp changes.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.apps.addressbook.webmodel.AddressBookMember;
import com.rentedex.apps.addressbook.webmodel.AddressBookObject;
import com.rentedex.apps.addressbook.webmodel.AddressBookPeopleCard;
import com.rentedex.apps.addressbook.webmodel.AddressBookTeam;
import com.rentedex.apps.addressbook.webmodel.AddressBookUnit;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.CompareSortEntity;
import com.rentedex.ctp.organization.bo.CompareUnitPath;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.OrgTypeIdBO;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.BusinessOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.OuterWorkerAuthUtil;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.rest.util.ChineseToPinYinUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.peoplerelate.domain.PeopleRelate;
import com.rentedex.v3x.peoplerelate.enums.RelationType;
import com.rentedex.v3x.peoplerelate.manager.PeopleRelateManager;
import com.rentedex.v3x.system.util.WaterMarkUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * List endpoints share one shape: children are gathered into an AddressBookObject, the total is
 * read before paging so it stays the full count, and the page is copied into a plain map. Internal
 * users and external users take different visibility paths throughout. A department whose external
 * type equals the ordinal of ExternalType.Interconnect4 is handled as a business department
 * through BusinessOrgManagerDirect rather than OrgManager.
 */
@Path("addressbook")
@Produces({MediaType.APPLICATION_JSON})
public class AddressbookResources extends BaseResource {

    private static Log log = LogFactory.getLog(AddressbookResources.class);
    // The manager references below are looked up from AppContext by bean name in the constructor
    // and are not injected. Each instance therefore resolves them once when it is created.
    private OrgManager orgManager;
    private AddressBookManager addressBookManager;
    private PortalApi portalApi;
    private PeopleRelateManager peopleRelateManager;
    private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
    private EnumManager enumManagerNew;
    private OrgManagerDirect orgManagerDirect;
    private BusinessOrgManagerDirect businessOrgManagerDirect;
    Map<Integer, LinkedList<Map<String, LinkedList<Map<String, Object>>>>> pageMemberMapCache = new LinkedHashMap<>();
    // Fixed bucket order for the letter-grouped listing in members(): A to Z, then "#" for names
    // whose first spell does not start with a Latin letter. Pages are filled by walking this
    // array, so the output follows this order whatever order getLetterMap inserted the groups in.
    private String[] letters =  {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};

    // Upper bound on how many recent contacts getRecentData returns. The loop stops once the list
    // reaches this size, even if the stored value holds more ids.
    private static final int orgRecentSavedLength = 30;
    // Type tags written into the T field of units and the type field of AddressBookObject. Clients
    // use them to tell accounts, business accounts, departments, business departments, members and
    // teams apart in mixed lists.
    private static final String ACCOUNT = "Account";
    private static final String BUSINESSACCOUNT = "BusinessAccount";
    private static final String DEPARTMENT = "Department";
    private static final String BUSINESSDEPARTMENT = "BusinessDepartment";
    private static final String MEMBER = "Member";
    private static final String TEAM = "Team";

    // Values accepted in the comma-separated "type" parameter of searchMember. "Name" matches on
    // name and pinyin, and "Telnum" matches on phone number. A blank parameter falls back to
    // "Name".
    private static final String SEARCHTYPE_NAME = "Name";
    private static final String SEARCHTYPE_TELNUM = "Telnum";

    // Each bean is fetched by its registered name and cast. A missing bean or a wrong type fails
    // construction here rather than at first use.
    public AddressbookResources() {
        this.orgManager = (OrgManager) AppContext.getBean("orgManager");
        this.addressBookManager = (AddressBookManager) AppContext.getBean("addressBookManager");
        this.portalApi = (PortalApi) AppContext.getBean("portalApi");
        this.peopleRelateManager = (PeopleRelateManager) AppContext.getBean("peopleRelateManager");
        this.addressBookCustomerFieldInfoManager = (AddressBookCustomerFieldInfoManager) AppContext.getBean("addressBookCustomerFieldInfoManager");
        this.enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
        this.orgManagerDirect = (OrgManagerDirect) AppContext.getBean("orgManagerDirect");
        this.businessOrgManagerDirect = (BusinessOrgManagerDirect) AppContext.getBean("businessOrgManagerDirect");
    }

    // Returns one accessible account as a unit carrying id, superior, account id, name, short
    // name, code and logo. The id is matched only against accounts the current user can access. If
    // none matches, an empty AddressBookUnit is serialised rather than an error.
    @GET
    @Path("accountInfo/{accId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAccountInfo(@PathParam("accId") String accId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :accountInfo ");
        // NumberUtils.toLong yields 0 for a blank or non-numeric id, so bad input simply matches
        // no account.
        Long accountId = NumberUtils.toLong(accId);

        List<V3xOrgAccount> orgAccounts = orgManager.accessableAccounts(AppContext.getCurrentUser().getId());
        AddressBookUnit account = new AddressBookUnit();

        // Linear scan of the accessible list, stopping at the first id match. The logo is fetched
        // only for the matched account.
        for(V3xOrgAccount a : orgAccounts){
            if(!a.getId().equals(accountId)){
                continue;
            }
            account.setT(ACCOUNT);
            account.setI(a.getId());
            account.setPId(a.getSuperior());
            account.setAId(a.getOrgAccountId());
            account.setN(a.getName());
            account.setSn(a.getShortName());
            account.setC(a.getCode());
            String logo = portalApi.getAccountLogo(a.getId());
            account.setL(logo);
            break;

        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :accountInfo " + time);
        return ok(JSONUtil.toJSONString(account));

    }

    // Lists the direct child accounts of supId among the accounts the user can access. Parentage
    // is worked out from account path strings, not from the superior field. Accounts whose parent
    // is not accessible are attached directly under a group parent, so nothing the user can see
    // drops out of the tree.
    @GET
    @Path("accounts/{supId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response accounts(@PathParam("supId") String supId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :accounts ");

        Map<String,V3xOrgAccount> path2AccountMap = new  HashMap<String,V3xOrgAccount>();

        // A blank id or "-1" means "start from the root account", so the root's id is substituted
        // before parsing.
        if(Strings.isBlank(supId) || "-1".equals(supId)) {
            V3xOrgAccount a = orgManager.getRootAccount();
            supId = a.getId().toString();
        }
        Long parentId = NumberUtils.toLong(supId);
        V3xOrgAccount parentAccount = orgManager.getAccountById(parentId);
        List<V3xOrgAccount> orgAccounts = orgManager.accessableAccounts(AppContext.getCurrentUser().getId());
        // Sorting first keeps the children in CompareSortEntity order, because they are added in
        // list order later on.
        Collections.sort(orgAccounts, CompareSortEntity.getInstance());

        // 遍历构建账户构造关系
        path2AccountMap.put(parentAccount.getPath(),parentAccount);
        // Path-to-account index. It contains the requested parent plus every accessible account,
        // and the parent lookups below use it.
        for (V3xOrgAccount a : orgAccounts) {
            path2AccountMap.put(a.getPath(),a);
        }

        //找出父路径不存在父账户的账户
        Set<Long> noParentAccountId = new HashSet<Long>();
        Map<Long,Long> accId2parentAcc = new HashMap<Long, Long>();

        // Group accounts skip the orphan test through the empty branch but still go on to the
        // path-based parent lookup. A non-group account whose parent path is not indexed is marked
        // as an orphan only when the requested parent is a group. In that case it is listed under
        // the parent directly.
        for(V3xOrgAccount a : orgAccounts){
            String parentPath = a.getParentPath();
            if(a.isGroup()){
            }else if(!path2AccountMap.containsKey(parentPath)&&parentAccount.isGroup()){
                noParentAccountId.add(a.getId());
                continue;
            }
            String path = a.getPath();
            // The parent path is the path with its last four characters removed. For example, a
            // path of twelve characters maps to its first eight, and that key is looked up in the
            // index. Paths of four characters or fewer have no parent entry.
            if(Strings.isNotBlank(path) && path.length() > 4){
                String parentpath = path.substring(0,path.length()-4);
                V3xOrgAccount t = path2AccountMap.get(parentpath);
                if(t != null){
                    accId2parentAcc.put(a.getId(), t.getId());
                }
            }
        }
        AddressBookObject obj = new AddressBookObject();
        obj.setId(parentId);
        obj.setName(parentAccount.getName());
        obj.setType(ACCOUNT);

        for(V3xOrgAccount a : orgAccounts){
            // Accounts with no resolved parent get -1, so they match parentId only through the
            // orphan set.
            Long pId = accId2parentAcc.get(a.getId())==null?-1L:accId2parentAcc.get(a.getId());
            // An account becomes a child when its resolved parent is the requested one, or when it
            // was marked as an orphan under a group parent. Each child's pId is set to parentId in
            // both cases.
            if(pId.equals(parentId)||noParentAccountId.contains(a.getId())){
                AddressBookUnit account = new AddressBookUnit();
                account.setT(ACCOUNT);
                account.setI(a.getId());
                account.setPId(parentId);
                account.setAId(a.getOrgAccountId());
                account.setN(a.getName());
                account.setSn(a.getShortName());
                account.setPh(a.getPath());
                account.setPph(a.getParentPath());
                account.setL(portalApi.getAccountLogo(a.getId()));
                account.setNm(0);
                obj.addChild(account);
            }
        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :accounts " + time);
        return ok(JSONUtil.toJSONString(obj));

    }

    // Returns every accessible non-group account as a flat, paged child list of the requested
    // parent. It ignores the path hierarchy that accounts() uses, so every such account reports
    // the requested id as its parent.
    @GET
    @Path("childAccounts/{supId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response childAccounts(@PathParam("supId") String supId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :childAccounts ");

        if(Strings.isBlank(supId) || "-1".equals(supId)) {
            V3xOrgAccount a = orgManager.getRootAccount();
            supId = a.getId().toString();
        }
        Long parentId = NumberUtils.toLong(supId);
        V3xOrgAccount parentAccount = orgManager.getAccountById(parentId);
        List<V3xOrgAccount> orgAccounts = orgManager.accessableAccounts(AppContext.getCurrentUser().getId());
        Collections.sort(orgAccounts, CompareSortEntity.getInstance());

        AddressBookObject obj = new AddressBookObject();
        obj.setId(parentId);
        obj.setName(parentAccount.getName());
        obj.setType(ACCOUNT);

        for(V3xOrgAccount a : orgAccounts){
            if(a.isGroup()){
                continue;
            }
            AddressBookUnit account = new AddressBookUnit();
            account.setT(ACCOUNT);
            account.setI(a.getId());
            account.setPId(parentId);
            account.setAId(a.getOrgAccountId());
            account.setN(a.getName());
            account.setSn(a.getShortName());
            account.setPh(a.getPath());
            account.setPph(a.getParentPath());
            String logoUrl = portalApi.getAccountLogo(a.getId());
            // The logo is set only when the portal returns a non-empty string, so accounts without
            // a logo have no L value.
            if (!"".equals(logoUrl) && null != logoUrl){
                account.setL(logoUrl);
            }
            account.setNm(0);
            obj.addChild(account);
        }
        // The total is taken before memoryPaging replaces the children with one page. Clients
        // therefore get the full count alongside a partial list. It stays 0 when no child was
        // added.
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",obj.getId());
        map.put("name",obj.getName());
        map.put("type",obj.getType());
        map.put("total",obj.getTotal());
        map.put("children",obj.getChildren());
        // The response map is handed to WaterMarkUtil before serialisation, so any entries it adds
        // reach the JSON as well.
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :childAccounts " + time);
        return ok(JSONUtil.toJSONString(map));

    }

    // Returns the account the user is logged into, as a map with short keys t, i, aId, n and sn.
    // The account id is used for both i and aId because the login account is itself the unit.
    @GET
    @Path("currentAccount")
    @Produces(MediaType.APPLICATION_JSON)
    public Response currentAccount() throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :currentAccount ");
        Long accountId = AppContext.getCurrentUser().getLoginAccount();
        V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
        AddressBookUnit account = new AddressBookUnit();
        account.setT(ACCOUNT);
        account.setI(v3xOrgAccount.getId());
        account.setAId(v3xOrgAccount.getId());
        account.setN(v3xOrgAccount.getName());
        account.setSn(v3xOrgAccount.getShortName());
        // The unit is copied into a map because the watermark helper works on a map, not on the
        // unit object.
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("t",account.getT());
        map.put("i",account.getI());
        map.put("aId",account.getAId());
        map.put("n",account.getN());
        map.put("sn",account.getSn());
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :currentAccount " + time);
        return ok(JSONUtil.toJSONString(map));

    }

    // Returns the user's department with a member count. The count is the members the user may see
    // under it plus external members in the user's work scope whose departments lie within its
    // path subtree.
    @GET
    @Path("currentDepartment")
    @Produces(MediaType.APPLICATION_JSON)
    public Response currentDepartment() throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :currentDepartment ");
        User currentUser = AppContext.getCurrentUser();
        Long orgAccountId = currentUser.getAccountId();
        Long loginAccount = currentUser.getLoginAccount();

        V3xOrgDepartment v3xOrgDepartment = orgManager.getDepartmentById(currentUser.getDepartmentId());

        // When logged into another account than their own, the user's department in that account
        // comes from the concurrent-post map. The first key the map's iterator yields is taken,
        // and the own department is kept if that map is empty or null.
        if(!loginAccount.equals(orgAccountId)) {
            Map<Long, List<MemberPost>> conCurrentMap = orgManager.getConcurentPostsByMemberId(loginAccount, currentUser.getId());
            if(conCurrentMap != null && conCurrentMap.size() > 0) {
                Long deptId = conCurrentMap.keySet().iterator().next();
                v3xOrgDepartment = orgManager.getDepartmentById(deptId);
            }
        }

        // Groups the user's external work-scope members by department. outDepts keeps each valid
        // department once and map keeps the number of members per department id. Invalid or
        // missing departments are skipped, and because they are never recorded, each later member
        // in them triggers the lookup again.
        List<V3xOrgDepartment> outDepts = new UniqueList<V3xOrgDepartment>();
        List<Long> deptIds = new UniqueList<Long>();
        Map<Long,Integer> map = new HashMap<Long, Integer>();;
        List<V3xOrgMember> members = orgManager.getMemberWorkScopeForExternal(AppContext.currentUserId(),false);
        for(V3xOrgMember member : members) {
            Long deptId = member.getOrgDepartmentId();
            if(deptIds.contains(deptId)){
                int count = map.get(deptId);
                map.put(deptId,count+1);
            }else {
                V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
                if(dept==null || !dept.isValid()){
                    continue;
                }
                deptIds.add(deptId);
                outDepts.add(dept);
                map.put(deptId,1);
            }
        }
        // false is passed so that, per getCanSeeMembersByDeptId, members of the whole subtree are
        // counted rather than only direct members.
        List<V3xOrgMember> allmembers = getCanSeeMembersByDeptId(v3xOrgDepartment, false);

        AddressBookUnit departMent = new AddressBookUnit();
        departMent.setT(DEPARTMENT);
        departMent.setI(v3xOrgDepartment.getId());
        departMent.setAId(v3xOrgDepartment.getOrgAccountId());
        departMent.setN(v3xOrgDepartment.getName());
        departMent.setSn(v3xOrgDepartment.getShortName());
        departMent.setPId(v3xOrgDepartment.getSuperior());
        departMent.setIn(v3xOrgDepartment.getIsInternal());
        // Path prefix means "same department or a descendant". With 2 external members in one
        // sub-department and 1 in another, both inside this subtree, outCount becomes 3 and Nm
        // becomes the visible count plus 3.
        int outCount = 0;
        for(V3xOrgDepartment oDept:outDepts){
            if(oDept.getPath().startsWith(v3xOrgDepartment.getPath())){
                outCount += map.get(oDept.getId());
            }
        }
        departMent.setNm(allmembers.size()+outCount);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :currentDepartment " + time);
        return ok(JSONUtil.toJSONString(departMent));
    }

    // Shortcut that renders the people card of the logged-in user through getPeopleCardInfo.
    @GET
    @Path("currentUser")
    @Produces(MediaType.APPLICATION_JSON)
    public Response currentUser() throws Exception{
        User user = AppContext.getCurrentUser();
        return getPeopleCardInfo(user.getId().toString());
    }

    // Lists the top-level departments of an account with visible-member counts, then pages them
    // and adds the account logo. Accounts outside getAccessAccountsIds, which never contains group
    // accounts, get ok(null). A non-numeric id makes Long.valueOf throw before any work is done.
    // Internal and external users are served by separate branches.
    @GET
    @Path("firstDepts/{accId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubDeptOfAccount(@PathParam("accId") String accId) throws Exception {
        Set<Long> ids = getAccessAccountsIds(AppContext.getCurrentUser().getId());
        if(!ids.contains(Long.valueOf(accId))){
            return ok(null);
        }
        Date start = new Date();
        log.info("开始调用接口 :firstDepts ");
        Long accountId = NumberUtils.toLong(accId);
        boolean existLogo = false;
        V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(ACCOUNT);
        obj.setId(accountId);
        if(null != v3xOrgAccount){
            obj.setName(v3xOrgAccount.getName());

            // Internal users see the account's child departments. Internal ones come first with
            // full counts. External departments follow, but only when the user's external work
            // scope has members in them.
            if (AppContext.getCurrentUser().isInternal()) {
                List<V3xOrgDepartment> childrenDepts = orgManager.getChildDeptsByAccountId(accountId, true);
                Collections.sort(childrenDepts, CompareSortEntity.getInstance());
                List<V3xOrgDepartment> outDepts = new UniqueList<V3xOrgDepartment>();
                List<Long> deptIds = new UniqueList<Long>();
                Map<Long,Integer> map = new HashMap<Long, Integer>();;
                List<V3xOrgMember> members = orgManager.getMemberWorkScopeForExternal(AppContext.currentUserId(),false);
                // Same grouping of external work-scope members per department as in
                // currentDepartment. It yields outDepts and the per-department counts used for the
                // subtree sums below.
                for(V3xOrgMember member : members) {
                    Long deptId = member.getOrgDepartmentId();
                    if(deptIds.contains(deptId)){
                        int count = map.get(deptId);
                        map.put(deptId,count+1);
                    }else {
                        V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
                        if(dept==null || !dept.isValid()){
                            continue;
                        }
                        deptIds.add(deptId);
                        outDepts.add(dept);
                        map.put(deptId,1);
                    }
                }
                List<AddressBookUnit> outDeptList = new UniqueList<AddressBookUnit>();

                for (V3xOrgDepartment cDept : childrenDepts) {
                    List<V3xOrgMember> allmembers = getCanSeeMembersByDeptId(cDept,false);

                    AddressBookUnit departMent = new AddressBookUnit();
                    departMent.setT(DEPARTMENT);
                    departMent.setI(cDept.getId());
                    departMent.setAId(cDept.getOrgAccountId());
                    departMent.setN(cDept.getName());
                    departMent.setSn(cDept.getShortName());
                    departMent.setPId(cDept.getSuperior());
                    // The external count for a department sums the work-scope members of every
                    // outDept whose path starts with this department's path, which covers the
                    // department and its descendants.
                    int outCount = 0;
                    for(V3xOrgDepartment oDept:outDepts){
                        if(oDept.getPath().startsWith(cDept.getPath())){
                            outCount += map.get(oDept.getId());
                        }
                    }
                    // An internal department is always listed, with visible members plus external
                    // count. An external department is listed only if it holds work-scope members
                    // itself and its subtree count is above zero. Such an entry gets the "(编外)"
                    // prefix and only the external count.
                    if(cDept.getIsInternal()){
                        departMent.setNm(allmembers.size()+outCount);
                        obj.addChild(departMent);
                    }else{
                        if(outDepts.contains(cDept)&& outCount > 0 ){
                            departMent.setN("(编外)"+cDept.getName());
                            departMent.setIn(cDept.getIsInternal());
                            departMent.setNm(outCount);
                            outDeptList.add(departMent);
                        }
                    }
                }
                // External departments are appended after all internal ones, so the paged order is
                // internal first.
                obj.addAllChild(outDeptList);
            }else{
                // External users see only the departments OuterWorkerAuthUtil grants them. For
                // each granted internal department, a set of ids is built from the department, its
                // children from both getChildDepartments overloads, and the external children of
                // each of those children.
                List<V3xOrgDepartment> depts = OuterWorkerAuthUtil.getCanAccessDep(AppContext.getCurrentUser().getId(),AppContext.getCurrentUser().getDepartmentId(),AppContext.getCurrentUser().getLoginAccount(),orgManager);
                Map<Long, Set<Long>> canSeeDepMap = new HashMap<Long, Set<Long>>();
                for(V3xOrgDepartment dep : depts){
                    Set<Long> deptIds = new HashSet<Long>();
                    if(!dep.getIsInternal()){
                        continue;
                    }
                    deptIds.add(dep.getId());
                    List<V3xOrgDepartment> deps = orgManager.getChildDepartments(dep.getId(),false);
                    deps.addAll(orgManager.getChildDepartments(dep.getId(),false,false));
                    for(V3xOrgDepartment d:deps){
                        deptIds.add(d.getId());
                        List<V3xOrgDepartment> externalDept = orgManager.getChildDepartments(d.getId(),false,false);
                        for(V3xOrgDepartment ed:externalDept){
                            deptIds.add(ed.getId());
                        }
                    }
                    canSeeDepMap.put(dep.getId(), deptIds);
                }
                // Counts, per granted department, how many accessible members fall inside it. For
                // an internal department with an id set, a member counts if their primary
                // department is in the set. Otherwise a second post in the set counts when the
                // member belongs to the same account, and a concurrent post counts when they do
                // not. The break keeps each member to one count. External departments count only
                // members whose primary department is that department.
                Map<Long,Integer> map = new HashMap<Long, Integer>();
                List<V3xOrgMember> memberList = OuterWorkerAuthUtil.getCanAccessMembers(AppContext.getCurrentUser().getId(),AppContext.getCurrentUser().getDepartmentId(),AppContext.getCurrentUser().getLoginAccount(),orgManager);
                for(V3xOrgDepartment oDept:depts){
                    int count = 0;
                    Set<Long> canSeeDep = canSeeDepMap.get(oDept.getId());
                    for(V3xOrgMember m:memberList){
                        if(oDept.getIsInternal() && canSeeDep!=null) {
                            if (canSeeDep.contains(m.getOrgDepartmentId())) {
                                count++;
                            } else if(oDept.getOrgAccountId().equals(m.getOrgAccountId())){
                                List<MemberPost> secondPostList = m.getSecond_post();
                                for(MemberPost mp:secondPostList){
                                    Long secDeptId = mp.getDepId();
                                    // A post department of -1 stands for "no department" and is
                                    // never matched against the set.
                                    if(secDeptId != -1L&&canSeeDep.contains(secDeptId)){
                                        count ++;
                                        break;
                                    }
                                }
                            } else{
                                List<MemberPost> concurrentPostList = m.getConcurrent_post();
                                for(MemberPost mp:concurrentPostList){
                                    Long conDeptId = mp.getDepId();
                                    if(conDeptId != -1L&&canSeeDep.contains(conDeptId)){
                                        count ++;
                                        break;
                                    }
                                }
                            }
                        }else {
                            if(m.getOrgDepartmentId().equals(oDept.getId())){
                                count++;
                            }
                        }
                    }
                    map.put(oDept.getId(),count);
                }

                // Only roots of the granted set are listed: departments whose superior unit is not
                // itself granted, or whose superior is the requested account. A granted child of a
                // granted department is therefore reached by drilling down. The contains test
                // relies on the superior unit comparing equal to a granted department object.
                List<AddressBookUnit> innerDepts = new UniqueList<AddressBookUnit>();
                List<AddressBookUnit> outerDepts = new UniqueList<AddressBookUnit>();
                for(V3xOrgDepartment oDept:depts){
                    V3xOrgUnit superUnit = orgManager.getUnitById(oDept.getSuperior());
                    if(!depts.contains(superUnit)||oDept.getSuperior().equals(Long.valueOf(accId))){
                        AddressBookUnit departMent = new AddressBookUnit();
                        departMent.setT(DEPARTMENT);
                        departMent.setI(oDept.getId());
                        departMent.setAId(oDept.getOrgAccountId());
                        departMent.setN((oDept.getIsInternal()?"":"(编外)")+oDept.getName());
                        departMent.setSn(oDept.getShortName());
                        departMent.setPId(oDept.getSuperior());
                        departMent.setIn(oDept.getIsInternal());
                        departMent.setNm(map.get(oDept.getId()));
                        if(oDept.getIsInternal()) {
                            innerDepts.add(departMent);
                        }else{
                            outerDepts.add(departMent);
                        }
                    }
                }
                // Internal entries come before external ones, matching the order of the
                // internal-user branch.
                obj.addAllChild(innerDepts);
                obj.addAllChild(outerDepts);
            }
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",obj.getId());
        map.put("name",obj.getName());
        map.put("type",obj.getType());
        map.put("total",obj.getTotal());
        map.put("children",obj.getChildren());
        // existLogo tells the client whether logoUrl is present, since the key is omitted when the
        // portal returns null or "".
        String logoUrl = portalApi.getAccountLogo(accountId);
        if (!"".equals(logoUrl) && null != logoUrl){
            map.put("logoUrl", logoUrl);
            existLogo = true;
        }
        map.put("existLogo",existLogo);
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :firstDepts " + time);
        return ok(JSONUtil.toJSONString(map));
    }

    // Lists the business organisations the user can reach from an account as id and name pairs.
    // The group id is added to the accessible set here, so the group itself is also a valid entry
    // point. Any other id outside the set gets ok(null).
    @GET
    @Path("business/{accId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getBusiness(@PathParam("accId") String accId) throws Exception {
        Long currentMemberId = AppContext.getCurrentUser().getId();
        Set<Long> ids = getAccessAccountsIds(currentMemberId);
        ids.add(OrgConstants.GROUPID);
        if(!ids.contains(Long.valueOf(accId))){
            return ok(null);
        }
        Long accountId = NumberUtils.toLong(accId);
        // The list is passed to ok directly rather than pre-serialised like the other endpoints,
        // so its JSON form is left to ok.
        List<V3xOrgAccount> businessList = businessOrgManagerDirect.getAccessBusiness(currentMemberId, accountId);
        List<Map<String,String>> result = new UniqueList<Map<String, String>>();
        for(V3xOrgAccount b: businessList){
            Map<String,String> map = new HashMap<String, String>();
            map.put("id",b.getId().toString());
            map.put("name",b.getName());
            result.add(map);
        }
        return ok(result);


    }

    // Lists the first-level departments of a business organisation. Each count is the number of
    // department members, as returned by getMembersByDepartment, that are also in the user's
    // accessible business-member set. The id is not checked against the accessible organisations
    // here.
    @GET
    @Path("firstBusinessDepts/{businessId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubDeptOfBusinessId(@PathParam("businessId") String businessId) throws Exception{
        Long currentMemberId = AppContext.getCurrentUser().getId();
        Date start = new Date();
        Long accountId = NumberUtils.toLong(businessId);
        V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(BUSINESSACCOUNT);
        obj.setId(accountId);
        if(null != v3xOrgAccount){
            obj.setName(v3xOrgAccount.getName());
            List<V3xOrgDepartment> childrenDepts = orgManager.getChildDepartments(accountId, true);
            Collections.sort(childrenDepts, CompareSortEntity.getInstance());
            // Fetched once and reused for every department, because the accessible set depends
            // only on the user and the organisation.
            Set<Long> accessMemberIds = businessOrgManagerDirect.getAccessBusinessMember(currentMemberId, accountId);

            for (V3xOrgDepartment cDept : childrenDepts) {
                AddressBookUnit departMent = new AddressBookUnit();
                departMent.setT(BUSINESSDEPARTMENT);
                departMent.setI(cDept.getId());
                departMent.setAId(cDept.getOrgAccountId());
                departMent.setN(cDept.getName());
                departMent.setSn(cDept.getShortName());
                departMent.setPId(cDept.getSuperior());
                // Only members in the accessible set are counted. A department with members but
                // none accessible shows 0 and is still listed.
                int count = 0;
                List<V3xOrgMember> allMembers = businessOrgManagerDirect.getMembersByDepartment(cDept.getId(),false);
                for(V3xOrgMember m : allMembers){
                    if(!accessMemberIds.contains(m.getId())) continue;
                    count++;
                }
                departMent.setNm(count);
                obj.addChild(departMent);
            }
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",obj.getId());
        map.put("name",obj.getName());
        map.put("type",obj.getType());
        map.put("total",obj.getTotal());
        map.put("children",obj.getChildren());
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        return ok(JSONUtil.toJSONString(map));
    }

    // Lists every department of an account, not just the first level, each with its path. No
    // member counts are set. Internal departments come first and external ones follow with the
    // "(编外)" prefix. The logo handling and paging match getSubDeptOfAccount, but there is no
    // access check on the id here.
    @GET
    @Path("allDepts/{accId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllSubDeptOfAccount(@PathParam("accId") String accId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :allDepts ");
        Long accountId = NumberUtils.toLong(accId);
        boolean existLogo = false;
        V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(ACCOUNT);
        obj.setId(accountId);
        if(null != v3xOrgAccount) {
            obj.setName(v3xOrgAccount.getName());

            List<V3xOrgDepartment> childrenDepts = orgManager.getChildDeptsByAccountId(accountId, false);
            Collections.sort(childrenDepts, CompareSortEntity.getInstance());
            List<V3xOrgDepartment> outDepts = new UniqueList<V3xOrgDepartment>();
            List<Long> deptIds = new UniqueList<Long>();
            Map<Long, Integer> map = new HashMap<Long, Integer>();
            ;
            List<V3xOrgMember> members = orgManager.getMemberWorkScopeForExternal(AppContext.currentUserId(), false);
            for (V3xOrgMember member : members) {
                Long deptId = member.getOrgDepartmentId();
                if (deptIds.contains(deptId)) {
                    int count = map.get(deptId);
                    map.put(deptId, count + 1);
                } else {
                    V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
                    if (dept == null || !dept.isValid()) {
                        continue;
                    }
                    deptIds.add(deptId);
                    outDepts.add(dept);
                    map.put(deptId, 1);
                }
            }
            List<AddressBookUnit> outDeptList = new UniqueList<AddressBookUnit>();

            for (V3xOrgDepartment cDept : childrenDepts) {
                AddressBookUnit departMent = new AddressBookUnit();
                departMent.setT(DEPARTMENT);
                departMent.setI(cDept.getId());
                departMent.setAId(cDept.getOrgAccountId());
                departMent.setN(cDept.getName());
                departMent.setSn(cDept.getShortName());
                departMent.setPId(cDept.getSuperior());
                departMent.setPh(cDept.getPath());
                // The In flag is set only on external entries. Internal entries leave it at the
                // unit's default.
                if (cDept.getIsInternal()) {
                    obj.addChild(departMent);
                } else {
                    departMent.setN("(编外)" + cDept.getName());
                    departMent.setIn(cDept.getIsInternal());
                    outDeptList.add(departMent);
                }
            }

            obj.addAllChild(outDeptList);
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",obj.getId());
        map.put("name",obj.getName());
        map.put("type",obj.getType());
        map.put("total",obj.getTotal());
        map.put("children",obj.getChildren());
        String logoUrl = portalApi.getAccountLogo(accountId);
        if (!"".equals(logoUrl) && null != logoUrl){
            map.put("logoUrl", logoUrl);
            existLogo = true;
        }
        map.put("existLogo",existLogo);
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :allDepts " + time);
        return ok(JSONUtil.toJSONString(map));
    }

    // Pages the child list built by getSubDeptOfDept. Unlike most list endpoints, it serialises
    // the AddressBookObject itself rather than a watermarked map.
    @GET
    @Path("subDepts/{pId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response subDepts(@PathParam("pId") String pId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :subDepts ");
        Long parentId = NumberUtils.toLong(pId);
        AddressBookObject obj = getSubDeptOfDept(parentId);
        if(obj.getChildren() != null){
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :subDepts " + time);
        return ok(JSONUtil.toJSONString(obj));
    }

    // Builds the child departments of one department with member counts, shared by subDepts and
    // getSubDeptInfo. It takes the business path for business departments, and otherwise one of
    // two visibility paths depending on whether the user is internal. An unknown id gives an
    // object with only its id set.
    private AddressBookObject getSubDeptOfDept(Long parentId) throws Exception{
        Long currentMemberId = AppContext.getCurrentUser().getId();
        V3xOrgDepartment v3xOrgDepartment = orgManager.getDepartmentById(parentId);
        AddressBookObject obj = new AddressBookObject();
        obj.setId(parentId);
        if(null != v3xOrgDepartment) {
            obj.setType(DEPARTMENT);
            obj.setName(v3xOrgDepartment.getName());
            // Business departments use BusinessOrgManagerDirect for members. Each child's count is
            // its members that fall in the accessible business-member set of the department's
            // organisation.
            if(v3xOrgDepartment.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect4.ordinal()){
                obj.setType(BUSINESSDEPARTMENT);
                Set<Long> accessMemberIds = businessOrgManagerDirect.getAccessBusinessMember(currentMemberId, v3xOrgDepartment.getOrgAccountId());

                List<V3xOrgDepartment> childrenDepts = orgManager.getChildDepartments(parentId,true);
                for (V3xOrgDepartment cDept : childrenDepts) {

                    AddressBookUnit departMent = new AddressBookUnit();
                    departMent.setT(BUSINESSDEPARTMENT);
                    departMent.setI(cDept.getId());
                    departMent.setAId(cDept.getOrgAccountId());
                    departMent.setN(cDept.getName());
                    departMent.setSn(cDept.getShortName());
                    departMent.setPId(cDept.getSuperior());
                    departMent.setIn(cDept.getIsInternal());
                    int count = 0;
                    List<V3xOrgMember> allMembers = businessOrgManagerDirect.getMembersByDepartment(cDept.getId(),false);
                    for(V3xOrgMember m : allMembers){
                        if(!accessMemberIds.contains(m.getId())) continue;
                        count++;
                    }
                    departMent.setNm(count);
                    obj.addChild(departMent);
                }

            }else{
                // Internal users get every child department, counted as visible subtree members
                // plus external work-scope members in the subtree. External departments directly
                // under this department are then appended with the "(编外)" prefix and their own
                // work-scope count.
                if (AppContext.getCurrentUser().isInternal()) {
                    List<V3xOrgDepartment> outDepts = new UniqueList<V3xOrgDepartment>();
                    List<Long> deptIds = new UniqueList<Long>();
                    Map<Long,Integer> map = new HashMap<Long, Integer>();;
                    List<V3xOrgMember> members = orgManager.getMemberWorkScopeForExternal(AppContext.currentUserId(),false);
                    for(V3xOrgMember member : members) {
                        Long deptId = member.getOrgDepartmentId();
                        if(deptIds.contains(deptId)){
                            int count = map.get(deptId);
                            map.put(deptId,count+1);
                        }else {
                            V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
                            if(dept==null || !dept.isValid()){
                                continue;
                            }
                            deptIds.add(deptId);
                            outDepts.add(dept);
                            map.put(deptId,1);
                        }
                    }
                    // Sorting outDepts makes the appended external departments come out in
                    // CompareSortEntity order.
                    Collections.sort(outDepts,CompareSortEntity.getInstance());
                    List<V3xOrgDepartment> childrenDepts = orgManager.getChildDepartments(parentId,true,true);
                    /* 获取当前部门下有权限的人员列表 */
                    for (V3xOrgDepartment cDept : childrenDepts) {
                        List<V3xOrgMember> allmembers = getCanSeeMembersByDeptId(cDept, false);
                        AddressBookUnit departMent = new AddressBookUnit();
                        departMent.setT(DEPARTMENT);
                        departMent.setI(cDept.getId());
                        departMent.setAId(cDept.getOrgAccountId());
                        departMent.setN(cDept.getName());
                        departMent.setSn(cDept.getShortName());
                        departMent.setPId(cDept.getSuperior());
                        departMent.setIn(cDept.getIsInternal());
                        int outCount = 0;
                        for (V3xOrgDepartment oDept : outDepts) {
                            if (oDept.getPath().startsWith(cDept.getPath())) {
                                outCount += map.get(oDept.getId());
                            }
                        }
                        departMent.setNm(allmembers.size() + outCount);
                        obj.addChild(departMent);

                    }
                    // Only external departments whose direct superior is this department are
                    // appended. Deeper ones contribute only to their ancestors' counts.
                    for(V3xOrgDepartment oDept:outDepts){
                        if(!oDept.getSuperior().equals(parentId)){
                            continue;
                        }
                        AddressBookUnit departMent = new AddressBookUnit();
                        departMent.setT(DEPARTMENT);
                        departMent.setI(oDept.getId());
                        departMent.setAId(oDept.getOrgAccountId());
                        departMent.setN("(编外)" + oDept.getName());
                        departMent.setSn(oDept.getShortName());
                        departMent.setPId(oDept.getSuperior());
                        departMent.setNm(map.get(oDept.getId()));
                        departMent.setIn(oDept.getIsInternal());
                        obj.addChild(departMent);

                    }
                } else {
                    // External users see only granted departments directly under parentId. The
                    // id-set building and member counting follow the rules in getSubDeptOfAccount,
                    // applied to this filtered list.
                    List<V3xOrgDepartment> depts0 = OuterWorkerAuthUtil.getCanAccessDep(AppContext.getCurrentUser().getId(), AppContext.getCurrentUser().getDepartmentId(), AppContext.getCurrentUser().getLoginAccount(), orgManager);
                    Map<Long, Set<Long>> canSeeDepMap = new HashMap<Long, Set<Long>>();
                    List<V3xOrgDepartment> depts = new UniqueList<V3xOrgDepartment>();
                    for (V3xOrgDepartment dep : depts0) {
                        Set<Long> deptIds = new HashSet<Long>();
                        if (!dep.getSuperior().equals(parentId)) {
                            continue;
                        } else {
                            depts.add(dep);
                        }
                        // External departments are kept in depts for listing but get no id set.
                        // Their count falls back to primary-department matches only.
                        if (!dep.getIsInternal()) {
                            continue;
                        }
                        deptIds.add(dep.getId());
                        List<V3xOrgDepartment> deps = orgManager.getChildDepartments(dep.getId(), false);
                        deps.addAll(orgManager.getChildDepartments(dep.getId(), false, false));
                        for (V3xOrgDepartment d : deps) {
                            deptIds.add(d.getId());
                            List<V3xOrgDepartment> externalDept = orgManager.getChildDepartments(d.getId(), false, false);
                            for (V3xOrgDepartment ed : externalDept) {
                                deptIds.add(ed.getId());
                            }
                        }
                        canSeeDepMap.put(dep.getId(), deptIds);
                    }
                    Map<Long, Integer> map = new HashMap<Long, Integer>();
                    List<V3xOrgMember> memberList = OuterWorkerAuthUtil.getCanAccessMembers(AppContext.getCurrentUser().getId(), AppContext.getCurrentUser().getDepartmentId(), AppContext.getCurrentUser().getLoginAccount(), orgManager);
                    for (V3xOrgDepartment oDept : depts) {
                        Set<Long> canSeeDep = canSeeDepMap.get(oDept.getId());
                        int count = 0;
                        for (V3xOrgMember m : memberList) {
                            if (oDept.getIsInternal() && canSeeDep != null) {
                                if (canSeeDep.contains(m.getOrgDepartmentId())) {
                                    count++;
                                } else if (oDept.getOrgAccountId().equals(m.getOrgAccountId())) {
                                    List<MemberPost> secondPostList = m.getSecond_post();
                                    for (MemberPost mp : secondPostList) {
                                        Long secDeptId = mp.getDepId();
                                        if (secDeptId != -1 && canSeeDep.contains(secDeptId)) {
                                            count++;
                                            break;
                                        }
                                    }
                                } else {
                                    List<MemberPost> concurrentPostList = m.getConcurrent_post();
                                    for (MemberPost mp : concurrentPostList) {
                                        Long conDeptId = mp.getDepId();
                                        if (conDeptId != -1 && canSeeDep.contains(conDeptId)) {
                                            count++;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if (m.getOrgDepartmentId().equals(oDept.getId())) {
                                    count++;
                                }
                            }
                        }
                        map.put(oDept.getId(), count);
                    }

                    List<AddressBookUnit> innerUnit = new ArrayList<AddressBookUnit>();
                    List<AddressBookUnit> outUnit = new ArrayList<AddressBookUnit>();
                    // Internal entries go first and external ones follow, each with the prefix and
                    // In flag derived from getIsInternal.
                    for (V3xOrgDepartment oDept : depts) {
                        if(!oDept.getSuperior().equals(parentId)){
                            continue;
                        }
                        AddressBookUnit departMent = new AddressBookUnit();
                        departMent.setT(DEPARTMENT);
                        departMent.setI(oDept.getId());
                        departMent.setAId(oDept.getOrgAccountId());
                        departMent.setN((oDept.getIsInternal() ? "" : "(编外)") + oDept.getName());
                        departMent.setSn(oDept.getShortName());
                        departMent.setPId(oDept.getSuperior());
                        departMent.setNm(map.get(oDept.getId()));
                        departMent.setIn(oDept.getIsInternal());
                        if (oDept.getIsInternal()) {
                            innerUnit.add(departMent);
                        } else {
                            outUnit.add(departMent);
                        }
                    }
                    obj.addAllChild(innerUnit);
                    obj.addAllChild(outUnit);
                }
            }
        }
        return obj;
    }

    // Pages the members of one department from getMembersOfDept and returns the AddressBookObject
    // as JSON.
    @GET
    @Path("deptMembers/{dId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDeptMembers(@PathParam("dId") String dId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :deptMembers ");
        Long deptId = NumberUtils.toLong(dId);
        AddressBookObject obj = getMembersOfDept(deptId);
        if(obj.getChildren() != null){
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :deptMembers " + time);
        return ok(JSONUtil.toJSONString(obj));
    }


    // Business departments list accessible business members with their primary post, level and
    // department. Other departments list only direct members the user may see, shaped by
    // translateV3xOrgMemberToWebV3xOrgMember. An unknown department yields an object with only the
    // id.
    private AddressBookObject getMembersOfDept(Long deptId) throws Exception{
        Long currentMemberId = AppContext.getCurrentUser().getId();
        V3xOrgDepartment v3xOrgDepartment = orgManager.getDepartmentById(deptId);
        AddressBookObject obj = new AddressBookObject();
        obj.setId(deptId);
        if(null != v3xOrgDepartment) {
            obj.setType(DEPARTMENT);
            if(v3xOrgDepartment.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect4.ordinal()){
                obj.setType(BUSINESSDEPARTMENT);
                Set<Long> accessMemberIds = businessOrgManagerDirect.getAccessBusinessMember(currentMemberId, v3xOrgDepartment.getOrgAccountId());

                List<V3xOrgMember> members = businessOrgManagerDirect.getMembersByDepartment(deptId,true);
                for (V3xOrgMember v3xOrgMember : members) {
                    // Members outside the accessible business set are skipped silently, so the
                    // list can be shorter than the department.
                    if(!accessMemberIds.contains(v3xOrgMember.getId())) continue;
                    AddressBookMember addressBookMember = setMemberPLD(v3xOrgMember, v3xOrgMember.getOrgPostId(), v3xOrgMember.getOrgLevelId(), v3xOrgMember.getOrgDepartmentId());
                    obj.addChild(addressBookMember);
                }

            }else {
                // true limits the list to members of this department only, as opposed to the
                // subtree used for counts.
                List<V3xOrgMember> allmembers = getCanSeeMembersByDeptId(v3xOrgDepartment, true);
                for (V3xOrgMember v3xOrgMember : allmembers) {
                    // Passing this department's account and id lets members who are here through a
                    // second or concurrent post show that post rather than their primary one.
                    AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(v3xOrgMember, v3xOrgDepartment.getOrgAccountId(), deptId);
                    obj.addChild(addressBookMember);
                }
            }
        }
        return obj;
    }

    // Merges sub-departments and members of one department into a single paged list. The firstshow
    // query parameter, which defaults to "department", puts sub-departments first. The value
    // "member" puts members first. Paging runs after the merge, so one page can hold both kinds,
    // and total counts both.
    @GET
    @Path("subDeptInfo/{dId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubDeptInfo(@PathParam("dId") String dId, @DefaultValue("department") @QueryParam("firstshow") String  firstshow) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :subDeptInfo ");
        Long deptId = NumberUtils.toLong(dId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(DEPARTMENT);
        obj.setId(deptId);
        AddressBookObject obj1 = getSubDeptOfDept(deptId);
        AddressBookObject obj2 = getMembersOfDept(deptId);
        if("member".equals(firstshow)){
            obj.addAllChild(obj2.getChildren());
            obj.addAllChild(obj1.getChildren());
        }else {
            obj.addAllChild(obj1.getChildren());
            obj.addAllChild(obj2.getChildren());
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",obj.getId());
        map.put("name",obj.getName());
        map.put("type",obj.getType());
        map.put("total",obj.getTotal());
        map.put("children",obj.getChildren());
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :subDeptInfo " + time);
        return ok(JSONUtil.toJSONString(map));
    }

    // Renders a member's people card as a map of short keys. Members whose external type equals
    // the ordinal of ExternalType.Inner get the full card from getV5Info. All others get the
    // reduced card from getVjInfo, and the keys it leaves unset stay null in the map.
    @GET
    @Path("peopleCard/{mId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPeopleCardInfo(@PathParam("mId") String mId) throws Exception {
        Date start = new Date();
        log.info("开始调用接口 :peopleCard ");
        Long memberId = NumberUtils.toLong(mId);
        V3xOrgMember member = orgManager.getMemberById(memberId);
        int ext = member.getExternalType();
        AddressBookPeopleCard pc = new AddressBookPeopleCard();
        if(OrgConstants.ExternalType.Inner.ordinal() == ext){
            getV5Info(pc,member);
        }else {
            getVjInfo(pc, member);
        }
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("i",pc.getI());
        map.put("n",pc.getN());
        map.put("aId",pc.getAId());
        map.put("dId",pc.getDId());
        map.put("dN",pc.getDN());
        map.put("aDN",pc.getADN());
        map.put("pId",pc.getPId());
        map.put("pN",pc.getPN());
        map.put("lId",pc.getLId());
        map.put("lN",pc.getLN());
        map.put("img",pc.getImg());
        map.put("oNm",pc.getONm());
        map.put("tNm",pc.getTNm());
        map.put("eM",pc.getEM());
        map.put("cIf",pc.getCIf());
        map.put("jcIf",pc.getjCIf());
        map.put("inner",pc.getInner());
        map.put("ext",pc.getExt());
        map.put("vjun",pc.getVjUN());
        map.put("vjan",pc.getVjAN());
        map.put("rp",pc.getRP());
        map.put("rpId",pc.getRPId());
        map.put("wl",pc.getWl());
        map.put("wc",pc.getWc());
        map.put("wb",pc.getWb());
        map.put("add",pc.getAdd());
        map.put("pl",pc.getPl());
        map.put("sp",pc.getSp());
        WaterMarkUtil.getWaterMarkSetings(map);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :peopleCard " + time);
        return ok(JSONUtil.toJSONString(map));
    }

    // Updates one field of the current user's own record from a single-entry map. A key that is a
    // standard member property is written through orgManagerDirect. Any other key must be a custom
    // address-book column allowed in personal info, and it is written by reflection into the
    // AddressBook record, which is created if missing. Each rejection returns success with a
    // numeric code and a message instead of throwing.
    @POST
    @Path("peopleCard/update")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updatePeopleCardInfo(Map data) throws Exception {
        Long memberId = AppContext.getCurrentUser().getId();
        // Exactly one key is accepted. Empty or multi-key bodies return code 1002 without touching
        // anything.
        if(data.size() != 1) {
            return success(memberId,"修改内容无效!",1002);
        }

        V3xOrgMember member = orgManager.getMemberById(memberId);
        Set s = data.keySet();
        Iterator it = s.iterator();
        String property = String.valueOf(it.next());
        // A null value is treated as an empty string, so sending null clears the field.
        String newValue = data.get(property)==null?"":data.get(property).toString();
        if(!member.getProperties().containsKey(property)){
            AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(memberId);
            boolean isExist = true;
            // A new record gets a fresh id, the member id, and creation and update dates. isExist
            // decides later whether to add or update it.
            if(null == addressBook){
                addressBook = new AddressBook();
                addressBook.setId(UUIDLong.longUUID());
                addressBook.setMemberId(memberId);
                addressBook.setCreateDate(new Date());
                addressBook.setUpdateDate(new Date());
                isExist = false;
            }else{
                addressBook.setUpdateDate(new Date());
            }
            /* 更新自定义字段 */
            boolean isCustomColumn = false;
            List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
            // The property name must equal a custom column name. A column whose isShowinPersoninfo
            // is not 1 is refused with 1101, and a column without a setter with 1102.
            for (MetadataColumnBO metadataColumn : metadataColumnList) {
                String columnName = metadataColumn.getColumnName();
                if (property.equals(columnName)) {
                    if(metadataColumn.getIsShowinPersoninfo() != 1) {
                        return success(memberId,"此自定义字段不允许修改!",1101);
                    }
                    Method method = addressBookManager.getSetMethod(columnName);
                    if (null == method) {
                        return success(memberId, "自定义字段不存在!", 1102);
                    }
                    try {
                        // The column type selects the conversion. 0 passes the text as is. 1
                        // parses a Double, with blank giving null. 2 parses "yyyy-MM-dd", with ""
                        // giving null. For other types no setter runs, yet the column still counts
                        // as found and the record is saved with its new update date.
                        if (metadataColumn.getType() == 0) { // 文本型
                            method.invoke(addressBook, newValue);
                        }
                        if (metadataColumn.getType() == 1) { // 数值型
                            Double saveValue = Strings.isBlank(newValue) ? null : Double.valueOf(newValue);
                            method.invoke(addressBook, saveValue);
                        }
                        if (metadataColumn.getType() == 2) { // 日期型
                            method.invoke(addressBook, "".equals(newValue)?null:Datetimes.parse(newValue, "yyyy-MM-dd"));
                        }
                    } catch (Exception e) {
                        log.error("修改个人信息失败！", e);
                        return success(memberId, "修改个人信息失败", 1003);
                    }
                    isCustomColumn = true;
                    break;
                }
            }
            // No matching custom column means the key is unknown, so 2001 is returned and nothing
            // is saved.
            if(!isCustomColumn){
                return success(memberId,"未找到此人员属性!",2001);
            }

            if(isExist){
                addressBookCustomerFieldInfoManager.updateAddressBook(addressBook);
            }else{
                addressBookCustomerFieldInfoManager.addAddressBook(addressBook);
            }


        }else {
            // The old value is compared as a string. An unchanged value returns success early
            // without calling updateMember.
            String oldValue = member.getProperty(property)==null?"":member.getProperty(property).toString();
            if(oldValue.equals(newValue)){
                return success(memberId,"修改内容未发生变化,无需修改,成功!");
            }
            member.setProperty(property,newValue);
            // Only phone and e-mail changes let the update advance the organisation's modified
            // timestamp. For every other property it is suppressed for this thread. That timestamp
            // is what accountMembers and members compare with the client's lastM, so only these
            // two changes invalidate their cached pages.
            if(property.equals("telnumber") || property.equals("emailaddress")){

            }else{
                OrgHelper.notUpdateModifyTimestampOfCurrentThread();//组织模型中如果更改了电子邮件或者电话号码会设置组织模型最后修改时间
            }
            OrganizationMessage returnMessage = orgManagerDirect.updateMember(member);
            if (!returnMessage.isSuccess()) {
                String errorMsg = "";
                // The failure text comes from the first error code, resolved as
                // "MessageStatus."+code name through ResourceUtil. Failing that, the first
                // free-text error info is used, and if both are empty the message has an empty
                // reason.
                if (Strings.isNotEmpty(returnMessage.getErrorMsgs())) {
                    errorMsg = ResourceUtil.getString("MessageStatus." + returnMessage.getErrorMsgs().get(0).getCode().name());
                } else if (Strings.isNotEmpty(returnMessage.getErrorMsgInfos())) {
                    errorMsg = returnMessage.getErrorMsgInfos().get(0).getMsgInfo();
                }
                return success(memberId, "修改个人信息失败,原因：" + errorMsg, 1003);
            }
        }

        return success(memberId,"修改个人信息成功！");
    }


    // Compares the member's current property, read as a string with null becoming "", against the
    // raw value in data. It returns 1 when equal. Otherwise it writes the value and returns 0.
    private int dealData(V3xOrgMember member,Map data,String property){
        String oldValue = member.getProperty(property)==null?"":member.getProperty(property).toString();
        if(oldValue.equals(data.get(property))){
            return 1;
        }
        member.setProperty(property,data.get(property));
        return 0;
    }


    // Fills the full people card. It covers department with full path, post, level and phone (both
    // subject to the address-book settings of the member's account), reporter, custom fields, work
    // location, social and postal fields, and second posts. Custom fields produce both a
    // "label:value" string and a JSON list.
    private void getV5Info(AddressBookPeopleCard pc,V3xOrgMember member) throws BusinessException {
        pc.setI(member.getId());
        pc.setExt(member.getExternalType());
        pc.setInner(member.getIsInternal()?"1":"0");
        pc.setN(OrgHelper.showMemberName(member.getId()));
        pc.setAId(member.getOrgAccountId());
        V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
        if(dept != null){
            pc.setDId(dept.getId());
            pc.setDN(dept.getName());
            // ADN is the ancestor path plus the department's own name. For a department "Team1"
            // under "East", "Sales" and the account, it reads "Account/Sales/East/Team1".
            pc.setADN(makedeptlevelstr(dept.getId())+"/"+dept.getName());
        }
        V3xOrgPost postById = orgManager.getPostById(member.getOrgPostId());
        if(postById != null) {
            pc.setPId(member.getOrgPostId());
            pc.setPN(postById.getName());
        }else{
            // Without a post record, the post id becomes -1 and the name falls back to
            // OrgHelper.getExtMemberPriPost.
            pc.setPId(-1L);
            pc.setPN(OrgHelper.getExtMemberPriPost(member));
        }
        AddressBookSet addressBookSet = addressBookManager.getAddressbookSetByAccountId(member.getOrgAccountId());
        // If checkLevel denies the viewer, the level is masked with ADDRESSBOOK_INFO_REPLACE.
        // Otherwise the level is shown only while the "level_state_enable" switch equals "enable",
        // and " - " is shown when it does not.
        if (!addressBookManager.checkLevel(AppContext.currentUserId(), member.getId(), AppContext.getCurrentUser().getLoginAccount(), addressBookSet)) {
            pc.setLId(-1L);
            pc.setLN(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
        } else {
            String isShowLevel = OrgHelper.getSystemSwitch("level_state_enable");
            if(Strings.equals("enable", isShowLevel)) {
                V3xOrgLevel levelById = orgManager.getLevelById(member.getOrgLevelId());
                if(levelById != null) {
                    pc.setLId(levelById.getId());
                    pc.setLN(levelById.getName());
                }else{
                    pc.setLId(-1L);
                    pc.setLN(OrgHelper.getExtMemberLevel(member));
                }
            } else {
                pc.setLId(-1L);
                pc.setLN(" - ");
            }
        }
        // The phone number is masked with the same placeholder when checkPhone denies the viewer.
        // The office number and e-mail below are always shown.
        if (!addressBookManager.checkPhone(AppContext.currentUserId(), member.getId(), AppContext.getCurrentUser().getLoginAccount(), addressBookSet)) {
            pc.setTNm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
        } else {
            pc.setTNm(member.getTelNumber());
        }
        pc.setONm(member.getOfficeNum());
        pc.setImg(OrgHelper.getAvatarImageUrl(member.getId()));
        pc.setEM(member.getEmailAddress());

        String reporterName = "";
        Long reporterId = member.getReporter();
        // A reporter's name and id are set only when the reporter exists and is valid. Otherwise
        // RP is "" and RPId stays unset.
        if(reporterId != null) {
            V3xOrgMember reporter = orgManager.getMemberById(reporterId);
            if(reporter != null && reporter.isValid()) {
                reporterName = reporter.getName();
                pc.setRPId(reporterId);
            }
        }
        pc.setRP(reporterName);

        /* 通讯录自定义字段 */
        String cIf = "";
        AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(member.getId());
        List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
        List<Map<String,String>> list = new ArrayList<Map<String, String>>();
        for (MetadataColumnBO metadataColumn : metadataColumnList) {
            // Only columns flagged for the person card (isShowinPersoncard == 1) appear. Each is
            // read through its getter by reflection, and a missing getter throws inside the try.
            // That column is then logged and left out of both outputs.
            if(metadataColumn.getIsShowinPersoncard() != 1) {
                continue;
            }
            Map<String,String> map = new LinkedHashMap<String, String>();
            String lable = metadataColumn.getLabel();
            String lableValue = "";
            String columnName = metadataColumn.getColumnName();
            try {
                Method method = addressBookManager.getGetMethod(columnName);
                if (null == method) {
                    throw new BusinessException("自定义通讯录字段: " + metadataColumn.getLabel() + "不存在！");
                }
                // Without a stored AddressBook record, every shown column still appears with an
                // empty value.
                if (null != addressBook) {
                    Object value = method.invoke(addressBook);
                    if (metadataColumn.getType() == 0) { // 文本型
                        lableValue = null == value ? "" : String.valueOf(value);
                    }
                    if (metadataColumn.getType() == 1) { // 数值型
                        if (value != null) {
                            // Numbers show between 0 and 4 fraction digits with commas stripped.
                            // For example, 1234.56789 formats as "1,234.5679" and becomes
                            // "1234.5679", and 3.0 becomes "3".
                            DecimalFormat df = new DecimalFormat();
                            df.setMinimumFractionDigits(0);
                            df.setMaximumFractionDigits(4);
                            lableValue = df.format(Double.valueOf(String.valueOf(value)));
                            lableValue = lableValue.replaceAll(",", "");
                        }
                    }
                    if (metadataColumn.getType() == 2) { // 日期型
                        lableValue = null == value ? "" : Datetimes.formatDate((Date) value);
                    }
                    // Type 3 stores an enum item id and shows its display value. Types 4 and 5
                    // store a member or department id and show its name. Any lookup failure for
                    // types 4 and 5 is swallowed and leaves "".
                    if (metadataColumn.getType() == 3) { // 下拉框
                        String itemId = (null == value ? "" : String.valueOf(value));
                        if (Strings.isNotBlank(itemId)) {
                            CtpEnumItem enumItem = enumManagerNew.getEnumItem(Long.valueOf(itemId));
                            if (enumItem != null) {
                                lableValue = enumItem.getShowvalue();
                            }
                        }
                    }
                    if (metadataColumn.getType() == 4) { // 人员选择控件
                        String saveValue = null == value ? "" : String.valueOf(value);
                        String txt = "";
                        if (Strings.isNotBlank(saveValue)) {
                            try {
                                txt = orgManager.getMemberById(Long.valueOf(saveValue)).getName();
                            } catch (Exception e) {
                            }
                        }
                        lableValue = txt;
                    }
                    if (metadataColumn.getType() == 5) { // 部门选择控件
                        String saveValue = null == value ? "" : String.valueOf(value);
                        String txt = "";
                        if (Strings.isNotBlank(saveValue)) {
                            try {
                                txt = orgManager.getDepartmentById(Long.valueOf(saveValue)).getName();
                            } catch (Exception e) {
                            }
                        }
                        lableValue = txt;
                    }
                }
                // cIf joins entries as "label:value" separated by commas, e.g.
                // "Hobby:Chess,Room:12".
                if(Strings.isBlank(cIf)){
                    cIf = lable + ":" + lableValue;
                }else {
                    cIf = cIf + "," + lable + ":" + lableValue;
                }
                // The JSON form carries n as the label, k as the column name, v as the shown value
                // and m as the isShowinPersoninfo flag, which updatePeopleCardInfo checks before
                // allowing an edit.
                map.put("n",lable);
                map.put("k",metadataColumn.getColumnName());
                map.put("v",lableValue);
                map.put("m",metadataColumn.getIsShowinPersoninfo().toString());
                list.add(map);
            } catch (Exception e) {
                log.error("查看人员通讯录信息失败！", e);
            }
        }
        pc.setCIf(cIf);
        pc.setjCIf(JSONUtil.toJSONString(list));

        String workspace = "";
        // Location holds comma-separated enum item ids, and their labels are joined with "-", e.g.
        // ids a,b give "LabelA-LabelB". One non-numeric item resets the text to "" and ends the
        // loop. Ids with no enum item are skipped.
        if(Strings.isNotBlank(member.getLocation())) {
            String[] localArray = member.getLocation().split(",");
            for(String itemId : localArray) {
                try{
                    Long.valueOf(itemId);
                }catch (Exception e){
                    workspace = "";
                    log.info("人员工作地信息有误!",e);
                    break;
                }
                CtpEnumItem enumItem = enumManagerNew.getEnumItem(Long.valueOf(itemId));
                if (enumItem != null) {
                    if("".equals(workspace)){
                        workspace = enumItem.getLabel();
                    }else {
                        workspace = workspace + "-" + enumItem.getLabel();
                    }
                }
            }
        }
        pc.setWl(workspace);
        pc.setWc(member.getWeixin());
        pc.setWb(member.getWeibo());

        pc.setAdd(member.getAddress());
        pc.setPl(member.getPostalcode());
        // Each second post becomes a {sp: post name, sd: department name} pair, using "" for a
        // missing post or department.
        List<Map<String,String>> secondPostList = new ArrayList<Map<String, String>>();
        List<MemberPost> secondPost = orgManager.getMemberSecondPosts(member.getId());
        for(MemberPost mp:secondPost){
            Map<String,String> map = new HashMap<String,String>();
            V3xOrgDepartment sd = orgManager.getDepartmentById(mp.getDepId());
            V3xOrgPost sp = orgManager.getPostById(mp.getPostId());
            map.put("sp",sp==null?"":sp.getName());
            map.put("sd",sd==null?"":sd.getName());
            secondPostList.add(map);
        }
        pc.setSp(JSONUtil.toJSONString(secondPostList));
    }

    // Reduced card for non-inner members, with no level, reporter, custom fields or permission
    // masking. ADN and VjUN hold only the ancestor path of the member's department without its own
    // name, and VjAN holds the department name.
    private void getVjInfo(AddressBookPeopleCard pc,V3xOrgMember member) throws BusinessException {
        pc.setI(member.getId());
        pc.setExt(member.getExternalType());
        pc.setInner(member.getIsInternal()?"1":"0");
        pc.setN(OrgHelper.showMemberName(member.getId()));
        pc.setAId(member.getOrgAccountId());
        V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
        if(dept != null){
            pc.setDId(dept.getId());
            pc.setDN(dept.getName());
            pc.setADN(makedeptlevelstr(dept.getId()));

            pc.setVjUN(makedeptlevelstr(dept.getId()));
            pc.setVjAN(dept.getName());
        }
        V3xOrgPost postById = orgManager.getPostById(member.getOrgPostId());
        if(postById != null) {
            pc.setPId(member.getOrgPostId());
            pc.setPN(postById.getName());
        }
        pc.setTNm(member.getTelNumber());
        pc.setONm(member.getOfficeNum());
        pc.setImg(OrgHelper.getAvatarImageUrl(member.getId()));
        pc.setEM(member.getEmailAddress());
    }

    // Searches members by name, pinyin or phone within an account, or across accessible accounts
    // when the account is the group. It requires the "addressbook" resource code and a valid
    // account, and returns ok(null) otherwise. The member source and the checks depend on whether
    // the account is a business organisation and whether the user is internal. Each member is
    // added at most once, and duplicate names on the returned page get the account's short name
    // appended.
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("searchMember")
    public Response searchMember(Map<String,Object> params) throws Exception {
        if(!AppContext.getCurrentUser().hasResourceCode("addressbook")){
            return ok(null);
        }
        Date start = new Date();
        log.info("开始调用接口 :searchMember ");
        String key = ParamUtil.getString(params, "key");

        Long selectAccountId = ParamUtil.getLong(params, "accId");
        V3xOrgAccount account = null;
        // An accId of -1 selects the root account, and its id replaces the selection for later
        // comparisons.
        if(selectAccountId.longValue() == -1L){
            account = orgManager.getRootAccount();
            selectAccountId = account.getId();
        }else {
            account = this.orgManager.getAccountById(selectAccountId);
        }

        if (account != null && account.isValid()) {
            boolean isBusinessOrganizaton = account.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect4.ordinal();
            String type = ParamUtil.getString(params, "type");
            if (Strings.isBlank(type)) {
                type = SEARCHTYPE_NAME;
            }
            // Several search types can be combined, e.g. "Name,Telnum", and each member is tried
            // against them in the given order.
            String[] searchType = type.split(",");

            User user = AppContext.getCurrentUser();
            Long currentAccountId = user.getLoginAccount();
            V3xOrgMember currentMember = orgManager.getMemberById(user.getId());


            AddressBookObject obj = new AddressBookObject();
            obj.setId(account.getId());
            obj.setType(ACCOUNT);
            obj.setName(account.getName());

            // Address-book settings are cached per account for this request, since many members
            // share an account.
            Map<Long, AddressBookSet> addressBookSetMap = new HashMap<Long, AddressBookSet>();
            // Members that failed a visibility check are remembered, so the next search type skips
            // them instead of checking again.
            Set<V3xOrgMember> noAccessMember = new HashSet<V3xOrgMember>();

            if (Strings.isNotBlank(key)) {
                // The key is lowercased once, and names, pinyin and phone numbers are lowercased
                // before matching, except pinyinhead, which is compared as stored.
                key = key.toLowerCase();

                if (!isBusinessOrganizaton) {

                    Map<Long, List<V3xOrgDepartment>> deptsMap = new HashMap<Long, List<V3xOrgDepartment>>();
                    Map<Long, Set<Long>> deptIdsMap = new HashMap<Long, Set<Long>>();

                    if (user.isInternal()) {
                        List<V3xOrgMember> result = new UniqueList<V3xOrgMember>();
                        // For a group account the pool is the members of every accessible
                        // non-group account plus the user's external work scope. For a single
                        // account it is that account's members, and the work scope is added only
                        // when it is the account the user is logged into.
                        if (account.isGroup()) {
                            Set<Long> accIdSet = getAccessAccountsIds(user.getId());
                            for (Long accountId : accIdSet) {
                                result.addAll(orgManager.getAllMembers(accountId));
                            }
                            result.addAll(orgManager.getMemberWorkScopeForExternal(user.getId(), false));
                        } else {
                            result.addAll(orgManager.getAllMembers(account.getId()));
                            if (currentAccountId.equals(selectAccountId)) {
                                result.addAll(orgManager.getMemberWorkScopeForExternal(user.getId(), false));
                            }
                        }
                        for (V3xOrgMember m : result) {
                            // checkLetter marks names starting with a Latin letter. Those must
                            // start with the key, while other names may contain it anywhere. Key
                            // "li" matches "Lisa" but not "Ali". A pinyin or pinyin-initials
                            // prefix matches in either case.
                            boolean isStartMatch = false;//判断名字是否以字母开头
                            if(checkLetter(m.getName())){
                                isStartMatch = true;
                            }
                            for (String st : searchType) {
                                if (st.equals(SEARCHTYPE_NAME) && !noAccessMember.contains(m) && ((!isStartMatch && m.getName().toLowerCase().indexOf(key) >= 0) || (isStartMatch && m.getName().toLowerCase().indexOf(key) == 0) || m.getPinyin().toLowerCase().indexOf(key) == 0 || m.getPinyinhead().indexOf(key) == 0)) {
                                    Long accountId = m.getOrgAccountId();
                                    AddressBookSet addressBookSet = new AddressBookSet();

                                    if (addressBookSetMap.containsKey(accountId)) {
                                        addressBookSet = addressBookSetMap.get(accountId);
                                    } else {
                                        addressBookSet = getAddressBookSet(accountId);
                                        addressBookSetMap.put(accountId, addressBookSet);
                                    }

                                    // Members flagged isV5External bypass the level-scope check.
                                    // Everyone else must pass checkLevelScope against their own
                                    // account's settings, sharing deptsMap and deptIdsMap across
                                    // the whole search.
                                    if (m.isV5External() || addressBookManager.checkLevelScope(currentMember, m, accountId, addressBookSet, deptsMap, deptIdsMap)) {
                                        AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m, accountId, null);
                                        obj.addChild(addressBookMember);
                                        // The break stops the remaining search types once the
                                        // member is added, so a member matching both name and
                                        // phone appears once.
                                        break;
                                    } else {
                                        noAccessMember.add(m);
                                    }
                                }
                                // A phone match is a substring match on the non-blank number. It
                                // also needs checkPhone and then checkLevelScope, with
                                // isV5External members exempt from both. Failing checkPhone does
                                // not mark the member as inaccessible, but failing the level scope
                                // does.
                                if (st.equals(SEARCHTYPE_TELNUM) && Strings.isNotBlank(m.getTelNumber()) && !noAccessMember.contains(m) && (m.getTelNumber().toLowerCase().indexOf(key) >= 0)) {
                                    Long accountId = m.getOrgAccountId();
                                    AddressBookSet addressBookSet = new AddressBookSet();

                                    if (addressBookSetMap.containsKey(accountId)) {
                                        addressBookSet = addressBookSetMap.get(accountId);
                                    } else {
                                        addressBookSet = getAddressBookSet(accountId);
                                        addressBookSetMap.put(accountId, addressBookSet);
                                    }

                                    if (m.isV5External() || addressBookManager.checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getLoginAccount(), addressBookSet)){
                                        if (m.isV5External() || addressBookManager.checkLevelScope(currentMember, m, accountId, addressBookSet, deptsMap, deptIdsMap)) {
                                            AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m, accountId, null);
                                            obj.addChild(addressBookMember);
                                            break;
                                        } else {
                                            noAccessMember.add(m);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // External users search the members OuterWorkerAuthUtil grants plus their
                        // own department's members. Name matches are added without further checks,
                        // and phone matches still need checkPhone under the login account's
                        // settings.
                        List<V3xOrgMember> memberList = OuterWorkerAuthUtil.getCanAccessMembers(AppContext.getCurrentUser().getId(),AppContext.getCurrentUser().getDepartmentId(),AppContext.currentAccountId(),orgManager);
                        memberList.addAll(orgManager.getMembersByDepartment(user.getDepartmentId(), false));
                        AddressBookSet addressBookSet = getAddressBookSet(currentAccountId);
                        for (V3xOrgMember m : memberList) {
                            boolean isStartMatch = false;//判断名字是否以字母开头
                            if(checkLetter(m.getName())){
                                isStartMatch = true;
                            }
                            for (String st : searchType) {
                                if (st.equals(SEARCHTYPE_NAME) && !noAccessMember.contains(m) && ((!isStartMatch && m.getName().toLowerCase().indexOf(key) >= 0) || (isStartMatch && m.getName().toLowerCase().indexOf(key) == 0) || m.getPinyin().toLowerCase().indexOf(key) == 0 || m.getPinyinhead().indexOf(key) == 0)) {
                                    AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m, currentAccountId, null);
                                    obj.addChild(addressBookMember);
                                    break;
                                }
                                if (st.equals(SEARCHTYPE_TELNUM) && Strings.isNotBlank(m.getTelNumber()) && !noAccessMember.contains(m) && (m.getTelNumber().toLowerCase().indexOf(key) >= 0)) {
                                    if (m.isV5External() || addressBookManager.checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getLoginAccount(), addressBookSet)) {
                                        AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m, currentAccountId, null);
                                        obj.addChild(addressBookMember);
                                        break;
                                    } else {
                                        noAccessMember.add(m);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Business organisations search the user's accessible business members,
                    // skipping invalid ones. Name hits use primary post, level and department
                    // through setMemberPLD. Phone hits need checkPhone and are shaped for the
                    // login account.
                    AddressBookSet addressBookSet = getAddressBookSet(currentAccountId);
                    Set<Long> memberIds = businessOrgManagerDirect.getAccessBusinessMember(AppContext.currentUserId(), selectAccountId);
                    for (Long mId : memberIds) {
                        V3xOrgMember m = orgManager.getMemberById(mId);
                        if (m != null && m.isValid()) {
                            boolean isStartMatch = false;//判断名字是否以字母开头
                            if(checkLetter(m.getName())){
                                isStartMatch = true;
                            }
                            for (String st : searchType) {
                                if (st.equals(SEARCHTYPE_NAME) && !noAccessMember.contains(m) &&  ((!isStartMatch&&m.getName().toLowerCase().indexOf(key) >= 0)||(isStartMatch&&m.getName().toLowerCase().indexOf(key) == 0)|| m.getPinyin().toLowerCase().indexOf(key) == 0 || m.getPinyinhead().indexOf(key) == 0)) {
                                    AddressBookMember addressBookMember = setMemberPLD(m, m.getOrgPostId(),m.getOrgLevelId(),m.getOrgDepartmentId());
                                    obj.addChild(addressBookMember);
                                    break;
                                }
                                if (st.equals(SEARCHTYPE_TELNUM) && Strings.isNotBlank(m.getTelNumber()) && !noAccessMember.contains(m) && (m.getTelNumber().toLowerCase().indexOf(key) >= 0)) {
                                    if (addressBookManager.checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getLoginAccount(), addressBookSet)) {
                                        AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m, currentAccountId, null);
                                        obj.addChild(addressBookMember);
                                        break;
                                    } else {
                                        noAccessMember.add(m);
                                    }
                                }
                            }
                        }
                    }
                }
            }



            // Paging happens before the duplicate-name pass, so only names repeated within the
            // returned page are disambiguated.
            int total = 0;
            if (obj.getChildren() != null) {
                total = obj.getChildren().size();
                obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
            }
            obj.setTotal(total);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", obj.getId());
            map.put("name", obj.getName());
            map.put("type", obj.getType());
            map.put("total", obj.getTotal());
            List<Object> children = obj.getChildren();
            // repeat collects every name seen and repeat2 the names seen more than once. With two
            // "Wang Li" on a page, both are renamed in the next loop.
            Set<String> repeat = new HashSet<String>();
            Set<String> repeat2 = new HashSet<String>();
            for (Object child : children) {
                AddressBookMember adm = (AddressBookMember) child;
                if (repeat.contains(adm.getN())) {
                    repeat2.add(adm.getN());
                } else {
                    repeat.add(adm.getN());
                }
            }
            for (Object child : children) {
                AddressBookMember adm = (AddressBookMember) child;
                if (repeat2.contains(adm.getN())) {
                    // The suffix is the short name of the entry's AId account, e.g. "Wang Li(HQ)".
                    // AId comes from the department lookup in setMemberPLD.
                    adm.setN(adm.getN() + "(" + orgManager.getAccountById(adm.getAId()).getShortName() + ")");
                }
            }
            map.put("children", children);
            WaterMarkUtil.getWaterMarkSetings(map);
            Date end = new Date();
            Long time = end.getTime() - start.getTime();
            log.info("调用接口结束 :searchMember " + time);
            return ok(JSONUtil.toJSONString(map));
        }
        // Reached when the selected account is missing or invalid, so clients get a null body
        // rather than an empty list.
        return ok(null);
    }
    // Tests whether the first character is an ASCII letter, codes 65–90 (A–Z) or 97–122 (a–z). The
    // search uses it to choose prefix matching over substring matching.
    private boolean checkLetter(String s){
        char c = s.charAt(0);
        int i = (int)c;
        if((i>=65 && i<=90) || (i>=97 && i<=122)){
            return true;
        }
        return false;
    }

    // Group-wide name search. Internal users search the results of getEntitiesByName plus external
    // work-scope members of their login account, each passing checkLevelScope with no isV5External
    // exemption. External users search only the members OuterWorkerAuthUtil grants. Results are
    // sorted by pinyin before paging.
    @POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("searchMemberOfGroupByName")
	@Deprecated
    public Response searchMemberOfGroupByName(@QueryParam("key") String key) throws Exception {
        if(!AppContext.getCurrentUser().hasResourceCode("addressbook")){
            return ok(null);
        }
		log.info("开始调用接口 :searchMemberOfGroupByName ");

		User user = AppContext.getCurrentUser();
		V3xOrgMember currentMember = orgManager.getMemberById(user.getId());

		Map<Long, AddressBookSet> addressBookSetMap = new HashMap<Long, AddressBookSet>();

		AddressBookObject obj = new AddressBookObject();
		obj.setId(orgManager.getRootAccount().getId());
		obj.setType(ACCOUNT);
		obj.setName(orgManager.getRootAccount().getName());
		
		  if(Strings.isNotBlank(key)){
              key = key.toLowerCase();
			  Map<Long, List<V3xOrgDepartment>> deptsMap = new HashMap<Long, List<V3xOrgDepartment>>();
			  Map<Long, Set<Long>> deptIdsMap = new HashMap<Long, Set<Long>>();
			  
			  if (user.isInternal()) {
				  // Results are filtered again below by a lowercase substring test, so only names
				  // containing the key survive whatever getEntitiesByName returned.
				  List<V3xOrgMember> resultList = orgManager.getEntitiesByName(V3xOrgMember.class, key, null);
				  List<V3xOrgMember> outMembers = orgManager.getMemberWorkScopeForExternal(user.getId(), false);
				  
				  // **以下逻辑，只判断外部人员是否为当前用户所属单位人员，不验证是否有当前单位的查看权限
				  List<V3xOrgMember> outList = new ArrayList<>();
				  // Only external members belonging to the user's login account are kept. As the
				  // inline note says, their visibility is not checked further.
				  if(Strings.isNotEmpty(outMembers)){
					  for(V3xOrgMember member : outMembers){
						  if(member.getOrgAccountId().equals(user.getLoginAccount())){
							  outList.add(member);
						  }
					  }
				  }
				  
				  // UniqueList merges both sources without repeating a member found by both.
				  List<V3xOrgMember> result = new UniqueList<>();
				  result.addAll(resultList);
				  result.addAll(outList);
				  
				  for(V3xOrgMember m : result){
                      if(m.getName().toLowerCase().indexOf(key) < 0 && !Strings.isBlank(key)){
                          continue;
                      }
					  Long accountId = m.getOrgAccountId();
					  AddressBookSet addressBookSet = null;
					  if(addressBookSetMap.containsKey(accountId)){
						  addressBookSet = addressBookSetMap.get(accountId);
					  }else {
						  addressBookSet = getAddressBookSet(accountId);
						  addressBookSetMap.put(accountId, addressBookSet);
					  }
					  // Settings are fetched once per account and reused. Members failing the
					  // level scope are dropped without a record.
					  if(addressBookManager.checkLevelScope(currentMember, m, accountId, addressBookSet, deptsMap, deptIdsMap)){
	                      AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m,accountId,null);
		        		  obj.addChild(addressBookMember);
	                  }
				  }
			  }else {
				  // 外部人员只能看到自己下面的人
				  List<V3xOrgMember> memberList = OuterWorkerAuthUtil.getCanAccessMembers(AppContext.getCurrentUser().getId(),AppContext.getCurrentUser().getDepartmentId(),AppContext.currentAccountId(),orgManager);
				  for(V3xOrgMember m : memberList){
					  if(m.getName().toLowerCase().indexOf(key) < 0 && !Strings.isBlank(key)){
						  continue;
					  }
					  AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m,AppContext.currentAccountId(),null);
	        		  obj.addChild(addressBookMember);
				  }
			  }
		}

			int total = 0;
            if(obj.getChildren() != null){
            	List  memberList = obj.getChildren();
            	// Sorting runs on the full list before paging, so pages follow pinyin order across
            	// the whole result.
            	sortMemberListResult(memberList);
                total = memberList.size();
                obj.setChildren(DBAgent.memoryPaging(memberList, getFlipInfo()));
            }
            obj.setTotal(total);
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("id",obj.getId());
            map.put("name",obj.getName());
            map.put("type",obj.getType());
            map.put("total",obj.getTotal());
            map.put("children",obj.getChildren());
            WaterMarkUtil.getWaterMarkSetings(map);
            Date end = new Date();
            log.info("调用接口结束 :searchMemberOfGroupByName ");
            return ok(JSONUtil.toJSONString(map));

	    
	
}

	// Sorts members in place by the pinyin of their names, ignoring case. A pair where either
	// entry or either name is null or blank compares as equal.
	private void sortMemberListResult(List<AddressBookMember> mList)throws Exception {
    	Collections.sort(mList,new Comparator<AddressBookMember>(){
    		public int compare(AddressBookMember o1, AddressBookMember o2) {
    			if(null==o1||null==o2){ 
    	            return 0; 
    	        }
    			String name1 = o1.getN();
                String name2 = o2.getN();
    	        if(Strings.isBlank(name1)||Strings.isBlank(name2)) {
    	            return 0;
    	        }
    	        return StringUtil.getPingYin(name1).compareToIgnoreCase(StringUtil.getPingYin(name2));
    	    }
    	});
	} 
    		
    // Lists the teams of the current user in the login account whose type appears among the digits
    // of the path parameter, with member counts. Teams are ordered type 1 first, then type 3, then
    // the other types in ascending order. Within a type they are ordered by sortId and then by
    // name. Type 3 teams appear only when the user belongs to them.
    @GET
    @Path("team/{type}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTeam(@PathParam("type") String type) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :team ");
        User user = AppContext.getCurrentUser();
        AddressBookObject obj = new AddressBookObject();
        obj.setId(user.getLoginAccount());
        obj.setType(ACCOUNT);
        List<V3xOrgTeam> teams = orgManager.getTeamsByMember(user.getId(),user.getLoginAccount());
        Collections.sort(teams, new Comparator<V3xOrgTeam>(){

            @Override
            public int compare(V3xOrgTeam c1, V3xOrgTeam c2) {
                int type1 = c1.getType();
                int type2 = c2.getType();
                // Type 1 is remapped to -2 and type 3 to -1, so they sort ahead of every
                // non-negative type. For example, the order 2, 1, 3 becomes 1, 3, 2.
                if(type1 == 1){
                    type1 = -2;
                }
                if(type1 == 3){
                    type1 = -1;
                }

                if(type2 == 1){
                    type2 = -2;
                }
                if(type2 == 3){
                    type2 = -1;
                }

                if(type1 == type2){
                    // Within one type, teams without a sortId go last, lower sortIds come first,
                    // and equal sortIds fall back to a case-insensitive name comparison.
                    if(c1.getSortId() == null && c2.getSortId() == null){
                        return 0;
                    } else if(c1.getSortId() == null){
                        return 1;
                    } else if(c2.getSortId() == null){
                        return -1;
                    } else{
                        long id1 = c1.getSortId();
                        long id2 = c2.getSortId();

                        if(id1 == id2){
                            return c1.getName().compareToIgnoreCase(c2.getName());
                        }else{
                            return id1 < id2 ? -1 : (id1 > id2 ? 1 : 0);
                        }
                    }
                }
                // Types differ here, so the remapped values decide the order and 0 is never
                // returned.
                return type1 < type2 ? -1 : 1;
            }

        });
        // Each character of the parameter is one type digit, so "13" selects types 1 and 3. A
        // non-digit character makes Integer.valueOf throw. A blank parameter selects nothing.
        Set<Integer> typeSet = new HashSet<Integer>();
        if(Strings.isNotBlank(type)){
            for (int i = 0; i < type.length(); i++){
                typeSet.add(Integer.valueOf(type.substring(i, i + 1)));
            }
        }
        for(V3xOrgTeam team : teams){
            int teamType = team.getType();
            if(typeSet.contains(teamType)){
                AddressBookTeam t = new AddressBookTeam();
                t.setI(team.getId());
                t.setAId(team.getOrgAccountId());
                t.setN(team.getName());
                List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
                List<OrgTypeIdBO> leaderIds = team.getLeaders();
                List<OrgTypeIdBO> relations = team.getRelatives();
                List<OrgTypeIdBO> supervisors = team.getSupervisors();
                // Leaders, relatives and supervisors are merged into one list, and they and the
                // plain members are collected in a UniqueList. Nm therefore counts each person
                // once even if they hold several roles.
                leaderIds.addAll(relations);
                leaderIds.addAll(supervisors);
                boolean includeSelf = false;
                // includeSelf records whether the current user appears in any role, because type 3
                // teams are hidden otherwise.
                for(OrgTypeIdBO memberId : leaderIds){
                    V3xOrgMember member = orgManager.getMemberById(memberId.getLId());
                    if(member != null){
                        members.add(member);
                        if(AppContext.getCurrentUser().getId().equals(member.getId())){
                            includeSelf = true;
                        }
                    }
                }
                List<V3xOrgMember> itemMembers = orgManager.getMembersByTeam(team.getId());
                for(V3xOrgMember m : itemMembers){
                    members.add(m);
                    if(AppContext.getCurrentUser().getId().equals(m.getId())){
                        includeSelf = true;
                    }

                }
                if(teamType == 3&&!includeSelf){
                    continue;
                }
                t.setNm(members.size());
                obj.addChild(t);
            }
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :team " + time);
        return ok(JSONUtil.toJSONString(obj));
    }


    // Lists a team's people with post, level and department, leaders first, then relatives,
    // supervisors and plain members, with each person once. Members from another account than the
    // current one get that account's short name appended.
    @GET
    @Path("teamMembers/{tId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTeamMember(@PathParam("tId") String tId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :teamMembers ");
        Long teamId = NumberUtils.toLong(tId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(TEAM);
        V3xOrgTeam team = orgManager.getTeamById(teamId);
        if(null != team){
            obj.setId(teamId);
            obj.setName(team.getName());
            List<OrgTypeIdBO> leaderIds = team.getLeaders();
            List<OrgTypeIdBO> relations = team.getRelatives();
            List<OrgTypeIdBO> supervisors = team.getSupervisors();
            leaderIds.addAll(relations);
            leaderIds.addAll(supervisors);
            List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
            for(OrgTypeIdBO memberId : leaderIds){
                V3xOrgMember member = orgManager.getMemberById(memberId.getLId());
                if(member != null){
                    // The contains test on top of UniqueList keeps the first occurrence, so a
                    // person who is both leader and member keeps their leader position.
                    if(members.isEmpty()){
                        members.add(member);
                    }else if(!members.contains(member)) {
                        members.add(member);
                    }
                }
            }
            List<V3xOrgMember> itemMembers = orgManager.getMembersByTeam(teamId);
            for(V3xOrgMember m : itemMembers){
                if(members.isEmpty()){
                    members.add(m);
                }else if(!members.contains(m)) {
                    members.add(m);
                }
            }
            for(V3xOrgMember member : members){
                AddressBookMember addressBookMember = setMemberPLD(member, member.getOrgPostId(),member.getOrgLevelId(),member.getOrgDepartmentId());
                if(!member.getOrgAccountId().equals(AppContext.currentAccountId())){
                    V3xOrgAccount a = orgManager.getAccountById(member.getOrgAccountId());
                    addressBookMember.setN(addressBookMember.getN()+"("+a.getShortName()+")");
                }
                obj.addChild(addressBookMember);
            }
        }
        int total = 0;
        if(obj.getChildren() != null){
            total = obj.getChildren().size();
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        obj.setTotal(total);
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :teamMembers " + time);
        return ok(JSONUtil.toJSONString(obj));
    }


    // Builds the breadcrumb for a department. It starts with the owning account, then the ancestor
    // departments in CompareUnitPath order, and ends with the department itself. For an internal
    // department the ancestors come from the department. For an external one they come from its
    // superior, followed by the superior unit when that unit is not the account.
    @GET
    @Path("depPath/{dId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDeptPath(@PathParam("dId") String dId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :depPath ");
        Long deptId = NumberUtils.toLong(dId);
        V3xOrgDepartment v3xOrgDepartment = orgManager.getDepartmentById(deptId);
        AddressBookObject obj = new AddressBookObject();
        obj.setType(DEPARTMENT);
        obj.setId(deptId);
        if(null != v3xOrgDepartment) {
        	obj.setName(v3xOrgDepartment.getName());
        	AddressBookUnit account = new AddressBookUnit();

            V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(v3xOrgDepartment.getOrgAccountId());
            account.setT(ACCOUNT);
            account.setI(v3xOrgAccount.getId());
            account.setAId(v3xOrgAccount.getOrgAccountId());
            account.setN(v3xOrgAccount.getName());
            account.setSn(v3xOrgAccount.getShortName());
            account.setPId(v3xOrgAccount.getSuperior());
            obj.addChild(account);

        	// Internal departments take their ancestors straight from getAllParentDepartments on
        	// their own id.
        	if(v3xOrgDepartment.getIsInternal()) {
        		List<V3xOrgDepartment> parentDepts = orgManager.getAllParentDepartments(deptId);
        		Collections.sort(parentDepts, CompareUnitPath.getInstance());
        		for(V3xOrgDepartment cDept : parentDepts) {
                    AddressBookUnit departMent = new AddressBookUnit();
                    departMent.setT(DEPARTMENT);
                    departMent.setI(cDept.getId());
                    departMent.setAId(cDept.getOrgAccountId());
                    departMent.setN(cDept.getName());
                    departMent.setSn(cDept.getShortName());
                    departMent.setPId(cDept.getSuperior());
                    departMent.setIn(cDept.getIsInternal());
                    obj.addChild(departMent);
        		}
        	} else {
        		// External departments hang under another unit, so the chain is built from that
        		// superior, and the superior itself is appended explicitly afterwards.
        		Long superDeptId = v3xOrgDepartment.getSuperior();
        		List<V3xOrgDepartment> parentDepts = orgManager.getAllParentDepartments(superDeptId);
        		Collections.sort(parentDepts, CompareUnitPath.getInstance());
        		for(V3xOrgDepartment cDept : parentDepts) {
                    AddressBookUnit departMent = new AddressBookUnit();
                    departMent.setT(DEPARTMENT);
                    departMent.setI(cDept.getId());
                    departMent.setAId(cDept.getOrgAccountId());
                    departMent.setN(cDept.getName());
                    departMent.setSn(cDept.getShortName());
                    departMent.setPId(cDept.getSuperior());
                    departMent.setIn(cDept.getIsInternal());
                    obj.addChild(departMent);
        		}

        		V3xOrgUnit superUnit = orgManager.getUnitById(superDeptId);
        		// A superior that is the account is skipped because the account entry is already
        		// first. Otherwise its own type name is used as the tag, so it may be something
        		// other than "Department".
        		if(!superUnit.getId().equals(v3xOrgAccount.getId())) {
                    AddressBookUnit departMent = new AddressBookUnit();
                    departMent.setT(superUnit.getType().name());
                    departMent.setI(superUnit.getId());
                    departMent.setAId(superUnit.getOrgAccountId());
                    departMent.setN(superUnit.getName());
                    departMent.setSn(superUnit.getShortName());
                    departMent.setPId(superUnit.getSuperior());
                    departMent.setIn(superUnit.getIsInternal());
                    obj.addChild(departMent);
        		}
        	}

            AddressBookUnit departMent = new AddressBookUnit();
            departMent.setT(DEPARTMENT);
            departMent.setI(deptId);
            departMent.setAId(v3xOrgDepartment.getOrgAccountId());
            departMent.setN(v3xOrgDepartment.getName());
            departMent.setSn(v3xOrgDepartment.getShortName());
            departMent.setPId(v3xOrgDepartment.getSuperior());
            departMent.setIn(v3xOrgDepartment.getIsInternal());
            obj.addChild(departMent);
        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :depPath " + time);
        return ok(JSONUtil.toJSONString(obj));
    }

    // Returns the names of a unit's ancestors joined with "/", ending at the first ancestor that
    // is neither a Department nor a BusinessDepartment. For Team1 under East under Sales under an
    // account, the call for Team1 returns the call for East plus "/East". That is the call for
    // Sales plus "/Sales/East", which gives "Account/Sales/East" because the account stops the
    // recursion.
    private String makedeptlevelstr(Long deptid) throws BusinessException {
        V3xOrgUnit self = orgManager.getUnitById(deptid);
        V3xOrgUnit paraent = orgManager.getUnitById(self.getSuperior());
        String str = paraent.getName();
        if(null != paraent && (OrgConstants.ORGENT_TYPE.Department.name().equals(paraent.getEntityType())
                || OrgConstants.ORGENT_TYPE.BusinessDepartment.name().equals(paraent.getEntityType()))){
            str = makedeptlevelstr(paraent.getId())+"/"+str;
        }
        return str;
    }

    // Letter-grouped member paging starting from a given letter. Pages are lists of {letter:
    // members} maps, and one page can span several letters. Built pages are stored per account id
    // when visibility is unrestricted and reused while the client's lastM still equals the
    // organisation's modified timestamp. The response is assembled as a JSON string with
    // TimeStamp, total and children.
    @Deprecated
    private Response members(@PathParam("accountId") String accountId,@PathParam("lastM") String lastM,@PathParam("pageSize") String pageSize,@PathParam("pageNo") String pageNo,@PathParam("letter") String letter) throws Exception{
        Date starttime = new Date();
        log.info("开始调用接口 :members ");
        User user = AppContext.getCurrentUser();
        V3xOrgMember currentMember = orgManager.getMemberById(user.getId());
        Map<Integer, LinkedList<Map<String, LinkedList<Map<String, Object>>>>> pageMemberMap = new LinkedHashMap<>();
        Long accId =  NumberUtils.toLong(accountId);
        V3xOrgAccount account = orgManager.getAccountById(accId);

        int levelScope = account.getLevelScope();
        AddressBookSet addressBookSet = getAddressBookSet(accId);
        Set<Long> memberSet = addressBookSet.getViewScopeMemberSet();
        // cache only when neither a level scope nor a view-scope member set restricts visibility
        boolean useCache = false;
        // Caching is used only when the account's level scope is negative and the settings list no
        // view-scope members. In that case every member is shown unchecked, so the pages are the
        // same for every viewer of the account.
        if(levelScope < 0 && (null==memberSet||memberSet.isEmpty())) {
        	useCache = true;
        }

        int ps = Integer.valueOf(pageSize);
        int pn = Integer.valueOf(pageNo);

        Date orglastM = orgManager.getModifiedTimeStamp(accId);
        String orglastMStr = String.valueOf(orglastM.getTime());
        LinkedList<Map<String, LinkedList<Map<String, Object>>>> resultList = new LinkedList<Map<String, LinkedList<Map<String, Object>>>>();
        int n =1;
        // Pages are rebuilt when caching is off, when the client's timestamp is stale, or when
        // nothing is cached yet. Otherwise the cached pages for the account are reused.
        if(!useCache || !orglastMStr.equals(lastM) || null==getCacheData(accountId)) {
	        	Map<String, LinkedList<Map<String, Object>>> accountMemberMap = getLetterMap(accId);

	        	LinkedList<Map<String, LinkedList<Map<String, Object>>>> pageMemberList = new LinkedList<>();
	            Map<String, LinkedList<Map<String, Object>>> accountMemberMap2 = new LinkedHashMap<>();
	            boolean start = false;
	            // A blank letter, or the literal "null" from the path, starts at "A" with output
	            // already enabled. Any other letter enables output from that bucket in the letters
	            // order onwards.
	            if (Strings.isBlank(letter) || "null".equals(letter)) {
	            	letter = "A";
	                start = true;
	            }
	            int size = 0;
	            Map<Long, List<V3xOrgDepartment>> deptsMap = new HashMap<Long, List<V3xOrgDepartment>>();
				Map<Long, Set<Long>> deptIdsMap = new HashMap<Long, Set<Long>>();
				for (String le : letters) {
					if (!start && Strings.isNotBlank(letter) && letter.equals(le)) {
						start = true;
					}
					if (start) {
						if (accountMemberMap.containsKey(le)) {
							LinkedList<Map<String, Object>> list = accountMemberMap.get(le);
							LinkedList<Map<String, Object>> list2 = new LinkedList<>();
							for(int i = 0;i< list.size();i++){
								V3xOrgMember member = orgManager.getMemberById(Long.valueOf(list.get(i).get("i").toString()));
								// With caching on, everyone passes. Otherwise checkLevelScope
								// filters each member, and filtered members do not take up page
								// slots.
								if(useCache || addressBookManager.checkLevelScope(currentMember, member, accId, addressBookSet, deptsMap, deptIdsMap)){
									 size ++;
									 // Reaching ps closes the page. The current letter's slice is
									 // added, page n is stored, the counters reset and n advances.
									 // With ps 5 and letter A holding 7 visible members, page 1
									 // gets A's first 5 and page 2 starts with A's last 2.
									 if(size == ps){
										list2.add(list.get(i));
										accountMemberMap2.put(le,list2);
										pageMemberList.add(accountMemberMap2);
										pageMemberMap.put(n,pageMemberList);
										size = 0;
										n++;
										list2 = new LinkedList<>();

										accountMemberMap2 = new LinkedHashMap<>();
										pageMemberList = new LinkedList<>();
									}else {
										 list2.add(list.get(i));
									}
								}

							}
							// A partly filled page is stored when a letter ends, but size and
							// pageMemberList carry over. The next letter keeps filling the same
							// page n under its own key. With ps 5, A's last 2 and B's first 3
							// share page 2 as [{A:..},{B:..}].
							if(size > 0 && size < ps){
								accountMemberMap2.put(le,list2);
								pageMemberList.add(accountMemberMap2);
								pageMemberMap.put(n,pageMemberList);
								list2 = new LinkedList<>();
								accountMemberMap2 = new LinkedHashMap<>();
							}
						}
					}
				}

				if(useCache) {
					saveCacheData(accountId, pageMemberMap);
				}
        }


        if(useCache) {
        	pageMemberMap = getCacheData(accountId);
        }
    	
    	
        // The total is the number of full pages times ps plus the size of the last page. For
        // example, 3 pages at ps 5 with 2 entries on the last give 12. Each page map holds one
        // letter key, so the key set's text with brackets stripped, e.g. "[B]" to "B", names the
        // list to count.
        int pageTotal = pageMemberMap.size();
        int total = (pageTotal - 1) * ps;
        int lastPageTotal = 0;
        LinkedList<Map<String, LinkedList<Map<String, Object>>>> l1 = pageMemberMap.get(pageTotal);
        for(Map map : l1 ){
        	lastPageTotal += ((LinkedList)map.get(map.keySet().toString().replace("[","").replace("]",""))).size();
        }
        total = total + lastPageTotal;
        
        resultList = pageMemberMap.get(pn);
        
        String jsonStr = JSONUtil.toJSONString(resultList);
        // The JSON is assembled by hand, so TimeStamp and total are emitted as strings and the
        // page list is inserted verbatim.
        jsonStr = "{\"TimeStamp\":\""+orglastMStr+"\",\"total\":\""+total+"\",\"children\":"+jsonStr+"}";
        Date end = new Date();
        Long time = end.getTime() - starttime.getTime();
        log.info("调用接口结束 :members " + time);
        return ok(jsonStr);

    }

	// Pages all members visible to the user in an account, in the order the source lists return
	// them, and reports the organisation timestamp so clients can send it back as lastM. Internal
	// users see the account's members plus their external work scope, and external users see the
	// members OuterWorkerAuthUtil grants. Caching follows the same rule and timestamp test as
	// members().
	@GET
	@Path("accountMembers/{accountId}/{lastM}/{pageSize}/{pageNo}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response accountMembers(@PathParam("accountId") String accountId,@PathParam("lastM") String lastM,@PathParam("pageSize") String pageSize,@PathParam("pageNo") String pageNo) throws Exception{
		Date start = new Date();
		log.info("开始调用接口 :accountMembers ");
		User user = AppContext.getCurrentUser();
		V3xOrgMember currentMember = orgManager.getMemberById(user.getId());

		Long accId =  NumberUtils.toLong(accountId);
		V3xOrgAccount account = orgManager.getAccountById(accId);

		int levelScope = account.getLevelScope();
		AddressBookSet addressBookSet = getAddressBookSet(accId);
		Set<Long> memberSet = addressBookSet.getViewScopeMemberSet();
		// cache only when neither a level scope nor a view-scope member set restricts visibility
		boolean useCache = false;
		if(levelScope < 0 && (null==memberSet||memberSet.isEmpty())) {
			useCache = true;
		}

		int ps = Integer.valueOf(pageSize);
		int pn = Integer.valueOf(pageNo);

		Date orglastM = orgManager.getModifiedTimeStamp(accId);
		String orglastMStr = String.valueOf(orglastM.getTime());
		List<AddressBookMember> resultList = new UniqueList<AddressBookMember>();

		int n =1;

		Map<Integer, List<AddressBookMember>> resultMap = new HashMap<>();
		// The cache key includes the user and page size, e.g. "123all456_20", because the member
		// pool depends on the user and page boundaries depend on ps.
		String cacheKey = accountId + "all" + user.getId() + "_" + ps;

		if(!useCache || !orglastMStr.equals(lastM) || null==getCacheData(cacheKey)) {
				List<V3xOrgMember> memberList = new UniqueList<V3xOrgMember>();
				if (user.isInternal()) {
					List<V3xOrgMember> innerMembers = orgManager.getAllMembers(accId);
					List<V3xOrgMember> outMembers = orgManager.getMemberWorkScopeForExternal(user.getId(), false);
					memberList.addAll(innerMembers);
					memberList.addAll(outMembers);
				} else {
					memberList = OuterWorkerAuthUtil.getCanAccessMembers(user.getId(), user.getDepartmentId(), accId, orgManager);
				}
				Map<Long, List<V3xOrgDepartment>> deptsMap = new HashMap<Long, List<V3xOrgDepartment>>();
				Map<Long, Set<Long>> deptIdsMap = new HashMap<Long, Set<Long>>();
				List<AddressBookMember> addressbookMemberList = new UniqueList<AddressBookMember>();
				for(V3xOrgMember m:memberList){
					// Members are filtered by level scope only when caching is off. In the
					// cacheable case every member is visible, so the check is skipped.
					if(!useCache&&!addressBookManager.checkLevelScope(currentMember,m,accId,addressBookSet,deptsMap,deptIdsMap)){
						continue;
					}
					AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m,m.getOrgAccountId(),m.getOrgDepartmentId());
					addressbookMemberList.add(addressBookMember);
					// Each time the current page reaches ps entries, it is stored under n and a
					// new one is started. The trailing partial page is stored after the loop.
					if(addressbookMemberList.size()==ps){
						resultMap.put(n,addressbookMemberList);
						addressbookMemberList = new UniqueList<AddressBookMember>();
						n++;
					}
				}
				if(!Strings.isEmpty(addressbookMemberList)){
					resultMap.put(n,addressbookMemberList);
				}

				if(useCache) {
					saveCacheData(cacheKey,resultMap);
				}
		}
		if(useCache) {
			resultMap = getCacheData(cacheKey);
		}
		// A page number beyond the built pages leaves children null while total still reports the
		// full count.
		resultList = resultMap.get(pn);
		int pageTotal = resultMap.size();
		// With no pages, total is 0. Otherwise full pages times ps plus the last page's size, e.g.
		// 4 pages at ps 20 with 7 on the last give 67.
		Integer total = pageTotal == 0 ? 0 : (pageTotal - 1) * ps;
		int lastPageTotal = pageTotal == 0 ? 0 : resultMap.get(pageTotal).size();
		total = total + lastPageTotal;

		Map<String,Object> map = new HashMap<String, Object>();
		map.put("TimeStamp",orglastMStr);
		map.put("total",total);
		map.put("children",resultList);
		WaterMarkUtil.getWaterMarkSetings(map);
		Date end = new Date();
		Long time = end.getTime() - start.getTime();
		log.info("调用接口结束 :accountMembers " + time);
		return ok(map);

	}

    // Groups the visible member pool of an account by the uppercase first letter of each name's
    // first spell, with "#" for anything not A–Z. Each member becomes a map with id, name, avatar,
    // department name and post name. Department and post names are memoised per call, since many
    // members share them.
    private Map<String, LinkedList<Map<String, Object>>> getLetterMap(Long accId)throws BusinessException{
		User user = AppContext.getCurrentUser();
		List<V3xOrgMember> memberList = new UniqueList<V3xOrgMember>();
		if (user.isInternal()) {
			List<V3xOrgMember> resultList = orgManager.getAllMembers(accId);
			List<V3xOrgMember> outMembers = orgManager.getMemberWorkScopeForExternal(user.getId(), false);
			memberList.addAll(resultList);
			memberList.addAll(outMembers);
		} else {
			memberList = OuterWorkerAuthUtil.getCanAccessMembers(user.getId(),user.getDepartmentId(),accId,orgManager);
		}

		Map<String, LinkedList<Map<String, Object>>> accountMemberMap = new LinkedHashMap<>();
		Map<Long, String> deptMap = new HashMap<Long, String>();
		Map<Long, String> postMap = new HashMap<Long, String>();
		for(V3xOrgMember v3xOrgMember : memberList){

			Map<String, Object> map = new LinkedHashMap<>();
			map.put("i", v3xOrgMember.getId());
			map.put("n", v3xOrgMember.getName());
			map.put("img", OrgHelper.getAvatarImageUrl(v3xOrgMember.getId()));

			Long deptId = v3xOrgMember.getOrgDepartmentId();
			if(deptMap.containsKey(deptId)){
				map.put("dN", deptMap.get(deptId));
			}else {
				String deptName = "";
				V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
				if (null != dept) {
					deptName = dept.getName();
				}
				deptMap.put(deptId, deptName);
				map.put("dN", deptName);
			}

			Long postId = v3xOrgMember.getOrgPostId();
			// Internal members take their post name from the post record, or "" if missing.
			// External members use OrgHelper.getExtMemberPriPost instead.
			if(v3xOrgMember.getIsInternal()){
				if(postMap.containsKey(postId)){
					map.put("pN", postMap.get(postId));
				}else{
					String postName = "";
					V3xOrgPost post = orgManager.getPostById(postId);
					if(null != post){
						postName = post.getName();
					}
					postMap.put(postId,postName);
					map.put("pN", postName);
				}
			}else {
				map.put("pN", OrgHelper.getExtMemberPriPost(v3xOrgMember));
			}
			// Only the first character of the first spell decides the bucket. A spell starting
			// with "Z" goes to "Z", and one starting with a digit or symbol goes to "#".
			String en = ChineseToPinYinUtils.getFirstSpell(v3xOrgMember.getName()).toUpperCase();
			String firstChar = String.valueOf(en.charAt(0));
			String reg = "[a-zA-Z]";

			boolean isMatch = firstChar.matches(reg);
			String key = "#";
			if(isMatch){
				key = firstChar;
			}

			LinkedList<Map<String, Object>> list = accountMemberMap.get(key);

	        // Buckets are created on first use, so letters with no members never appear in the
	        // map.
	        if(list==null){
	            list = new LinkedList<>();
	            accountMemberMap.put(key, list);
	        }
	        list.add(map);
		}
		return accountMemberMap;
	}

    // Stores the value as the single entry of a cache named "addressbookRestCache" plus the key.
    // Each key thus has its own cache map.
    private <T> void saveCacheData(String key,T data){
    	Map<String, T> dataCache = getLocalCache("addressbookRestCache"+key);
    	dataCache.put(key, data);
    }

    // Reads back what saveCacheData stored for the same key, or null if nothing was stored. The
    // cast to T is unchecked, so the caller's expected type must match the stored one.
    private <T extends Serializable> T getCacheData(String key){
    	Map<String, T> dataCache = getLocalCache("addressbookRestCache"+key);
    	return dataCache.get(key);
    }

    // Returns the named AppContext cache, creating and registering an empty ConcurrentHashMap on
    // first use. Callers therefore never receive null.
    private <K, V> Map<K, V> getLocalCache(String cacheName) {
        Map<K, V> cache = (Map<K, V>)AppContext.getCache(cacheName);
        if(cache == null){
            cache = new ConcurrentHashMap<>();
            AppContext.putCache(cacheName, cache);
        }
        return cache;
    }
	
	// Returns the current user's recent contacts from the "org_recent" customize value. The member
	// id in the path is not used. The list is capped at orgRecentSavedLength, invalid members and
	// repeated ids are skipped, and members of another account get their account's short name
	// appended.
	@GET
    @Path("recentMember/{mId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRecentData(@PathParam("mId") String mId) throws Exception{
        Date start = new Date();
        log.info("开始调用接口 :getRecentData ");
        Long memberId = AppContext.currentUserId();
        AddressBookObject obj = new AddressBookObject();
        obj.setType(MEMBER);
        obj.setId(memberId);
        List<AddressBookMember> childrenList = new UniqueList<AddressBookMember>();
        Set<Long> selectIds = new HashSet<Long>();

        String recentDatas = OrgHelper.getCustomizeManager().getCustomizeValue(memberId, "org_recent");
        if (Strings.isNotBlank(recentDatas)) {
            String[] oldData = recentDatas.split(",");
            for (String s : oldData) {
                // Entries are comma separated, and each is split on "|" with the second part taken
                // as the member id, e.g. "x|123" gives 123. Entries with fewer than two parts are
                // ignored.
                if(!Strings.isBlank(s) && s.split("[|]").length>=2) {
                	Long id = Long.valueOf(s.split("[|]")[1]);
                	if(!selectIds.contains(id)){
                		V3xOrgMember m = orgManager.getMemberById(id);
                		if(null != m && m.isValid()){
                			AddressBookMember addressBookMember = translateV3xOrgMemberToWebV3xOrgMember(m,m.getOrgAccountId(),m.getOrgDepartmentId());

                            Long mAccountId = m.getOrgAccountId();
                            if(!mAccountId.equals(AppContext.currentAccountId())){
                                String n = addressBookMember.getN();
                                V3xOrgAccount a = orgManager.getAccountById(mAccountId);
                                n = n +"("+a.getShortName()+")";
                                addressBookMember.setN(n);
                            }

                			childrenList.add(addressBookMember);
                		
	                		selectIds.add(id);
	                		// The cap is checked after each addition, so at most 30 members are
	                		// returned and the rest of the stored string is not read.
	                		if(childrenList.size() >= orgRecentSavedLength){
								break;
	                		}
                		}
                	}
                }
            }
            obj.addAllChild(childrenList);
        }
        Date end = new Date();
        Long time = end.getTime() - start.getTime();
        log.info("调用接口结束 :getRecentData " + time);
        return ok(JSONUtil.toJSONString(obj));
    }

    // Ids of the accounts the member can access, leaving out group accounts. Callers that need the
    // group id, such as getBusiness, add it themselves.
    private Set<Long> getAccessAccountsIds(Long memberId) throws BusinessException{
        Set<Long> result = new HashSet<Long>();
        List<V3xOrgAccount> accs = orgManager.accessableAccounts(memberId);
        for(V3xOrgAccount a : accs) {
            if(a.isGroup()){
                continue;
            }
            result.add(a.getId());
        }
        return result;
    }

    // Returns the members of a department that the current user may see, sorted by
    // CompareSortEntity after addressBookManager.listDeptMembers has processed them. firstLayer
    // true limits the list to the department itself, and false includes its subtree.
    private List<V3xOrgMember> getCanSeeMembersByDeptId(V3xOrgDepartment dep,boolean firstLayer) throws Exception{
        User user = AppContext.getCurrentUser();
        V3xOrgMember currentMember = orgManager.getMemberById(user.getId());
        Long accountId = dep.getOrgAccountId();
        List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
        AddressBookSet addressBookSet = getAddressBookSet(accountId);

        // For internal users and internal departments, the department's members are filtered by
        // checkLevelScope under the department account's settings. Members without a department id
        // are dropped.
        if(user.isInternal()) {
            if(dep.getIsInternal()) {
                List<V3xOrgMember> internalMember = new ArrayList<V3xOrgMember>();
                internalMember = orgManager.getMembersByDepartment(dep.getId(), firstLayer);
                Map<Long, List<V3xOrgDepartment>> deptsMap = new HashMap<Long, List<V3xOrgDepartment>>();
                Map<Long, Set<Long>> deptIdsMap = new HashMap<Long, Set<Long>>();
                if(Strings.isNotEmpty(internalMember)) {
                    for(V3xOrgMember member : internalMember) {
                    	if (member.getOrgDepartmentId() != null && addressBookManager.checkLevelScope(currentMember, member, accountId, addressBookSet,deptsMap,deptIdsMap)) {
                            members.add(member);
                        }
                    }
                }
            }else {
                // For an external department, internal users see the external work-scope members
                // whose primary department is exactly this one. firstLayer has no effect here.
                List<V3xOrgMember> externalList = orgManager.getMemberWorkScopeForExternal(user.getId(), false);
                for(V3xOrgMember member : externalList) {
                    if(member.getOrgDepartmentId().equals(dep.getId())) {
                        members.add(member);
                    }
                }
            }
        }else {
        	// External users viewing an internal department see only members OuterWorkerAuthUtil
        	// grants. They are filtered to the department alone or, when firstLayer is false, to
        	// the department plus its children.
        	if(dep.getIsInternal()){
        		List<V3xOrgMember> memberList = OuterWorkerAuthUtil.getCanAccessMembers(user.getId(),user.getDepartmentId(),user.getLoginAccount(),orgManager);
        		if(!firstLayer){
        			// Ids are kept in a comma-delimited string such as ",10,11,12,". A member
        			// matches if ",id," occurs in it, and the surrounding commas stop 1 from
        			// matching inside 11.
        			String deptIds = "," + dep.getId().toString() + ",";
        			List<V3xOrgDepartment> deps = orgManager.getChildDepartments(dep.getId(), false);
        			for(V3xOrgDepartment d : deps){
        				deptIds += d.getId() + ",";
        			}
        			for(V3xOrgMember m : memberList){
        				if(deptIds.indexOf("," + m.getOrgDepartmentId().toString() + ",")>=0){
        					members.add(m);
        				}
        			}
        		}else {
        			for(V3xOrgMember m : memberList){
        				if(m.getOrgDepartmentId().compareTo(dep.getId())==0){
        					members.add(m);
        				}
        			}
				}
        	}else{
                // External users viewing an external department see that account's external
                // members whose primary department is this one.
                List<V3xOrgMember> externalList = orgManager.getAllExtMembers(accountId);
                for(V3xOrgMember member : externalList) {
                    if(member.getOrgDepartmentId().equals(dep.getId())) {
                        members.add(member);
                    }
                }
        	}
        }

        List<V3xOrgMember> member1 = addressBookManager.listDeptMembers(dep.getId(),accountId,members);
        Collections.sort(member1, CompareSortEntity.getInstance());
        return member1;
    }
    
    // Turns a member into a list entry, choosing which department, post and level to show for the
    // given account and department context. A different department than the primary one picks the
    // member's second post there. A different account picks the matching concurrent post in it. A
    // null account or the group id keeps the primary values.
    private AddressBookMember translateV3xOrgMemberToWebV3xOrgMember(V3xOrgMember member,Long accountId,Long depId) throws BusinessException {
        AddressBookMember addressBookMember = new AddressBookMember();
        // In the group context, secondary and concurrent posts are ignored and the primary
        // department, post and level are used.
        boolean isRootAccount = OrgConstants.GROUPID.equals(accountId);
        Long deptId = member.getOrgDepartmentId();
        // Missing level or post ids become 0, so setMemberPLD never gets null for them.
        Long levelId = member.getOrgLevelId() == null ? 0L : member.getOrgLevelId();
        Long postId = member.getOrgPostId()==null?0:member.getOrgPostId();
        
        // When listing under a department other than the member's primary one, that department is
        // shown. The post becomes the member's second post in it, if any. If several second posts
        // match, the last one wins.
        if(!isRootAccount&&depId!=null&&!deptId.equals(depId)){
        	deptId = depId;
        	List<MemberPost> secondPost = member.getSecondPostByDeptId(depId);
        	for(MemberPost post:secondPost){
        		if(post.getDepId().equals(deptId)){
        			postId = post.getPostId();
        		}
        	}
        }
        
        if(accountId!=null&&!isRootAccount){
        	if(!member.getOrgAccountId().equals(accountId)){
        		// For members of another account, concurrent posts in the listing account decide
        		// the entry. With none, the primary or second-post values are used. With some and
        		// no department given, the first department key of the map is taken.
        		Map<Long, List<MemberPost>> map= orgManager.getConcurentPostsByMemberId(accountId,member.getId());
        		if(map==null||map.isEmpty()){ 
	        		addressBookMember = setMemberPLD(member,postId,levelId,deptId);
        		}else {
					if(depId==null){
						depId = map.keySet().iterator().next();
					}
					List<MemberPost> list = map.get(depId);
	        		// If the chosen department has no concurrent posts, the fallback is again the
	        		// primary or second-post values.
	        		if(list==null||list.isEmpty()){
	        			addressBookMember = setMemberPLD(member,postId,levelId,deptId);
	        		}else{
					
		        		for(MemberPost p :list){
		        			// Nulls become 0 on both sides so the three-way equality check cannot
		        			// throw. The first post matching account, department and member sets
		        			// department, post and level and returns immediately.
		        			Long orgAccountId = p.getOrgAccountId()==null?0:p.getOrgAccountId();
		        			Long orgDepId = p.getDepId()==null?0:p.getDepId();
		        			Long orgMemberId = p.getMemberId()==null?0:p.getMemberId();
		        			
		        			Long mId = member.getId()==null?0:member.getId();
		        			Long aId = accountId==null?0:accountId;
		        			Long oDeptId = depId==null?0:depId;
		        			if(orgAccountId.equals(aId)&&orgDepId.equals(oDeptId)&&orgMemberId.equals(mId)){
		        				Long deId = p.getDepId();
		        				Long posId = p.getPostId(); 
		        				Long levId = p.getLevelId();
		        				deptId = deId==null?0:deId;
		        				postId = posId==null?0:posId;
		        				levelId = levId==null?0:levId;
		        				
			    		        addressBookMember = setMemberPLD(member,postId,levelId,deptId);
			    		        return addressBookMember;
		        			}
		        		}
	        		
	        		}
        		}
        	}else{
        		// The member belongs to the listing account, so only the department or second-post
        		// adjustment above applies.
        		addressBookMember = setMemberPLD(member,postId,levelId,deptId);
        	}
        }else{
        	addressBookMember = setMemberPLD(member,postId,levelId,deptId);
        }
		return addressBookMember;
	}

    // Builds the list entry for a member with explicit department, post and level ids. The account
    // id and department name come from the department lookup, so an unknown department leaves both
    // unset. The post name comes from the post record, or the external primary-post helper for
    // external members without one. Phone and office numbers are copied unmasked.
    private AddressBookMember setMemberPLD(V3xOrgMember member,Long postId,Long levelId,Long deId) throws BusinessException {

    	AddressBookMember addressBookMember = new AddressBookMember();
        addressBookMember.setI(member.getId());
        addressBookMember.setN(member.getName());
        addressBookMember.setDId(deId);
        addressBookMember.setImg(OrgHelper.getAvatarImageUrl(member.getId()));

        V3xOrgDepartment dept = orgManager.getDepartmentById(deId);
        if(dept!=null){
        	addressBookMember.setAId(dept.getOrgAccountId());
        	addressBookMember.setDN(dept.getName());
        }

        V3xOrgPost post = orgManager.getPostById(postId);
        addressBookMember.setPId(postId);
        if(null != post){
        	// A post record found for id -1 takes its display name from the member's "postName"
        	// property instead of the record.
        	if(postId == -1){
        		addressBookMember.setPN(member.getProperty("postName").toString());
        	}else{
        		addressBookMember.setPN(post.getName());
        	}
        }else if(!member.getIsInternal()){
        	addressBookMember.setPN(OrgHelper.getExtMemberPriPost(member));
        }
        
        addressBookMember.settNm(member.getTelNumber());
        addressBookMember.setoNm(member.getOfficeNum());
        return addressBookMember;
    }

    // Returns the account's address-book settings, or a fresh default AddressBookSet when none are
    // stored. Callers can then use the result without a null check.
    private AddressBookSet getAddressBookSet(Long accountId) {
        AddressBookSet addressBookSet = addressBookManager.getAddressbookSetByAccountId(accountId);
        if (null == addressBookSet) {
            addressBookSet = new AddressBookSet();
        }
        return addressBookSet;
    }

    // For each requested id, returns a single-entry map from the id string to its avatar URL and
    // display name. The list keeps the request order, and repeated ids produce repeated entries.
    @POST
    @Path("avatarImages")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAvatarImage(List<Long> ids)throws Exception{

        List<Map<String,Map<String,String>>> result = new ArrayList<Map<String, Map<String, String>>>();
        for(Long id:ids) {
            Map<String,Map<String,String>> map = new HashMap<String, Map<String, String>>();
            Map<String, String> info = new HashMap<String, String>();
            info.put("avatar", OrgHelper.getAvatarImageUrl(id));
            info.put("name", OrgHelper.showMemberName(id));
            map.put(id.toString(),info);
            result.add(map);
        }
        return ok(JSONUtil.toJSONString(result));
    }

    // Delegates to orgManager.canShowPeopleCard for the current user and the given member. A
    // non-numeric id makes Long.valueOf throw.
    @GET
    @Path("canShowPeopleCard/{memberId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response canShowPeopleCard(@PathParam("memberId") String memberId)throws Exception{
        boolean b = orgManager.canShowPeopleCard(AppContext.getCurrentUser().getId(), Long.valueOf(memberId));
        return ok(b);
    }

    // Groups a member's related people by relation type into leader, junior, assistant and
    // confrere lists. All four keys are present even when empty or when the member is invalid.
    // Each entry carries id, name, post name and avatar.
    @GET
    @Path("peopleRelate/{memberId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response peopleRelateManager(@PathParam("memberId") String memberId) throws Exception{
        Map<Integer,List<Map>> result = new HashMap<Integer, List<Map>>();

        List<Map> leader = new ArrayList<Map>();
        result.put(RelationType.leader.key(),leader);

        List<Map> junior = new ArrayList<Map>();
        result.put(RelationType.junior.key(),junior);

        List<Map> assistant = new ArrayList<Map>();
        result.put(RelationType.assistant.key(),assistant);

        List<Map> confrere = new ArrayList<Map>();
        result.put(RelationType.confrere.key(),confrere);

        V3xOrgMember m = orgManager.getMemberById(Long.valueOf(memberId));
        if(m!=null&&m.isValid()) {
            List<PeopleRelate> relList = peopleRelateManager.getPeopleRelatedList(Long.valueOf(memberId));
            for(PeopleRelate rel:relList){
                // Relations whose wsbs state equals PeopleRelate.wsbs_unsure are skipped.
                if(rel.getRelateWsbs().intValue() == PeopleRelate.wsbs_unsure){
                    continue;
                }
                int type = rel.getRelateType();
                // The relation type selects one of the four prepared lists by its RelationType
                // key.
                List<Map> list = result.get(type);
                Long id = rel.getRelateMemberId();
                V3xOrgMember member = orgManager.getMemberById(id);
                if(member!=null&&member.isValid()){
                    String name = member.getName();

                    String postName = "";
                    V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
                    if(post != null && post.isValid()){
                        postName = post.getName();
                    }

                    // Related people from another account than the viewed member's get that
                    // account's short name appended, e.g. "Zhao(HQ)".
                    if(!member.getOrgAccountId().equals(m.getOrgAccountId())){
                        name=name+"("+orgManager.getAccountById(member.getOrgAccountId()).getShortName()+")";
                    }
                    Map map = new HashMap();
                    map.put("I",id.toString());
                    map.put("N", name);
                    map.put("P", postName);
                    map.put("IMG",OrgHelper.getAvatarImageUrl(id));
                    list.add(map);
                }
            }
            return ok(result);
        }
        // Same response as the valid-member path, but with all four lists left empty.
        return ok(result);
    }
}
