/*
 * Base for section selectors that build section tree data for a space. The node and search
 * variants drop their extra argument and delegate to the abstract two-argument method. Allowed
 * sections come from a registry bean fetched lazily from the application context. They are keyed
 * first by the space type after parseDefaultSpaceType maps it, then by this selector's
 * sectionType. sectionType and sortId are set through setters.
 */
package com.rentedex.ctp.portal.section.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.util.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAbstractSectionSelector implements BaseSectionSelector {

	private SectionRegisterManager sectionRegisterManager;
	private String sectionType;
	private Integer sortId;

	
	public void setSectionRegisterManager(
			SectionRegisterManager sectionRegisterManager) {
		this.sectionRegisterManager = sectionRegisterManager;
	}
	
	@Override
	public abstract List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId) throws BusinessException;
		
	@Override
	public List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId, String nodeId) throws BusinessException {
		// nodeId is not used, so every node gets the same tree as the top-level call unless a
		// subclass overrides this.
		return this.selectSectionTreeData(spaceType, spaceId);
	}
	
	@Override
	public List<SectionTreeNode> selectSectionTreeDataSearch(String spaceType,String spaceId, String searchWord)throws BusinessException {
		// searchWord is not used; results are returned unfiltered unless a subclass overrides
		// this.
		return this.selectSectionTreeData(spaceType,spaceId);
	}
	
	@Override
	public List<String[]> selectAllowedSections(String spaceType) throws BusinessException {
		// Falls back to the context bean when none was injected; the lookup is stored in the
		// field, so later calls reuse it.
		if(this.sectionRegisterManager == null ) {
			this.sectionRegisterManager = (SectionRegisterManager) AppContext.getBean("sectionRegisterManager");
		}
		Constants.SpaceType type = Constants.SpaceType.valueOf(spaceType);
		Map<String, List<String[]>> type2Sections = new LinkedHashMap<String,List<String[]>>();
		if(type != null) {
			type = Constants.parseDefaultSpaceType(type);
			type2Sections = sectionRegisterManager.getSections(type);
		}
		
		if(type2Sections != null) {
			// Gives null when nothing is registered under this selector's sectionType.
			List<String[]> sections = type2Sections.get(sectionType);
			return sections;
		}
		
		return null;
	}

	@Override
	public String getSectionType() {
		return sectionType;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	@Override
	public Integer getSortId() {
		return sortId;
	}

	public void setSortId(Integer sortId) {
		this.sortId = sortId;
	}
}
