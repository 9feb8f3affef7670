package com.rentedex.ctp.multiapp.run;

/**
 * The app name the data source of a multi-app run serves: AppContext sets it to the default tenant id.
 */
public class DataSource_MultiAppRun {

    private static volatile String appName;

    public static void setAppName(String name) {
        appName = name;
    }
}
