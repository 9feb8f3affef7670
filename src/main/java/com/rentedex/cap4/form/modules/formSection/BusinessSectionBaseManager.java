/*
 * Adds to collection sorting an enabled flag, two tree node lookups (by type, or by object ID,
 * excluded ID and space ID) and the supported space types.
 */
package com.rentedex.cap4.form.modules.formSection;

import com.rentedex.cap4.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public interface BusinessSectionBaseManager extends FormCollectionSortInterface{

    boolean isEnableUsed();

    List<?> getTreeNodeList(String type) throws BusinessException;

    List<?> getTreeNodeList(String objectId, String excludeId, Long spaceId) throws  BusinessException;

    String []getSpaceTypes();

}
