/*
 * Static holder for a single FormTriggerExecuteAdapter. The getter returns null until the setter
 * has been called, and a later call to the setter replaces the adapter for every caller.
 */
package com.rentedex.ctp.form.modules.trigger;

public class FormTriggerExecuteUtil {
    private static FormTriggerExecuteAdapter triggerExecuteAdapter;

    public static FormTriggerExecuteAdapter getTriggerExecuteAdapter() {
        return triggerExecuteAdapter;
    }

    public static void setTriggerExecuteAdapter(FormTriggerExecuteAdapter triggerExecuteAdapter) {
        FormTriggerExecuteUtil.triggerExecuteAdapter = triggerExecuteAdapter;
    }
}
