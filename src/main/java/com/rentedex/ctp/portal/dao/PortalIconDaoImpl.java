/*
 * Implements PortalIconDao by building HQL strings with named parameters and passing them to
 * DBAgent for lookups, paging, bulk updates and deletes. Reads generally keep only in-use rows
 * (isInuse = 0) and order by sort. Where one icon is wanted, the first match is returned. Several
 * lookups accept either the given style or no style, so style-less icons appear alongside every
 * style. The class holds no state of its own, and only save stamps the current user before
 * writing.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalIcon;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PortalIconDaoImpl implements PortalIconDao {

    /**
     * @see PortalIconDao#save
     */
    @Override
    public void save(PortalIcon portalIcon) {
        // The current user is recorded as updater whether saveOrUpdate inserts or updates. saveAll
        // and updateAll pass their lists through without this stamp.
        portalIcon.setUpdateUser(AppContext.currentUserId());//登录人id
        DBAgent.saveOrUpdate(portalIcon);
    }


    /**
     * @see  PortalIconDao#getPortalIconListByStyleId
     */
    public List<PortalIcon> getPortalIconListByStyleId(FlipInfo fi,String classify,Long id) throws BusinessException {
        // classify is spliced into the HQL as a property prefix, so it must first pass the
        // identifier check. For example, "style" produces the clause styleId = :styleId, while
        // "style id", an empty string or null throws BusinessException.
        if (!isPropertyName(classify)) {
            throw new BusinessException("参数不合法");
        }
        String hql = "from PortalIcon where "+classify+"Id = :"+classify+"Id and isInuse = 0 ";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put(classify+"Id", id);
        hql += " order by sort";
        return DBAgent.find(hql, map);
    }

    /**
     * Accepts a name whose first character can start a Java identifier and whose remaining
     * characters can continue one. For example, "label1" passes, and "1label" fails on its first
     * character. Null and empty names return false.
     */
    private static boolean isPropertyName(String name) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * @see  PortalIconDao#getPortalIconById
     */
    public PortalIcon getPortalIconById(Long id) {
        // Uses a query rather than a load by key, so an icon whose isInuse is not 0 comes back as
        // null. If several rows match, the one with the lowest sort is returned.
        String hql = "from PortalIcon where id = :id and isInuse = 0 ";
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id", id);
        hql += " order by sort";
        List<PortalIcon> result = DBAgent.find(hql, map);
        if(result != null && result.size() != 0){
            return result.get(0);
        }
        return null;
    }


    @Override
    public int getIconCount() throws BusinessException {
        // Counts every PortalIcon row, including those whose isInuse is not 0.
        return DBAgent.count("select count(i) from PortalIcon i");
    }


    /**
     * Pages in-use icons that have the given style or no style, highest sort first. The last
     * argument acts only as a name substring filter.
     */
    @Override
    public FlipInfo getPortalIconList(FlipInfo flipInfo,Integer style,Integer iconType,Long lableId,String lableName) {
        Map<String,Object> map = new HashMap<String, Object>();
        String hql = " from PortalIcon where (style = :style or style is null) and isInuse = 0 " ;
        // iconType then picks the filter. A value of 5 adds none, and 4 keeps only icons with a
        // url. Values 0 and 6 filter by classification and may also match a label, and any other
        // value filters by classification alone. A null iconType throws NullPointerException when
        // it is unboxed for the first comparison.
        map.put("style", style);
        //iconType为5时取全部图标,不加iconType进行查询
        if(iconType == 5){
            //不加任何条件
        }else if(iconType == 4){
            //不加icontype,只查有url的图标
            hql += " and url is not null ";
        }else if(iconType == 0 || iconType == 6){
            hql += " and iconClassification = :iconClassification  ";
            if (lableId != null){
                // The column is treated as a comma-separated list of label ids. The id matches as
                // the first entry, as an inner entry between commas, or as the whole value. For
                // lableId 7, the values "7,12", "3,7,9" and "7" match, but "17,2" does not.
                hql += " and ( lableId like '" + lableId + ",%' or " + "lableId like '%," + lableId + ",%' or "+ "lableId = '"+lableId + "')";
            }
            map.put("iconClassification", iconType);
        }else{
            hql += " and iconClassification = :iconClassification  ";
            map.put("iconClassification", iconType);
        }
        if(Strings.isNotBlank(lableName)){
            hql += " and name like :name";
            // The trimmed text goes through SQLWildcardUtil.escape and is wrapped in % so it may
            // match anywhere in the name. A blank name adds no condition.
            map.put("name", "%"+SQLWildcardUtil.escape(lableName.trim())+"%");
        }
        // This lookup sorts descending, unlike the ascending sort used by the other lookups in
        // this class.
        hql += " order by sort desc ";
        // The return value of find is not used. Callers read the page from flipInfo, which is
        // returned as passed in.
        DBAgent.find(hql, map, flipInfo);
        return flipInfo;

    }

    @Override
    public List<PortalIcon> getPortalIconListByName(FlipInfo fi, String labelName, Integer style, Integer iconType) {
        String hql =  "from PortalIcon where isInuse = 0  ";
        Map<String,Object> map = new HashMap<String,Object>();
        if(Strings.isNotBlank(labelName)){
            hql += "and name like :name";
            map.put("name", "%"+SQLWildcardUtil.escape(labelName.trim())+"%");
        }
        // An iconType of 5 skips the classification filter, and any other value is bound as an
        // exact classification match.
        if (iconType != 5) {
            hql += " and iconClassification = :iconClassification ";
            map.put("iconClassification", iconType);
        }
        hql += " order by sort";
        return DBAgent.find(hql, map);
    }


    /**
     * @see PortalIconDao#getPortalIconClassName
     */
    @Override
    public PortalIcon getPortalIconClassName( String className, Integer style) {
        // Matches icons of the given style or with no style. Only the one with the lowest sort is
        // returned, or null when none match.
        String hql = "from PortalIcon where className = :className and isInuse = 0 and (style=:style or style is null)";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("className",className);
        map.put("style",style);
        hql += " order by sort";
        List<PortalIcon> result = DBAgent.find(hql, map);
        if(result != null && result.size() != 0){
            return result.get(0);
        }
        return null;
    }

    @Override
    public List<PortalIcon> getPortalIconClassName( String className) {
        // Unlike the overload above, this returns every in-use icon with this class name, whatever
        // its style, in sort order.
        String hql = "from PortalIcon where className = :className and isInuse = 0";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("className",className);
        hql += " order by sort";
        return DBAgent.find(hql, map);
    }

    @Override
    public void saveAll(List<PortalIcon> portalIconList) {
        DBAgent.saveAll(portalIconList);
    }


    @Override
    public List<PortalIcon> getAllPortalIconList(Integer style,Integer iconType) {
        // Style and classification must both match exactly. Style-less icons are left out, and 5
        // is bound as a literal classification.
        String hql =  "from PortalIcon where iconClassification = :iconClassification and style = :style and isInuse = 0 " ;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("iconClassification", iconType);
        map.put("style", style);
        hql  += " order by sort";
        return DBAgent.find(hql, map);
    }


    /**
     * @see PortalIconDao#getPortalIconList
     * @param iconType 图标类型,5表示不限类型
     */
    @Override
    public List<PortalIcon> getPortalIconList(Integer iconType) {
        // Only in-use rows with sysinit = 1 are read. For any iconType other than 5, the whole
        // string is replaced by one that also filters on classification, so this base query serves
        // only iconType 5.
        String hql =  "from PortalIcon where  isInuse = 0  and sysinit =1 " ;
        Map<String,Object> map = new HashMap<String, Object>();
        if(iconType != 5){
            hql =  "from PortalIcon where  isInuse = 0 and iconClassification = :iconClassification and sysinit =1 ";
            map.put("iconClassification", iconType);
        }
        hql  += " order by sort";
        return DBAgent.find(hql, map);
    }


    @Override
    public List<PortalIcon> getAll(Integer style) {
        // Because "and" binds tighter than "or", this returns in-use icons that have a url and the
        // given style, plus every in-use style-less icon with or without a url. No order is
        // applied.
        String hql =  "from PortalIcon where url is not null and isInuse = 0 and style = :style or (style is null and isInuse = 0) " ;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("style", style);
        return DBAgent.find(hql, map);
    }

    @Override
    public List<PortalIcon> getAllWithOtherCondition(Integer style) {
        // Returns every icon of the style, including those whose isInuse is not 0, in no set
        // order.
        String hql =  "from PortalIcon where style = :style " ;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("style", style);
        return DBAgent.find(hql, map);
    }


    /**
     * @see PortalIconDao#getAllPortalIconList
     */
    @Override
    public List<PortalIcon> getAllPortalIconList() {
        // Reads all style-less icons in sort order, with no isInuse filter.
        String hql =  "from PortalIcon where  style is null " ;
        hql  += " order by sort";
        return DBAgent.find(hql);
    }

    @Override
    public void deleteFromPortalIcon(Integer style) {
        // Physically removes the style's rows whose sysinit is 0. Rows with sysinit 1 and
        // style-less rows are left in place.
        String hql =  "delete from PortalIcon where sysinit = 0  and style = :style  " ;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("style", style);
        DBAgent.bulkUpdate(hql, map);
    }


    @Override
    public void updateIconLabel(String lableName, String lableID){
        // Sets the label id string on every icon whose name equals the given name, across all
        // styles and whether in use or not.
        String hql =  "update PortalIcon set lableId = :lableId where name = :name" ;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("lableId", lableID);
        map.put("name", lableName);
        DBAgent.bulkUpdate(hql, map);
    }


    @Override
    public void updateAll(List<PortalIcon> allList) {
        DBAgent.updateAll(allList);
    }
}
