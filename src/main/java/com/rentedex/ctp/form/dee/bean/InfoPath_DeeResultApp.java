/*
 * Builds one returned data unit from a dom4j element: an optional name attribute, then every Table
 * element under an optional TableList child. Each Table element is handed to a fresh
 * InfoPath_DeeResultTable, which loads its own fields, and is then appended to tableList in
 * document order.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Description:InfoPath表单回写接口返回结果映射类
 */
public class InfoPath_DeeResultApp implements IXmlObject {
    private String                          name         = null; //返回的数据单元的名称
    private List<InfoPath_DeeResultTable> tableList    = new ArrayList<InfoPath_DeeResultTable>(); //数据表列表

    /**
     * @return name of the infoPath_DeeResultApp.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return tableList of the infoPath_DeeResultApp.
     */
    public List<InfoPath_DeeResultTable> getTableList() {
        return tableList;
    }

    /**
     * @param tableList
     *            to set.
     */
    public void setTableList(List<InfoPath_DeeResultTable> tableList) {
        this.tableList = tableList;
    }

    /**
     * @param aelement
     * @throws BusinessException
     */
    public void loadFromXml(Element aelement) throws BusinessException {
        // There is no null guard on the element here, so a null argument fails on this first call.
        // A missing name attribute leaves any earlier name in place.
        Attribute fattrib = aelement.attribute("name");
        if (fattrib != null)
            this.name = FormCharset.getInstance().selfXML2JDK(fattrib.getValue());
        // The parameter is reused to point at the TableList child. Without that child the method
        // ends and tableList stays as it was.
        aelement = aelement.element("TableList");
        if (aelement != null) {
            @SuppressWarnings("unchecked")
            List<Element> tables = aelement.elements("Table");
            for (Element fitem : tables) {
                aelement = fitem;
                InfoPath_DeeResultTable table = new InfoPath_DeeResultTable();
                // A failing table load propagates its BusinessException, and tables added before
                // it remain in the list. Because loading appends, loading twice puts duplicate
                // tables in the list.
                table.loadFromXml(aelement);
                this.tableList.add(table);
            }
        }
    }

    /**
     * 获取XML的字符串
     * 
     * @param aSpace
     *            缩进的空格数
     * @return
     */
    public String getXmlString(int aSpace) throws BusinessException {
        return null;
    }
}
