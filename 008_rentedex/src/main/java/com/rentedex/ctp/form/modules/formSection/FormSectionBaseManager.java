/*
 * Declares base data access for form sections: an enablement check and lookup of tree nodes under
 * a parent id, optionally narrowed by a search key, plus inherited collection sorting.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;

import java.util.List;

/**
 * form栏目－基础数据Manager
 */
public interface FormSectionBaseManager extends FormCollectionSortInterface {
	
	boolean isEnableUsed();
	List<SectionTreeNode> getTreeNodeList(String parentId) throws BusinessException;
	List<SectionTreeNode> getTreeNodeList(String parentId,String searchKey) throws BusinessException;

}
