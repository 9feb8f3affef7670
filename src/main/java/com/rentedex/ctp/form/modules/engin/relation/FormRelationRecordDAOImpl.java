/*
 * Implements FormRelationRecordDAO with HQL run through DBAgent. Records are found or deleted
 * either by the source master data id, optionally narrowed by field name, sub-row id and type, or
 * by the target master data id. The delete methods return what DBAgent.bulkUpdate returns.
 * deleteByDataAndFieldName builds its filter from positional parameters whose order must follow
 * the placeholders appended to the query.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormRelationRecordDAOImpl implements FormRelationRecordDAO {

    @Override
    public List<FormRelationRecord> selectRecordByFormMasterDataId(Long fromMasterDataId)  {
        String hql = " from FormRelationRecord f where f.fromMasterDataId = :fromMasterDataId";
        Map<String ,Long> map = new HashMap<String, Long>();
        map.put("fromMasterDataId",fromMasterDataId);
        return DBAgent.find(hql,map);
    }

    @Override
    public List<FormRelationRecord> selectRecordByToMasterDataId(Long toMasterDataId) {
        String hql = " from FormRelationRecord f where f.toMasterDataId = :toMasterDataId";
        Map<String ,Long> map = new HashMap<String, Long>();
        map.put("toMasterDataId",toMasterDataId);
        return DBAgent.find(hql,map);
    }

    @Override
    public int deleteByFromFormMasterDataId(Long fromMasterDataId)  {
        // Uses a positional parameter and removes every record created from that source data,
        // across all fields and sub-rows.
        String hql = "delete from FormRelationRecord f where f.fromMasterDataId = ?";
        return DBAgent.bulkUpdate(hql,fromMasterDataId);
    }

    @Override
    public int deleteFieldRecord(Long fromMasterDataId, String fieldName, Long fromSubdataId) {
        // All three values must match exactly. A null field name or sub-row id matches nothing,
        // since an equality test with null is never true.
        String hql = "delete from FormRelationRecord f where f.fromMasterDataId = :fromMasterDataId" +
                " and f.fieldName = :fieldName and f.fromSubdataId = :fromSubDataId";
        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("fromMasterDataId",fromMasterDataId);
        map.put("fieldName",fieldName);
        map.put("fromSubDataId",fromSubdataId);
        return DBAgent.bulkUpdate(hql,map);
    }

    @Override
    public int deleteFieldRecord(Long fromMasterDataId, List<String> fieldName, Long fromSubdataId) {
        // Returning 0 early keeps an empty list out of the in clause, which many databases reject
        // as invalid syntax.
        if (Strings.isEmpty(fieldName)) {
            return 0;
        }
        String hql = "delete from FormRelationRecord f where f.fromMasterDataId = :fromMasterDataId" +
                " and f.fieldName in (:fieldName) and f.fromSubdataId = :fromSubDataId";
        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("fromMasterDataId",fromMasterDataId);
        map.put("fieldName",fieldName);
        map.put("fromSubDataId",fromSubdataId);
        return DBAgent.bulkUpdate(hql,map);
    }

    @Override
    public List<Long> insertList(List<FormRelationRecord> relationRecords)  {
        DBAgent.saveAll(relationRecords);
        return new ArrayList<Long>();
    }

    @Override
    public int deleteByDataAndFieldName(Long formMasterDataId, int type, List<String> fieldNames, List<Long> fromSubDataIds) {
        // The first two parameters are always the master id and the type. List values are added
        // after them in the order their placeholders are appended.
        StringBuilder hql = new StringBuilder("delete from FormRelationRecord where fromMasterDataId = ? and type = ? ");
        List<Object> param = new ArrayList<Object>();
        param.add(formMasterDataId) ;
        param.add(type);
        // A null or empty fieldNames list drops the field filter, so the delete then covers every
        // field of that data and type.
        if(fieldNames!=null&&fieldNames.size()>0){
            // Example: fieldNames [a, b] and fromSubDataIds [7] give "fieldName in (?,?) and
            // fromSubdataId in (?)" with parameters [id, type, a, b, 7]. A comma is added only
            // once the builder already holds a placeholder.
            StringBuilder fnWh = new StringBuilder("");
            for(String fn : fieldNames){
                param.add(fn);
                if(Strings.isNotBlank(fnWh.toString()))
                    fnWh.append(",");
                fnWh.append("?");
            }
            hql.append(" and fieldName in (").append(fnWh).append(") ");
        }
        // In the same way, a null or empty sub-row id list removes the sub-row filter.
        if(fromSubDataIds!=null&&fromSubDataIds.size()>0){
            StringBuilder fnWh = new StringBuilder("");
            for(Long sId : fromSubDataIds){
                param.add(sId);
                if(Strings.isNotBlank(fnWh.toString()))
                    fnWh.append(",");
                fnWh.append("?");
            }
            hql.append(" and fromSubdataId in (").append(fnWh).append(") ");
        }
        return DBAgent.bulkUpdate(hql.toString(),param.toArray());
    }

    @Override
    public FormRelationRecord selectByDataAndFieldName(Long formMasterDataId, int type, String fieldName, long fromSubDataId) {
        String hql = " from FormRelationRecord where fromMasterDataId = :fromMasterDataId and " +
                "type = :type and fieldName = :fieldName and fromSubdataId = :fromSubdataId";
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("fromMasterDataId", formMasterDataId);
        map.put("type", type);
        map.put("fieldName", fieldName);
        map.put("fromSubdataId",fromSubDataId);
        List list = DBAgent.find(hql,map);
        // When several rows match, only the first one returned is used; when none match, the
        // result is null.
        return list==null||list.size()==0?null :(FormRelationRecord) list.get(0);
    }

    @Override
    public List<FormRelationRecord> selectByToModuleId(Long toModuleId,Long fromMasterDataId) {
        // The toModuleId argument is matched against toMasterDataId, and records created from
        // fromMasterDataId itself are excluded.
        String hql = " from FormRelationRecord where fromMasterDataId!=:fromMasterDataId and toMasterDataId=:toMasterDataId";
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("fromMasterDataId", fromMasterDataId);
        map.put("toMasterDataId",toModuleId);
        return DBAgent.find(hql,map);
    }


}
