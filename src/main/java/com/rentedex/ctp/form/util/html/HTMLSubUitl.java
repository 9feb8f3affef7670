/*
 * Builds HTML for a repeating form section. The constructor splits either a table with a repeating
 * tbody or a div fragment into a fixed start, a row template and a fixed end. addRow appends one
 * filled copy of the template for each sub-record, and getHTML joins start, rows and end. addRow
 * and getHTML rely on the split having succeeded, which isInitTag reports.
 */
package com.rentedex.ctp.form.util.html;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLSubUitl {
	public boolean isLoopTable() {
		return isLoopTable;
	}

	private boolean isLoopTable=false;

	private boolean initTag = false;

	private String htmlStart;

	private String modelRowData;

	/**
	 * Holds the filled rows in addRow call order; nothing clears it.
	 */
	private StringBuilder rowData = new StringBuilder("");

	private String htmlEnd;

	private int viewState = 0;

	private FormAuthViewBean formAuthViewBean;

	private FormDataMasterBean masterDataBean;

	/**
	 * addRow fills this with the record id, e.g. recordid="42" for id 42.
	 */
	public final static String ROW_ID = "recordid=\"\"";

	public final static String TABLE_END = "</tbody></table>";

	public StringBuilder getRowData() {
		return rowData;
	}

	/**
	 * The trimmed html must be at least seven characters long, since both prefix tests cut a
	 * fixed-length substring; a fragment that is neither a table nor a div leaves initTag false.
	 */
	public HTMLSubUitl(String html, FormAuthViewBean formAuthViewBean, FormDataMasterBean masterDataBean, int viewState) {
		this.formAuthViewBean = formAuthViewBean;
		this.masterDataBean = masterDataBean;
		setViewState(viewState);
		if (html.trim().substring(0, "<table ".length()).toLowerCase().equals("<table ")) {
			isLoopTable=true;
			initForTableType(html, formAuthViewBean.getId(), viewState);
		} else if (html.trim().substring(0, "<div".length()).toLowerCase().equals("<div") ) {
			isLoopTable=false;
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
	        FormBean fb = formApi4Cap3.getForm(masterDataBean.getFormTable().getFormId());
	        if (fb == null) {
	        	fb = formApi4Cap3.getEditingForm();
	        }
	        int formType = fb.getFormType();
	        // True for viewState 1 on any form, or viewState 2 on a plan form; an ordinary form in
	        // state 2 gets no click handler.
	        if(viewState == 1 || (formType ==Enums.FormType.planForm.getKey()&& (viewState == 1 || viewState == 2))){
	        	html = html.replaceFirst("><div", "><div onclick=\""+Enums.FormJsFun.addOrDelDiv+"\" ");
	        }
			initForDivType(html, formAuthViewBean.getId());
		}
	}

	/**
	 * Splits at the first '>' and the last '<': for <div a><p/></div> the start is <div a> and the
	 * template is <p/>, and the end is always a literal </div>.
	 */
	private void initForDivType(String divHTML, long rightId) {
		htmlStart = (divHTML.substring(0, divHTML.indexOf(">") + 1));
		modelRowData = divHTML.substring(divHTML.indexOf(">") + 1, divHTML.lastIndexOf("<"));

		htmlEnd = "</div>";
		initTag = true;
	}

	private void initForTableType(String tableHTML, long rightId, int viewState) {
		String tbody = null;
		// Flag 2 is Pattern.CASE_INSENSITIVE; the loop picks the first tbody start tag that
		// contains repeatingtable in any letter case.
		Pattern pattern = Pattern.compile("<tbody[^<>]+.*?>", 2);

		Matcher matcher = pattern.matcher(tableHTML);

		while (matcher.find()) {
			if (matcher.group().toLowerCase().indexOf("repeatingtable") != -1) {
				tbody = matcher.group();
				break;
			}
		}

		if (tbody == null || tableHTML == null) {
			initTag = false;
			return;
		}
		// A temporary id lets HTMLUtil.getHtmlContentById locate this tbody; both strings are then
		// put back so later indexOf calls match the real markup.
		String tempTbody = tbody.replace("<tbody", "<tbody id=\"seeyontbody\"");
		tableHTML = tableHTML.replace(tbody, tempTbody);
		String modelTbody = HTMLUtil.getHtmlContentById(tableHTML, "seeyontbody");

		tableHTML = tableHTML.replace(tempTbody, tbody);
		modelTbody = modelTbody.replace("<tbody id=\"seeyontbody\"", "<tbody");
		// htmlStart ends after the opening repeating tbody tag; the template is what lies between
		// that tag's '>' and the last </tbody>.
		htmlStart = tableHTML.substring(0, tableHTML.indexOf(modelTbody) + tbody.length());
		modelRowData = modelTbody.substring(modelTbody.indexOf(">") + 1, modelTbody.lastIndexOf("</tbody>"));

        FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
        FormBean bean = formApi4Cap3.getForm(masterDataBean.getFormTable().getFormId());
        if (bean == null) {
        	bean = formApi4Cap3.getEditingForm();
        }
        int formType = bean.getFormType();
		
        if(viewState == 1 || (formType ==Enums.FormType.planForm.getKey()&& (viewState == 1 || viewState == 2))){
        	modelRowData = modelRowData.replaceFirst("<tr ", "<tr onclick=\""+Enums.FormJsFun.addOrDelTr+"\" ");
		}

		htmlEnd = tableHTML.substring(tableHTML.indexOf(modelTbody) + modelTbody.length());
		initTag = true;
	}

	public void addRow(FormDataSubBean subData, FormBean form, Map<String, Object> formDataMap)
			throws NumberFormatException, BusinessException {
		String id = ROW_ID.replace("\"\"", "\"" + subData.getId() + "\"");
		String str = modelRowData.replace(ROW_ID, id);
		String reg = "@field\\d+@";
		String recordInput = "<input type=\"hidden\" name=\"id\" value=\"" + subData.getId() + "\"/>";

		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		if (m.find()) {
			String group = m.group();
			str = str.replaceFirst(group, recordInput + group);

			Map<String, Object> dataMap = subData.getRowData();
			Set<Entry<String, Object>> entrySet = dataMap.entrySet();
			Iterator<Entry<String, Object>> it = entrySet.iterator();
			Entry<String, Object> entry = null;
			String html = null;
			String fieldKey;

			boolean hasAddRecordInput = false;

			FormFieldBean fieldBean;
			Map<String, Object> newSubDataMap = new HashMap<String, Object>();
			// Authorization conditions see the form data overlaid by the row's condition formula
			// values; on equal keys the row value wins.
			newSubDataMap.putAll(formDataMap);
			newSubDataMap.putAll(subData.getFormulaMap("componentType_condition"));

			while (it.hasNext()) {
				entry = it.next();
				fieldBean = form.getFieldBeanByName(entry.getKey());
				if (fieldBean == null || fieldBean.isConstantField()) {
					continue;
				}
				fieldKey = FormulaEnums.getStringWithKey(entry.getKey());
				if( str.indexOf(fieldKey)!=-1){
					html = FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean,
							formAuthViewBean.getFormAuthorizationField(fieldBean.getName(), newSubDataMap), subData);

						if (!hasAddRecordInput) {
							hasAddRecordInput = true;
						}

						// Replaces every occurrence, so a field placed twice in the template is
						// rendered twice.
						str = str.replace(fieldKey, html);
				}else if(FormUtil.isH5()){
					html = FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean,
							formAuthViewBean.getFormAuthorizationField(fieldBean.getName(), newSubDataMap), subData);
				}
				
				
			}
			newSubDataMap = null;
			rowData.append(str);
		}
	}

	/**
	 * With no addRow calls this is just the start plus the end.
	 */
	public String getHTML() {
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
