/*
 * Defines the product editions, each with an integer key, a string code, an i18n name key and an
 * i18n suffix. valueOf(int) and valueOfKey(String) scan values() in declaration order and return
 * null when nothing matches. The edition in force lives in a static field:
 * initCurrentProductEdition sets it, and getCurrentProductEditionEnum throws
 * InfrastructureException until it is set. The OEM checks call methods by name on a class resolved
 * at enum load time. getName uses the system.ProductName property and the U8 OEM flag before it
 * falls back to the constant's own name key.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import org.apache.commons.logging.Log;

public enum ProductEditionEnum {

	/**
	 * Keys run 0 to 12 and then 14 to 21, so valueOf(13) returns null. Name keys can be shared:
	 * cwork reuses a6's key, and a8u8 and a8nc share one.
	 */
	a6 (0, "A6V5-1", "edition.a6.product",""),
	enterprise(1, "A8V5-1", "edition.enterprise.product",""),
	entgroup(2, "A8V5-2", "edition.entgroup.product",""),
	government(3, "G6V5-1", "edition.government.product", ".GOV"),
	governmentgroup(4, "G6V5-2", "edition.governmentgroup.product",  ".GOV"),
	ufidanc(5, "NCV5-1", "edition.ufidanc.product", ""),
	ufidau8(6, "U8V5-1", "edition.ufidau8.product", ""),
	a6s(7, "A6V5-2", "edition.a6s.product", ""),
	a6u8(8, "U8+A6V5-1", "edition.ufidanc.A6.product", ""),
	a8u8(9, "U8+A8V5-1", "edition.ufidanc.A8.product", ""),
	a8nc(10, "NCA8V5-2", "edition.ufidanc.A8.product", ""),
	cwork(11, "CWORK-1", "edition.a6.product", ""),
	a6p(12, "A6PV5-1", "edition.a6p.product",""),
	a8n1(14, "A8NV5-1", "edition.a8n1.product",""),
	a8n2(15, "A8NV5-2", "edition.a8n2.product",""),
	g6n1(16, "G6NV5-1", "edition.g6n1.product",".GOV"),
	g6n2(17, "G6NV5-2", "edition.g6n2.product", ".GOV"),
	g6su1(18, "G6SUV5-1", "edition.governmentsupervision.product",".GOV"),
	g6su2(19, "G6SUV5-2", "edition.governmentsupervisiongroup.product",".GOV"),
	n6v51(20, "N6V5-1", "edition.n6v51.product",".N6"),
	n6v52(21, "N6V5-2", "edition.n6v52.product",".N6");
		
    private static Log log = CtpLogFactory.getLog(ProductEditionEnum.class);

	private int key;
	private String value;
	private String name;
	private String i18nSuffix;

	/**
	 * The suffix is empty for most editions and is ".GOV" or ".N6" for the government and N6
	 * families.
	 */
	ProductEditionEnum(int key, String value, String name, String i18nSuffix) {
		this.key = key;
		this.value = value;
		this.name = name;
		this.i18nSuffix = i18nSuffix;
	}
	
	public int getKey() {
		return this.key;
	}

	/**
	 * Same field as getKey(); the lookup below uses this form.
	 */
	public int key() {
	    return this.key;
	}

	public String getValue() {
		return this.value;
	}

	public String value() {
	    return this.value;
	}
	/**
	 * A non-blank system.ProductName property overrides the name of every edition. Without it,
	 * under U8 OEM, a6 and enterprise borrow the names of a6u8 and a8u8. Example: enterprise with
	 * isU8OEM() true returns "edition.ufidanc.A8.product". The recursive call ends because a8u8 is
	 * neither a6 nor enterprise.
	 */
	public String getName() {

	    String productName = SystemProperties.getInstance().getProperty("system.ProductName");
	    if(Strings.isNotBlank(productName)) {
	    	return productName;
	    }
		if (isU8OEM()) {
            if (this.equals(a6)){
                return a6u8.getName();
            } else if (this.equals(enterprise)) {
                return a8u8.getName();
            }
        }
		return this.name;
	}

	
    public String getI18nSuffix() {
        return i18nSuffix;
    }

    /**
     * This overloads the implicit valueOf(String), and the first constant whose key matches wins.
     * Example: valueOf(3) gives government.
     */
    public static ProductEditionEnum valueOf(int key) {
		ProductEditionEnum[] values = ProductEditionEnum.values();
		if (values != null) {
			for (ProductEditionEnum productEdition : values) {
				if (productEdition.key() == key) {
					return productEdition;
				}
			}
		}
		return null;
	}
	
	/**
	 * This matches on the edition code, not on the numeric key, and the comparison is
	 * case-sensitive. Because equals is called on the constant's code, a null argument returns
	 * null instead of throwing. Example: valueOfKey("G6V5-1") gives government.
	 */
	public static ProductEditionEnum valueOfKey(String key) {
		ProductEditionEnum[] values = ProductEditionEnum.values();
		if (values != null) {
			for (ProductEditionEnum productEdition : values) {
				if (productEdition.value().equals(key)) {
					return productEdition;
				}
			}
		}
		return null;
	}
	
	
	//-------------------------ProductEdition相关方法--------------------------------------------------
	private static ProductEditionEnum currentProductEdition = null;

	
	/**
	 * The argument is stored as given; passing null puts getCurrentProductEditionEnum back into
	 * its throwing state.
	 */
	public static void initCurrentProductEdition(ProductEditionEnum productEdition) {
		currentProductEdition = productEdition;
	}
	
	/**
	 * 返回当前产品版本
     * @return  当前产品版本
	 */
	public static ProductEditionEnum getCurrentProductEditionEnum() {
		if (currentProductEdition == null) {
			throw new InfrastructureException("当前产品版本未成功初始化！");
		}
		return currentProductEdition;
	}
	
    private static Boolean isU8OEM = null;
    private static Boolean isNCOEM = null;
    /**
     * Resolved once, when the enum class initializes, and shared by all four OEM checks below,
     * which invoke methods on it by name with null arguments.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
        
    public static boolean isU8OEM(){
        // The first call fixes the cached value. If the reflective call throws or returns null,
        // the flag stays false for the life of the class and is not retried.
        if (isU8OEM == null){
            try {
                isU8OEM = (Boolean)MclclzUtil.invoke(productInfoClass, "isU8OEM", null, null, null);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
            if (isU8OEM == null)
                isU8OEM = false;
        }
       return isU8OEM;
    }
    
    public static boolean isNCOEM() {
        if (isNCOEM == null) {
            try {
                isNCOEM = (Boolean) MclclzUtil.invoke(productInfoClass, "isNCOEM", null, null, null);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }

            if (isNCOEM == null) {
                isNCOEM = false;
            }
        }
        return isNCOEM;
    }
    
    /**
     * Unlike the U8 and NC checks, this result is not cached, so every call invokes reflectively
     * again. A failure or a null result gives false.
     */
    public static boolean isCworkInner() {
    	try {
	        Boolean obj = (Boolean) MclclzUtil.invoke(productInfoClass, "isCworkInner", null, null, null);
	        return obj == null ? false : obj;
    	} catch (Exception e) {
    		log.error(e.getLocalizedMessage(), e);
    		return false;
    	}
    }
    
    public static boolean isCworkOuter() {
    	try {
	        Boolean obj = (Boolean) MclclzUtil.invoke(productInfoClass, "isCworkOuter", null, null, null);
	        return obj == null ? false : obj;
    	} catch (Exception e) {
    		log.error(e.getLocalizedMessage(), e);
    		return false;
    	}
    }
}
