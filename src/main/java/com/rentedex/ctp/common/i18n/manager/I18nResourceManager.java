/*
 * Declares the operations for managing internationalised resources. They cover a callback for each
 * loaded key, paged searches, saving and resetting single entries, and PC and M3 imports. They
 * also cover adding, deleting, defaulting, disabling and enabling languages. Refresh and
 * hot-publish methods are marked AjaxAccess.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.pager.PageParameter;
import com.rentedex.ctp.common.i18n.pager.PageResult;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface I18nResourceManager {
	/**
	 * 资源加载完成，执行
	 * @param locale 语言环境
	 * @param key 国际化key
	 * @param value 国际化value
	 * @param type 资源级别
	 * @param absolutePath 绝对路径
	 * @param relativePath 相对路径
	 */
	public ResourceInfo resourceLoaded(Locale locale, String key, String value, String type, String absolutePath, String relativePath);

	// 查询国际化资源
	FlipInfo findALLResource(FlipInfo pageInfo, Map condition) throws IOException;

	// 保存
	void saveResourceInfo(ResourceInfo info) throws BusinessException, IOException;

	/**
	 * Each paged query searches one locale and pages with a PageParameter. The four variants
	 * differ only in the filter: level type, key, value or relative path.
	 */
	PageResult<ResourceInfo> listResourceInfo(Locale locale, String levelType, PageParameter parameter) throws BusinessException;

	PageResult<ResourceInfo> queryResourceInfoByKey(Locale locale, String key, PageParameter parameter) throws BusinessException;

	PageResult<ResourceInfo> queryResourceInfoByValue(Locale locale, String value, PageParameter parameter) throws BusinessException;

	PageResult<ResourceInfo> queryResourceInfoByPath(Locale locale, String relativePath, PageParameter parameter) throws BusinessException;

	// 重置
	void resetResourceInfo(String uniqueKey) throws BusinessException;
	
	// 保存导入属性文件的数据 
	void importProperties(String language, String modelNumber) throws Exception;
	
	// 保存导入的国际化信息
	void saveImportLanguage4PC(Map<String, Map<Locale, String>> resourceMaps,List<Locale> locales) throws BusinessException;
	// 刷新m3缓存文件
	Map<String, String> updateM3ZipFile() throws BusinessException;
	// M3刷新运营国际化条目信息（不刷新语言信息）
	void updateM3CustomItem(ResourceInfo info) throws BusinessException;
	// 添加语言信息
	public boolean addLanguageInfo(String name, String locale, String nameLang, boolean isDefault);
	// 删除指定语言环境信息
	public boolean deleteLanguage(String locale, boolean isDefault);
	// 将指定语言环境设置为默认语言
	public boolean setDefaultLanguage(String locale);
	// 禁用当前语言（禁用：语言不显示）
	public boolean setStoppedLanguage(String locale);
	// 启用当前语言（禁用语言重新启用）
	public boolean setEnableLanguage(String locale);
	// 获取PC端国际化资源
	public FlipInfo getAllPCResource(FlipInfo flipInfo, Map params);
	/**
	 * M3 counterpart of getAllPCResource, paging with a FlipInfo and a raw condition map; unlike
	 * the PC variant it declares BusinessException.
	 */
	public FlipInfo getAllM3Resource(FlipInfo pageInfo, Map condition) throws BusinessException;
	// 导入M3国际化资源
	public void saveImportLanguage4M3(Map<String, Map<Locale, String>> resourceMaps,
									  List<Locale> locales) throws BusinessException;
	// 刷新PC端资源缓存
	@AjaxAccess
	public boolean restPC(String module) throws BusinessException;
	// 刷新M3资源缓存
	@AjaxAccess
	public boolean restM3(String module) throws BusinessException;
    /**
     * 热发布PC端国际化资源
     *
     * @throws BusinessException
     */
	@AjaxAccess
	boolean hotPublishPC()  throws BusinessException;
}
