package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.template.event.TemplateSaveEvent;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateConfig;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.CtpTemplateOrg;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.vo.SimpleTemplate;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.common.template.vo.TemplateVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.rentedex.ctp.common.template.dao.TemplateDao;
import com.rentedex.ctp.organization.manager.OrgManager;
import java.util.ArrayList;

/**
 * The templates of collaboration, forms and documents: templates and their versions, categories
 * (through the category cache of TemplateCategoryManager), authorisations, user settings,
 * process-role entities and recent uses, kept by TemplateDao. Methods that no caller of the
 * program uses throw UnsupportedOperationException. checkFormIsEnabled asks the form cache.
 */
public class TemplateManagerImpl implements TemplateManager {

	@Override
	public void chownTemplete(CtpTemplate bean) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTempleteApprove(TemplateApprovePO approve) throws BusinessException {
		com.rentedex.ctp.util.DBAgent.update(approve);
	}

	@Override
	public void updateTemplates(Date publishDate, Long historyId, List<Long> templateIds) throws BusinessException {
		if (templateIds == null || templateIds.isEmpty()) {
			return;
		}
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("date", publishDate);
		params.put("member", historyId);
		params.put("ids", templateIds);
		com.rentedex.ctp.util.DBAgent.bulkUpdate("update CtpTemplate set modifyDate = :date, modifyMember = :member where id in (:ids)", params);
	}

	@Override
	public TemplateApprovePO getTemplateApproveByHistoryId(Long historyId) throws BusinessException {
		// an approval names the version it approves in templateID (as TemplateApproveManagerImpl.updateTemplateByParam reads it)
		Map<String, Object> values = new java.util.HashMap<String, Object>();
		values.put("h", historyId);
		List<TemplateApprovePO> l = com.rentedex.ctp.util.DBAgent.find("from TemplateApprovePO a where a.templateID = :h order by a.id desc", values);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public boolean checkFormIsEnabled(Long formId)  {
		return ((com.rentedex.ctp.form.service.FormCacheManager) com.rentedex.ctp.common.AppContext.getBean("formCacheManager")).isEnabled(formId);
	}

	/** The templates of the ids and the templates made from them (formParentid), deleted or not. */
	@Override
	public List<CtpTemplate> getCtpTemplateListByIdsWithSub(List<Long> ids) throws BusinessException {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<CtpTemplate>();
		}
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("ids", ids);
		return new ArrayList<CtpTemplate>(com.rentedex.ctp.util.DBAgent.find("from CtpTemplate t where t.id in (:ids) or t.formParentid in (:ids)", params));
	}

	/** The templates of the project that are not deleted. */
	@Override
	public List<CtpTemplate> getTemplateByProjectId(long projectId) throws BusinessException {
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("project", projectId);
		return new ArrayList<CtpTemplate>(com.rentedex.ctp.util.DBAgent.find("from CtpTemplate t where t.projectId = :project and (t.delete is null or t.delete = false)"
				+ " order by t.sort, t.modifyDate desc", params));
	}

	@Override
	public FlipInfo getTemplateByProjectId(FlipInfo page, Map<String, String> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}



	/** The system templates among ids that are not deleted. */
	@Override
	public List<CtpTemplate> getSystemTemplates(List<Long> ids)  {
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		if (ids == null || ids.isEmpty()) {
			return result;
		}
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("ids", ids);
		result.addAll(com.rentedex.ctp.util.DBAgent.find("from CtpTemplate t where t.id in (:ids) and t.system = true and (t.delete is null or t.delete = false)"
				+ " order by t.sort, t.modifyDate desc", params));
		return result;
	}

	/** The system templates of the modules granted to the member, or to the unit when its id is given (the callers' use). */
	@Override
	public List<CtpTemplate> getSystemTempletes(Long memberId, List<ModuleType> moduleTypes, String orderBy, String order)  {
		if (orderBy != null || order != null) {
			throw new UnsupportedOperationException("getSystemTempletes with an order");
		}
		try {
			return new ArrayList<CtpTemplate>(getSystemTemplatesByAcl(memberId, moduleTypes));
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<CtpTemplate> getSystemTempletes(Long memberId, List<ModuleType> templateTypes, Map<TemplateEnum.searchCondtion, Object> searchCondtions)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getEdocSystemTemplates(long accountId, long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getFormManagerTemplates(long accountId, long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getBusinessDesignerTemplates(long accountId, long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getColManagerTemplates(long accountId, long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplatesByManageDep(long accountId, long memberId, List<ModuleType> moduleTypes) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplatesByLeaderDep(long accountId, long memberId, List<ModuleType> moduleTypes) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getSystemFormTempletes(Long formAPPId, String formNumber, String formName)  {
		throw new UnsupportedOperationException();
	}

	/**
	 * The system templates with a form body (the bind designer's collaboration templates) granted to the member, narrowed
	 * as the callers pass a search condition and its value: subject (the subject holds the value) or categoryId.
	 */
	@Override
	public List<CtpTemplate> getSystemFormTemplatesByAcl(Long memberId, String condition, String value) throws BusinessException {
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		boolean narrowed = com.rentedex.ctp.util.Strings.isNotBlank(value);
		for (CtpTemplate t : getSystemTemplatesByAcl(memberId)) {
			if (String.valueOf(com.rentedex.ctp.common.content.mainbody.MainbodyType.FORM.getKey()).equals(t.getBodyType())
					&& !(narrowed && TemplateEnum.searchCondtion.subject.name().equals(condition) && !String.valueOf(t.getSubject()).contains(value))
					&& !(narrowed && TemplateEnum.searchCondtion.categoryId.name().equals(condition) && !value.equals(String.valueOf(t.getCategoryId())))) {
				result.add(t);
			}
		}
		return result;
	}



	/** The system form templates granted to the member (the callers pass the user's id). */
	@Override
	public List<CtpTemplate> getSystemFormTemplates(long memberId) throws BusinessException {
		return getSystemFormTemplatesByAcl(memberId, null, null);
	}




	@Override
	public List<CtpTemplateCategory> getCategorysForCopy(List<Long> accountIds, List<ModuleType> canVisibleTemplateCategoryTypes) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map isTemplateDelete(String objId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	/** The template of the id is usable by the member (see isTemplateEnabled(CtpTemplate, Long)). */
	@Override
	public boolean isTemplateEnabled(Long templateId, Long loginMemberId) throws BusinessException {
		return isTemplateEnabled(templateDao.getTemplete(templateId), loginMemberId);
	}

	@Override
	public boolean isTemplateEnabled(Long appId, Long memberId, Long loginAccountId, Long categoryid, Boolean isSystem) throws BusinessException {
		throw new UnsupportedOperationException();
	}


	@Override
	public FlipInfo getformBindList(FlipInfo page, Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean isTemplateCategoryManager(long memberId, long accountId, CtpTemplateCategory category) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpTemplate> getCtpTemplates(Long categoryId, String templateName, Long memberId, Boolean isCap)  {
		// as the business import passes them (null, name, null, null): the category, the template name and the member;
		// a null value does not narrow the query
		StringBuilder hql = new StringBuilder("from CtpTemplate t where t.subject = :subject");
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("subject", templateName);
		if (categoryId != null) {
			hql.append(" and t.categoryId = :category");
			params.put("category", categoryId);
		}
		if (memberId != null) {
			hql.append(" and t.memberId = :member");
			params.put("member", memberId);
		}
		return com.rentedex.ctp.util.DBAgent.find(hql.toString(), params);
	}


	@Override
	public FlipInfo getSystemTempletes(FlipInfo pageParam, Map<String, String> paramMap)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<CtpTemplateAuth> getCategoryAuths(CtpTemplateCategory category) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<TemplateTreeVo> getTemplateChooseTreeData(Map params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, SimpleTemplate> getSystemTempleteSimpleInfo()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Long> getPersonTemplateIds(String keyId, String keyType)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTemplateCreatorAlt(long id)  {
		throw new UnsupportedOperationException();
	}


	@Override
	public List<CtpTemplate> getPersonalTemplete(String moduleType, int templeteType, boolean isSystemTemplate) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTempleteConfig(Long[] ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTempleteConfig(Long[] ids, Long categoryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTempleteConfig(Long accountId, List<Long> tempIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	/** The categories of the unit accountId whose name is name (the callers pass a category name and a unit). */
	@Override
	public List<CtpTemplateCategory> getCategoryByName(String name, Long accountId) throws BusinessException {
		List<CtpTemplateCategory> result = new ArrayList<CtpTemplateCategory>();
		for (CtpTemplateCategory c : categories(accountId, null)) {
			if (c.getName() != null && c.getName().equals(name)) {
				result.add(c);
			}
		}
		return result;
	}

	@Override
	public List<CtpTemplate> getRecentTemplates(String moduleType, int rowSize) throws BusinessException {
		Map<String, String> condition = new java.util.HashMap<String, String>();
		condition.put("moduleType", moduleType);
		return templateDao.getRecentTemplates(com.rentedex.ctp.common.AppContext.currentUserId(), rowSize, TemplateEnum.RecentUseType.call, condition);
	}

	@Override
	public String[] getCtpTemplateBySummary(String wsContext)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTemplateBodyType(String templateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveTemplateRecent(Long sourceId, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCacheTemplateAuthByTemplateIds(List<Long> ids)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTempleteRecent(long templateId, long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAuthsByModuleId(Long moduleId)  {
		throw new UnsupportedOperationException();
	}

	/** The templates the member called lately, latest first, at most numbers; queryCondition a category id, or publicRoot for all. */
	@Override
	public List<CtpTemplate> findCtpTemplateRecents(Long memberId, String queryCondition, int numbers) throws BusinessException {
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		boolean allCategories = com.rentedex.ctp.util.Strings.isBlank(queryCondition)
				|| String.valueOf(com.rentedex.ctp.common.template.enums.TemplateCategoryConstant.publicRoot.key()).equals(queryCondition);
		for (CtpTemplate t : templateDao.getRecentTemplates(memberId, Integer.MAX_VALUE, TemplateEnum.RecentUseType.call, null)) {
			if (result.size() >= numbers) {
				break;
			}
			if (allCategories || queryCondition.equals(String.valueOf(t.getCategoryId()))) {
				result.add(t);
			}
		}
		return result;
	}

	@Override
	public void deleteTemplateRecent(Long recentId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAllTemplateCategoryIdsAndTemplateIds(String ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringBuffer categoryHTML(Long accountId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringBuffer categoryHTML(Long accountId, boolean isAlltemplate, String name)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringBuffer categoryHTML(Long accountId, boolean isAlltemplate, String name, List<Long> limitzwIds)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringBuffer categoryHTMLEdoc(String selectType)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringBuffer categoryHTML(List<CtpTemplateCategory> categorys, List<String> categorysPaths, int type)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpTemplateCategory getRootCategory(CtpTemplateCategory category) throws BusinessException {
		// up the parents while the parent is a category (the top ones name their module type as parent)
		CtpTemplateCategory c = category;
		java.util.Set<Long> seen = new java.util.HashSet<Long>();
		while (c != null && c.getParentId() != null && seen.add(c.getId())) {
			CtpTemplateCategory parent = getCtpTemplateCategory(c.getParentId());
			if (parent == null) {
				break;
			}
			c = parent;
		}
		return c;
	}

	@Override
	public List<CtpTemplate> getTemplateByWorflowUserId(Long workflowId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getTemplateCategoryListByMemberId(long memberId, ModuleType moduleType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getAllTemplateCategoryListByMemberId(long memberId, ModuleType moduleType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, CtpTemplateCategory> getAllShowCategorys(Long memberId, String name, Map<String, CtpTemplateCategory> personalMaps)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasRepeatedPersonTemplate(Long memberId, String name, String code, Long id)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean templateCanUse(Long templateId) throws BusinessException {
		return isTemplateStateEnabled(templateDao.getTemplete(templateId));
	}

	@Override
	public FlipInfo getAllSystemTempletesByAccountAndSpecialAuthID(FlipInfo page, Map<String, Object> params) throws BusinessException {
		// a memberId (the simulation passes it for a user who is no administrator) keeps the templates granted to the member
		Map<String, Object> query = new java.util.HashMap<String, Object>(params);
		Object memberId = query.remove("memberId");
		if (memberId != null) {
			List<Long> domain = new ArrayList<Long>(orgManager.getUserDomainIDs((Long) memberId));
			if (!domain.contains(memberId)) {
				domain.add((Long) memberId);
			}
			query.put("authId", domain);
		}
		page.setData(templateDao.getAllSystemTempletesByAccountAndSpecialAuthID(page, query));
		return page;
	}

	@Override
	public List<TemplateVO> getRecentUseTemplate(String getMemberId, int number) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void floatDisplayTemplateSource(List<TemplateVO> vos, Map<Long, String> menuName, Map<Long, String> categroyName)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addRecentTemplete(long id, int range, long body, TemplateEnum.RecentUseType standard) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List covertTemplatePO2VO(List<CtpTemplate> templates) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplateRecents(Long userId, int range, TemplateEnum.RecentUseType recentUseType, Map<String, String> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateConfig> getCtpTemplateConfig(FlipInfo page, Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> transMergeCtpTemplateConfig(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	/** The system templates that are not deleted, limited to params templateIds and categoryId (comma separated) where given. */
	@Override
	public List<CtpTemplate> getCtpTemplate(Map<String, String> params) throws BusinessException {
		Map<String, Object> values = new java.util.HashMap<String, Object>();
		StringBuilder hql = new StringBuilder("from CtpTemplate t where t.system = true and (t.delete is null or t.delete = false)");
		if (com.rentedex.ctp.util.Strings.isNotBlank(params.get("templateIds"))) {
			hql.append(" and t.id in (:ids)");
			values.put("ids", ids(params.get("templateIds")));
		}
		if (com.rentedex.ctp.util.Strings.isNotBlank(params.get("categoryId"))) {
			hql.append(" and t.categoryId in (:categories)");
			values.put("categories", ids(params.get("categoryId")));
		}
		hql.append(" order by t.sort, t.modifyDate desc");
		return new ArrayList<CtpTemplate>(com.rentedex.ctp.util.DBAgent.find(hql.toString(), values));
	}

	/** The tree (categories with their parents) of the categories holding the system templates of these modules the current user may use. */
	@Override
	public List<TemplateTreeVo> getShortCutTemplateTree(List<ModuleType> moduleTypes, Map<String, Object> params, boolean EncodeOrNot) throws BusinessException {
		Map<Long, TemplateTreeVo> tree = new java.util.LinkedHashMap<Long, TemplateTreeVo>();
		if (moduleTypes == null || moduleTypes.isEmpty()) {
			return new ArrayList<TemplateTreeVo>();
		}
		for (CtpTemplate t : getSystemTemplatesByAcl(com.rentedex.ctp.common.AppContext.currentUserId(), moduleTypes)) {
			CtpTemplateCategory c = t.getCategoryId() == null ? null : getCtpTemplateCategory(t.getCategoryId());
			while (c != null && !tree.containsKey(c.getId())) {
				tree.put(c.getId(), new TemplateTreeVo(c.getId(), c.getName(), "category", c.getParentId(), null));
				c = c.getParentId() == null ? null : getCtpTemplateCategory(c.getParentId());
			}
		}
		return new ArrayList<TemplateTreeVo>(tree.values());
	}

	/** The system templates of the category (the callers pass the category id) the current user may use; for the mobile portal (third argument) only collaboration and form ones. */
	@Override
	public List<CtpTemplate> getTemplates4Portlet(Long categoryId, Map<String, Object> params, boolean isEdoc) throws BusinessException {
		List<ModuleType> moduleTypes = isEdoc ? java.util.Arrays.asList(ModuleType.collaboration, ModuleType.form) : java.util.Arrays.asList(ModuleType.values());
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		for (CtpTemplate t : getSystemTemplatesByAcl(com.rentedex.ctp.common.AppContext.currentUserId(), moduleTypes)) {
			if (categoryId.equals(t.getCategoryId())) {
				result.add(t);
			}
		}
		return result;
	}

	@Override
	public List<Long> getAllChildCategoryIds(Long categoryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getAllChildCategories(Long categoryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createCategoryParentTreeVO(CtpTemplateCategory category, Integer type, Map<Long, TemplateTreeVo> treeMaps)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getAllTemplateByCategoryId(String ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	/** The template categories of the login unit (of all units for the group), for the process tree; its caller filters them by params. */
	@Override
	public List<CtpTemplateCategory> getCtpTemplateListByCategory(Map<String, String> params) throws BusinessException {
		return categories(com.rentedex.ctp.common.AppContext.currentAccountId(), null);
	}

	@Override
	public String delFlowTemplate(List<String> workflowIdList, String id, String ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}


	@Override
	public String checkSameTemplateName(String templateName, String loginMemberId, String loginAccountId, String templateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String checkSameCode(String templateCode, String loginMemberId, String loginAccountId, String templateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlipInfo findTemplateList4Clone(FlipInfo flipInfo, Map<String, String> query) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recordDownLoadProcessInsApplog(String templateId, String templateCode)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean needRecordAppLog(CtpTemplate oldTemplate, CtpTemplate newTemplate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getCtpTemplateCategoryChildren(CtpTemplateCategory category, boolean recursive)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlipInfo listRACITemplate(FlipInfo page, Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, String> getSectionShowCounts(Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplateByRACI(List<String> orgIds) throws BusinessException {
		// the templates (not deleted) in whose responsible, auditor, consultant or informed people (ctp_template_org)
		// one of the given org ids stands
		if (orgIds == null || orgIds.isEmpty()) {
			return new ArrayList<CtpTemplate>();
		}
		Map<String, Object> values = new java.util.HashMap<String, Object>();
		values.put("ids", orgIds);
		return com.rentedex.ctp.util.DBAgent.find("select distinct t from CtpTemplate t, CtpTemplateOrg o where o.templateId = t.id"
				+ " and o.orgId in (:ids) and (t.delete is null or t.delete = false)", values);
	}

	@Override
	public void saveCtpTemplateOrgs(List<CtpTemplateOrg> ctpTemplateOrgs) throws BusinessException {
		for (CtpTemplateOrg o : ctpTemplateOrgs) {
			o.setIdIfNew();
		}
		com.rentedex.ctp.util.DBAgent.saveAll(ctpTemplateOrgs);
	}

	/** Fills responsible, auditor, consultant, inform and coreUseOrg (by TemplateEnum.DataType) from the template's
	 * ctp_template_org rows, as "orgId_orgName_orgType" entries joined by '|' (the form its readers split). */
	@Override
	public List<CtpTemplate> addOrgIntoTempalte(List<CtpTemplate> templateList) throws BusinessException {
		if (templateList == null || templateList.isEmpty()) {
			return templateList;
		}
		Map<Long, CtpTemplate> byId = new java.util.HashMap<Long, CtpTemplate>();
		for (CtpTemplate t : templateList) {
			byId.put(t.getId(), t);
		}
		Map<String, Object> values = new java.util.HashMap<String, Object>();
		values.put("ids", new ArrayList<Long>(byId.keySet()));
		List<CtpTemplateOrg> orgs = com.rentedex.ctp.util.DBAgent.find("from CtpTemplateOrg o where o.templateId in (:ids) order by o.id", values);
		Map<String, StringBuilder> fields = new java.util.LinkedHashMap<String, StringBuilder>();
		for (CtpTemplateOrg o : orgs) {
			if (o.getDataType() == null) {
				continue;
			}
			String key = o.getTemplateId() + ":" + o.getDataType();
			StringBuilder sb = fields.get(key);
			if (sb == null) {
				fields.put(key, sb = new StringBuilder());
			} else {
				sb.append('|');
			}
			sb.append(o.getOrgId()).append('_').append(o.getOrgName()).append('_').append(o.getOrgType());
		}
		for (Map.Entry<String, StringBuilder> e : fields.entrySet()) {
			String[] key = e.getKey().split(":");
			CtpTemplate t = byId.get(Long.valueOf(key[0]));
			String value = e.getValue().toString();
			switch (TemplateEnum.DataType.values()[Integer.parseInt(key[1])]) {
			case R:
				t.setResponsible(value);
				break;
			case A:
				t.setAuditor(value);
				break;
			case C:
				t.setConsultant(value);
				break;
			case I:
				t.setInform(value);
				break;
			default:
				t.setCoreUseOrg(value);
			}
		}
		return templateList;
	}

	@Override
	public String getEnumShowName(String enumType, String enumValue)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateOrg> bulidCtpTemplateOrgList(CtpTemplate ctpTemplate) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateOrg> bulidCtpTemplateOrgListHistory(CtpTemplateHistory bean) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpTemplate addOrgIntoTempalte(CtpTemplate template) throws BusinessException {
		List<CtpTemplate> one = new ArrayList<CtpTemplate>();
		one.add(template);
		return addOrgIntoTempalte(one).get(0);
	}

	@Override
	public List<CtpTemplateHistory> getCtpTemplateHistory(FlipInfo page, Map<String, String> params) throws BusinessException {
		// the versions of a template (templateId), of the sub-states listed (substate, comma separated), but one
		// (notin_id); a page of them when one is given
		StringBuilder hql = new StringBuilder("from CtpTemplateHistory h where 1 = 1");
		Map<String, Object> values = new java.util.HashMap<String, Object>();
		if (params != null && params.get("templateId") != null) {
			hql.append(" and h.templateId = :templateId");
			values.put("templateId", Long.valueOf(params.get("templateId")));
		}
		if (params != null && params.get("substate") != null) {
			List<Integer> substates = new ArrayList<Integer>();
			for (String st : params.get("substate").split(",")) {
				substates.add(Integer.valueOf(st.trim()));
			}
			hql.append(" and h.substate in (:substates)");
			values.put("substates", substates);
		}
		if (params != null && params.get("notin_id") != null) {
			hql.append(" and h.id <> :notinId");
			values.put("notinId", Long.valueOf(params.get("notin_id")));
		}
		hql.append(" order by h.id");
		return page == null ? com.rentedex.ctp.util.DBAgent.find(hql.toString(), values)
				: com.rentedex.ctp.util.DBAgent.find(hql.toString(), values, page);
	}

	@Override
	public String getPanelCategory4Portal(Map<String, String> params)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void getModuleTypes4Portal(List<Long> moduleTypes)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getAllCategorys(String type)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<TemplateVO> getRecentTemplateVos(String userId, int recentType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCap4Template(Long templateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateAuthByTemplateIds(List<Long> ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateByTemplateIds(List<Long> ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveOrUpdateTempleteHistory(CtpTemplateHistory history) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void synchronizeTemplateAuthCache(CtpTemplate template, List<CtpTemplateAuth> addAuths)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getPersonalRencentTemplete(String memberId, int length) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTempleteHistoryByTemplateId(Long id) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getMyConfigCollTemplate(FlipInfo page, Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId, Integer type, Long depId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateAuths(Long[] categoryIds, Integer type) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getCategoryByAuth(Long manager, int type) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getCategoryByAuth(Long templeteType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePrivAuth(String namesJSONStr, List<String> categroyIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateCategory> getSubCategorys(Long templeteType, Long type) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpTemplateHistory createTemplatePublishJob(CtpTemplateHistory history) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getCtpCategoriesByAuth(Map<String, String> params, Long loginMemberId, Long loginAccountId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> selectAllSystemTempletes(FlipInfo page, Map<String, String> paramMap, Long accountId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlipInfo findConfigTemplates(FlipInfo page, Map<String, String> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void replaceTemplateAuth(List<Long> templateIds, Long formId, Long targetId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateHistory> getCtpTemplateHistorys(long templeteId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpTemplateHistory cloneAndSaveTemplateToHistory(CtpTemplate template) throws BPMException, BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Long> getMaxVersionWorkflowIdByTemplateWorkflowIds(List<Long> workflowIds)  {
		if (workflowIds == null || workflowIds.isEmpty()) {
			return new ArrayList<Long>();
		}
		return com.rentedex.ctp.util.DBAgent.find("select h.workflowId from CtpTemplateHistory h, CtpTemplate t where h.templateId = t.id and t.workflowId in (:ids)"
				+ " and h.version = (select max(h2.version) from CtpTemplateHistory h2 where h2.templateId = t.id)", java.util.Collections.singletonMap("ids", workflowIds));
	}

	@Override
	public CtpTemplate getCtpTemplateFromCache(Long ctpTemplateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	private TemplateDao templateDao;
	private TemplateCategoryManager templateCategoryManager;
	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setTemplateDao(TemplateDao templateDao) {
		this.templateDao = templateDao;
	}

	public void setTemplateCategoryManager(TemplateCategoryManager templateCategoryManager) {
		this.templateCategoryManager = templateCategoryManager;
	}

	@Override
	public void saveCtpTemplate(CtpTemplate bean) throws BusinessException {
		templateDao.saveTemplete(bean);
		// its flow's node settings (the data relations cached for its nodes) go with it (dataRelationListener)
		EventDispatcher.fireEvent(new TemplateSaveEvent(bean));
	}

	@Override
	public void saveCtpTemplateHistory(CtpTemplateHistory bean) throws BusinessException {
		templateDao.saveCtpTemplateHistory(bean);
	}

	@Override
	public void saveCtpTemplates(List<CtpTemplate> templates) throws BusinessException {
		for (CtpTemplate t : templates) {
			templateDao.saveTemplete(t);
			EventDispatcher.fireEvent(new TemplateSaveEvent(t));
		}
	}

	@Override
	public void updateCtpTemplate(CtpTemplate bean) throws BusinessException {
		templateDao.updateTemplete(bean);
		EventDispatcher.fireEvent(new TemplateSaveEvent(bean));
	}

	@Override
	public void updateTempleteHistory(CtpTemplateHistory history) throws BusinessException {
		templateDao.updateTempleteHistory(history);
	}

	@Override
	public void updateTemplates(Long templateHistoryId, TemplateEnum.State state) throws BusinessException {
		templateDao.updateTemplates(templateHistoryId, state);
	}

	@Override
	public CtpTemplate getCtpTemplate(Long id) throws BusinessException {
		return templateDao.getTemplete(id);
	}

	@Override
	public CtpTemplateHistory getCtpTemplateHistory(Long id) throws BusinessException {
		return templateDao.getCtpTemplateHistoryById(id);
	}

	@Override
	public CtpTemplate getCtpTemplateByWorkFlowId(Long templeteWorkflowId) throws BusinessException {
		return templateDao.getCtpTemplateByWorkFlowId(templeteWorkflowId);
	}

	@Override
	public List<CtpTemplate> getCtpTemplateByWorkFlowIds(List<Long> templeteWorkflowIds) throws BusinessException {
		return templateDao.getCtpTemplateByWorkFlowIds(templeteWorkflowIds);
	}

	@Override
	public void deleteCtpTemplate(Long id) throws BusinessException {
		templateDao.deleteCtpTemplateOrgByTemplateId(id);
		templateDao.deleteTemplete(id);
	}

	@Override
	public void deleteCtpTempleteHistoryById(Long id) throws BusinessException {
		templateDao.deleteCtpTempleteHistoryById(id);
	}

	@Override
	public void deleteCtpTemplatesPhysicallyByFormAppId(Long id) throws BusinessException {
		templateDao.deleteCtpTemplatesPhysicallyByFormAppId(id);
	}

	@Override
	public CtpTemplate getTemplateByNameAndCategoryId(String templateName, Long categoryID, boolean status) throws BusinessException {
		return templateDao.getTemplateByNameAndCategoryId(templateName, categoryID, status);
	}

	@Override
	public List<CtpTemplate> getTemplatesByIds(List<Long> ids) throws BusinessException {
		return templateDao.findTempleteByIds(ids);
	}

	@Override
	public List<CtpTemplate> getPersonalTemplates(Long userId) throws BusinessException {
		return templateDao.getPersonalTemplete(userId);
	}

	@Override
	public List<CtpTemplate> getPersonalTemplates(Long userId, List<ModuleType> moduleTypes) throws BusinessException {
		return templateDao.getPersonalTemplete(userId, moduleTypes);
	}

	@Override
	public void saveCtpTemplateCategory(CtpTemplateCategory category) throws BusinessException {
		templateCategoryManager.save(category);
	}

	@Override
	public void updateCtpTemplateCategory(CtpTemplateCategory category) throws BusinessException {
		templateCategoryManager.update(category);
	}

	@Override
	public CtpTemplateCategory getCtpTemplateCategory(Long id) throws BusinessException {
		return templateCategoryManager.get(id);
	}

	@Override
	public void deleteCtpTemplateCategory(Long id) throws BusinessException {
		templateCategoryManager.delete(id);
	}

	/**
	 * The new unit gets a category for its form templates, named as the form module: a first-level category of form
	 * templates (type collaboration under the forms' root), the one the form designer gives a new form of the unit
	 * (FormManager.getOneCtpTemplateCategoryId).
	 */
	@Override
	public void saveDefaultCategoryOnAddAccount(long newAccountId) {
		CtpTemplateCategory category = new CtpTemplateCategory();
		category.setIdIfNew();
		category.setName(ModuleType.form.getText());
		category.setType(ModuleType.collaboration.getKey());
		category.setParentId(Long.valueOf(ModuleType.form.getKey()));
		category.setOrgAccountId(newAccountId);
		category.setState(0);
		category.setDelete(false);
		category.setSort(0);
		category.setCreateDate(new Date());
		templateCategoryManager.save(category);
	}

	@Override
	public void saveCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException {
		templateDao.saveTemplateAuth(auth);
	}

	@Override
	public void saveCtpTemplateAuths(List<CtpTemplateAuth> auths) throws BusinessException {
		for (CtpTemplateAuth a : auths) {
			templateDao.saveTemplateAuth(a);
		}
	}

	@Override
	public void updateCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException {
		templateDao.updateTemplateAuth(auth);
	}

	@Override
	public CtpTemplateAuth getCtpTemplateAuth(Long id) throws BusinessException {
		return templateDao.getTemplateAuth(id);
	}

	@Override
	public List<CtpTemplateAuth> getCtpTemplateAuths(Long category, Integer type) throws BusinessException {
		return templateDao.getCtpTemplateAuths(category, type);
	}

	@Override
	public List<CtpTemplateAuth> getCtpTemplateAuths(List<Long> templateIds) throws BusinessException {
		return templateDao.getCtpTemplateAuths(templateIds);
	}

	@Override
	public void deleteCtpTemplateAuths(Long templateId, Integer type) throws BusinessException {
		templateDao.deleteCtpTemplateAuths(templateId, type);
	}

	@Override
	public void deleteCtpTemplateAuth(CtpTemplateAuth ctpTemplateAuth) throws BusinessException {
		templateDao.deleteTemplateAuth(ctpTemplateAuth);
	}

	@Override
	public void saveCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		templateDao.saveCtpTemplateConfig(config);
	}

	@Override
	public void updateCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		templateDao.updateCtpTemplateConfig(config);
	}

	@Override
	public CtpTemplateConfig getCtpTemplateConfig(Long id) throws BusinessException {
		return templateDao.getCtpTemplateConfig(id);
	}

	@Override
	public void deleteCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		templateDao.deleteCtpTemplateConfig(config);
	}

	/** A template in normal state (0) that is not deleted. */
	@Override
	public boolean isTemplateStateEnabled(CtpTemplate template) {
		return template != null && !Boolean.TRUE.equals(template.isDelete())
				&& Integer.valueOf(TemplateEnum.State.normal.ordinal()).equals(template.getState());
	}

	/** System templates authorised to the organisation entity (its type and id) in the modules. */
	@Override
	public List<CtpTemplate> getSystemTempletesByOrgEntity(String entityType, Long entityId, List<ModuleType> module) throws BusinessException {
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		List<Long> entity = new ArrayList<Long>();
		entity.add(entityId);
		for (CtpTemplate t : templateDao.getTempleteOfDepartment(entity, module)) {
			for (CtpTemplateAuth a : templateDao.getCtpTemplateAuths(t.getId(), null)) {
				if (entityType.equals(a.getAuthType()) && entityId.equals(a.getAuthId())) {
					result.add(t);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public CtpTemplate getTempleteByTemplateNumber(String templateNumber) {
		return templateDao.getTempleteByTemplateNumber(templateNumber);
	}

	@Override
	public CtpTemplate getCtpTemplateByWorkFlowId(Long templeteWorkflowId, boolean flag) {
		return templateDao.getCtpTemplateByWorkFlowId(templeteWorkflowId, flag);
	}

	@Override
	public List<Long> getTemplateIdsByCategoryIds(List<Long> categorys) throws BusinessException {
		List<Long> ids = new ArrayList<Long>();
		for (CtpTemplate t : templateDao.getCtpTemplateByCategoryIds(categorys)) {
			ids.add(t.getId());
		}
		return ids;
	}

	@Override
	public List<CtpTemplateCategory> getTemplateCategoryListByIds(List<Long> categoryIds) throws BusinessException {
		return templateDao.getCtpTemplateCategoryByIds(categoryIds);
	}

	@Override
	public CtpTemplate getTemplateByWorkflowId(Long workflowId) throws BusinessException {
		return templateDao.getCtpTemplateByWorkFlowId(workflowId);
	}

	@Override
	public CtpTemplateHistory getTemplateHistoryByWorkflowId(Long workflowId) {
		return templateDao.getTemplateHistoryByWorkflowId(workflowId);
	}

	@Override
	public int deleteLessThanDate(Date dateTime) throws BusinessException {
		return templateDao.deleteLessThanDate(dateTime);
	}

	@Override
	public void updateTempleteState(Long[] ids, int state) throws BusinessException {
		templateDao.updateTempleteState(ids, state);
	}

	@Override
	public void deleteCtpTemplateOrgByTemplateId(Long templateId) throws BusinessException {
		templateDao.deleteCtpTemplateOrgByTemplateId(templateId);
	}

	@Override
	public void deleteCtpTemplateOrgById(Long id) throws BusinessException {
		templateDao.deleteCtpTemplateOrgById(id);
	}

	@Override
	public void deleteCtpTemplateOrgByTemplateIds(List<Long> ids) throws BusinessException {
		templateDao.deleteCtpTemplateOrgByTemplateIds(ids);
	}

	@Override
	public void updateTempleteOfCategory(Long[] templateIds, int state, Long categoryId) throws BusinessException {
		templateDao.updateTempleteOfCategory(templateIds, state, categoryId);
	}

	@Override
	public Integer getAllTemplateCountByAccountId(Long accountId) {
		return templateDao.getAllTemplateCountByAccountId(accountId);
	}

	@Override
	public void updateTemplateSubStateByFormId(Long formId, int state) throws BusinessException {
		templateDao.updateTemplateSubStateByFormId(formId, state);
	}
	/** The categories of the unit whose type is one of types (all when types is null). */
	private List<CtpTemplateCategory> categories(Long accountId, List<Integer> types) {
		List<CtpTemplateCategory> result = new ArrayList<CtpTemplateCategory>();
		for (CtpTemplateCategory c : templateCategoryManager.getTemplateCategorys(accountId)) {
			if (types == null || types.contains(c.getType())) {
				result.add(c);
			}
		}
		return result;
	}

	private static List<Integer> keys(List<ModuleType> moduleTypes) {
		if (moduleTypes == null) {
			return null;
		}
		List<Integer> keys = new ArrayList<Integer>();
		for (ModuleType m : moduleTypes) {
			keys.add(m.getKey());
		}
		return keys;
	}

	@Override
	public CtpTemplateCategory getCategorybyId(Long categoryId) {
		return templateCategoryManager.get(categoryId);
	}

	@Override
	public List<CtpTemplateCategory> getCategorys(Long loginAccountId, List<ModuleType> canVisibleTemplateCategoryTypes) throws BusinessException {
		return categories(loginAccountId, keys(canVisibleTemplateCategoryTypes));
	}

	@Override
	public List<CtpTemplateCategory> getCategorys(Long accountId, ModuleType moduleType) {
		return categories(accountId, moduleType == null ? null : keys(java.util.Collections.singletonList(moduleType)));
	}

	@Override
	public List<CtpTemplateCategory> getCategory(Long loginAccountId, int type) throws BusinessException {
		return categories(loginAccountId, java.util.Collections.singletonList(type));
	}

	/** The system templates of the unit that are not deleted. */
	@Override
	public List<CtpTemplate> getCtpTemplates(long accountId) throws BusinessException {
		List<CtpTemplate> result = new ArrayList<CtpTemplate>();
		for (CtpTemplate t : templateDao.findAllTempletes()) {
			if (Boolean.TRUE.equals(t.isSystem()) && Long.valueOf(accountId).equals(t.getOrgAccountId())) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * The templates of the form, as its callers (the bind designer, the form list, the form's save) pass its id: those
	 * naming it as their form, or whose body is the form's (the bind's templates); the deleted ones only with isAll.
	 */
	@Override
	public List<CtpTemplate> getCtpTemplates(long formId, boolean isAll) throws BusinessException {
		return com.rentedex.ctp.util.DBAgent.find("from CtpTemplate t where (t.formAppId = :form or t.body in (select c.id from CtpContentAll c"
				+ " where c.contentTemplateId = :form))" + (isAll ? "" : " and (t.delete is null or t.delete = false)"), java.util.Collections.singletonMap("form", (Object) formId));
	}

	/** System templates of the modules granted to the member or to a unit, department, post, team or role of the member;
	 *  those of the form module are the collaboration templates with a form body, as the bind designer saves them. */
	@Override
	public List<CtpTemplate> getSystemTemplatesByAcl(Long memberId, List<ModuleType> moduleTypes) throws BusinessException {
		List<Long> domain = new ArrayList<Long>(orgManager.getUserDomainIDs(memberId));
		if (!domain.contains(memberId)) {
			domain.add(memberId);
		}
		boolean formOnly = moduleTypes.contains(ModuleType.form) && !moduleTypes.contains(ModuleType.collaboration);
		List<ModuleType> types = new ArrayList<ModuleType>(moduleTypes);
		types.add(ModuleType.collaboration);
		List<CtpTemplate> templates = templateDao.getTempleteOfDepartment(domain, formOnly ? types : moduleTypes);
		for (java.util.Iterator<CtpTemplate> it = templates.iterator(); formOnly && it.hasNext();) {
			CtpTemplate t = it.next();
			if (Integer.valueOf(ModuleType.collaboration.getKey()).equals(t.getModuleType()) && !String.valueOf(com.rentedex.ctp.common.content.mainbody.MainbodyType.FORM.getKey()).equals(t.getBodyType())) {
				it.remove();
			}
		}
		return templates;
	}

	@Override
	public List<CtpTemplate> getSystemTemplatesByMaxAcl(Long memberId, List<ModuleType> moduleTypes) throws BusinessException {
		return getSystemTemplatesByAcl(memberId, moduleTypes);
	}

	@Override
	public List<CtpTemplate> getSystemTemplatesByAcl(Long memberId) throws BusinessException {
		return getSystemTemplatesByAcl(memberId, java.util.Arrays.asList(ModuleType.values()));
	}

	@Override
	public List<Long> getSystemTemplateIdsByAcl(Long memberId) throws BusinessException {
		List<Long> ids = new ArrayList<Long>();
		for (CtpTemplate t : getSystemTemplatesByAcl(memberId)) {
			ids.add(t.getId());
		}
		return ids;
	}

	/** A usable template that is the member's own (personal) or granted to the member (system). */
	@Override
	public boolean isTemplateEnabled(CtpTemplate template, Long loginMemberId) throws BusinessException {
		if (!isTemplateStateEnabled(template)) {
			return false;
		}
		if (!Boolean.TRUE.equals(template.isSystem())) {
			return loginMemberId.equals(template.getMemberId());
		}
		return getSystemTemplateIdsByAcl(loginMemberId).contains(template.getId());
	}

	@Override
	public Map<Long, Boolean> isTemplateEnabled(List<CtpTemplate> templates, Long loginMemberId) throws BusinessException {
		Map<Long, Boolean> result = new java.util.HashMap<Long, Boolean>();
		for (CtpTemplate t : templates) {
			result.put(t.getId(), isTemplateEnabled(t, loginMemberId));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CtpTemplate> checkNameRepeat(String[] categoryAndSubject) throws BusinessException {
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("subject", categoryAndSubject[1]);
		String hql = "from CtpTemplate where subject = :subject";
		if (com.rentedex.ctp.util.Strings.isNotBlank(categoryAndSubject[0])) {
			params.put("categoryId", Long.valueOf(categoryAndSubject[0]));
			hql += " and categoryId = :categoryId";
		}
		return com.rentedex.ctp.util.DBAgent.find(hql, params);
	}

	/** The ids of a comma separated list. */
	private static List<Long> ids(String commaSeparated) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : commaSeparated.split(",")) {
			if (com.rentedex.ctp.util.Strings.isNotBlank(id)) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}
}
