/*
 * Contract for storing enum reference records (CtpEnumReference). It adds one or a batch, updates
 * them, and deletes them by record, module, detail string or application id. It counts references
 * per enum and reads them back through FlipInfo-based listings. Only deleteParamEnumReference has
 * a body, and it does nothing, so implementers need not override it.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.po.EnumReferenceCountVo;
import com.rentedex.ctp.common.ctpenumnew.po.EnumReferenceDetails;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumReference;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface EnumReferenceManager {
    void addCtpEnumReference(CtpEnumReference ref);
    void addBatchCtpEnumReference(List<CtpEnumReference> refs);
    void updateCtpEnumReference(CtpEnumReference ref);
    void deleteCtpEnumReference(CtpEnumReference ref);
    /**
     * Counts come back as Long-to-Integer maps here, as a primitive int for a single enum below,
     * and as EnumReferenceCountVo objects from getEnumReferenceCountGroupByEnumIds.
     */
    Map<Long, Integer> getAllEnumReferenceCount();
    Map<Long,Integer> getEnumReferenceCount(List<Long> enumIds);
    int getCountByEnumId(Long enumId);
    List<EnumReferenceDetails> getCtpEnumReferenceDetailsByEnumId(Long enumId, FlipInfo flipInfo) throws BusinessException;
    /**
     * Takes and returns a FlipInfo, whereas the method above takes one but returns a plain list.
     */
    FlipInfo getCtpEnumReferenceDetails(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
    List<CtpEnumReference> getCtpEnumReferencesByEnumId(Long enumId, FlipInfo flipInfo);

    List<EnumReferenceCountVo> getEnumReferenceCountGroupByEnumIds(List<Long> enumIdLst);
    void deleteAllEnumReference(List<CtpEnumReference> refs);

    List<CtpEnumReference> getEnumReferenceByModule(Long moduleId, Integer moduleType);
    public List<CtpEnumReference> getEnumReferenceByModuleAndDetails(Long moduleId,Integer moduleType,String details);

    void deleteByModule(Long moduleId, Integer moduleType);

    void deleteFormEnumReferences(Long applicationId, List<Integer> moduleType);

    void deleteByDetail(String detail);
    List<CtpEnumReference> getEnumReferenceByModuleId(Long moduleId);

    void deleteByApplicationId(Long applicationId);

    void deleteByApplicationIdAndModuleTypes(Long applicationId, List<Integer> moduleType);

    // 参数配置引用的删除，默认不做任何处理
    default void deleteParamEnumReference(Long moduleId, Integer moduleType, Long ruleId) throws BusinessException{
    }
}
