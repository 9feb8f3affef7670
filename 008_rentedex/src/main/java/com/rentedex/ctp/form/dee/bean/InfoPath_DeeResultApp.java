/*
 * Loads an App element: its name attribute and, under the first TableList child, each Table
 * element. Each Table is turned into an InfoPath_DeeResultTable through that class's loadFromXml
 * and appended to tableList in document order.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 说明：InfoPath表单体系
 *  <App name="">
 *   <TableList>
 *    <Table>
 *    </Table>
 *   </TableList>
 *  </App>
 */

public class InfoPath_DeeResultApp implements IXmlObject {
	private String   name;                       // 名称
	private List<InfoPath_DeeResultTable> tableList = new ArrayList<InfoPath_DeeResultTable>(); //所有表定义
	
	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}
	
	public List<InfoPath_DeeResultTable> getTableList () {
		return tableList;
	}

	public void setTableList (List<InfoPath_DeeResultTable> tables) {
		this.tableList = tables;
	} 
  	
	/**
	 * 从XML元素装载表定义
	 */
	@Override
	public void loadFromXml(Element aelement) throws BusinessException {

		// 名称
	    Attribute fattrib =  aelement.attribute("name");
	    if (fattrib != null) {
	    	name =  FormCharset.getInstance().selfXML2JDK(fattrib.getValue());	
	    }
		
	    Element infoEle = null;
	    List fieldlist = null;
	    
	    //设置表组信息
	    infoEle = aelement.element("TableList");
	    // With no TableList child, tableList is left unchanged, and a TableList without Table
	    // children adds nothing.
	    if (infoEle != null) {
		    fieldlist = infoEle.elements("Table");
		    for (Object fitem:fieldlist) {
		    	infoEle = (Element)fitem;
		    	InfoPath_DeeResultTable table = new InfoPath_DeeResultTable();

		    	table.loadFromXml(infoEle);
		    	// Tables are appended, so loading twice onto one object accumulates both sets. If
		    	// a table throws, the tables loaded before it stay in the list.
		    	tableList.add(table);
		    }
	    }
		
	}

	public String getXmlString(int aSpace) throws BusinessException{
	    return null;
	}


}
