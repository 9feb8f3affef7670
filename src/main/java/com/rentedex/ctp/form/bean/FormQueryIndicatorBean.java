/*
 * Holds one indicator item of a mobile query view and moves it between XML attributes, a JSON
 * string and the query objects reached through the formApi4Cap3 bean. loadFromXml reads every
 * property straight from an Indicator element. loadFromXml4Biz reads only id and formQueryId and
 * copies the rest from the indicator with that id in the query's phone view. getXmlString writes
 * the attributes that loadFromXml reads, and toJSON adds a sample date, simpleStr, whose pattern
 * depends on the indicator type and on the field's input type. queryBeanId links the item to its
 * query and must be set before toJSON or loadFromXml4Biz can find that query.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 移动端查询指标项
 */

public class FormQueryIndicatorBean extends BasePO {
	private static final Log logger = CtpLogFactory.getLog(BizConfigBean.class);
	
	private static final long serialVersionUID = -4820623716584873002L;

	/*
	 * 类型
	 */
	private String type;
	/*
	 * 指标项对应字段名称
	 */
	private String indicateField;
	/*
	 * 指标项显示方式
	 */
	private String fieldDisplay;
	
	/*
	 * 指标项显示标题
	 */
	private String showTitle;

	/**
	 * Id of the query that owns this indicator; toJSON and loadFromXml4Biz look the query up by
	 * it. getXmlString does not write it and loadFromXml does not read it, so after loadFromXml it
	 * keeps its previous value.
	 */
	private long queryBeanId;

	public FormQueryIndicatorBean() {
		this.setIdIfNew();
	}

	public FormQueryIndicatorBean(long id) {
		this.setId(id);
	}

	/**
	 * Sets only the four descriptive properties; id and queryBeanId are not assigned here.
	 */
	public FormQueryIndicatorBean(String type,String indicateField,String fieldDisplay,String showTitle){
		this.setType(type);
		this.setIndicateField(indicateField);
		this.setFieldDisplay(fieldDisplay);
		this.setShowTitle(showTitle);
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIndicateField() {
		return indicateField;
	}

	public void setIndicateField(String indicateField) {
		this.indicateField = indicateField;
	}

	public String getFieldDisplay() {
		return fieldDisplay;
	}

	public void setFieldDisplay(String fieldDisplay) {
		this.fieldDisplay = fieldDisplay;
	}
	
	public String getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public long getQueryBeanId() {
		return queryBeanId;
	}

	public void setQueryBeanId(long queryBeanId) {
		this.queryBeanId = queryBeanId;
	}

	@Override
	public String toJSON() {
		DataContainer json = new DataContainer();
		// simpleStr stays "0" unless the type is the latest or earliest indicator. For those types
		// it becomes the current date as yyyy-MM-dd, and switches to yyyy-MM-dd HH:mm when the
		// indicated field's final input type is the extended date-time type.
		String simpleStr = "0";
		json.add("id", id + "");
		json.add("type", type);
		json.add("indicateField", indicateField);
		json.add("fieldDisplay", fieldDisplay);
		json.add("showTitle", showTitle);
		json.add("queryBeanId", queryBeanId + "");
		if(FormQueryBean4Phone.IndicatorType.IndicatorLatest.getKey().equals(type) || FormQueryBean4Phone.IndicatorType.IndicatorEarliest.getKey().equals(type)){
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
			FormQueryBean formQueryBean = formApi4Cap3.getQuery(this.getQueryBeanId());
			simpleStr = Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd");
			// If the query is not found, the date-only value already set is kept.
			if (formQueryBean != null) {
				FormBean formBean = formApi4Cap3.getForm(formQueryBean.getFormId());
				String fieldName = this.getIndicateField();
				// indicateField may carry a prefix before the first dot, and only the part after
				// it is looked up as the field name, so "a.field0001" becomes "field0001".
				if (fieldName.contains(".")) {
					fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
				}
				FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName, true);
				if (FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey().equals(formFieldBean.getFinalInputType(true))) {
					simpleStr = Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd HH:mm");
				}
			}
		}
		json.add("simpleStr", simpleStr);

		return json.getJson();
	}

   /**
    * Expects all five attributes on the element and passes each value through FormCharset's
    * selfXML2JDK before use; the decoded id must parse as a long, or Long.parseLong throws
    * NumberFormatException.
    */
   public void loadFromXml(Element element)
     throws BusinessException
   {
     Attribute att = element.attribute("id");
     setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
     att = element.attribute("type");
     setType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
     att = element.attribute("fieldName");
     setIndicateField(FormCharset.getInstance().selfXML2JDK(att.getValue()));
     att = element.attribute("display");
     setFieldDisplay(FormCharset.getInstance().selfXML2JDK(att.getValue()));
     att = element.attribute("showTitle");
     setShowTitle(FormCharset.getInstance().selfXML2JDK(att.getValue()));
   }
	
   /**
    * 功能描述：从xml文件加载数据构造indicator对象，设置其他属性。主要应用于移动业务配置
    * @param element
    * @return
    * @throws BusinessException
    */
   public FormQueryIndicatorBean loadFromXml4Biz(Element element) throws BusinessException {
	   // Unlike loadFromXml, values here are parsed without FormCharset decoding. id and
	   // queryBeanId are set on this object before the lookups, so they stay set even when the
	   // method returns null.
	   Attribute attribute = element.attribute("id");
	   if(attribute == null){
		   throw new BusinessException("Indicator 的 id 属性未定义");
	   }
	   this.setId(Long.parseLong(attribute.getValue()));
	   attribute = element.attribute("formQueryId");
	   if(attribute == null){
		   throw new BusinessException("Indicator 的 formQueryId 属性未定义");
	   }
	   this.setQueryBeanId(Long.parseLong(attribute.getValue()));
	   FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
	   FormQueryBean formQueryBean = formApi4Cap3.getQuery(this.getQueryBeanId());
	   if(formQueryBean == null){
		   logger.info("移动业务配置加载指标异常。查询对象不存在，queryId=" +this.getQueryBeanId());
		   return null;
	   }
	   FormQueryBean4Phone formQueryBean4Phone = formQueryBean.getPhoneViewBean();
	   if(formQueryBean4Phone == null){
		   logger.info("移动业务配置加载指标异常。查询对象不存在，queryId=" +this.getQueryBeanId());
		   return null;
	   }
	   // Type, field, display and title come from the stored indicator, so any such attributes on
	   // the element are ignored.
	   FormQueryIndicatorBean indicatorBean = formQueryBean4Phone.getIndicatorById(this.getId());
	   if(indicatorBean == null){
		   logger.info("移动业务配置加载指标异常。查询指标项不存在，indicatorId=" +this.getId());
		   return null;
	   }
	   this.setFieldDisplay(indicatorBean.getFieldDisplay());
	   this.setShowTitle(indicatorBean.getShowTitle());
	   this.setType(indicatorBean.getType());
	   this.setIndicateField(indicatorBean.getIndicateField());
	   return this;
   }

   /**
    * Writes a self-closing Indicator element indented by aSpace spaces and ended with CRLF, using
    * the attribute names loadFromXml reads. Only showTitle is escaped with Java2XMLStr, and
    * queryBeanId is not written.
    */
   public String getXmlString(int aSpace) {
		StringBuilder fbuilder = new StringBuilder();
		fbuilder.append(StringUtils.space(aSpace)).append("<").append("Indicator").append(" ");

		fbuilder.append("id").append("=\"").append(id).append("\"").append(" ");
		fbuilder.append("type").append("=\"").append(type).append("\"").append(" ");
		fbuilder.append("fieldName").append("=\"").append(indicateField).append("\"").append(" ");
		fbuilder.append("display").append("=\"").append(fieldDisplay).append("\"").append(" ");
		fbuilder.append("showTitle").append("=\"").append(StringUtils.Java2XMLStr(showTitle)).append("\"").append(" ");

		fbuilder.append("/>\r\n");

		return fbuilder.toString();
	}

   @Override
   public Object clone() throws CloneNotSupportedException {
	   
	   // Every field, queryBeanId included, is set again after super.clone, so the copy matches
	   // the source field for field.
	   FormQueryIndicatorBean indicator = (FormQueryIndicatorBean) super.clone();
	   indicator.setId(this.id);
	   indicator.setType(this.type);
	   indicator.setIndicateField(this.indicateField);
	   indicator.setFieldDisplay(this.fieldDisplay);
	   indicator.setShowTitle(this.showTitle);
	   indicator.setQueryBeanId(this.queryBeanId);
	   return indicator;
   }
   
}
