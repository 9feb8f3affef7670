/*
 * Groups search fields into an insertion-ordered map of key to field list, and collects a tree
 * node together with its ancestors.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.vo.FormSearchFieldBaseBo;
import com.rentedex.ctp.form.vo.FormSearchFieldCheckboxVo;
import com.rentedex.ctp.form.vo.FormTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 非流程表单条件查询帮助类
 *
 */
public class UnflowFormQueryUtil {

	/*
	 * 默认以复选框分组
	 */
	public static Map<String, List<FormSearchFieldBaseBo>> contractUnflowFormSearch4First(FormBean formBean,List<FormSearchFieldBaseBo> firstList) throws BusinessException {
		Map<String, List<FormSearchFieldBaseBo>> result = new LinkedHashMap<String, List<FormSearchFieldBaseBo>>();
		// Holds the key of the most recently opened checkbox group; non-checkbox fields do not
		// change it.
		String checkboxKey = "";
		for (FormSearchFieldBaseBo bo : firstList) {
			String key = bo.getKey();
			// The key is split on dots and element 1 taken as the field name, so a key without a
			// dot throws ArrayIndexOutOfBoundsException.
			FormFieldBean fieldBean = formBean.getFieldBeanByName(key.split("[.]")[1]).findRealFieldBean();
			if(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(fieldBean.getInputType())){
				FormSearchFieldCheckboxVo checkboxVo = (FormSearchFieldCheckboxVo) bo;
				//判断前置标签是否为空
				if("".equals(checkboxVo.getFrontlabelVal())){
					List<FormSearchFieldBaseBo> list = result.get(checkboxKey);
					if(list == null){
						list = new ArrayList<FormSearchFieldBaseBo>();
						result.put(checkboxVo.getKey(), list);
						checkboxKey = checkboxVo.getKey();
					}
					list.add(checkboxVo);
				}else{
					List<FormSearchFieldBaseBo> list = new ArrayList<FormSearchFieldBaseBo>();
					list.add(checkboxVo);
					result.put(checkboxVo.getKey(), list);
					checkboxKey = checkboxVo.getKey();
				}
			}else{
				List<FormSearchFieldBaseBo> list = new ArrayList<FormSearchFieldBaseBo>();
				list.add(bo);
				result.put(bo.getKey(), list);
			}
		}
		return result;
	}

	/**
	 * 递归获取所有相关父节点
	 * @param rootNode 当前节点
	 * @param allNodes 所有节点
	 * @param res 返回值
	 * @throws BusinessException
	 */
	public static void getTreeNode(FormTreeNode rootNode,Collection<FormTreeNode> allNodes,Collection<FormTreeNode> res) throws BusinessException{
		// The containment check stops an ancestor reached through two paths from being added
		// twice.
		if(!res.contains(rootNode)){
			res.add(rootNode);
		}
		// A parent id of "0" marks the top of the tree and ends the climb.
		if("0".equals(rootNode.getParentId())){
			return;
		}
		// Every node whose id equals the parent id is followed upward, so duplicate ids are all
		// collected.
		for(FormTreeNode node : allNodes){
			if(node.getId().equals(rootNode.getParentId())){
				getTreeNode(node, allNodes, res);
			}
		}
	}
}
