package com.rentedex.ctp.common.ctpenumnew;

/**
 * The kinds that the enum administration pages work with. The keys travel as request parameters
 * (tabType, type, roleType, repeat).
 */
public class Enums {

	/**
	 * The tabs of the enum administration; CtpEnumUtil.caculateEnumType gives the tab of an enum.
	 */
	public enum EnumTabType {
		SYSTEMENUM(1),
		PUBLICENUM(2),
		ORGENUM(3),
		BUSINESSENUM(4),
		UNITIMAGEENUM(5),
		BUSINESSIMAGEENUM(6),
		UNITSEEWORKENUM(7),
		SELECTENUM(8);

		private final int key;

		EnumTabType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}

	/** The nodes of the enum tree; -1 asks for every kind. */
	public enum EnumTreeNodeType {
		CATEGORYNODE(0),
		ENUMNODE(1),
		ENUMITEMNODE(2);

		private final int key;

		EnumTreeNodeType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}

	/** Who administers the enums: the system administrator or a unit's administrator. */
	public enum EnumAdminRoleType {
		SYSTEMADMINENUM(0),
		ORGADMINENUM(1);

		private final int key;

		EnumAdminRoleType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}

	/** What an Excel import does with an item that already exists: skip it or overwrite it. */
	public enum ImportExcelType {
		SKIP("skip"),
		COVER("cover");

		private final String key;

		ImportExcelType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
