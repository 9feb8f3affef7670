package com.rentedex.ctp.portal.section.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;

import java.util.List;

/**
 * getSectionType must match the key that BaseAbstractSectionSelector looks up in the portal's
 * section map.
 */
public interface BaseSectionSelector {

	/**
	 * 根据空间加载区块
	 * @param spaceType
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId) throws BusinessException;

	String getSectionType();

	Integer getSortId();
	
	/**
	 * Callers must handle null, which the base implementation returns when no sections match.
	 */
	List<String[]> selectAllowedSections(String spaceType) throws BusinessException;

	List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId, String nodeId) throws BusinessException;
	
	/**
	 * 按关键字查询加载区块数据
	 * @param sapceType
	 * @param spaceId
	 * @param searchWord
	 * @return
	 * @throws BusinessException
	 */
	List<SectionTreeNode> selectSectionTreeDataSearch(String sapceType,String spaceId, String searchWord) throws BusinessException;

}
