package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class ReportCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -7508252365549092873L;

	private static final Log LOGGER = CtpLogFactory.getLog(ReportCfg.class);

	protected String idStr = "";

	protected String description = "";

	protected String name = "";
	
	
	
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

	protected QuerySourceCfg querySourceCfg = new QuerySourceCfg();

	protected List<ChartCfg> chartCfgList = new ArrayList<ChartCfg>();

	protected List<ColumnCfg> customReportList = new ArrayList<ColumnCfg>();

	protected FilterCfg filter = new FilterCfg();

	protected UserConditionListCfg userConditionListCfg = new UserConditionListCfg();
	
	protected List<UserConditionCfg> userConditionList=new ArrayList<UserConditionCfg>();

	protected List<ColumnCfg> showDataList = new ArrayList<ColumnCfg>();

	protected List<SumDataCfg> sumDataList = new ArrayList<SumDataCfg>();

	protected ReportHeadCfg reportHeadCfg = new ReportHeadCfg();

	protected ReportShowDetailCfg reportShowDetailCfg = new ReportShowDetailCfg();

	protected FormShowDetailCfg formShowDetailCfg = new FormShowDetailCfg();

	protected List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();

	protected SystemConditionCfg systemConditionCfg = new SystemConditionCfg();

	protected UserInputConditionCfg userInputConditionCfg = new UserInputConditionCfg();

	protected List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(java.lang.String)
	 */
	public void loadFromXML(String xmlStr) throws Exception {
		XMLConfiguration config = new XMLConfiguration();

		char charNull = '\u0000';
		config.setListDelimiter(charNull);

		//禁止DOCTYPE声明，防止外部实体注入
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		config.setDocumentBuilder(factory.newDocumentBuilder());

		InputStream in = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		config.load(in);

		List<HierarchicalConfiguration> tables = config.configurationsAt("Property");
		for (HierarchicalConfiguration sub : tables) {
			BeanUtils.setPrivateProperty(this, sub.getString("[@key]"), sub.getString("[@value]"));
		}
		
		this.querySourceCfg.loadFromXML(config.configurationAt("QuerySource"));
		
		this.reportHeadCfg.loadFromXML(config.configurationAt("ReportHead"));

        List<HierarchicalConfiguration> showDatas = config.configurationsAt("ShowDataList.ReportColumn");
		for (HierarchicalConfiguration sub : showDatas) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.showDataList.add(columnCfg);
		}

        List<HierarchicalConfiguration> reportCharts = config.configurationsAt("ReportChartList.ReportChart");
		for (HierarchicalConfiguration sub : reportCharts) {
			ChartCfg chartCfg = new ChartCfg();
			chartCfg.loadFromXML(sub);
			this.chartCfgList.add(chartCfg);
		}

        List<HierarchicalConfiguration> customReports = config.configurationsAt("CustomReportList.ReportColumn");
		for (HierarchicalConfiguration sub : customReports) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.customReportList.add(columnCfg);
		}
		this.userConditionListCfg.loadFromXML(config.configurationAt("UserConditionList"));
		
		List<HierarchicalConfiguration> userConditions = config.configurationsAt("UserConditions.UserCondition");
		for (HierarchicalConfiguration sub : userConditions) {
			UserConditionCfg userCondition=new UserConditionCfg();
			userCondition.loadFromXML(sub);
			userConditionList.add(userCondition);
		}
		
		this.filter.loadFromXML(config.configurationAt("Filter"));

        List<HierarchicalConfiguration> sumDatas = config.configurationsAt("SumDataList.SumData");
		for (HierarchicalConfiguration sub : sumDatas) {
			SumDataCfg sumDataCfg = new SumDataCfg();
			sumDataCfg.loadFromXML(sub);
			this.sumDataList.add(sumDataCfg);
		}

		this.formShowDetailCfg.loadFromXML(config.configurationAt("FormShowDetail"));

		this.reportShowDetailCfg.loadFromXML(config.configurationAt("ReportShowDetail"));

		this.description = config.getString("Description");

        List<HierarchicalConfiguration> sorts = config.configurationsAt("SortList.ReportColumn");
		for (HierarchicalConfiguration sub : sorts) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.sortList.add(columnCfg);
		}

		try {
			this.systemConditionCfg.loadFromXML(config.configurationAt("SystemCondition"));

			this.userInputConditionCfg.loadFromXML(config.configurationAt("UserInputCondition"));

            List<HierarchicalConfiguration> userFields = config.configurationsAt("UserInputFields.UserField");
			for (HierarchicalConfiguration userField : userFields) {
				FormReportUserFieldCfg userFieldCfg = new FormReportUserFieldCfg();
				userFieldCfg.loadFromXML(userField);
				this.userFieldList.add(userFieldCfg);
			}
		} catch (Exception e) {
			LOGGER.debug("暂时保留原来的XML解析", e);
		}
		allotShortTitle4Column();
	}

	
	//为每一列分配一个shortTitle，写到每一列对象中的shortTitle变量中
	private void allotShortTitle4Column(){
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
	
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
	 */
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<Report>");
		sb.append("<Property key=\"name\" value=\"" + XMLNode.xmlEscape(String.valueOf(getName())) + "\" />");
		if (Strings.isNotBlank(deeId)){
			sb.append("<Property key=\"deeId\" value=\"" + XMLNode.xmlEscape(getDeeId()) + "\" />");
		}
		if (Strings.isNotBlank(deeName)){
			sb.append("<Property key=\"deeName\" value=\"" + XMLNode.xmlEscape(getDeeName()) + "\" />");
		}
		sb.append(this.querySourceCfg.toXMLString());

		sb.append(this.reportHeadCfg.toXMLString());

		if (!this.showDataList.isEmpty()) {
			sb.append("<ShowDataList>");
			for (ColumnCfg columnCfg : this.showDataList) {
				sb.append(columnCfg.toXMLString());
			}
			sb.append("</ShowDataList>");
		}

		if (!this.customReportList.isEmpty()) {
			sb.append("<CustomReportList>");
			for (ColumnCfg columnCfg : this.customReportList) {
				sb.append(columnCfg.toXMLString());
			}
			sb.append("</CustomReportList>");
		}

		sb.append(this.filter.toXMLString());

		sb.append(userConditionListCfg.toXMLString());
		
		if(!this.userConditionList.isEmpty()){
			sb.append("<UserConditions>");			
			for (UserConditionCfg userCondition : this.userConditionList) {				
				sb.append(userCondition.toXMLString());				
			}
			sb.append("</UserConditions>");
			
		}

		if (!this.chartCfgList.isEmpty()) {
			sb.append("<ReportChartList>");
			for (ChartCfg chartCfg : this.chartCfgList) {
				sb.append(chartCfg.toXMLString());
			}
			sb.append("</ReportChartList>");
		}

		if (!this.sumDataList.isEmpty()) {
			sb.append("<SumDataList>");
			for (SumDataCfg sumDataCfg : this.sumDataList) {
				sb.append(sumDataCfg.toXMLString());
			}
			sb.append("</SumDataList>");
		}

		if (!this.sortList.isEmpty()) {
			sb.append("<SortList>");
			for (ColumnCfg columnCfg : this.sortList) {
				sb.append(columnCfg.toXMLString());
			}
			sb.append("</SortList>");
		}

		sb.append(systemConditionCfg.toXMLString());

		sb.append(userInputConditionCfg.toXMLString());

		if (!this.userFieldList.isEmpty()) {
			sb.append("<UserInputFields>");
			for (FormUserFieldBean input : this.userFieldList) {
				try {
					sb.append(input.getXmlString(0));
				} catch (BusinessException e) {
					LOGGER.error("#report#转换UserInputFields异常");
				}
			}
			sb.append("</UserInputFields>");
		}

		sb.append(formShowDetailCfg.toXMLString());

		sb.append(reportShowDetailCfg.toXMLString());

		sb.append("<Description>" + XMLNode.xmlEscape(description == null ? "" : description) + "</Description>");
		sb.append("</Report>");

		try {
			xmlStr = ReportUtils.formatXML(sb.toString());
		} catch (Exception e) {
			LOGGER.error("格式化XML操作失败！" + sb.toString(), e);
			xmlStr = sb.toString();
		}
		return xmlStr;
	}

	
	public boolean isInReport(String code, Integer... include) {
		boolean isInReport = false;
		if (ArrayUtils.isNotEmpty(include)) {
			for (Integer integer : include) {
				if (integer == 1) {
					for (ColumnCfg columnCfg : showDataList) {
						if (columnCfg.getCode().equalsIgnoreCase(code)) {
							isInReport = true;
						}
					}
				} else if (integer == 2) {
					for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
						if (columnCfg.getCode().equalsIgnoreCase(code)) {
							isInReport = true;
						}
					}
				} else if (integer == 3 && !StringUtil.checkNull(userInputConditionCfg.getFormulaXml())) {
					FormFormulaBean formFormulaBean = new FormFormulaBean(null);
					try {
						formFormulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
						isInReport = formFormulaBean.isInThisFormula(code);
					} catch (BusinessException e) {
						LOGGER.error("===用户条件解析成XML报错。==" + userInputConditionCfg.getFormulaXml(), e);
					}
				} else if (integer == 4 && !StringUtil.checkNull(systemConditionCfg.getFormulaXml())) {
					FormFormulaBean formFormulaBean = new FormFormulaBean(null);
					try {
						formFormulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
						isInReport = formFormulaBean.isInThisFormula(code);
					} catch (BusinessException e) {
						LOGGER.error("===统计系统条件解析成XML报错。==" + systemConditionCfg.getFormulaXml(), e);
					}
				} else if (integer == 5) {
					for (ColumnCfg columnCfg : customReportList) {
						if (columnCfg.getCode().equalsIgnoreCase(code)) {
							isInReport = true;
						}
					}
				}
			}
		}
		return isInReport;
	}

	/**
	 * 判断是否为一张表的情况
	 */
	public boolean isMasterTableOnly() {
		boolean masterTableOnly = true;
		TableCfg masterTableCfg = this.querySourceCfg.getTableListCfg().getMasterFormTableCfg();
		if (masterTableCfg == null) {
			return masterTableOnly;
		}
		for (ColumnCfg columnCfg : showDataList) {
			if (!StringUtil.checkNull(columnCfg.getTableCode()) && !columnCfg.getTableCode().equalsIgnoreCase(masterTableCfg.getCode())) {
				masterTableOnly = false;
				break;
			}
		}

		for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
			if (!columnCfg.getTableCode().equalsIgnoreCase(masterTableCfg.getCode())) {
				masterTableOnly = false;
				break;
			}
		}

		return masterTableOnly;
	}

	/**
	 * 通过显示数据标题是否在括起来的数据列表中
	 * 
	 * @param title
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

	@Override
	public String getName() {
		return name;
	}

	@Override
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

	@Override
	public void loadFromXML(Element element) throws Exception {
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {

	}

	
	

    public List<ColumnCfg> filterShowDataList(){
    	List<ColumnCfg> newShowDataList = new ArrayList<ColumnCfg>();
        
    	for (ColumnCfg columnCfg : showDataList) {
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

    public List<ColumnCfg> filterShowDataAsCrossList(){
        List<ColumnCfg> newShowDataList = new ArrayList<ColumnCfg>();
        
    	for (ColumnCfg columnCfg : showDataList) {
    		if(!columnCfg.getIsCrossType()){
    			newShowDataList.add(columnCfg);
	    	}else{
	    		if(!this.crossColumnReport)
	    			this.crossColumnReport=true;
	    	}
		}
    	
    	return newShowDataList;
    }
    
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
    
    
    public ColumnCfg getHeadColumnCfgByshortTitle(String shortTitle) {		
		for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
			if (shortTitle.equalsIgnoreCase(columnCfg.getShortTitle())) {
				return columnCfg;
			}
		}
		
		return null;
	}
    
	public ColumnCfg getColumnCfgByShowDataTitle(String title) {
		for (ColumnCfg columnCfg : showDataList) {
			if (title.equals(columnCfg.getTitle())) {
				return columnCfg;
			}
		}
		return null;
	}
	
	 public ColumnCfg getColumnCfgByField(String fileName) {		
			for (ColumnCfg columnCfg : reportHeadCfg.getHeadList()) {
				if (fileName.equalsIgnoreCase(columnCfg.getCode()) ) {
					return columnCfg;
				}
			}
			for (ColumnCfg columnCfg : showDataList) {
				if (fileName.equals(columnCfg.getCode())) {
					return columnCfg;
				}
			}
			return null;
		}
	
	 
	     public boolean checkTableUsed(String tableCode, List columnList) {
			boolean isUsed = false;
			if (CollectionUtils.isNotEmpty(columnList)) {
				for (Object object : columnList) {
					if (object instanceof ColumnCfg) {
						ColumnCfg columnCfg = (ColumnCfg) object;
						if (tableCode.equalsIgnoreCase(columnCfg.getTableCode()) ) {
							isUsed = true;
							break;
						}
					}
				}
			}
			return isUsed;
		}

		public boolean isReportTable(String tableCode) {
			boolean isUsed = false;

			if (checkTableUsed(tableCode, this.reportHeadCfg.getHeadList()))
				isUsed = true;
			else if (checkTableUsed(tableCode, this.showDataList))
				isUsed = true;
			else if (checkTableUsed(tableCode, this.customReportList))
				isUsed = true;
			else if (checkTableUsed(tableCode, this.filter.getObjectList()))
				isUsed = true;
			else if (checkTableUsed(tableCode, this.userConditionListCfg.getObjectList()))
				isUsed = true;
			
			return isUsed;
		}
	

	private boolean crossColumnReport = false;

	public boolean isCrossColumnReport() {
		return crossColumnReport;
	}

	public void setCrossColumnReport(boolean crossColumnReport) {
		this.crossColumnReport = crossColumnReport;
	}

	public void setUserFieldList4Edit(List<FormUserFieldBean> userFieldList) {
		this.userFieldList = userFieldList;
		for (FormUserFieldBean ff : userFieldList) {
			if (null == ff.getId()) {
				ff.setIdIfNew();
				ff.setCreator(AppContext.currentUserId());
				ff.setParentId(0l);
				ff.setCreateTime(DateUtil.currentDateDefaultString());
				ff.setModifyTime(DateUtil.currentDateDefaultString());
			} else {
				ff.setModifyTime(DateUtil.currentDateDefaultString());
			}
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
