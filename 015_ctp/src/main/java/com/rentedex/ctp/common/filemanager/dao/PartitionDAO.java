/*
 * Data access contract for Partition records: find all, save, update and delete by id.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.po.filemanager.Partition;

import java.util.List;

public interface PartitionDAO {
	
	public List<Partition> findAll();
	
	public void save(Partition o);
	
	public void update(Partition o);
	
	void delete(long id);
}
