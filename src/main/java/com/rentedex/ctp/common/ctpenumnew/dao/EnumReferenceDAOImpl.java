/*
 * Implements the enum-reference queries as HQL run through DBAgent, plus one raw SQL delete run
 * through JDBCAgent. Most methods build a query string, bind named parameters from a HashMap or an
 * ImmutableMap, and return the resulting entities or counts. Optional filters are appended only
 * when their argument is present, so a null or empty filter widens the query instead of matching
 * nothing. The count methods read select new map rows and copy them into maps or value objects
 * keyed by enum id. The class holds no state, so its methods can be called in any order.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.google.common.collect.ImmutableMap;
import com.rentedex.ctp.common.ctpenumnew.po.EnumReferenceCountVo;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumReference;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class EnumReferenceDAOImpl implements EnumReferenceDAO {

    @Override
    public Map<Long, Integer> getAllEnumReferenceCount() {
        // Each row is a map with the keys "enumId" and "refCount". The generic type is only
        // nominal, so lookups use those string keys and the Long count is narrowed with intValue.
        // For example, 7 references to enum 5 give the entry 5 -> 7.
        String hql = "select new map(m.enumId as enumId,count(m.id) as refCount) from CtpEnumReference m group by m.enumId";

        List<Map<Long, Long>> results = DBAgent.find(hql);
        Map<Long, Integer> allEnumReferenceCountMap = new HashMap<>(results == null ? 0 : results.size());
        for (Map<Long, Long> row : results) {
            allEnumReferenceCountMap.put(row.get("enumId"), row.get("refCount").intValue());
        }
        return allEnumReferenceCountMap;
    }

    @Override
    public Map<Long, Integer> getEnumReferenceCount(List<Long> enumIds) {
        // Same grouping as the unfiltered count but limited to the given ids. Enums with no
        // references get no entry at all, so callers see a missing key rather than zero.
        String hql = "select new map(m.enumId as enumId,count(m.id) as refCount) from CtpEnumReference m  where m.enumId in(:enumIds) group by m.enumId";
        Map params = new HashMap();
        params.put("enumIds", enumIds);
        List<Map<Long, Long>> results = DBAgent.find(hql, params);
        Map<Long, Integer> enumsReferenceCountMap = new HashMap<>(results == null ? 0 : results.size());
        for (Map<Long, Long> row : results) {
            enumsReferenceCountMap.put(row.get("enumId"), row.get("refCount").intValue());
        }
        return enumsReferenceCountMap;
    }

    @Override
    public int getCountByEnumId(Long enumId) {
        String hql = "select count(1) from CtpEnumReference where enumId = :enumId";
        // ImmutableMap.of rejects null values with NullPointerException, so a null argument fails
        // here before any query runs. The same holds for every ImmutableMap-based method below.
        return DBAgent.count(hql, ImmutableMap.of("enumId", enumId));
    }

    @Override
    public List<CtpEnumReference> getCtpEnumReferencesByEnumId(Long enumId, FlipInfo flipInfo) {
        // The newest references come first, and flipInfo supplies the page window.
        String hql = "from CtpEnumReference where enumId = :enumId order by createDate desc";
        return DBAgent.find(hql, ImmutableMap.of("enumId", enumId), flipInfo);
    }

    @Override
    public List<CtpEnumReference> getCtpEnumReferences(Map<String, Object> params, FlipInfo flipInfo) {
        List<CtpEnumReference> result = new ArrayList<>();
        // Absent keys fall back to enumId 0 and to -1 for both filters. With {enumId:5,
        // moduleType:2} the query becomes from CtpEnumReference where enumId = :enumId and
        // moduleType = :moduleType order by createDate desc.
        Long enumId = MapUtils.getLong(params, "enumId", 0L);
        Integer referenceRangeType = MapUtils.getInteger(params, "referenceRangeType", -1);
        Integer moduleType = MapUtils.getInteger(params, "moduleType", -1);

        Map<String, Object> map = new HashMap<>();
        map.put("enumId", enumId);

        StringBuilder hql = new StringBuilder("from CtpEnumReference where enumId = :enumId ");
        if (-1 != referenceRangeType) {//不等于 引用范围 全部
            hql.append(" and referenceRangeType = :referenceRangeType");
            map.put("referenceRangeType", referenceRangeType);
        }
        if (-1 != moduleType) {//不等于 模块类型 全部
            hql.append(" and moduleType = :moduleType");
            map.put("moduleType", moduleType);
        }
        hql.append("  order by createDate desc");
        result = DBAgent.find(hql.toString(), map, flipInfo);
        return result;
    }

    @Override
    public List<EnumReferenceCountVo> getEnumReferenceCountGroupByEnumIds(List<Long> enumIds) {
        List<EnumReferenceCountVo> enumReferenceCountVos = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The alias count must match the EnumReferenceCountVo property name, because each row is
        // converted by a JSON round trip that maps keys to properties by name.
        sb.append("select new map(enumId as enumId,count(enumId) as count) from " + CtpEnumReference.class.getName());
        List<Map<String, Object>> result;
        // A null or empty enumIds list groups over all references instead of returning nothing.
        if (CollectionUtils.isNotEmpty(enumIds)) {
            sb.append(" where enumId in(:enumIds) group by enumId");
            result = DBAgent.find(sb.toString(), ImmutableMap.of("enumIds", enumIds));
        } else {
            sb.append(" group by enumId");
            result = DBAgent.find(sb.toString());
        }

        // With no rows the returned list stays empty; it is never null.
        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(map -> {
                enumReferenceCountVos.add(JSONUtil.parseJSONString(JSONUtil.toJSONString(map), EnumReferenceCountVo.class));
            });
        }

        return enumReferenceCountVos;
    }

    @Override
    public List<CtpEnumReference> getEnumReferenceByModule(Long moduleId, Integer moduleType) {
        StringBuilder hql = new StringBuilder();
        Map map = new HashMap<>();
        hql.append(" from ").append(CtpEnumReference.class.getName())
                .append(" where moduleId = :moduleId");
        map.put("moduleId", moduleId);
        // A null moduleType returns references of every module type for the module.
        if (Objects.nonNull(moduleType)) {
            hql.append(" and moduleType = :moduleType ");
            map.put("moduleType", moduleType);
        }

        return DBAgent.find(hql.toString(), map);
    }

    @Override
    public List<CtpEnumReference> getEnumReferenceByModuleAndDetails(Long moduleId, Integer moduleType, String details) {
        String hql = " from " + CtpEnumReference.class.getName() + " where moduleType = :moduleType and moduleId = :moduleId and referenceDetails = :details";
        return DBAgent.find(hql, ImmutableMap.of("moduleType", moduleType, "moduleId", moduleId, "details", details));
    }

    @Override
    public void deleteByModule(Long moduleId, Integer moduleType) {
        StringBuilder sb = new StringBuilder();
        // Bulk HQL delete, so all matching rows are removed in one statement. A null moduleType
        // removes all of the module's references.
        sb.append("delete from " + CtpEnumReference.class.getName() + " where moduleId = :moduleId");
        Map<String, Object> params = new HashMap<>();
        params.put("moduleId", moduleId);
        if (Objects.nonNull(moduleType)) {
            sb.append(" and moduleType = :moduleType");
            params.put("moduleType", moduleType);
        }
        DBAgent.bulkUpdate(sb.toString(), params);
    }

    @Override
    public List<CtpEnumReference> getEnumReferencesByModuleIdAndModuleTypes(Long moduleId, List<Integer> moduleTypes) {
        StringBuilder sb = new StringBuilder();
        sb.append(" from " + CtpEnumReference.class.getName() + " where moduleId = :moduleId");
        Map<String, Object> params = new HashMap<>();
        params.put("moduleId", moduleId);
        if (CollectionUtils.isNotEmpty(moduleTypes)) {
            // The listed types are excluded here (not in), the opposite of
            // getByApplicationIdAndModuleTypes. An empty or null list applies no type filter.
            sb.append(" and moduleType not in(:moduleTypes)");
            params.put("moduleTypes", moduleTypes);
        }
        return DBAgent.find(sb.toString(), params);
    }

    @Override
    public List<CtpEnumReference> getEnumItemReferenceByBizId(Long appId) {
        // Restricts to rows whose isEnumItem flag is 1. The next method applies the same flag but
        // filters on moduleId instead of applicationId.
        String hql = " from " + CtpEnumReference.class.getName() + " where applicationId = :appId and isEnumItem = 1";
        return DBAgent.find(hql, ImmutableMap.of("appId", appId));
    }

    @Override
    public List<CtpEnumReference> getEnumItemReferenceByModuleId(Long formId) {
        String hql = " from " + CtpEnumReference.class.getName() + " where moduleId = :formId and isEnumItem = 1";
        return DBAgent.find(hql, ImmutableMap.of("formId", formId));
    }

    @Override
    public List<CtpEnumReference> getByDetail(String detail) {
        StringBuilder sb = new StringBuilder();
        // Exact match on referenceDetails, unlike the pattern match used by
        // deleteParamEnumReference.
        sb.append("from " + CtpEnumReference.class.getName() + " where referenceDetails = :detail");
        Map<String, Object> params = new HashMap<>();
        params.put("detail", detail);
        return DBAgent.find(sb.toString(), params);
    }

    @Override
    public List<CtpEnumReference> getEnumReferenceByModuleId(Long moduleId) {
        String hql = " from " + CtpEnumReference.class.getName() + " where moduleId = :moduleId";
        return DBAgent.find(hql, ImmutableMap.of("moduleId", moduleId));
    }

    @Override
    public List<CtpEnumReference> getByApplicationId(Long applicationId) {
        StringBuilder sb = new StringBuilder();
        sb.append("from " + CtpEnumReference.class.getName() + " where applicationId = :applicationId");
        Map<String, Object> params = new HashMap<>();
        params.put("applicationId", applicationId);
        return DBAgent.find(sb.toString(), params);
    }

    @Override
    public List<CtpEnumReference> getByApplicationIdAndModuleTypes(Long applicationId, List<Integer> moduleTypes) {
        StringBuilder sb = new StringBuilder();
        sb.append("from " + CtpEnumReference.class.getName() + " where applicationId = :applicationId");
        Map<String, Object> params = new HashMap<>();
        params.put("applicationId", applicationId);
        if (CollectionUtils.isNotEmpty(moduleTypes)) {
            // Here the listed types are included. An empty or null list returns every reference of
            // the application.
            sb.append(" and moduleType in(:moduleTypes)");
            params.put("moduleTypes", moduleTypes);
        }
        return DBAgent.find(sb.toString(), params);
    }

    @Override
    public void deleteParamEnumReference(Long moduleId, Integer moduleType, Long ruleId) throws BusinessException {
        List<Object> param = new ArrayList<>();
        param.add(moduleId);
        param.add(moduleType);
        // The pattern has only a leading wildcard, so it matches reference_details values that end
        // with the rule id's text; for example, ruleId 42 gives %42.
        param.add("%" + ruleId);
        try {
            // try-with-resources closes the agent even when execute fails, and an SQLException is
            // rethrown as a BusinessException carrying its message and cause.
            try (JDBCAgent agent = new JDBCAgent(true, false);) {
                agent.execute("delete from ctp_enum_reference where module_id = ? and module_type = ? and reference_details like ?", param);
            }
        } catch (SQLException e) {
            throw new BusinessException(e.getMessage(), e);
        }

    }
}
