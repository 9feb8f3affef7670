/*
 * Shows a login box inside an iframe. projection reads the row and colour preferences, URL-encodes
 * the non-blank colours and points a borderless, non-scrolling frame at the main controller's
 * index with loginFrom=loginPortal and the section height.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.util.Strings;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginSection extends BaseSectionImpl {

	private final static Log log = LogFactory.getLog(LoginSection.class);

	@Override
	public String getId() {
		return "loginSection";
	}

	@Override
	public String getBaseName() {
		return ResourceUtil.getString("section.name.login.label");
	}

	@Override
	public String getName(Map<String, String> preference) {
		return getBaseName();
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

	/**
	 * Returning false keeps the section header visible.
	 */
	@Override
	public boolean isNoHeaderSection() {
		return false;
	}

	/**
	 * Reports that the section takes parameters, which projection reads from the preference map.
	 */
	@Override
	public boolean hasParam() {
		return true;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		String columnsName = preference.get("columnsName");  // 名称
		String rowList = preference.get("rowList");
		String btnbgc = preference.get("loginboxbuttonbgc");         // 按钮背景色 码值
		String btombgc = preference.get("loginboxbottombgc");        // 底部背景色 码值
		String bgc = preference.get("backgroundColor");      // 背景色 码值
		// Colours are encoded so characters such as # or spaces survive as query parameters, while
		// blank values pass through as they are. The one-argument encode is deprecated and uses
		// the platform default charset, which is why the deprecation warning is suppressed.
		if (Strings.isNotBlank(btnbgc))
			btnbgc = URLEncoder.encode(btnbgc);
		if (Strings.isNotBlank(btombgc))
			btombgc = URLEncoder.encode(btombgc);
		if (Strings.isNotBlank(bgc))
			bgc = URLEncoder.encode(bgc);
		
		 IframeTemplete h = new IframeTemplete();
		 h.setFrameborder("0");
		 
         String url = "/rentedex/main.do?method=index&loginFrom=loginPortal&height="+this.getHeight(preference)+"&rowList=" + rowList + "&btnbgc=" + btnbgc + "&btombgc=" + btombgc + "&bgc=" + bgc;

		 h.setScrolling("no");
		h.setUrl(url);
		return h;

	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {

		return "iframeTemplete";
	}

}
