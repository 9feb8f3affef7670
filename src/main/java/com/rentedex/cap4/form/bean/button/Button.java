package com.rentedex.cap4.form.bean.button;

import com.rentedex.cap4.form.util.Enums;

/**
 * desc:Button base接口
 *
 */
public interface Button {
    /**
     * 初始化按钮
     */
    void init();
    /**
     * 在哪些表单类型下可用
     *
     * @return
     */
    boolean canUse(Enums.FormType formType);
}
