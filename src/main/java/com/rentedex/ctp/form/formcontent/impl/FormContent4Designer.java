/*
 * Turns a stored form view template into HTML by swapping each field placeholder for a rendered
 * control chosen by the viewer's field permissions. getHtml first patches the template text and
 * then renders the master fields. Next it renders each sub-table region row by row through
 * HTMLSubUitl, paging long tables behind a "show more" link, and finally blanks out placeholders
 * that no rendering consumed. In H5 mode the controls are still generated but the template text is
 * not rewritten. Per-request data passes through the AppContext thread context: a showAll flag is
 * read, and the per-sub-table required-field map and the master data bean are published there.
 */
package com.rentedex.ctp.form.formcontent.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.formcontent.IFormContent;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.html.HTMLSubUitl;
import com.rentedex.ctp.form.util.html.HTMLUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 单据模板转为html
 */
public class FormContent4Designer implements IFormContent {
    private static final Log   logger = CtpLogFactory.getLog(FormContent4Designer.class);

    /**
     * 子表权限中是否包含有必填字段
     * 包含子表字段权限，包含细化到行、列
     * 
     * 校验一个循环子表是否设置了控件为非空的权限
     * 
     * @param form 表单
     * @param subTable 从表
     * @param formViewBean 主表视图模式
     * @param formAuthViewBean 主表权限
     * @return 存在必填字段时为true
     */
    private boolean hasNotNullabledField(FormBean form,FormTableBean subTable, 
            FormViewBean formViewBean,FormAuthViewBean formAuthViewBean){
        // Returns true when any sub-table field shown in the view is required by this permission
        // set or by one of its conditional permissions, then repeats the check for each nested
        // permission set in getAuths(); when the view lists no fields for the table, the result is
        // false without looking at nested sets.
        List<FormFieldBean> formFieldBeans = formViewBean.getFieldBeanList(form,subTable.getTableName());
        boolean result =  false;
        if(Strings.isNotEmpty(formFieldBeans)){
            List<FormFieldBean> tempFieldList = new ArrayList<FormFieldBean>(formFieldBeans);
            for (FormFieldBean thisFormFieldBean : tempFieldList) {
                FormAuthViewFieldBean fvfb = formAuthViewBean.getFormAuthorizationField(thisFormFieldBean.getName());
                if(fvfb==null){
                    continue;
                }
                boolean isLineNumber = false;
                // A line-number field's own required flag is ignored, but its conditional
                // permissions are still checked in the else branch.
                if(null != thisFormFieldBean && FormFieldComBean.FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()){
                    isLineNumber = true;
                }
                if(fvfb.isNotNullable() && !isLineNumber){
                    result = true;
                    break;
                }else{
                    List<FormAuthViewFieldBean> tempSubAuths = formAuthViewBean.getFieldConditionAuths().get(fvfb.getFieldName());
                    if(tempSubAuths != null){
                        for (FormAuthViewFieldBean subAuth : tempSubAuths) {
                            if(subAuth.isNotNullable()){
                                result = true;
                                break;
                            }
                        }
                    }
                    if(result){
                        break;
                    }
                }
            }
            // Nested permission sets are searched with the same rules, so a required field
            // anywhere in the tree makes the result true.
            for (FormAuthViewBean favb : formAuthViewBean.getAuths().values()) {
                if(hasNotNullabledField(form, subTable, formViewBean, favb)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }                    
    @Override
    public String getHtml(FormBean form, FormAuthViewBean conditionAuthViewBean,
            FormDataMasterBean formDataMasterBean,int viewState) throws BusinessException {
        // viewState is passed into the formula map and into HTMLSubUitl, and state 5 turns off
        // sub-table paging; the method returns an empty string when the view has no template
        // content.
        boolean isH5 = FormUtil.isH5();
        FormViewBean viewBean = form.getFormView(conditionAuthViewBean.getFormViewId());
        String viewContent = viewBean.getFormViewContent();
        if (StringUtil.checkNull(viewContent)) {
        	return "";
        }

        // 图片链接的处理
        viewContent = viewContent.replace("/FormImgView?imgId=",
                "/rentedex/fileUpload.do?method=showRTE&type=image&fileId=");
        // Also drops the literal "#808080 6pt" text; the regex then keeps the rest of a
        // "TABLE.xdLayout TD { ... }" rule but removes its BACKGROUND-COLOR declaration, e.g.
        // "TABLE.xdLayout TD {BORDER:0;BACKGROUND-COLOR:red;PADDING:1}" becomes "TABLE.xdLayout TD
        // {BORDER:0;PADDING:1}".
        viewContent = viewContent.replace("#808080 6pt", "");
        viewContent = viewContent.replaceAll("(TABLE.xdLayout TD \\{[^{}]*)(BACKGROUND-COLOR:[^{};]*[;]*)([^{}]*\\})", "$1" + "$3");
        
        try {
            //主表HTML数据
            List<FormTableBean> subTables = form.getSubTableBean();
            List<FormFieldBean> masterFields = form.getMasterTableBean().getFields();
            // The formula map is handed to the permission lookups and sub-row renders below, and
            // it also carries the view state under Rentedex_Form_ViewState.
            Map<String,Object> formDataMap = formDataMasterBean.getFormulaMap("componentType_condition");
            formDataMap.put("Rentedex_Form_ViewState", viewState);
            for (FormFieldBean masterField : masterFields) {
            	if(masterField.isConstantField())
            		continue;
                FormAuthViewFieldBean formAuthViewFieldBean = null;
                String key = FormulaEnums.getStringWithKey(masterField.getName());
                String htmlValue = null;
                // Differing first and last indexes mean the placeholder occurs at least twice;
                // only then are sub-table regions searched for it.
                int findex = viewContent.indexOf(key);
                int lindex = viewContent.lastIndexOf(key);
                if(findex != -1){
                    formAuthViewFieldBean =conditionAuthViewBean.getFormAuthorizationField(masterField.getName(),formDataMap);
                    if(findex != lindex){
                        //主表字段同时出现在子表区域中时，子表区域内按浏览权限显示
                        for (FormTableBean subTable : subTables) {
                            String subHtml = HTMLUtil.getHtmlContentById(viewContent, subTable.getTableName());
                            if(subHtml.indexOf(key) == -1){
                                continue;
                            }
                            
                            FormAuthViewFieldBean authClone = null;
                            try {
                                // Copies inside sub-table regions render with browse access
                                // through a clone, so the permission used for the main occurrence
                                // is unchanged; a clone failure is wrapped in BusinessException.
                                authClone = (FormAuthViewFieldBean)formAuthViewFieldBean.cloneWithPower(Enums.FieldAccessType.browse);
                            } catch (CloneNotSupportedException e) {
                                throw new BusinessException(e);
                            }
                            
                            if(!isH5) {
                                // Only occurrences inside this region are replaced here; this must
                                // run before the general replace below, which would otherwise
                                // consume them with the full permission.
                                viewContent = viewContent.replace(subHtml, 
                                        subHtml.replace(key, 
                                            FormFieldComBean.FormFieldComEnum.getHTML(form, masterField, authClone,formDataMasterBean)));
                            }
                        }
                    }
                    htmlValue = FormFieldComBean.FormFieldComEnum.getHTML(form, masterField, formAuthViewFieldBean,formDataMasterBean);
                    if(!isH5) {
                        viewContent = viewContent.replace(key, htmlValue);
                    }
                }
                else{
                    //移动端：视图中未出现的字段也生成控件
                    if (FormUtil.isH5()) {
                        formAuthViewFieldBean =conditionAuthViewBean.getFormAuthorizationField(masterField.getName(),formDataMap);
                        htmlValue = FormFieldComBean.FormFieldComEnum.getHTML(form, masterField, formAuthViewFieldBean,formDataMasterBean);
                    }
                }
            }

            // 同一个页面最多显示字段1000
            Map<String, List<FormDataSubBean>> subMap = formDataMasterBean.getSubTables();
            // Estimates how many controls the page will hold: master fields in the view plus, for
            // each sub-table with data, its view fields times its row count; e.g. 150 master
            // fields and a 10-field table with 90 rows give 150 + 900 = 1050.
            int totalFields = viewBean.getMasterFieldList(form) == null?0: viewBean.getMasterFieldList(form).size();
            // 加上循环子表字段的个数
            for (FormTableBean subTable : subTables) {
            	List<FormDataSubBean> subDataLine = subMap.get(subTable.getTableName());
                if (null != subDataLine && subDataLine.size() > 0) {
                    // 子表字段数乘以行数
                	List<FormFieldBean> subFieldInViewSize =viewBean.getFieldBeanList(form, subTable.getTableName()); 
                	if(subFieldInViewSize != null){
                	    totalFields += subFieldInViewSize.size() * subDataLine.size();
                	}
                }
            }
            //缓存标识子表权限中是否有非空控件
            Map<String,Object> nullLabelMap = new HashMap<String, Object>();
            // The map is published before it is filled; because the same instance is stored,
            // entries added per sub-table below are visible to later readers of hasNotNullField.
            AppContext.putThreadContext("hasNotNullField", nullLabelMap);
            //子表数据
            for (FormTableBean subTable : subTables) {
                boolean hasNotNullField = hasNotNullabledField(form, subTable, viewBean, conditionAuthViewBean);
                nullLabelMap.put(subTable.getTableName(), hasNotNullField);
                String subTableName  = subTable.getTableName();
                List<FormDataSubBean> subDataLine = subMap.get(subTableName);
                if (subDataLine == null) {
                    subDataLine = new ArrayList<FormDataSubBean>();
                }
                boolean sectionTag = false;
                //协同业务中是否需要显示所有的子表数据，如果协同中需要显示所有的数据则这里不能分页
                Object showAll = AppContext.getThreadContext("showAll");
                boolean tag = false;
                if (showAll != null) {
                	tag = (Boolean)showAll;
                }
                
    			// Paging applies only when showAll is absent or false, viewState is not 5, the
    			// page estimate exceeds 1000 and this table has more rows than
    			// getOnceShowSubLineSize; with 1050 fields, a limit of 20 and 90 rows, rows 21 to
    			// 90 are held back.
    			if(!tag && 5 != viewState){
    				if(totalFields > 1000 && subDataLine.size() > form.getOnceShowSubLineSize()){
    					sectionTag = true;
    				}
                }
    			
                //子表中的一个loop定义
                String loopHtml = HTMLUtil.getHtmlContentById(viewContent, subTableName);
                if (StringUtil.checkNull(loopHtml)) {
                	continue;
                }
                
                // A table without data gets one blank row, so the loop renders at least one row
                // and the else branch below can read subDataLine.get(0).
                if (subDataLine.size() <= 0 ) {
                	FormDataSubBean tempSubDataBean = new FormDataSubBean(conditionAuthViewBean, subTable,formDataMasterBean);
                	subDataLine.add(tempSubDataBean);
                	formDataMasterBean.refreshSort(subDataLine);
                }
                
                HTMLSubUitl htmlUtil = null;
                int i = 0;
                // 当前没有显示的子表数据行数, 以及是否显示”更多”行的标识
                int notShowSubLineCount = 0;
                boolean showMore = false;
                for (FormDataSubBean tempFormDataSubBean : subDataLine) {
                	//分页
                	if(sectionTag){
                		i++;
		                // Held-back rows are recorded by id and counted for the tip; in H5 they
		                // are recorded only until the table has been marked initialized, so a
		                // repeat render with the same data bean does not add them again.
		                if (i > form.getOnceShowSubLineSize()) {
	                		// 移动端只记录尚未初始化过的子表的未显示行
		                	if (isH5) {
		                		if (!("true".equals(formDataMasterBean.getNotShowSubTableIsInit(subTableName)))) {
		                			formDataMasterBean.addNotShowSubLine(subTableName, tempFormDataSubBean.getId());
		                		}
		                	} else {
		                		formDataMasterBean.addNotShowSubLine(subTableName, tempFormDataSubBean.getId());
		                	}
		                    notShowSubLineCount++;
		                    showMore = true;
		                    continue;
		                }
                	}
	                
                    // HTMLSubUitl is created on the first displayed row, and rows are added only
                    // while it reports isInitTag.
                    if (htmlUtil == null) {
                        htmlUtil = new HTMLSubUitl(loopHtml, conditionAuthViewBean, formDataMasterBean,viewState);
                    }
	                if(htmlUtil.isInitTag()){
                    	htmlUtil.addRow(tempFormDataSubBean, form, formDataMap);
	                }
				}
                
                // 标识该子表已完成初始化
            	formDataMasterBean.setNotShowSubTableIsInit(subTableName, "true");
        		 
                //循环一个subTable提取自己的HTML内容
                if(null!=htmlUtil && htmlUtil.isInitTag()){
                    String subAreaHtml = htmlUtil.getHTML();
                    // 在“更多”按钮区域追加未显示的子表行数的文字
                    if(showMore) {
	                    String countTipText = getCountTipText(notShowSubLineCount);
	                    // The show-more block goes before the last closing tag of the generated
	                    // area: a table row spanning 200 columns for loop tables, otherwise a div
	                    // before the last </div>; its hasNotNullField attribute and its showMore_
	                    // id are passed to the client-side showMore call.
	                    if(htmlUtil.isLoopTable()){
	                        //列表
	                    	int indexOftable = subAreaHtml.lastIndexOf("</table>");
	                        subAreaHtml = subAreaHtml.substring(0,indexOftable)+"<tr><td colspan=\"200\" style=\"border:none;text-align:center;\"><div hasNotNullField='"+hasNotNullField+"' class='show_more_div' id='showMore_"+subTableName+"' onclick=\"showMore('"+subTableName+"',this);\"><span class='color_blue margin_t_10 font_size12 hand'>"+countTipText+ResourceUtil.getString("form.view.subline.showmore")+"</span><span class=\"ico16 arrow_2_b\"></span></div></td></tr></table>";
	                    }
	                    else{
	                        //增行
	                    	int indexOfDiv = subAreaHtml.lastIndexOf("</div>");
	                        subAreaHtml = subAreaHtml.substring(0,indexOfDiv) + "<div><div hasNotNullField='"+hasNotNullField+"' class='show_more_div' id='showMore_"+subTableName+"' align='center' onclick=\"showMore('"+subTableName+"',this);\"><span class='color_blue margin_t_10 font_size12 hand'>"+countTipText+ResourceUtil.getString("form.view.subline.showmore")+"</span><span class=\"ico16 arrow_2_b\"></span></div></div></div>";
	                    }
                    }

                    if (!isH5) {
                        // Swaps the whole template region for the generated rows; in H5 the
                        // template keeps its region.
                        viewContent = viewContent.replace(loopHtml, subAreaHtml);
                    }
                    continue;
                }
                else{
                    //未经过循环强制将视图字段变成页面字段                
                    List<FormFieldBean> subFields = subTable.getFields();
                    // Without a row renderer, the region's placeholders are filled directly from
                    // the first row, using the permission lookup that takes no formula map.
                    for (FormFieldBean b : subFields) {
                        if(!isH5) {
                        	viewContent = viewContent.replace(FormulaEnums.getStringWithKey(b.getName()),
                                FormFieldComBean.FormFieldComEnum.getHTML(form, b, conditionAuthViewBean.getFormAuthorizationField(b.getName()), subDataLine.get(0)));
                        }
                    }
                    continue;
                }
            }
            
            //剩余未替换的字段占位符置空
            if(!isH5 && viewContent!=null){
                // Runs after the master and sub-table passes, so only placeholders that received
                // no rendered control are removed.
                List<FormFieldBean> allFields = form.getAllFieldBeans();
                for (FormFieldBean field : allFields) {
                    if(field != null && !field.isConstantField()) {
                        String tempKey = FormulaEnums.getStringWithKey(field.getName());
                        if(viewContent.indexOf(tempKey) != -1){
                            viewContent = viewContent.replace(tempKey, "");
                        }
                    }
                }
            }

            AppContext.putThreadContext("_formDataMasterBean",formDataMasterBean);
        } catch (BusinessException e) {
           logger.error(e.getMessage(),e);
           throw e;
        }
        
        // If a calculation tip is pending in the thread context, the rendered HTML is discarded
        // and the tip becomes the exception message.
        viewContent = getFormulaNoAuditTips(viewContent);
        return viewContent;
    }
    
    private String getFormulaNoAuditTips(String html) throws BusinessException {
    	// Reads the tip from the thread context but clears the session attribute of the same name
    	// before throwing.
    	Object obj = AppContext.getThreadContext("CALC_FROM_USER_OPERATION_TIP");
        if (obj != null) {
        	AppContext.removeSessionArrribute("CALC_FROM_USER_OPERATION_TIP");
        	throw new BusinessException(obj.toString());
        }
        return html;
    }
    
    /**
     * 获取提示行数的文字
     * @param notShowSubLineCount
     * @return
     */
    private String getCountTipText(int notShowSubLineCount) {
		// Builds the inline style for show_more_div plus the tip text; for 12 hidden rows the
		// result is the style block, the "more below" text, <span
		// class="unShowSubDataCount">12</span> and the "line" text.
		String cssStyle = " <style type=\"text/css\"> .show_more_div{ background: #fffbcc;margin-top: 10px;margin-bottom: 10px; } " +
				".show_more_div span{ line-height: 30px; } " +
				".show_more_div:hover { background-color:#fffab7; } " +
				"</style>";

		String moreBelowStr = ResourceUtil.getString("form.view.subline.morebelow");
		// A result equal to the key is treated as a missing translation and replaced by built-in
		// Chinese text.
		if ("form.view.subline.morebelow".equals(moreBelowStr)) {
			moreBelowStr = "以下还有";
		}
		
		String lineStr = ResourceUtil.getString("form.view.subline.line");
		if ("form.view.subline.line".equals(lineStr)) {
			lineStr = "行";
		}
		
		return new StringBuilder(cssStyle).append(moreBelowStr).append("<span class=\"unShowSubDataCount\">")
       			.append(notShowSubLineCount).append("</span>").append(lineStr).toString();
    }
}
