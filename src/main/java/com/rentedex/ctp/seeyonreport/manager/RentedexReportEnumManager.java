package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.CtpEnumCn;

import java.util.List;

/**
 * saveReportEnum is called during report environment setup, before the organization views are
 * built.
 */
public interface RentedexReportEnumManager {
	
	/**
	 * 生成报表用的中文枚举及枚举项，已存在则不再生成。
	 *
	 * @throws BusinessException the business exception
	 */
	public void saveReportEnum() throws BusinessException;
	
	/**
	 * 获取中文枚举
	 *
	 * @return the ctp enum cn
	 * @throws BusinessException the business exception
	 */
	public List<CtpEnumCn> getCtpEnumCn() throws BusinessException;
}
