/*
 * Lists the product's releases in chronological order. Each release has a main version, a
 * service-pack suffix, a release date parsed when the enum loads, and NC and U8 version labels.
 * One constant is fixed as the current version. getOEMVersion picks the label to show from two
 * flags.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

public enum ProductVersionEnum {
	/**
	 * Early releases carry empty NC and U8 labels, so getOEMVersion returns "" for them when
	 * either flag is set.
	 */
	V3_0("V3.0", "", "2008-01-11", "" ,  ""),
	
	V3_01("V3.01", "", "2008-04-02",  "" ,  ""),
	V3_01SP1("V3.01", "SP1", "2008-05-07", "" , ""),
	V3_01SP2("V3.01", "SP2", "2008-06-30", "" , ""),
	
	V3_02("V3.02", "", "2008-09-27", "" ,  ""),
	V3_02SP1("V3.02", "SP1", "2008-11-10","" , ""),
	
	V3_05("V3.05", "", "2009-02-28",  "" , ""),
	V3_05SP1("V3.05", "SP1", "2009-04-10","" ,""),
	
	V3_10("V3.10", "", "2009-09-30",  "" , ""),
	V3_10SP1("V3.10", "SP1", "2009-12-10","" ,""),
	/**
	 * The constant name uses a lower-case "sp", but the suffix stored is "SP2", so
	 * getCanonicalVersion gives "V3.10SP2".
	 */
	V3_10sp2("V3.10", "SP2", "2010-01-30","" ,""),
	
	V3_12("V3.12", "", "2010-05-10",  "V5.6" , ""),
	V3_12SP1("V3.12", "SP1", "2010-08-30","V5.7" ,""),
	
	V3_20("V3.20", "", "2011-04-30",  "V5.71" , ""),
	V3_20SP1("V3.20", "SP1", "2011-06-30","V5.71" ,""),
	
	V3_50("V3.50", "", "2012-04-30",  "V5.72" , ""),
	
	V5_0("V5.0", "", "2013-05-30",  "V5.72" , ""),
	V5_0SP1("V5.0", "SP1", "2013-08-30","V5.72" ,""),
	V5_0SP2("V5.0", "SP2", "2013-12-30","V5.72" ,""),

	V5_1("V5.1", "", "2014-06-30",  "V5.72" , ""),
	/**
	 * This is the first release with a U8 label; for V5_1 and earlier, isU8 yields "".
	 */
	V5_1SP1("V5.1", "SP1", "2014-09-30", "V5.75" , "V12.0"),
	
	V5_6("V5.6", "", "2015-06-30", "V5.75" , "V12.1"),
	V5_6SP1("V5.6", "SP1", "2015-09-30", "V5.80" , "V12.1"),
	V6_0("V6.0", "", "2016-06-30", "V5.80" , "V12.5"),
	V6_0SP1("V6.0", "SP1", "2016-09-30", "V5.80" , "V12.5"),
	V6_1("V6.1", "", "2017-04-30", "V5.80" , "V12.5"),
	V6_1SP1("V6.1", "SP1", "2017-08-15","V5.80" ,  "V12.5"),
	V6_1SP2("V6.1", "SP2", "2017-10-30","V5.80" ,  "V12.5"),
	V7_0("V7.0", "", "2018-06-30", "V5.80" , "V12.5"),
	V7_0SP1("V7.0", "SP1", "2018-07-30", "V5.80" , "V12.5"),
	V7_0SP2("V7.0", "SP2", "2018-09-30", "V5.80" , "V12.5"),
	V7_0SP3("V7.0", "SP3", "2018-11-30", "V5.80" , "V12.5"),
	V7_1("V7.1", "", "2019-03-30", "V5.80" , "V12.5"),
	V7_1SP1("V7.1", "SP1", "2019-07-30", "V5.80" , "V12.5"),
	V8_0("V8.0", "", "2020-04-30", "V5.80" , "V12.5"),
	V8_0SP1("V8.0", "SP1", "2020-08-15", "V5.80" , "V12.5"),
    V8_0SP2("V8.0", "SP2", "2020-11-13", "V5.80" , "V12.5"),
	V8_1("V8.1", "", "2021-09-15", "V5.80" , "V12.5"),
	V8_1SP1("V8.1", "SP1", "2022-03-30", "V5.80" , "V12.5"),
	V8_1SP2("V8.1", "SP2", "2022-07-30", "V5.80" , "V12.5");

	/**
	 * Changing the current release means pointing this at another constant, and isCurrentVersion
	 * follows automatically. The constants are declared in date order, so the enum's ordinal-based
	 * compareTo also orders releases by date.
	 */
	private static final ProductVersionEnum CurrentVersion = V8_1SP2;
	
	private String mainVer;
	private String spVer;
	
	private String ncVer;
	private String u8Ver;
	
	private Date releaseDate;
	
	/**
	 * The date string is parsed by Datetimes.parseDate once per constant, when the class
	 * initializes.
	 */
	ProductVersionEnum(String mainVer, String spVer, String releaseDate, String ncVer, String u8Ver) {
		this.mainVer = mainVer;
		this.spVer = spVer;
		this.releaseDate = Datetimes.parseDate(releaseDate);
		this.ncVer = ncVer;
		this.u8Ver = u8Ver;
	}
	public String getMainVersion(){
		return this.mainVer;
	}
	public String getSpVersion(){
		return this.spVer;
	}
	/**
	 * The parts are joined without a separator: V7_0SP3 gives "V7.0SP3", and V7_0 gives just
	 * "V7.0".
	 */
	public String getCanonicalVersion(){
		return this.mainVer + this.spVer;
	}
	/**
	 * NC takes precedence when both flags are true. Example: V5_1SP1 with isNC false and isU8 true
	 * returns "V12.0"; with both flags false it returns "V5.1".
	 */
	public String getOEMVersion(boolean isNC, boolean isU8){
		if(isNC) {
			return this.ncVer;
		} else if(isU8) {
			return this.u8Ver;
		} else {
			return this.mainVer;
		}
	}
	/**
	 * An identity comparison, which works because enum constants are singletons.
	 */
	public boolean isCurrentVersion() {
		return this == CurrentVersion;
	}
	public Date getReleaseDate() {
		return this.releaseDate;
	}
	public static ProductVersionEnum getCurrentVersion() {
		return CurrentVersion;
	}
}
