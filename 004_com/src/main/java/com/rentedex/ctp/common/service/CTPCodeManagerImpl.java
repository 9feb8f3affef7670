/*
 * Takes a JSON array of field descriptors and adds an "options" value-to-text map to each one that
 * has a codeId, then renders the array back as JSON. Options come from an EnumsCode enum's
 * constants, a CustomCode class's getCodesMap, or a query built by getValueSQL. CustomCode and SQL
 * results are cached for the current call only, and one JDBCAgent is opened lazily and closed at
 * the end.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.code.CustomCode;
import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.json.model.JSONValue;
import com.rentedex.ctp.util.json.parser.JSONParser;

import java.io.StringReader;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;

public class CTPCodeManagerImpl implements CTPCodeManager {

	public String selectCode(String jsonStr) throws BusinessException {

		JDBCAgent dba = null;
		JDBCAgent cachedba = null;

		try {
			JSONParser jparser = new JSONParser(new StringReader(jsonStr));
			JSONValue jValue = jparser.nextValue();

			Object jsonData = jValue.strip();
			if (jsonData instanceof List) {
				List data = (List) jsonData;
				//用于缓存选项列表,key为sql语句或条件map
				Map<Object, Map> cache = new HashMap<Object, Map>();
				for (int i = 0; i < data.size(); i++) {
					// Each value is stringified and trimmed and stored under its trimmed key,
					// which is why the String casts below hold.
					Map dmap = (Map) data.get(i);
					Map map = new LinkedMap();
					Iterator keyIte = dmap.keySet().iterator();
					while (keyIte.hasNext()) {
						String key = (String) keyIte.next();
						map.put(key.trim(), String.valueOf(dmap.get(key))
								.trim());
					}
					dmap.putAll(map);

					String codeTypeStr = (String) dmap.get("codeType");
					String codeIdStr = (String) dmap.get("codeId");
					Map option = null;
					if (null != codeIdStr) { // 如果codeId为空，将不会构建option到map中
						if ("java".equals(codeTypeStr)) {// 枚举类型codeId为枚举的类名 或者是自定实现的接口
							option = new LinkedHashMap();
							// The class is loaded without being initialized. Only interfaces
							// declared directly on it are checked, and the first EnumsCode or
							// CustomCode found decides the kind.
							Class cls = Class.forName(codeIdStr, false,
									CTPCodeManagerImpl.class.getClassLoader());
							Class[] intClses = cls.getInterfaces();
							boolean isCode = false;
							boolean isCustomCode = false;
							for (Class intCls : intClses) {
								if (intCls.equals(EnumsCode.class)) {
									isCode = true;
									break;
								} else if (intCls.equals(CustomCode.class)) {
									isCustomCode = true;
									break;
								}
							}
							if (isCode && cls.isEnum()) {// 如果是枚举类型直接取得枚举value和text
								// For ModuleType with activePlugin "true", only constants whose
								// name matches a plugin id ignoring case are listed; for example,
								// plugin id "abc" keeps a constant named ABC.
								boolean isModuleTypeActivePlugin = cls
										.equals(ModuleType.class)&& "true".equals(dmap.get("activePlugin"));
								for (Enum em : (Enum[]) cls.getEnumConstants()) {
									if(isModuleTypeActivePlugin){
										boolean match = false;
										for(String pluginId:SystemEnvironment.getPluginIds()){
										    //忽略大小写匹配插件ID
											if(pluginId.equalsIgnoreCase(em.name())){
												match = true;
												break;
											}
										}
										if(!match){
											continue;
										}
									}
									EnumsCode enuCode = (EnumsCode) em;
									option.put(enuCode.getValue(),
											enuCode.getText());
								}
							} else if (isCustomCode) {// 如果是标准code实现类,调用getCodesMap方法取得返回的map
								// 条件中排除 eleid 和 defaultValue
								Map cacheKey = new HashMap();
								// The cache key is every descriptor entry except eleid and
								// defaultValue, so descriptors that differ only in those share one
								// getCodesMap result. The same map is what getCodesMap receives.
								for(String ckey:(Set<String>)dmap.keySet()){
									if(!"eleid".equals(ckey) && !"defaultValue".equals(ckey))
										cacheKey.put(ckey,dmap.get(ckey));
								}
								if(cache.containsKey(cacheKey))
									option=cache.get(cacheKey);
								else{
									CustomCode customCode = (CustomCode) cls
											.newInstance();
									option = customCode.getCodesMap(cacheKey);
									cache.put(cacheKey, option);
								}
							}
						} else {
							String isQuery = (String) dmap.get("query");
							String optionsSQL = getValueSQL(codeIdStr,
									isQuery);
							// 根据sql获取option map
							if (!cache.containsKey(optionsSQL)) {
								// The agent is created on the first uncached SQL lookup and reused
								// for later ones; finally closes it.
								if (dba == null) {
									dba = new JDBCAgent();
								}
								JDBCAgent cdba = dba;
								cdba.execute(optionsSQL);
								option = new LinkedHashMap();
								ResultSet rs = cdba.getQueryResult();
								// Rows need value, text and i18n columns. When i18n is 1, the text
								// is a resource key and is replaced by its localized string.
								while (rs.next()) {
									String value = rs.getString("value");
									String text = rs.getString("text");
									int i18n = rs.getInt("i18n");
									if (i18n == 1) {
										text = ResourceUtil.getString(text);
									}
									option.put(value, text);
								}
								cache.put(optionsSQL, option);
							} else
								option = cache.get(optionsSQL);
						}
						dmap.put("options", option);
					}

				}
				// The descriptors were changed in place, so rendering the parsed structure returns
				// them with their options.
				JSONValue jdata = JSONValue.decorate(jsonData);
				String result = jdata.render(false);
				return result;
			}else{
			    throw new BusinessException("非法的请求数据格式！");
			}
		} catch(BusinessException e){
		    throw e;
		}catch (Exception e) {
			throw new BusinessException(e);
		} finally {
			if (dba != null){
				dba.close();
			}
			if(cachedba!= null){
				cachedba.close();
			}
		}
	}

	/**
	 * @param codeId
	 * @return
	 */
	private String getValueSQL(String codeId, String isQuery) {
		// Form use filters items on state=1, and query use (isQuery "true") filters on
		// output_switch=1. Both are limited to the enum with enumstate=1 and ordered by
		// sortnumber.
		String conditionStr = "state=1";// 默认是表单枚举
		if (null != isQuery && "true".equals(isQuery)) {
			conditionStr = "output_switch=1";// 如果是查询枚举输出字段不开启
		}
		// 转义codeId,防止拼接进SQL字符串常量时被注入
		String safeCodeId = codeId.replace("\\", "\\\\").replace("'", "''");
		// For example, codeId a'b appears as a''b inside the quoted literal.
		return "select showValue as text,enumvalue as value,i18n as i18n from ctp_enum_item where "
				+ conditionStr
				+ " and ref_enumid=(select id from ctp_enum where program_code = '"
				+ safeCodeId + "' and enumstate=1) order by sortnumber";
	}

}
