/*
 * Exposes REST endpoints under "orgDepartment" for creating, updating, deleting, enabling and
 * moving departments, and for changing a department's posts and role members. Each endpoint turns
 * the request map or path values into a V3xOrgDepartment, then hands it to the org manager from
 * getOrgManagerDirect() for writing, while reads go through getOrgManager(). Batch creation runs
 * getAddDepartment, then validate, then save in that order. Role changes and moves across accounts
 * fire UpdateDeptRoleEvent or MoveDepartmentEvent after the data is written. Audit log entries use
 * a User object built on the spot with a fixed name rather than a session user.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.event.MoveDepartmentEvent;
import com.rentedex.ctp.organization.event.UpdateDeptRoleEvent;
import com.rentedex.ctp.organization.manager.DepartmentManager;
import com.rentedex.ctp.organization.manager.MoveDeptManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.rest.util.MemberUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("orgDepartment")
@Consumes({"application/json", "application/xml"})
@Produces("application/json")
public class DepartmentResource extends OrganizationSingularBaseResource<V3xOrgDepartment> {
	private static final Log log = LogFactory.getLog(DepartmentResource.class);
	private AppLogManager appLogManager;
	private DepartmentManager departmentManager;
	private MoveDeptManager moveDeptManager;
	private OrgManager orgManager;
	
	// Each getter looks the bean up again from AppContext on every call and overwrites the field,
	// so the field only holds the last looked-up instance.
	public AppLogManager getAppLogManager() {
        appLogManager = (AppLogManager)AppContext.getBean("appLogManager");
		return appLogManager;
	}
        
        public DepartmentManager getDepartmentManager() {
        departmentManager = (DepartmentManager)AppContext.getBean("departmentManager");
		return departmentManager;
	}
	
	public MoveDeptManager getMoveDeptManager() {
        moveDeptManager = (MoveDeptManager)AppContext.getBean("moveDeptManager");
		return moveDeptManager;
	}

    // Because this getter reassigns the field from AppContext, a value passed to setOrgManager is
    // replaced the next time getOrgManager() runs.
    @Override
    public OrgManager getOrgManager() {
        orgManager = (OrgManager)AppContext.getBean("orgManager");
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
    
	@POST
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response addDepartment(Map data) throws Exception{
		// getAddDepartment gives the department a new id, fills sortId if absent, copies the map
		// and enforces the required fields before the single add.
		V3xOrgDepartment department = getAddDepartment(data);
		return ok(getOrgManagerDirect().addDepartment(department));
	}

	@POST
	@Path("addDepartments")
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response addDepartments(List<Map> datas) throws Exception {
        List<V3xOrgDepartment> departments = new ArrayList<V3xOrgDepartment>();
        Long accountId = null;
        for (Map data : datas) {
            V3xOrgDepartment department = getAddDepartment(data);
            departments.add(department);
            // Each department's account is compared with the previous one's, and accountId then
            // keeps the last department's account, which is what validate and save receive.
            if (accountId != null && department.getOrgAccountId() != null && !accountId.equals(department.getOrgAccountId())) {
                throw new BusinessException("批量新增的部门不属于同一但单位！");
            }
            accountId = department.getOrgAccountId();
        }
	    // validate requires the account to exist and be valid and to have no departments yet, so
	    // batch adding only works on an empty account.
	    validate(accountId);
	    return ok(save(accountId, departments));
	}

	// The id is assigned before properties are copied, and judgeSortId runs before copyProperties;
	// required then rejects a department missing name, orgAccountId, superiorName or level.
	private V3xOrgDepartment getAddDepartment(Map data) throws Exception {
	    V3xOrgDepartment department = new V3xOrgDepartment();
        department.setIdIfNew();
        judgeSortId(data, department);//sortId 为空的话，生成sortId 
        copyProperties(data, department);
        required(department, new String[] { "name", "orgAccountId", "superiorName", "level" });//校验部门名称，所属单位，上级部门名称和部门级别
        return department;
	}

    // Throws on a null account id, on an unknown or disabled account, and when
    // getChildDeptsByAccountId returns any department for the account.
    private void validate(Long accountId) throws Exception {
        if (accountId == null) {
            throw new BusinessException("单位信息不能为空！");
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (null == account || !account.isValid()) {
            throw new BusinessException("单位不存在或已停用！");
        }
        List<V3xOrgDepartment> deptList = getOrgManager().getChildDeptsByAccountId(accountId, false);//根据单位Id获取单位下所有内部以及非内部 部门。
        if (Strings.isNotEmpty(deptList)) {
            throw new BusinessException("单位下存在可用部门，不能进行批量添加操作！");
        }
    }

    // Returns one text line per department that produced a message; departments with level below 1
    // are skipped without any message.
    private List<String> save(Long accountId, List<V3xOrgDepartment> departments) throws Exception {
        List<String> messageList = new ArrayList<String>();
        for (V3xOrgDepartment department : departments) {
            int level = department.getLevel();
            String superiorName = department.getSuperiorName();
            if (level < 1) {
                continue;
            }
            // Level 1 departments hang directly under the account, so their superior id is the
            // account id itself.
            if (level == 1) {
                department.setSuperior(accountId);//一级部门父级ID设为单位Id
            } else {
                // The parent is found by name among the account's departments and must sit one
                // level above the child. For example, a level 3 department with superiorName
                // "Sales" takes the first "Sales" whose getDeptLevel is 2; a same-named department
                // at another depth is ignored.
                List<V3xOrgEntity> list = getOrgManager().getEntityList(V3xOrgDepartment.class.getSimpleName(), "name",
                        superiorName, accountId, false, true);//根据单位内部部门名称获取符合条件的部门列表
                if (Strings.isNotEmpty(list)) {
                    for (V3xOrgEntity superDept : list) {
                        if (getOrgManager().getDeptLevel(superDept.getId()) == department.getLevel() - 1) {//获取部门在级别树上的层级
                            department.setSuperior(superDept.getId());//非一级部门父级ID设为符合条件部门的ID
                            break;
                        }
                    }
                }
            }
            // A superior that stays null or -1 means no parent was matched, so the department is
            // reported as missing its parent and not added.
            if (department.getSuperior() == null || department.getSuperior() == -1 ) {
                String message = department.getName() + "的父部门" + department.getSuperiorName() + "不存在！";
                messageList.add(message);
                continue;
            }
            OrganizationMessage orgMessage = getOrgManagerDirect().addDepartment(department);
            if (Strings.isNotEmpty(orgMessage.getSuccessMsgs())) {
                // Only the first success message and the first error message are translated, using
                // the key "MessageStatus." plus the code name; a blank translation adds nothing to
                // the list.
                String successMessage = ResourceUtil.getString("MessageStatus." + orgMessage.getSuccessMsgs().get(0).getCode().name());
                if (Strings.isNotBlank(successMessage)) {
                    messageList.add(department.getName() + " " + successMessage);
                }
            }
            if (Strings.isNotEmpty(orgMessage.getErrorMsgs())) {
                String errMessage = ResourceUtil.getString("MessageStatus." + orgMessage.getErrorMsgs().get(0).getCode().name());
                if (Strings.isNotBlank(errMessage)) {
                    messageList.add(department.getName() + " " + errMessage);
                }
            }
        }
        return messageList;
    }

	@PUT
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response updateDepartment(Map data) throws Exception{
		// An unmatched request returns ok(null) rather than an error.
		V3xOrgDepartment department = getUpdateDepartment(data);
		if (department == null) {
            return ok(null);
        }
		return ok(getOrgManagerDirect().updateDepartment(department));
	}
	
    @POST
    @Path("updateDepartments")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response updateDepartments(List<Map> datas) throws Exception {
        // Results of each update are merged into one OrganizationMessage; maps that match no
        // existing entity are skipped without a message.
        OrganizationMessage result = new OrganizationMessage();
        for (Map data : datas) {
            V3xOrgDepartment department = getUpdateDepartment(data);
            if (null != department) {
                MemberUtil.mergeMessage(result, getOrgManagerDirect().updateDepartment(department));
            }
        }
        return ok(result);
    }

	private V3xOrgDepartment getUpdateDepartment(Map data) throws Exception {
	    // The existing entity is located from the request data, and the match key is removed from
	    // the map before the remaining values are copied onto that entity.
	    V3xOrgEntity entity = matchEntity(data);
	    removeMatchId(data);
	    if (entity != null) {
	        V3xOrgDepartment department = (V3xOrgDepartment) entity;
	        setCurrentUser(null);
	        department = copyProperties(data, department);
	        // After the copy, id and orgAccountId must still be present, so a request cannot blank
	        // them out.
	        required(department, new String[] { "id", "orgAccountId" });
            return department;
        }
	    return null;
	}
	
	 @PUT
	    @Path("departmentpost")
	    @Consumes({ "application/json" })
	    @Produces({ "application/json" })
	    @RestInterfaceAnnotation
	    public Response updateDepartmentPost(Map data) throws BusinessException{
		    // Without a "deptpost" key nothing is changed and an empty list is returned.
		    Long id = castToLong(data.get("id"));
		    List<V3xOrgPost> list = new ArrayList<V3xOrgPost>();
		    if(data.containsKey("deptpost")){
	        List entlist = new ArrayList();
	        		// The "deptpost" value is passed as a string to getEntities, and every
	        		// returned entity is cast to V3xOrgPost.
	        		entlist = getOrgManager().getEntities(data.get("deptpost").toString());
        	if(null == entlist){entlist = new ArrayList();}
        	Set<Long> tempSet = new HashSet<Long>();
        	for (Object post : entlist) { 
        		tempSet.add(((V3xOrgPost)post).getId());
    		}
        	
        	List<V3xOrgPost> deptPosts = getOrgManager().getDepartmentPost(id);
        	// Any post the department has now that is absent from the new set must have no members
        	// in this department. The check runs over all such posts before addDepartmentPost, so
        	// a rejection leaves the posts unchanged.
        	for (V3xOrgPost p : deptPosts) {
        		if(!tempSet.contains(p.getId())){
                    List<V3xOrgMember> deptMembers = getOrgManager().getMembersByDepartmentPost(id, p.getId());
                    if(null!=deptMembers && !deptMembers.isEmpty()){
                        throw new BusinessException(ResourceUtil.getString("department.del.post.member",p.getName()));
                    }
        		}
    		}
	        getOrgManagerDirect().addDepartmentPost(entlist, id);
	        list = entlist;
		    }
	        return ok(list);
	    }

     @PUT
	    @Path("departmentmanagerinfo")
	    @Consumes({ "application/json" })
	    @Produces({ "application/json" })
	    @RestInterfaceAnnotation
	    public Response updateDepartmentManagerInfo(Map data) throws BusinessException{
        User user = new User();
        //将来可从token中解析
        user.setName("rest-api");
		// The department is loaded by "id", and the role list comes from the account given in
		// "orgAccountId"; the role list's order decides which "deptroleN" key belongs to which
		// role.
		V3xOrgDepartment dept = getOrgManager().getDepartmentById(castToLong(data.get("id")));
		List<V3xOrgRole> rolelist = getOrgManager().getAllDepRoles(castToLong(data.get("orgAccountId")));
				// Role changes, the department update and the audit log run in this order; any
				// exception from them is logged and rethrown as a BusinessException carrying only
				// the message text.
				try {
                    dealDeptRole(data,dept,rolelist);
					getOrgManagerDirect().updateDepartment(dept);
                    this.getAppLogManager().insertLog(user, AppLogAction.Organization_UpdateDept, new String[] {
                        user.getName(), dept.getName() });
				} catch (Exception e) {
					    log.error("异常信息捕获~~！" + e.getMessage());
        		        throw new BusinessException(e.getMessage());
				}
	        return ok(dept);
		
	    }
     // Roles are matched to request keys by position: role i reads "deptrole" + i. For example,
     // with roles [A, B], only "deptrole1" set and the department found, A's and B's old members
     // are recorded and deleteRole2Entity runs for both, but new members are added only for B.
     private void dealDeptRole(Map dept,V3xOrgDepartment newdept,List<V3xOrgRole> rolelist) throws BusinessException{

         List<Map> oldRoleList = new ArrayList<Map>();
         List<Map> newRoleList = new ArrayList<Map>();
             for(int i=0;i<rolelist.size();i++) {
                     Map<V3xOrgRole,List<V3xOrgMember>> roleOldMembers  = new HashMap<V3xOrgRole,List<V3xOrgMember>>();
                     Map<V3xOrgRole,List<V3xOrgMember>> roleNewMembers  = new HashMap<V3xOrgRole,List<V3xOrgMember>>();
                     List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
                     String membersstr = null;
                     // A missing, null or empty value leaves membersstr null, so no new members
                     // are added for that role.
                     if(dept.containsKey("deptrole"+i) && dept.get("deptrole"+i)!=null && !"".equals(dept.get("deptrole"+i))){
                         membersstr = dept.get("deptrole"+i).toString();
                     }
                     // The department is loaded again per role; old members are recorded and
                     // removed only when it exists, and the current members are read before the
                     // delete so the event can report them.
                     V3xOrgDepartment department =  getOrgManager().getDepartmentById(newdept.getId());
                     if(null!=department){
                     roleOldMembers.put(rolelist.get(i), getOrgManager().getMembersByRole(newdept.getId(), rolelist.get(i).getId()));
                     oldRoleList.add(roleOldMembers);
                         getOrgManagerDirect().deleteRole2Entity(rolelist.get(i).getId(), newdept.getId(),getOrgManagerDirect().getmembersByEntity(membersstr));
                         }
                     if(membersstr!=null){
                     members = getOrgManagerDirect().getmembersByEntity(membersstr);
                     roleNewMembers.put(rolelist.get(i), members);
                     newRoleList.add(roleNewMembers);
                     List<V3xOrgEntity> entities = new ArrayList<V3xOrgEntity>();
                     for(V3xOrgEntity v3xOrgEntity : members){
                         entities.add(v3xOrgEntity);
                     }
                     // New role holders are added with the department's own account id and the
                     // department id as the scope.
                     getOrgManagerDirect().addRole2Entities(rolelist.get(i).getId(), newdept.getOrgAccountId(), entities, newdept.getId());
                     }
                 }
                 // One event is fired after all roles are processed; newRoleList holds only roles
                 // that received a value, while oldRoleList holds every role processed while the
                 // department existed.
                 UpdateDeptRoleEvent event = new UpdateDeptRoleEvent(this);
                 event.setDepartment(newdept);
                 event.setOldRoleList(oldRoleList);
                 event.setNewRoleList(newRoleList);
                 EventDispatcher.fireEvent(event);
     }
    @GET
    @Path("/departmentmanagerinfo/{departmentid}/{accountid}")
   @Consumes({ "application/json" })
   @Produces({ "application/json" })
    @RestInterfaceAnnotation
   public Response getDepartmentManagerInfo(@PathParam("departmentid") String departmentid, @PathParam("accountid") String accountid) {
        // Both path values are converted with castToLong before use.
        Long id = castToLong(departmentid);
        Long accid = castToLong(accountid);
        User user = new User();
        //将来可从token中解析
        user.setName("sample-user");
        user.setAccountId(accid);
        user.setLoginAccount(accid);
        // A User carrying the given account as both account and login account is placed in the
        // thread context under this key before viewDept runs on the same thread.
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
        HashMap info = new HashMap();
           try {
            info =  getDepartmentManager().viewDept(id);
        }  catch (Exception e) {
            log.error("操作失败~~！" + e.getMessage());
            // Failures are logged and returned as a normal ok response holding a failure text, not
            // as an error status.
            return ok("操作失败~~！");
        }
       return ok(info);
   }
    @GET
    @Path("/departmentpost/{departmentid}")
   @Consumes({ "application/json" })
   @Produces({ "application/json" })
    @RestInterfaceAnnotation
   public Response getDepartmentPost(@PathParam("departmentid") String departmentid) {
	       Long id = castToLong(departmentid);
	       List<V3xOrgPost> list = new ArrayList<V3xOrgPost>();
	       try {
	       	// A BusinessException is logged and answered with a failure text inside an ok
	       	// response.
	       	list = getOrgManager().getDepartmentPost(id);
		} catch (BusinessException e) {
			log.error("操作失败~~！" + e.getMessage());
			return ok("操作失败~~！");
		}
	       return ok(list);
   }
	@DELETE
	@Path("{id}")
	@Produces({"application/json"})
	@RestInterfaceAnnotation
	public Response deleteDepartmentById(@PathParam("id") long id) throws Exception {
        // A missing department returns ok(null); otherwise the manager's delete result is
        // returned.
        V3xOrgDepartment department = getOrgManager().getDepartmentById(id);//包括非内部
        if (department == null) {
            return ok(null);
        }
        return ok(getOrgManagerDirect().deleteDepartment(department));
	}

	@DELETE
	@Path("code/{code}")
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response deleteDepartmentByCode(@PathParam("code") String code) throws BusinessException {
	    // getAllEntityByCode finds the department by code; no match returns ok(null) instead of an
	    // error.
	    V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgDepartment.class, code);
        if (v3xOrgEntity == null) {
            return ok(null);
        }
        V3xOrgDepartment department = (V3xOrgDepartment) v3xOrgEntity;
	    return ok(getOrgManagerDirect().deleteDepartment(department));
	}
	
	@PUT
	@Path("{id}/enabled/{enabled}")
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response enabledDepartment(@PathParam("id") Long id, @PathParam("enabled") Boolean enabled) throws Exception {
	    V3xOrgDepartment depart = getOrgManager().getDepartmentById(id);//包括非内部部门
	    if (depart == null) {
            return ok(null);
        }
	    // The enabled flag is set on the loaded department and then saved through the normal
	    // update path, so any update rules also apply to enabling or disabling.
	    depart.setEnabled(enabled);
	    return ok(getOrgManagerDirect().updateDepartment(depart));
	}

	@PUT
	@Path("code/{code}/enabled/{enabled}")
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response enabledDepartmentByCode(@PathParam("code") String code, @PathParam("enabled") Boolean enabled) throws Exception {
	    V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgDepartment.class, code);
	    if (v3xOrgEntity == null) {
            return ok(null);
        }
	    // The flag is set on the entity before the cast, and the same object is then saved as a
	    // department.
	    v3xOrgEntity.setEnabled(enabled);
	    V3xOrgDepartment v3xOrgDepartment = (V3xOrgDepartment) v3xOrgEntity;
	    return ok(getOrgManagerDirect().updateDepartment(v3xOrgDepartment));
	}
	@POST
	@Path("move/{deptId}/{superId}")
	@Produces({ "application/json" })
	@RestInterfaceAnnotation
	public Response move(@PathParam("deptId") Long deptId, @PathParam("superId") Long superId) throws Exception {
	    V3xOrgDepartment dept = getOrgManager().getDepartmentById(deptId);//包括非内部部门
	    // Only an existing, valid, internal department can be moved; otherwise a text explaining
	    // the refusal is returned with an ok status.
	    if(dept == null || !dept.isValid() || !dept.getIsInternal()){//无效数据或非内部部门,不让操作
	        return ok("不是有效的内部部门，不能调整！");
	    }
	    V3xOrgUnit superUnit = getOrgManager().getUnitById(superId);
	    // The new superior may be a department or an account, but it must be valid and internal
	    // and must not be the group.
	    if (superUnit == null || !superUnit.isValid() || !superUnit.getIsInternal() || superUnit.isGroup()) {
            return ok("上级部门/单位不可用！");
        }
	    
	    Long oldAccountId = dept.getOrgAccountId();//部门当前属于单位
		Long newAccountId = superUnit.getOrgAccountId();//部门将要调整到的单位
		// When the target unit is in the department's current account, only the superior changes;
		// otherwise the department moves to another account.
		if (newAccountId.equals(oldAccountId)) {
			return ok(innerMove(dept, superUnit));
		}
		else {
			return ok(outerMove(dept, superUnit));
		}
	}

	// Returns null when the superior is unchanged, so a same-parent move writes nothing and logs
	// nothing.
	private OrganizationMessage innerMove(V3xOrgDepartment dept,V3xOrgUnit superUnit) throws BusinessException {
		if (dept.getSuperior().equals(superUnit.getId())) {//上级部门未发生改变
		    return null;
		}
		//上级部门发生改变，可以修改
		dept.setSuperior(superUnit.getId());
		OrganizationMessage mes = getOrgManagerDirect().updateDepartment(dept);
		// The audit entry is written to the target unit's account and only when the update reports
		// success.
		if(mes.isSuccess()){
            //将来可从token中解析
            User user = new User();
            user.setName("rest-api");
            getAppLogManager().insertLog4Account(user, superUnit.getOrgAccountId(), AppLogAction.Organization_UpdateDept, new String[] {
                user.getName(), dept.getName() });
		}
		return mes;
	}
	
	// Collects every validation problem into one error message prefixed with the department name;
	// only an empty validation list lets the move run.
	private OrganizationMessage outerMove(V3xOrgDepartment dept, V3xOrgUnit superUnit) throws BusinessException {
		OrganizationMessage mes = new OrganizationMessage();//返回体
        Long accountId = superUnit.getOrgAccountId();
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        String msg = dept.getName() + ": ";
        // This call also assigns the moveDeptManager field, which the moveDept call below reads
        // directly, so this validation must come first.
        List<String> validateList = getMoveDeptManager().validateMoveDept(dept.getId(), accountId);//异常有如下6种
        if(validateList.size()>0){//存在异常
			for(String str : validateList){
				// Each entry is "code|arg1|arg2" split on the pipe character; for example "2|X|Y"
				// gives code "2" with X and Y as the two message arguments. Codes 1 to 6 each map
				// to their own resource key, and other codes add nothing.
				String[] strArray = str.split("[|]");
				if("1".equals(strArray[0])){//当前组织模型必须是集团版
					msg += ResourceUtil.getString("department.move.account.validate.1.js");
				}
				if("2".equals(strArray[0])){//{0}[{1}]存在下级单位，不能部门调整
					msg += ResourceUtil.getString("department.move.account.validate.2.js", strArray[1], strArray[2]);
				}
				if("3".equals(strArray[0])){//{0}[{1}]非内部单位，不能进行部门调整
					msg += ResourceUtil.getString("department.move.account.validate.3.js", strArray[1], strArray[2]);
				}
				if("4".equals(strArray[0])){//当前部门下含 '系统管理员/安全保密员/审计员/账号管理员' 角色的人员，不能进行部门调整
					msg += ResourceUtil.getString("department.move.account.validate.4.js", strArray[1]);
				}
				if("5".equals(strArray[0])){//{0}[{1}]含有转发文、分发文待处理公文，不能进行部门调整
					msg += ResourceUtil.getString("department.move.account.validate.5.js", strArray[1], strArray[2]);
				}
				if("6".equals(strArray[0])){//{0}[{1}]是{2}的单位收发员，不能进行部门调整
					msg += ResourceUtil.getString("department.move.account.validate.6.js", strArray[1], strArray[2]);
				}
			}
			mes.addErrorMsg(dept, msg);
		}else if(validateList.size()==0){
			// moveDept returns log rows; only rows with code "1" are added to the text, which is
			// written to the log and not returned to the caller.
			List<String[]> moveLogList = moveDeptManager.moveDept(dept.getId(), accountId);
			if(Strings.isNotEmpty(moveLogList)){
				for(int i = 0; i < moveLogList.size(); i++){
					String[] strArray = moveLogList.get(i);
					if("1".equals(strArray[0])){//每转移一个单位下的部门成功将产生此日志信息。
						msg += ResourceUtil.getString("department.move.account.log.1.js", strArray[1], strArray[2]);
					}
				}
			}
			log.info("rest接口调用跨单位部门调整：" + msg);
			mes.addSuccessMsg(dept);
            //将来可从token中解析
            User user = new User();
            user.setName("rest-api");
            // The audit entry names the department, the target account and the fixed user name.
            this.getAppLogManager().insertLog(user, AppLogAction.Organization_MoveDept,
                    new String[] { dept.getName(), account.getName(), user.getName() });
            // The department is reloaded after the move and its account is set to the target. The
            // event gets this reloaded object as the new state and the original object as the old
            // state.
            V3xOrgDepartment d = getOrgManager().getDepartmentById(dept.getId());
            d.setOrgAccountId(accountId);
            MoveDepartmentEvent moveDeptEvent = new MoveDepartmentEvent(this);
            moveDeptEvent.setDepartment(d);
			moveDeptEvent.setOldDepartment(dept);
			EventDispatcher.fireEvent(moveDeptEvent);
		}
		return mes;
	}
    
    @PUT
    @Path("role")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response role(Map data) throws BusinessException {
        User user = new User();
        // 将来可从token中解析
        user.setName("rest-api");
        Long accountId = null;
        V3xOrgDepartment dept = null;
        //1. 参数校验
        Object accountCode = data.get("accountCode");
        if (accountCode == null) {
            return success("accountCode", "单位编码不能为空!", 1001);
        }
        //2. 单位、部门信息校验
        List<V3xOrgEntity> list = getOrgManager().getEntityList(V3xOrgAccount.class.getSimpleName(), "code",accountCode, null, false, true);//获取单位信息
        if(Strings.isEmpty(list)){
            return success(accountCode, "根据单位编码未找到有效单位信息!", 1002);
        }
        if(list.size()>1){
            return success(accountCode, "单位编码对应多个有效单位,调整单位编码全集团唯一后再试!", 1003);
        }
        accountId = list.get(0).getId();
        Object departmentCode = data.get("departmentCode");
        if (departmentCode == null) {
            return success("departmentCode", "部门编码不能为空!", 2001);
        }
        
        // The department code is looked up only within the matched account, and again exactly one
        // match is required.
        List<V3xOrgEntity> list1 = getOrgManager().getEntityList(V3xOrgDepartment.class.getSimpleName(), "code",departmentCode, accountId, false, true);//获取部门信息
        if(Strings.isEmpty(list1)){
            return success(departmentCode, "根据部门编码未找到有效部门信息!", 2002);
        }
        if(list1.size()>1){
            return success(departmentCode, "部门编码对应多个有效部门,调整部门编码全单位唯一后再试!", 2003);
        }
        dept = (V3xOrgDepartment) list1.get(0);
        
        Object roleMember = data.get("roleMember");
        if (roleMember == null) {
            return success("roleMember", "角色信息为空！", 3001);
        }
        // roleMember maps each role code to a comma-separated list of member codes.
        Map<String, String> roleMemberMap = (Map<String, String>) roleMember;
        
        //3. 获取所有人员，为校验角色中人员提供基础
        List<V3xOrgMember> allMembers = getOrgManager().getAllMembers(V3xOrgEntity.VIRTUAL_ACCOUNT_ID);
        Map<String, V3xOrgMember> allMembersMap = new HashMap<String, V3xOrgMember>();
        for(V3xOrgMember member : allMembers){
            if(Strings.isNotBlank(member.getCode())){
                allMembersMap.put(member.getCode(), member);
            }
        }
        List<OrgRelationship> delRels = new ArrayList<OrgRelationship>();
        List<OrgRelationship> addRels = new ArrayList<OrgRelationship>();
        
        //4. 角色、人员信息校验，角色和行政人员关系组装，人员不存在的忽略。
        List<Map> oldRoleList = new ArrayList<Map>();
        List<Map> newRoleList = new ArrayList<Map>();
        for (String roleCode : roleMemberMap.keySet()) {
            List<V3xOrgEntity> list2 = getOrgManager().getEntityList(V3xOrgRole.class.getSimpleName(), "code",roleCode, accountId, false, true);//获取角色信息
            if(Strings.isEmpty(list2)){
                return success(roleCode, "根据角色编码未找到有效角色信息!", 3002);
            }
            if(list2.size()>1){
                return success(roleCode, "角色编码对应多个有效角色,调整角色编码全单位唯一后再试!", 3003);
            }
            //----------------可对角色、人员关联数据做记录～～～～～～～
            Map<V3xOrgRole,List<V3xOrgMember>> roleOldMembers  = new HashMap<V3xOrgRole,List<V3xOrgMember>>();
            Map<V3xOrgRole,List<V3xOrgMember>> roleNewMembers  = new HashMap<V3xOrgRole,List<V3xOrgMember>>();
            V3xOrgRole role = (V3xOrgRole) list2.get(0);
            Long roleId = role.getId();
            String members = roleMemberMap.get(roleCode);
            // Each member code is looked up by exact string, and codes that match no member are
            // skipped without an error.
            String[] memberArr = members.split(",");
            List<V3xOrgMember> addMembers = new ArrayList<V3xOrgMember>();
            int i=0;
            for (String memberCode : memberArr) {
                 //校验人员信息
                 try {
                    // sortId counts only matched members, so "a,x,b" with x unknown gives a the
                    // value 0 and b the value 1.
                    if(allMembersMap.containsKey(memberCode)){
                        V3xOrgMember member = allMembersMap.get(memberCode);
                        addMembers.add(member);
                        V3xOrgRelationship relBO = new V3xOrgRelationship();
                        relBO.setId(UUIDLong.longUUID());
                        relBO.setKey(OrgConstants.RelationshipType.Member_Role.name());
                        relBO.setSourceId(member.getId());
                        relBO.setObjective0Id(dept.getId());
                        relBO.setObjective1Id(roleId);
                        relBO.setObjective5Id(OrgConstants.ORGENT_TYPE.Member.name());
                        relBO.setOrgAccountId(accountId);//单位
                        relBO.setSortId((long)(i++));
                        addRels.add(relBO.toPO());
                    }
                }
                catch (Exception e) {
                    //人员信息错误，本次行政人员和角色关系对应不上。
                }
            }
            
            //----------------可对角色、人员关联数据做记录～～～～～～～
            roleNewMembers.put(role, addMembers);
            newRoleList.add(roleNewMembers);
            // The old holders are read before the delete and insert below, so the event reports
            // the state before the change.
            roleOldMembers.put(role, getOrgManager().getMembersByRole(dept.getId(), roleId));
            oldRoleList.add(roleOldMembers);
            EnumMap<OrgConstants.RelationshipObjectiveName, Object> enummap = new EnumMap<OrgConstants.RelationshipObjectiveName, Object>(OrgConstants.RelationshipObjectiveName.class);
            enummap.put(OrgConstants.RelationshipObjectiveName.objective0Id,dept.getId());
            enummap.put(OrgConstants.RelationshipObjectiveName.objective1Id,roleId);
            // All existing Member_Role relations for this department and role are gathered from
            // the cache, so every current holder is removed, not only those listed in the request.
            List<V3xOrgRelationship> rels = getOrgCache().getV3xOrgRelationship(OrgConstants.RelationshipType.Member_Role, (Long) null, (Long) null, enummap);
            for(V3xOrgRelationship rel : rels){
                delRels.add(rel.toPO());
            }
        }
        try {
            //原部门角色人员关系全部删除
            getOrgDao().deleteOrgRelationshipPOs(delRels);
            getOrgDao().insertOrgRelationship(addRels);
        }
        catch (Exception e) {
            log.error("处理角色关系异常!", e);
            return success(dept, "处理角色关系异常!", 4001);
        }
        
        //5. 发布调整部门人员事件
        UpdateDeptRoleEvent event = new UpdateDeptRoleEvent(this);
        event.setDepartment(dept);
        event.setOldRoleList(oldRoleList);
        event.setNewRoleList(newRoleList);
        EventDispatcher.fireEvent(event);

        return success(dept, "成功");
    }
}
