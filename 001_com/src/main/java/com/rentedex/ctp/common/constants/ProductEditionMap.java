/*
 * Pairs six editions of ProductEditionEnum with a message key and a flag, and each edition appears
 * twice: first as a product entry with the flag false, then as a development entry with the flag
 * true. The getters return these three values unchanged, and lookup by edition goes through the
 * valueOf overload.
 */
package com.rentedex.ctp.common.constants;

/**
 * 产品版本枚举类--新旧版本对照
 * 
 */
@Deprecated
public enum ProductEditionMap {
	B(ProductEditionEnum.a6, "edition.a6.product", false), I(ProductEditionEnum.enterprise, "edition.enterprise.product",
			false), K(ProductEditionEnum.government,
					"edition.government.product",
					false), G(ProductEditionEnum.entgroup, "edition.entgroup.product",
							false), T(ProductEditionEnum.governmentgroup,
									"edition.governmentgroup.product",
									false), N(ProductEditionEnum.ufidanc, "edition.ufidanc.product", false),

	BA(ProductEditionEnum.a6, "edition.a6.product.development", true), IA(ProductEditionEnum.enterprise,
			"edition.enterprise.development",
			true), KA(ProductEditionEnum.government, "edition.government.development",
					true), GA(ProductEditionEnum.entgroup, "edition.entgroup.development",
							true), TA(ProductEditionEnum.governmentgroup,
									"edition.governmentgroup.development", true), NA(
											ProductEditionEnum.ufidanc,
											"edition.ufidanc.development", true);

	private ProductEditionEnum edition;
	private String editionName;
	private boolean isDev;

	private ProductEditionMap(ProductEditionEnum edition, String name, boolean isDev) {
		this.edition = edition;
		this.editionName = name;
		this.isDev = isDev;
	}

	public ProductEditionEnum getEdition() {
		return edition;
	}

	public String getEditionName() {
		return editionName;
	}

	public boolean isDev() {
		return isDev;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose edition equals the
	 * argument, so it always yields the product entry (B for a6) and never the development one; an
	 * edition not listed, such as ufidau8, or a null argument gives null.
	 */
	public static ProductEditionMap valueOf(ProductEditionEnum edition) {
		ProductEditionMap[] enums = values();
		if (enums != null) {
			for (ProductEditionMap enum1 : enums) {
				if (enum1.getEdition().equals(edition)) {
					return enum1;
				}
			}
		}
		return null;
	}
}
