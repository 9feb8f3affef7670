package com.rentedex.ctp.plugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 插件开关页（FunctionalModuleController）的插件分类，各列表的顺序即页面上的顺序。
 */
public class PluginConstant {

    public static final List<String> culture = list("bulletin", "news", "inquiry", "bbs", "blog", "show", "guestbook");

    public static final List<String> coordination = list("meeting", "calendar", "plan", "taskmanage", "project", "edoc",
            "infosend", "agent", "supervise", "signinmanage", "attendance", "everybodyWork");

    public static final List<String> HR = list("hr", "salary");

    public static final List<String> knowledge = list("doc", "archive", "index", "isearch", "indexResume");

    public static final List<String> report = list("report", "seeyonreport", "filereport", "excelreport", "performanceReport",
            "sysdata", "behavioranalysis", "wfanalysis");

    public static final List<String> map = list("lbs");

    public static final List<String> nc = list("nc", "ncfinance", "ncbusinessplatform", "ncsupplychain", "ncehr", "ncvoucher",
            "ncear", "ncpdc", "ncfdc");

    public static final List<String> u8 = list("u8", "u8voucher");

    public static final List<String> eas = list("eas", "easvoucher");

    public static final List<String> zx = list("zx", "broadcast");

    public static final List<String> other = list("office_enable", "webmail", "rss", "sms", "ca", "m1", "cmp", "weixin",
            "imo", "orgsync", "ldap", "https", "ntp", "unarybackup", "videoconference", "officeOcx", "pdf", "barCode",
            "formBiz", "colCube", "datarelation", "restlog", "sysStatusSensor", "voucher", "sapvoucher", "cip", "dee",
            "identification", "professionalSignetures", "relateMember", "fk", "xc", "genius", "cloudapp", "footprint",
            "yunxuetang", "formtalk", "sursenExchange", "gke", "contentTemplate", "advanceOffice", "designer", "i18n",
            "worktimeset", "usersystem", "taskProject", "culture");

    private static List<String> list(String... ids) {
        return Collections.unmodifiableList(Arrays.asList(ids));
    }
}
