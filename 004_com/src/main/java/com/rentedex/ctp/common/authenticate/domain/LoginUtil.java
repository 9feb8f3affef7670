/*
 * Classifies a login source as mobile by its user-agent name; the User and OnlineUser overloads
 * fetch that name and delegate to the String version.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.online.OnlineUser;

public class LoginUtil {
    public static boolean isFromM1(User user) {
        return isFromM1(user.getUserAgentFrom());
    }

    public static boolean isFromM1(OnlineUser user) {
        return isFromM1(user.getLoginType());
    }

    public static boolean isFromM1(String from) {
        // Uses an exact, case-sensitive comparison with the names of the iphone, androidphone,
        // ipad and androidpad constants; null or any other value gives false.
        if (from != null)
            if (from.equals(Constants.login_useragent_from.iphone.name())
                    || from.equals(Constants.login_useragent_from.androidphone
                    .name())
                    || from.equals(Constants.login_useragent_from.ipad.name())
                    || from.equals(Constants.login_useragent_from.androidpad.name()))
                return true;
        return false;
    }
}
