/*
 * Lists the product editions, each with an integer key, an edition code, a message key for its
 * display name and a certificate resource suffix, and holds the edition the running system was
 * started as. The current edition is set through initCurrentProductEdition and read back through
 * getCurrentProductEditionEnum, which fails until it is set. The OEM and Cwork checks call static
 * methods by name on a product-info class reached by reflection, and getName uses the U8 check to
 * swap display names.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;

import org.apache.log4j.Logger;

/**
 * 产品版本
 */
public enum ProductEditionEnum {
    
    /**
     * Keys run 0 to 11 in declaration order and are what valueOf(int) matches; some constants
     * share a name key, such as a6 and cwork, and a8u8 and a8nc.
     */
    a6(0,         "A6V5-1"    , "edition.a6.product"            , ""), 
    enterprise(1,   "A8V5-1"    , "edition.enterprise.product"    , ""), 
    entgroup(2,     "A8V5-2"    , "edition.entgroup.product"      , ""), 
    government(3,   "G6V5-1"    , "edition.government.product"    , ".gov"),
    governmentgroup(4, "G6V5-2", "edition.governmentgroup.product", ".gov"), 
    ufidanc(5, 		"NCV5-1" 	, "edition.ufidanc.product"		, ""), 
    ufidau8(6, 		"U8V5-1" 	, "edition.ufidau8.product"		, ""),
    a6s(7,		"A6V5-2"	, "edition.a6s.product"			,""),
    a6u8(8,		"U8+A6V5-1"	, "edition.ufidanc.A6.product"			,""),
    a8u8(9,		"U8+A8V5-1"	, "edition.ufidanc.A8.product"			,""),
    a8nc(10,		"NCA8V5-2"	, "edition.ufidanc.A8.product"			,""),
    cwork(11, 		"CWORK-1"	, "edition.a6.product"	, "");
    
    private int key;
    private String value;
    private String name;
    private String i18nSuffix; // 证书国际化文件后缀名
    
    private static final Logger log = Logger.getLogger(ProductEditionEnum.class);
    private static ProductEditionEnum currentProductEdition = null;
    
    /**
     * Resolved once when the enum class initialises; each of the four OEM and Cwork checks invokes
     * a method by name on this class.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");

    ProductEditionEnum(int k, String v, String n, String a) {
        this.key = k;
        this.value = v;
        this.name = n;
        this.i18nSuffix = a;
    }

    public int getKey() {
        return key;
    }

    public int key() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String value() {
        return value;
    }
    
    public String getName() {
    	// Under U8 OEM only a6 and enterprise are redirected, to the names of a6u8 and a8u8; those
    	// two match neither branch themselves, so the nested call returns their own name and goes
    	// no deeper.
    	if (isU8OEM()) {
    		if (equals(ProductEditionEnum.a6)) {
    			return a6u8.getName();
    		} else if (equals(ProductEditionEnum.enterprise)) {
    			return a8u8.getName();
    		} 
    	}
    	return name;
    }
    
    public String getI18nSuffix() {
        return i18nSuffix;
    }

    /**
     * Overloads the built-in valueOf(String) by parameter type; a linear scan that returns null,
     * not an exception, when no constant has the key, e.g. valueOf(12).
     */
    public static ProductEditionEnum valueOf(int key) {
        ProductEditionEnum[] values = ProductEditionEnum.values();
        if(values != null) {
            for(ProductEditionEnum pee : values) {
                if(pee.key() == key) {
                    return pee;
                }
            }
        }
        return null;
    }
    
    /**
     * Matches the edition code held in value, not the key or the constant name, e.g. "G6V5-1"
     * gives government; an unknown or null code gives null.
     */
    public static ProductEditionEnum valueOfKey(String key) {
    	ProductEditionEnum[] values = ProductEditionEnum.values();
        if(values != null) {
            for(ProductEditionEnum pee : values) {
                if(pee.value().equals(key)) {
                    return pee;
                }
            }
        }
        return null;
	}

	/**
	 * 初始化当前产品版本
	 * @param currentProductEdition
	 */
	public static void initCurrentProductEdition(ProductEditionEnum currentProductEdition) {
	    ProductEditionEnum.currentProductEdition = currentProductEdition;
	}

    /**
     * 获取当前产品版本.
     *
     * @return
     */
    public static ProductEditionEnum getCurrentProductEditionEnum() {
        // No default is supplied: reading before initCurrentProductEdition, or after it was given
        // null, throws.
        if(currentProductEdition == null) {
            throw new InfrastructureException("当前产品版本未成功初始化！");
        }
        return currentProductEdition;
    }
    
    public static boolean isU8OEM() {
    	
    	try {
			// A null return is treated as false, and any failure of the reflective call is logged
			// and also gives false, so callers never see an exception from this or the three
			// checks below, which follow the same pattern.
			Boolean result = (Boolean)MclclzUtil.invoke(productInfoClass, "isU8OEM", null, null, null);
			if(result == null) {
				return false;
			}
			return result.booleanValue();
	    } catch (Exception e) {
	    	log.error(e.getLocalizedMessage(), e);
	    }
    	return false;
    }
    
    public static boolean isNCOEM() {
    	
    	try {
			Boolean result = (Boolean)MclclzUtil.invoke(productInfoClass, "isNCOEM", null, null, null);
			if(result == null) {
				return false;
			}
			return result.booleanValue();
	    } catch (Exception e) {
	    	log.error(e.getLocalizedMessage(), e);
	    }
    	return false;
    }
    
    /**
     * 是不是Cwork内部版 
     * @return
     */
	public static boolean isCworkInner() {
    	
    	try {
			Boolean result = (Boolean)MclclzUtil.invoke(productInfoClass, "isCworkInner", null, null, null);
			if(result == null) {
				return false;
			}
			return result.booleanValue();
	    } catch (Exception e) {
	    	log.error(e.getLocalizedMessage(), e);
	    }
    	return false;
    }
	
    /**
     * 是不是Cwork对外版 
     * @return
     */
	public static boolean isCworkOuter() {
    	
    	try {
			Boolean result = (Boolean)MclclzUtil.invoke(productInfoClass, "isCworkOuter", null, null, null);
			if(result == null) {
				return false;
			}
			return result.booleanValue();
	    } catch (Exception e) {
	    	log.error(e.getLocalizedMessage(), e);
	    }
    	return false;
    }
    
}
