/*
 * Keeps dongle-login state in named cache structures from CacheFactory, behind a single shared
 * instance. The state covers registered dongles, the system-wide must-use-dongle flag with its
 * exempt address patterns, per-login-name sets for required dongle use and mobile access, and
 * pending login sessions. newSessionId stores a SessionInfo and returns its id. A later
 * getDogIdBySessionId call with the encoded id removes and returns it, so each session can be read
 * only once. Ids passed in from outside go through decodeString first.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.util.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IdentificationDogManager {

	private final static Log log = LogFactory.getLog(IdentificationDogManager.class);

	/**
	 * This is declared before instance, so it is initialised first; the instance's field
	 * initialisers call it while the static instance is being built.
	 */
	private final static CacheAccessable cacheFactory = CacheFactory.getInstance(IdentificationDogManager.class);
	
	private CacheObject<Boolean> mustSystemUseDogLogin = cacheFactory.createObject("mustSystemUseDogLogin");

	private CacheMap<String, IdentificationDog> dogs = cacheFactory.createMap("Dogs");

	private CacheMap<String, SessionInfo> sessionIdMapDog = cacheFactory.createMap("SessionIdMapDog");

	private CacheSet<String> UserIdOfmustUseDogLogin = cacheFactory.createSet("UserIdOfmustUseDogLogin");
	
	private CacheSet<String> UserIdOfCanAccessMobile = cacheFactory.createSet("UserIdOfCanAccessMobile");
	
	private CacheSet<IP> noChekcIPs = cacheFactory.createSet("NoChekcIPs");
 
	private static IdentificationDogManager instance = new IdentificationDogManager();

	/**
	 * Constructing the singleton sets the shared flag to false, so system-wide dongle login stays
	 * off until setSystemMustUseDogLogin turns it on.
	 */
	private IdentificationDogManager() {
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
	
	/**
	 * Unlike getDog, this expects an encoded id and decodes it first; if decoding fails, the raw
	 * string is looked up instead.
	 */
	public IdentificationDog getDogByEncodeId(String dogId) { 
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

	/**
	 * The flag is stored before the patterns are parsed. If a malformed pattern throws
	 * IllegalArgumentException, the new flag stays in place alongside the old exempt set.
	 */
	public void setSystemMustUseDogLogin(boolean p, Set<String> noCheckIPs) {
		this.mustSystemUseDogLogin.set(p);
		Set<IP> ips = new HashSet<IP>();
		for(String i : noCheckIPs){
			ips.add(new IP(i));
		}
		this.noChekcIPs.replaceAll(ips); 
	}
	
	public void addUserIdOfMustUseDogLogin(String loginName){
		UserIdOfmustUseDogLogin.add(loginName);
	}

	public void addUserOfCanAccessMobile(String loginName){
		UserIdOfCanAccessMobile.add(loginName);
	}

	public void removeUserIdOfMustUseDogLogin(String loginName){
		UserIdOfmustUseDogLogin.remove(loginName);
	}

	public void removeUserOfCanAccessMobile(String loginName){
		UserIdOfCanAccessMobile.remove(loginName);
	}
	
	/**
	 * Returns true only when the flag is on and no exempt pattern matches the address. A remote
	 * IPv4 string that does not split into four parts makes IP.matching throw.
	 */
	public boolean isSystemMustUseDogLogin(String remoteIP) {
		if(!this.mustSystemUseDogLogin.get())
			return false;
		
		log.info("remoteIP:" + remoteIP);
		for(IP ip : this.noChekcIPs.toSet()){
			log.info("ip:" + ip);
			if(ip.matching(remoteIP)){
				return false;
			}
		}
		return true;
	}

	public String newSessionId(String dogId, Long memberId, String username, String password) {
		SessionInfo s = new SessionInfo(username, memberId, password, dogId);
		sessionIdMapDog.put(s.getId(), s);
		return s.getId();
	}

	public SessionInfo getDogIdBySessionId(String sessionId) {
		if (isBlank(sessionId)) {
			return null;
		}
		sessionId = decodeString(sessionId);
		// remove is used rather than get, so the session is consumed and a second lookup with the
		// same id returns null.
		return sessionIdMapDog.remove(sessionId);
	}
	//加密狗登录验证
	public boolean isMustUseDogLogin(String loginName) {
		return UserIdOfmustUseDogLogin.contains(loginName);
	}
	
	//加密狗移动端权限验证
	public boolean canAccessMobile(String loginName) {
		return UserIdOfCanAccessMobile.contains(loginName);
	}
	private boolean isBlank(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Carries the credentials and dongle id from the step that creates a session to the step that
	 * consumes it; the no-argument constructor leaves every field null.
	 */
	public static class SessionInfo implements Serializable {
		private String id;
		private Long memberId;
		private String username;
		private String password;
		private String dogId;

		public SessionInfo(String username, Long memberId, String password, String dogId) {
			// The id is the high 64 bits of a random UUID written in decimal, so it can begin with
			// a minus sign.
			this.id = String.valueOf(UUID.randomUUID().getMostSignificantBits());
			this.memberId = memberId;
			this.username = username;
			this.password = password;
			this.dogId = dogId;
		}
		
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
        public  String getUsername() {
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
	}
	
	/**
	 * Adds 1 to every character code, then Base64-decodes the result into a string. If decoding
	 * throws, the error is logged and the input is returned unchanged, so callers then look up the
	 * undecoded value.
	 */
	public String decodeString(String encodeString){
	    char[] encodeStringCharArray = encodeString.toCharArray();
        for (int i = 0; i < encodeStringCharArray.length; i++) {
            encodeStringCharArray[i]+=(char)0x01;
        }
        try {
            new Base64();
            encodeString = new String(Base64.decode2String(new String(encodeStringCharArray)));
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
        }

        return encodeString;
	}
}
