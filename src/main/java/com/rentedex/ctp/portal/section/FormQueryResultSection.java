/*
 * Builds a portal section that shows the result rows of one form query, identified by the
 * singleBoardId preference. Each public method resolves that id the same way. It first looks for a
 * query cached in FormCacheManager and, when that finds nothing, for a custom query template
 * through FormQueryResultManager. projection checks the current user's query right, registers form
 * access, fetches the configured number of rows and fills a FormQueryResultTemplete.
 * isAllowUserUsed and getBaseName use the same lookup, with an enabled-form check, to decide
 * visibility and the default title.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.FormQueryResultTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * <p>
 * Title: 栏目
 * </p>
 * <p>
 * Description: 查询结果列表
 * </p>
 * 
 * 
 */
public class FormQueryResultSection extends BaseSectionImpl {

	private static final Log					LOGGER	= CtpLogFactory.getLog(FormQueryResultSection.class);

	private FormCacheManager			formCacheManager;

	private FormQueryResultManager	formQueryResultManager;

	/**
	 * @return the formQueryResultManager
	 */
	public FormQueryResultManager getFormQueryResultManager() {
		return formQueryResultManager;
	}

	public String getResolveFunction(Map<String, String> preference) {
		return "formQueryResultTemplete";
	}

	/**
	 * @param formQueryResultManager
	 *            the formQueryResultManager to set
	 */
	public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
		this.formQueryResultManager = formQueryResultManager;
	}

	/**
	 * @return the formCacheManager
	 */
	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	/**
	 * @param formCacheManager
	 *            the formCacheManager to set
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getId() {
		return "singleBoardformqueryResultSection";
	}

	@Override
	public String getBaseName(Map<String, String> preference) {
		// NumberUtils.toLong turns a missing or non-numeric id into -1 (for example "abc" gives
		// -1), which then goes to both lookups as an ordinary id.
		Long sectionId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1);
		FormQueryBean queryBean = formCacheManager.getQuery(sectionId);
		// A cached query whose form is disabled is treated like a missing one, so the
		// custom-template path is tried before returning null.
		if (queryBean == null || !formCacheManager.isEnabled(queryBean.getFormBean())) {
			// 自定义查询模板
			try {
				queryBean = formQueryResultManager.toFormQueryBean(sectionId);
				if (queryBean == null || !formCacheManager.isEnabled(queryBean.getFormBean())) {
					return null;
				}
				return queryBean.getName();
			} catch (NumberFormatException e) {
				LOGGER.error(e.getMessage(), e);
				return null;
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
				return null;
			}
		}
		return queryBean.getName();
	}

	@Override
	public String getName(Map<String, String> preference) {
		String name = preference.get("columnsName");
		if (Strings.isNotBlank(name)) {
			return name;
		}
		return getBaseName(preference);
	}

  // 无具体数量
	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		Long sectionId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1);
		// queryType records which source supplied the query: it stays "query" for a cached hit and
		// becomes "myQuery" only when the template lookup returns a bean. It later picks the right
		// check and the type parameter of the "more" link.
		FormQueryBean queryBean = formCacheManager.getQuery(sectionId);
		String queryType = "query";
		try {
			if (queryBean == null) {
				// 自定义查询模板
				queryBean = formQueryResultManager.toFormQueryBean(sectionId);
				if (queryBean != null) {
					queryType = "myQuery";
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		// Only a warning is logged here. With no bean the type stays "query", the cached lookup
		// below returns null again, and the method returns null, so nothing is shown.
		if (queryBean == null) {
			LOGGER.warn("查询模板不存在，不显示栏目");
		}

		FormQueryBean formQueryBean = null;
		try {
			// The bean is fetched again from its source. For cached queries the right is checked
			// against the query id itself; for templates it is checked against
			// getQueryBean().getId(). Any failure, including the denied-access BusinessException,
			// is logged and the section returns null.
			if ("query".equals(queryType)) {
				formQueryBean = formCacheManager.getQuery(sectionId);
				if (formQueryBean == null
						|| !FormService.checkRight(Enums.FormModuleAuthModuleType.Query, formQueryBean.getId(), AppContext.currentUserId(), formQueryBean.getFormId())) {
					throw new BusinessException("无权访问该查询!");
				}

			} else if ("myQuery".equals(queryType)) {
				formQueryBean = formQueryResultManager.toFormQueryBean(sectionId);
				if (formQueryBean == null
						|| !FormService.checkRight(Enums.FormModuleAuthModuleType.Query, formQueryBean.getQueryBean().getId(), AppContext.currentUserId(),
								formQueryBean.getFormId())) {
					throw new BusinessException("无权访问该查询!");
				}
			}

		} catch (Exception e) {
			LOGGER.error("", e);
			return null;
		}

		// formQueryBean is non-null here because both branches above throw when it is null, and
		// the form access grant for the current user comes before any rows are loaded.
		AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, formQueryBean.getId().toString(), AppContext.currentUserId());
		List<Map<String, Object>> queryResult = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>(16);
			// The row limit comes from the count preference, with 50 passed to ParamUtil.getInt as
			// the default.
			int count = ParamUtil.getInt(preference, "count", 50);
			param.put("count", count);
			queryResult = formQueryResultManager.listQuerySectionResult(formQueryBean, param);
		} catch (BusinessException e) {
			LOGGER.error("", e);
		}
		FormQueryResultTemplete f = new FormQueryResultTemplete();
		f.setFrameborder("0");
		f.setScrolling("auto");
		f.setId(formQueryBean.getId());
		f.setName(formQueryBean.getName());
		f.setFormBeanId(formQueryBean.getFormBean().getId());
		f.setFormBeanType(formQueryBean.getFormBean().getFormType());
		f.setResultShowFieldList(formQueryBean.getResultShowFieldList());
		f.setRightStr(formQueryBean.getRightStr());
		// hasRight is true only when the bean carries a non-blank right string.
		f.setHasRight(Strings.isNotBlank(formQueryBean.getRightStr()));
		f.setQueryResult(queryResult);
		Long queryBeanId = (queryBean != null ? queryBean.getId() : 0);
		// The "more" button opens the full query page in a new window, passing the resolved
		// queryType and the id of the bean found by the first lookup, for example type=myQuery
		// with the template's id.
		f.addBottomButton("common_more_label", "javascript:window.open('" + SystemEnvironment.getContextPath() + "/form/queryResult.do?method=queryExc&showTopLabel=true"
				+ "&fromPortal=section&type=" + queryType + "&queryId=" + queryBeanId + "','_blank')", "_blank");
		return f;
	}

	@Override
	public boolean isAllowUsed() {
		return AppContext.isAdministrator() || AppContext.hasResourceCode("T05_formQuery");
	}

	@Override
	public boolean isAllowUserUsed(String singleBoardId) {
		// An id rejected by StringUtil.checkNull hides the section. Long.parseLong sits outside
		// the try, so a non-numeric id throws NumberFormatException to the caller.
		if (StringUtil.checkNull(singleBoardId)) {
			return false;
		}
		Long sectionId = Long.parseLong(singleBoardId);
		FormQueryBean queryBean = formCacheManager.getQuery(sectionId);
		try {
			// Both branches require an enabled form and the current user's query right. The
			// template branch checks the right on getQueryBean().getId(), while the cached branch
			// checks it on the section id itself.
			if (queryBean == null) {
				// 自定义查询模板
				queryBean = formQueryResultManager.toFormQueryBean(sectionId);

				if (queryBean == null || !formCacheManager.isEnabled(queryBean.getFormBean())) {
					return false;
				}

				if (!FormService.checkRight(Enums.FormModuleAuthModuleType.Query, queryBean.getQueryBean().getId(), AppContext.currentUserId(), queryBean.getFormId())) {
					return false;
				}

				return true;
			} else {
				if (!formCacheManager.isEnabled(queryBean.getFormBean())) {
					return false;
				}
				if (!FormService.checkRight(Enums.FormModuleAuthModuleType.Query, sectionId, AppContext.currentUserId(), queryBean.getFormId())) {
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			// Any exception during lookup or checks is logged, and the section is then reported as
			// not usable.
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

}
