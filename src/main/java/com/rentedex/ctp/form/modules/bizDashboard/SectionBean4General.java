/*
 * Holds the settings of one dashboard section: a main indicator with its colour, a list of
 * sub-indicators, display flags, an image and a link. It converts these settings among three
 * forms: XML saved to the database (toXML4DB and loadXML), JSON exchanged with the editor
 * (setSectionInfo and getSectionContent), and a DataContainer of base info. Indicators are never
 * stored directly; they are resolved again on each load by fetching a query through the
 * FormApi4Cap3 bean and asking its phone view bean for the indicator id. Sub-indicator colours
 * live in a separate map keyed by indicator id, so the list and the map must be kept in step.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class SectionBean4General extends SectionBaseBean {
    
    private static final Log    logger            = CtpLogFactory.getLog(SectionBean4General.class);
	
	/**
	 * Resolved from a query's phone view bean on load; stays null when nothing is configured or
	 * the lookup finds nothing.
	 */
	private FormQueryIndicatorBean mainIndicator;
	
	private String mainIndicatorColor;
	
	private List<FormQueryIndicatorBean> subIndicators = new ArrayList<FormQueryIndicatorBean>();
	
	/**
	 * Colours are keyed by indicator id and not stored on the indicator, so two sub-indicators
	 * sharing an id share one colour entry.
	 */
	private Map<Long, String> subIndicatorColorMap = new HashMap<Long, String>();
	
	/**
	 * Defaults to true; setSectionInfo only ever turns it off, when the JSON value reads as
	 * "false".
	 */
	private Boolean through = true;
	
	private Boolean customImg = true;
	
	private String imageId;
	
	private String linkId;
	
	private String linkType;
	
	public FormQueryIndicatorBean getMainIndicator() {
		return mainIndicator;
	}

	public void setMainIndicator(FormQueryIndicatorBean mainIndicator) {
		this.mainIndicator = mainIndicator;
	}

	public String getMainIndicatorColor() {
		return mainIndicatorColor;
	}

	public void setMainIndicatorColor(String mainIndicatorColor) {
		this.mainIndicatorColor = mainIndicatorColor;
	}

	public List<FormQueryIndicatorBean> getSubIndicators() {
		return subIndicators;
	}

	public void setSubIndicators(List<FormQueryIndicatorBean> subIndicators) {
		this.subIndicators = subIndicators;
	}

	public Boolean getThrough() {
		return through;
	}

	public void setThrough(Boolean through) {
		this.through = through;
	}

	public String getLinkId() {
		return linkId;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public Boolean getCustomImg() {
		return customImg;
	}

	public void setCustomImg(Boolean customImg) {
		this.customImg = customImg;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public Map<Long, String> getSubIndicatorColorMap() {
		return subIndicatorColorMap;
	}

	public void setSubIndicatorColorMap(Map<Long, String> subIndicatorColorMap) {
		this.subIndicatorColorMap = subIndicatorColorMap;
	}
	
	/**
	 * Returns "" rather than null so the XML and JSON output never contain the text "null"; for
	 * example, an id with no map entry yields "".
	 */
	public String getSubIndicatorColor(Long indicatorId){
		String color = subIndicatorColorMap.get(indicatorId);
		return color == null ? "" : color;
	}
	
	@Override
	public String toXML4DB() {
		int aSpace = 4;
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace)).append("<").append("section").append(" ");
		sb.append("id").append("=\"").append(this.getId()).append("\"").append(" ");
		sb.append("name").append("=\"").append(StringUtils.Java2XMLStr(this.getSectionName())).append("\"").append(" ");
		sb.append("sourceType").append("=\"").append(this.getSourceType()).append("\"").append(" ");
		sb.append("showType").append("=\"").append(this.getShowType()).append("\"").append(" ");
		sb.append("sourceId").append("=\"").append(this.getSourceId()).append("\"").append(" ");
		sb.append("formId").append("=\"").append(this.getFormId()).append("\"").append(" ");
		// The capitalised name "Indicator" is the one loadXML looks up, so both sides must change
		// together.
		sb.append("Indicator").append("=\"").append(this.mainIndicator == null ? "" : this.mainIndicator.getId()).append("\"").append(" ");
		
		sb.append("color").append("=\"").append(this.mainIndicatorColor == null ? "" : StringUtils.Java2XMLStr(this.mainIndicatorColor)).append("\"").append(" ");
		sb.append("through").append("=\"").append(this.through).append("\"").append(" ");
		sb.append("customImg").append("=\"").append(this.customImg).append("\"").append(" ");
		sb.append("imageId").append("=\"").append(this.imageId == null ? "" : StringUtils.Java2XMLStr(this.imageId)).append("\"").append(" ");
		
		sb.append("linkId").append("=\"").append(this.linkId == null ? "" : StringUtils.Java2XMLStr(this.linkId)).append("\"").append(" ");
		sb.append("linkType").append("=\"").append(this.linkType == null ? "" : StringUtils.Java2XMLStr(this.linkType)).append("\"").append(" ");
		sb.append(">\r\n");
		// The list element is left out when there are no sub-indicators, and loadXML then adds
		// none.
		if (Strings.isNotEmpty(subIndicators)) {
			sb.append(StringUtils.space(aSpace)).append("<").append("subIndicatorList").append(">\r\n");
			for (FormQueryIndicatorBean indicator : subIndicators) {
				sb.append(StringUtils.space(aSpace + 4)).append("<").append("subIndicator").append(" ");
				sb.append("id").append("=\"").append(indicator.getId()).append("\"").append(" ");
				sb.append("color").append("=\"").append(StringUtils.Java2XMLStr(this.getSubIndicatorColor(indicator.getId()))).append("\"").append(" ");
				// The query id is stored per sub-indicator because loadXML refetches each one by
				// its own query, not through the section's form.
				sb.append("queryId").append("=\"").append(indicator.getQueryBeanId()).append("\"").append(" ");
				sb.append("/>\r\n");
			}
			sb.append(StringUtils.space(aSpace)).append("</").append("subIndicatorList").append(">\r\n");
		}
		sb.append(StringUtils.space(aSpace)).append("</").append("section").append(">\r\n");
		return sb.toString();
	}
	
	@Override
	public void loadXML(Element element) throws BusinessException{
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		
		Attribute att = element.attribute("id");

		this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = element.attribute("name");
		this.setSectionName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = element.attribute("sourceType");
		this.setSourceType(Integer.parseInt(att.getValue()));
		
		att = element.attribute("showType");
		this.setShowType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = element.attribute("formId");
        this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        // The form lookup decides whether sourceId and the main indicator are restored; when the
        // form is gone, neither is read and the main indicator keeps its previous value.
        FormBean formBean = formApi4Cap3.getForm(getFormId());
        if(formBean != null){
            att = element.attribute("sourceId");
            this.setSourceId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
            
            FormQueryBean queryBean = formBean.getFormQueryBean(getSourceId());
            
            att = element.attribute("Indicator");
            String indicatorId = FormCharset.getInstance().selfXML2JDK(att.getValue());
            // The colour is read only when an indicator id is given and the query has a phone
            // view, so a stored colour without a resolvable query is dropped.
            if(queryBean != null && queryBean.getPhoneViewBean() != null && !StringUtil.checkNull(indicatorId)){
                this.mainIndicator = queryBean.getPhoneViewBean().getIndicatorById(Long.parseLong(indicatorId));
                
                att = element.attribute("color");
                this.setMainIndicatorColor(FormCharset.getInstance().selfXML2JDK(att.getValue()));
            }
        }else if(DashboardSectionShowType.SectionOneColMainInd.getKey().equals(getShowType())){
            logger.info("栏目表单没找到，可能已经被删除了！FormId=" + getFormId()+";sectionId=" + getId());
        }
		
		att = element.attribute("through");
		// Boolean.parseBoolean gives false for anything but "true" in any case, so a stored "null"
		// becomes false.
		this.setThrough(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = element.attribute("customImg");
		this.setCustomImg(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = element.attribute("imageId");
		this.setImageId(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = element.attribute("linkId");
		String linkId  = FormCharset.getInstance().selfXML2JDK(att.getValue());
		// An empty stored linkId leaves the current field unchanged, not cleared.
		if(!StringUtil.checkNull(linkId)){
			this.setLinkId(linkId);
		}
		
		att = element.attribute("linkType");
		String linkType  = FormCharset.getInstance().selfXML2JDK(att.getValue());
		// linkType is assigned only when the linkId read above is non-empty.
		if(!StringUtil.checkNull(linkId)){
			this.setLinkType(linkType);
		}
		
		// Only the first subIndicatorList element is read, and its children are appended to the
		// current list, not put in place of it.
		List<Element> elements = element.elements("subIndicatorList");
		if(Strings.isNotEmpty(elements)){
			List<Element> subEles = elements.get(0).elements();
			for(Element e : subEles){
				att = e.attribute("id");
				Long subIndicatorId = Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue()));
				att = e.attribute("queryId");
				FormQueryBean subQueryBean = formApi4Cap3.getQuery(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
				// A sub-indicator whose query is gone, has no phone view, or no longer holds the
				// indicator id is skipped together with its colour.
				if(subQueryBean != null && subQueryBean.hasPhoneViewBean()){
					FormQueryIndicatorBean subIndicatorBean = subQueryBean.getPhoneViewBean().getIndicatorById(subIndicatorId);
					if(subIndicatorBean == null) {
						continue;
					}
					
					if(this.subIndicators == null) {
						this.subIndicators = new ArrayList<FormQueryIndicatorBean>();
					}
					this.subIndicators.add(subIndicatorBean);
					
					att = e.attribute("color");
					
					if(this.subIndicatorColorMap == null) {
						this.subIndicatorColorMap = new HashMap<Long, String>();
					}
					
					this.subIndicatorColorMap.put(subIndicatorId, FormCharset.getInstance().selfXML2JDK(att.getValue()));
				}
			}
		}
		
	}
	
	
	@Override
	public void setSectionInfo(String content) {
		if(Strings.isNotBlank(content)) {
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			@SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) JSONUtil.parseJSONString(content);
			
			String sectionName = (String)map.get("sectionName");
			this.setSectionName(sectionName);
			String showType = (String)map.get("showType");
			this.setShowType(showType);
			
			// String.valueOf turns an absent value into "null", so only an explicit false changes
			// the flag.
			String through = String.valueOf(map.get("through"));
			if("false".equals(through)) {
				this.setThrough(false);
			}
			
			if(map.get("mainIndicator")!= null){
			    @SuppressWarnings("unchecked")
                Map<String, Object> mainIndicator = (Map<String, Object>)map.get("mainIndicator");
				
				String queryBeanId = mainIndicator.get("queryBeanId") == null ? "" : mainIndicator.get("queryBeanId").toString();
				// sourceId and formId are taken from the main indicator's query, so the section's
				// source follows its main indicator.
				if(Strings.isNotBlank(queryBeanId)) {
					FormQueryBean queryBean = formApi4Cap3.getQuery(Long.valueOf(queryBeanId));
					if(queryBean != null && queryBean.hasPhoneViewBean()) {
						this.setSourceId(queryBean.getId());
						this.setFormId(queryBean.getFormId());
						
						this.setMainIndicatorColor(mainIndicator.get("mainColor").toString());
						
						// A missing id becomes 0, which is passed to getIndicatorById as is.
						long indicatorId = mainIndicator.get("id") == null ? 0 : Long.valueOf(mainIndicator.get("id").toString());
						this.setMainIndicator(queryBean.getPhoneViewBean().getIndicatorById(indicatorId));
					}
				}
				
			}
			if(map.get("link")!= null){
				@SuppressWarnings("unchecked")
                Map<String, Object> linkMap = (Map<String, Object>)map.get("link");
				// Missing link fields become "", which getSectionContent treats as no link.
				this.setLinkId(linkMap.get("linkId")==null?"":linkMap.get("linkId").toString());
				this.setLinkType(linkMap.get("linkType")==null?"":linkMap.get("linkType").toString());
			}
			
			if(map.get("subIndicator") != null) {
			    @SuppressWarnings("unchecked")
                List<Map<String, Object>> subIndicator = (List<Map<String, Object>>)map.get("subIndicator");
				if(!Strings.isEmpty(subIndicator)) {
					// The new list is installed before the loop, so earlier sub-indicators are
					// dropped even if none of the new ones resolve. The colour map is not cleared,
					// but entries for dropped ids are only read for ids in the list.
					List<FormQueryIndicatorBean> indicatorList = new ArrayList<FormQueryIndicatorBean>();
					this.setSubIndicators(indicatorList);
					
					for(Map<String, Object> temp : subIndicator) {
						// A missing queryBeanId becomes 0 and is still passed to getQuery.
						long queryId = temp.get("queryBeanId") == null ? 0 : Long.valueOf(temp.get("queryBeanId").toString());
						FormQueryBean formQueryBean = formApi4Cap3.getQuery(queryId);
						
						if(formQueryBean != null && formQueryBean.hasPhoneViewBean()) {
							long indicatorId = temp.get("id") == null ? 0 : Long.valueOf(temp.get("id").toString());
							FormQueryIndicatorBean indicatorBean = formQueryBean.getPhoneViewBean().getIndicatorById(indicatorId);
							if(indicatorBean != null) {
								indicatorList.add(indicatorBean);
								
								this.subIndicatorColorMap.put(indicatorId, temp.get("color").toString());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the JSON that setSectionInfo reads, adding display-only values: linkName from the
	 * linked query or report, and showTitle for each indicator.
	 */
	public String getSectionContent() {
		DataContainer sectionContent = new DataContainer();
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		
		sectionContent.add("sectionName", this.getSectionName());
		sectionContent.add("showType", this.getShowType());
		sectionContent.add("through", this.getThrough()+"");
		if(!StringUtil.checkNull(this.getLinkId())){
			DataContainer link = new DataContainer();
			link.add("linkId", this.getLinkId());
			link.add("linkType", this.getLinkType());
			if(Strings.isNotBlank(this.getLinkType())){
				// The link type is parsed as an integer; the query source type resolves the id as
				// a query, and every other type as a form report. A non-numeric type or id throws
				// NumberFormatException.
				if(Enums.SourceType.SOURCE_TYPE_QUERY.getKey()==(Integer.valueOf(this.getLinkType()))){
					FormQueryBean queryBean = formApi4Cap3.getQuery(Long.valueOf(this.getLinkId()));
					if(queryBean!=null){
						link.add("linkName", queryBean.getName());
					}
				}else{
					FormReportBean formReportBean = formApi4Cap3.getFormReportBean(Long.valueOf(this.getLinkId()));
					if(formReportBean!=null){
						link.add("linkName", formReportBean.getReportDefinition().getName());
					}
				}
			}
			sectionContent.add("link", link);
		}
		
		if(this.mainIndicator != null) {
			DataContainer mainMap = new DataContainer();
			mainMap.add("id", this.mainIndicator.getId()+"");
			mainMap.add("queryBeanId", this.mainIndicator.getQueryBeanId()+"");
			mainMap.add("showTitle", this.mainIndicator.getShowTitle());
			mainMap.add("mainColor", this.mainIndicatorColor);
			
			sectionContent.add("mainIndicator", mainMap);
		}
		
		if(!Strings.isEmpty(subIndicators)) {
			List<DataContainer> list = new ArrayList<DataContainer>();
			for(FormQueryIndicatorBean indicatorBean : subIndicators) {
				DataContainer subMap = new DataContainer();
				subMap.add("id", indicatorBean.getId()+"");
				subMap.add("showTitle", indicatorBean.getShowTitle());
				subMap.add("queryBeanId", indicatorBean.getQueryBeanId()+"");
				subMap.add("color", this.getSubIndicatorColor(indicatorBean.getId()));
				
				list.add(subMap);
			}
			sectionContent.add("subIndicator", list);
		}
		// A generated id is assigned when sourceId is null; this happens after the content is
		// built and changes only the bean, not the returned JSON.
		if(this.getSourceId() == null) {
			this.setSourceId(UUIDLong.longUUID());
		}
		
		return sectionContent.getJson();
	}

	public String getEditUrl() {
		// "generalSection" selects this section type's editor in the base class's URL.
		return super.getEditUrl("generalSection");
	}
	
	@Override
    public DataContainer getSectionBaseInfo() {
	    DataContainer resultMap = super.getSectionBaseInfo();
        resultMap.put("indicator",mainIndicator==null?"":(""+mainIndicator.getId()));//main indicator
        resultMap.put("color", getMainIndicatorColor());//color
        resultMap.put("through", getThrough());
        resultMap.put("linkId", getLinkId()==null?"":(getLinkId()+""));
        resultMap.put("linkType", getLinkType()==null?"":getLinkType());
        List<DataContainer>list=new ArrayList<DataContainer>();
        resultMap.put("subIndicatorList", list);
        for(FormQueryIndicatorBean tempIndicator:subIndicators){
            DataContainer sub = new DataContainer();
            sub.put("id", tempIndicator.getId()+"");
            sub.put("queryId", tempIndicator.getQueryBeanId()+"");
            sub.put("color", getSubIndicatorColor(tempIndicator.getId()));
            list.add(sub);
        }
	    return resultMap;
	}

	/* 
     * <p>Title: checkValid</p>
     * <p>Description:检测栏目内容有效性</p>
     */
    
    @Override
    public void checkValid() {
        // The one-column main-indicator type without a main indicator is marked invalid and its
        // colour is cleared. Every other case, including that type when it has a main indicator,
        // is marked invalid when there are no sub-indicators. Nothing here ever sets valid to
        // true.
        if (this.mainIndicator == null && DashboardSectionShowType.SectionOneColMainInd.getKey().equals(this.getShowType())) {
            this.mainIndicatorColor = "";
            this.putExtraAttr("valid", "false");
        }else if(Strings.isEmpty(subIndicators)){
            this.putExtraAttr("valid", "false");
        }
    }

}
