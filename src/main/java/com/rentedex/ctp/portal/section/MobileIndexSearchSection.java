/*
 * Provides a portal section that gives mobile clients an empty full-text search template.
 * mProjection builds the template, and projection returns null. Both the name and the base name
 * come from the "menu.index" resource key, and rendering is resolved by "mobileIndexSearch". The
 * section reports no total and no icon.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.index.api.IndexApi;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.mobile.MobileIndexSearchTemplete;

import java.util.Map;

/**
 * 移动的index 全文检索
 */
public class MobileIndexSearchSection extends BaseSectionImpl {
	/**
	 * Full-text search section shown only on mobile.
	 */
	private IndexApi indexApi;

	public IndexApi getIndexApi() {
		return indexApi;
	}

	public void setIndexApi(IndexApi indexApi) {
		this.indexApi = indexApi;
	}

	@Override
	public String getId() {
		return "mobileIndexSearchSection";
	}

	@Override
	public String getName(Map<String, String> preference) {
        // The preference map is ignored, so a configured column name never changes this title,
        // unlike the message section, which passes preference through SectionUtils.
        return ResourceUtil.getString("menu.index");
	}

	
	@Override
	public String getBaseName(Map<String, String> preference) {
		 return ResourceUtil.getString("menu.index");
	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {
		return "mobileIndexSearch";
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		// Null means this section reports no item count.
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}

	/**
	 * The desktop view gets no template; only mProjection builds one.
	 */
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		return null;
	}

	@Override
	public BaseSectionTemplete mProjection(Map<String, String> preference) {
		// A new template is made on each call and is filled with nothing from preference or
		// indexApi.
		return new MobileIndexSearchTemplete();
	}

    /**
     * Always drawn without a section header, whatever the preference.
     */
    @Override
    public boolean isNoHeaderSection(Map<String, String> preference) {
        return true;
    }

}
