/*
 * Base for section selectors: subclasses supply only the two-argument tree lookup, and the node
 * and search variants return that same result. selectAllowedSections turns the space-type name
 * into a SpaceType constant and normalizes it with Constants.parseDefaultSpaceType. It then
 * fetches section lists grouped by section type from PortalApi and returns the list stored under
 * this selector's sectionType.
 */
package com.rentedex.ctp.portal.section.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.util.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAbstractSectionSelector implements BaseSectionSelector{
	
private PortalApi portalApi;
	
	private String sectionType;
	
	private Integer sortId;
	
	@Override
	public abstract List<SectionTreeNode> selectSectionTreeData(String spaceType,String spaceId) throws BusinessException ;

	@Override
	public List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId, String nodeId) throws BusinessException {
		// nodeId is ignored, so any node request gets the full tree.
		return selectSectionTreeData(spaceType,spaceId);
	}
	
	@Override
	public List<SectionTreeNode> selectSectionTreeDataSearch(String sapceType,String spaceId, String searchWord) throws BusinessException {
		// searchWord is ignored, so a search returns the unfiltered tree.
		return selectSectionTreeData(sapceType,spaceId);
	}

	@Override
	public List<String[]> selectAllowedSections(String spaceType) throws BusinessException {
		// Fetched from the application context on first use, then reused.
		if(portalApi==null){
			portalApi=(PortalApi)AppContext.getBean("portalApi");
		}
		
		String appStr = spaceType;
		
		// valueOf throws IllegalArgumentException for a name that is not a SpaceType constant, and
		// NullPointerException for null.
		Constants.SpaceType type = Constants.SpaceType.valueOf(appStr);
		Map<String,List<String[]>> type2Sections = new LinkedHashMap<String,List<String[]>>();
		if(type!=null){
			// The sections are requested for the default type returned here, not for the parsed
			// type itself.
			type = Constants.parseDefaultSpaceType(type);
			type2Sections = portalApi.getSections(type);
		}
		if(type2Sections!=null){
			// Null when the portal lists nothing under this selector's sectionType.
			return type2Sections.get(sectionType);
		}
      
        return null;
	}

	@Override
	public String getSectionType() {
		// The key that selectAllowedSections uses to pick this selector's list from the PortalApi
		// map.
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
