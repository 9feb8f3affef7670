/*
 * Implements the hotspot data-access contract by building HQL strings and named-parameter maps and
 * passing them to DBAgent, or by handing entities straight to DBAgent to update, save or delete.
 * The account id is stored as text in ext4 and the skin set id as text in ext10, so Long arguments
 * are bound through toString. Both login-template updates also change rows with entityId 0 when
 * the entity is the group. There are no fields, and every query method builds its own map.
 */
package com.rentedex.ctp.portal.hotspot.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalHotSpotDaoImpl implements PortalHotSpotDao {

	@Override
	public List<PortalHotspot> getHotSpotByTemplateId(long templateId, long entityId, String accountId) {
		// ext1 is ordered through an integer cast, so numeric text sorts by value, for example "2"
		// before "10". The account id is matched as a string against ext4.
		String hql = "from PortalHotspot where templateid = :templateId and entityId = :entityId and ext4 = :accountId order by cast(ext1 as int)";
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("templateId", templateId);
		namedParameters.put("entityId", entityId);
		namedParameters.put("accountId", accountId);
		return DBAgent.find(hql, namedParameters);
	}

	@Override
	public void updateHotSpot(PortalHotspot hotspot) {
		DBAgent.update(hotspot);
	}

	@Override
	public List<PortalHotspot> getHotSpotByTemplateId(long templateId) {
		StringBuffer sb = new StringBuffer();
		sb.append("from PortalHotspot where templateid = :templateId");
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("templateId", templateId);
		return DBAgent.find(sb.toString(), namedParameters);
	}

	@Override
	public List<String> getAllImageHotSpot() {
		// Runs without parameters and returns only the distinct hotspotvalue strings of rows whose
		// type is 1, not whole entities.
		String sql = "SELECT DISTINCT hotspotvalue FROM PortalHotspot where type = 1";
		return DBAgent.find(sql);
	}
	
	@Override
	public void updateLoginTemplateIcp(PortalHotspot po){
		String hql = "update " + PortalHotspot.class.getName() + " set hotspotvalue=:hotspotvalue,description=:description,display=:display ";
		// A null entity id is compared as 0. If it equals OrgConstants.GROUPID, rows with entityId
		// 0 are updated along with the group's own rows; otherwise only that entity's rows change.
		if(OrgConstants.GROUPID.longValue() == (po.getEntityId()==null?0:po.getEntityId())){
			hql += "where hotspotkey='icp' and (entityId=:entityId or entityId=0)";
		}else{
			hql += "where hotspotkey='icp' and entityId=:entityId";
		}
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("hotspotvalue", po.getHotspotvalue());
		namedParameters.put("description", po.getDescription());
		namedParameters.put("display", po.getDisplay());
		// The raw, possibly null entity id is bound here, not the 0 substituted in the comparison
		// above.
		namedParameters.put("entityId", po.getEntityId());
		DBAgent.bulkUpdate(hql,namedParameters);
	}
	
	@Override
	public void updateLoginTemplateByKey(PortalHotspot po){
		// Same group-id rule as updateLoginTemplateIcp, but the key comes from the hotspot and
		// only hotspotvalue is changed.
		String hql = "update " + PortalHotspot.class.getName() + " set hotspotvalue=:hotspotvalue ";
		if(OrgConstants.GROUPID.longValue() == (po.getEntityId()==null?0:po.getEntityId())){
			hql += "where hotspotkey=:key and (entityId=:entityId or entityId=0)";
		}else{
			hql += "where hotspotkey=:key and entityId=:entityId";
		}
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("hotspotvalue", po.getHotspotvalue());
		namedParameters.put("key", po.getHotspotkey());
		namedParameters.put("entityId", po.getEntityId());
		DBAgent.bulkUpdate(hql,namedParameters);
	}

	@Override
	public List<PortalHotspot> getHotSpotByKey(String key, long accountId) {
		// The accountId argument is matched against entityId, and the subquery keeps only hotspots
		// whose templateid is the id of some PortalLoginTemplate.
		String hql = "from PortalHotspot where entityId=:entityId and hotspotkey=:hotspotkey and templateid in (select id from PortalLoginTemplate)";
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("hotspotkey", key);
		namedParameters.put("entityId", accountId);
		return DBAgent.find(hql, namedParameters);
	}

	@Override
	public PortalHotspot getHotspot(Long tid, Long entityId, String accountId, String key) throws BusinessException {
		String hql = "from PortalHotspot where entityId=:entityId and hotspotkey=:hotspotkey and templateid = :tid and ext4=:ext4";
		Map<String, Object> namedParameters = new HashMap<String, Object>();
		namedParameters.put("tid", tid);
		namedParameters.put("entityId", entityId);
		namedParameters.put("hotspotkey", key);
		namedParameters.put("ext4", accountId);
		
        List<PortalHotspot> list = DBAgent.find(hql, namedParameters);
        // With no order by, the row returned when several match is not fixed. No match gives null
        // rather than an exception.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
	}

	@Override
	public void saveHotspot(PortalHotspot hotspot) throws BusinessException {
		DBAgent.save(hotspot);
	}

	@Override
	public List<PortalHotspot> getHotspot(Long tid, Long subTid,
			Long skinSetId, String key,
			Long entityId, Long accountId) throws BusinessException {
		// Example: tid 5, subTid null, entityId 3 and the rest null or blank build "templateid =
		// :tid and subTemplateid is null and entityId = :entityId" with map keys tid and entityId.
		String hql = "from PortalHotspot where templateid = :tid ";
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tid", tid);

		// Unlike the other filters, a null subTid is not skipped. It adds "is null", so only rows
		// without a sub-template match.
		if (subTid != null) {
			hql += " and subTemplateid = :subTid";
			map.put("subTid", subTid);
		} else {
			hql += " and subTemplateid is null";
		}

		if (skinSetId != null) {
			hql += " and ext10 = :skinSetId";
			map.put("skinSetId", skinSetId.toString());
		}

		if (entityId != null) {
			hql += " and entityId = :entityId";
			map.put("entityId", entityId);
		}
		
		if (accountId != null) {
			hql += " and ext4 = :ext4";
			map.put("ext4", accountId.toString());
		}
		
		// A key that Strings.isNotBlank rejects adds no key filter.
		if (Strings.isNotBlank(key)) {
			hql += " and hotspotkey = :key";
			map.put("key", key);
		}
		
		return DBAgent.find(hql, map);
	}

	@Override
	public List<PortalHotspot> getHotspot(List<Long> tids,Long skinSetId, Long entityId, Long accountId) throws BusinessException {
	      // entityId is bound even when null, and a null accountId becomes an empty string, so
	      // both filters always apply, unlike the optional ones in the six-argument overload.
	      String hql = "from PortalHotspot where templateid in (:tids) and entityId=:entityId and ext4=:ext4";
	        Map<String, Object>  map = new HashMap<String, Object>();
	        map.put("tids", tids);
	        map.put("entityId", entityId);
	        map.put("ext4", accountId == null ? "" : accountId.toString());
			
	        if (skinSetId != null) {
	        	 hql += " and ext10=:ext10";
	        	 map.put("ext10", skinSetId.toString());
			}
	        return DBAgent.find(hql, map);
	}

	@Override
	public void saveAll(List<PortalHotspot> hotspots) throws BusinessException {
		DBAgent.saveAll(hotspots);
	}

	@Override
	public void deleteAll(List<PortalHotspot> hotspots) throws BusinessException {
		DBAgent.deleteAll(hotspots);
	}

    @Override
    public List<PortalHotspot> getHotSpotByKey(String hotspotkey) throws BusinessException {
        // Matches the key across every template, entity and account.
        String hql = "from PortalHotspot where hotspotkey=:hotspotkey";
        Map<String, Object> namedParameters = new HashMap<String, Object>();
        namedParameters.put("hotspotkey", hotspotkey);
        return DBAgent.find(hql, namedParameters);
    }
}
