/*
 * Holds a dashboard record together with its parsed sections and converts between the two forms.
 * loadXML reads the stored section XML into SectionBaseBean subclasses, chosen by each element's
 * sourceType. toXML4DB writes the current sections back, wrapped in a sectionList element.
 * getBizDashboard copies the record fields into a plain BizDashboard whose section field is that
 * regenerated XML. getSections, getValidSections and setSections all share the list by reference.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BizDashboardBean extends BizDashboard {
	
	private static final Log logger = CtpLogFactory.getLog(BizDashboardBean.class);
	/**
	 * Live list of sections; loadXML appends to it without clearing, so loading twice duplicates
	 * entries.
	 */
	List<SectionBaseBean> sections = new ArrayList<SectionBaseBean>();

	public BizDashboardBean() {
		
	}
	
	public BizDashboardBean(BizDashboard bizDashboard) {
		this.setId(bizDashboard.getId());
		this.setName(bizDashboard.getName());
		this.setMenuId(bizDashboard.getMenuId());
		this.setState(bizDashboard.getState());
		this.setSort(bizDashboard.getSort());
		this.setOrgAccountId(bizDashboard.getOrgAccountId());
		this.setSection(bizDashboard.getSection());
		this.setCreateUser(bizDashboard.getCreateUser());
		this.setCreateDate(bizDashboard.getCreateDate());
		this.setModifyUser(bizDashboard.getModifyUser());
		this.setModifyDate(bizDashboard.getModifyDate());
	}
	
    /**
     * The section value copied first is overwritten by toXML4DB(), so the result carries XML built
     * from the sections list, not the stored string.
     */
    public BizDashboard getBizDashboard() {
	    BizDashboard bizDashboard = new BizDashboard();
	    bizDashboard.setId(this.getId());
	    bizDashboard.setName(this.getName());
	    bizDashboard.setMenuId(this.getMenuId());
	    bizDashboard.setState(this.getState());
	    bizDashboard.setSort(this.getSort());
	    bizDashboard.setOrgAccountId(this.getOrgAccountId());
	    bizDashboard.setSection(this.getSection());
	    bizDashboard.setCreateUser(this.getCreateUser());
	    bizDashboard.setCreateDate(this.getCreateDate());
	    bizDashboard.setModifyUser(this.getModifyUser());
	    bizDashboard.setModifyDate(this.getModifyDate());
	    bizDashboard.setSection(this.toXML4DB());
    	return bizDashboard;
    }

    public List<SectionBaseBean> getSections() {
		return sections;
	}
    
    /**
     * Runs each section's checkValid hook, which does nothing in SectionBaseBean, and returns the
     * same list object rather than a filtered copy.
     */
    public List<SectionBaseBean> getValidSections() {
    	for (SectionBaseBean temp : sections) {
			temp.checkValid();
		}
    	return sections;
    }
    
	public void setSections(List<SectionBaseBean> sections) {
		this.sections = sections;
	}

	/**
	 * Linear search that returns the first section whose id equals sectionId. It returns null when
	 * the list is empty or nothing matches; a section with a null id throws NullPointerException.
	 */
	public SectionBaseBean getSectionBeanByID(Long sectionId) {
		if (Strings.isNotEmpty(sections)) {
			for (SectionBaseBean section : sections) {
				if (section.getId().equals(sectionId)) {
					return section;
				}
			}
		}
		
		return null;
	}
	
    public String toXML4DB() {
		int aSpace = 4;
		StringBuilder sb = new StringBuilder();
		// sections
        sb.append("<").append("sectionList").append(" >\r\n");
		for (SectionBaseBean section : sections) {
			sb.append(section.toXML4DB());
		}
        sb.append("</").append("sectionList").append(">\r\n");
        
		return sb.toString();
    }
	
    /**
     * 保存到数据库中xml内容解析为对象
     * @param xmlStr
     */
	@SuppressWarnings("unchecked")
	public void loadXML(String xmlStr) {
		if (Strings.isNotBlank(xmlStr)) {
			try {
				Document doc = DocumentHelper.parseText(xmlStr);
				Element rootElm = doc.getRootElement();
				List<Element> elements = rootElm.elements();
				if (Strings.isNotEmpty(elements)) {
					SectionBaseBean sectionBean = null;
					for (Element element : elements) {
						// A missing or non-numeric sourceType throws here, outside the inner try.
						// The outer catch logs it and abandons all remaining elements, while
						// sections already added are kept.
						int sourceType = Integer.parseInt(element.attributeValue("sourceType"));
						sectionBean = null;
						// A failure inside one section's loadXML, such as its form having been
						// deleted, is logged and only that section is dropped. A sourceType
						// matching none of the three kinds also leaves sectionBean null and is
						// skipped.
						try {
							if (Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey() == sourceType) {// 普通栏目
								sectionBean = new SectionBean4General();
								sectionBean.loadXML(element);
							}
						
							if (Enums.SourceType.SOURCE_TYPE_QUERY.getKey() == sourceType) {// 自定义查询栏目
								sectionBean = new SectionBean4FormQuery();
								sectionBean.loadXML(element);
							}
							
							if (Enums.SourceType.SOURCE_TYPE_REPORT.getKey() == sourceType) {// 自定义统计表栏目
								sectionBean = new SectionBean4FormReport();
								sectionBean.loadXML(element);
							}
							
						} catch (Exception e) {
							logger.info("加载栏目出现异常：["+ e.getMessage() +"]" + xmlStr, e);
							sectionBean = null;
						}
						
						if (sectionBean != null) {
							sections.add(sectionBean);
						}
					}
				}
			} catch (Exception e) {
				logger.info("加载栏目出现异常：["+ e.getMessage() +"]" + xmlStr, e);
			}
		}
	}
	
	@Override
	public String toJSON() {
		DataContainer dashboardJson = new DataContainer();
		// Concatenating with an empty string turns a null id into the text null.
		dashboardJson.add("dashboardId", this.getId() + "");
		dashboardJson.add("dashboardName", this.getName());
		
		return dashboardJson.getJson();
	}

}
