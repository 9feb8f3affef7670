/*
 * Removes script, frame and iframe elements and on-event attributes from an HTML string, and
 * returns null for a null input.
 */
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
			// DOTALL lets the lazy groups span line breaks, so a multi-line element is removed
			// from its opening tag up to the first closing tag.
			Pattern scriptPattern = Pattern.compile("<script(.*?)>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = scriptPattern.matcher(value).replaceAll(""); 
			Pattern framePattern = Pattern.compile("<frame(.*?)>(.*?)</frame>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = framePattern.matcher(value).replaceAll("");
			Pattern frame2Pattern = Pattern.compile("<frame(.*?)/>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = frame2Pattern.matcher(value).replaceAll("");
			// The lookahead keeps any iframe whose opening tag contains myCtpVideoIframe, whether
			// paired or self-closing.
			Pattern iframePattern = Pattern.compile("<iframe(?![^>]*myCtpVideoIframe)(.*?)>(.*?)</iframe>",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = iframePattern.matcher(value).replaceAll("");
			Pattern iframe2Pattern = Pattern.compile("<iframe(?![^>]*myCtpVideoIframe)(.*?)/>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			value = iframe2Pattern.matcher(value).replaceAll("");
			Pattern htmlEvent = Pattern.compile("(<[a-zA-Z][^>]*?[\\s/])on[a-zA-Z]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			String previous;
			// Replacing with $1 keeps the tag text before the attribute. One pass drops at most
			// one event attribute per tag, so <img onerror=x onload=y> loses onerror, then onload,
			// and a third pass sees no change and stops.
			do {
				previous = value;
				value = htmlEvent.matcher(value).replaceAll("$1");
			} while (!value.equals(previous));

		}
		return value;
	}
}
