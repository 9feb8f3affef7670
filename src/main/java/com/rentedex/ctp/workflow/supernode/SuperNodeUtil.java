/*
 * Static helpers for super-node beans: isValid throws on the first non-nullable field that has no
 * value, and sortSuperNodes orders nodes by ascending showSort.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBeanField;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;

public class SuperNodeUtil {
	private static Log logger = CtpLogFactory.getLog(SuperNodeUtil.class);

	/**
	 * 校验超级节点的必要字段是否填写.
	 *
	 * @param superNode
	 */
	public static void isValid(SuperNodeBean superNode) {
		List<SuperNodeBeanField<?>> fields = superNode.getFields();

		if(logger.isDebugEnabled()){
			logger.debug("校验超级节点是否配置正确 - begin");
		}
		// Checked only with assertions enabled; otherwise a null field list fails with
		// NullPointerException in the loop.
		assert (fields != null);

		// ret is never reset, but the method throws as soon as it turns false, so it is true at
		// the start of every field. Non-String values count as present whenever non-null; Strings
		// must also be non-blank, so "  " fails.
		boolean ret = true;
		for (SuperNodeBeanField<?> field: fields) {
			if(logger.isDebugEnabled()){
				logger.debug(field.getName() + " = " + field.getValue());
			}
			if (!field.isNullable()) {
				Object value = field.getValue();
				if (value == null) {
					ret = false;
				} else if (value instanceof String) {
					ret = Strings.isNotBlank(value.toString());
				}

				if (!ret) {
					throw new RuntimeException("超级节点配置错误， 字段 " + field.getName() + " 的不允许为空，但是校验时值为  NULL");
				}
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("校验超级节点是否配置正确 - end");
		}
	}

	public static void sortSuperNodes(List<SuperNodeBean> superNodes) {
		Collections.sort(superNodes, new Comparator<SuperNodeBean>() {
			@Override
			public int compare(SuperNodeBean obj1, SuperNodeBean obj2) {
				// The < comparison unboxes both values, so a null showSort throws
				// NullPointerException. equals is used rather than == so that two boxed objects
				// holding the same value count as equal. Collections.sort is stable, so ties keep
				// their merged order.
				if (obj1.getShowSort() < obj2.getShowSort()) {
					return -1;
				}

				if (obj1.getShowSort().equals(obj2.getShowSort())) {
					return 0;
				}

				return 1;
			}
		});
	}
}
