/*
 * Renders a sub-table as an HTML table with a select-all checkbox in the header and a selection
 * checkbox on each row. Both data constructors store the inputs and then build the header, the
 * body and the whole table in that order, keeping each result as a string. structTableHtml only
 * joins the two earlier strings. After changing the name, headers or data through the setters,
 * call the three struct methods again in the same order to refresh the output.
 */
package com.rentedex.ctp.form.dee.bean;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class DeeSlaveHtmlBean {    

	/**
	 * 表显示名称
	 */
	private String tableDisplayName;
	
	public String getTableDisplayName() {
		return tableDisplayName;
	}

	public void setTableDisplayName(String tableDisplayName) {
		this.tableDisplayName = tableDisplayName;
	}

	/**
	 * 表名
	 */
    private String tableName;  
    /**
     * 字段显示名(列名)
     */
    private List<String> columHeader;    
    /**
     * 字段值
     */
    private List<Map<String,Object>> dataSet;  
    
    private String  columHeaderHtml;
    
    private String  dataRowHtml;
    
    private String 	tableHtml;
    
    public DeeSlaveHtmlBean () {  
          
    }  
    public DeeSlaveHtmlBean (String tableName,List<String> columHeader,List<Map<String,Object>> dataSet) {  
    	this.tableDisplayName = tableName;
    	this.tableName = tableName;
		this.columHeader = columHeader;  
        this.dataSet = dataSet;  
        structHeaderHtml();
        structDataRowHtml();
        structTableHtml();
    }  
    
    public DeeSlaveHtmlBean (String displayName,String tableName,List<String> columHeader,List<Map<String,Object>> dataSet) {  
    	// A blank display name falls back to the table name, which the three-argument constructor
    	// always uses as the display name.
    	this.tableDisplayName = StringUtils.isNotBlank(displayName)?displayName:tableName;
    	this.tableName = tableName;
		this.columHeader = columHeader;  
        this.dataSet = dataSet;  
        structHeaderHtml();
        structDataRowHtml();
        structTableHtml();
    }  
    
    /**
     * The name is JavaScript-escaped first because it sits inside a single-quoted string in the
     * onClick call, and then HTML-escaped because that call sits inside an attribute. A null
     * header list gives a header row with only the checkbox cell.
     */
    public void structHeaderHtml(){
    	StringBuilder sb = new StringBuilder();
    	String htmlTableName = StringEscapeUtils.escapeHtml(tableName);
    	String scriptTableName = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(tableName));
    	sb.append("<thead><tr><th style=\"text-align: center;\" >"
    			+ "<input type=\"checkbox\" subName=\""+htmlTableName+"\" id=\"selectAll\" name=\"selectAll\" onClick=\"selectAll(this,'"+scriptTableName+"');\" "
    					+ ">"
    					+ "</th>");//全选check
    	if(columHeader!=null){
    		for(String columnName:columHeader){
        	sb.append( "<th>"+StringEscapeUtils.escapeHtml(columnName)+"</th>"); //列头
        	}
    	}
    	
    	sb.append("</tr></thead>");
    	columHeaderHtml =sb.toString();
    }
    
    /**
     * Row checkboxes are numbered from 0, so for a table named items the first two rows get ids 0
     * and 1 and the values items-0 and items-1. Cells follow each row map's own iteration order,
     * not the header list. A null cell value prints as the text null, and a null data set gives an
     * empty body.
     */
    public void structDataRowHtml(){
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append("<tbody>");
    	int index=0;
    	String htmlTableName = StringEscapeUtils.escapeHtml(tableName);
    	
    	if(dataSet!=null){
	    	for(Map<String, Object> row:dataSet){
	        	sb.append("<tr>");
	        	sb.append("<td style=\"text-align: center;\" >")  //行选择check
	        	.append("<input type=\"checkbox\" id=\""+index+"\"   name=\"checkbox\" subName=\""+htmlTableName+"\" value=\""+htmlTableName+"-"+index+"\">")
	        	.append("</td>");
	        	for(Map.Entry<String, Object> data:row.entrySet()){
	        		sb.append("<td>"+StringEscapeUtils.escapeHtml(String.valueOf(data.getValue()))+"</td>"); //字段值
	        	}
	        	sb.append("</tr>");

	        	index++;
	        }
    	}
    	sb.append("</tbody>");
        dataRowHtml = sb .toString();
    }
    
    /**
     * Uses columHeaderHtml and dataRowHtml as they stand, so both must be built first; if either
     * is still null, StringBuilder appends the text null.
     */
    public void structTableHtml(){
    	StringBuilder sb = new StringBuilder();
        sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"only_table edit_table\">");
    	sb.append(columHeaderHtml);
        sb.append(dataRowHtml);
    	sb.append("</table>");
    	tableHtml = sb.toString();
    }
    
    
	public String getColumHeaderHtml() {
		return columHeaderHtml;
	}
	public void setColumHeaderHtml(String columHeaderHtml) {
		this.columHeaderHtml = columHeaderHtml;
	}
	public String getDataRowHtml() {
		return dataRowHtml;
	}
	public void setDataRowHtml(String dataRowHtml) {
		this.dataRowHtml = dataRowHtml;
	}
	public String getTableHtml() {
		return tableHtml;
	}
	public void setTableHtml(String tableHtml) {
		this.tableHtml = tableHtml;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public List<String> getColumHeader() {
		return columHeader;
	}
	public void setColumHeader(List<String> columHeader) {
		this.columHeader = columHeader;
	}
	public List<Map<String, Object>> getDataSet() {
		return dataSet;
	}
	public void setDataSet(List<Map<String, Object>> dataSet) {
		this.dataSet = dataSet;
	}
	
	
   
}
