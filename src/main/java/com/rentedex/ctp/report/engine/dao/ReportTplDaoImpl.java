/*
 * Stores and queries ReportTpl records through DBAgent's static calls. The HQL uses the entity's
 * fully qualified class name. Listing takes optional type and platform filters from a map.
 * Deleting a template by id does not touch designs that use it; updateDesignTemplate must be
 * called to clear those references.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportTpl;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表模板
 *
 */
public class ReportTplDaoImpl implements ReportTplDao{
    
    @Override
    public void save(ReportTpl reportTpl) {
        DBAgent.save(reportTpl);
    }
    
    @Override
    public void update(ReportTpl reportTpl) {
        DBAgent.update(reportTpl);
    }
    
    @Override
    public void delate(Long id) {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("id", id);
      // A bulk HQL delete by id; it removes at most the one row with that id.
      DBAgent.bulkUpdate("delete from "+ReportTpl.class.getName()+" where id=:id ", params);
    }
    
    @Override
    public ReportTpl get(Long id) {
        return DBAgent.get(ReportTpl.class, id);
    }
    
    @Override
    public List<ReportTpl> find(Map<String, Object> params) {             
        // The list goes through the paged find with FlipInfo(0,-1); needTotal is turned off so no
        // total count is asked for.
        FlipInfo flipInfo = new FlipInfo(0,-1);
        flipInfo.setNeedTotal(false);
        StringBuilder hql = new StringBuilder();
        Map<String, Object> p = new HashMap<String,Object>();
        hql.append(" from ").append(ReportTpl.class.getName())
           .append(" where 1=1 ");
        // Filters are turned on by key presence, so a key mapped to null still adds its clause.
        if(params.containsKey("type")){
            hql.append(" and type = :type ");
            p.put("type", params.get("type"));
        }
        if(params.containsKey("platform")){
            hql.append(" and platform = :platform ");
            p.put("platform", params.get("platform"));
        }
        // The most recently updated templates come first, and createDate breaks ties.
        hql.append(" order by  updateDate desc,createDate desc  ");
        return DBAgent.find(hql.toString(), p, flipInfo);  
    }

    @Override
    public void updateDesignTemplate(Long tplId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("templateId", tplId);
        // A design can refer to a template through tplId or mtplId, so two updates run with the
        // same parameter; a design that uses it in both places has both cleared.
        DBAgent.bulkUpdate("update "+ReportDesign.class.getName()+" set tplId = null where tplId=:templateId ", params);
        DBAgent.bulkUpdate("update "+ReportDesign.class.getName()+" set mtplId = null where mtplId=:templateId ", params);
    }

}
