/*
 * Brings up the portal at application startup by running the setup routine of each collaborator in
 * a fixed sequence: menus, portlets, weather areas, links, third-party menus, preset data, caches,
 * icons, default account spaces, plugin menus, sections, the CSS engine and the settings
 * interface, then tile data cleanup, section styles, magnet templates and the mobile resource
 * package. Most collaborators arrive through setters before initialize runs, the portlet
 * initializer is fetched from the application context by name, and a few are called statically.
 * Steps inside try blocks log their failures and startup goes on, while an exception from any
 * other step ends the method.
 */
package com.rentedex.ctp.portal.systeminitializer;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.menu.manager.AdminMenuManager;
import com.rentedex.ctp.menu.manager.PluginMenuManagerImpl;
import com.rentedex.ctp.menu.manager.PortalThirdMenuManager;
import com.rentedex.ctp.portal.api.PortalSetInterfaceManager;
import com.rentedex.ctp.portal.engine.templete.PortalCssEngine;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.magnettemplete.manager.MagnettempleteManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalIconManager;
import com.rentedex.ctp.portal.manager.PortalPresetDataManager;
import com.rentedex.ctp.portal.manager.PortalSYSMenuManager;
import com.rentedex.ctp.portal.manager.PortalSectionStyleManager;
import com.rentedex.ctp.portal.portlet.PortletInit;
import com.rentedex.ctp.portal.portlet.manager.ShortCutManager;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.MobileResourceDeploy;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalSystemInitializer extends AbstractSystemInitializer {

	private final static Log log = LogFactory.getLog(PortalSystemInitializer.class);

	private SpaceManager spaceManager;

	private SectionRegisterManager sectionRegisterManager;

	private PortalCacheManager portalCacheManager;

	private PortalPresetDataManager portalPresetDataManager;

	private ShortCutManager shortCutManager;
	
	private PortalSectionStyleManager portalSectionStyleManager;

	private MagnettempleteManager magnettempleteManager;
	
	//加载第三方的快捷接口
	private PortalThirdMenuManager portalThirdMenuManager;
	
	//加载portal的菜单接口
	private PortalSYSMenuManager portalSYSMenuManager;

	//加载没单链接接口
	private LinkSystemManager linkSystemManager;
	
	private WeatherAreaInfoManager weatherAreaInfoManager;
	
	private AdminMenuManager adminMenuManager;
	
	private PortalIconManager portalIconManager;
	
	private MobileResourceDeploy mobileResourceDeploy;
	
	public MobileResourceDeploy getMobileResourceDeploy() {
		return mobileResourceDeploy;
	}

	public void setMobileResourceDeploy(MobileResourceDeploy mobileResourceDeploy) {
		this.mobileResourceDeploy = mobileResourceDeploy;
	}

	public MagnettempleteManager getMagnettempleteManager() {
		return magnettempleteManager;
	}

	public void setMagnettempleteManager(MagnettempleteManager magnettempleteManager) {
		this.magnettempleteManager = magnettempleteManager;
	}

	public PortalSectionStyleManager getPortalSectionStyleManager() {
		return portalSectionStyleManager;
	}

	public void setPortalSectionStyleManager(PortalSectionStyleManager portalSectionStyleManager) {
		this.portalSectionStyleManager = portalSectionStyleManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public void setSectionRegisterManager(SectionRegisterManager sectionRegisterManager) {
		this.sectionRegisterManager = sectionRegisterManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager = portalPresetDataManager;
	}

	public void setShortCutManager(ShortCutManager shortCutManager) {
		this.shortCutManager = shortCutManager;
	}

	public int getSortOrder() {
		return 15;
	}

	/**
	 * A step that throws outside a try block leaves every later step unrun, including the space
	 * preset and tile cleanup further down.
	 */
	@Override
	public void initialize() {
    	log.info("Portal加载开始......");
    	// Portal menu setup runs first and is not guarded, so its failure stops the whole
    	// sequence.
    	portalSYSMenuManager.onInit();
    	// Unlike the other collaborators, the portlet initializer is looked up by bean name on
    	// each call rather than held in a field; a missing bean, or one of another type, throws
    	// here.
    	PortletInit portletInit = (PortletInit) AppContext.getBean("portletInit");
    	portletInit.init();
    	weatherAreaInfoManager.initData();
    	adminMenuManager.init();
    	this.linkSystemManager.init();
    	// Catching Throwable covers Errors as well as exceptions, so any failure while loading
    	// third-party menus is only logged.
    	try{
    		this.portalThirdMenuManager.init();
    	}catch(Throwable e){
    		//加载第三方菜单接口异常可以忽略
    		log.error("加载第三方菜单接口：", e);
    	}
    	// Only BusinessException is tolerated here; any other exception from preset data loading
    	// propagates and ends initialization.
    	try{
    		portalPresetDataManager.initData();
    	}catch(BusinessException e){
    		//加载预置数据异常可以忽略
		    log.error("加载预置数据：", e);
    	}
    	// The cache is set up before the tile cleanup below, which is passed the portlet cache
    	// taken from this manager.
    	portalCacheManager.init();
    	portalIconManager.repairPortalIcon();
    	log.info("预置系统空间开始......");
    	// Elapsed milliseconds for creating the default account spaces are logged whether or not
    	// that call throws a BusinessException.
    	long start = System.currentTimeMillis();
    	try {
			spaceManager.initAccountDefaultSpaces();
		} catch (BusinessException e) {
			log.error("", e);
		}
    	log.info("预置系统空间结束......耗时："+(System.currentTimeMillis() - start)+" MS");
    	
    	// Plugin menus, the CSS engine and the settings interface are initialized through static
    	// calls rather than injected instances.
    	PluginMenuManagerImpl.init();
    	
    	sectionRegisterManager.init();

    	PortalCssEngine.init();
    	PortalSetInterfaceManager.init();

    	log.info("Portal加载结束......");
    	
    	log.info("磁贴清除垃圾数据 开始......");
    	long shortCutGCTime = System.currentTimeMillis();
    	try {
			// Tile cleanup works on the portlet cache built by portalCacheManager.init() earlier
			// in this method; its time is logged separately from the space preset.
			shortCutManager.shortCutDataGC(portalCacheManager.getPortletcache());
		} catch (BusinessException e) {
			log.error("", e);
		}
    	log.info("磁贴清除垃圾数据......耗时："+(System.currentTimeMillis() - shortCutGCTime)+" MS");
    	
		//初始个性化栏目样式
    	try {
    		// Both calls share one try, so if section style setup throws, magnet template setup is
    		// skipped; any Exception is caught here, unlike the BusinessException-only blocks
    		// above.
    		portalSectionStyleManager.init();
    		magnettempleteManager.init();
		} catch (Exception e) {
			log.error("初始个性化栏目样式出错", e);
		}
		// Exceptions raised while deploying mobile resources are caught and logged inside
		// MobileResourceDeploy.init itself.
		mobileResourceDeploy.init();
	}

	public PortalThirdMenuManager getPortalThirdMenuManager() {
		return portalThirdMenuManager;
	}

	public void setPortalThirdMenuManager(PortalThirdMenuManager portalThirdMenuManager) {
		this.portalThirdMenuManager = portalThirdMenuManager;
	}

	public PortalSYSMenuManager getPortalSYSMenuManager() {
		return portalSYSMenuManager;
	}

	public void setPortalSYSMenuManager(PortalSYSMenuManager portalSYSMenuManager) {
		this.portalSYSMenuManager = portalSYSMenuManager;
	}

	public LinkSystemManager getLinkSystemManager() {
		return linkSystemManager;
	}

	public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
		this.linkSystemManager = linkSystemManager;
	}

	public WeatherAreaInfoManager getWeatherAreaInfoManager() {
		return weatherAreaInfoManager;
	}

	public void setWeatherAreaInfoManager(WeatherAreaInfoManager weatherAreaInfoManager) {
		this.weatherAreaInfoManager = weatherAreaInfoManager;
	}

	public AdminMenuManager getAdminMenuManager() {
		return adminMenuManager;
	}

	public void setAdminMenuManager(AdminMenuManager adminMenuManager) {
		this.adminMenuManager = adminMenuManager;
	}

	public PortalIconManager getPortalIconManager() {
		return portalIconManager;
	}

	public void setPortalIconManager(PortalIconManager portalIconManager) {
		this.portalIconManager = portalIconManager;
	}
}
