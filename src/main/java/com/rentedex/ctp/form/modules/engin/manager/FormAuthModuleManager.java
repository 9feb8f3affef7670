/*
 * Declares one lookup that takes a module type and a list of module ids, returns a list of ids and
 * may throw BusinessException. FormAuthModuleManagerImpl supplies it.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

/**
 * 实现接口{@link com.rentedex.ctp.form.modules.engin.manager.FormAuthModuleManager}将节点权限建立表单的关联关系.
 * @see {@link com.rentedex.ctp.form.modules.engin.manager.FormAuthModuleManagerImpl}
 * @see {@link com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO}
 *
 */
public interface FormAuthModuleManager {
    List<Long> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType moduleType,List<Long> moduleIdList) throws BusinessException;
}
