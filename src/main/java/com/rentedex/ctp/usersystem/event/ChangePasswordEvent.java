/*
 * Event carrying the RestUser whose password was set; DynamicRestUserInitializer fires it with a
 * clone that holds the new plain password after the stored one is updated.
 */
package com.rentedex.ctp.usersystem.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.usersystem.po.RestUser;

public class ChangePasswordEvent extends Event {
    private static final long serialVersionUID = -1769929256036869967L;

    private final RestUser restUser;

    public ChangePasswordEvent(Object obj, RestUser restUser) {

        super(obj);

        this.restUser = restUser;
    }

    public RestUser getRestUser() {
        return restUser;
    }

}
