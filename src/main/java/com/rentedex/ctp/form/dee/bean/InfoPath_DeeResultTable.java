/*
 * Describes one returned data table: its name, display name, table type, the field linking a
 * detail table to the master, and its columns. loadFromXml reads the optional attributes first,
 * then loads each direct Field child through InfoPath_DeeField.loadFromXml and stamps it with this
 * table's name and display. Finally it sorts fieldList by the numeric value of each field's
 * orderNo, so callers always see the columns in that order, not in document order.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Description:InfoPath表单回写接口返回结果映射类
 */
public class InfoPath_DeeResultTable implements IXmlObject {
    private String                               name         = null; //返回的数据表的中文名称
    private String                               display      = null; //返回的数据表的显示名称
    private String                               tabletype    = null; //表类型
    private String                               toRelMasterField;    //从表关联主表对应字段
    private List<InfoPath_DeeField>            fieldList    = new ArrayList<InfoPath_DeeField>(); //数据列信息
    /**
     * A per-instance reference to the same FormCharset singleton. It decodes every attribute read
     * below.
     */
    private FormCharset formCharset     = FormCharset.getInstance();

    /**
     * @return tableType of the infoPath_DeeResultTable.
     */
    public String getTabletype() {
        return tabletype;
    }

    /**
     * @param tabletype
     *            to set.
     */
    public void setTabletype(String tabletype) {
        this.tabletype = tabletype;
    }

    /**
     * @return name of the infoPath_DeeResultTable.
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
     * @return display of the infoPath_DeeResultTable.
     */
    public String getDisplay() {
        return display;
    }

    /**
     * @param display
     *            to set.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return fieldList of the infoPath_DeeResultTable.
     */
    public List<InfoPath_DeeField> getFieldList() {
        return fieldList;
    }

    /**
     * @param fieldList
     *            to set.
     */
    public void setFieldList(List<InfoPath_DeeField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * 获取 从表关联主表对应字段
     * @return toRelMasterField 从表关联主表对应字段
     */
    public String getToRelMasterField() {
        return toRelMasterField;
    }

    /**
     * 设置 从表关联主表对应字段
     * @param toRelMasterField 从表关联主表对应字段
     */
    public void setToRelMasterField(String toRelMasterField) {
        this.toRelMasterField = toRelMasterField;
    }

    /**
     * @param aelement
     * @throws BusinessException
     */
    public void loadFromXml(Element aelement) throws BusinessException {
        // A null element is rejected before any field is assigned. Each attribute that is absent
        // leaves that field at its current value.
        if (aelement == null)
            throw new BusinessException("DataDefine.NotsendInputNode");
        Attribute fattrib = aelement.attribute("name");
        if (fattrib != null)
            this.name = formCharset.selfXML2JDK(fattrib.getValue());
        fattrib = aelement.attribute("display");
        if (fattrib != null)
            this.display = formCharset.selfXML2JDK(fattrib.getValue());
        fattrib = aelement.attribute("tabletype");
        if (fattrib != null)
            this.tabletype = formCharset.selfXML2JDK(fattrib.getValue());
        // toRelMasterField is read only when tabletype is not "master". Master tables leave it
        // unchanged, so tabletype must be assigned above first.
        if (!"master".equals(tabletype)) {
            fattrib = aelement.attribute("toRelMasterField");
            if (fattrib != null)
                this.toRelMasterField = formCharset.selfXML2JDK(fattrib.getValue());
        }
        // Only direct Field children are read. New fields are appended to the existing list and
        // the whole list is sorted again, so a repeated load accumulates fields.
        @SuppressWarnings("unchecked")
        List<Element> fieldlist = aelement.elements("Field");
        for (Element fitem : fieldlist) {
            aelement = fitem;
            InfoPath_DeeField field = new InfoPath_DeeField();
            field.loadFromXml(aelement);
            // These are set after the field's own load, so the table name and display, including a
            // null one when the attribute was absent, are what each field ends up holding.
            field.setTableName(this.name); //设置表名
            field.setTableDisplay(this.display);
            this.fieldList.add(field);
        }
        //按照orderno重新排序
        Collections.sort(this.fieldList, new Comparator<InfoPath_DeeField>() {
            // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric
            // orderNo, and the empty catch turns that into key 0. Example: orderNo values "3", "x"
            // and "1" give keys 3, 0 and 1, sorted as "x", "1", "3". Collections.sort is stable,
            // so fields with equal keys keep their document order.
            public int compare(InfoPath_DeeField arg0, InfoPath_DeeField arg1) {
                int index1=0,index2=0;
                try{
                index1 = Integer.parseInt(arg0.getOrderNo());
                }catch(Exception e){
                }
                try{
                index2 = Integer.parseInt(arg1.getOrderNo());
                }catch(Exception e){
                }
                
                // Comparing directly instead of returning index1 - index2 avoids an int overflow
                // when the keys lie far apart, for example Integer.MIN_VALUE against 1.
                if (index1 > index2) {
                    return 1;
                }
                else if (index1 == index2) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
        });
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
