package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;

/**
 * 开发者只需实现需要处理方法接口，无需将所有接口方法全部实现，以免添加空白代码
 */
public interface FormInitManager
        extends FormEnabledCheckManager ,FormCollectionSortInterface {
}
