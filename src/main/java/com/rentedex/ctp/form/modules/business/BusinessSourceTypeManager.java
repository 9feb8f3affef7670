package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.form.po.CtpBizConfig;

import java.util.List;

/**
 * 业务生成器 来源类型 管理类接口
 */
public interface BusinessSourceTypeManager extends FormCollectionSortInterface {

    /**
     * 获取当前类型的Id
     * @return String
     */
    public String getId();

    /**
     * 获得代表该类型名称的字符串
     * @return String
     */
    public String getName();

    /**
     * 该属性是否作为菜单类型
     * @return boolean
     */
    public boolean isMenuCatg();

    /**
     * 当前类型是否能够被使用
     * @return boolean
     */
    public boolean canUse();

    /**
     * 获得该类型的代表图标
     * @return String
     */
    public String getIcon();

    /**
     * 获得该类型使用的root请求URL的ID
     * @return String
     */
    public String  getSupportedTypeCode();

    /**
     * 获得该类型使用的树形选择界面的URL
     * @return String
     */
    public String getURL();


    /**
     * 获得该类型搜索使用的类型
     * @return String
     */
    public String getSupportedSearchType();

    /**
     * 获得指定类型的元数据表单列表
     * @param user 当前用户
     * @param conditionType 查询的条件类型
     * @param conditionValue 查询类型的值
     * @param checkRight boolean
     * @return List<FormAppBO>
     * @throws BusinessException
     */
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean checkRight) throws BusinessException;

    /**
     * 获得指定类型的元数据表单列表
     * @param user 当前用户
     * @param conditionType 查询的条件类型
     * @param conditionValue 查询类型的值
     * @param checkRight boolean
     * @param containAllOtherOrgForms boolean
     * @return List<FormAppBO>
     * @throws BusinessException
     */
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean checkRight, boolean containAllOtherOrgForms) throws BusinessException;

    /**
     * 获得当前类型指定配置项的菜单项地址
     * @param bizConfigItem CtpBizConfigItem
     * @param bizConfig CtpBizConfig
     * @return String
     * @throws BusinessException
     */
    public String getMenuURL(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException;

    /**
     * 是否支持导出
     * @return boolean, false 不支持, true 支持
     */
    public boolean isSupportedExport();


    /**
     * 检查权限
     * @param user User
     * @param bizConfigItem CtpBizConfigItem
     * @param bizConfig CtpBizConfig
     * @return true 表示当前用户有权限
     * @throws BusinessException
     */
    public boolean checkRight(User user, CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException;

    /**
     * 是否是底层类型
     * @return true表示是
     */
    public boolean isBaseSourceType();

    /**
     * 得到基类类型ID
     * @return String
     */
    public String getBaseSourceTypeId();

    /**
     * 检查sourceType 是否存在
     * @param bizConfigItem
     * @param bizConfig
     * @return boolean
     */
    public boolean checkExist(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException;
}
