/*
 * On each timer run, creates a new ProductInfo instance reflectively and calls its checkCrack
 * method. A true result calls OnlineRecorder.onCrackDetected. Any exception is printed to stdout
 * instead of escaping, which would otherwise stop a java.util.Timer thread.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.login.online.OnlineRecorder;

import java.util.TimerTask;

/**
 * 并发破解检查
 */
public class CrackCheckTask extends TimerTask {
    private boolean isCronCheck = false;

    Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");


    @Override
    public void run() {
        try {
            Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
            // If checkCrack returns null, unboxing throws a NullPointerException, which the catch
            // below reports.
            boolean isCrack = (Boolean)MclclzUtil.invoke(productInfoClass, "checkCrack", null, productInfoClass.newInstance(), null);
            if (isCrack) {
                System.out.println("发现并发异常，进行校正。");
                OnlineRecorder.onCrackDetected();
            }
        } catch (Exception e) {
            System.out.println("并发检查出错：" + e.getLocalizedMessage());
        }
    }
}
