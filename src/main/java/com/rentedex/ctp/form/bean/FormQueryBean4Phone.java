/*
 * Holds the mobile view settings of a form query: which columns to show, which indicators to
 * compute (count, sum, average, minimum, maximum, earliest, latest), the owning query, the creator
 * and the time stamps. loadFromXml reads the attributes and rebuilds both lists, dropping
 * incomplete entries, and getXmlString writes them back as an indented PhoneView element. clone
 * copies both lists item by item and can attach the copy to a different query bean. toJson gives
 * the ids, the form id and the indicators, and IndicatorType maps indicator keys to localised
 * labels.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 定义手机中显示的查询部分
 * 
 */
public class FormQueryBean4Phone extends BasePO {

	private static final long serialVersionUID = -4820623716584873422L;

	public FormQueryBean4Phone(){
	}
	
	/**
	 * queryBean must not be null here; its id becomes queryId.
	 */
	public FormQueryBean4Phone(FormQueryBean queryBean){
		this.queryId = queryBean.getId();
		this.queryBean = queryBean;
	}
	
	// 查询对象的主键
	private long queryId;

	// 创建者
	private long creator;

	// 最后修改时间
	private String modifyTime;

	// 创建时间
	private String createTime;

	// 显示字段列表
	private List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();

	// 指标列表
	private List<FormQueryIndicatorBean> indicatorList = new ArrayList<FormQueryIndicatorBean>();
	
	// 所属查询对象
	private FormQueryBean queryBean;

	public long getQueryId() {
		return queryId;
	}

	public void setQueryId(long queryId) {
		this.queryId = queryId;
	}

	public long getCreator() {
		return creator;
	}

	public void setCreator(long creator) {
		this.creator = creator;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<SimpleObjectBean> getShowFieldList() {
		return showFieldList;
	}

	public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
		this.showFieldList = showFieldList;
	}

	public List<FormQueryIndicatorBean> getIndicatorList() {
		return indicatorList;
	}

	public void setIndicatorList(List<FormQueryIndicatorBean> indicatorList) {
		this.indicatorList = indicatorList;
	}
	
	public FormQueryBean getQueryBean() {
		return queryBean;
	}

	public void setQueryBean(FormQueryBean queryBean) {
		this.queryBean = queryBean;
	}

	public String toJson() {
		DataContainer queryJson = new DataContainer();
		// queryId in the JSON holds this bean's own id and queryBeanId holds the owning query's
		// id, both as strings.
		queryJson.add("queryId", "" + this.getId());
		queryJson.add("queryBeanId", "" + queryId);
		// Needs queryBean to be set, which the no-argument constructor does not do.
		queryJson.add("formId", queryBean.getFormId());
		queryJson.add("indicateList", indicatorList);
		return queryJson.getJson();
	}

	/**
	 * The id, queryId, creator, modifyTime and createTime attributes must all be present, and the
	 * first three must parse as long; every value passes through FormCharset.selfXML2JDK first.
	 */
	public void loadFromXml(Element aelement) throws BusinessException {

		Attribute attr = aelement.attribute("id");
		this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(attr.getValue())));
		// 查询id
		attr = aelement.attribute("queryId");
		this.setQueryId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(attr.getValue())));

		// 创建者
		attr = aelement.attribute("creator");
		this.setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(attr.getValue())));

		// 最后修改时间
		attr = aelement.attribute("modifyTime");
		this.setModifyTime(FormCharset.getInstance().selfXML2JDK(attr.getValue()));

		// 创建时间
		attr = aelement.attribute("createTime");
		this.setCreateTime(FormCharset.getInstance().selfXML2JDK(attr.getValue()));
		// 定位显示字段列表
		Element element = aelement.element("ShowFieldList");
		// A missing ShowFieldList element leaves the current list as it is; if the element is
		// present, its columns replace the list's contents.
		if (element != null) {
			// 显示字段列表
			List<Element> elementList = element.elements();
			showFieldList.clear();
			for (Element e : elementList) {
				// 显示字段
				if (e.getName().equalsIgnoreCase("Colum")) {
					SimpleObjectBean objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					// Columns with a blank name or a blank value are dropped without error.
					if(Strings.isNotBlank(objectBean.getName()) && Strings.isNotBlank(objectBean.getValue())){
						showFieldList.add(objectBean);
					}
				}
			}
		}

		// 指标列表
		element = aelement.element("IndicatorList");
		if (element != null) {
			List<Element> elementList = element.elements();
			indicatorList.clear();
			for (Element e : elementList) {
				// 分项指标
				if (e.getName().equalsIgnoreCase("Indicator")) {
					FormQueryIndicatorBean indicator = new FormQueryIndicatorBean();
					indicator.loadFromXml(e);
					// Each indicator is tied to the queryId read above, so that attribute must be
					// loaded before the lists.
					indicator.setQueryBeanId(this.queryId);
					// A count indicator needs only a type and a title; any other type also needs
					// indicateField, so, for example, a "sum" with no field is skipped.
					if(Strings.isNotBlank(indicator.getType()) && IndicatorType.IndicatorCount == IndicatorType.getEnumByKey(indicator.getType())
							&& Strings.isNotBlank(indicator.getShowTitle())){// 个数
						indicatorList.add(indicator);
					}else if(Strings.isNotBlank(indicator.getType()) && Strings.isNotBlank(indicator.getIndicateField())
							&& Strings.isNotBlank(indicator.getIndicateField()) && Strings.isNotBlank(indicator.getShowTitle())){// 统计
						indicatorList.add(indicator);
					}
				}
			}
		}
	}

	/**
	 * 输出指定格式的xml字符串
	 * 
	 * @param aSpace
	 * @return
	 * @throws com.rentedex.ctp.common.exceptions.BusinessException
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		StringBuilder fbuilder = new StringBuilder();
		// Each nesting level adds four spaces: PhoneView sits at aSpace, the list tags at aSpace +
		// 4 and the items at aSpace + 8, and every line ends with CRLF.
		fbuilder.append(StringUtils.space(aSpace)).append("<").append("PhoneView").append(" ");

		fbuilder.append("id").append("=\"").append(this.getId()).append("\"").append(" ");

		fbuilder.append("queryId").append("=\"").append(queryId).append("\"").append(" ");

		fbuilder.append("creator").append("=\"").append(creator).append("\"").append(" ");

		fbuilder.append("modifyTime").append("=\"").append(modifyTime).append("\"").append(" ");

		fbuilder.append("createTime").append("=\"").append(createTime).append("\"").append(" ");

		fbuilder.append(">\r\n");

		// 显示字段
		if(Strings.isNotEmpty(showFieldList)){
			fbuilder.append(StringUtils.space(aSpace + 4)).append("<").append("ShowFieldList").append(" >\r\n");
			for (SimpleObjectBean objectBean : showFieldList) {
				fbuilder.append(objectBean.getXmlString(aSpace + 8));
			}
			fbuilder.append(StringUtils.space(aSpace + 4)).append("</").append("ShowFieldList").append(">\r\n");
		}

		// 指标列表
		if(Strings.isNotEmpty(indicatorList)){
			fbuilder.append(StringUtils.space(aSpace + 4)).append("<").append("IndicatorList").append(" >\r\n");
			for (FormQueryIndicatorBean indicator : indicatorList) {
				fbuilder.append(indicator.getXmlString(aSpace + 8));
			}
			fbuilder.append(StringUtils.space(aSpace + 4)).append("</").append("IndicatorList").append(">\r\n");
		}

		fbuilder.append(StringUtils.space(aSpace)).append("</").append("PhoneView").append(">\r\n");
		return fbuilder.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The plain clone keeps the same owning query bean.
		return this.clone(this.queryBean);
	}

	public Object clone(FormQueryBean queryBean) throws CloneNotSupportedException {
		// After the BasePO copy, both lists are rebuilt so that the copy has its own list objects
		// holding clones of each element.
		FormQueryBean4Phone tempBean = (FormQueryBean4Phone)super.clone();
		tempBean.setId(this.id);
		// The copy is attached to whichever query bean is passed in, not to this bean's query.
		tempBean.setQueryBean(queryBean);
		// 处理showFieldList
		List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean simpleObjectBean : this.showFieldList) {
			showFieldList.add((SimpleObjectBean)simpleObjectBean.clone());
		}
		tempBean.setShowFieldList(showFieldList);
		
		// 处理indicatorList
		List<FormQueryIndicatorBean> indicatorList = new ArrayList<FormQueryIndicatorBean>();
		for (FormQueryIndicatorBean indicator : this.indicatorList) {
			indicatorList.add((FormQueryIndicatorBean)indicator.clone());
		}
		tempBean.setIndicatorList(indicatorList);
		
		return tempBean;
	}
	
	public Map<Long, FormQueryIndicatorBean> convertIndicatorListToMap() {
		// Keyed by indicator id; if two indicators share an id, the one later in the list wins.
		Map<Long, FormQueryIndicatorBean> indicatorMap = new HashMap<Long, FormQueryIndicatorBean>();
		for (FormQueryIndicatorBean in : this.indicatorList) {
			indicatorMap.put(in.getId(), in);
		}
		return indicatorMap;
	}
	
	/**
	 * The map is rebuilt on every call; an empty list or an unknown id returns null.
	 */
	public FormQueryIndicatorBean getIndicatorById(Long indicatorId) {
		if(Strings.isNotEmpty(this.indicatorList)){
			Map<Long, FormQueryIndicatorBean> indicatorMap = this.convertIndicatorListToMap();
			return indicatorMap.get(indicatorId);
		}
		return null;
	}
	
	public enum IndicatorType {

		IndicatorCount("count", "个数", "form.query.phoneviewset.indicator.type.count"), 
		IndicatorSum("sum", "合计", "form.query.phoneviewset.indicator.type.sum"),
		IindicatorAvg("avg", "平均", "form.query.phoneviewset.indicator.type.avg"), 
		IndicatorMin("min", "最小", "form.query.phoneviewset.indicator.type.min"),
		IndicatorMax("max", "最大", "form.query.phoneviewset.indicator.type.max"), 
		IndicatorEarliest("earliest", "最早", "form.query.phoneviewset.indicator.type.earliest"),
		IndicatorLatest("latest", "最晚", "form.query.phoneviewset.indicator.type.latest");

		private String key;
		private String text;
		private String i18n;

		IndicatorType(String key, String text, String i18n) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
		}

		/**
		 * Matching is exact and case-sensitive; an unknown or null key returns null.
		 */
		public static IndicatorType getEnumByKey(String key) {
			for (IndicatorType e : values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Compares against getText(), which returns the localised text whenever an i18n key is
		 * set, so the text to pass depends on the resource values in use.
		 */
		public static IndicatorType getEnumByText(String text) {
			for (IndicatorType e : values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
		
		public static List<IndicatorType> getAllIndicatorType() {
			List<IndicatorType> typeList = new ArrayList<IndicatorType>();
			for (IndicatorType e : values()) {
				typeList.add(e);
			}
			return typeList;
		}
		

		public String getKey() {
			return this.key;
		}

		public String getText() {
			// A non-blank i18n key returns the resource text; the built-in text is used only when
			// the key is blank.
			return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
		}
	}

}
