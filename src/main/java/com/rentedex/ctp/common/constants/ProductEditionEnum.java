/*
 * Enumerates product editions, each with a unique numeric key, a code string, a message key and an
 * i18n suffix that is ".gov" only for the two government editions. initCurrentProductEdition
 * stores the current edition and getCurrentProductEditionEnum reads it back, throwing until it has
 * been set. The OEM and cwork checks invoke methods of a product info class obtained through
 * MclclzUtil. The two OEM answers are cached after their first call, and getName consults the U8
 * answer.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

/**
 * 产品版本枚举类
 * 
 */
public enum ProductEditionEnum {
    a6(0, "A6V5-1", "edition.a6.product", ""), 
    enterprise(1, "A8V5-1", "edition.enterprise.product", ""), 
    entgroup(2, "A8V5-2", "edition.entgroup.product", ""), 
    government(3, "G6V5-1", "edition.government.product", ".gov"), 
    governmentgroup(4, "G6V5-2", "edition.governmentgroup.product", ".gov"), 
    ufidanc(5, "NCV5-1", "edition.ufidanc.product", ""), 
    ufidau8(6, "U8V5-1", "edition.ufidau8.product", ""), 
    a6s(7, "A6V5-2", "edition.a6s.product", ""), 
    a6u8(8, "U8+A6V5-1", "edition.ufidanc.A6.product", ""), 
    a8u8(9, "U8+A8V5-1", "edition.ufidanc.A8.product", ""), 
    a8nc(10, "NCA8V5-2", "edition.ufidanc.A8.product", ""), 
    cwork(11,"CWORK-1", "edition.a6.product", ""),
    a6p(12,"A6PV5-1", "edition.a6p.product", ""),
    ;
    
    private int key;
    private String value;
    private String name;
    private String i18nSuffix;//是否需要国际化拼接

    
    private static Log log = CtpLogFactory.getLog(ProductEditionEnum.class);

    /*初始化时赋值*/
    private static ProductEditionEnum currentProductEdition = null;

    private static Boolean isU8OEM = null;
    private static Boolean isNCOEM = null;


    
    /**
     * Resolved once while the enum class initializes, after all constants exist, so the
     * constructor never depends on it.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");

    
    private ProductEditionEnum(int key, String value, String name , String i18nSuffix) {
        this.key = key;
        this.value = value;
        this.name = name;
        this.i18nSuffix = i18nSuffix;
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

    /**
     * Under U8 OEM, a6 and enterprise report the names of a6u8 and a8u8 instead. The delegated
     * call goes no further because neither a6u8 nor a8u8 is redirected. Every other edition, and
     * every edition when not U8 OEM, returns its own name; a8u8 and a8nc share one name, as do
     * cwork and a6.
     */
    public String getName() {
        if (isU8OEM()) {
            if (this.equals(a6)) {
                return a6u8.getName();
            }
            else if (this.equals(enterprise)) {
                return a8u8.getName();
            }
        }
        return name;
    }

    public String getI18nSuffix() {
        return i18nSuffix;
    }

    /**
     * Linear scan on key. Keys 0 to 12 are unique, so key 9 gives a8u8 and any other number gives
     * null.
     */
    public static ProductEditionEnum valueOf(int key) {
        ProductEditionEnum[] enums = values();
        if(enums != null){
            for(ProductEditionEnum enum1 : enums){
                if(enum1.key() == key){
                    return enum1;
                }
            }
        }
        return null;
    }
    
    /**
     * Despite the method name, this matches the code string held in value, so "A8V5-1" gives
     * enterprise. The match is exact and case-sensitive, and an unknown string or null gives null.
     */
    public static ProductEditionEnum valueOfKey(String value) {
        ProductEditionEnum[] enums = values();
        if(enums != null){
            for(ProductEditionEnum enum1 : enums){
                if(enum1.value().equals(value)){
                    return enum1;
                }
            }
        }
        return null;
    }
    
    /**
     * 初始化当前产品版本
     * @param edition
     */
    public static void initCurrentProductEdition(ProductEditionEnum edition){
        // Passing null here puts the getter back into its throwing state.
        ProductEditionEnum.currentProductEdition = edition;
    }
    
    /**
     * 获取当前产品版本枚举
     * @return
     */
    public static ProductEditionEnum getCurrentProductEditionEnum(){
        if(null == currentProductEdition){
            throw new InfrastructureException("当前产品版本未成功初始化！");
        }
        
        return currentProductEdition;
    }

    /**
     * 是否U8的OEM版本
     * @return
     */
    public static boolean isU8OEM(){
        // Lazy cache: the first call asks the product info class, and if that call throws or
        // yields null, false is stored, so a failure is logged once and never retried. A
        // non-Boolean result fails the cast inside the try and ends the same way.
        if(isU8OEM == null) {
            try {
                isU8OEM = (Boolean) MclclzUtil.invoke(productInfoClass,"isU8OEM",null,null,null);
            }catch (Exception ex){
                log.error(ex.getLocalizedMessage(),ex);
            }
            if(isU8OEM == null){
                isU8OEM = false;
            }
        }
        return isU8OEM;
    }

    /**
     * 是否NC的OEM版本
     * @return
     */
    public static boolean isNCOEM() {
        // Same caching as isU8OEM, for the NC answer; after the first call the stored value is
        // returned without invoking again.
        if(isNCOEM == null) {
            try {
                isNCOEM = (Boolean) MclclzUtil.invoke(productInfoClass,"isNCOEM",null,null,null);
            }catch (Exception ex){
                log.error(ex.getLocalizedMessage(),ex);
            }
            if(isNCOEM == null){
                isNCOEM = false;
            }
        }
        return isNCOEM;
    }

    /**
     * 是否内部协同版本
     * @return
     */
    public static boolean isCworkInner(){
        // Unlike the OEM checks, nothing is cached: every call invokes the product info class
        // again, and an exception or a null result yields false.
        try {
            Boolean o = (Boolean) MclclzUtil.invoke(productInfoClass,"isCworkInner",null,null,null);
            if(o == null){
                return false;
            }
            return o;
        }catch (Exception ex){
            log.error(ex.getLocalizedMessage(),ex);
        }
        return false;
    }
    /**
     * 是否外部协同版本
     * @return
     */
    public static boolean isCworkOuter(){
        // Mirrors isCworkInner for the outer answer, with the same uncached behavior and false on
        // failure.
        try {
            Boolean o = (Boolean) MclclzUtil.invoke(productInfoClass,"isCworkOuter",null,null,null);
            if(o == null){
                return false;
            }
            return o;
        }catch (Exception ex){
            log.error(ex.getLocalizedMessage(),ex);
        }
        return false;
    }
}
