package com.rentedex.ctp.report.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.po.RPTBaseImg;

/**
 * 报表基础Dao接口：save,get 操作 目前用于存储Base64图片串
 * 
 */
public interface ChartBaseImgDao {

	/**
	 * 保存base64格式的图片
	 * 
	 * @param baseImg
	 * @throws BusinessException
	 */
	public void saveBaseImg(RPTBaseImg baseImg) throws BusinessException;

	/**
	 * 根据主键获取图片
	 * 
	 * @param id
	 * @return
	 */
	public String getBaseImgForId(String id) throws BusinessException;

	/**
	 * 删除
	 * 
	 * @throws Exception
	 */
	public void deleteImg() throws Exception;
}
