/*
 * Defines a fixed catalogue of document form elements. Each constant bundles a lookup code, an
 * i18n resource key, a form component kind, a storage field type, a length, a digit count and
 * optional enum parameters. Callers first resolve a constant from its code string with
 * getElementByCode, then read its attributes through the getters. The component kind is the only
 * attribute that depends on context: getFormFieldComEnum takes a form type and can replace the
 * stored value. All attributes sit in mutable fields of enum singletons, so a setter call changes
 * what every later caller sees for that constant.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.util.Enums;

import org.apache.log4j.Logger;

/**
 * Outer holder for the GovDocElement enum; apart from a static logger, the class declares no
 * fields or methods of its own.
 */
public class ElementUtil {
	private final static Logger logger = Logger.getLogger(ElementUtil.class);
	/**
	 * Each constant's first constructor argument repeats its own name, and that argument is what
	 * getElementByCode matches. A future constant whose code differs from its name would be found
	 * by that code, not by name(). Declaration order is the iteration order of values(), so if two
	 * constants ever shared a code, the one declared earlier would win every lookup.
	 */
	public enum GovDocElement {
		
		/**
		 * The named elements from subject to attachments pass an empty digitNum, while every
		 * constant from copies onward passes "0", so code that reads getDigitNum must handle both
		 * forms. Most text-like entries here use length "255". The department-type entries
		 * send_unit, print_unit, undertakenoffice and receive_unit use "200", and send_to,
		 * copy_to, report_to and filesm use "4000".
		 */
		subject("subject", "edoc.element.subject", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "255", "", null),
		doc_mark("doc_mark", "edoc.element.wordno.label", FormFieldComBean.FormFieldComEnum.BASE_MARK, Enums.FieldType.VARCHAR, "255", "", null),
		serial_no("serial_no", "edoc.element.wordinno.label", FormFieldComBean.FormFieldComEnum.BASE_INNER_MARK, Enums.FieldType.VARCHAR, "255", "", null),
		create_person("create_person", "edoc.element.author", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		send_unit("send_unit", "edoc.element.sendunit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "200", "", null),
		issuer("issuer", "edoc.element.issuer", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		send_to("send_to", "edoc.element.sendtounit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "4000", "", null),
		copy_to("copy_to", "edoc.element.copytounit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "4000", "", null),
		report_to("report_to", "edoc.element.copy.reportunit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "4000", "", null),
		keyword("keyword", "edoc.element.keyword", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "", null),
		print_unit("print_unit", "edoc.element.printedunit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "200", "", null),
		printer("printer", "edoc.element.printer", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		send_department("send_department", "edoc.element.senddepartment", FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT, Enums.FieldType.VARCHAR, "255", "", null),
		filesm("filesm", "edoc.element.filesm", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "", null),
		filefz("filefz", "edoc.element.filefz", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "", null),
		phone("phone", "edoc.element.phone", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "", null),
		auditor("auditor", "edoc.element.auditor", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		review("review", "edoc.element.review", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		undertaker("undertaker", "edoc.element.undertaker", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		undertakenoffice("undertakenoffice", "edoc.element.undertakeUnit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "200", "", null),
		receive_unit("receive_unit", "edoc.element.receiveunit", FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT, Enums.FieldType.VARCHAR, "200", "", null),
		sign_mark("sign_mark", "edoc.element.signmark", FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK, Enums.FieldType.VARCHAR, "255", "", null),
		sign_person("sign_person", "edoc.element.signperson", FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, Enums.FieldType.VARCHAR, "255", "", null),
		attachments("attachments", "edoc.element.attachments", FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT, Enums.FieldType.VARCHAR, "255", "", null),
		/**
		 * copies is the only named element stored as DECIMAL, with length "9" and digitNum "0". It
		 * is still shown as a plain TEXT component, the same shape the generic integerN and
		 * decimalN slots use with length "20".
		 */
		copies("copies", "edoc.element.copies", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "9", "0", null),
		/**
		 * The five named date elements pair the EXTEND_DATE component with a TIMESTAMP field type.
		 * They keep the length "255" used by text fields even though their storage type is not
		 * VARCHAR.
		 */
		signing_date("signing_date", "edoc.element.sendingdate", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		createdate("createdate", "edoc.element.createdate", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		packdate("packdate", "edoc.element.packdate", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		receipt_date("receipt_date", "edoc.element.receipt_date", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		registration_date("registration_date", "edoc.element.registration_date", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		/**
		 * These six SELECT elements are the only constants with non-null enumParams, carrying
		 * "401" through "406" in declaration order. getEnumParams returns that string unchanged,
		 * and every other constant returns null, including the generic listN selects.
		 */
		doc_type("doc_type", "edoc.element.doctype", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "401"),
		send_type("send_type", "edoc.element.sendtype", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "402"),
		secret_level("secret_level", "edoc.element.secretlevel", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "403"),
		urgent_level("urgent_level", "edoc.element.urgentlevel", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "404"),
		keep_period("keep_period", "edoc.element.keepperiod", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "405"),
		unit_level("unit_level", "edoc.element.unitLevel", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", "406"),
		
		/**
		 * Every entry from niwen to report uses the EDOCFLOWDEALOPITION component, the VARCHAR
		 * type and length "4000", with digitNum "0". The entries differ only in code and i18n key,
		 * so a change to one shared attribute has to be repeated on each line.
		 */
		niwen("niwen", "edoc.element.niwen", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		shenpi("shenpi", "edoc.element.shenpi", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		shenhe("shenhe", "edoc.element.shenhe", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		fuhe("fuhe", "edoc.element.fuhe", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		fengfa("fengfa", "edoc.element.fengfa", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		huiqian("huiqian", "edoc.element.huiqian", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		qianfa("qianfa", "edoc.element.qianfa", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		zhihui("zhihui", "edoc.element.zhihui", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		yuedu("yuedu", "edoc.element.yuedu", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		banli("banli", "edoc.element.banli", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		dengji("dengji", "edoc.element.dengji", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		niban("niban", "edoc.element.niban", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		pishi("pishi", "edoc.element.pishi", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		chengban("chengban", "edoc.element.chengban", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		otherOpinion("otherOpinion", "edoc.element.otherOpinion", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		wenshuguanli("wenshuguanli", "edoc.element.wenshuguanli", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		/**
		 * report is the one named element whose i18n key does not start with edoc.element. A
		 * resource lookup for it therefore goes to "sup.unit.opinion".
		 */
		report("report", "sup.unit.opinion", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		
		/**
		 * nibanyijian sits beside the opinion entries and shares their "4000" length, but it uses
		 * the TEXTAREA component. feedback and baopiyijian, right below it, use
		 * EDOCFLOWDEALOPITION.
		 */
		nibanyijian("nibanyijian", "edoc.element.nibanyijian", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		feedback("feedback", "edoc.element.feedback", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),
		baopiyijian("baopiyijian", "edoc.element.baopiyijian", FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION, Enums.FieldType.VARCHAR, "4000", "0", null),

		/**
		 * The generic slots from here to list20 all carry an empty i18n key instead of a resource
		 * key. The thirty stringN slots are TEXT components over VARCHAR with length "255",
		 * matching plain named text fields such as keyword.
		 */
		string1("string1", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string2("string2", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string3("string3", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string4("string4", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string5("string5", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string6("string6", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string7("string7", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string8("string8", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string9("string9", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string10("string10", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string11("string11", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string12("string12", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string13("string13", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string14("string14", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string15("string15", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string16("string16", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string17("string17", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string18("string18", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string19("string19", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string20("string20", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string21("string21", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string22("string22", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string23("string23", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string24("string24", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string25("string25", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string26("string26", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string27("string27", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string28("string28", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string29("string29", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),
		string30("string30", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.VARCHAR, "255", "0", null),

		/**
		 * The fifteen textN slots use the TEXTAREA component with the same "4000" length as the
		 * opinion fields.
		 */
		text1("text1", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text2("text2", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text3("text3", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text4("text4", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text5("text5", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text6("text6", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text7("text7", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text8("text8", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text9("text9", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text10("text10", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text11("text11", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text12("text12", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text13("text13", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text14("text14", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),
		text15("text15", "", FormFieldComBean.FormFieldComEnum.TEXTAREA, Enums.FieldType.VARCHAR, "4000", "0", null),

		/**
		 * The twenty integerN slots are declared exactly like the decimalN slots below: TEXT
		 * component, DECIMAL type, length "20" and digitNum "0". Nothing in this enum tells the
		 * two families apart except their codes.
		 */
		integer1("integer1", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer2("integer2", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer3("integer3", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer4("integer4", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer5("integer5", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer6("integer6", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer7("integer7", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer8("integer8", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer9("integer9", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer10("integer10", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer11("integer11", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer12("integer12", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer13("integer13", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer14("integer14", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer15("integer15", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer16("integer16", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer17("integer17", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer18("integer18", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer19("integer19", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		integer20("integer20", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),

		/**
		 * The twenty dateN slots mirror the named date elements, using EXTEND_DATE over TIMESTAMP
		 * with length "255".
		 */
		date1("date1", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date2("date2", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date3("date3", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date4("date4", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date5("date5", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date6("date6", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date7("date7", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date8("date8", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date9("date9", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date10("date10", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date11("date11", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date12("date12", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date13("date13", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date14("date14", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date15("date15", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date16("date16", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date17("date17", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date18("date18", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date19("date19", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),
		date20("date20", "", FormFieldComBean.FormFieldComEnum.EXTEND_DATE, Enums.FieldType.TIMESTAMP, "255", "0", null),

		/**
		 * The twenty decimalN slots have attributes identical to the integerN slots above.
		 */
		decimal1("decimal1", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal2("decimal2", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal3("decimal3", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal4("decimal4", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal5("decimal5", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal6("decimal6", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal7("decimal7", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal8("decimal8", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal9("decimal9", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal10("decimal10", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal11("decimal11", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal12("decimal12", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal13("decimal13", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal14("decimal14", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal15("decimal15", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal16("decimal16", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal17("decimal17", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal18("decimal18", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal19("decimal19", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),
		decimal20("decimal20", "", FormFieldComBean.FormFieldComEnum.TEXT, Enums.FieldType.DECIMAL, "20", "0", null),

		/**
		 * The twenty listN slots are SELECT components like doc_type, but their enumParams is
		 * null. A caller that reads options through getEnumParams gets null for them, not a
		 * parameter string.
		 */
		list1("list1", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list2("list2", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list3("list3", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list4("list4", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list5("list5", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list6("list6", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list7("list7", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list8("list8", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list9("list9", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list10("list10", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list11("list11", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list12("list12", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list13("list13", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list14("list14", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list15("list15", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list16("list16", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list17("list17", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list18("list18", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list19("list19", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null),
		list20("list20", "", FormFieldComBean.FormFieldComEnum.SELECT, Enums.FieldType.VARCHAR, "255", "0", null)
		;

		
		
		/**
		 * Matched by exact, case-sensitive String.equals in getElementByCode, so "Subject" or "
		 * subject" does not resolve to subject.
		 */
		private String code;
		/**
		 * Returned unchanged by getI18nStr; it is an empty string for every generic slot constant.
		 */
		private String i18nStr;
		/**
		 * Default component kind, returned by getFormFieldComEnum whenever the doc_mark form-type
		 * override does not apply.
		 */
		private FormFieldComBean.FormFieldComEnum formFieldComEnum;
		/**
		 * Storage type of the element; among the declared constants only VARCHAR, DECIMAL and
		 * TIMESTAMP occur.
		 */
		private Enums.FieldType fieldType;
		/**
		 * Kept as text, for example "4000" or "20", so callers must parse it to use it as a
		 * number. Every declared constant supplies a non-empty value.
		 */
		private String length;
		/**
		 * Digit count kept as text: "" for the named elements before copies and "0" for all
		 * others.
		 */
		private String digitNum;
		/**
		 * Null for every constant except the six named SELECT elements, which hold "401" to "406".
		 */
		private String enumParams;
		/**
		 * The constructor never assigns this field, unlike all the others, so it stays null until
		 * setName is called on that constant.
		 */
		private String name;

		/**
		 * Copies each argument into its same-named field with no checks. The enum runs this once
		 * per constant when the class is initialised, so values fixed here hold until a setter
		 * replaces them.
		 */
		private GovDocElement(String code, String i18nStr, FormFieldComBean.FormFieldComEnum formFieldComEnum, 
				Enums.FieldType fieldType, String length, String digitNum, String enumParams) {
			this.code = code;
			this.i18nStr = i18nStr;
			this.formFieldComEnum = formFieldComEnum;
			this.fieldType = fieldType;
			this.length = length;
			this.digitNum = digitNum;
			this.enumParams = enumParams;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose code equals the
		 * argument. The cost grows with the constant count, which is over 180. Example:
		 * "secret_level" returns secret_level after about 35 comparisons, and "unknown" compares
		 * against every constant and returns null. A null argument also returns null, because
		 * String.equals(null) is false for each declared non-null code.
		 */
		public static GovDocElement getElementByCode(String code) {
			for (GovDocElement e : GovDocElement.values()) {
				if (e.getCode().equals(code)) {
					return e;
				}
			}
			// An unknown code yields null, not an exception, so callers must check the result
			// before calling any getter on it.
			return null;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Changes what getElementByCode matches for this constant. For example, setting subject's
		 * code to "title" makes getElementByCode("subject") return null and
		 * getElementByCode("title") return subject for every caller.
		 */
		public void setCode(String code) {
			this.code = code;
		}

		public String getI18nStr() {
			return i18nStr;
		}

		public void setI18nStr(String i18nStr) {
			this.i18nStr = i18nStr;
		}

		/**
		 * Returns the stored component, except for doc_mark on a receive or exchange form type.
		 * Example: doc_mark.getFormFieldComEnum with the govDocReceiveForm key gives TEXT, while
		 * the same call with any other form type gives BASE_MARK. serial_no and sign_mark are
		 * never replaced and always return their stored values.
		 */
		public FormFieldComBean.FormFieldComEnum getFormFieldComEnum(int formType) {
			// Identity comparison with == is enough because each enum constant is a single
			// instance. The form type is compared as an int against the keys that Enums.FormType
			// supplies.
			if(this == GovDocElement.doc_mark && (
					formType == Enums.FormType.govDocReceiveForm.getKey() ||
							formType == Enums.FormType.govDocExchangeForm.getKey()
			)) {
				// TEXT here takes the place of the BASE_MARK component stored for doc_mark,
				// whatever formFieldComEnum currently holds.
				return FormFieldComBean.FormFieldComEnum.TEXT;
			}
			// Reached for every constant other than doc_mark, and for doc_mark on any form type
			// other than the receive and exchange keys.
			return formFieldComEnum;
		}

		/**
		 * The new value is seen by every caller. For doc_mark, however, the override in
		 * getFormFieldComEnum still returns TEXT on receive and exchange form types, whatever is
		 * set here.
		 */
		public void setFormFieldComEnum(FormFieldComBean.FormFieldComEnum formFieldComEnum) {
			this.formFieldComEnum = formFieldComEnum;
		}

		public Enums.FieldType getFieldType() {
			return fieldType;
		}

		public void setFieldType(Enums.FieldType fieldType) {
			this.fieldType = fieldType;
		}

		/**
		 * Returns the length string as declared, for example "200" for send_unit and "4000" for
		 * send_to.
		 */
		public String getLength() {
			return length;
		}

		public void setLength(String length) {
			this.length = length;
		}

		public String getDigitNum() {
			return digitNum;
		}

		public void setDigitNum(String digitNum) {
			this.digitNum = digitNum;
		}

		/**
		 * Null for every constant except doc_type, send_type, secret_level, urgent_level,
		 * keep_period and unit_level.
		 */
		public String getEnumParams() {
			return enumParams;
		}

		public void setEnumParams(String enumParams) {
			this.enumParams = enumParams;
		}

		/**
		 * Returns null unless setName has been called on this constant, since the constructor
		 * takes no name argument.
		 */
		public String getName() {
			return name;
		}

		/**
		 * The only writer of name in this enum; the value set here is shared by every caller that
		 * obtains this constant.
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		
	}
}
