package com.rentedex.ctp.portal.space.manager;

import com.rentedex.ctp.portal.po.PortalPortletProperty;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PortletEntityPropertyManager 的实现：属性存为 PortalPortletProperty 行，经 DBAgent 读写。
 */
public class PortletEntityPropertyManagerImpl implements PortletEntityPropertyManager {

    @SuppressWarnings("unchecked")
    private List<PortalPortletProperty> rows(Long entityId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityId", String.valueOf(entityId));
        return DBAgent.find("from PortalPortletProperty where entityId = :entityId", params);
    }

    @Override
    public Map<String, String> getPropertys(Long entityId) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (entityId == null) {
            return result;
        }
        for (PortalPortletProperty p : rows(entityId)) {
            result.put(p.getPropertyName(), p.getPropertyValue());
        }
        return result;
    }

    @Override
    public Map<String, String> getPropertys(Long entityId, String ordinal) {
        return SectionUtils.getFragmentProp(getPropertys(entityId), ordinal);
    }

    @Override
    public void save(Long entityId, Map<String, String> properties) {
        deleteProperties(entityId);
        insert(entityId, properties, null);
    }

    @Override
    public void save(Long entityId, Map<String, String> properties, String ordinal) {
        String suffix = ":" + ordinal;
        List<PortalPortletProperty> old = new ArrayList<PortalPortletProperty>();
        for (PortalPortletProperty p : rows(entityId)) {
            if (p.getPropertyName() != null && p.getPropertyName().endsWith(suffix)) {
                old.add(p);
            }
        }
        DBAgent.deleteAll(old);
        Map<String, String> own = new LinkedHashMap<String, String>();
        if (properties != null) {
            for (Map.Entry<String, String> e : properties.entrySet()) {
                if (e.getKey() != null && e.getKey().endsWith(suffix)) {
                    own.put(e.getKey(), e.getValue());
                }
            }
            // a name without an ordinal is one of this ordinal (WeatherController puts "city")
            for (Map.Entry<String, String> e : properties.entrySet()) {
                if (e.getKey() != null && e.getKey().indexOf(':') < 0) {
                    own.put(e.getKey() + suffix, e.getValue());
                }
            }
        }
        insert(entityId, own, suffix);
    }

    private void insert(Long entityId, Map<String, String> properties, String suffix) {
        if (properties == null) {
            return;
        }
        List<PortalPortletProperty> list = new ArrayList<PortalPortletProperty>();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (e.getKey() == null || (suffix != null && !e.getKey().endsWith(suffix))) {
                continue;
            }
            PortalPortletProperty p = new PortalPortletProperty();
            p.setNewId();
            p.setEntityId(String.valueOf(entityId));
            p.setPropertyName(e.getKey());
            p.setPropertyValue(e.getValue());
            list.add(p);
        }
        DBAgent.saveAll(list);
    }

    @Override
    public void deleteProperties(Long entityId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityId", String.valueOf(entityId));
        DBAgent.bulkUpdate("delete from PortalPortletProperty where entityId = :entityId", params);
    }
}
