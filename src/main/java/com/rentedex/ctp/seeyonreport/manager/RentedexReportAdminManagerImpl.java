/*
 * Manages report administrator accounts for the current login account. Each admin record is paired
 * with a database user and connection, a workspace folder with role-based authority, and an
 * org-view grant. Saving first makes sure the report environment is initialised, then stores the
 * record with an encoded password and provisions the external resources through
 * rentedexReportManager. Deleting reverses this: workspaces, database users and dataset configs go
 * first, then the records, template authorisations and templates. The Ajax entry points convert
 * request maps or VOs and check that records belong to the current account. Each create, edit and
 * delete writes an app log entry.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportAdminDao;
import com.rentedex.ctp.seeyonreport.enums.ReportAdminEnum.State;
import com.rentedex.ctp.seeyonreport.enums.ReportTemplateEnum.AuthModuleType;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.seeyonreport.utils.PasswordEncodeUtil;
import com.rentedex.ctp.seeyonreport.utils.ReportDefaultSqlUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportDbUtil;
import com.rentedex.ctp.seeyonreport.vo.ReportAdminVo;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

@CheckRoleAccess(roleTypes = { Role_NAME.AccountAdministrator })
public class RentedexReportAdminManagerImpl implements RentedexReportAdminManager{

	private RentedexReportAdminDao rentedexReportAdminDao;
	private OrgManager orgManager;
	// Does most of the provisioning work called from here: database users and connections,
	// workspace folders and authorities, org views and datasets, and their removal.
	private RentedexReportManager rentedexReportManager;
	private RentedexReportEnumManager rentedexReportEnumManager;
	private RentedexReportTemplateAuthManager rentedexReportTemplateAuthManager;
	private RentedexReportTemplateManager rentedexReportTemplateManager;
	private AppLogManager appLogManager;
	
	public RentedexReportAdminDao getRentedexReportAdminDao() {
		return rentedexReportAdminDao;
	}

	public void setRentedexReportAdminDao(RentedexReportAdminDao rentedexReportAdminDao) {
		this.rentedexReportAdminDao = rentedexReportAdminDao;
	}
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setRentedexReportManager(RentedexReportManager rentedexReportManager) {
		this.rentedexReportManager = rentedexReportManager;
	}

	public void setRentedexReportEnumManager(RentedexReportEnumManager rentedexReportEnumManager) {
		this.rentedexReportEnumManager = rentedexReportEnumManager;
	}
	
	public void setRentedexReportTemplateAuthManager(
			RentedexReportTemplateAuthManager rentedexReportTemplateAuthManager) {
		this.rentedexReportTemplateAuthManager = rentedexReportTemplateAuthManager;
	}

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	public void setRentedexReportTemplateManager(
			RentedexReportTemplateManager rentedexReportTemplateManager) {
		this.rentedexReportTemplateManager = rentedexReportTemplateManager;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public FlipInfo getReportAdmin(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
		// A null page or null parameter map yields an empty page rather than an error.
		if(flipInfo == null || params == null) return new FlipInfo();
		
		// Writes the current login account and delete=false into the caller's map, overwriting any
		// values it already held, so the page is limited to live admins of the caller's account.
		Long orgAccountId =AppContext.getCurrentUser().getLoginAccount();
		params.put("orgAccountId", orgAccountId);
		params.put("delete", false);
		FlipInfo fi = this.rentedexReportAdminDao.getReportAdmin(flipInfo, params);
		// The DAO page holds ReportAdmin entities; its data is replaced in the same FlipInfo with
		// VOs, so the paging totals from the query are kept.
		List<ReportAdmin> result = fi.getData();
		List<ReportAdminVo> voList = reportAdminPo2Vo(result);
		fi.setData(voList);
		return fi;
	}
	
	// Copies each entity into a VO and adds a localized state label; a state that is null, or
	// matches neither the NORMAL nor the INVALIDATION ordinal, leaves the label unset.
	private List<ReportAdminVo> reportAdminPo2Vo(List<ReportAdmin> poList){
		List<ReportAdminVo> result = new ArrayList<ReportAdminVo>();
		if(poList.isEmpty()) return result;
		for(ReportAdmin po : poList){
			ReportAdminVo vo = new ReportAdminVo();
			BeanUtils.convert(vo, po);
			Integer state = po.getState();
			if(state != null){
				if(state.intValue() == State.NORMAL.ordinal()){
					vo.setStateName(ResourceUtil.getString("common.toolbar.enable.label"));
				} else if(state.intValue() == State.INVALIDATION.ordinal()){
					vo.setStateName(ResourceUtil.getString("common.toolbar.disable.label"));
				}
			}
			result.add(vo);
		}
		return result;
	}

	@Override
	public void saveReportAdmin(ReportAdmin admin) throws BusinessException {
		
		// Does nothing, without an error, for a null admin or a blank login name.
		if(admin == null || Strings.isBlank(admin.getLoginName())) return;
		
		// The environment is initialised lazily on the first admin creation, so the shared
		// datasets, enums and views exist before any admin is provisioned.
		if(!rentedexReportManager.checkReportInitEnv()){
			this.saveReportInitEnv();
		}
		
		// The plain password is kept for creating the database user, and only the encoded form is
		// stored on the record. The record is saved before the database user and connection are
		// created, and both of those are named after dbUserName.
		String dbPwd = admin.getPassword();
		String encodePwd = PasswordEncodeUtil.encode(admin.getPassword());
		admin.setPassword(encodePwd);
		this.rentedexReportAdminDao.saveReportAdmin(admin);
		this.rentedexReportManager.saveDbUserAndDbConn(admin.getDbUserName(), dbPwd, admin.getDbUserName());
		
		//workspace folder of the admin and its access rights
		String accountName = AppContext.currentAccountName();
		// Example: account "HQ" and workspace "sales" give folderPath "HQ/sales" where
		// File.separator is '/', and authPath "HQ/sales/", which always uses '/' and ends with a
		// slash.
		String folderPath = new StringBuilder(String.valueOf(accountName)).append(File.separator).append(admin.getWorkspace()).toString();
		String authPath = new StringBuilder(String.valueOf(accountName)).append("/").append(admin.getWorkspace()).append("/").toString();
		this.rentedexReportManager.createFolderAndAuthority(folderPath, authPath, admin.getRoleName(),admin.getDbUserName());
		this.rentedexReportManager.saveGrantOrgViewForUser(admin.getDbUserName());
		User user = AppContext.getCurrentUser();
		// Log arguments are the operator's name and "name(loginName)" of the new admin.
		appLogManager.insertLog(user, AppLogAction.rentedexReport_admin_create, 
				new String[]{user.getName(),new StringBuilder(String.valueOf(admin.getName())).append("(").append(admin.getLoginName()).append(")").toString()});
	}

	@Override
	@AjaxAccess
	public void saveReportAdminForAjax(ReportAdminVo adminVo) throws BusinessException {
		
		// Builds a new record from the VO: the id goes through setIdIfNew, both dates are now, the
		// record is not deleted, and it is owned by the current account.
		ReportAdmin admin = new ReportAdmin();
		BeanUtils.convert(admin, adminVo);
		admin.setIdIfNew();
		admin.setCreateDate(new Date());
		admin.setModifyDate(new Date());
		admin.setIsDelete(false);
		admin.setOrgAccountId(AppContext.currentAccountId());
		// The role name is the login name, so each admin gets its own workspace authority role.
		admin.setRoleName(admin.getLoginName());
		// The state is stored as the raw integer 1; reportAdminPo2Vo later turns it into a label
		// by comparing it with the State ordinals.
		admin.setState(1);
		this.saveReportAdmin(admin);
	}

	@Override
	@AjaxAccess
	public boolean checkReportAdminExists(String loginName) throws BusinessException {
		
		// A blank name reports true, as if taken, so it can never pass a uniqueness check; the
		// database user and workspace checks below behave the same way.
		if(Strings.isBlank(loginName)) return true;
		
		List<ReportAdmin> admin = this.getReportAdmin(loginName);
		if(admin.isEmpty()){
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public List<ReportAdmin> getReportAdmin(String loginName) throws BusinessException {
		
		if(Strings.isBlank(loginName)) return new ArrayList<ReportAdmin>();
		
		return this.rentedexReportAdminDao.getReportAdmin(loginName);
	}
	

	@Override
	public ReportAdmin getReportAdmin(Long id) throws BusinessException {
		
		return DBAgent.get(ReportAdmin.class, id);
	}

	@Override
	public List<ReportAdmin> getReportAdminByMemberId(Long memberId)
			throws BusinessException {
		return this.rentedexReportAdminDao.getReportAdminByMemberId(memberId);
	}
	
	@Override
	@AjaxAccess
	@SuppressWarnings("unchecked")
	public void deleteReportAdminForAjax(Map<String, Object> params) throws BusinessException {
		
		List<Long> reportAdminIds = new ArrayList<Long>();
		// Ids may arrive as numbers or strings, because each is parsed from its toString; a
		// non-numeric value throws NumberFormatException.
		List<Object> ids = (List<Object>) params.get("reportAdminIds");
		if(!ids.isEmpty()){
			for(Object obj:ids){
				reportAdminIds.add(Long.parseLong(obj.toString()));
			}
		}
		// Every record must belong to the current account. One mismatch aborts the whole batch
		// before anything is deleted.
		for(ReportAdmin admin : this.getReportAdmins(reportAdminIds)){
			if(!Long.valueOf(AppContext.currentAccountId()).equals(admin.getOrgAccountId())){
				throw new BusinessException("参数错误");
			}
		}
		this.deleteReportAdmin(reportAdminIds);
	}
	
	@Override
	public void deleteReportAdmin(List<Long> reportAdminIds) throws BusinessException {
		
		List<String> dbUserNames = new ArrayList<String>();
		List<Long> authIds = new ArrayList<Long>();
		List<Map<String,String>> workspaceList = new ArrayList<Map<String,String>>();
		List<String> connectionNames = new ArrayList<String>();
		List<String> adminNames = new ArrayList<String>();
		List<Long> memberIds = new ArrayList<Long>();
		
		// Collects all per-admin data in one pass. The folder name is built the same way as
		// folderPath in saveReportAdmin, so it names the same workspace.
		List<ReportAdmin> admins = this.getReportAdmins(reportAdminIds);
		for(ReportAdmin admin : admins){
			
			dbUserNames.add(admin.getDbUserName());
			authIds.add(admin.getId());
			memberIds.add(admin.getMemberId());
			Map<String,String> wsMap = new HashMap<String,String>();
			wsMap.put("folderName", new StringBuilder(String.valueOf(AppContext.currentAccountName())).append(File.separator).append(admin.getWorkspace()).toString());
			wsMap.put("roleName", admin.getRoleName());
			workspaceList.add(wsMap);
			connectionNames.add(admin.getDbUserName());
			adminNames.add(new StringBuilder(String.valueOf(admin.getName())).append("(").append(admin.getLoginName()).append(")").toString());
		}
		// External resources are removed before the records. Template authorisations are then
		// removed by admin id under the reportAdmin module type, and templates by member id.
		this.rentedexReportManager.deleteFolderAndAuthority(workspaceList);
		this.rentedexReportManager.deleteDbUserAndDbConn(dbUserNames,connectionNames);
		this.rentedexReportManager.deleteReportDataSetConfig(admins);
		
		this.rentedexReportAdminDao.deleteReportAdmin(reportAdminIds);
		this.rentedexReportTemplateAuthManager.deleteReportAuths(authIds,AuthModuleType.reportAdmin.ordinal());
		this.rentedexReportTemplateManager.deleteReportTemplateByMemberId(memberIds);
		User user = AppContext.getCurrentUser();
		// The log lists all deleted admins as "name(loginName)" entries joined with "、".
		appLogManager.insertLog(user, AppLogAction.rentedexReport_admin_delete, 
				new String[]{user.getName(),Strings.join(adminNames, "、")});
	}

	@Override
	@AjaxAccess
	@SuppressWarnings("unchecked")
	public void updateReportAdminForAjax(Map<String, Object> params) throws BusinessException {
		
		// The id must be a String in the map. The record must exist and belong to the current
		// account, or a BusinessException is thrown.
		String id = (String)params.get("id");
		ReportAdmin admin = this.getReportAdmin(Long.parseLong(id));
		if(admin == null || !Long.valueOf(AppContext.currentAccountId()).equals(admin.getOrgAccountId())){
			throw new BusinessException("参数错误");
		}
		// The old name is captured before any change, so the log entry shows both the previous and
		// the new "name(loginName)".
		String adminName = admin.getName();
		
		// Only keys that are present change the record; the login name, database user and
		// workspace are never edited here.
		if(params.get("name") != null){
			admin.setName(params.get("name").toString());
		}
		//the fixed placeholder value means the password was left unchanged
		if(params.get("password") != null && !"~`@%^*#?".equals(params.get("password").toString())){
			String encodePwd = PasswordEncodeUtil.encode(params.get("password").toString());
			admin.setPassword(encodePwd);
		}
		if(params.get("memberId") != null){
			admin.setMemberId(Long.parseLong(params.get("memberId").toString()));
		}
		admin.setModifyDate(new Date());
		// Only the stored record is updated. A new password changes the encoded value on the
		// record, but not the database user created in saveReportAdmin.
		this.updateReportAdmin(admin);
		User user = AppContext.getCurrentUser();
		appLogManager.insertLog(user, AppLogAction.rentedexReport_admin_edit, 
				new String[]{user.getName(),new StringBuilder(String.valueOf(adminName)).append("(").append(admin.getLoginName()).append(")").toString(),
							new StringBuilder(String.valueOf(admin.getName())).append("(").append(admin.getLoginName()).append(")").toString()});
	}
	
	@Override
	public void updateReportAdmin(ReportAdmin reportAdmin) throws BusinessException {
		if(reportAdmin == null) return;
		DBAgent.update(reportAdmin);
	}

	@Override
	public boolean getExistsReportAdminData() throws BusinessException {
		
		// Counts non-deleted admins across all accounts, with no account filter, and returns true
		// only when there are more than one; a single admin gives false.
		int count = DBAgent.count(DetachedCriteria.forClass(ReportAdmin.class)
									.add(Restrictions.eq("isDelete", false)));
		return count > 1;
	}

	@Override
	public String getMemberLoginName(String memberId) throws BusinessException {
		
		if(memberId == null) throw new BusinessException("用户ID为空");
		// A non-numeric id throws NumberFormatException from Long.parseLong.
		return this.orgManager.getMemberById(Long.parseLong(memberId)).getLoginName();
	}
	
	@Override
	public List<ReportAdmin> getReportAdminByAccountId(Long orgAccountId) throws BusinessException {
		return DBAgent.findByCriteria(DetachedCriteria.forClass(ReportAdmin.class)
				.add(Restrictions.eq("isDelete", false))
				.add(Restrictions.eq("orgAccountId", orgAccountId)));
	}

	@Override
	public Integer getMaxReportAdminNum() throws BusinessException {
		return this.rentedexReportAdminDao.getMaxReportAdminNum();
	}

	@Override
	public void saveReportOrgView() throws BusinessException {
		
		// Each helper returns a map with "viewName" and "selectSql". viewSqlMap is keyed by view
		// name, so a repeated name keeps the last SQL, while saveDsList keeps every map in order
		// for creating the datasets.
		Map<String,String> viewSqlMap = new HashMap<String,String>();
		List<Map<String,String>> saveDsList = new ArrayList<Map<String,String>>();
		//member
		Map<String,String> memberMap = ReportDefaultSqlUtil.getOrg_member();
		viewSqlMap.put(memberMap.get("viewName"), memberMap.get("selectSql"));
		saveDsList.add(memberMap);
		//dept
		Map<String,String> deptMap = ReportDefaultSqlUtil.getOrg_dept();
		viewSqlMap.put(deptMap.get("viewName"), deptMap.get("selectSql"));
		saveDsList.add(deptMap);
		//unit
		Map<String,String> unitMap = ReportDefaultSqlUtil.getOrg_unit();
		viewSqlMap.put(unitMap.get("viewName"), unitMap.get("selectSql"));
		saveDsList.add(unitMap);
		//post
		Map<String,String> postMap = ReportDefaultSqlUtil.getOrg_post();
		viewSqlMap.put(postMap.get("viewName"), postMap.get("selectSql"));
		saveDsList.add(postMap);
		//level
		Map<String,String> levelMap = ReportDefaultSqlUtil.getOrg_level();
		viewSqlMap.put(levelMap.get("viewName"), levelMap.get("selectSql"));
		saveDsList.add(levelMap);
		//staff
		Map<String,String> staffMap = ReportDefaultSqlUtil.getOrg_staff();
		viewSqlMap.put(staffMap.get("viewName"), staffMap.get("selectSql"));
		saveDsList.add(staffMap);
		//projectSummary
		Map<String,String> projectMap = ReportDefaultSqlUtil.getOrg_project_summary();
		viewSqlMap.put(projectMap.get("viewName"), projectMap.get("selectSql"));
		saveDsList.add(projectMap);
		//ctp_enum
		Map<String,String> ctpEnumMap = ReportDefaultSqlUtil.getOrg_ctp_enum();
		viewSqlMap.put(ctpEnumMap.get("viewName"), ctpEnumMap.get("selectSql"));
		saveDsList.add(ctpEnumMap);
		//ctp_enum_item
		Map<String,String> ctpEnumItemMap = ReportDefaultSqlUtil.getOrg_ctp_enum_item();
		viewSqlMap.put(ctpEnumItemMap.get("viewName"), ctpEnumItemMap.get("selectSql"));
		saveDsList.add(ctpEnumItemMap);
		
		//replace the existing org views and datasets
		this.rentedexReportManager.deleteOrgReportDatasetAndView();
		// The views are created before the datasets are saved from the same maps.
		RentedexReportDbUtil.saveView(viewSqlMap);
		this.rentedexReportManager.saveOrgReportDataset(saveDsList);
	}

	@Override
	@AjaxAccess
	public boolean checkReportAdminDbUserExists(String dbUserName) throws BusinessException {
		
		if(Strings.isBlank(dbUserName)) return true;
		
		List<ReportAdmin> result = this.rentedexReportAdminDao.getReportAdminByDbUserName(dbUserName);
		if(result.isEmpty()){
			return false;
		} else {
			return true;
		}
	}

	@Override
	@AjaxAccess
	public boolean checkReportAdminWorkspaceExists(String workspaceName) throws BusinessException {

		if(Strings.isBlank(workspaceName)) return true;
		
		List<ReportAdmin> result = this.rentedexReportAdminDao.getReportAdminByWorkspaceName(workspaceName);
		if(result.isEmpty()){
			return false;
		} else {
			return true;
		}
	}

	// Needs a current HTTP request, since the hyperlink path is built from its context path. With
	// context "/app" the stored path is
	// "/app/rentedexReport/checkReportController.do?method=content".
	@Override
	public void saveReportInitEnv() throws BusinessException {
		// Runs in order: the authority role dataset with its column captions, the inner datasets,
		// the Chinese enums, the org views, then the hyperlink path.
		this.rentedexReportManager.saveAuthorityRoleDataSet(
				"用户角色表",
				"登录名",
				"登录密码",
				"角色名");
		this.rentedexReportManager.saveDefaultInnerDataSet();
		this.rentedexReportEnumManager.saveReportEnum();
		this.saveReportOrgView();
		HttpServletRequest request = AppContext.getRawRequest();
		String defaultHyperlinkPath = new StringBuilder(String.valueOf(request.getContextPath())).append("/rentedexReport/checkReportController.do?method=content").toString();
		this.rentedexReportManager.saveDefaultReportHyperlinkPath(defaultHyperlinkPath);
	}

	@Override
	public boolean checkIsReportAdmin(Long memberId) throws BusinessException {
		// A null memberId or a null DAO result gives false.
		if(memberId == null) return false;
		List<ReportAdmin> result = this.rentedexReportAdminDao.getReportAdminByMemberId(memberId);
		if(result == null) return false;

		return !result.isEmpty();
	}

	@Override
	@AjaxAccess
	public Map<String, String> checkCptExists(List<String> adminIds) throws BusinessException {
		//admins whose workspace still contains report files: loginName -> name
		Map<String,String> loginNames = new HashMap<String, String>();
		
		// An empty list throws, and each id is expected to resolve to a stored record.
		if(adminIds.isEmpty()) throw new BusinessException("参数为空");
		for(String adminId : adminIds){
			ReportAdmin admin = this.getReportAdmin(Long.parseLong(adminId));
			String workspaceDir = admin.getWorkspace();
			// Admins whose workspace returns any report entries are collected; the map is keyed by
			// login name, so a repeated login name keeps the last admin's name.
			List<Map<String,Object>> result = this.rentedexReportManager.getCptByWorkspaceDir(workspaceDir);
			if(!result.isEmpty()){
				loginNames.put(admin.getLoginName(),admin.getName());
			}
		}
		return loginNames;
	}
	
	@Override
	public List<ReportAdmin> getReportAdmins(List<Long> ids) throws BusinessException {
		
		// An empty id list returns an empty list without querying.
		if(ids.isEmpty()) return new ArrayList<ReportAdmin>();
		return this.rentedexReportAdminDao.getReportAdmins(ids);
	}

	@Override
	@AjaxAccess
	public String checkLoginStatus(List<String> ids) throws BusinessException {
		
		// Returns null when no ids are given or when no admin's database user is logged in.
		if(ids.isEmpty()) return null;
		List<Long> adminIds = new ArrayList<Long>();
		for(String id : ids){
			adminIds.add(Long.parseLong(id));
		}
		List<ReportAdmin> admins = this.getReportAdmins(adminIds);
		List<String> dbLoginName = new ArrayList<String>();
		for(ReportAdmin ad : admins){
			dbLoginName.add(ad.getDbUserName());
		}
		//session ids of the DB users that are still logged in
		Map<String,String> dbInfo = RentedexReportDbUtil.getLoginStatusSpid(dbLoginName);
		StringBuilder arg1 = new StringBuilder();
		StringBuilder arg2 = new StringBuilder();
		StringBuilder arg3 = new StringBuilder();
		for(ReportAdmin ad : admins){
			// Looks up the session id by the exact database user name, and falls back to the
			// upper-case form when that gives a blank value.
			String spid = Strings.isBlank(dbInfo.get(ad.getDbUserName()))?dbInfo.get(ad.getDbUserName().toUpperCase()):dbInfo.get(ad.getDbUserName());
			if(Strings.isNotBlank(spid)){
				arg1.append(ad.getName()).append("(").append(ad.getLoginName()).append(")、");
				arg2.append(ad.getDbUserName()).append("、");
				arg3.append("kill ").append(spid).append("、");
			}
		}
		// Example: two logged-in admins build arg1 "A(a)、B(b)、"; cutting at the last "、" gives
		// "A(a)、B(b)". arg2 is trimmed the same way, and both are formatted into the localized
		// message.
		if(Strings.isNotBlank(arg1.toString()) && Strings.isNotBlank(arg2.toString())){
			return ResourceUtil.getString("seeyonreport.report.admin.delete.error.label", 
					arg1.toString().substring(0,arg1.toString().lastIndexOf("、")),
					arg2.toString().substring(0,arg2.toString().lastIndexOf("、")));
		}
		return null;
	}

	@Override
	public void updateReportAdmin4DeptMove(Long memberId)
			throws BusinessException {
		// A null memberId is a no-op.
		if(memberId == null) return;
		this.rentedexReportAdminDao.updateReportAdmin4DeptMove(memberId);
	}
}
