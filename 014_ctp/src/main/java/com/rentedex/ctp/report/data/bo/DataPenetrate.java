/*
 * Holds a drill-down target for report data: a title, a base URL and a map of condition values.
 * The conditions are rendered in two ways. One is a flat text form with HTML-escaped values. The
 * other is a query string appended to the URL, which is built once and kept in
 * urlWithConditionsStr. Some user-related keys are dropped from the query string, renamed, or
 * joined by a digest parameter.
 */
package com.rentedex.ctp.report.data.bo;

import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.StringUtil;
import com.google.common.net.UrlEscapers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class DataPenetrate {
	protected String title = "";
	protected String url = "";
	protected Map<String, String> conditions = new HashMap<String, String>();
	protected String urlWithConditionsStr = "";

	/**
	 * Each entry becomes key=sepiratior=value followed by ", ", including the last one, so {a=1}
	 * gives "a=sepiratior=1, ". A null value leaves nothing after the separator.
	 */
	public String getConditionsJSONStr() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry entryIn : this.conditions.entrySet()) {
			sb.append(entryIn.getKey().toString() + "=sepiratior=");
			if (entryIn.getValue() != null) {
				String value = entryIn.getValue().toString();
				sb.append(StringEscapeUtils.escapeHtml(value));
			}

			sb.append(", ");
		}
		return sb.toString();
	}

	public Map<String, String> getConditions() {
		return this.conditions;
	}

	public void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Built on the first call and then cached. Later changes to url or conditions are not
	 * reflected unless the cached string is cleared through its setter. Values are URL-encoded in UTF-8.
	 */
	public String getUrlWithConditionsStr() {
		if (StringUtil.checkNull(this.urlWithConditionsStr)) {
			// The character code 63 is '?', so an existing query string is continued with '&'
			// instead of being opened again.
			if (this.url.indexOf(63) >= 0) {
				this.urlWithConditionsStr = (this.url + "&");
			} else {
				this.urlWithConditionsStr = (this.url + "?");
			}
			for (Map.Entry<String, String> param : this.conditions.entrySet()) {				
				// These keys are never copied into the URL.
				if("managerRangeIds".equals(param.getKey()) || "user_id".equals(param.getKey())) {
					continue;
				}
				// A "userid" entry gets a digest parameter here and is then written again by the
				// else branch below, because it is not "user".
				if("userid".equals(param.getKey())){
					this.urlWithConditionsStr+="v="+SecurityHelper.digest(((String) param.getValue())) + "&";
				}
				// 人员条件以user_id传递,并附带校验摘要
				if("user".equals(param.getKey())){
					this.urlWithConditionsStr += "user_id=" +UrlEscapers.urlFormParameterEscaper().escape(param.getValue())+ "&";
					this.urlWithConditionsStr+="v="+SecurityHelper.digest(((String) param.getValue())) + "&";
				}
				else {
					this.urlWithConditionsStr = (this.urlWithConditionsStr + param.getKey() + "=" + UrlEscapers.urlFormParameterEscaper().escape(param.getValue()) + "&");
				}
			}
			// Drops the final separator. With url "a.do" and {x=1}, "a.do?x=1&" becomes
			// "a.do?x=1". With no conditions, "a.do?" becomes "a.do".
			this.urlWithConditionsStr = this.urlWithConditionsStr.substring(0, this.urlWithConditionsStr.length() - 1);
		}
		return this.urlWithConditionsStr;
	}

	public void setUrlWithConditionsStr(String urlWithConditionsStr) {
		this.urlWithConditionsStr = urlWithConditionsStr;
	}
}
