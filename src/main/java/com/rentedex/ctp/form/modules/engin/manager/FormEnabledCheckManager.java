/*
 * Declares a general enablement check and a second check for a given form type.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.form.util.Enums;

/**
 * FormDownloadManager、FormValidateParseManager的启用判断，如果不需要启用判断，实现false即可
 */
public interface FormEnabledCheckManager {
    boolean canUse();

    boolean canUse4FormType(Enums.FormType formType);
}
