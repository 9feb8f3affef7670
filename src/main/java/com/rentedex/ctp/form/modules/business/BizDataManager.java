/*
 * Declares the service operations for business configurations: building a config bean from a
 * BizEgg, exporting to XML, importing by id or from a file, caching form and batch-authorisation
 * data, updating form and map states, and exporting or downloading eggs. The contract fixes only
 * signatures and checked exceptions, and most operations report back through a map of string keys
 * to string values.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.biz.exception.BizException;

import java.io.File;
import java.util.List;
import java.util.Map;

import www.seeyon.com.biz.BizEgg;

public interface BizDataManager {

    void createBusinessConfigBean(BizEgg modelInfoDom4j,BusinessConfigBean configBean) throws BusinessException;

    String exportBiz4Xml(BizConfigBean bizConfig,BusinessConfigBean configBean) throws Exception;

    void copyInfoPathToEgg(String infoPathFileName,List<Long> eggIds) throws BusinessException;


    /**
     * 设置是否使用业务生成器
     * @param isUseOr 是否使用
     * @return
     * @throws BusinessException
     */
    Map<String, String> setUseFlag(int isUseOr) throws BusinessException;
    
    /**
     * 导入业务配置信息
     * @param bizId 业务配置ID
     * @return
     * @throws BusinessException
     */
    @SuppressWarnings("rawtypes")
	Map<String, String> importBiz(Long bizId) throws BusinessException;

    /**
     * Unlike importBiz(Long), this overload declares no checked exception.
     */
    Map<String, String> importBiz(File file);

    Map<String, String> exportEgg(Long id) throws BusinessException;

    Map<String, String> saveFormBeanSet4Cache(String nodeId,String xmlStr) throws BusinessException;


    String saveBatchAuth2Cache(String batchAuthJson,String oaModelId) throws BusinessException;

	/**
	 * Declared to throw any Exception, so callers must catch broadly.
	 */
	String needRedirect(Map<String, Object> paramMap) throws Exception;

    /**
     * 更新表单状态
     * @param formId
     * @param state
     * @return
     * @throws BusinessException
     */
    boolean doUpdateFormBeanState(String formId,String state)throws BusinessException, BizException;

    /**
     * 根据表单id更新状态
     * @param id
     * @return
     * @throws BusinessException
     */
    boolean updateBizStateByFormId(Long id)throws BusinessException;

    String[] downloadEgg(Long id) throws BusinessException;

    void doUpdateBizMapState(String oaFormBeanId, String state) throws BusinessException;

}
