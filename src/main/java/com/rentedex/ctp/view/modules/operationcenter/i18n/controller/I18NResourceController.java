/*
 * Backs the operation-center screens for localized text resources, each a key with one value per
 * locale. Listing and search handlers build a PageParameter from the page and rows request
 * parameters and write PageResult JSON, and searches are routed by searchField to the key, value
 * or path query. The edit form loads one key's value in every locale from LocaleContext, and the
 * save handlers store ResourceInfo entries one locale at a time. All handlers share the
 * i18resourceManager field, which some of them fill with the I18nResourceManagerImpl singleton
 * when nothing was injected.
 */
package com.rentedex.ctp.view.modules.operationcenter.i18n.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManagerImpl;
import com.rentedex.ctp.common.i18n.pager.PageParameter;
import com.rentedex.ctp.common.i18n.pager.PageResult;
import com.rentedex.ctp.util.RespUtil;
import com.rentedex.ctp.common.i18n.LocaleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;
import org.springframework.web.servlet.ModelAndView;

public class I18NResourceController extends BaseController {

	/**
	 * Set by setI18nResourceManager; index, getResourceModify and saveResourceModify assign the
	 * singleton when it is still null, and the other handlers use the field as they find it.
	 */
	private I18nResourceManager i18resourceManager;

	public I18nResourceManager getI18nResourceManager() {
		return i18resourceManager;
	}

	public void setI18nResourceManager(I18nResourceManager manager) {
		this.i18resourceManager = manager;
	}

	/**
	 * Bound to the singleton when the controller is created, independent of the injected manager;
	 * only listResourcesHtml reads it.
	 */
	private I18nResourceManager resourceManagerimpl = I18nResourceManagerImpl.getInstance();

	public ModelAndView index(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView(
				"ctp/view/operationcenter/i18n/i18nMain");
		// This fallback also serves the later handlers that use the field without checking it.
		if (i18resourceManager == null) {
			i18resourceManager = I18nResourceManagerImpl.getInstance();
		}
		return mav;
	}

	public ModelAndView main(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Shows the same page as index, including the manager fallback.
		return index(request, response);
	}
	public ModelAndView getResourceModify(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/view/operationcenter/i18n/modifyi18n");
		List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
		Map<String, Object> userMap = new HashMap<String, Object>();
		try {
			String key = request.getParameter("key");
			Assert.notNull(key, "[key] parameter is null");
			userMap.put("key", key);
			if (i18resourceManager == null) {
				i18resourceManager = I18nResourceManagerImpl.getInstance();
			}
			// Each locale is queried for page 1 with a page size of 1, and the hits from all
			// locales are gathered into one list.
			for (Locale l : LocaleContext.getAllLocales()) {
				PageResult<ResourceInfo> result = i18resourceManager.queryResourceInfoByKey(l, key, new PageParameter(1, 1));
				infoList.addAll(result.getDataList());
			}
			// zh_CN fills cnValue and zh_TW fills twValue; any other locale goes to enValue, so
			// when there are several such locales the last one read wins. Example: hits for zh_CN
			// and en set cnValue and enValue and leave twValue absent.
			for (ResourceInfo modefyRes : infoList) {
				if ("zh_CN".equals(modefyRes.getLocale().toString())) {
					userMap.put("cnValue", modefyRes.getValue());
				} else if ("zh_TW".equals(modefyRes.getLocale().toString())) {
					userMap.put("twValue", modefyRes.getValue());
				} else {
					userMap.put("enValue", modefyRes.getValue());
				}
			}
		} catch (Exception e) {
			// On failure JSON is written and null is returned, so no form view is rendered.
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
			return null;
		}
		// The form reads the values from the ffmyfrm request attribute.
		request.setAttribute("ffmyfrm", userMap);
		return mav;
	}

	public ModelAndView saveResourceModify(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (i18resourceManager == null) {
			i18resourceManager = I18nResourceManagerImpl.getInstance();
		}
		ModelAndView mav = new ModelAndView("ctp/view/operationcenter/i18n/modifyi18n");
		List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
		Map<String, Object> userMap = new HashMap<String, Object>();
		try {
			String key = request.getParameter("key");
			String cnValue = request.getParameter("cnValue");
			String twValue = request.getParameter("twValue");
			String enValue = request.getParameter("enValue");
			// All four values must be present before anything is saved, so a missing one leaves
			// every locale unchanged.
			Assert.notNull(key, "[key] parameter is null");
			Assert.notNull(cnValue, "[cnValue] parameter is null");
			Assert.notNull(twValue, "[twValue] parameter is null");
			Assert.notNull(enValue, "[enValue] parameter is null");
			{
				// Saves run in the fixed order zh_CN, zh_TW, en; if one throws, the later ones are
				// skipped and this method does not undo the earlier ones.
				String locale = "zh_CN";
				String value = cnValue;
				ResourceInfo info = new ResourceInfo();
				info.setKey(key);
				info.setValue(value);
				info.setLocale(LocaleContext.parseLocale(locale));
				i18resourceManager.saveResourceInfo(info);
			}
			{
				String locale = "zh_TW";
				String value = twValue;
				ResourceInfo info = new ResourceInfo();
				info.setKey(key);
				info.setValue(value);
				info.setLocale(LocaleContext.parseLocale(locale));
				i18resourceManager.saveResourceInfo(info);
			}
			{
				String locale = "en";
				String value = enValue;
				ResourceInfo info = new ResourceInfo();
				info.setKey(key);
				info.setValue(value);
				info.setLocale(LocaleContext.parseLocale(locale));
				i18resourceManager.saveResourceInfo(info);
			}
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
			return null;
		}
		request.setAttribute("userMap", userMap);
		return mav;
	}

	public void listResources(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// Built before dispatch so that the empty-result branch can echo the requested page;
			// the query methods build their own copy.
			PageParameter parameter = getPageParameter(request);
			String _search = request.getParameter("_search");
			if (_search != null && "true".equals(_search)) {
				String searchField = request.getParameter("searchField");
				String searchString = request.getParameter("searchString");
				// A search needs both field and string. The query methods also require a locale
				// parameter and send their own reply, including errors; an unrecognized
				// searchField writes no response.
				if (StringUtils.isNotBlank(searchField) && StringUtils.isNotBlank(searchString)) {
					if ("key".equals(searchField)) {
						this.queryResourceByKey(request, response, searchString);
					} else if ("value".equals(searchField)) {
						this.queryResourceByValue(request, response, searchString);
					} else if ("relativePath".equals(searchField)) {
						this.queryResourceByPath(request, response, searchString);
					}
				} else {
					RespUtil.sendJsonResponse(response, new PageResult<ResourceInfo>(new ArrayList<ResourceInfo>(), parameter));
				}
			} else {
				// Without a search, a blank locale is passed as null and levelType is forwarded as
				// given; how null filters is up to the manager.
				Locale locale = null;
				String localStr = request.getParameter("locale");
				if (StringUtils.isNotBlank(localStr)) {
					locale = LocaleContext.parseLocale(localStr);
				}
				String levelType = request.getParameter("levelType");
				PageResult<ResourceInfo> result = i18resourceManager.listResourceInfo(locale, levelType, parameter);
				RespUtil.sendJsonResponse(response, result);
			}
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}

	/**
	 * Mirrors listResources, except that the unfiltered listing goes through resourceManagerimpl
	 * rather than the injected manager.
	 */
	public void listResourcesHtml(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			PageParameter parameter = getPageParameter(request);

			String _search = request.getParameter("_search");
			if (_search != null && "true".equals(_search)) {
				String searchField = request.getParameter("searchField");
				String searchString = request.getParameter("searchString");
				if (StringUtils.isNotBlank(searchField) && StringUtils.isNotBlank(searchString)) {
					if ("key".equals(searchField)) {
						this.queryResourceByKey(request, response, searchString);
					} else if ("value".equals(searchField)) {
						this.queryResourceByValue(request, response, searchString);
					} else if ("relativePath".equals(searchField)) {
						this.queryResourceByPath(request, response, searchString);
					}
				} else {
					RespUtil.sendJsonResponse(response, new PageResult<ResourceInfo>(new ArrayList<ResourceInfo>(), parameter));
				}
			} else {
				Locale locale = null;
				String localStr = request.getParameter("locale");
				if (StringUtils.isNotBlank(localStr)) {
					locale = LocaleContext.parseLocale(localStr);
				}
				String levelType = request.getParameter("levelType");
				PageResult<ResourceInfo> result = resourceManagerimpl.listResourceInfo(locale, levelType, parameter);
				RespUtil.sendJsonResponse(response, result);
			}
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}

	public void queryResourceByKey(HttpServletRequest request, HttpServletResponse response, String searchString)
			throws Exception {
		try {
			String localStr = request.getParameter("locale");
			// The three query methods share this shape and differ only in the manager call; each
			// catches its own failures and answers them itself.
			Assert.notNull(localStr, "[locale] parameter is null");
			Locale locale = LocaleContext.parseLocale(localStr);
			PageParameter parameter = getPageParameter(request);
			String key = searchString;
			PageResult<ResourceInfo> result = i18resourceManager.queryResourceInfoByKey(locale, key, parameter);
			RespUtil.sendJsonResponse(response, result);
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}

	public void queryResourceByValue(HttpServletRequest request, HttpServletResponse response, String searchString)
			throws Exception {
		try {
			String localStr = request.getParameter("locale");
			Assert.notNull(localStr, "[locale] parameter is null");
			Locale locale = LocaleContext.parseLocale(localStr);
			PageParameter parameter = getPageParameter(request);
			String value = searchString;
			PageResult<ResourceInfo> result = i18resourceManager.queryResourceInfoByValue(locale, value, parameter);
			RespUtil.sendJsonResponse(response, result);
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}

	public void queryResourceByPath(HttpServletRequest request, HttpServletResponse response, String searchString)
			throws Exception {
		try {
			String localStr = request.getParameter("locale");
			Assert.notNull(localStr, "[locale] parameter is null");
			Locale locale = LocaleContext.parseLocale(localStr);
			PageParameter parameter = getPageParameter(request);
			String relativePath = searchString;
			PageResult<ResourceInfo> result = i18resourceManager.queryResourceInfoByPath(locale, relativePath, parameter);
			RespUtil.sendJsonResponse(response, result);
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}

	/**
	 * Returns the raw ResourceInfo list for a key across all locales as JSON, using one
	 * page-of-one query per locale, whereas getResourceModify maps the same data to form fields.
	 */
	public void getResourceEditing(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String key = request.getParameter("key");
			Assert.notNull(key, "[key] parameter is null");
			List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
			for (Locale l : LocaleContext.getAllLocales()) {
				PageResult<ResourceInfo> result = i18resourceManager.queryResourceInfoByKey(l, key, new PageParameter(1, 1));
				infoList.addAll(result.getDataList());
			}
			RespUtil.sendJsonResponse(response, infoList);
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	}


	/**
	 * Stores one key and value for a single locale; all three parameters are required, and success
	 * is reported as "ok" under the "error" entry.
	 */
	public void saveResource(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			ResourceInfo info = new ResourceInfo();
			String locale = request.getParameter("locale");
			String key = request.getParameter("key");
			String value = request.getParameter("value");
			Assert.notNull(locale, "[locale] parameter is null");
			Assert.notNull(key, "[key] parameter is null");
			Assert.notNull(value, "[value] parameter is null");
			info.setKey(key);
			info.setValue(value);
			info.setLocale(LocaleContext.parseLocale(locale));
			i18resourceManager.saveResourceInfo(info);
			RespUtil.sendJsonResponse(response, "error", "ok");
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "异常信息 " + e.getMessage());
		}
	} 

	/**
	 * Missing page or rows default to 1 and 10; for example page=3&rows=20 gives curPage 3 and
	 * pageSize 20. Non-numeric values throw NumberFormatException, which each caller's catch turns
	 * into an error reply.
	 */
	private static PageParameter getPageParameter(HttpServletRequest request) {
		PageParameter parameter = new PageParameter();
		int curPage = Integer.parseInt(request.getParameter("page") == null ? "1" : request.getParameter("page"));
		int pageSize = Integer.parseInt(request.getParameter("rows") == null ? "10" : request.getParameter("rows"));
		parameter.setCurPage(curPage);
		parameter.setPageSize(pageSize);
		return parameter;
	}

}
