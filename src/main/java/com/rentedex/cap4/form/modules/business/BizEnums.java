/*
 * Groups the fixed code tables used in application configuration, with each nested enum pairing a
 * stored key with display text. Most enums offer a static lookup that scans values() in
 * declaration order, returns the first match and returns null when nothing matches. Display text
 * comes either from a fixed string or from ResourceUtil through an i18n key, and the enums differ
 * in which of the two their no-argument getter returns. The enums share no state with each other,
 * but their setters change constants that every caller shares.
 */
package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.po.CAPFormDefinition;
import com.rentedex.cap4.form.po.CAPFormResource;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.cap4.form.util.Enums;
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
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a holder: the nested enums are implicitly static, so none of them needs an instance of this
 * class.
 */
public class BizEnums {

	/**
	 * 业务激活状态
	 */
	public enum BizState{
		/**
		 * Keys are -2, -1 and 2, not consecutive, so a stored 0 or 1 has no matching state.
		 */
		inactive(-2,"未激活","bizconfig.enum.state.inactive"),
		partialactivation(-1,"部分激活","bizconfig.enum.state.partialactivation"),
		Activated(2,"已激活","bizconfig.enum.state.activated");

		private int key;
		private String name;
		private String i18n;

		private BizState(int key,String name,String i18n){
			this.setI18n(i18n);
			this.setName(name);
			this.setKey(key);
		}

		/**
		 * Linear scan over the three constants: getStateByKey(-1) returns partialactivation, while
		 * getStateByKey(0) returns null, so callers must handle the null.
		 */
		public static BizState getStateByKey(int key){
			for(BizState state : BizState.values()) {
				if(state.getKey()==key){
					return state;
				}
			}
			return null;
		}

		public int getKey() {
			return key;
		}

		/**
		 * Each enum constant is one shared instance, so changing the key here changes it for every
		 * caller and for later getStateByKey lookups.
		 */
		public void setKey(int key) {
			this.key = key;
		}

		/**
		 * Defaults to the translated text, unlike BizCreateSourceType, whose no-argument getters
		 * return the fixed text.
		 */
		public String getName() {
			return this.getName(true);
		}

		/**
		 * true resolves the i18n key through ResourceUtil; false returns the fixed Chinese name
		 * given in the constant.
		 */
		public String getName(boolean needI18N) {
			if (needI18N) {
				return ResourceUtil.getString(this.i18n);
			}
			return this.name;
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
	 *
	 *  业务关联重定向信息位置
	 *
	 */
	public enum BizRedirectInfoPosition{
		CheckRulePlace(101,"校验设置","biz.redirect.info.position.checkrule.label"),//校验设置
		FormulaPlace(102,"计算公式条件","biz.redirect.info.position.formula.label"),//计算公式条件
		DataRelationHR(103,"(HR)关联属性","biz.redirect.info.position.datarelationhr.label"),//(HR)关联属性
		DeePlugin(104,"(DEE)插件","biz.redirect.info.position.dee.label"),//(DEE)插件
		CustomControl(105,"自定义控件","biz.redirect.info.position.customcontrol.label"),//自定义控件
		/**
		 * LBSRelationPlace and LBSControl both carry key 106, so the numeric key alone does not
		 * tell these two positions apart.
		 */
		LBSRelationPlace(106,"(LBS)关联属性","biz.redirect.info.position.lbsrelation.label"),//关联属性
		LBSControl(106,"LBS控件","biz.redirect.info.position.lbscontrol.label"),//LBS控件-
		ECHOSETTING(107,"条件回写","biz.redirect.info.position.echosetting.label"),//条件回写-
		AUTOMATIC(108,"自动更新/新增","biz.redirect.info.position.automatic.label")//自动更新；新增
		;

		private int key;
		private String name;

		private String i18n;




		private BizRedirectInfoPosition(int key,String name,String i18n){
			this.key = key;
			this.name = name;
			this.i18n = i18n;
		}


		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}


		/**
		 * Prefers the translated label whenever the i18n key is not blank and falls back to the
		 * fixed name; every constant supplies a key, so the fallback only applies after setI18n
		 * clears it.
		 */
		public String getName() {
			if(Strings.isNotBlank(i18n)){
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
	 * 业务关联 批量授权重定向表单位置
	 *
	 */
	public enum BizRedirectLocation{
		QUERY_AUTH("query_auth","查询授权","biz.redirect.batch.auth.query.label"),
		REPORT_AUTH("report_auth","统计授权","biz.redirect.batch.auth.report.label"),
		RELATION_AUTH("relation_auth","关联表单授权","form.bind.relationform.auth.set.label"),
		TEMPLATE_AUTH("template_auth","模版授权","bizconfig.import.redirectform.dialog.auth")
		;
		private String key;
		private String text;
		private String i18n;
		private BizRedirectLocation(String _key, String _text,String _i18n){
			this.key = _key;
			this.text = _text;
			this.i18n = _i18n;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			// Translates through ResourceUtil unless StringUtil.checkNull flags the i18n key, in
			// which case the fixed text is returned.
			if(!StringUtil.checkNull(getI18n())){
				return ResourceUtil.getString(getI18n());
			}
			return text;
		}

		public String getI18n() {
			return i18n;
		}

		/**
		 * Matches the string key such as "report_auth", not the constant name; a null or unknown
		 * key returns null because equals never matches it.
		 */
		public static BizRedirectLocation getEnumByKey(String key){
			for(BizRedirectLocation temp : BizRedirectLocation.values()) {
				if(temp.getKey().equals(key)){
					return temp;
				}
			}
			return null;
		}
		/**
		 * Builds a new list in declaration order on each call, so one caller may add to it or
		 * remove from it without affecting another.
		 */
		public static List<BizRedirectLocation> getAllEnum(){
			List<BizRedirectLocation> result = new ArrayList<BizRedirectLocation>();
			for(BizRedirectLocation temp : BizRedirectLocation.values()) {
				result.add(temp);
			}
			return result;
		}
	}
	/**
	 *
	 *  业务引用清理方式
	 *
	 */
	public enum BizClearType{
		/**
		 * The first two keys come from Enums.FormType, so they follow whatever keys that enum
		 * defines; remainAll and clearAll are fixed at 2 and 3.
		 */
		remainProcessesForm(Enums.FormType.processesForm.getKey()),//保留引用的流程表单，其余删除
		remainUnflowForm(Enums.FormType.unFlowForm.getKey()),//保留引用的无流程表单，其余删除
		remainAll(2),//保留所有引用
		clearAll(3)//清除所有引用
		;
		private int key;

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		private BizClearType(int key){
			this.key = key;
		}



	}


	/**
	 * 业务创建来源 【0自建应用，1应用商品，2自建应用，3脚本预置】, 5 定制应用, 6 运维试用
	 *
	 */
	public enum BizCreateSourceType{
		/**
		 * Key 4 is not used, so getByKey(4) returns null. The fifth argument is the i18n key for
		 * the trial name, and Import and Preset pass an empty one.
		 */
		SelfCreate(0,"自建应用","bizconfig.enum.sourcetype.selfcreate","通用试用","bizconfig.enum.sourcetype.selfcreate.commontrial"),
		ImportFromMall(1,"应用商品","bizconfig.enum.sourcetype.importmall","商品试用","bizconfig.enum.sourcetype.importrequir.tradetrial"),
		Import(2,"自建应用","bizconfig.enum.sourcetype.import","试用",""),
		Preset(3,"脚本预置","bizconfig.enum.sourcetype.preset","试用",""),
		ImportFromRequir(5,"定制应用","bizconfig.enum.sourcetype.importrequir","通用试用","bizconfig.enum.sourcetype.importrequir.commontrial"),
		Operate(6,"运维试用","bizconfig.enum.sourcetype.operate","试用","bizconfig.enum.sourcetype.operate"),
		;
		private int key;
		private String name;
		private String i18n;

		//试用名称
		private String trialName;
		private String trialNameI18n;

		private BizCreateSourceType(int key,String name,String i18n,String trialName,String trialNameI18n){
			this.setI18n(i18n);
			this.setName(name);
			this.setKey(key);
			this.setTrialName(trialName);
			this.setTrialNameI18n(trialNameI18n);
		}

		/**
		 * Linear scan: getByKey(5) returns ImportFromRequir and getByKey(4) returns null.
		 */
		public static BizCreateSourceType getByKey(int key){
			for(BizCreateSourceType state : BizCreateSourceType.values()) {
				if(state.getKey()==key){
					return state;
				}
			}
			return null;
		}

		/**
		 * Returns the fixed trial text by default; pass true to resolve trialNameI18n instead.
		 */
		public String getTrialName() {
			return this.getTrialName(false);
		}


		public String getTrialName(boolean needI18N) {
			if (needI18N) {
				return ResourceUtil.getString(this.trialNameI18n);
			}
			return this.trialName;
		}

		public void setTrialName(String trialName) {
			this.trialName = trialName;
		}


		public String getTrialNameI18n() {
			return trialNameI18n;
		}

		public void setTrialNameI18n(String trialNameI18n) {
			this.trialNameI18n = trialNameI18n;
		}


		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		/**
		 * Defaults to the fixed name, so SelfCreate and Import both read as the same text unless
		 * getName(true) resolves their different i18n keys.
		 */
		public String getName() {
			return this.getName(false);
		}
		public String getName(boolean needI18N) {
			if (needI18N) {
				return ResourceUtil.getString(this.i18n);
			}
			return this.name;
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
	 * 业务试用标识： 0 正式    1  试用
	 */
	public enum BizTrial{
			/**
			 * No i18n key here, so getName returns the fixed Chinese text without translation.
			 */
			noTrial(0,"正式"),
			trial(1,"试用");

			private int key;
			private String name;

			private BizTrial(int key,String name){
				this.setName(name);
				this.setKey(key);
			}

			/**
			 * Returns null for any key other than 0 or 1.
			 */
			public static  BizTrial getByKey(int key){
				for(BizTrial state : BizTrial.values()) {
					if(state.getKey()==key){
						return state;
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
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

	}

	/**
	 * 业务平台类型： 0 设计中心  1 应用管理中心 2 运维中心  3 检测中心
	 */
	public enum BizOrderPlatformType{
			designCenter(0,"设计中心"),
			managementCenter(1,"应用管理中心"),
			operationCenter(2,"运维中心"),
			monitorCenter(3,"检测中心")
			;


			private int key;
			private String name;

			private BizOrderPlatformType(int key,String name){
				this.setName(name);
				this.setKey(key);
			}

			/**
			 * Any key outside 0 to 3 returns null.
			 */
			public static  BizOrderPlatformType getStateByKey(int key){
				for(BizOrderPlatformType state : BizOrderPlatformType.values()) {
					if(state.getKey()==key){
						return state;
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
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
	}


	/**
	 * 业务启用标识： 0  停用，1 启用
	 */
	public enum BizUseFlag{

		disable( 0,"停用"),
		enable( 1,"启用");

		private int key;
		private String name;

		private BizUseFlag(int key,String name){
			this.setName(name);
			this.setKey(key);
		}

		/**
		 * Returns null for any key other than 0 or 1.
		 */
		public static  BizUseFlag getUseFlagByKey(int key){
			for(BizUseFlag state : BizUseFlag.values()) {
				if(state.getKey()==key){
					return state;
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
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}


	/**
	 * 业务发布状态
	 */
	public enum BizPublishState{

		initState( 0,"未发布"),
		published( 1,"已发布");

		private int key;
		private String name;

		private BizPublishState(int key,String name){
			this.setName(name);
			this.setKey(key);
		}

		/**
		 * Returns null for any key other than 0 or 1.
		 */
		public static  BizPublishState getStateByKey(int key){
			for(BizPublishState state : BizPublishState.values()) {
				if(state.getKey()==key){
					return state;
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
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}


/**
 * 设计中心关联类型
 */
	  public enum BizConfigBeanSet {
	    /**
	     * Maps an entity name, the first argument, to its class; in every entry the name equals
	     * the class's simple name, so a lookup by simple name finds the matching class.
	     */
	    BizConfig("CapBizConfig", CapBizConfig.class),
	    BizConfigItem("CtpBizConfigItem", CtpBizConfigItem.class),
	    BizFlowTemplate("CtpTemplate", CtpTemplate.class),
	    BizTemplateCategory("CtpTemplateCategory", CtpTemplateCategory.class),
	    BizFlowContentAll("CtpContentAll", CtpContentAll.class),
	    BizFlowTemplateRelationAuth("CtpTemplateRelationAuth", CtpTemplateRelationAuth.class),
	    BizFlowTemplateAuth("CtpTemplateAuth", CtpTemplateAuth.class),
	    //督办
	    CtpSuperviseDetail("CtpSuperviseDetail", CtpSuperviseDetail.class),
	    CtpSupervisor("CtpSupervisor", CtpSupervisor.class),
	    CtpSuperviseTemplateRole("CtpSuperviseTemplateRole", CtpSuperviseTemplateRole.class),

	    BizFormDefinition("CAPFormDefinition", CAPFormDefinition.class),
	    BizFormResource("CAPFormResource", CAPFormResource.class),
	    BizFormOwner("FormOwner", FormOwner.class),
	    BizFormModuleAuth("FormModuleAuth", FormModuleAuth.class),
	    BizCtpFormula("CtpFormula", CtpFormula.class),
	    BizFormCustomFunction("FormCustomFunction", FormCustomFunction.class),
	    BizCtpFormulaCondition("CtpFormulaCondition", CtpFormulaCondition.class),
	    BizFormRelation("FormRelation", FormRelation.class),
	    BizFormSerialNumber("FormSerialNumber", FormSerialNumber.class),
	    BizCtpEnum("CtpEnum", CtpEnum.class),
	    BizCtpEnumItem("CtpEnumItem", CtpEnumItem.class),
	    BizReportAuth("ReportAuth", ReportAuth.class),
	    BizReportAuthDetail("ReportAuthDetail", ReportAuthDetail.class),
	    //导图
	    CtpBizMap("CtpBizMap", CtpBizMap.class),
	    CtpBizMapItem("CtpBizMapItem", CtpBizMapItem.class);
	    private String name;
	    private Class cls;

	    BizConfigBeanSet(String _name, Class _cls) {
	      this.name = _name;
	      this.cls = _cls;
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
	     * Compares against the name field, not the constant name:
	     * getEnumByKey("CAPFormDefinition") returns BizFormDefinition, while
	     * getEnumByKey("BizFormDefinition") returns null, as does a null key.
	     */
	    public static BizConfigBeanSet getEnumByKey(String key) {
	      for (BizConfigBeanSet s : BizConfigBeanSet.values()) {
	        if (s.getName().equals(key)) {
	          return s;
	        }
	      }
	      return null;
	    }
	  }

	  /**
	   * Keys are not in declaration order and skip 3: BUSINESS 0, FLOWFORMTEMPLATE 1,
	   * SOURCE_TYPE_SELFDESIGNPORTAL 2, SOURCE_TYPE_QUERY 4, SOURCE_TYPE_REPORT 5,
	   * UNFLOWFORMTEMPLATE 6 and SOURCE_TYPE_BIZMAP 7, so getEnumByKey(3) returns null.
	   */
	  public enum UnifiedAuthType {
		  BUSINESS(0, "应用"),
		  FLOWFORMTEMPLATE(1, "流程模板"),
		  UNFLOWFORMTEMPLATE(6, "无流程模板"),
		  SOURCE_TYPE_SELFDESIGNPORTAL(2, "业务空间"),
		  SOURCE_TYPE_QUERY(4, "查询【报表】"),
		  SOURCE_TYPE_REPORT(5,"统计【报表】"),
		  SOURCE_TYPE_BIZMAP(7,"业务导图");
		  private int key;
		  private String text;
		    UnifiedAuthType(int _key, String _text) {
				key = _key;
				text = _text;
			}

			public int getKey() {
				return key;
			}

			/**
			 * The text is fixed Chinese with no i18n key, and getEnumByText depends on it matching
			 * exactly.
			 */
			public String getText() {
				return text;
			}

			public static UnifiedAuthType getEnumByKey(int key) {
				for (UnifiedAuthType e : UnifiedAuthType.values()) {
			      if (e.getKey()==key) {
			        return e;
			      }
			    }
			    return null;
			}

			/**
			 * Exact match on the fixed text, including the 【】 brackets, so "查询" alone does not
			 * find SOURCE_TYPE_QUERY; a null text returns null.
			 */
			public static UnifiedAuthType getEnumByText(String text) {
				for (UnifiedAuthType e : UnifiedAuthType.values()) {
			      if (e.getText().equals(text)) {
			          return e;
			      }
			    }
			    return null;
			}
	  }
}
