/*
 * Lists the report view patterns, each pairing a numeric key with a data name, the name of an
 * XML-loading method and the name of a build bean. getByKey scans every constant in turn and
 * returns null for an unknown key, so 20 gives CHART and 40 gives null.
 */
package com.rentedex.ctp.reportengine.view.enums;

public enum ReportViewPatternEnum {
  GRID(10,"gridData","loadGridXml","reportBuildGrid"), 
  CHART(20,"chartData","loadChartXml","reportBuildECharts"),
  EXCEL(30,"excelData","loadExcelXml","reportBuildExcel"); 
  private int key;
  private String value;
  private String loadXMLMethod;
  private String reportBuildBean;

  private ReportViewPatternEnum(int key,String value,String loadXMLMethod,String reportBuildBean){
    this.key=key;
    this.value=value;
    this.loadXMLMethod=loadXMLMethod;
    this.reportBuildBean=reportBuildBean;
  }

  public static ReportViewPatternEnum getByKey(int key) {
    ReportViewPatternEnum[] arrays = ReportViewPatternEnum.values(); 
    for( ReportViewPatternEnum rvpes : arrays ){ 
        if( key==rvpes.key ){
            return rvpes; 
        } 
    }
    return null;
  }
  public int key(){
    return key;
  }
  public String value(){
    return value;
  }
  public String loadXMLMethod(){
    return loadXMLMethod;
  }
  public String reportBuildBean(){
    return reportBuildBean;
  }
}
