/*
 * Lets a request edit and save the configuration of a registered service, and offers helpers to
 * encode text, spot encoded text, check registration and renew a registration code. All lookups
 * and saves go through the injected MicroServiceManager, so setMicroServiceManager must run before
 * any method that uses it. updateConfig walks only the keys already in the stored properties, so
 * request parameters with no matching key are ignored.
 */
package com.rentedex.ctp.common.microserver.config;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.microserver.MicroServiceManager;
import com.rentedex.ctp.common.microserver.vo.MicroCenterConfigVo;
import com.rentedex.ctp.common.properties.CommentProperties;
import com.rentedex.ctp.util.MicroCenterConfigUtil;
import com.rentedex.ctp.util.TextEncoder;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class MicroServiceConfigManagerImpl implements MicroServiceConfigManager {

	private static final Log log = CtpLogFactory.getLog(MicroServiceConfigManagerImpl.class);
	private MicroServiceManager microServiceManager;

	public void setMicroServiceManager(MicroServiceManager microServiceManager) {
		this.microServiceManager = microServiceManager;
	}

	@Override
	public void updateConfig(HttpServletRequest request, String serviceId) throws Exception {

		String curAddressValue;
		String curDirectoryValue;
		String curConfigItemValue;

		// A null result means the service is not registered; in that case nothing is saved and
		// only a log line is written.
		CommentProperties config = microServiceManager.getConfigByServiceId(serviceId);

		if (config != null) {
			Set<Object> keySet = config.keySet();

			for (Object key : keySet) {
				String strKey = key.toString();

				// Each key is looked up in a fixed order: the plain key, then "directory_" + key,
				// then "url_" + key. The first non-blank value wins, and if all three are blank
				// the key keeps its stored value.
				curConfigItemValue = request.getParameter(strKey);

				if (!StringUtils.isBlank(curConfigItemValue)) {
					if (!curConfigItemValue.equals(config.getProperty(strKey))) {
						config.put(strKey, curConfigItemValue);
					}
				} else if (!StringUtils.isBlank(request.getParameter("directory_"
						+ strKey))) {
					curDirectoryValue = request.getParameter("directory_" + strKey);
					// Directory values are normalised. For example, "C:\data\" becomes "C:/data/",
					// and then the trailing slash is cut off to give "C:/data". Only one trailing
					// slash is removed.
					curDirectoryValue = curDirectoryValue.replace("\\", "/");

					if (curDirectoryValue.endsWith("/")) {
						curDirectoryValue = curDirectoryValue.substring(0, curDirectoryValue.length() - 1);
					}

					if (!curDirectoryValue.equals(config.getProperty(strKey))) {
						config.put(strKey, curDirectoryValue);
					}
				} else if (!StringUtils.isBlank(request.getParameter("url_"
						+ strKey))) {
					curAddressValue = request.getParameter("url_" + strKey);
					// URL values only have their backslashes turned into slashes; a trailing slash
					// is kept.
					curAddressValue = curAddressValue.replace("\\", "/");

					if (!curAddressValue.equals(config.getProperty(strKey))) {
						config.put(strKey, curAddressValue);
					}
				}
			}

			// The properties are saved even when no value changed.
			microServiceManager.saveConfig(serviceId, config);
			log.info(serviceId + "服务配置更改成功");
		} else {
			log.info(serviceId + "服务未注册");
		}

	}

	@Override
	public List<MicroCenterConfigVo> getMicroCenterConfigVo(String serviceId) {
		// A null from the util means no registration info exists. The method then returns null,
		// not an empty list, so callers must check for it.
		List<String> microConfigInfo = MicroCenterConfigUtil.getMicroConfigInfo(serviceId);
		if (microConfigInfo == null) {
			log.info("未进行微服务注册");
			return null;
		}
		return MicroCenterConfigUtil.parseProperties(microConfigInfo);
	}

	@Override
	@AjaxAccess
	public String encodeInfo(String clearInfo) {
		String encodeString = null;
		// Null or empty input gives null back, not an encoded empty string.
		if (clearInfo != null && !"".equals(clearInfo)) {
			encodeString = TextEncoder.encode(clearInfo);
		}
		return encodeString;
	}

	@Override
	@AjaxAccess
	public boolean isEncodeInfo(String encodeInfo) {
		boolean isEncode = false;
		if (encodeInfo != null && !"".equals(encodeInfo)) {
			// Text counts as encoded only if it starts with one of these two prefixes; null or
			// empty text gives false.
			if (encodeInfo.startsWith("/1.0/") || encodeInfo.startsWith("/2.4/")) {
				isEncode = true;
			}
		}
		return isEncode;
	}

	@Override
	public boolean isRegist(String serviceId) {
		CommentProperties configByServiceId = microServiceManager.getConfigByServiceId(serviceId);
		if (configByServiceId == null) {
			return false;
		}
		return true;
	}

	@Override
	@AjaxAccess
	public String updateRegistCode(String serviceId) {
		// The code is refreshed first so that the value read and returned is the new one.
		microServiceManager.refreshRegistCode(serviceId);
		return microServiceManager.getRegistCode(serviceId);
	}

}
