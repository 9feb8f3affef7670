/*
 * Holds a report design with every property as text, so it can be written out as an XML bean
 * definition and turned back into a typed ReportDesign. Both conversions use reflection. Each
 * field name is capitalised and prefixed with get or set to find the matching ReportDesign
 * accessor. The getter's return type then decides the conversion: Long and Integer become decimal
 * text, and Date uses the pattern "yyyy-MM-dd HH:mm:ss". toXML wraps the property elements built
 * by toPropertieXML in a bean element, so field names here have to stay equal to ReportDesign's
 * property names.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.Datetimes;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.logging.Log;

public class SystemReportDesign implements Serializable{

    /**
     * Declared as an instance field, so getDeclaredFields returns it along with the data fields;
     * toSystemReportDesign and toPropertieXML skip it through their String type check.
     */
    private Log logger=CtpLogFactory.getLog(SystemReportDesign.class);
    private static final long serialVersionUID = 5332171067111986135L;

    private String id;
    private String title;
    private String designType;
    private String category;
    private String categoryId;
    private String createMember;
    private String createTime;
    private String updateMember;
    private String updateTime;
    private String deleteFlag;
    private String reportInfo;
    private String remark;
    private String accountId;
    private String formmainIds;
    private String templateCategoryId;
    private String reportCategory;
    private String tplId;
    private String mtplId;
    private Integer systemFlag;
    
    /**
     * Kept as text here while ReportDesign stores a Long, so toReportDesign needs digits only,
     * e.g. "42" becomes 42L.
     */
    private String systemReportId;
    
    // Copies every String field from the matching getter of the design, converted to text
    public void toSystemReportDesign(ReportDesign reportDesign){
    	Class dClass=reportDesign.getClass();
    	Class clazz=this.getClass();
    	java.lang.reflect.Field f[] = clazz.getDeclaredFields();  
    	for(java.lang.reflect.Field field:f){
    		field.setAccessible(true);
    		// Only String fields are filled, so systemFlag, an Integer, is not copied in this
    		// direction even though toReportDesign copies it back.
    		if(!String.class.equals(field.getType())){
    			continue;
    		}
    		try {
    			String name=field.getName().substring(0, 1).toUpperCase()+field.getName().substring(1);
    			// The suffix comes from the field name, e.g. tplId looks up getTplId; a missing
    			// getter throws NoSuchMethodException, which the catch below logs before moving to
    			// the next field.
    			Method methodGet=dClass.getMethod("get"+name);
        		Object value=methodGet.invoke(reportDesign);
				// A null value leaves the field as it was instead of clearing it, so on an already
				// filled object only properties the design has set are overwritten.
				if(value==null){
					continue;
				}else{
					// The getter's declared return type picks the conversion, e.g. accountId 5L
					// becomes "5"; Date text has no milliseconds, so those are lost on a round
					// trip, and any other return type leaves the field unchanged.
					if(String.class.equals(methodGet.getReturnType())){
						field.set(this, value.toString());
					}else if(Long.class.equals(methodGet.getReturnType())){
						field.set(this, value.toString());
					}else if(Date.class.equals(methodGet.getReturnType())){
						field.set(this, Datetimes.format((Date)value, "yyyy-MM-dd HH:mm:ss"));
					}else if(Integer.class.equals(methodGet.getReturnType())){
						field.set(this, value.toString());
					}
				}
			} catch (Exception e) {
				// Each field is tried on its own, so one failing accessor does not stop the rest
				// being copied.
				logger.error("", e);
			}  
    	}
    }
    
    /**
     * Creates a new ReportDesign and copies every non-null field into it, parsing the text back
     * into the type of the matching ReportDesign getter; fields it cannot convert stay null there.
     */
    public ReportDesign toReportDesign(){
    	ReportDesign d=new ReportDesign();
    	Class dClass=d.getClass();
    	// Uses this class itself rather than the runtime class, so the fields declared here are
    	// walked even when this is a SystemUserReportDesign or SystemVersionReportDesign.
    	Class clazz=new SystemReportDesign().getClass();
    	java.lang.reflect.Field f[] = clazz.getDeclaredFields();  
    	for(java.lang.reflect.Field field:f){
    		field.setAccessible(true);
    		try {
    			// No type filter here, so the Integer systemFlag is copied too and logger and
    			// serialVersionUID also go through the lookup; any field without a getter and a
    			// matching setter on ReportDesign is skipped by the NoSuchMethodException catch,
    			// which logs nothing.
    			Object fieldValue=field.get(this);
    			if(fieldValue==null){
    				continue;
    			}else{
    				String name=field.getName().substring(0, 1).toUpperCase()+field.getName().substring(1);
    				Method methodGet=dClass.getMethod("get"+name);
    				if(String.class.equals(methodGet.getReturnType())){
    					Method methodSet=dClass.getMethod("set"+name, String.class);
    					methodSet.invoke(d, fieldValue.toString());
    				}else if(Long.class.equals(methodGet.getReturnType())){
    					Method methodSet=dClass.getMethod("set"+name, Long.class);
    					// Long.valueOf rejects non-numeric text such as "abc" with
    					// NumberFormatException, which the general catch logs, leaving that
    					// property null.
    					methodSet.invoke(d, Long.valueOf(fieldValue.toString()));
    				}else if(Date.class.equals(methodGet.getReturnType())){
    					Method methodSet=dClass.getMethod("set"+name, Date.class);
    					String value=fieldValue.toString();
    					// Text must follow the pattern toSystemReportDesign writes, so values
    					// produced there parse back.
    					methodSet.invoke(d, Datetimes.parse(value, "yyyy-MM-dd HH:mm:ss"));
    				}else if(Integer.class.equals(methodGet.getReturnType())){
    					Method methodSet=dClass.getMethod("set"+name, Integer.class);
    					methodSet.invoke(d, Integer.valueOf(fieldValue.toString()));
    				}
    			}
    		} catch (NoSuchMethodException e) {
    		}catch (Exception e) {
    			logger.error("", e);
			}  
    	}
    	return d;
    }
    
    
    /**
     * Returns one bean element whose id is "systemReport" plus id, e.g. id "7" gives
     * systemReport7, and whose class is the subclass chosen by category.
     */
    public String toXML(){
    	StringBuilder sb=new StringBuilder();
    	String className="SystemVersionReportDesign";
    	// Only category "edoc" selects SystemUserReportDesign; any other value, null included,
    	// keeps SystemVersionReportDesign.
    	if("edoc".equals(category)){
    		className="SystemUserReportDesign";
    	}
    	sb.append(String.format("<bean id=\"systemReport%s\" class=\"com.rentedex.ctp.report.engine.bean.%s\">", this.id,className));
    	
    	sb.append(toPropertieXML());
    	sb.append("</bean>");
    	return sb.toString();
    }
    
    /**
     * Emits one property element per non-null String field in the order getDeclaredFields returns
     * them, which Java does not fix; systemFlag is never written.
     */
    private String toPropertieXML(){
    	StringBuilder sb=new StringBuilder();
    	Class clazz=this.getClass();
    	java.lang.reflect.Field f[] = clazz.getDeclaredFields();  
    	for(java.lang.reflect.Field field:f){
    		field.setAccessible(true);
    		if(!String.class.equals(field.getType())){
    			continue;
    		}
    		try {
    			Object value=field.get(this);
    			if(value==null){
    				continue;
    			}else{
    				// reportInfo and remark go into element text as CDATA so their content needs
    				// no entity escaping; a "]]>" inside is split over two sections, e.g. a]]>b
    				// becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b.
    				if("reportInfo".equals(field.getName())||"remark".equals(field.getName())){
    					sb.append("<property name=\"").append(field.getName()).append("\">");
    					sb.append("<value>");
    					sb.append("<![CDATA[").append(value.toString().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
    					sb.append("</value>");
    					sb.append("</property>");
    				}else{
    					sb.append(String.format("<property name=\"%s\" value=\"%s\"/>", field.getName(),escapeXml(value.toString())));
    				}
    			}
			} catch (Exception e) {
				logger.error("", e);
			}  
    	}
    	return sb.toString();
    }

    // Escapes text for use inside a double-quoted XML attribute
    private static String escapeXml(String value){
    	// & is replaced first so the entities added by later steps are not escaped again; < gives
    	// &lt;, not &amp;lt;. Single quotes stay as they are, which suffices inside double quotes.
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

	public static void main(String[] args) {
		
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setDesignType(String designType) {
		this.designType = designType;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}


	public void setCreateMember(String createMember) {
		this.createMember = createMember;
	}


	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}


	public void setUpdateMember(String updateMember) {
		this.updateMember = updateMember;
	}


	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}


	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}


	public void setReportInfo(String reportInfo) {
		this.reportInfo = reportInfo;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}


	public void setFormmainIds(String formmainIds) {
		this.formmainIds = formmainIds;
	}


	public void setTemplateCategoryId(String templateCategoryId) {
		this.templateCategoryId = templateCategoryId;
	}


	public void setReportCategory(String reportCategory) {
		this.reportCategory = reportCategory;
	}


	public void setTplId(String tplId) {
		this.tplId = tplId;
	}


	public void setMtplId(String mtplId) {
		this.mtplId = mtplId;
	}


	public String getId() {
		return id;
	}


	public String getTitle() {
		return title;
	}


	public String getDesignType() {
		return designType;
	}


	public String getCategory() {
		return category;
	}


	public String getCategoryId() {
		return categoryId;
	}


	public String getCreateMember() {
		return createMember;
	}


	public String getCreateTime() {
		return createTime;
	}


	public String getUpdateMember() {
		return updateMember;
	}


	public String getUpdateTime() {
		return updateTime;
	}


	public String getDeleteFlag() {
		return deleteFlag;
	}


	public String getReportInfo() {
		return reportInfo;
	}


	public String getRemark() {
		return remark;
	}


	public String getAccountId() {
		return accountId;
	}


	public String getFormmainIds() {
		return formmainIds;
	}


	public String getTemplateCategoryId() {
		return templateCategoryId;
	}


	public String getReportCategory() {
		return reportCategory;
	}


	public String getTplId() {
		return tplId;
	}


	public String getMtplId() {
		return mtplId;
	}


	public Integer getSystemFlag() {
		return systemFlag;
	}


	public void setSystemFlag(Integer systemFlag) {
		this.systemFlag = systemFlag;
	}


	public String getSystemReportId() {
		return systemReportId;
	}


	public void setSystemReportId(String systemReportId) {
		this.systemReportId = systemReportId;
	}

}
