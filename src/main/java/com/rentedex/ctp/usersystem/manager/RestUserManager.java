/*
 * Declares the REST user service: create, update, delete, lookup by login name or id, plain and
 * filtered listing, and group assignment. In RestUserManagerImpl, createUser and updateUser return
 * 0L when the login name is already taken. DynamicRestUserInitializer relies on getUserByLoginName
 * and updateUser.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Rest用户服务类
 *
 */
public interface RestUserManager {

    /**
     * 新增rest用户
     *
     * @param user
     * @return
     */
	Long createUser(RestUser user) throws BusinessException;

	/**
	 * 修改rest用户
	 *
	 * @param user
	 * @return
	 */
	 Long updateUser(RestUser user) throws BusinessException ;

	/**
	 * 查询Rest用户信息
	 */
	 FlipInfo findUser() throws BusinessException ;

	 FlipInfo findUser(FlipInfo userFlipInfo, Map params) throws BusinessException ;

	    /**
	     * 根据登录名获取用户
	     */
	    RestUser getUserByLoginName(String loginName);

	    RestUser findUserById(java.lang.Long id) throws BusinessException ;

	    /**
	     * 删除rest用户
	     */
	    String deleteUser(Long[] users) throws BusinessException ;

	    /**
	     * In RestUserManagerImpl, groupid is a flag string in which a "1" at a group's 1-based
	     * groupType position marks that group as assigned.
	     */
	    void updateResource(String groupid, Long userId) throws BusinessException ;

	    /**
	     * 查询所有rest用户
	     */
	    public List<RestUser> getAllRestUser();
}
