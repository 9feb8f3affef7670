/*
 * Sample static methods marked with @Function, each giving an alias, i18n title and description
 * keys, and comma-separated categories and template codes. Some parameters are marked with
 * @FunctionParam, and the method bodies return fixed values.
 */
package com.rentedex.ctp.common.function.test;

import com.rentedex.ctp.util.annotation.Function;
import com.rentedex.ctp.util.annotation.FunctionParam;

public class FunctionAnnotationTest{
	
	/**
	 * Each method returns boolean, which is the type validateCategories checks against a
	 * category's required return type once such a method is registered.
	 */
	@Function(aliases="user", title="add.i18n.title",description="func.i18n.add", category="wf_node_select1,formCalc,wf_branch_function1", templateCode="F0001,W0002")
	public static boolean testUser(@FunctionParam("type:'SelectPeople',panel:'Member'")int value, int count){
		return false;
	}
	
	@Function(aliases="author", category="wf_node_1,form,wf_branch_function1", title="add.i18n.title2",description="func.i18n.add2", templateCode="F0001,W0002")
	public static boolean testAuthor(@FunctionParam("type:'SelectPeople',panel:'Member'")String value, int count){
		return true;
	}

	
	@Function(aliases="org", category="wf_node_select3,wf_branch_function1", title="addressbook.toolbar.team",description="common.body.type.officeNotSupported", templateCode="F0001,W0002")
	public static boolean testOrg(){
		return false;
	}
	@Function(aliases="检查ERP库存", category="wf_node_1,form,wf_branch_function", title="检查ERP库存状况",description="检查ERP库存状况。", templateCode="F0001,W0002")
	public static boolean checkStock(){
		return true;
	}
	/**
	 * templateCode is an empty string here, unlike the other methods, which share "F0001,W0002".
	 */
	@Function(aliases="检查人员考勤", category="wf_node_1,form,wf_branch_function", title="检查人员考勤",description="检查人员考勤状况。", templateCode="")
	public static boolean checkMember(@FunctionParam("type:'SelectPeople',panel:'Member'")String member){
		System.out.println(member);
		return true;
	}

}
