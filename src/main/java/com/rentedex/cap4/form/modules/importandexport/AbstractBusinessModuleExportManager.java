package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 业务配置项导出/导入 抽象manager类
 * 注意：该类为 业务配置项导出导入管理类，属于具体业务的配置项，用于解决业务配置项的导出/导入，非业务配置项的增删改查
 * 使用场景：
 * 1、非业务表单导出时，处理非业务表单中存在的业务配置 对表单进行的关联数据重新处理
 * 2、非业务数据模板的导出/导入，则需要处理业务配置（一般针对能生文档的业务配置）
 *
 * 子类需要实现的方法需继承 本类，本抽象类中不对下列任何方法做抽象处理，子类可根据情况实现
 *
 */
public abstract class AbstractBusinessModuleExportManager implements BusinessModuleExportManager {


    /**
     * Every method in this class is an empty default, so a subclass overrides only the steps it
     * takes part in. This one adds nothing to rootMap, so no business configuration data is
     * exported unless a subclass writes it there. Import, save, rollback, redirect, merge and
     * cache hooks are likewise no-ops, so overriding save without rollback leaves rollback doing
     * nothing for that data.
     */
    @Override
    public void exportData(BusinessDataBean businessDataBean, Map<String, Object> rootMap) throws BusinessException {

    }

    /**
     * 导入模板业务配置 数据
     * @param businessDataBean
     * @param dataMap
     * @throws BusinessException
     */
    @Override
    public void importData(BusinessDataBean businessDataBean, Map<String, Object> dataMap) throws BusinessException {

    }

    /**
     * 刷新部分业务配置的导入信息，比如 把附件进行保存后，重置一些文档相关的ID。，重新刷新外部数据信息中
     * @param businessDataBean
     */
    @Override
    public void refreshImportInfo(BusinessDataBean businessDataBean) {

    }


    /**
     * 保存导入的业务配置数据
     * @param businessDataBean
     * @param directSaveList
     * @throws BusinessException
     */
    @Override
    public void saveImportData(BusinessDataBean businessDataBean, List  directSaveList) throws BusinessException {

    }

    /**
     * 回滚导入的业务配置数据
     * @param businessDataBean
     * @param directDeleteList
     * @throws BusinessException
     */
    @Override
    public void rollBackImportData(BusinessDataBean businessDataBean, List directDeleteList) throws BusinessException {

    }

    /**
     * 刷新缓存，指非导出数据配置的额外缓存信息
     * @param businessDataBean
     * @throws BusinessException
     */
    @Override
    public void refreshCache(BusinessDataBean businessDataBean) throws BusinessException {

    }


    /**
     * 重定向业务 处理业务配置，把原导出的业务ID对应到新ID上
     * @param businessRedirectData
     * @param businessDataBean
     * @throws BusinessException
     */
    @Override
    public void redirectBusiness(BusinessRedirectDataBean businessRedirectData, BusinessDataBean businessDataBean) throws BusinessException {

    }

    /**
     * 收集业务重定向相关数据
     * @param businessRedirectData
     * @param bizConfigBean
     * @throws BusinessException
     */
    @Override
    public void mergeRedirectData(Map<String, List<Map<String, Object>>> businessRedirectData, BizConfigBean bizConfigBean) throws BusinessException {


    }

    /**
     * 最终保存重定向相关的数据
     * @param bizConfigBean
     * @throws BusinessException
     */
    @Override
    public void finalSaveRedirectData(BizConfigBean bizConfigBean) throws BusinessException {

    }
    /**
     * 删除业务配置中的业务 数据
     * @param bizConfigBean
     */
    @Override
    public void clearBusinessData(BizConfigBean bizConfigBean) {

    }
}
