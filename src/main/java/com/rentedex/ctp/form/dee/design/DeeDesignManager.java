/*
 * Declares design-time DEE operations on a form: attaching tasks to its fields, saving tasks and
 * event bindings from parameter maps, and reading a binding by id.
 */
package com.rentedex.ctp.form.dee.design;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;

import java.util.Map;

public interface DeeDesignManager {

    public void setDeeTask4FormField(FormBean formBean)throws BusinessException;

    public void saveOrUpdateDeeTask(Map<String, Object> map)throws BusinessException;

	public Long saveDeeEventBind(Map<String, Object> map)throws BusinessException;

	public String getDeeEventBindById(Long deeId, Long formId, String type)throws BusinessException;

}
