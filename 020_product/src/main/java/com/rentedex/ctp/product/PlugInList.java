/*
 * Holds four fixed plugin tables, one per product line, each mapping a plugin id string to an Info
 * built from that same id plus three further values. The static initializer fills every table
 * once, when the class is first loaded, so the tables are complete before any method can run. The
 * four getters hand out the tables, and getAllPluginList4ProductLine picks one of them by matching
 * a product-line string. The tables are static and are returned directly rather than copied, so
 * any put or remove by one caller is seen by every later caller. Because they are HashMaps,
 * iterating a table does not follow the order in which the entries were put.
 */
package com.rentedex.ctp.product;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and there is no instance state, so all access goes through the class
 * itself.
 */
public class PlugInList {
	/**
	 * A8 table, returned for the "A8V5" product line. In every entry the key equals the first Info
	 * constructor argument, so a lookup by key and the Info's own id agree; keep the two in step
	 * when adding entries.
	 */
	private static Map<String, Info> a8PluginInfoList = new HashMap<String, Info>();
	/**
	 * A6 table, returned for "A6V5". It has the same key set as the A8 table, but some entries
	 * differ in their trailing Info arguments.
	 */
	private static Map<String, Info> a6PluginInfoList = new HashMap<String, Info>();
	/**
	 * G6 table, returned for "G6V5". Its arguments follow the A8 table for most keys, but it lacks
	 * a few A8 keys and shares some of the A6 variants.
	 */
	private static Map<String, Info> g6PluginInfoList = new HashMap<String, Info>();
	/**
	 * CWORK table, returned for "CWORK". It is a much smaller key set, and some shared keys carry
	 * different Info arguments than in the other three tables.
	 */
	private static Map<String, Info> cWorkPluginInfoList = new HashMap<String, Info>();

	static {

		//====A8
		//基础包
		a8PluginInfoList.put("addressbook", new Info("addressbook", 1, false, true));//通讯录
        // Every entry in this base group, from addressbook (put just above) through worktimeset,
        // passes the same trailing arguments (1, false, true). The A6 and G6 base groups repeat
        // this group exactly.
        a8PluginInfoList.put("agent", new Info("agent", 1, false, true)); //代理人设置
        a8PluginInfoList.put("autoinstall", new Info("autoinstall", 1, false, true)); //安全补丁
        a8PluginInfoList.put("bbs", new Info("bbs", 1, false, true)); //讨论
        a8PluginInfoList.put("blog", new Info("blog", 1, false, true)); //信息文档中心
        a8PluginInfoList.put("bulletin", new Info("bulletin", 1, false, true)); //公告
        a8PluginInfoList.put("calendar", new Info("calendar", 1, false, true)); //日程安排
        a8PluginInfoList.put("colCube", new Info("colCube", 1, false, true)); //协同立方
        a8PluginInfoList.put("collaboration", new Info("collaboration", 1, false, true)); //协同
        a8PluginInfoList.put("contentTemplate", new Info("contentTemplate", 1, false, true)); //消息模板
        a8PluginInfoList.put("dataDump", new Info("dataDump", 1, false, true)); //数据转储模块
        a8PluginInfoList.put("doc", new Info("doc", 1, false, true)); //文档管理
        a8PluginInfoList.put("form", new Info("form", 1, false, true)); //表单
        a8PluginInfoList.put("genius", new Info("genius", 1, false, true)); //同事静息
        a8PluginInfoList.put("guestbook", new Info("guestbook", 1, false, true)); //留言板
        a8PluginInfoList.put("inquiry", new Info("inquiry", 1, false, true)); //调查
        a8PluginInfoList.put("isearch", new Info("isearch", 1, false, true)); //搜索引擎
        a8PluginInfoList.put("m1", new Info("m1", 1, false, true)); //移动应用平台
        a8PluginInfoList.put("news", new Info("news", 1, false, true)); //信息管理
        a8PluginInfoList.put("notice", new Info("notice", 1, false, true)); //通知
        a8PluginInfoList.put("pdf", new Info("pdf", 1, false, true)); //PDF套打
        a8PluginInfoList.put("performanceReport", new Info("performanceReport", 1, false, true)); //基础报表
        a8PluginInfoList.put("personalAffair", new Info("personalAffair", 1, false, true)); //人事请假
        a8PluginInfoList.put("plan", new Info("plan", 1, false, true)); //计划占位
        a8PluginInfoList.put("project", new Info("project", 1, false, true)); //项目管理
        a8PluginInfoList.put("pubResource", new Info("pubResource", 1, false, true)); //公共资源
        a8PluginInfoList.put("relateMember", new Info("relateMember", 1, false, true)); //关联人员
        a8PluginInfoList.put("report", new Info("report", 1, false, true)); //报表
        a8PluginInfoList.put("rss", new Info("rss", 1, false, true)); //订阅
        a8PluginInfoList.put("system", new Info("system", 1, false, true)); //系统
        a8PluginInfoList.put("taskmanage", new Info("taskmanage", 1, false, true)); //综合任务管理
        a8PluginInfoList.put("template", new Info("template", 1, false, true)); //模板
        a8PluginInfoList.put("webmail", new Info("webmail", 1, false, true)); //WEB邮件
        a8PluginInfoList.put("webservice", new Info("webservice", 1, false, true)); //WEBSERVICE
        a8PluginInfoList.put("worktimeset", new Info("worktimeset", 1, false, true)); //工作时间设置
		
        //网厅包
        a8PluginInfoList.put("dee", new Info("dee", 0, true, true));//网厅包--DEE
        a8PluginInfoList.put("ncehr", new Info("ncehr", 0, true, true));//网厅包--ncehr
        a8PluginInfoList.put("ncfinance", new Info("ncfinance", 0, true, true));//网厅包--ncfinance
        a8PluginInfoList.put("ncsupplychain", new Info("ncsupplychain", 0, true, true));//网厅包--ncsupplychain
        a8PluginInfoList.put("oapzgl", new Info("oapzgl", 0, true, true));//网厅包--oapzgl
        a8PluginInfoList.put("rtx", new Info("rtx", 0, true, true));//网厅包--rtx
        // "sap" is put again further down in the 其他 group with identical arguments. HashMap.put
        // replaces the earlier value, so the table holds a single sap entry, and if the two lines
        // ever diverge the later one wins.
        a8PluginInfoList.put("sap", new Info("sap", 0, true, true));//网厅包--sap
        a8PluginInfoList.put("u8", new Info("u8", 0, true, true));//网厅包--u8
        a8PluginInfoList.put("ufmobile", new Info("ufmobile", 0, true, true));//网厅包--ufmobile
        
        //其他
        a8PluginInfoList.put("advanceOffice", new Info("advanceOffice", 1, true, true)); //Office9/12/Gov
        // Most entries in this group pass (0, true, true). The exceptions are advanceOffice (put
        // just above), formAdvanced, https, meeting, office, officeOcx, uc and infosend, which use
        // 1 as the second argument.
        a8PluginInfoList.put("barCode", new Info("barCode", 0, true, true)); //条码
        a8PluginInfoList.put("ca", new Info("ca", 0, true, true)); //CA认证
        a8PluginInfoList.put("edoc", new Info("edoc", 0, true, true)); //公文管理
        // One of the eight entries in this group whose second argument is 1. The A6 table sets
        // this key's second argument to 0.
        a8PluginInfoList.put("formAdvanced", new Info("formAdvanced", 1, true, true)); //表单高级功能
        a8PluginInfoList.put("formBiz", new Info("formBiz", 0, true, true)); //表单业务流程
        // This is the only A8 entry whose fourth argument is false. formBizModify has a false
        // fourth argument in all four tables.
        a8PluginInfoList.put("formBizModify", new Info("formBizModify", 0, true, false)); //表单业务流程Web
        a8PluginInfoList.put("gke", new Info("gke", 0, true, true)); //知识管理
        a8PluginInfoList.put("hr", new Info("hr", 0, true, true)); //综合人才管理
        a8PluginInfoList.put("https", new Info("https", 1, true, true)); //https
        a8PluginInfoList.put("identification", new Info("identification", 0, true, true)); //学历社会认证
        a8PluginInfoList.put("index", new Info("index", 0, true, true)); //index
        a8PluginInfoList.put("kingsms", new Info("kingsms", 0, true, true)); //向日葵短信
        a8PluginInfoList.put("ldap", new Info("ldap", 0, true, true)); //ldap
        a8PluginInfoList.put("meeting", new Info("meeting", 1, true, true)); //会议管理
        // The third argument is true here and in G6, but false for the same key in A6.
        a8PluginInfoList.put("nc", new Info("nc", 0, true, true)); //NC集成
        a8PluginInfoList.put("office", new Info("office", 1, true, true)); //office
        a8PluginInfoList.put("officeOcx", new Info("officeOcx", 1, true, true)); //office控件
        a8PluginInfoList.put("sms", new Info("sms", 0, true, true)); //sms
        a8PluginInfoList.put("thirdpartReport", new Info("thirdpartReport", 0, true, true)); //thirdpartReport
        a8PluginInfoList.put("seeyonreport", new Info("seeyonreport", 0, true, true)); //seeyonreport
        a8PluginInfoList.put("uc", new Info("uc", 1, true, true)); //uc
        a8PluginInfoList.put("videoconference", new Info("videoconference", 0, true, true)); //videoconference
        a8PluginInfoList.put("isignature", new Info("isignature", 0, true, true)); //电子签章接口
        a8PluginInfoList.put("isignaturenet", new Info("isignaturenet", 0, true, true)); //电子签章netv2
        a8PluginInfoList.put("infosend", new Info("infosend", 1, true, true)); //信息报送
        a8PluginInfoList.put("ncvoucher", new Info("ncvoucher", 0, true, true)); //NC凭证传递
        a8PluginInfoList.put("u8business", new Info("u8business", 0, true, true)); //U8单据审批
        a8PluginInfoList.put("lbs", new Info("lbs", 0, true, true)); //LBS
        a8PluginInfoList.put("moffice", new Info("moffice", 0, true, true)); //移动OFFICE
        a8PluginInfoList.put("professionalSignetures", new Info("professionalSignetures", 0, true, true)); //专业签名
        a8PluginInfoList.put("imo", new Info("imo", 0, true, true)); //imo
        a8PluginInfoList.put("ncfdc", new Info("ncfdc", 0, true, true)); //NCFDC接口
        // This is the second put of "sap" and replaces the entry from the 网厅 group. The arguments
        // match, so the stored Info carries the same values as before, and the table size does not
        // change.
        a8PluginInfoList.put("sap", new Info("sap", 0, true, true)); //SAP
        a8PluginInfoList.put("yunxuetang", new Info("yunxuetang", 0, true, true)); //云学堂
        a8PluginInfoList.put("sursenExchange", new Info("sursenExchange", 0, true, true)); //交换平台
        a8PluginInfoList.put("websiteIntegrate", new Info("websiteIntegrate", 0, true, true)); //网站文件同步
        a8PluginInfoList.put("u8voucher", new Info("u8voucher", 0, true, true)); //U8凭证传递
        a8PluginInfoList.put("archive", new Info("archive", 0, true, true)); //档案管理
        a8PluginInfoList.put("unarybackup", new Info("unarybackup", 0, true, true)); //一键备份还原
        a8PluginInfoList.put("everybodyWork", new Info("everybodyWork", 0, true, true)); //众包功能
        a8PluginInfoList.put("xc", new Info("xc", 0, true, true)); //精细化考核
        a8PluginInfoList.put("didicar", new Info("didicar", 0, true, true)); //滴滴用车
        // eas, easvoucher and orgsync pass true as the third argument only in the A8 table. A6 and
        // G6 both put them with false.
        a8PluginInfoList.put("eas", new Info("eas", 0, true, true)); //EAS集成
        a8PluginInfoList.put("easvoucher", new Info("easvoucher", 0, true, true)); //EASVoucher
        a8PluginInfoList.put("orgsync", new Info("orgsync", 0, true, true)); //人员单位数据集成

        //====A6
        //基础包
		a6PluginInfoList.put("addressbook", new Info("addressbook", 1, false, true));//通讯录
        // Same keys and arguments as the A8 base group, starting from addressbook just above.
        a6PluginInfoList.put("agent", new Info("agent", 1, false, true)); //代理人设置
        a6PluginInfoList.put("autoinstall", new Info("autoinstall", 1, false, true)); //安全补丁
        a6PluginInfoList.put("bbs", new Info("bbs", 1, false, true)); //讨论
        a6PluginInfoList.put("blog", new Info("blog", 1, false, true)); //信息文档中心
        a6PluginInfoList.put("bulletin", new Info("bulletin", 1, false, true)); //公告
        a6PluginInfoList.put("calendar", new Info("calendar", 1, false, true)); //日程安排
        a6PluginInfoList.put("colCube", new Info("colCube", 1, false, true)); //协同立方
        a6PluginInfoList.put("collaboration", new Info("collaboration", 1, false, true)); //协同
        a6PluginInfoList.put("contentTemplate", new Info("contentTemplate", 1, false, true)); //消息模板
        a6PluginInfoList.put("dataDump", new Info("dataDump", 1, false, true)); //数据转储模块
        a6PluginInfoList.put("doc", new Info("doc", 1, false, true)); //文档管理
        a6PluginInfoList.put("form", new Info("form", 1, false, true)); //表单
        a6PluginInfoList.put("genius", new Info("genius", 1, false, true)); //同事静息
        a6PluginInfoList.put("guestbook", new Info("guestbook", 1, false, true)); //留言板
        a6PluginInfoList.put("inquiry", new Info("inquiry", 1, false, true)); //调查
        a6PluginInfoList.put("isearch", new Info("isearch", 1, false, true)); //搜索引擎
        a6PluginInfoList.put("m1", new Info("m1", 1, false, true)); //移动应用平台
        a6PluginInfoList.put("news", new Info("news", 1, false, true)); //信息管理
        a6PluginInfoList.put("notice", new Info("notice", 1, false, true)); //通知
        a6PluginInfoList.put("pdf", new Info("pdf", 1, false, true)); //PDF套打
        a6PluginInfoList.put("performanceReport", new Info("performanceReport", 1, false, true)); //基础报表
        a6PluginInfoList.put("personalAffair", new Info("personalAffair", 1, false, true)); //人事请假
        a6PluginInfoList.put("plan", new Info("plan", 1, false, true)); //计划占位
        a6PluginInfoList.put("project", new Info("project", 1, false, true)); //项目管理
        a6PluginInfoList.put("pubResource", new Info("pubResource", 1, false, true)); //公共资源
        a6PluginInfoList.put("relateMember", new Info("relateMember", 1, false, true)); //关联人员
        a6PluginInfoList.put("report", new Info("report", 1, false, true)); //报表
        a6PluginInfoList.put("rss", new Info("rss", 1, false, true)); //订阅
        a6PluginInfoList.put("system", new Info("system", 1, false, true)); //系统
        a6PluginInfoList.put("taskmanage", new Info("taskmanage", 1, false, true)); //综合任务管理
        a6PluginInfoList.put("template", new Info("template", 1, false, true)); //模板
        a6PluginInfoList.put("webmail", new Info("webmail", 1, false, true)); //WEB邮件
        a6PluginInfoList.put("webservice", new Info("webservice", 1, false, true)); //WEBSERVICE
        a6PluginInfoList.put("worktimeset", new Info("worktimeset", 1, false, true)); //工作时间设置

        //网厅包 
        a6PluginInfoList.put("dee", new Info("dee", 0, true, true));//网厅包--DEE
        
        // Unlike A8, seven of this group's nine entries pass false as the third argument. Only dee
        // (put just above) and u8 keep true.
        a6PluginInfoList.put("ncehr", new Info("ncehr", 0, false, true));//网厅包--ncehr
        a6PluginInfoList.put("ncfinance", new Info("ncfinance", 0, false, true));//网厅包--ncfinance
        a6PluginInfoList.put("ncsupplychain", new Info("ncsupplychain", 0, false, true));//网厅包--ncsupplychain
        a6PluginInfoList.put("oapzgl", new Info("oapzgl", 0, false, true));//网厅包--oapzgl
        a6PluginInfoList.put("rtx", new Info("rtx", 0, false, true));//网厅包--rtx
        a6PluginInfoList.put("sap", new Info("sap", 0, false, true));//网厅包--sap
        // u8 stays (0, true, true), matching the A8 and G6 tables.
        a6PluginInfoList.put("u8", new Info("u8", 0, true, true));//网厅包--u8
        a6PluginInfoList.put("ufmobile", new Info("ufmobile", 0, false, true));//网厅包--ufmobile
        
        //其他
        a6PluginInfoList.put("advanceOffice", new Info("advanceOffice", 0, true, true)); //Office9/12/Gov
        // This group has the same keys as the A8 其他 group, except that sap is not repeated,
        // because this table already gets it from the 网厅 group. advanceOffice (just above) uses 0
        // as the second argument here, where A8 and G6 use 1.
        a6PluginInfoList.put("barCode", new Info("barCode", 0, true, true)); //条码
        a6PluginInfoList.put("ca", new Info("ca", 0, true, true)); //CA认证
        a6PluginInfoList.put("edoc", new Info("edoc", 0, true, true)); //公文管理
        // The second argument is 0 here, against 1 in A8 and G6. Of the A8 group's exceptions,
        // https, meeting, office, officeOcx, uc and infosend keep 1 in this table.
        a6PluginInfoList.put("formAdvanced", new Info("formAdvanced", 0, true, true)); //表单高级功能
        a6PluginInfoList.put("formBiz", new Info("formBiz", 0, true, true)); //表单业务流程
        // The fourth argument is false, as it is for this key in every table.
        a6PluginInfoList.put("formBizModify", new Info("formBizModify", 0, true, false)); //表单业务流程Web
        a6PluginInfoList.put("gke", new Info("gke", 0, true, true)); //知识管理
        a6PluginInfoList.put("hr", new Info("hr", 0, true, true)); //综合人才管理
        a6PluginInfoList.put("https", new Info("https", 1, true, true)); //https
        a6PluginInfoList.put("identification", new Info("identification", 0, true, true)); //学历社会认证
        a6PluginInfoList.put("index", new Info("index", 0, true, true)); //index
        a6PluginInfoList.put("kingsms", new Info("kingsms", 0, true, true)); //向日葵短信
        a6PluginInfoList.put("ldap", new Info("ldap", 0, true, true)); //ldap
        a6PluginInfoList.put("meeting", new Info("meeting", 1, true, true)); //会议管理
        // nc passes false as the third argument in this table, while A8 and G6 pass true.
        a6PluginInfoList.put("nc", new Info("nc", 0, false, true)); //NC集成
        a6PluginInfoList.put("office", new Info("office", 1, true, true)); //office
        a6PluginInfoList.put("officeOcx", new Info("officeOcx", 1, true, true)); //office控件
        a6PluginInfoList.put("sms", new Info("sms", 0, true, true)); //sms
        a6PluginInfoList.put("thirdpartReport", new Info("thirdpartReport", 0, true, true)); //thirdpartReport
        a6PluginInfoList.put("seeyonreport", new Info("seeyonreport", 0, true, true)); //seeyonreport
        a6PluginInfoList.put("uc", new Info("uc", 1, true, true)); //uc
        a6PluginInfoList.put("videoconference", new Info("videoconference", 0, true, true)); //videoconference
        a6PluginInfoList.put("isignature", new Info("isignature", 0, true, true)); //电子签章接口
        a6PluginInfoList.put("isignaturenet", new Info("isignaturenet", 0, true, true)); //电子签章netv2
        a6PluginInfoList.put("infosend", new Info("infosend", 1, true, true)); //信息报送
        a6PluginInfoList.put("ncvoucher", new Info("ncvoucher", 0, true, true)); //NC凭证传递
        a6PluginInfoList.put("u8business", new Info("u8business", 0, true, true)); //U8单据审批
        a6PluginInfoList.put("lbs", new Info("lbs", 0, true, true)); //LBS
        a6PluginInfoList.put("moffice", new Info("moffice", 0, true, true)); //移动OFFICE
        a6PluginInfoList.put("professionalSignetures", new Info("professionalSignetures", 0, true, true)); //专业签名
        a6PluginInfoList.put("imo", new Info("imo", 0, true, true)); //imo
        a6PluginInfoList.put("ncfdc", new Info("ncfdc", 0, true, true)); //NCFDC接口
        a6PluginInfoList.put("yunxuetang", new Info("yunxuetang", 0, true, true)); //云学堂
        a6PluginInfoList.put("sursenExchange", new Info("sursenExchange", 0, true, true)); //交换平台
        a6PluginInfoList.put("websiteIntegrate", new Info("websiteIntegrate", 0, true, true)); //网站文件同步
        a6PluginInfoList.put("u8voucher", new Info("u8voucher", 0, true, true)); //U8凭证传递
        a6PluginInfoList.put("archive", new Info("archive", 0, true, true)); //档案管理
        a6PluginInfoList.put("unarybackup", new Info("unarybackup", 0, true, true)); //一键备份还原
        a6PluginInfoList.put("everybodyWork", new Info("everybodyWork", 0, true, true)); //众包功能
        // xc and didicar exist in this table and in A8, but the G6 table never puts them.
        a6PluginInfoList.put("xc", new Info("xc", 0, true, true)); //精细化考核
        a6PluginInfoList.put("didicar", new Info("didicar", 0, true, true)); //滴滴用车
        // eas, easvoucher and orgsync pass false as the third argument here, the same as G6 and
        // unlike A8.
        a6PluginInfoList.put("eas", new Info("eas", 0, false, true)); //EAS集成
        a6PluginInfoList.put("easvoucher", new Info("easvoucher", 0, false, true)); //EASVoucher
        a6PluginInfoList.put("orgsync", new Info("orgsync", 0, false, true)); //人员单位数据集成

        //====G6
        //基础包
		g6PluginInfoList.put("addressbook", new Info("addressbook", 1, false, true));//通讯录
        // Same keys and arguments as the A8 base group, starting from addressbook just above.
        g6PluginInfoList.put("agent", new Info("agent", 1, false, true)); //代理人设置
        g6PluginInfoList.put("autoinstall", new Info("autoinstall", 1, false, true)); //安全补丁
        g6PluginInfoList.put("bbs", new Info("bbs", 1, false, true)); //讨论
        g6PluginInfoList.put("blog", new Info("blog", 1, false, true)); //信息文档中心
        g6PluginInfoList.put("bulletin", new Info("bulletin", 1, false, true)); //公告
        g6PluginInfoList.put("calendar", new Info("calendar", 1, false, true)); //日程安排
        g6PluginInfoList.put("colCube", new Info("colCube", 1, false, true)); //协同立方
        g6PluginInfoList.put("collaboration", new Info("collaboration", 1, false, true)); //协同
        g6PluginInfoList.put("contentTemplate", new Info("contentTemplate", 1, false, true)); //消息模板
        g6PluginInfoList.put("dataDump", new Info("dataDump", 1, false, true)); //数据转储模块
        g6PluginInfoList.put("doc", new Info("doc", 1, false, true)); //文档管理
        g6PluginInfoList.put("form", new Info("form", 1, false, true)); //表单
        g6PluginInfoList.put("genius", new Info("genius", 1, false, true)); //同事静息
        g6PluginInfoList.put("guestbook", new Info("guestbook", 1, false, true)); //留言板
        g6PluginInfoList.put("inquiry", new Info("inquiry", 1, false, true)); //调查
        g6PluginInfoList.put("isearch", new Info("isearch", 1, false, true)); //搜索引擎
        g6PluginInfoList.put("m1", new Info("m1", 1, false, true)); //移动应用平台
        g6PluginInfoList.put("news", new Info("news", 1, false, true)); //信息管理
        g6PluginInfoList.put("notice", new Info("notice", 1, false, true)); //通知
        g6PluginInfoList.put("pdf", new Info("pdf", 1, false, true)); //PDF套打
        g6PluginInfoList.put("performanceReport", new Info("performanceReport", 1, false, true)); //基础报表
        g6PluginInfoList.put("personalAffair", new Info("personalAffair", 1, false, true)); //人事请假
        g6PluginInfoList.put("plan", new Info("plan", 1, false, true)); //计划占位
        g6PluginInfoList.put("project", new Info("project", 1, false, true)); //项目管理
        g6PluginInfoList.put("pubResource", new Info("pubResource", 1, false, true)); //公共资源
        g6PluginInfoList.put("relateMember", new Info("relateMember", 1, false, true)); //关联人员
        g6PluginInfoList.put("report", new Info("report", 1, false, true)); //报表
        g6PluginInfoList.put("rss", new Info("rss", 1, false, true)); //订阅
        g6PluginInfoList.put("system", new Info("system", 1, false, true)); //系统
        g6PluginInfoList.put("taskmanage", new Info("taskmanage", 1, false, true)); //综合任务管理
        g6PluginInfoList.put("template", new Info("template", 1, false, true)); //模板
        g6PluginInfoList.put("webmail", new Info("webmail", 1, false, true)); //WEB邮件
        g6PluginInfoList.put("webservice", new Info("webservice", 1, false, true)); //WEBSERVICE
        g6PluginInfoList.put("worktimeset", new Info("worktimeset", 1, false, true)); //工作时间设置

        //网厅包 
        g6PluginInfoList.put("dee", new Info("dee", 0, true, true));//网厅包--DEE
        // Together with dee just above, every argument in this group matches the A8 网厅 group. None
        // of them take the false variants used in A6.
        g6PluginInfoList.put("ncehr", new Info("ncehr", 0, true, true));//网厅包--ncehr
        g6PluginInfoList.put("ncfinance", new Info("ncfinance", 0, true, true));//网厅包--ncfinance
        g6PluginInfoList.put("ncsupplychain", new Info("ncsupplychain", 0, true, true));//网厅包--ncsupplychain
        g6PluginInfoList.put("oapzgl", new Info("oapzgl", 0, true, true));//网厅包--oapzgl
        g6PluginInfoList.put("rtx", new Info("rtx", 0, true, true));//网厅包--rtx
        g6PluginInfoList.put("sap", new Info("sap", 0, true, true));//网厅包--sap
        g6PluginInfoList.put("u8", new Info("u8", 0, true, true));//网厅包--u8
        g6PluginInfoList.put("ufmobile", new Info("ufmobile", 0, true, true));//网厅包--ufmobile
        
        //其他
        g6PluginInfoList.put("advanceOffice", new Info("advanceOffice", 1, true, true)); //Office9/12/Gov
        // For the keys it shares with A8, this group uses the same arguments, including the 1 for
        // advanceOffice just above and for formAdvanced. u8business, xc and didicar are never put
        // into this table, so get returns null for them here.
        g6PluginInfoList.put("barCode", new Info("barCode", 0, true, true)); //条码
        g6PluginInfoList.put("ca", new Info("ca", 0, true, true)); //CA认证
        g6PluginInfoList.put("edoc", new Info("edoc", 0, true, true)); //公文管理
        g6PluginInfoList.put("formAdvanced", new Info("formAdvanced", 1, true, true)); //表单高级功能
        g6PluginInfoList.put("formBiz", new Info("formBiz", 0, true, true)); //表单业务流程
        g6PluginInfoList.put("formBizModify", new Info("formBizModify", 0, true, false)); //表单业务流程Web
        g6PluginInfoList.put("gke", new Info("gke", 0, true, true)); //知识管理
        g6PluginInfoList.put("hr", new Info("hr", 0, true, true)); //综合人才管理
        g6PluginInfoList.put("https", new Info("https", 1, true, true)); //https
        g6PluginInfoList.put("identification", new Info("identification", 0, true, true)); //学历社会认证
        g6PluginInfoList.put("index", new Info("index", 0, true, true)); //index
        g6PluginInfoList.put("kingsms", new Info("kingsms", 0, true, true)); //向日葵短信
        g6PluginInfoList.put("ldap", new Info("ldap", 0, true, true)); //ldap
        g6PluginInfoList.put("meeting", new Info("meeting", 1, true, true)); //会议管理
        g6PluginInfoList.put("nc", new Info("nc", 0, true, true)); //NC集成
        g6PluginInfoList.put("office", new Info("office", 1, true, true)); //office
        g6PluginInfoList.put("officeOcx", new Info("officeOcx", 1, true, true)); //office控件
        g6PluginInfoList.put("sms", new Info("sms", 0, true, true)); //sms
        g6PluginInfoList.put("thirdpartReport", new Info("thirdpartReport", 0, true, true)); //thirdpartReport
        g6PluginInfoList.put("seeyonreport", new Info("seeyonreport", 0, true, true)); //seeyonreport
        g6PluginInfoList.put("uc", new Info("uc", 1, true, true)); //uc
        g6PluginInfoList.put("videoconference", new Info("videoconference", 0, true, true)); //videoconference
        g6PluginInfoList.put("isignature", new Info("isignature", 0, true, true)); //电子签章接口
        g6PluginInfoList.put("isignaturenet", new Info("isignaturenet", 0, true, true)); //电子签章netv2
        g6PluginInfoList.put("infosend", new Info("infosend", 1, true, true)); //信息报送
        g6PluginInfoList.put("ncvoucher", new Info("ncvoucher", 0, true, true)); //NC凭证传递
        // lbs directly follows ncvoucher here. u8business, which sits between them in the A8 and
        // A6 tables, is absent.
        g6PluginInfoList.put("lbs", new Info("lbs", 0, true, true)); //LBS
        g6PluginInfoList.put("moffice", new Info("moffice", 0, true, true)); //移动OFFICE
        g6PluginInfoList.put("professionalSignetures", new Info("professionalSignetures", 0, true, true)); //专业签名
        g6PluginInfoList.put("imo", new Info("imo", 0, true, true)); //imo
        g6PluginInfoList.put("ncfdc", new Info("ncfdc", 0, true, true)); //NCFDC接口
        g6PluginInfoList.put("yunxuetang", new Info("yunxuetang", 0, true, true)); //云学堂
        g6PluginInfoList.put("sursenExchange", new Info("sursenExchange", 0, true, true)); //交换平台
        g6PluginInfoList.put("websiteIntegrate", new Info("websiteIntegrate", 0, true, true)); //网站文件同步
        g6PluginInfoList.put("u8voucher", new Info("u8voucher", 0, true, true)); //U8凭证传递
        g6PluginInfoList.put("archive", new Info("archive", 0, true, true)); //档案管理
        g6PluginInfoList.put("unarybackup", new Info("unarybackup", 0, true, true)); //一键备份还原
        // This is the last entry of the group. The xc and didicar entries that follow
        // everybodyWork in A8 and A6 are not added here.
        g6PluginInfoList.put("everybodyWork", new Info("everybodyWork", 0, true, true)); //众包功能
        
        //其他
        g6PluginInfoList.put("eas", new Info("eas", 0, false, true)); //EAS集成
        // This second 其他 group starts with eas just above. All three entries pass false as the
        // third argument, the same as A6, whereas A8 uses true.
        g6PluginInfoList.put("easvoucher", new Info("easvoucher", 0, false, true)); //EASVoucher
        g6PluginInfoList.put("orgsync", new Info("orgsync", 0, false, true)); //人员单位数据集成

        //====CWORK
        //基础包
        cWorkPluginInfoList.put("collaboration", new Info("collaboration", 1, false, true)); //协同
        // The CWORK base group runs from collaboration (just above) to worktimeset, and every
        // entry passes (1, false, true). Base keys present in the other tables, such as
        // addressbook, agent, bbs, calendar, news and webmail, are not put here, so get returns
        // null for them.
        cWorkPluginInfoList.put("contentTemplate", new Info("contentTemplate", 1, false, true)); //消息模板
        cWorkPluginInfoList.put("dataDump", new Info("dataDump", 1, false, true)); //数据转储模块
        cWorkPluginInfoList.put("doc", new Info("doc", 1, false, true)); //文档管理
        cWorkPluginInfoList.put("form", new Info("form", 1, false, true)); //表单
        cWorkPluginInfoList.put("isearch", new Info("isearch", 1, false, true)); //搜索引擎
        cWorkPluginInfoList.put("m1", new Info("m1", 1, false, true)); //移动应用平台
        cWorkPluginInfoList.put("personalAffair", new Info("personalAffair", 1, false, true)); //人事请假
        cWorkPluginInfoList.put("project", new Info("project", 1, false, true)); //项目管理
        cWorkPluginInfoList.put("pubResource", new Info("pubResource", 1, false, true)); //公共资源
        cWorkPluginInfoList.put("relateMember", new Info("relateMember", 1, false, true)); //关联人员
        cWorkPluginInfoList.put("report", new Info("report", 1, false, true)); //基础报表
        cWorkPluginInfoList.put("system", new Info("system", 1, false, true)); //系统
        cWorkPluginInfoList.put("webservice", new Info("webservice", 1, false, true)); //WEBSERVICE
        cWorkPluginInfoList.put("worktimeset", new Info("worktimeset", 1, false, true)); //工作时间设置
        
        // The next four entries also pass (1, false, true). barCode and hr therefore differ from
        // the other three tables, which put them as (0, true, true).
        cWorkPluginInfoList.put("template", new Info("template", 1, false, true)); //模版
        cWorkPluginInfoList.put("barCode", new Info("barCode", 1, false, true)); //条码
        cWorkPluginInfoList.put("hr", new Info("hr", 1, false, true)); //人事
        cWorkPluginInfoList.put("formAdvanced", new Info("formAdvanced", 1, false, true)); //表单高级
        // formBiz keeps the same (0, true, true) arguments used for this key in every table.
        cWorkPluginInfoList.put("formBiz", new Info("formBiz", 0, true, true)); //表单业务流程
        // The fourth argument is still false, as elsewhere, but the first two differ: (1, false)
        // here against (0, true) in the other tables. cworkInner, put next with (0, true, false),
        // appears in no other table.
        cWorkPluginInfoList.put("formBizModify", new Info("formBizModify", 1, false, false)); //表单业务流程Modify

        //其它
        cWorkPluginInfoList.put("cworkInner", new Info("cworkInner", 0, true, false));
    }
	/**
	 * Returns the static A8 table itself, so changes a caller makes to the returned map persist
	 * for every later caller and for getAllPluginList4ProductLine.
	 */
	public static Map<String, Info> getA8PluginInfoList() {
		return a8PluginInfoList;
	}
	/**
	 * Returns the static A6 table itself. Changes made through the returned map are shared in the
	 * same way as for the A8 getter.
	 */
	public static Map<String, Info> getA6PluginInfoList() {
		return a6PluginInfoList;
	}
	/**
	 * Returns the static G6 table itself. Missing keys such as u8business yield null from get.
	 */
	public static Map<String, Info> getG6PluginInfoList() {
		return g6PluginInfoList;
	}
	/**
	 * Returns the static CWORK table itself. Callers should expect many of the keys found in the
	 * other tables to be absent.
	 */
	public static Map<String, Info> getCWorkPluginInfoList() {
		return cWorkPluginInfoList;
	}

	
	/**
	 * 根据产品线，获取插件列表
	 * @param productLine 产品线
	 * @return 插件列表，未知产品线返回null
	 */
	public static Map<String, Info> getAllPluginList4ProductLine(String productLine){
		// The result starts as null, and only a matching branch below replaces it. A null or
		// unrecognised productLine therefore comes back as null, and callers must check for it
		// before using the map.
		Map<String, Info> pluginInfoList=null;
		//v5
		if("A8V5".equalsIgnoreCase(productLine)){
			// This goes through the getter rather than the field, but both yield the same shared
			// A8 map.
			pluginInfoList=PlugInList.getA8PluginInfoList();
		}
		else if("A6V5".equalsIgnoreCase(productLine)){
			// "a6v5" in any letter case reaches this branch.
			pluginInfoList=PlugInList.getA6PluginInfoList();
		}
		else if("G6V5".equalsIgnoreCase(productLine)){
			// "g6v5" in any letter case reaches this branch.
			pluginInfoList=PlugInList.getG6PluginInfoList();
		}
		else if("CWORK".equalsIgnoreCase(productLine)){
			// "cwork" in any letter case reaches this branch. The branches are checked in order,
			// but the four literals are distinct, so at most one can match.
			pluginInfoList=PlugInList.getCWorkPluginInfoList();
		}
		// The returned map is the same static instance the getters expose, not a copy, so
		// modifying it changes the table for every caller.
		return pluginInfoList;
	}
}
