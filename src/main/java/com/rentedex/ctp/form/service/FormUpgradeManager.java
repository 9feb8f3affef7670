/*
 * Runs the form upgrade; the controller treats any thrown exception as failure.
 */
package com.rentedex.ctp.form.service;

public interface FormUpgradeManager {
    /**
     * 执行表单升级
     */
    boolean transUpgrade() throws Exception;

}
