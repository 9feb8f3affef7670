package com.rentedex.ctp.product;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Licence reader of this build: no licence key and no licence file come with it, so it finds no
 * licence. Every limit is 0, no plugin is licensed, and no product line, customer, dongle or end
 * date is known; the callers' own no-licence branches decide what then runs. The limits can only
 * be set from outside through the cluster slave listener (ProductInfoProxy / ProductNotificationListener),
 * which copies the main host's values into the static fields below.
 */
public class ProductInfo {

    private static String ClusterTempHostNo;

    private static boolean ClusterSlaveOK = false;

    private static int maxOnlineSize = 0;

    private static int maxRegisterSize = 0;

    private static int maxCompanySize = 0;

    private static int maxVjOnlineSize = 0;

    private static int maxVjRegisterSize = 0;

    private static Map<String, Map<String, Object>> dogBindingMap = new HashMap<String, Map<String, Object>>();

    private static String productLine;

    private static String mxProductLine;

    private static Object mocnoyeesA;

    public ProductInfo() {
    }

    public static Boolean isNCOEM() {
        return Boolean.FALSE;
    }

    public static Boolean isU8OEM() {
        return Boolean.FALSE;
    }

    public static Boolean isCworkInner() {
        return Boolean.FALSE;
    }

    public static Boolean isCworkOuter() {
        return Boolean.FALSE;
    }

    /** No licence: no plugin is licensed. */
    public static boolean hasPlugin(String id) {
        return false;
    }

    public static String getPlugin(String id) {
        return null;
    }

    public static String getDogNo() {
        return null;
    }

    public static String getCustomName() {
        return null;
    }

    public static boolean isTongDog() {
        return false;
    }

    public static boolean isDev() {
        return false;
    }

    public static String getProductLine() {
        return productLine;
    }

    public static String getMxProductLine() {
        return mxProductLine;
    }

    public static Date getServiceEndDate() {
        return null;
    }

    /** No licence, no end date: the callers schedule nothing for an empty value. */
    public static String getUseEndDate() {
        return "";
    }

    public static Integer getMaxOnline() {
        return maxOnlineSize;
    }

    public static Integer getM1MaxOnline() {
        return 0;
    }

    public static Integer getVJoinMaxOnline() {
        return maxVjOnlineSize;
    }

    public static Integer getMaxRegisterSize() {
        return maxRegisterSize;
    }

    public static Integer getM1MaxRegisterSize() {
        return 0;
    }

    public static Integer getMxMaxRegisterSize() {
        return 0;
    }

    public static Integer getMaxCompanySize() {
        return maxCompanySize;
    }

    public static Integer getVJoinMaxRegisterSize() {
        return maxVjRegisterSize;
    }

    /** No licence: nothing that could expire. */
    public static void runExpireCheck(Map<String, Object> result, Boolean isCronCheck) {
    }

    /** No licence, no dongle: nothing to compare. */
    public Boolean checkCrack() {
        return Boolean.FALSE;
    }

    public void compensateDongle() {
    }

    /** No licence: no version file. */
    public String getVersionFilePath() {
        return null;
    }
}
