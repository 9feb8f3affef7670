package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.util.ArrayList;
import java.util.List;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager{
    private FormManager formManager;
    private FormDataManager formDataManager;
    /**
     * 获取表基本信息html视图代码
     */
    @Override
    @AjaxAccess
    public String getBaseInfoHtml() throws BusinessException {
        FormBean formBean = this.formManager.getEditingForm();
        Long ownerId = formBean.getOwnerId();
        Long currentUserId = AppContext.currentUserId();
        if (((ownerId != null) && (currentUserId != null) && (ownerId.longValue() == currentUserId.longValue())) || (formBean.isGovDocForm())) {
            List<FormFieldBean> refFields = new ArrayList<FormFieldBean>();
            this.getCollectRefInputNames(formBean, refFields);
            StringBuilder sbs = new StringBuilder();
            StringBuilder sb = null;
            FormFieldBean ffb = null;
            FormRelation fr = null;
            String fieldLengthVal = "";
            String isDisplay = "";
            String isRead = "";
            String options = "";
            List<FormFieldBean> fieldList = null;
            String formatSelectWidth = ((formBean.getFormType() != Enums.FormType.baseInfo.getKey()) && (formBean.getFormType() != Enums.FormType.manageInfo.getKey()))?"100%":"55%";
            for(int i=0;i<formBean.getAllFieldBeans().size();i++){
            	ffb = null;
            	fr = null;
            	fieldLengthVal = "";
                isDisplay = "";
                isRead = "";
                options = "";
            	//只输出索引101及之后的字段
            	if(i>=101){
            		ffb = formBean.getAllFieldBeans().get(i);
                	fr = (ffb.getFormRelation() == null) ? new FormRelation() : ffb.getFormRelation();
 
                    sb = new StringBuilder();
                    sb.append("<tr id=\"" + ffb.getName() + "tr\"  index=\""+i+"\">");
                     
                    //1、序号
                    int number=i+1;
                    sb.append("<td id=\"serialnumberTD\">" + (number) + "</td>");
                    
                    //2、名称
                    sb.append("<td id=\"DataDefineNameTD\"><font class=\"left hand\" title=\"" + Strings.toHTML(ffb.getDisplay()) + "\" onclick=\"designLinkageField('" + ffb.getName() + "')\">");
                    sb.append("[");
                    if (ffb.isMasterField()) {
                        sb.append(ResourceUtil.getString("form.base.mastertable.label"));
                    }
                    else {
                        sb.append(ResourceUtil.getString("formoper.dupform.label"));
                        sb.append(ffb.getOwnerTableIndex());
                    }
                    sb.append("]").append("&nbsp").append(Strings.toHTML(ffb.getDisplay())).append("</font>");
                    sb.append("<span style=\"display:none;\" id=\"fieldName" + i + "\" needCheckData=\""
                            + ffb.getExtraAttr("needCheckData") + "\""
                            + " name=\"fieldName" + i + "\" value=\"" + ffb.getName() + "\""
                            + " display=\"" + Strings.toHTML(ffb.getDisplay()) + "\""
                            + " isMasterField=\"" + ffb.isMasterField() + "\""
                            + " subTableIndex=\"" + (ffb.isMasterField() ? "" : ffb.getOwnerTableIndex()) + "\""
                            + " tableName=\"" + ffb.getOwnerTableName() + "\"/>");
                    sb.append("</td>");
                    
                     
                    //3、控件类型
                    sb.append("<td id=\"inputtypeTD\">");
                    sb.append("<select id=\"inputType" + i + "\"  tagIndex=\""+i+"\"  oldInputType=\""+ffb.getInputType()+"\""
                            + " name=\"inputType" + i + "\" formulaIndex=\"inputType"+ffb.getId()+"\""
                            + " onchange=\"confirmChangeInput('"+i +"');\""
                            + " style=\"width:65%\">");
                    sb.append(this.getInputTypeHtml(formBean, ffb) + "</select>");
                     
                    //externalType数据类型
                    sb.append("<input type=\"hidden\" id=\"externalType").append(i).append("\" name=\"externalType").append(i).append("\" value=\"").append(ffb.getExternalType()).append("\">");
 
                     
                    sb.append("<input type=\"text\" id=\"selectBindInput" + i + "\" fieldStr=\""+"\""
                            + " maxLevel=\"" + ffb.getExtraAttr("maxlevel") + "\""
                            + " enumType=\"" + ffb.getExtraAttr("enumType") + "\""
                            + " hasMoreLevel=\"" + ffb.getExtraAttr("hasmorelevel") + "\""
                            + " name=\"selectBindInput" + i + "\" readonly=\"readonly\" class=\"validate\" ");
                    // 自定义控件
                    if ("customcontrol".equals(ffb.getInputType())) {
                        sb.append(" value=\"" + ((ffb.getFormFieldExtend() == null) ? "" : ffb.getFormFieldExtend().getName()) + "\" validate = \"\"");
                    }
                    // 下拉框
                    else if (("select".equals(ffb.getInputType()))
                            || ("radio".equals(ffb.getInputType()))) {
                        String validateName = ResourceUtil.getString("form.field.bindenum.title.label");
                        sb.append(" value=\"" + Strings.toHTML(String.valueOf((Object) ffb.getExtraAttr("enumName"))) + "\" validate = \"name:'" + validateName + "',notNull:true\"");
                    }
                    // 关联数据
                    else if ("relationform".equals(ffb.getInputType())) {
                        String validateName = ResourceUtil.getString("form.base.relation.field.label");
                        sb.append(" value=\"" + ((fr.getExtraAttr("toRelationObj") == null) ? "" : fr.getExtraAttr("toRelationObj")) + "\" validate=\"type:'string',name:'" + validateName + "',notNull:true\"");
                    }
                    else if (("exchangetask".equals(ffb.getInputType()))
                            || ("querytask".equals(ffb.getInputType()))) {
                        sb.append(" value=\"" + fr.getExtraAttr("toRelationObj") + "\" validate = \"\"");
                    }
                    // 绑定条件
                    sb.append(" onclick=\"selectFieldBind(" + i + ",true);\"");
                    //文本、日期、日期时间控件不显示绑定按钮
                    if ("relationform".equals(ffb.getInputType())
                            || "exchangetask".equals(ffb.getInputType())
                            || "querytask".equals(ffb.getInputType())
                            || "customcontrol".equals(ffb.getInputType())
                            || ("select".equals(ffb.getInputType()))
                            || ("radio".equals(ffb.getInputType()))) {
                        sb.append(" style=\"cursor:pointer;width:20%;\" />");
                    } else {
                        sb.append(" style=\"cursor:pointer;width:20%;display:none;\" />");
                    }
                    sb.append("<input type=\"hidden\" id=\"bindSetAttr" + i + "\" name=\"bindSetAttr" + i + "\""
                            + " relObjId=\"" + fr.getToRelationObj() + "\""
                            + " value='" + ffb.getExtraAttr("bindSetAttrValue") + "' "
                            + " selectType=\"" + fr.getViewSelectType() + "\""
                            + " enumId=\"" + ffb.getEnumId() + "\""
                            + " isFinalChild=\"" + ffb.getIsFinalChild() + "\""
                            + " bindObjId=\"" + fr.getToRelationObj() + "\""
                            + " bindAttr=\"" + fr.getViewAttr() + "\""
                            + " relationAttrType=\"" + fr.getToRelationAttrType() + "\""
                            + " viewCondition=\"" + fr.getExtraAttr("formulaStr") + "\""
                            + " viewAttr=\"" + fr.getViewAttr() + "\""
                            + " tableName=\"" + fr.getExtraAttr("tableName") + "\""
                            + " formatEnumId=\"" + ffb.getFormatEnumId() + "\""
                            + " formatEnumIsFinalChild=\""+ffb.isFormatEnumIsFinalChild()+"\""
                            + " formatEnumLevel=\"" + ffb.getFormatEnumLevel() + "\""
                            + " imageEnumFormat=\"" + ffb.getImageEnumFormat() + "\""
                            + " isMaster=\"" + fr.getExtraAttr("relationFieldType") + "\">");
                    sb.append("</td>");
                     
                    //4、字段类型
                    sb.append("<td id=\"fieldtypeTD\">");
                    sb.append("<select id=\"fieldType" + i + "\" oldFieldType=\""+ffb.getFieldType()+"\" formulaIndex=\"fieldType"+ffb.getId()+"\"  name=\"fieldType" + i + "\"")
                      .append(" onchange=\"confirmChangeField('"+i +"');\" style=\"width:50px\">");
                    //按控件类型创建字段类型选项，并选中当前字段类型
                    Enums.FieldType[] fieldTypeArray =	FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getInputType()).getFieldType();
                    for (int j = 0; j < fieldTypeArray.length; j++) {
                        Enums.FieldType fieldType = fieldTypeArray[j];
                        sb.append("<option value=\"" + fieldType.getKey() + "\" ");
                        if (ffb.getFieldType().equals(		fieldType.getKey())) {
                        	sb.append(" selected=\"selected\" ");
                        }
	                     sb.append(">" + fieldType.getText() + "</option>");
	                    
                    }
                   sb.append("</select>");
                   
                    
                    //5、字段长度
                    
                     /*如果是关联控件不允许修改字段长度*/
                    if(FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(ffb.getInputType())
                    		|| FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(ffb.getInputType())){
                    	isRead = " readonly = \"readonly\"";
                    	
                    }
                    if(Enums.FieldType.DECIMAL.getKey().equals(ffb.getFieldType())){
                    	fieldLengthVal = " validate=\"name:'" + ResourceUtil.getString("form.field.digit.length.label") + "',notNull:true,isInteger:true,minValue:1,maxValue:30\"";
                    }else if(Enums.FieldType.VARCHAR.getKey().equals(ffb.getFieldType())){
                    	fieldLengthVal = " validate=\"name:'" + ResourceUtil.getString("form.field.string.length.label") + "',notNull:true,isInteger:true,minValue:1,maxValue:4000\"";
                    }
                    if (ffb.getExtraAttr("disLength") != null && (ffb.getExtraAttr("disLength") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("disLength")) {
                        isDisplay = " style=\"display:none\"";
                    } 
                    sb.append(" <input type=\"text\" id=\"fieldLength" + i + "\" oldFieldLength=\""+ffb.getFieldLength()+"\""
                            + " name=\"fieldLength" + i + "\" " + isRead + " value=\"" + ffb.getFieldLength() + "\" "
                            + " class=\"width_30 validate comp\" " + fieldLengthVal
                            + " comp=\"type:'onlyNumber',numberType:'int'\" "
                            + isDisplay
                            + " onblur=\"confirmChangeFieldLength('" +i + "')\""
                            + " title=\""+ResourceUtil.getString("form.field.length")+"\" />");
                    
                    isDisplay = "";
                    if (!"DECIMAL".equals(ffb.getFieldType())
                    		|| "select".equals(ffb.getInputType())
                    		|| "radio".equals(ffb.getInputType())
                    		||("relation".equals(ffb.getInputType())
                    				&& ((fr.getToRelationAttrType()!=null && fr.getToRelationAttrType() == 3) || (fr.getToRelationAttrType()!=null && fr.getToRelationAttrType() == 9)))
                    		|| "linenumber".equals(ffb.getInputType())) {
                    	isDisplay = " style=\"display:none\"";
                    }
                    sb.append(" <input type=\"text\" id=\"digitNum" + i + "\"" + " oldDigitNum=\""+ffb.getDigitNum()+"\" "
							+ " name=\"digitNum" + i + "\" " + isRead
							+ " value=\"" + ffb.getDigitNum() + "\" onblur=\"confirmChangeFieldDigitNum('" +i + "')\" "
							+ " class=\"width_30 validate comp\" "
                            + " comp=\"type:'onlyNumber',numberType:'int'\" "
							+ isDisplay 
							+ " validate=\"name:'" + ResourceUtil.getString("form.serailNumberLength.label")
							+"',isInteger:true,minValue:0,maxValue:10\" "
							+ " title=\"" + ResourceUtil.getString("form.field.digitNum.length") + "\"/>");
                    sb.append("</td>");
                     
                    //6、关联域对象
                    sb.append("<td id=\"relationObjectTD\">");
                    isDisplay = "";
                    if ("relation".equals(ffb.getInputType()) || "externalwrite-ahead".equals(ffb.getInputType())) {
                        isDisplay = " style=\"width:100px;\"";
                    } else{
                        isDisplay = " style=\"width:100px;display:none;\"";
                    }
                    if("relation".equals(ffb.getInputType())){
                    	options = ffb.getExtraAttr("refOptions") == null ? "" : ffb.getExtraAttr("refOptions").toString();
                    }else if("externalwrite-ahead".equals(ffb.getInputType())){
                        StringBuilder outSb = new StringBuilder();
                        outSb.append("<option value=\"\"></option>");
                        fieldList = (List<FormFieldBean>)formBean.getExtraAttr("outWriteFieldList");
                        if(fieldList != null && fieldList.size() >0){
                            for(FormFieldBean outField: fieldList ){
                                //同一个表才能选外写预对象
                                if(ffb.getOwnerTableName().equals(outField.getOwnerTableName())){
                                    outSb.append("<option value=\"" + outField.getName() + "\" ");
                                    if(ffb.getRefInputName().equals(outField.getName())){
                                        outSb.append(" selected");
                                    }
                                    outSb.append(">" + Strings.toHTML(outField.getDisplay()) + "</option>");
                                }
                            }
                        }
                        options = outSb.toString();
                    }
                    sb.append("<select id=\"refInputName" + i + "\" oldRefInputName=\""+fr.getToRelationAttr()+"\" name=\"refInputName" + i + "\""
                            + " onchange=\"changeRefInputName('" + i + "');\" "
                            + isDisplay
                            + " class=\"validate\" "
                            + " validate=\"name:'"+ResourceUtil.getString("form.input.relationObject.label")+"',notNull:true\">");
                    sb.append(options + "</select></td>");
                     
                    //7、关联表单、普通表单
                    sb.append("<td id=\"relationTD" + i + "\">");
                    sb.append("</td>");
                    //格式 	下拉框
                    isDisplay = "";
                    if (ffb.getExtraAttr("disFormat") == null || "".equals(ffb.getExtraAttr("disFormat").toString())
                    	|| "relationform".equals(ffb.getInputType())
                    	|| "relation".equals(ffb.getInputType())) {
                        isDisplay = " style=\"width:" + formatSelectWidth + ";display:none\"";
                    } else {
                        isDisplay = " style=\"width:" + formatSelectWidth + ";\"";
                    }

                    sb.append("<td id=\"displayformatTD\">");
                    sb.append("<select id=\"formatType" + i + "\" name=\"formatType" + i + "\" " + isDisplay + " ");
                    sb.append(" onchange=\"confirmChangeFormatType('" + i + "');\" ");
                    if(ffb.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION)){
                    	sb.append(" onclick=\"setFlowdealoptionFormat('"+i+"');\" ");
                    }
                    sb.append(">");
                    sb.append(ffb.getExtraAttr("disFormat") + "</select>");
                    //表单类型 要增加外写枚举绑定的输入框
                    if(formBean.getFormType() == Enums.FormType.baseInfo.getKey() || formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
                        sb.append("<input name=\"formatEnum"+i+"\" type=\"text\" readonly=\"readonly\" class=\"validate\"  onclick=\"bindOutWriterEnum("+i+")\" validate=\"name:'"+ResourceUtil.getString("form.formenum.enumvaluebind")+"',notNull:true\" id=\"formatEnum"+i+"\" style=\"width: 40%;");
                        if (ffb.getExtraAttr("showName") != null && (ffb.getExtraAttr("showName") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("showName")) {
                             sb.append("display: none;");
                        }
                        String formatEnumName = "";
                        if(Strings.isNotBlank((String)ffb.getExtraAttr("formatEnumName"))){
            				formatEnumName  = String.valueOf((Object) ffb.getExtraAttr("formatEnumName"));
            			}
                        sb.append("cursor: pointer;\" value=\""+Strings.toHTML(formatEnumName)+"\" />");
                    }
                    sb.append("</td>");
                     
                    //9、条码属性
                    isDisplay = "";
                    options = "";
                    if(FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                    	//没有设置条码属性,隐藏
                        if(Strings.isBlank(ffb.getBarcodeAttr())){
                            isDisplay = " style=\"display:none;\"";
                        }else{
                        	//已设置条码属性，在输入框中显示已定义字符
                        	options = " value=\""+ResourceUtil.getString("form.barcode.hasset.label")+"\"";
                        }
                    }else {
                    	//非高级公式时隐藏高级按钮，并在输入框中显示普通公式
                    	if(ffb.getIsAdvance() != 1){
                    		isDisplay = " style=\"display:none;\"";
                    		options = " value=\""+ffb.getOrdinaryFormula()+"\"";
                    	}else{
                			options = " value=\""+ResourceUtil.getString("form.formula.advance.hasset.laebl")+"\"";
                    	}
                    }
 
                    isRead = "";
                    if (ffb.getExtraAttr("disFormula") != null && (ffb.getExtraAttr("disFormula") instanceof Boolean) && !(Boolean)ffb.getExtraAttr("disFormula")) {
                    	isRead = " style=\"width:80%;cursor:pointer;display:none\"";
                    }else{
                    	isRead = " style=\"width:80%;cursor:pointer;\"";
                    }

                    //公式
                    sb.append("<td id=\"formulaTD\">");
                    sb.append("<div class=\"common_form_wrap\">");
                    sb.append("<textarea id=\"formulaData" + i + "\" name=\"formulaData" + i + "\" style=\"display:none;\">");
                    //公式数据
                    sb.append(formDataManager.getFormulaData(ffb)+"</textarea>");
                    sb.append("<textarea id=\"barcodeAttr" + i + "\" name=\"barcodeAttr" + i + "\" style=\"display:none;\">");
                    sb.append(ffb.getBarcodeAttr()+"</textarea>");
                    sb.append("<input type=\"text\" id=\"formula"+i+"\" isAdvance=\""+ffb.getIsAdvance()+"\" name=\"formula"+i+"\" "
                    		+" readonly=\"readonly\" onClick=\"javascript:setFieldFormula('"+ffb.getName()+"','"+i+"');\" "+isRead+options+"/>");
                
 
                    sb.append("<a id=\"advance"+i+"\" "+isDisplay+" name=\"advance"+i+"\" onClick=\"javascript:setFieldFormula('"+ffb.getName()+"','"+i+"');\" >");
                    sb.append("<span class=\"ico16 advanced_16\"></span>");
                    sb.append("</a>");
                    sb.append("</div></td>");
 
                  //唯一值标记
                    if ((formBean.getFormType() == 2) || (formBean.getFormType() == 3)) {
                        isDisplay = "";
                        if (ffb.isUnique()) {
                            isDisplay = "checked=\"checked\"";
                        }
                        sb.append("<td id=\"uniqueFlagTD\">");
                        sb.append("<input id=\"isUnique"+i+"\" name=\"isUnique"+i+"\" " +isDisplay+" onclick=\"uniqueDataClick('"+i+"')\" class=\"radio_com\" value=\"1\" type=\"checkbox\" /></td>");  
 
                    }
                    //如果是公文表单类型增加关联字段和字段名
                    if (formBean.isGovDocForm()) {
                        sb.append("<td id=\"\">");
                        //关联字段输入框
                        sb.append("<input ");
                        if(!ffb.isMasterField()){
                        	sb.append("disabled=\"disabled\" ");
                        }
                        sb.append(" onClick=\"javascript:mappingFieldFunc(this,'"+i+"');\" selectCode=\"" + (ffb.getMappingField() == null ? "" : ffb.getMappingField()) + "\" id=\"mappingField"+i+"\" name=\"mappingField"+i+"\" " +
                          "style=\"width:80%;cursor:pointer;\" type=\"text\" readonly=\"readonly\" value=\"" + (ffb.getMappingField() == null ? "" : ffb.getMappingField()) + "\"/>");
                        sb.append("</td>");
                        sb.append("<td id=\"\">"+(ffb.getName())+"</td>");
                    }
                    sb.append("</tr>");
                    sbs.append(sb.toString());
            	}
              }
       
            return sbs.toString();
        }
        return null;
    }
}
