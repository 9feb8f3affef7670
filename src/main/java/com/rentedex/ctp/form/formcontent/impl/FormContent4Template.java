/*
 * Renders a form view to an HTML fragment by filling a Smarty4j template with master fields,
 * sub-table rows and generated CSS. getHtml resolves the view to use, turns each visible field
 * into a map holding its label, rendered control markup, required flag and style, and groups
 * sub-table fields by table, row id and title. getFieldStyles builds one style block from the
 * per-field style settings, shaped by each field's input type and edit rights. The merged output
 * is cut down to the part between the body tags, and a pending formula tip may be appended as an
 * alert script.
 */
package com.rentedex.ctp.form.formcontent.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
import com.rentedex.ctp.form.formcontent.IFormContent;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.lilystudio.smarty4j.Context;
import org.lilystudio.smarty4j.Engine;
import org.lilystudio.smarty4j.Template;

/**
 * Holds only the template file name; the template engine is rebuilt on every getHtml call.
 */
public class FormContent4Template implements IFormContent{
    private static final Log logger = CtpLogFactory.getLog(FormContent4Template.class);
    /**
     * Opening body tag whose end marks where the kept fragment starts; the closing tag is matched
     * by its literal text.
     */
    public final static String innerHTML = "<body>";
    /**
     * Number of master fields per template row; it sets each field's column index and the count of
     * trailing filler cells.
     */
    public final static int fixedCol = 4;
    /**
     * File name passed to the engine, resolved against the lightForm folder under the application
     * folder.
     */
    private String templateFile;
    
    public FormContent4Template(String templateFile)
    {
        this.templateFile = templateFile;
    }

    /**
     * Flow: pick the view, fill the context with master data, filler cells, sub-tables and styles,
     * merge the template, then trim it and append any tip; any exception is logged and rethrown as
     * BusinessException.
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String getHtml(FormBean form, FormAuthViewBean conditionAuthViewBean, FormDataMasterBean formDataMasterBean, int viewState)throws BusinessException{
        String html = "";
        // For a PC view that points at a related view (a non-zero relViewId), the related view's
        // fields and styles are used instead.
        FormViewBean viewBean = conditionAuthViewBean.getViewBean(form, true);
        if(viewBean.isPc()){
          Long relViewId = viewBean.getRelViewId();
          if(relViewId != 0){
            viewBean = form.getFormView(relViewId);
          }
        }
        FormViewStyleBean viewStyleBean = viewBean.getViewStyleBean();
        try
        {
            Map<String, String> config = new HashMap<String, String>();
            String path = "D:\\workspace\\java\\ctp\\t5_form\\WebContent\\common\\form\\lightForm\\";
            // Only this assignment reaches the config; the engine loads templates from this folder
            // as UTF-8.
            path = SystemEnvironment.getApplicationFolder() + File.separator + "common" + File.separator + "form" + File.separator + "lightForm" + File.separator;
            config.put("template.path", path);
            config.put("encoding", "utf-8");
            Engine smartyEngine = new Engine(config);
            Template template = smartyEngine.getTemplate(templateFile);
            Context context = new Context();
            // logo
            String logo = Strings.isEmpty(FormCache.getLogo()) ? "" : FormCache.getLogo();
            // 主表
            context.set("isFromM1",AppContext.getCurrentUser() == null ? false :AppContext.getCurrentUser().isFromM1());
            context.set("logo", logo);
            context.set("form", form);
            context.set("viewState", viewState);
            context.set("formStyle", viewStyleBean == null? "" : viewStyleBean.getFormCfg());
            List<Map<String, Object>> masterTableContext = new ArrayList<Map<String,Object>>();
            List<FormFieldBean> masterFields = viewBean.getMasterFieldList(form);
            if(masterFields == null) masterFields = new ArrayList<FormFieldBean>();
            // Formula values of the master record, extended with the view state, are what field
            // authorisation rules are evaluated against.
            Map<String, Object> formDataMap=formDataMasterBean.getFormulaMap("componentType_condition");
            formDataMap.put("Rentedex_Form_ViewState", viewState);
            // Counts only the fields actually added, so skipped constant fields leave no gap in
            // the column numbering.
            int count = 0;
            for(int i=0; i<masterFields.size(); i++){
                FormFieldBean masterField = masterFields.get(i);
                //常量字段过滤
				if (masterField.isConstantField()) {
					continue;
				}
                // Authorisation is resolved per field against the current data, so a field's
                // rights can depend on other field values.
                FormAuthViewFieldBean formAuthViewFieldBean = conditionAuthViewBean.getFormAuthorizationField(masterField.getName(),formDataMap);
                String htmlValue = FormFieldComBean.FormFieldComEnum.getHTML(form, masterField, formAuthViewFieldBean, formDataMasterBean);
                
                FormFieldStyle fieldStyle=viewStyleBean == null? null: viewStyleBean.getFieldStyle(masterField.getName());//通过字段名称获取字段样式属性

              
				String fieldDescription=fieldStyle==null?"":fieldStyle.getFieldDescription();//获取字段描述
				boolean descIsNull = StringUtil.checkNull(fieldDescription);
              
				// Show type "2" means the description is shown inside the control: the description
				// becomes the placeholder, or the field's display name when there is no
				// description.
				if("2".equals(String.valueOf(fieldStyle==null?"":fieldStyle.getShowType()))){//说明显示方式为描述显示
					String descStr = "";
					if(descIsNull){//说明字段描述为null
						descStr = escapeHtmlAttribute(masterField.getDisplay());
					}else{
						descStr = escapeHtmlAttribute(fieldDescription);
					}
					// The placeholder is wrapped in single quotes, and escapeHtmlAttribute also
					// escapes the single quote (&#39;).
					htmlValue = htmlValue.replace("<input", "<input placeholder='" + descStr + "'")
					                     .replace("<textarea", "<textarea placeholder='" + descStr + "'");
				}else if(!descIsNull){//当描述显示不是为null的时候，即说明有字段描述存在
					htmlValue = htmlValue.replace("<input", "<input placeholder='" + escapeHtmlAttribute(fieldDescription) + "'")
		                    .replace("<textarea", "<textarea placeholder='" + escapeHtmlAttribute(fieldDescription) + "'");
				}
				
			    String fieldTitle = fieldStyle == null? null : fieldStyle.getFieldTitle();//获取字段标题
			    // A blank custom title falls back to the field's display name.
			    String tempFieldTitle = StringUtil.checkNull(fieldTitle) ? masterField.getDisplay() : fieldTitle;
			    Map<String, Object> mf = new HashMap<String, Object>();
                mf.put("display", tempFieldTitle);
                mf.put("htmlValue", htmlValue);
                mf.put("isNull", formAuthViewFieldBean.isNull());
                // Column index within a row of four; six fields get 0, 1, 2, 3, 0, 1.
                mf.put("count", count%fixedCol);
                mf.put("fieldStyle", fieldStyle);
                masterTableContext.add(mf);
                count++;
            }
            context.set("masterTableContext", masterTableContext);
            
            int extraCount = 0;
            List<Integer> extraList = new ArrayList<Integer>();
            // Pads the last row to four cells; with six fields, 6 % 4 = 2, so two filler entries
            // are needed.
            if(count % fixedCol != 0) {
              extraCount = fixedCol - count % fixedCol;
            }
            // Adds extraCount entries, each holding count % fixedCol; with six fields, both
            // entries are 2.
            for(int i =count; i<count+extraCount; i++){
              Integer c = count % fixedCol;
              extraList.add(c);
            }
            context.set("extraList", extraList);
            
            // 从表
            Map<Map<String,Object>, Map<String,Map<String, Map<String, Object>>>> subTableContext = new LinkedHashMap<Map<String,Object>, Map<String,Map<String, Map<String, Object>>>>();
            Map<String,Map<String, Map<String, Object>>> rowsContext = null;
            Map<String, Map<String, Object>> colsContext = null;
            List<FormTableBean> subTables = form.getSubTableBean();
            Map<String, List<FormDataSubBean>> subMap = formDataMasterBean.getSubTables();
            // Seeded with the master formula values and then given each sub row's values in turn;
            // it is never cleared, so entries from earlier rows and tables stay unless a later row
            // overwrites the same key.
            Map<String, Object> newSubDataMap=new HashMap<String, Object>();
            newSubDataMap.putAll(formDataMap);
            for(FormTableBean subTable : subTables){
                // Tables left out of the view, or with no fields in it, are skipped and add no
                // entry.
                if(!viewBean.hasSubTable(form, subTable.getTableName()))
                    continue;
                List<FormFieldBean> subFields = viewBean.getFieldBeanList(form, subTable.getTableName());
                if(Strings.isEmpty(subFields))
                    continue;
                List<FormDataSubBean> subDataLine = subMap.get(subTable.getTableName());
                if(subDataLine==null){
                	subDataLine=new ArrayList<FormDataSubBean>();
                }
                // A table without data still gets one blank row built from the view's rights, so
                // the template always has a row to render.
                if(subDataLine.size()<=0){
                	FormDataSubBean tempSubDataBean = new FormDataSubBean(conditionAuthViewBean, subTable, formDataMasterBean);
               	   subDataLine.add(tempSubDataBean);
               	   formDataMasterBean.refreshSort(subDataLine);
                }
                rowsContext = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
                // Each row's formula values are merged in before its fields are checked, so
                // row-level rules see that row's data.
                for(FormDataSubBean formDataSubBean : subDataLine){
                    newSubDataMap.putAll(formDataSubBean.getFormulaMap("componentType_condition"));//增加从表公式字段控制
                    colsContext = new LinkedHashMap<String, Map<String, Object>>();
                    boolean hasAddSubDataId = false;
                    for (FormFieldBean fieldBean : subFields) {
                        if(fieldBean != null && !fieldBean.isConstantField()){
                            FormAuthViewFieldBean formAuthViewFieldBean = conditionAuthViewBean.getFormAuthorizationField(fieldBean.getName(),newSubDataMap);
                            String htmlValue = FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean, formAuthViewFieldBean, formDataSubBean);
                            Map<String, Object> sf = new HashMap<String, Object>();
                           
                            FormFieldStyle fieldStyleBean = viewStyleBean == null ? null : viewStyleBean.getFieldStyle(fieldBean.getName());
                            String fieldDescription=fieldStyleBean==null?"":fieldStyleBean.getFieldDescription();
                            boolean descIsNull = StringUtil.checkNull(fieldDescription);
                            if("2".equals(String.valueOf(fieldStyleBean==null?"":fieldStyleBean.getShowType()))){//说明显示方式为描述显示
            					String descStr = "";
            					if(descIsNull){//说明字段描述为null
            						descStr = escapeHtmlAttribute(fieldBean.getDisplay());
            					}else{
            						descStr = escapeHtmlAttribute(fieldDescription);
            					}
            					htmlValue = htmlValue.replace("<input", "<input placeholder='" + descStr + "'")
            					                     .replace("<textarea", "<textarea placeholder='" + descStr + "'");
            				}else if(!descIsNull){//当描述显示不是为null的时候，即说明有字段描述存在
            					htmlValue = htmlValue.replace("<input", "<input placeholder='" + escapeHtmlAttribute(fieldDescription) + "'")
            		                    .replace("<textarea", "<textarea placeholder='" + escapeHtmlAttribute(fieldDescription) + "'");
            				}
                            
                            // Only the first field that is not of show type "6" gets the hidden id
                            // input; if every field is type "6", the row carries no id. The id is
                            // prepended after placeholder injection, so the hidden input gets no
                            // placeholder.
                            if(!hasAddSubDataId){//每一行从表数据添加一个隐藏的id，放在第一个可用字段的input前
                                String hiddenOrShow = fieldStyleBean == null? "":fieldStyleBean.getShowType();
                                if(!"6".equals(hiddenOrShow)){//显示方式为6的字段不附加该id
                                    htmlValue = "<input id=\"id\" name=\"id\" type=\"hidden\" value=\"" + formDataSubBean.getId() + "\" />" + htmlValue;
                                    hasAddSubDataId = true;
                                }
                            }
                            sf.put("htmlValue", htmlValue);
                            sf.put("isNull", formAuthViewFieldBean.isNull());
                            sf.put("fieldStyle", fieldStyleBean);
                          
                            String fieldTitle = fieldStyleBean == null ? null : fieldStyleBean.getFieldTitle();
                            String tempFieldTitle = StringUtil.checkNull(fieldTitle) ? fieldBean.getDisplay() : fieldTitle;
                            
                            // Columns are keyed by title, so two fields with the same title share
                            // one key and the later replaces the earlier; insertion order keeps
                            // field order.
                            colsContext.put(tempFieldTitle, sf);
                        }
                    }
                    // Rows are keyed by sub-record id in data order; rows with equal ids collapse
                    // to the last one.
                    rowsContext.put(String.valueOf(formDataSubBean.getId()), colsContext);
                }
                
                Map<String, Object> tableKeyMap = new HashMap<String, Object>();
                
                String tableDisplay = subTable.getDisplay();
                tableKeyMap.put("tableName", subTable.getTableName());
                // Table authorisation is looked up by "my:" followed by the table's display name,
                // not by its table name.
                tableKeyMap.put("path", "my:" + tableDisplay);
                
                tableKeyMap.put("auth_add", String.valueOf(conditionAuthViewBean.getFormAuthorizationTableBeanByTableName((String)tableKeyMap.get("path")).isAllowAdd()));
                tableKeyMap.put("auth_delete", String.valueOf(conditionAuthViewBean.getFormAuthorizationTableBeanByTableName((String)tableKeyMap.get("path")).isAllowDelete()));
                // The table's style is fetched through the field style lookup keyed by the table
                // name; with no view style it is an empty string.
                tableKeyMap.put("tableStyle", viewStyleBean == null ? "" : viewStyleBean.getFieldStyle(subTable.getTableName()));
                tableKeyMap.put("tableDisplay", tableDisplay);
                
                // Maps of table attributes serve as keys, and the linked map keeps tables in form
                // order for the template.
                subTableContext.put(tableKeyMap, rowsContext);
            }
            context.set("subTableContext", subTableContext);
            
            context.set("fieldStyles", getFieldStyles(form, viewStyleBean, conditionAuthViewBean));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            template.merge(context, out);
            // The output must contain a body open tag and a closing body tag; if the closing tag
            // is missing, substring throws and the call fails with a BusinessException.
            html = out.toString("utf-8");
            //取出<body></body>中的内容
            html = html.substring(html.indexOf(innerHTML) + innerHTML.length(), html.lastIndexOf("</body>"));
            //捕获 计算公式时 的不可操作的提示信息，弹出提示
            html = getFormulaNoAuditTips(html);
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e);
        }
        return html;
    } 
    
    /**
     * 捕获 计算公式时 的不可操作的提示信息，弹出提示
     */
    private String getFormulaNoAuditTips(String html){
        // The tip is read from the thread context, while the remove call targets the session
        // attribute of the same name.
        Object obj = AppContext.getThreadContext("CALC_FROM_USER_OPERATION_TIP");
        if(obj != null) {
            AppContext.removeSessionArrribute("CALC_FROM_USER_OPERATION_TIP");
            // The message is escaped for a single-quoted JavaScript literal; the try block keeps
            // an alert error from stopping the page.
            return html+"<script>try{alert('"+escapeJsString(obj.toString())+"')}catch(e){}</script>";
        }else {
            return html;
        }
    }

    /**
     * Escapes the five HTML-special characters so text can sit inside a quoted attribute; a null
     * input returns null.
     */
    private static String escapeHtmlAttribute(String s){
        if(s == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch(c){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String s){
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            if(c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029'){
                sb.append(String.format("\\u%04x", (int) c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Builds one style element with base rules followed by one rule per field that has a style
     * entry; with no view style, only the base rules are returned.
     */
    private String getFieldStyles(FormBean form, FormViewStyleBean viewStyleBean, FormAuthViewBean conditionAuthViewBean){
        List<FormFieldBean> fields = form.getAllFieldBeans();
        StringBuffer sb = new StringBuffer("<style type=\"text/css\">\r\n .mui-btn{text-align:right;} .xdTextBox{min-height:20px;} .xdRichTextBox{min-height:20px;}");
        if(null != viewStyleBean && fields.size() > 0){
            for(FormFieldBean field :fields){
                FormFieldStyle fieldStyle = viewStyleBean.getFieldStyle(field.getName());
                if(null == fieldStyle){
                    continue;
                }
                String style = fieldStyle.getFieldStyle();
                // A blank style skips the field, except location fields, which go on with an empty
                // style so the padding rule below can still apply.
                if(StringUtil.checkNull(style)) {
                	if(field.getInputTypeEnum().isLbs()){
                		style = "";
                	}else{
                		continue;
                	}
                }
                
                String[] styleItems = style.split(";");
                String fieldName = field.getName();
                // For radio fields, style items containing "border" are dropped, the option layout
                // follows whether the style asks for inline-block, and the inputs inside the
                // field's span get no border.
                if(field.getInputTypeEnum() != null &&field.getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey())){
                    style = "";
                    for(String styleItem : styleItems){
                        if(styleItem.indexOf("border") == -1){
                            style += styleItem + ";";
                        }
                    }
                      if(style.toLowerCase().indexOf("display:inline-block") != -1){
                        sb.append("    #").append(fieldName).append("_span .mui-radio{").append("display:inline-block").append("}\r\n");
                      }else{
                        sb.append("    #").append(fieldName).append("_span .mui-radio{").append("display:block").append("}\r\n");
                      }
                      sb.append("#").append(field.getName()).append("_span input{").append("border:none").append("}\r\n");
                    // The kept style applies both to the element with the field's name and to the
                    // one with the _txt suffix.
                    sb.append("    #").append(fieldName).append(",#").append(fieldName).append("_txt").append("{").append(style).append("}\r\n");
                } else {
                	// 不可编辑、流程处理意见、带条件或关联的字段高度自适应
                	try {
    					// Attachment and handwriting fields keep their height; among them, only
    					// multi-org fields get vertical scrolling, and only when editable.
    					if(field.isAttachment(true,true) || field.getInputTypeEnum().getKey().equals(FormFieldComEnum.HANDWRITE.getKey())){
    						if(field.getInputTypeEnum().isMultiOrg()){
    							FormAuthViewFieldBean fieldAuth = conditionAuthViewBean.getFormAuthorizationField(field.getName());
    							if(fieldAuth.isEditAuth()){
    								//可编辑时允许纵向滚动
    								style += ";overflow-y:auto";
    							}
    						}
    					}else{
    						FormAuthViewFieldBean fieldAuth = conditionAuthViewBean.getFormAuthorizationField(field.getName());
    						FormRelation relation = field.getFormRelation();
    						boolean isRelation = false;
    						if(relation != null){
    							isRelation= true;
    						}
    						// Height becomes auto when the field is read-only, is a flow opinion
    						// field, has conditions while its access is edit or add, or has a
    						// relation that is flow-based or not editable.
    						if(!fieldAuth.isEditAuth() || field.getInputTypeEnum().getKey().equals(FormFieldComEnum.FLOWDEALOPITION.getKey()) || 
    								(field.getFormConditionList() != null && field.getFormConditionList().size() > 0 
    								&& (fieldAuth.getAccess().equals(Enums.FieldAccessType.edit.getKey()) || fieldAuth.getAccess().equals(Enums.FieldAccessType.add.getKey())))
    								|| (isRelation 
    								&& (relation.isFormRelationFlow() || !fieldAuth.isEditAuth()))){
    							style = "";
    							for(String styleItem : styleItems){
    								// Only an item whose text before the first colon is exactly
    								// "height" (any case) is replaced; an item such as
    								// "height:30px" becomes "height:auto", the others are kept.
    								String[] styleStrs = styleItem.split(":");
    								if(styleStrs.length > 0){
    									if("height".equals(styleStrs[0].toLowerCase())){
    										style += "height:auto;";
    									}else{
    										style += styleItem + ";";
    									}
    								}
    							}
    							// Ensures the auto height is present even when the original style
    							// had no height item.
    							if(style.indexOf("height:auto") == -1){
    								style += "height:auto;";
    							}
    						}
    					}
    					if(field.getInputTypeEnum().isLbs()){
    						FormAuthViewFieldBean fieldAuth = conditionAuthViewBean.getFormAuthorizationField(field.getName());
    						if(fieldAuth.isEditAuth()){
    							// Editable location fields get left padding so their content does
    							// not overlap the control's icon.
    							style += ";padding-left:25px;";
    						}
                        }
    				} catch (Exception e) {
    					// A failing authorisation or type lookup is only logged, and the style as
    					// built so far is still written below.
    					logger.error(e.getMessage(), e);
    				}
                	
                	sb.append("    #").append(fieldName).append(",#").append(fieldName).append("_txt").append("{").append(style).append("}\r\n");
                }
            }
        }
        // Closes the style block that opened with the base rules; the result goes to the template
        // as fieldStyles.
        sb.append("</style>");
        return sb.toString();
    }
}
