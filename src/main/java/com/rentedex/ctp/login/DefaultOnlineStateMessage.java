/*
 * Online-state message entry holding a fixed code and a resource key; the text is produced by
 * ResourceUtil.getStringByParams with the given parameters whenever it is requested.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.i18n.ResourceUtil;

class DefaultOnlineStateMessage implements OnlineStateMessage{

    private final String code;
    private final String i18nKey;

    DefaultOnlineStateMessage(String code, String i18nKey){
        this.code = code;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage(Object... params) {
        return ResourceUtil.getStringByParams(i18nKey, params);
    }

    @Override
    public String toJSON(Object... params) {
        // For example, code 1004 gives {"code":"1004","message":"<formatted text>"}.
        return "{\"code\":\""+getCode()+"\",\"message\":\""+getMessage(params)+"\"}";
    }

}
