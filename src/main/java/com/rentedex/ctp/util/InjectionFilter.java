package com.rentedex.ctp.util;

/**
 * 过滤外来输入中的注入：路径中的上级目录与分隔符，文本中的 HTML/脚本。
 */
public final class InjectionFilter {

	private InjectionFilter() {
	}

	/** 一段路径（文件名或子目录名）：去掉 ".."、"/"、"\" 与空字符，不能越出所在目录 */
	public static String path(String name) {
		if (name == null) {
			return null;
		}
		return name.replace("\0", "").replace("/", "").replace("\\", "").replace("..", "");
	}

	/** 文件名，同 path */
	public static String injectPath(String fileName) {
		return path(fileName);
	}

	/** 整条路径：保留分隔符，去掉 ".." 段与空字符 */
	public static String pathFilter(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace("\0", "");
		while (p.contains("..")) {
			p = p.replace("..", "");
		}
		return p;
	}

	/** 文本：HTML 转义（&lt; &gt; &amp; 引号），用于存入后再显示的名字 */
	public static String xss(String text) {
		return text == null ? null : Strings.toHTML(text, false);
	}
}
