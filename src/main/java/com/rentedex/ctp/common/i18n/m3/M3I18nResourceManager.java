package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * m3 resource manager
 */
public interface M3I18nResourceManager {

    /**
     * 获取IOC所有模块
     * @throws BusinessException
     */
    Map<String, String> getM3AllModule() throws BusinessException;

    /**
     * 获取所有IOC资源配置信息(n个模块) map<module, list<map<locale,ResourcesInfo>>
     * @throws BusinessException
     */
    Map<String, List<Map<Locale, ResourceInfo>>> getM3ResourceInfo() throws BusinessException;

    /**
     * 加载所有IOC资源，到缓存
     * @param updatePrivilege 是否需要更新
     * @throws BusinessException
     */
    void loadM3Resource(boolean updatePrivilege) throws BusinessException;

    /**
     * 获取所有IOC资源数量 map<流水号, 资源数量>
     * @throws BusinessException
     */
    Map<String, Integer> getAllM3ResourceCount() throws BusinessException;

    /**
     * 保存Zh-CN语言的IOC 导入直接更新语言资源
     * @param valueMap 业务数据封装
     * @param localeList 需要导入的国际化语言
     * @return boolean
     * @throws BusinessException
     */
    boolean saveImportLanguage4M3(Map<String, Map<Locale, String>> valueMap, List<Locale> localeList) throws BusinessException;

    /**
     * 更新指定key的资源
     * @throws BusinessException
     */
    boolean updateM3CustomItem(Locale locale, String key, String modulename, ResourceInfo resourceInfo) throws BusinessException;

    /**
     * ctpSystemPack生成更新压缩文件
     * @throws BusinessException
     */
    boolean updataM3ZipFile() throws BusinessException;

    /**
     * 还原IOC数据
     * @param id 规则ID
     * @throws BusinessException
     */
    boolean rest(String id) throws BusinessException;
}
