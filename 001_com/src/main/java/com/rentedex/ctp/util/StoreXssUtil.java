package com.rentedex.ctp.util;

import java.util.regex.Pattern;

public class StoreXssUtil {
	
	/**
	 * 用于xss替换 
	 * @param value
	 * @return
	 */
	public static String xssReplace(String value) {
		if (value != null) {
			Pattern scriptPattern = Pattern.compile("<script(.*?)>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = scriptPattern.matcher(value).replaceAll(""); 
			if(value.contains("myCtpVideoIframe")){
			}
			else {
				Pattern framePattern = Pattern.compile("<frame(.*?)>(.*?)</frame>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
				value = framePattern.matcher(value).replaceAll("");
				Pattern frame2Pattern = Pattern.compile("<frame(.*?)/>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
				value = frame2Pattern.matcher(value).replaceAll("");
				Pattern iframePattern = Pattern.compile("<iframe(.*?)>(.*?)</iframe>",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
				value = iframePattern.matcher(value).replaceAll("");
				Pattern iframe2Pattern = Pattern.compile("<iframe(.*?)/>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
				value = iframe2Pattern.matcher(value).replaceAll("");
				Pattern htmlEvent = Pattern.compile("(<(?:a|img|button|body|svg|A|IMG|BUTTON|BODY|SVG)[\\s|/][^>]*?)on(?:load|error|message|mouseover)\\s*=\\s*[^\\s>]+",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
				value = htmlEvent.matcher(value).replaceAll("$1");
			}

		}
		return value;
	}
}
