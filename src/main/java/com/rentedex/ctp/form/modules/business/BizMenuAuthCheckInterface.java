package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: 自定义的新建业务生成器访问权限接口</p>
 */
public interface BizMenuAuthCheckInterface {

    /**
     * Identifies this check. The checkMenuAuth overloads return the filtered menus, either for the
     * current user or for opening across accounts when targetAccountId is set.
     */
    public String getId();
    
    /**
     * 校验扩展 过滤菜单列表
     * @param list
     * @param currentUserId 当前登录用户Id
     */
    List<PrivMenuBO> checkMenuAuth(List<PrivMenuBO> list, Long currentUserId) throws BusinessException;
    
    /**
     * 校验扩展 过滤菜单列表
     * @param currentAccountId 当前登录用户id
     * @param targetAccountId 目标用户id，可能为空，如果目标用户存在，需要检测当前用户是否有打开权限(用于跨单位打开)
     * @param allRole 所有的角色
     * @return
     * @throws BusinessException
     */
    List<PrivMenuBO> checkMenuAuth(Long currentAccountId,Long targetAccountId,Map<V3xOrgRole,List<PrivMenuBO>> allRole) throws BusinessException;

}
