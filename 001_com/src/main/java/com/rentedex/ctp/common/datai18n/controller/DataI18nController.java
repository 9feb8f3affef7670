/*
 * Builds the two views for editing the multilingual values of a data field. The single-value view
 * gets the field's id and its saved values per locale; when no id is given, it gets a fresh id and
 * an empty map instead. It also receives the locale list and the current and default locales. The
 * batch view receives only an ordered map from locale to language name. The manager is injected
 * through setDataI18nManager and must be set before singleSet runs.
 */
package com.rentedex.ctp.common.datai18n.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.datai18n.manager.DataI18nManager;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

public class DataI18nController extends BaseController {
  private DataI18nManager dataI18nManager;
	public ModelAndView singleSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("ctp/common/datai18n/singleSet");
		String dataI18nID = ReqUtil.getString(request, "dataI18nID");
		// A missing or non-numeric id means a new entry, so an id from UUIDLong.negativeLongUUID
		// is generated for the page to save under.
		if (Strings.isLong(dataI18nID)) {
			Map<String, String> existedLocales = dataI18nManager.getAllDataI18nValueMap(Long.parseLong(dataI18nID));
			modelAndView.addObject("existedLocales", JSONUtil.toJSONString(existedLocales));
		} else {

			dataI18nID = String.valueOf(UUIDLong.negativeLongUUID());
			modelAndView.addObject("existedLocales", "{}");
		}
		modelAndView.addObject("dataI18nID", dataI18nID);
		modelAndView.addObject("allLocales", JSONUtil.toJSONString(getDataI18nManager().getAllLocales()));
		modelAndView.addObject("currentLocale", I18nUtil.getLocalAsString(AppContext.getLocale()));
		modelAndView.addObject("defaultLocale", I18nUtil.getLocalAsString(LocaleContext.getSysSetDefaultLocale()));
		return modelAndView;
	}

	public ModelAndView batchSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("ctp/common/datai18n/batchSet");
		// Insertion order puts the current locale first, and the loop skips it if it comes up
		// again, so each locale appears once. With current locale A and list [B, A], the map holds
		// A then B.
		Map<String, String> allLocales = new LinkedHashMap<String, String>();
		String currentLocale = I18nUtil.getLocalAsString(AppContext.getLocale());
		allLocales.put(currentLocale, ResourceConsts.getLanguageName(currentLocale));
		List<Locale> list = LocaleContext.getAllLocales();
		for (Locale l : list) {
			String strLocale = I18nUtil.getLocalAsString(l);
			if (!allLocales.containsKey(strLocale)) {
				allLocales.put(strLocale, ResourceConsts.getLanguageName(strLocale));
			}
		}
		modelAndView.addObject("allLocales", JSONUtil.toJSONString(allLocales));
		return modelAndView;
	}
	   public DataI18nManager getDataI18nManager() {
	        return dataI18nManager;
	    }
    public void setDataI18nManager(DataI18nManager dataI18nManager) {
        this.dataI18nManager = dataI18nManager;
    }
}
