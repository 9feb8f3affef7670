/*
 * Produces changed copies of an OnlineUser with one login sign added or removed, leaving the given
 * object as it was. copyProperties fills a fresh instance field by field and rebuilds each
 * SecondePost as a new entry. The login map is then copied into a new ConcurrentHashMap and the
 * change is applied to the copy, which recomputes its loginSign.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.constants.Constants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnlineUserUtil {

    private static final Log LOGGER = LogFactory.getLog(OnlineUserUtil.class);

    /**
     * Expects a freshly built target: updateOfflineCount adds to the target's count, so it equals
     * the source's only because the target starts at 0. Null entries in the source's post list are
     * skipped, and the login map is not copied here.
     */
    private static void copyProperties(OnlineUser targeOnlineUser, OnlineUser sourceOnlineUser){
        targeOnlineUser.setState(sourceOnlineUser.getState());
        targeOnlineUser.setOnlineSubState(sourceOnlineUser.getOnlineSubState());
        targeOnlineUser.updateOfflineCount(sourceOnlineUser.getOfflineCount());
        targeOnlineUser.setInternalId(sourceOnlineUser.getInternalId());
        targeOnlineUser.setLoginName(sourceOnlineUser.getLoginName());
        targeOnlineUser.setLastLoginTime(sourceOnlineUser.getLastLoginTime());
        // Kept as copied when the source map is null; otherwise the caller's add or remove
        // recomputes it.
        targeOnlineUser.setLoginSign(sourceOnlineUser.getLoginSign());
        targeOnlineUser.setDepartmentId(sourceOnlineUser.getDepartmentId());
        targeOnlineUser.setName(sourceOnlineUser.getName());
        targeOnlineUser.setDepartmentSimpleName(sourceOnlineUser.getDepartmentSimpleName());
        targeOnlineUser.setDepartmentCanonicalName(sourceOnlineUser.getDepartmentCanonicalName());
        targeOnlineUser.setDepartmentPath(sourceOnlineUser.getDepartmentPath());
        List<OnlineUser.SecondePost> secondePosts = sourceOnlineUser.getSecondePosts();
        for (OnlineUser.SecondePost post : secondePosts) {
            if (post != null) {
                targeOnlineUser.addSecondePost(post.getDepartmentId(), post.getDepartmentPath(),
                        post.getDepartmentSimpleName(), post.getDepartmentCanonicalName(), post.getPostId(), post.getPostName(), post.getAccountId());
            }
        }
        targeOnlineUser.setPostName(sourceOnlineUser.getPostName());
        targeOnlineUser.setLevelName(sourceOnlineUser.getLevelName());
        targeOnlineUser.setAccoutId(sourceOnlineUser.getAccoutId());
        targeOnlineUser.setInternal(sourceOnlineUser.isInternal());
        targeOnlineUser.setBrowser(sourceOnlineUser.getBrowser());
        targeOnlineUser.setRemoteAddress(sourceOnlineUser.getRemoteAddress());
        targeOnlineUser.setExternalType(sourceOnlineUser.getExternalType());
    }

    /**
     * If copying throws, the error is logged and the partly filled copy is still returned. When
     * the source map is null, the remove is skipped and the copy keeps its own empty map with the
     * source's loginSign. A null loginSign fails with NullPointerException when unboxed for the
     * remove.
     */
    public static OnlineUser removeLoginInfoByLoginSign(OnlineUser onlineUser , Integer loginSign) {
        OnlineUser targeOnlineUser = new OnlineUser();
        try {
            copyProperties(targeOnlineUser,onlineUser);
        } catch (Exception e) {
            LOGGER.error("",e);
        }
        // A separate map, so the change below does not reach the source user's map.
        Map<Constants.login_sign, String> targeMap = new ConcurrentHashMap<Constants.login_sign, String>();
        Map<Constants.login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
        if(loginInfoMap != null){
            targeMap.putAll(loginInfoMap);
            targeOnlineUser.setLoginInfoMap(targeMap);
            targeOnlineUser.removeLoginInfoByLoginSign(loginSign);
        }
        return targeOnlineUser;
    }

    /**
     * Same flow as removeLoginInfoByLoginSign, ending with an add that puts sessionId under the
     * sign and replaces any session id already held for it.
     */
    public static OnlineUser addLoginInfoByLoginSign(OnlineUser onlineUser , Integer loginSign ,String sessionId) {
        OnlineUser targeOnlineUser = new OnlineUser();
        try {
            copyProperties(targeOnlineUser,onlineUser);
        } catch (Exception e) {
            LOGGER.error("",e);
        }
        Map<Constants.login_sign, String> targeMap = new ConcurrentHashMap<Constants.login_sign, String>();
        Map<Constants.login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
        if(loginInfoMap != null){
            targeMap.putAll(loginInfoMap);
            targeOnlineUser.setLoginInfoMap(targeMap);
            targeOnlineUser.addLoginInfoByLoginSign(loginSign,sessionId);
        }
        return targeOnlineUser;
    }

}
