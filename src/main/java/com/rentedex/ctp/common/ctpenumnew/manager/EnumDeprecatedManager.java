/*
 * Groups older enum and enum-item queries, every one marked @Deprecated, so each call compiles
 * with a deprecation warning. It extends no other interface. The methods return bean lists, item
 * lists, a Long-keyed map of beans or, in one case, a String.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.List;
import java.util.Map;

public interface EnumDeprecatedManager {
    @Deprecated
    Map<Long, CtpEnumBean> getAllEnums();

    @Deprecated
    List<CtpEnumBean> getUserEnums() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getCanEditlSysEnums() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getBusinessEnums() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getAllOrgAoEnum(Long accountId);

    /**
     * Several queries come in pairs, with and without a Long account id, and both members of a
     * pair share the same return type.
     */
    @Deprecated
    List<CtpEnumBean> getUserImageEnums() throws BusinessException;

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

    @Deprecated
    List<CtpEnumItem> getAllEnumItem() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getSysEnums() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getAllOrgCtpEnum(Long orgId) throws BusinessException;

    @Deprecated
    String getAuthorizedIncludeElements() throws BusinessException;

    /**
     * The Map argument carries criteria whose keys the signature does not declare, so the accepted
     * keys are fixed by the implementation.
     */
    @Deprecated
    List<CtpEnumBean> findEnumList(Map<String, Object> map) throws BusinessException;
    @Deprecated
    List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> map) throws BusinessException;

    @Deprecated
    List<CtpEnumItem> getFormSelectEnumItemListByInputType(Map<String, Object> map, String inputType) throws BusinessException;

    @Deprecated
    List<CtpEnumItem> getEnumItems(EnumNameEnum enumName);
}
