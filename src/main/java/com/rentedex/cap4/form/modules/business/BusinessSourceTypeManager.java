package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.modules.component.FormCollectionSortInterface;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public interface BusinessSourceTypeManager extends FormCollectionSortInterface {

	/**
	 * 代码
	 * @return
	 */
	public String getId();

	/**
	 * 名称
	 * @return
	 */
	public String getName();

	/**
	 * 是否是文件夹模式
	 * @return
	 */
	public boolean isMenuCatg();
	/**
	 * 是否可以使用
	 * @return
	 */
	public boolean canUse();

	/**
	 * 显示图标
	 * @return
	 */
	public String getIcon();

	/**
	 * 支持的code
	 * @return
	 */
	public String getSupportedTypeCode();

	/**
	 * 业务的url
	 * @return
	 */
	public String getURL();
	/**
	 * 支持的目标查询类型，可选值包含处理空间、搜索、协同三种，多个用“|”隔开。
	 * @return
	 */
	public String getSupportedSearchType();

	/**
	 * 关联表单操作类型下拉选项列表
	 * @return
	 */
	public List<FormAppBO> getFormAppBOList(User user, String conditionType,String conditionValue, boolean isAll,Long bizId)throws BusinessException;

	/**
	 * 关联表单操作类型下拉选项列表
	 * @return
	 */
	public List<FormAppBO> getFormAppBOList(User user, String formType, String actionId, boolean isGroupVer,boolean containCurrentVer,Long bizId) throws BusinessException;
	/**
	 * 菜单的实际URL
	 * @param bizConfigItem
	 * @param bizConfig
	 * @return
	 * @throws BusinessException
	 */
	public String getMenuURL(CtpBizConfigItem bizConfigItem,CapBizConfig bizConfig) throws BusinessException;


	/**
	 * 是否支持导出
	 * @return
	 */
	public boolean isSupportedExport();
	/**
	 * 权限校验
	 * @param user
	 * @param bizConfigItem
	 * @param bizConfig
	 * @return
	 * @throws BusinessException 当校验抛出异常时，该业务有提示信息！
	 */
	public boolean checkRight(User user,CtpBizConfigItem bizConfigItem,CapBizConfig bizConfig)throws BusinessException;

	/**
	 * 是否基础的类型的
	 * @return
	 */
	public boolean isBaseSourceType();
	/**
	 * 如果该类型是从其他演变过来的需要提供前出的相关配置信息
	 * @return
	 */
	public String getBaseSourceTypeId();

	/**
	 * @description:  检查该业务是否存在
	 * @param: 待校验的业务
	 * @return: 业务是否存在
	 */
	public boolean checkExist(CtpBizConfigItem bizConfigItem, CapBizConfig bizConfig)throws BusinessException;

}
