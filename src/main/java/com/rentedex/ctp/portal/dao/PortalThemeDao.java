package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTheme;

import java.util.List;
import java.util.Map;

/**
 * Portal theme access. A deleted theme stays in the table with isdelete 1. Every read except
 * getMaxSort leaves deleted themes out.
 */
public interface PortalThemeDao {

	/**
	 * 获取基本主题 传入Map参数
	 * @param map
	 * @param verify
	 * @return List<PortalTheme>
	 * @throws BusinessException
	 */
	List<PortalTheme> findBaseThemes(Map<String, Object> map, boolean verify) throws BusinessException;
	
	/**
	 * 获取系统所有的门户主题
	 * @return List<PortalTheme>
	 * @throws BusinessException
	 */
    List<PortalTheme> getAllPortalTheme() throws BusinessException;
	
	/**
	 * 保存门户主题
	 * @param theme
	 * @throws BusinessException
	 */
	public void saveTheme(PortalTheme theme) throws BusinessException;
	
	/**
	 * 根据ID获取门户主题
	 * @param id
	 * @return PortalTheme
	 * @throws BusinessException
	 */
	public PortalTheme findById(Long id) throws BusinessException;
	
	/**
	 * 根据ID删除门户主题
	 * @param themeId
	 * @throws BusinessException
	 */
	void deleteById(Long themeId) throws BusinessException;
	
	/**
	 * 获取当前最大的SORT
	 * @return int
	 * @throws BusinessException
	 */
	public int getMaxSort() throws BusinessException;
	
}
