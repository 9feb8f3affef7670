/*
 * Contract for a form section provider: an enabled flag, tree node lists for a space type,
 * optionally narrowed by body type and form definition id, the supported space types, and a sort
 * order inherited from its parent interface.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;

import java.util.List;

public interface FormSectionBaseManager extends FormCollectionSortInterface {

    boolean isEnableUsed();
    
    List<?> getTreeNodeList(String spaceType) throws BusinessException;
    
    List<?> getTreeNodeList(String spaceType, String bodyType, Long formDefinitionId) throws BusinessException;
    
    String[] getSpaceTypes();

}
