package com.rentedex.apps.doc.api;

import com.rentedex.apps.doc.bo.DocResourceBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The document library (bean "docApi", plug-in "doc").
 */
public interface DocApi {

    List<DocResourceBO> findDocResources(List<Long> ids) throws BusinessException;

    /** whether the member may open the document or folder */
    boolean hasOpenPermission(Long docResourceId, Long memberId) throws BusinessException;

    /** how many documents the folder holds */
    Integer getNextDocNum(Long folderId) throws BusinessException;
}
