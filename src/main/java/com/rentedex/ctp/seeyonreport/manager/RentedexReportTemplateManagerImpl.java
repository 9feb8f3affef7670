/*
 * Manages report templates: it lists, creates, edits, moves, enables or disables, deletes and
 * grants access to them, and builds category and template trees for display. The Ajax entry points
 * turn a loose parameter map into a ReportTemplate entity and authorization records. They then
 * hand these to the DAO, DBAgent and the authorization manager. Saving, deleting, replacing
 * authorizations and the two-argument update all end with menuCacheManager.updateBiz(), and
 * create, edit and delete also write an application log entry. The tree builders collect
 * categories from the template manager and the templates the user created or is authorized for,
 * and treeUtil re-parents top-level nodes under a synthetic root with id 1. The current user and
 * account are read from AppContext throughout, so callers need a logged-in request context.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.manager.MenuCacheManager;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportTemplateDao;
import com.rentedex.ctp.seeyonreport.enums.ReportTemplateEnum;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportTemplateTreeUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexTemplateCategoryUtil;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateVo;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 报表模板Manager,调用Dao层
 */
public class RentedexReportTemplateManagerImpl implements RentedexReportTemplateManager {
	/**
	 * Used only when another account's details fail to load while the template tree is being
	 * built.
	 */
	private static final Logger					LOGGER	= Logger.getLogger(RentedexReportTemplateManagerImpl.class);
	/** 报表模板Dao */
	private RentedexReportTemplateDao				rentedexReportTemplateDao;
	/** 组织机构Manager */
	private OrgManager							orgManager;
	/** 报表日志 */
	private AppLogManager						appLogManager;
	/** 报表授权 */
	private RentedexReportTemplateAuthManager		rentedexReportTemplateAuthManager;
	/** 全局templateManager */
	private TemplateManager						templateManager;
	/** 报表模块设置Manager */
	private RentedexReportAdminManager			rentedexReportAdminManager;
	/** 左侧菜单权限更新 */
	private MenuCacheManager					menuCacheManager;
	

	/**
	 * Dependencies are injected through these setters, and no method checks them for null, so
	 * every one must be set before use.
	 */
	public void setRentedexReportTemplateDao(RentedexReportTemplateDao rentedexReportTemplateDao) {
		this.rentedexReportTemplateDao = rentedexReportTemplateDao;
	}

	public void setRentedexReportTemplateAuthManager(RentedexReportTemplateAuthManager rentedexReportTemplateAuthManager) {
		this.rentedexReportTemplateAuthManager = rentedexReportTemplateAuthManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setRentedexReportAdminManager(RentedexReportAdminManager rentedexReportAdminManager) {
		this.rentedexReportAdminManager = rentedexReportAdminManager;
	}

	public void setMenuCacheManager(MenuCacheManager menuCacheManager) {
		this.menuCacheManager = menuCacheManager;
	}

	/**
	 * 根据账号id获取该单位下一级模板分类
	 * 
	 * @param orgAccountId 单位id
	 * @return List集合
	 * @throws BusinessException
	 */
	public List<CtpTemplateCategory> getReportTemplateCategoryByAccountId(Long orgAccountId) throws BusinessException {
		// Only collaboration and form categories are requested, so every tree and name lookup in
		// this class is limited to those two category families.
		List<ModuleType> categoryList = new ArrayList<ModuleType>();
		// 协同
		categoryList.add(ModuleType.collaboration);
		// 表单
		categoryList.add(ModuleType.form);
		return templateManager.getCategorys(orgAccountId, categoryList);
	}

	/**
	 * 获取模版报表分类树形结构
	 * 
	 * @param orgAccountId 单位id
	 * @return List树形结构Map集合
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getReportTemplateCategoryForTree(Long orgAccountId) throws BusinessException {
		// The first entry is a synthetic root with id 1, so an account with no categories still
		// returns a one-element list.
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("id", 1);
		root.put("name", ResourceUtil.getString("seeyonreport.report.toolbar.template"));
		wapperMapList.add(root);
		// 开始装配分类
		List<CtpTemplateCategory> result = getReportTemplateCategoryByAccountId(orgAccountId);
		if (result == null || result.size() == 0) {
			return wapperMapList;
		}
		for (CtpTemplateCategory category : result) {
			Map<String, Object> wapperMap = new HashMap<String, Object>();
			wapperMap.put("id", category.getId());
			// A category is attached to the root when its parent is null, equals its own id, or
			// equals the collaboration or form module key. Otherwise it keeps its real parent, so
			// nested categories stay nested. Example: category 500 with parent 500 gets parentId
			// 1.
			wapperMap.put("parentId", (category.getParentId() == null || category.getParentId().equals(category.getId())
					|| category.getParentId().longValue() == ModuleType.collaboration.getKey()
					|| category.getParentId().longValue() == ModuleType.form.getKey()) ? root.get("id") : category
					.getParentId());
			wapperMap.put("name", category.getName());
			wapperMapList.add(wapperMap);
		}
		return wapperMapList;
	}

	/**
	 * 根据条件获取对应模板列表
	 * 
	 * @param flipInfo 封装对象
	 * @param params 条件
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public FlipInfo getReportTemplates(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
		// A null page or null params returns an empty page instead of throwing.
		if (flipInfo == null || params == null) {
			return new FlipInfo();
		} else {
			// The categoryId key is required and may hold strings or numbers. Each value is
			// converted through toString, and the list in params is replaced, so ["12", 34]
			// becomes [12L, 34L] before the query.
			List<Object> categoryIds = (List<Object>) params.get("categoryId");
			List<Long> categoryIdsLong = new ArrayList<Long>();
			for (Object cateId : categoryIds) {
				categoryIdsLong.add(Long.parseLong(cateId.toString()));
			}
			params.put("categoryId", categoryIdsLong);
			// These keys overwrite any values the caller sent, so the query always uses the login
			// account, non-deleted rows and the current member.
			Long orgAccountId = AppContext.getCurrentUser().getLoginAccount();
			params.put("orgAccountId", orgAccountId);
			params.put("delete", false);
			params.put("memberId", AppContext.currentUserId());
			flipInfo = rentedexReportTemplateDao.getReportTemplates(flipInfo, params);
			// The page data holds ReportTemplate entities here and is replaced at the end, so
			// callers receive ReportTemplateVo items.
			List<ReportTemplate> tempPoList = flipInfo.getData();
			List<ReportTemplateVo> tempVoList = new ArrayList<ReportTemplateVo>();
			// Categories are fetched once per call for the current account and then searched
			// linearly for each row.
			List<CtpTemplateCategory> categoryList = getReportTemplateCategoryByAccountId(AppContext.currentAccountId());
			for (ReportTemplate po : tempPoList) {
				ReportTemplateVo vo = new ReportTemplateVo();
				BeanUtils.convert(vo, po);
				V3xOrgMember member = orgManager.getMemberById(po.getMemberId());
				if (member != null) {
					vo.setMemberName(member.getName());
				}
				// 状态显示格式化
				Integer state = po.getState();
				// The state is compared with enum ordinals, so reordering the State constants
				// would change the labels. Any other value leaves stateName unset.
				if (state.intValue() == ReportTemplateEnum.State.normal.ordinal()) {
					vo.setStateName(ResourceUtil.getString("common.toolbar.enable.label"));
				} else if (state.intValue() == ReportTemplateEnum.State.invalidation.ordinal()) {
					vo.setStateName(ResourceUtil.getString("common.toolbar.disable.label"));
				}

				// 获取对应分类名称
				for (CtpTemplateCategory cate : categoryList) {
					if (cate.getId().equals(vo.getCategoryId())) {
						vo.setCategoryName(cate.getName());
						break;
					}
				}

				// 获取拼接授权列表
				String[] results = rentedexReportTemplateAuthManager.getReportTemplateAuths(po);
				vo.setAuth(results[0]);
				vo.setAuthValue(results[1]);
				tempVoList.add(vo);
			}
			flipInfo.setData(tempVoList);
			return flipInfo;
		}
	}

	/**
	 * 保存模板
	 * 
	 * @param reportTemplate 模板实体
	 * @param authInfo 授权集合
	 * @throws BusinessException
	 */
	public void saveReportTemplate(ReportTemplate reportTemplate, List<ReportTemplateAuth> authInfo)
			throws BusinessException {
		// The user is read once so that the log entry names the same user who made the change.
		User user = AppContext.getCurrentUser();
		// The template is saved before its authorization rows. Those rows carry the template id,
		// which the caller must already have assigned (saveReportTemplateForAjax calls
		// setIdIfNew). A null or empty authInfo saves no authorization rows.
		DBAgent.save(reportTemplate);
		if (authInfo != null && authInfo.size() > 0) {
			rentedexReportTemplateAuthManager.saveReportTemplateAuth(authInfo);
		}
		// The menu cache is refreshed only after both writes, so it sees the new template and its
		// authorizations.
		menuCacheManager.updateBiz();
		appLogManager.insertLog(user, AppLogAction.rentedexReport_template_create, new String[] { user.getName(),
				reportTemplate.getSubject() });

	}

	/**
	 * 保存模板的AJAX方法
	 * 
	 * @param params Map参数
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void saveReportTemplateForAjax(Map params) throws BusinessException {
		User user = AppContext.getCurrentUser();

		ReportTemplate template = new ReportTemplate();
		// The id is assigned before commonReportTemplate, because the authorization records built
		// there copy template.getId() into moduleId.
		template.setIdIfNew();
		// New templates start enabled, not deleted, owned by the current user in the login
		// account, with moduleType, type and isSystem explicitly null.
		template.setModuleType(null);
		template.setType(null);
		template.setIsSystem(null);
		template.setMemberId(user.getId());
		template.setCreateDate(new Date());
		template.setState(ReportTemplateEnum.State.normal.ordinal());
		template.setIsDelete(false);
		template.setOrgAccountId(user.getLoginAccount());

		List<ReportTemplateAuth> authList = new ArrayList<ReportTemplateAuth>();
		commonReportTemplate(params, template, authList);
		saveReportTemplate(template, authList);
	}

	/**
	 * 验证该模板在当前目录下是否存在
	 * 
	 * @param params
	 * @return Boolean
	 * @throws BusinessException
	 */
	@AjaxAccess
	public Boolean getReportTemplateExists(Map params) throws BusinessException {
		// categoryId is required. A templateId in params marks an edit, and its absence marks an
		// add.
		Object categoryId = params.get("categoryId");
		Object templateId = params.get("templateId");

		if (categoryId == null) {
			throw new BusinessException("categoryId == null");
		}

		Object subject = params.get("subject");

		Long orgAccountId = AppContext.getCurrentUser().getLoginAccount();
		// The candidates are the templates the DAO returns for the login account and the chosen
		// category. An empty category means the name is free.
		List<ReportTemplate> templateList = getReportTemplate(orgAccountId, Long.parseLong(categoryId.toString()));
		if (templateList == null || templateList.size() == 0) {
			return false;
		}
		boolean flag = false;
		if (subject != null) {
			for (ReportTemplate t : templateList) {
				if (templateId != null) {
					// 修改的情况
					if (t.getSubject().trim().equals((String) subject) && !t.getId().toString().equals(templateId.toString())) {
						flag = true;
					}
				} else {
					// 新增
					if (t.getSubject().trim().equals((String) subject)) {
						flag = true;
						break;
					}
				}

			}
		} else {
			// 如果subject为null,默认返回true
			if (templateList != null && templateList.size() > 0) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 往机构和分类中获取被授权的模板列表
	 * 
	 * @param orgAccountId 单位ID
	 * @return List集合
	 * @throws BusinessException
	 */
	public List<ReportTemplate> getReportTemplate(Long orgAccountId, Long categoryId) throws BusinessException {

		return this.rentedexReportTemplateDao.getReportTemplate(orgAccountId, categoryId);
	}

	/**
	 * 删除模板列表
	 * 
	 * @param reportTemplateId 模板id集合
	 * @throws BusinessException
	 */
	public void deleteReportTemplate(List<Long> reportTemplateId) throws BusinessException {

		User user = AppContext.getCurrentUser();
		/** 报表日志 */
		List<ReportTemplate> reportTemplate = getReportTemplateById(reportTemplateId);
		// Subjects are read before the delete, because the rows are gone afterward. They are
		// joined with "、" for the log, so A, B and C become "A、B、C", and an empty id list gives an
		// empty string.
		StringBuilder subject = new StringBuilder();
		for (int i = 0; i < reportTemplate.size(); i++) {
			if (i < reportTemplate.size() - 1) {
				subject.append(reportTemplate.get(i).getSubject() + "、");
			} else {
				subject.append(reportTemplate.get(i).getSubject());
			}
		}

		// Unlike the other callers, this passes null as the module type when removing
		// authorizations for the deleted ids.
		rentedexReportTemplateDao.deleteReportTemplate(reportTemplateId);
		// 清除对应类型授权列表
		rentedexReportTemplateAuthManager.deleteReportTemplateAuths(reportTemplateId, null);
		menuCacheManager.updateBiz();

		appLogManager.insertLog(user, AppLogAction.rentedexReport_template_delete, new String[] { user.getName(),
				subject.toString() });
	}

	/**
	 * 删除模板列表的AJAX的方法
	 * 
	 * @param params 删除条件
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void deleteReportTemplateForAjax(Map params) throws BusinessException {
		// The ids are converted through toString. A missing or empty list still reaches
		// deleteReportTemplate with no ids, which still refreshes the menu cache and writes a log
		// entry.
		List<Long> templateIds = new ArrayList<Long>();
		List<Object> ids = (List<Object>) params.get("reportTemplateIds");
		if (ids != null && ids.size() > 0) {
			for (Object obj : ids) {
				templateIds.add(Long.parseLong(obj.toString()));
			}
		}

		deleteReportTemplate(templateIds);
	}

	/**
	 * 更新报表授权,全部替换
	 * 
	 * @param templateIds 报表模板id数组
	 * @param authValue 授权id字符串
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void updateReportTemplateAuth(Long[] templateIds, String authValue) throws BusinessException {
		List<Long> ids = new ArrayList<Long>();
		for (Long id : templateIds) {
			ids.add(id);
		}
		// Replace semantics: existing template-type authorizations for all given ids are removed
		// first, even when authValue is blank, so a blank authValue clears access.
		rentedexReportTemplateAuthManager.deleteReportTemplateAuths(ids, ReportTemplateEnum.AuthModuleType.template.ordinal());
		if(!StringUtil.checkNull(authValue)) {
			// authValue is a comma-separated list of "type|id" entries, and every template gets
			// every entry, so 2 templates and 3 entries produce 6 records. The bar is bracketed
			// because split takes a regex, where a bare bar means alternation. Example: "T|42"
			// gives authType "T" and authId 42.
			String[] authItems = authValue.split(",");
			List<ReportTemplateAuth> reportTemplateAuth = new ArrayList<ReportTemplateAuth>();
			ReportTemplateAuth auth = null;
			for (Long id : ids) {
				for (String s : authItems) {
					String[] info = s.split("[|]");
					String authType = info[0];
					Long memberId = Long.valueOf(info[1]);
					auth = new ReportTemplateAuth();
					auth.setNewId();
					auth.setModuleType(ReportTemplateEnum.AuthModuleType.template.ordinal());
					auth.setModuleId(id);
					auth.setAuthType(authType);
					auth.setAuthId(memberId);
					auth.setCreateDate(new Date());
					// The org account is copied from the resolved entity. If the entity is not
					// found, orgAccountId is left unset.
					V3xOrgEntity e = orgManager.getEntity(auth.getAuthType(), auth.getAuthId());
					if (e != null) {
						auth.setOrgAccountId(e.getOrgAccountId());
					}
					reportTemplateAuth.add(auth);
				}
			}
			rentedexReportTemplateAuthManager.saveReportTemplateAuth(reportTemplateAuth);
		}
		// The cache is refreshed even when only deletions happened.
		menuCacheManager.updateBiz();
	}

	/**
	 * 获取模板实体
	 * 
	 * @param templateId 模板id
	 * @return ReportTemplate
	 * @throws BusinessException
	 */
	public ReportTemplate getReportTemplate(Long templateId) throws BusinessException {
		// Loads by primary key through DBAgent, without any account or deletion filter.
		return DBAgent.get(ReportTemplate.class, templateId);
	}

	/**
	 * 判读存目标分类下是否有同名模板
	 * 
	 * @param templateIds 模板Id数组
	 * @param categoryId 分类Id
	 * @return String
	 * @throws BusinessException
	 */
	@AjaxAccess
	public String checkTargetHasDupName(Long[] templateIds, Long categoryId) throws BusinessException {
		// Stops at the first template whose subject already exists in the target category and
		// returns a message with HTML-escaped angle brackets. An empty string means no clash, or
		// that an argument was null.
		StringBuilder sbBuffer = new StringBuilder();
		if(templateIds != null && categoryId != null) {
			for (int i = 0, count = templateIds.length; i < count; i++) {
				ReportTemplate ctpTemplate = getReportTemplate(Long.valueOf(templateIds[i]));
				// isLike is false, so the lookup uses the exact subject rather than the fuzzy
				// search.
				List<ReportTemplate> find = getReportTemplate(ctpTemplate.getSubject(), Long.parseLong(categoryId.toString()), false);
				if (find != null && find.size() > 0) {
					sbBuffer.append("目标分类下存在同名模板&lt;" + ctpTemplate.getSubject() + "&gt;,请修改模板名称后再移动.");
					return sbBuffer.toString();
				}
			}
		}

		return sbBuffer.toString();
	}

	/**
	 * 获取模板列表
	 * 
	 * @param subject 模板标题
	 * @param categoryId 分类Id
	 * @param isLike 是否模糊查询
	 * @return List
	 * @throws BusinessException
	 */
	public List<ReportTemplate> getReportTemplate(String subject, Long categoryId, boolean isLike) throws BusinessException {
		return rentedexReportTemplateDao.getReportTemplate(subject, categoryId, isLike);
	}

	/**
	 * 给模板移动分类
	 * 
	 * @param templateIds 模板Id数组
	 * @param categoryId 分类Id
	 * @throws BusinessException
	 */
	public void updateReportTemplatePath(Long[] templateIds, Long categoryId) throws BusinessException {
		// No duplicate-name check is done here; checkTargetHasDupName is a separate call.
		rentedexReportTemplateDao.updateReportTemplatePath(templateIds, categoryId);
	}

	/**
	 * 切换模板状态
	 * 
	 * @param templateIds 模板Id
	 * @param state 状态内容
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void updateReportTemplateState(Long[] templateIds, Integer state) throws BusinessException {
		// Unlike save and delete, a state change neither refreshes the menu cache nor writes a log
		// entry.
		rentedexReportTemplateDao.updateReportTemplateState(templateIds, state);

	}

	/**
	 * 根据模板id获取模板VO
	 * 
	 * @param templateId 模板id
	 * @return ReportTemplateVo
	 * @throws BusinessException
	 */
	public ReportTemplateVo getReportTemplateVo(Long templateId) throws BusinessException {
		// The entity is loaded by id, copied into a VO, passed through
		// RentedexReportUtil.convertVoCondtions, and then gets the same two-part authorization
		// strings as the list view.
		ReportTemplate po = this.getReportTemplate(templateId);
		ReportTemplateVo vo = new ReportTemplateVo();
		BeanUtils.convert(vo, po);
		vo = RentedexReportUtil.convertVoCondtions(vo);
		// 获取拼接授权列表
		String[] authInfo = rentedexReportTemplateAuthManager.getReportTemplateAuths(po);
		vo.setAuth(authInfo[0]);
		vo.setAuthValue(authInfo[1]);
		return vo;
	}

	/**
	 * 更新模板
	 * 
	 * @param reportTemplate 模板实体
	 * @throws BusinessException
	 */
	public void updateReportTemplate(ReportTemplate reportTemplate) throws BusinessException {
		User user = AppContext.getCurrentUser();
		// Only the entity row and the log are written here; the two-argument overload also
		// replaces authorizations and refreshes the menu.
		DBAgent.update(reportTemplate);

		appLogManager.insertLog(user, AppLogAction.rentedexReport_template_edit, new String[] { user.getName(),
				reportTemplate.getSubject() });
	}

	/**
	 * 更新模板的Ajax方法
	 * 
	 * @param params Map参数
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void updateReportTemplateForAjax(Map params) throws BusinessException {
		ReportTemplate po;
		ReportTemplate template = null;
		// Without a templateId nothing happens. Otherwise the loaded entity is cloned and keeps
		// its id. Fields missing from params keep their stored values, because
		// commonReportTemplate overwrites only keys that are present, except for the condition
		// fields.
		if (params.get("templateId") != null) {
			po = getReportTemplate(Long.parseLong(params.get("templateId").toString()));
			try {
				template = (ReportTemplate) po.clone();
				template.setId(po.getId());
			} catch (CloneNotSupportedException e) {

			}

			List<ReportTemplateAuth> authList = new ArrayList<ReportTemplateAuth>();
			commonReportTemplate(params, template, authList);
			updateReportTemplate(template, authList);
		}
	}

	/**
	 * 保存和更新模板的共用代码块
	 * 
	 * @param params	参数
	 * @param template	数据库对象
	 * @param authList	授权类型集合
	 * @throws BusinessException
	 */
	private void commonReportTemplate(Map params, ReportTemplate template, List<ReportTemplateAuth> authList)
			throws BusinessException {
		User user = AppContext.getCurrentUser();

		// Each optional field is overwritten only when its key is present. The modifier and modify
		// date are always set to the current user and now.
		if (params.get("categoryId") != null) {
			template.setCategoryId(Long.parseLong(params.get("categoryId").toString()));
		}

		if (params.get("subject") != null) {
			template.setSubject(params.get("subject").toString());
		}

		template.setModifyMemberId(user.getId());
		template.setModifyDate(new Date());

		if (params.get("description") != null) {
			template.setDescription(params.get("description").toString());
		}

		if (params.get("sort") != null) {
			// sort must be numeric, or Integer.parseInt throws NumberFormatException.
			template.setSort(Integer.parseInt(params.get("sort").toString()));
		}

		if (params.get("cptFilename") != null) {
			template.setCptFilename(params.get("cptFilename").toString());
		}

		if (params.get("cptFiledir") != null) {
			template.setCptFiledir(params.get("cptFiledir").toString());
		}

		// The condition fields are always rewritten. The JSON text must parse to a list, which is
		// encoded as XML into conditionInfo. conditionHtml is replaced even when the key is
		// absent, leaving null.
		String conditionInfoJson = (String) params.get("conditionInfoJson");
		Object jsonObj = JSONUtil.parseJSONString(conditionInfoJson);
		List list = (List) jsonObj;
		String xml = XMLCoder.encoder(list);
		template.setConditionInfo(xml);

		String conditionHtml = (String) params.get("conditionHtml");
		template.setConditionHtml(conditionHtml);

		String authInfo = "";
		// Authorization records are built only for a non-blank authValue, using the same "type|id"
		// comma format as updateReportTemplateAuth. Each record points to this template's id, so
		// that id must already be set.
		if (Strings.isNotBlank((String) params.get("authValue"))) {
			authInfo = (String) params.get("authValue");
			String[] auths = authInfo.split("[,]");
			for (String authEntry : auths) {
				ReportTemplateAuth rta = new ReportTemplateAuth();
				String[] auth = authEntry.split("[|]");
				rta.setIdIfNew();
				rta.setModuleType(ReportTemplateEnum.AuthModuleType.template.ordinal());
				rta.setModuleId(template.getId());
				rta.setAuthType(auth[0]);
				rta.setAuthId(Long.parseLong(auth[1]));
				rta.setCreateDate(new Date());
				// 获取单位id
				V3xOrgEntity e = orgManager.getEntity(rta.getAuthType(), rta.getAuthId());
				if (e != null) {
					rta.setOrgAccountId(e.getOrgAccountId());
				}
				authList.add(rta);
			}
		}

	}

	/**
	 * 更新模板和授权
	 * 
	 * @param reportTemplate
	 * @param authInfo
	 * @throws BusinessException
	 */
	public void updateReportTemplate(ReportTemplate reportTemplate, List<ReportTemplateAuth> authInfo)
			throws BusinessException {
		// Order: update the entity and log, delete this template's template-type authorizations,
		// insert the new ones, then refresh the menu. An empty authInfo leaves the template with
		// no template-type authorizations.
		updateReportTemplate(reportTemplate);
		/**
		 * 先删除原有授权数据
		 */
		rentedexReportTemplateAuthManager.deleteReportTemplateAuths(reportTemplate.getId(),
				ReportTemplateEnum.AuthModuleType.template.ordinal());
		/**
		 * 再增加授权数据
		 */
		if (authInfo != null && authInfo.size() > 0) {
			rentedexReportTemplateAuthManager.saveReportTemplateAuth(authInfo);
		}
		menuCacheManager.updateBiz();
	}

	/**
	 * Builds the flat list filtered by subject and category name, then lets treeUtil attach
	 * top-level nodes to the synthetic root.
	 */
	public List<Map<String, Object>> getReportTemplateShow(String subject, String categoryName) throws BusinessException {
		List<Map<String, Object>> treeVo = new ArrayList<Map<String, Object>>();
		treeVo = getReportTemplateShowAll(subject, categoryName);
		return treeUtil(treeVo);
	}

	public List<Map<String, Object>> getReportTemplateByPid(long pid) throws BusinessException {
		List<Map<String, Object>> treeVo = new ArrayList<Map<String, Object>>();
		List<CtpTemplateCategory> categorys = getReportTemplateCategoryByAccountId(AppContext.currentAccountId());
		// With pid 0 only top-level categories are returned, with no templates. For any other pid,
		// the direct child categories come first, followed by templates the current user created
		// or is authorized for in that category. Type "d" marks a category and "f" a template.
		if (pid == 0) {
			for (CtpTemplateCategory category : categorys) {
				if (category.getId().longValue() != 1 && (category.getParentId().longValue() == 1 || category.getParentId().longValue() == 2)) {// 根节点下只列出协同和表单的一级分类
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("id", category.getId());
					m.put("name", category.getName());
					m.put("pId", category.getParentId());
					m.put("type", "d");
					treeVo.add(m);
				}
			}
			return treeVo;
		}

		for (CtpTemplateCategory category : categorys) {
			if (category.getParentId() != null && category.getParentId().longValue() == pid) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("id", category.getId());
				m.put("name", category.getName());
				m.put("pId", category.getParentId());
				m.put("type", "d");
				treeVo.add(m);
			}
		}

		// Templates are hung directly on pid, whatever their stored category.
		List<ReportTemplate> templates = getReportTemplateByAuth(Long.valueOf(pid), AppContext.currentUserId());
		for (ReportTemplate template : templates) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", template.getId());
			m.put("name", template.getSubject());
			m.put("pId", pid);
			m.put("type", "f");
			m.put("dir", template.getCptFiledir());
			treeVo.add(m);
		}
		return treeVo;
	}

	/**
	 * 组装成树结构
	 * 
	 * @param treeVo
	 * @return
	 */
	private List<Map<String, Object>> treeUtil(List<Map<String, Object>> treeVo) {

		// The root has id 1 and pId 0, so it is the only node whose parent lies outside the list.
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("id", 1);
		root.put("name", ResourceUtil.getString("seeyonreport.report.toolbar.template"));
		root.put("pId", 0);
		wapperMapList.add(root);

		for (Map<String, Object> category : treeVo) {
			Map<String, Object> wapperMap = new HashMap<String, Object>();
			wapperMap.put("id", category.get("id"));
			// pId is compared through toString because it may be a Long or a String ("1" from
			// category2Map). A node is re-parented to the root when pId is null, equals its own
			// id, or equals the collaboration or form key.
			boolean isPid = category.get("pId") == null
					|| category.get("pId").equals(category.get("id"))
					|| category.get("pId").toString()
							.equals(ModuleType.collaboration.getKey() + "")
					|| category.get("pId").toString()
							.equals(ModuleType.form.getKey() + "");
			wapperMap.put("pId", isPid ? root.get("id") : category.get("pId"));

			// Only id, pId, name and dir are kept. categoryName is dropped, and dir is null for
			// categories.
			wapperMap.put("name", category.get("name"));
			wapperMap.put("dir", category.get("dir"));
			wapperMapList.add(wapperMap);
		}
		return wapperMapList;
	}

	/**
	 * 获取当前单位的报表模板树
	 * 
	 * @throws BusinessException
	 */
	private List<Map<String, Object>> getReportTemplateShowAll(String tempalteName, String categoryName) throws BusinessException {
		long orgAccountId = AppContext.currentAccountId();

		List<Map<String, Object>> treeVo = new ArrayList<Map<String, Object>>();
		List<CtpTemplateCategory> templateCategories = getReportTemplateCategoryByAccountId(orgAccountId);
		// 当前选择模板名称查询，匹配当前模板分类
		List<Long> categoryIds = new ArrayList<Long>();
		for (CtpTemplateCategory cate : templateCategories) {
			treeVo.add(category2Map(cate));
			// A category matches when its raw name or its resource-resolved name contains the
			// filter text. A blank categoryName collects no ids.
			if (Strings.isNotBlank(categoryName) && (cate.getName().contains(categoryName) || ResourceUtil.getString(cate.getName()).contains(categoryName))) {
				categoryIds.add(cate.getId());
			}
		}
		// The subject filter and the matched category ids, possibly empty, go to
		// getMyReportTemplate.
		List<ReportTemplateVo> reportTemplates = getMyReportTemplate(tempalteName, categoryIds);
		// 条件查询过滤
		if (Strings.isEmpty(categoryIds)) {
			// When no category matched, templates whose category name does not contain the filter
			// are removed. A blank filter keeps everything. Example: filter "Fin" keeps a template
			// in "Finance" and removes one in "Sales".
			for (Iterator iter = reportTemplates.iterator(); iter.hasNext();) {
				ReportTemplateVo temp1 = (ReportTemplateVo) iter.next();
				if (!Strings.isBlank(categoryName) && (!Strings.isNotBlank(categoryName) || !temp1.getCategoryName().contains(categoryName))) {
					iter.remove();
				}
			}
		}

		Map<Long, List<ReportTemplateVo>> otherMap = new HashMap<Long, List<ReportTemplateVo>>();
		for (ReportTemplateVo temp : reportTemplates) {
			// 其他单位的按单位分组，本单位的直接添加
			if (temp.getOrgAccountId().longValue() != orgAccountId) {
				List<ReportTemplateVo> otherTemplates = otherMap.get(temp.getOrgAccountId());
				if (otherTemplates != null) {
					otherTemplates.add(temp);
				} else {
					otherTemplates = new ArrayList<ReportTemplateVo>();
					otherTemplates.add(temp);
					otherMap.put(temp.getOrgAccountId(), otherTemplates);
				}
			} else {
				Map<String, Object> vo = templateVo2Map(temp);
				treeVo.add(vo);
			}
		}
		for (Iterator iter = otherMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Long, List<ReportTemplateVo>> entry = (Map.Entry) iter.next();
			Long otherAccountId = entry.getKey();
			V3xOrgAccount account = null;
			// If the account lookup fails, the error is logged and the short name becomes empty,
			// so "Sales" is shown as "Sales()".
			try {
				account = orgManager.getAccountById(otherAccountId);
			} catch (BusinessException e) {
				LOGGER.error(e);
			}
			List<CtpTemplateCategory> otherCategories = getReportTemplateCategoryByAccountId(otherAccountId);
			// 添加其他单位的分类目录
			commonAddTreeVo(treeVo, otherCategories);
			List<ReportTemplateVo> listVo = (List) entry.getValue();
			for (ReportTemplateVo tempVo : listVo) {
				// The account short name is appended in parentheses, so "Sales" from an account
				// named East becomes "Sales(East)".
				StringBuilder sb = new StringBuilder(tempVo.getSubject());
				sb.append("(");
				sb.append(account != null ? account.getShortName() : "");
				sb.append(")");
				tempVo.setSubject(sb.toString());
				// The template is moved to the id of the first tree entry with the same category
				// name, so it appears under the merged category.
				Long existsCategoryId = isExistCategoryName(treeVo, tempVo.getCategoryName());
				if (existsCategoryId != null) {
					tempVo.setCategoryId(existsCategoryId);
				}
				Map<String, Object> map = templateVo2Map(tempVo);
				treeVo.add(map);
			}
		}

		for (Iterator iter = treeVo.iterator(); iter.hasNext();) {
			Map<String, Object> vo = (Map) iter.next();
			// Entries for which RentedexReportTemplateTreeUtil.hasChild returns false are removed
			// from the result.
			if (!RentedexReportTemplateTreeUtil.hasChild(treeVo, vo)) {
				iter.remove();
			}
		}

		return treeVo;
	}

	/**
	 * 获取自己授权的和自己创建的
	 * 
	 * @param tempalteName
	 * @param categoryIds
	 * @return
	 * @throws BusinessException
	 */
	private List<ReportTemplateVo> getMyReportTemplate(String tempalteName, List<Long> categoryIds) throws BusinessException {
		// Authorization matches use every id returned by getAllUserDomainIDs for the current user.
		List<Long> authIds = orgManager.getAllUserDomainIDs(AppContext.currentUserId());
		List<ReportTemplateVo> retRes = new ArrayList<ReportTemplateVo>();
		List<Map<String, Object>> result = rentedexReportTemplateDao.getMyReportTemplateByAuth(tempalteName, categoryIds, authIds);
		List<Map<String, Object>> myCreateResult = rentedexReportTemplateDao.getMyCreateReportTemplate(tempalteName, categoryIds);
		// Authorized rows come first and rows the user created come after. The dedupe keeps the
		// first occurrence of each id, so a template in both lists is built from its authorized
		// row.
		result.addAll(myCreateResult);
		/**
		 * 去除重复的,和自己创建和授权模板并集
		 */
		List<Long> templateIds = new ArrayList<Long>();
		if (result != null && result.size() > 0) {
			for (Map<String, Object> map : result) {
				ReportTemplateVo vo = new ReportTemplateVo();
				RentedexReportUtil.toJavaBean(vo, map);
				if (!templateIds.contains(vo.getId())) {
					retRes.add(vo);
				}
				templateIds.add(vo.getId());
			}
		}
		return retRes;
	}

	/**
	 * Unfiltered form: no subject and no category-name filter.
	 */
	public List<Map<String, Object>> getReportTemplateShowAll() throws BusinessException {
		return getReportTemplateShowAll(null, null);
	}

	/**
	 * 模板VO转换为Map
	 * 
	 * @param temp 模板Vo
	 * @return Map
	 */
	private Map<String, Object> templateVo2Map(ReportTemplateVo temp) {
		Map<String, Object> vo = new HashMap<String, Object>();
		// categoryName is kept so that commonAddTreeVo and isExistCategoryName can match entries
		// by name. A null dir defaults to "0", and that default is also written back to the VO.
		vo.put("id", temp.getId());
		vo.put("name", temp.getSubject());
		vo.put("pId", temp.getCategoryId());
		vo.put("categoryName", temp.getCategoryName());
		if (temp.getCptFiledir() == null) {
			temp.setCptFiledir("0");
		}
		vo.put("dir", temp.getCptFiledir());
		return vo;
	}

	/**
	 * 模板分类转换为Map
	 * 
	 * @param cate
	 * @return
	 */
	private Map<String, Object> category2Map(CtpTemplateCategory cate) {
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("id", cate.getId());
		vo.put("name", cate.getName());
		// 如果是表单模板和协同模板 ，视为顶级分类
		vo.put("pId", "2".equals(cate.getParentId().toString()) ? "1" : cate.getParentId());
		vo.put("categoryName", cate.getName());
		return vo;
	}

	/**
	 * 往树对象中添加其他单位的分类目录
	 * 
	 * @param treeVo
	 * @param otherCategories
	 * @return
	 */
	private List<Map<String, Object>> commonAddTreeVo(List<Map<String, Object>> treeVo, List<CtpTemplateCategory> otherCategories) {
		// Every entry in the tree at this point comes from category2Map or templateVo2Map, and
		// both set categoryName. The match is exact on the raw name, not the resource-resolved
		// one.
		List<String> existsCategoryNames = new ArrayList<String>();
		for (Map<String, Object> map : treeVo) {
			existsCategoryNames.add(map.get("categoryName").toString());
		}
		for (CtpTemplateCategory cate : otherCategories) {
			if (existsCategoryNames.contains(cate.getName())) {
				continue;
			} else {
				Map<String, Object> vo = category2Map(cate);
				treeVo.add(vo);
			}
		}
		return treeVo;
	}

	/**
	 * 判断是否已经存在相同的分类目录，返回并替换模板的分类id
	 * 
	 * @param treeVo
	 * @param categoryName
	 * @return
	 */
	private Long isExistCategoryName(List<Map<String, Object>> treeVo, String categoryName) {
		// A linear scan where the first entry whose categoryName equals the given name wins. It
		// returns null when there is no match or the name is null.
		Iterator iterMap = treeVo.iterator();
		Long categoryId = null;
		while (iterMap.hasNext()) {
			Map<String, Object> map = (Map<String, Object>) iterMap.next();
			if (map.get("categoryName") != null && map.get("categoryName").equals(categoryName)) {
				categoryId = Long.parseLong(map.get("id").toString());
				break;
			}
		}
		return categoryId;
	}

	/**
	 * 获取登录用户被授权的模板
	 * 
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getReportTemplatesByAuth(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
		User user = AppContext.getCurrentUser();
		// The caller's params map is changed: it is limited to non-deleted, enabled templates and
		// the user's domain ids.
		params.put("delete", false);
		params.put("state", ReportTemplateEnum.State.normal.ordinal());
		List<Long> authId = orgManager.getAllUserDomainIDs(user.getId());
		params.put("authId", authId);
		// The DAO fills the passed flipInfo in place. Its return value is not used, and the rows
		// are read back from flipInfo.
		rentedexReportTemplateDao.getReportTemplatesByAuth(flipInfo, params);
		// 在这里进行数组转换
		List<ReportTemplateVo> result = new ArrayList<ReportTemplateVo>();
		// Each row is an Object[] of 16 positional columns: id, categoryId, memberId, subject,
		// createDate, modifyMemberId, modifyDate, state, isDelete, description, orgAccountId,
		// sort, cptFilename, cptFiledir, conditionInfo and category name. j advances even for null
		// values, so the positions stay aligned, and any change to the DAO's column order must be
		// mirrored here.
		List<Object[]> retList = flipInfo.getData();
		for (int i = 0; i < retList.size(); i++) {
			ReportTemplateVo vo = new ReportTemplateVo();
			Object[] object = retList.get(i);
			int j = 0;
			Object obj_id = object[j++];
			if (obj_id != null) {
				vo.setId(Long.parseLong(obj_id.toString()));
			}
			Object obj_categoryId = object[j++];
			if (obj_categoryId != null) {
				vo.setCategoryId(Long.parseLong(obj_categoryId.toString()));
			}
			Object obj_memberId = object[j++];
			if (obj_memberId != null) {
				vo.setMemberId(Long.parseLong(obj_memberId.toString()));
			}
			Object obj_subject = object[j++];
			if (obj_subject != null) {
				vo.setSubject(obj_subject.toString());
			}
			Object obj_createDate = object[j++];
			if (obj_createDate != null) {
				try {
					// Dates are parsed from their string form with the pattern shown. A
					// ParseException is swallowed, leaving the date null.
					vo.setCreateDate(DateUtil.parse(obj_createDate.toString(), "yyyy-MM-dd HH:mm:ss"));
				} catch (ParseException e) {
				}
			}
			Object obj_modifyMemberId = object[j++];
			if (obj_modifyMemberId != null) {
				vo.setModifyMemberId(Long.parseLong(obj_modifyMemberId.toString()));
			}
			Object obj_modifyDate = object[j++];
			if (obj_modifyDate != null) {
				try {
					vo.setModifyDate((DateUtil.parse(obj_modifyDate.toString(), "yyyy-MM-dd HH:mm:ss")));
				} catch (ParseException e) {
				}
			}
			Object obj_state = object[j++];
			if (obj_state != null) {
				vo.setState(Integer.parseInt(obj_state.toString()));
				// 状态格式化显示
				int state = Integer.parseInt(obj_state.toString());
				if (state == ReportTemplateEnum.State.normal.ordinal()) {
					vo.setStateName(ResourceUtil.getString("common.toolbar.enable.label"));
				} else if (state == ReportTemplateEnum.State.invalidation.ordinal()) {
					vo.setStateName(ResourceUtil.getString("common.toolbar.disable.label"));
				}
			}
			Object obj_isDelete = object[j++];
			if (obj_isDelete != null) {
				// Boolean.valueOf gives true only for the text "true", ignoring case.
				vo.setIsDelete(Boolean.valueOf(obj_isDelete.toString()));
			}
			Object obj_description = object[j++];
			if (obj_description != null) {
				vo.setDescription(obj_description.toString());
			}
			Object obj_orgAccountId = object[j++];
			if (obj_orgAccountId != null) {
				vo.setOrgAccountId(Long.parseLong(obj_orgAccountId.toString()));
			}
			Object obj_sort = object[j++];
			if (obj_sort != null) {
				vo.setSort(Integer.parseInt(obj_sort.toString()));
			}
			Object obj_cptFilename = object[j++];
			if (obj_cptFilename != null) {
				vo.setCptFilename(obj_cptFilename.toString());
			}
			Object obj_cptFiledir = object[j++];
			if (obj_cptFiledir != null) {
				vo.setCptFiledir(obj_cptFiledir.toString());
			}
			Object obj_conditonInfo = object[j++];
			if (obj_conditonInfo != null) {
				vo.setConditionInfo(obj_conditonInfo.toString());
			}
			/* 获取模板分类名称 */
			Object obj_categorySubject = object[j++];
			if (obj_categorySubject != null) {
				// The stored category name is treated as a resource key and resolved through
				// ResourceUtil.
				vo.setCategoryName(ResourceUtil.getString(obj_categorySubject.toString()));
			}
			result.add(vo);
		}
		flipInfo.setData(result);
		return flipInfo;
	}

	/**
	 * 通过模糊查询获取ctpTemplate的TreeList
	 * 
	 * @param condition
	 * @param value
	 * @return
	 */
	public List<Map<String, Object>> getReportTemplate(String condition, String value, boolean isAll) throws BusinessException {
		long orgAccountId = AppContext.currentAccountId();
		List<Map<String, Object>> treeVo = new ArrayList<Map<String, Object>>();
		List<CtpTemplateCategory> templateCategories = getReportTemplateCategoryByAccountId(orgAccountId);
		String templateName = "";
		// With condition "subject", the word "subject" is passed on as the condition, so value is
		// used as the subject filter. With "categoryId", the categories are narrowed by
		// RentedexTemplateCategoryUtil, and only the category whose id text equals value is
		// queried. Any other condition queries all categories with no subject filter.
		if ("subject".equals(condition)) {
			templateName = "subject";
		} else if ("categoryId".equals(condition)) {
			templateCategories = RentedexTemplateCategoryUtil.getQueryReportTemplateCategory(templateCategories, Long.parseLong(value));
		}
		List<Long> categoryIds = new ArrayList<Long>();
		for (CtpTemplateCategory cate : templateCategories) {
			if ("categoryId".equals(condition)) {
				if (cate.getId().toString().equals(value)) {
					categoryIds.add(cate.getId());
				}
			} else {
				categoryIds.add(cate.getId());
			}
			Map<String, Object> vo = new HashMap<String, Object>();
			vo.put("id", cate.getId());
			vo.put("name", cate.getName());
			vo.put("pId", cate.getParentId());
			treeVo.add(vo);
		}
		List<ReportTemplate> reportTemplates = getReportTemplate(templateName, value, categoryIds, isAll, Long.valueOf(orgAccountId));
		for (ReportTemplate temp : reportTemplates) {
			Map<String, Object> vo = new HashMap<String, Object>();
			vo.put("id", temp.getId());
			vo.put("name", temp.getSubject());
			vo.put("pId", temp.getCategoryId());
			// A null dir defaults to "0" on the entity itself as well as in the map.
			if (temp.getCptFiledir() == null) temp.setCptFiledir("0");
			vo.put("dir", temp.getCptFiledir());
			treeVo.add(vo);
		}
		// Entries for which hasChild returns false are pruned before treeUtil attaches the
		// top-level nodes to the root.
		for (Iterator iter = treeVo.iterator(); iter.hasNext();) {
			Map<String, Object> vo = (Map) iter.next();
			if (!RentedexReportTemplateTreeUtil.hasChild(treeVo, vo)) {
				iter.remove();
			}
		}
		return treeUtil(treeVo);
	}

	/**
	 * 获取用户被授权的模板TreeList（用于业务协同）
	 * 
	 * @param orgAccountId
	 * @param categoryId
	 * @param memberId
	 * @return
	 */
	public List<Map<String, Object>> getReportTemplateByAuth4BizMap(Long orgAccountId, Long categoryId, Long memberId)
			throws BusinessException {
		List<Map<String, Object>> treeVo = new ArrayList<Map<String, Object>>();
		// Categories are narrowed by the util for the given category. Templates come from
		// getReportTemplateByAuth, which covers authorized and self-created templates without
		// duplicates. Templates are listed first, and no pruning is done here.
		List<CtpTemplateCategory> templateCategories = getReportTemplateCategoryByAccountId(orgAccountId);
		templateCategories = RentedexTemplateCategoryUtil.getQueryReportTemplateCategory(templateCategories, categoryId);
		List<ReportTemplate> templateList = getReportTemplateByAuth(categoryId, memberId, orgAccountId);
		for (ReportTemplate temp : templateList) {
			Map<String, Object> vo = new HashMap<String, Object>();
			vo.put("id", temp.getId());
			vo.put("name", temp.getSubject());
			vo.put("pId", temp.getCategoryId());
			if (temp.getCptFiledir() == null) temp.setCptFiledir("0");
			vo.put("dir", temp.getCptFiledir());
			treeVo.add(vo);
		}
		for (CtpTemplateCategory category : templateCategories) {
			treeVo.add(category2Map(category));
		}
		return treeUtil(treeVo);
	}

	/**
	 * condition="subject" 时为模糊查询，name查询名称=categoryId查询分类，/
	 * isAll ： true 查询全局模板
	 * 
	 * @param condition
	 * @param value
	 * @param categoryIds
	 * @param isAll
	 * @param orgAccountId
	 * @return
	 */
	public List<ReportTemplate> getReportTemplate(String condition, String value, List<Long> categoryIds, boolean isAll,
			Long orgAccountId) throws BusinessException {
		// A null account returns null, while a null DAO result becomes an empty list.
		if (orgAccountId == null) return null;
		Map<String, Object> halMap = new HashMap<String, Object>();
		// 查询条件值
		if ("subject".equals(condition)) {
			halMap.put("subject", value);
		}
		// 分类Id
		if (categoryIds != null) {
			halMap.put("categoryId", categoryIds);
		}
		// 单位Id
		halMap.put("orgAccountId", orgAccountId);
		// 是否删除
		halMap.put("delete", false);
		// 状态
		halMap.put("state", ReportTemplateEnum.State.normal.ordinal());
		// isAll false restricts the query to the current user's memberId; true omits that key.
		if (!isAll) {
			halMap.put("memberId", AppContext.currentUserId());
		}
		List<ReportTemplate> result = this.rentedexReportTemplateDao.getReportTemplate(halMap);
		if (result == null) {
			result = new ArrayList<ReportTemplate>();
		}
		return result;
	}

	public List<ReportTemplate> getReportTemplateById(List<Long> templateId) throws BusinessException {
		List<ReportTemplate> result = rentedexReportTemplateDao.getReportTemplateById(templateId);
		if (result == null) {
			result = new ArrayList<ReportTemplate>();
		}
		return result;
	}

	/**
	 * 验证用户是否被授权模板
	 * 
	 * @param memberId
	 * @param templateId
	 * @return
	 * @throws BusinessException
	 */
	public boolean checkReportTemplateAuth(Long memberId, Long templateId) throws BusinessException {
		// A missing member or template id means no access.
		if (memberId == null || templateId == null) return false;
		// 判断当前用户是否是报表管理员
		boolean isReportAdmin = rentedexReportAdminManager.checkIsReportAdmin(memberId);
		// A report admin is allowed straight away only for templates they created. Otherwise they
		// fall through to the same authorization check as any other user.
		if (isReportAdmin) {
			ReportTemplate rt = getReportTemplate(templateId);
			if (rt != null) {
				if (memberId.equals(rt.getMemberId())) {
					return true;
				}
			}
		}
		List<Long> authIds = orgManager.getAllUserDomainIDs(memberId);
		
		return rentedexReportTemplateDao.checkReportTemplateAuth(authIds, templateId);
	}

	public Integer getMaxReprotTemplateSort() throws BusinessException {
		return rentedexReportTemplateDao.getMaxReprotTemplateSort();
	}

	public List<ReportTemplate> getReportTemplateByAuth(Long categoryId, Long memberId) throws BusinessException {
		// Passes a null account, leaving that filter out of the DAO query.
		return getReportTemplateByAuth(categoryId, memberId, null);
	}

	public List<ReportTemplate> getReportTemplateByAuth(Long categoryId, Long memberId, Long orgAccountId)
			throws BusinessException {
		// A null member yields an empty list before any DAO call.
		if (memberId == null) {
			return new ArrayList<ReportTemplate>();
		}
		List<ReportTemplate> returnResult = new ArrayList<ReportTemplate>();
		List<Long> authIds = orgManager.getAllUserDomainIDs(memberId);
		List<ReportTemplate> authList = rentedexReportTemplateDao.getReportTemplateByAuth(categoryId, authIds, orgAccountId);
		List<ReportTemplate> myCreateList = getMyCreateReportTemplate(categoryId, memberId);
		// Authorized templates are added before self-created ones, and the loop keeps the first
		// occurrence of each id, so template 9 in both lists appears once.
		returnResult.addAll(authList);
		returnResult.addAll(myCreateList);
		
		// 去除重复模板
		List<Long> ids = new ArrayList<Long>();
		for(Iterator<ReportTemplate> iter = returnResult.iterator(); iter.hasNext(); ) {
			ReportTemplate temp = iter.next();
			if(ids.contains(temp.getId())) {
				iter.remove();
			}
			ids.add(temp.getId());
		}
		
		return returnResult;
	}

	public List<ReportTemplate> getMyCreateReportTemplate(Long categoryId, Long memberId) throws BusinessException {
		// A null member returns an empty list instead of querying.
		if (memberId == null) {
			return new ArrayList<ReportTemplate>();
		}
		return rentedexReportTemplateDao.getMyCreateReportTemplate(categoryId, memberId);
	}

	/**
	 * 删除人员时，删除此人创建的有管理权限并具有管理权限的模板
	 * 
	 * @param memberId
	 * @throws BusinessException
	 */
	public void deleteReportTemplateByMemberId(List<Long> memberId) throws BusinessException {
		// Authorizations are removed first, while the templates still exist to supply their ids.
		// An empty result skips that step, but the DAO delete by member still runs.
		List<ReportTemplate> result = getReportTemplate(memberId);
		if (result != null && result.size() > 0) {
			// 删除对应授权
			List<Long> moduleId = new ArrayList<Long>();
			for (ReportTemplate t : result) {
				moduleId.add(t.getId());
			}
			rentedexReportTemplateAuthManager.deleteReportTemplateAuths(moduleId,
					ReportTemplateEnum.AuthModuleType.template.ordinal());
		}
		rentedexReportTemplateDao.deleteReportTemplateByMemberId(memberId);
	}

	/**
	 * 根据创建人已经管理权限获取模板
	 * 
	 * @param memberId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportTemplate> getReportTemplate(List<Long> memberId) throws BusinessException {
		// This overload takes a list of member ids. Java picks it over the other getReportTemplate
		// overloads by its single List<Long> parameter.
		return rentedexReportTemplateDao.getReportTemplate(memberId);
	}

}
