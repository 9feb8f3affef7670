package com.rentedex.ctp.common.metadata.dao;

import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Through DBAgent (the program's Hibernate session).
 */
public class MetadataTableDaoImpl implements MetadataTableDao {

	private static final String FROM = "from " + CtpMetadataTable.class.getName() + " t ";

	@Override
	public List<CtpMetadataTable> findCtpMetadataTableListByApplicationCategory(Integer applicationCategory) {
		if (applicationCategory == null) {
			return DBAgent.find(FROM + "order by t.id");
		}
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("applicationCategory", applicationCategory);
		return DBAgent.find(FROM + "where t.applicationCategory=:applicationCategory order by t.id", p);
	}

	@Override
	public CtpMetadataTable findCtpMetadataTableByTableName(String name) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("name", name);
		List<CtpMetadataTable> list = DBAgent.find(FROM + "where t.name=:name", p);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public CtpMetadataTable getCtpMetadataTableById(Long id) {
		return DBAgent.get(CtpMetadataTable.class, id);
	}
}
