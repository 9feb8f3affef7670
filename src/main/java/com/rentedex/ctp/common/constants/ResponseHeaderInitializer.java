/*
 * Loads optional response-header settings at startup: the path is the system base folder plus
 * conf/response_header.properties, and when that file exists its entries are read with
 * PropertiesLoader and merged into the SystemProperties singleton's response-header map.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;

import org.apache.commons.logging.Log;

public class ResponseHeaderInitializer extends AbstractSystemInitializer implements PublicResourceInitializer {
	private static final Log LOGGER = CtpLogFactory.getLog(ResponseHeaderInitializer.class);

	public static final String RESPONSE_HEADER_PROPERTIES_FILE = "response_header.properties";

	@Override
	public void initialize() {
		// 初始化响应头信息
		String filePath = SystemEnvironment.getBaseFolder() + File.separator + "conf" + File.separator
				+ RESPONSE_HEADER_PROPERTIES_FILE;
		LOGGER.info("加载响应头信息配置！文件路径：" + filePath);
		CtpLocalFile responseHeaderFile = new CtpLocalFile(filePath);
		// A missing file is not an error; only the path is logged and the header map keeps
		// whatever it already held.
		if (responseHeaderFile.exists()) {
			SystemProperties.getInstance().putResponseHeader(PropertiesLoader.load(responseHeaderFile));
		}
	}

}
