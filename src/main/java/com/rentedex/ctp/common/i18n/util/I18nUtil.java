package com.rentedex.ctp.common.i18n.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

/**
 * 国际化的辅助方法：语言与 "zh_CN" 形式互转，前端资源文件（每行 fI18nData["键"]="值";）的读写。
 */
public final class I18nUtil {
	private static final Log log = CtpLogFactory.getLog(I18nUtil.class);

	private static final Pattern JS_LINE = Pattern.compile("fI18nData\\[\"((?:[^\"\\\\]|\\\\.)*)\"\\]\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\";");

	private I18nUtil() {
	}

	/** 如 zh_CN、en */
	public static String getLocalAsString(Locale locale) {
		return locale == null ? null : locale.toString();
	}

	/** "zh_CN"、"zh-CN"、"en" 转为 Locale；空白为 null */
	public static Locale parseLocale(String s) {
		if (Strings.isBlank(s)) {
			return null;
		}
		String[] p = s.trim().replace('-', '_').split("_", 3);
		if (p.length == 1) {
			return new Locale(p[0]);
		}
		if (p.length == 2) {
			return new Locale(p[0], p[1]);
		}
		return new Locale(p[0], p[1], p[2]);
	}

	/** 资源的级别（default 为产品自带，custom 为用户修改）的显示名 */
	public static String getLevelTypeName(String levelType) {
		if ("custom".equals(levelType)) {
			return "自定义";
		}
		if ("default".equals(levelType)) {
			return "默认";
		}
		return levelType;
	}

	/** 读 JSON 文件为 Map；文件不存在或不是 JSON 对象时为 null */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseJSONFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new ObjectMapper().readValue(file, Map.class);
		} catch (IOException e) {
			log.error("解析 JSON 文件失败: " + file, e);
			return null;
		}
	}

	/** 放进 JavaScript 双引号字符串 */
	public static String escapeJavascript(String s) {
		return Strings.escapeJavascript(s);
	}

	/** 写前端资源文件，每条一行 fI18nData["键"]="值"; */
	public static void writeCustomJs(Map<String, String> data, File file) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet()) {
			sb.append("fI18nData[\"").append(escapeJavascript(e.getKey())).append("\"]=\"")
					.append(escapeJavascript(e.getValue())).append("\";\r\n");
		}
		uploadJsFile(file, sb.toString(), true);
	}

	/** 读 writeCustomJs 写的文件；文件不存在时为空 Map */
	public static Map<String, String> readCustomJs(File file) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (file == null || !file.isFile()) {
			return map;
		}
		try {
			Matcher m = JS_LINE.matcher(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
			while (m.find()) {
				map.put(unescape(m.group(1)), unescape(m.group(2)));
			}
		} catch (IOException e) {
			log.error("读取前端资源文件失败: " + file, e);
		}
		return map;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 写文件（UTF-8）；replace 为 false 时追加在原内容之后 */
	public static void uploadJsFile(File file, String content, boolean replace) {
		if (file == null) {
			return;
		}
		try {
			FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8, !replace);
		} catch (IOException e) {
			log.error("写前端资源文件失败: " + file, e);
		}
	}
}
