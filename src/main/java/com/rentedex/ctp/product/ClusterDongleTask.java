/*
 * A TimerTask that, on each run, reflectively calls compensateDongle on one ProductInfo instance
 * created when the task is constructed. The class object comes from MclclzUtil.ioiekc.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.init.MclclzUtil;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterDongleTask extends TimerTask {

    private Log logger = LogFactory.getLog(ClusterDongleTask.class);
    /**
     * Static, so the class lookup happens once, when ClusterDongleTask itself is initialized.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
    private Object instance;

    public ClusterDongleTask() {
        try {
            // If creation fails, the error is logged and instance stays null.
            instance = productInfoClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }


    @Override
    public void run() {
        // Passes null for both the parameter-type array and the argument array.
        MclclzUtil.invoke(productInfoClass, "compensateDongle", null, instance, null);
    }
}
