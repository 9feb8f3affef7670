package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The permission write-back config of a form (table form_permission_config), one per form. */
public class FormPermissionConfigDaoImpl implements FormPermissionConfigDao {

	@Override
	public FormPermissionConfig getConfigByFormId(Long formId) {
		String hql = " from FormPermissionConfig where formId = :formId ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", formId);
		List<FormPermissionConfig> list = DBAgent.find(hql, map);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void saveOrUpdate(FormPermissionConfig config) {
		DBAgent.merge(config);
	}
}
