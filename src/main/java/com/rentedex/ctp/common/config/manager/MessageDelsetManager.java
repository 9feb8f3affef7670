/*
 * Read-only access to the stored message deletion settings.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.config.po.MessageDelset;

public abstract interface MessageDelsetManager {

    public abstract MessageDelset getMessageDelset();
}
