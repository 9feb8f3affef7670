/*
 * Reads, saves and deletes SlideVPortalPO rows keyed by theme, account and an optional portal id.
 * Rows with a null portalId are found by theme and account. Rows with a portalId are found by
 * portal id alone. The delete picks rows the same way from the PO passed in.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.SlideVPortalPO;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideVPortalDaoImpl implements SlideVPortalDao {

    @Override
    public SlideVPortalPO getSlideVPortalByTidAndPid(Long themeId, Long accountId) {
        // "portalId is null" limits the lookup to the theme/account row that has no portal
        // attached.
        String hql="from SlideVPortalPO where themeId =:themeId and accountId=:accountId and portalId is null ";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("themeId", themeId);
        params.put("accountId", accountId);
        @SuppressWarnings("unchecked")
        List<SlideVPortalPO> list =  DBAgent.find(hql, params);
        // When several rows match, the first one in query order is returned. No match gives null.
        if(list.size()>0){
            return list.get(0);
        }
        return null;
    }

    @Override
    public void saveSlideVPortal(SlideVPortalPO slideVPortal) {
        DBAgent.saveOrUpdate(slideVPortal);
    }
    
    @Override
    public SlideVPortalPO getSlideVPortalByPortalId(Long portalId) {
        // Only portalId is matched here; theme and account are not checked.
        String hql="from SlideVPortalPO where portalId =:portalId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("portalId", portalId);
        @SuppressWarnings("unchecked")
        List<SlideVPortalPO> list =  DBAgent.find(hql, params);
        if(list.size()>0){
            return list.get(0);
        }
        return null;
    }
    @Override
    public void deleteSlideVportal(SlideVPortalPO slideVPortal) {
        Map<String, Object> nameParameters = new HashMap<String, Object>();

        // Every row for this theme and account that also matches the portal condition below is
        // removed, so duplicates go together.
        String deleteSql = " delete from SlideVPortalPO where themeId=:themeId and accountId=:accountId ";
        nameParameters.put("themeId", slideVPortal.getThemeId());
        nameParameters.put("accountId", slideVPortal.getAccountId());

        Long portalId = slideVPortal.getPortalId();
        // A null portalId needs "is null" in the query, because "portalId = :portalId" bound to
        // null matches no row in SQL.
        if (null == portalId) {
            deleteSql += " and portalId is null ";
        } else {
            deleteSql += " and portalId=:portalId ";
            nameParameters.put("portalId", slideVPortal.getPortalId());
        }
        DBAgent.bulkUpdate(deleteSql, nameParameters);
    }

}
