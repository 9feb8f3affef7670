/*
 * Stores and looks up pairings between a long local id and a string guid, each scoped by a type
 * string, through an injected GuidMapperDao that must be set before any other call. Lookups return
 * null, -1 or empty collections when nothing matches. Writes first query for a matching row, then
 * save, update or delete it, wrapping DAO failures in MapperException. The getXxxSQL helpers build
 * raw insert, update and delete text for the same table without touching the DAO.
 */
package com.rentedex.ctp.common.idmapper;

import com.rentedex.ctp.common.idmapper.dao.GuidMapperDao;
import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

/**
 * 使用DB
 */
public class DBGuidMapper implements GuidMapper {
	private static final Log log = LogFactory.getLog(DBGuidMapper.class);
    private GuidMapperDao guidMapperDao;
    
    public void setGuidMapperDao(GuidMapperDao val) {
        guidMapperDao = val;
    }
    
    public GuidMapperDao getGuidMapperDao(){
        return this.guidMapperDao;
    }
	
	@Override
    public String getGuid(long id,String type) {
		// When several rows share this id and type, getByLocalId applies no ordering, so whichever
		// row the query yields first supplies the guid.
		CTPGuidMapper mapper = guidMapperDao.getByLocalId(id, type);
		if(mapper == null) {
			return null;
		}
		return mapper.getGuid();
	}

	@Override
    public long getLocalId(String guid,String type) {
		CTPGuidMapper mapper = guidMapperDao.getByGuid(guid, type);
		if(mapper == null) {
			// -1 signals that no row has this guid and type. Because getByGuid sorts by updateTime
			// descending, the most recently updated row supplies the local id when several match.
			return -1;
		}
		return mapper.getLocalId();
	}

	@Override
    public void map(long id, String guid,String type) throws MapperException {
		
		log.debug("do map");
		
		// hasText rejects null, empty and whitespace-only strings, so a guid of "  " fails here
		// before any query runs.
		if(!StringUtils.hasText(guid)) {
			throw new MapperException("try map a null guid ");
		}
		if(!StringUtils.hasText(type)) {
			throw new MapperException("no type error");
		}
		
		CTPGuidMapper mapper = guidMapperDao.getByLocalGuid(id, guid, type);
		
		// A row with the identical triple makes map idempotent: calling map(7, "g1", "user") twice
		// stores one row.
		if(mapper != null) {
			return;
		}
		
		mapper = new CTPGuidMapper();
		mapper.setNewId();
		// updateTime is what getByGuid and getByGuids sort on, so it must be set on every new row.
		mapper.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		mapper.setGuid(guid);
		mapper.setLocalId(id);
		mapper.setType(type);
		
		try {
			// Any DAO failure is wrapped, so callers only have to handle MapperException.
			guidMapperDao.savePojo(mapper);
		}catch(Exception e) {
			throw new MapperException(e);
		}
	}

	@Override
    public void remove(long id, String guid ,String type) throws MapperException {
		log.debug("do remove map");
		// Nothing is deleted unless one row matches all of id, guid and type; a missing row is
		// silently ignored.
		CTPGuidMapper mapper = guidMapperDao.getByLocalGuid(id, guid, type);
		if(mapper == null) {
			return;
		}
		if(mapper.getGuid().equals(guid)) {
			try {
				guidMapperDao.deletePojo(mapper);
			}catch(Exception e) {
				throw new MapperException(e);
			}
		}
	}

	@Override
    public Map<Long, String> getAll(String type){
		// Each row contributes localId to guid. If two rows share a localId, the later one in
		// findByType's order overwrites the earlier, so the map can hold fewer entries than there
		// are rows.
		Map<Long,String> result = new HashMap<Long,String>();
		List<CTPGuidMapper> all = this.guidMapperDao.findByType(type);
		if(all == null) {
			return result;
		}
		
		for(CTPGuidMapper pojo : all) {
			result.put(pojo.getLocalId(), pojo.getGuid());
		}
		
		return result;
	}
	
	@Override
    public Map<String, Long> getAllGuid(String type) {
		Map<String,Long> result = new HashMap<String,Long>();
		List<CTPGuidMapper> all = this.guidMapperDao.findByType(type);
		if(all == null) {
			return result;
		}
		
		for(CTPGuidMapper pojo : all) {
			result.put(pojo.getGuid(), pojo.getLocalId());
		}
		return result;
	}
	
	@Override
    public List<Map<Long, String>> getAllList(String type){
		// One single-entry map per row keeps duplicates: rows (7, "a") and (7, "b") give two maps
		// here but one entry in getAll.
		List<Map<Long,String>> list = new ArrayList<Map<Long,String>>();
		List<CTPGuidMapper> all = this.guidMapperDao.findByType(type);
		if(all == null) {
			return list;
		}
		for(CTPGuidMapper pojo : all) {
			Map<Long,String> result = new HashMap<Long,String>();
			result.put(pojo.getLocalId(), pojo.getGuid());
			list.add(result);
		}
		return list;
	}
	
	@Override
    public List<Map<String, Long>> getAllGuidList(String type){
		List<Map<String,Long>> list = new ArrayList<Map<String,Long>>();
		List<CTPGuidMapper> all = this.guidMapperDao.findByType(type);
		if(all == null) {
			return list;
		}
		for(CTPGuidMapper pojo : all) {
			Map<String,Long> result = new HashMap<String,Long>();
			result.put(pojo.getGuid(), pojo.getLocalId());
			list.add(result);
		}
		return list;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling quotes lets the value sit inside a '...' SQL literal: "O'Neil" becomes
		// "O''Neil"; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 方法的实现，拼出SQL，注意，其中使用了id,如果id已经存在，那么语句失败
	 * @param pojo
	 * @return
	 * @throws MapperException
	 */
	public String getInsertSQL(CTPGuidMapper pojo) throws MapperException {
		if(pojo == null) {
			throw new MapperException("no pojo to insert");
		}
		// Example: id 5, localId 7, guid "a'b" and type "user" give values(5,7,'a''b','user'). A
		// null guid or type is appended by StringBuilder as the text null inside the quotes.
		StringBuilder sb = new StringBuilder();
		sb.append("insert v3x_common_guidmapper");
		sb.append("( id,localId,guid,type ) ");
		sb.append("values(");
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
	 * 根据各字段拼出insert语句
	 * @param id
	 * @param localId
	 * @param guid
	 * @param type
	 * @return
	 * @throws MapperException
	 */
	public String getInsertSQL(long id , long localId , String guid,String type) throws MapperException {
		CTPGuidMapper pojo = new CTPGuidMapper();
		pojo.setId(id);
		pojo.setLocalId(localId);
		pojo.setGuid(guid);
		pojo.setType(type);
		return getInsertSQL(pojo);
	}
	
	/**
	 * 提供update语句的拼写，按id更新
	 * @param pojo
	 * @return
	 * @throws MapperException
	 */
	public String getUpdateSQL(CTPGuidMapper pojo) throws MapperException {
		if(pojo == null) {
			throw new MapperException("no pojo to insert");
		}
		// Every column except id is rewritten, and the row is chosen by id alone, e.g. id 5 ends
		// the statement with where id=5.
		StringBuilder sb = new StringBuilder();
		sb.append("update v3x_common_guidmapper");
		sb.append(" set localId=");
		sb.append(pojo.getLocalId());
		sb.append(", guid='");
		sb.append(escapeSql(pojo.getGuid()));
		sb.append("',type='");
		sb.append(escapeSql(pojo.getType()));
		sb.append("'  where id=");
		sb.append(pojo.getId());
		return sb.toString();
	}
	
	/**
	 * 根据各字段拼出update语句
	 * @param id
	 * @param localId
	 * @param guid
	 * @param type
	 * @return
	 * @throws MapperException
	 */
	public String getUpdateSQL(long id , long localId , String guid,String type) throws MapperException {
		CTPGuidMapper pojo = new CTPGuidMapper();
		pojo.setId(id);
		pojo.setLocalId(localId);
		pojo.setGuid(guid);
		pojo.setType(type);
		return getUpdateSQL(pojo);
	}
	
	public String getDeleteSQL(long id) throws MapperException {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from v3x_common_guidmapper ");
		sb.append("  where id=");
		sb.append(id);
		return sb.toString();
	}

	@Override
    public void update(long id, String guid,String type) throws MapperException {
		log.info("update map");
		
		// Only updateTime changes here, because the row already matches the given id, guid and
		// type.
		CTPGuidMapper pojo = guidMapperDao.getByLocalGuid(id, guid, type);
		if(pojo == null) {
			return;
		}
		
		
		if(pojo.getGuid().equals(guid)) {
			try {
				pojo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				guidMapperDao.updatePojo(pojo);
			}catch(Exception e) {
				throw new MapperException(e);
			}
		}
	}

	@Override
    public void updateGuid(long id, String guid,String type) throws MapperException {
		// The lookup uses only local id and type, so the stored guid may differ from the argument;
		// that difference is what triggers the write.
		CTPGuidMapper pojo = guidMapperDao.getByLocalId(id, type);
		if(pojo == null) {
			return;
		}
		
		if(!pojo.getGuid().equals(guid)) {
			try {
				pojo.setGuid(guid);//如果guid变化，则给定updatetime
				pojo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				guidMapperDao.updatePojo(pojo);
				log.info("update guid");
			}catch(Exception e) {
				throw new MapperException(e);
			}
		}
	}

	@Override
    public void removeByGuid(String guid, String type) throws MapperException {
		log.info("do remove map");
		// getByGuid yields only the newest row for this guid and type, so one call deletes at most
		// one row even when several exist.
		CTPGuidMapper mapper = guidMapperDao.getByGuid(guid, type);
		if(mapper == null) {
			return;
		}
		if(mapper.getGuid().equals(guid)) {
			try {
				guidMapperDao.deletePojo(mapper);
			}catch(Exception e) {
				throw new MapperException(e);
			}
		}
	}

	@Override
    public List<String> getGuids(long id, String type) {
		List<CTPGuidMapper> l = guidMapperDao.getByLocalIds(id, type);
		List<String> rl = new ArrayList<String>();
		// Returns an empty list rather than null; null elements in the DAO result are skipped.
		if(l == null || l.isEmpty()) {
			return rl;
		}
		for(int i = 0; i < l.size() ; i++) {
			CTPGuidMapper mapper = l.get(i);
			if(mapper != null) {
				rl.add(mapper.getGuid());
			}
		}
		
		return rl;
	}

	@Override
    public List<Long> getLocalIds(String guid, String type) {
		// getByGuids sorts ascending by updateTime, so the oldest mapping's local id comes first.
		List<CTPGuidMapper> l = guidMapperDao.getByGuids(guid, type);
		List<Long> rl = new ArrayList<Long>();
		if(l == null || l.isEmpty()) {
			return rl;
		}
		for(int i = 0; i < l.size() ; i++) {
			CTPGuidMapper mapper = l.get(i);
			if(mapper != null) {
				rl.add(mapper.getLocalId());
			}
		}
		
		return rl;
	}

	@Override
	public void saveAll(List<CTPGuidMapper> list) throws MapperException {
		this.guidMapperDao.saveAllGuidMapper(list);
	}

	@Override
	public void removeByLocalIdAndGuid(long localId, String guid) throws MapperException {
		// Type is ignored in both passes: every row with this local id is deleted, then every row
		// with this guid, so rows matching only one of the two also go. The DAO returns null
		// rather than an empty list when nothing matches.
		List<CTPGuidMapper> mappers = guidMapperDao.getByLocalIdWithoutType(localId);
		if(mappers != null) {
			for(CTPGuidMapper guidMapperPojo : mappers) {
				guidMapperDao.deletePojo(guidMapperPojo);
			}
		}
		
		mappers = guidMapperDao.getByGuidWithoutType(guid);
		if(mappers != null) {
			for(CTPGuidMapper guidMapperPojo : mappers) {
				guidMapperDao.deletePojo(guidMapperPojo);
			}
		}
	}
}
