/*
 * Lists product releases in ascending release order, each with a main version, an optional patch
 * label, a release date string parsed once per constant when the enum class initializes, and the
 * versions reported under the NC and U8 OEM variants. One constant is fixed as current.
 * getCanonicalVersion joins the main and patch text, and getOEMVersion chooses which version
 * string a caller reports.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

public enum ProductVersionEnum {
    //各版本发布日期
    V3_0("V3.0", "", "2008-01-11", "", ""),
    V3_01("V3.01", "", "2008-04-02", "", ""),
    V3_01SP1("V3.01", "SP1", "2008-05-07", "", ""),
    V3_01SP2("V3.01", "SP2", "2008-06-30", "", ""),
    V3_02("V3.02", "", "2008-09-27", "", ""),
    V3_02SP1("V3.02", "SP1", "2008-11-10", "", ""),
    V3_05("V3.05", "", "2009-02-28", "", ""),
    V3_05SP1("V3.05", "SP1", "2009-04-10", "", ""),
    V3_10("V3.10", "", "2009-09-30", "", ""),
    V3_10SP1("V3.10", "SP1", "2009-12-10", "", ""),
    V3_10sp2("V3.10", "SP2", "2010-01-30", "", ""),
    /**
     * Entries above this one have an empty NC version, and the U8 version stays empty until
     * V5_1SP1, so OEM callers on those older entries get an empty string rather than null.
     */
    V3_12("V3.12", "", "2010-05-10", "V5.6", ""),
    V3_12SP1("V3.12", "SP1", "2010-08-30", "V5.7", ""),
    V3_20("V3.20", "", "2011-04-30", "V5.71", ""),
    V3_20SP1("V3.20", "SP1", "2011-06-30", "V5.71", ""),
    V3_50("V3.50", "", "2012-04-30", "V5.72", ""),
    V5_0("V5.0", "", "2013-05-30", "V5.72", ""),
    V5_0SP1("V5.0", "SP1", "2013-08-30", "V5.72", ""),
    V5_0SP2("V5.0", "SP2", "2013-12-30", "V5.72", ""),
    V5_1("V5.1", "", "2014-06-30", "V5.72", ""),
    V5_1SP1("V5.1", "SP1", "2014-09-30", "V5.75", "V12.0"),
    V5_6("V5.6", "", "2015-06-30", "V5.75", "V12.1"),
    V5_6SP1("V5.6", "SP1", "2015-09-30", "V5.80", "V12.1"),
    V6_0("V6.0", "", "2016-06-30", "V5.80", "V12.5"),
    V6_0SP1("V6.0", "SP1", "2016-09-30", "V5.80", "V12.5"),
    V6_1("V6.1", "", "2017-04-30", "V5.80", "V12.5"),
    V6_1SP1("V6.1", "SP1", "2017-08-15", "V5.80", "V12.5"),
    V6_1SP2("V6.1", "SP2", "2017-10-30", "V5.80", "V12.5"),
    V7_0("V7.0", "", "2018-06-30", "V5.80", "V12.5"),
    V7_0SP1("V7.0", "SP1", "2018-07-30", "V5.80", "V12.5"),
    V7_0SP2("V7.0", "SP2", "2018-09-30", "V5.80", "V12.5"),
    V7_0SP3("V7.0", "SP3", "2018-11-30", "V5.80", "V12.5"),
    V7_1("V7.1", "", "2019-03-30", "V5.80", "V12.5"),
    V7_1SP1("V7.1", "SP1", "2019-07-30", "V5.80", "V12.5"),              //目前最新版本
    ;
    
    /**
     * 当前产品版本
     */
    private static final ProductVersionEnum CurrentVersion = V7_1SP1;
    /**
     * 主版本号
     */
    private String mainVer;
    /**
     * 补丁版本
     */
    private String spVer;
    /**
     * 发布时间
     */
    private Date releaseDate;
    /**
     * NC OEM使用的产品版本
     */
    private String ncVer;

    /**
     * U8 OEM使用的产品版本
     */
    private String u8Ver;
    
    private ProductVersionEnum(String mainVer, String spVer, String releaseDate, String ncVer, String u8Ver) {
        this.mainVer = mainVer;
        this.spVer= spVer;
        // The parsed Date is stored, so getReleaseDate returns that object, not the literal text.
        this.releaseDate = Datetimes.parseDate(releaseDate);
        this.ncVer = ncVer;
        this.u8Ver = u8Ver;
    }
    
    public String getMainVersion() {
        return mainVer;
    }
    
    public String getSpVersion() {
        return spVer;
    }
    
    /**
     * An empty patch label leaves the main version alone: V3_0 gives "V3.0", while V3_01SP1 gives
     * "V3.01" + "SP1" = "V3.01SP1", with no separator.
     */
    public String getCanonicalVersion() {
        return mainVer + spVer;
    }
    
    /**
     * The NC flag is checked first, so passing both flags true returns the NC version; with both
     * false the main version is returned.
     */
    public String getOEMVersion(boolean isNC,boolean isU8) {
    	if(isNC){
    		return ncVer;
    	}else if(isU8){
    		return u8Ver;
    	}else{
        return mainVer;
    	}
    }
    
    /**
     * Enum constants are singletons, so this identity comparison is exact and only V7_1SP1 answers
     * true.
     */
    public boolean isCurrentVersion() {
        return (this == CurrentVersion);
    }
    
    public Date getReleaseDate() {
        return releaseDate;
    }
    
    /**
     * 当前版本号
     * @return
     */
    public static ProductVersionEnum getCurrentVersion() {
        return CurrentVersion;
    }   
}
