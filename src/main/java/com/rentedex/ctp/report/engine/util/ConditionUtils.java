/*
 * Turns report filter definitions into SQL WHERE fragments with named parameters, and style
 * conditions into script text. doUserCon walks the conditions a user picked and sends each one to
 * a helper chosen by the field's component type. Each helper appends SQL and bound values to a
 * private WhereSQL, which is then merged into the caller's WHERE. doSysCon2 and doSysCon both turn
 * a token list (fields, strings, system variables, functions, operators, brackets) into SQL: the
 * first works group by group, the second builds raw text and rewrites it with regular expressions.
 * parseCondtion2Groovy builds script expressions for conditional styles and caches them per design
 * key. The custom handler maps are loaded lazily from the application context and reloaded by
 * bean-change listeners.
 */
package com.rentedex.ctp.report.engine.util;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomTypeHandler;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.SysCondition;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.excptions.ValidateException;
import com.rentedex.ctp.report.engine.sql.DateSQLProvider;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.sql.WhereSQL;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

public class ConditionUtils {
    private static final Log logger = CtpLogFactory.getLog(ConditionUtils.class);

    /**
     * Fetched from the application context on every call; no reference is kept in a field of this
     * class.
     */
    private static OrgManager orgManager()  {
        return (OrgManager) AppContext.getBean("orgManager");
    }

    /**
     * Looked up by bean name on every call, like orgManager(); every enum lookup below goes
     * through it.
     */
    private static EnumManager enumManager() {
    	return (EnumManager) AppContext.getBean("enumManagerNew");
    }
    /**
     * Registries keyed by handler category. The refresh methods only put entries, never remove
     * them, so a category stays mapped after its bean is gone until another bean with that
     * category replaces it.
     */
    private static volatile Map<String, CustomEnumHandler> customEnumHandlers = new HashMap<String, CustomEnumHandler>();
    private static volatile Map<String, CustomTypeHandler> customTypeHandlers = new HashMap<String, CustomTypeHandler>();
    /**
     * Set once the enum listener is registered, so that an empty enum map alone does not trigger
     * another load and another listener.
     */
    private static volatile boolean customEnumListenerAdded = false;

    /**
     * Double-checked lazy start-up under the map's own lock. The first caller loads every
     * CustomEnumHandler bean and registers a listener that reloads them when beans of that type
     * change. Returns null when no handler declares the category.
     */
    public static CustomEnumHandler getCustomEnumHandler(String category) {
        // The flag matters when there are no handler beans: the map stays empty, and without the
        // flag every call would reload and add one more listener.
        if (customEnumHandlers.size() == 0 && !customEnumListenerAdded) {
            synchronized (customEnumHandlers) {
                if (customEnumHandlers.size() == 0 && !customEnumListenerAdded) {
                    refreshCustomEnumHandlers();
                    AppContext.addBeansOfTypeListener(CustomEnumHandler.class, new BeansOfTypeListener() {
                        @Override
                        public void onChange(Class clazz) {
                            refreshCustomEnumHandlers();
                        }
                    });
                    customEnumListenerAdded = true;
                }
            }
        }
        return customEnumHandlers.get(category);
    }

    /**
     * Copies each CustomEnumHandler bean into the map under its getCategory(). When two beans
     * share a category, the one visited last wins.
     */
    public static void refreshCustomEnumHandlers() {
        Map<String, CustomEnumHandler> maps = AppContext.getBeansOfType(CustomEnumHandler.class);
        for (Entry<String, CustomEnumHandler> entry : maps.entrySet()) {
            customEnumHandlers.put(entry.getValue().getCategory(), entry.getValue());
        }
    }

    /**
     * Same lazy pattern as the enum getter, but guarded only by the map being empty, with no
     * separate registration flag.
     */
    public static CustomTypeHandler getCustomTypeHandler(String category) {
        if (customTypeHandlers.size() == 0) {
            synchronized (customTypeHandlers) {
                if (customTypeHandlers.size() == 0) {
                    refreshCustomTypeHandlers();
                    AppContext.addBeansOfTypeListener(CustomTypeHandler.class, new BeansOfTypeListener() {
                        @Override
                        public void onChange(Class clazz) {
                            refreshCustomTypeHandlers();
                        }
                    });
                }
            }
        }
        return customTypeHandlers.get(category);
    }

    /**
     * Same as refreshCustomEnumHandlers: beans are keyed by getCategory(), and a later bean with
     * the same category overwrites the earlier one.
     */
    public static void refreshCustomTypeHandlers() {
        Map<String, CustomTypeHandler> maps = AppContext.getBeansOfType(CustomTypeHandler.class);
        for (Entry<String, CustomTypeHandler> entry : maps.entrySet()) {
            customTypeHandlers.put(entry.getValue().getCategory(), entry.getValue());
        }
    }

    /**
     * 用户选择的常规条件
     *
     * @param conditions
     * @param parentWhere 最上层，最后会合并到这从层中
     * @param designBean
     */
    public static void doUserCon(final UserConditions conditions, final WhereSQL parentWhere, final AbstractDesignBean designBean) {
        // With no conditions nothing is appended, so parentWhere is left exactly as the caller
        // built it.
        if (null == conditions || CollectionUtils.isEmpty(conditions.getConditions())) {
            return;
        }
        // Conditions are gathered in a separate WhereSQL. Only at the end is the text wrapped in
        // parentheses and moved, with its parameters, into parentWhere.
        WhereSQL where = new WhereSQL();
        List<Map<String, Object>> cons = conditions.getConditions();
        // Each condition is a map with aliasTableName, fieldName, operation, fieldValue, leftChar,
        // rightChar and rowOperation; the helpers below read fieldValue again in its structured
        // form.
        final int conlength = cons.size();
        for (int i = 0; i < conlength; i++) {
            Map<String, Object> map = cons.get(i);
            String aliasTableName = MapUtils.getString(map, "aliasTableName");
            String fieldName = MapUtils.getString(map, "fieldName");
            String op = MapUtils.getString(map, "operation");
            String leftChar = MapUtils.getString(map, "leftChar");
            String rightChar = MapUtils.getString(map, "rightChar");
            String rowOperation = MapUtils.getString(map, "rowOperation");
            // leftChar, rightChar and rowOperation go into the SQL text unchanged, so they are
            // held to a fixed alphabet. leftChar may contain only whitespace and '(', rightChar
            // only whitespace and ')', and rowOperation only an optional and/or in any case. For
            // example "((" passes, while "(1=1" throws.
            if ((leftChar != null && !leftChar.matches("[\\s(]*")) || (rightChar != null && !rightChar.matches("[\\s)]*"))
                    || (rowOperation != null && !rowOperation.matches("(?i)\\s*(and|or)?\\s*"))) {
                throw new RuntimeException("sorry sql inject!" + leftChar + " : " + rightChar + " : " + rowOperation);
            }
            // Sits outside the try block, so an unknown or missing operation name escapes directly
            // instead of being logged and wrapped like helper failures.
            ReportConstants.Operation operation = ReportConstants.Operation.valueOf(op);
            // The marker keys short-circuit the condition: notEquelValue gives an always-false 1=0
            // and EquelValue an always-true 1=1. Their values are ignored and the field is never
            // looked up.
            if (map.containsKey("notEquelValue") || map.containsKey("EquelValue")) {
                if (map.containsKey("notEquelValue")) {
                    where.append(leftChar).append(" 1=0 ").append(rightChar);
                } else {
                    where.append(leftChar).append(" 1=1 ").append(rightChar);
                }
                // The row connector goes only between conditions, never after the last one, so the
                // combined text never ends with a dangling and/or.
                if ((i + 1) < conlength) {
                    where.append(" ").append(rowOperation);
                }
                where.commitTemp(true);
                continue;
            }
            try {
                // A missing field becomes a ValidateException, which the catch below rethrows
                // unchanged so its localized message reaches the caller.
                Field field = designBean.getField(aliasTableName, fieldName);
                if (null == field) {
                    throw new ValidateException(ResourceUtil.getString("reportengine.result.filter.field.not.exist"));
                }
                // String form of fieldValue. The helpers test it for blankness but read the
                // structured value again from the map when it is a list or map.
                String value = MapUtils.getString(map, "fieldValue");
                where.append(leftChar).append(" ( ");
                // Parameter base key, unique per condition position; for example condition 2 on
                // field "f3" gives "ucs_2f3". Helpers add suffixes when one condition binds
                // several values.
                String key = String.format("ucs_%d%s", i, field.getName());
                // Each branch appends inside the " ( " already written; the closing bracket and
                // connector are added after the switch.
                switch (field.getComType()) {
                    case TEXT:
                    case TEXTAREA:
                        doUserCon4Text(where, operation, field, value, key);
                        break;
                    case PROJECT:
                        doUserCon4Project(where, operation, map, field, value, key);
                        break;
                    case DATE:
                    case DATETIME:
                        doUserCon4Date(where, operation, field, value, key);
                        break;
                    case CHECKBOX:
                        doUserCon4Checkbox(where, operation, field, value, key);
                        break;
                    case RADIO:
                        //单选[没有注册自定义的]
                        doUserCon4Radio(where, operation, map, field, value, key);
                        break;
                    case SELECT://普通渲染
                    case IMAGEENUM:
                        doUserConEnumCondition(where, map, operation, field, value, key);
                        break;
                    case CUSTOMENUM:
                        doUserConCustomEnumCondition(where, map, operation, field, value, key);
                        break;
                    case MEMBER:
                        doUserCon4Member(where, map, operation, field, value, key);
                        break;
                    case DEPARTMENT:
                        doUserCon4Department(where, map, operation, field, value, key);
                        break;
                    case POST:
                    case LEVEL:
                    case ACCOUNT:
                        doUserCon4OrgCon(where, map, operation, field, value, key);
                        break;
                    case MULTIDEPARTMENT:
                        doUserCon4MultiDepartment(where, operation, field, value);
                        break;
                    case MULTIMEMBER:
                    case MULTIPOST:
                    case MULTILEVEL:
                    case MULTIACCOUNT:
                        doUserCon4MultiOrg(where, operation, field, value, key);
                        break;
                    case NODEPOLICY:
                    	// A blank node-policy value is tested as "is null" on the bare fieldName,
                    	// not on the alias-qualified whereSql used by the other types.
                    	if(StringUtils.isEmpty(value)) {//空值时按 is null 处理
                    		where.append(fieldName).append(" is null ");
                    	}else{
                    		// 值格式: app#subApp1_subApp2#policy, 多个以逗号分隔
                    		String[] svals = value.split(ConditionUtils.SPLITCHAR);
                    		// Groups policies by their "app#subApps" prefix so each app group
                    		// becomes one IN list. HashMap order decides the order of the groups
                    		// in the SQL.
                    		Map<String, List<String>> nps = new HashMap<String, List<String>>();
                    		for(int c = 0; c < svals.length; c++) {
                    			String sval = svals[c];
                    			// Each entry must have three '#'-separated parts; fewer throws
                    			// ArrayIndexOutOfBoundsException, which the generic catch turns
                    			// into a RuntimeException.
                    			String[] svalKeys = sval.split("#");
                    			String app = svalKeys[0] + "#" + svalKeys[1];
                    			List<String> pps = nps.get(app);
                    			if(pps == null) {
                    				pps = new ArrayList<String>();
                    				nps.put(app, pps);
                    			}
                    			// Example: "1#2_3#p1,1#2_3#p2,4#5#p3" gives the groups "1#2_3" ->
                    			// [p1, p2] and "4#5" -> [p3].
                    			pps.add(svalKeys[2]);
                    		}
                    		// With one group no extra brackets are written; with several, each
                    		// group is bracketed and every group after the first is preceded by
                    		// "or".
                    		int csize = nps.size();
                    		int paramsIndex = 0;
                    		for(Entry<String, List<String>> entry : nps.entrySet()) {
                    			where.append(csize == 1 ? ConditionUtils.PS : (paramsIndex == 0 ?  " ( " : " or ( "));
                    			// One bound list per group, keyed by the condition key plus a
                    			// running index, e.g. "ucs_0f" + "0".
                    			String sys_con_1 = key + paramsIndex++;
                    			where.append(fieldName).append(" in(:").append(sys_con_1).append(") ");
                    			where.addParam(sys_con_1, entry.getValue());
                    			String[] appKeys = entry.getKey().split("#");
                    			where.append("and ").append(field.getAliasTableName()).append(".APP = ").append(Integer.parseInt(appKeys[0]));
                    			// App and sub-app codes pass through Integer.parseInt before being
                    			// written literally, so non-numeric codes throw
                    			// NumberFormatException. For group "1#2_3" with one group, the SQL
                    			// is "f in(:k0) and t.APP = 1 and ( t.SUB_APP = 2 or t.SUB_APP = 3
                    			// )".
                    			String[] subAppKeyss = appKeys[1].split("_");
                    			where.append(subAppKeyss.length == 1 ? " and " : " and ( ");
                    			for(int ccc = 0; ccc < subAppKeyss.length; ccc++) {
                    				if(ccc > 0) {
                    					where.append(" or ");
                    				}
                    				where.append(field.getAliasTableName()).append(".SUB_APP = ").append(Integer.parseInt(subAppKeyss[ccc]));
                    			}
                    			where.append(subAppKeyss.length == 1 ? ConditionUtils.PS : " )");
                    			where.append(csize == 1 ? ConditionUtils.PS : ") ");
                    		}
                    		
                    	}
                        break;
                    // Types with no branch (for example MAP) drop the partial text and let
                    // emptySql write the placeholder, brackets and connector. The continue skips
                    // the closing code below, which would otherwise add them twice.
                    default:
                        where.clearTeamp().emptySql(leftChar, rightChar, conlength == (i + 1) ? "" : rowOperation);
                        continue;
                }
                where.append(" ) ").append(rightChar);
                // Same rule as above: the connector only goes between conditions.
                if ((i + 1) < conlength) {
                    where.append(" ").append(rowOperation);
                }
                where.commitTemp(true);
            } catch (OneEqualsOneException e) {
                where.clearTeamp().emptySql(leftChar, rightChar, conlength == (i + 1) ? "" : rowOperation);
                // Helpers throw OneEqualsOneException when a blank value has no meaning for the
                // operator. The partial text is discarded and replaced by emptySql output, so the
                // other conditions still apply.
                logger.warn("generate where sql exeption,but 1 = 1 ", e);
            } catch (ValidateException e) {
                // Validation errors propagate unchanged, without being wrapped or logged here.
                throw e;
            } catch (Exception e) {
                logger.error("generate where sql exeption ", e);
                // Any other failure (bad number, cast, missing map key) is logged with its stack
                // trace and rethrown with only its message.
                throw new RuntimeException(e.getMessage());
            }
        }
        // One pair of parentheses around the whole user filter keeps its internal or-connectors
        // from binding with conditions already in parentWhere; its parameters are copied across as
        // well.
        parentWhere.append(" ( ").append(where.sqlWithoutWhereSQL()).append(" ) ").addParams(where.getParams()).commitTemp(true);
    }

    /**
     * Text and textarea fields. A blank value becomes a null test; VARCHAR columns bind their
     * values, and other column types take a literal that has passed a numeric check.
     */
    private static void doUserCon4Text(WhereSQL where, ReportConstants.Operation operation, Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {//字符串
            // Like and NotLike split the input on single spaces, and every non-blank word must
            // match. For "abc  de" the pieces are ["abc", "", "de"]: params k0 = "%abc%" and k2 =
            // "%de%", so indexes keep their split positions and may skip numbers.
            if (ReportConstants.Operation.Like.equals(operation) || ReportConstants.Operation.NotLike.equals(operation)) {
                String[] valueArr = value.split("[ ]");
                StringBuilder sb = new StringBuilder();
                // "%%%s%%" formats to %value%. Wildcard characters inside the value are escaped
                // first by SQLWildcardUtil.escape, and the matching ESCAPE clause is appended
                // after each test.
                final String like = "%%%s%%";
                if (valueArr.length > 0) {
                    for (int i = 0; i < valueArr.length; i++) {
                        String val = valueArr[i];
                        if (StringUtils.isNotBlank(val)) {
                            val = String.format(like, SQLWildcardUtil.escape(val));
                            // Every piece starts with " and "; the first four characters of the
                            // builder are deleted afterwards, so the first piece has no leading
                            // connector.
                            sb.append(" and ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ")
                                    .append(":").append(key).append(i).append(" ").append(SQLWildcardUtil.setEscapeCharacter()).append(" ");
                            where.addParam(key + i, val);
                        } //end if
                    }//end for

                    where.append(" ( ").append(sb.delete(0, 4)).append(" ) ");
                }
            } else {
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                        .append(" ").addParam(key, value);
            }
        } else {
            // Non-VARCHAR values are spliced literally into the SQL, so anything that is neither a
            // number nor digits is rejected with a RuntimeException.
            if (!NumberUtils.isNumber(value) && !NumberUtils.isDigits(value)) {
                throw new RuntimeException("sorry sql inject!" + key + " : " + value);
            }
            where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(value).append(" ");
        }
        where.processNull(operation, field);
    }

    /**
     * Project fields, single or multi-valued. The list form becomes IN or NOT IN; the scalar form
     * uses the operator's own SQL.
     */
    private static void doUserCon4Project(WhereSQL where, ReportConstants.Operation operation, Map<String, Object> map, Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        // The structured value is read here: a Collection means several projects were chosen,
        // anything else a single value.
        Object fv = map.get("fieldValue");
        // Equal maps to "in"; every other operation maps to "not in".
        if (fv instanceof Collection) {
            //数组
            String op = operation.equals(ReportConstants.Operation.Equal) ? "in" : "not in";
            where.append(field.whereSql()).append(" ").append(op).append("( ");
            StringBuilder ids = new StringBuilder();
            List fvlist = (List) fv;
            // An empty list returns through the null-value path instead of writing an empty IN
            // list.
            if (fvlist.size() == 0) {
                doUserConNullValue(where, operation, field);
                return;
            }
            // VARCHAR ids are bound as one list parameter. Numeric ids are joined into literal
            // text after each passes the numeric check: [12, 34] builds ",12,34", and substring(1)
            // drops the leading comma.
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                List<String> textIds = new ArrayList<String>();
                for (Object object : fvlist) {
                    textIds.add(object.toString());
                }
                where.append(":").append(key).addParam(key, textIds);
            } else {
                for (Object object : fvlist) {
                    if (!NumberUtils.isNumber(object.toString())) {
                        throw new RuntimeException("sorry sql inject!" + key + " : " + value);
                    }
                    ids.append(",").append(object.toString());
                }
                where.append(ids.substring(1));
            }
            where.append(" ) ");
        } else {
            where.append("  ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ");
            // Scalar value: bound for VARCHAR columns, written literally after a numeric check
            // otherwise.
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                where.append(":").append(key).append(" ").addParam(key, value);
            } else {
                if (!NumberUtils.isNumber(value)) {
                    throw new RuntimeException("sorry sql inject!" + key + " : " + value);
                }
                where.append(value).append(" ");
            }
        }
        where.processNull(operation, field);
    }

    /**
     * Date and datetime fields. The user value is widened to a range bound by appending a time
     * suffix, then parsed with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private static void doUserCon4Date(WhereSQL where, ReportConstants.Operation operation, Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        // DATETIME values already carry hours and minutes, so only seconds are added (":00" for
        // the start, ":59" for the end). DATE values get " 00:00:00" and " 23:59:59" to cover the
        // whole day.
        String start = ":00";
        String end = ":59";
        if (ReportConstants.FieldComType.DATE.equals(field.getComType())) {
            start = " 00:00:00";
            end = " 23:59:59";
        }
        // Equal becomes a closed range over the day or minute, and NotEqual its complement.
        // Greater and LessEqual use the end bound; GreatEqual and Less use the start bound. So
        // "greater than a day" means after that day's last second.
        switch (operation) {
            case Equal://等于
                where.append(" ").append(field.whereSql()).append(" ").append(" >= ").append(":s").append(key)
                        .append(" ")
                        .addParam("s" + key, Datetimes.parse(value + start, "yyyy-MM-dd HH:mm:ss"))
                        .append(" AND ")
                        .append(field.whereSql()).append(" ").append(" <= ").append(":e").append(key)
                        .append(" ").addParam("e" + key, Datetimes.parse(value + end, "yyyy-MM-dd HH:mm:ss"));
                break;
            case NotEqual://不等于
                where.append(" ").append(field.whereSql()).append(" ").append(" < ").append(":s").append(key)
                        .append(" ").addParam("s" + key, Datetimes.parse(value + start, "yyyy-MM-dd HH:mm:ss"))
                        .append(" OR ")
                        .append(field.whereSql()).append(" ").append(" > ").append(":e").append(key).append(" ")
                        .addParam("e" + key, Datetimes.parse(value + end, "yyyy-MM-dd HH:mm:ss"));
                break;
            case GreatEqual://大于等于
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                        .append(" ")
                        .addParam(key, Datetimes.parse(value + start, "yyyy-MM-dd HH:mm:ss"));
                break;
            case Greater://大于
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                        .append(" ")
                        .addParam(key, Datetimes.parse(value + end, "yyyy-MM-dd HH:mm:ss"));
                break;
            case Less://小于
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                        .append(" ")
                        .addParam(key, Datetimes.parse(value + start, "yyyy-MM-dd HH:mm:ss"));
                break;
            case LessEqual://小于等于
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                        .append(" ")
                        .addParam(key, Datetimes.parse(value + end, "yyyy-MM-dd HH:mm:ss"));
                break;
            default:
                // Like, In and any other operation have no date meaning and throw; doUserCon wraps
                // this as a RuntimeException.
                throw new RuntimeException(" 不支持的操作！  ");
        }
        where.processNull(operation, field);
    }

    /**
     * Checkbox fields store a checked/unchecked flag.
     */
    private static void doUserCon4Checkbox(WhereSQL where, ReportConstants.Operation operation, Field field, String value, String key) {
        // No choice, or two comma-separated choices (both states), means no filtering: 1 = 1.
        if (StringUtils.isBlank(value)) {
            where.append(" 1 = 1 ");
            return;
        }
        if (value.split(",").length == 2) {
            where.append(" 1 = 1 ");
            return;
        }
        // The single remaining value is checked as a number before being compared.
        if (!NumberUtils.isNumber(value)) {
            throw new RuntimeException("sorry sql inject!" + key + " : " + value);
        }

        where.append(" ").append(field.whereSql()).append(" ");
        // Both "Equal 1" and "NotEqual 0" ask for checked rows, so they use =. Every other
        // combination uses <>. For example, Equal with "0" gives "f <> ... OR f is null".
        ReportConstants.Operation thisOp = ReportConstants.Operation.NotEqual;
        if ((ReportConstants.Operation.Equal.equals(operation) && "1".equals(value))
                || (ReportConstants.Operation.NotEqual.equals(operation) && "0".equals(value))) {
            thisOp = ReportConstants.Operation.Equal;
        }

        // VARCHAR columns are compared with an unquoted 1 and other column types with a quoted
        // '1'.
        if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
            where.append(thisOp.sql()).append(" 1 ");
        } else {
            where.append(thisOp.sql()).append(" '1' ");
        }
        // Asking for unchecked (Equal with "0") also matches rows where the flag was never stored.
        if (ReportConstants.Operation.Equal.equals(operation) && "0".equals(value)) {
            where.append(" OR ").append(field.whereSql()).append(" is null ");
        }
    }

    /**
     * SPLITCHAR separates multiple node-policy values; PS is the single space used between SQL
     * pieces.
     */
    private static final String SPLITCHAR = ",";
    private static final String PS = " ";
    /**
     * 单选(没有自定义的)
     *
     * @param where
     * @param operation
     * @param map
     * @param field
     * @param value
     * @param key
     */
    private static void doUserCon4Radio(WhereSQL where, ReportConstants.Operation operation,
                                        Map<String, Object> map, Field field, String value, String key) {
        // Radio fields. fieldValue must be a list of maps carrying "id"; another shape fails the
        // cast, and doUserCon wraps the failure.
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        List<Map<String, Object>> radioValues = (List<Map<String, Object>>) map.get("fieldValue");
        // An empty selection list does not filter.
        if (CollectionUtils.isEmpty(radioValues)) {
            where.append(" 1=1 ");
            return;
        }
        boolean includeNUll = false;
        int radioValueSize = radioValues.size();
        List<Object> ids = new ArrayList<Object>();
        // Numeric ids are kept (as strings for VARCHAR columns, Long otherwise). A blank id means
        // the user also chose "empty". Any other non-numeric id throws.
        for (int radioIndex = 0; radioIndex < radioValueSize; radioIndex++) {
            Map<String, Object> radioValue = radioValues.get(radioIndex);
            String enumValueId = MapUtils.getString(radioValue, "id");
            if (!NumberUtils.isNumber(enumValueId)) {
                if (StringUtils.isBlank(enumValueId)) {
                    includeNUll = true;
                } else {
                    throw new RuntimeException("发现 sorry sql inject!" + key + " : " + value);
                }
            } else {
                if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                    ids.add(enumValueId);
                } else {
                    ids.add(Long.valueOf(enumValueId));
                }
            }
        }
        // Equal and Like combine the choices with OR (IN); every other operation combines them
        // with AND (NOT IN).
        final String conFlag = ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.Like.equals(operation) ? "OR" : "AND";
        // Several ids use in/not in with one list parameter; exactly one uses the operator's SQL;
        // none (only blanks were chosen) gives 1=0, so the null test below decides alone. For ids
        // [3, blank] with Equal: "f = :k OR f is null OR f = 0".
        if (ids.size() > 1) {
            where.append(PS).append(field.whereSql()).append("OR".equals(conFlag) ? " in(:" : " not in(:").append(key).append(PS).append(")").append(PS);
            where.addParam(key, ids);
        } else if (ids.size() == 1) {
            where.append(PS).append(field.whereSql()).append(operation.sql()).append(":").append(key).append("  ");
            where.addParam(key, ids.get(0));
        } else {
            where.append(" 1=0 ");
        }
        // The null test is appended with the same connector. doUserConEnumNull throws for
        // operations other than Equal, Like, NotLike and NotEqual.
        if (includeNUll) {
            where.append(PS).append(conFlag).append(PS);
            doUserConEnumNull(where, operation, field);
        }

    }

    /**
     * Select and image-enum fields. Equality binds the chosen ids; ordering operators (>, >=, <,
     * <=) are resolved here against the enum's item values into a list of matching item ids.
     */
    private static void doUserConEnumCondition(WhereSQL where, Map<String, Object> map, ReportConstants.Operation operation, Field field, String value, String key) throws BusinessException {
        // Blank selection uses the enum null test, which also counts 0 as "no choice".
        if (StringUtils.isBlank(value)) {
            doUserConEnumNull(where, operation, field);
            return;
        }
        Object fv = map.get("fieldValue");
        if (fv instanceof Collection) {
            List<Map<String, Object>> selectValues = (List<Map<String, Object>>) fv;
            // An empty selection list throws here instead of becoming 1=1.
            if (CollectionUtils.isEmpty(selectValues)) {
                throw new RuntimeException("查询条件为空");
            }
            // String columns: each chosen id is compared with the operator and bound as key_j. The
            // tests are joined with OR, or with AND for NotEqual. A blank id becomes a bracketed
            // null test.
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                String conOp = " OR ";
                if (ReportConstants.Operation.NotEqual.equals(operation)) {
                    conOp = " AND ";
                }
                int length = selectValues.size();
                for (int j = 0; j < length; j++) {
                    Map<String, Object> eachValue = selectValues.get(j);
                    String selectValueId = MapUtils.getString(eachValue, "id");
                    if (StringUtils.isBlank(selectValueId)) {
                        where.append(" ( ");
                        doUserConEnumNull(where, operation, field);
                        where.append(" ) ");
                    } else {
                        where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":")
                                .append(key + "_" + j).append(" ").addParam(key + "_" + j, selectValueId);
                    }
                    if (j != length - 1) {
                        where.append(conOp);
                    }
                }
            } else {
                // Numeric columns with Equal or NotEqual follow the same pattern, binding the ids
                // as strings.
                if (ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.NotEqual.equals(operation)) {
                    String conOp = " OR ";
                    if (ReportConstants.Operation.NotEqual.equals(operation)) {
                        conOp = " AND ";
                    }
                    int length = selectValues.size();
                    for (int j = 0; j < length; j++) {
                        Map<String, Object> eachValue = selectValues.get(j);
                        String selectValueId = MapUtils.getString(eachValue, "id");
                        if (StringUtils.isBlank(selectValueId)) {
                            where.append(" ( ");
                            doUserConEnumNull(where, operation, field);
                            where.append(" ) ");
                        } else {
                            where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":")
                                    .append(key + "_" + j).append(" ").addParam(key + "_" + j, selectValueId);
                        }
                        if (j != length - 1) {
                            where.append(conOp);
                        }
                    }
                } else {
                    // Ordering operators need the field properties isFinalChild and enumLevel, and
                    // these lookups assume both are present. Final-child fields compare against
                    // last-level items; the others compare against items of the given level.
                    boolean isFinalChild = Boolean.valueOf(field.getProperties().get("isFinalChild")
                            .toString());
                    int enumLevel = Integer.valueOf(field.getProperties().get("enumLevel").toString());
                    List<CtpEnumItem> items = Collections.emptyList();
                    if (isFinalChild) {
                        items = enumManager().getLastCtpEnumItem(field.getEnumId());
                    } else {
                        items = enumManager().getCtpEnumItem(field.getEnumId(), enumLevel);
                    }

                    List<Long> vs = new ArrayList<Long>();
                    int length = selectValues.size();
                    for (int j = 0; j < length; j++) {
                        Map<String, Object> eachValue = selectValues.get(j);
                        Integer selectValueV = MapUtils.getInteger(eachValue, "value");
                        String selectValueId = MapUtils.getString(eachValue, "id");
                        // The value to compare against comes from the selection's "value", except
                        // on a non-zero level that is not final-child, where it is taken from the
                        // enum item looked up by the selection's id.
                        if(enumLevel != 0 && !isFinalChild){
                        	CtpEnumItem item = enumManager().getEnumItem(Long.valueOf(selectValueId));
                        	if(item == null){
                        		throw new RuntimeException(" not found enum , enumid : " + selectValueId);
                        	}
                        	selectValueV = Integer.parseInt(item.getValue());
                        }else{
                        	selectValueV = MapUtils.getInteger(eachValue, "value");
                        }
                        
                        // For each selection the candidate list is filtered in place: an item
                        // failing the test is removed from the candidates and from vs, so only
                        // items passing every selection remain. With items 1, 2, 3 and Greater on
                        // selections 1 then 2, vs ends as [id3, id3], because 3 is added once per
                        // passing selection.
                        for (Iterator<CtpEnumItem> it = items.iterator(); it.hasNext();) {
        					CtpEnumItem ctpEnumItem = it.next();
        					// Item values are parsed as int, so a non-numeric enum value throws
        					// NumberFormatException.
        					int v = Integer.valueOf(ctpEnumItem.getEnumvalue());
        					if (ReportConstants.Operation.Greater.equals(operation)) {
        						if (v > selectValueV)
        							vs.add(ctpEnumItem.getId());
        						else {//不满足的项移出结果并不再参与后续比较
        							if (vs.contains(ctpEnumItem.getId()))
        								vs.remove(ctpEnumItem.getId());
        							it.remove();
        						}
        						continue;
        					}
        					if (ReportConstants.Operation.GreatEqual.equals(operation)) {
        						if (v >= selectValueV)
        							vs.add(ctpEnumItem.getId());
        						else {
        							if (vs.contains(ctpEnumItem.getId()))
        								vs.remove(ctpEnumItem.getId());
        							it.remove();
        						}
        						continue;
        					}
        					if (ReportConstants.Operation.Less.equals(operation)) {
        						if (v < selectValueV)
        							vs.add(ctpEnumItem.getId());
        						else {
        							if (vs.contains(ctpEnumItem.getId()))
        								vs.remove(ctpEnumItem.getId());
        							it.remove();
        						}
        						continue;
        					}
        					if (ReportConstants.Operation.LessEqual.equals(operation)) {
        						if (v <= selectValueV)
        							vs.add(ctpEnumItem.getId());
        						else {
        							if (vs.contains(ctpEnumItem.getId()))
        								vs.remove(ctpEnumItem.getId());
        							it.remove();
        						}
        						continue;
        					}
        				}//for items
                    }//for selectValues
                    
                    // Matching items become one bound IN list; no match gives 1<>1 so no rows are
                    // returned.
                    if (CollectionUtils.isNotEmpty(vs)) {
                        where.append(" ").append(field.whereSql()).append(" in(:").append(key).append(") ");
                        where.addParam(key, vs);
                    } else {
                        where.append(" 1<>1 ");
                    }
                }
            }
        } else {
            // Single selection: fieldValue is a map carrying id and value.
            Map<String, Object> selectValue = (Map<String, Object>) fv;
            String selectValueId = MapUtils.getString(selectValue, "id");
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":")
                        .append(key).append(" ").addParam(key, selectValueId);
            } else {
                // The id is written literally for numeric columns, so it must pass the numeric
                // check first.
                if (!NumberUtils.isNumber(selectValueId)) {
                    throw new RuntimeException("sorry sql inject!" + key + " : " + selectValueId);
                }
                // Equality on a numeric column writes the id as a Long literal.
                if (ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.NotEqual.equals(operation)) {
                    where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(Long.valueOf(selectValueId)).append(" ");
                } else {
                    // Ordering with one selection: the same level and final-child rules decide
                    // where the value comes from. Each item is tested once, so no removal is
                    // needed.
                    Long selectValueV = MapUtils.getLong(selectValue, "value");
                    boolean isFinalChild = Boolean.valueOf(field.getProperties().get("isFinalChild")
                            .toString());
                    int enumLevel = Integer.valueOf(field.getProperties().get("enumLevel").toString());
                    if(enumLevel != 0 && !isFinalChild){
                    	CtpEnumItem item = enumManager().getEnumItem(Long.valueOf(selectValueId));
                    	if(item == null){
                    		throw new RuntimeException(" not found enum , enumid : " + selectValueId);
                    	}
                    	selectValueV = Long.parseLong(item.getValue());
                    }else{
                    	selectValueV = MapUtils.getLong(selectValue, "value");
                    }
					List<CtpEnumItem> items = Collections.emptyList();
                    if (isFinalChild) {
                        items = enumManager().getLastCtpEnumItem(field.getEnumId());
                    } else {
                        items = enumManager().getCtpEnumItem(field.getEnumId(), enumLevel);
                    }
                    List<Long> vs = new ArrayList<Long>();
                    for (CtpEnumItem ctpEnumItem : items) {
                        long v = Long.valueOf(ctpEnumItem.getEnumvalue());
                        if (ReportConstants.Operation.Greater.equals(operation)) {
                            if (v > selectValueV) {
                                vs.add(ctpEnumItem.getId());
                            }
                            continue;
                        }
                        if (ReportConstants.Operation.GreatEqual.equals(operation)) {
                            if (v >= selectValueV) {
                                vs.add(ctpEnumItem.getId());
                            }
                            continue;
                        }
                        if (ReportConstants.Operation.Less.equals(operation)) {
                            if (v < selectValueV) {
                                vs.add(ctpEnumItem.getId());
                            }
                            continue;
                        }
                        if (ReportConstants.Operation.LessEqual.equals(operation)) {
                            if (v <= selectValueV) {
                                vs.add(ctpEnumItem.getId());
                            }
                            continue;
                        }
                    }
                    // As in the list case: an IN list of matching ids, or 1<>1 when none match.
                    if (CollectionUtils.isNotEmpty(vs)) {
                        where.append(" ").append(field.whereSql()).append(" in(:").append(key).append(") ");
                        where.addParam(key, vs);
                    } else {
                        where.append(" 1<>1 ");
                    }
                }
            }
        }
        where.processNull(operation, field);
    }

    /**
     * Null test for enum-like fields, where 0 also means "not chosen". Equal and Like give "is
     * null OR = 0"; NotLike and NotEqual give "is not null AND <> 0". String columns compare with
     * '0'. Other operations throw a plain RuntimeException, which doUserCon rethrows instead of
     * replacing with 1=1.
     */
    private static void doUserConEnumNull(WhereSQL where, ReportConstants.Operation operation, Field field) {
        if (ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.Like.equals(operation)) {
            where.append(PS).append(field.whereSql()).append(" is null ");
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                    || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                where.append(" OR ").append(field.whereSql()).append(" = '0' ");
            } else {
                where.append(" OR ").append(field.whereSql()).append(" = 0 ");
            }
        } else if (ReportConstants.Operation.NotLike.equals(operation) || ReportConstants.Operation.NotEqual.equals(operation)) {
            where.append(" ").append(field.whereSql()).append(" is not null ");

            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                    || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                where.append(" AND ").append(field.whereSql()).append(" <> '0' ");
            } else {
                where.append(" AND ").append(field.whereSql()).append(" <> 0 ");
            }

        } else {
            throw new RuntimeException(String.format("%s 不支持的空值,抛异常处理为 1=1。", field.whereSql()));
        }
    }

    /**
     * Custom enum fields. Values are taken from the "value" entry of each selection, not the id.
     */
    private static void doUserConCustomEnumCondition(WhereSQL where, Map<String, Object> map, ReportConstants.Operation operation, Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        Object ovalue = map.get("fieldValue");
        // A list of selections is bracketed. The tests are joined with "or" for Equal and "and"
        // for every other operation, so an empty list throws.
        if (ovalue instanceof Collection) {
            List<Map<String, Object>> selectValues = (List<Map<String, Object>>) ovalue;
            if (CollectionUtils.isEmpty(selectValues)) {
                throw new RuntimeException("查询条件为空");
            }
            String conOp = "and";
            if (ReportConstants.Operation.Equal.equals(operation)) {
                conOp = "or";
            }
            where.append(" ( ");
            int size = selectValues.size();
            for (int i = 0; i < size; i++) {
                String customenumValue = MapUtils.getString(selectValues.get(i), "value");
                if (i > 0) {
                    where.append(" ").append(conOp).append(" ");
                }
                // A blank item value becomes a null test; for ordering operators that throws
                // OneEqualsOneException, which cancels the whole condition.
                if (StringUtils.isBlank(customenumValue)) {
                    doUserConNullValue(where, operation, field);
                } else {
                    // String columns bind key+i; numeric columns write the value literally after
                    // the numeric check.
                    if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                        where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key)
                                .append(i).append(" ").addParam(key + i, customenumValue);
                    } else {
                        if (!NumberUtils.isNumber(customenumValue)) {
                            throw new RuntimeException("sorry sql inject!" + key + " : " + customenumValue);
                        }
                        where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(customenumValue).append(" ");
                    }
                }
            }
            where.append(" ) ");
            where.processNull(operation, field);
        } else {
            // Single selection map: the same binding rules, without brackets.
            Map<String, Object> customenumValueMap = (Map<String, Object>) ovalue;
            String customenumValue = MapUtils.getString(customenumValueMap, "value");
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":")
                        .append(key).append(" ").addParam(key, customenumValue);
            } else {
                if (!NumberUtils.isNumber(customenumValue)) {
                    throw new RuntimeException("sorry sql inject!" + key + " : " + customenumValue);
                }
                where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(customenumValue).append(" ");
            }
            where.processNull(operation, field);
        }
    }

    /**
     * Member fields, whose values look like "type|id".
     */
    private static void doUserCon4Member(WhereSQL where, Map<String, Object> map, ReportConstants.Operation operation, Field field, String value, String key) {
        // Blank value: a null or not-null test. On string columns the two approval-member columns
        // named here also treat '0' as empty. Operations other than equality and like throw a
        // RuntimeException.
        if (StringUtils.isBlank(value)) {
            if (ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.Like.equals(operation)) {
                where.append(" ").append(field.whereSql()).append(" is null ");
                if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                        || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                    if ("ratify_member_id".equals(field.getName()) || "approve_member_id".equals(field.getName())) {
                        where.append(" OR ").append(field.whereSql()).append(" = '0' ");
                    }
                }
            } else if (ReportConstants.Operation.NotLike.equals(operation) || ReportConstants.Operation.NotEqual.equals(operation)) {
                where.append(" ").append(field.whereSql()).append(" is not null ");
                if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                        || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                    if ("ratify_member_id".equals(field.getName()) || "approve_member_id".equals(field.getName())) {
                        where.append(" AND ").append(field.whereSql()).append(" <> '0' ");
                    }
                }
            } else {
                throw new RuntimeException(String.format("%s 不支持的空值,抛异常处理为 1=1。", field.whereSql()));
            }
            return;
        }
        // Ids are the part after the first '|', e.g. "Member|123" gives "123". A value without '|'
        // throws ArrayIndexOutOfBoundsException.
        Object ov = map.get("fieldValue");
        List<Object> orgIds = new ArrayList<Object>();
        if (ov instanceof Collection) {
            List<String> selectValues = (List<String>) ov;
            for (String string : selectValues) {
                String orgId = string.split("\\|")[1];
                if (NumberUtils.isNumber(orgId)) {
                    // String and long-text columns get string ids; other columns get Long ids.
                    if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                            || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                        orgIds.add(String.valueOf(orgId));
                    } else {
                        orgIds.add(Long.valueOf(Long.parseLong(orgId)));
                    }
                } else {
                    throw new RuntimeException("sorry sql inject!" + key + " : " + value);
                }
            }
        } else {
            String orgId = value.split("\\|")[1];
            if (!NumberUtils.isNumber(orgId)) {
                throw new RuntimeException("sorry sql inject!" + key + " : " + value);
            }
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())
                    || ReportConstants.FieldType.LONGTEXT.getKey().equalsIgnoreCase(field.getDbType())) {
                orgIds.add(String.valueOf(orgId));
            } else {
                orgIds.add(Long.valueOf(Long.parseLong(orgId)));
            }
        }
        // Only NotEqual produces "not in"; Equal, Like and every other operation produce "in".
        String csql = operation.equals(ReportConstants.Operation.NotEqual) ? " not in" : " in";
        where.append(" ").append(field.whereSql()).append(" ").append(csql).append("(:").append(key).append(") ");
        where.addParam(key, orgIds);
        where.processNull(operation, field);
    }

    /**
     * Department fields. Each chosen department is expanded with its child departments by
     * getSubDepartmentIds and bound as one IN list.
     */
    private static void doUserCon4Department(WhereSQL where, Map<String, Object> map, ReportConstants.Operation operation, Field field, String value, String key) throws BusinessException {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        Object ov = map.get("fieldValue");
        List<Object> orgIds = new ArrayList<Object>();
        if (ov instanceof Collection) {
            List<String> selectValues = (List<String>) ov;
            for (String string : selectValues) {
                getSubDepartmentIds(key, orgIds, string, field);
            }
        } else {
            getSubDepartmentIds(key, orgIds, value, field);
        }
        // NotEqual excludes the department and its expansion; every other operation includes them.
        String csql = operation.equals(ReportConstants.Operation.NotEqual) ? " not in" : " in";
        where.append(" ").append(field.whereSql()).append(" ").append(csql).append("(:").append(key).append(") ");
        where.addParam(key, orgIds);
        where.processNull(operation, field);
    }

    /**
     * Post, level and account fields: same "type|id" parsing as members, but only VARCHAR (not
     * LONGTEXT) columns get string ids, and there is no special blank handling.
     */
    private static void doUserCon4OrgCon(WhereSQL where, Map<String, Object> map, ReportConstants.Operation operation, Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        Object ov = map.get("fieldValue");
        List<Object> orgIds = new ArrayList<Object>();
        if (ov instanceof Collection) {
            List<String> selectValues = (List<String>) ov;
            for (String string : selectValues) {
                String orgId = string.split("\\|")[1];
                if (NumberUtils.isNumber(orgId)) {
                    if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                        orgIds.add(orgId);
                    } else {
                        orgIds.add(Long.valueOf(Long.parseLong(orgId)));
                    }
                } else {
                    throw new RuntimeException("sorry sql inject!" + key + " : " + value);
                }
            }
        } else {
            String orgId = value.split("\\|")[1];
            if (!NumberUtils.isNumber(orgId)) {
                throw new RuntimeException("sorry sql inject!" + key + " : " + value);
            }
            if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                orgIds.add(orgId);
            } else {
                orgIds.add(Long.valueOf(Long.parseLong(orgId)));
            }
        }
        String csql = operation.equals(ReportConstants.Operation.NotEqual) ? " not in" : " in";
        where.append(" ").append(field.whereSql()).append(" ").append(csql).append("(:").append(key).append(") ");
        where.addParam(key, orgIds);
        where.processNull(operation, field);
    }

    /**
     * Multi-department fields store comma-separated department ids in one column, so matching
     * works on text.
     */
    private static void doUserCon4MultiDepartment(WhereSQL where, ReportConstants.Operation operation, Field field, String value) throws BusinessException {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        // Strips the leading "word|" from each entry, keeping the id and any "|digits" suffix.
        // "Department|123|1,Department|456" becomes "123|1,456".
        value	=	value.replaceAll("\\w+\\|(\\-*\\d+(\\|\\d+)*)", "$1");
        String[] orgIds = value.split(",");
        // Like requires every entry to match, joined with and. An entry without a suffix matches
        // the department or any child (or-ed inside brackets); an entry with a suffix matches only
        // itself. The ids passed Long.parseLong before being written literally.
        if (operation.equals(ReportConstants.Operation.Like)) {
            for (int j = 0; j < orgIds.length; j++) {
                String[] org = orgIds[j].split("\\|");
                Long parentdpId = Long.parseLong(org[0]);
                if (j > 0) {
                    where.append(" and ");
                }
                if (org.length == 1) {
                    where.append(" ( ").append(field.whereSql()).append(" like '%").append(parentdpId).append("%' ");
                    List<V3xOrgDepartment> childDepartments = orgManager().getChildDepartments(parentdpId, false);
                    for (V3xOrgDepartment v3xOrgDepartment : childDepartments) {
                        where.append(" or ").append(field.whereSql()).append(" like '%").append(v3xOrgDepartment.getId()).append("%' ");
                    }
                    where.append(" ) ");
                } else {
                    where.append(field.whereSql()).append(" like '%").append(parentdpId).append("%' ");
                }
            }
        } else {
            // Other operations compare the whole column with each id combination from
            // doConMultiDepartmentIds, joined with or (and for NotEqual), as quoted literals.
            String connect = operation.equals(ReportConstants.Operation.NotEqual) ? "and" : "or";
            List<String> rs = doConMultiDepartmentIds(value);
            where.append(" ( ");
            for (int j = 0; j < rs.size(); j++) {
                String v = rs.get(j);
                if (j != 0) {
                    where.append(connect).append(" ");
                }
                where.append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append("'").append(v).append("'").append(" ");
            }
            where.append(" ) ").processNull(operation, field);
        }

    }

    /**
     * Multi member/post/level/account fields: comma-separated ids stored in one column.
     */
    private static void doUserCon4MultiOrg(WhereSQL where, ReportConstants.Operation operation,
                                           Field field, String value, String key) {
        if (StringUtils.isBlank(value)) {
            doUserConNullValue(where, operation, field);
            return;
        }
        // Drops every "word|" prefix, so "Member|1,Member|2" becomes "1,2".
        String orgIds	=	value.replaceAll("\\w+\\|", "");
        if (operation.equals(ReportConstants.Operation.Like) || operation.equals(ReportConstants.Operation.Include)) {
        	// Like and Include write ids into LIKE patterns literally, so the stripped string may
        	// only hold digits, '-', commas and whitespace.
        	if (!orgIds.matches("[\\-\\d,\\s]*")) {
        		throw new RuntimeException("sorry sql inject!" + key + " : " + value);
        	}
        	// Each id becomes "f like '%id%' and", and the trailing "and" is removed. "1,2" gives
        	// " f like '%1%' and f like '%2%' ", so every id must appear.
        	String likes	=	orgIds.replaceAll("(\\-*\\d+)\\,*", " " + field.whereSql() + " like \\'%$1%\\' and").replaceFirst("and$", "");
        	where.append(" ( ").append(likes).append(" ) ");
        } else {
        	where.append(" ").append(field.whereSql()).append(" ").append(operation.sql()).append(" ").append(":").append(key).append(" ").addParam(key, orgIds);
        	where.append(" ").processNull(operation, field);
        }
        
    }

    /**
     * Parses "type|id" or "type|id|flag", adds the id, and with exactly two parts also adds the
     * children returned by getChildDepartments(id, false). Ids are strings for VARCHAR columns and
     * Long otherwise.
     */
    private static void getSubDepartmentIds(String key, List<Object> orgIds, String string, Field field) throws BusinessException {
        String[] departments = string.split("\\|");
        if (!NumberUtils.isNumber(departments[1])) {
            throw new RuntimeException("sorry sql inject!" + key + " : " + departments[1]);
        }
        Long parentdpId = Long.parseLong(departments[1]);
        if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
            orgIds.add(String.valueOf(parentdpId));
        } else {
            orgIds.add(parentdpId);
        }
        if (departments.length == 2) {
            List<V3xOrgDepartment> childDepartments = orgManager().getChildDepartments(parentdpId, false);
            if (CollectionUtils.isNotEmpty(childDepartments)) {
                for (V3xOrgDepartment v3xOrgDepartment : childDepartments) {
                    if (ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType())) {
                        orgIds.add(String.valueOf(v3xOrgDepartment.getId()));
                    } else {
                        orgIds.add(v3xOrgDepartment.getId());
                    }
                }
            }
        }
    }

    /**
     * Generic blank-value test: Equal and Like become "is null", NotLike and NotEqual "is not
     * null". Any other operation throws OneEqualsOneException, which doUserCon turns into the
     * emptySql placeholder.
     */
    private static void doUserConNullValue(WhereSQL whereSql, ReportConstants.Operation operation, Field field) {
        if (ReportConstants.Operation.Equal.equals(operation) || ReportConstants.Operation.Like.equals(operation)) {
            whereSql.append(" ").append(field.whereSql()).append(" is null ");
        } else if (ReportConstants.Operation.NotLike.equals(operation) || ReportConstants.Operation.NotEqual.equals(operation)) {
            whereSql.append(" ").append(field.whereSql()).append(" is not null ");
        } else {
            throw new OneEqualsOneException();
        }
    }

    /**
     * Builds SQL from system condition tokens by collecting them into groups. A group ends at a
     * connector, a not, an unmatched closing bracket or the last token, and mergeConOpt then
     * renders it.
     */
    public static void doSysCon2(SysCondition systemCondition, WhereSQL where, AbstractDesignBean designBean) throws BusinessException {
        if (null == systemCondition || CollectionUtils.isEmpty(systemCondition.getExps()))
            return;
        List<SysCondition.Express> exps = systemCondition.getExps();
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder script	=	new StringBuilder();
        // Records each '(' seen inside the current group with its index in subExps. A matching ')'
        // pops it, and both tokens stay in the group.
        List<Pair<Integer, SysCondition.Express>> leftBracketStack	=	new ArrayList<Pair<Integer, SysCondition.Express>>();
        List<SysCondition.Express> subExps	=	new ArrayList<SysCondition.Express>();
        int expLength	=	exps.size();
        for(int i = 0; i < expLength; i++) {
        	SysCondition.Express express = exps.get(i);
        	// The pending group is rendered before the connector, so the connector lands between
        	// the rendered groups.
        	if(ReportConstants.ExpressType.conOperator.name().equalsIgnoreCase(express.getExpressType())) {
        		mergeConOpt(designBean, params, script, leftBracketStack, subExps);
        		script.append(express.getField().get(0)).append(" ");
        	}else if(ReportConstants.ExpressType.notOperator.name().equalsIgnoreCase(express.getExpressType())) {
        		mergeConOpt(designBean, params, script, leftBracketStack, subExps);
        		script.append(" not( ");
        		i++;
        	} else if(ReportConstants.ExpressType.bracket.name().equalsIgnoreCase(express.getExpressType())) {
        		String bracket = express.getField().get(0);
        		// A '(' is kept in the group. A ')' pairs with the most recent open one, or, when
        		// none is open, flushes the group and is written straight to the script.
        		if("(".equals(bracket)) {
        			subExps.add(express);
        			leftBracketStack.add(Pair.of(subExps.size() - 1, express));
        		} else {
        			if(leftBracketStack.size() > 0) {
        				leftBracketStack.remove(leftBracketStack.size() - 1);
        				subExps.add(express);
        			} else {
        				mergeConOpt(designBean, params, script, leftBracketStack, subExps);
                		script.append(express.getField().get(0)).append(" ");
        			}
        		}
        	}else{
        		subExps.add(express);
        	}
        	// The last token triggers a final flush so a trailing group is not lost.
        	if(i == expLength - 1) {
        		mergeConOpt(designBean, params, script, leftBracketStack, subExps);
        	}
        }
        where.append(" ( ").append(script.toString()).append(" ) ").addParams(params).commitTemp(true);
    }
    
    /**
     * 按连接合并
     * @param designBean
     * @param queryParams
     * @param sqlScript
     * @param leftBracketStack
     * @param subExps
     * @throws NumberFormatException
     * @throws BusinessException
     */
    private static void mergeConOpt(AbstractDesignBean designBean, Map<String, Object> queryParams, StringBuilder sqlScript, List<Pair<Integer, SysCondition.Express>> leftBracketStack, List<SysCondition.Express> subExps) throws NumberFormatException, BusinessException {
    	// An empty group writes nothing; this happens when two flush points follow each other.
    	if(subExps.size() == 0) {
    		return;
    	}
    	//需要先判断是否存在未完结的括号
    	if(leftBracketStack.size() > 0) {
    		// Open brackets left in the group are written first, one per entry, and that many
    		// tokens are removed from the front of the group. The recorded index is compared with
    		// the loop counter, and a mismatch is only logged.
    		int size = leftBracketStack.size();
    		for(int i = 0; i < size; i++) {
    			sqlScript.append(" ( ");
    			int subIndex = leftBracketStack.get(size - i - 1).getLeft();
    			if(i != subIndex) {
    				//表达式书写错了
    				logger.error("错误的条件表达式: " + JSONUtil.toJSONString(leftBracketStack));
    			}
    			subExps.remove(0);
    		}
    		leftBracketStack.clear();
    	}
    	// One remaining token must be a function, rendered by its FunProvider; any other lone
    	// token raises a ValidateException.
    	int subExpsSize	=	subExps.size();
    	if(subExpsSize == 0) {
    		return;
    	}else if(subExpsSize == 1) {
    		SysCondition.Express thisExp = subExps.get(0);
			if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(thisExp.getExpressType())) {
				String funSlice = FunProvider.getFun(thisExp.getField().get(0)).provider(thisExp.getField(), designBean, queryParams);
				sqlScript.append(" ").append(funSlice).append(" ");
			} else {
				throw new ValidateException("illegal condition express ! " + thisExp.getSource());
			}
			subExps.clear();
			return ;
		}
    	List<SysCondition.Express> leftsubExps	=	new ArrayList<SysCondition.Express>();
    	List<SysCondition.Express> rightsubExps	=	new ArrayList<SysCondition.Express>();
    	SysCondition.Express	op		=	null;
    	// Splits the group around the compare operator. If there are several, the last one seen is
    	// used, and every token after the first one goes to the right side.
    	for(SysCondition.Express sbe : subExps) {
    		if(ReportConstants.ExpressType.compareOperator.name().equalsIgnoreCase(sbe.getExpressType()))	{
    			op	=	sbe;
    		} else if(op == null) {
    			leftsubExps.add(sbe);
    		} else {
    			rightsubExps.add(sbe);
    		}
    	}
    	final String compareOperator	=	op.getField().get(0);
    	
    	int leftSize	=	leftsubExps.size();
    	int rightSize	=	rightsubExps.size();
    	// Single-token sides. A field on the left goes to mergeConTUComOp. A field on the right is
    	// swapped with the operator mirrored, so "10 < {t.f}" becomes ({t.f}, ">", 10). An
    	// organization system variable on either side becomes a constant via mergeSysOrgVar.
    	if(leftSize == 1 && rightSize == 1) {
    		SysCondition.Express leftExp	=	leftsubExps.get(0);
    		SysCondition.Express rightExp	=	rightsubExps.get(0);
    		if(ReportConstants.ExpressType.field.name().equalsIgnoreCase(leftExp.getExpressType())) {
    			mergeConTUComOp(leftExp, compareOperator, rightExp, sqlScript, queryParams, designBean);
    		} else if(ReportConstants.ExpressType.field.name().equalsIgnoreCase(rightExp.getExpressType())) {
    			mergeConTUComOp(rightExp, reverseCompare(op).getField().get(0), leftExp, sqlScript, queryParams, designBean);
    		} else if (ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(leftExp.getExpressType()) && SysVarProvider.isOrgVar(leftExp.getField().get(0))) {
    			//左边为组织系统变量
    			mergeSysOrgVar(leftExp, compareOperator, rightExp, sqlScript);
    		} else if (ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType()) && SysVarProvider.isOrgVar(rightExp.getField().get(0))) {
    			//右边为组织系统变量
    			mergeSysOrgVar(rightExp, reverseCompare(op).getField().get(0), leftExp, sqlScript);
    		} else {
    			// Neither side is a field or an organization variable: both sides are rendered
    			// through expressSql.
    			sqlScript.append(expressSql(leftExp, designBean, queryParams)).append(" ").append(compareOperator).append(" ").append(expressSql(rightExp, designBean, queryParams)).append(" ");
    		}
    	} else {
    		// Multi-token sides. A null right value is written as an is/is not null test ("="
    		// gives "is", any other operator "is not"); a quoted whitespace literal is compared
    		// directly.
    		boolean isNull	=	false;
    		if(rightSize == 1) {
    			//做空判断
    			SysCondition.Express rightExp	=	rightsubExps.get(0);
    			if(ReportConstants.ValueType.nullValue.name().equalsIgnoreCase(rightExp.getValueType())) {
    				String leftKey = getExpsSql(leftsubExps, queryParams, designBean);
    				if(rightExp.getSource().toString().matches("\\'\\s+\\'")) {
        				sqlScript.append(leftKey).append(compareOperator).append(rightExp.getSource()).append(" ");
    				} else {
        				sqlScript.append(leftKey).append("=".equals(compareOperator) ? " is " : " is not ").append(" null ");
    				}
    				isNull	=	true;
    			} 
    		}
    		// Otherwise the left tokens, the operator and the right tokens are written in order.
    		if(!isNull) {
    			sqlScript.append(getExpsSql(leftsubExps, queryParams, designBean)).append(" ");
    			sqlScript.append(compareOperator).append(" ");
    			sqlScript.append(getExpsSql(rightsubExps, queryParams, designBean)).append(" ");
    		}
    	}
    	// subExps belongs to the caller, so it is emptied here to start the next group fresh.
    	subExps.clear();
    }
    
    /**
     * 获取表达式对应的sql
     * @param exps
     * @param queryParams
     * @param designBean
     * @return
     */
    private static String getExpsSql(List<SysCondition.Express> exps, Map<String, Object> queryParams, AbstractDesignBean designBean) {
    	// Joins each token's SQL with spaces; parameters are added to queryParams by expressSql.
    	StringBuilder sqlScript	=	new StringBuilder();
    	for(SysCondition.Express express : exps) {
    		sqlScript.append(expressSql(express, designBean, queryParams)).append(" ");
    	}
    	return sqlScript.toString();
    }
    
    /**
     * 合并两边都是系统变量: 组织系统变量的情况
     * @param leftExp
     * @param compareOperator
     * @param rightExp
     * @param script
     */
	private static void mergeSysOrgVar(SysCondition.Express leftExp, String compareOperator, SysCondition.Express rightExp, StringBuilder script) {
		// System variable names are wrapped in one character on each side, e.g. "[x]" gives "x".
		String leftSysVarName	=	leftExp.getField().get(0).toString();
		// The variable is resolved now, while the SQL is built, so the comparison collapses to a
		// constant 1=1 or 1=0.
		String leftVal			=	(String) SysVarProvider.getVar(leftSysVarName.substring(1, leftSysVarName.length() - 1));
		String rightVal			=	null;
		if(ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {
			//右边为组织系统变量
			String rightSysvarName	=	rightExp.getField().get(0).toString();
			rightVal				=	(String) SysVarProvider.getVar(rightSysvarName.substring(1, rightSysvarName.length() - 1));
		} else if(ReportConstants.ExpressType.string.name().equalsIgnoreCase(rightExp.getExpressType())) {
			//右边为字符串
			rightVal				=	rightExp.getField().get(0).toString().replaceAll("::[^:]+::", "");
			rightVal				=	rightVal.substring(1, rightVal.length() - 1);
		} else {
			//其余的不支持
			logger.error("不支持的比较操作: " + leftExp.getSource() + " " + compareOperator + " " + rightExp.getSource());
			// Only system variables and strings can be compared with an organization variable;
			// anything else throws OneEqualsOneException.
			throw new OneEqualsOneException();
		}
		boolean	isEquel	=	false;
		// An unresolved value on either side makes the test false, whatever the operator.
		if(leftVal == null || rightVal == null) {
			script.append(" 1=0 ");
			return;
		} else {
			// Department variable: its ids are compared after "|1" is removed. A right value with
			// '|' must be in the list itself. A plain right id also counts when any of its child
			// departments is in the list, and a lookup failure is logged and counts as no match.
			if(SysVarProvider.isDepartment(leftSysVarName)) {//本机构及其子机构
				List<String> leftOrgIds	=	Arrays.asList(leftVal.replaceAll("\\|1", "").split(","));
				String rightId	=	rightVal.replaceAll("\\|\\d", "");
				if(rightVal.contains("|")) {
					isEquel	=	leftOrgIds.contains(rightId);
				} else {
					isEquel	=	leftOrgIds.contains(rightId);
					if(!isEquel) {
						try {
							List<V3xOrgDepartment> childDepartments= orgManager().getChildDepartments(Long.parseLong(rightId), false);
							if(CollectionUtils.isNotEmpty(childDepartments)) {
								for(V3xOrgDepartment v3xOrgDepartment : childDepartments) {
									isEquel	=	leftOrgIds.contains(String.valueOf(v3xOrgDepartment.getId()));
									if(isEquel)	break;
								}
							}
						} catch (Exception e) {
							logger.error("", e);
						}
					}
				}
			} else if(SysVarProvider.isUnit(leftSysVarName)) {//本单位及兼职
				List<String> leftOrgIds	=	Arrays.asList(leftVal.replaceAll("\\|1", "").split(","));
				isEquel	=	leftOrgIds.contains(rightVal.replaceAll("\\|\\d", ""));
			} else {
				// Other organization variables use plain string equality.
				isEquel	=	leftVal.equals(rightVal);
			}
		}
		// Only "=" with a match or "<>" without one is true; every other combination, including
		// ordering operators, gives 1=0.
		if(isEquel && "=".equals(compareOperator)) {//处理真假
			script.append(" 1=1 ");
		} else if(!isEquel && "<>".equals(compareOperator)) {
			script.append(" 1=1 ");
		} else {
			script.append(" 1=0 ");
		}
	}
    
    
    /**
     * 字段之间比较
     * @param leftExp
     * @param compareOperator
     * @param rightExp
     * @param sqlScript
     */
    private static void mergeConTUComOp(SysCondition.Express leftExp, String compareOperator, SysCondition.Express rightExp, StringBuilder sqlScript, Map<String, Object> queryParams, AbstractDesignBean designBean) throws BusinessException {
    	// The field token is "{alias.name}"; braces are removed and it is split on the first '.'.
    	String fieldName	=	leftExp.getField().get(0);
    	String[] fieldKeys	=	fieldName.substring(1, fieldName.length() - 1).split("\\.");
    	Field leftField	=	designBean.getField(fieldKeys[0], fieldKeys[1]);
    	// Department compared with a string: null is handled first. An id with '|' is used alone
    	// (the part before '|'); a plain id is expanded with its child departments. Then each id
    	// is compared by mergeOrgIds.
    	if(ReportConstants.FieldComType.DEPARTMENT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.string.name().equalsIgnoreCase(rightExp.getExpressType())) {//部门
    		if(!validateAndMergeNull(leftField, compareOperator, rightExp, queryParams, sqlScript)) {
    			String sid	=	rightExp.getField().get(0).toString().replaceAll("::[^:]+::", "");
    			sid			=	sid.substring(1, sid.length() - 1);
    			List<String> ids	=	new ArrayList<String>();
    			int indexOfVL	=	sid.indexOf('|');
    			if(indexOfVL > -1) {
    				ids.add(sid.substring(0, indexOfVL));
    			} else {
    				ids.add(sid);
    				List<V3xOrgDepartment> childDepartments	=	orgManager().getChildDepartments(Long.parseLong(sid), false);
    				if(CollectionUtils.isNotEmpty(childDepartments)) {
    					for(V3xOrgDepartment v3xOrgDepartment : childDepartments) {
    						ids.add(String.valueOf(v3xOrgDepartment.getId()));
    					}
    				}
    			}
    			mergeOrgIds(leftField, compareOperator, ids, queryParams, sqlScript);
    		}
        } else if(ReportConstants.FieldComType.DEPARTMENT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {//部门与系统变量比较
        	String sysvarName = rightExp.getField().get(0).toString();
        	String value		=	(String) SysVarProvider.getVar(sysvarName.substring(1, sysvarName.length() - 1));
        	if(value == null) {
        		sqlScript.append(" 1 = 0 ");
        	} else {
        		mergeOrgIds(leftField, compareOperator, Arrays.asList(value.split(",")), queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.ACCOUNT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.string.name().equalsIgnoreCase(rightExp.getExpressType())) {//是否为单位
        	if(!validateAndMergeNull(leftField, compareOperator, rightExp, queryParams, sqlScript)) {
        		String sid	=	rightExp.getField().get(0).toString().replaceAll("::[^:]+::", "");
        		sid			=	sid.substring(1, sid.length() - 1);
        		List<String> ids	=	new ArrayList<String>();
        		int indexOfVL	=	sid.indexOf('|');
        		if(indexOfVL > -1) {
        			ids.add(sid.substring(0, indexOfVL));
        		} else {
        			ids.add(sid);
        		}
        		mergeOrgIds(leftField, compareOperator, ids, queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.ACCOUNT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {//是否为单位
        	String sysvarName = rightExp.getField().get(0).toString();
        	String value		=	(String) SysVarProvider.getVar(sysvarName.substring(1, sysvarName.length() - 1));
        	if(value == null) {
        		sqlScript.append(" 1 = 0 ");
        	} else {
        		mergeOrgIds(leftField, compareOperator, Arrays.asList(value.split(",")), queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.MULTIDEPARTMENT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.string.name().equalsIgnoreCase(rightExp.getExpressType())) {//多部门
        	if(!validateAndMergeNull(leftField, compareOperator, rightExp, queryParams, sqlScript)) {
        		String sids	=	rightExp.getField().get(0).toString().replaceAll("::[^:]+::", "");
        		sids			=	sids.substring(1, sids.length() - 1);
        		mergeOrgIds(leftField, compareOperator, doConMultiDepartmentIds(sids), queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.MULTIDEPARTMENT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {//多部门与系统变量比较
        	String sysvarName = rightExp.getField().get(0).toString();
        	String value		=	(String) SysVarProvider.getVar(sysvarName.substring(1, sysvarName.length() - 1));
        	if(value == null) {
        		sqlScript.append(" 1 = 0 ");
        	} else {
        		mergeOrgIds(leftField, compareOperator, Arrays.asList(new String[]{value}), queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.MULTIACCOUNT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.string.name().equalsIgnoreCase(rightExp.getExpressType())) {//是否为单位
        	if(!validateAndMergeNull(leftField, compareOperator, rightExp, queryParams, sqlScript)) {
        		String sids	=	rightExp.getField().get(0).toString().replaceAll("::[^:]+::", "");
        		sids			=	sids.substring(1, sids.length() - 1);
        		mergeOrgIds(leftField, compareOperator, doConMultiAccountId(sids), queryParams, sqlScript);
        	}
        } else if(ReportConstants.FieldComType.MULTIACCOUNT.name().equals(leftField.getFieldComType()) && ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {//是否为单位
        	String sysvarName = rightExp.getField().get(0).toString();
        	String value		=	(String) SysVarProvider.getVar(sysvarName.substring(1, sysvarName.length() - 1));
        	if(value == null) {
        		sqlScript.append(" 1 = 0 ");
        	} else {
        		mergeOrgIds(leftField, compareOperator, Arrays.asList(new String[]{value}), queryParams, sqlScript);
        	}
        } else if((ReportConstants.FieldComType.DATE.name().equals(leftField.getFieldComType()) || ReportConstants.FieldComType.DATETIME.name().equals(leftField.getFieldComType()))
        		&& (ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType()) || ReportConstants.ExpressType.fun.name().equalsIgnoreCase(rightExp.getExpressType()))) {//日期的情况
        	String rightDate	=	null;
        	if(ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(rightExp.getExpressType())) {//日期变量
        		String sysvarName = rightExp.getField().get(0).toString();
            	rightDate		=	(String) SysVarProvider.getVar(sysvarName.substring(1, sysvarName.length() - 1));
        	} else {//日期公式
        		rightDate	=	rightExp.getField().get(1);
        	}
        	// DATE fields compare by day and DATETIME fields by minute.
        	DateSQLProvider.FormatType formatType	=	ReportConstants.FieldComType.DATE.name().equals(leftField.getFieldComType()) ? DateSQLProvider.FormatType.YMD : DateSQLProvider.FormatType.YMD_HM;
        	// Equality formats the column to text and binds the right value under the current
        	// parameter count as key. Other operators convert both sides with toDate.
        	if("=".equals(compareOperator)) {//转换到同一天
        		String leftSql	=	DateSQLProvider.instance().formart(leftField, formatType);
        		String paramKey	=	"" + queryParams.size();
        		sqlScript.append(leftSql).append(" = :").append(paramKey).append(" ");
        		queryParams.put(paramKey, rightDate);
        	} else {
        		String leftSql	=	DateSQLProvider.instance().toDate(leftField, formatType);
        		String rightSql	=	DateSQLProvider.instance().toDate(rightDate, formatType);
        		sqlScript.append(leftSql).append(compareOperator).append(rightSql).append(" ");
        	}
        } else {
        	// Fallback: null handled first. Then <>, < and <= also admit rows where the column is
        	// null: "( f is null or f < x )".
        	if(!validateAndMergeNull(leftField, compareOperator, rightExp, queryParams, sqlScript)) {
        		if("<>".equals(compareOperator) || "<".equals(compareOperator) || "<=".equals(compareOperator)) {
        			String leftSql	=	orgFieldPatch(leftField);
        			sqlScript.append("( ");
        			sqlScript.append(leftSql).append(" is null");
        			sqlScript.append(" or ");
        			sqlScript.append(leftSql).append(" ").append(compareOperator).append(" ").append(expressSql(rightExp, designBean, queryParams));
        			sqlScript.append(") ");
        		} else {
        			sqlScript.append(orgFieldPatch(leftField)).append(" ").append(compareOperator).append(" ").append(expressSql(rightExp, designBean, queryParams)).append(" ");
        		}
        	}
    	}
    }
    
    /**
     * 单个值转sql判断语句
     * @param exp
     * @param designBean
     * @param queryParams
     * @return
     */
    private static String expressSql(SysCondition.Express exp, AbstractDesignBean designBean, Map<String, Object> queryParams) {
    	String expSql	=	null;
    	// The key uses the current map size, so each call that binds a value gets the next free
    	// number; a map of two entries gives "sys_con_2".
    	String paramKey	=	"sys_con_" + queryParams.size();
    	// valueOf rejects unknown type names with IllegalArgumentException, so the default branch
    	// only serves listed enum constants without a case.
    	switch(ReportConstants.ExpressType.valueOf(exp.getExpressType())) {
		case field:
			String rightFieldName	=	exp.getField().get(0);
			String[] rightFieldKeys	=	rightFieldName.substring(1, rightFieldName.length() - 1).split("\\.");
			Field rightField		=	designBean.getField(rightFieldKeys[0], rightFieldKeys[1]);
			// Field tokens become the column expression, wrapped in to_char for numeric
			// organization columns.
			expSql		=	orgFieldPatch(rightField);
			break;
		case string:
			String val	=	exp.getField().get(0);
			// Quoted id lists with labels are written inline: "'12::A::,34::B::'" gives "'12,34'".
			// Any other string loses its outer quotes and is bound.
			if(val.matches("^(\"|')(\\-?\\d+(\\|\\d{1})?::[^:]+::,?)+(\"|')$")) {//选人字段中的部门字段, 选择节点, 组织架构, 部门, 枚举, 项目
				expSql		=	val.replaceAll("('|\"){1}(.+)('|\"){1}", "'$2'").replaceAll("::[^:]+::", "");
			} else {
				queryParams.put(paramKey, val.substring(1, val.length() - 1));
				expSql			=	":" + paramKey;
			}
			break;
		case systemvar:
			// "[name]" becomes "name".
			String systemVarName = exp.getField().get(0).toString().replaceAll("^\\[(.+)\\]$", "$1");
			// Formula variables: date and datetime become YMD_HMS date expressions, numbers and
			// strings are bound, and other value types leave expSql null.
			if(SysVarProvider.isFormulaVar(systemVarName)) {
				ReportConstants.ValueType valueType	=	ReportConstants.ValueType.valueOf(exp.getValueType());
    			Object var = SysVarProvider.getFormulaVar(systemVarName, ReportConstants.ValueType.valueOf(exp.getValueType()));
    			switch (valueType) {
    			case date:
    				expSql		=	DateSQLProvider.instance().toDate(var.toString(), DateSQLProvider.FormatType.YMD_HMS);
    				break;
    			case datetime:
    				expSql		=	DateSQLProvider.instance().toDate(var.toString(), DateSQLProvider.FormatType.YMD_HMS);
    				break;
    			case numberValue:
    			case stringValue:
    				queryParams.put(paramKey, var);
    				expSql			=	":" + paramKey;
    				break;
				default:
					break;
    			}
			} else {
				// Date variables: date parts and times are bound, datetimes converted at minute
				// precision, and plain dates at day precision.
				if (SysVarProvider.isDateVar(systemVarName)) {
					if(SysVarProvider.isDatepartVar(systemVarName)) {//时间段
						queryParams.put(paramKey, SysVarProvider.getVar(systemVarName));
						expSql		=	":" + paramKey;
					} else if(SysVarProvider.isDatetimeVar(systemVarName)) {//时间
						expSql		=	DateSQLProvider.instance().toDate(SysVarProvider.getVar(systemVarName).toString(), DateSQLProvider.FormatType.YMD_HM);
					} else if(SysVarProvider.isTimeVar(systemVarName)) {
						queryParams.put(paramKey, SysVarProvider.getVar(systemVarName));
						expSql		=	":" + paramKey;
					} else {//日期
						expSql		=	DateSQLProvider.instance().toDate(SysVarProvider.getVar(systemVarName).toString(), DateSQLProvider.FormatType.YMD);
					}
				} else if (SysVarProvider.isOrgVar(systemVarName)) {
					queryParams.put(paramKey, SysVarProvider.getVar(systemVarName));
					expSql			=	":" + paramKey;
				}
			}
			break;
		// Numeric literals are bound as parameters too.
		case numberFinal:
			queryParams.put(paramKey, exp.getField().get(0));
			expSql			=	":" + paramKey;
			break;
		// Functions render themselves and may add their own parameters.
		case fun:
			expSql			=	FunProvider.getFun(exp.getField().get(0)).provider(exp.getField(), designBean, queryParams);
			break;
		// Brackets and arithmetic operators pass through verbatim.
		case bracket:
		case calOperator:
			expSql			=	exp.getField().get(0);
			break;
		default:
			logger.warn(" 貌似条件出错了 : " + JSONUtil.toJSONString(exp));
			expSql			=	"";
			break;
    	}
    	return expSql;
    }
    
    /**
     * Returns true when it has written a null test for the field; the caller then skips its own
     * comparison. A quoted whitespace literal is compared as written; otherwise "=" gives "is
     * null" and other operators "is not null".
     */
    private static boolean validateAndMergeNull(Field leftField, String compareOperator, SysCondition.Express rightExp, Map<String, Object> queryParams, StringBuilder sqlScript) {
    	if(ReportConstants.ValueType.nullValue.name().equalsIgnoreCase(rightExp.getValueType())) {//空值
			String leftKey = orgFieldPatch(leftField);
			if(rightExp.getSource().toString().matches("\\'\\s+\\'")) {//空字符串
				sqlScript.append(leftKey).append(" ").append(compareOperator).append(" ").append(rightExp.getSource()).append(" ");
			} else {
				sqlScript.append(leftKey).append("=".equals(compareOperator) ? " is " : " is not ").append(" null ");
			}
			return true;
		}
    	return false;
    }
    
    /**
     *  应用组织类型, 对应到sql
     * @param leftField
     * @param compareOperator
     * @param orgIds
     * @param queryParams
     * @param sqlScript
     */
    private static void mergeOrgIds(Field leftField, String compareOperator, List<String> orgIds, Map<String, Object> queryParams, StringBuilder sqlScript) {
		// No ids means no match: 1 = 0.
		if(CollectionUtils.isEmpty(orgIds)) {
			sqlScript.append(" 1 = 0 ");
		} else {
			String whereSql			=	orgFieldPatch(leftField);
			// "<>" must differ from every id, so tests are joined with and; other operators need
			// any id, so with or. With 3 params and ids ["5|1", "6"] under "=": "( f = :3 or f =
			// :4 )", with 3 -> "5" and 4 -> "6".
			String connection		=	"<>".equals(compareOperator) ? "and" : "or";
			sqlScript.append(" ( ");
			int size				=	orgIds.size();
			for(int i = 0; i < size; i++) {
				if(i != 0) {
					sqlScript.append(" ").append(connection).append(" ");
				}
				String paramKey	=	"" + queryParams.size();
				sqlScript.append(whereSql).append(" ").append(compareOperator).append(" :").append(paramKey);
				queryParams.put(paramKey, orgIds.get(i).split("\\|")[0]);
			}
			sqlScript.append(" ) ");
		}
    }
    
    /**
     * Single-valued organization columns stored as INTEGER or LONG are wrapped with the to_char
     * function, because the values they are compared with here are strings.
     */
    private static String orgFieldPatch(Field field) {
    	String leftSQl	=	field.whereSql();
    	ReportConstants.FieldComType comType = field.getComType();
    	if (comType.equals(ReportConstants.FieldComType.MEMBER) || comType.equals(ReportConstants.FieldComType.ACCOUNT) || comType.equals(ReportConstants.FieldComType.DEPARTMENT) || comType.equals(ReportConstants.FieldComType.POST)|| comType.equals(ReportConstants.FieldComType.LEVEL)) {//拼上TO_CHAR函数处理
    		String dbType = field.getDbType();
    		if(dbType.equalsIgnoreCase(ReportConstants.FieldType.INTEGER.getKey())  || dbType.equalsIgnoreCase(ReportConstants.FieldType.LONG.getKey())) {
    			leftSQl = FunProvider.getFun("to_char").provider(Lists.newArrayList(leftSQl), null, null);
    		}
    	}
    	return leftSQl;
    }

    /**
     * Text-rewriting variant. doSysConMerge builds raw SQL with placeholders, then the passes
     * below rewrite organization, null, date and function pieces.
     */
    public static void doSysCon(SysCondition systemCondition, WhereSQL where, AbstractDesignBean designBean) throws BusinessException {
        if (null == systemCondition || CollectionUtils.isEmpty(systemCondition.getExps()))
            return;
        List<SysCondition.Express> exps 		= 	systemCondition.getExps();
        Map<String, SysCondition.Express> functions = 	new HashMap<String, SysCondition.Express>();
        Map<String, SysCondition.Express> fields 	= 	new HashMap<String, SysCondition.Express>();
        Map<String, Object> params  			= 	new HashMap<String, Object>();
        Map<String, String> orgVars				=	new HashMap<String, String>();
        // Fills the shared maps: field keys, function placeholders (@nameN@), bound params and
        // organization placeholders (sys_org_var_N).
        String sql = doSysConMerge(exps, functions, fields, params, orgVars);
        //处理部门
        sql = doSysConDepartmentField(designBean, fields, orgVars, sql);
        //处理多部门
        sql = doSysConMDepartmentField(designBean, fields, sql);
        //处理单位
        sql = doSysConAccountField(designBean, fields, orgVars, sql);
        //处理多单位
        sql = doSysConMAccountField(designBean, fields, sql);
        //处理只有系统组织变量
        sql	=	doSysOrgField(designBean, orgVars, sql);
        
        // Organization placeholders still left after the field passes are replaced by their quoted
        // value, or by '' when unresolved. A placeholder must have whitespace on both sides to
        // match.
        Pattern sysOrgVarPattern = Pattern.compile("(\\s+)(sys_org_var_\\d+)(\\s+)");
    	Matcher matcher	=	sysOrgVarPattern.matcher(sql);
    	StringBuffer replaceSB	=	new StringBuffer();
    	while(matcher.find()) {
    		String sysOrgVarName = orgVars.get(matcher.group(2));
    		String var	=	(String) SysVarProvider.getVar(sysOrgVarName);
    		if(var == null) {
    			matcher.appendReplacement(replaceSB, " '' ");
    		} else {
    			matcher.appendReplacement(replaceSB, " '" + var + "' ");
    		}
    	}
    	// appendTail runs only when something was replaced; otherwise sql stays unchanged.
    	if(replaceSB.length() > 0) {
    		matcher.appendTail(replaceSB);
    		sql	=	replaceSB.toString();
    	}
        
        // Rewrites "col <> value" so that nulls also match. Value can be a quoted literal, a
        // number, a function placeholder or a :param. " and t.f <> 'x' " becomes " and (t.f <> 'x'
        // or t.f is null) ".
        sql = sql.replaceAll("(\\w+\\s+|\\(\\s*)([a-zA-Z]\\w+(_\\w+)*(\\.\\w+(_\\w+)*)?)\\s+(<>)\\s+('[^']+'|\\d+|@((\\w+_)?\\w+\\d+)@|:\\w+(_\\w+)*)(\\s+|\\))", "$1($2 $6 $7 or $2 is null)$11");
        // "col < value" and "col <= value" against literals or params also admit nulls.
        sql = sql.replaceAll("(\\s+|\\()([a-zA-Z]\\w+(_\\w+)?(\\.\\w+(_\\w+)?)?)\\s+(<\\=|<)\\s+('[^']*'|:\\w+(_\\w+)*)(\\s+|\\))", "$1($2 $6 $7 or $2 is null)$9");
        // Mirrored form: "value >= col" and "value > col" also admit nulls.
        sql = sql.replaceAll("(\\s+|\\()('[^']*'|:\\w+(_\\w+)*)\\s+(>\\=|>)\\s+([a-zA-Z]\\w+(_\\w+)?(\\.\\w+(_\\w+)?)?)(\\s+|\\))", "$1($2 $4 $5 or $5 is null)$9");
        // "= null" and "<> null" written by doSysConMerge become "is null" and "is not null",
        // including after a closing parenthesis.
        sql = sql.replaceAll("(\\s+|\\()(\\w+(_\\w+)*(\\.\\w+(_\\w+)*)?)\\s+\\<\\>\\s+null(\\s+|\\))", "$1 $2 is not null $6");
        sql = sql.replaceAll("(\\s+|\\()(\\w+(_\\w+)*(\\.\\w+(_\\w+)*)?)\\s+\\=\\s+null(\\s+|\\))", "$1 $2 is null $6");
        sql = sql.replaceAll("(\\))\\s*\\<\\>\\s+null(\\s+|\\))", "$1 is not null $2");
        sql = sql.replaceAll("(\\))\\s*\\=\\s+null(\\s+|\\))", "$1 is null $2");
        
        //处理日期
        sql = doSysConDateField(designBean, functions, fields, sql);
        //处理@xxxx@
        for (Entry<String, SysCondition.Express> express : functions.entrySet()) {
            // Each remaining function placeholder is replaced by its provider's SQL. The
            // placeholder is used as a regex, which holds because it contains only '@' and word
            // characters.
            String key = express.getKey();
            List<String> expField = express.getValue().getField();
            FunProvider fun = FunProvider.getFun(expField.get(0));
            // Placeholders with no registered function are left in the text.
            if (null != fun)
                sql = sql.replaceAll(key, fun.provider(expField, designBean, params));
        }

        // Wraps numeric organization columns in to_char. replaceKeys ensures each "alias.name" is
        // rewritten at most once.
        List<String> replaceKeys	=	new ArrayList<String>();
        for (SysCondition.UseField ufield : systemCondition.getUseFields()) {
        	String wheresql	=	MessageFormat.format("{0}.{1}", ufield.getAliasTableName(), ufield.getName());
            if(!ufield.isFormulaVar() && !ufield.isSystem() && !replaceKeys.contains(wheresql)) {//toChar替换
            	replaceKeys.add(wheresql);
            	Field field = designBean.getField(ufield.getAliasTableName(), ufield.getName());
                ReportConstants.FieldComType comType = field.getComType();
                if (comType.equals(ReportConstants.FieldComType.MEMBER) || comType.equals(ReportConstants.FieldComType.ACCOUNT) || comType.equals(ReportConstants.FieldComType.DEPARTMENT) || comType.equals(ReportConstants.FieldComType.POST)|| comType.equals(ReportConstants.FieldComType.LEVEL)) {//拼上TO_CHAR函数处理
                    String dbType = field.getDbType();
                    if(dbType.equalsIgnoreCase(ReportConstants.FieldType.INTEGER.getKey())  || dbType.equalsIgnoreCase(ReportConstants.FieldType.LONG.getKey())) {
                    	sql = sql.replaceAll(wheresql, FunProvider.getFun("to_char").provider(Lists.newArrayList(wheresql), designBean, params));
                    }
                }
            }
        }
        where.append(" ( ").append(sql).append(" ) ").addParams(params).commitTemp(true);
    }

	/**
	 * Resolves comparisons between an organization placeholder and a quoted id list (or another
	 * placeholder) into constants. The id list may carry "|digits" suffixes and commas.
	 */
	private static String doSysOrgField(AbstractDesignBean designBean, Map<String, String> orgVars, String sql) throws BusinessException, NumberFormatException {
		//数字字符串                                                                                                                      ,分隔                             ::分隔   |前面分隔
		String	departmetReg	=	"(\\s+|\\()((\\'(?:\\-?\\d+(?:\\|\\d+)?\\,)*\\-?\\d+(?:\\|\\d+)?\\')|(sys_org_var_\\d+))\\s+(=|<>)\\s+((\\'(?:\\-?\\d+(?:\\|\\d+)?\\,)*\\-?\\d+(?:\\|\\d+)?\\')|(sys_org_var_\\d+))(\\s+|\\))";
		// Groups: 1 leading char, 2 left operand, 5 operator, 6 right operand, 9 trailing char.
		Pattern deparmentP		=	Pattern.compile(departmetReg);
		Matcher matcher = deparmentP.matcher(sql);
		StringBuffer	rsBuilder	=	new StringBuffer();
		while(matcher.find()) {
			String leftChar		=	matcher.group(1);
			String field		=	matcher.group(2);
			String operation	=	matcher.group(5);
			String value		=	matcher.group(6);
			String rightChar	=	matcher.group(9);
			String orgVarName		=	null;
			String var				=	null;
			// Whichever side is a placeholder names the variable and the other side is the value.
			// Matches with no placeholder are skipped, and their text is kept by the next
			// appendReplacement or appendTail.
			if(field.startsWith("sys_org_var_")) {
				orgVarName	=	orgVars.get(field);
				var			=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
			} else if(value.startsWith("sys_org_var_")){
				var			=	field.replaceAll("^[\"|'](.*)[\"|']$", "$1");
				orgVarName	=	orgVars.get(value);
			} else {
				continue;
			}
			
			List<Long> orgList	=	new ArrayList<Long>();
			boolean	contains	=	false;
			// Department variable: a comma list must equal the variable's value exactly. A single
			// id is checked against the variable's ids with "|digit" removed; a plain id also
			// matches through any of its child departments.
			if(SysVarProvider.isDepartment(orgVarName)) {//本机构及其子机构
				String departIdObj	=	(String) SysVarProvider.getVar(orgVarName);
				if(var.indexOf(",") > -1) {//只支持单选多选不支持逗号相关的数据
					contains	=	var.equals(departIdObj);
				} else if(departIdObj != null) {
					String[] departIds	= departIdObj.split(",");
					for(String departId : departIds) {
						orgList.add(Long.parseLong(departId.replaceAll("\\|\\d", "")));
					}
					Long varid	=	var == null ? null : Long.parseLong(var.replaceAll("\\|\\d", ""));
					if(var.contains("|")) {
						contains	= orgList.contains(varid);
					} else {
						contains	= orgList.contains(varid);
						if(!contains) {
							List<V3xOrgDepartment> childDepartments= orgManager().getChildDepartments(Long.parseLong(var), false);
							if(CollectionUtils.isNotEmpty(childDepartments)) {
								for(V3xOrgDepartment v3xOrgDepartment : childDepartments) {
									contains	=	orgList.contains(v3xOrgDepartment.getId());
									if(contains)	break;
								}
							}
						}
					}
				}
			} else if(SysVarProvider.isUnit(orgVarName)) {//本单位及兼职
				String[] accontIds	= SysVarProvider.getVar(orgVarName).toString().split(",");
				contains	= Arrays.asList(accontIds).contains(var.replaceAll("\\|\\d", ""));
			} else {
				logger.error("can't recognition sql : " + sql + " , params(orgVars) : " + JSONUtil.toJSONString(orgVars));
				new RuntimeException("can't recognition sql !");
			}
			StringBuilder sb	=	new StringBuilder();
			sb.append(leftChar);
			// Same truth table as mergeSysOrgVar. The surrounding characters are kept so brackets
			// stay balanced.
			if("=".equals(operation) && contains) {
				sb.append(" 1=1 ");
			} else if("<>".equals(operation) && !contains) {
				sb.append(" 1=1 ");
			} else {
				sb.append(" 1=0 ");
			}
			sb.append(rightChar);
			matcher.appendReplacement(rsBuilder, sb.toString());
		}
		// Only a rewritten string replaces sql.
		if(rsBuilder.length() > 0) {
			matcher.appendTail(rsBuilder);
			sql	=	rsBuilder.toString();
		}
		return sql;
	}

    /**
     * Expands multi-account comparisons whose literal contains '|' entries into alternatives, one
     * per combination from doConMultiAccountId.
     */
    private static String doSysConMAccountField(AbstractDesignBean designBean, Map<String, SysCondition.Express> fields, String sql) throws BusinessException {
    	for (Entry<String, SysCondition.Express> express : fields.entrySet()) {
            // Only keys of the form "alias.name" name a field.
            String[] key	=	express.getKey().split("\\.");
            if (key.length != 2) {
                continue;
            }
            Field filed				=	designBean.getField(key[0], key[1]);		
            if (filed == null || !filed.getComType().equels(ReportConstants.FieldComType.MULTIACCOUNT)) {//是否为多单位
                continue;
            }
            // Matches "field =|<> 'ids'", where ids is a comma list of numbers with optional
            // "|digits". Groups: 2 field, 3 operator, 4 literal, 8 trailing char.
            String	departmetReg	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(=|<>)\\s+('((\\-)?\\d+(\\|\\d+)?\\,?)+')(\\s+|\\))";
			Pattern deparmentP		=	Pattern.compile(departmetReg);
			Matcher matcher = deparmentP.matcher(sql);
			StringBuffer	rsBuilder	=	new StringBuffer();
			while(matcher.find()) {
				String leftChar		=	matcher.group(1);
				String field		=	matcher.group(2);//多单位字段
				String operation	=	matcher.group(3);//操作
				String value		=	matcher.group(4);//value
				value		=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
				String rightChar	=	matcher.group(8);
				
				// Literals without '|' are not rewritten. The others become "( f = 'a' or f = 'b'
				// )", or joined with and for <>.
				if(value.contains("|")) {
					StringBuilder sb	=	new StringBuilder();
					List<String> accountIds = doConMultiAccountId(value);
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					int length				=	accountIds.size();
					for(int i = 0; i < length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						sb.append(field).append(" ").append(operation).append(" ").append("'").append(accountIds.get(i)).append("' ");
					}
					sb.append(" ) ").append(rightChar);
					matcher.appendReplacement(rsBuilder, sb.toString());
				}
			}
			if(rsBuilder.length() > 0) {
				matcher.appendTail(rsBuilder);
				sql	=	rsBuilder.toString();
			}
			
			// Same expansion for the reversed form "'ids' =|<> field".
			String	departmetReg1	=	"(\\s+|\\()('[\\-\\d\\,\\|]+')\\s+(=|<>)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern deparmentP1		=	Pattern.compile(departmetReg1);
			Matcher matcher1 = deparmentP1.matcher(sql);
			StringBuffer	rsBuilder1	=	new StringBuffer();
			while(matcher1.find()) {
				String leftChar		=	matcher1.group(1);//左边
				String value		=	matcher1.group(2).replaceAll("^[\"|'](.*)[\"|']$", "$1");//值
				String operation	=	matcher1.group(3);//操作
				String field		=	matcher1.group(4);//多单位字段
				String rightChar	=	matcher1.group(5);
				
				if(value.contains("|")) {
					StringBuilder sb	=	new StringBuilder();
					List<String> accountIds = doConMultiAccountId(value);
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					int length				=	accountIds.size();
					for(int i = 0; i < length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						sb.append("'").append(accountIds.get(i)).append("' ").append(operation).append(" ").append(field).append(" ");
					}
					sb.append(" ) ").append(rightChar);
					matcher1.appendReplacement(rsBuilder1, sb.toString());
				}
			}
			if(rsBuilder1.length() > 0) {
				matcher1.appendTail(rsBuilder1);
				sql	=	rsBuilder1.toString();
			}
        }
		return sql;
	}

	/**
	 * Account fields: each comparison with a quoted id or an organization placeholder becomes a
	 * bracketed set of equality tests on the variable's ids.
	 */
	private static String doSysConAccountField(AbstractDesignBean designBean, Map<String, SysCondition.Express> fields,
			Map<String, String> orgVars, String sql) throws BusinessException {
		for (Entry<String, SysCondition.Express> express : fields.entrySet()) {
            String[] key	=	express.getKey().split("\\.");
            if (key.length != 2) {
                continue;
            }
            Field filed				=	designBean.getField(key[0], key[1]);		
            if (filed == null || !filed.getComType().equels(ReportConstants.FieldComType.ACCOUNT)) {//是否为单位
                continue;
            }
            // Groups: 2 field, 3 operator, 4 value (a single quoted id or a placeholder), 9
            // trailing char.
            String	departmetReg	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(=|<>)\\s+(('(\\-)?\\d+(\\|\\d+)?\\,?')|(sys_org_var_\\d+))(\\s+|\\))";
			Pattern deparmentP		=	Pattern.compile(departmetReg);
			Matcher matcher = deparmentP.matcher(sql);
			StringBuffer	rsBuilder	=	new StringBuffer();
			while(matcher.find()) {
				String leftChar		=	matcher.group(1);
				String field		=	matcher.group(2);//单位字段
				String operation	=	matcher.group(3);//操作
				String value		=	matcher.group(4);//value
				String rightChar	=	matcher.group(9);
				// Placeholders are resolved here, before the later generic pass. Literals lose
				// their quotes but keep any "|digits" suffix.
				if(value.startsWith("sys_org_var_")) { //系统组织变量
					value	=	(String) SysVarProvider.getVar(orgVars.get(value));
				} else {
					value	=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
				}
				StringBuilder sb	=	new StringBuilder();
				// A blank or unresolved value becomes 1 = 0. Otherwise each comma part is
				// compared, joined with and for <> and with or otherwise.
				if(StringUtils.isNotBlank(value)) {
					String[] vals			=	value.split(",");
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					for(int i = 0; i < vals.length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						sb.append(field).append(" ").append(operation).append(" ").append("'").append(vals[i]).append("' ");
					}
					sb.append(" ) ").append(rightChar);
				} else {
					sb.append(leftChar).append(" 1 = 0 ").append(rightChar);
				}
				matcher.appendReplacement(rsBuilder, sb.toString());
			}
			if(rsBuilder.length() > 0) {
				matcher.appendTail(rsBuilder);
				sql	=	rsBuilder.toString();
			}
			
			// Reversed form "value =|<> field"; groups 2 value, 7 operator, 8 field, 9 trailing
			// char.
			String	departmetReg1	=	"(\\s+|\\()(('(\\-)?\\d+(\\|\\d+)?\\,?')|(sys_org_var_\\d+))\\s+(=|<>)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern deparmentP1		=	Pattern.compile(departmetReg1);
			Matcher matcher1 = deparmentP1.matcher(sql);
			StringBuffer	rsBuilder1	=	new StringBuffer();
			while(matcher1.find()) {
				String leftChar		=	matcher1.group(1);//左边
				String value		=	matcher1.group(2);//值
				String operation	=	matcher1.group(7);//操作
				String field		=	matcher1.group(8);//单位字段
				String rightChar	=	matcher1.group(9);//右边
				if(value.startsWith("sys_org_var_")) { //系统组织变量
					value	=	(String) SysVarProvider.getVar(orgVars.get(value));
				} else {
					value	=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
				}
				StringBuilder sb	=	new StringBuilder();
				if(StringUtils.isNotBlank(value)) {
					String[] vals			=	value.split(",");
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					for(int i = 0; i < vals.length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						sb.append("'").append(vals[i]).append("' ").append(operation).append(" ").append(field).append(" ");
					}
					sb.append(" ) ").append(rightChar);
				} else {
					sb.append(leftChar).append(" 1 = 0 ").append(rightChar);
				}
				matcher1.appendReplacement(rsBuilder1, sb.toString());
			}
			if(rsBuilder1.length() > 0) {
				matcher1.appendTail(rsBuilder1);
				sql	=	rsBuilder1.toString();
			}
        }
		return sql;
	}

	/**
	 * Multi-department fields: every comparison with a quoted id list is rewritten, including
	 * lists without '|', through doConMultiDepartmentIds.
	 */
	private static String doSysConMDepartmentField(AbstractDesignBean designBean, Map<String, SysCondition.Express> fields, String sql) throws NumberFormatException, BusinessException {
		for (Entry<String, SysCondition.Express> express : fields.entrySet()) {
            String[] key	=	express.getKey().split("\\.");
            if (key.length != 2) {
                continue;
            }
            Field filed				=	designBean.getField(key[0], key[1]);		
            if (filed == null || !filed.getComType().equels(ReportConstants.FieldComType.MULTIDEPARTMENT)) {//是否为多部门
                continue;
            }
            // Groups: 2 field, 3 operator, 4 quoted list, 8 trailing char.
            String	departmetReg	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(=|<>)\\s+('((\\-)?\\d+(\\|\\d+)?\\,?)+')(\\s+|\\))";
			Pattern deparmentP		=	Pattern.compile(departmetReg);
			Matcher matcher = deparmentP.matcher(sql);
			StringBuffer	rsBuilder	=	new StringBuffer();
			while(matcher.find()) {
				String leftChar		=	matcher.group(1);
				String field		=	matcher.group(2);//多部门字段
				String operation	=	matcher.group(3);//操作
				String value		=	matcher.group(4);//value
				value		=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
				String rightChar	=	matcher.group(8);
				StringBuilder sb	=	new StringBuilder();
				// Each combination is compared with the whole column value, joined with or (and
				// for <>).
				List<String> departmentIds = doConMultiDepartmentIds(value);
				String connection		=	"<>".equals(operation) ? "and" : "or";
				sb.append(leftChar).append(" ( ");
				int length				=	departmentIds.size();
				for(int i = 0; i < length; i++) {
					if(i != 0) {
						sb.append(connection).append(" ");
					}
					sb.append(field).append(" ").append(operation).append(" ").append("'").append(departmentIds.get(i)).append("' ");
				}
				sb.append(" ) ").append(rightChar);
				matcher.appendReplacement(rsBuilder, sb.toString());
			}
			if(rsBuilder.length() > 0) {
				matcher.appendTail(rsBuilder);
				sql	=	rsBuilder.toString();
			}
			
			// Reversed form with the list on the left.
			String	departmetReg1	=	"(\\s+|\\()('[\\-\\d\\,\\|]+')\\s+(=|<>)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern deparmentP1		=	Pattern.compile(departmetReg1);
			Matcher matcher1 = deparmentP1.matcher(sql);
			StringBuffer	rsBuilder1	=	new StringBuffer();
			while(matcher1.find()) {
				String leftChar		=	matcher1.group(1);//左边
				String value		=	matcher1.group(2).replaceAll("^[\"|'](.*)[\"|']$", "$1");//值
				String operation	=	matcher1.group(3);//操作
				String field		=	matcher1.group(4);//多部门字段
				String rightChar	=	matcher1.group(5);//右边
				StringBuilder sb	=	new StringBuilder();
				List<String> departmentIds = doConMultiDepartmentIds(value);
				String connection		=	"<>".equals(operation) ? "and" : "or";
				sb.append(leftChar).append(" ( ");
				int length				=	departmentIds.size();
				for(int i = 0; i < length; i++) {
					if(i != 0) {
						sb.append(connection).append(" ");
					}
					sb.append("'").append(departmentIds.get(i)).append("' ").append(operation).append(" ").append(field).append(" ");
				}
				sb.append(" ) ").append(rightChar);
				matcher1.appendReplacement(rsBuilder1, sb.toString());
			}
			if(rsBuilder1.length() > 0) {
				matcher1.appendTail(rsBuilder1);
				sql	=	rsBuilder1.toString();
			}
        }
		return sql;
	}

	/**
	 * Department fields: a comparison with a single quoted id or an organization placeholder
	 * becomes equality tests over the department and its children.
	 */
	private static String doSysConDepartmentField(AbstractDesignBean designBean, Map<String, SysCondition.Express> fields, Map<String, String> orgVars, String sql) throws NumberFormatException, BusinessException {
		for (Entry<String, SysCondition.Express> express : fields.entrySet()) {
            String[] key	=	express.getKey().split("\\.");
            if (key.length != 2) {
                continue;
            }
            Field filed				=	designBean.getField(key[0], key[1]);		
            if (filed == null || !filed.getComType().equels(ReportConstants.FieldComType.DEPARTMENT)) {//是否为部门
                continue;
            }
            // Groups: 2 field, 3 operator, 4 value, 9 trailing char.
            String	departmetReg	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(=|<>)\\s+(('(\\-)?\\d+(\\|\\d+)?\\,?')|(sys_org_var_\\d+))(\\s+|\\))";
			Pattern deparmentP		=	Pattern.compile(departmetReg);
			Matcher matcher = deparmentP.matcher(sql);
			StringBuffer	rsBuilder	=	new StringBuffer();
			while(matcher.find()) {
				String leftChar		=	matcher.group(1);
				String field		=	matcher.group(2);//部门字段
				String operation	=	matcher.group(3);//操作
				String value		=	matcher.group(4);//value
				String rightChar	=	matcher.group(9);
				if(value.startsWith("sys_org_var_")) { //系统组织变量
					value	=	(String) SysVarProvider.getVar(orgVars.get(value));
				} else {
					value		=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
					// A plain id is expanded with its child departments: "'5'" with children 8 and
					// 9 gives "( f = '5' or f = '8' or f = '9' )". An id with a '|' suffix has the
					// suffix removed and is used alone.
					if(!value.contains("|")) {//需要添加包含的子部门数据
						StringBuilder ids	=	new StringBuilder(value);
						List<V3xOrgDepartment> childDepartments= orgManager().getChildDepartments(Long.parseLong(value), false);
						if(CollectionUtils.isNotEmpty(childDepartments)) {
							int length	=	childDepartments.size();
							for(int i = 0; i < length; i++) {
								ids.append(",").append(childDepartments.get(i).getId());
							}
							value	=	ids.toString();
						}
					} else {//只处理单个的
						value		=	value.replaceAll("\\|\\d+", "");
					}
				}
				StringBuilder sb	=	new StringBuilder();
				if(StringUtils.isBlank(value)) {
					sb.append(leftChar).append(" 1 = 0 ").append(rightChar);
				} else {
					String[] vals			=	value.split(",");
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					for(int i = 0; i < vals.length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						// Any "|suffix" still in a variable's value is removed per id.
						sb.append(field).append(" ").append(operation).append(" ").append("'").append(vals[i].split("\\|")[0]).append("' ");
					}
					sb.append(" ) ").append(rightChar);
				}
				matcher.appendReplacement(rsBuilder, sb.toString());
			}
			if(rsBuilder.length() > 0) {
				matcher.appendTail(rsBuilder);
				sql	=	rsBuilder.toString();
			}
			
			// Reversed form "value =|<> field"; groups 2 value, 7 operator, 8 field, 9 trailing
			// char.
			String	departmetReg1	=	"(\\s+|\\()(('(\\-|\\d)\\d+(\\|\\d+)?\\,?')|(sys_org_var_\\d+))\\s+(=|<>)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern deparmentP1		=	Pattern.compile(departmetReg1);
			Matcher matcher1 = deparmentP1.matcher(sql);
			StringBuffer	rsBuilder1	=	new StringBuffer();
			while(matcher1.find()) {
				String leftChar		=	matcher1.group(1);//左边
				String value		=	matcher1.group(2);//值
				String operation	=	matcher1.group(7);//操作
				String field		=	matcher1.group(8);//部门字段
				String rightChar	=	matcher1.group(9);//右边
				if(value.startsWith("sys_org_var_")) { //系统组织变量
					value	=	(String) SysVarProvider.getVar(orgVars.get(value));
				} else {
					value	=	value.replaceAll("^[\"|'](.*)[\"|']$", "$1");
					if(!value.contains("|")) {
						StringBuilder ids	=	new StringBuilder(value);
						List<V3xOrgDepartment> childDepartments= orgManager().getChildDepartments(Long.parseLong(value), false);
						if(CollectionUtils.isNotEmpty(childDepartments)) {
							int length	=	childDepartments.size();
							for(int i = 0; i < length; i++) {
								ids.append(",").append(childDepartments.get(i).getId());
							}
						}
						value	=	ids.toString();
					} else {//只处理单个的
						value		=	value.replaceAll("\\|\\d+", "");
					}
				}
				StringBuilder sb	=	new StringBuilder();
				if(StringUtils.isBlank(value)) {
					sb.append(leftChar).append(" 1 = 0 ").append(rightChar);
				} else {
					String[] vals			=	value.split(",");
					String connection		=	"<>".equals(operation) ? "and" : "or";
					sb.append(leftChar).append(" ( ");
					for(int i = 0; i < vals.length; i++) {
						if(i != 0) {
							sb.append(connection).append(" ");
						}
						sb.append("'").append(vals[i].split("\\|")[0]).append("' ").append(operation).append(" ").append(field).append(" ");
					}
					sb.append(" ) ").append(rightChar);
				}
				matcher1.appendReplacement(rsBuilder1, sb.toString());
			}
			if(rsBuilder1.length() > 0) {
				matcher1.appendTail(rsBuilder1);
				sql	=	rsBuilder1.toString();
			}
        }
		return sql;
	}

	private static String doSysConDateField(AbstractDesignBean designBean, Map<String,SysCondition.Express> functions, Map<String, SysCondition.Express> Fields, String sql) {
		for (Entry<String, SysCondition.Express> express : Fields.entrySet()) {
            String[] key	=	express.getKey().split("\\.");
            if (key.length != 2) {
                continue;
            }
            Field filed				=	designBean.getField(key[0], key[1]);			
            if (filed == null || !(filed.getComType().equels(ReportConstants.FieldComType.DATE) || filed.getComType().equels(ReportConstants.FieldComType.DATETIME))) {//是否为日期类型
                continue;
            }
            // DATE compares by day and DATETIME by minute.
            DateSQLProvider.FormatType formatType	=	DateSQLProvider.FormatType.YMD;
            if(filed.getComType().equels(ReportConstants.FieldComType.DATETIME)) {
            	formatType		=	DateSQLProvider.FormatType.YMD_HM;
            }
            // Field on the left, = or <> with a to_date placeholder on the right.
            String	dataEn	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(=|<>)\\s+(@to_date\\d+@)(\\s+|\\))";
			Pattern dateEnp	=	Pattern.compile(dataEn);
			Matcher matcher =	dateEnp.matcher(sql);
			StringBuffer	rsBuilder	=	new StringBuffer();
			while(matcher.find()) {
				String leftChar		=	matcher.group(1);
				String operation	=	matcher.group(3);//操作
				String value		=	matcher.group(4);//value
				String rightChar	=	matcher.group(5);
				StringBuilder sb	=	new StringBuilder();
				// The function's second token is inserted as written, e.g. its quoted date text.
				sb.append(leftChar).append(DateSQLProvider.instance().formart(filed, formatType)).append(operation).append(functions.get(value).getField().get(1)).append(rightChar);
				matcher.appendReplacement(rsBuilder, sb.toString());
			}
			if(rsBuilder.length() > 0) {
				matcher.appendTail(rsBuilder);
				sql	=	rsBuilder.toString();
			}
			
			// Mirrored equality form with the placeholder on the left.
			String	dataEn1	=	"(\\s+|\\()(@to_date\\d+@)\\s+(=|<>)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern dateEnp1	=	Pattern.compile(dataEn1);
			Matcher matcher1 =	dateEnp1.matcher(sql);
			StringBuffer	rsBuilder1	=	new StringBuffer();
			while(matcher1.find()) {
				String leftChar		=	matcher1.group(1);
				String value		=	matcher1.group(2);//value
				String operation	=	matcher1.group(3);//操作
				String rightChar	=	matcher1.group(5);
				StringBuilder sb	=	new StringBuilder();
				sb.append(leftChar).append(functions.get(value).getField().get(1)).append(operation).append(DateSQLProvider.instance().formart(filed, formatType)).append(rightChar);
				matcher1.appendReplacement(rsBuilder1, sb.toString());
			}
			if(rsBuilder1.length() > 0) {
				matcher1.appendTail(rsBuilder1);
				sql	=	rsBuilder1.toString();
			}
			
			// Ordering form. The argument loses its quotes and is converted with toDate; system
			// fields are converted too, other columns are used as stored.
			String	dataEn2	=	"(\\s+|\\()(" + express.getKey() + ")\\s+(>|>=|<|<=)\\s+(@to_date\\d+@)(\\s+|\\))";
			Pattern dateEnp2	=	Pattern.compile(dataEn2);
			Matcher matcher2 =	dateEnp2.matcher(sql);
			StringBuffer	rsBuilder2	=	new StringBuffer();
			while(matcher2.find()) {
				String leftChar		=	matcher2.group(1);
				String operation	=	matcher2.group(3);//操作
				String value		=	matcher2.group(4);//value
				String rightChar	=	matcher2.group(5);
				StringBuilder sb	=	new StringBuilder();
				String val			=	functions.get(value).getField().get(1).toString().replaceAll("^[\"|'](.*)[\"|']$", "$1");
				if(filed.isSystemField()) {
					sb.append(leftChar).append(DateSQLProvider.instance().toDate(filed, formatType)).append(operation).append(DateSQLProvider.instance().toDate(val, formatType)).append(rightChar);
					matcher2.appendReplacement(rsBuilder2, sb.toString());
				} else {
					sb.append(leftChar).append(filed.whereSql()).append(operation).append(DateSQLProvider.instance().toDate(val, formatType)).append(rightChar);
					matcher2.appendReplacement(rsBuilder2, sb.toString());
				}
			}
			if(rsBuilder2.length() > 0) {
				matcher2.appendTail(rsBuilder2);
				sql	=	rsBuilder2.toString();
			}
			
			// Mirrored ordering form.
			String	dataEn3	=	"(\\s+|\\()(@to_date\\d+@)\\s+(>|>=|<|<=)\\s+(" + express.getKey() + ")(\\s+|\\))";
			Pattern dateEnp3	=	Pattern.compile(dataEn3);
			Matcher matcher3 =	dateEnp3.matcher(sql);
			StringBuffer	rsBuilder3	=	new StringBuffer();
			while(matcher3.find()) {
				String leftChar		=	matcher3.group(1);
				String value		=	matcher3.group(2);//value
				String operation	=	matcher3.group(3);//操作
				String rightChar	=	matcher3.group(5);
				StringBuilder sb	=	new StringBuilder();
				String val				=	functions.get(value).getField().get(1).toString().replaceAll("^[\"|'](.*)[\"|']$", "$1");
				if(filed.isSystemField()) {
					sb.append(leftChar).append(DateSQLProvider.instance().toDate(val, formatType)).append(operation).append(DateSQLProvider.instance().toDate(filed, formatType)).append(rightChar);
					matcher3.appendReplacement(rsBuilder3, sb.toString());
				} else {
					sb.append(leftChar).append(DateSQLProvider.instance().toDate(val, formatType)).append(operation).append(filed.whereSql()).append(rightChar);
					matcher3.appendReplacement(rsBuilder3, sb.toString());
				}
			}
			if(rsBuilder3.length() > 0) {
				matcher3.appendTail(rsBuilder3);
				sql	=	rsBuilder3.toString();
			}
        }
		return sql;
	}

	/**
	 * First pass of doSysCon: writes each token as SQL text and records what later passes need.
	 */
	private static String doSysConMerge(List<SysCondition.Express> exps, Map<String, SysCondition.Express> functions, Map<String, SysCondition.Express> Fields,
			Map<String, Object> params, Map<String, String> orgVars) {
		// The leading whitespace lets the first token satisfy the "(\s+|\()" prefix that the
		// rewrite patterns require.
		StringBuilder sqlBuilder = new StringBuilder("  ");
        // The token index makes the placeholder names unique: sys_con_i, sys_formula_var_i,
        // sys_org_var_i and @namei@.
        Integer i = 0, length = exps.size();
        while (i < length) {
            SysCondition.Express express = exps.get(i);
            ReportConstants.ExpressType expType = ReportConstants.ExpressType.valueOf(express.getExpressType());
            switch (expType) {
                case field:
                    // "{alias.name}" is written as alias.name, and the key is recorded for the
                    // field passes.
                    String key = express.getField().get(0).toString().replaceAll("^\\{(.*)\\}$", "$1");
                    sqlBuilder.append(key).append(" ");
                    Fields.put(key, express);
                    break;
                case string:
                	// A null value is written as the quoted whitespace literal itself, or as "null
                	// " for the null-rewrite patterns.
                	if(ReportConstants.ValueType.nullValue.name().equalsIgnoreCase(express.getValueType())) {//空值
            			if(express.getSource().toString().matches("\\'\\s+\\'")) {//空字符串
            				sqlBuilder.append(express.getSource());
            			} else {
            				sqlBuilder.append("null ");
            			}
            			break;
            		}
                	String val	=	express.getField().get(0);
                	// Quoted id lists with labels are written inline; any other string loses its
                	// quotes and is bound as sys_con_i.
                	if(val.matches("^(\"|')(\\-?\\d+(\\|\\d{1})?::[^:]+::,?)+(\"|')$")) {//选人字段中的部门字段
                		sqlBuilder.append(val.replaceAll("('|\"){1}(.+)('|\"){1}", "'$2'").replaceAll("::[^:]+::", "")).append(" ");
                	} else {
                		sqlBuilder.append(":sys_con_").append(i).append(" ");
                		params.put("sys_con_" + i, val.replaceAll("('|\"){1}(.+)('|\"){1}", "$2"));
                	}
                    break;
                case systemvar:
                	String systemVarName = express.getField().get(0).toString().replaceAll("^\\[(.+)\\]$", "$1");
                	// Formula variables: dates become date expressions, numbers are written
                	// inline, strings are bound.
                	if(SysVarProvider.isFormulaVar(systemVarName)) {
                		ReportConstants.ValueType valueType	=	ReportConstants.ValueType.valueOf(express.getValueType());
            			Object var = SysVarProvider.getFormulaVar(systemVarName, ReportConstants.ValueType.valueOf(express.getValueType()));
            			switch (valueType) {
            			case date:
            				sqlBuilder.append(" ").append(DateSQLProvider.instance().toDate(var.toString(), DateSQLProvider.FormatType.YMD_HMS)).append(" ");
            				break;
            			case datetime:
            				sqlBuilder.append(" ").append(DateSQLProvider.instance().toDate(var.toString(), DateSQLProvider.FormatType.YMD_HMS)).append(" ");
            				break;
            			case numberValue:
            				sqlBuilder.append(" ").append(var).append(" ");
            				break;
            			case stringValue:
            				 sqlBuilder.append(" :sys_formula_var").append(i);
            				 params.put("sys_formula_var" + i, var);
            				break;
    					default:
    						break;
            			}
                	} else {
						// Date variables become date expressions or literals; date parts are
						// written as returned.
						if (SysVarProvider.isDateVar(systemVarName)) {
							if(SysVarProvider.isDatepartVar(systemVarName)) {//时间段
								sqlBuilder.append(" ").append(SysVarProvider.getVar(systemVarName)).append(" ");
							} else if(SysVarProvider.isDatetimeVar(systemVarName)) {//时间
								sqlBuilder.append(" ").append(DateSQLProvider.instance().toDate(SysVarProvider.getVar(systemVarName).toString(), DateSQLProvider.FormatType.YMD_HM)).append(" ");
							} else if(SysVarProvider.isTimeVar(systemVarName)) {
								sqlBuilder.append(" '").append(SysVarProvider.getVar(systemVarName)).append("' ");
							} else {//日期
								sqlBuilder.append(" ").append(DateSQLProvider.instance().toDate(SysVarProvider.getVar(systemVarName).toString(), DateSQLProvider.FormatType.YMD)).append(" ");
							}
						} else if (SysVarProvider.isOrgVar(systemVarName)) {
							// Department and unit variables become placeholders resolved by the
							// later passes; other organization variables are quoted now.
							if(SysVarProvider.isDepartment(systemVarName) || SysVarProvider.isUnit(systemVarName)) {//部门,单位
								sqlBuilder.append(" sys_org_var_").append(i).append(" ");
								orgVars.put("sys_org_var_" + i, systemVarName);
							} else {
								sqlBuilder.append(" '").append(SysVarProvider.getVar(systemVarName)).append("' ");
							}
						}
                	}
                    break;
                // Numbers are written verbatim.
                case numberFinal:
                    sqlBuilder.append(express.getField().get(0)).append(" ");
                    break;
                case fun:
                    List<String> fields = express.getField();
                    // The token at index 4 naming "to_date" becomes "@to_date4@", which the date
                    // pass matches with @to_date\d+@.
                    functions.put("@" + fields.get(0) + i + "@", express);
                    sqlBuilder.append("@").append(fields.get(0)).append(i).append("@ ");
                    break;
                case bracket:
                    sqlBuilder.append(express.getField().get(0)).append(" ");
                    break;
                case calOperator:
                    sqlBuilder.append(express.getField().get(0)).append(" ");
                    break;
                case compareOperator:
                	sqlBuilder.append(express.getField().get(0)).append(" ");
                    break;
                case conOperator:
                    sqlBuilder.append(express.getField().get(0)).append(" ");
                    break;
                // The not operator is written without a trailing space.
                case notOperator:
                    sqlBuilder.append(express.getField().get(0));
                    break;
                default:
                    break;
            }
            i++;
        }
        return sqlBuilder.toString();
	}

    /** 解析组织类多选字符串, 不带|的部门会展开其子部门
     * @param orgIdString
     * @return
     * @throws BusinessException
     */
    public static List<String> doConMultiDepartmentIds(String orgIdString) throws BusinessException {
        // Builds every variant of a comma list in which each entry without a '|' suffix is
        // replaced by itself or one of its child departments; the number of variants is the
        // product of the candidate counts.
        String[] orgIds = orgIdString.split(",");
        Map<String, List<Long>> xxx = new HashMap<String, List<Long>>();
        for (int j = 0; j < orgIds.length; j++) {
            String orgId = orgIds[j];
            String[] org = orgIds[j].split("\\|");
            // The part before '|' must parse as a Long, or NumberFormatException propagates.
            Long parentdpId = Long.parseLong(org[0]);
            List<Long> list = new ArrayList<Long>();
            list.add(parentdpId);
            if(org.length == 1) {
                List<V3xOrgDepartment> childDepartments = orgManager().getChildDepartments(parentdpId, false);
                for (V3xOrgDepartment v3xOrgDepartment : childDepartments) {
                    list.add(v3xOrgDepartment.getId());
                }
            }
            // Keyed by the original entry text, so duplicate entries collapse into one.
            xxx.put(orgId, list);
        }

        List<String> rs = new ArrayList<String>(1);
        // Starts from the original string; each entry then multiplies the variants.
        rs.add(orgIdString);

        for (Map.Entry<String, List<Long>> entry : xxx.entrySet()) {
            List<Long> depIds = entry.getValue();
            // '|' is escaped so the entry text is matched literally as a regex.
            String reg = entry.getKey().replaceAll("\\|", "\\\\|");
            List<String> temp = new ArrayList<String>(depIds.size() * rs.size());
            for (Long depId : depIds) {
                for (String t : rs) {
                    // Example: "5,6|1" with child 7 under 5 gives ["5,6", "7,6"].
                    t = t.replaceAll(reg, String.valueOf(depId));
                    temp.add(t);
                }
            }
            rs = temp;
        }

        return rs;
    }

    /**
     * Like doConMultiDepartmentIds, but for accounts.
     */
    public static List<String> doConMultiAccountId(String value) throws BusinessException {
        String[] orgIds = value.split(",");
        Map<String, List<String>> xxx = new HashMap<String, List<String>>();
        for (int j = 0; j < orgIds.length; j++) {
            String orgId = orgIds[j];
            String[] org = orgIds[j].split("\\|");
            List<String> list = new ArrayList<String>();
            // An entry with exactly one '|' suffix is replaced by each of the current user's unit
            // ids. "3|1,4" with units "10,11" gives ["10,4", "11,4"]. Other entries stay as they
            // are.
            if(org.length == 2) {
                list.addAll(Arrays.asList(SysVarProvider.org_currentUserIncludeChildUnitId().split("\\,")));
            } else {
                list.add(orgId);
            }
            xxx.put(orgId, list);
        }
        List<String> rs = new ArrayList<String>(1);
        rs.add(value);
        for (Map.Entry<String, List<String>> entry : xxx.entrySet()) {
        	List<String> accountIds	= entry.getValue();
            String reg = entry.getKey().replaceAll("\\|", "\\\\|");
            List<String> temp = new ArrayList<String>(accountIds.size() * rs.size());
            for (String accountId : accountIds) {
                for (String t : rs) {
                    t = t.replaceAll(reg, String.valueOf(accountId));
                    temp.add(t);
                }
            }
            rs = temp;
        }
        return rs;
    }

    /**
     * Custom conditions are appended straight to whereSql, each prefixed with "and".
     */
    public static void doCustomCon(UserConditions userConditions, WhereSQL whereSql, AbstractDesignBean queryBean) {
        List<Map<String, Object>> customCondition = userConditions.getCustomCondition();
        if (CollectionUtils.isEmpty(customCondition)) {
            return;
        }
        // Counts only the fields that were found, giving each one a distinct cus_con_i parameter.
        int i = 0;
        for (Map<String, Object> map : customCondition) {
            Field fidld = queryBean.getField((String) map.get("aliasTableName"), (String) map.get("fieldName"));
            // Unknown fields are logged and skipped, not rejected.
            if (null == fidld) {
                logger.warn(" can`t find fied(aliasTableName :" + map.get("aliasTableName") + " , fieldName" + map.get("fieldName") + ")");
                continue;
            }
            // Only map-type fields produce SQL; the others are ignored.
            switch (fidld.getComType()) {
                case MAP:
                    doCustomComMap(whereSql, map, fidld, i);
                    break;
                default:
                    break;
            }
            i++;
        }
    }

    /**
     * A null value adds nothing. A collection becomes in or not in (Equal against any other
     * operation); a scalar uses the operator's SQL. Each piece is committed at once.
     */
    private static void doCustomComMap(WhereSQL whereSql, Map<String, Object> map, Field fidld, int index) {
        Object var = map.get("fieldValue");
        ReportConstants.Operation ope = ReportConstants.Operation.valueOf((String) map.get("operation"));
        if (null != var) {
            if (var instanceof Collection) {
                whereSql.append(" and ").append(fidld.whereSql()).append(" ").append(ope.equals(ReportConstants.Operation.Equal) ? " in ( " : "not in( ").append(" :cus_con_").append(index).append(" ) ").addParam("cus_con_" + index, var).commitTemp(true);
            } else {
                whereSql.append(" and ").append(fidld.whereSql()).append(" ").append(ope.sql()).append(" :cus_con_").append(index).append(" ").addParam("cus_con_" + index, var).commitTemp(true);
            }

        }
    }
    
    
    /**
     * The loader returns an absent Optional, so a miss caches "absent" until parseCondtion2Groovy
     * stores real data. Entries expire an hour after last access, with at most 100 keys.
     */
    private static LoadingCache<String, Optional<List<ConditionStyleVO>>> conStyleCache = CacheBuilder.newBuilder().concurrencyLevel(50).expireAfterAccess(1, TimeUnit.HOURS).initialCapacity(10).maximumSize(100).build(new CacheLoader<String, Optional<List<ConditionStyleVO>>>() {
		@Override
		public Optional<List<ConditionStyleVO>> load(String key) throws Exception {
			return Optional.fromNullable(null);
		}
	});

    /**
     * The key changes when the design is modified, so a stale entry is not reused after an edit.
     */
    public static List<ConditionStyleVO> parseCondtion2Groovy(List<ConditionStyle> conStyle, AbstractDesignBean bean) {
    	String cacheKey	=	bean.getLastModifyKey();
    	return parseCondtion2Groovy(conStyle, bean, cacheKey);
    }
            
    /**
     * Outside dev mode, a cached list is returned as is and the conStyle argument is not read;
     * every caller gets the same list instance.
     */
    public static List<ConditionStyleVO> parseCondtion2Groovy(List<ConditionStyle> conStyle, AbstractDesignBean bean, String cacheKey) {
		Optional<List<ConditionStyleVO>> cache	=	null;
		try {
			cache	=	conStyleCache.get(cacheKey);
		} catch (ExecutionException e) {
			logger.error("", e);
		}
		// In dev mode the scripts are rebuilt on every call.
		if(!SystemEnvironment.isDev() && cache != null && cache.isPresent()) {
			return cache.get();
		}
    	List<ConditionStyleVO> cahcedata	=	new ArrayList<ConditionStyleVO>();
        for (ConditionStyle conditionStyle : conStyle) {
            SysCondition stycon = conditionStyle.getStyleCondition();
            List<SysCondition.Express> exps = stycon.getExps();
            StringBuilder script = new StringBuilder();
            List<String> varKeys = new ArrayList<String>();
            Map<String, String> sysVarKeys = new HashMap<String,String>();
            List<SysCondition.Express> subExps	=	new ArrayList<SysCondition.Express>();
            int expLength	=	exps.size();
            for(int i = 0; i < expLength; i++) {
            	SysCondition.Express express = exps.get(i);
            	// A connector flushes the pending tokens and becomes && or ||.
            	if(ReportConstants.ExpressType.conOperator.name().equalsIgnoreCase(express.getExpressType())) {
            		if(subExps.size() > 0) {
            			mergeFields(bean, script, varKeys, sysVarKeys, subExps);
            			subExps.clear();
            		}
            		appendConect(script, express);
            	}else if(ReportConstants.ExpressType.notOperator.name().equalsIgnoreCase(express.getExpressType())) {
            		if(subExps.size() > 0) {
            			mergeFields(bean, script, varKeys, sysVarKeys, subExps);
            			subExps.clear();
            		}
            		script.append(" !");
            	} else if(ReportConstants.ExpressType.bracket.name().equalsIgnoreCase(express.getExpressType())) {
            		if(subExps.size() > 0) {
            			mergeFields(bean, script, varKeys, sysVarKeys, subExps);
            			subExps.clear();
            		}
            		script.append("  ").append(express.getField().get(0));
            	}else{
            		subExps.add(express);
            	}
            	// The last token flushes any pending tokens.
            	if(i == expLength - 1 && subExps.size() > 0) {
            		mergeFields(bean, script, varKeys, sysVarKeys, subExps);
            		subExps.clear();
            	}
            }
            // Logged only when debug is enabled, although the calls use info level.
            if (logger.isDebugEnabled()) {
                logger.info(script.toString());
                logger.info(JSONUtil.toJSONString(varKeys));
                logger.info(JSONUtil.toJSONString(sysVarKeys));
            }
            // The VO carries the script plus the field keys and system variable names the script
            // refers to.
            ConditionStyleVO vo = new ConditionStyleVO(varKeys, sysVarKeys, script.toString());
            vo.setFieldStyleMapper(conditionStyle.getFieldStyleMapper());
            vo.setStyleList(conditionStyle.getStyleList());
            cahcedata.add(vo);
        }
        // Replaces the absent entry, so later non-dev calls take the cached path.
        conStyleCache.put(cacheKey, Optional.of(cahcedata));
        return cahcedata;
    }

    /**
     * Renders one token group into the script: one token, three tokens (left, operator, right), or
     * any other count token by token.
     */
    private static void mergeFields(AbstractDesignBean bean, StringBuilder script, List<String> varKeys, Map<String, String> sysVarKeys, List<SysCondition.Express> subExps) throws ValidateException {
    	int size	=	subExps.size();
    	// A lone token is a compare operator or a function; anything else raises a
    	// ValidateException.
    	if(size == 1) {
    		SysCondition.Express thisExp = subExps.get(0);
    		if(ReportConstants.ExpressType.compareOperator.name().equalsIgnoreCase(thisExp.getExpressType())) {
    			appendCompare(script, thisExp);
    		} else if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(thisExp.getExpressType())) {
    			FunProvider.getFun(thisExp.getField().get(0)).parseFormula(thisExp, bean, script, varKeys, sysVarKeys);
    		} else {
    			throw new ValidateException("illegal condition style express ! " + thisExp.getSource());
    		}
    	} else if(size == 3){
    		// 重点分析这种情况
    		mergeThree(bean, script, varKeys, sysVarKeys, subExps);
    	} else {
    		// Other counts: functions render themselves; fields, strings, variables, numbers and
    		// arithmetic go through appendExps; compare operators are translated.
    		for(SysCondition.Express thisSubExp : subExps) {
    			if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(thisSubExp.getExpressType())) {
    				FunProvider.getFun(thisSubExp.getField().get(0)).parseFormula(thisSubExp, bean, script, varKeys, sysVarKeys);
    			} else {
    				ReportConstants.ExpressType expType = ReportConstants.ExpressType.valueOf(thisSubExp.getExpressType());
                    switch (expType) {
                        case field:
                        case string:
                        case systemvar:
                        case numberFinal:
                        case calOperator:
                        	appendExps(script, thisSubExp, varKeys, sysVarKeys);
                        	break;
                        case compareOperator:
                        	appendCompare(script, thisSubExp);
                        	break;
                        default:
                        	break;
    				}
    			}
    		}
    	}
	}
    
    /**
     * 合并三元表达式(左值, 比较符, 右值)
     * <ul>
     * <li>函数或字段在右侧时, 交换左右两边并反转比较符</li>
     * <li>日期类系统变量使用 compareDate 比较</li>
     * </ul>
     * @param bean
     * @param script
     * @param varKeys
     * @param sysVarKeys
     * @param subExps
     */
    private static void mergeThree(AbstractDesignBean bean, StringBuilder script, List<String> varKeys, Map<String, String> sysVarKeys, List<SysCondition.Express> subExps) {
    	// Order of checks: function on the left, function on the right (swapped with the operator
    	// mirrored), then field on the left, field on the right (swapped), then everything else.
    	SysCondition.Express exp01	=	subExps.get(0);
    	SysCondition.Express exp02	=	subExps.get(1);
    	SysCondition.Express exp03	=	subExps.get(2);
    	if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(exp01.getExpressType())) {
    		mergeFun(bean, script, varKeys, sysVarKeys, subExps);
    	} else  if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(exp03.getExpressType())) {
    		// "10 < f(x)" becomes "f(x) > 10".
    		SysCondition.Express exp02Reverse	=	reverseCompare(exp02);
    		mergeFun(bean, script, varKeys, sysVarKeys, Lists.newArrayList(exp03, exp02Reverse, exp01));
    	}else if(ReportConstants.ExpressType.field.name().equalsIgnoreCase(exp01.getExpressType())) {
    		mergeFormField(bean, script, varKeys, sysVarKeys, subExps);
    	} else if(ReportConstants.ExpressType.field.name().equalsIgnoreCase(exp03.getExpressType())) {
    		SysCondition.Express exp02Reverse	=	reverseCompare(exp02);
    		mergeFormField(bean, script, varKeys, sysVarKeys, Lists.newArrayList(exp03, exp02Reverse, exp01));
    	} else {
    		boolean isDateVar	=	false;
    		// Only a date system variable on the left makes compareDate handle the comparison.
    		if(ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(exp01.getExpressType())) {
    			String sysVarKey = toSysVarKey(exp01.getField().get(0));
    			if(SysVarProvider.isFormulaDateVar(sysVarKey)) {
    				isDateVar	=	true;
    			} else if(SysVarProvider.isDateVar(sysVarKey)) {
    				isDateVar	=	true;
    			}
    		}
    		if(isDateVar) {
    			script.append(" compareDate(");
				appendExps(script, exp01, varKeys, sysVarKeys);
				script.append(",\"");
				script.append(exp02.getField().get(0));
				script.append("\",");
				appendExps(script, exp03, varKeys, sysVarKeys);
				script.append(")");
    		} else {
    			appendExps(script, exp01, varKeys, sysVarKeys);
        		appendCompare(script, exp02);
        		appendExps(script, exp03, varKeys, sysVarKeys);
    		}
    	}
    }

    /**
     * 公式按照值应用到表单上处理
     * @param bean
     * @param script
     * @param varKeys
     * @param sysVarKeys
     * @param subExps
     */
    private static void mergeFormField(AbstractDesignBean bean, StringBuilder script, List<String> varKeys, Map<String, String> sysVarKeys, List<SysCondition.Express> subExps) throws ValidateException {
    	SysCondition.Express exp01	=	subExps.get(0);
    	SysCondition.Express exp02	=	subExps.get(1);
    	SysCondition.Express exp03	=	subExps.get(2);
    	//处理多部门, 多单位及部门, 单位, 日期特殊处理
    	String[] exps = exp01.getField().get(0).split("\\.");
    	// Stays null for the row number and formula pseudo-fields, and for unknown fields, which
    	// then take the generic path.
    	ReportConstants.FieldComType fieldComType	=	null;
    	// "{t.f}" is split into "{t" and "f}", and the braces are trimmed before the lookup.
    	if(!"{_system_.rownumber}".equals(exp01.getField().get(0)) && !exp01.getField().get(0).startsWith("{_formula_")) {//行号特殊处理
    		Field fieldInfo	=	bean.getField(exps[0].substring(1), exps[1].substring(0, exps[1].length() - 1));
    		if(fieldInfo != null) {
    			fieldComType	=	fieldInfo.getComType();
    		}
    	}
    	boolean merged	=	false;
    	// Organization fields are compared by named script functions that get the operator as a
    	// string.
    	if(ReportConstants.FieldComType.DEPARTMENT.equels(fieldComType)) {
    		MergeCompareOrg("compareDep", script, varKeys, sysVarKeys, exp01, exp02, exp03);
			merged	=	true;
		}
    	else if(ReportConstants.FieldComType.MULTIDEPARTMENT.equels(fieldComType)) {
    		MergeCompareOrg("compareMultiDep", script, varKeys, sysVarKeys, exp01, exp02, exp03);
			merged	=	true;
		}
    	else if(ReportConstants.FieldComType.ACCOUNT.equels(fieldComType)) {
    		MergeCompareOrg("compareAcc", script, varKeys, sysVarKeys, exp01, exp02, exp03);
			merged	=	true;
		}
    	else if(ReportConstants.FieldComType.MULTIACCOUNT.equels(fieldComType)) {
    		MergeCompareOrg("compareMultiAcc", script, varKeys, sysVarKeys, exp01, exp02, exp03);
			merged	=	true;
		}
    	else if(ReportConstants.FieldComType.DATE.equels(fieldComType) || ReportConstants.FieldComType.DATETIME.equels(fieldComType)) {
    		script.append(" compareDate(");
			appendExps(script, exp01, varKeys, sysVarKeys);
			script.append(",\"");
			script.append(exp02.getField().get(0));
			script.append("\",");
			appendExps(script, exp03, varKeys, sysVarKeys);
			script.append(")");
			merged	=	true;
		}
    	if(!merged) {
    		//添加空判断
    		if("<>".equals(exp02.getField().get(0)) && !"null".equals(exp03.getField().get(0))) {//处理空的情况
    			script.append(" ( ");
    			appendExps(script, exp01, varKeys, sysVarKeys);
    			script.append(" == null || ");
    		}
    		appendExps(script, exp01, varKeys, sysVarKeys);
			appendCompare(script, exp02);
			appendExps(script, exp03, varKeys, sysVarKeys);
    		if("<>".equals(exp02.getField().get(0)) && !"null".equals(exp03.getField().get(0))) {
    			script.append(" )");
    		}
    	}
	}
    
    /**
     * Three tokens whose left side is a function. Date functions go through compareDate; other
     * functions get a plain comparison.
     */
    private static void mergeFun(AbstractDesignBean bean, StringBuilder script, List<String> varKeys, Map<String, String> sysVarKeys, List<SysCondition.Express> subExps) throws RuntimeException {
    	SysCondition.Express exp01	=	subExps.get(0);
    	SysCondition.Express exp02	=	subExps.get(1);
    	SysCondition.Express exp03	=	subExps.get(2);
    	String funName				=	exp01.getField().get(0);
    	// With a date function on the left, the right side must be a date function or a
    	// non-function value; any other function throws.
    	if("to_date".equals(funName) || "date".equals(funName)) {//日期函数
    		script.append(" compareDate(");
			FunProvider.getFun(exp01.getField().get(0)).parseFormula(exp01, bean, script, varKeys, sysVarKeys);
			script.append(",\"");
			script.append(exp02.getField().get(0));
			script.append("\",");
			if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(exp03.getExpressType())) {
				String funName3		=	exp03.getField().get(0);
		    	if("to_date".equals(funName3) || "date".equals(funName3)) {//日期函数
		    		FunProvider.getFun(exp03.getField().get(0)).parseFormula(exp03, bean, script, varKeys, sysVarKeys);
		    	} else {
		    		throw new RuntimeException("错误的条件公式！");
		    	}
			} else {
				appendExps(script, exp03, varKeys, sysVarKeys);
			}
			script.append(") ");
    	} else {
    		FunProvider.getFun(exp01.getField().get(0)).parseFormula(exp01, bean, script, varKeys, sysVarKeys);
    		appendCompare(script, exp02);
    		if(ReportConstants.ExpressType.fun.name().equalsIgnoreCase(exp03.getExpressType())) {
    			FunProvider.getFun(exp03.getField().get(0)).parseFormula(exp03, bean, script, varKeys, sysVarKeys);
    		} else {
    			appendExps(script, exp03, varKeys, sysVarKeys);
    		}
    	}
    }
    
    /**
     * 比较两边调换位置时, 需要反转比较符
     * @param clone
     * @return
     */
    private static SysCondition.Express reverseCompare(SysCondition.Express clone) {
    	// Returns a modified result of BeanUtil.clone, leaving the argument itself untouched. The
    	// four ordering operators are mirrored; "=" and "<>" are kept.
    	SysCondition.Express after	=	BeanUtil.clone(clone);
    	String compare	=	after.getField().get(0);
    	if("<".equals(compare)) {
    		after.setSource(">");
    		after.getField().set(0, ">");
    	} else if("<=".equals(compare)) {
    		after.setSource(">=");
    		after.getField().set(0, ">=");
    	} else if(">".equals(compare)) {
    		after.setSource("<");
    		after.getField().set(0, "<");
    	}else if(">=".equals(compare)) {
    		after.setSource("<=");
    		after.getField().set(0, "<=");
    	}
    	return after;
    }

	/**
	 * Writes compName(left, "op", right, flag). The flag is true when rendering the right side
	 * added a system-variable key (the map grew); for a system variable it is ",true".
	 */
	private static void MergeCompareOrg(String compName, StringBuilder script, List<String> varKeys, Map<String, String> sysVarKeys, SysCondition.Express exp01, SysCondition.Express exp02, SysCondition.Express exp03) {
		script.append(" ").append(compName).append("(");
		appendExps(script, exp01, varKeys, sysVarKeys);
		script.append(",\"");
		script.append(exp02.getField().get(0));
		script.append("\",");
		//START添加此条件, 用来标记不成立时做判断(如果本身为判断是否为空的情况下直接使用值 equals函数返回一个假值 会造成过多的update操作)
		int startSize = sysVarKeys.size();
		appendExps(script, exp03, varKeys, sysVarKeys);
		script.append(",").append(sysVarKeys.size() - startSize > 0);
		//END
		script.append(") ");
	}
    
    /**
     * Turns one value token into script text. Numbers and arithmetic operators stay verbatim;
     * fields become underscore keys; system variables become sys_var_name_N placeholders, with N
     * the current map size.
     */
    private static void appendExps(StringBuilder script, SysCondition.Express express, List<String> varKeys, Map<String,String> sysVarKeys) {
    	if(ReportConstants.ExpressType.numberFinal.name().equalsIgnoreCase(express.getExpressType())) {//数字
    		script.append(" ").append(express.getField().get(0)).append(" ");
    	} else if(ReportConstants.ExpressType.field.name().equalsIgnoreCase(express.getExpressType())) {//字段
    		String rs	= getConditionKey(express.getField().get(0), varKeys);
			script.append(" ").append(rs).append(" ");
    	} else if(ReportConstants.ExpressType.calOperator.name().equalsIgnoreCase(express.getExpressType())) {//计算操作符
    		script.append(" ").append(express.getField().get(0)).append(" ");
    	} else if(ReportConstants.ExpressType.systemvar.name().equalsIgnoreCase(express.getExpressType())) {//系统变量
    		String systemVarName = toSysVarKey(express.getField().get(0));
            String sysVarName = String.format("sys_var_name_%d", sysVarKeys.size());
            script.append(" ").append(sysVarName).append(" ");
            sysVarKeys.put(sysVarName, systemVarName);
    	} else if(ReportConstants.ValueType.nullValue.name().equalsIgnoreCase(express.getValueType())) {//空
			if(express.getSource().toString().matches("\\'\\s*\\'")) {//空字符串
				script.append(" '' ");
			} else {
				script.append(" null ");
			}
    	}  else {//自定义字符串值
    		// Id lists with labels are double-quoted with the labels removed; other strings keep
    		// their own quotes.
    		String val	=	express.getField().get(0);
    		if(val.matches("^(\"|')(\\-?\\d+(\\|\\d{1})?::[^:]+::,?)+(\"|')$")) {//选人字段中的部门字段
        		val	=	val.replaceAll("('|\"){1}(.+)('|\"){1}", "\"$2\"").replaceAll("::[^:]+::", "");
        		script.append(" ").append(val).append(" ");
        	} else {
        		script.append(" ").append(val).append(" ");
			}
        }
    }
    
    /**
     * SQL "=" and "<>" become == and !=; other operators pass through.
     */
    private static void appendCompare(StringBuilder script, SysCondition.Express express) {
    	String comp	=	express.getField().get(0);
    	if("=".equalsIgnoreCase(comp)) {
    		script.append(" == ");
    	} else if("<>".equalsIgnoreCase(comp)) {
    		script.append(" != ");
    	} else {
    		script.append(" ").append(comp).append(" ");
    	}
    }
    
    /**
     * "and" in any case becomes &&; anything else becomes ||.
     */
    private static void appendConect(StringBuilder script, SysCondition.Express express) {
    	String comp	=	express.getField().get(0);
    	if("and".equalsIgnoreCase(comp)) {
    		script.append(" && ");
    	} else {
    		script.append(" || ");
    	}
    }
    
    /**
     * Drops the first and last character, so "[x]" gives "x"; a string shorter than two characters
     * throws.
     */
    private static String toSysVarKey(String var) {
    	return var.substring(1, var.length() - 1);
    }

    /**
     * "{t.f}" gives "t_f". It is added on every call, so a field used twice appears twice in
     * varKeys.
     */
    public static String getConditionKey(String var, List<String> varKeys) {
        // 去掉{}环绕
        String sfieldKey = var.substring(1, var.length() - 1);
        String fieldKey = sfieldKey.replace('.', '_');
        varKeys.add(fieldKey);
        return fieldKey;
    }

    /**
     * 处理公式
     *
     * @param field
     * @param displayField
     * @param value
     * @param showValue
     * @return
     */
    public static Object getFormulaValue(Field field, DisplayField displayField, Object value, Object showValue) {
        // Component types with no case in the switch return null.
        Object target = null;
        // A null value short-circuits before any type handling.
        if (null == value) {
            return null;
        }
        // Formula columns return the display value for string results and the raw value otherwise.
        if (displayField instanceof FormulaField) {
            FormulaField f = (FormulaField) displayField;
            if (ReportConstants.ValueType.stringValue.name().equals(f.getValueType())) {
                target = showValue;
            } else {
                target = value;
            }
            return target;
        }
        switch (field.getComType()) {
            case RADIO:
            case SELECT:
            case IMAGEENUM:
            case CUSTOMENUM:
                // Enum-like values are parsed from their text into Long.
                target = Long.valueOf(value.toString());
                break;
            case CHECKBOX:
            case MULTIDEPARTMENT:
            case MULTIMEMBER:
            case MULTIPOST:
            case MULTILEVEL:
            case MULTIACCOUNT:
            case NODEPOLICY:
                target = value;
                break;
            case DATE:
                // Date values in header fields use the display value; others are formatted by
                // FormartUtils.
                if (displayField instanceof HeaderField) {
                    target = showValue;
                    break;
                }
                target = FormartUtils.formatDate(value, "yyyy-mm-dd");
                break;
            case DATETIME:
                if (displayField instanceof HeaderField) {
                    target = showValue;
                    break;
                }
                target = FormartUtils.formatDate(value, "yyyy-mm-dd-hh-mm");
                break;
            case MEMBER:
            case DEPARTMENT:
            case POST:
            case LEVEL:
            case ACCOUNT:
                target = String.valueOf(value);
                break;
            case TEXT:
            case TEXTAREA:
                // String text columns return the display value; numeric text values become Double
                // when they arrive as String, BigDecimal or BigInteger, and other numbers pass
                // unchanged.
                if (ReportConstants.FieldType.VARCHAR.getKey().equals(field.getDbType())) {
                    target = showValue;
                    break;
                }
                if (value instanceof String) {
                    target = Double.valueOf((String) value);
                    break;
                }

                if (value instanceof BigDecimal) {
                    BigDecimal bd = (BigDecimal) value;
                    target = bd.doubleValue();
                    break;
                }
                if (value instanceof BigInteger) {
                    BigInteger bd = (BigInteger) value;
                    target = bd.doubleValue();
                    break;
                }
                target = value;
                break;
            case PROJECT:
                target = Long.valueOf(value.toString());
                break;

        }
        return target;
    }

    /**
     * Applies each joined table's default condition, taken from its properties, to the criterion.
     */
    public static void doDefaultCon(Map<String, Table> tablesMap, SQLCriterion sqlCriterion) {
        List<JoinTable> joinTables = sqlCriterion.getJoinTables();
        int size = joinTables.size();
        // Tables missing from tablesMap, or without properties, are skipped.
        for (int i = 0; i < size; i++) {
            JoinTable join = joinTables.get(i);
            Table table = tablesMap.get(join.getAliasTableName());
            if (null == table) {
                continue;
            }
            Map<String, Object> prop = table.getProperties();
            if (MapUtils.isEmpty(prop)) {
                continue;
            }
            // The first join table's template goes into the main WHERE, with {0} replaced by its
            // alias through MessageFormat, which also treats single quotes as escape characters.
            if (i == 0) {
                if (null != prop.get(ReportConstants.AddtionProp.DefaultWhereSql.key)) {
                    sqlCriterion.getWhereSql().append(MessageFormat.format(prop.get(ReportConstants.AddtionProp.DefaultWhereSql.key).toString(), table.getAliasTableName()));
                }
                if (null != prop.get(ReportConstants.AddtionProp.DefaultParamsSysKey.key)) {
                    // Entries are "name|type". Only "long" entries are bound, from the system
                    // variable of that name; with "a|long,b|string" only a is bound.
                    String sysKeys = prop.get(ReportConstants.AddtionProp.DefaultParamsSysKey.key).toString();
                    String[] syskeyArr = sysKeys.split("[,]");
                    for (String str : syskeyArr) {
                        String[] valArr = str.split("[|]");
                        if ("long".equalsIgnoreCase(valArr[1])) {
                            Long id = Long.valueOf(SysVarProvider.getVar(valArr[0]).toString());
                            sqlCriterion.getWhereSql().addParam(valArr[0], id);
                        }
                    }
                }
                // Commits the first table's condition to the main WHERE.
                sqlCriterion.getWhereSql().commitTemp(true);
            } else {
                // Other tables have their template stored as the join's extra SQL.
                String extraSql = "";
                if (null != prop.get(ReportConstants.AddtionProp.DefaultWhereSql.key)) {
                    extraSql = MessageFormat.format(prop.get(ReportConstants.AddtionProp.DefaultWhereSql.key).toString(), table.getAliasTableName());
                }
                if (null != prop.get(ReportConstants.AddtionProp.DefaultParamsSysKey.key)) {
                    String sysKeys = prop.get(ReportConstants.AddtionProp.DefaultParamsSysKey.key).toString();
                    String[] syskeyArr = sysKeys.split("[,]");
                    for (String str : syskeyArr) {
                        String[] valArr = str.split("[|]");
                        String val = SysVarProvider.getVar(valArr[0]).toString();
                        if ("long".equalsIgnoreCase(valArr[1])) {
                            // Long values are written into the text in place of ":name", because
                            // this SQL is not bound through WhereSQL parameters.
                            extraSql = extraSql.replaceAll(":" + valArr[0], val);
                        }
                    }
                }
                join.setExtraSql(extraSql);
            }
        }
    }
}
