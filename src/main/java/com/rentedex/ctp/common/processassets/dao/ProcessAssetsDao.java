package com.rentedex.ctp.common.processassets.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.processassets.po.ProcessAssets;
import com.rentedex.ctp.common.processassets.po.ProcessAssetsAcl;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;

import java.util.List;
import java.util.Map;

/**
 * 流程资产dao层
 *
 */
public interface ProcessAssetsDao {
    /**
     * 保存流程资产
     * @throws BusinessException
     */
    void save(ProcessAssets processAssets) throws BusinessException;

    /**
     * 保存流程资产授权信息
     * @throws BusinessException
     */
    void save(List<ProcessAssetsAcl> acls) throws BusinessException;

    /**
     * 删除流程资产
     * @throws BusinessException
     */
    void deleteAssetsByIds(List<Long> ids) throws BusinessException;

    /**
     * 删除流程资产授权信息
     * @throws BusinessException
     */
    void deleteAssetsAclByIds(List<Long> ids) throws BusinessException;

    /**
     * 删除流程资产授权信息
     * @throws BusinessException
     */
    void deleteAssetsAclByAssetsId(Long assetsId) throws BusinessException;

    /**
     * 流程资产
     * @param id
     * @return
     */
    ProcessAssets get(Long id);

    /**
     * 获取指定范围内的流程资产数据
     * 若非集团管理员，则仅能查询自己创建的数据
     * @param params
     * @return List<ProcessAssetsVO>
     * @throws BusinessException
     */
    List<ProcessAssetsVO> getProcessAssets(Map<String, String> params) throws BusinessException;

    /**
     * 获取全部流程资产数据
     * @return
     * @throws BusinessException
     */
    List<ProcessAssetsVO> getAllProcessAssets() throws BusinessException;

    /**
     * 根据授权单位ID获取流程资产信息
     * @param authIds
     * @return
     * @throws BusinessException
     */
    List<ProcessAssetsVO> getProcessAssetsByAuthIds(List<Long> authIds) throws BusinessException;

    /**
     * 获取已经授权过的部门
     * @param authIds
     * @param oldAuthIds
     * @return
     * @throws BusinessException
     */
    List<Long> getAlreadyAuthIds(List<Long> authIds, List<Long> oldAuthIds) throws BusinessException;

    /**
     * 获取指定单位的流程总数量
     * @param accountId
     * @param isOverDue
     * @return
     */
    Integer getAllProcessCountByAccountId(Long accountId, boolean isOverDue);
}
