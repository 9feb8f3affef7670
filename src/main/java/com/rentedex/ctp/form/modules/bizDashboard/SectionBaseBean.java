/*
 * Base bean for a dashboard section. It stores the fields every section shares and defines no-op
 * hooks for XML persistence, settings updates and validation, which subclasses override.
 * getEditUrl resolves the edit page through the section type registered under a given id.
 * getSectionBaseInfo packs the shared fields into a DataContainer. The nested
 * DashboardSectionShowType enum lists the display styles and which source types each style may be
 * used with.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class  SectionBaseBean extends BasePO {
	private static final long serialVersionUID = 5126947316896524839L;
	private String sectionName;
	/**
	 * Compared against Enums.SourceType keys to decide which show types apply and which subclass
	 * loads a section.
	 */
	private Integer sourceType;
	private Long sourceId;
	private Long formId;
	private String showType;
	
	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer classType) {
		this.sourceType = classType;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * 转换xml内容到数据库
	 * @return
	 */
	public String toXML4DB() {
		// Returns null here; BizDashboardBean appends each section's result, so a section that
		// does not override this contributes the text null to the dashboard XML.
		return null;
	}

	/**
	 * 保存到数据库中xml内容解析为对象
	 * @param element
	 * @throws BusinessException
	 */
	public void loadXML(Element element) throws BusinessException {

	}
	
	/**
	 * 更新设置显示内容
	 * @param content
	 */
	public void setSectionInfo(String content) {
		
	}
	
	/**
	 * 编辑的的Url根据不同类型复写
	 * @param sectionType
	 * @return
	 */
	public String getEditUrl(String sectionType){
		// Fetches the formApi4Cap3 bean from the application context on every call and asks it for
		// the section type with this id. An unknown id yields an empty string rather than null.
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		BizDashboardSectionType section = formApi4Cap3.getSectionTypeById(sectionType);
		if(section!=null){
			return section.getEditUrl();
		}
		
		return "";
	}
	
	/**
	 * 栏目展示样式
	 *
	 */
	public enum DashboardSectionShowType {
		/**
		 * Each constant carries a storage key, a default label and a resource key. getText prefers
		 * the localized resource and falls back to the default label when the lookup is blank.
		 */
		SectionList("sectionList", "列表", "form.biz.dashboard.general.section.showtype.sectionlist"),
		SectionOneColMainInd("sectionOneColMainInd", "单列+主副指标", "form.biz.dashboard.general.section.showtype.sectionlist.one.main"),
		SectionOneColSubInd("sectionOneColSubInd", "单列+副指标", "form.biz.dashboard.general.section.showtype.sectionlist.one.sub"),
		SectionTwoColMainInd("sectionTwoColMainInd", "双列+副指标", "form.biz.dashboard.general.section.showtype.sectionlist.two.sub"),
		SectionDetailInd("sectionDetailInd", "详情+指标", "form.biz.dashboard.general.section.showtype.detail.indicator"),
		SectionGraph("sectionGraph", "图形", "form.biz.dashboard.general.section.sectiongraph"),
		;

		private String key;
		private String text;
		private String i18n;

		private DashboardSectionShowType(String key, String text, String i18n) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			String str = ResourceUtil.getString(i18n);

			if (Strings.isBlank(str)) {
				return text;
			}

			return str;
		}

		/**
		 * @return the i18n
		 */
		public String getI18n() {
			return i18n;
		}

		/**
		 * @param key
		 * @return
		 */
		public static DashboardSectionShowType getEnumByKey(String key) {
			// Exact, case-sensitive match on key; a null or unknown key returns null.
			for (DashboardSectionShowType showType : DashboardSectionShowType.values()) {
				if (showType.getKey().equals(key)) {
					return showType;
				}
			}
			return null;
		}

		/**
		 * 校验展示样式是否可用（默认所有都可用）
		 *
		 * @return
		 */
		public boolean canUse() {
			// Always true here; canUse(Integer) checks it first, so it acts as a switch over every
			// style.
			return true;
		}

		/**
		 *
		 * 根据来源类型验证展示样式是否可用
		 *
		 * @param sourceType
		 * @return
		 */
		public boolean canUse(Integer sourceType) {
			if (canUse()) {
				// The list style serves query and report sources. The three column styles serve
				// only general sections, the detail style only queries and the graph style only
				// reports.
				switch (this) {
				// 表单查询、统计：可用
				case SectionList:
					return sourceType == Enums.SourceType.SOURCE_TYPE_QUERY.getKey()
						|| sourceType == Enums.SourceType.SOURCE_TYPE_REPORT.getKey();
				// 普通类型：仅可用于选择普通类型
				case SectionOneColMainInd:
					return sourceType == Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey();
				case SectionOneColSubInd:
					return sourceType == Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey();
				case SectionTwoColMainInd:
					return sourceType == Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey();
				case SectionDetailInd:
					return sourceType == Enums.SourceType.SOURCE_TYPE_QUERY.getKey();
				case SectionGraph:
					return sourceType == Enums.SourceType.SOURCE_TYPE_REPORT.getKey();
				default:
					return true;
				}
			}

			return false;
		}

		/**
		 * 获取可用的展示样式集合
		 *
		 * @param classType
		 * @return
		 */
		public static List<DashboardSectionShowType> getShowType(Integer classType) {
			// Keeps declaration order, so a query source type yields [SectionList,
			// SectionDetailInd] and a report source yields [SectionList, SectionGraph].
			List<DashboardSectionShowType> list = new ArrayList<DashboardSectionShowType>();
			for (DashboardSectionShowType showType : DashboardSectionShowType.values()) {
				if (showType.canUse(classType)) {
					list.add(showType);
				}
			}

			return list;
		}
	}
	
	/**
	 * 获取公共字段参数
	 * @return
	 */
	public DataContainer getSectionBaseInfo() {
		DataContainer map =  new DataContainer();
		map.put("sectionName", this.getSectionName());
		map.put("sourceType", this.getSourceType());
		// Id fields are concatenated with an empty string, so a null becomes the text null, while
		// sourceType and showType are stored as they are.
		map.put("sourceId", this.getSourceId() + "");
		map.put("formId", this.getFormId() + "");
		map.put("sectionId", this.getId() + "");
		map.put("showType", this.getShowType());
	
		return map;
	}
	
	/**
	 * Hook called by BizDashboardBean.getValidSections; it does nothing here.
	 */
	public void checkValid() {
		
	}
	
}
