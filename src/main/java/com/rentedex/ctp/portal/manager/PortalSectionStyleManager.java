/*
 * Declares the section-style operations: an init step, lists of section templates for PC and
 * mobile configuration, and a template lookup by section id, style value and template name.
 */
package com.rentedex.ctp.portal.manager;

import java.util.List;

/**
 * Description:栏目样式接口
 *
 */
public interface PortalSectionStyleManager {
	void init() throws Exception;

	List<String> getPcConfigSectionTemplete() throws Exception;

	List<String> getMobileConfigSectionTemplete() throws Exception;

	String getTplTempleteBySectionIdAndStyleValue(String sectionId, String styleValue,
			String tplName) throws Exception;
}
