/*
 * Stand-in written for this build of an unavailable outside library (the vendor's form-capacity
 * licence). It finds no licence information. Its caller BizValidateManager says what that means:
 * "if the local information can not be had, the capacity is not controlled", which a total of -1
 * tells it. Nothing is counted, nothing is allowed by this class itself (isAllowAdd), no source
 * text is encoded (null) and none is decoded.
 */
package www.seeyon.com.biz;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;

public final class BizChicken {
    private BizChicken() {
    }

    /** No licence information: -1, the callers' "not controlled" value. */
    public static int getTotalNum() {
        return -1;
    }

    public static int getUsedNum() {
        return 0;
    }

    /** Counts nothing and returns no form to disable. */
    public static List<Long> initUsedCount(List<Map<String, Object>> forms) {
        return new ArrayList<Long>();
    }

    public static boolean isAllowAdd(int addNum) {
        return false;
    }

    public static void modifyUsedCount(BizOperationEnum operation) {
    }

    public static String getEncodeString(FormSourceTypeEnum type, Long formId) {
        return null;
    }

    public static String getEncodeString(BizEgg egg, Long formId) {
        return null;
    }

    public static FormSourceTypeEnum getCreateSourceType(BizOperationEnum operation) {
        return FormSourceTypeEnum.create_form_self;
    }

    public static boolean isEffectNum(String sourceStr, Long formId) {
        return false;
    }

    public static FormSourceTypeEnum getFormSourceType(String sourceStr, Long formId) {
        return null;
    }

    public static boolean isSameCustomName(String sourceStr, Long formId, String customerName) {
        return false;
    }

    public static String updateSourceInfo4CustomName(String sourceStr, String customerName) {
        return sourceStr;
    }
}
