package com.rentedex.apps.taskmanage.util;

import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * Whether a user has the collaboration menus (menu resource codes F01_*).
 */
public class MenuPurviewUtil {

    /** whether the user has the menu of new collaborations */
    public static boolean isHaveNewColl(User user) {
        return user != null && user.hasResourceCode("F01_newColl");
    }

    /** whether the user has the menu of pending collaborations */
    public static boolean isHaveColPending(User user) {
        return user != null && user.hasResourceCode("F01_listPending");
    }

    /** whether the user has the menu of done collaborations */
    public static boolean isHaveColDone(User user) {
        return user != null && user.hasResourceCode("F01_listDone");
    }
}
