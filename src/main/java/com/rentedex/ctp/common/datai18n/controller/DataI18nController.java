/*
 * Prepares the two multilingual editing pages. singleSet shows one multilingual record. For a
 * numeric id it sends the view that record's stored values as JSON. Otherwise it creates a new id.
 * It also sends every supported locale, the current locale and the system default locale. batchSet
 * sends only an ordered locale-to-language-name map with the current locale first. The manager is
 * supplied through the setter and is used only by singleSet.
 */
package com.rentedex.ctp.common.datai18n.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.datai18n.manager.DataI18nManager;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.util.ReqUtil;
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

public class DataI18nController extends BaseController {

    /**
     * Set through setDataI18nManager. singleSet fails with a NullPointerException if it was never
     * set.
     */
    private DataI18nManager dataI18nManager;

    public ModelAndView singleSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/common/datai18n/singleSet");

        String dataI18nID = ReqUtil.getString(request, "dataI18nID");
        //获取已存在的i18n的语言
        if (Strings.isLong(dataI18nID)) {
            // Only reached when the id parses as a long, so Long.parseLong cannot throw here.
            Map<String, String> existedLocales = dataI18nManager.getAllDataI18nValueMap(Long.parseLong(dataI18nID));
            modelAndView.addObject("existedLocales", JSONUtil.toJSONString(existedLocales));
        } else {
            // An absent or non-numeric id is replaced by a generated negative id. existedLocales
            // then becomes an empty JSON object, so the view always receives both attributes.
            dataI18nID = String.valueOf(UUIDLong.negativeLongUUID());//表示新值，无数据，生成唯一dataI18nID
            modelAndView.addObject("existedLocales", "{}");
        }

        modelAndView.addObject("dataI18nID", dataI18nID);
        modelAndView.addObject("allLocales", JSONUtil.toJSONString(getDataI18nManager().getAllLocales()));//获取所有支持语言
        // Both locale attributes use the same I18nUtil string form as the keys of allLocales, so
        // the view can compare them directly.
        modelAndView.addObject("currentLocale", I18nUtil.getLocalAsString(AppContext.getLocale()));
        modelAndView.addObject("defaultLocale", I18nUtil.getLocalAsString(LocaleContext.getSysSetDefaultLocale()));
        return modelAndView;
    }

    public ModelAndView batchSet(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView modelAndView = new ModelAndView("ctp/common/datai18n/batchSet");

        // LinkedHashMap keeps insertion order, so the JSON lists the current locale first. For
        // example, with current locale B and supported locales A, B, C the result order is B, A,
        // C.
        Map<String, String> allLocales = new LinkedHashMap<String, String>();
        //当前语言放首位
        String currentLocale = I18nUtil.getLocalAsString(AppContext.getLocale());
        allLocales.put(currentLocale, ResourceConsts.getLanguageName(currentLocale));

        //其余语言
        List<Locale> list = LocaleContext.getAllLocales();
        for (Locale l : list) {
            String strLocale = I18nUtil.getLocalAsString(l);
            // Skips the current locale, which was already inserted at the front. It also covers
            // the case where the current locale is not among the supported locales: it is still
            // shown first.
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
