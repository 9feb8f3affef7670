package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The sections' one entry point for their data (bean "sectionManager", the portal's ajax and mobilePortal/projection):
 * para names the section by "sectionBeanId" and its place by spaceId, spaceType, entityId (the section's id in the
 * space), panelId, width and height; every other entry is handed on to the section as a preference.
 * The section tree queries and isThisSpaceExist have no caller in the build.
 */
public class SectionManagerImpl implements SectionManager {

	private SectionRegisterManager sectionRegisterManager;

	public void setSectionRegisterManager(SectionRegisterManager sectionRegisterManager) {
		this.sectionRegisterManager = sectionRegisterManager;
	}

	@Override
	public Map<String, Object> doProjection(Map para) {
		String sectionBeanId = value(para, "sectionBeanId");
		BaseSection section = sectionRegisterManager.getSection(sectionBeanId);
		if (section == null) {
			throw new IllegalArgumentException("no section " + sectionBeanId);
		}
		List<String> config = new ArrayList<String>();
		List<String> conValue = new ArrayList<String>();
		for (Object key : para.keySet()) {
			String name = String.valueOf(key);
			if (!"sectionBeanId".equals(name) && para.get(key) != null
					&& !Arrays.asList("spaceId", "spaceType", "entityId", "panelId", "width", "height").contains(name)) {
				config.add(name);
				conValue.add(String.valueOf(para.get(key)));
			}
		}
		Map<String, Object> result = section.doProjection(String.valueOf(AppContext.currentUserId()),
				value(para, "spaceId"), value(para, "spaceType"), value(para, "entityId"), value(para, "panelId"),
				value(para, "width"), value(para, "height"), null, config.toArray(new String[0]),
				conValue.toArray(new String[0]));
		result.put("sectionBeanId", sectionBeanId);
		return result;
	}

	private static String value(Map para, String name) {
		Object v = para.get(name);
		return v == null ? null : String.valueOf(v);
	}

	@Override
	public List<SectionTreeNode> selectSectionTreeNode(Map para) throws BusinessException {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public List<SectionTreeNode> selectedSectionTreeNode(Map para) throws BusinessException {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public List<SectionTreeNode> selectAsyncSectionTreeNode(Map para) throws BusinessException {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public boolean isThisSpaceExist(String value) {
		throw new UnsupportedOperationException("no caller in the build");
	}
}
