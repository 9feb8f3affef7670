package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.form.po.CtpBizConfig;

import java.util.List;

/**
 *  业务系统子菜单内容类型接口类
 */
public interface BusinessSourceTypeManager extends FormCollectionSortInterface {
    /**
     * 获取子菜单类型:
     * @return
     */
    String getId();

    /**
     * 协同集合类型名称:
     * @return
     */
    String getName();

    /**
     * 业务系统子菜单类型属性：判断是否为菜单类型
     * @return
     */
    boolean isMenuCatg();

    /**
     * 是否可用
     * @return
     */
    boolean canUse();

    /**
     * URL前面的图标
     *
     * @return
     */
    String getIcon();

    /**
     * 获取处理类型：流程触发事件
     * @return
     */
    String getSupportedTypeCode();

    /***
     * 获取某个类型的范围标识子菜单的URL：
     * @return
     */
    String getURL();

    /**
     * 获取支持的查询类型
     * @return
     */
    String getSupportedSearchType();

    /**
     * 获取表单Bo的集合
     * @param user
     * @param conditionType
     * @param conditionValue
     * @param isAll
     * @return
     * @throws BusinessException
     */
    List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll) throws BusinessException;

    /**
     * 获取子菜单自定义URL
     * @param item
     * @param business
     * @return
     * @throws BusinessException
     */
    String getMenuURL(CtpBizConfigItem item, CtpBizConfig business) throws BusinessException;

    /**
     * 是否支持导出功能
     * @return
     */
    boolean isSupportedExport();

    /**
     * 类别是否显示
     * @param user
     * @param item
     * @param business
     * @return
     * @throws BusinessException
     */
    boolean checkRight(User user, CtpBizConfigItem item, CtpBizConfig business) throws BusinessException;

    /**
     * 标识子类别是否为基础类别，基础类别主要就是表单、查询和报表三类。
     * 基础类别返回true，其余为扩展类别，返回false
     * @return
     */
    boolean isBaseSourceType();

    /**
     * 获取二级业务菜单类别下的子类别。默认为空，由业务系统扩展子类别时决定。
     * 这里只返回基础类别的id值。
     * @return
     */
    String getBaseSourceTypeId();
    /**
     * 判断是否存在该子类别，默认为true
     * @param item
     * @param business
     * @return
     * @throws BusinessException
     */
    boolean checkExist(CtpBizConfigItem item, CtpBizConfig business)throws BusinessException;
}
