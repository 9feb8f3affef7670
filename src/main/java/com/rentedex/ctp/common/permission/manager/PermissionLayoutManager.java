/*
 * Declares service operations for per-form permission layouts. They store and fetch layout
 * records, read or change a form's layout, and build layout data from action, permission and
 * factor lists plus type and display flags.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.po.PermissionLayout;

import java.util.List;
import java.util.Map;

/**
 * 表单权限Manager接口
 *
 */
public interface PermissionLayoutManager {
	
	public static final String LAYOUT_MINIMALISM = "Minimalism"; //普通布局
	public static final String LAYOUT_CLASSIC = "Classic"; //经典布局
	 
	 void save(PermissionLayout permissionLayout) throws BusinessException;
	 void update(PermissionLayout permissionLayout) throws BusinessException;
	 PermissionLayout getById(Long id) throws BusinessException;
	 /**
	  * Takes the form app id as a String and returns a String, while getByFormAppId takes a Long
	  * and returns the whole record.
	  */
	 String getLayoutByFormAppId(String formAppId);
	 PermissionLayout getByFormAppId(Long formAppId);
	 String changeLayout(Map<String,String> param) throws BusinessException;
	 List<PermissionLayout> getAll();
	 Map<String,Object> getLayOutDeal(Long formAppId,List<String> actionList,List<String> permissionList, List<String> factor,int type,int showType) throws BusinessException;
	 /**
	  * Returns void, so any removal can only show through the actionList the caller passed in.
	  */
	 void removeActionListByCanModify(List<String> actionList,Long formAppId,EnumNameEnum enumNameStr);
	 Map<String,Object> getBriefLayOutDeal(Long formAppId,List<String> actionList,int showType) throws BusinessException;
	 /**
	  * Same inputs as getLayOutDeal plus a canApply flag.
	  */
	 Map<String,Object> getLayOutDealObject(Long formAppId,List<String> actionList,List<String> permissionList, List<String> factor,int type,boolean canApply,int showType) throws BusinessException;
}
