/*
 * Data access contract for V3XFile records: load one or many by id, save one or a batch, update,
 * delete, and find by file name.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.List;

public interface V3XFileDAO {
	public V3XFile get(Long id);
	
	public void update(V3XFile id);	
	
	public List<V3XFile> get(Long[] id);	
	
	public void save(V3XFile v3xFile);
	
	public void save(List<V3XFile> v3xFiles);
	
	public void delete(Long id);	
	
	public List<V3XFile> findByFileName(String filename);
}
