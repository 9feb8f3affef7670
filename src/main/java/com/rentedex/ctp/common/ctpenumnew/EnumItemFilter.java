package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.List;
import java.util.Map;

/**
 * 枚举，枚举项批量过滤接口实现
 * 
 * <pre>
 * 需要对枚举枚举项列表进行过滤的地方在执行过滤添加实现类
 * </pre>
 * 
 *
 */
public interface EnumItemFilter {

	/**
	 * 获取表单关联项列表，默认取符设置的枚举编码
	 * 
	 * @param map
	 * @param enumitemList
	 * 		必须在将要返回的列表中删除列表中对应的枚举项
	 * @throws BusinessException
	 */
	public void getFormSelectEnumItemList(Map<String, Object> map, List<CtpEnumItem> enumitemList) throws BusinessException;
}
