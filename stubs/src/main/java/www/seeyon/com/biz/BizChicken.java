/*
 * Stand-in written for this build of an unavailable outside library (the vendor's form-capacity
 * licence). It finds no licence: the licensed capacity is 0, so the capacity check of
 * BizValidateManager stays in force and refuses every form that would count (isAllowAdd is
 * false). Nothing is counted, no source text is encoded (null) and none is decoded.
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

    /** No licence: no capacity. */
    public static int getTotalNum() {
        return 0;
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
