package com.rentedex.ctp.common.office.trans.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The kinds of files that the converted view shows, by extension (lower case, without the dot,
 * as OfficeTransHelper.getExtName gives it).
 */
public class FileType {

	public static final Set<String> DOCTYPES = set("doc", "docx", "wps", "rtf", "ppt", "pptx", "dps", "pdf", "txt", "odt", "odp");

	public static final Set<String> CODETYPES = set("java", "js", "css", "xml", "json", "sql", "html", "htm", "c", "cpp", "h", "py", "sh",
			"properties", "log");

	public static final Set<String> MSEXCELTYPES = set("xls", "xlsx", "et", "csv", "ods");

	public static final Set<String> VIDEOTYPES = set("mp4", "avi", "wmv", "mov", "mkv", "flv", "rmvb", "mpg", "mpeg", "3gp", "webm");

	public static final Set<String> RADIOTYPES = set("mp3", "wav", "wma", "ogg", "aac", "flac", "amr", "m4a");

	public static final Set<String> FLASHTYPES = set("swf");

	public static final Set<String> ZIPTYPES = set("zip", "rar", "7z", "tar", "gz", "jar");

	private FileType() {
	}

	private static Set<String> set(String... types) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(types)));
	}
}
