package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.SubProcessSetting;

import java.util.List;

/**
 * 子流程设置的数据库操作接口
 */
public interface SubProcessSettingDao {

    /**
     * 根据子流程设置的ID来获取子流程设置
     *
     * @param id
     * @return
     */
    public SubProcessSetting getById(final Long id) throws BPMException;

    /**
     * 根据模版的id来返回所有SubProcessSetting
     * 如果templateProcessState不为空的话，那么只会返回这种状态下的SubProcessSetting
     * 如果templateProcessState为空的话，那么只会返回这个模版的所有SubProcessSetting
     *
     * @param templateProcessId
     * @param templateProcessStateList
     * @return List
     * 其子模版中所有属性都是正常的
     * @throws BPMException
     */
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(Long templateProcessId, final List<String> templateProcessStateList) throws BPMException;

    /**
     * 根据模版的id来返回所有SubProcessSetting
     * 只会返回这个模版的所有SubProcessSetting
     *
     * @param templateProcessId
     * @return List
     * 其子模版中所有属性都是正常的
     * @throws BPMException
     */
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateProcessId) throws BPMException;


     /**
     * 根据关联模版的id来返回所有SubProcessSetting
     * 只会返回这个模版的所有SubProcessSetting
     *
     * @param templateProcessId
     * @return List
     * 其子模版中所有属性都是正常的
     * @throws BPMException
     */
    public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String templateProcessId) throws BPMException;

/**
     * 根据关联模版的id来返回所有SubProcessSetting
     * 只会返回这个模版的所有SubProcessSetting
     *
     * @param templateProcessIdList
     * @return List
     * 其子模版中所有属性都是正常的
     * @throws BPMException
     */
    public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteIdList(List<String> templateProcessIdList) throws BPMException;

    /**
     * 删除参数中的子模版
     *
     * @param subProcessSetting
     * @throws BPMException
     */
    public void delete(final SubProcessSetting subProcessSetting) throws BPMException;


    /**
     * 删除参数中的子模版
     *
     * @param subProcessSettings
     * @throws BPMException
     */
    public void deleteSubProcessSetting(List<SubProcessSetting> subProcessSettings) throws BPMException;

    /**
     * 将List中的子模版插入到数据库中
     *
     * @param subProcessSettings
     * @throws BPMException
     */
    public void create(final List<SubProcessSetting> subProcessSettings) throws BPMException;

    /**
     * 更新子流程的数据
     *
     * @param subProcessSetting
     * @throws BPMException
     */
    public void update(final SubProcessSetting subProcessSetting) throws BPMException;

    /**
     * 批量更新子流程的数据
     *
     * @param subProcessSettings
     * @throws BPMException
     */
    public void update(final List<SubProcessSetting> subProcessSettings) throws BPMException;

    /**
     * 根据子模版的ID来删除SubProcessSetting
     *
     * @param processIDs
     * @throws BPMException
     */
    public void deleteSubProcessSettingByTemplateIds(final List<Long> processIDs) throws BPMException;
}
