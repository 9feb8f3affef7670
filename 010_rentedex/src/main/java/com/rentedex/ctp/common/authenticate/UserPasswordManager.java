/*
 * Keeps each member's login password strength in a named cache map keyed by member id. New
 * passwords are scored by parsing the string rating from StringUtil.getPasswdStrong into an int. A
 * member with no stored strength, or a rating that cannot be parsed, gets the fallback value
 * UNKOWN, which is 5. Callers share the one instance returned by getInstance.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;
import com.rentedex.ctp.util.StringUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPasswordManager {
    private static final int UNKOWN = 5;
    private static Log LOG = LogFactory.getLog(UserPasswordManager.class);
    
    private final CacheAccessable factory = CacheFactory.getInstance(UserPasswordManager.class);
    /**
     * The loader declares no index and a second-level cache size of 10000, and loadIndexData
     * supplies no index data.
     */
    private final CacheMap<Long, Integer> strengthMap = factory.createMap(
            new L2CacheMapLoader_Long<Long, Integer, String>() {
                public Map<Long, String> loadIndexData() {
                    return null;
                }

                @Override
                public boolean hasIndex() {
                    return false;
                }
                
                @Override
                public int getL2CacheSize() {
                    return 10000;
                }
            }, "passwordStrength");

    private static final UserPasswordManager INSTANCE = new UserPasswordManager();

    private UserPasswordManager() {
    }

    public static final UserPasswordManager getInstance() {
        return INSTANCE;
    }

    public int getLoginPasswordStrength(Long memberId) {
        Integer value = strengthMap.get(memberId);
        // A null from the cache means no strength was ever set for this member, so the fallback is
        // returned.
        return value == null ? UNKOWN : value;
    }
    
    public void setLoginPasswordStrength(Long memberId, int strength) {
        strengthMap.put(memberId, strength);
    }

    public int checkStrength(String password) {
        try {
            // The rating is parsed as a double and then cast, which drops the fraction, so "3.8"
            // gives 3.
            return (int) Double.parseDouble(StringUtil.getPasswdStrong(password));
        } catch (NumberFormatException e) {
            // Only a rating that is not a number is handled here; it is logged, and the fallback
            // is returned.
            LOG.error(e.getLocalizedMessage(), e);
            return UNKOWN;
        }
    }
}
