package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.ctpenumnew.po.EnumReferenceCountVo;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumReference;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Reads and deletes CtpEnumReference rows, which record where an enum or an enum item is used.
 * Rows are addressed by enum, module, application or details text.
 */
public interface EnumReferenceDAO {

    public Map<Long,Integer> getAllEnumReferenceCount();

    /**
     * Keys are enum ids. An enum with no references is absent from the map rather than mapped to
     * zero.
     */
    public Map<Long,Integer> getEnumReferenceCount(List<Long> enumIds);

    /**
     * 枚举是否被引用
     * @param enumId
     * @return
     */
    public int getCountByEnumId(Long enumId);
    /**
     * 获取枚举引用列表
     * @param enumId
     * @param flipInfo
     * @return
     */
    public List<CtpEnumReference> getCtpEnumReferencesByEnumId(Long enumId, FlipInfo flipInfo);

    /**
     * 获取枚举项或枚举引用列表
     * @param params key=enumId             枚举ID
     *               key=referenceRangeType 引用范围
     *               key=moduleType         模块类型
     * @param flipInfo
     * @return
     */
    List<CtpEnumReference> getCtpEnumReferences(Map<String, Object> params, FlipInfo flipInfo);

    public List<EnumReferenceCountVo> getEnumReferenceCountGroupByEnumIds(List<Long> enumIds);
    /**
     * 查询
     * @param moduleId
     * @return
     */
    public List<CtpEnumReference> getEnumReferenceByModule(Long moduleId, Integer moduleType);

    /**
     * 根据模块id 和模块类型 参数 (枚举项id) 获取枚举引用
     *
     * @param moduleId
     * @return
     */
    public List<CtpEnumReference> getEnumReferenceByModuleAndDetails(Long moduleId, Integer moduleType, String details);
    /**
     * 根据模块id及模块类型删除枚举引用
     *
     * @param moduleId
     * @param moduleType
     */
    public void deleteByModule(Long moduleId, Integer moduleType);
    
    /**
     * 根据模块id及排除的模块类型获取枚举引用
     *
     * @param moduleId
     * @param moduleTypes
     */
    public List<CtpEnumReference>  getEnumReferencesByModuleIdAndModuleTypes(Long moduleId, List<Integer> moduleTypes);

    public List<CtpEnumReference> getEnumItemReferenceByBizId(Long appId);
    public List<CtpEnumReference> getEnumItemReferenceByModuleId(Long formId);

    public List<CtpEnumReference> getByDetail(String detail);

    public List<CtpEnumReference> getEnumReferenceByModuleId(Long formId);

    public List<CtpEnumReference> getByApplicationId(Long applicationId);
    
    /**
     * Here moduleTypes selects types. In getEnumReferencesByModuleIdAndModuleTypes the same
     * parameter excludes them.
     */
    public List<CtpEnumReference> getByApplicationIdAndModuleTypes(Long applicationId, List<Integer> moduleTypes);

    /**
     * 删除表单字段映射引用
     *
     *
     * @param moduleId
     * @param moduleType
     * @param ruleId
     * @throws BusinessException
     */
    public void deleteParamEnumReference(Long moduleId, Integer moduleType, Long ruleId) throws BusinessException;

}
