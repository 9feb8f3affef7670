package com.rentedex.ctp.common.datarelation.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.json.FormSearchConfigs;
import com.rentedex.ctp.common.datarelation.po.json.FormStatConfigs;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.DisplayFieldBO;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {

	private static final Log	        LOGGER		            = CtpLogFactory.getLog(DataRelationManagerImpl.class);

	private FormApi4Cap3                formApi4Cap3;
	private FormApi4Cap4                formApi4Cap4;
	private ReportApi                   reportApi;
	
	/**
	 * 默认条件值
	 */
	private static final Long			_ONE			        = -1L;

    /**
     * Looks up the enum options of the first filter field matching the alias and field name, and
     * returns the option whose id equals fieldValue. If no filter field matches, params stays
     * empty. If no option matches, id, name and value are all "-1".
     */
    private Map<String, Object> getConditionParams(List<FilterFieldBO> filterFields, Map<String, Object> map, JSONObject entity, String fildNameRow) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        for (FilterFieldBO filterFieldBO : filterFields) {
            if (filterFieldBO.getAliasTableName().equals(String.valueOf(map.get("aliasTableName"))) && filterFieldBO.getName().equals(fildNameRow)) {
                params.put("category", filterFieldBO.getCategory());
                params.put("tableName", filterFieldBO.getTableName());
                params.put("name", filterFieldBO.getName());
                params.put("enumId", String.valueOf(filterFieldBO.getEnumId()));
                params.put("fieldComType", filterFieldBO.getFieldComType());
                params.put("properties", filterFieldBO.getProperties());
                break;
            }
        }
        List<CustomEnumHandler.ReportEnum> tempEnums = reportApi.findEnums(params);
        Map<String, Object> enumObject = new HashMap<String, Object>();
        for (CustomEnumHandler.ReportEnum tempEnum : tempEnums) {
            if (tempEnum.getId().equals(String.valueOf(entity.get("fieldValue")))) {
                enumObject.put("id", tempEnum.getId());
                enumObject.put("name", tempEnum.getName());
                enumObject.put("value", tempEnum.getValue());
                break;
            }
        }
        if (enumObject.size() == 0) {
            enumObject.put("id", "-1");
            enumObject.put("name", "-1");
            enumObject.put("value", "-1");
        }
        return enumObject;
    }

    /**
     * This is the same lookup as getConditionParams, but the result is wrapped in a list that
     * always holds exactly one map, either the match or the "-1" placeholder.
     */
    private List<Map<String, Object>> getConditionParamList(List<FilterFieldBO> filterFields, Map<String, Object> map, JSONObject entity, String fildNameRow) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        for (FilterFieldBO filterFieldBO : filterFields) {
            if (filterFieldBO.getAliasTableName().equals(String.valueOf(map.get("aliasTableName"))) && filterFieldBO.getName().equals(fildNameRow)) {
                params.put("category", filterFieldBO.getCategory());
                params.put("tableName", filterFieldBO.getTableName());
                params.put("name", filterFieldBO.getName());
                params.put("enumId", String.valueOf(filterFieldBO.getEnumId()));
                params.put("fieldComType", filterFieldBO.getFieldComType());
                params.put("properties", filterFieldBO.getProperties());
                break;
            }
        }
        List<CustomEnumHandler.ReportEnum> tempEnums = reportApi.findEnums(params);
        Map<String, Object> enumObject = new HashMap<String, Object>();
        List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
        for (CustomEnumHandler.ReportEnum tempEnum : tempEnums) {
            if (tempEnum.getId().equals(String.valueOf(entity.get("fieldValue")))) {
                enumObject.put("id", tempEnum.getId());
                enumObject.put("name", tempEnum.getName());
                enumObject.put("value", tempEnum.getValue());
                imgList.add(enumObject);
                break;
            }
        }
        if (imgList.size() == 0) {
            enumObject.put("id", "-1");
            enumObject.put("name", "-1");
            enumObject.put("value", "-1");
            imgList.add(enumObject);
        }
        return imgList;
    }

    /**
     * Each comma-separated id is kept only up to its first "|" and prefixed with type. For
     * example, type "Member|" and value "12|x,34" give "Member|12,Member|34". A "|" at index 0 is
     * not cut. split drops trailing empty parts, so "12," gives "Member|12".
     */
    private String getConditionByType(String type, String value) {
        StringBuilder sb = new StringBuilder(20);
        if (value.indexOf(",") > -1) {
            String[] arrs = value.split(",");
            int size = arrs.length;
            for (int k = 0; k < size; k++) {
                sb.append(type);
                if (arrs[k].indexOf("|") > 0) {
                    sb.append(arrs[k].substring(0, arrs[k].indexOf("|")));
                } else {
                    sb.append(arrs[k]);
                }

                if ((k + 1) != size) {
                    sb.append(",");
                }

            }

        } else {
            if (value.indexOf("|") > 0) {
                sb.append(type + value.substring(0, value.indexOf("|")));
            } else {
                sb.append(type + value);
            }
        }
        return sb.toString();
    }

    /**
     * This works like getConditionByType, but with the flag false each id also gets "|1". For
     * example, "5|x,7" gives "Department|5|1,Department|7|1". The only caller here passes false.
     */
    private String getConditionByTypeDepartment(String type, String value, boolean subDepartmentFlag) {
        StringBuilder sb = new StringBuilder(20);
        if (value.indexOf(",") > -1) {
            String[] arrs = value.split(",");
            int size = arrs.length;
            for (int k = 0; k < size; k++) {
                sb.append(type);
                if (arrs[k].indexOf("|") > 0) {
                    sb.append(arrs[k].substring(0, arrs[k].indexOf("|")));
                } else {
                    sb.append(arrs[k]);
                }

                // select all,select by itself
                if (!subDepartmentFlag) {
                    sb.append("|1");
                }

                if ((k + 1) != size) {
                    sb.append(",");
                }

            }

        } else {
            if (value.indexOf("|") > 0) {
                sb.append(type + value.substring(0, value.indexOf("|")));
            } else {
                sb.append(type + value);
            }

            // select all,select by itself
            if (!subDepartmentFlag) {
                sb.append("|1");
            }
        }
        return sb.toString();
    }
	
	@SuppressWarnings("unchecked")
    private ReportResult findFormSearch4CAP4(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond, FormSearchConfigs config, FlipInfo flipInfo) throws BusinessException {
		
        // 4.查询模板及查询
        ReportQueryParams cap4Params = new ReportQueryParams();
        cap4Params.put("designId", config.getFormQueryId());
        cap4Params.put("userId", AppContext.currentUserId());
        
        ReportResult reportResult = null;
        
        // With blank configs nothing is queried and null is returned.
        if (StringUtils.isNotBlank(po.getConfigs())) {
            JSONObject json = JSON.parseObject(po.getConfigs());
            // configs must hold a numeric "pageSize". If it is missing, parseInt sees "null" and
            // throws NumberFormatException.
            Integer pageSize = Integer.parseInt(String.valueOf(json.get("pageSize")));
            cap4Params.put("size", pageSize);
            // 4.1 构建查询条件：
          //获取查询条件 list
			Map<String, Object> param = findFormSearchCond(po, formRecordid, affair, memberId, pageCond);
			JSONObject queryInfoJson = JSONObject.parseObject((String) param.get("queryInfo"));
			List<JSONObject> condtions = (List<JSONObject>) queryInfoJson.get("userCondition");
			List<Map<String, Object>> mapconditions = new ArrayList<Map<String, Object>>();
			// "#" separates the alias table name from the field name in a condition's fieldName,
			// as in "alias#name".
			String symbol = "#";
			ReportConfig reportConfig = reportApi.getReport(Long.valueOf(config.getFormQueryId()));
            boolean excelFlag = false;
            if ("excelreport".equals(String.valueOf(reportConfig.get("category")))) {
                excelFlag = true;
            }
            List<FilterFieldBO> filterFields = (List<FilterFieldBO>) reportConfig.get("filterFields");
			Map<String, String> fieldComTypeMap = new HashMap<String, String>();
            for (FilterFieldBO field : filterFields) {
                // The key format must match the raw fieldName of a condition, which is read at
                // line 251.
                fieldComTypeMap.put(field.getAliasTableName() + symbol + field.getName(), field.getFieldComType());
            }
			for (@SuppressWarnings("rawtypes")
			JSONObject entity : condtions) {
				Map<String, Object> map = new HashMap<String, Object>(8);
				String fieldNameNow = String.valueOf(entity.get("fieldName"));
                // Without "#" no aliasTableName is stored. The enum lookups then compare filter
                // aliases against the string "null".
                if (fieldNameNow.indexOf(symbol) > -1) {
                    map.put("aliasTableName", fieldNameNow.substring(0, fieldNameNow.indexOf(symbol)));
                }
				// A condition is added only when fieldName, fieldValue and a non-empty operation
				// are all present.
				boolean flag = true;
				if (entity.get("leftChar") != null) {
					map.put("leftChar", entity.get("leftChar"));
				}
				String fildNameRow = "";
                if (entity.get("fieldName") != null) {
                    fildNameRow = String.valueOf(entity.get("fieldName"));
                    // When there is no "#", indexOf gives -1, so the substring starts at 0 and the
                    // whole name is kept.
                    fildNameRow = fildNameRow.substring(fildNameRow.indexOf(symbol) + 1, fildNameRow.length());
					map.put("fieldName", fildNameRow);
                } else {
                    flag = false;
                }
                if (entity.get("fieldValue") != null) {
                    // A blank form app id falls back to _ONE (-1).
                    Long formAppId =
                        Strings.isNotBlank(config.getFormAppId()) ? Long.valueOf(config.getFormAppId()) : _ONE;
                    FormBean cap4Frombean = formApi4Cap4.getForm(formAppId.longValue());
                    if (null == cap4Frombean) {
                        // If the first lookup finds no form, the overload with true is tried. A
                        // null form leaves fieldBeanNow null.
                        cap4Frombean = formApi4Cap4.getForm(formAppId, true);
                    }
                    String fildShowName = "";
                    if (entity.get("fieldName") != null) {
                        fildShowName = String.valueOf(entity.get("fieldName"));
                    }
                    com.rentedex.cap4.form.bean.FormFieldBean fieldBeanNow = null;
                    if (null != cap4Frombean) {
                        fieldBeanNow = cap4Frombean.getFieldBeanByName(fildNameRow, true);
                    }
                    // The key is the full "alias#name" as built at line 215. A field absent from
                    // filterFields gives null here, and its raw value is passed through at line
                    // 340.
                    ReportConstants.FieldComType inputTypeEnum = ReportConstants.FieldComType.of(fieldComTypeMap.get(fildShowName));
            		if (!"".equals(String.valueOf(entity.get("fieldValue"))) && inputTypeEnum != null) {
						// The finishedflag, ratifyflag and state columns always use the list-form
						// enum lookup, whatever component type the report gives them.
						if (com.rentedex.cap4.form.util.Enums.MasterTableField.finishedflag.getKey().equals(fildShowName)
								|| com.rentedex.cap4.form.util.Enums.MasterTableField.ratifyflag.getKey().equals(fildShowName)
								|| com.rentedex.cap4.form.util.Enums.MasterTableField.state.getKey().equals(fildShowName)) {

                            map.put("fieldValue", getConditionParamList(filterFields, map, entity, fildNameRow));
						} else {
						
						Map<String, Object> params = new HashMap<String, Object>();
						Date date = null;
						switch (inputTypeEnum) {
						case MEMBER:
						case MULTIMEMBER:
                            map.put("fieldValue", getConditionByType("Member|", String.valueOf(entity.get("fieldValue"))));
							break;
						case ACCOUNT:
						case MULTIACCOUNT:
                            map.put("fieldValue",
                                getConditionByType("Account|", String.valueOf(entity.get("fieldValue"))));
							break;
							case DEPARTMENT:
							case MULTIDEPARTMENT:
								map.put("fieldValue", getConditionByTypeDepartment("Department|",
										String.valueOf(entity.get("fieldValue")), false));
								break;
						case POST:
						case MULTIPOST:
                            map.put("fieldValue", getConditionByType("Post|", String.valueOf(entity.get("fieldValue"))));
							break;
						case LEVEL:
						case MULTILEVEL:
                            map.put("fieldValue",
                                getConditionByType("Level|", String.valueOf(entity.get("fieldValue"))));
							break;
                        // Image enums are passed as a one-element list holding only the id,
                        // without any enum lookup.
                        case IMAGEENUM:
                            ArrayList<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
                            Map<String, Object> enumObject = new HashMap<String, Object>();
                            enumObject.put("id", String.valueOf(entity.get("fieldValue")));
                            imgList.add(enumObject);
                            map.put("fieldValue", imgList);
                            break;
						case DATE:
							// On a parse failure the error is only logged and "fieldValue" stays
							// unset. The condition is still added, because flag remains true.
							try {
								date = DateUtil.parse(String.valueOf(entity.get("fieldValue")));
								map.put("fieldValue", DateUtil.format(date, "yyyy-MM-dd"));
							} catch (ParseException e) {
								LOGGER.error("cap4查询时间转换出错", e);
							}
							
							break;
						case DATETIME:
							try {
								date = DateUtil.parse(String.valueOf(entity.get("fieldValue")));
								// DATETIME values are cut to minute precision, while DATE values
								// above keep only the day.
								map.put("fieldValue",DateUtil.format(date, "yyyy-MM-dd HH:mm"));
							} catch (ParseException e) {
								LOGGER.error("cap4查询时间转换出错", e);
							}
							
							break;
						// The form's own field type overrides the report's. A form RADIO gets the
						// list form, and anything else gets the single map.
						case SELECT:
                            if (fieldBeanNow != null
                                && FormFieldComEnum.RADIO == fieldBeanNow.getInputTypeEnum()) {
                                map.put("fieldValue",
                                    getConditionParamList(filterFields, map, entity, fildNameRow));
                            } else {
                                map.put("fieldValue", getConditionParams(filterFields, map, entity, fildNameRow));
							}
							break;
						// This mirrors SELECT: a form SELECT gets the single map, and anything
						// else, including a missing form field, gets the list form.
						case RADIO:
                            if (fieldBeanNow != null
                                && FormFieldComEnum.SELECT == fieldBeanNow.getInputTypeEnum()) {
                                map.put("fieldValue", getConditionParams(filterFields, map, entity, fildNameRow));
                            } else {
                                map.put("fieldValue",
                                    getConditionParamList(filterFields, map, entity, fildNameRow));
							}
							break;
						case TEXT:
						case TEXTAREA:
							map.put("fieldValue", entity.get("fieldValue"));
							break;
						default:
							map.put("fieldValue", entity.get("fieldValue"));
						}
						
			}
            	} else {

					map.put("fieldValue", entity.get("fieldValue"));
            	}

            } else {
				flag = false;
			}
            if (entity.get("rightChar") != null) {
				map.put("rightChar", entity.get("rightChar"));
			}

            if (entity.get("operation") != null && Strings.isNotEmpty(entity.get("operation").toString())) {
                String operationStr = String.valueOf(entity.get("operation"));
                // Underscores become spaces before matching against Operation.sql(), so "x_y" is
                // compared as "x y"; "include" is then mapped to "like". If no operation's sql()
                // matches, no "operation" key is stored, but the condition is still kept.
                operationStr = operationStr.replaceAll("_", " ");
                if ("include".equals(operationStr)) {
                    operationStr = "like";
                }
                for (ReportConstants.Operation op : ReportConstants.Operation.values()) {
                    if (op.sql().equals(operationStr)) {
                        map.put("operation", op);
						break;
					}
				}

            } else {
				flag = false;
			}
            if (entity.get("rowOperation") != null && Strings.isNotEmpty(entity.get("rowOperation").toString())) {
				map.put("rowOperation", entity.get("rowOperation"));
			}
			if (flag) {
				mapconditions.add(map);
			}
		}
			cap4Params.put("userConditions", mapconditions);
            cap4Params.put("schstatsRealTime", false);
		
			// A null result is replaced by an empty one with an empty "data" list, so the keys put
			// below always have a target.
			reportResult = reportApi.findResult(cap4Params);
			if (reportResult == null) {
				reportResult = new ReportResult();
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				reportResult.put("data", data);
			}
		
			// The conditions actually applied are returned with the result.
			reportResult.put("userConditions", mapconditions);

			// 默认查询显示所有
			Map<String, Object> show = new HashMap<String, Object>(8);
			StringBuilder showItem = new StringBuilder();
            // QUERY designs list displayFields, and every other design lists statsFields. Both
            // become "alias.name" joined by commas, e.g. "a.x,b.y".
            if (ReportConstants.DesignType.QUERY.name().equals(reportConfig.get("designType"))) {
				// 普通查询
				List<DisplayFieldBO> displayFields = (List<DisplayFieldBO>) reportConfig.get("displayFields");
				// This flag keeps a comma from being put before the first item.
				boolean add = false;
				for (DisplayFieldBO display : displayFields) {
					if (add) {
						showItem.append(",");
					}
					add = true;
                    showItem.append(
                        new StringBuilder(display.getAliasTableName()).append(".").append(display.getName()).toString());
                }
			} else {
				// 统计查询
				List<DisplayField> displayFields = (List<DisplayField>) reportConfig.get("statsFields");
				boolean add = false;
				for (DisplayField display : displayFields) {
					if (add) {
						showItem.append(",");
					}
					add = true;
                    showItem.append(
                        new StringBuilder(display.getAliasTableName()).append(".").append(display.getName()).toString());
				}
			}
			show.put("currentShowFields", showItem.toString());
			reportResult.put("show", show);
		}
        return reportResult;
	}

	/**
	 * 表单统计
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> findFormStat(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond) throws BusinessException {
		Map<String, Object> param = findFormReportCond(po, formRecordid, affair, memberId, pageCond);
        // A formQueryId is required. When it is blank, an empty map is returned, even when param
        // is null.
        FormStatConfigs config = (FormStatConfigs)JSONUtil.parseJSONString(po.getConfigs(), FormStatConfigs.class);
        if (Strings.isNotBlank(config.getFormQueryId())) {
            Long reportId = Long.valueOf(config.getFormQueryId());
			if (param == null) {
				return null;
			}
			// capType must be present and numeric, or parseInt throws. A value of 3 goes to the
			// CAP3 association report with "isContinue" set to "true", and 4 returns the
			// parameters themselves. Any other value falls through to the empty map.
			if (3 == Integer.parseInt(String.valueOf(param.get("capType")))) {
				// 表单统计
				param.put("isContinue", "true");
				return formApi4Cap3.getAssociationReport(reportId, param);
			} else if (4 == Integer.parseInt(String.valueOf(param.get("capType")))) {
				// cap4 直接返回查询参数
				return param;
			}
		}
		return new HashMap<String, Object>();
	}

}
