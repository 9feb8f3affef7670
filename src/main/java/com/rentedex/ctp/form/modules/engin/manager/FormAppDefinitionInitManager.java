package com.rentedex.ctp.form.modules.engin.manager;

/**
 * 开发者可以实现这个接口，添加自定义的窗体定义初始化处理方法
 */
public interface FormAppDefinitionInitManager extends FormDefinitionInitManager {
}
