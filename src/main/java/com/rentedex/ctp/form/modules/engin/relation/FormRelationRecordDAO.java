/*
 * Declares lookups, deletes and bulk inserts for FormRelationRecord rows, which link a source
 * form's master data, and optionally a field and sub-row, to a target master data id.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.ctp.form.po.FormRelationRecord;

import java.util.List;

public interface FormRelationRecordDAO {
    public List<FormRelationRecord> selectRecordByFormMasterDataId(Long fromMasterDataId) ;
    public List<FormRelationRecord> selectRecordByToMasterDataId(Long toMasterDataId);
    public int deleteByFromFormMasterDataId(Long formMasterDataId) ;
    public int deleteFieldRecord(Long fromMasterDataId, String fieldName, Long fromSubdataId);
    public int deleteFieldRecord(Long fromMasterDataId,List<String> fieldName, Long fromSubdataId);
    public List<Long> insertList(List<FormRelationRecord> relationRecords) ;

    /**
     * 删除该表单当前数据下关联字段名称为fieldName的记录，如果type值为0，则代表是主表字段，字段值为fromSubDataId为主表数据ID；
     * 如果type值为非0，则代表是流程子表或者关联表字段，字段值fromSubDataId为该表子表数据ID
     * @param formMasterDataId
     * @param type
     * @param fieldNames
     * @param fromSubDataIds
     * @return
     */
    public int deleteByDataAndFieldName(Long formMasterDataId,int type,List<String> fieldNames,List<Long> fromSubDataIds);

    /**
     * Looks up one record by the same keys as deleteByDataAndFieldName, for a single field and a
     * single sub-row id.
     */
    public FormRelationRecord selectByDataAndFieldName(Long formMasterDataId,int type,String fieldName,long fromSubDataId);

    /**
     * Returns the records that point at toModuleId from any source data other than
     * fromMasterDataId.
     */
    public List<FormRelationRecord> selectByToModuleId(Long toModuleId, Long fromMasterDataId);
}
