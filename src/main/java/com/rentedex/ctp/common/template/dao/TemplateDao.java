/*
 * Declares the persistence operations for templates and the records attached to them: categories,
 * histories, configs, authorizations, org links and recent-use entries. Callers pass single ids,
 * id lists or id arrays. Paged queries take a FlipInfo plus a condition map. Most methods declare
 * BusinessException, but several declare none, such as the category methods, updateTemplates(Long,
 * State) and the summary lookups, so failures there can surface only as unchecked exceptions. Many
 * operations come in overloads that differ only by parameter types, so the static type of the
 * argument picks the variant.
 */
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

public interface TemplateDao {

    public void saveTemplete(CtpTemplate ctpTemplate) throws BusinessException;

    public void updateTemplete(CtpTemplate ctpTemplate) throws BusinessException;

    public void updateTempleteHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException;

    /**
     * Batch variant that takes a date, a user id and a list of template ids; the overload below
     * instead sets one template to a TemplateEnum.State.
     */
    public void updateTemplates(Date updateDate, Long userId, List<Long> ids) throws BusinessException;

    public void updateTemplates(Long id, TemplateEnum.State state);

    public CtpTemplate getTemplete(Long id) throws BusinessException;

    public List<CtpTemplate> findTempleteByIds(List<Long> ids) throws BusinessException ;

    public CtpTemplate getCtpTemplateByWorkFlowId(Long workFlowId) throws BusinessException;

    public List<CtpTemplate> getCtpTemplateByWorkFlowIds(List<Long> wfTempIds) throws BusinessException ;

    public void deleteTemplete(Long templateId) throws BusinessException;

    public void deleteCtpTempleteHistoryByTemplateId(Long templateId) throws BusinessException;

    public void deleteCtpTempleteByTemplateIds(List<Long> ids) throws BusinessException ;

    public void deleteCtpTempleteHistoryById(Long populationId) throws BusinessException ;

    /**
     * Takes the target state as a raw int, whereas updateTemplates(Long, State) takes the enum;
     * both forms exist side by side.
     */
    public void updateTempleteState(Long[] templateId, int state) throws BusinessException ;

    /**
     * Takes a template id array together with a single category type and category id.
     */
    public void updateTempleteOfCategory(Long[] templateId, int categorytype, Long categoryId) throws BusinessException ;

    public void saveTemplateCategory(CtpTemplateCategory category);

    public void updateTemplateCategory(CtpTemplateCategory category);

    public CtpTemplateCategory getTemplateCategory(Long categoryId);

    public List<CtpTemplateCategory> getTemplateCategoryAll();

    public void deleteTemplateCategory(Long categoryId);

    /**
     * Returns a primitive int, so an implementation must yield a number, never null, even for a
     * template that has no configs.
     */
    public int getCtpTemplateConfigMaxSort(Long templateId);

    public List<CtpTemplateOrg> getCtpTemplateOrgByTempalteId(Long templateId) throws BusinessException ;

    public void saveTemplateAuth(CtpTemplateAuth tia) throws BusinessException ;

    public void updateTemplateAuth(CtpTemplateAuth tia) throws BusinessException ;

    public CtpTemplateAuth getTemplateAuth(Long id) throws BusinessException ;

    public void deleteTemplateAuth(CtpTemplateAuth tia) throws BusinessException ;

    /**
     * Three overloads share this name: by template id and module type, by a list of template ids,
     * and by accesser, auth type and org account. The getTemplateAuths pair below filters by an
     * Integer module type or by ModuleType values instead.
     */
    public List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId, Integer moduleType) throws BusinessException ;

    public List<CtpTemplateAuth> getCtpTemplateAuths(List<Long> templateIds) throws BusinessException ;

    public List<CtpTemplateAuth> getTemplateAuths(List<Long> templateIds, Integer moduleType, Long orgAccountId) throws BusinessException ;

    public List<CtpTemplateAuth> getTemplateAuths(List<ModuleType> moduleTypes, Long accountId) throws BusinessException ;

    public List<CtpTemplateAuth> getCtpTemplateAuths(Long accesser, Integer authType, Long orgAccountId) throws BusinessException ;

    /**
     * Two overloads, both scoped by module type: one takes a single template id, the other an
     * array of ids.
     */
    public void deleteCtpTemplateAuths(Long templateId, Integer moduleType) throws BusinessException ;

    public void deleteCtpTemplateAuths(Long[] populationIds, Integer moduleType) throws BusinessException ;

    public void saveCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException ;

    public void saveCtpTemplateConfig(List<CtpTemplateConfig> cfgs) throws BusinessException ;

    public void updateCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException ;

    public void updateCtpTemplateConfig(List<CtpTemplateConfig> configs) throws BusinessException ;

    public CtpTemplateConfig getCtpTemplateConfig(Long id) throws BusinessException ;

    /**
     * Unlike getCtpTemplateConfig(Long id), which returns one config, this form takes a template
     * id and a member id and returns a list.
     */
    public List<CtpTemplateConfig> getCtpTemplateConfig(Long templateId, Long memberId) throws BusinessException ;

    public void deleteCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException ;

    /**
     * Four delete overloads exist. A lone Long argument resolves to the templateId overload below,
     * while id collections must go through the List or array forms.
     */
    public void deleteCtpTemplateConfig(Long[] ids, Long memberId) throws BusinessException ;

    public void deleteCtpTemplateConfig(List<Long> ids) throws BusinessException ;

    public void deleteCtpTemplateConfig(Long templateId) throws BusinessException ;

    /**
     * Declared with a raw List, so callers get no element type and must cast.
     */
    public List checkNameRepeat(Long categoryId, String subject, Long memberId, Boolean isSystem) ;

    public List<CtpTemplate> selectAllSystemTempletes(FlipInfo flipInfo, Map<String, String> condition, Long userIdL);

    /**
     * Returns rows as Object arrays, so callers rely on each column's position and type instead of
     * a mapped entity.
     */
    public List<Object[]> getAllSystemTempletesByAclAndSpecialAuthID(List<Long> entityIds, List<ModuleType> moduleTypes,
                                                                     String idIfNew);

    public List<CtpTemplate> getTemplateByWorflowUserId(Long userId);

    public CtpTemplate getTemplateByNameAndCategoryId(String subject, Long categoryId, boolean isSystem) throws BusinessException;

    public void deleteAuthsByModuleId(Long categoryId);

    Map<Long, SimpleTemplate> getSystemTempleteSimpleInfo();

    /**
     * Returns a FlipInfo rather than a list, while the other paged queries here take a FlipInfo
     * but return a List.
     */
    public FlipInfo findConfigTemplates(Long accountId, FlipInfo flipInfo, Map<String, String> condition) throws BusinessException;

    public List<CtpTemplate> getAllSystemTemplatesByIds(List<Long> templateIds, Integer flagType);

    public List<CtpTemplate> getRecentTemplates(Long userId,
                                                int rowSize, TemplateEnum.RecentUseType recentUseType, Map<String, String> condition) throws BusinessException;

    /**
     * Three overloads: this one with a string and an int, one taking only the creator id, and one
     * taking a user id plus module types.
     */
    public List<CtpTemplate> getPersonalTemplete(Long createUserId, String element, int i) throws BusinessException;

    public List<CtpTemplate> getTempleteOfDepartment(List<Long> types,
                                                     List<ModuleType> moduleTypes);

	public void saveCtpTemplateRecent(CtpTemplateRecent recent) throws BusinessException;

	public void deleteCtpTemplateRecent(List<CtpTemplateRecent> recentObjs) throws BusinessException;

	/**
	 * Despite the name, this overload returns CtpTemplate entities; the FlipInfo overload below
	 * returns CtpTemplateHistory records.
	 */
	public List<CtpTemplate> getCtpTemplateHistory(Long useId, String subject, int i) throws BusinessException;

    public List<CtpTemplateRecent> getCtpTemplateRecent(Long useId, String subject) throws BusinessException;

    public List<CtpTemplateRecent> getCtpTemplateRecent(Map<String, Object> condition) throws BusinessException;

    public List<CtpTemplate> getPersonalTemplete(Long createUserId) throws BusinessException;

	public List<CtpTemplate> getPersonalTemplete(Long useId,List<ModuleType> moduleTypes) throws BusinessException;

	public List<CtpTemplate> getTemplatesByAffair(Long memberId,ModuleType moduleType,StateEnum state);

	public List<CtpTemplate> getCtpTemplate(FlipInfo flipInfo, Map<String, String> condition) throws BusinessException;
	
	public List<CtpTemplateHistory> getCtpTemplateHistory(FlipInfo flipInfo, Map<String, String> condition) throws BusinessException;
	
	/**
	 * Takes a condition map of String to Object, while the neighbouring template and history
	 * queries take String values.
	 */
	public List<CtpTemplateConfig> getCtpTemplateConfig(FlipInfo flipInfo, Map<String, Object> condition) throws BusinessException;

    public CtpTemplate getTempleteByTemplateNumber(String templateNumber) ;

	public void saveCtpTemplateHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException;

	public void saveOrUpdateCtpTemplateHistory(CtpTemplateHistory ctpTemplateHistory) throws BusinessException;

	/**
	 * Adds a containsDeleted flag to the one-argument lookup above and, unlike it, declares no
	 * BusinessException.
	 */
	public CtpTemplate getCtpTemplateByWorkFlowId(Long workFlowId, boolean containsDeleted);
	
	/**
	 * Paired with the next method, whose name marks it as excluding deleted templates; both take
	 * the same summary string.
	 */
	public List<CtpTemplate> getCtpTemplateBySummary(String summary);
	
	public List<CtpTemplate> getCtpTemplateWithoutDeletedBySummary(String summary);

	public List<CtpTemplate> getCtpTemplateByCategoryIds(List<Long> categoryIds);

	public List<CtpTemplateCategory> getCtpTemplateCategoryByIds(List<Long> categoryIds);

    public List<CtpTemplate> getAllSystemTempletesByAccountAndSpecialAuthID(FlipInfo flipInfo,Map<String, Object> params) throws BusinessException;

	/**
	 * The only delete method here that returns a value, an int, rather than void.
	 */
	public int deleteLessThanDate(Date d) throws BusinessException ;

	public CtpTemplateHistory getCtpTemplateHistoryById(Long id) throws BusinessException;

	public List<CtpTemplate> selectAllSystemTempletesForCopy(FlipInfo flipInfo,
            Map<String, String> condition, List<Long> ids);

	public void deleteCtpTemplateOrgByTemplateId(Long templateId) throws BusinessException ;

	public void deleteCtpTemplatesPhysicallyByFormAppId(Long id) throws BusinessException ;

	public void deleteCtpTemplateOrgById(Long id) throws BusinessException ;

	public void deleteCtpTemplateOrgByTemplateIds(List<Long> templateIds) throws BusinessException ;
	
	public List<CtpTemplate> findTemplatesByAuthAccount(Map<String, Object> params);

	public List<CtpTemplateAuth> findAllTempleteAuths() throws BusinessException;

	public List<CtpTemplate> findAllTempletes() throws BusinessException;

	/**
	 * Returns a boxed Integer, so unlike getCtpTemplateConfigMaxSort a null result is possible and
	 * unboxing should be guarded.
	 */
	public Integer getAllTemplateCountByAccountId(Long orgAccountId) ;
	
	/**
	 * List-based delete and update of auths; neither declares BusinessException, unlike the
	 * single-auth save, update and delete above.
	 */
	public void deleteCtpTemplateAuth(List<CtpTemplateAuth> olds);
	public void updateCtpTemplateAuth(List<CtpTemplateAuth> news);
	public void updateTemplateSubStateByFormId(Long formId, int subState) throws BusinessException ;
	public List<CtpTemplateConfig> findTemplateConfigs(Long id);

	public CtpTemplateHistory getTemplateHistoryByWorkflowId(Long id);

	public List<CtpTemplateHistory> getTemplateHistoryByTemplateIds(List<Long> templateIds);
}
