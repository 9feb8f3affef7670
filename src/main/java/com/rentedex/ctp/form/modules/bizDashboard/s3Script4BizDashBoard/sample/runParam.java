/*
 * Holds the settings init reads to build the script method manager; initParam supplies defaults.
 */
package com.rentedex.ctp.form.modules.bizDashboard.s3Script4BizDashBoard.sample;

public class runParam {
    String fPath;

    String fTestDataPath;

    String[] fNoExportPaths;

    String fCommonData;

    String[] fNotScriptList;

    boolean fBuildVersion;

    boolean fExportMoudleHead;
    
    String fExtPackagePath;
}
