/*
 * Maps integer category codes to resource keys for localized labels, one constant per kind of
 * reference. The codes fall into blocks such as 1010–1021, 1110–1119, 2010–2012 and 3010–3017, and
 * every code in the list is distinct, so a code identifies at most one constant. getDescByKey
 * finds the constant through getCategoryByKey and turns its stored resource key into display text
 * with ResourceUtil.getString; a code that matches nothing resolves as FORM_CTR.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Objects;

public enum ReferenceCategoryEnum implements ReferenceCategory {

	/**
	 * These two use codes 1 and 0 as a pair, apart from the four-digit category codes below.
	 */
	IS_ENUM_ITEM_YES(Integer.valueOf(1), "enum.ref.isEnumItem.yes"),
	IS_ENUM_ITEM_NO(Integer.valueOf(0), "enum.ref.isEnumItem.no"),

	FORM_CTR(Integer.valueOf(1010), "enum.ref.form.ctr"),
	FORM_CTR_PATENT(Integer.valueOf(1011), "enum.ref.ctr.patent"),
	FORM_TABLE_HIDDEN(Integer.valueOf(1012), "enum.ref.table.hidden"),
	FORM_FORMULA(Integer.valueOf(1013), "enum.ref.form.formula"),
	FORM_CHECK_RULE(Integer.valueOf(1014), "enum.ref.check.rule"),
	FORM_CLEAN(Integer.valueOf(1015), "enum.ref.form.clean"),
	FORM_AUTH_VIEW(Integer.valueOf(1016), "enum.ref.auth.view"),
	FORM_AUTH_FIELD_DEFAULT(Integer.valueOf(1017), "enum.ref.field.default"),
	FORM_FLOW_TEMPLATE_CONDITON(Integer.valueOf(1018), "enum.ref.template.conditon"),
	FORM_BUSINESS_CONDITION(Integer.valueOf(1019), "enum.ref.business.conditon"),
	FORM_BUSINESS_OPERRANGE(Integer.valueOf(1020), "enum.ref.business.operrange"),
	FORM_FLOW_TEMPLATE_SUBPROCESS_TRIGGER(Integer.valueOf(1021), "enum.ref.template.subprocess"),

	FORM_VIEW_CONDITION(Integer.valueOf(2010), "enum.ref.view.condition"),
	FORM_BIND_CONDITION(Integer.valueOf(2011), "enum.ref.bind.condition"),
	FORM_BIND_OPERRANGE(Integer.valueOf(2012), "enum.ref.bind.operrange"),

	RELATION_USER_SYS_CONDITION(Integer.valueOf(3010), "enum.ref.user.sys.condition"),
	RELATION_SYSTEM_PRE_CONDITION(Integer.valueOf(3011), "enum.ref.system.pre.condition"),
	RELATION_INCREASE_ROW_PRE_CONDITION(Integer.valueOf(3012), "enum.ref.row.pre.condition"),
	RELATION_INCREASE_ROW_FILTER_CONDITION(Integer.valueOf(3013), "enum.ref.row.filter.condition"),
	RELATION_AUTO_COLLECT_PRE_CONDITION(Integer.valueOf(3014), "enum.ref.collect.pre.condition"),
	RELATION_AUTO_COLLECT_FILTER_CONDITION(Integer.valueOf(3015), "enum.ref.collect.filter.condition"),
	RELATION_CONDITION_COLLECT_PRE_CONDITION(Integer.valueOf(3016), "enum.ref.con.collect.pre.condition"),
	RELATION_CONDITION_COLLECT_FILTER_CONDITION(Integer.valueOf(3017), "enum.ref.con.collect.filter.condition"),

	TRIGGER_PRE_CONDITION(Integer.valueOf(4010), "enum.ref.trigger.pre.condition"),
	TRIGGER_UPDATE_CONDITION(Integer.valueOf(4011), "enum.ref.trigger.update.condition"),

	PORTAL_SPACE_TRIGGER(Integer.valueOf(5010), "enum.ref.portal.space.trigger"),

	REPORT_SYS_CONDITION(Integer.valueOf(6010), "enum.ref.report.sys.condition"),
	REPORT_CONDITION_STYLE(Integer.valueOf(6011), "enum.ref.report.condition.style"),

	/**
	 * Declared after the 6000 block but coded 1110–1119; getCategoryByKey scans in declaration
	 * order yet matches only by value, so list position does not change any result.
	 */
	FORM_DATA_FILTER(Integer.valueOf(1110), "enum.ref.form.data.filter"),
	FORM_SYS_QUERY_CONDITION(Integer.valueOf(1111), "enum.ref.sys.query.condition"),
	FORM_USER_INPUT_CONDITION(Integer.valueOf(1112), "enum.ref.user.input.condition"),
	FORM_QUERY_CONDITION(Integer.valueOf(1113), "enum.ref.query.condition"),
	FORM_REPORT_SYS_CONDITON(Integer.valueOf(1114), "enum.ref.report.sys.conditon"),
	FORM_REPORT_USER_INPUT_CONDITON(Integer.valueOf(1115), "enum.ref.report.user.input.conditon"),
	FORM_REPORT_CONDITION(Integer.valueOf(1116), "enum.ref.report.condition"),
	FORM_AUTO_UPDATE_CONDITON(Integer.valueOf(1117), "enum.ref.auto.update.conditon"),
	FORM_GANG_CONDITON(Integer.valueOf(1118), "enum.ref.gang.conditon"),
	FORM_TRIGGER_DATAAREA(Integer.valueOf(1119), "enum.ref.trigger.dataarea"),

	METADATA_FIELD_PROPERTY(Integer.valueOf(7010), "enum.ref.metada.field.property"),
	METADATA_SELECT_PEOPLE(Integer.valueOf(7011), "enum.ref.metadata.select.people"),
	SERVICE_DATAAUTH(Integer.valueOf(8010), "enum.ref.service.dataAuth"),
	CAP4_TREE_PRECONDITION(Integer.valueOf(9010), "enum.ref.service.tree"),
	CAP4_PARAM_ADVANCE_MATCH(Integer.valueOf(8888), "enum.ref.param.advance.match"),

	TEMPLATE_MESSAGE_RULES(Integer.valueOf(9091), "enum.ref.information"),
	TEMPLATE_ARCHIVE_RULES(Integer.valueOf(9092), "enum.ref.template.archive");

	/**
	 * key is the numeric code compared in lookups; desc holds a resource-bundle key, not display
	 * text, so callers wanting a label go through getDescByKey.
	 */
	private Integer key;
	private String desc;
	ReferenceCategoryEnum(Integer key, String desc) {
		this.key = key;
		this.desc = desc;
	}
	public Integer getKey() {
		return key;
	}
	public String getDesc() {
		return desc;
	}
	/**
	 * Returns localized text, not the raw resource key; because getCategoryByKey falls back to
	 * FORM_CTR, an unknown code such as 42 yields the label for enum.ref.form.ctr.
	 */
	public static String getDescByKey(Integer key) {
		ReferenceCategoryEnum categoryByKey = ReferenceCategoryEnum.getCategoryByKey(key);
		if (Objects.nonNull(categoryByKey)) {
			return ResourceUtil.getString(categoryByKey.getDesc());
		}
		return null;
	}
	/**
	 * Linear scan of values(); Integer.equals compares by value, so a code like 1013 built at
	 * runtime still matches FORM_FORMULA although it lies outside the small Integer cache.
	 */
	public static ReferenceCategoryEnum getCategoryByKey(Integer key) {
		ReferenceCategoryEnum[] values = ReferenceCategoryEnum.values();
		for (ReferenceCategoryEnum value : values) {
			if (value.getKey().equals(key)) {
				return value;
			}
		}
		// Fallback for unmatched codes, including null: key.equals(null) is false for every
		// constant, so a null code also ends here and gets FORM_CTR rather than null.
		return FORM_CTR;
	}
}
