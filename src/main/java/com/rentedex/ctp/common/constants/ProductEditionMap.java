/*
 * Maps six editions to release and development name keys, with a flag marking the development
 * entries, and looks an entry up by edition.
 */
package com.rentedex.ctp.common.constants;

/**
 * 产品版本映射表
 *
 */
@Deprecated
public enum ProductEditionMap {

    B(ProductEditionEnum.a6, "edition.a6.product", false),
    I(ProductEditionEnum.enterprise, "edition.enterprise.product", false),
    K(ProductEditionEnum.government, "edition.government.product", false),
    G(ProductEditionEnum.entgroup, "edition.entgroup.product", false),
    T(ProductEditionEnum.governmentgroup, "edition.governmentgroup.product", false),
    N(ProductEditionEnum.ufidanc, "edition.ufidanc.product", false),
    
    /**
     * Development entries repeat the editions above with isDev true; their name keys drop the
     * .product part, except the a6 entry, which keeps it.
     */
    BA(ProductEditionEnum.a6, "edition.a6.product.development", true),
    IA(ProductEditionEnum.enterprise, "edition.enterprise.development", true),
    KA(ProductEditionEnum.government, "edition.government.development", true),
    GA(ProductEditionEnum.entgroup, "edition.entgroup.development", true),
    TA(ProductEditionEnum.governmentgroup, "edition.governmentgroup.development", true),
    NA(ProductEditionEnum.ufidanc, "edition.ufidanc.development", true);

    private ProductEditionEnum edition;

    private String editionName;
    
    private boolean isDev;

    ProductEditionMap(ProductEditionEnum edition, String editionName, boolean isDev) {
        this.edition = edition;
        this.editionName = editionName;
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
     * Returns the first match in declaration order, so the release entry always wins over its
     * development twin; editions not listed, such as ufidau8, and a null argument give null.
     */
    public static ProductEditionMap valueOf(ProductEditionEnum edition) {
        ProductEditionMap[] values = ProductEditionMap.values();
        if(values != null) {
            for(ProductEditionMap pem : values) {
                if(pem.getEdition().equals(edition)) {
                    return pem;
                }
            }
        }
        return null;
    }
}
