/*
 * Keeps the identification-dog login state in shared caches: the set of known dogs, one-time login
 * sessions, which users must log in with a dog or may use mobile access, and the system-wide dog
 * requirement with its exempt IPs. Callers reach it only through the eager singleton. Incoming dog
 * ids and session ids are first reversed by decodeString before any cache lookup. The "must use
 * dog" user set is read through a local snapshot that is refreshed at most every checkTime
 * milliseconds, or sooner after a user is added.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.loader.IdentificationDogIdLoader;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.component.cache.CacheObject;
import com.rentedex.ctp.component.cache.CacheSet;
import com.rentedex.ctp.util.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 身份识别相关
 */
public class IdentificationDogManager {

    private final static Log log = LogFactory.getLog(IdentificationDogManager.class);

    /**
     * Every cache field below is created from this factory by name, so instances built from the
     * same factory share the same named cached data.
     */
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(IdentificationDogManager.class);

    /**
     * 本系统是否要走加密狗登录
     */
    private CacheObject<Boolean> mustSystemUseDogLogin = cacheFactory.createObject("mustSystemUseDogLogin", null);

    /**
     * Keyed by plain dog id and built with a loader; getDog and getDogByEncodeId read it, while
     * setDog and removeDog write it.
     */
    private CacheMap<String, IdentificationDog> dogs = cacheFactory.createMap("Dogs", new IdentificationDogIdLoader());

    /**
     * Maps a plain session id to its SessionInfo; each entry is removed the first time it is read.
     */
    private CacheMap<String, SessionInfo> sessionIdMapDog = cacheFactory.createMap("SessionIdMapDog", null);

    /**
     * The cache set holds the authoritative user list, and the temp field holds the local snapshot
     * of it that isMustUseDogLogin actually queries.
     */
    private CacheSet<String> UserIdOfmustUseDogLogin = cacheFactory.createSet("UserIdOfmustUseDogLogin");
    private Set<String> tempUserIdOfmustUseDogLogin = null;
    private CacheSet<String> UserIdOfCanAccessMobile = cacheFactory.createSet("UserIdOfCanAccessMobile");

    /**
     * 系统不进行加密狗验证的ip
     */
    private CacheSet<IP> noChekcIPs = cacheFactory.createSet("NoChekcIPs");

    /**
     * Created eagerly when the class loads, after the static cacheFactory above it, so the cache
     * fields can be built in field initialisers.
     */
    private static IdentificationDogManager instance = new IdentificationDogManager();

    private IdentificationDogManager() {
        // Because this seeds false, the config lookup in isSystemMustUseDogLogin runs only if the
        // cached value later reads back as null.
        this.mustSystemUseDogLogin.set(false);
    }

    public static IdentificationDogManager getInstance() {
        return instance;
    }

    /**
     * Builds a fresh list from configuration on every call rather than from the dogs cache, and
     * returns an empty list when the category has no items.
     */
    public Collection<IdentificationDog> all() {
        ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        List<IdentificationDog> list = new ArrayList<IdentificationDog>();
        List<ConfigItem> items = configManager.listAllConfigByCategory("IdentificationValidateDog");
        if (items != null) {
            for (ConfigItem item : items) {
                String itemName = item.getConfigItem();
                if (itemName.startsWith("Dog_")) {
                    // For example, an item named "Dog_A1" yields dog id "A1"; items without the
                    // prefix are skipped.
                    String dogId = itemName.substring("Dog_".length());

                    IdentificationDog dog = new IdentificationDog(dogId, item.getConfigValue(), item.getExtConfigValue());

                    list.add(dog);
                }
            }
        }
        return list;
    }

    public IdentificationDog getDog(String id) {
        if (isBlank(id)) {
            return null;
        }
        return this.dogs.get(id);
    }

    public IdentificationDog getDogByEncodeId(String dogId) {
        if (isBlank(dogId)) {
            return null;
        }
        // Callers pass the encoded form, so the lookup uses the decoded id.
        dogId = decodeString(dogId);
        return this.dogs.get(dogId);
    }

    public void setDog(String id, IdentificationDog dog) {
        this.dogs.put(id, dog);
    }

    public void removeDog(String id) {
        this.dogs.remove(id);
    }

    /**
     * Replaces the whole exempt-IP set in one call; noCheckIPs must not be null because it is
     * iterated.
     */
    public void setSystemMustUseDogLogin(boolean mustUse, Set<String> noCheckIPs) {
        this.mustSystemUseDogLogin.set(mustUse);

        Set<IP> ips = new HashSet<IP>();
        for (String noCheckIP : noCheckIPs) {
            ips.add(new IP(noCheckIP));
        }
        this.noChekcIPs.clearAndAddAll(ips);
    }

    public void addUserIdOfMustUseDogLogin(String loginName) {
        this.UserIdOfmustUseDogLogin.add(loginName);
        // Zeroing lastCheckTime makes the next isMustUseDogLogin call rebuild its snapshot, so a
        // new user takes effect at once.
        cleanCheckTime();
    }

    public void addUserOfCanAccessMobile(String loginName) {
        this.UserIdOfCanAccessMobile.add(loginName);
    }

    public void removeUserIdOfMustUseDogLogin(String loginName) {
        // No reset here, so a removal shows up in isMustUseDogLogin only once the current snapshot
        // is older than checkTime.
        this.UserIdOfmustUseDogLogin.remove(loginName);
    }

    public void removeUserOfCanAccessMobile(String loginName) {
        this.UserIdOfCanAccessMobile.remove(loginName);
    }

    public boolean isSystemMustUseDogLogin(String remoteIP) {
        Boolean mustUse = this.mustSystemUseDogLogin.get();
        // Falls back to the "MustCheckDog" item; a missing item counts as false, and the result is
        // cached so later calls skip the config lookup.
        if (mustUse == null) {
            ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
            ConfigItem item = configManager.getConfigItem("IdentificationValidateDog", "MustCheckDog");
            if (item != null) {
                mustUse = Boolean.parseBoolean(item.getConfigValue());
            } else {
                mustUse = false;
            }

            this.mustSystemUseDogLogin.set(mustUse);
        }
        if (mustUse.booleanValue() == false) {
            return false;
        } else {
            log.info("remoteIP:" + remoteIP);
            // Any exempt entry that matches the caller's address turns the requirement off; with
            // an empty set every address requires the dog.
            for (IP ip : this.noChekcIPs.toSet()) {// 在不需要检测的ip内不需要加密狗登录
                log.info("ip:" + ip);
                if (ip.matching(remoteIP)) {
                    return false;
                }
            }
            return true;
        }

    }

    public String newSessionId(String dogId, Long memberId, String username, String password) {
        SessionInfo session = new SessionInfo(username, memberId, password, dogId);
        // The stored key is the plain id, and getDogIdBySessionId decodes its argument first, so a
        // later lookup must pass the encoded form of the returned id.
        sessionIdMapDog.put(session.getId(), session);
        return session.getId();
    }

    public SessionInfo getDogIdBySessionId(String sessionId) {
        if (isBlank(sessionId)) {
            return null;
        }
        sessionId = decodeString(sessionId);
        SessionInfo sessionInfo = sessionIdMapDog.get(sessionId);
        // Removing on read means a second lookup with the same id returns null.
        sessionIdMapDog.remove(sessionId);// 取出后即移除，会话标识只能使用一次
        return sessionInfo;
    }

    private static final AtomicBoolean checkFlag = new AtomicBoolean(true);
    private static long lastCheckTime = 0;
    private static int checkTime = 1000 * 10;// 10s钟检测一次

    public boolean isMustUseDogLogin(String loginName) {
        // Rebuilds the snapshot when none exists yet or when it is older than checkTime, e.g. more
        // than 10000 ms since lastCheckTime.
        if (tempUserIdOfmustUseDogLogin == null || System.currentTimeMillis() - lastCheckTime > checkTime)
            initTempUserIdOfmustUseDogLogin();

        // If no snapshot could be built, every user is treated as not requiring the dog.
        return tempUserIdOfmustUseDogLogin != null ? tempUserIdOfmustUseDogLogin.contains(loginName) : false;
    }

    private void cleanCheckTime() {
        lastCheckTime = 0;
    }

    private void initTempUserIdOfmustUseDogLogin() {
        // The flag lets only one thread rebuild at a time; a caller that finds it cleared returns
        // at once and keeps using the current snapshot.
        if (checkFlag.get()) {
            synchronized (checkFlag) {
                if (checkFlag.get() == false)
                    return;
                else {
                    checkFlag.set(false);
                    try {
                        // Copies the cache set into a local Set, so membership checks between
                        // refreshes do not touch the cache.
                        tempUserIdOfmustUseDogLogin = UserIdOfmustUseDogLogin.toSet();
                        lastCheckTime = System.currentTimeMillis();
                    } finally {
                        // Restoring the flag in finally keeps a failed copy from blocking all
                        // later refreshes.
                        checkFlag.set(true);
                    }
                }
            }
        }
    }

    public boolean canAccessMobile(String loginName) {
        return UserIdOfCanAccessMobile.contains(loginName);
    }

    private boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    public static class SessionInfo implements Serializable {
        private String id;
        private Long memberId;
        private String username;
        private String password;
        private String dogId;

        public SessionInfo(String username, Long memberId, String password, String dogId) {
            // The id is the decimal text of the UUID's high 64 bits, so it can be negative, e.g.
            // "-4613…".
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
    }

    /**
     * Reverses the encoding by shifting each character up by one code unit and then
     * Base64-decoding the result; on an IOException it logs and returns the argument unchanged.
     */
    public String decodeString(String encodeString) {
        char[] encodeStringCharArray = encodeString.toCharArray();
        for (int i = 0; i < encodeStringCharArray.length; i++)
            encodeStringCharArray[i] = (char) (encodeStringCharArray[i] + 1);

        try {
            new Base64();
            encodeString = new String(Base64.decode2String(new String(encodeStringCharArray)));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return encodeString;
    }
}
