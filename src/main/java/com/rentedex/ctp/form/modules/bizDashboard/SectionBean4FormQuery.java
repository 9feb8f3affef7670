/*
 * Dashboard section backed by a form query. Besides the shared fields, it keeps a row count, a
 * phone-view indicator, the fields to show and a more flag. toXML4DB and loadXML round-trip these
 * through one section element, and loadXML resolves the form, query, indicator and show fields
 * through the formApi4Cap3 bean. setSectionInfo applies a JSON settings string, and
 * getSectionContent emits the same keys it reads.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

// 自定义查询栏目
public class SectionBean4FormQuery extends SectionBaseBean {
	/**
	 * Null until set by loadXML or setSectionInfo; getSectionContent calls intValue() on it, so it
	 * must be set before that call.
	 */
	private Integer rows;
	private FormQueryIndicatorBean indicator;
	private List<SimpleObjectBean> showFields;
	/**
	 * Defaults to false; setSectionInfo can only switch it on.
	 */
	private Boolean hasMore = false;
	
	public SectionBean4FormQuery() {
		
	}
	
	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public FormQueryIndicatorBean getIndicator() {
		return indicator;
	}

	public void setIndicator(FormQueryIndicatorBean indicator) {
		this.indicator = indicator;
	}

	public List<SimpleObjectBean> getShowFields() {
		return showFields;
	}

	public void setShowFields(List<SimpleObjectBean> showFields) {
		this.showFields = showFields;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public String toXML4DB() {
		int aSpace = 4;
		StringBuilder sb = new StringBuilder();

		// Only names are escaped with Java2XMLStr; other values are appended as they are, so an
		// unset rows is written as the text null, which loadXML skips. Attribute and element names
		// such as Indicator and ShowFieldList are case-sensitive and must match what loadXML
		// reads.
		sb.append(StringUtils.space(aSpace)).append("<").append("section").append(" ");
		sb.append("id").append("=\"").append( this.getId()).append("\"").append(" ");
		sb.append("name").append("=\"").append(StringUtils.Java2XMLStr(this.getSectionName())).append("\"").append(" ");
		sb.append("sourceType").append("=\"").append( this.getSourceType()).append("\"").append(" ");
		sb.append("showType").append("=\"").append( this.getShowType()).append("\"").append(" ");
		sb.append("sourceId").append("=\"").append( this.getSourceId()).append("\"").append(" ");
		sb.append("formId").append("=\"").append( this.getFormId()).append("\"").append(" ");
		// A missing indicator is written as an empty attribute, which loadXML treats as no
		// indicator.
		sb.append("Indicator").append("=\"").append(indicator == null ? "" : indicator.getId()).append("\"").append(" ");
		sb.append("rows").append("=\"").append( rows).append("\"").append(" ");
		sb.append("hasMore").append("=\"").append( hasMore).append("\"").append(">\r\n");
		
		if (Strings.isNotEmpty(showFields)) {
			sb.append(StringUtils.space(aSpace)).append("<").append("ShowFieldList").append(">\r\n");
			for (SimpleObjectBean showField:showFields) {
				// Each show field is stored by name only and resolved against the query again on
				// load.
				sb.append(StringUtils.space(aSpace)).append("<").append("showField").append(" ");
				sb.append("name").append("=\"").append( StringUtils.Java2XMLStr(showField.getName())).append("\"").append(">\r\n");
				sb.append(StringUtils.space(aSpace)).append("</").append("showField").append(">\r\n");
			}
			sb.append(StringUtils.space(aSpace)).append("</").append("ShowFieldList").append(">\r\n");
		}
		
		sb.append(StringUtils.space(aSpace)).append("</").append("section").append(">\r\n");
		
		return sb.toString();
	}

	@Override
	public void loadXML(Element element) throws BusinessException {
		// Attributes are read in a fixed order, and formId must come before sourceId because the
		// query is looked up on the form. An absent attribute leaves att null and throws. When
		// called from BizDashboardBean.loadXML, any exception here makes it drop this section.
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		Attribute att = element.attribute("id");
		this.setId( Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = element.attribute("name");
		this.setSectionName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = element.attribute("sourceType");
		this.setSourceType(Integer.parseInt(att.getValue()));
		
		att = element.attribute("showType");
		this.setShowType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = element.attribute("formId");
		this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		FormBean formBean = formApi4Cap3.getForm(this.getFormId());
		// A deleted form, like a deleted query below, stops loading with BusinessException instead
		// of leaving a half-resolved section.
		if (formBean == null) {
			throw new BusinessException("栏目表单没找到，可能已经被删除了！");
		}
		
		att = element.attribute("sourceId");
		this.setSourceId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		FormQueryBean queryBean = formBean.getFormQueryBean(this.getSourceId().longValue());
		if (queryBean == null) {
			throw new BusinessException("栏目查询没找到，可能已经被删除了！");
		}

        //指标关联
        att = element.attribute("Indicator");
        String indicatorId = FormCharset.getInstance().selfXML2JDK(att.getValue());
        // The indicator is resolved only when the query has a phone view and the stored id is not
        // blank; otherwise the field keeps its current value.
        if (queryBean.getPhoneViewBean() != null && Strings.isNotBlank(indicatorId)) {
            this.indicator = queryBean.getPhoneViewBean().getIndicatorById(Long.parseLong(indicatorId));
        }
		
		att = element.attribute("rows");
		String rowsStr = FormCharset.getInstance().selfXML2JDK(att.getValue());
		// Skips the literal null that toXML4DB writes when rows was unset, so rows stays null.
		if (Strings.isNotBlank(rowsStr) && !"null".equals(rowsStr)) {
			this.setRows(Integer.parseInt(rowsStr));
		}
		
		att = element.attribute("hasMore");
		// parseBoolean yields true only for true in any letter case; anything else, including
		// null, gives false.
		this.setHasMore(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		Element showFieldList = element.element("ShowFieldList");
		// Without a ShowFieldList element, showFields keeps its previous value, which is null on a
		// new bean.
		List<Element> elements = showFieldList == null ? null : showFieldList.elements("showField");
        if (Strings.isNotEmpty(elements)) {
        	showFields = new ArrayList<SimpleObjectBean>();
        	SimpleObjectBean showField = null;
        	for (Element e : elements) {
        		att = e.attribute("name");
        		showField = queryBean.getShowFieldByName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        		showFields.add(showField);
        	}
        }
	}

	/**
	 * 根据设置内容更新栏目信息
	 * @param content
	 */
	@Override
	public void setSectionInfo(String content) {
		// Blank content changes nothing. sectionName and showType are always overwritten, even
		// with null, while rows, more and indicator change only when given. For
		// {"rows":5,"more":"true"}, rows becomes 5 through the string "5" and hasMore becomes
		// true; more set to false leaves hasMore unchanged.
		if (Strings.isNotBlank(content)) {
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			Map<String, Object> map = (Map<String, Object>)JSONUtil.parseJSONString(content);
			String sectionName = (String)map.get("sectionName");
			this.setSectionName(sectionName);
			
			String showType = (String)map.get("showType");
			this.setShowType(showType);
			
			String rowsStr = map.get("rows") == null ? "" : map.get("rows").toString();
			if (Strings.isNotBlank(rowsStr) && !"null".equals(rowsStr)) {
				this.setRows(Integer.valueOf(rowsStr));
			}
			
			String more = map.get("more") == null ? "" : map.get("more").toString();
			if ("true".equals(more)) {
				this.setHasMore(true);
			}
			
			String indicatorStr = (String)map.get("indicator");
			if (Strings.isNotBlank(indicatorStr) && !"null".equals(indicatorStr)) {
				// The query is looked up by sourceId, so sourceId must already be set, for example
				// by loadXML. A query without a phone view leaves the indicator unchanged.
				FormQueryBean  formQueryBean = formApi4Cap3.getQuery(this.getSourceId());
				if (formQueryBean != null && formQueryBean.hasPhoneViewBean()) {
					FormQueryIndicatorBean indicatorBean = formQueryBean.getPhoneViewBean().getIndicatorById(Long.valueOf(indicatorStr));
					this.setIndicator(indicatorBean);
				}
			}
		}
	}
	
	/**
	 * 获取栏目设置内容
	 * @return
	 */
	public String getSectionContent() {
		DataContainer sectionContent = new DataContainer();
		sectionContent.add("sectionName", this.getSectionName());
		sectionContent.add("showType", this.getShowType());
		// Uses the same keys setSectionInfo reads, with more written as the text true or false.
		sectionContent.add("indicator", indicator == null ? "" : indicator.getId() + "");
		sectionContent.add("rows", this.getRows().intValue());
		sectionContent.add("more", this.getHasMore() + "");
		
		return sectionContent.getJson();
	}

	public String getEditUrl() {
		// formQuery is the section type id passed to the base lookup.
		return super.getEditUrl("formQuery");
	}
	
	/**
	 * 获取自定义查询的基础信息参数
	 * @return
	 */
	@Override
	public DataContainer getSectionBaseInfo() {
		DataContainer resultMap = super.getSectionBaseInfo();
		// Unlike getSectionContent, rows and hasMore go in as objects, so a null rows stays null
		// here.
		resultMap.put("indicator", indicator == null ? "" : indicator.getId() + "");
		resultMap.put("rows", this.getRows());
		resultMap.put("hasMore", this.getHasMore());
		
		return resultMap;
	}
}
