/*
 * Persists and queries PortalNav navigation records through the static DBAgent helper, keeping no
 * state of its own. Writes pass whole entities straight to DBAgent. The finders and both deleteBy
 * variants build HQL text together with a named-parameter map, adding each clause with its binding
 * so every :name in the query has a value. Two finders hand id lists to
 * PortalCommonUtil.getHqlByRecursion, which is given the same map the query later runs with.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalNav;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title:门户导航数据库操作类
 * </p>
 */
public class PortalNavDaoImpl implements PortalNavDao {

    public void save(PortalNav nav) throws BusinessException {
        DBAgent.save(nav);
    }

    public void saveAll(List<PortalNav> navs) throws BusinessException {
        DBAgent.saveAll(navs);
    }

    public void delete(PortalNav nav) throws BusinessException {
        DBAgent.delete(nav);
    }
    
    public void deleteAll(List<PortalNav> navs) throws BusinessException {
        DBAgent.deleteAll(navs);
    }

    public void deleteBy(Long portalId, Long entityId, Long accountId,
            String navType) throws BusinessException {
        // Any null id ends the call before a query is built, so a delete is always narrowed to one
        // portal, entity and account. The entity and account checks below therefore always add
        // their clauses, and only navType is optional.
        if(portalId == null || entityId == null || accountId == null) {
            return;
        }
        StringBuffer hql = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        hql.append("delete from PortalNav where portalId=:portalId");
        map.put("portalId", portalId);
        if (entityId != null) {
            hql.append(" and entityId=:entityId ");
            map.put("entityId", entityId);
        }
        if (accountId != null) {
            hql.append(" and accountId=:accountId ");
            map.put("accountId", accountId);
        }
        // A blank or null navType drops the type filter, so deleteBy(1L, 2L, 3L, "") removes every
        // navigation type for that portal, entity and account.
        if (Strings.isNotBlank(navType)) {
            hql.append(" and navType=:navType ");
            map.put("navType", navType);
        }
            DBAgent.bulkUpdate(hql.toString(), map);
    }
    
    public void update(PortalNav nav) throws BusinessException {
        DBAgent.update(nav);
    }
    
    public void updateAll(List<PortalNav> navs) throws BusinessException {
        DBAgent.updateAll(navs);
    }

    @Override
    public List<PortalNav> findByPortalIds(List<Long> ids, String type) throws BusinessException {
        StringBuffer sb = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        sb.append("from PortalNav where navType=:type ");
        map.put("type", type);
        // A blank fragment skips the query and returns an empty mutable list, rather than
        // searching every portal of the type.
        String inSql = PortalCommonUtil.getHqlByRecursion(ids,   "portalIds",  "portalId",  new StringBuilder(), map,  0);
        if(Strings.isNotBlank(inSql)){
            sb.append(" and (" + inSql + ")");
            return  DBAgent.find(sb.toString(), map);
        }else{
            return new ArrayList<PortalNav>();
        }

    }
    public List<PortalNav> findBy(Long portalId, Long entityId, Long accountId,String type) throws BusinessException {
        StringBuffer sb = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        // navType is always filtered, while portalId, entityId and accountId each narrow the
        // search only when non-null; findBy(null, null, null, t) returns every record of type t.
        sb.append("from PortalNav where navType=:navType");
        map.put("navType", type);
        if (portalId != null) {
            sb.append(" and portalId=:portalId");
            map.put("portalId", portalId);
        }
        if (entityId != null) {
            map.put("entityId", entityId);
            sb.append(" and entityId=:entityId ");
        }
        if (accountId != null ) {
            map.put("accountId", accountId);
            sb.append(" and accountId=:accountId ");
        }
        return (List<PortalNav>) DBAgent.find(sb.toString(), map);
    }

    // 根据ID得到导航对象
    public PortalNav findById(Long navId) throws BusinessException {
        return DBAgent.get(PortalNav.class, navId);
    }
    
    //获取所有导航数据对象
    public List<PortalNav> findAll() throws BusinessException{
        return DBAgent.find("from PortalNav");
    }

    public List<PortalNav> findBy(List<Long> memberIds,String type)
            throws BusinessException {
        // Unlike findByPortalIds, a null or empty list yields null rather than an empty list, so
        // callers must check for null.
        if(memberIds == null||memberIds.size()<1){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        sb.append("from PortalNav where navType=:navType");
        map.put("navType", type);
    // Member ids are matched against the entityId column.
    String inSql = PortalCommonUtil.getHqlByRecursion(  memberIds,  "memberIds",  "entityId",  new StringBuilder(), map,  0);
    sb.append(" and (" + inSql+")");
        return DBAgent.find(sb.toString(), map);
    }

    public List<PortalNav> getPortalNavs(Long accountId, Long portalId)
            throws BusinessException {
        StringBuffer sb = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        // The same accountId is bound to both entityId and accountId. For accountId 5, this
        // returns the portal's 'nav' records for account 5, except those whose entity is 5 itself.
        sb.append("from PortalNav where portalId=:portalId and entityId !=:entityId and accountId=:accountId and navType='nav'");
        map.put("portalId", portalId);
        map.put("entityId", accountId);
        map.put("accountId", accountId);
        return DBAgent.find(sb.toString(),map);
    }

    public PortalNav getDefaultNav(Long  entityId, Long accountId,String portalId ,String navType)throws BusinessException{
        StringBuffer sb = new StringBuffer();
        Map<String, Object> map = new HashMap<String, Object>();
        sb.append("from PortalNav where portalId=:portalId and entityId =:entityId and accountId=:accountId and navType=:navType");
        // portalId arrives as a String and is parsed here, so a non-numeric value throws
        // NumberFormatException before any query runs.
        map.put("portalId", Long.parseLong(portalId));
        map.put("entityId", entityId);
        map.put("accountId", accountId);
        map.put("navType", navType);
        List list = DBAgent.find(sb.toString(),map);
        // When several rows share the four keys, only the first one returned is used; no match
        // yields null.
        if(null!=list&&!list.isEmpty()){
            return (PortalNav)list.get(0);
        }
        return null;
    }
   
   public void deleteBy(Long id,Long portalId, Long entityId, Long accountId,
           String navType) throws BusinessException {
       Map<String, Object> map = new HashMap<String, Object>();
       map.put("id",id);
       map.put("portalId",portalId);
       map.put("entityId",entityId);
       map.put("accountId",accountId);
       map.put("navType",navType);
           // Removes every record sharing the four keys except the one with the given id, so
           // passing id 10 keeps nav 10 and deletes its siblings.
           String sql = "delete from PortalNav where portalId=:portalId and entityId=:entityId and accountId=:accountId and navType=:navType and id!=:id";
           DBAgent.bulkUpdate(sql, map);
   }
}
