/*
 * Declares a class marked with FunctionCategory and three static methods marked with Function,
 * whose attributes hold message keys and comma-separated category and template code lists; the
 * method bodies only return fixed values, so the annotations carry all the data.
 */
package com.rentedex.ctp.util.annotation;

@FunctionCategory(
		    name = "wf_node_select*",
		    inputCount = 0,
		    returnType = boolean.class)
public class FunctionAnnotationTest {
	
	@Function(title = "add.i18n.title", 
    description = "func.i18n.add", 
    category = "wf_node_select1,formCalc", 
    templateCode = "F0001,W0002")
	public static String addInteger(int i1, int i2) {
		return "addInteger";
	}
  
  @Function(title = "add.i18n.title2", 
  description = "func.i18n.add2", 
  category = "wf_node_1,form", 
  templateCode = "F0001,W0002")
public static int add(String i1, int i2) {
	return 12;
}
  
  @Function(title = "addressbook.toolbar.team", 
  description = "common.body.type.officeNotSupported", 
  category = "wf_node_select3", 
  templateCode = "F0001,W0002")
	public static boolean add1() {
		return false;
	}
	
	
}
