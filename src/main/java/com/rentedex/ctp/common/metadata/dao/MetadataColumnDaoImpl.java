package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Through DBAgent (the program's Hibernate session).
 */
public class MetadataColumnDaoImpl implements MetadataColumnDao {

	private static final Log log = LogFactory.getLog(MetadataColumnDaoImpl.class);

	private static final String ENTITY = CtpMetadataColumn.class.getName();

	@Override
	public List<CtpMetadataColumn> findAll() {
		return DBAgent.find("from " + ENTITY + " c order by c.tableId, c.sort");
	}

	@Override
	public CtpMetadataColumn getById(Long id) {
		return id == null ? null : DBAgent.get(CtpMetadataColumn.class, id);
	}

	@Override
	public Long createCtpMetadataColumn(CtpMetadataColumn column) {
		try {
			column.setIdIfNew();
			DBAgent.save(column);
			return column.getId();
		} catch (RuntimeException e) {
			log.error("元数据字段保存失败: " + column.getLabel(), e);
			return -1L;
		}
	}

	@Override
	public void updateCtpMetadataColumn(CtpMetadataColumn column) {
		DBAgent.update(column);
	}

	@Override
	public void deleteColumn(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("ids", ids);
		DBAgent.bulkUpdate("delete from " + ENTITY + " where id in (:ids)", p);
	}

	@Override
	public Integer getMaxColumnSort(Long tableId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("tableId", tableId);
		List<Object> r = DBAgent.find("select max(c.sort) from " + ENTITY + " c where c.tableId=:tableId", p);
		return r.isEmpty() || r.get(0) == null ? Integer.valueOf(0) : Integer.valueOf(((Number) r.get(0)).intValue());
	}

	@Override
	public void updateMetadataColumnSort(Integer sort, Long tableId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("sort", sort);
		p.put("tableId", tableId);
		DBAgent.bulkUpdate("update " + ENTITY + " set sort=sort+1 where tableId=:tableId and sort>=:sort", p);
	}
}
