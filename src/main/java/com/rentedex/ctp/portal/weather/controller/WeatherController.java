/*
 * Backs a portal weather section through four request handlers that share injected managers.
 * weather() resolves a city and renders the section view. changeCity() renders the city picker
 * with the province list. updateProperty() stores the chosen city and province as portlet
 * properties and answers with JSON. getAllWeather() writes the manager's batch weather string.
 * Properties are keyed by fragment or entity id, so the id parameters must be numeric, or
 * Long.parseLong throws NumberFormatException.
 */
package com.rentedex.ctp.portal.weather.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.etag.ETagCacheManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;
import com.rentedex.ctp.portal.weather.po.Weather;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class WeatherController extends BaseController {

	private static final Log log = LogFactory.getLog(WeatherController.class);

	private WeatherAreaInfoManager weatherAreaInfoManager;

	private PortletEntityPropertyManager portletEntityPropertyManager;

	private SpaceManager spaceManager;

	/**
	 * Bumped after a property save so cached section output for that entity is marked stale.
	 */
	private ETagCacheManager eTagCacheManager;

	private PortalCacheManager portalCacheManager;

	public PortalCacheManager getPortalCacheManager() {
		return portalCacheManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public ETagCacheManager geteTagCacheManager() {
		return eTagCacheManager;
	}

	public void seteTagCacheManager(ETagCacheManager eTagCacheManager) {
		this.eTagCacheManager = eTagCacheManager;
	}

	public void setPortletEntityPropertyManager(
			PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}

	public WeatherAreaInfoManager getWeatherAreaInfoManager() {
		return weatherAreaInfoManager;
	}

	public void setWeatherAreaInfoManager(
			WeatherAreaInfoManager weatherAreaInfoManager) {
		this.weatherAreaInfoManager = weatherAreaInfoManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	/**
	 * Chooses the city in this order: the saved "city" preference, then the decoded cityCode
	 * parameter, then 北京. It always puts a non-null weather object into the view.
	 */
	public ModelAndView weather(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException,
			UnsupportedEncodingException {

		ModelAndView mv = new ModelAndView("ctp/portal/weather/weatherSection");

		// 获取sectionId
		String sectionId = request.getParameter("sectionId");

		// 获取fragmentId
		String fragmentId = request.getParameter("fragmentId");

		// 获取ordinal
		String ordinal = request.getParameter("ordinal");

		// Despite its name, this parameter carries a URL-encoded city name. It is decoded as UTF-8
		// and later passed to getWeatherByCityName.
		String cityName = request.getParameter("cityCode");

		if (cityName != null) {
			cityName = URLDecoder.decode(cityName, "utf-8");
		}

		String x = request.getParameter("x");

		String y = request.getParameter("y");

		String spaceId = request.getParameter("spaceId");

		Map<String, String> preference = portletEntityPropertyManager
				.getPropertys(Long.valueOf(Long.parseLong(fragmentId)), ordinal);

		Weather weather = null;
		// A non-empty saved preference overrides the request. For example, cityCode 上海 with a
		// saved city 广州 looks up 广州.
		if (preference.get("city") != null && !"".equals(preference.get("city"))) {
			cityName = preference.get("city");
		} 

		if (cityName == null || ("").equals(cityName)) {
			log.debug("用户:" + AppContext.getCurrentUser().getName()
					+ ",城市定位失败,使用默认城市[北京]获取天气!");
			cityName = "北京";
		} 

		weather = weatherAreaInfoManager.getWeatherByCityName(cityName);

		// A null lookup yields a placeholder with 北京, "--" and an empty icon, even when another
		// city was requested.
		if (weather == null) {
			log.debug("用户:" + AppContext.getCurrentUser().getName()
					+ ",获取天气失败,位置信息:" + cityName
					+ ",可能服务器无法访问外网或服务器连接云服务异常!");
			weather = new Weather();
			weather.setCityName("北京");
			weather.setWeather("--");
			weather.setWeatherIcon("");
		} else {
			weather.setCityName(cityName);
		}

		mv.addObject("spaceId", spaceId);
		mv.addObject("x", x);
		mv.addObject("y", y);
		mv.addObject("weather", weather);
		// These are the raw stored preferences and may be null, unlike the resolved city name
		// carried by the weather object.
		mv.addObject("city", preference.get("city"));
		mv.addObject("prov", preference.get("prov"));
		mv.addObject("ordinal", ordinal);
		mv.addObject("fragmentId", fragmentId);
		mv.addObject("sectionId", sectionId);
		return mv;
	}

	public ModelAndView changeCity(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException {

		ModelAndView mv = new ModelAndView("ctp/portal/weather/changeCity");

		// 获取sectionId
		String sectionId = request.getParameter("sectionId");

		// 获取fragmentId
		String fragmentId = request.getParameter("fragmentId");

		// 获取ordinal
		String ordinal = request.getParameter("ordinal");

		String x = request.getParameter("x");

		String y = request.getParameter("y");

		String spaceId = request.getParameter("spaceId");

		// The ordered province map fills the picker. The current city and prov are passed along so
		// the view can preselect them.
		LinkedHashMap<String, String> provs = weatherAreaInfoManager
				.getProvList();

		Map<String, String> preference = portletEntityPropertyManager
				.getPropertys(Long.valueOf(Long.parseLong(fragmentId)), ordinal);

		mv.addObject("spaceId", spaceId);
		mv.addObject("x", x);
		mv.addObject("y", y);
		mv.addObject("city", preference.get("city"));
		mv.addObject("prov", preference.get("prov"));
		mv.addObject("ordinal", ordinal);
		mv.addObject("provs", provs);
		mv.addObject("fragmentId", fragmentId);
		mv.addObject("sectionId", sectionId);
		return mv;
	}

	/**
	 * Loads all stored properties of the entity and overlays city or prov only when that parameter
	 * is present. An absent parameter keeps the stored value.
	 */
	public ModelAndView updateProperty(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String entityId = request.getParameter("entityId");
		Map<String, String> properties = portletEntityPropertyManager
				.getPropertys(Long.valueOf(Long.parseLong(entityId)));

		String city = request.getParameter("city");

		String prov = request.getParameter("prov");

		String spaceId = request.getParameter("spaceId");

		if (city != null) {
			properties.put("city", city);
		}

		if (prov != null) {
			properties.put("prov", prov);
		}

		// The saved tab index "0" matches the ":0" suffix of the ETag key below. For example,
		// entityId 123 gives key "123:0".
		String tabIndex = "0";

		JSONObject obj = new JSONObject();

		// 空间没有上级空间时，为当前用户创建个人自定义空间
		PortalSpaceFix fix = spaceManager.getSpaceFix(Long.valueOf(spaceId));
		// A space with no parent is first copied into a personal space for the current user. The
		// save is then redirected to the matching portlet there, and the JSON reports "customed"
		// with the new pagePath and spaceId.
		if (fix != null && fix.getParentId() == null) {
			User user = AppContext.getCurrentUser();
			PortalSpaceFix personalFix = spaceManager
					.transCreatePersonalDefineSpace(user.getId(),
							user.getLoginAccount(), Long.valueOf(spaceId));
			String personalPagePath = personalFix.getPath();
			String x = request.getParameter("x");
			String y = request.getParameter("y");

			// Fragments are indexed by the y parameter and then by x. If any level is missing,
			// entityId keeps the original value, so the save goes to the original entity.
			Map<String, Map<String, PortalPagePortlet>> fragments = spaceManager
					.getFragments(personalPagePath);

			if (fragments != null) {
				Map<String, PortalPagePortlet> columnF = fragments.get(y);
				if (columnF != null) {
					PortalPagePortlet row = columnF.get(x);
					if (row != null) {
						entityId = row.getId().toString();
					}
				}
			}
			obj.put("pagePath", personalPagePath);
			obj.put("spaceId", personalFix.getId() + "");
			obj.put("result", "customed");
		} else {
			obj.put("result", "true");
		}

		// The properties were read from the original entity but are written to whichever entity id
		// was resolved above.
		portletEntityPropertyManager.save(
				Long.valueOf(Long.parseLong(entityId)), properties, tabIndex);
		eTagCacheManager.updateETagDate("SECTION", entityId + ":" + 0);

		// Refreshes the portal space cache so that a newly created personal space is picked up.
		portalCacheManager.updateSpace();

		// Returns null after writing the JSON body, so no view is rendered.
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		return null;
	}

	public ModelAndView getAllWeather(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String obj = weatherAreaInfoManager.getAllWeather();

		// The encoding must be set before getWriter(), because the servlet writer's charset is
		// fixed when it is obtained.
		response.setCharacterEncoding("GBK");
		PrintWriter out = response.getWriter();
		out.write(obj);
		out.flush();
		out.close();
		return null;
	}

}
