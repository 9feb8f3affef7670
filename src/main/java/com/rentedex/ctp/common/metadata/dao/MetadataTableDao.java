package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;

import java.util.List;

/**
 * The tables that metadata columns can extend, in ctp_metadata_table.
 */
public interface MetadataTableDao {

	public List<CtpMetadataTable> findCtpMetadataTableListByApplicationCategory(Integer applicationCategory);

	public CtpMetadataTable findCtpMetadataTableByTableName(String name);

	public CtpMetadataTable getCtpMetadataTableById(Long id);
}
