/*
 * Renders a list of row maps as an HTML table string in three steps: a header row from the column
 * names, a body with one row per map, and a table element wrapping both. The three-argument
 * constructor runs the steps in that order. The setters only replace stored values and never
 * rebuild the HTML, so after changing data the struct methods must run again, header and rows
 * before the table.
 */
package com.rentedex.ctp.form.dee.bean;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class DeeSlaveHtmlBean {
	private String                 tableName;
	private List<String>           columHeader;
	private List<Map<String, Object>> dataSet;

	private String     columHeaderHtml;
	private String     dataRowHtml;
	private String     tableHtml;


	/**
	 * Leaves every field null, and nothing is rendered until the struct methods are called.
	 */
	public DeeSlaveHtmlBean() {

	}

	public DeeSlaveHtmlBean(String tableName, List<String> columHeader, List<Map<String, Object>> dataSet) {
		this.tableName = tableName;
		this.columHeader = columHeader;
		this.dataSet = dataSet;

		structHeaderHtml();
		structDataRowHtml();
		structTableHtml();
	}

	public void structHeaderHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<thead><tr>");
		if(columHeader != null){
			for (String columnName : columHeader) {
				// A null column name becomes the text "null" through String.valueOf and is then
				// HTML-escaped like any other name.
				sb.append("<th>" + StringEscapeUtils.escapeHtml(String.valueOf(columnName)) + "</th>");
			}
		}
		sb.append("</tr></thead>");
		columHeaderHtml = sb.toString();
	}

	public void structDataRowHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<tbody>");
		if(dataSet != null){
			for (Map<String, Object> row : dataSet) {
				sb.append("<tr>");
				// Cells follow each row map's own entry order and are not looked up by header
				// name, so a row map with three entries yields three cells whatever the header
				// count.
				for (Map.Entry<String, Object> data : row.entrySet()) {
					sb.append("<td>" + StringEscapeUtils.escapeHtml(String.valueOf(data.getValue())) + "</td>");
				}
				sb.append("</tr>");
			}
		}

		sb.append("</tbody>");
		dataRowHtml = sb.toString();
	}

	public void structTableHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"only_table edit_table\">");
		// Reads the strings left by the two methods above; if those have not run, StringBuilder
		// appends the text "null" in their place.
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
