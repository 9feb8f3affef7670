/*
 * Turns a form's repeating section into HTML, one copy of a model row per sub-record. The
 * constructor picks table mode when the trimmed template starts with "<table " and div mode when
 * it starts with "<div", ignoring case. It then splits the template into a start part, a model row
 * and an end part, and sets initTag once the split works. After that, each addRow call fills a
 * copy of the model row and appends it to rowData, and getHTML joins start, rows and end.
 */
package com.rentedex.ctp.form.util.html;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * json 数据转成 HTML数据
 */
public class HTMLSubUitl {
	
	/**
	 * Placeholder inside the model row; addRow puts the record id between the quotes, so id 42
	 * gives recordid="42".
	 */
	public final static String ROW_ID = "recordid=\"\"";
	
	public final static String TABLE_END = "</tbody></table>";
	
	/**
	 * Set true in table mode and false in div mode.
	 */
	private boolean isLoopTable = false;
	
	//页面判断是否是明细表
	private boolean initTag = false;
	
	private int viewState = 0;
	
	/**
	 * Collects every filled row in call order and is never cleared, so each addRow call adds to
	 * the output.
	 */
	private StringBuilder rowData = new StringBuilder("");
	
	private String htmlStart;
	
	private String modelRowData;
	
	private String htmlEnd;
	
	private FormAuthViewBean formAuthViewBean;
	
	private FormDataMasterBean masterDataBean;

	public HTMLSubUitl(String html, FormAuthViewBean formAuthViewBean, FormDataMasterBean masterDataBean, int viewState) {
		
		this.formAuthViewBean = formAuthViewBean;
		this.masterDataBean = masterDataBean;
		this.setViewState(viewState);
		
		//表格模式
		if(html.trim().substring(0, "<table ".length()).toLowerCase().equals("<table ")) {
			isLoopTable = true;
			
			initForTableType(html, formAuthViewBean.getId(), viewState);
		
		} 
		else if(html.trim().substring(0, "<div".length()).toLowerCase().equals("<div") ) {
			isLoopTable = false;
			
			FormManager formCacheManager = (FormManager) AppContext.getBean("formManager");
	    	FormBean formBean = formCacheManager.getForm(masterDataBean.getFormTable().getFormId());
	    	if(formBean == null){
	    		// Falls back to the form being edited when the lookup by form id returns null.
	    		formBean = formCacheManager.getEditingForm();
	    	}
	 		int formType = formBean.getFormType();
	 		//DIV行修改添加删除
	 		if(viewState == 1 || formType == Enums.FormType.planForm.getKey() && (viewState == 1 || viewState == 2)){
	 			// Adds the click handler to the first nested div, which is the first "<div" that
	 			// directly follows a ">".
	 			html = html.replaceFirst("><div", "><div onclick=\"" + Enums.FormJsFun.addOrDelDiv + "\" ");
	 		}
			initForDivType(html, formAuthViewBean.getId());
		}
		
		
	}

	@SuppressWarnings("unused")
	private void initForDivType(String divHTML, long rightId) {
		// The start is the outer opening tag, and the model row is everything up to the last "<".
		// So "<div a><div b>x</div></div>" gives "<div a>" and "<div b>x</div>", and the end is
		// always "</div>".
		this.htmlStart = divHTML.substring(0, divHTML.indexOf(">") + 1);
		this.modelRowData = divHTML.substring(divHTML.indexOf(">") + 1, divHTML.lastIndexOf("<"));
		this.htmlEnd = "</div>";
		initTag = true;
	}
	
	private void initForTableType(String tableHTML, long rightId, int viewState) {
		//匹配tbody的正则表达式
		String patternHTML = "<tbody[^<>]+.*?>";
		
		String tbody = null;
		
		//<TBODY id="field(0001)" strsource="1" tablestyle="" positiontype="field" repeatingtable="1" fieldname="宽行动鼎润" fieldinputtype="0" fieldtype="5">
		Pattern pattern = Pattern.compile(patternHTML, Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = pattern.matcher(tableHTML);
		// Only the first tbody opening tag that contains "repeatingtable" is used.
		while(matcher.find()) {
			if(matcher.group().toLowerCase().indexOf("repeatingtable") != -1) {
				tbody = matcher.group();
				break;
			}
		}
		// With no repeating tbody, the split parts stay unset and callers should check isInitTag.
		if(tbody == null || tableHTML == null) {
			initTag = false;
			return;
		}
		
		String tbodyTag = tbody.substring(0, "<tbody".length());
		// Adds a temporary id so that HTMLUtil.getHtmlContentById can cut out this tbody element,
		// then restores the original table text.
		String tempTbody = tbody.replace(tbodyTag, tbodyTag + " id=\"seeyontbody\"");
		tableHTML = tableHTML.replace(tbody, tempTbody);
		String modelTbody = HTMLUtil.getHtmlContentById(tableHTML, "seeyontbody");
		tableHTML = tableHTML.replace(tempTbody, tbody);
		
		modelTbody = modelTbody.replace(tbodyTag + " id=\"seeyontbody\"", tbodyTag);
		
		
		// The start runs from the beginning up to the end of the tbody opening tag, located at the
		// first occurrence of the extracted tbody.
		htmlStart = tableHTML.substring(0, tableHTML.indexOf(modelTbody) + tbody.length());
		
		// The model row is the tbody's inner content, up to its last closing tbody tag.
		modelRowData = modelTbody.substring(modelTbody.indexOf(">") + 1, modelTbody.toLowerCase().lastIndexOf("</tbody>"));
		
		FormManager formCacheManager = (FormManager) AppContext.getBean("formManager");
    	FormBean formBean = formCacheManager.getForm(masterDataBean.getFormTable().getFormId());
    	if(formBean == null){
    		formBean = formCacheManager.getEditingForm();
    	}
 		int formType = formBean.getFormType();

 		//表格行修改添加删除
 		if(viewState == 1 || formType == Enums.FormType.planForm.getKey() && (viewState == 1 || viewState == 2)){
 			modelRowData = modelRowData.replaceFirst("<tr ", "<tr onclick=\"" + Enums.FormJsFun.addOrDelTr + "\" ");
 		}
 		
		// The end part begins at that closing tbody tag, so it holds "</tbody>" and everything
		// after it.
		htmlEnd = tableHTML.substring(tableHTML.indexOf(modelTbody) + modelTbody.toLowerCase().lastIndexOf("</tbody>"));
		initTag = true;
	}
	
	public void addRow(FormDataSubBean subData,FormBean form, Map<String,Object> formDataMap)
			throws NumberFormatException, BusinessException {
		
		String id = ROW_ID.replace("\"\"", "\"" + subData.getId() + "\"");
		
		String rowHtml = modelRowData.replace(ROW_ID, id);
		String reg = "@field\\d+@";
		
		String recordInput = "<input type=\"hidden\" name=\"id\" value=\"" + subData.getId() + "\"/>";
		
		Pattern fieldPattern = Pattern.compile(reg);
		Matcher fieldMatcher = fieldPattern.matcher(rowHtml);
		// A row is appended only if it has at least one @fieldN@ marker; otherwise this record
		// adds nothing.
		if(fieldMatcher.find()){
			String fieldTag = fieldMatcher.group();
			// The hidden id input goes just before the first marker, so it is submitted with the
			// row.
			rowHtml = rowHtml.replaceFirst(fieldTag, recordInput + fieldTag);
			Map<String,Object> dataMap = subData.getRowData();
			Iterator<Map.Entry<String,Object>> it = dataMap.entrySet().iterator();
			Map.Entry<String,Object> entry = null;
			// Sub-row values overwrite master values that have the same key; the merged map is
			// used only for the authorization lookup.
			Map<String,Object> newSubDataMap = new HashMap<String,Object>();
			newSubDataMap.putAll(formDataMap);
			newSubDataMap.putAll(dataMap);
			boolean hasAddRecordInput = false;
			while(it.hasNext()){
				entry = it.next();
				FormFieldBean fieldBean = form.getFieldBeanByName(entry.getKey());
				// Data keys with no field bean, and constant fields, leave their text untouched.
				if(fieldBean == null || fieldBean.isConstantField()) continue;
				
				String fieldKey = FormulaEnums.getStringWithKey(entry.getKey());
				if(rowHtml.indexOf(fieldKey) == -1) continue;		
						
				String htmlValue  = FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean,
						formAuthViewBean.getFormAuthorizationField(fieldBean.getName(),
						newSubDataMap), subData);
				
				if (!hasAddRecordInput) {
					hasAddRecordInput = true;
				}
				
				// Replaces every occurrence of the field's marker with its rendered HTML.
				rowHtml = rowHtml.replace(fieldKey, htmlValue);				
			}
			newSubDataMap = null;
			rowData.append(rowHtml);
		}
		
		
	}
	
	public String getHTML(){
		// With no rows added, this returns only the start and end parts.
		return htmlStart + rowData.toString() + htmlEnd;
	}

	public boolean isInitTag() {
		return initTag;
	}

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

}
