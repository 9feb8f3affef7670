package com.rentedex.ctp.form.modules.engin.manager;

/**
 * 关注窗体引擎定义初始化处理接口
 */
public interface FormEnginDefinitionInitManager extends FormDefinitionInitManager {
}
