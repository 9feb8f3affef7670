/*
 * Holds a static table of plugin entries for each product and decides whether a plugin id counts
 * as valid for the running product edition. The static initializer runs in a fixed order. It first
 * links each product key to its map in productMap, then records which plugins depend on others,
 * then fills the maps through addPlugin, so every map is complete once the class has loaded.
 * getAllPluginList4ProductLine picks one map from the current edition's numeric key. isValidPlugin
 * combines edition-specific exclusions, a reflective hasPlugin check on dependency targets, and
 * the display and value flags of the matching entry in that map. All state is static and shared by
 * every caller.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * Assigning the raw MapUtils.EMPTY_SORTED_MAP to a Map<String, Info> in
 * getAllPluginList4ProductLine is an unchecked conversion, and this annotation silences that
 * warning for the whole class.
 */
@SuppressWarnings("unchecked")
public class PlugInList {
    /**
     * Resolved once at class load and used only as the target class for the reflective hasPlugin
     * call in isValidPlugin.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
    /**
     * Each of these maps is keyed by plugin id, and each value is the Info built for that product.
     * No addPlugin call in this class names a6-s, a6-p or cap+, so within this class those three
     * maps get no entries.
     */
    private static Map<String, Info> a8PluginInfoList = new HashMap<>();
    private static Map<String, Info> a6PluginInfoList = new HashMap<>();
    private static Map<String, Info> a6sPluginInfoList = new HashMap<>();
    private static Map<String, Info> a6pPluginInfoList = new HashMap<>();
    private static Map<String, Info> g6PluginInfoList = new HashMap<>();
    private static Map<String, Info> capPluginInfoList = new HashMap<>();
    /**
     * Maps a plugin id to a comma-separated list of other plugin ids. isValidPlugin treats the
     * plugin as valid if hasPlugin is true for any id in that list.
     */
    private static Map<String, String> pluginDependency = new HashMap<>();
    /**
     * Lookup from the product name passed to addPlugin to the map that receives the entry. It must
     * be filled before the first addPlugin call, or productMap.get returns null and class
     * initialization fails.
     */
    private static Map<String, Map<String, Info>> productMap = new HashMap<>();

    static {
        productMap.put("a8", a8PluginInfoList);
        productMap.put("a6", a6PluginInfoList);
        productMap.put("g6", g6PluginInfoList);
        productMap.put("a6-s", a6sPluginInfoList);
        productMap.put("a6-p", a6pPluginInfoList);
        productMap.put("cap+", capPluginInfoList);

        // Several dependents share one target, so a hasPlugin result of true for v_colcockpit
        // makes colCube, performanceReport, behavioranalysis, footprint and wfanalysis all valid.
        pluginDependency.put("colCube", "v_colcockpit");
        pluginDependency.put("performanceReport", "v_colcockpit");
        pluginDependency.put("behavioranalysis", "v_colcockpit");
        pluginDependency.put("footprint", "v_colcockpit");
        pluginDependency.put("wfanalysis", "v_colcockpit");

        pluginDependency.put("news", "v_culture");
        pluginDependency.put("bulletin", "v_culture");
        pluginDependency.put("bbs", "v_culture");
        pluginDependency.put("inquiry", "v_culture");
        pluginDependency.put("show", "v_culture");

        pluginDependency.put("project", "v_mbo");
        pluginDependency.put("taskProject", "v_mbo");
        pluginDependency.put("plan", "v_mbo");
        pluginDependency.put("taskmanage", "v_mbo");
        pluginDependency.put("calendar", "v_mbo");
        pluginDependency.put("leaderagenda", "v_mbo");

        pluginDependency.put("rss", "doc");
        pluginDependency.put("blog", "doc");

        pluginDependency.put("uc", "zx");

        pluginDependency.put("basereport", "v_reportcenter");
        pluginDependency.put("filereport", "v_reportcenter");
        pluginDependency.put("excelreport", "v_reportcenter");

        pluginDependency.put("formAdvanced", "edoc");

        // This is the only multi-target entry: it is split into salary and hr, and either one
        // alone is enough.
        pluginDependency.put("defined", "salary,hr");

        pluginDependency.put("officeOcx", "advanceOffice");
        pluginDependency.put("pdf", "advanceOffice");


        // Arguments are the plugin id, the value flag (0 or 1 here), the display flag, the hasCode
        // flag, and the products that receive the entry. Only the display and value flags affect
        // isValidPlugin.
        addPlugin("addressbook", 1, false, true, "a6", "a8", "g6");
        addPlugin("advanceOffice", 0, true, true, "a6", "a8", "g6");
        addPlugin("agent", 1, false, true, "a6", "a8", "g6");
        addPlugin("archive", 0, true, true, "a6", "a8", "g6");
        addPlugin("applink", 0, true, true, "a6", "a8", "g6");
        addPlugin("attendance", 0, true, true, "a6", "a8", "g6");
        addPlugin("autoinstall", 1, false, true, "a6", "a8", "g6");
        addPlugin("barCode", 0, true, true, "a6", "a8", "g6");
        addPlugin("bbs", 1, false, true, "a6", "a8", "g6");
        // The same id can carry different flags per product. Here blog has value 1 for a8 and g6
        // but 0 for a6, so a table lookup alone would accept it on a8 and reject it on a6.
        addPlugin("blog", 1, false, true, "a8", "g6");
        addPlugin("blog", 0, false, true, "a6");
        addPlugin("bulletin", 1, false, true, "a6", "a8", "g6");
        addPlugin("ca", 0, true, true, "a6", "a8", "g6");
        addPlugin("calendar", 0, false, true, "a6", "a8", "g6");
        addPlugin("cip", 1, false, true, "a6", "a8", "g6");
        addPlugin("colCube", 0, false, true, "a6", "a8", "g6");
        addPlugin("collaboration", 1, false, true, "a6", "a8", "g6");
        addPlugin("contentTemplate", 1, false, true, "a6", "a8", "g6");
        addPlugin("dataDump", 1, false, true, "a6", "a8", "g6");
        addPlugin("dee", 0, true, true, "a6", "a8", "g6");
        addPlugin("didicar", 0, true, true, "a6", "a8", "g6");
        addPlugin("doc", 0, true, true, "a6", "a8", "g6");
        addPlugin("eas", 0, false, true, "a6");
        addPlugin("eas", 0, true, true, "a8", "g6");
        addPlugin("easvoucher", 0, false, true, "a6");
        addPlugin("easvoucher", 0, true, true, "a8", "g6");
        addPlugin("edoc", 0, true, true, "a6", "a8", "g6");
        addPlugin("everybodyWork", 0, true, true, "a6", "a8", "g6");
        addPlugin("fk", 1, false, true, "a8", "g6");
        addPlugin("fk", 0, false, true, "a6");
        addPlugin("form", 0, false, true, "a6", "a8", "g6");
        addPlugin("formAdvanced", 0, true, true, "a6", "a8", "g6");
        addPlugin("formBiz", 0, true, true, "a6", "a8", "g6");
        // This is one of the few entries with hasCode false. Because display is true, the table
        // lookup in isValidPlugin rejects it on every product.
        addPlugin("formBizModify", 0, true, false, "a6", "a8", "g6");
        addPlugin("genius", 1, false, true, "a6", "a8", "g6");
        addPlugin("gke", 0, true, true, "a6", "a8", "g6");
        addPlugin("guestbook", 1, false, true, "a6", "a8", "g6");
        addPlugin("hongbao", 0, true, true, "a6", "a8", "g6");
        addPlugin("hr", 0, true, true, "a6", "a8", "g6");
        addPlugin("https", 1, true, true, "a6", "a8", "g6");
        // i18n is registered for a6 and a8 only, so on the g6 map the lookup finds nothing and
        // isValidPlugin returns false.
        addPlugin("i18n", 1, false, false, "a6");
        addPlugin("i18n", 1, false, true, "a8");
        addPlugin("international", 0, false, true, "a8", "a6");
        addPlugin("identification", 0, true, true, "a6", "a8", "g6");
        addPlugin("imo", 0, true, true, "a6", "a8", "g6");
        addPlugin("index", 0, true, true, "a6", "a8", "g6");
        addPlugin("infosend", 0, true, true, "a6", "a8", "g6");
        addPlugin("inquiry", 1, false, true, "a6", "a8", "g6");
        addPlugin("isearch", 1, false, true, "a6", "a8", "g6");
        addPlugin("isignature", 0, true, true, "a6", "a8", "g6");
        addPlugin("isignaturenet", 0, true, true, "a6", "a8", "g6");
        addPlugin("isnc", 0, true, true, "a6", "a8", "g6");
        addPlugin("kingsms", 0, true, true, "a6", "a8", "g6");
        addPlugin("ldap", 0, true, true, "a6", "a8", "g6");
        addPlugin("leaderwindow", 0, true, true, "a6", "a8", "g6");
        addPlugin("m1", 1, false, true, "a6", "a8", "g6");
        addPlugin("m3", 0, false, true, "a6", "a8", "g6");
        addPlugin("meeting", 0, true, true, "a6", "a8", "g6");
        addPlugin("mm1", 1, false, true, "a6", "a8", "g6");
        addPlugin("moffice", 0, true, true, "a6", "a8", "g6");
        addPlugin("multicall", 0, true, true, "a6", "a8", "g6");
        addPlugin("nc", 0, false, true, "a6");
        addPlugin("nc", 0, true, true, "a8", "g6");
        addPlugin("ncehr", 0, false, true, "a6");
        addPlugin("ncehr", 0, true, true, "a8", "g6");
        addPlugin("ncfdc", 0, true, true, "a6", "a8", "g6");
        addPlugin("ncfinance", 0, false, true, "a6");
        addPlugin("ncfinance", 0, true, true, "a8", "g6");
        addPlugin("ncsupplychain", 0, false, true, "a6");
        addPlugin("ncsupplychain", 0, true, true, "a8", "g6");
        addPlugin("ncvoucher", 0, true, true, "a6", "a8", "g6");
        addPlugin("news", 1, false, true, "a6", "a8", "g6");
        addPlugin("notice", 1, false, true, "a6", "a8", "g6");
        addPlugin("oapzgl", 0, false, true, "a6");
        addPlugin("oapzgl", 0, true, true, "a8", "g6");
        addPlugin("office", 1, true, true, "a6", "a8", "g6");
        addPlugin("officeOcx", 0, true, true, "a6", "a8", "g6");
        addPlugin("pdf", 0, false, true, "a6", "a8", "g6");
        addPlugin("performanceReport", 0, false, true, "a6", "a8", "g6");
        addPlugin("personalAffair", 1, false, true, "a6", "a8", "g6");
        addPlugin("plan", 0, false, true, "a6", "a8", "g6");
        addPlugin("professionalSignetures", 0, true, true, "a6", "a8", "g6");
        addPlugin("project", 0, false, true, "a6", "a8", "g6");
        addPlugin("pubResource", 1, false, true, "a6", "a8", "g6");
        addPlugin("relateMember", 1, false, true, "a6", "a8", "g6");
        addPlugin("report", 1, false, true, "a6", "a8", "g6");
        addPlugin("rss", 1, false, true, "a8", "g6");
        addPlugin("rss", 0, false, true, "a6");
        addPlugin("rtx", 0, false, true, "a6");
        addPlugin("rtx", 0, true, true, "a8", "g6");
        addPlugin("sap", 0, false, true, "a6");
        addPlugin("sap", 0, true, true, "a8", "g6");
        addPlugin("show", 1, false, true, "a6", "a8", "g6");
        addPlugin("seeyonreport", 0, true, true, "a6", "a8", "g6");
        addPlugin("sms", 0, true, true, "a6", "a8", "g6");
        addPlugin("sursenExchange", 0, true, true, "a6", "a8", "g6");
        addPlugin("system", 1, false, true, "a6", "a8", "g6");
        addPlugin("taskmanage", 0, false, true, "a6", "a8", "g6");
        addPlugin("template", 1, false, true, "a6", "a8", "g6");
        addPlugin("thirdpartReport", 0, true, true, "a6", "a8", "g6");
        addPlugin("u8", 0, true, true, "a6", "a8", "g6");
        addPlugin("u8business", 0, true, true, "a6", "a8", "g6");
        addPlugin("u8voucher", 0, true, true, "a6", "a8", "g6");
        addPlugin("uc", 0, true, true, "a6", "a8", "g6");
        addPlugin("zx", 0, true, true, "a6", "a8", "g6");
        addPlugin("ufmobile", 0, false, true, "a6");
        addPlugin("ufmobile", 0, true, true, "a8", "g6");
        addPlugin("unarybackup", 0, true, true, "a6", "a8", "g6");
        addPlugin("videoconference", 0, true, true, "a6", "a8", "g6");
        addPlugin("webmail", 1, false, true, "a6", "a8", "g6");
        addPlugin("webservice", 1, false, true, "a6", "a8", "g6");
        addPlugin("websiteIntegrate", 0, true, true, "a6", "a8", "g6");
        addPlugin("weixin", 0, true, true, "a6", "a8", "g6");
        addPlugin("worktimeset", 1, false, true, "a6", "a8", "g6");
        addPlugin("xc", 0, true, true, "a6", "a8", "g6");
        addPlugin("yunxuetang", 0, true, true, "a6", "a8", "g6");
        addPlugin("neigou", 0, true, true, "a6", "a8", "g6");
        addPlugin("workflowAdvanced", 0, false, true, "a6", "a8", "g6");
        addPlugin("wfanalysis", 0, false, true, "a8", "g6");
        addPlugin("wfanalysis", 0, false, true, "a6");
        addPlugin("behavioranalysis", 0, false, true, "a8", "g6");
        addPlugin("behavioranalysis", 0, false, true, "a6");
        addPlugin("orgsync", 0, false, true, "a6");
        addPlugin("orgsync", 0, true, true, "a8", "g6");
        addPlugin("sapvoucher", 0, true, true, "a8", "g6");
        addPlugin("formtalk", 0, true, true, "a6", "a8", "g6");
        // These three ids appear as dependency targets above. Their own entries have display true,
        // so asking isValidPlugin about them directly gives false.
        addPlugin("v_culture", 0, true, false, "a6", "a8", "g6");
        addPlugin("v_colcockpit", 0, true, false, "a6", "a8", "g6");
        addPlugin("v_mbo", 0, true, false, "a6", "a8", "g6");
        addPlugin("vjoin", 0, false, true, "a6", "a8", "g6");
        addPlugin("VoiceDistinguish", 0, true, true, "a6", "a8", "g6");//语音识别
        addPlugin("baseOfficeTrans", 0, true, true, "a6", "a8", "g6");//office转换器
        addPlugin("yongzhongOfficeTrans", 0, true, true, "a6", "a8", "g6");//office转换器
        // The order of product names does not matter, because each name only selects the map that
        // receives a copy of the entry.
        addPlugin("C1KQ",0, false, true, "a8", "g6", "a6");
        addPlugin("C2EIPAS1",0, false, true, "a8", "g6", "a6");
        addPlugin("C2EIPAS2",0, false, true, "a8", "g6", "a6");
        addPlugin("LEXMIC4",0, false, true, "a8", "g6", "a6");
        addPlugin("lexmisforpay",0, false, true, "a8", "g6", "a6");
        addPlugin("lexmisinv",0, false, true, "a8", "g6", "a6");
        addPlugin("basereport", 0, false, true, "a8", "g6", "a6");
        addPlugin("filereport", 0, false, true, "a8", "g6", "a6");
        addPlugin("excelreport", 0, false, true, "a8", "g6", "a6");
        addPlugin("v_reportcenter", 0, false, true, "a8", "g6", "a6");

        addPlugin("security", 0, false, true, "a8", "g6", "a6");

        addPlugin("cdp", 0, false, true, "a8", "g6", "a6");

        addPlugin("BI-Runtime", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-U8", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-NC", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-K3", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-Analytics", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-Develop", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-Excel", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-EAS", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-MD", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-Tplus", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-PPA", 0, false, true, "a8", "g6", "a6");
        addPlugin("BI-U8C", 0, false, true, "a8", "g6", "a6");

        //能力平台
        addPlugin("cap_base", 0, false, true, "a6");
        addPlugin("cap_advance", 0, false, true, "a8", "g6", "a6");
        addPlugin("vPortalAdvanced", 0, false, true, "a8", "g6", "a6");
        addPlugin("vPortalBigScreen", 0, false, true, "a8", "g6", "a6");

        addPlugin("businessflow", 0, false, true, "a8", "g6", "a6");

        addPlugin("SD_KD_BILL", 0, false, true, "a8", "g6", "a6");
        addPlugin("SD_KD_VOUCHER", 0, false, true, "a8", "g6", "a6");

        addPlugin("wis", 0, false, true, "a8", "g6", "a6");


        addPlugin("lexmiscinv",0, false, true, "a8", "g6", "a6");
        addPlugin("lexmispay",0, false, true, "a8", "g6", "a6");

        //表单应用
        addPlugin("formapp", 0, false, true, "a8", "g6", "a6");

        addPlugin("elearning", 0, false, true, "a8", "g6", "a6");
        addPlugin("ai", 0, false, true, "a8", "g6", "a6");  //AI识别
        addPlugin("qunje", 0, false, true, "a8", "g6", "a6");

        addPlugin("weixinMiniProgram",0, false, true, "a8","g6","a6"); //微信小程序
        addPlugin("businessorganization",0, false, true, "a8","g6","a6");
        addPlugin("ctpstudio",0, false, true, "a8","g6","a6");
        addPlugin("trustdo",0, false, true, "a8","g6","a6");
        addPlugin("trustdoDx",0, false, true, "a8","g6","a6");
        addPlugin("ofd",0, false, true, "a8","g6","a6"); //OFD版式
        addPlugin("wpstrans",0, false, true, "a8","g6","a6");
        addPlugin("business",0, false, true, "a8","g6","a6");
        addPlugin("govreport",0, false, true, "a8","g6","a6");

        addPlugin("secret", 0, false, true, "a8", "g6", "a6");
        addPlugin("domestic", 0, false, true, "a8", "g6", "a6");
        addPlugin("lexmiscivp",0, false, true, "a8", "g6", "a6");
        addPlugin("lexmiscivocr",0, false, true, "a8", "g6", "a6");
        addPlugin("lexmiscifu8c",0, false, true, "a8", "g6", "a6");
        addPlugin("media",0, false, true, "a8", "g6", "a6"); //流媒体
        addPlugin("travel", 0, false, true, "a8", "g6", "a6");  //差旅
        addPlugin("finereport", 0, false, true, "a8", "g6", "a6");

        // Entries with display true and hasCode false. leaderagenda and footprint still pass
        // isValidPlugin when their dependency target reports hasPlugin true, since that check runs
        // before the table lookup.
        addPlugin("leaderagenda", 0, true, false, "a6", "a8", "g6");
        addPlugin("salary", 0, true, false, "a6", "a8", "g6");
        addPlugin("defined", 0, true, false, "a6", "a8", "g6");
        addPlugin("footprint", 0, true, false, "a6", "a8", "g6");
        addPlugin("workflowAI", 0, true, false, "a6", "a8", "g6");
        addPlugin("econtract",0, true, false, "a6", "a8", "g6");    //电子合同系统
    }

    /**
     * Creates a separate Info for each product named. If a key is added twice for the same
     * product, HashMap.put keeps only the later entry. A product name missing from productMap
     * causes a NullPointerException during static initialization.
     */
    private static void addPlugin(String key, int value, boolean display, boolean hasCode, String... products) {
        for (String product : products) {
            productMap.get(product).put(key, new Info(key, value, display, hasCode));
        }
    }

    /**
     * Returns the shared static map itself, so any change a caller makes is seen by every later
     * lookup.
     */
    private static Map<String, Info> getA8PluginInfoList() {
        return a8PluginInfoList;
    }

    private static Map<String, Info> getA6PluginInfoList() {
        return a6PluginInfoList;
    }

    /**
     * A6专业版插件
     */
    private static Map<String, Info> getA6pPluginInfoList() {
        return a6pPluginInfoList;
    }

    private static Map<String, Info> getA6SPluginInfoList() {
        return a6sPluginInfoList;
    }

    private static Map<String, Info> getG6PluginInfoList() {
        return g6PluginInfoList;
    }

    /**
     * Maps the current edition's numeric key to one product map. Keys 1, 2, 14 and 15 all share
     * the a8 map, and 3 and 4 share the g6 map. Any key not listed falls to default and returns
     * null.
     */
    public static Map<String, Info> getAllPluginList4ProductLine() {
        // The edition is read on every call, so the result follows whatever ProductEditionEnum
        // reports at call time.
        int key = ProductEditionEnum.getCurrentProductEditionEnum().getKey();
        Map<String, Info> pluginInfoList = null;
        switch (key) {
            case 0:
                pluginInfoList = getA6PluginInfoList();
                break;
            case 1:
            case 2:
            case 14:
            case 15:
                pluginInfoList = getA8PluginInfoList();
                break;
            case 3:
            case 4:
                pluginInfoList = getG6PluginInfoList();
                break;
            case 7:
                pluginInfoList = getA6SPluginInfoList();
                break;
            case 12:
                pluginInfoList = getA6pPluginInfoList();
                break;
            case 13:
                // For key 13 this returns an empty map rather than null, so lookups simply find no
                // plugin and isValidPlugin returns false unless the dependency check already
                // succeeded.
                pluginInfoList = MapUtils.EMPTY_SORTED_MAP;
                break;
            default:
                break;
        }
        return pluginInfoList;
    }

    /**
     * Decides in three stages, and the first stage that returns ends the call. Edition exclusions
     * can only reject, dependency targets can only accept, and the table lookup decides everything
     * else. For example, for defined on a8, if hasPlugin is false for salary and true for hr, the
     * result is true. This holds even though the defined entry itself has display true and would
     * otherwise be rejected.
     */
    public static boolean isValidPlugin(String pluginId) {
        ProductEditionEnum curVer = ProductEditionEnum.getCurrentProductEditionEnum();
        // Key 12 selects the a6-p map in getAllPluginList4ProductLine, and here it gets the same
        // blog and rss exclusion as ProductEditionEnum.a6.
        boolean isA6P = curVer.getKey() == 12;
        // When Strings.in reports the id among the listed ones, the method rejects it immediately.
        // This happens even if a dependency target would have made it valid.
        if ((ProductEditionEnum.a6.equals(curVer) || isA6P) && Strings.in(pluginId, new String[]{"blog", "rss"})) {
            return false;
        } else if (ProductEditionEnum.a6s.equals(curVer) && Strings.in(pluginId, new String[]{"show", "project", "taskmanage", "plan", "blog", "rss"})) {
            return false;
        }

        // a plugin is valid as soon as any plugin it depends on is licensed
        String productPluginIds = pluginDependency.get(pluginId);
        if (productPluginIds != null) {
            // A single-target value such as v_mbo splits into one element, so the loop below
            // handles both single and multiple targets the same way.
            String[] idArray = productPluginIds.split(",");
            for (String id : idArray) {
                // The call passes productInfoClass, the method name hasPlugin, one String
                // parameter type, a null instance and the dependency id. The returned object is
                // cast to Boolean and unboxed for the test.
                if ((Boolean) MclclzUtil.invoke(productInfoClass, "hasPlugin", new Class[]{String.class}, null, new Object[]{id})) {
                    return true;
                }
            }
        }
        // Stays false if no entry matches, so an id absent from the current product's map is
        // treated as invalid.
        boolean isValid = false;
        // The scan goes over the values and compares each entry's key, instead of calling get on
        // the map. Since the map is keyed by the same id, at most one entry can match.
        Collection<Info> pluginInfoList = getAllPluginList4ProductLine().values();
        if (pluginInfoList != null) {
            for (Info info : pluginInfoList) {
                if (info.getKey().equals(pluginId)) {
                    // An entry with display true always ends the scan with false, whatever its
                    // value. For example, advanceOffice on a8 has display true and is rejected
                    // here.
                    if (!info.isDisplay()) {
                        // With display false, value 1 accepts the plugin. For example, addressbook
                        // on a8 is registered with 1 and false, so it returns true.
                        if (info.getValue() == 1) {
                            isValid = true;
                            break;
                        } else if (info.getValue() == 0) {
                            isValid = false;
                            break;
                        }
                    } else {
                        // Any other value with display false matches neither branch, so the loop
                        // moves on. No other entry can match the same id, so the result remains
                        // false.
                        break;
                    }
                }
            }
        }
        // Reached only when no edition exclusion or dependency target decided the result, so the
        // value comes entirely from the current product map's entry.
        return isValid;
    }

}
