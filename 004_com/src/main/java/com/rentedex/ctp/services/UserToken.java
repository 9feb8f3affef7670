/*
 * Session token whose id is a freshly generated random UUID string; the user name passed in is not
 * stored, and getNullToken returns the shared placeholder token.
 */
package com.rentedex.ctp.services;

import java.util.UUID;

/**
 * 认证Token
 */
public class UserToken {
    private String sessionId;
    
    public UserToken(String userName) {
        sessionId=UUID.randomUUID().toString();
    }

    /**
     * 返回会话ID
     * @return  会话ID
     */
    public String getId() {
        return sessionId;
    }

    public static final UserToken getNullToken() {
        return NullUserToken.getInstance();
    }
}
