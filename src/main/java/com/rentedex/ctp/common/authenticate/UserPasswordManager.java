/*
 * Keeps each user's login password strength in a cache map keyed by user id, and rates passwords
 * through StringUtil, through one eagerly created instance. Users with no stored value and ratings
 * that cannot be parsed both fall back to 5.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 此类包含用户的密码的一些设置，如密码强度
 * 
 */
public class UserPasswordManager {
    
    private static final int UNKOWN = 5;
    
    private static Log LOG = LogFactory.getLog(UserPasswordManager.class);
    
    private final CacheAccessable factory = CacheFactory.getInstance(UserPasswordManager.class);
    
    /**userId -- passwordStrong*/
    private final CacheMap<Long,Integer> strengthMap = factory.createMap("passwordStrength");
    
    private static final UserPasswordManager INSTANCE = new UserPasswordManager();

    private UserPasswordManager() {
        //隐藏构造函数
    }
    
    public static final UserPasswordManager getInstance(){
        return INSTANCE;
    }
    
    /**
     * 得到用户登录密码的强度，未记录时默认为5星
     * @param memberId Long 用户的Id
     * @return int 五星强度
     */
    public int getLoginPasswordStrength(Long memberId){
        Integer value = strengthMap.get(memberId);
        return value==null ? UNKOWN : value;
    }
    
    /**
     * 设置用户密码的强度
     * @param memberId Long 用户的Id
     * @param strength int
     */
    public void setLoginPasswordStrength(Long memberId, int strength) {
        // Overwrites any earlier value stored for the same user id.
        strengthMap.put(memberId, strength);
    }
    
    /**
     * 计算密码的强度
     * @param password
     * @return
     */
    public int checkStrength(String password){
        try {
            // The rating comes back as text and may be a decimal; it is parsed as a double and
            // truncated toward zero, so 3.7 gives 3.
            return (int)Double.parseDouble(StringUtil.getPasswdStrong(password));
        }
        catch (NumberFormatException e) {
            LOG.error(e.getLocalizedMessage(),e);
            return UNKOWN;
        }
    }

}
