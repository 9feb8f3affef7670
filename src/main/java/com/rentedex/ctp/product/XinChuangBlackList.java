/*
 * Keeps five static string lists, one per BlacklistEnum category, filled once by the static block
 * when the class loads. addBlackList and getBlackList both switch on the same five constants and
 * throw IllegalStateException for any other constant. The getters return the stored lists
 * themselves, not copies, so a change made by one caller is seen by every later caller.
 */
package com.rentedex.ctp.product;

import java.util.ArrayList;
import java.util.List;

public class XinChuangBlackList {
    private static List<String> clientOSBlackList = new ArrayList<>();
    private static List<String> serverOSBlackList = new ArrayList<>();
    private static List<String> serverCPUBlackList = new ArrayList<>();
    private static List<String> serverDBBlackList = new ArrayList<>();
    private static List<String> serverServerBlackList = new ArrayList<>();
    static {
        addBlackList(BlacklistEnum.CLIENT_OS, "Linux aarch64","Linux mips64");
        addBlackList(BlacklistEnum.SERVER_OS, "kylin","UOS");
        addBlackList(BlacklistEnum.SERVER_CPU, "Loongson","Phytium","鲲鹏","兆芯");
        addBlackList(BlacklistEnum.SERVER_DB, "DM.JDBC","OSCAR", "KINGBASE");
        addBlackList(BlacklistEnum.SERVER_APP_SERVER, "/com/tongweb/tomee/catalina/TomEEWebappLoader.class", "/com/apusic/web/http/HttpServer.class");
    }

    /**
     * Private and called only from the static block, so the lists are filled only during class
     * initialization.
     */
    private static void addBlackList(BlacklistEnum type, String... values) {
        switch (type){
            case CLIENT_OS:
                for(String value:values){
                    clientOSBlackList.add(value);
                }
                break;
            case SERVER_OS:
                for(String value:values){
                    serverOSBlackList.add(value);
                }
                break;
            case SERVER_CPU:
                for(String value:values){
                    serverCPUBlackList.add(value);
                }
                break;
            case SERVER_DB:
                for(String value:values){
                    serverDBBlackList.add(value);
                }
                break;
            case SERVER_APP_SERVER:
                for(String value:values){
                    serverServerBlackList.add(value);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * For example, SERVER_DB yields DM.JDBC, OSCAR and KINGBASE in that order.
     */
    public static List<String> getBlackList(BlacklistEnum type) {
        switch (type){
            case CLIENT_OS:
                return clientOSBlackList;
            case SERVER_OS:
                return serverOSBlackList;
            case SERVER_CPU:
                return serverCPUBlackList;
            case SERVER_DB:
                return serverDBBlackList;
            case SERVER_APP_SERVER:
                return serverServerBlackList;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Returns the same list object as getBlackList(BlacklistEnum.CLIENT_OS).
     */
    public static List<String> getClientOSBlackList(){
        return clientOSBlackList;
    }
}
