/*
 * Each time the timer fires, reflectively runs ProductInfo's runExpireCheck with an empty map and
 * the flag given to the constructor.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.init.MclclzUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 到期检查
 */
public class CronCheckTask extends TimerTask {
    private boolean isCronCheck = false;

    Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");

    public CronCheckTask(boolean isCronCheck){
        this.isCronCheck = isCronCheck;
    }

    @Override
    public void run() {
        // Declares the parameter types Map and Boolean to match the boxed flag. No target instance
        // is passed, and each run gets a new empty HashMap.
        MclclzUtil.invoke(productInfoClass, "runExpireCheck", new Class[]{Map.class,Boolean.class}, null, new Object[]{new HashMap<>(), isCronCheck});
    }
}
