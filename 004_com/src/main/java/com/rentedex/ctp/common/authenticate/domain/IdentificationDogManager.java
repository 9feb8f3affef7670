/*
 * Holds the login rules for identification dogs in named cache structures behind one singleton
 * that is created eagerly. These are a map of dogs by id, a map of one-shot login sessions by id,
 * sets of login names that must use a dog or may access mobile, a system-wide must-use-dog flag
 * and a set of exempt IP patterns. At login, callers check isSystemMustUseDogLogin and
 * isMustUseDogLogin, create a session with newSessionId, and later redeem its id through
 * getDogIdBySessionId, which removes the entry. Ids that arrive encoded pass through decodeString
 * before any lookup.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.misc.BASE64Decoder;

public class IdentificationDogManager {

	private static final Log log = LogFactory.getLog(IdentificationDogManager.class);

	
    /**
     * All the caches come from one factory keyed by this class, and the names passed in the
     * constructor select the individual structures.
     */
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(IdentificationDogManager.class);
    private CacheObject<Boolean> mustSystemUseDogLogin;
    private CacheMap<String, IdentificationDog> dogs;
    private CacheMap<String, SessionInfo> sessionIdMapDog;
    private CacheSet<String> UserIdOfmustUseDogLogin;
    private CacheSet<String> UserIdOfCanAccessMobile;
    private CacheSet<IP> noChekcIPs;
    /**
     * Built during class initialisation, so the constructor and its reset of the flag run once per
     * loaded class.
     */
    private static IdentificationDogManager instance = new IdentificationDogManager();

    private IdentificationDogManager() {
        mustSystemUseDogLogin = cacheFactory.createObject("mustSystemUseDogLogin");
        dogs = cacheFactory.createMap("Dogs");
        sessionIdMapDog = cacheFactory.createMap("SessionIdMapDog");
        UserIdOfmustUseDogLogin = cacheFactory.createSet("UserIdOfmustUseDogLogin");
        UserIdOfCanAccessMobile = cacheFactory.createSet("UserIdOfCanAccessMobile");
        noChekcIPs = cacheFactory.createSet("NoChekcIPs");
        // Writes false when the singleton is built, so the system-wide requirement stays off until
        // setSystemMustUseDogLogin turns it on.
        mustSystemUseDogLogin.set(false);
    }

    public static IdentificationDogManager getInstance() {
        return instance;
    }

    public Collection<IdentificationDog> all() {
        return dogs.values();
    }

    public IdentificationDog getDog(String id) {
        if (isBlank(id)) {
            return null;
        }
        return dogs.get(id);
    }
    
    //解密为密钥后查找
    public IdentificationDog getDogByEncodeId(String dogId) {
        // Unlike getDog, this method runs the argument through decodeString before the lookup, so
        // callers must pass the encoded form; blank input returns null without touching the cache.
        if (isBlank(dogId)) {
            return null;
        }
        dogId = decodeString(dogId);
        return dogs.get(dogId);
    }

    public void setDog(String id, IdentificationDog dog) {
        dogs.put(id, dog);
    }

    public void removeDog(String id) {
        dogs.remove(id);
    }

    public void setSystemMustUseDogLogin(boolean mustUse, Set<String> noCheckIPs) {
        // The flag is set before the IP set is built, so a malformed entry makes the IP
        // constructor throw after the flag has changed but before the exempt set is replaced; a
        // null set throws from the loop.
        mustSystemUseDogLogin.set(mustUse);
        final Set<IP> ips = new HashSet<IP>();
        for (String i : noCheckIPs) {
            ips.add(new IP(i));
        }
        // Replaces the whole exempt set rather than merging into it, so each call must give the
        // complete list.
        this.noChekcIPs.replaceAll(ips);
    }

    public void addUserIdOfMustUseDogLogin(String loginName) {
        UserIdOfmustUseDogLogin.add(loginName);
    }
    public void addUserOfCanAccessMobile(String loginName){
    	UserIdOfCanAccessMobile.add(loginName);
    }

    public void removeUserIdOfMustUseDogLogin(String loginName) {
        UserIdOfmustUseDogLogin.remove(loginName);
    }
    
    public void removeUserOfCanAccessMobile(String loginName){
    	UserIdOfCanAccessMobile.remove(loginName);
    }

    public boolean isSystemMustUseDogLogin(String remoteIP) {
        // Returns false when the flag is off or when any exempt pattern matches. A remoteIP that
        // is not four dot-separated parts makes IP.matching throw, but only when the flag is on
        // and the exempt set is not empty.
        if (!mustSystemUseDogLogin.get()) {
            return false;
        }
        for (IP ip : noChekcIPs.toSet()) {
            if (ip.matching(remoteIP)) {
                return false;
            }
        }
        return true;
    }

    public String newSessionId(String dogId, Long memberId, String username, String password) {
        SessionInfo s = new SessionInfo(username, memberId, password, dogId);
        // The id is returned in plain form, and getDogIdBySessionId later expects it back in the
        // encoded form.
        sessionIdMapDog.put(s.getId(), s);
        return s.getId();
    }

    public SessionInfo getDogIdBySessionId(String sessionId) {
        if (isBlank(sessionId)) {
            return null;
        }
        sessionId = decodeString(sessionId);
        // The entry is removed rather than read, so each session id can be redeemed only once; a
        // second call with the same id returns null.
        return sessionIdMapDog.remove(sessionId);
    }

    public boolean isMustUseDogLogin(String loginName) {
        return UserIdOfmustUseDogLogin.contains(loginName);
    }
    
    public boolean canAccessMobile(String loginName){
    	return UserIdOfCanAccessMobile.contains(loginName);
    }

    private boolean isBlank(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    public static class SessionInfo implements Serializable {
        public SessionInfo(String username, Long memberId, String password, String dogId) {
            // The id is the decimal form of a random UUID's high 64 bits, which is a signed long,
            // so it may begin with a minus sign.
            id = String.valueOf(UUID.randomUUID().getMostSignificantBits());
            this.memberId = memberId;
            this.username = username;
            this.password = password;
            this.dogId = dogId;
        }

        /**
         * Leaves every field null.
         */
        public SessionInfo() {

        }

        public String getId() {
            return id;
        }

        public Long getMemberId() {
            return memberId;
        }

        public void setMemberId(Long memberId) {
            this.memberId = memberId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getDogId() {
            return dogId;
        }

        public void setDogId(String dogId) {
            this.dogId = dogId;
        }

        private String id;

        private Long memberId;

        private String username;

        private String password;

        private String dogId;

    }
    
    // 每个字符加一后再做Base64解码
    public String decodeString(String encodeString){
    	// Adds one to every character code (so 'a' becomes 'b'), then Base64-decodes the result
    	// and builds the returned string with the platform default charset.
    	char[] encodeStringCharArray =  encodeString.toCharArray();
    	for(int i = 0;i < encodeStringCharArray.length;i++){
    		encodeStringCharArray[i]++;
    	}
    	try {
    		encodeString = new String(new BASE64Decoder().decodeBuffer(new String(encodeStringCharArray)));
		} catch (IOException e) {
			// encodeString still holds the argument at this point, so on IOException the unshifted
			// input is returned after logging.
			log.error(e.getMessage(), e);
		}
		return encodeString;
    }

}
