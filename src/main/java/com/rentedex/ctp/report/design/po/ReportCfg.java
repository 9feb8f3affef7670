/*
 * Holds one report definition as a tree of sub-configurations and converts it to and from an XML
 * string. loadFromXML(String) parses the text with Commons Configuration, applies the Property
 * key/value pairs, fills each sub-configuration and column list, then numbers the head and
 * show-data columns with short titles. toXMLString writes the same sections back in a fixed order
 * and formats the result. The remaining methods answer questions against the loaded lists: finding
 * a column by title, short title or code, and checking whether a field or table code is used
 * anywhere. Load into a fresh instance, because loading appends to the lists the object already
 * holds.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * The column lists are read directly by the lookup methods below, and the getters hand out the
 * live lists, so changes made by callers are seen by later lookups and by toXMLString.
 */
public class ReportCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = -7508252365549092873L;

    private static final Logger LOGGER = Logger.getLogger(ReportCfg.class);

    /**
     * toXMLString does not write this value, so it is not carried through a save and reload.
     */
    protected String idStr = "";

    protected String description = "";

    /**
     * Written back as the Property with key "name"; a null name is written as an empty value.
     */
    protected String name = "";

    /**
     * Written back only when not blank, so an empty value is dropped after one round trip.
     */
    protected String deeId;
    
    protected String deeName;
    
    public String getDeeId() {
        return deeId;
    }

    public void setDeeId(String deeId) {
        this.deeId = deeId;
    }

    public String getDeeName() {
        return deeName;
    }

    public void setDeeName(String deeName) {
        this.deeName = deeName;
    }

    //表单的定义
    protected QuerySourceCfg querySourceCfg = new QuerySourceCfg();

    /**
     * Filled from ReportChartList.ReportChart elements and written back only when non-empty.
     */
    protected List<ChartCfg> chartCfgList = new ArrayList<ChartCfg>();

    /**
     * Filled from CustomReportList.ReportColumn elements; isInReport checks it under include code
     * 5, and isReportTable checks it as well.
     */
    protected List<ColumnCfg> customReportList = new ArrayList<ColumnCfg>();

    protected FilterCfg filter = new FilterCfg();

    //综合条件
    protected UserConditionListCfg userConditionListCfg = new UserConditionListCfg();

    /**
     * Filled from UserConditions.UserCondition elements, separate from the single
     * UserConditionList section held in userConditionListCfg.
     */
    protected List<UserConditionCfg> userConditionList = new ArrayList<UserConditionCfg>();

    //统计列定义
    protected List<ColumnCfg> showDataList = new ArrayList<ColumnCfg>();

    /**
     * Filled from SumDataList.SumData elements; isReportTable does not look at these.
     */
    protected List<SumDataCfg> sumDataList = new ArrayList<SumDataCfg>();

    protected ReportHeadCfg reportHeadCfg = new ReportHeadCfg();

    protected ReportShowDetailCfg reportShowDetailCfg = new ReportShowDetailCfg();
    
    protected FormShowDetailCfg formShowDetailCfg = new FormShowDetailCfg();

    /**
     * Filled from SortList.ReportColumn elements; short titles are not assigned to these columns.
     */
    protected List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();

    protected SystemConditionCfg systemConditionCfg = new SystemConditionCfg();

    protected UserInputConditionCfg userInputConditionCfg = new UserInputConditionCfg();

    /**
     * Loading fills this list with FormReportUserFieldCfg instances, while setters accept any
     * FormUserFieldBean; toXMLString serializes each one with getXmlString(0).
     */
    protected List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();

    /**
     * Appends to the existing lists and overwrites the single sub-configurations, so a second call
     * on the same object duplicates every list entry.
     */
    public void loadFromXML(String xmlStr) throws Exception {
        XMLConfiguration config = new org.apache.commons.configuration.XMLConfiguration();
        final char charNull = (char) 0;
        // XMLConfiguration splits values on commas by default; a NUL delimiter keeps values that
        // contain commas as single strings.
        config.setListDelimiter(charNull);
        // The string is turned into UTF-8 bytes for the parser, so the XML declaration, if any,
        // should agree with UTF-8.
        InputStream in = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
        config.load(in);

        // Each Property element passes its key and value attributes to
        // BeanUtils.setPrivateProperty, with this object as the target.
        List<HierarchicalConfiguration> tables = config.configurationsAt("Property");

        for (HierarchicalConfiguration sub : tables) {
            BeanUtils.setPrivateProperty(this, sub.getString("[@key]"), sub
                    .getString("[@value]"));
        }

        //数据源定义
        querySourceCfg.loadFromXML(config.configurationAt("QuerySource"));

        //标题列定义
        reportHeadCfg.loadFromXML(config.configurationAt("ReportHead"));

        //统计列定义
        List<HierarchicalConfiguration> showDatas = config
                .configurationsAt("ShowDataList.ReportColumn");

        for (HierarchicalConfiguration sub : showDatas) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            showDataList.add(columnCfg);
        }

        List<HierarchicalConfiguration> reportCharts = config
                .configurationsAt("ReportChartList.ReportChart");

        for (HierarchicalConfiguration sub : reportCharts) {
            ChartCfg chartCfg = new ChartCfg();
            chartCfg.loadFromXML(sub);
            chartCfgList.add(chartCfg);
        }

        List<HierarchicalConfiguration> customReports = config
                .configurationsAt("CustomReportList.ReportColumn");

        for (HierarchicalConfiguration sub : customReports) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            customReportList.add(columnCfg);
        }

        //综合综合条件设置
        userConditionListCfg.loadFromXML(config.configurationAt("UserConditionList"));
        List<HierarchicalConfiguration> userConditions = config
                .configurationsAt("UserConditions.UserCondition");
        for (HierarchicalConfiguration sub : userConditions) {
            UserConditionCfg userCondition = new UserConditionCfg();
            userCondition.loadFromXML(sub);
            userConditionList.add(userCondition);
        }

        //filter定义
        filter.loadFromXML(config.configurationAt("Filter"));

        //合计
        List<HierarchicalConfiguration> sumDatas = config
                .configurationsAt("SumDataList.SumData");
        for (HierarchicalConfiguration sub : sumDatas) {
            SumDataCfg sumDataCfg = new SumDataCfg();
            sumDataCfg.loadFromXML(sub);
            sumDataList.add(sumDataCfg);
        }

        formShowDetailCfg.loadFromXML(config.configurationAt("FormShowDetail"));

        //明细查看权限定义
        reportShowDetailCfg.loadFromXML(config.configurationAt("ReportShowDetail"));

        // getString returns null when there is no Description element; toXMLString then writes it
        // as empty.
        description = config.getString("Description");

        //排序字段定义
        List<HierarchicalConfiguration> sorts = config
                .configurationsAt("SortList.ReportColumn");

        for (HierarchicalConfiguration sub : sorts) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            sortList.add(columnCfg);
        }

        //系统条件、用户输入条件读取失败时忽略，保留已解析的内容
        try {
            systemConditionCfg.loadFromXML(config.configurationAt("SystemCondition"));
            userInputConditionCfg.loadFromXML(config.configurationAt("UserInputCondition"));

            List<HierarchicalConfiguration> userFields = config
                    .configurationsAt("UserInputFields.UserField");

            for (HierarchicalConfiguration userField : userFields) {
                FormReportUserFieldCfg userFieldCfg = new FormReportUserFieldCfg();
                userFieldCfg.loadFromXML(userField);
                userFieldList.add(userFieldCfg);
            }
        } catch (Exception e) {
            LOGGER.debug("暂时保留原来的XML解析",e);
        }

        // Must run after the head and show-data columns are loaded, since it numbers whatever
        // those lists hold at this point.
        allotShortTitle4Column();
    }

    /**
     * 给标题列和统计列分配短标题
     */
    private void allotShortTitle4Column() {
        // One counter runs across both lists, so head columns come first. With 2 head columns and
        // 3 show-data columns the titles are R0, R1, then R2, R3, R4. getColumnCfgByshortTitle
        // relies on these being unique across both lists.
        int shortTitleIndex = 0;
        
        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            columnCfg.setShortTitle("R" + shortTitleIndex);
            shortTitleIndex++;
        }

        for (ColumnCfg columnCfg : showDataList) {
            columnCfg.setShortTitle("R" + shortTitleIndex);
            shortTitleIndex++;
        }
    }

    /**
     * Each single sub-configuration always writes its own section, while each list is written only
     * when non-empty, so an empty list round-trips as an absent element. Reading goes by element
     * path, so the write order does not have to match the load order.
     */
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Report>");

        sb.append("<Property key=\"name\" value=\""
                + XMLNode.xmlEscape(getName() == null ? "" : getName()) + "\" />");
        if (Strings.isNotBlank(deeId)) {
            sb.append("<Property key=\"deeId\" value=\"" + XMLNode.xmlEscape(getDeeId()) + "\" />");
        }
        if (Strings.isNotBlank(deeName)) {
            sb.append("<Property key=\"deeName\" value=\"" + XMLNode.xmlEscape(getDeeName()) + "\" />");
        }

        sb.append(querySourceCfg.toXMLString());

        sb.append(reportHeadCfg.toXMLString());

        if (!showDataList.isEmpty()) {
            sb.append("<ShowDataList>");
            for (ColumnCfg columnCfg : showDataList) {
                sb.append(columnCfg.toXMLString());
            }
            sb.append("</ShowDataList>");
        }

        if (!customReportList.isEmpty()) {
            sb.append("<CustomReportList>");
            for (ColumnCfg columnCfg : customReportList) {
                sb.append(columnCfg.toXMLString());
            }
            sb.append("</CustomReportList>");
        }

        sb.append(filter.toXMLString());

        sb.append(userConditionListCfg.toXMLString());

        if (!userConditionList.isEmpty()) {
            sb.append("<UserConditions>");
            for (UserConditionCfg userCondition : userConditionList) {
                sb.append(userCondition.toXMLString());
            }
            sb.append("</UserConditions>");
        }

        if (!chartCfgList.isEmpty()) {
            sb.append("<ReportChartList>");
            for (ChartCfg chartCfg : chartCfgList) {
                sb.append(chartCfg.toXMLString());
            }
            sb.append("</ReportChartList>");
        }

        if (!sumDataList.isEmpty()) {
            sb.append("<SumDataList>");
            for (SumDataCfg sumDataCfg : sumDataList) {
                sb.append(sumDataCfg.toXMLString());
            }
            sb.append("</SumDataList>");
        }

        if (!sortList.isEmpty()) {
            sb.append("<SortList>");
            for (ColumnCfg columnCfg : sortList) {
                sb.append(columnCfg.toXMLString());
            }
            sb.append("</SortList>");
        }

        sb.append(systemConditionCfg.toXMLString());

        sb.append(userInputConditionCfg.toXMLString());

        if (!userFieldList.isEmpty()) {
            sb.append("<UserInputFields>");
            for (FormUserFieldBean input : userFieldList) {
                // A field that fails to convert is logged and left out, and the other fields are
                // still written, so the saved XML can silently lose entries.
                try {
                    sb.append(input.getXmlString(0));
                } catch (BusinessException e) {
                    LOGGER.error("#report#转换UserInputFields异常");
                }
            }
            sb.append("</UserInputFields>");
        }
        
        sb.append(formShowDetailCfg.toXMLString());

        //明细查看权限定义
        sb.append(reportShowDetailCfg.toXMLString());

        sb.append("<Description>"
                + XMLNode.xmlEscape(description == null ? "" : description)
                + "</Description>");

        sb.append("</Report>");

        // If formatting fails, the unformatted string is kept and returned.
        try {
            // The result is kept in xmlStr as well as returned.
            xmlStr = ReportUtils.formatXML(sb.toString());
        } catch (Exception e) {
        	LOGGER.error("格式化XML操作失败！" + sb.toString(),e);
        	xmlStr = sb.toString();
        }
        return xmlStr;
    }

    /**
     * 判断一个唯一编号是否在报表中使用
     */
    public boolean isInReport(String code,Integer ...include) {

        boolean isInReport = false;
        // The loop never stops early; the flag can only change from false to true, so include
        // values after a match are still evaluated.
        if (ArrayUtils.isNotEmpty(include)) {
            for (Integer integer : include) {
                if (integer == 1) {
                    //统计项
                    List<ColumnCfg> columnList = showDataList;

                    for (ColumnCfg columnCfg : columnList) {
                        if (columnCfg.getCode().equalsIgnoreCase(code)) {
                            isInReport = true;
                        }
                    }
                } else if (integer == 2) {
                    //标题项
                    List<ColumnCfg> columnList = reportHeadCfg.getHeadList();
                    for (ColumnCfg columnCfg : columnList) {
                        if (columnCfg.getCode().equalsIgnoreCase(code)) {
                            isInReport = true;
                        }
                    }
                } else if (integer == 3) {
                    //用户条件
                    if (!StringUtil.checkNull(userInputConditionCfg.getFormulaXml())) {
                        // A formula that fails to parse is logged and counts as not containing the
                        // code, and the search goes on.
                        FormFormulaBean formFormulaBean = new FormFormulaBean(null);
                        try {
                            formFormulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
                            isInReport |= formFormulaBean.isInThisFormula(code);
                        } catch (BusinessException e) {
                            LOGGER.error("===用户条件解析成XML报错。==" + userInputConditionCfg.getFormulaXml(),e);
                        }
                    }
                } else if (integer == 4) {
                    //系统条件
                    if (!StringUtil.checkNull(systemConditionCfg.getFormulaXml())) {
                        FormFormulaBean formFormulaBean = new FormFormulaBean(null);
                        try {
                            formFormulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
                            isInReport |= formFormulaBean.isInThisFormula(code);
                        } catch (BusinessException e) {
                            LOGGER.error("===统计系统条件解析成XML报错。==" + systemConditionCfg.getFormulaXml(),e);
                        }
                    }
                } 
                else if (integer == 5) {
                    //自定义
                    List<ColumnCfg> columnList = customReportList;
                    for (ColumnCfg columnCfg : columnList) {
                        if (columnCfg.getCode().equalsIgnoreCase(code)) {
                            isInReport = true;
                        }
                    }
                }
            }
        }

        return isInReport;
    }

    //仅主表
    public boolean isMasterTableOnly() {
        boolean masterTableOnly = true;
        TableCfg masterTableCfg = querySourceCfg.getTableListCfg()
                .getMasterFormTableCfg();

        if (masterTableCfg == null) { //兼容没有数据源的情况
            return masterTableOnly;
        }

        for (ColumnCfg columnCfg : showDataList) {
            // Show-data columns with a blank table code are skipped; head columns get no such
            // check and are compared directly.
            if (!StringUtil.checkNull(columnCfg.getTableCode())
                    && !columnCfg.getTableCode().equalsIgnoreCase(
                            masterTableCfg.getCode())) {
                masterTableOnly = false;
                break;
            }
        }

        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (!columnCfg.getTableCode().equalsIgnoreCase(
                    masterTableCfg.getCode())) {
                masterTableOnly = false;
                break;
            }
        }

        return masterTableOnly;
    }

    /**
     * 判断一个字段是否已经在统计项中
     */
    public boolean isInShowDataTitle(String title) {
        if (StringUtil.checkNull(title)) {
            return false;
        }
        
        for (ColumnCfg columnCfg : showDataList) {
            if (title.equals(columnCfg.getTitle())) {
                return true;
            }
        }

        return false;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ChartCfg> getChartCfgList() {
        return chartCfgList;
    }

    public void setChartCfgList(List<ChartCfg> chartCfgList) {
        this.chartCfgList = chartCfgList;
    }

    public List<ColumnCfg> getCustomReportList() {
        return customReportList;
    }

    public void setCustomReportList(List<ColumnCfg> customReportList) {
        this.customReportList = customReportList;
    }

    public FilterCfg getFilter() {
        return filter;
    }

    public void setFilter(FilterCfg filter) {
        this.filter = filter;
    }

    public List<ColumnCfg> getShowDataList() {
        return showDataList;
    }

    public void setShowDataList(List<ColumnCfg> showDataList) {
        this.showDataList = showDataList;
    }

    public QuerySourceCfg getQuerySourceCfg() {
        return querySourceCfg;
    }

    public void setQuerySourceCfg(QuerySourceCfg querySourceCfg) {
        this.querySourceCfg = querySourceCfg;
    }

    /**
     * Both of these overloads do nothing, so a report can be loaded only through
     * loadFromXML(String).
     */
    public void loadFromXML(Element element) throws Exception {
    }

    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
    }

    /**
     * Returns a new list of show-data columns whose type differs from SumTypeEnum.column; the
     * stored list is not changed.
     */
    public List<ColumnCfg> filterShowDataList() {
        List<ColumnCfg> newShowDataList = new ArrayList<ColumnCfg>();
        for (ColumnCfg columnCfg : showDataList) {
            //过滤掉表格统计
            try {
                if (!SumTypeEnum.column.getValue().equals(columnCfg.getType())) {
                    newShowDataList.add(columnCfg);
                }
            } catch (Exception e) {
                LOGGER.info("#report#防护");
            } 
        }

        return newShowDataList;
    }

    /**是否是交叉类型的统计*/
    private boolean crossColumnReport = false;

    public boolean isCrossColumnReport() {
        return crossColumnReport;
    }

    public void setCrossColumnReport(boolean crossColumnReport) {
        this.crossColumnReport = crossColumnReport;
    }

    /*
     * 获取交叉报表的ShowDataList
     */
    public List<ColumnCfg> filterShowDataAsCrossList() {
        List<ColumnCfg> newShowDataList = new ArrayList<ColumnCfg>();
        for (ColumnCfg columnCfg : showDataList) {
            if (!columnCfg.getIsCrossType()) {
                newShowDataList.add(columnCfg);
            } else {//是交叉类型
                if (!crossColumnReport) {
                    crossColumnReport = true;
                }
            }
        }

        return newShowDataList;
    }

    /**
     * Compares titles ignoring case, unlike isInShowDataTitle, which is case-sensitive.
     */
    public boolean isReportHead(String title) {
        if (StringUtil.checkNull(title)) {
            return false;
        }

        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (title.equalsIgnoreCase(columnCfg.getTitle())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Head columns are searched first and ignoring case; show-data columns are searched next and
     * matched exactly. When both lists hold the title, the head column is returned. The title must
     * not be null, because equalsIgnoreCase is called on it.
     */
    public ColumnCfg getColumnCfg(String title) {
        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (title.equalsIgnoreCase(columnCfg.getTitle())) {
                return columnCfg;
            }
        }

        for (ColumnCfg columnCfg : showDataList) {
            if (title.equals(columnCfg.getTitle())) {
                return columnCfg;
            }
        }

        return null;
    }

    /**
     * Looks up the R-numbers given out by allotShortTitle4Column, ignoring case; because the
     * numbers are unique across both lists, at most one column matches. shortTitle must not be
     * null.
     */
    public ColumnCfg getColumnCfgByshortTitle(String shortTitle) {
        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (shortTitle.equalsIgnoreCase(columnCfg.getShortTitle())) {
                return columnCfg;
            }
        }

        for (ColumnCfg columnCfg : showDataList) {
            if (shortTitle.equalsIgnoreCase(columnCfg.getShortTitle())) {
                return columnCfg;
            }
        }

        return null;
    }

    /**
     * 获取标题列上的短标题
     */
    public ColumnCfg getHeadColumnCfgByshortTitle(String shortTitle) {
        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (shortTitle.equalsIgnoreCase(columnCfg.getShortTitle())) {
                return columnCfg;
            }
        }

        return null;
    }

    /**
     * Matches the title exactly, case included; title must not be null.
     */
    public ColumnCfg getColumnCfgByShowDataTitle(String title) {
        for (ColumnCfg columnCfg : showDataList) {
            if (title.equals(columnCfg.getTitle())) {
                return columnCfg;
            }
        }

        return null;
    }

    /**
     * The code is matched ignoring case among head columns, but exactly among show-data columns.
     * field must not be null.
     */
    public ColumnCfg getColumnCfgByField(String field) {
        for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
            if (field.equalsIgnoreCase(columnCfg.getCode())) {
                return columnCfg;
            }
        }

        for (ColumnCfg columnCfg : showDataList) {
            if (field.equals(columnCfg.getCode())) {
                return columnCfg;
            }
        }

        return null;
    }

    /**
     * 判断一个表是否在集合中使用
     */
    public boolean checkTableUsed(String tableCode, List columnList) {
        boolean isUsed = false;
        if (CollectionUtils.isNotEmpty(columnList)) {
            for (Object object : columnList) {
                if (object instanceof ColumnCfg) {
                    ColumnCfg columnCfg = (ColumnCfg) object;
                    if (tableCode.equalsIgnoreCase(columnCfg.getTableCode())) {
                        isUsed =  true;
                        break;
                    }
                } 
            }
        }

        return isUsed;
    }

    /**
     * Checks the head, show-data, custom report, filter and user-condition-list columns in that
     * order, and stops at the first one that uses the table. Sort, sum and chart entries are not
     * checked.
     */
    public boolean isReportTable(String tableCode) {
        boolean isUsed = false;
        if (checkTableUsed(tableCode, reportHeadCfg.getHeadList())) {
            isUsed = true;
        } else if (checkTableUsed(tableCode, showDataList)) {
            isUsed = true;
        } else if (checkTableUsed(tableCode, customReportList)) {
            isUsed = true;
        } else if(checkTableUsed(tableCode,filter.getObjectList())){
        	isUsed = true;
        } else if(checkTableUsed(tableCode,userConditionListCfg.getObjectList())){
        	isUsed = true;
        }

        return isUsed;
    }

    /**
     * Replaces the list with the one passed in, then stamps it for saving. Entries with a null id
     * get an id, the current user as creator, parent id 0 and a creation time. Every entry, new or
     * old, gets the current modification time.
     */
    public void setUserFieldList4Edit(List<FormUserFieldBean> userFieldList) {
        this.userFieldList = userFieldList;

        for (FormUserFieldBean ff : userFieldList) {
            if (ff.getId() == null) {
            	ff.setIdIfNew();
                ff.setCreator(AppContext.currentUserId());
                ff.setParentId(0L);
                ff.setCreateTime(DateUtil.currentDateDefaultString());
            }
            ff.setModifyTime(DateUtil.currentDateDefaultString());
        }
    }
    
    public ReportHeadCfg getReportHeadCfg() {
        return reportHeadCfg;
    }

    public void setReportHeadCfg(ReportHeadCfg reportHeadCfg) {
        this.reportHeadCfg = reportHeadCfg;
    }

    public UserConditionListCfg getUserConditionListCfg() {
        return userConditionListCfg;
    }

    public void setUserConditionListCfg(UserConditionListCfg userConditionListCfg) {
        this.userConditionListCfg = userConditionListCfg;
    }

    public List<SumDataCfg> getSumDataList() {
        return sumDataList;
    }

    public void setSumDataList(List<SumDataCfg> sumDataList) {
        this.sumDataList = sumDataList;
    }

    public ReportShowDetailCfg getReportShowDetailCfg() {
        return reportShowDetailCfg;
    }

    public void setReportShowDetailCfg(ReportShowDetailCfg reportShowDetailCfg) {
        this.reportShowDetailCfg = reportShowDetailCfg;
    }

    

    public FormShowDetailCfg getFormShowDetailCfg() {
        return formShowDetailCfg;
    }

    public void setFormShowDetailCfg(FormShowDetailCfg formShowDetailCfg) {
        this.formShowDetailCfg = formShowDetailCfg;
    }

    public List<UserConditionCfg> getUserConditionList() {
        return userConditionList;
    }

    public void setUserConditionList(List<UserConditionCfg> userConditionList) {
        this.userConditionList = userConditionList;
    }

    public List<ColumnCfg> getSortList() {
        return sortList;
    }

    public void setSortList(List<ColumnCfg> sortList) {
        this.sortList = sortList;
    }

    public SystemConditionCfg getSystemConditionCfg() {
        return systemConditionCfg;
    }

    public void setSystemConditionCfg(SystemConditionCfg systemConditionCfg) {
        this.systemConditionCfg = systemConditionCfg;
    }

    public UserInputConditionCfg getUserInputConditionCfg() {
        return userInputConditionCfg;
    }

    public void setUserInputConditionCfg(UserInputConditionCfg userInputConditionCfg) {
        this.userInputConditionCfg = userInputConditionCfg;
    }

    public List<FormUserFieldBean> getUserFieldList() {
        return userFieldList;
    }

    public void setUserFieldList(List<FormUserFieldBean> userFieldList) {
        this.userFieldList = userFieldList;
    }

}
