package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateConfig;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.CtpTemplateOrg;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.po.CtpTemplateRecent;
import com.rentedex.ctp.common.template.vo.SimpleTemplate;
import com.rentedex.ctp.util.FlipInfo;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.HashMap;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * The templates, their versions, categories, authorisations, user settings, process-role entities
 * and recent uses in the database (tables ctp_template*, mappings beside the po classes). Methods
 * that no caller of the program uses throw UnsupportedOperationException.
 */
public class TemplateDaoImpl extends BaseHibernateDao<CtpTemplate> implements TemplateDao {

	@Override
	public void updateTemplates(Date updateDate, Long userId, List<Long> ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCtpTemplateConfigMaxSort(Long templateId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateAuth> getTemplateAuths(List<Long> templateIds, Integer moduleType, Long orgAccountId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateAuth> getTemplateAuths(List<ModuleType> moduleTypes, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateAuth> getCtpTemplateAuths(Long accesser, Integer authType, Long orgAccountId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateAuths(Long[] populationIds, Integer moduleType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveCtpTemplateConfig(List<CtpTemplateConfig> cfgs) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateCtpTemplateConfig(List<CtpTemplateConfig> configs) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateConfig> getCtpTemplateConfig(Long templateId, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateConfig(Long[] ids, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateConfig(List<Long> ids) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateConfig(Long templateId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List checkNameRepeat(Long categoryId, String subject, Long memberId, Boolean isSystem)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> selectAllSystemTempletes(FlipInfo flipInfo, Map<String, String> condition, Long userIdL)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Object[]> getAllSystemTempletesByAclAndSpecialAuthID(List<Long> entityIds, List<ModuleType> moduleTypes, String idIfNew)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplateByWorflowUserId(Long userId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAuthsByModuleId(Long categoryId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, SimpleTemplate> getSystemTempleteSimpleInfo()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlipInfo findConfigTemplates(Long accountId, FlipInfo flipInfo, Map<String, String> condition) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getAllSystemTemplatesByIds(List<Long> templateIds, Integer flagType)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getRecentTemplates(Long userId, int rowSize, TemplateEnum.RecentUseType recentUseType, Map<String, String> condition) throws BusinessException {
		String moduleType = condition == null ? null : condition.get("moduleType");
		String hql = "select t from CtpTemplate t, CtpTemplateRecent r where r.templeteId = t.id and r.memberId = :member and r.useType = :use and (t.delete is null or t.delete = false)";
		List<CtpTemplate> l = moduleType == null ? list(hql + " order by r.callDate desc", "member", userId, "use", recentUseType.getKey())
				: list(hql + " and r.type = :type order by r.callDate desc", "member", userId, "use", recentUseType.getKey(), "type", Integer.valueOf(moduleType));
		return l.size() > rowSize ? new ArrayList<CtpTemplate>(l.subList(0, rowSize)) : l;
	}

	@Override
	public List<CtpTemplate> getPersonalTemplete(Long createUserId, String element, int i) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateRecent(List<CtpTemplateRecent> recentObjs) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getCtpTemplateHistory(Long useId, String subject, int i) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateRecent> getCtpTemplateRecent(Long useId, String subject) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateRecent> getCtpTemplateRecent(Map<String, Object> condition) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getTemplatesByAffair(Long memberId,ModuleType moduleType,StateEnum state)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getCtpTemplate(FlipInfo flipInfo, Map<String, String> condition) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpTemplateHistory> getCtpTemplateHistory(FlipInfo flipInfo, Map<String, String> condition) throws BusinessException {
		// the versions of the template (condition templateId, as the approval and the simulation pass it), the newest first
		return com.rentedex.ctp.util.DBAgent.find("from CtpTemplateHistory h where h.templateId = :t order by h.version desc, h.modifyDate desc",
				params("t", Long.valueOf(condition.get("templateId"))), flipInfo);
	}

	@Override
	public List<CtpTemplateConfig> getCtpTemplateConfig(FlipInfo flipInfo, Map<String, Object> condition) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getCtpTemplateBySummary(String summary)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> getCtpTemplateWithoutDeletedBySummary(String summary)  {
		throw new UnsupportedOperationException();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpTemplate> getAllSystemTempletesByAccountAndSpecialAuthID(FlipInfo flipInfo,Map<String, Object> params) throws BusinessException {
		// the system templates of the unit (orgAccountId) as the simulation narrows them: categoryId, bodyType and
		// moduleType lists, isDelete, a part of the subject, and authId (the org ids of the member it is granted to)
		StringBuilder hql = new StringBuilder("from CtpTemplate t where t.system = true and t.orgAccountId = :account");
		Map<String, Object> p = params("account", params.get("orgAccountId"));
		for (String[] c : new String[][] { { "categoryId", "t.categoryId in (:categoryId)" }, { "bodyType", "t.bodyType in (:bodyType)" },
				{ "moduleType", "t.moduleType in (:moduleType)" }, { "isDelete", "t.delete = :isDelete" },
				{ "authId", "t.id in (select a.moduleId from CtpTemplateAuth a where a.authId in (:authId))" } }) {
			if (params.get(c[0]) != null) {
				hql.append(" and ").append(c[1]);
				p.put(c[0], params.get(c[0]));
			}
		}
		if (params.get("subject") != null) {
			hql.append(" and t.subject like :subject");
			p.put("subject", "%" + params.get("subject") + "%");
		}
		hql.append(" order by t.sort, t.modifyDate desc");
		return com.rentedex.ctp.util.DBAgent.find(hql.toString(), p, flipInfo);
	}

	@Override
	public List<CtpTemplate> selectAllSystemTempletesForCopy(FlipInfo flipInfo, Map<String, String> condition, List<Long> ids)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplate> findTemplatesByAuthAccount(Map<String, Object> params)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCtpTemplateAuth(List<CtpTemplateAuth> olds)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateCtpTemplateAuth(List<CtpTemplateAuth> news)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpTemplateConfig> findTemplateConfigs(Long id)  {
		throw new UnsupportedOperationException();
	}

	/* Named parameters given as name, value, name, value...; a collection value binds an "in (:name)" list. */
	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private Object run(final String hql, final Map<String, Object> params, final boolean update) {
		return getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query q = session.createQuery(hql);
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (e.getValue() instanceof java.util.Collection) {
						q.setParameterList(e.getKey(), (java.util.Collection<?>) e.getValue());
					} else {
						q.setParameter(e.getKey(), e.getValue());
					}
				}
				return update ? (Object) Integer.valueOf(q.executeUpdate()) : q.list();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <X> List<X> list(String hql, Object... nameValues) {
		return (List<X>) run(hql, params(nameValues), false);
	}

	private <X> X first(String hql, Object... nameValues) {
		List<X> l = list(hql, nameValues);
		return l.isEmpty() ? null : l.get(0);
	}

	private int execute(String hql, Object... nameValues) {
		return (Integer) run(hql, params(nameValues), true);
	}

	public void saveTemplete(CtpTemplate ctpTemplate) throws BusinessException {
		ctpTemplate.setIdIfNew();
		getHibernateTemplate().save(ctpTemplate);
	}

	public void updateTemplete(CtpTemplate ctpTemplate) throws BusinessException {
		getHibernateTemplate().merge(ctpTemplate);
	}

	public void updateTempleteHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException {
		getHibernateTemplate().merge(ctpTemplateHistory);
	}

	/** the state of the templates of a form (its callers, the form list's enable/disable and the bind, pass the form's id) */
	public void updateTemplates(Long id, TemplateEnum.State state) {
		execute("update CtpTemplate set state = :state where formAppId = :id", "state", state.ordinal(), "id", id);
	}

	public CtpTemplate getTemplete(Long id) throws BusinessException {
		return id == null ? null : getHibernateTemplate().get(CtpTemplate.class, id);
	}

	public List<CtpTemplate> findTempleteByIds(List<Long> ids) throws BusinessException {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<CtpTemplate>();
		}
		return list("from CtpTemplate where id in (:ids)", "ids", ids);
	}

	public CtpTemplate getCtpTemplateByWorkFlowId(Long workFlowId) throws BusinessException {
		return getCtpTemplateByWorkFlowId(workFlowId, false);
	}

	public CtpTemplate getCtpTemplateByWorkFlowId(Long workFlowId, boolean containsDeleted) {
		if (containsDeleted) {
			return first("from CtpTemplate where workflowId = :w", "w", workFlowId);
		}
		return first("from CtpTemplate x where workflowId = :w and (x.delete is null or x.delete = false)", "w", workFlowId);
	}

	public List<CtpTemplate> getCtpTemplateByWorkFlowIds(List<Long> wfTempIds) throws BusinessException {
		if (wfTempIds == null || wfTempIds.isEmpty()) {
			return new ArrayList<CtpTemplate>();
		}
		return list("from CtpTemplate where workflowId in (:w)", "w", wfTempIds);
	}

	public void deleteTemplete(Long templateId) throws BusinessException {
		execute("delete from CtpTemplate where id = :id", "id", templateId);
	}

	public void deleteCtpTempleteHistoryByTemplateId(Long templateId) throws BusinessException {
		execute("delete from CtpTemplateHistory where templateId = :id", "id", templateId);
	}

	public void deleteCtpTempleteByTemplateIds(List<Long> ids) throws BusinessException {
		if (ids != null && !ids.isEmpty()) {
			execute("delete from CtpTemplate where id in (:ids)", "ids", ids);
		}
	}

	public void deleteCtpTempleteHistoryById(Long id) throws BusinessException {
		execute("delete from CtpTemplateHistory where id = :id", "id", id);
	}

	public void updateTempleteState(Long[] templateId, int state) throws BusinessException {
		if (templateId != null && templateId.length > 0) {
			execute("update CtpTemplate set state = :state where id in (:ids)", "state", state, "ids", java.util.Arrays.asList(templateId));
		}
	}

	public void updateTempleteOfCategory(Long[] templateId, int categorytype, Long categoryId) throws BusinessException {
		if (templateId != null && templateId.length > 0) {
			execute("update CtpTemplate set categoryId = :c where id in (:ids)", "c", categoryId, "ids", java.util.Arrays.asList(templateId));
		}
	}

	public void saveTemplateCategory(CtpTemplateCategory category) {
		category.setIdIfNew();
		getHibernateTemplate().save(category);
	}

	public void updateTemplateCategory(CtpTemplateCategory category) {
		getHibernateTemplate().merge(category);
	}

	public CtpTemplateCategory getTemplateCategory(Long categoryId) {
		return categoryId == null ? null : getHibernateTemplate().get(CtpTemplateCategory.class, categoryId);
	}

	public List<CtpTemplateCategory> getTemplateCategoryAll() {
		return list("from CtpTemplateCategory x where x.delete is null or x.delete = false order by x.sort, x.id");
	}

	public void deleteTemplateCategory(Long categoryId) {
		execute("delete from CtpTemplateCategory where id = :id", "id", categoryId);
	}

	public List<CtpTemplateOrg> getCtpTemplateOrgByTempalteId(Long templateId) throws BusinessException {
		return list("from CtpTemplateOrg where templateId = :t", "t", templateId);
	}

	public void saveTemplateAuth(CtpTemplateAuth tia) throws BusinessException {
		tia.setIdIfNew();
		getHibernateTemplate().save(tia);
	}

	public void updateTemplateAuth(CtpTemplateAuth tia) throws BusinessException {
		getHibernateTemplate().merge(tia);
	}

	public CtpTemplateAuth getTemplateAuth(Long id) throws BusinessException {
		return getHibernateTemplate().get(CtpTemplateAuth.class, id);
	}

	public void deleteTemplateAuth(CtpTemplateAuth tia) throws BusinessException {
		execute("delete from CtpTemplateAuth where id = :id", "id", tia.getId());
	}

	public List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId, Integer moduleType) throws BusinessException {
		if (moduleType == null) {
			return list("from CtpTemplateAuth where moduleId = :m order by sort", "m", templateId);
		}
		return list("from CtpTemplateAuth where moduleId = :m and moduleType = :t order by sort", "m", templateId, "t", moduleType);
	}

	public List<CtpTemplateAuth> getCtpTemplateAuths(List<Long> templateIds) throws BusinessException {
		if (templateIds == null || templateIds.isEmpty()) {
			return new ArrayList<CtpTemplateAuth>();
		}
		return list("from CtpTemplateAuth where moduleId in (:m) order by sort", "m", templateIds);
	}

	public void deleteCtpTemplateAuths(Long templateId, Integer moduleType) throws BusinessException {
		execute("delete from CtpTemplateAuth where moduleId = :m and moduleType = :t", "m", templateId, "t", moduleType);
	}

	public void saveCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		config.setIdIfNew();
		getHibernateTemplate().save(config);
	}

	public void updateCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		getHibernateTemplate().merge(config);
	}

	public CtpTemplateConfig getCtpTemplateConfig(Long id) throws BusinessException {
		return getHibernateTemplate().get(CtpTemplateConfig.class, id);
	}

	public void deleteCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException {
		execute("delete from CtpTemplateConfig where id = :id", "id", config.getId());
	}

	public CtpTemplate getTemplateByNameAndCategoryId(String subject, Long categoryId, boolean isSystem) throws BusinessException {
		return first("from CtpTemplate x where subject = :s and categoryId = :c and system = :sys and (x.delete is null or x.delete = false)",
				"s", subject, "c", categoryId, "sys", isSystem);
	}

	public CtpTemplate getTempleteByTemplateNumber(String templateNumber) {
		return first("from CtpTemplate x where templeteNumber = :n and (x.delete is null or x.delete = false)", "n", templateNumber);
	}

	public void saveCtpTemplateHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException {
		ctpTemplateHistory.setIdIfNew();
		getHibernateTemplate().save(ctpTemplateHistory);
	}

	public void saveOrUpdateCtpTemplateHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException {
		ctpTemplateHistory.setIdIfNew();
		getHibernateTemplate().merge(ctpTemplateHistory);
	}

	public CtpTemplateHistory getCtpTemplateHistoryById(Long id) throws BusinessException {
		return id == null ? null : getHibernateTemplate().get(CtpTemplateHistory.class, id);
	}

	public int deleteLessThanDate(Date d) throws BusinessException {
		return execute("delete from CtpTemplateRecent where callDate < :d", "d", d);
	}

	public void deleteCtpTemplateOrgByTemplateId(Long templateId) throws BusinessException {
		execute("delete from CtpTemplateOrg where templateId = :t", "t", templateId);
	}

	public void deleteCtpTemplatesPhysicallyByFormAppId(Long id) throws BusinessException {
		execute("delete from CtpTemplate where formAppId = :f", "f", id);
	}

	public void deleteCtpTemplateOrgById(Long id) throws BusinessException {
		execute("delete from CtpTemplateOrg where id = :id", "id", id);
	}

	public void deleteCtpTemplateOrgByTemplateIds(List<Long> templateIds) throws BusinessException {
		if (templateIds != null && !templateIds.isEmpty()) {
			execute("delete from CtpTemplateOrg where templateId in (:t)", "t", templateIds);
		}
	}

	public List<CtpTemplateAuth> findAllTempleteAuths() throws BusinessException {
		return list("from CtpTemplateAuth");
	}

	public List<CtpTemplate> findAllTempletes() throws BusinessException {
		return list("from CtpTemplate x where x.delete is null or x.delete = false");
	}

	public Integer getAllTemplateCountByAccountId(Long orgAccountId) {
		List<Long> l = list("select count(*) from CtpTemplate x where orgAccountId = :a and system = true and (x.delete is null or x.delete = false)", "a", orgAccountId);
		return l.get(0).intValue();
	}

	public void updateTemplateSubStateByFormId(Long formId, int subState) throws BusinessException {
		execute("update CtpTemplate set substate = :s where formAppId = :f", "s", subState, "f", formId);
	}

	public CtpTemplateHistory getTemplateHistoryByWorkflowId(Long id) {
		return first("from CtpTemplateHistory where workflowId = :w order by version desc", "w", id);
	}

	public List<CtpTemplateHistory> getTemplateHistoryByTemplateIds(List<Long> templateIds) {
		if (templateIds == null || templateIds.isEmpty()) {
			return new ArrayList<CtpTemplateHistory>();
		}
		return list("from CtpTemplateHistory where templateId in (:t)", "t", templateIds);
	}

	public List<CtpTemplate> getCtpTemplateByCategoryIds(List<Long> categoryIds) {
		if (categoryIds == null || categoryIds.isEmpty()) {
			return new ArrayList<CtpTemplate>();
		}
		return list("from CtpTemplate x where categoryId in (:c) and (x.delete is null or x.delete = false)", "c", categoryIds);
	}

	public List<CtpTemplateCategory> getCtpTemplateCategoryByIds(List<Long> categoryIds) {
		if (categoryIds == null || categoryIds.isEmpty()) {
			return new ArrayList<CtpTemplateCategory>();
		}
		return list("from CtpTemplateCategory where id in (:c)", "c", categoryIds);
	}

	public List<CtpTemplate> getTempleteOfDepartment(List<Long> entityIds, List<ModuleType> moduleTypes) {
		List<Integer> modules = new ArrayList<Integer>();
		for (ModuleType m : moduleTypes) {
			modules.add(m.getKey());
		}
		return list("from CtpTemplate t where t.system = true and t.state = 0 and (t.delete is null or t.delete = false)"
				+ " and t.moduleType in (:m) and t.id in (select a.moduleId from CtpTemplateAuth a where a.authId in (:e))"
				+ " order by t.sort, t.modifyDate desc", "m", modules, "e", entityIds);
	}

	public List<CtpTemplate> getPersonalTemplete(Long createUserId) throws BusinessException {
		return list("from CtpTemplate x where memberId = :u and system = false and (x.delete is null or x.delete = false) order by modifyDate desc", "u", createUserId);
	}

	public List<CtpTemplate> getPersonalTemplete(Long useId, List<ModuleType> moduleTypes) throws BusinessException {
		List<Integer> modules = new ArrayList<Integer>();
		for (ModuleType m : moduleTypes) {
			modules.add(m.getKey());
		}
		return list("from CtpTemplate x where memberId = :u and system = false and moduleType in (:m) and (x.delete is null or x.delete = false) order by modifyDate desc",
				"u", useId, "m", modules);
	}

	public void saveCtpTemplateRecent(CtpTemplateRecent recent) throws BusinessException {
		recent.setIdIfNew();
		getHibernateTemplate().save(recent);
	}
}
