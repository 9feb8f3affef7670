/*
 * Enumerates released product versions, each with a main version, a service-pack suffix, a release
 * date parsed when the enum loads, and NC and U8 version labels, and fixes one of them as the
 * current version. Callers pick which label to show through getOEMVersion and identify the running
 * version through getCurrentVersion or isCurrentVersion.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

/**
 * OA产品的版本定义<br>
 * 修改枚举值写的时候，请看清方法代码，防止出现粗枝大叶的模棱两可的不负责任的代码
 */
public enum ProductVersionEnum {

    /**
     * Constants are declared in ascending release-date order; older entries leave the NC and U8
     * labels empty.
     */
    V3_0("V3.0", "", "2008-01-11","",""),
    V3_01("V3.01", "", "2008-04-02","",""),
    V3_01SP1("V3.01", "SP1", "2008-05-07","",""),
    V3_01SP2("V3.01", "SP2", "2008-06-30","",""),

    V3_02("V3.02", "", "2008-09-27","",""),
    V3_02SP1("V3.02", "SP1", "2008-11-10","",""),

    V3_05("V3.05", "", "2009-02-28","",""),
    V3_05SP1("V3.05", "SP1", "2009-04-10","",""),

    V3_10("V3.10", "", "2009-09-30","",""),
    V3_10SP1("V3.10", "SP1", "2009-12-10","",""),
    V3_10sp2("V3.10", "SP2", "2010-01-30","",""),

    V3_12("V3.12", "", "2010-05-10","V5.6",""),
    V3_12SP1("V3.12", "SP1", "2010-08-30","V5.7",""),

    V3_20("V3.20", "", "2011-04-30","V5.71",""),
    V3_20SP1("V3.20", "SP1", "2011-06-30","V5.71",""),

    V3_50("V3.50", "", "2012-04-30","V5.72",""),

    V5_0("V5.0", "", "2013-05-30","V5.72",""),
    V5_0SP1("V5.0", "SP1", "2013-08-30","V5.72",""),
    V5_0SP2("V5.0", "SP2", "2013-12-30","V5.72",""),

    V5_1("V5.1", "", "2014-06-30","V5.72",""),
    V5_1SP1("V5.1", "SP1", "2014-09-30","V5.72",""),

    V5_6("V5.6", "", "2015-06-30","V5.72","V12.1"),
    V5_6SP1("V5.6", "SP1", "2015-09-30","V5.72","V12.1");
    
    /**
     * 当前版本 
     */
    private static final ProductVersionEnum CURRENT_VERSION = ProductVersionEnum.V5_6SP1;
    
    /**
     * 主版本号 <br>
     * 如：V3.10
     */
    private String mainVer;
    /**
     * 大补丁版本号<br>
     * 如：SP1、SP2
     */
    private String spVer;
    
    /**
     * NC版本号<br>
     * 如：V5.72
     */
    private String ncVer;
    
    private Date releaseDate;
    
    private String u8Ver;
    
    ProductVersionEnum(String mv, String sp, String rd, String ncVer, String u8Ver) {
        this.mainVer = mv;
        this.spVer = sp;
        // Datetimes.parseDate runs once per constant while the enum class initialises.
        this.releaseDate = Datetimes.parseDate(rd);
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
     * Plain concatenation with no separator: V5_6SP1 gives "V5.6SP1" and V5_6 gives "V5.6".
     */
    public String getCanonicalVersion() {
        return mainVer + spVer;
    }
    
    /**
     * NC wins when both flags are true; entries before V3_12 have an empty NC label and entries
     * before V5_6 an empty U8 label, so e.g. V3_10.getOEMVersion(true, false) returns "".
     */
    public String getOEMVersion(boolean isNC, boolean isU8) {
        if (isNC) {
            return ncVer;
        } else if (isU8){
            return u8Ver;
        }else {
            return mainVer;
        }
    }

    /**
     * Identity test against the fixed current constant, V5_6SP1.
     */
    public boolean isCurrentVersion() {
        return this == ProductVersionEnum.CURRENT_VERSION;
    }

    public Date getReleaseDate() {
		return releaseDate;
	}

	public static ProductVersionEnum getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
