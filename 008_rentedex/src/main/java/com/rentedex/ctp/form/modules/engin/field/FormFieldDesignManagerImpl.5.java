package com.rentedex.ctp.form.modules.engin.field;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldDesignManagerImpl.class);
	private FormCacheManager formCacheManager;
	private FormDefinitionDAO formDefinitionDAO;
	private FormAuthModuleDAO formAuthModuleDAO;
	private OrgManager orgManager;
	private FormDataManager formDataManager;
	@Override
	public FlipInfo relationFormList(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		Map<String,Object> queryMap = new HashMap<String,Object>();
		if(params.get("formtype")!=null)queryMap.put("formtype", params.get("formtype"));
		
		// The sort field gets a table alias: fields containing "owner" go to "fo.", all others to
		// "fd.".
		if(fi.getSortField()!=null){
			if(fi.getSortField().contains("owner")){
				fi.setSortField("fo."+fi.getSortField());
			}else{
				fi.setSortField("fd."+ fi.getSortField());
			}
		}
		// Formtype "5" skips the owner filter. Its forms are narrowed later by getEffectiveAuth,
		// so those users see forms they don't own but are authorised for.
		if (!"5".equals(String.valueOf(queryMap.get("formtype")))) {
			Long[] owners = { AppContext.currentUserId() };
			queryMap.put("fo.ownerId", owners);
		}
		queryMap.put("fd.useFlag", Enums.FormUseFlagEnum.enabled.getKey());
		if(queryMap.get("formtype")==null){
			queryMap.put("formtype", "1,2,3,6,8,9");
		}
		if(params!=null){
			if(params.get("name")!=null){
				queryMap.put("name", params.get("name"));
			}else{
				if(params.get("categoryId")!=null)queryMap.put("categoryId", params.get("categoryId"));
			}
		}
		List<Map<String, Object>> newListMap = new ArrayList<Map<String, Object>>();
		// The DAO gets a null FlipInfo, so every matching row comes back. Filtering and paging
		// happen in memory below, which keeps the total in line with the filtered list.
		List<Map<String, Object>> listMap = formDefinitionDAO.selectByFlipInfo(null,queryMap);
		List<Long> allFormIds = new ArrayList<Long>();
		if (null != listMap) {
			for (Map<String, Object> map : listMap) {

				// A row with no id is looked up as form 0.
				Long formId = map.get("id") == null ? 0 : (Long)map.get("id");
				FormBean fb = formCacheManager.getForm(formId);
				List<List<String>> list = fb == null ? 
						null : fb.getMasterUniqueFieldList("master".equals(params.get("uniquetype")));
				boolean isUnique=false;
				if (Strings.isNotEmpty(list)) {
					for (List<String> temp : list) {
						if (Strings.isNotEmpty(temp)) {
							isUnique=true;
						}
					}
				}
				// Rows are skipped in three cases: selectType "2" and the form has no non-empty
				// unique-field group; the row is the current form itself; or the form is still a
				// draft.
				if(("2".equals(params.get("selectType"))&&!isUnique)||(null!= map && null!=map.get("id") && null!=params.get("currentFormId") && String.valueOf(map.get("id")).equals(params.get("currentFormId")))
						||
						(null!=map&&null!=map.get("state")&&String.valueOf(map.get("state")).equals(String.valueOf(Enums.FormStateEnum.draft.getKey())))
						){
					continue;
				}
				allFormIds.add(formId);
				newListMap.add(map);
			}

			//人员表单权限控制           
			if (Strings.isNotEmpty(allFormIds) && "5".equals(String.valueOf(queryMap.get("formtype")))) {
				newListMap = getEffectiveAuth(allFormIds, newListMap);
			}
		}
		List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < newListMap.size(); i++) {
			// Zero-based in-memory slice. For example, page 2 with size 20 keeps indices 20 to 39.
			if(i >= (fi.getPage()-1)*fi.getSize() && i < fi.getPage()*fi.getSize()){
				resultMap.add(newListMap.get(i));
			}
		}
		OrgManager extendMemberOrgManager = (OrgManager)AppContext.getBean("orgManager");
		TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
		for (Map<String, Object> map : resultMap) {
			// This throws if formType or useFlag is missing or not numeric.
			map.put("bindType", com.rentedex.ctp.form.util.Enums.FormType
					.getEnumByKey(Integer.parseInt(String.valueOf(map.get("formType")))).getValue());
			map.put("useFlag", com.rentedex.ctp.form.util.Enums.FormUseFlagEnum
					.getEnumByKey(Integer.parseInt(""+map.get("useFlag"))).getText());
			if (extendMemberOrgManager != null) {
				try {
					// ownerId becomes the member's name only when the member is found. Lookup
					// failures are logged and leave the id in place.
					V3xOrgMember member = extendMemberOrgManager.getMemberById((Long)map.get("ownerId"));
	                if (member != null) {
	                	map.put("ownerId", member.getName());
	                }
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if(null!=map.get("categoryId") && !"".equals(map.get("categoryId"))){
				CtpTemplateCategory category = templateManager.getCtpTemplateCategory(Long
						.parseLong(map.get("categoryId") + ""));
				// An unknown category shows as a single space.
				String name = (category == null ? " " : category.getName());
				map.put("categoryId", name);
			}
		}
		fi.setData(resultMap);
		// The total counts the filtered rows across all pages, not just this page.
		fi.setTotal(newListMap.size());
		return fi;
	}

	/**
	 * Keeps a form when any of its BindAppForm auth entries names an org in the current user's
	 * domains. Order is kept and each form is added at most once.
	 */
	private List<Map<String, Object>> getEffectiveAuth(List<Long> formIds, 
			List<Map<String, Object>> allMap) throws BusinessException {
		Long userId = AppContext.getCurrentUser().getId();
		List<Map<String, Object>> newListMap = new ArrayList<Map<String, Object>>();
		Map<Long, List<FormModuleAuth>> allAuth = getAllModuleAuth(formIds);
		List<Long> domainIds = this.orgManager.getAllUserDomainIDs(userId);

		Set<Long> tempIds = null;
		if (Strings.isNotEmpty(domainIds)) {
			tempIds = new HashSet<Long>(domainIds);
		}
		// A user with no domains sees no forms.
		if (tempIds == null) {
			return newListMap;
		}
		for (Map<String, Object> map : allMap) {
			Long formId = (Long)map.get("id");
			List<FormModuleAuth> formModuleAuth = allAuth.get(formId);
			if (Strings.isEmpty(formModuleAuth)){
				continue;
			}
			for (FormModuleAuth auth : formModuleAuth) {
				if(tempIds.contains(auth.getOrgId())){
					newListMap.add(map);
					break;
				}
			}
		}
		return newListMap;
	}

	/**
	 * Groups BindAppForm auth records by form id. Forms with no records get no key.
	 */
	private Map<Long, List<FormModuleAuth>> 
				getAllModuleAuth(List<Long> formIds) throws BusinessException {
		Map<Long, List<FormModuleAuth>> map = new HashMap<Long, List<FormModuleAuth>>();
		List<FormModuleAuth> allFormModuleAuth = formAuthModuleDAO.selectByFormIdsAndModuleType
						(formIds, Enums.FormModuleAuthModuleType.BindAppForm.getKey());
		for (FormModuleAuth auth : allFormModuleAuth) {
			List<FormModuleAuth> list = map.get(auth.getFormId());
			if(Strings.isEmpty(list)){
				list = new ArrayList();
			}
			list.add(auth);
			map.put(auth.getFormId(), list);
		}
		return map;
	}
	private FormConditionActionBean getNewConditionActionBean(FormFieldBean fieldBean, 
			FormConditionActionBean ocab, FormBean fb, String resultFormula) throws BusinessException {
		// A blank resultFormula falls back to the original bean's formula. The condition formula
		// is rebuilt through formDataManager.
		FormConditionActionBean actionBean= fb.getFormConditionActionBean(fieldBean,
				formDataManager.getConditionFormula(ocab),
				Strings.isBlank(resultFormula) ? ocab.getResultFormula() : resultFormula,
				ocab.getActionType(), null, ocab.getSortNumber(), ocab.getKeyword(),
				null, null, ocab.getForceCheck());
		return actionBean;
	}

	private List<FormConditionActionBean> getNewConditionActionBeans(
			FormFieldBean fieldBean, List<FormConditionActionBean> oldConditionActionBean,
			FormBean fb) throws BusinessException {
		List<FormConditionActionBean> actionBeans = new ArrayList<FormConditionActionBean>();
		for (FormConditionActionBean formConditionActionBean : oldConditionActionBean) {
			// Passing null keeps each original result formula.
			actionBeans.add(getNewConditionActionBean(fieldBean, formConditionActionBean, fb, null));
		}
		return actionBeans;
	}


}
