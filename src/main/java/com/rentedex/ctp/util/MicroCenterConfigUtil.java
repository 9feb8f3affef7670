package com.rentedex.ctp.util;

import java.util.ArrayList;
import java.util.List;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.microserver.MicroServiceManager;
import com.rentedex.ctp.common.microserver.vo.MicroCenterConfigVo;
import com.rentedex.ctp.common.properties.CommentProperties;

/**
 * 微服务在注册中心（microServiceManager）登记的配置：按行取出，再拆成配置项。
 */
public final class MicroCenterConfigUtil {

	private MicroCenterConfigUtil() {
	}

	/** 服务登记的配置文本的各行；服务未注册时为 null */
	public static List<String> getMicroConfigInfo(String serviceId) {
		MicroServiceManager microServiceManager = (MicroServiceManager) AppContext.getBean("microServiceManager");
		CommentProperties config = microServiceManager.getConfigByServiceId(serviceId);
		if (config == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		for (String line : config.toString().split("\r?\n")) {
			lines.add(line);
		}
		return lines;
	}

	/** 每行 "名=值" 为一项；空行与 # 或 ! 开头的注释行略过 */
	public static List<MicroCenterConfigVo> parseProperties(List<String> lines) {
		List<MicroCenterConfigVo> result = new ArrayList<MicroCenterConfigVo>();
		for (String line : lines) {
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#") || text.startsWith("!")) {
				continue;
			}
			CommentProperties one = new CommentProperties();
			try {
				one.load(new java.io.StringReader(text));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			for (String key : one.stringPropertyNames()) {
				MicroCenterConfigVo vo = new MicroCenterConfigVo();
				vo.setKey(key);
				vo.setValue(one.getProperty(key));
				result.add(vo);
			}
		}
		return result;
	}
}
