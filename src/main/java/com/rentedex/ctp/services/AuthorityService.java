package com.rentedex.ctp.services;

/**
 * OA服务的认证接口，所有OA服务实现在使用前应先进行认证。
 */
public interface AuthorityService {
    /**
     * 认证系统用户
     * @param username  用户名
     * @param password  密码
     * @return     用户会话
     * @throws ServiceException   业务异常
     */
    UserToken authenticate(String username, String password) throws ServiceException;
    
    /**
     * 返回用户会话，不管是否通过认证都不会返回异常，会话是Null Object，用法为：UserToken token = getUserToken(用户名，密码);
     * <br> 如果token.getId()="-1"则认证失败，否则成功
     * 
     * @param username
     * @param password
     * @return
     */
    UserToken getUserToken(String username, String password);
}
