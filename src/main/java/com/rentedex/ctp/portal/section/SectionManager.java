/*
 * Declares the section service operations. All but one take a raw Map of parameters. One call runs
 * a projection and returns a result map. Three calls return section tree nodes (full, selected and
 * asynchronously loaded) and may throw BusinessException. One checks whether a space exists for a
 * string value.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;

import java.util.List;
import java.util.Map;

public interface SectionManager {
	/**
	 * 栏目统一处理接口，传入参数map，返回处理结果map
	 */
	Map<String,Object> doProjection(Map para);

    /**
     * 获取树形列表
     */
    List<SectionTreeNode> selectSectionTreeNode(Map para) throws BusinessException;
    /**
     * 获取已选择的树形列表
     */
    List<SectionTreeNode> selectedSectionTreeNode(Map para) throws BusinessException;

    /**
     * 异步获取树形列表
     */
    List<SectionTreeNode> selectAsyncSectionTreeNode(Map para) throws BusinessException;
    
	/**
	 * 判断空间是否存在
	 */
	public boolean isThisSpaceExist(String value);
}
