/*
 * Serves REST endpoints under "role" that read and change organization roles. Reads list every
 * role of an account, the department roles of a department's account, and the members who hold a
 * role in a department. Writes create a department-bound role under the root account, or replace
 * the members of a department role. The getters look up service beans from AppContext on each
 * call. Write paths record app logs under a synthetic user named "rest-api", and the member update
 * also fires an UpdateDeptRoleEvent that carries old and new member maps.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.event.UpdateDeptRoleEvent;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("role") 
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON })
public class RoleResource extends OrganizationBaseResource{
	
	private static final Log log = LogFactory.getLog(RoleResource.class);
	private AppLogManager appLogManager;
	private RoleManager roleManager;
	private OrgDao orgDao;
	// Fetches the bean from AppContext on every call and overwrites the field, so the field only
	// holds the most recent lookup. The two getters below work the same way.
	private AppLogManager getAppLogManager(){
    	appLogManager = (AppLogManager)AppContext.getBean("appLogManager");
    	return this.appLogManager;
    }
	
	public RoleManager getRoleManager(){
    	roleManager = (RoleManager)AppContext.getBean("roleManager");
    	return this.roleManager;
    }
	
    public OrgDao getOrgDao() {
    	orgDao = (OrgDao)AppContext.getBean("orgDao");
        return this.orgDao;
    }
	
	@GET
    @Consumes({"application/json"})
    @Produces({ "application/json" })
    @Path("/accountrole/{accountid}")
    @RestInterfaceAnnotation
    public Response getRoleList(@PathParam("accountid") String accountid){  
       Long id = castToLong(accountid);
       List<V3xOrgRole> roleList = new ArrayList<V3xOrgRole>();
       // A BusinessException is logged, and its failure text goes back through the same ok(...)
       // path as a normal list, so callers must inspect the body to tell the two apart.
       try{
    	   roleList = this.getOrgManager().getAllRoles(id);
       }catch (BusinessException e) {
		   log.error("操作失败~~！"+e.getMessage());
		   return ok("操作失败~~！");
	   }
       return ok(roleList);
    }
	
	@POST
	@Path("addDepartMentRole")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	public Response addDepartMentRole(Map data) throws Exception{
		setCurrentUser(null);
		V3xOrgRole role = new V3xOrgRole();
 		role.setIdIfNew();
 		// Clamps sortId before judgeSortId sees it. For example, "12345" becomes 9999, and "abc"
 		// makes Long.valueOf throw, so the map entry is set to null. Values up to 9999, including
 		// negative ones, pass unchanged.
 		if(data.get("sortId")!=null){
 			try{
 				Long sortId = Long.valueOf(data.get("sortId").toString());
 				if(sortId>9999){
 					sortId = 9999l;
 					data.put("sortId", sortId);
 				}
 			}catch(Exception e){
 				data.put("sortId", null);
 				log.error("排序号不符合要求,按照默认方式顺序排列!");
 			}
		}
		// judgeSortId and copyProperties run before the fixed settings below, so the account,
		// enabled flag, category, type, bond and status always override anything the request
		// supplied for those fields.
		judgeSortId(data, role);
 		copyProperties(data,role);
 		required(role, new String[]{"name", "code"});
 		// Every role created here belongs to the root account, whatever the request contains.
 		Long accountId = getOrgManager().getRootAccount().getId();
		role.setOrgAccountId(accountId);
 		role.setEnabled(true);
 		role.setCategory("1");
 		role.setType(3);
 		//部门角色
 		role.setBond(OrgConstants.ROLE_BOND.DEPARTMENT.ordinal());
 		role.setStatus(0);
 		Long result= -1L;
    	// Checks for a duplicate name before a duplicate code. If both clash, only the name error
    	// is reported, and either clash throws before anything is inserted.
    	if(getRoleManager().checkDulipName(role)){
    		throw new BusinessException(ResourceUtil.getString("role.repeat.name") + "，" + ResourceUtil.getString("MessageStatus.ERROR"));
     	}else if(getRoleManager().checkDulipCode(role)){
     		throw new BusinessException(ResourceUtil.getString("role.repeat") + "，" + ResourceUtil.getString("MessageStatus.ERROR"));
     	}else{
        	if (role != null) {
     			List<OrgRole> orgRolePO = new ArrayList<OrgRole>();
     			// Converts the role to its persistent form and inserts it as a one-element list.
     			// The reported result is that PO's id, replacing the -1 default.
     			OrgRole roleNew = role.toPO();
     	        roleNew.setIdIfNew();
     	        orgRolePO.add(roleNew);
     	        getOrgDao().insertOrgRole(orgRolePO);
     	        result = roleNew.getId();
     	        //集团角色同步
     	    	getRoleManager().SycGroupRoleAdd((V3xOrgRole)OrgHelper.poTobo(roleNew));
     		}
    	}
    	//添加日志记录
        User user = new User();
        user.setName("rest-api");
		if (null != user) {
	            this.getAppLogManager().insertLog4Account(user,role.getOrgAccountId(), AppLogAction.Organization_NewRole, new String[]{ user.getName(), role.getName()});
		}
		return ok("角色创建成功： "+result);
	}
	
	@GET
	@Path("departmentRole/{departmentId}")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	public Response departmentRole(@PathParam("departmentId") String departmentId) throws Exception{
		// A non-numeric departmentId makes Long.valueOf throw, and the exception propagates out of
		// the method.
		Long id = Long.valueOf(departmentId);
		V3xOrgDepartment department = getOrgManager().getDepartmentById(id);
		// The roles returned are all department roles of the department's account, not roles
		// filtered to this department. A missing or invalid department yields ok(null).
		if(null!=department && department.isValid()){
			Long accountId = department.getOrgAccountId();
			List<V3xOrgRole> departmentRoles = getOrgManager().getDepartmentRolesByAccount(accountId);
			return ok(departmentRoles);
		}else{
			return ok(null);
		}
	}
	
	@GET
	@Path("departmentRoleMembers/{departmentId}/{roleId}")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	public Response departmentRoleMembers(@PathParam("departmentId") String departmentId,@PathParam("roleId")String roleId) throws Exception{
		Long dId = Long.valueOf(departmentId);
		V3xOrgDepartment department = getOrgManager().getDepartmentById(dId);
		// Both the department and the role must exist and be valid before members are queried.
		// Otherwise the body is null.
		if(null!=department && department.isValid()){
			Long rId = Long.valueOf(roleId);
			V3xOrgRole role = getOrgManager().getRoleById(rId);
			if(null!=role && role.isValid()){
				List<V3xOrgMember> members = getOrgManager().getMembersByRole(dId,rId);
				return ok(members);
			}else{
				return ok(null);
			}
		}else{
			return ok(null);
		}
	}
	
	@POST
	@Path("updateDepartmentRoleMember")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	public Response updateDepartmentRoleMember(Map data) throws BusinessException{
		setCurrentUser(null);
		// The checks run in a fixed order: department id present, department valid, role id
		// present, role valid, role bound to departments. The first failure returns its message
		// string through ok instead of throwing.
		String deptId = data.get("deptId") == null ? null : data.get("deptId").toString();
		V3xOrgDepartment department = null;
		if(Strings.isNotBlank(deptId)){
			department = getOrgManager().getDepartmentById(Long.valueOf(deptId));
			if(null!=department && department.isValid()){
				String roleId = data.get("roleId") == null ? null : data.get("roleId").toString();
				V3xOrgRole role = null;
				if(Strings.isNotBlank(roleId)){
					role = getOrgManager().getRoleById(Long.valueOf(roleId));
					if(null!=role && role.isValid()){
						if(role.getBond()==OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
							// memberIds is a comma-separated string. For example, "11,,12" splits
							// into "11", "" and "12", and dealDeptRole skips the blank entry.
							String memberIdsStr = data.get("memberIds").toString();
							String[] memberIds = memberIdsStr.split(",");
							return ok(this.dealDeptRole(role, department, memberIds));		
				        }else{
				        	return ok("不是部门角色！");
				        }
					}else{
						return ok("角色不存在或已停用！");
					}
				}else{
					return ok("角色id不能为空！");
				}
			}else{
				return ok("部门不存在或已停用！");
			}
		}else{
			return ok("部门id不能为空！");
		}
	}
	
	// Replaces a department role's holders with the given members and returns a result message.
	private String dealDeptRole(V3xOrgRole role,V3xOrgDepartment dept,String[] memberIds) throws BusinessException{
        User user = new User();
        user.setName("rest-api");
        List<Map> oldRoleList = new ArrayList<Map>();
        List<Map> newRoleList = new ArrayList<Map>();
		// Bundle used to localize the role's show name in each app-log entry.
		String resource = "com.rentedex.v3x.system.resources.i18n.SysMgrResources";
		Map<V3xOrgRole, List<V3xOrgMember>> roleOldMembers = new HashMap<V3xOrgRole, List<V3xOrgMember>>();
		Map<V3xOrgRole, List<V3xOrgMember>> roleNewMembers = new HashMap<V3xOrgRole, List<V3xOrgMember>>();
		List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
		List<V3xOrgEntity> entitys = new ArrayList<V3xOrgEntity>();
		List<String[]> appLogs = new ArrayList();
		// Keeps only members that exist and are valid. Each kept member adds one log row of the
		// form [rest-api, member name, localized role name]. A non-numeric id makes Long.valueOf
		// throw.
		for(String memberId:memberIds){
			if(!Strings.isBlank(memberId)){
				V3xOrgMember member = getOrgManager().getMemberById(Long.valueOf(memberId));
	            if(null!=member && member.isValid()){
	            	members.add(member);
	                entitys.add(member);
	                String[] appLog = new String[3];
	                appLog[0] = user.getName();
	                appLog[1] = member.getName();
	                appLog[2] = ResourceBundleUtil.getString(resource, role.getShowName());
	                appLogs.add(appLog);
	            }
			}
		}
		
		List<V3xOrgMember> membersByRole = this.getOrgManager().getMembersByRole(dept.getId(), role.getId());
		// isEqualCollection ignores order but counts duplicates, so requested [A,B] against
		// current [B,A] returns early. When either list is empty, this check is skipped and the
		// update proceeds.
		if(Strings.isNotEmpty(members) && Strings.isNotEmpty(membersByRole) && CollectionUtils.isEqualCollection(members,membersByRole)){
			return "角色人员没有变化，无需更新";
		}
		
		// Captures the current holders before the delete runs, so the event can report who held
		// the role beforehand.
		roleOldMembers.put(role, membersByRole);
		oldRoleList.add(roleOldMembers);

		roleNewMembers.put(role, members);
		newRoleList.add(roleNewMembers);
		
		// The delete runs even when no valid member was resolved. The add and its log rows run
		// only for a non-empty list, so an empty request leaves just the delete's effect.
		getOrgManagerDirect().deleteRole2Entity(role.getId(), dept.getId(), members);
	    if(Strings.isNotEmpty(members)){
	        getOrgManagerDirect().addRole2Entities(role.getId(), dept.getOrgAccountId(), entitys, dept.getId());
	        if(user != null){
                getAppLogManager().insertLogs4Account(user, dept.getOrgAccountId(), AppLogAction.Organization_ChangeDepRole, appLogs);
	        }
	    }
	    //发送事件
	    UpdateDeptRoleEvent event =new UpdateDeptRoleEvent(this);
	    event.setDepartment(dept);
	    event.setOldRoleList(oldRoleList);
	    event.setNewRoleList(newRoleList);
	    EventDispatcher.fireEvent(event);
	    return "更新部门角色成功！";
	}

}
