/*
 * Exposes cached form definitions as report data sources. It lists the tables a user may report
 * on, describes each table's columns, and builds the drill-through data that opens a form record
 * from a report cell. findTableList gathers the forms the user owns, plus forms granted through
 * the report dataset authorization service, and expands each form into TableBean entries through
 * getTablesByFormBean. findFieldList maps each form field through getDataSourceFieldBean and then
 * appends fixed system columns. getTablePenetrate records each view's readonly operations, and
 * getTablePenetrateInfo later reads them back through getViewRight to build a link or a parameter
 * set for one record.
 */
package com.rentedex.ctp.report.engine.api;

import com.google.common.collect.Lists;
import com.rentedex.apps.vreport.api.VReportApi;
import com.rentedex.apps.vreport.bo.ReportDataSetAuthBO;
import com.rentedex.apps.vreport.enums.ReportDataSetTypeEnum;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate.ViewAuthBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate.ViewBean;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.interfaces.AbstractTableDataSource;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Holds no state of its own besides the three injected collaborators, so calls do not depend on
 * each other's order; the one outward effect is the right-id registration in getViewRight.
 */
public class FormTableDataSource  extends AbstractTableDataSource{

    private static final Log LOG = CtpLogFactory.getLog(FormTableDataSource.class);
	/**
	 * Source of every form definition read here, always looked up by form id; methods that must
	 * tolerate an unknown id test the result for null.
	 */
	private FormCacheManager formCacheManager;
	/**
	 * Optional: when it is not injected, findTableList returns only the tables of forms the user
	 * owns.
	 */
	private VReportApi vreportApi;
	/**
	 * Receives the readonly operation ids chosen in getViewRight each time a drill-through is
	 * resolved.
	 */
	protected CAPFormManager capFormManager;

	public void setFormCacheManager(FormCacheManager formCacheManager) {
	    this.formCacheManager = formCacheManager;
    }

	public void setVreportApi(VReportApi vreportApi) {
        this.vreportApi = vreportApi;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

	@Override
	public String getCategory() {
		// Enum name() yields the constant's own name, and getTablesByFormBean stamps this same
		// value on every TableBean it builds.
		return ApplicationCategoryEnum.form.name();
	}

	/**
	 * Returns the tables of owned forms first and then those of forms reached only through dataset
	 * authorization; a form matched by both appears once, under ownership.
	 */
	@Override
	public List<TableBean> findTableList(String appCategory,String appCategoryId) throws BusinessException {
	    List<TableBean> tableList = new ArrayList<TableBean>();
	    // appCategoryId carries the user id here, so a non-numeric value throws
	    // NumberFormatException before any form is read.
	    Long userId = Long.parseLong(appCategoryId);
	    //所有表单
	    ConcurrentMap<Long, FormBean> cap3Forms = formCacheManager.getForms();
	    // Remembers forms already added by ownership so the authorization pass below skips them
	    // instead of listing their tables again.
	    Set<Long> formIds = new HashSet<Long>();
	    if(!cap3Forms.isEmpty()){
	        for(FormBean formBean : cap3Forms.values()){
	            // Guards against two cache entries carrying the same form id, which would
	            // otherwise add that form's tables twice.
	            if(formIds.contains(formBean.getId())){
	                continue;
	            }
                //表单创建人 && 非内置表单 && 非计划/动态表单
	            if(formBean.getOwnerId() == userId.longValue() && formBean.getPrepareFlag()!=1 &&
	                    (Enums.FormType.planForm.getKey()!=formBean.getFormType() && Enums.FormType.dynamicForm.getKey()!=formBean.getFormType())
	                    ){
	                // Reached only for a form owned by this user whose prepare flag is not 1 and
	                // whose type is neither plan nor dynamic; for user 7, a form owned by 7 with
	                // flag 0 and process type passes.
	                formIds.add(formBean.getId());
	                tableList.addAll(getTablesByFormBean(formBean,appCategoryId));
	            }
	        }
	    }
	    //授权
	    if(null!=vreportApi){
	        // Asks for the current user's grants on CAP3 form datasets, passing the report-admin
	        // role name; the ownership filters on prepare flag and form type are not applied to
	        // these forms.
	        List<ReportDataSetAuthBO> dataSetBos = vreportApi.findReportDataSetAuthByMember(ReportDataSetTypeEnum.CAP3_FORM_DATA_SET.getKey(), AppContext.getCurrentUser(), OrgConstants.Role_NAME.VReportAdmin.name());
	        for (ReportDataSetAuthBO bo : dataSetBos) {
	            Long formId = bo.getModuleId();
	            if(!formIds.contains(formId)){
                    // Looks the granted id up in the same cache snapshot; a granted form that is
                    // not cached contributes nothing and no error is raised.
                    FormBean formBean = cap3Forms.get(formId);
                    if(null!=formBean){
                        tableList.addAll(getTablesByFormBean(formBean,appCategoryId));
                    }
	            }
            }
	    }
        // Empty when the user owns no qualifying form and holds no grants.
        return tableList;
	}

	/**
	 * Produces one TableBean per table of the form, in the form's own table order. The main table
	 * is shown under the form name. Each sub-table is shown as its display plus the form name in
	 * brackets, so a sub-table "Items" in form "Orders" appears as "Items[Orders]", and it is
	 * linked to the master table by name.
	 */
	private List<TableBean> getTablesByFormBean(FormBean formBean, String appCategoryId){
        List<TableBean> tables = new ArrayList<TableBean>();
        List<FormTableBean> list = formBean.getTableList();
        for(FormTableBean formTableBean:list){
            TableBean table = new TableBean();
            table.setCategory(ApplicationCategoryEnum.form.name());
            table.setCategoryId(appCategoryId);
            table.setEntityId(formBean.getId());
            table.setEntityName(formBean.getFormName());
            table.setTableName(formTableBean.getTableName());
            if(formTableBean.isMainTable()){
                table.setDisplayName(formBean.getFormName());
                // Both kinds of table are keyed on the "id" column.
                table.setIdField("id");
            }
            else{
                table.setDisplayName(formTableBean.getDisplay()+"["+formBean.getFormName()+"]");
                table.setOwnerTableName(formBean.getMasterTableBean().getTableName());
                table.setIdField("id");
                // formmain_id in a sub-table row holds the id of its main-table row, which is how
                // the report joins the two.
                table.setForeignField("formmain_id");
            }
            // This flag later decides which column getTablePenetrate uses as the drill-through
            // key.
            table.setMaster(formTableBean.isMainTable());
            tables.add(table);
        }
        return tables;
	}

    @Override
    public List<FieldBean> findFieldList(TableBean table) throws BusinessException {
        // The TableBean must come from findTableList so that its entity id and table name match a
        // cached form and one of that form's tables.
        FormBean formBean = formCacheManager.getForm(table.getEntityId());
        FormTableBean formTableBean = formBean.getTableByTableName(table.getTableName());
        List<FieldBean> fieldList = new ArrayList<FieldBean>();
        FieldBean fieldBean;
        for(FormFieldBean formField : formTableBean.getFields()){
          // Fields that getDataSourceFieldBean rejects come back as null and are skipped here, so
          // the list holds only reportable form fields followed by system columns.
          CollectionUtils.addIgnoreNull(fieldList, getDataSourceFieldBean(formField, formTableBean));
        }
        if(formTableBean.isMainTable()){
            //主表系统字段
            int formType = formBean.getFormType();
            // Form type 1 gets twelve system columns, including approval and ratification members
            // and dates and the three status flags; every other main table gets only the five
            // columns in the else branch.
            if(formType==1){
                fieldBean = null;
                fieldBean = new FieldBean();
                // The record id is typed LONG but shown with a plain text component.
                fieldBean.setDbType(ReportConstants.FieldType.LONG.getKey());
                fieldBean.setName(Enums.MasterTableField.id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.TEXT.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.start_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.start_member_id.getText()));
                // Member columns are stored as VARCHAR and rendered with the member component.
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.modify_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.modify_member_id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.approve_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.approve_member_id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.ratify_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.ratify_member_id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                // The four date columns of this branch are all DATETIME values shown with the
                // datetime component.
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.start_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.start_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.modify_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.modify_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.approve_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.approve_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.ratify_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.ratify_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.INTEGER.getKey());
                fieldBean.setName(Enums.MasterTableField.state.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.state.getText()));
                // state, ratifyflag and finishedflag are integers shown as custom enums, and each
                // carries the form type under the formType property; they are the only system
                // columns given extra properties.
                fieldBean.setFieldComType(ReportConstants.FieldComType.CUSTOMENUM.getComName());
                fieldBean.setSystemField(true);
                fieldBean.addProperties("formType", formBean.getFormType());
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.INTEGER.getKey());
                fieldBean.setName(Enums.MasterTableField.ratifyflag.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.ratifyflag.getText()));
                fieldBean.setSystemField(true);
                fieldBean.setFieldComType(ReportConstants.FieldComType.CUSTOMENUM.getComName());
                fieldBean.addProperties("formType", formBean.getFormType());
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.INTEGER.getKey());
                fieldBean.setName(Enums.MasterTableField.finishedflag.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.finishedflag.getText()));
                fieldBean.setSystemField(true);
                fieldBean.setFieldComType(ReportConstants.FieldComType.CUSTOMENUM.getComName());
                fieldBean.addProperties("formType", formBean.getFormType());
                fieldList.add(fieldBean);
            }else{
                // Other form types expose id, creator, last modifier, creation date and
                // modification date, with the same types and components as in the type-1 branch.
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.LONG.getKey());
                fieldBean.setName(Enums.MasterTableField.id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.TEXT.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.start_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.start_member_id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.VARCHAR.getKey());
                fieldBean.setName(Enums.MasterTableField.modify_member_id.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.modify_member_id.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.MEMBER.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.start_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.start_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);
                fieldBean = new FieldBean();
                fieldBean.setDbType(ReportConstants.FieldType.DATETIME.getKey());
                fieldBean.setName(Enums.MasterTableField.modify_date.getKey());
                fieldBean.setDisplay(getSystemFieldDisplay(Enums.MasterTableField.modify_date.getText()));
                fieldBean.setFieldComType(ReportConstants.FieldComType.DATETIME.getComName());
                fieldBean.setSystemField(true);
                fieldList.add(fieldBean);

            }
        }else{
            //子表系统字段
            fieldBean = new FieldBean();
            // Sub-tables have only two system columns: their own row id and the id of the owning
            // main record.
            fieldBean.setDbType(ReportConstants.FieldType.LONG.getKey());
            fieldBean.setDisplay(getSystemFieldDisplay(Enums.SubTableField.id.getText()));
            fieldBean.setFieldComType(ReportConstants.FieldComType.TEXT.getComName());
            fieldBean.setName(Enums.SubTableField.id.getKey());
            fieldBean.setSystemField(true);
            fieldList.add(fieldBean);
            FieldBean field2 = new FieldBean();
            field2.setDbType(ReportConstants.FieldType.LONG.getKey());
            field2.setDisplay(getSystemFieldDisplay(Enums.SubTableField.formmain_id.getText()));
            field2.setFieldComType(ReportConstants.FieldComType.TEXT.getComName());
            // Named with the same formmain_id key that getTablesByFormBean sets as the foreign
            // field and that getTablePenetrate uses as the sub-table drill-through column.
            field2.setName(Enums.SubTableField.formmain_id.getKey());
            field2.setSystemField(true);
            fieldList.add(field2);
        }

        return fieldList;

    }

    /**
     * Returns null to leave a field out of the report, otherwise a FieldBean whose component and
     * format are chosen by the field's final input type. The branches are tested in order and the
     * first match wins; each branch that matches without returning null falls through to the
     * common setters at the end.
     */
    private FieldBean getDataSourceFieldBean(FormFieldBean formField,FormTableBean formTableBean){
        //长文本不作为报表字段
        if(ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(formField.getFieldType())){
            return null;
        }
        FieldBean field = new FieldBean();
        // The stored db type is the final field type, and the flow-opinion branch below tests this
        // value rather than the raw type.
        field.setDbType(formField.getFinalFieldType());
        field.setDigitNum(formField.getDigitNum());
        field.setDisplay(formField.getDisplay());
        field.setLength(formField.getFieldLength());
        field.setName(formField.getName());
        // Every branch below is selected by this resolved input type.
        String sourceInputType = formField.getFinalInputType(true);
        String sourceFormatType = formField.getFormatType();
        String formatType = "";
        String fieldComType = "";
        if(FormFieldComEnum.EXTEND_DATETIME.getKey().equals(sourceInputType)){
            fieldComType = ReportConstants.FieldComType.DATETIME.getComName();
            // Extended datetime fields always get this fixed pattern, whatever format the form
            // field defines.
            formatType = "yyyy-mm-dd-hh-mm";
        }else if(FormFieldComEnum.TEXT.getKey().equals(sourceInputType)
                ||FormFieldComEnum.LABLE.getKey().equals(sourceInputType)
                ||FormFieldComEnum.LINE_NUMBER.getKey().equals(sourceInputType)){
            // Text, label and line-number inputs always end with the TEXT component; only DECIMAL
            // changes the format, where "##,###,###0" maps to format_thousand and "%" to
            // format_hundred, and any other pattern leaves the format empty.
            if(ReportConstants.FieldType.VARCHAR.getKey().equals(formField.getFieldType())){
                fieldComType = ReportConstants.FieldComType.TEXT.getComName();
            }else if(ReportConstants.FieldType.DECIMAL.getKey().equals(formField.getFieldType())){
                fieldComType = ReportConstants.FieldComType.TEXT.getComName();
                if("##,###,###0".equals(sourceFormatType)){
                    formatType = "format_thousand";
                }else if("%".equals(sourceFormatType)){
                    formatType = "format_hundred";
                }
            }else{
                fieldComType = ReportConstants.FieldComType.TEXT.getComName();
            }
        }else if(FormFieldComEnum.EXTEND_IMAGE.getKey().equals(sourceInputType)){
            fieldComType = ReportConstants.FieldComType.IMAGE.getComName();
        }else if(FormFieldComEnum.BARCODE.getKey().equals(sourceInputType)){
            // Barcode fields are never offered as report columns.
            return null;
        }else if(FormFieldComEnum.EXTEND_MEMBER.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_POST.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_LEVEL.getKey().equals(sourceInputType)
                ||FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(sourceInputType)){
            // Organization pickers keep their own input type as the component name, so the report
            // renders them as member, account, department, post or level values.
            fieldComType = sourceInputType;
        }else if(FormFieldComEnum.RADIO.getKey().equals(sourceInputType)
                ||FormFieldComEnum.SELECT.getKey().equals(sourceInputType)){
            // A zero enum id means the field has no enum of its own, so the enum id and level are
            // taken from its format enum instead.
            long enumId = formField.getEnumId();
            int enumLevel = formField.getEnumLevel();
            if(enumId==0){
                enumId = formField.getFormatEnumId();
                enumLevel = formField.getFormatEnumLevel();
            }
            boolean isFinalChild = formField.getIsFinalChild();
            String imageEnumFormat = formField.getImageEnumFormat();
            try {
                //处理变量符号
                FormFieldBean realFieldBean = formField.findRealFieldBean(true);
                if(null!=realFieldBean){
                    sourceFormatType = realFieldBean.getFormatType();
                    imageEnumFormat = realFieldBean.getImageEnumFormat();
                    isFinalChild = realFieldBean.getIsFinalChild();
                  if(realFieldBean.getEnumId()==0){
                    enumId = realFieldBean.getFormatEnumId();
                    enumLevel = realFieldBean.getFormatEnumLevel();
                  }else{
                    enumId = realFieldBean.getEnumId();
                    enumLevel = realFieldBean.getEnumLevel();
                  }
                }
            } catch (Exception e) {
                LOG.error("",e);
            }
            fieldComType = sourceInputType;

            // The test uses the image format resolved above, but the image-enum component is
            // chosen only when the field's own image format is disimage. Resolved disimage with
            // own disimage gives IMAGEENUM and showImage; resolved disimage with own disname keeps
            // the input type and gives showName; any other value leaves the format empty.
            if("disimage".equals(imageEnumFormat)|| "disname".equals(imageEnumFormat)){
                if("disimage".equals(formField.getImageEnumFormat())){
                    fieldComType = ReportConstants.FieldComType.IMAGEENUM.getComName();
                    formatType = "showImage";
                }else{
                    formatType = "showName";
                }
            }

           // An enum id still zero after both lookups is logged with the whole field as JSON, yet
           // the field is still returned with enum id 0.
           if(0L==enumId){
             LOG.error("==报表数据源跟踪=formField="+JSONUtil.toJSONString(formField));
           }
            // Enum id, level and final-child flag travel with the field so the report can resolve
            // enum values at the right level.
            field.setEnumId(enumId);
            field.addProperties(ReportConstants.AddtionProp.EnumLevel.key, enumLevel);
            field.addProperties(ReportConstants.AddtionProp.IsFinalChild.key, isFinalChild);
        }else if(FormFieldComEnum.EXTEND_PROJECT.getKey().equals(sourceInputType)){
            fieldComType = sourceInputType;
        }else if(FormFieldComEnum.TEXTAREA.getKey().equals(sourceInputType)){
            fieldComType = sourceInputType;
        }else if(FormFieldComEnum.EXTEND_DATE.getKey().equals(sourceInputType)){
            formatType = sourceFormatType;
            fieldComType = sourceInputType;
            // Only an empty date format is replaced with the "yyyy-mm-dd" default; any other value
            // is used as given.
            if("".equals(formatType)){
                formatType = "yyyy-mm-dd";
            }
        }else if(FormFieldComEnum.CHECKBOX.getKey().equals(sourceInputType)){
            // Checkbox fields keep their input type and pass the form's format through unchanged.
            formatType = sourceFormatType;
            fieldComType = sourceInputType;
        }else if( FormFieldComEnum.FLOWDEALOPITION.getKey().equals(sourceInputType)
                && ReportConstants.FieldType.VARCHAR.getKey().equals(field.getDbType())){
            // A flow opinion field matches only when its final db type is VARCHAR; with any other
            // type it falls to the last else and is dropped. A match is shown as text and is
            // flagged to need special formatting by the flow-opinion type.
            fieldComType = ReportConstants.FieldComType.TEXT.getComName();
            //设置需要特殊格式类型的
            field.addProperties(ReportConstants.AddtionProp.NeedSpecialFormat.key, true);
            field.addProperties("specialFormatType", FormFieldComEnum.FLOWDEALOPITION.name());
        }else if(FormFieldComEnum.MAP_MARKED.getKey().equals(sourceInputType)|| FormFieldComEnum.MAP_LOCATE.getKey().equals(sourceInputType)){
            // Marked and located map fields use the showMap format; photo map fields use
            // showMapAndImage.
            fieldComType = ReportConstants.FieldComType.MAP.getComName();
            formatType="showMap";
        }else if( FormFieldComEnum.MAP_PHOTO.getKey().equals(sourceInputType)){
            fieldComType = ReportConstants.FieldComType.MAP.getComName();
            formatType="showMapAndImage";
        }else if( FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(sourceInputType)){
            // A custom control is kept only when it has extension data with a custom manager, and
            // that manager says the control should be shown in lists.
            FormFieldExtendBean tempExtendBean = formField.getFormFieldExtend();
            if (null == tempExtendBean || null == tempExtendBean.getCustomManager()
                    || !tempExtendBean.getCustomManager().needShowInList()) {
                return null;
            }
            fieldComType = ReportConstants.FieldComType.CUSTOMTYPE.getComName();
        }else{
            // Any input type not listed above is left out of the report.
            return null;
        }
        // formatType is still "" for branches that set no format, such as image, project and
        // textarea.
        field.setFormatType(formatType);
        field.setFieldComType(fieldComType);
        return field;
    }

	private String getSystemFieldDisplay(String display){
	    // The label becomes the field text, an underscore, and the localized string for
	    // reportengine.design.system.field, which marks system columns apart from the form's own
	    // fields.
	    return display+"_"+ResourceUtil.getString("reportengine.design.system.field");
	}

	@Override
	public List<String> findPenetrateFieldNames(TablePenetrate tablePenet) {
	    // Reads the dataFieldName property written by getTablePenetrate; a missing or blank value
	    // yields an empty list instead of a list holding a blank name.
	    String dataFieldName = MapUtils.getString(tablePenet.getProperties(), "dataFieldName");
	    if(StringUtils.isBlank(dataFieldName)){
	      return Lists.newArrayList();
	    }else{
		  return Lists.newArrayList(dataFieldName);
		}
	}

	@Override
	public TablePenetrate getTablePenetrate(TableBean table) throws BusinessException {
        // Builds one ViewBean per form view, keeping only its readonly operations; a view without
        // any is still listed with an empty list, and getViewRight skips it later.
        Long entityId = table.getEntityId();
        FormBean formBean = formCacheManager.getForm(entityId);
        List<ViewBean> views = Lists.newArrayList();
        for (FormViewBean view : formBean.getFormViewList()) {
            List<ViewAuthBean> viewAuths = Lists.newArrayList();
            for (FormAuthViewBean auth : view.getOperations()) {
                // Only readonly operations qualify, so drill-through never offers an editable view
                // operation.
                if ("readonly".equals(auth.getType())) {
                    ViewAuthBean tableAuth = new ViewAuthBean();
                    tableAuth.setId(auth.getId());
                    tableAuth.setName(auth.getName());
                    viewAuths.add(tableAuth);
                }
            }
            ViewBean viewBean = new ViewBean();
            viewBean.setId(view.getId());
            viewBean.setName(view.getFormViewName());
            viewBean.setType(view.getFormViewType());
            viewBean.setViewAuthList(viewAuths);
            views.add(viewBean);
        }
        TablePenetrate tp = new TablePenetrate();
        tp.setCategory(table.getCategory());
        tp.setCategoryId(table.getCategoryId());
        tp.setEntityId(entityId);
        tp.setEntityName(formBean.getFormName());
        // 主表关联id字段，子表关联formmain_id
        tp.setViewList(views);
        // Both keys identify the main record, so clicking a sub-table row opens the parent form
        // record rather than the sub-row.
        if (table.isMaster()) {
          tp.setPropValue("dataFieldName", Enums.MasterTableField.id.getKey());
        } else {
          tp.setPropValue("dataFieldName", Enums.SubTableField.formmain_id.getKey());
        }
        return tp;
	}

	// 当前的穿透
	@Override
	public List<PenetrateInfo> getTablePenetrateInfo(TablePenetrate tablePenetrate, String dataId) throws BusinessException {
	    // Returns an empty list when the form is no longer cached, otherwise exactly one
	    // PenetrateInfo. dataId is the clicked record's id; when it is blank the PC link keeps a
	    // {moduleId} placeholder and the moduleId entry is omitted.
	    List<PenetrateInfo> ret = new ArrayList<PenetrateInfo>();
	    Long formId = tablePenetrate.getEntityId();
	    FormBean formBean = formCacheManager.getForm(formId);
	    if(null!=formBean){
    	    PenetrateInfo info = new PenetrateInfo();
    	    // Computed before the branch on login source because it also registers the chosen
    	    // operation ids with capFormManager, whichever output is then built.
    	    String rightIdStr = getViewRight(tablePenetrate.getViewList());
    	    String moduleId = dataId;
            // A PC login gets a complete baseUrl; any other login gets rightId and moduleId as
            // separate entries instead.
            if(isLoginAgentFromPc()){
                StringBuilder urlSb = new StringBuilder();
                // 流程表单
                if (Enums.FormType.processesForm.getKey() == formBean.getFormType()) {
                    urlSb.append("/rentedex/collaboration/collaboration.do?method=summary&openFrom=capQuery");
                    if (StringUtils.isNotBlank(dataId)) {
                      // For a process form the record id is mapped to its collaboration content,
                      // and the first content's module id becomes the summary id; if no content is
                      // found, dataId itself is used. A non-numeric dataId makes Long.valueOf
                      // throw NumberFormatException.
                      List<CtpContentAll> contentList = MainbodyService.getInstance().getContentListByContentDataId(ModuleType.collaboration.getKey(),Long.valueOf(dataId));
                      if (CollectionUtils.isNotEmpty(contentList)) {
                        moduleId = String.valueOf(contentList.get(0).getModuleId());
                      }
                      urlSb.append("&summaryId=").append(moduleId);
                    } else {
                      urlSb.append("&summaryId={moduleId}");
                    }
                    urlSb.append("&operationId=").append(rightIdStr);
                    urlSb.append("&formId=").append(formId);
                    urlSb.append(Functions.csrfSuffix());
                }
                // 无流程表单(信息管理)、基础数据
                else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType() || Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                    // Manage-info forms open as unflowInfo and base-info forms as unflowBasic;
                    // both pass dataId straight through as the module id.
                    int moduleType = ModuleType.unflowInfo.getKey();
                    if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                        moduleType = ModuleType.unflowBasic.getKey();
                    }
                    urlSb.append("/rentedex/content/content.do?method=index&isFullPage=true");
                    if (StringUtils.isNotBlank(dataId)) {
                      urlSb.append("&moduleId=").append(dataId);
                    } else {
                      urlSb.append("&moduleId={moduleId}");
                    }
                    urlSb.append("&moduleType=").append(moduleType);
                    urlSb.append("&contentType=20&viewState=2");
                    urlSb.append("&rightId=").append(rightIdStr);
                    urlSb.append(Functions.csrfSuffix());
                }
                // Form types matched by neither branch leave the builder untouched, so baseUrl is
                // then an empty string.
                info.put("baseUrl", urlSb.toString());
            }else{
              // Mirrors the PC path's content lookup for process forms, but returns the operation
              // string as a separate rightId entry instead of embedding it in a URL.
              info.put("rightId",rightIdStr);
          	  if (Enums.FormType.processesForm.getKey() == formBean.getFormType() && StringUtils.isNotBlank(dataId)) {
          		List<CtpContentAll> contentList = MainbodyService.getInstance()
          			.getContentListByContentDataId(ModuleType.collaboration.getKey(), Long.valueOf(dataId));
                if (CollectionUtils.isNotEmpty(contentList)) {
                  moduleId = String.valueOf(contentList.get(0).getModuleId());
                }
              }
            }
          	// moduleId starts as dataId, so it is missing from the result only when dataId is
          	// blank.
          	if(StringUtils.isNotBlank(moduleId)){
          		info.put("moduleId", moduleId);
          	}
            // These four entries are added on both login paths, giving the caller the form
            // identity alongside the link or the parameters.
            info.put("formType", formBean.getFormType());
            info.put("formId", formId);
      	    info.put("formName", tablePenetrate.getEntityName());
      	    info.put("category", tablePenetrate.getCategory());
            ret.add(info);
        }
	    return ret;
	}

	/**
	 * Each view that has readonly operations contributes its id and its first operation's id, and
	 * those first operation ids are gathered for capFormManager. A null or empty view list, or one
	 * where no view has operations, yields "".
	 */
	private String getViewRight(List<ViewBean> viewList){
	    //拼接视图权限 rightId
	    StringBuilder rightSb = new StringBuilder();
	    List<Long> rightIds = Lists.newArrayList();
	    if(CollectionUtils.isNotEmpty(viewList)){
    	    for(ViewBean vr:viewList){
    	        if(CollectionUtils.isEmpty(vr.getViewAuthList())){
    	            continue;
    	        }
    	        // Each view with a readonly operation contributes "viewId.authId" built from the first readonly operation
    	        // collected in getTablePenetrate. For example, view 11 with auth 21 and view 12
    	        // with auth 22 give "_11.21_12.22" before trimming.
    	        rightSb.append("_").append(vr.getId()).append(".").append(vr.getViewAuthList().get(0).getId());
    	        rightIds.add(vr.getViewAuthList().get(0).getId());
    	    }
    	    if(rightSb.length()>0){
    	        // Drops the leading separator, turning "_11.21_12.22" into "11.21_12.22".
    	        rightSb.deleteCharAt(0);
    	    }
	    }
	    // Called on every resolution, including with an empty list when no view had a readonly
	    // operation.
	    capFormManager.addRightId(rightIds);
	    return rightSb.toString();
	}

	@Override
    public String getDataSourceEntityName(String entityId) {
        // entityId must be numeric or Long.valueOf throws; an id with no cached form gives null
        // instead of a name.
        FormBean formBean = formCacheManager.getForm(Long.valueOf(entityId));
        if(null!=formBean){
            return formBean.getFormName();
        }
        return null;
    }
	@Override
	public Boolean hasDataSource(TableBean table) {
	    // True only while the form cache still holds the table's form, so a form that has left the
	    // cache makes its saved tables unavailable.
	    return null!=formCacheManager.getForm(table.getEntityId());
	}
}
