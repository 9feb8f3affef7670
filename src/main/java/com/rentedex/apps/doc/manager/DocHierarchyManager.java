package com.rentedex.apps.doc.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The document library folders (bean "docHierarchyManager", plug-in "doc").
 */
public interface DocHierarchyManager {

    /** the name of a document folder */
    String getNameById(Long docResourceId) throws BusinessException;
}
