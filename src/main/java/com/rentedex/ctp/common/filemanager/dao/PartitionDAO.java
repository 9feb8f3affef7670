/*
 * Declares listing, saving, updating, deleting and loading of Partition records by numeric id.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.po.filemanager.Partition;

import java.util.List;

public interface PartitionDAO {

	public List<Partition> findAll();

    public void save(Partition partition);

    public void update(Partition partition);

    public void delete(long id);

    public Partition get(long id);

}
