/*
 * Chooses one conversion adapter on each getInstance call and exposes its Config, request Filter
 * and OfficeTransformable manager. The adapters are static instances shared by all callers.
 * Settings are re-read on every call, so a changed setting applies on the next call. When nothing
 * matches, emptyAdapter is returned instead of null.
 */
package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.office.trans.adapter.OfficeOnlineAdapter;
import com.rentedex.ctp.common.office.trans.adapter.RentedexOpenAdapter;
import com.rentedex.ctp.common.office.trans.adapter.StaticFileAdapter;
import com.rentedex.ctp.common.office.trans.adapter.WpsOnlineViewAdapter;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 转换适配器工廠
 */
public abstract class AdapterFactory {

	private static WpsOnlineViewAdapter wPSOnlineViewAdapter = new WpsOnlineViewAdapter();
	private static OfficeOnlineAdapter officeOnlineAdapter = new OfficeOnlineAdapter();
	private static StaticFileAdapter staticFileAdapter = new StaticFileAdapter();
	private static RentedexOpenAdapter rentedexOpenAdapter = new RentedexOpenAdapter();
	/**
	 * Fallback adapter. Its Config reports nothing available or convertible, its Filter returns
	 * false, and its manager does nothing, answers false, or returns null from document2Pdf.
	 */
	private static AdapterFactory emptyAdapter = new AdapterFactory() {
	
		@Override
		public Config getConfig() {
			// Each getConfig, getFilter and getManager call on this adapter builds a new anonymous
			// object, so results from separate calls are never the same instance.
			return new Config() {
				
				@Override
				public boolean isPreConvert() {
					return false;
				}
				
				@Override
				public boolean isAvailable() {
					return false;
				}
				
				@Override
				public boolean allowTrans(V3XFile file) {
					return false;
				}
				
				@Override
				public boolean allowTrans(Attachment attachment) {
					return false;
				}
			};
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
					return false;
				}
			};
		}
		
		@Override
		public OfficeTransformable getManager() {
			return new OfficeTransformable() {

				@Override
				public void generate(long fileId, Date v3xFileCreateDate, boolean isImmediately) {}

				@Override
				public void visit(long id) {}

				@Override
				public void clean() {}

				@Override
				public void clean(long id, String date) {}

				@Override
				public boolean cleanPrintCache(long id, String date) {
					return false;
				}

				@Override
				public boolean isExistAnyoneCache(long id, String date) throws BusinessException {
					return false;
				}
				@Override
				public boolean isExistPrintCache(long id, String date) throws BusinessException {
					return false;
				}

				@Override
				public boolean isExist(long id, String date) throws BusinessException {
					return false;
				}

				@Override
				public boolean isExist(long id, String date, String from) throws BusinessException {
					return false;
				}

				@Override
				public boolean canService() {
					return false;
				}

				@Override
				public String document2Pdf(long fileId, long v3xFileCreateDate) throws BusinessException {
					// Callers of document2Pdf must handle null when no adapter is configured.
					return null;
				}
			};
		}
	};
	
	public abstract Config getConfig();
	
	public abstract Filter getFilter();
	
	public abstract OfficeTransformable getManager();

	/**
	 * The bean is fetched from the application context on every call; nothing is cached here.
	 */
	protected static OfficeTransManager getOfficeTransManager(){
		return (OfficeTransManager)AppContext.getBean("officeTransManager");
	}
	
	/**
	 * 获取适配器
	 * @return
	 */
	public static AdapterFactory getInstance() {
		// The checks run in priority order and the first match wins: yongzhong static files, then
		// WPS online view, then the Office Online switch, then the rentedex plugin. Reordering them
		// changes which adapter serves when several are enabled.
		String transType = getOfficeTransManager().getOfficeTransType();
		// The type must be "yongzhong" and one of two plugins must be present. If the type is set
		// but neither plugin exists, evaluation falls through to the later checks.
		if("yongzhong".equals(transType) && (AppContext.hasPlugin("baseOfficeTrans") || AppContext.hasPlugin("yongzhongOfficeTrans"))) {
			return staticFileAdapter;
		}
		if(OfficeTransHelper.isEnableWPSOnlineView()) {
			return wPSOnlineViewAdapter;
		}
		// Only the exact string "true" selects this adapter; "TRUE" or a missing property does
		// not.
		String officeSwitch = SystemProperties.getInstance().getProperty("officeOnlineTrans.switch");
		if("true".equals(officeSwitch)){
			return officeOnlineAdapter;
		}
		// This branch is reached only after the earlier checks have failed, and it also needs its
		// own plugin.
		if("rentedex".equals(transType) && AppContext.hasPlugin("rentedexOfficeTrans")){
			return rentedexOpenAdapter;
		}
		return emptyAdapter;
	}
	
}
