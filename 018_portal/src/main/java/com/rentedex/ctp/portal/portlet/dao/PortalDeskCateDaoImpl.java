/*
 * Reads and writes portal desk categories, the layouts linked to them and the portlets placed in
 * those layouts, with every query and write going through DBAgent and named HQL parameters.
 * Categories reach layouts only through PortalDeskCateLayout link rows, and portlets point at
 * layouts by layoutId, so deletePortalDeskCate walks from category to layouts and removes rows
 * from the bottom up. Only savePortalDeskCate tells an insert from an update; the other save
 * methods fill a missing id and call DBAgent.save.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.PortalDeskCate;
import com.rentedex.ctp.portal.po.PortalDeskCateLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalDeskCateDaoImpl implements PortalDeskCateDao {

    /**
     * 查询当前转台全部的主题列表
     * @param entityId
     * @param deskId
     * @return
     */
    @Override
    public List <PortalDeskCate> getAllDeskCate(Long entityId, Long deskId){
        // Rows match only when both entityId and deskId equal the arguments, and they come back
        // sorted by categoryOrder.
        String hql = new StringBuilder(" from ")
                .append(PortalDeskCate.class.getName())
                .append(" where entityId = :entityId and deskId = :deskId order by categoryOrder").toString();

        Map param = new HashMap();
        param.put("entityId", entityId);
        param.put("deskId", deskId);
        return DBAgent.find(hql, param);
    }

    /**
     * 查询主题下的版式
     * @param cateId
     * @return
     */
    @Override
    public List<PortalDeskLayout> getCateLayouts(Long cateId){
        // Joins link rows to layouts on layoutId; distinct keeps a layout once even if several
        // link rows tie it to the same category, and results come back in layoutOrder.
        String hql = "select distinct layout from "
                + "PortalDeskCateLayout as cateLayout,"
                + "PortalDeskLayout as layout where cateLayout.cateId = :cateId "
                + "and cateLayout.layoutId = layout.id "
                + "order by layout.layoutOrder";
        Map param = new HashMap();
        param.put("cateId", cateId);
        List<PortalDeskLayout> layouts = DBAgent.find(hql, param);
        return layouts;
    }

    @Override
    public List<PortalDeskLayoutPortlet> getLayoutPortlets(Long layoutId) {
        String hql = new StringBuilder(" from ")
                .append(PortalDeskLayoutPortlet.class.getName())
                .append(" where layoutId = :layoutId order by portletOrder").toString();
        Map param = new HashMap();
        param.put("layoutId", layoutId);
        return DBAgent.find(hql, param);

    }

    @Override
    public PortalDeskCate savePortalDeskCate(PortalDeskCate p){
        // A null id marks a new row: it gets a fresh id from UUIDLong and a creation time, and no
        // update time is set.
        if(p.getId() == null) {
            p.setId(UUIDLong.absLongUUID());
            p.setCreateTime(new Date());
            DBAgent.save(p);
        }else{
            // The stored row is read first so its creation time can be copied onto p; without this
            // the full update would write whatever createTime p carries.
            PortalDeskCate oldC = (PortalDeskCate) DBAgent.get(PortalDeskCate.class,p.getId());
            //update action
            p.setUpdateTime(new Date());
            p.setCreateTime(oldC.getCreateTime());
            DBAgent.update(p);
        }
        return p;
    }

    @Override
    public PortalDeskCateLayout savePortalDeskCateLayout(PortalDeskCateLayout p) {
        // No update branch here: save is called whether or not the id was already set.
        if(p.getId() == null)p.setIdIfNew();
        DBAgent.save(p);
        return p;
    }

    @Override
    public PortalDeskLayout savePortalDeskLayout(PortalDeskLayout p) {
        if(p.getId()==null)p.setIdIfNew();
        DBAgent.save(p);
        return p;
    }



    @Override
    public PortalDeskLayoutPortlet savePortalDeskLayoutPortlet(PortalDeskLayoutPortlet p) {
        if(p.getId()==null)p.setIdIfNew();
        DBAgent.save(p);
        return p;
    }

    @Override
    public void deletePortalDeskCate(Long cateId){
        PortalDeskCate p = (PortalDeskCate) DBAgent.get(PortalDeskCate.class,cateId);
        if(p!=null){
            // Layout ids are gathered once and bound as one list to all three IN clauses.
            List<PortalDeskLayout> levelOnes = getCateLayouts(cateId);
            if(levelOnes!=null&&levelOnes.size()>0){
                List<Long> layouts = new ArrayList<Long>();
                for(PortalDeskLayout l : levelOnes){
                    layouts.add(l.getId());
                }
                String hql = new StringBuilder("delete from ").append(PortalDeskLayoutPortlet.class.getName())
                        .append(" where layoutId in (:layoutIds)").toString();
                String hql2 = new StringBuilder("delete from ").append(PortalDeskLayout.class.getName())
                        .append(" where id in (:layoutIds)").toString();
                String hql3 = new StringBuilder("delete from ").append(PortalDeskCateLayout.class.getName())
                        .append(" where layoutId in (:layoutIds)").toString();

                //先删portlet，再删Layout
                Map params = new HashMap();
                params.put("layoutIds",layouts);
                DBAgent.bulkUpdate(hql,params );
                DBAgent.bulkUpdate(hql2,params );
                // Link rows are matched by layoutId alone, so links from any other category to
                // these same layouts are removed as well.
                DBAgent.bulkUpdate(hql3, params);
            }
        }
        // A missing category is a no-op; a category with no layouts loses only its own row.
        if(p!=null)DBAgent.delete(p);
    }

    @Override
    public void deletePortlet(Long id) {
        // Deletes by the row's own id column, not by its portletId column.
        String hql = new StringBuilder("delete from ").append(PortalDeskLayoutPortlet.class.getName())
                .append(" where id = :id").toString();

        Map param = new HashMap();
        param.put("id", id);
        DBAgent.bulkUpdate(hql, param);
    }

    @Override
    public void deletePortletByMultiParam(Map param) {
        Map p = new HashMap();
        p.put("portletId",param.get("portletId"));
        // cateId must arrive as a String holding a number, e.g. "42" becomes 42L; another type
        // throws ClassCastException and non-numeric text throws NumberFormatException before
        // anything is deleted, while portletId is passed through unconverted.
        p.put("cateId", Long.valueOf((String)param.get("cateId")));
        // Removes this portlet from every layout linked to the category, however many layouts that
        // is.
        String hql = new  StringBuilder("delete from ").append(PortalDeskLayoutPortlet.class.getName())
                .append(" where portletId = :portletId and layoutId in ( select layoutId ")
                .append("from ").append(PortalDeskCateLayout.class.getName()).append(" where cateId = :cateId )").toString();
        DBAgent.bulkUpdate(hql,p);
    }


}
