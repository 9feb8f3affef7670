/*
 * Builds and caches a lookup from category id to every BaseQuotaCategory bean in the application
 * context, and saves or reads quota content records through PortalQuotaContentDao. Saving replaces
 * records by their uuid: rows with those ids are deleted, then written again with a 1-based sort
 * order and the "sp" (or "spMap") map stored as JSON. getById adds its category's property list
 * and a display name to a stored record, while getByIds only converts records. The DAO must be set
 * before any save or read.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.portal.po.QuotaContentPo;
import com.rentedex.ctp.portal.portlet.dao.PortalQuotaContentDao;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalQuotaContentMangerImpl implements PortalQuotaContentManger {

    /**
     * Volatile so that a map published by initCategoryMaps is seen by other threads; null means
     * not built yet, and the map is replaced whole rather than edited.
     */
    private volatile Map<String, BaseQuotaCategory>            categoryMap = null;
    private PortalQuotaContentDao portalQuotaContentDao;

    public PortalQuotaContentDao getPortalQuotaContentDao() {
        return portalQuotaContentDao;
    }

    public void setPortalQuotaContentDao(PortalQuotaContentDao portalQuotaContentDao) {
        this.portalQuotaContentDao = portalQuotaContentDao;
    }

    /**
     * Fills a new map and assigns the field only at the end, so readers never see a half-built
     * map; with no beans the result is empty, not null. When two beans return the same category
     * id, the one iterated later wins.
     */
    @RefreshInterfacesAfterUpdate(inface = BaseQuotaCategory.class)
    public synchronized void initCategoryMaps() {
        Map<String, BaseQuotaCategory> newCategoryMap = new ConcurrentHashMap<String, BaseQuotaCategory>();
        Map<String, BaseQuotaCategory> categoryCreaters = AppContext.getBeansOfType(BaseQuotaCategory.class);
        if (categoryCreaters != null && categoryCreaters.size() > 0) {
            for (Map.Entry<String, BaseQuotaCategory> entry : categoryCreaters.entrySet()) {
                BaseQuotaCategory categoryCreater = entry.getValue();
                newCategoryMap.put(categoryCreater.getCategoryId(), categoryCreater);
            }
        }
        this.categoryMap = newCategoryMap;
    }

    @Override
    public Map<String, BaseQuotaCategory> getQuotaCategoryMap() {
        if (this.categoryMap == null) {
            this.initCategoryMaps();
        }
        return this.categoryMap;
    }

    /**
     * A null or empty list does nothing. A non-numeric uuid makes Long.valueOf throw
     * NumberFormatException while the list is built, before anything is deleted.
     */
    @Override
    @AjaxAccess
    public void saveQuotaProperty(List<Map<String, Object>> propertyList)
            throws BusinessException {
        if (propertyList != null && propertyList.size() > 0) {
            List<Long> idsList = new ArrayList<Long>();
            List<QuotaContentPo> poList = new ArrayList<QuotaContentPo>();
            // Sort numbers follow list order from 1, so three entries get 1, 2 and 3.
            Integer index =1;
            for (Map<String, Object> map : propertyList) {
                String quotaId = ParamUtil.getString(map, "quotaId");
                String categoryId = ParamUtil.getString(map, "categoryId");
                String subCategoryId = ParamUtil.getString(map, "subCategoryId");
                String uuid = ParamUtil.getString(map, "uuid");
                idsList.add(Long.valueOf(uuid));
                QuotaContentPo po = new QuotaContentPo();
                po.setId(Long.valueOf(uuid));
                po.setQuotaId(quotaId);
                po.setSubCategoryId(subCategoryId);
                po.setCategoryId(categoryId);
                po.setSortNo(index++);
                // "sp" wins; "spMap" is read only when "sp" is absent or null, and a value that is
                // not a Map leaves quotaProperty unset.
                Object sp = map.get("sp");
                if (sp == null) {
                    sp = map.get("spMap");
                }
                if (sp != null && sp instanceof Map) {
                    Map spMap = (Map) sp;
                    po.setQuotaProperty(JSONUtil.toJSONString(spMap));
                }
                poList.add(po);
            }
            // Deleting the collected ids first turns the save into a replace: existing rows with
            // these ids are removed and the whole list is written anew.
            portalQuotaContentDao.deleteByIds(idsList);
            portalQuotaContentDao.saveAll(poList);
        }

    }

    /**
     * Returns null when no record exists, when the record's category id has no registered
     * category, or when that category yields no content for the quotaId and subCategoryId pair.
     */
    @Override
    @AjaxAccess
    public QuotaContextBo getById(Long id) {
        QuotaContextBo bo = null;
        QuotaContentPo po = portalQuotaContentDao.getById(id);
        if (po != null) {
            bo = po.toBo(po);
            Map<String, Object> map = new HashMap<String, Object>();
            String quotaId = bo.getQuotaId();
            String categoryId = bo.getCategoryId();
            String subCategoryId = bo.getSubCategoryId();
            map.put("quotaId", quotaId);
            map.put("subCategoryId", subCategoryId);
            BaseQuotaCategory baseQuotaCategory = getQuotaCategoryMap().get(categoryId); 
            if (baseQuotaCategory == null) {
                return null;
            }
            QuotaContextBo property = baseQuotaCategory.getQuotaContentByProperty(map);
            if (property == null) {
                return null;
            }
            String showName = property.getQuotaName();
            if(bo.getSpMap()!=null){
                // A stored "columnsName:0" entry overrides the category's quota name, with
                // "columnsName" as fallback; for example, an spMap of {"columnsName":"Sales"}
                // makes Sales the name passed to ResourceUtil.
                Object modifyName = bo.getSpMap().get("columnsName:" + 0);
                if (modifyName == null) {
                    modifyName = bo.getSpMap().get("columnsName");
                }
                if (modifyName != null) {
                    showName = modifyName.toString();
                }
            }
            bo.setQuotaName(ResourceUtil.getString(showName));
            bo.setQuotaPropertyMapList(property.getQuotaPropertyMapList());
        }
        return bo;
    }
    
    @Override
    public List<QuotaContextBo> getByIds(List<Long> ids) {
        List<QuotaContextBo> boList = new ArrayList<QuotaContextBo>();
        List<QuotaContentPo> quotaContentPos = new ArrayList<QuotaContentPo>();
        for(Long id : ids){
            QuotaContentPo po = portalQuotaContentDao.getById(id);
            if (po != null) {
                quotaContentPos.add(po);
            }
        }
        
        if(quotaContentPos != null){
            for(QuotaContentPo po : quotaContentPos){
                if(po != null){
                    boList.add(po.toBo(po));
                }
            }
        }
        return boList;
    }

}
