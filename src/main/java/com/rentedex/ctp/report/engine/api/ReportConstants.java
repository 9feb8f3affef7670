/*
 * Gathers the string keys and enums shared across the report engine. They cover row markers,
 * format codes, template file rules and replacement attribute names, plus enums for field types,
 * form controls, databases, SQL operators, joins, ordering, charts, templates and result keys.
 * Most enums pair a constant with a code or i18n key and offer a lookup that returns null instead
 * of throwing when nothing matches. Some enums expose setters or public fields, so their values
 * are shared state for the whole JVM and a change made anywhere is seen everywhere.
 */
package com.rentedex.ctp.report.engine.api;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.List;

public class ReportConstants {

  public static final String ROW_TYPE_KEY = "rowType";
  public static final String ROW_SUM_KEY = "rowSumKey";

  /**
   * These are the strings "1" and "0", so compare them as strings with equals, not as numbers.
   */
  public static final String ROW_TOTAL = "1";
  public static final String ROW_SUB_TOTAL = "0";

  /**
   * Format codes are plain identifiers matched as strings. The date codes spell their pattern in
   * lower case, and in SimpleDateFormat mm means minutes, so do not pass these codes as patterns.
   */
  public static final String FORMAT_HUNDRED = "format_hundred";
  public static final String FORMAT_THOUSAND = "format_thousand";
  public static final String FORMAT_YMD_CHINA = "yyyy-mm-dd-china";
  public static final String FORMAT_YM_CHINA = "yyyy-mm-china";
  public static final String FORMAT_MD_CHINA = "mm-dd-china";
  public static final String FORMAT_YMD_NUMBER = "yyyy-mm-dd-number";
  public static final String FORMAT_YMDHM_NUMBER = "yyyy-mm-dd-hh-mm-number";//yyyy-MM-dd HH:mm 
  public static final String FORMAT_YM_NUMBER = "yyyy-mm-number";
  public static final String FORMAT_MD_NUMBER = "mm-dd-number";

  public static final String FORMAT_YMDHM = "yyyy-mm-dd-hh-mm";
  public static final String FORMAT_YMD = "yyyy-mm-dd";

  public static final String FORMAT_DAY_OF_WEEK = "day_of_week";

  public static final String FORMAT_SHOWIMAGE = "showImage";
  public static final String FORMAT_SHOWNAME = "showName";
  public static final String FORMAT_SHOWMAP = "showMap";
  public static final String FORMAT_SHOWMAP_IMAGE = "showMapAndImage";

  /**
   * Built with Guava Lists.newArrayList, so the list is mutable and shared; any add or remove
   * changes the allowed suffixes for every caller. Entries are lower case with no leading dot.
   */
  public static final List<String> RPT_TPL_ALLOW_FILE_SUFFIX = Lists.newArrayList("css", "js", "png", "jpg", "gif", "svg", "ttf", "woff", "eot", "json");
  public static final String RPT_TPL_METAINFO_FILENAME = "meta-info.json";

  public static final String ROW_NUM = "_system__rownumber";

  public static final String COLUMN_MERGE = "_columnMerge_";

  public static final String EMPTY_VALUE = "empty";

  public static final String need_replace_id = "id";
  public static final String need_replace_type = "type";
  public static final String need_replace_display = "display";
  public static final String need_replace_design_id = "designId";
  public static final String need_replace_path_type = "pathType";
  public static final String need_replace_extra_str = "extraStr";

  public static final String nr_type_value_enum = "enum";
  public static final String nr_type_value_enumitem = "enumitem";
  public static final String nr_path_value_syscond = "syscond";
  public static final String nr_path_value_default = "default";
  public static final String nr_path_value_auth = "auth";
  /**
   * key is the database type name compared with FieldBean.getDbType in ReportUtil.getRealValue,
   * where only LONG and INTEGER trigger numeric conversion. text is an i18n resource key and is
   * empty for LONG and INTEGER.
   */
  public enum FieldType {
    VARCHAR("VARCHAR","form.input.varchar.label"),
    DECIMAL("DECIMAL","form.base.fieldtype.int.label"),
    TIMESTAMP("TIMESTAMP","form.input.datetime.label"),
    DATETIME("DATETIME","form.base.fieldtype.timestamp.label"),
    LONGTEXT("LONGTEXT","form.input.longtext.label"),
    LONG("LONG",""),
    INTEGER("INTEGER","");

    private String key;
    private String text;

    private FieldType(String key, String text) {
      this.key = key;
      this.text=text;
    }

    public String getKey() {
      return key;
    }
    
    public String getText() {
    	return text;
    }

  }

  /**
   * label has no getter and stays inside the constant. comName equals the constant name in lower
   * case for every constant, which the lookup in of relies on.
   */
  public enum FieldComType {
	  TEXT("文本框", "text"),
	    TEXTAREA("文本域", "textarea"),
	    CHECKBOX("复选框", "checkbox"),
	    RADIO("单选框", "radio"),
	    SELECT("下拉框", "select"),
	    DATE("日期控件", "date"),
	    DATETIME("日期时间控件", "datetime"),
	    MEMBER("人员", "member"),
	    MULTIMEMBER("多人员", "multimember"),
	    ACCOUNT("单位", "account"),
	    MULTIACCOUNT("多单位", "multiaccount"),
	    DEPARTMENT("部门", "department"),
	    MULTIDEPARTMENT("多 部门", "multidepartment"),
	    POST("岗位", "post"),
	    MULTIPOST("多岗位", "multipost"),
	    LEVEL("职务级别", "level"),
	    MULTILEVEL("多职务级别", "multilevel"),
	    PROJECT("关联项目", "project"),
	    IMAGE("插入图片（附件图片）", "image"),
	    IMAGEENUM("图片枚举", "imageenum"),
	    CUSTOMENUM("v5的自定义枚举", "customenum"),
	    MAP("地图位置控件", "map"),
	    NODEPOLICY("节点权限", "nodepolicy"),
	    CUSTOMTYPE("v5的自定义类型", "customtype");

    private String label;
    private String comName;

    FieldComType(String label, String comName) {
      this.label = label;
      this.comName = comName;
    }

    public String getComName() {
      return comName;
    }
    
    /**
     * Compares by comName rather than identity, and a null argument gives false. Since each
     * comName is unique, this matches == for non-null constants.
     */
    public boolean equels(FieldComType fieldComType){
      if(fieldComType == null){
        return false;
      }else{
        return comName.equals(fieldComType.comName);
      }
    }
    
    /**
     * Upper-cases the code and resolves it by constant name, which works because each comName is
     * its constant name in lower case; for example, "multimember" gives MULTIMEMBER. A null or
     * unknown code throws inside the try and yields null.
     */
    public static FieldComType of(String comName) {
    	try {
			return valueOf(comName.toUpperCase());
		} catch (Exception e) {
			return null;
		}
    }

  }

  public enum DatabaseType {
    MYSQL("mysql", "MySQL"), 
    ORACLE("oracle", "Oracle"), 
    SQLSERVER("sql server", "Microsoft SQL Server"), 
    POSTGRESQL("postgreSQL", "PostgreSQL"), 
    DM("dm","DM DBMS");

    private String key;
    private String value;

    DatabaseType(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the product name in value, not key, with case-sensitive equals. So "MySQL" gives
     * MYSQL, while "mysql" or null gives null.
     */
    public static DatabaseType getDbCategory(String db) {
      DatabaseType dbCategory = null;
      if (db != null) {
        DatabaseType[] values = DatabaseType.values();
        for (DatabaseType category : values) {
          if (db.equals(category.getValue())) {
            dbCategory = category;
            break;
          }
        }
      }
      return dbCategory;
    }

  }

  /**
   * sql() returns the operator text. Like and Include both give "like", so code that must tell
   * them apart has to compare the constants themselves.
   */
  public enum Operation {
    Equal("="), NotEqual("<>"), Greater(">"), GreatEqual(">="), Less("<"), LessEqual("<="), Like("like"), NotLike("not like"), In("in"), Include("like");

    private String sql;

    Operation(String sql) {
      this.sql = sql;
    }

    public String sql() {
      return this.sql;
    }
  }

  public enum DisplayType {
    PAGE, EXPORT
  }

  public enum DesignType {
    QUERY("reportengine.design.type.query"), STATISTICS("reportengine.design.type.statistics"), MULTSTATS("reportengine.design.type.multstats"),
    SCHEDULEDSTATS("reportengine.design.type.scheduledstats"), SUMMARY("reportengine.design.type.summary");

    private String i18n;

    private DesignType(String i18n) {
      this.i18n = i18n;
    }

    public String getI18n() {
      return i18n;
    }

    /**
     * Matches the exact constant name, case-sensitive, and null or an unknown name gives null.
     * getI18n returns the resource key, not resolved text.
     */
    public static DesignType getByName(String name) {
      DesignType[] types = DesignType.values();
      for (DesignType designType : types) {
        if (designType.name().equals(name)) {
          return designType;
        }
      }
      return null;
    }
  }

  public enum PenetrateMode {
    row, cell, query
  }

  public enum TableHeaderType {
    row, column
  }

  public enum JoinType {
    /**
     * value is the SQL join keyword; text is a fixed Chinese label returned as is, not through
     * ResourceUtil.
     */
    InnerJoin("inner join", "内连接"), LeftJoin("left join", "左连接"), RightJoin("right join", "右连接"), FullJoin("full join", "全连接");
    private String value;
    private String text;

    JoinType(String value, String text) {
      this.value = value;
      this.text = text;
    }

    public String getValue() {
      return value;
    }

    public String getText() {
      return text;
    }
  }

  public enum ExpressType {
    calOperator, conOperator, compareOperator, notOperator, numberFinal, fun, field, bracket, systemvar, string
  }

  public enum ValueType {
    numberValue, booleanValue, empty, date, datetime, nullValue, stringValue
  }

  public enum OrderBy {
    none("none", "无"), asc("asc", "升序"), desc("desc", "降序");
    private String value;
    private String text;

    private OrderBy(String value, String text) {
      this.value = value;
      this.text = text;
    }

    public String getValue() {
      return value;
    }

    /**
     * The setters replace the value or text of the constant itself, so a change is seen by every
     * user of that constant for the life of the JVM.
     */
    public void setValue(String value) {
      this.value = value;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }
  }

  public enum ScheduleType {
    dayReport, weekReport, monthReport, quarterReport, halfofyearReport, yearReport
  }

  public enum ReportViewType {
    RentedexForm, Phone, Pad, PcAndPhone
  }
  
  public enum ChartType{
      column(1,"vreport.stats.section.column"),
      bar(2,"vreport.stats.section.bar"),
      line(3,"vreport.stats.section.line"),
      area(4,"vreport.stats.section.area"),
      pie(5,"vreport.stats.section.pie"),
      ring(6,"vreport.stats.section.ring"),
      radar(7,"vreport.stats.section.radar"),
      map(8,"vreport.stats.section.map"),
      funnel(9,"vreport.stats.section.funnel");
      private Integer key;
      private String text;
      ChartType(Integer key,String text){
          this.key=key;
          this.text=text;
      }
      public Integer getKey() {
          return key;
      }
      public void setKey(Integer key) {
          this.key = key;
      }
      /**
       * Resolves the stored i18n key through ResourceUtil on every call, so setText must be given
       * a key, not display text. setKey and setText alter the shared constant.
       */
      public String getText() {
          return ResourceUtil.getString(text);
      }
      public void setText(String text) {
          this.text = text;
      }
      
  }
  
  /**
   * QUERY and STATS share key 0, so key cannot tell them apart. of matches name case-insensitively
   * and returns null for null or unknown input.
   */
  public enum RptTplType{
    
    QUERY(0,"query"),
    STATS(0,"stats");
    
    private int key;
    private String name;
    
    private RptTplType(int key,String name) {
      this.key = key;
      this.name = name;
    }

    public int getKey() {
      return key;
    }

    public String getName() {
      return name;
    }
    
    public static RptTplType of(String platform) {
      if(platform == null){
        return null;
      }else{
        for(RptTplType p : RptTplType.values()){
          if(p.getName().equalsIgnoreCase(platform)){
            return p;
          }
        }
      }
      return null;
    }
    
  }
  
  public enum RptTplCategory{

    TABLELIST(0, "tableList"), CARDLIST(1, "cardList"), PIECHART(2, "pieChart"), RADARCHART(3, "radarChart"), LINECHART(4, "lineChart"), BARCHART(5, "barChart"), FUNNELCHART(6, "funnelChart"),Map(7,"map");

    private int key;
    private String name;
    
    private RptTplCategory(int key,String name) {
      this.key = key;
      this.name = name;
    }

    public int getKey() {
      return key;
    }

    public String getName() {
      return name;
    }
    
    /**
     * Keys run 0 to 7 in declaration order. Matching ignores case, so "PIECHART" finds PIECHART
     * through its name "pieChart".
     */
    public static RptTplCategory of(String platform) {
      if(platform == null){
        return null;
      }else{
        for(RptTplCategory p : RptTplCategory.values()){
          if(p.getName().equalsIgnoreCase(platform)){
            return p;
          }
        }
      }
      return null;
    }
    
  }
  
  public enum RptTplPlatform{
    
    PC(0, "pc"), MOBILE(1, "mobile");

    private int key;
    private String name;
    
    private RptTplPlatform(int key,String name) {
      this.key = key;
      this.name = name;
    }

    public int getKey() {
      return key;
    }

    public String getName() {
      return name;
    }
    
    public static RptTplPlatform of(String platform) {
      if(platform == null){
        return null;
      }else{
        for(RptTplPlatform p : RptTplPlatform.values()){
          if(p.getName().equalsIgnoreCase(platform)){
            return p;
          }
        }
      }
      return null;
    }
  }
  
  public enum RptTplSystemType {

    /**
     * CUSTOM and CLOUD share key 1, so only the name tells them apart; of matches names the same
     * way as in the other template enums.
     */
    DEFAULT(0, "default"), CUSTOM(1, "custom"), CLOUD(1, "cloud");

    private int key;
    private String name;

    private RptTplSystemType(int key, String name) {
      this.key = key;
      this.name = name;
    }

    public int getKey() {
      return key;
    }

    public String getName() {
      return name;
    }

    public static RptTplSystemType of(String platform) {
      if (platform == null) {
        return null;
      } else {
        for (RptTplSystemType p : RptTplSystemType.values()) {
          if (p.getName().equalsIgnoreCase(platform)) {
            return p;
          }
        }
      }
      return null;
    }

  }
  
  public enum QueryMergeType {
    link,
    union
  }
  
  public enum UnionMode{
    union,
    unionAll
  }
  
  
  public enum ResultType{
     Engine("rcp","rpp","v","css","sv","p"),CAP("penetrate","rowParams","","css","sv","p");
     
     
       
       /**
        * Public non-final fields: assigning one changes it for every user of the constant.
        */
       public String rowPenetrateKey;
       public String rowParamsKey;
       public String cellValueKey;
       public String cellStyleKey;
       public String cellOrginalValueKey;
       public String cellPenetrateKey;
       /**
        * The third and fourth parameters fill cellValueKey and cellStyleKey despite their row
        * names. So for Engine the cell value key is "v" and the style key is "css".
        */
       private ResultType(String rowPenetrateKey,String rowParamsKey,String rowValueKey,String rowStyleKey,String cellOrginalValueKey,String cellPenetrateKey){
           this.rowPenetrateKey=rowPenetrateKey;
           this.rowParamsKey=rowParamsKey;
           this.cellValueKey=rowValueKey;
           this.cellStyleKey=rowStyleKey;
           this.cellOrginalValueKey=cellOrginalValueKey;
           this.cellPenetrateKey=cellPenetrateKey;
       }
  
  }
  
  public enum AddtionProp{
    
    NeedSpecialFormat("needSpecialFormat"),
    EnumLevel("enumLevel"),
    IsFinalChild("isFinalChild"),
    HideEnumEmpty("hideEnumEmpty"),
    DefaultWhereSql("defaultWhereSql"),
    DefaultParamsSysKey("defaultParamsSysKey"),
    IsSort("IsSort");
    
    /**
     * key mostly repeats the constant name with a lower-case first letter, but IsSort keeps
     * "IsSort", so read the key field rather than deriving it from the name.
     */
    public String key;
    
    private AddtionProp(String key){
      this.key = key;
    }
    
  }
  

}
