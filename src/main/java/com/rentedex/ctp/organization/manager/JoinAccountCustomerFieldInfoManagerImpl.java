package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.po.JoinAccount;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Custom fields of external units, one ORG_JOIN_ACCOUNT row a unit (Spring bean
 * joinAccountCustomerFieldInfoManager).
 */
public class JoinAccountCustomerFieldInfoManagerImpl implements JoinAccountCustomerFieldInfoManager {

	private OrgDao orgDao;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public JoinAccount getByDepartmentId(Long departmentId) throws BusinessException {
		List<JoinAccount> rows = orgDao.find(JoinAccount.class, "departmentId", departmentId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The getter of the JoinAccount property named like the column (e.g. DEPARTMENT_ID or departmentId), or null. */
	public Method getGetMethod(String columnName) {
		String property = columnName.toLowerCase();
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(JoinAccount.class)) {
			if (pd.getName().toLowerCase().equals(property.replace("_", "")) && pd.getReadMethod() != null) {
				return pd.getReadMethod();
			}
		}
		return null;
	}
}
