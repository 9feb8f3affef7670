package com.rentedex.ctp.common.office.trans.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.constants.Plugins;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.office.rmi.OfficeTransService;
import com.rentedex.ctp.common.office.trans.manager.HttpOfficeTransServiceImpl;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * When and where office documents are shown converted (to HTML) instead of downloaded. Conversion
 * is done by an outside conversion service (officeTrans.rmi.host) behind a conversion plug-in, and
 * is on only when the plug-in is licensed and the system configuration item
 * office_transform_enable is "enable".
 */
public class OfficeTransHelper {

	/** The extensions the conversion service converts. */
	private static final Set<String> OFFICE_TYPES = new HashSet<String>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"wps", "et", "dps", "rtf", "txt"));

	private OfficeTransHelper() {
	}

	/** Conversion is switched on and a conversion plug-in is licensed. */
	public static boolean isOfficeTran() {
		SystemConfig config = (SystemConfig) AppContext.getBean("systemConfig");
		return config != null && SystemConfig.ENABLE.equals(config.get("office_transform_enable"))
				&& (AppContext.hasPlugin("baseOfficeTrans") || AppContext.hasPlugin("yongzhongOfficeTrans")
						|| AppContext.hasPlugin("rentedexOfficeTrans") || AppContext.hasPlugin(Plugins.WPS_TRANS));
	}

	public static boolean isOpenOfficeTrans() {
		return isOfficeTran();
	}

	/** Documents are shown by the WPS online viewer (plug-in wpstrans). */
	public static boolean isEnableWPSOnlineView() {
		return AppContext.hasPlugin(Plugins.WPS_TRANS) && isOfficeTran();
	}

	/** Documents are converted when they are uploaded (system property officeTrans.preConvert). */
	public static boolean isPreConvert() {
		return isOfficeTran() && "true".equals(SystemProperties.getInstance().getProperty("officeTrans.preConvert"));
	}

	/** PDF files are shown converted too (system property officeTrans.pdf). */
	public static boolean isAllowTransPdf() {
		return isOfficeTran() && "true".equals(SystemProperties.getInstance().getProperty("officeTrans.pdf"));
	}

	public static boolean allowTrans(Attachment attachment) {
		return attachment != null && allowTrans(attachment.getFilename(), attachment.getSize());
	}

	public static boolean allowTrans(V3XFile file) {
		return file != null && allowTrans(file.getFilename(), file.getSize());
	}

	/** An office document (or a PDF, when allowed) not larger than officeFile.maxSize (bytes). */
	private static boolean allowTrans(String filename, Long size) {
		if (!isOfficeTran() || filename == null) {
			return false;
		}
		String ext = getExtName(filename).toLowerCase();
		if (!OFFICE_TYPES.contains(ext) && !("pdf".equals(ext) && isAllowTransPdf())) {
			return false;
		}
		String max = SystemProperties.getInstance().getProperty("officeFile.maxSize");
		return size == null || Strings.isBlank(max) || size.longValue() <= Long.parseLong(max.trim());
	}

	/** The start of the address of converted files: context path + /officeTrans/. */
	public static String getOfficeTransPathPrefix() {
		return SystemEnvironment.getContextPath() + "/officeTrans/";
	}

	/**
	 * The address of the converted file: prefix + yyyyMMdd (of its creation date) + / + id + .html,
	 * with the print flag when it is for printing.
	 */
	public static String buildCacheUrl(V3XFile file, boolean isPrint) {
		return getOfficeTransPathPrefix() + Datetimes.format(file.getCreateDate(), "yyyyMMdd") + "/" + file.getId() + ".html"
				+ (isPrint ? "?print=true" : "");
	}

	/** The address at which the WPS online viewer (system property wps.preview.url) shows the file. */
	public static String buildWpsPreviewUrl(HttpServletRequest request, String fileId) {
		String url = SystemProperties.getInstance().getProperty("wps.preview.url");
		if (Strings.isBlank(url)) {
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "fileId=" + fileId;
	}

	/** "dir" for a folder, else the extension without the dot ("" when there is none). */
	public static String getExtName(String path) {
		if (path == null) {
			return "";
		}
		if (new File(path).isDirectory()) {
			return "dir";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The conversion service, or null when none is set up (officeTrans.rmi.host). */
	public static OfficeTransService getService() {
		if (Strings.isBlank(SystemProperties.getInstance().getProperty("officeTrans.rmi.host"))) {
			return null;
		}
		return new HttpOfficeTransServiceImpl();
	}
}
