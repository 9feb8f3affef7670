/*
 * Saves and loads PermissionLayout entities through static DBAgent helpers. Save, update and
 * getById delegate directly. The two list queries sort by modifyDate descending, so the most
 * recently modified layout comes first.
 */
package com.rentedex.ctp.common.permission.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.po.PermissionLayout;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionLayoutDaoImpl implements PermissionLayoutDao {

    @Override
    public void save(PermissionLayout PermissionLayout) throws BusinessException {
        DBAgent.save(PermissionLayout);
    }

    @Override
    public void update(PermissionLayout PermissionLayout) throws BusinessException {
        DBAgent.update(PermissionLayout);
    }

    @Override
    public PermissionLayout getById(Long id) throws BusinessException {
        return DBAgent.get(PermissionLayout.class, id);
    }

    @Override
    public List<PermissionLayout> getByFormAppId(Long formAppId) {
        
        // formAppId is bound as a named parameter instead of being joined into the query text,
        // which stays a fixed string.
        StringBuilder sb = new StringBuilder("from PermissionLayout p where p.formAppId = :formAppId order by p.modifyDate desc");
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        namedParameterMap.put("formAppId", formAppId);
        
        return DBAgent.find(sb.toString(), namedParameterMap);
    }
    
    @Override
    public List<PermissionLayout> getAll() {
        // Returns every layout with no filter and no paging.
        StringBuilder sb = new StringBuilder("from PermissionLayout p order by p.modifyDate desc");
        return DBAgent.find(sb.toString());
    }
}
