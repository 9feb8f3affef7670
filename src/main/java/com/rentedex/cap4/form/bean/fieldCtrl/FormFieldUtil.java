package com.rentedex.cap4.form.bean.fieldCtrl;

import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.button.CommonBtn;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the field controls (FormFieldCtrl) and custom buttons (CommonBtn) that the Spring
 * context holds, by their key, and the small rules that go with fields.
 */
public final class FormFieldUtil {

    private FormFieldUtil() {
    }

    /** The field control registered for this input type, or null when none is. */
    public static FormFieldCtrl getFormFieldCtrl(String inputType) {
        if (inputType == null) {
            return null;
        }
        for (FormFieldCtrl ctrl : AppContext.getBeansOfType(FormFieldCtrl.class).values()) {
            if (inputType.equals(ctrl.getKey())) {
                return ctrl;
            }
        }
        return null;
    }

    /** The custom button registered under this key, or null when none is. */
    public static CommonBtn getCustomBtnById(String key) {
        if (key == null) {
            return null;
        }
        for (CommonBtn btn : AppContext.getBeansOfType(CommonBtn.class).values()) {
            if (key.equals(btn.getKey())) {
                return btn;
            }
        }
        return null;
    }

    /**
     * The disabled state of the three default value choices of an authorisation: none, a value
     * typed by hand and a system value.
     */
    public static Map<String, String> getDisableMap2AuthDefaultValue(String none, String handWork, String system) {
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("null", none);
        map.put("handWork", handWork);
        map.put("system", system);
        return map;
    }

    /**
     * How many org ids a multi-org field can hold: its length over 20 characters an id with its
     * comma; a long text or unset length has no limit.
     */
    public static int getMaxOrgSize(FormFieldBean field) {
        String length = field.getFieldLength();
        if (Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getFieldType()) || length == null
                || "".equals(length.trim()) || Integer.parseInt(length.trim()) <= 0) {
            return Integer.MAX_VALUE;
        }
        return Math.max(1, (Integer.parseInt(length.trim()) + 1) / 20);
    }
}
