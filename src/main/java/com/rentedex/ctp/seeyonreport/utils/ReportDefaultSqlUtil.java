/*
 * Supplies ready-made SQL for the report module's default base-information datasets. Each public
 * static method builds one SELECT with a StringBuilder and returns a new HashMap with three keys:
 * viewName and subject, which always hold the same Chinese title, and selectSql. Columns are
 * aliased with Chinese labels, so those labels become the dataset's column names. Only the
 * department query depends on the database, switching to SQL Server functions when ReportDBUtils
 * reports that runtime.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.report.utils.ReportDBUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认数据集（基础信息）
 */
public class ReportDefaultSqlUtil {

	public static Map<String,String> getOrg_member(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_member_Sql = new StringBuilder();
	    // Each fragment ends with a space or comma before the next append; dropping one would glue
	    // keywords together into invalid SQL.
	    org_member_Sql.append("SELECT mem.ID 人员ID,mem.CODE 人员编号,pri.LOGIN_NAME 登陆名,");
	    org_member_Sql.append("mem.NAME 姓名,mem.ORG_DEPARTMENT_ID 所属部门ID,unit.NAME 所属部门,");
	    org_member_Sql.append("mem.ORG_POST_ID 主岗ID,post.NAME 主岗,mem.ORG_LEVEL_ID 职级ID,lev.NAME 职级,");
	    // The unit name comes from a correlated subquery on org_unit, which gives null when the
	    // account id has no matching row.
	    org_member_Sql.append("mem.ORG_ACCOUNT_ID 所属单位ID,(SELECT u.NAME u_name from org_unit u where mem.ORG_ACCOUNT_ID = u.ID) 所属单位,");
	    org_member_Sql.append("mem.is_enable 是否启用,mem.type 人员类型,mem.status 人员状态  ");
	    // LEFT JOINs keep members that lack a login principal, post, level or department, leaving
	    // those columns null; only rows with IS_DELETED = 0 are kept.
	    org_member_Sql.append("from org_member mem LEFT JOIN org_principal pri on mem.ID = pri.MEMBER_ID ");
	    org_member_Sql.append("LEFT JOIN org_post post on mem.ORG_POST_ID = post.ID ");
	    org_member_Sql.append("LEFT JOIN org_level lev on mem.ORG_LEVEL_ID = lev.ID LEFT JOIN org_unit unit ON mem.ORG_DEPARTMENT_ID = unit.ID ");
	    org_member_Sql.append("where mem.IS_DELETED = 0 ");
	    result.put("viewName","人员基本信息表");
	    result.put("subject","人员基本信息表");
	    result.put("selectSql",org_member_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_dept(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_dept_Sql = new StringBuilder();
	    // Both branches build the same query; SQL Server needs SUBSTRING and len where the other
	    // branch uses SUBSTR and length.
	    if(ReportDBUtils.isSQLServerRuntime()){
	    	org_dept_Sql.append("SELECT u.ID 部门ID,u.CODE 部门编号,u.NAME 部门名称,u.SORT_ID 排序号,u3.ID 上级部门ID,u3.NAME 上级部门名称,");
	    	org_dept_Sql.append("u.ORG_ACCOUNT_ID 单位ID,u2.NAME 单位名称,u.IS_ENABLE 是否启用  ");
	    	org_dept_Sql.append("FROM org_unit u LEFT JOIN org_unit u2 ON u.ORG_ACCOUNT_ID = u2.ID LEFT JOIN org_unit u3 ");
	    	// The parent is the unit whose PATH equals this PATH minus its last four characters,
	    	// so a PATH 12 characters long is matched against its first 8. A department with no
	    	// such unit gets null parent columns.
	    	org_dept_Sql.append("ON SUBSTRING(u.PATH,1,len(u.PATH)-4) = u3.PATH ");
	    	org_dept_Sql.append("WHERE u.TYPE = 'Department' AND u.IS_DELETED = 0");
	    }else{
	    	org_dept_Sql.append("SELECT u.ID 部门ID,u.CODE 部门编号,u.NAME 部门名称,u.SORT_ID 排序号,u3.ID 上级部门ID,u3.NAME 上级部门名称,");
	    	org_dept_Sql.append("u.ORG_ACCOUNT_ID 单位ID,u2.NAME 单位名称,u.IS_ENABLE 是否启用  ");
	    	org_dept_Sql.append("FROM org_unit u LEFT JOIN org_unit u2 ON u.ORG_ACCOUNT_ID = u2.ID ");
	    	org_dept_Sql.append("LEFT JOIN org_unit u3 ON SUBSTR(u.PATH,1,length(u.PATH)-4) = u3.PATH ");
	    	org_dept_Sql.append("WHERE u.TYPE = 'Department' AND u.IS_DELETED = 0");
	    }
	    result.put("viewName","部门信息表");
	    result.put("subject","部门信息表");
	    result.put("selectSql",org_dept_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_unit(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_unit_Sql = new StringBuilder();
	    org_unit_Sql.append("SELECT u.ID 单位ID,u.NAME 单位全称,u.SHORT_NAME 单位简称,u.IS_ENABLE 是否启用,u.CODE 单位编号  ");
	    // Accounts are the org_unit rows with TYPE 'Account', just as departments are the rows
	    // with TYPE 'Department'.
	    org_unit_Sql.append("FROM org_unit u where u.TYPE = 'Account' AND u.IS_DELETED = 0");
	    result.put("viewName","单位信息表");
	    result.put("subject","单位信息表");
	    result.put("selectSql",org_unit_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_post(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_post_Sql = new StringBuilder();
	    org_post_Sql.append("SELECT p.ID 岗位ID,p.NAME 岗位名称,p.CODE 岗位编号,p.TYPE 岗位类别ID,");
	    // TYPE values 1 to 4 map to fixed labels; any other value, null included, shows as 其它.
	    org_post_Sql.append("(CASE p.TYPE WHEN 1 THEN '管理类' WHEN 2 THEN '技术类' WHEN 3 THEN '营销类' WHEN 4 THEN '职能类' ELSE '其它' END) 岗位类别,");
	    org_post_Sql.append("p.ORG_ACCOUNT_ID 所属单位ID,u.NAME 所属单位名称,p.IS_ENABLE 是否启用  ");
	    org_post_Sql.append("FROM org_post p LEFT JOIN org_unit u ON p.ORG_ACCOUNT_ID = u.ID WHERE p.IS_DELETED = 0 ");
	    result.put("viewName","岗位信息表");
	    result.put("subject","岗位信息表");
	    result.put("selectSql",org_post_Sql.toString());
	    return result;
	}

	/**
	 * As in the post query, deleted levels are dropped, and a level with no matching unit still
	 * appears with 所属单位名称 null.
	 */
	public static Map<String,String> getOrg_level(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_level_Sql = new StringBuilder();
	    org_level_Sql.append("SELECT l.ID 职级ID,l.NAME 职级名称,l.CODE 职级编号,l.IS_ENABLE 是否启用,");
	    org_level_Sql.append("l.SORT_ID 职级序号,l.GROUP_LEVEL_ID 集团职级序号,l.ORG_ACCOUNT_ID 所属单位ID,");
	    org_level_Sql.append("u.NAME 所属单位名称  ");
	    org_level_Sql.append("FROM org_level l LEFT JOIN org_unit u ON l.ORG_ACCOUNT_ID = u.ID WHERE l.IS_DELETED = 0");
	    result.put("viewName","级别信息表");
	    result.put("subject","级别信息表");
	    result.put("selectSql",org_level_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_staff(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder org_staff_Sql = new StringBuilder();
	    org_staff_Sql.append("SELECT m.ID 人员ID,m.CODE 人员编号,i.NAME 姓名,i.SEX 性别ID,");
	    // SEX is compared with the string '1'; every other value, including null, is labelled 女.
	    org_staff_Sql.append("CASE i.SEX WHEN '1' THEN '男' ELSE '女' END 性别,i.BIRTHDAY 出生日期,");
	    org_staff_Sql.append("i.WORK_STARTING_DATE 入职日期,i.SPECIALTY 专业,");
	    // EDU_LEVEL, MARRIAGE and POLITICAL_POSITION have no ELSE, so any code outside the listed
	    // values yields null.
	    org_staff_Sql.append("CASE i.EDU_LEVEL WHEN 1 THEN '初中' WHEN 2 THEN '高中' WHEN 3 THEN '大学专科' ");
	    org_staff_Sql.append("WHEN 4 THEN '大学本科' WHEN 5 THEN '硕士研究生' WHEN 6 THEN '博士研究生' ");
	    org_staff_Sql.append("WHEN 7 THEN '其它' WHEN 8 THEN '职高' WHEN 9 THEN '中专' WHEN 10 THEN '绩效' END 学历,");
	    org_staff_Sql.append("CASE i.MARRIAGE WHEN 1 THEN '未婚' WHEN 2 THEN '已婚' WHEN 3 THEN '离异' ");
	    org_staff_Sql.append("WHEN 4 THEN '丧偶' END 婚姻状况,CASE i.POLITICAL_POSITION WHEN 1 THEN '中共党员' ");
	    org_staff_Sql.append("WHEN 2 THEN '群众' WHEN 3 THEN '共青团员' WHEN 4 THEN '民主党派成员' END 政治面貌,");
	    org_staff_Sql.append("i.NATION 民族,i.ID_CARD 身份证号,c.TELEPHONE 手机号码,");
	    org_staff_Sql.append("m.EXT_ATTR_3 办公电话,c.EMAIL 电子邮件,c.ADDRESS 家庭住址,c.COMMUNICATION 通信地址,");
	    // hr_staff_info drives the query, so a staff record without a matching org_member or
	    // contact row still appears with nulls, and no deletion filter is applied.
	    org_staff_Sql.append("i.BIRTHPLACE 籍贯 FROM hr_staff_info i LEFT JOIN org_member m ON i.ORG_MEMBER_ID = m.ID ");
	    org_staff_Sql.append("LEFT JOIN hr_staff_contactinfo c ON i.ORG_MEMBER_ID = c.MEMBER_ID ");
	    result.put("viewName","人员档案信息表");
	    result.put("subject","人员档案信息表");
	    result.put("selectSql",org_staff_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_project_summary(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder project_summary_Sql = new StringBuilder();
	    project_summary_Sql.append("SELECT ID ID,PUBLIC_STATE 公开状态,DEPARTMENT 发布部门,PROJECT_TYPE 类型名称,PROJECT_NAME 项目名称,");
	    project_summary_Sql.append("PROJECT_CREATOR 创建人ID,PROJECT_MANAGER 负责人ID,BEGINTIME 开始时间,CLOSETIME 结束时间,");
	    project_summary_Sql.append("PROJECT_STATE 项目状态,PROJECT_DESC 项目描述,DOMAIN_ID 所属单位ID,PHASE_ID 阶段ID,PROJECT_PROCESS 项目进度,");
	    // Every PROJECT_SUMMARY row is returned, with no filter.
	    project_summary_Sql.append("PROJECT_TYPE_ID 类型ID,PROJECT_NUMBER 项目编号  FROM PROJECT_SUMMARY ");
	    result.put("viewName","关联项目表");
	    result.put("subject","关联项目表");
	    result.put("selectSql",project_summary_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_ctp_enum(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder ctp_enum_Sql = new StringBuilder();
	    ctp_enum_Sql.append("SELECT ID 枚举ID,ENUMNAME 枚举名称 FROM CTP_ENUM_CN ");
	    // UNION ALL keeps duplicate rows; all CTP_ENUM_CN rows are returned, and only ENUMTYPE = 0
	    // entries are added from ctp_enum.
	    ctp_enum_Sql.append("UNION ALL SELECT ID 枚举ID,ENUMNAME 枚举名称 FROM ctp_enum where ENUMTYPE = 0 ");
	    result.put("viewName","枚举表");
	    result.put("subject","枚举表");
	    result.put("selectSql",ctp_enum_Sql.toString());
	    return result;
	}

	public static Map<String,String> getOrg_ctp_enum_item(){
	    Map<String,String> result = new HashMap<String, String>();
	    StringBuilder ctp_enum_item_Sql = new StringBuilder();
	    ctp_enum_item_Sql.append("SELECT ID ID,REF_ENUMID 枚举ID,SHOWVALUE 枚举名称,ENUMVALUE 枚举值 ");
	    ctp_enum_item_Sql.append("FROM ctp_enum_item_cn UNION ALL SELECT item.ID ID,REF_ENUMID 枚举ID,SHOWVALUE 枚举名称,ENUMVALUE 枚举值 ");
	    // The comma join acts as an inner join, so the second branch adds only items whose enum
	    // exists and has ENUMTYPE 0, while every ctp_enum_item_cn row is included.
	    ctp_enum_item_Sql.append("FROM ctp_enum_item item,ctp_enum en WHERE item.REF_ENUMID = en.ID and en.ENUMTYPE = 0");
	    result.put("viewName","枚举值表");
	    result.put("subject","枚举值表");
	    result.put("selectSql",ctp_enum_item_Sql.toString());
	    return result;
	}
}
