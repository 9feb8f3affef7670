/*
 * Holds one report template record: name, type, category, platform, styles, scripts and cover
 * strings, a file id, a system type, the creator, and create and update dates. templatePath is
 * marked transient and so is not mapped for persistence. The TEMPLATE_* constants are string keys.
 * clone builds its copy through reflection and a property copier rather than by assigning each
 * field.
 */
package com.rentedex.ctp.report.engine.po;

import com.rentedex.ctp.common.cglib.CglibCopier;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import javax.persistence.Transient;

import org.apache.commons.logging.Log;

public class ReportTpl extends BasePO {

	/**
	 * Used only by clone, to log a failed copy.
	 */
	private static Log logger = CtpLogFactory.getLog(ReportTpl.class);
	private static final long serialVersionUID = 5395423853771990918L;
	public static final String TEMPLATE_NAME = "templateName";
	public static final String TEMPLATE_TYPE = "templateType";
	public static final String TEMPLATE_CATEGORY = "templateCategory";
	public static final String TEMPLATE_PLATFORM = "templatePlatform";
	public static final String TEMPLATE_STYLES = "templateStyles";
	public static final String TEMPLATE_JAVASCRIPTS = "templateJavascripts";
	public static final String TEMPLATE_COVER = "templateCover";
	private String name;//模板名称
	private String type;//模板类型
	private String  category;
	private String platform;
	private String styles;
	private String javascripts;
	private String cover;
	private Long fileId;
	private String systemType;
	private Long createMember; //创建人
	private Date createDate; //创建时间
	private Date updateDate;//更新时间
	
	@Transient
	private String templatePath;
	
	public String getTemplatePath() {
		return templatePath;
	}
	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getStyles() {
		return styles;
	}
	public void setStyles(String styles) {
		this.styles = styles;
	}
	public String getJavascripts() {
		return javascripts;
	}
	public void setJavascripts(String javascripts) {
		this.javascripts = javascripts;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public String getSystemType() {
		return systemType;
	}
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
	public Long getCreateMember() {
		return createMember;
	}
	public void setCreateMember(Long createMember) {
		this.createMember = createMember;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Lists only the descriptive strings; fileId, the creator, the dates and templatePath are left
	 * out of the text.
	 */
	@Override
	public String toString() {
		return "ReportTemplate [name=" + name + ", type=" + type + ", category=" + category + ", platform=" + platform
				+ ", styles=" + styles + ", javascripts="
				+ javascripts + ", cover=" + cover + ", systemType="	+ systemType + "]";
	}

	@Override
	public ReportTpl clone() {
		ReportTpl m = null;
		try {
			// getClass() is used rather than ReportTpl.class, so a subclass instance is copied
			// into a new instance of that subclass; this needs an accessible no-arg constructor.
			m = (ReportTpl) this.getClass().newInstance();
			CglibCopier.copy(this, m);
		} catch (Exception e) {
			// Errors are logged, not thrown. If instantiation fails the method returns null, and
			// if copying fails it returns the new instance holding whatever was copied so far.
			logger.error(e);
		}
		return m;
	}
}
