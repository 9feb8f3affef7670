/*
 * Treats the local id and the guid as the same value, converting with String.valueOf and
 * Long.parseLong, and ignores type. It keeps no state and stores nothing, so every write method
 * returns without effect.
 */
package com.rentedex.ctp.common.idmapper;

import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单实现,直接用本地id作为全局id
 */
public class SimpleGuidMapper implements GuidMapper {

	
	@Override
    public String getGuid(long id,String type) {
		return String.valueOf(id);
	}

	@Override
    public long getLocalId(String guid,String type) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric guid, so "42"
		// gives 42 but "g1" fails.
		return Long.parseLong(guid);
	}

	@Override
    public void map(long id, String guid,String type) throws MapperException {
	}

	@Override
    public void remove(long id,String guid,String type) throws MapperException {
		
	}

	@Override
    public Map<Long, String> getAll(String type) {
		// Returns an empty map; the other bulk lookups here return null, not empty collections.
		return new HashMap<Long, String>();
	}
	
	@Override
	public Map<String, Long> getAllGuid(String type) {
		return null;
	}

	@Override
    public List<String> getGuids(long id, String type) {
		
		return null;
	}

	@Override
    public List<Long> getLocalIds(String guid, String type) {
		
		return null;
	}

	@Override
    public List<Map<Long, String>> getAllList(String type) {
		return null;
	}
	
	@Override
    public List<Map<String, Long>> getAllGuidList(String type) {
		
		return null;
	}

	@Override
    public void update(long id, String guid,String type) throws MapperException {
		
	}

	@Override
    public void removeByGuid(String guid, String type) throws MapperException {
		
	}

	@Override
    public void updateGuid(long id, String guid, String type) throws MapperException {
		
	}

	@Override
	public void saveAll(List<CTPGuidMapper> list) throws MapperException {
		
	}

	@Override
	public void removeByLocalIdAndGuid(long localId, String guid) throws MapperException {
		
	}
}
