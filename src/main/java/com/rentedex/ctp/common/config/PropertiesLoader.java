package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * 读取配置文件为 Properties：*.xml 按 Java 的 XML 属性格式读，其余按 UTF-8 的 key=value 格式读。
 * 文件不存在或读取失败时返回空的 Properties（失败记日志）。
 */
public class PropertiesLoader {

	private static final Log log = CtpLogFactory.getLog(PropertiesLoader.class);

	public static Properties load(File file) {
		Properties props = new Properties();
		if (file == null || !file.isFile()) {
			return props;
		}
		try (InputStream in = new FileInputStream(file)) {
			if (file.getName().toLowerCase().endsWith(".xml")) {
				props.loadFromXML(in);
			} else {
				props.load(new InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			log.error("读取配置文件失败：" + file.getAbsolutePath(), e);
		}
		return props;
	}
}
