/*
 * Builds and stores form-based report definitions, and converts between the flat string parameters
 * posted by the report design page and the ReportCfg tree. transJsonParamsToReportCfg parses those
 * parameters into a ReportCfg. They hold form ids, link groups, and header and data columns
 * encoded as "formId@field" items, and form metadata is read from the form cache.
 * transJsonParamsToBean copies that config into a ReportDefinition, and saveReportBean stamps and
 * stores it with its authorization rows. doFirstEdit goes the other way: it rebuilds a ReportCfg
 * from a stored definition's XML and re-encodes it with transReportCfgToJsonParams. Every
 * collaborator arrives through a setter and must be injected before any method runs.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.enums.SelectTypeEnums;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.vo.FormListBean;
import com.rentedex.ctp.form.formreport.vo.ReportBean;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.LinkOperatorEnum;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.LinkCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportingManagerImpl implements ReportingManager {

    /**
     * Collaborators are injected through the setters below, including setReportAuthDao at the end
     * of the class. None is checked for null, so a missing one surfaces as a NullPointerException
     * at its first use.
     */
    private FormCacheManager         formCacheManager;
    private FormListManager          formListManager;
    private OrgManager               orgManager;
    private ReportDefinitionDao      reportDefinitionDao;
    private ReportAuthDao            reportAuthDao;
    private DesignManager            reportDesignManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
        this.reportDefinitionDao = reportDefinitionDao;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setReportDesignManager(DesignManager reportDesignManager) {
        this.reportDesignManager = reportDesignManager;
    }

    @Override
    public FlipInfo findReportList(FlipInfo fi, Map params) throws BusinessException {
        List<ReportBean> lstReport = null;
        // Pages report definitions through the DAO, passing the given FlipInfo and a false flag
        // unchanged. Each row is then wrapped with its creator's name and its authorization rows.
        List<ReportDefinition> lstReportDefinition = this.reportDefinitionDao.findReportList(fi, false);
        if (null != lstReportDefinition && lstReportDefinition.size() > 0) {
            lstReport = new ArrayList<ReportBean>();
            for (ReportDefinition report : lstReportDefinition) {
                // One member lookup and one authorization query run per report on the page, so the
                // cost grows with page size.
                V3xOrgMember member = this.orgManager.getMemberById(report.getCreateUser());
                String createUserName = member.getName();
                List<ReportAuth> lstAuth = this.reportAuthDao.findReportAuth(report.getId());
                StringBuilder scopeStr = new StringBuilder("待开发...");
                if (null != lstAuth && lstAuth.size() > 0) {
                    for (ReportAuth auth : lstAuth) {
                    }
                }

                lstReport.add(new ReportBean(createUserName, scopeStr.toString(), lstAuth, report));
            }
        }
        // When the DAO returns null or an empty list, lstReport stays null and the page data is
        // set to null rather than to an empty list.
        fi.setData(lstReport);
        return fi;
    }

    @Override
    public String deleteReport(String[] arrReportId) throws BusinessException {
        // A null or empty id array returns before any DAO call, so nothing is changed.
        if (null == arrReportId || arrReportId.length == 0) {
            return null;
        }

        List<Long> lstReportId = new ArrayList<Long>();
        for (String reportId : arrReportId) {
            // Every id is parsed before the DAO is called, so one non-numeric id throws
            // NumberFormatException and nothing is deleted.
            lstReportId.add(Long.valueOf(reportId));
        }
        // The named parameters carry the id list together with the current user and time, and
        // deleteReportList consumes them under these exact keys.
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("id", lstReportId);
        nameParameters.put("updateUser", AppContext.currentUserId());
        nameParameters.put("updateDate", new Date());

        this.reportDefinitionDao.deleteReportList(nameParameters);

        // Both paths return null.
        return null;
    }

    @Override
    public FlipInfo findFormList(FlipInfo fi, Map params) throws BusinessException {
        // Paging and filtering are delegated to designFormshow. Each returned row map is then
        // replaced by a FormListBean built from the form cache.
        FlipInfo formFlipInfo = this.formListManager.designFormshow(fi, params);

        List<Map<String, Object>> lstForm = formFlipInfo.getData();
        List<FormListBean> lstFormBean = null;

        if (null != lstForm && lstForm.size() > 0) {
            lstFormBean = new ArrayList<FormListBean>();
            for (Map<String, Object> map : lstForm) {
                // The row's "id" value goes through toString before parsing, so it may arrive as a
                // number or as a string.
                Long formId = Long.valueOf(map.get("id").toString());
                // getFormListBeanById returns null for a form missing from the cache, so the page
                // can contain null entries.
                lstFormBean.add(this.getFormListBeanById(formId));
            }
        }

        // An empty or null page leaves lstFormBean null, and the data is replaced with null.
        formFlipInfo.setData(lstFormBean);

        return formFlipInfo;
    }

    @Override
    public List<FormListBean> findFormList(Long[] formIds) throws BusinessException {
        List<FormListBean> lstFormBean = null;
        if (null != formIds && formIds.length > 0) {
            lstFormBean = new ArrayList<FormListBean>();
            for (Long id : formIds) {
                lstFormBean.add(this.getFormListBeanById(id));
            }
        }

        return lstFormBean;
    }

    /**
     * Copies only the id, category id and form name from the cached form. Returns null when the
     * cache has no form for the id.
     */
    private FormListBean getFormListBeanById(Long id) {
        FormListBean formListBean = null;
        FormBean form = this.formCacheManager.getForm(id);
        if (null != form) {
            formListBean = new FormListBean();
            formListBean.setId(id);
            formListBean.setCategoryId(form.getCategoryId());
            formListBean.setFormName(form.getFormName());
        }

        return formListBean;
    }

    @Override
    public List<FormFieldBean> findFormFields(String formId) throws BusinessException {
        // 获取表单对象和表单主表字段集合
        FormBean form = this.formCacheManager.getForm(Long.valueOf(formId));
        List<FormFieldBean> lstField = form.getMasterTableBean().getFields();

        // 剔除不符合要求的字段
        List<FormFieldBean> returnValue = new ArrayList<FormFieldBean>();
        int len = lstField.size();
        FormFieldBean field = null;
        for (int i = 0; i < len; i++) {
            field = new FormFieldBean();// 定义一个字段对象
            field = lstField.get(i);
            // A field with no input type would make the switch below throw NullPointerException,
            // as Java switches cannot take a null enum.
            FormFieldComBean.FormFieldComEnum itEnum = field.getInputTypeEnum();// 获取字段类型
            switch (itEnum) {
            case LABLE:
            case HANDWRITE:
            case RELATIONFORM:
            case RELATION:
            case EXTEND_PROJECT:
            case EXTEND_ATTACHMENT:
            case EXTEND_IMAGE:
            case EXTEND_DOCUMENT:
            case OUTWRITE:
            case PREPAREWRITE:
            case EXTEND_EXCHANGETASK:
            case EXTEND_QUERYTASK:
                // 如果是以上类型的字段中，不会将该字段放入集合中
                break;
            // Every input type not listed above is kept, including any added to the enum later.
            // Kept fields stay in master-table order.
            default:
                returnValue.add(field);
                break;
            }
        }
        return returnValue;
    }

    @Override
    public ReportBean transJsonParamsToBean(Map param) throws BusinessException {
        ReportCfg reportCfg = transJsonParamsToReportCfg(param);
        ReportDefinition definition = new ReportDefinition();
        definition.cfgToDefinition(reportCfg);
        ReportBean reportBean = new ReportBean();
        reportBean.setReportDefinition(definition);
        return reportBean;
    }

    @Override
    public ReportCfg transJsonParamsToReportCfg(Map param) throws BusinessException {
        ReportCfg reportCfg = new ReportCfg();
        // reportNameHidden:报表自定义名称
        reportCfg.setName((String) param.get("reportNameHidden"));

        // selectTypeHidden:报表选中方式
        int selectType = Integer.valueOf((String) param.get("selectTypeHidden"));
        // The select type parsed just above picks the join mode: selectAll maps to full join,
        // selectNothing to inner join and selectSingle to left join. Any other value leaves the
        // table list type and description unset.
        reportCfg.getQuerySourceCfg().setType("dataSource");
        if (selectType == SelectTypeEnums.selectAll.getKey()) {
            reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.fullJoin.getValue());
            reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.fullJoin.getText());
        } else if (selectType == SelectTypeEnums.selectNothing.getKey()) {
            reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.innerJoin.getValue());
            reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.innerJoin.getText());
        } else if (selectType == SelectTypeEnums.selectSingle.getKey()) {
            reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.leftJoin.getValue());
            reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.leftJoin.getText());
        }

        // selectedHidden:已选择的表单
        // <TableCfg> <TableList> <QuerySourceCfg>存放已选择的表单
        String[] selectHiddenStr = ((String) param.get("selectedHidden")).split(",");
        // selectedHidden is a comma-separated list of form ids, each of which must be in the form
        // cache. The table name holds the form id as text and the code holds the master table
        // name, and transReportCfgToJsonParams relies on this pairing to map columns back to form
        // ids.
        for (String formIdText : selectHiddenStr) {
            FormBean formBean = this.formCacheManager.getForm(Long.valueOf(formIdText));

            TableCfg tableCfg = new TableCfg();
            tableCfg.setName(String.valueOf(formBean.getId()));
            tableCfg.setCode(formBean.getMasterTableBean().getTableName());
            tableCfg.setForm(true);

            reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfg);
        }

        // 关联字段
        // 存放已关联的字段的内容
        String[] fieldNames = null == param.get("fieldNameHidden") || param.get("fieldNameHidden").toString().isEmpty() ? new String[0] : param.get("fieldNameHidden").toString().split("@F8@");
        String[] fieldContents = null == param.get("fieldContentHidden") || param.get("fieldContentHidden").toString().isEmpty() ? new String[0] : param.get("fieldContentHidden").toString().split("@F8@");
        // Names and contents are paired by position. If their counts differ, no link is built at
        // all.
        if (fieldNames.length == fieldContents.length) {
            for (int k = 0; k < fieldNames.length; k++) {

                LinkCfg linkCfg = new LinkCfg();// 定义一个 <linkList> ，存放关联信息
                linkCfg.setTitle(fieldNames[k]);
                linkCfg.setMerge(true);

                // Each group's content is a comma-separated list of "formId@columnName" items. For
                // example, "12@a,15@b" yields a column for form 12, an operator, then a column for
                // form 15.
                String fieldContent[] = fieldContents[k].split(",");
                for (int i = 0; i < fieldContent.length; i++) {
                    String fieldContentItem = fieldContent[i];
                    String[] arrColumn = fieldContentItem.split("@");
                    Long formId = Long.valueOf(arrColumn[0]);
                    String columnName = arrColumn[1];
                    FormBean formBean = this.formCacheManager.getForm(formId);

                    // 定义一个<ColumnCfg> ，存放列的信息
                    ColumnCfg linkColumn = new ColumnCfg();
                    linkColumn.setTableCode(formBean.getMasterTableBean().getTableName());
                    linkColumn.setTableName(String.valueOf(formBean.getId()));
                    linkColumn.setCode(columnName);
                    // The field's display label serves as both the name and the title; the column
                    // must exist on that form, or the lookup result is dereferenced as null.
                    linkColumn.setName(formBean.getFieldBeanByName(columnName).getDisplay());
                    linkColumn.setTitle(formBean.getFieldBeanByName(columnName).getDisplay());

                    linkCfg.getObjectList().add(linkColumn);
                    // 最后一个关联字段之后不再添加连接方式
                    if (i + 1 != fieldContent.length) {
                        LinkOperatorEnum linkOperator = null;
                        if (selectType == SelectTypeEnums.selectAll.getKey()) {
                            linkOperator = LinkOperatorEnum.fullJoin;
                        } else if (selectType == SelectTypeEnums.selectNothing.getKey()) {
                            linkOperator = LinkOperatorEnum.innerJoin;
                        } else if (selectType == SelectTypeEnums.selectSingle.getKey()) {
                            linkOperator = LinkOperatorEnum.leftJoin;
                        }
                        // The operator follows the same select-type mapping as the table list.
                        // With an unrecognised select type, linkOperator stays null and null is
                        // what gets added.
                        linkCfg.getObjectList().add(linkOperator);

                    }
                }
                reportCfg.getQuerySourceCfg().getLinkList().add(linkCfg);
            }
        }

        // 跨距报表
        // <ReportHeadCfg> 报表信息 <AcrossReport> 跨距报表
        String acrossreportStr = (String) param.get("acrossreportHidden");
        boolean acrossreport = false;
        // Only a case-insensitive "true" enables the across report; a missing value or any other
        // text leaves it false.
        if ("true".equalsIgnoreCase(acrossreportStr)) {
            acrossreport = true;
        }

        reportCfg.getReportHeadCfg().setAcrossReport(acrossreport);

        // reportHeadHidden:报表头所包含字段
        // 列表头
        // <ReportHeadCfg> 报表信息 <HeadList> 列表头
        String reportHeadStr = (String) param.get("reportHeadHidden");
        // Items are "formId@field". Form id 0 marks a link column, whose field text is a link
        // group title rather than a form field.
        String[] arrReportHead = reportHeadStr.split(",");
        for (int i = 0; i < arrReportHead.length; i++) {
            String[] arrHead = arrReportHead[i].split("@");
            Long formId = Long.valueOf(arrHead[0]);
            String field = arrHead[1];
            // 定义一个<ColumnCfg> ，存放列的信息
            ColumnCfg columnCfg = new ColumnCfg();
            // 不为0表示列的信息是表单字段，注意:关联字段传递过来的是0
            if (formId.longValue() == 0l) {
                // A link column has no table. Its field text is used as name, title and code
                // alike.
                columnCfg.setLink(true);
                columnCfg.setName(field);
                columnCfg.setTitle(field);
                columnCfg.setCode(field);
                columnCfg.setType("0");
            } else {
                columnCfg.setLink(false);
                // A non-zero form id must be cached, and its master table must contain the field,
                // or the display lookup fails.
                FormBean formBean = this.formCacheManager.getForm(formId);
                columnCfg.setTableCode(formBean.getMasterTableBean().getTableName());
                columnCfg.setTableName(String.valueOf(formBean.getId()));
                columnCfg.setCode(field);
                columnCfg.setName(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());
                columnCfg.setTitle(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());
                columnCfg.setType("0");
            }
            reportCfg.getReportHeadCfg().getHeadList().add(columnCfg);
        }

        // 显示数据列
        String showDataList = (String) param.get("showDataListHidden");
        // Uses the same "formId@field" encoding and 0 marker as the header list. Every data
        // column, link or form, gets the count calculation type.
        String[] arrShowDataList = showDataList.split(",");
        for (int i = 0; i < arrShowDataList.length; i++) {
            String[] arrReportColumn = arrShowDataList[i].split("@");
            Long formId = Long.valueOf(arrReportColumn[0]);
            String field = arrReportColumn[1];
            // 定义一个<ColumnCfg> ，存放列的信息
            ColumnCfg columnCfg = new ColumnCfg();
            // 为0表示关联字段，否则是表单字段
            if (formId.longValue() == 0l) {
                columnCfg.setLink(true);
                columnCfg.setName(field);
                columnCfg.setTitle(field);
                columnCfg.setCode(field);
                columnCfg.setCalcType(CalcOperatorEnum.count.getValue());// 计算类型

            } else {
                columnCfg.setLink(false);
                FormBean formBean = this.formCacheManager.getForm(formId);
                columnCfg.setTableCode(formBean.getMasterTableBean().getTableName());
                columnCfg.setTableName(String.valueOf(formBean.getId()));
                columnCfg.setCode(field);
                columnCfg.setName(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());
                columnCfg.setTitle(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());
                columnCfg.setCalcType(CalcOperatorEnum.count.getValue());

            }
            reportCfg.getShowDataList().add(columnCfg);
        }
        return reportCfg;
    }

    @Override
    public void saveReportBean(ReportBean reportBean) throws BusinessException {
        ReportDefinition definition = reportBean.getReportDefinition();
        // setIdIfNew leaves an existing id in place. The id is needed below, because each
        // authorization row references it.
        definition.setIdIfNew();
        Date currentDate = new Date();
        // Create and update stamps are both set to the current user and the same instant on every
        // save, even for a definition that already had an id.
        definition.setCreateDate(currentDate);
        definition.setCreateUser(AppContext.currentUserId());
        definition.setUpdateDate(currentDate);
        definition.setUpdateUser(AppContext.currentUserId());
        definition.setDeleteFlag(ReportDefinition.DELETE_FLAG_ENABLE);
        this.reportDefinitionDao.save(definition);

        List<ReportAuth> lstScope = reportBean.getLstReportAuth();
        // With no authorization rows, the definition is still saved before returning.
        if (null == lstScope || lstScope.isEmpty()) {
            return;
        }

        for (ReportAuth reportScope : lstScope) {
            reportScope.setIdIfNew();
            // Each row is tied to this definition's id and gets its own id if new, then all rows
            // are saved in one call.
            reportScope.setReportId(definition.getId());
        }
        this.reportAuthDao.saveAll(lstScope);
    }

    @Override
    public ReportBean getReportBeanById(Long reportid) throws BusinessException {
        return null;
    }

    @Override
    public Map transBeanToJsonParams(ReportBean reportBean) throws BusinessException {
        return null;
    }

    @Override
    public Map transReportCfgToJsonParams(ReportCfg reportCfg) throws BusinessException {
        // reportNameHidden:报表自定义名称
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reportNameHidden", reportCfg.getName());

        // selectTypeHidden:报表选中方式
        String selectType = reportCfg.getQuerySourceCfg().getTableListCfg().getType();
        // A join type outside the three known ones leaves selectTypeHidden absent from the map.
        if (LinkOperatorEnum.fullJoin.getValue().equals(selectType)) {
            params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectAll.getKey()));
        } else if (LinkOperatorEnum.innerJoin.getValue().equals(selectType)) {
            params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectNothing.getKey()));
        } else if (LinkOperatorEnum.leftJoin.getValue().equals(selectType)) {
            params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectSingle.getKey()));
        }

        // <TableCfg> <TableList> <QuerySourceCfg>存放已选择的表单
        List<TableCfg> tableList = reportCfg.getQuerySourceCfg().getTableListCfg().getTableList();
        // Table names hold form ids, so this rebuilds the comma-separated selectedHidden. The
        // trailing comma is trimmed when at least one table exists.
        StringBuilder selectedHidden = new StringBuilder();
        for (TableCfg tableCfg : tableList) {
            selectedHidden.append(tableCfg.getName() + ",");
        }
        if (selectedHidden.length() > 0) {
            selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length() - 1));
        }
        params.put("selectedHidden", selectedHidden);

        // <ColumnCfg> <LinkList> <QuerySourceCfg>存放已关联的字段
        List<LinkCfg> linkList = reportCfg.getQuerySourceCfg().getLinkList();
        // selectedHidden is reused here to collect the link group contents.
        selectedHidden = new StringBuilder();
        StringBuilder fieldNameHidden = new StringBuilder();
        for (LinkCfg linkCfg : linkList) {
            if (fieldNameHidden.length() > 0) {
                fieldNameHidden.append("@F8@");
            }
            fieldNameHidden.append(linkCfg.getTitle());
            // Written inside the loop, so with no link groups the fieldNameHidden key is never
            // set.
            params.put("fieldNameHidden", fieldNameHidden.toString());
            List<Object> objectList = linkCfg.getObjectList();
            for (int i = 0; i < objectList.size(); i++) {
                Object linkColumn = objectList.get(i);
                // Only ColumnCfg entries are encoded; the operators between them are skipped.
                if (linkColumn instanceof ColumnCfg) {
                    String formName = this.getFormListBeanById(Long.valueOf(((ColumnCfg) linkColumn).getTableName())).getFormName();
                    selectedHidden.append(((ColumnCfg) linkColumn).getTableName() + "@" + ((ColumnCfg) linkColumn).getCode() + "@" + formName + "." +
                            ((ColumnCfg) linkColumn).getName() + ",");
                }
            }
            if (selectedHidden.length() > 0) {
                selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length() - 1));
            }
            selectedHidden.append("@F8@");

        }
        if (selectedHidden.length() > 0) {
            // Removes the four characters of the last "@F8@". A group with no columns contributes
            // an empty segment.
            selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length() - 4));
        }
        params.put("fieldContentHidden", selectedHidden);

        // 跨距报表表格
        // <ReportHeadCfg> 报表信息 <AcrossReport> 跨距报表
        params.put("acrossreportHidden", String.valueOf(reportCfg.getReportHeadCfg().isAcrossReport()));

        // 列表头
        selectedHidden = new StringBuilder();
        List<ColumnCfg> headList = reportCfg.getReportHeadCfg().getHeadList();
        for (ColumnCfg columnCfg : headList) {
            // Link columns are encoded back as "0@code", matching the 0 marker the parser expects.
            if (columnCfg.isLink()) {
                selectedHidden.append("0" + "@" + columnCfg.getCode() + ",");
                continue;
            }

            // A form column is mapped back to its form id by matching its table code against the
            // table list. A column whose table is not listed is dropped, and a code shared by
            // several tables emits one item per match.
            for (TableCfg tableCfg : tableList) {
                if (tableCfg.getCode().equals(columnCfg.getTableCode())) {
                    selectedHidden.append(tableCfg.getName() + "@" + columnCfg.getCode() + ",");
                }
            }
        }
        if (selectedHidden.length() > 0) {
            selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length() - 1));
        }
        params.put("reportHeadHidden", selectedHidden);

        // 显示数据列
        selectedHidden = new StringBuilder();
        List<ColumnCfg> showDateList = reportCfg.getShowDataList();
        // Data columns use the same encoding as the header list above.
        for (ColumnCfg columnCfg : showDateList) {
            if (columnCfg.isLink()) {
                selectedHidden.append("0" + "@" + columnCfg.getCode() + ",");
                continue;
            }

            for (TableCfg tableCfg : tableList) {
                if (tableCfg.getCode().equals(columnCfg.getTableCode())) {
                    selectedHidden.append(tableCfg.getName() + "@" + columnCfg.getCode() + ",");
                }
            }
        }
        if (selectedHidden.length() > 0) {
            selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length() - 1));
        }
        params.put("showDataListHidden", selectedHidden);

        return params;
    }

    @Override
    public Map doFirstEdit(Long reportDefId) throws BusinessException {
        // The definition must exist, as a null result is dereferenced immediately. Its XML is
        // rebuilt into a ReportCfg by the design manager, then encoded for the design page.
        ReportDefinition definition = this.reportDefinitionDao.get(reportDefId);
        ReportCfg reportCfg = this.reportDesignManager.loadFromXML(definition.definitionToCfgXML());
        return transReportCfgToJsonParams(reportCfg);
    }

    public void setReportAuthDao(ReportAuthDao reportAuthDao) {
        this.reportAuthDao = reportAuthDao;
    }
}
