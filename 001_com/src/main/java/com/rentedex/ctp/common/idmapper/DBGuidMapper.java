/*
 * Stores and looks up links between a numeric local id and a string guid under a type, sending
 * every read and write through a GuidMapperDao that must be set before any call. Write methods
 * look for an existing row first. As a result, map never adds a duplicate, and remove, update and
 * removeByGuid act only on a found row whose stored guid equals the argument. DAO failures in map,
 * remove, update, updateGuid and removeByGuid are rethrown as MapperException. Separate builders
 * return plain insert, update and delete SQL text for v3x_common_guidmapper without running it.
 * Lookups report a miss as null, -1 or an empty collection.
 */
package com.rentedex.ctp.common.idmapper;

import com.rentedex.ctp.common.idmapper.dao.GuidMapperDao;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.util.StringUtils;

public class DBGuidMapper implements GuidMapper {
	private static final Log log = CtpLogFactory.getLog(DBGuidMapper.class);

	/**
	 * Set through setGuidMapperDao before use; every method except the SQL builders dereferences
	 * it, so an unset DAO gives NullPointerException.
	 */
	private GuidMapperDao guidMapperDao;

	public void setGuidMapperDao(GuidMapperDao val) {
		guidMapperDao = val;
	}

	public GuidMapperDao getGuidMapperDao() {
		return guidMapperDao;
	}

	/**
	 * A miss returns null rather than throwing.
	 */
	public String getGuid(long id, String type) {
		CTPGuidMapper pojo = this.guidMapperDao.getByLocalId(id, type);
		if (pojo == null)
			return null;
		return pojo.getGuid();
	}

	/**
	 * -1 is the miss value, so a real local id of -1 cannot be told apart from no row.
	 */
	public long getLocalId(String guid, String type) {
		CTPGuidMapper pojo = this.guidMapperDao.getByGuid(guid, type);
		if (pojo == null)
			return -1;
		return pojo.getLocalId();
	}

	public void map(long id, String guid, String type)
			throws MapperException {
		log.debug("do map");
		if (!StringUtils.hasText(guid)) {
			throw new MapperException("try map a null guid ");
		}
		if (!StringUtils.hasText(type)) {
			throw new MapperException("no type error");
		}

		// An existing row with the same id, guid and type makes the call a no-op, so repeating map
		// with identical arguments stores one row.
		CTPGuidMapper pojo = guidMapperDao.getByLocalGuid(id, guid, type);
		if (pojo != null)
			return;
		pojo = new CTPGuidMapper();
		pojo.setNewId();
		pojo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		pojo.setGuid(guid);
		pojo.setLocalId(id);
		pojo.setType(type);
		// Any save failure is wrapped in MapperException.
		try {
			guidMapperDao.savePojo(pojo);
		} catch (Exception e) {
			throw new MapperException(e);
		}
	}

	public void remove(long id, String guid, String type)
			throws MapperException {
		log.debug("do remove map");

		// Unlike map, guid and type are not checked for text; the row is deleted only when its
		// stored guid equals the argument.
		CTPGuidMapper pojo = guidMapperDao.getByLocalGuid(id, guid, type);
		if (pojo == null)
			return;
		if (pojo.getGuid().equals(guid)) {
			try {
				guidMapperDao.deletePojo(pojo);
			} catch (Exception e) {
				throw new MapperException(e);
			}
		}
	}

	/**
	 * Keyed by local id: when two rows of the type share a local id, the later one in DAO order
	 * overwrites the earlier, so the map can hold fewer entries than there are rows.
	 */
	public Map<Long, String> getAll(String type) {
		Map<Long, String> result = new HashMap<Long, String>();
		List<CTPGuidMapper> all = guidMapperDao.findByType(type);
		if (all != null) {
			for (CTPGuidMapper pojo : all) {
				result.put(pojo.getLocalId(), pojo.getGuid());
			}
		}
		return result;
	}
	
	

	/**
	 * Keyed by guid, so rows sharing a guid collapse to the last one in DAO order.
	 */
	public Map<String, Long> getAllGuid(String type) {
		Map<String, Long> result = new HashMap<String, Long>();
		List<CTPGuidMapper> all = guidMapperDao.findByType(type);
		if (all != null) {
			for (CTPGuidMapper pojo : all) {
				result.put(pojo.getGuid(),pojo.getLocalId());
			}
		}
		return result;
	}

	/**
	 * Builds one single-entry map per row, so duplicates survive and DAO order is kept; rows
	 * (1,"a") and (1,"b") give [{1=a},{1=b}] where getAll gives {1=b}.
	 */
	public List<Map<Long, String>> getAllList(String type) {
		List<Map<Long, String>> list = new ArrayList<Map<Long, String>>();
		List<CTPGuidMapper> all = guidMapperDao.findByType(type);
		if (all != null) {
			for (CTPGuidMapper pojo : all) {
				Map<Long, String> result = new HashMap<Long, String>();
				result.put(pojo.getLocalId(), pojo.getGuid());
				list.add(result);
			}
		}
		return list;
	}
	
	public List<Map<String, Long>> getAllGuidList(String type) {
		List<Map<String, Long>> list = new ArrayList<Map<String, Long>>();
		List<CTPGuidMapper> all = guidMapperDao.findByType(type);
		if (all != null) {
			for (CTPGuidMapper pojo : all) {
				Map<String, Long> result = new HashMap<String, Long>();
				result.put(pojo.getGuid(), pojo.getLocalId());
				list.add(result);
			}
		}
		return list;
	}

	
	/**
	 * Never returns null: a null or empty DAO result gives an empty list, and null rows inside it
	 * are skipped.
	 */
	public List<String> getGuids(long id, String type) {
		List<CTPGuidMapper> pojos = this.guidMapperDao.getByLocalIds(id, type);
		List<String> guids= new ArrayList<String>();
		if (pojos == null || pojos.isEmpty() ) return guids;
		for(int i=0;i<pojos.size();i++){
			CTPGuidMapper pojo = pojos.get(i);
			if(pojo!=null){
				guids.add(pojo.getGuid());
			}
			
		}
		return guids;
		
	}
	
	

	/**
	 * Same shape as getGuids, boxing each local id.
	 */
	public List<Long> getLocalIds(String guid, String type) {
		List<CTPGuidMapper> pojos = this.guidMapperDao.getByGuids(guid, type);
		List<Long> localIds= new ArrayList<Long>();
		if (pojos == null || pojos.isEmpty() ) return localIds;
		for(int i=0;i<pojos.size();i++){
			CTPGuidMapper pojo = pojos.get(i);
			if(pojo!=null){
				localIds.add(Long.valueOf(pojo.getLocalId()));
			}
		}
		return localIds;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Numbers are written bare and text columns are quoted after escapeSql; id 7, localId 42, guid
	 * it's and type t give values(7,42,'it''s','t'). A null guid or type becomes the quoted text
	 * 'null', because StringBuilder appends a null String as that word.
	 */
	public String getInsertSQL(CTPGuidMapper pojo) throws MapperException {
		if (pojo == null)
			throw new MapperException("no pojo to insert");
		StringBuilder sb = new StringBuilder();
		sb.append("insert v3x_common_guidmapper( id,localId,guid,type ) values(");
		sb.append(pojo.getId());
		sb.append(",");
		sb.append(pojo.getLocalId());
		sb.append(",'");
		sb.append(escapeSql(pojo.getGuid()));
		sb.append("','");
		sb.append(escapeSql(pojo.getType()));
		sb.append("')");
		return sb.toString();
	}

	/**
	 * Builds a throwaway pojo only to reuse the other overload; nothing is saved.
	 */
	public String getInsertSQL(long id, long localId, String guid, String type)
			throws MapperException {
		CTPGuidMapper pojo = new CTPGuidMapper();
		pojo.setId(id);
		pojo.setLocalId(localId);
		pojo.setGuid(guid);
		pojo.setType(type);
		return getInsertSQL(pojo);
	}

	/**
	 * Rewrites localId, guid and type of the row whose id matches; a null pojo throws
	 * MapperException.
	 */
	public String getUpdateSQL(CTPGuidMapper pojo) throws MapperException {
		if (pojo == null)
			throw new MapperException("no pojo to insert");
		StringBuilder sb = new StringBuilder();
		sb.append("update v3x_common_guidmapper set localId=");
		sb.append(pojo.getLocalId());
		sb.append(", guid='");
		sb.append(escapeSql(pojo.getGuid()));
		sb.append("',type='");
		sb.append(escapeSql(pojo.getType()));
		sb.append("' ");
		sb.append(" where id=");
		sb.append(pojo.getId());
		return sb.toString();
	}

	public String getUpdateSQL(long id, long localId, String guid, String type)
			throws MapperException {
		CTPGuidMapper pojo = new CTPGuidMapper();
		pojo.setId(id);
		pojo.setLocalId(localId);
		pojo.setGuid(guid);
		pojo.setType(type);
		return getUpdateSQL(pojo);
	}

	/**
	 * Builds the text only and does not touch the DAO.
	 */
	public String getDeleteSQL(long id) throws MapperException {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from v3x_common_guidmapper ");
		sb.append(" ");
		sb.append(" where id=");
		sb.append(id);
		return sb.toString();
	}

	/**
	 * Changes nothing but the update time, and only when a row is found for this id, guid and type
	 * and its stored guid equals the argument.
	 */
	public void update(long id, String guid, String type) throws MapperException {	
		log.info("update map");
		
		CTPGuidMapper pojo = guidMapperDao.getByLocalGuid(id, guid, type);
		if (pojo == null)
			return;
		
		if (pojo.getGuid().equals(guid)) {
			try {
				pojo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				guidMapperDao.updatePojo(pojo);
			} catch (Exception e) {
				throw new MapperException(e);
			}	
		}
	}

	/**
	 * Looks up by local id and type alone, then replaces the guid only when it differs, so passing
	 * the current guid writes nothing.
	 */
	public void updateGuid(long id, String guid,String type) throws MapperException {
		CTPGuidMapper pojo = guidMapperDao.getByLocalId(id, type);
		if (pojo == null) return;
		if(!pojo.getGuid().equals(guid)){
			try {
				pojo.setGuid(guid);
				pojo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				guidMapperDao.updatePojo(pojo);
				log.info("update guid");
			} catch (Exception e) {
				throw new MapperException(e);
			}
		}
	}
	
	/**
	 * Deletes the one row the DAO returns for this guid and type, if its stored guid matches.
	 */
	public void removeByGuid(String guid, String type) throws MapperException {
		log.info("do remove map");

		CTPGuidMapper pojo = guidMapperDao.getByGuid(guid, type);
		if (pojo == null)
			return;
		if (pojo.getGuid().equals(guid)) {
			try {
				guidMapperDao.deletePojo(pojo);
			} catch (Exception e) {
				throw new MapperException(e);
			}
		}
	}

	/**
	 * Passes the list straight to the DAO, without the checks or update time that map applies.
	 */
	public void saveAll(List<CTPGuidMapper> list) throws MapperException {
		guidMapperDao.saveAllGuidMapper(list);
	}

	/**
	 * Ignores type: first deletes every row with this local id, then every row with this guid.
	 * Rows for the pair under any type go, together with any other rows that share either value.
	 * Exceptions from deletePojo are not wrapped in MapperException here.
	 */
	public void removeByLocalIdAndGuid(long localId, String guid)
			throws MapperException {

		List<CTPGuidMapper> pojos = guidMapperDao.getByLocalIdWithoutType(localId);
		if (pojos != null){
			for (CTPGuidMapper guidMapperPojo : pojos) {
				guidMapperDao.deletePojo(guidMapperPojo);
			}
		}

		pojos = guidMapperDao.getByGuidWithoutType(guid);
		if (pojos != null){
			for (CTPGuidMapper guidMapperPojo : pojos) {
				guidMapperDao.deletePojo(guidMapperPojo);
			}
		}
	}

}
