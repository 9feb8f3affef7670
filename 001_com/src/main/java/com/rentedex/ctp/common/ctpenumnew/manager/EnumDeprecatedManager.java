/*
 * Declares read-only lookups of enum definitions (CtpEnumBean) and their items (CtpEnumItem), and
 * every one is marked @Deprecated, so callers get a compiler warning. Several lookups come twice:
 * once with no arguments and once taking an accountId. Most throw the checked BusinessException.
 * getAllEnums, getAllOrgAoEnum and getEnumItems do not, so callers of those three need no try
 * block.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.List;
import java.util.Map;

public interface EnumDeprecatedManager{
    //获取所有数据
    @Deprecated
    Map<Long, CtpEnumBean> getAllEnums();
    //获取所有用户扩展
    @Deprecated
    List<CtpEnumBean> getUserEnums() throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getCanEditlSysEnums() throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getBusinessEnums() throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getAllOrgAoEnum(Long accountId);

    @Deprecated
    List<CtpEnumBean> getUserImageEnums() throws BusinessException;
    
    /**
     * Overload of the no-argument version above; the two differ only in the added accountId
     * argument.
     */
    @Deprecated
    List<CtpEnumBean> getUserImageEnums(Long accountId) throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getUserBusinessImageEnums() throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getUserBusinessImageEnums(Long accountId) throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getUserBusinessEnums() throws BusinessException;
    
    @Deprecated
    List<CtpEnumBean> getUserBusinessEnums(Long accountId) throws BusinessException;
    
    /**
     * Returns enum items rather than enum beans, all in one list.
     */
    @Deprecated
    List<CtpEnumItem> getAllEnumItem() throws BusinessException;
    
    //获取所有系统扩展
    @Deprecated
    List<CtpEnumBean> getSysEnums() throws BusinessException;
    //获取所有枚举，包括单位和集团
    @Deprecated
    List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException;
    //获取指定枚举，包括单位和集团
    @Deprecated
    List<CtpEnumBean> getAllOrgCtpEnum(Long accountId) throws BusinessException;

    
    /**
     * Returns a single String instead of a collection of beans or items.
     */
    @Deprecated
    String getAuthorizedIncludeElements() throws BusinessException;

    //根据条件获取枚举
    @Deprecated
    List<CtpEnumBean> findEnumList(Map<String, Object> param) throws BusinessException;

    /**
     * 获取表单的枚举和枚举项
     * @param map
     *      flag:1 返回最小值和枚举项显示值
     *      isLoadEnterperiseEnum :是否加载单位枚举
     *      enumIds：查询指定id的枚举或枚举项
     *      enumShowValue：查询显示值中包含这个字段的枚举或枚举项
     *      currentPage:当前页
     *      sizePerPage：每页显示的数量
     * @return
     * @throws BusinessException
     */
    @Deprecated
    List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> map) throws BusinessException;
    
    /**
     * Takes an EnumNameEnum constant rather than a numeric id; EnumNotUsedManager adds an overload
     * with an extra Boolean flag.
     */
    @Deprecated
    List<CtpEnumItem> getEnumItems(EnumNameEnum enumNameEnum);

}
