/*
 * Renders a header-less portal section holding an embedded weather widget iframe. projection
 * derives a narrow-layout flag from the width preference and fills in the iframe height and data
 * count from preferences, with a height default that depends on that flag. It then wraps the
 * iframe in fixed banner markup. A local escaper guards the two preference values placed into
 * attributes.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.HtmlTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;

import java.util.Map;

public class WeatherSection extends BaseSectionImpl {

	@Override
	public String getId() {
		return "weatherSection";
	}

	@Override
	public String getName(Map<String,String> preference) {
		return SectionUtils.getSectionName(ResourceUtil.getString("section.name.weather.label"), preference);
	}
	
	@Override
	public String getBaseName(){
		return ResourceUtil.getString("section.name.weather.label");
	}

	@Override
	public Integer getTotal(Map<String,String> preference) {
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public BaseSectionTemplete projection(Map<String,String> preference) {
		String width = preference.get(PortletPropertyContants.PropertyName.width.name());
		String narrowFlag = "0";
		String _width = "100%";
		// Without a height preference, the wide layout uses 98 and the narrow layout 278; an
		// explicit height wins in both layouts.
		String _height = preference.get("height")==null?"98":preference.get("height");
		// Defaults to "3" only when the key is absent; an empty string is passed through as is and
		// becomes the widget URL's d parameter.
		String showDatas = preference.get("showDatas")==null?"3":preference.get("showDatas");
		//设置是否是在宽列,0:宽屏 1：窄屏
		if(SectionUtils.isNarrow(width)){
			// The flag is passed to the widget as the URL's v parameter.
			narrowFlag = "1";
			_height = preference.get("height")==null?"278":preference.get("height");
		}
		
		HtmlTemplete template = new HtmlTemplete();
		template.setModel(HtmlTemplete.ModelType.noFrame);
		StringBuffer html = new StringBuffer();
		
		html.append("<div class=\"portal-layout-cell-banner\" style=\"background:none;border:1px #FFFFFF opacity:0.5;\">");
		html.append("<div class=\"portal_weather_my_area\">");
		html.append("<div class=\"portal_weather_my clearfix\">");
			// Height and showDatas come from preferences and are HTML-escaped; the width and
			// narrowFlag are fixed values set above, so they go in unescaped.
			html.append("<iframe allowtransparency=\"true\" frameborder=\"0\" width=\""+_width+"\" height=\""+escapeHtml(_height)+"\" scrolling=\"auto\" src=\"http://tianqi.2345.com/plugin/widget/index.htm?s=1&z=1&t=1&v="+narrowFlag+"&d="+escapeHtml(showDatas)+"&bd=0&k=&f=ffffff&q=1&e=1&a=1&c=54511&w=565&h=98&align=center\"></iframe>");
			html.append("<div class=\"portal_weather_my_bg\"></div>");
		html.append("</div>");	
		html.append("</div>");
		html.append("</div>");
		
		template.setHtml(html.toString());
		return template;
	}
	/**
	 * Performs the same five-character entity replacement used by the shortcut section; both
	 * callers pass values already defaulted away from null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isNoHeaderSection() {
		return true;
	}
	
	/** Not available in the A6S edition. */
	@Override
	public boolean isAllowUsed() {
		if(ProductEditionEnum.getCurrentProductEditionEnum() == ProductEditionEnum.a6s) {
			return false;
		}
		return true;
	}
}
