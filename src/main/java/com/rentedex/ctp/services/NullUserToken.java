/*
 * Shared placeholder token whose id is always -1, which callers compare against to detect failed
 * authentication.
 */
package com.rentedex.ctp.services;

/**
 * 空置会话
 */
class NullUserToken extends UserToken {
    private NullUserToken() {
        super("");
    }

    private static final NullUserToken INSTANCE = new NullUserToken();

    public static final UserToken getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return "-1";
    }

}
