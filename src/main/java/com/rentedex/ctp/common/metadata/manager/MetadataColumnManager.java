package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * The metadata columns (extra fields that an administrator adds to a table). Implemented by
 * MetadataColumnManagerImpl (bean "metadataColumnManager").
 */
public interface MetadataColumnManager {

	public Boolean createMetadataColumn(Map<String, Object> params) throws BusinessException;

	public Boolean updateCtpMetadataColumn(Map<String, Object> params) throws BusinessException;

	public FlipInfo findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	public List<MetadataColumnBO> getMetadataColumnList(Long tableId) throws BusinessException;

	public Integer getMaxColumnSort(String tableIdStr) throws BusinessException;

	public String getCtpMetadataColumnToJSON(String columnIdStr) throws BusinessException;

	public void deleteColumn(String idStr) throws BusinessException;

	public MetadataColumnBO getCtpMetadataColumnById(Long columnId) throws BusinessException;
}
