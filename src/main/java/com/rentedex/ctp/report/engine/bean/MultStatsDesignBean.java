/*
 * Combines several statistics design beans, kept in insertion order under string keys, behind one
 * merged layout. Field lookups use the alias table name as the key of the sub-bean in stats.
 * Header and condition translation work by position: the merged bean's header at index i is paired
 * with the sub-bean's row header at the same index.
 */
package com.rentedex.ctp.report.engine.bean;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class MultStatsDesignBean extends AbstractStatsDesignBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, StatsDesignBean> stats = Maps.newLinkedHashMap();

    @Override
    public Field getField(SimpleField field) {
        return getField(field.getAliasTableName(),field.getName());
    }

    @Override
    public Field getField(String aliasTableName, String fieldName) {
        return getStatsBean(aliasTableName).getFields().get(fieldName);
    }



    /**
     * Returns the sub-bean's row header at the position the merged header list gives for this
     * field, or null when the field is not a merged header.
     */
    public HeaderField getStatsHeaderField(StatsDesignBean statsBean, SimpleField field) {
        int index = indexOfHeaders(field);
        if (index > -1) {
            return statsBean.getRowHeaders().get(index);
        }
        return null;
    }

    /**
     * Builds a new condition set for one sub-bean. A condition on a merged header is rewritten to
     * the sub-bean's header at the same position; otherwise the field name alone is looked up
     * among the sub-bean's statistic fields. Conditions matching neither are dropped, and each
     * rewritten map is a copy, so the input conditions stay unchanged.
     */
    public UserConditions getStatsUserCondition(StatsDesignBean statsBean,UserConditions conditions) {
        UserConditions target = new UserConditions();
        List<Map<String, Object>> list = Lists.newArrayList();
        for (Map<String, Object> map : conditions.getConditions()) {
            String aliasTableName = MapUtils.getString(map, "aliasTableName");
            String name = MapUtils.getString(map, "fieldName");

            int hIndex = indexOfHeaders(aliasTableName, name);
            if (hIndex > -1) {
                HeaderField headerField = statsBean.getRowHeaders().get(hIndex);
                Map<String, Object> nMap = Maps.newHashMap(map);
                nMap.put("aliasTableName", headerField.getAliasTableName());
                nMap.put("fieldName", headerField.getName());
                list.add(nMap);
                continue;
            }

            DisplayField diplayField = statsBean.getStatsField(SimpleField.create(name));
            if (diplayField != null) {
                Map<String, Object> nMap = Maps.newHashMap(map);
                nMap.put("aliasTableName", diplayField.getAliasTableName());
                nMap.put("fieldName", diplayField.getName());

                list.add(nMap);
            }
        }
        target.setConditions(list);
        return target;
    }

    public int indexOfHeaders(SimpleField field) {
        return indexOfHeaders(field.getAliasTableName(), field.getName());
    }

    /**
     * Row headers are searched first, and a column header match returns the row header count. With
     * row headers A.x, A.y and column header A.z, A.y gives 1, A.z gives 2 and anything else gives
     * -1.
     */
    private int indexOfHeaders(String aliasTableName, String name) {
        int len = this.rowHeaders.size();
        for (int i = 0; i < len; i++) {
            HeaderField headerField = this.rowHeaders.get(i);
            if (StringUtils.equals(headerField.getAliasTableName(), aliasTableName)
                    && StringUtils.equals(headerField.getName(), name)) {
                return i;
            }
        }
        if (this.colHeader != null
                && StringUtils.equals(this.colHeader.getAliasTableName(), aliasTableName)
                && StringUtils.equals(this.colHeader.getName(), name)) {
            return len;
        }
        return -1;
    }

    public void addStats(String key, StatsDesignBean statsBean) {
        stats.put(key, statsBean);
    }

    public Map<String, StatsDesignBean> getStats() {
        return stats;
    }

    public void setStats(Map<String, StatsDesignBean> stats) {
        this.stats = stats;
    }

    public StatsDesignBean getStatsBean(String key) {
        return this.stats.get(key);
    }
}
