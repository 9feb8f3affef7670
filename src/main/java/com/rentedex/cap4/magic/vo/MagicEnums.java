/*
 * Groups the code tables of the magic module as nested enums, each constant carrying a numeric or
 * string code plus a short name and display text. Each static lookup method maps a stored code
 * back to a constant by scanning values() in declaration order. They return null when nothing
 * matches, except CertificateType, which falls back to its private constant. BusinessMethodType
 * links to BusinessType through per-constant arrays, and getAllMethodTypeByBusineeType uses those
 * arrays to list the method types valid for a business type.
 */
package com.rentedex.cap4.magic.vo;

import java.util.ArrayList;
import java.util.List;

public class MagicEnums {

	public enum Category {
		EXTERAL_DEE(1, "external", "DEE外置任务"), INTERNAL_DEE(2, "internal", "DEE内置任务");

		private int type;
		private String name;
		private String text;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		Category(int type, String name, String text) {
			this.type = type;
			this.name = name;
			this.text = text;
		}

		/**
		 * Compares the int code, so valueOfType(2) gives INTERNAL_DEE and any code other than 1 or
		 * 2 gives null; callers must null-check.
		 */
		public static Category valueOfType(int type) {
			Category[] enums = values();
			for (Category enum1 : enums) {
				if (enum1.getType() == type) {
					return enum1;
				}
			}
			return null;
		}
	}

	public enum CertificateType {
		Private_certificate(-1, "private", "私有"), Public_certificate(1, "public", "公有");
		private int key;
		private String name;
		private String text;

		CertificateType(int key, String name, String text) {
			this.key = key;
			this.name = name;
			this.text = text;

		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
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

		/**
		 * Never returns null: an unknown key falls through to Private_certificate, so
		 * getEnumByKey(0) and getEnumByKey(5) both yield the private entry, just as -1 does.
		 */
		public static CertificateType getEnumByKey(int _type) {
			for (CertificateType c : CertificateType.values()) {
				if (c.getKey() == _type) {
					return c;
				}
			}
            return CertificateType.Private_certificate;
		}

	}

	/**
	 * ProviderType and ServiceOwnerType share the type strings default_form, default_form_cap3 and
	 * default_dee. ServiceOwnerType adds default_cap4_biz and default_external, which
	 * ProviderType.getEnumByType resolves to null.
	 */
	public enum ProviderType {
		DEFAULT_FORM("default_form", "表单", ""), DEFAULT_FORM_CAP3("default_form_cap3", "CAP3表单", "业务生成器/表单应用"), DEFAULT_DEE("default_dee", "dee", "");

		private String type;
		private String name;
		private String text;

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		ProviderType(String type, String name, String text) {
			this.type = type;
			this.name = name;
			this.text = text;
		}

		/**
		 * Calls equals on the constant's type string, so a null argument returns null instead of
		 * throwing; matching is case-sensitive, so Default_Form does not match.
		 */
		public static ProviderType getEnumByType(String _type) {
			for (ProviderType providerType : ProviderType.values()) {
				if (providerType.getType().equals(_type)) {
					return providerType;
				}
			}
			return null;
		}
	}

	public enum ServiceOwnerType {
		DEFAULT_FORM("default_form", "表单"), DEFAULT_FORM_CAP3("default_form_cap3", "业务生成器/表单应用"), DEFAULT_CAP4_BIZ("default_cap4_biz", "cap4应用包通用接口"), DEFAULT_EXTERNAL("default_external",
				"公共接口"), DEFAULT_DEE("default_dee", "dee任务");

		private String type;
		private String text;

		public String getType() {
			return type;
		}

		public String getText() {
			return text;
		}

		ServiceOwnerType(String type, String text) {
			this.type = type;
			this.text = text;
		}

		public static ServiceOwnerType getEnumByType(String _type) {
			for (ServiceOwnerType providerType : ServiceOwnerType.values()) {
				if (providerType.getType().equals(_type)) {
					return providerType;
				}
			}
			return null;
		}
	}

	/**
	 * No lookup by type string is defined here; Enum.valueOf takes the constant name such as
	 * EXTEND_CLASS, not its type string extend_class.
	 */
	public enum ArticulatedType {

		EXTEND_JAVA_SOURCE("extend_java_source", "java文件", ""), EXTEND_CLASS("extend_class", "class文件", ""), AUTO_GENERATION("auto_generation", "自动生成", "");
		
		private String type;
		private String name;
		private String text;

		ArticulatedType(String type, String name, String text) {
			this.type = type;
			this.name = name;
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public enum ProviderStatus {
		/**
		 * DELETE has code 3 but empty name and text, so any display built from getText shows
		 * nothing for it.
		 */
		ON(1, "on", "启用"), OFF(2, "off", "停用"), DELETE(3, "", "");

		private int type;
		private String name;
		private String text;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		ProviderStatus(int type, String name, String text) {
			this.type = type;
			this.name = name;
			this.text = text;
		}

		public static ProviderStatus valueOfType(int type) {
			ProviderStatus[] allSt = values();
			for (ProviderStatus enum1 : allSt) {

				if (enum1.getType() == type) {
					return enum1;
				}
			}
			return null;
		}
	}

	public enum BusinessMethodType {
		/**
		 * Each constant lists the business types it supports. The three relation types serve both,
		 * OUTERTRGGER serves only EXTERNAL_BUSINESS, and the remaining trigger and query types
		 * serve only INTERNAL_BUSINESS. These arrays read BusinessType constants while this enum
		 * initializes, so BusinessType must not read BusinessMethodType in its own initializers.
		 */
		RELATION_USER(1, "userRelation", "手动选择", new BusinessType[] { BusinessType.INTERNAL_BUSINESS, BusinessType.EXTERNAL_BUSINESS }), RELATION_SYS(2, "sysRelation", "自动更新",
				new BusinessType[] { BusinessType.INTERNAL_BUSINESS, BusinessType.EXTERNAL_BUSINESS }), RELATION(3, "relation", "关联", new BusinessType[] {
				BusinessType.INTERNAL_BUSINESS, BusinessType.EXTERNAL_BUSINESS }), TRIGGER_CREATE(4, "create", "新建记录", new BusinessType[] { BusinessType.INTERNAL_BUSINESS }), TRIGGER_UPDATE(5,
				"update", "更新记录", new BusinessType[] { BusinessType.INTERNAL_BUSINESS }), TRIGGER_DISTRIBUTE(6, "distribute", "新建后同步更新", new BusinessType[] { BusinessType.INTERNAL_BUSINESS }), TRIGGER_FEEDBACK(
				7, "feedBack", "反馈", new BusinessType[] { BusinessType.INTERNAL_BUSINESS }), QUERY(8, "query", "更新查询", new BusinessType[] { BusinessType.INTERNAL_BUSINESS }), OUTERTRGGER(
				9, "outTrigger", "触发", new BusinessType[] {BusinessType.EXTERNAL_BUSINESS });

		private int type;
		private String name;
		private String text;

		private BusinessType[] businessTypes;

		/**
		 * Returns a new list in declaration order. For INTERNAL_BUSINESS that is the eight types
		 * RELATION_USER through QUERY, for EXTERNAL_BUSINESS the four RELATION_USER, RELATION_SYS,
		 * RELATION and OUTERTRGGER, and for null an empty list. The break stops after the first
		 * match, so a type is added once even if its array repeats the business type.
		 */
		public static List<MagicEnums.BusinessMethodType> getAllMethodTypeByBusineeType(BusinessType b) {
			List<BusinessMethodType> result = new ArrayList<MagicEnums.BusinessMethodType>();
			if (b != null) {
				BusinessMethodType[] allSt = values();
				for (BusinessMethodType enum1 : allSt) {
					if (enum1.getBusinessTypes() != null) {
						for (BusinessType bt : enum1.getBusinessTypes()) {
							if (b.equals(bt)) {
								result.add(enum1);
								break;
							}
						}
					}
				}
			}
			return result;
		}

		public String getText() {
			return text;
		}

		public BusinessType[] getBusinessTypes() {
			return businessTypes;
		}

		public void setBusinessTypes(BusinessType[] businessTypes) {
			this.businessTypes = businessTypes;
		}

		BusinessMethodType(int type, String name, String text, BusinessType[] types) {
			this.type = type;
			this.name = name;
			this.text = text;
			this.businessTypes = types;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		/**
		 * Lookup by int code; codes run 1 to 9, so valueOfType(9) gives OUTERTRGGER and anything
		 * outside that range gives null.
		 */
		public static BusinessMethodType valueOfType(int type) {
			BusinessMethodType[] allSt = values();
			for (BusinessMethodType enum1 : allSt) {
				if (enum1.getType() == type) {
					return enum1;
				}
			}
			return null;
		}

		/**
		 * Matches the name string exactly, so valueOfName("feedBack") gives TRIGGER_FEEDBACK while
		 * "feedback" gives null; a null argument also returns null.
		 */
		public static BusinessMethodType valueOfName(String name) {
			BusinessMethodType[] allSt = values();
			for (BusinessMethodType enum1 : allSt) {
				if (enum1.getName().equals(name)) {
					return enum1;
				}
			}
			return null;
		}

	}

	public enum BusinessType {
		INTERNAL_BUSINESS("internal", "表单"), EXTERNAL_BUSINESS("external", "通用");

		private String key;
		private String text;

		BusinessType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * Matches the key string: valueOfType("external") gives EXTERNAL_BUSINESS, and any other
		 * string or null gives null.
		 */
		public static BusinessType valueOfType(String type) {
			BusinessType[] allSt = values();
			for (BusinessType enum1 : allSt) {
				if (enum1.getKey().equals(type)) {
					return enum1;
				}
			}
			return null;
		}
	}

	public enum MagicServiceStatus {
		;
		private int key;
		private String text;

		MagicServiceStatus(int key, String text) {
			this.key = key;
			this.text = text;
		}


		public static MagicServiceStatus valueOfKey(int type) {
			MagicServiceStatus[] allSt = values();
			for (MagicServiceStatus enum1 : allSt) {
				if (enum1.getKey() == type) {
					return enum1;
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

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public enum ServiceAuthType {// 服务授权 除全员公开之外可以选择单位或人

		/**
		 * PUBLIC(1) and USERDEFINED(2) carry the name strings public and user-defined. The latter
		 * has a hyphen and differs from its constant name, so Enum.valueOf cannot resolve it from
		 * that string.
		 */
		PUBLIC(1, "public"), USERDEFINED(2, "user-defined");

		private int key;
		private String name;

		ServiceAuthType(int key, String name) {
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

    public enum PublishStatus {

    }

}
