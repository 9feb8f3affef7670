/*
 * Static helpers for the report module. They turn report authorization records into display and
 * hidden strings for organization entities, and build date buckets and time ranges as "start|end"
 * query pairs. They also format numbers as percentages, rounded values, or hour and minute text,
 * run named SQL through JDBCAgent and HQL through DBAgent with parameter coercion, and adjust a
 * ReportCfg from request parameters. The only shared state is the logger and the constants; the
 * "Type|value" strings built for authorizations are the form parseOrgString2AuthDetail reads back.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 *
 * <p>Title: 自定义表单,报表常用工具包</p>
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReportUtils {
    private static Log                log                          = LogFactory.getLog(ReportUtils.class);
    // Public constant; none of the methods here read it.
    public static final String Type = "add";
    // Base DecimalFormat pattern that getColumFormat extends with decimal places, grouping or a
    // percent sign.
    public static final String FORMAT = "##0";
    // Number of decimal places kept by rounding, which rounds, and formatAccurency, which
    // truncates.
    private static final int REPORT_DATA_ACCURACY = 2;
    public static final String DATE_FORMAT                  = "yyyy-MM-dd";
    // Parameter key read by convertReportCfg; its value must be a List of ColumnCfg that replaces
    // the displayed statistic columns.
    public static final String REPORT_PARAM_SHOWDATALIST = "show_data_list";// 显示的统计项
    // Parameter key read by convertReportCfg; its value is the calc type written into the row
    // summary configuration.
    public static final String REPORT_PARAM_SUMDATA = "sum_data";// 统计类型

    // Counts the digits after the decimal point, but only for text BigDecimal accepts. For
    // example, "12.340" gives 3, "15" gives 0, and unparsable text or null gives 0 because the
    // constructor's exception is caught.
    public static final int getDecimalDigits(String strDecimal) {
        try {
            new BigDecimal(strDecimal);
        } catch (Exception e) {
            return 0;
        }
        if (!strDecimal.contains(".")) {
            return 0;
        }
        // Everything after the first "." is counted, so trailing zeros count too.
        return strDecimal.length() - (strDecimal.indexOf(".") + 1);
    }

    // Builds a new ReportAuthBean from an authorization and its detail rows. Each detail becomes a
    // display name joined by "、" and a hidden "Type|value" token joined by ",". The results go
    // into personsName and personsNameId.
    public static ReportAuthBean fillReportAuthBeanByPersons(ReportAuth auth, List<ReportAuthDetail> pList) {
        ReportAuthBean authBean = new ReportAuthBean();
        authBean.setId(auth.getId());
        if (auth.getReportId() != null) {
            authBean.setReportId(auth.getReportId().toString());
        }

        String displayStr = "";

        // A createUser of exactly 1 sets authType "1"; any other value, including null, sets "0".
        Long SystemAuth = auth.getCreateUser();
        if (SystemAuth != null && SystemAuth == 1) {
            authBean.setAuthType("1");
        } else {
            authBean.setAuthType("0");
        }

        StringBuilder hiddenStr = new StringBuilder();
        String[] res = new String[2];
        // The separator is added after every entry except the one at the last index of pList.
        for (int i = 0; i < pList.size(); i++) {
            ReportAuthDetail authDetail = pList.get(i);

            String pStr = authDetail.getValue();
            // 先判断人员是否存在
            if (!"".equals(pStr) && null != pStr) {
                // A null valueType is treated as Member. The stored number is an ordinal used
                // directly as an index into ORGENT_TYPE.values(), so it must be a valid ordinal.
                int sourceType = (authDetail.getValueType() == null ? OrgConstants.ORGENT_TYPE.Member.ordinal() : authDetail.getValueType());
                OrgConstants.ORGENT_TYPE orgType = OrgConstants.ORGENT_TYPE.values()[sourceType];
                res = generateString4Display(pStr, orgType);
                // Entries whose display text is empty are skipped, so org entities that resolve to
                // no name leave no token in either string.
                if (!StringUtil.checkNull(res[0])) {
                    displayStr += res[0] + ((i == pList.size() - 1) ? "" : "、");
                    hiddenStr.append(res[1] + ((i == pList.size() - 1) ? "" : ","));
                }
            }
        }
        // Only the display text is HTML-escaped; the hidden id string is stored as built.
        authBean.setPersonsName(StringEscapeUtils.escapeHtml(displayStr));
        authBean.setPersonsNameId(hiddenStr.toString());
        return authBean;
    }

    // Parses a "Type|value" string, the form built by generateString4Display, into a detail's
    // valueType and value. Blank input leaves the detail untouched.
    public static void parseOrgString2AuthDetail(ReportAuthDetail detail, String org) {
        if (StringUtils.isNotBlank(org)) {
            // Only the type names matched below are recognised; any other type leaves orgValue at
            // 0.
            String orgType = org.split("\\|")[0];
            int orgValue = 0;
            if ("Department".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Department.ordinal();
            } else if ("Department_Post".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Department_Post.ordinal();
            } else if ("Department_Role".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Department_Role.ordinal();
            } else if ("Member".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Member.ordinal();
            } else if ("Level".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Level.ordinal();
            } else if ("DutyLevel".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.DutyLevel.ordinal();
            } else if ("Post".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Post.ordinal();
            } else if ("Role".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Role.ordinal();
            } else if ("Team".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Team.ordinal();
            } else if ("Unit".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Unit.ordinal();
            } else if ("Account".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Account.ordinal();
            } else if ("JoinAccountTag".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.JoinAccountTag.ordinal();
            } else if ("Guest".equals(orgType)) {
                orgValue = OrgConstants.ORGENT_TYPE.Guest.ordinal();
            }
            // The string must contain "|"; without it the split has a single element and index 1
            // throws.
            String val = org.split("\\|")[1];
            // A blank value or the literal text "null" leaves the detail unchanged, so the type is
            // not set either.
            if (StringUtils.isNotBlank(val) && !"null".equals(val)) {
                detail.setValueType(orgValue);
                detail.setValue(val);
            }
        }
    }

    // Returns a pair: index 0 is the localized names from Functions.showOrgEntities, joined with
    // the common separator label; index 1 is "Type|value", e.g. "Department|123".
    private static String[] generateString4Display(String pStr, OrgConstants.ORGENT_TYPE orgType) {
        String[] res = new String[2];
        res[0] = Functions.showOrgEntities(pStr, orgType.name(), ResourceUtil.getString("common.separator.label"));
        res[1] = orgType.name() + "|" + pStr;
        return res;
    }

    // Builds report buckets. Each list element is a one-entry map from a display label to a
    // "yyyy-MM-dd|yyyy-MM-dd" query range whose end is the first day after the bucket. type 0
    // gives weeks, 1 months, 2 quarters, 3 a single interval, and any other value days. Within the
    // day case, 5 means the current week, 6 the current month and 8 an inclusive end date.
    public static List<Map<String, String>> getDateSequence(int type, String startStr, String endStr) {

        Date startTime = null;
        Date endTime = null;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // 存在起始时间,格式：2011-08-15
        if (null != startStr) {
            // The calendar starts at now and only the parts present are overwritten. For "2011-08"
            // the day of month and time of day stay at today's values.
            Calendar cal = Calendar.getInstance();
            String[] array = startStr.split("-");
            cal.set(Calendar.YEAR, Integer.parseInt(array[0]));
            if (array.length > 1) {
                cal.set(Calendar.MONTH, Integer.parseInt(array[1]) - 1);
            }
            if (array.length > 2) {
                cal.set(Calendar.DATE, Integer.parseInt(array[2]));
            }
            startTime = cal.getTime();
        }

        // 存在截止时间,格式：2011-08-15
        if (null != endStr) {
            Calendar cal = Calendar.getInstance();
            String[] array = endStr.split("-");
            cal.set(Calendar.YEAR, Integer.parseInt(array[0]));
            if (array.length > 1) {
                cal.set(Calendar.MONTH, Integer.parseInt(array[1]) - 1);
            }
            if (array.length > 2) {
                cal.set(Calendar.DATE, Integer.parseInt(array[2]));
            }
            endTime = cal.getTime();
        }

        switch (type) {
            // 按周的数据序列
            case 0:
                // With either bound missing, the range becomes the first of the current month up
                // to the first of the next month.
                Calendar cal = Calendar.getInstance();
                if (null == startTime || null == endTime) {
                    cal.setTime(new Date());
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    startTime = cal.getTime();
                    cal.add(Calendar.MONTH, 1);
                    endTime = cal.getTime();
                }

                cal.setTime(startTime);
                // DAY_OF_WEEK 1 is Sunday, so each week runs Sunday to Saturday. endQueryWeek is
                // the following Sunday and serves as the end of the query range.
                cal.set(Calendar.DAY_OF_WEEK, 1);
                Date startWeek = cal.getTime();
                cal.set(Calendar.DAY_OF_WEEK, 7);
                Date endWeek = cal.getTime();
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                cal.set(Calendar.DAY_OF_WEEK, 1);
                // 用于传递查询时间
                Date endQueryWeek = cal.getTime();
                // The loop stops once a week's Sunday is no longer before endTime. Buckets start
                // at the Sunday on or before startTime's date, so the first one can begin before
                // startTime.
                while (startWeek.before(endTime)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(Datetimes.format(startWeek, DATE_FORMAT)
                            + ResourceUtil.getString("performanceReport.workFlowAnalysis.to")
                            + Datetimes.format(endWeek, DATE_FORMAT), Datetimes
                            .format(startWeek, DATE_FORMAT)
                            + "|" + Datetimes.format(endQueryWeek, DATE_FORMAT));
                    list.add(map);
                    // cal already stands on the next Sunday after the add above, so setting day 1
                    // keeps it there and the week advances by one.
                    cal.set(Calendar.DAY_OF_WEEK, 1);
                    startWeek = cal.getTime();
                    cal.set(Calendar.DAY_OF_WEEK, 7);
                    endWeek = cal.getTime();
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                    cal.set(Calendar.DAY_OF_WEEK, 1);
                    endQueryWeek = cal.getTime();
                }
            break;
            // 按月份的数据序列
            case 1:
                // With either bound missing, the range is the last six calendar months: five
                // months ago through the current month.
                if (null == startTime || null == endTime) {
                    endTime = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, -5);
                    startTime = calendar.getTime();
                }

                int startYear = Integer.parseInt(Datetimes.format(startTime, "yyyy"));
                int endYear = Integer.parseInt(Datetimes.format(endTime, "yyyy"));
                int startMonth = Integer.parseInt(Datetimes.format(startTime, "MM"));
                int endMonth = Integer.parseInt(Datetimes.format(endTime, "MM"));
                // Months are numbered from January of startYear. For 2011-11 to 2012-02, range =
                // 12 + 2 = 14, so i runs from 11 to 14.
                int range = (endYear - startYear) * 12 + endMonth;

                for (int i = startMonth; i <= range; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    // For i = 12 the label is startYear-12; for i = 13 it is (startYear+1)-01.
                    // Multiples of 12 map to December of the previous block.
                    String display = (startYear + (i % 12 == 0 ? i / 12 - 1
                            : i / 12))
                            + "-";
                    int month = i % 12 == 0 ? 12 : i % 12;
                    if (month > 9) {
                        display += month;
                    } else {
                        display += "0" + month;
                    }

                    // Hidden range runs from the first of that month to the first of the next
                    // month.
                    Calendar cale3r = Calendar.getInstance();
                    cale3r.set(Calendar.YEAR, (startYear + (i % 12 == 0 ? i / 12 - 1
                            : i / 12)));
                    cale3r
                            .set(Calendar.MONTH, (i % 12 == 0 ? 12 : i % 12) - 1);
                    cale3r.set(Calendar.DAY_OF_MONTH, 1);
                    String hidden = Datetimes.format(cale3r.getTime(),
                            DATE_FORMAT);
                    cale3r.add(Calendar.MONTH, 1);
                    cale3r.set(Calendar.DAY_OF_MONTH, 1);
                    hidden += "|" + Datetimes.format(cale3r.getTime(), DATE_FORMAT);

                    map.put(display, hidden);
                    list.add(map);
                }
            break;
            // 按季度的数据序列
            case 2:
                // Only startTime's year is used; endTime is ignored and four quarters are always
                // produced.
                if (null == startTime) {
                    startTime = new Date();

                }
                int year = Integer.parseInt(Datetimes.format(startTime, "yyyy"));
                Calendar cale = Calendar.getInstance();
                cale.set(Calendar.YEAR, year);
                cale.set(Calendar.MONTH, 0);
                cale.set(Calendar.DAY_OF_MONTH, 1);
                // Each quarter label is year + localized "year" + index 1..4 + localized
                // "quarter". Its range covers three months with an exclusive end, e.g.
                // 2011-01-01|2011-04-01.
                for (int i = 1; i < 5; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    String startDate = Datetimes.format(cale.getTime(),
                            DATE_FORMAT);
                    cale.add(Calendar.MONTH, 3);
                    map
                            .put(year
                                    + ResourceUtil
                                    .getString("performanceReport.workFlowAnalysis.year")
                                    + i
                            + ResourceUtil
                                    .getString("performanceReport.workFlowAnalysis.quarter"),
                                 startDate + "|"
                                         + Datetimes.format(cale.getTime(), DATE_FORMAT));
                    list.add(map);
                }
            break;
            // 按区间的数据序列
            case 3:
                Map<String, String> map = new HashMap<String, String>();
                cale = Calendar.getInstance();
                // With either bound missing, the default interval is January 1 of the current year
                // to February 1.
                if (null == startTime || null == endTime) {
                    cale.setTime(new Date());
                    cale.set(Calendar.MONTH, 0);
                    cale.set(Calendar.DAY_OF_MONTH, 1);
                    startTime = cale.getTime();
                    cale.add(Calendar.MONTH, 1);
                    endTime = cale.getTime();
                }
                // The query end is one day past endTime, so the label's end date is included when
                // the query uses an exclusive upper bound.
                cale.setTime(endTime);
                cale.add(Calendar.DAY_OF_MONTH, 1);
                map.put(Datetimes.format(startTime, DATE_FORMAT)
                        + ResourceUtil
                                .getString("performanceReport.workFlowAnalysis.to")
                        + Datetimes.format(endTime, DATE_FORMAT), Datetimes.format(
                        startTime, DATE_FORMAT)
                        + "|" + Datetimes.format(cale.getTime(), DATE_FORMAT));
                list.add(map);
            break;
            // 默认按天的数据序列
            default:
                cale = Calendar.getInstance();
                // type 5 replaces the range with this week, Sunday to next Sunday; type 6 with
                // this month, first day to first day of next month.
                if (5 == type) {
                    cale.set(Calendar.DAY_OF_WEEK, 1);
                    startTime = cale.getTime();
                    cale.add(Calendar.WEEK_OF_MONTH, 1);
                    cale.set(Calendar.DAY_OF_WEEK, 1);
                    endTime = cale.getTime();
                } else if (6 == type) {
                    cale.set(Calendar.DAY_OF_MONTH, 1);
                    startTime = cale.getTime();
                    cale.add(Calendar.MONTH, 1);
                    endTime = cale.getTime();
                } else if (8 == type) {
                    // type 8 moves endTime one day later so the day of endTime gets its own
                    // bucket; endTime must be non-null here.
                    cale.setTime(endTime);
                    cale.add(Calendar.DAY_OF_MONTH, 1);
                    endTime = cale.getTime();
                }
                // Types other than 5 and 6 need a non-null startTime, otherwise before() fails.
                // Each day becomes "date" -> "date|next date".
                while (startTime.before(endTime)) {
                    map = new HashMap<String, String>();
                    cale.setTime(startTime);
                    cale.add(Calendar.DAY_OF_MONTH, 1);
                    map.put(Datetimes.format(startTime, DATE_FORMAT), Datetimes
                            .format(startTime, DATE_FORMAT)
                            + "|"
                            + Datetimes.format(cale.getTime(), DATE_FORMAT));
                    startTime = cale.getTime();
                    list.add(map);
                }
            break;
        }
        return list;
    }

    // Returns startTime and endTime in yyyy-MM-dd. Status 0 is today to tomorrow, 1 is this week
    // from Sunday to next Sunday, and 2 is the first of this month to the first of next month. Any
    // other status returns an empty map.
    public static Map<String, String> getTimeRange(int status) {

        Map<String, String> map = new HashMap<String, String>();
        Calendar calender = Calendar.getInstance();
        switch (status) {
            case 0:
                map.put("startTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                calender.add(Calendar.DAY_OF_MONTH, 1);
                map.put("endTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                break;
            case 1:
                // 获取间隔一周的时间范围
                calender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                map.put("startTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                calender.add(Calendar.WEEK_OF_YEAR, 1);
                calender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                map.put("endTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                break;
            case 2:
                calender.set(Calendar.DAY_OF_MONTH, 1);
                map.put("startTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                calender.add(Calendar.MONTH, 1);
                map.put("endTime", Datetimes.format(calender.getTime(), DATE_FORMAT));
                break;
            default:
                break;
        }
        return map;
    }

    // Substitutes ":key" placeholders in the SQL text with each value's toString, and null values
    // with "". With a null map the SQL comes back unchanged.
    public static String replaceString4ReportSql(Map<String, Object> candidate, String sql) {
        if (candidate != null) {
            Set<Map.Entry<String, Object>> entrySet = candidate.entrySet();
            Iterator<Map.Entry<String, Object>> itr = entrySet.iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                String key = entry.getKey();
                Object val = entry.getValue();
                // replaceAll treats the key as a regular expression and the value as a replacement
                // pattern, so "$" and "\" in values are interpreted. A key that is a prefix of
                // another placeholder, such as "id" and "idList", also matches inside it, and the
                // order follows map iteration.
                sql = sql.replaceAll(":" + key, (val == null ? "" : val.toString()));
            }
        }
        return sql;
    }

    // Multiplies by 100, rounds half-up to two places, then truncates the text to two decimals and
    // appends "%".
    public static String toRate(float f) {
        String str = ReportUtils.rounding((f * 100)) + "";
        return toRateCommon(str);
    }

    private static String toRateCommon(String str) {
        return formatAccurency(str) + "%";
    }

    // Uses the string as given, without multiplying by 100: "12.3456" becomes "12.34%".
    public static String toRate(String str) {
        return formatAccurency(str) + "%";
    }

    // Truncates, without rounding, to at most two digits after the point: "3.14159" gives "3.14",
    // "2.5" stays "2.5", and text without a point or null is returned as is.
    public static String formatAccurency(String str) {
        String result = str;
        if (str != null) {
            int index = str.indexOf(".");
            if (index != -1) { // 确实有浮点数
                int last = ((index + REPORT_DATA_ACCURACY) + 1 > str.length() ? str.length() : (index + REPORT_DATA_ACCURACY) + 1);
                result = str.substring(0, last);
            }
        }
        return result;
    }

    // Example: 0.5 gives 50.0, text "50.0", result "50.0%".
    public static String toRate(double d) {
        String str = ReportUtils.rounding((d * 100)) + "";
        return toRateCommon(str);
    }

    // new BigDecimal(double) uses the exact binary value, and mode 4 is ROUND_HALF_UP at two
    // places. NaN or infinity makes the constructor throw NumberFormatException, which yields 0.
    public static double rounding(double d) {
        BigDecimal b = null;
        double f1 = 0.0;
        try {
            b = new BigDecimal(d);
            f1 = b.setScale(REPORT_DATA_ACCURACY, 4).doubleValue();
        } catch (NumberFormatException e) {
            f1 = 0;
        }
        return f1;
    }

    // Always prints exactly two decimals with DecimalFormat's default half-even rounding and the
    // default locale's symbols, e.g. 1.5 gives "1.50".
    public static String rouding2String(double data) {
        DecimalFormat df = new DecimalFormat();
        String style = "0.00";// 定义要显示的数字的格式 
        df.applyPattern(style);// 将格式应用于格式化器 
        return df.format(data);
    }

    // Goes through Double's string form, then truncates it to two decimals; 2.999 gives "2.99".
    public static String formatAccuracy(double b) {
        String str = b + "";
        return formatAccurency(str);
    }

    // Returns the absolute difference in whole days, truncated; 36 hours apart gives 1. If either
    // date is null the result is 0.
    public static int compareDays(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            // 假如其中一个 null 两个时间相差0天
            return 0;
        } else {
            return (int) ((date1.getTime() - date2.getTime()) / 86400000 > 0 ? (date1.getTime() - date2.getTime()) / 86400000 : (date2.getTime() - date1.getTime()) / 86400000);
        }
    }

    // The hours part is always present and minutes appear only when non-zero: 125 gives "2小时5分",
    // 120 gives "2小时", 30 gives "0小时30分".
    public static String formatMinutes2HourMinute(int minutes) {
        String h = (minutes) / 60 + "小时";
        String m = (minutes) % 60 == 0 ? "" : (minutes) % 60 + "分";
        return h + m;
    }

    // all duration display in hour and minute currently.
    public static String formatMinutes2HourMinute(long minutes) {
        String h = (minutes) / 60 + "小时";
        String m = (minutes) % 60 == 0 ? "" : (minutes) % 60 + "分";
        return h + m;
    }

    // Fractional hours; 5,400,000 ms gives 1.5.
    public static Double formatMillisecond2Hour(long millisecond) {
        return ((millisecond / 1000d) / 60d) / 60d;
    }

    // Integer division truncates, so 119,999 ms gives 1 minute.
    public static long formatMillisecond2Minute(long millisecond) {
        return millisecond / 1000 / 60;
    }

    // Runs named SQL with the given parameters and returns the rows as maps. Any failure is
    // wrapped in a BusinessException whose message includes the SQL. The agent is closed in
    // finally after the rows have been read.
    public static List<Map<String, Object>> queryJDBCByParams(Map<String, Object> params, String sql) throws BusinessException {
        JDBCAgent agent = null;
        try {
            agent = new JDBCAgent();
            agent.executeNamedSql(sql, params);
            return agent.resultSetToList();
        } catch (Exception e) {
            throw new BusinessException("#report#绩效分析统计SQL异常,sql=" + sql, e);
        } finally {
            if (agent != null) {
                agent.close();
            }
        }
    }

    // Same flow as queryJDBCByParams, but the wrapped exception carries no SQL text. The result
    // starts as an empty list until rows are read.
    public static List<Map<String, Object>> reportJdbcQuery(Map<String, Object> params, String sql) throws BusinessException {
        JDBCAgent agent = null;
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        try {
            agent = new JDBCAgent();
            agent.executeNamedSql(sql, params);
            res = agent.resultSetToList();
        } catch (Exception e) {
            throw new BusinessException(e);
        } finally {
            if (agent != null) {
                agent.close();
            }
        }
        return res;
    }

    public static Date timestamp2Date(Timestamp timestamp) {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    // Formats the timestamp to a date and parses it back, which drops the time of day and yields
    // local midnight. A null timestamp gives null.
    public static Date timestamp2DateOnly(Timestamp timestamp) throws ParseException {
        if (timestamp != null) {
            String str = Datetimes.format(timestamp, "yyyy-MM-dd");
            return Datetimes.parse(str, "yyyy-MM-dd");
        }
        return null;
    }

    public static String timestamp2Str(Timestamp timestamp) {
        Date date = timestamp2Date(timestamp);
        return DateUtil.format(date);
    }

    /**
     * 获取一个月的最小时间
     */
    public static String getFirstDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // 设置年份
        cal.set(Calendar.YEAR, year);
        // 设置月份
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(java.util.Calendar.DATE));
        return Datetimes.format(cal.getTime(), "yyyy-MM-dd");
    }

    /**
     * 获取一个月的最大时间
     */
    public static String getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // 设置年份
        cal.set(Calendar.YEAR, year);
        // 设置月份
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(java.util.Calendar.DATE));
        return Datetimes.format(cal.getTime(), "yyyy-MM-dd");
    }

    public static boolean isSameDate(Date date1, Date date2) {
        // commons-lang DateUtils.isSameDay compares era, year and day of year, and throws
        // IllegalArgumentException when either date is null.
        return DateUtils.isSameDay(date1, date2);
    }

    public static boolean isNotSameDate(Date date1, Date date2) {
        return !isSameDate(date1, date2);
    }

    // Index 0 is yesterday and index 1 is beforeDay - 1 days before today, so the later date comes
    // first. With beforeDay 7 on the 10th the result is the 9th and the 4th.
    public static String[] getRecentlyDate(int beforeDay) {
        String[] date = new String[2];
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        date[0] = Datetimes.format(cal.getTime(), "yyyy-MM-dd");
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1 - beforeDay);
        date[1] = Datetimes.format(cal.getTime(), "yyyy-MM-dd");
        return date;
    }

    //生成权限显示的hql
    public static String generateReportAuthHql(Long userId, Map<String, Object> map, String prefix) {
        List<String> domainStringList = getDomainListByUserId(userId);
        final StringBuilder hql = new StringBuilder();
        hql.append("( %b%.value in (:values) )");
        map.put("values", domainStringList);
        if (StringUtil.checkNull(prefix)) {
            return hql.toString().replaceAll("%b%.", "");
        } else {
            return hql.toString().replaceAll("%b%", prefix);
        }
    }

    // Asks the orgManager bean for all domain ids of the user and returns them as strings. A
    // lookup failure is only logged, and both failure and an empty result return null rather than
    // an empty list.
    public static List<String> getDomainListByUserId(Long userId) {
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        List<Long> domainList = null;
        try {
            domainList = orgManager.getAllUserDomainIDs(userId);
        } catch (BusinessException e) {
            log.error("#report#根据用户id获取用户的所有权限出错,userId=" + userId, e);
        }
        List<String> domainStringList = null;
        if (CollectionUtils.isNotEmpty(domainList)) {
            domainStringList = new ArrayList<String>(domainList.size());
            for (Long domain : domainList) {
                domainStringList.add(String.valueOf(domain));
            }
        }
        return domainStringList;
    }

    // Fills the caller's bean with the query range instead of creating one. auth.getReportId()
    // must be non-null. Unlike fillReportAuthBeanByPersons, entries are appended even when their
    // display text is empty.
    public static ReportAuthBean fillReportAuthBeanByRange(ReportAuth auth, List<ReportAuthDetail> pList, ReportAuthBean authBean) {
        authBean.setId(auth.getId());
        authBean.setReportId(auth.getReportId().toString());

         String displayStr = "";
        StringBuilder hiddenStr = new StringBuilder();

        String[] res = new String[2];
        for (int i = 0; i < pList.size(); i++) {
            ReportAuthDetail authDetail = (ReportAuthDetail) pList.get(i);
            String pStr = authDetail.getValue();
            // 先判断人员是否存在
            if (!"".equals(pStr) && null != pStr) {
                int sourceType = (authDetail.getValueType() == null ? OrgConstants.ORGENT_TYPE.Member.ordinal() : authDetail.getValueType());
                OrgConstants.ORGENT_TYPE orgType = OrgConstants.ORGENT_TYPE.values()[sourceType];
                res = generateString4Display(pStr, orgType);
                displayStr += res[0] + ((i == pList.size() - 1) ? "" : "、");
                hiddenStr.append(res[1] + ((i == pList.size() - 1) ? "" : ","));
            }
        }
        authBean.setQueryRangs(StringEscapeUtils.escapeHtml(displayStr));
        authBean.setQueryRangsId(hiddenStr.toString());
        return authBean;
    }

    // Counts members: a department's members with Main post type take precedence, then all members
    // of an account. With neither id given, it sums the per-account counts over every account by
    // calling itself with each account id.
    public static int findRealPersonNumber(Long accountId, Long departmentId, OrgManager orgManager) throws BusinessException {
        int res = 0;
        if (departmentId != null) {
            List<V3xOrgMember> mems = orgManager.getMembersByDepartment(departmentId, true, OrgConstants.MemberPostType.Main);
            res = mems.size();
        } else if (accountId != null) {
            res = orgManager.getAllMembersByAccountId(accountId, null, true, true, null, null, null).size();
        } else {
            List<V3xOrgAccount> accounts = orgManager.getAllAccounts();
            for (V3xOrgAccount account : accounts) {
                res += findRealPersonNumber(account.getId(), null, orgManager);
            }
        }
        return res;
    }

    // Projects each row onto the given field names in that order. LinkedHashMap keeps the order,
    // and names missing from a row appear with a null value.
    private static List<Map<String, Object>> listMap2ListLinkedMap(List<Map<String, Object>> list, String fieldsName[]) {

        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        Map<String, Object> row = null;
        for (Map<String, Object> item : list) {
            row = new LinkedHashMap<String, Object>();
            res.add(row);
            for (int i = 0; i < fieldsName.length; i++) {
                row.put(fieldsName[i], item.get(fieldsName[i]));
            }
        }

        return res;
    }

    /**
     * @param params 原始参数
     * @param names 原始要处理的参数
     * @param types 原始要处理的参数 的 类型
     */
    private static Map<String, Object> filterParams(Map<String, Object> params, String names[], String types[]) throws ParseException {
        if (MapUtils.isEmpty(params) || ArrayUtils.isEmpty(names) || ArrayUtils.isEmpty(types)) {
            return params;
        }
        String start_time = params.get("start_time").toString();
        String end_time = params.get("end_time").toString();
        // 19 is the length of "yyyy-MM-dd HH:mm:ss". A bare date such as "2011-08-15" becomes the
        // start of that day, and end_time becomes 23:59:59 so the end day is included.
        if (start_time.length() < 19) {
            start_time += " 00:00:00";
        }

        if (end_time.length() < 19) {
            end_time += " 23:59:59";
        }

        params.put("start_time", start_time);
        params.put("end_time", end_time);
        Map<String, Object> hparams = new HashMap<String, Object>();
        Object value = null;
        for (int i = 0; i < names.length; i++) {
            value = null;
            Object item = params.get(names[i]);
            // "Long" and "List<Long>", which is split on commas, use Long.parseLong, which throws
            // on bad text. A "Month" that fails to parse is logged and the raw value kept. Unknown
            // types also pass the raw value through.
            if ("Long".equals(types[i])) {
                value = Long.parseLong(item.toString());
            } else if ("Month".equals(types[i])) {
                try {
                    value = DateUtil.parse(item.toString(), "yyyy-MM");
                } catch (ParseException e) {
                    log.error("#report#时间转换异常，无法将数据转换为yyyy-MM格式：" + item.toString(), e);
                }
            } else if ("List<Long>".equals(types[i])) {
                String[] items = item.toString().split(",");
                List<Long> list = new ArrayList<Long>();
                value = list;
                for (String it : items) {
                    list.add(Long.parseLong(it));
                }
            } else if("Date".equals(types[i])) {
                value = DateUtil.parse(item.toString(), "yyyy-MM-dd HH:mm:ss");
            }
            // The raw value is used whenever no conversion produced a value.
            hparams.put(names[i], (value == null ? item : value));
        }
        return hparams;
    }

    // Pads and coerces the parameters, runs the HQL through DBAgent, then reduces each row to
    // fieldsNames in order. The query sees only the parameters listed in param2Filter, unless
    // filtering was skipped.
    public static List<Map<String, Object>> executeReportHql(String hql, Map<String, Object> originalParams, String[] param2Filter, String[] filteredParamType, String[] fieldsNames) throws ParseException {
        Map<String, Object> hparams = filterParams(originalParams, param2Filter, filteredParamType);

        List<Map<String, Object>> list = DBAgent.find(hql, hparams);
        return listMap2ListLinkedMap(list, fieldsNames);
    }

    // Returns the calc type of the first summary entry whose sum type matches: column when
    // isColumn is true, row otherwise. isColumn must be non-null. The result is null when nothing
    // matches.
    public static String getSumDataCalcType(ReportCfg reportCfg, Boolean isColumn) {

        if (CollectionUtils.isNotEmpty(reportCfg.getSumDataList())) {
            for (SumDataCfg sumDataCfg : reportCfg.getSumDataList()) {
                if (isColumn && SumTypeEnum.column.getValue().equals(sumDataCfg.getSumType())) {
                    return sumDataCfg.getCalcType();
                } else if (!isColumn && SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType())) {
                    return sumDataCfg.getCalcType();
                }
            }
        }
        return null;
    }

    // True for anything BigDecimal accepts, including "-0.5" and "1e3"; null and blank give false.
    public static final boolean strIsDecimal(String str){
        try {
            new BigDecimal(str);
            return true;
        } catch (Exception e) {
           return false;
        }
    }
    
    // Blank text gives 0; unparsable text is logged and also gives 0.
    public static final BigDecimal getDecimalByDefaultZero(String str){
        BigDecimal resultDeciaml = new BigDecimal("0");
        try {
            if(StringUtils.isNotBlank(str)) {
                resultDeciaml = new BigDecimal(str);
            }
        } catch (Exception e) {
           log.error(e.getMessage(),e);
        }
        return resultDeciaml;
    }
    
    // Converts a duration text made of day, hour and minute tokens into days. For "2天12小时30分" with
    // tokens 天, 小时, 分: 2 + 12/24 (0.50) + 30/1440 rounded to 0.02 gives "2.52", each fraction
    // rounded half-up separately. Empty input is returned as is.
    public static final String getDecimalHour(String str,String dayToken,String hourToken,String minuteToken){
        String temp = str;
        if(StringUtil.checkNull(str)){
            return str;
        }
       
        // indexOf > 0 means each token must occur after at least one leading character. The tokens
        // are expected in day, hour, minute order, because the substrings between them are taken
        // in that order.
        if(str.indexOf(dayToken)>0 && str.indexOf(hourToken)>0 && str.indexOf(minuteToken)>0){
             try {
                 int day = Integer.valueOf(str.substring(0, str.indexOf(dayToken)));
                 int hour = Integer.valueOf(str.substring(str.indexOf(dayToken)+dayToken.length(), str.indexOf(hourToken)));
                 int minute = Integer.valueOf(str.substring(str.indexOf(hourToken)+hourToken.length(), str.indexOf(minuteToken)));
                 BigDecimal minuteDecimal ;
                 
                 BigDecimal dayDecimal =new BigDecimal(day);
                 BigDecimal hourDecimal =new BigDecimal(hour/24.0).setScale(2, BigDecimal.ROUND_HALF_UP);
                 minuteDecimal =new BigDecimal(minute/1440.0).setScale(2, BigDecimal.ROUND_HALF_UP);
                 
                 minuteDecimal = minuteDecimal.add(dayDecimal).add(hourDecimal);
                 temp = minuteDecimal +"";
            } catch (NumberFormatException e) {
                temp = "0";
            }
        }else if(str.indexOf(dayToken)>0 ){
            try {
                double day = Double.valueOf(str.substring(0, str.indexOf(dayToken)));
                BigDecimal dayDecimal =new BigDecimal(day);
                temp = dayDecimal +"";
           } catch (NumberFormatException e) {
               temp = "0";
           }
        }else {//没有天的,不用考虑小时做小数
            temp = str;
        }
        
        
        return temp;
    }
    
    // Pulls a number out of formatted text. Empty input is returned as is.
    public static final String getDecimalStr(String str,String ignoreStr){
        if(StringUtil.checkNull(str)){
            return str;
        }
        boolean hasPoint = false;
        String result = "";
        // Any "%" is assumed to be the last character: "12.5%" gives "0.125".
        if(str.indexOf("%")!=-1){
            String temStr = str.substring(0,str.length()-1);
            result = String.valueOf(Double.parseDouble(temStr)/100);
            return result;
        }
        // Scanning keeps digits, a leading minus and the first point, and silently skips
        // characters equal to ignoreStr. It stops at the first other character, so with ignoreStr
        // "," the text "1,234.5元" gives "1234.5". Text starting with a letter gives "".
        for (int i = 0; i < str.length(); i++) {
             char c = str.charAt(i); 
             if(String.valueOf(c).equals(ignoreStr)) continue;
             // A minus anywhere but position 0 is skipped and scanning continues.
             if(c =='-'){
                 if(i==0){
                     result+= c;
                 }
             }
             else if(c>='0'&&c<='9'){
                 result+= c;
                 continue;
             }else if(c=='.'&&!hasPoint){
                 result+= c;
                 hasPoint = true;
             }else{
                 break;
             }
        }
        // A dangling point is dropped: "12." gives "12".
        if(result.endsWith(".")){
            return result.replace(".", "");
        }
        return result;
    }
    
    // Parses the XML with dom4j and rewrites it with one-space indentation and new lines. Parse
    // errors propagate to the caller.
    public static final String formatXML(String xmlStr) throws Exception {
           StringWriter stringWriter = new StringWriter(); 
           SAXReader reader = new SAXReader();
           // 不解析外部实体和外部 DTD
           reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
           reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           Document document = reader.read(new StringReader(xmlStr));
           OutputFormat format = new OutputFormat(" ", true);  
           XMLWriter writer = new XMLWriter(stringWriter, format);  
           writer.write(document);
           writer.flush();
           return stringWriter.getBuffer().toString();
    }
    
    //统计模式修改过显示的统计项
    public static final ReportCfg convertReportCfg(ReportCfg reportCfg,
                                                   Map params) {
        if (params != null && params.containsKey(REPORT_PARAM_SHOWDATALIST)) {
            List<ColumnCfg> columnCfgList = (List) params.get(REPORT_PARAM_SHOWDATALIST);
            if (columnCfgList.size() > 0) {
                //重置统计项的短名称
                try {
                    // Short titles continue after the head columns: with 3 head columns, index
                    // starts at 2 and the first statistic becomes "R3", then "R4". A failure here
                    // is only logged, and the list is still set.
                    int index = reportCfg.getReportHeadCfg().getHeadList().size()-1;
                    for (ColumnCfg columnCfg : columnCfgList) {
                        index++;
                        columnCfg.setShortTitle("R" + index);
                    }
                } catch (Exception e) {
                    log.warn("获取统计项出错。");
                }
                reportCfg.setShowDataList(columnCfgList);
            }
        }

        // source is true only when the parameter "source" has the text "data_content".
        Boolean source = (params != null && ((params.get("source") != null && "data_content".equals(params.get("source").toString()))));
        if (params != null
                && (params.containsKey(REPORT_PARAM_SUMDATA) || source)) {
            // 统计行的统计类型.直接修改行统计中对应的统计类型.
            String calcType = (String) params.get(REPORT_PARAM_SUMDATA);
            if (CollectionUtils.isNotEmpty(reportCfg.getSumDataList())) {
                SumDataCfg sumDataCfg = null;
                for (int i = 0; i < reportCfg.getSumDataList().size(); i++) {
                    sumDataCfg = reportCfg.getSumDataList().get(i);
                    // For data_content, the calc type of the first summary entry overrides the
                    // sum_data value.
                    if (source && i == 0) {
                        calcType = sumDataCfg.getCalcType();
                    }
                    // Only the first row-type entry is changed, then the method returns. If the
                    // calc type is empty, the whole summary list is replaced with an empty one,
                    // column entries included.
                    if (SumTypeEnum.row.getValue().equals(
                            sumDataCfg.getSumType())) {
                        if (StringUtil.checkNull(calcType)) {
                            reportCfg.setSumDataList(new ArrayList<SumDataCfg>());
                            return reportCfg;
                        }
                        sumDataCfg.setCalcType(calcType);
                        return reportCfg;
                    }
                }
            }
        }
        return reportCfg;
    }
    
    // Returns the largest digitNum among form fields matched by column code. Columns without a
    // field or digitNum are ignored, so the result is 0 when none match. digitNum must be numeric
    // text for parseInt.
    public static final Integer getMaxNum(FormBean form,List<ColumnCfg> filterShowDataList){
        Integer num =0;
        for (ColumnCfg columnCfg : filterShowDataList) {
            FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
            if(null != fieldBean && null != fieldBean.getDigitNum()){
                Integer digitNum = Integer.parseInt(fieldBean.getDigitNum());
                if(num < digitNum ){
                    num = digitNum;
                }
            }
        }
        return num;
    }
    
    // Builds a DecimalFormat pattern from FORMAT with num decimal zeros. Decimals are omitted when
    // num is 0 or the column code equals the count operator value.
    public static final String getColumFormat(ColumnCfg column,Integer num){
        String digitNumStr = "";
        for (int i = 0; i < num; i++) {
            digitNumStr +="0";
        }
        String format = FORMAT;
        if(!StringUtil.checkNull(digitNumStr)&&!CalcOperatorEnum.count.getValue().equals(column.getCode())){
            format+="."+digitNumStr;
        }
        // "#" adds grouping, e.g. num 2 gives ",##0.00".
        if("#".equals(column.getFormatType())){
            format = ","+format ;
        }else if("%".equals(column.getFormatType())){
            // "%" trims the pattern before appending "%". num 2 gives "##0%", num 3 "##0.0%", num
            // 1 "##0%", and num 0 "#%".
            if(format.endsWith(".00")){
                format = format.substring(0, format.length()-3)+"%";
            }else{
                format = format.substring(0, format.length()-2)+"%";
            }
        }
        return format;
    }
    
    /**
     * 过滤单引号和回车
     */
    public static String replaceTag(String str){
        String temp=null;
        if(StringUtils.isNotEmpty(str)){
            temp=str.replaceAll("'","");
            temp=temp.replaceAll("\n","");
        }
        return temp;
    }
}
