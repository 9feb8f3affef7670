/*
 * Groups the enumerations used by business configuration code: a table pairing persistent-object
 * names with their classes, the source a configuration was created from, where a reference sits
 * inside a configuration, and a configuration's activation state. Each constant keeps its data in
 * fields filled by its constructor. The two lookup methods scan values() in declaration order. The
 * label getters of two enums resolve text through ResourceUtil by an i18n key unless asked for the
 * raw name. Because enum constants are single shared instances, any setter call changes that
 * constant for every caller in the process.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.po.CtpBizAuthority;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;

public class BizEnums {
	/**
	 * 业务配置Bean中存储的业务配置的枚举类型
	 */
	public static enum BizConfigBeanSet {
		/**
		 * These constants cover flow templates, template categories, content, template
		 * authorization and supervision records; each name string equals the simple name of the
		 * class paired with it.
		 */
		BizConfig("CtpBizConfig", CtpBizConfig.class), BizConfigItem("CtpBizConfigItem", CtpBizConfigItem.class), BizAuthority("CtpBizAuthority",
				CtpBizAuthority.class), BizFlowTemplate("CtpTemplate", CtpTemplate.class), BizTemplateCategory("CtpTemplateCategory",
				CtpTemplateCategory.class), BizFlowContentAll("CtpContentAll", CtpContentAll.class), BizFlowTemplateRelationAuth(
				"CtpTemplateRelationAuth", CtpTemplateRelationAuth.class), BizFlowTemplateAuth("CtpTemplateAuth", CtpTemplateAuth.class), CtpSuperviseDetail(
				"CtpSuperviseDetail", CtpSuperviseDetail.class), CtpSupervisor("CtpSupervisor", CtpSupervisor.class), CtpSuperviseTemplateRole(
				"CtpSuperviseTemplateRole", CtpSuperviseTemplateRole.class),

		/**
		 * These constants cover form definitions, resources, owners, module authorization,
		 * formulas and their conditions, custom functions, relations, serial numbers and enums
		 * with their items.
		 */
		BizFormDefinition("FormDefinition", FormDefinition.class), BizFormResource("FormResource", FormResource.class), BizFormOwner(
				"FormOwner", FormOwner.class), BizFormModuleAuth("FormModuleAuth", FormModuleAuth.class), BizCtpFormula("CtpFormula",
				CtpFormula.class), BizFormCustomFunction("FormCustomFunction", FormCustomFunction.class), BizCtpFormulaCondition(
				"CtpFormulaCondition", CtpFormulaCondition.class), BizFormRelation("FormRelation", FormRelation.class), BizFormSerialNumber(
				"FormSerialNumber", FormSerialNumber.class), BizCtpEnum("CtpEnum", CtpEnum.class), BizCtpEnumItem("CtpEnumItem", CtpEnumItem.class),

		/**
		 * These constants cover report definitions and report authorization.
		 */
		BizReportDefinition("ReportDefinition", ReportDefinition.class), BizReportAuth("ReportAuth", ReportAuth.class), BizReportAuthDetail(
				"ReportAuthDetail", ReportAuthDetail.class),

		CtpBizMap("CtpBizMap", CtpBizMap.class), CtpBizMapItem("CtpBizMapItem", CtpBizMapItem.class);

		/**
		 * PO 名称
		 */
		private String name;
		/**
		 * PO 对象Class
		 */
		private Class cls;

		BizConfigBeanSet(String name, Class cls) {
			this.name = name;
			this.cls = cls;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Class getCls() {
			return cls;
		}

		public void setCls(Class cls) {
			this.cls = cls;
		}

		/**
		 * This walks values() and returns the first constant whose name equals the key, so
		 * "FormDefinition" returns BizFormDefinition. An unknown key or a null key returns null,
		 * because equals(null) is false. Callers must check for null.
		 */
		public static BizConfigBeanSet getEnumByKey(String key) {
			for (BizConfigBeanSet e : BizConfigBeanSet.values()) {
				if (e.getName().equals(key)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * @desc 新建的时候，标记 新建的源[0-自建,1-导入]
	 * 
	 */
	public static enum BizCreateSourceType {
		/**
		 * The int key is the stored marker: 0 for self-created and 1 for imported.
		 */
		SelfCreate(0, "自建", "bizconfig.enum.sourcetype.selfcreate"), Import(1, "导入", "bizconfig.enum.sourcetype.import");

		private int key;
		private String name;
		private String i18n;

		BizCreateSourceType(int key, String name, String i18n) {
			this.setI18n(i18n);
			this.setName(name);
			this.setKey(key);
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public String getName() {
			// With no argument, the label comes from the i18n key through ResourceUtil, not from
			// the Chinese literal.
			return getName(true);
		}

		/**
		 * Passing false skips the resource lookup and returns the Chinese literal given to the
		 * constructor.
		 */
		public String getName(boolean needI18N) {
			if (needI18N) {
				return ResourceUtil.getString(i18n);
			}
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getI18n() {
			return i18n;
		}

		public void setI18n(String i18n) {
			this.i18n = i18n;
		}

	}

	/**
	 * @desc 引用所在业务配置中的位置
	 * 
	 */
	public static enum BizRedirectInfoPosition {
		/**
		 * Each key in this set falls between 101 and 107, and each name is a fixed Chinese label
		 * with no i18n key.
		 */
		CheckRulePlace(101, "校验设置"), FormulaPlace(102, "计算公式条件"), DataRelationHR(103, "(HR)关联属性"), DeePlugin(104, "(DEE)插件"), CustomControl(105,
				"自定义控件"), LBSRelationPlace(106, "(LBS)关联属性"), LBSControl(106, "LBS控件"), ECHOSETTING(107, "条件回写");

		private int key;
		private String name;

		BizRedirectInfoPosition(int key, String name) {
			this.key = key;
			this.name = name;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 表示业务配置的运行状态目前共有三种状态
	 * <ul>
	 * <li>未激活：将表单与流程全部进行了解绑</li>
	 * <li>部分激活：部分表单与流程被解绑</li>
	 * <li>已经激活：全部表单与流程都被绑定</li>
	 * </ul>
	 */
	public static enum BizState {
		/**
		 * The keys are -2, -1 and 2. No state is defined for 0 or 1.
		 */
		inactive(-2, "未激活", "bizconfig.enum.state.inactive"), partialactivation(-1, "部分激活", "bizconfig.enum.state.partialactivation"), Activated(2,
				"已激活", "bizconfig.enum.state.activated");
		private int key;
		private String name;
		private String i18n;

		BizState(int key, String name, String i18n) {
			this.setI18n(i18n);
			this.setName(name);
			this.setKey(key);
		}

		/**
		 * This is a linear scan by key. For example, -1 returns partialactivation, while 0 matches
		 * nothing and returns null, so callers must handle null.
		 */
		public static BizState getStateByKey(int key) {
			for (BizState e : BizState.values()) {
				if (e.getKey() == key) {
					return e;
				}

			}
			return null;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public String getName() {
			return getName(true);
		}

		/**
		 * When needI18N is true, the result depends on ResourceUtil resolving the stored key. When
		 * it is false, the constructor's literal is returned unchanged.
		 */
		public String getName(boolean needI18N) {
			if (needI18N) {
				return ResourceUtil.getString(i18n);
			}
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getI18n() {
			return i18n;
		}

		public void setI18n(String i18n) {
			this.i18n = i18n;
		}
	}

}
