package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;

import java.util.List;

/**
 * The metadata columns in ctp_metadata_column.
 */
public interface MetadataColumnDao {

	public List<CtpMetadataColumn> findAll();

	public CtpMetadataColumn getById(Long id);

	/** Saves a new column; its id, or -1 when it was not saved. */
	public Long createCtpMetadataColumn(CtpMetadataColumn column);

	public void updateCtpMetadataColumn(CtpMetadataColumn column);

	public void deleteColumn(List<Long> ids);

	/** The highest sort of the columns of the table (0 when it has none). */
	public Integer getMaxColumnSort(Long tableId);

	/** Moves the columns of the table from sort on one place down, to make room at sort. */
	public void updateMetadataColumnSort(Integer sort, Long tableId);
}
