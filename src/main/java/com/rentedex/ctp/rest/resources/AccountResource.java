/*
 * Exposes JSON REST endpoints under orgAccount for reading, creating, updating and deleting
 * organization units (accounts) and their administrator. Reads go through getOrgManager() and
 * writes through getOrgManagerDirect(), both inherited from OrganizationSingularBaseResource.
 * Creation builds a V3xOrgAccount and an administrator member from a request map and passes both
 * to addAccount. An update merges request fields over the stored account, saves it, updates the
 * administrator's principal and member, and writes application log entries. Deletion runs only
 * when isAccountCanBeDeleted finds no members, departments, posts, teams or child accounts under
 * the unit, and the AppLogManager is fetched from AppContext the first time it is needed.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.rest.util.MemberUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("orgAccount")
@Produces(MediaType.APPLICATION_JSON)
public class AccountResource extends OrganizationSingularBaseResource<V3xOrgAccount>{
	private static final Log log = LogFactory.getLog(AccountResource.class);
	/**
	 * Filled on first use by getAppLogManager, and the write paths check it for null before use.
	 */
	private AppLogManager appLogManager;
    public AppLogManager getAppLogManager() {
    	// Looks the bean up on every call and stores it in the field, so the later null checks
    	// skip the lookup.
    	appLogManager = (AppLogManager)AppContext.getBean("appLogManager");
        return appLogManager;
    }
	/**
	 * 根据单位全称，获得 id  name  order
	 * 
	 * @param name
	 * @return
	 * @throws BusinessException
	 */
	@GET
	@Path("/name/{name}")
	@RestInterfaceAnnotation
	public Response getUnitIdByName(@PathParam("name") String name) throws BusinessException {
		// The name goes through the inherited decode before the lookup, and whatever
		// getAccountByName returns is handed to ok.
		V3xOrgAccount unit = this.getOrgManager().getAccountByName(decode(name));
		return ok(unit);
	}
	
	/**
	 * 查询管理员
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	@GET
	@Path("/administrator/{id}")
	@RestInterfaceAnnotation
	public Response getAdministratoById(@PathParam("id") long id) throws BusinessException{
    	// The path id names the unit, not the member, and the administrator found for it goes
    	// straight to ok.
    	V3xOrgMember member = this.getOrgManager().getAdministrator(id);
    	return ok(member);
	}
	
	/**
	 * 创建单位及管理员信息
	 * @param account
	 * @return
	 * @throws Exception
	 */
	@POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RestInterfaceAnnotation
    public Response addAccount(Map account) throws Exception {
		
    	V3xOrgAccount unit = new V3xOrgAccount();
    	// Uses the map's id when present, parsing its string form, and otherwise lets setIdIfNew
    	// assign one. For example, {"id": 42} gives a unit whose id and orgAccountId are both 42.
    	if (null == account.get("id")) {
    		unit.setIdIfNew();
    	} else {
    		unit.setId(Long.parseLong(String.valueOf(account.get("id"))));
		}
    	// A unit is its own owning account, so orgAccountId mirrors its id.
    	unit.setOrgAccountId(unit.getId());
		judgeSortId(account, unit);
		// The keys name, shortName, code and admin are checked by the inherited required before
		// copyProperties fills the unit from the map.
		this.required(account, new String[] {"name","shortName","code","admin"});
		this.copyProperties(account, unit);
		
		Map admininfo = new HashMap();
		List adminlist = new ArrayList();
		// admin is read as a list of maps, and only its first element becomes the administrator
		// member. An empty list makes get(0) throw.
		adminlist = (List) account.get("admin");
		admininfo = (Map) adminlist.get(0);
		V3xOrgMember adminmember = MemberUtil.createMember(admininfo);
		OrganizationMessage result = new OrganizationMessage();
		// Puts a fixed user named api-rest with id -1 into the thread context under
		// SESSION_CONTEXT_USERINFO_KEY, so code that reads that key during addAccount finds this
		// user.
		User user = new User();
		user.setName("api-rest");
		user.setId(-1L);
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY",user);
		try{
			// The messages from addAccount are merged into the returned OrganizationMessage. Any
			// failure is logged and rethrown rather than turned into a response here.
			MemberUtil.mergeMessage(result,this.getOrgManagerDirect().addAccount(unit,adminmember));
		} catch(Exception e) {
			log.error("创建单位", e);
			throw e;
		}
    	return ok(result);
	}
	
	/**
	 * 根据单位ID删除单位，单位下存在未删除的组织模型时不删除
	 * 
	 * @param id
	 * @return
	 */
	@DELETE
	@Path("{id}")
	@RestInterfaceAnnotation
	public Response deleteUnitById(@PathParam("id") long id){
		// Any exception in the block below becomes a 500 response carrying its message. This
		// includes a failed lookup and a null unit reaching unit.getId().
		V3xOrgAccount unit = null;
		try {
			unit = this.getOrgManager().getAccountById(id);
			List<String[]> appLogs = new ArrayList<String[]>();
			User user = new User();
			user.setName("ESB");
			// Deletion proceeds only when nothing is left under the unit. Otherwise an error is
			// logged and the unit is still returned through a normal ok response.
			if(isAccountCanBeDeleted(unit.getId())){
	            // The log row holds the operator name ESB and the unit name, and it is written
	            // through insertLogs with the ESB user.
	            String[] log = new String[2];
	            log[0] = "ESB";
	            log[1] = unit.getName();
	            appLogs.add(log);
				// A unit already marked deleted skips deleteAccount but still gets the log entry
				// below.
				if (!unit.getIsDeleted()) {
		            this.getOrgManagerDirect().deleteAccount(unit);
				}
	            if(appLogManager == null){
	            	appLogManager = getAppLogManager();
	            }
	            appLogManager.insertLogs(user, AppLogAction.Organization_DeleteAccount, appLogs);
			}else{
				log.error("根据单位ID删除单位信息时，单位下存在未删除的组织模型时不允许删除 !");
				return ok(unit);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		
		return ok(unit);
	}
	
	/**
	 * 修改单位属性
	 * 
	 */
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RestInterfaceAnnotation
    public Response updateUnit(V3xOrgAccount account) {
    	try {
    		// A null body, or a request whose id cannot be resolved, makes the method return null
    		// instead of a built Response.
    		if(account == null){
    			return null;
    		}
    		Long id = account.getId();
    		// Without an id, a non-empty code is used to find the stored unit, and its id fills
    		// both id and orgAccountId on the request.
    		if(id == null && account.getCode() != null && !"".equals(account.getCode())){
    			//根据code获取id
    			V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgAccount.class, account.getCode());
    			id = v3xOrgEntity.getId();
    			account.setId(id);
    			account.setOrgAccountId(id);
    		}
			if(id == null){
				return null;
			}
			
			// model collects the merged values. Each text field takes the request value when it is
			// non-empty and otherwise keeps the stored one, so a request carrying only id and name
			// changes just the name. enabled is taken from the request as given.
			V3xOrgAccount model = new V3xOrgAccount();
			V3xOrgAccount oldAccount = this.getOrgManager().getAccountById(id);
			model.setId(id);
			model.setOrgAccountId(account.getOrgAccountId());
			if(StringUtils.isNotEmpty(account.getName())){
				model.setName(account.getName());
			}else{
				model.setName(oldAccount.getName());
			}
			
			if(StringUtils.isNotEmpty(account.getSecondName())){
				model.setSecondName(account.getSecondName());
			}else{
				model.setSecondName(oldAccount.getSecondName());
			}
			
			if(StringUtils.isNotEmpty(account.getShortName())){
				model.setShortName(account.getShortName());
			}else{
				model.setShortName(oldAccount.getShortName());
			}
			
			if(StringUtils.isNotEmpty(account.getCode())){
				model.setCode(account.getCode());
			}else{
				model.setCode(oldAccount.getCode());
			}
			
			model.setEnabled(account.getEnabled());
			if(StringUtils.isNotEmpty(account.getDescription())){
				model.setDescription(account.getDescription());
			}else{
				model.setDescription(oldAccount.getDescription());
			}
			
			// A superior of -1 keeps the stored superior, and any other value replaces it.
			if(StringUtils.isNotEmpty(String.valueOf(account.getSuperior())) && account.getSuperior().longValue() != -1L){
				model.setSuperior(account.getSuperior());
			}else{
				model.setSuperior(oldAccount.getSuperior());
			}
			long sortId = account.getSortId();
			if((Long)sortId !=null){
				model.setSortId(sortId);
			}else{
				model.setSortId(1L);;
			}
			
			if(StringUtils.isNotEmpty(account.getPath())){
				model.setPath(account.getPath());
			}else{
				model.setPath(oldAccount.getPath());
			}
			
			long orgAccountId = account.getOrgAccountId();
			if((Long)orgAccountId !=null){
				model.setOrgAccountId(orgAccountId);
			}else{
				model.setOrgAccountId(oldAccount.getOrgAccountId());
			}
			
			// Disabling a unit that is currently enabled is refused with a BusinessException while
			// any members, departments, posts, teams or child accounts remain. This is the same
			// test that isAccountCanBeDeleted applies, and the exception becomes a 400 response.
			boolean orgEnabled = oldAccount.getEnabled() ;
			if(orgEnabled && model.getEnabled()==false){
				
				List members = getOrgManagerDirect().getAllMembers(id,false); 
				List depts = getOrgManagerDirect().getAllDepartments(id, true,null,null,null,null);
				List posts = getOrgManagerDirect().getAllPosts(id,false);   
				List teams = getOrgManagerDirect().getAllTeams(id,false);
				List accounts = getOrgManager().getChildAccount(id,false);
				if((members!=null&&members.size()>0)||(depts!=null&&depts.size()>0)||(posts!=null&&posts.size()>0)||(teams!=null&&teams.size()>0)||(accounts!=null&&accounts.size()>0)){
					account.setEnabled(orgEnabled);
					log.error("单位下存在未删除的组织模型时不允许停用");
					throw new BusinessException("单位下存在未删除的组织模型时不允许停用~~！");
				}
			}
			
			// levelScope always comes from the stored unit. copyProperties then copies model's
			// readable properties onto oldAccount, so oldAccount becomes the merged record that is
			// saved and returned.
			model.setLevelScope(oldAccount.getLevelScope());
			PropertyUtils.copyProperties(oldAccount, model);
			// The type is taken from the request only when the stored unit has none.
			if(oldAccount.getType() == null){
				oldAccount.setType(account.getType());
			}
			// Each extended property is overwritten only when the request carries a non-null value
			// for it, and the others keep their stored values.
			if(account.getProperty("chiefLeader") != null){
				oldAccount.setProperty("chiefLeader", account.getProperty("chiefLeader"));
			}
			if(account.getProperty("address") != null){
				oldAccount.setProperty("address", account.getProperty("address"));
			}
			if(account.getProperty("zipCode") != null){
			oldAccount.setProperty("zipCode", account.getProperty("zipCode"));
			}
			if(account.getProperty("telephone") != null){
				oldAccount.setProperty("telephone", account.getProperty("telephone"));
			}
			if(account.getProperty("fax") != null){
				oldAccount.setProperty("fax", account.getProperty("fax"));
			}
			if(account.getProperty("ipAddress") != null){
				oldAccount.setProperty("ipAddress", account.getProperty("ipAddress"));
			}
			if(account.getProperty("unitMail") != null){
				oldAccount.setProperty("unitMail", account.getProperty("unitMail"));
			}
			if(account.getProperty("ldapOu") != null){
				oldAccount.setProperty("ldapOu", account.getProperty("ldapOu"));
			}
			//管理员更新
			V3xOrgMember member = this.getOrgManager().getAdministrator(oldAccount.getId());
			String adminName = this.getOrgManager().getAdministrator(account.getId()).getName();//管理员登录账号（名称为登录账号）
			if(StringUtils.isNotEmpty(adminName)){
				PrincipalManager principalManager = (PrincipalManager)AppContext.getBean("principalManager");;
				// A changed login name is rejected with ACCOUNT_REPEAT_ADMIN_NAME when a principal
				// with that name already exists.
				if (!adminName.equals(member.getLoginName())) {
					if(principalManager.isExist(adminName)){
						throw new  BusinessException(ResourceUtil.getString("MessageStatus.ACCOUNT_REPEAT_ADMIN_NAME"));
					}
				}
				String adminPass = this.getOrgManager().getAdministrator(account.getId()).getPassword();//管理员密码
				// The principal is rewritten only when the password is non-empty and differs from
				// the fixed marker string compared here.
				if (!"~`@%^*#?".equals(adminPass) && !Strings.isEmpty(adminPass)) {
					V3xOrgPrincipal adminPri = member.getV3xOrgPrincipal();
					adminPri.setLoginName(adminName);
					adminPri.setMemberId(member.getId());
					adminPri.setPassword(adminPass);
					principalManager.update(adminPri);
				}	
			}
			// The account is saved before the administrator member, whose enabled flag then
			// follows the saved unit.
			this.getOrgManagerDirect().updateAccount(oldAccount);
			String adminPass = this.getOrgManager().getAdministrator(account.getId()).getPassword();
			if(StringUtils.isNotEmpty(adminPass)){
				member.getV3xOrgPrincipal().setPassword(adminPass);
			}
			if(oldAccount.getEnabled()){
				member.setEnabled(true);
			}else if(!oldAccount.getEnabled()){
				member.setEnabled(false);
			}
			this.getOrgManagerDirect().updateMember(member);
			if(appLogManager == null){
            	appLogManager = getAppLogManager();
            }
			User user = new User();
			user.setName("ESB");
			// The password log entry is written only when a password was found. The account-update
			// entry is written every time, and both use the user ESB.
			if(Strings.isNotEmpty(adminPass)){
				 appLogManager.insertLog(user, AppLogAction.Systemmanager_UpdateAdminPassWord, new String[]{user.getName(),member.getName()});
			}
			appLogManager.insertLog(user, AppLogAction.Organization_UpdateAccount, new String[]{user.getName(),oldAccount.getName()});
			return ok(oldAccount );
    	}catch (BusinessException e) {
    		log.error("更新单位操作失败~~！" + e.getMessage());
        	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
		}catch (Exception e) {
			log.error("异常信息捕获~~！" + e.getMessage());
        	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
    }
    
	// 判断单位下是否存在未删除的组织模型 
	private boolean isAccountCanBeDeleted(Long accountId) throws Exception{
		// Returns false when any of the five lookups yields a non-empty list, and null lists count
		// as empty. Departments are fetched with the flag true, while members, posts, teams and
		// child accounts are fetched with false.
		boolean isCanBeDeleted = true;
		List<V3xOrgMember> members = this.getOrgManagerDirect().getAllMembers(accountId,false); 
		List<V3xOrgDepartment> depts = this.getOrgManagerDirect().getAllDepartments(accountId,true,null,null,null,null);
		List<V3xOrgPost> posts = this.getOrgManagerDirect().getAllPosts(accountId,false);   
		List<V3xOrgTeam> teams = this.getOrgManagerDirect().getAllTeams(accountId,false);
        List<V3xOrgAccount> accounts = this.getOrgManager().getChildAccount(accountId,false);
        if((members!=null && members.size()>0)||(depts!=null&&depts.size()>0)||(posts!=null&&posts.size()>0)||(teams!=null&&teams.size()>0)||(accounts!=null&&accounts.size()>0)){
        	isCanBeDeleted = false;
        }
        return isCanBeDeleted;
	} 
	
}
