/*
 * Serves report import and export by passing design, permission and index persistence straight to
 * the injected managers, and by scanning a report design for every id that points outside it.
 * getDesignNeedReplaces chooses the design bean by design type and then reads its fields, system
 * conditions, filter defaults and condition styles. Each hit becomes a flat string map from
 * setValueInMap, holding an organization id, an enum id or an enum item id with its display name.
 * Formulas used by those conditions are loaded into a map the caller owns. The setters must run
 * before any public method, since each one uses the injected managers.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FilterField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.SysCondition;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.ReportIndexManager;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.report.engine.util.SysVarProvider;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.logging.Log;

public class ReportImportExportApiImpl implements ReportImportExportApi {

	private static final Log logger = CtpLogFactory.getLog(ReportImportExportApiImpl.class);
	/**
	 * Design persistence collaborator; stays null until setDesignManager runs, and both the
	 * delegating methods and getDesignNeedReplaces dereference it.
	 */
	private DesignManager designManager;
	private ReportIndexManager reportIndexManager;
	/**
	 * Used only by analysisUseFormula to load formulas that the caller's map does not already
	 * hold.
	 */
	private FormulaManager formulaManager;

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}
	
	public void setReportIndexManager(ReportIndexManager reportIndexManager) {
		this.reportIndexManager = reportIndexManager;
	}

	public void setFormulaManager(FormulaManager formulaManager) {
		this.formulaManager = formulaManager;
	}

	@Override
	public List<ReportDesign> findDesign(Map<String, Object> params) throws BusinessException {
		return designManager.findDesign(params);
	}

	@Override
	public List<ReportAuthInfo> findDesignAuth(List<Long> designIds) {
		return designManager.findDesignAuth(designIds);
	}

	@Override
	public void saveReportDesigns(List<ReportDesign> designs) {
		designManager.saveReportDesigns(designs);
	}

	@Override
	public void update(List<ReportDesign> designs) {
		designManager.update(designs);
	}

	@Override
	public void saveDesignAuths(List<ReportAuthInfo> authInfos) throws BusinessException {
		designManager.saveDesignAuths(authInfos);
	}

	@Override
	public void deleteReportDesign(String category, Long categoryId) throws BusinessException {
		designManager.deleteReportDesign(category, categoryId);
	}

	/**
	 * Acts only on SCHEDULEDSTATS designs and leaves every other type untouched; a null design
	 * type fails the equals test and does nothing.
	 */
	@Override
	public void initSchStats(ReportDesign reportDesign) {
		if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType())) {
			SchStatsUtil.initSchStats(reportDesign);
		}
	}

	@Override
	public List<ReportIndex> findReportIndex(Map<String, Object> params) throws BusinessException {
		return reportIndexManager.findReportIndex(params);
	}

	@Override
	public void saveReportIndex(List<ReportIndex> reportIndexs) {
		reportIndexManager.saveReportIndex(reportIndexs);
	}
	
	/**
	 * Returns an empty list for any design type not handled below. The formulas map is changed in
	 * place, so the caller must pass a mutable map, and it may already hold entries that are then
	 * kept and not fetched again.
	 */
	@Override
	public List<Map<String, String>> getDesignNeedReplaces(ReportDesign reportDesign, Map<Long, Formula> formulas) throws BusinessException {
		List<Map<String, String>> needReplaceInfos = Lists.newArrayList();
		String designType = reportDesign.getDesignType();
		Long designId = reportDesign.getId();
		// Serialized to JSON and attached as extraStr to organization entries, so their names can
		// be shown together with the design they came from; enum entries get a null extraStr.
		Map<String, String> extraMap = Maps.newHashMap();
		extraMap.put("designType", designType);
		extraMap.put("designTitle", reportDesign.getTitle());
		/**
		 * 1、条件选室里面的枚举项的值，需要替换，格式是（id|名称::类型::，）①按enum类型就来，值转换成名称
		 * 2、人、单位等从名称转出，按照组织类型，人、人员，部门，单位，岗位，职务
		 * 3、公式的直接从id匹配
		 */
		if (ReportConstants.DesignType.QUERY.name().equals(designType)) {
			// QUERY and STATISTICS follow the same order: field enums, system condition, its
			// formulas, filter defaults, then condition styles, which also feed formulas.
			QueryDesignBean qdbean = designManager.getQueryDesignBean(reportDesign);
			Collection<Field> fields = qdbean.getFields().values();
			//先解析数据字段部分（枚举）
			needReplaceInfos.addAll(explainReportInfoFields(designId, fields));
			//条件
			SysCondition sysCond = qdbean.getSystemCondition();
			// Serialized after both keys are set, and the same string is reused for the condition,
			// filter and style entries of this design.
			String extraStr = JSONUtil.toJSONString(extraMap);
			needReplaceInfos.addAll(explainReportInfo(designId, qdbean, sysCond, extraStr));
			//仅解析公式可用，统一放到formulas中，不再单独解析
			analysisUseFormula(formulas, sysCond);
			//再解析过滤条件
			needReplaceInfos.addAll(explainReportFilterInfo(qdbean, extraStr));
			//解析分析条件
			needReplaceInfos.addAll(explainReportConStylesInfo(qdbean, extraStr, formulas));
		}else if (ReportConstants.DesignType.STATISTICS.name().equals(designType)) {
			StatsDesignBean sdBean = designManager.getStatsDesignBean(reportDesign);
			Collection<Field> fields = sdBean.getFields().values();
			//先解析数据字段部分（枚举）
			needReplaceInfos.addAll(explainReportInfoFields(designId, fields));
			//条件
			SysCondition sysCond = sdBean.getSystemCondition();
			String extraStr = JSONUtil.toJSONString(extraMap);
			needReplaceInfos.addAll(explainReportInfo(designId, sdBean, sysCond, extraStr));
			//仅解析公式可用，统一放到formulas中，不再单独解析
			analysisUseFormula(formulas, sysCond);
			//再解析过滤条件
			needReplaceInfos.addAll(explainReportFilterInfo(sdBean, extraStr));
			//解析分析条件
			needReplaceInfos.addAll(explainReportConStylesInfo(sdBean, extraStr, formulas));
		}else if (ReportConstants.DesignType.MULTSTATS.name().equals(designType) || ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(designType)) {
			// Multi and scheduled statistics read filters and styles once from the outer bean,
			// then read fields, system condition and formulas from each sub statistics bean.
			MultStatsDesignBean msdBean = designManager.getMultstatsDesignBean(reportDesign);
			//解析过滤条件
			needReplaceInfos.addAll(explainReportFilterInfo(msdBean, JSONUtil.toJSONString(extraMap)));
			//解析分析条件
			needReplaceInfos.addAll(explainReportConStylesInfo(msdBean, JSONUtil.toJSONString(extraMap), formulas));
			for (String uuid : msdBean.getStats().keySet()) {
				StatsDesignBean sdBean = msdBean.getStatsBean(uuid);
				Collection<Field> fields = sdBean.getFields().values();
				//先解析数据字段部分（枚举）
				needReplaceInfos.addAll(explainReportInfoFields(designId, fields));
				//条件
				SysCondition sysCond = sdBean.getSystemCondition();
				// Overwrites the title on each pass and serializes again, so each sub bean's
				// condition entries carry its own title; nothing is serialized after the loop.
				extraMap.put("subDesignTitle", sdBean.getTitle());
				String extraStr = JSONUtil.toJSONString(extraMap);
				List<Map<String, String>> infos = explainReportInfo(designId, sdBean, sysCond, extraStr);
				needReplaceInfos.addAll(infos);
				//仅解析公式可用，统一放到formulas中，不再单独解析
				analysisUseFormula(formulas, sysCond);
			}
		}
		return needReplaceInfos;
	}
	
	/**
	 * Handles each condition style's condition exactly like a system condition, taking designId
	 * from the bean rather than from the ReportDesign. A null or empty style list yields an empty
	 * result.
	 */
	private List<Map<String, String>> explainReportConStylesInfo(AbstractDesignBean bean, String extraStr, Map<Long, Formula> formulas) throws BusinessException {
		List<Map<String, String>> infos = Lists.newArrayList();
		List<ConditionStyle> conStyles = bean.getConStyles();
		if (CollectionUtils.isNotEmpty(conStyles)) {
			Long designId = bean.getId();
			for (ConditionStyle conStyle : conStyles) {
				SysCondition sysCond = conStyle.getStyleCondition();
				infos.addAll(explainReportInfo(designId, bean, sysCond, extraStr));
				//仅解析公式可用，统一放到formulas中，不再单独解析
				analysisUseFormula(formulas, sysCond);
			}
		}
		return infos;
	}

	/**
	 * Collects organization and enum item ids from filter defaults typed in by hand; defaults in
	 * any mode other than "manually" are skipped. The value is a comma-separated list of "Type|id"
	 * tokens, and "empty" tokens add nothing, so "Member|123,empty" yields one Member entry with
	 * id 123 and pathType "default".
	 */
	private List<Map<String, String>> explainReportFilterInfo(AbstractDesignBean bean, String extraStr) {
		List<Map<String, String>> infos = Lists.newArrayList();
		List<FilterField> filterFields = bean.getFilterFields();
		if (CollectionUtils.isNotEmpty(filterFields)) {
			Long designId = bean.getId();
			for (FilterField filterField : filterFields) {
				Map<String, Object> defaultMap = filterField.getDefaultValue();
				// MapUtils.isEmpty also returns true for null, so filters without a default value
				// are skipped safely.
				if(MapUtils.isEmpty(defaultMap)) {
					continue;
				}
				String mode = (String) defaultMap.get("mode");
				if ("manually".equals(mode)) {
					Object value = filterField.getDefaultValue().get("value");
					// Component types not listed here add nothing for the filter.
					switch (bean.getFieldComType(filterField)) {
						case MEMBER:
						case MULTIMEMBER:
							// The manual value must be a String; anything else fails the cast, and
							// a null value fails at split.
							String dataValue = (String) value;
							String type = OrgConstants.ORGENT_TYPE.Member.name();
							for (String org : dataValue.split("\\,")) {
								if (!"empty".equals(org)) {
									// Only the "Member|" prefix is removed, so any other text left
									// in the token makes parseLong throw.
									Long orgId = Long.parseLong(org.replace("Member|", ""));
									infos.add(setValueInMap(orgId, type, OrgHelper.showMemberName(orgId), designId, extraStr, "default"));
								}
							}
							break;
						case ACCOUNT:
						case MULTIACCOUNT:
							dataValue = (String) value;
							type = OrgConstants.ORGENT_TYPE.Account.name();
							for (String org : dataValue.split("\\,")) {
								if (!"empty".equals(org)) {
									Long orgId = Long.parseLong(org.replace("Account|", ""));
									infos.add(setValueInMap(orgId, type, OrgHelper.showOrgAccountName(orgId), designId, extraStr, "default"));
								}
							}
							break;
						case DEPARTMENT:
						case MULTIDEPARTMENT:
							dataValue = (String) value;
							type = OrgConstants.ORGENT_TYPE.Department.name();
							for (String org : dataValue.split("\\,")) {
								if (!"empty".equals(org)) {
									// Department tokens may carry a "|1" suffix, which is stripped
									// too: "Department|55|1" becomes 55.
									Long orgId = Long.parseLong(org.replace("Department|", "").replace("|1", ""));
									infos.add(setValueInMap(orgId, type, OrgHelper.showDepartmentName(orgId), designId, extraStr, "default"));
								}
							}
							break;
						case LEVEL:
						case MULTILEVEL:
							dataValue = (String) value;
							type = OrgConstants.ORGENT_TYPE.Level.name();
							for (String org : dataValue.split("\\,")) {
								if (!"empty".equals(org)) {
									Long orgId = Long.parseLong(org.replace("Level|", ""));
									// Level names are looked up from the whole token, for example
									// "Level|7", with an empty separator, not from the parsed id.
									infos.add(setValueInMap(orgId, type, OrgHelper.showOrgEntities(org, ""), designId, extraStr, "default"));
								}
							}
							break;
						case POST:
						case MULTIPOST:
							dataValue = (String) value;
							type = OrgConstants.ORGENT_TYPE.Post.name();
							for (String org : dataValue.split("\\,")) {
								if (!"empty".equals(org)) {
									Long orgId = Long.parseLong(org.replace("Post|", ""));
									// Posts, like levels, get their display from showOrgEntities
									// on the raw token.
									infos.add(setValueInMap(orgId, type, OrgHelper.showOrgEntities(org, ""), designId, extraStr, "default"));
								}
							}
							break;
						case RADIO:
						case SELECT:
						case IMAGEENUM:
							dataValue = (String) value;
							for (String val : dataValue.split("\\,")) {
								if (!"empty".equals(val)) {
									// The enum item id is the second "|" segment, so "x|456" gives
									// 456; a token without "|" throws
									// ArrayIndexOutOfBoundsException.
									Long enumId = Long.valueOf(val.split("\\|")[1]);
									// Enum item entries have no display and no extraStr, and they
									// still use pathType "default".
									infos.add(setValueInMap(enumId, "enumitem", null, designId, null, "default"));
								}
							}
							break;
						default:
							break;
					}
				}
			}
		}
		return infos;
	}

	/**
	 * The name of each use field flagged as a formula variable must be a numeric formula id. Ids
	 * already in the map are skipped. An id that formulaManager cannot resolve throws
	 * BusinessException, which ends getDesignNeedReplaces, but formulas put into the map before
	 * that point stay there.
	 */
	private void analysisUseFormula(Map<Long, Formula> formulas, SysCondition sysCond) throws BusinessException {
		List<SysCondition.UseField> usedFields = sysCond.getUseFields();
		Formula formula;
		for (SysCondition.UseField useField : usedFields) {
			if(!useField.isFormulaVar()) {
				continue;
			}
			Long formulaId = Long.parseLong(useField.getName());
			if (formulas.containsKey(formulaId)) {
				continue;
			}
			formula = formulaManager.getFormula(formulaId);
			if (formula == null) {
				throw new BusinessException("unknown formula constant, id = " + formulaId);
			}
			formulas.put(formulaId, formula);
		}
	}
	
	/**
	 * Finds the organization type by comparing the stored integer with ORGENT_TYPE ordinals. For
	 * the Department constant and id 42, it builds the lookup string "Department|42" for the
	 * display name. If no ordinal matches, type and display stay null. The map has no extraStr key
	 * and uses pathType "auth".
	 */
	@Override
	public Map<String, String> getDesignAuthNeedReplace(ReportAuthInfo rauth) {
		Long id = rauth.getOrgentId();
		String orgType = null;
		String orgDisplay = null;
		int orgentType = rauth.getOrgentType();
		OrgConstants.ORGENT_TYPE[] orgents = OrgConstants.ORGENT_TYPE.values();
		for (OrgConstants.ORGENT_TYPE orgent_TYPE : orgents) {
			// Ordinals are unique, so at most one constant matches even though the loop does not
			// break.
			if (orgentType == orgent_TYPE.ordinal()) {
				orgType = orgent_TYPE.name();
				String orgStr = String.format("%s|%s", orgent_TYPE.name(), id.toString());
				orgDisplay = OrgHelper.showOrgEntities(orgStr, ",");
			}
		}
		Map<String, String> info = Maps.newHashMap();
		info.put("id", id.toString());
		info.put("type", orgType);
		info.put("display", orgDisplay);
		info.put("designId", rauth.getReportId().toString());
		info.put("pathType", "auth");
		return info;
	}
	
	/**
	 * Only SELECT, RADIO and IMAGEENUM components point at an enum. Each one gives an "enum" entry
	 * with pathType "syscond". Fields that share an enum id give duplicate entries.
	 */
	private List<Map<String, String>> explainReportInfoFields(Long designId, Collection<Field> fields) {
		List<Map<String, String>> infos = Lists.newArrayList();
		for (Field filed : fields) {
			String comType = filed.getFieldComType();
			if(!ReportConstants.FieldComType.SELECT.getComName().equals(comType) && !ReportConstants.FieldComType.RADIO.getComName().equals(comType) && !ReportConstants.FieldComType.IMAGEENUM.getComName().equals(comType)) {
				continue;
			}
			// getEnumId must not be null, because setValueInMap calls toString on the id.
			infos.add(setValueInMap(filed.getEnumId(), "enum", null, designId, null, "syscond"));
		}
		return infos;
	}

	/**
	 * 表达式规则是 id|name::type::
	 * 情景1，in，在常量里面已有枚举，人,单位,部门
	 */
	private static List<Map<String, String>> explainReportInfo(Long designId, AbstractDesignBean designBean, SysCondition sysCond, String extraStr) throws BusinessException {
		// Walks the condition's flat expression list. A fun expression can be include/in with a
		// quoted id list, or compareEnumValue. A quoted id-list string literal is tied to a field
		// or system variable by looking for an = or != operator next to it, with the operand two
		// positions away.
		List<Map<String, String>> infos = Lists.newArrayList();
		List<com.rentedex.ctp.report.engine.bean.SysCondition.Express> exps = sysCond.getExps();
		for (int i = 0, length = exps.size(); i < length; i++) {
			com.rentedex.ctp.report.engine.bean.SysCondition.Express express = exps.get(i);
			// valueOf throws IllegalArgumentException if the stored expressType is not an
			// ExpressType constant.
			ReportConstants.ExpressType expType = ReportConstants.ExpressType.valueOf(express.getExpressType());
			switch(expType){
				case fun:
					List<String> fields = express.getField();
					String val = fields.get(0);
					if ("include".equals(val) || "in".equals(val)) {
						// Needs a quoted list of "id::label::" items separated by commas. The id
						// may be negative and may end in "|" plus one digit, so
						// "'12::A::,34|1::B::'" matches.
						if (fields.get(2).matches("^(\"|')(\\-?\\d+(\\|\\d{1})?::[^:]+::,?)+(\"|')$")) {
							// Strips quotes and labels: "'12::A::,34::B::'" becomes "'12,34'" and
							// then "12,34".
							String value = fields.get(2).replaceAll("('|\"){1}(.+)('|\"){1}", "'$2'").replaceAll("::[^:]+::", "").replaceAll("'", "");
							// The field reference "{x.y}" loses its braces and is split on dots; a
							// reference without a dot throws when key[1] is read.
							String fieldStr = fields.get(1).replaceAll("^\\{(.*)\\}$", "$1");
							String[] key = fieldStr.split("\\.");
							Field filed = designBean.getField(key[0], key[1]);
							explainReportSysConditionInfo(infos, filed, value, designId, extraStr);
						}
					}else if ("compareEnumValue".equals(val)) {
						String fieldStr = fields.get(1).replaceAll("^\\{(.*)\\}$", "$1");//去掉{}
						// compareEnumValue keeps its enum value at index 3, which must reduce to a
						// single numeric id.
						String value = fields.get(3).replaceAll("('|\"){1}(.+)('|\"){1}", "'$2'").replaceAll("::[^:]+::", "").replaceAll("'", "");
						String[] key = fieldStr.split("\\.");
						Field filed = designBean.getField(key[0], key[1]);
						// System fields and a literal null value, in any case, add no entry.
						if(!filed.isSystemField() && !"null".equals(value.toLowerCase())){
							infos.add(setValueInMap(Long.valueOf(value), "enumitem", null, designId, null, "syscond"));
						}
					}
					break;
				case string:
					// Literals of the nullValue value type carry no ids, so they are skipped.
					if (!ReportConstants.ValueType.nullValue.name().equalsIgnoreCase(express.getValueType())) {
						val = express.getField().get(0);
						if (val.matches("^(\"|')(\\-?\\d+(\\|\\d{1})?::[^:]+::,?)+(\"|')$")) {
							String value = val.replaceAll("('|\"){1}(.+)('|\"){1}", "'$2'").replaceAll("::[^:]+::", "").replaceAll("'", "");
							SysCondition.Express fieldExpress = null;
							int beforeIndex = i - 1;
							// Requiring beforeIndex > 0 means i is at least 2, so the operand read
							// at i - 2 always exists.
							if (beforeIndex > 0) {
								SysCondition.Express before = exps.get(beforeIndex);
								if (ReportConstants.ExpressType.compareOperator.name().equals(before.getExpressType())) {
									if (ReportConstants.Operation.Equal.sql().equals(before.getField().get(0)) || ReportConstants.Operation.NotEqual.sql().equals(before.getField().get(0))) {
										fieldExpress = exps.get(i - 2);
									}
								}
							}
							// The right side is checked last, so when an = or != operator stands
							// on both sides, the operand after the literal wins.
							int afterIndex = i + 1;
							if (exps.size() > afterIndex) {
								SysCondition.Express after = exps.get(afterIndex);
								if (ReportConstants.ExpressType.compareOperator.name().equals(after.getExpressType())) {
									if (ReportConstants.Operation.Equal.sql().equals(after.getField().get(0)) || ReportConstants.Operation.NotEqual.sql().equals(after.getField().get(0))) {
										fieldExpress = exps.get(i + 2);
									}
								}
							}
							// Only field or systemvar operands lead to a lookup; a literal
							// compared with any other kind of expression adds nothing.
							if (fieldExpress != null && ReportConstants.ExpressType.field.name().equals(fieldExpress.getExpressType())) {
								String fieldStr = fieldExpress.getField().get(0).replaceAll("^\\{(.*)\\}$", "$1");
								String[] key = fieldStr.split("\\.");
								Field filed = designBean.getField(key[0], key[1]);
								explainReportSysConditionInfo(infos, filed, value, designId, extraStr);
							}else if (fieldExpress != null && ReportConstants.ExpressType.systemvar.name().equals(fieldExpress.getExpressType())) {
								// System variables are written as "[name]", and the brackets are
								// stripped before the type check.
								String fieldStr = fieldExpress.getField().get(0).replaceAll("^\\[(.*)\\]$", "$1");
								explainReportSystemvarInfo(infos, fieldStr, value, designId, extraStr);
							}
						}
					}
					break;
				default:
					break;
			}
		}
		return infos;
	}
	
	/**
	 * Maps the field's component type to an organization type and resolves each comma-separated id
	 * to its name through Functions. getName is called directly, so every id must resolve.
	 * Component types not listed add nothing.
	 */
	private static void explainReportSysConditionInfo(List<Map<String, String>> infos, Field filed, String value, Long designId, String extraStr) throws BusinessException {
		if(ReportConstants.FieldComType.MEMBER.equels(filed.getComType()) || ReportConstants.FieldComType.MULTIMEMBER.equels(filed.getComType())){
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Member.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgMember member = Functions.getMember(orgId);
				infos.add(setValueInMap(orgId, type, member.getName(), designId, extraStr, "syscond"));
			}
		}else if (ReportConstants.FieldComType.DEPARTMENT.equels(filed.getComType()) || ReportConstants.FieldComType.MULTIDEPARTMENT.equels(filed.getComType())) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Department.name();
			for (String id : ids) {
				Long orgId = 0L;
				// A department id may end in "|1", for example "34|1", which is reduced to 34
				// before parsing; the 0L above is always overwritten.
				if (id.endsWith("|1")) {
					orgId = Long.valueOf(id.replace("|1", ""));
				}else {
					orgId = Long.valueOf(id);
				}
				V3xOrgDepartment dep = Functions.getDepartment(orgId);
				infos.add(setValueInMap(orgId, type, dep.getName(), designId, extraStr, "syscond"));
			}
		}else if (ReportConstants.FieldComType.ACCOUNT.equels(filed.getComType()) || ReportConstants.FieldComType.MULTIACCOUNT.equels(filed.getComType())) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Account.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgAccount acc = Functions.getAccount(orgId);
				infos.add(setValueInMap(orgId, type, acc.getName(), designId, extraStr, "syscond"));
			}
		}else if (ReportConstants.FieldComType.POST.equels(filed.getComType()) || ReportConstants.FieldComType.MULTIPOST.equels(filed.getComType())) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Post.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgPost post = Functions.getPost(orgId);
				infos.add(setValueInMap(orgId, type, post.getName(), designId, extraStr, "syscond"));
			}
		}else if (ReportConstants.FieldComType.LEVEL.equels(filed.getComType()) || ReportConstants.FieldComType.MULTILEVEL.equels(filed.getComType())) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Level.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgLevel level = Functions.getLevel(orgId);
				infos.add(setValueInMap(orgId, type, level.getName(), designId, extraStr, "syscond"));
			}
		}
	}
	
	/**
	 * Same handling as explainReportSysConditionInfo, except that the organization kind comes from
	 * SysVarProvider.checkSystemvarType, which gives a lower-case name; unknown kinds add nothing.
	 */
	private static void explainReportSystemvarInfo(List<Map<String, String>> infos, String systemvar, String value, Long designId, String extraStr) throws BusinessException {
		String orgType = SysVarProvider.checkSystemvarType(systemvar);
		if ("member".equals(orgType)) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Member.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgMember member = Functions.getMember(orgId);
				infos.add(setValueInMap(orgId, type, member.getName(), designId, extraStr, "syscond"));
			}
		}else if ("department".equals(orgType)) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Department.name();
			for (String id : ids) {
				// Same "|1" stripping as for department fields: "34|1" gives 34.
				Long orgId = Long.valueOf(id.endsWith("|1") ? id.replace("|1", "") : id);
				V3xOrgDepartment dep = Functions.getDepartment(orgId);
				infos.add(setValueInMap(orgId, type, dep.getName(), designId, extraStr, "syscond"));
			}
		}else if ("account".equals(orgType)) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Account.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgAccount acc = Functions.getAccount(orgId);
				infos.add(setValueInMap(orgId, type, acc.getName(), designId, extraStr, "syscond"));
			}
		}else if ("post".equals(orgType)) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Post.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgPost post = Functions.getPost(orgId);
				infos.add(setValueInMap(orgId, type, post.getName(), designId, extraStr, "syscond"));
			}
		}else if ("level".equals(orgType)) {
			String[] ids = value.split(",");
			String type = OrgConstants.ORGENT_TYPE.Level.name();
			for (String id : ids) {
				Long orgId = Long.valueOf(id);
				V3xOrgLevel level = Functions.getLevel(orgId);
				infos.add(setValueInMap(orgId, type, level.getName(), designId, extraStr, "syscond"));
			}
		}
		
	}
	
	/**
	 * Builds the shared entry shape with the keys id, type, display, designId, extraStr and
	 * pathType. id and designId must be non-null because toString is called on them, while display
	 * and extraStr may be null. pathType is "syscond" for fields and conditions and "default" for
	 * filter defaults.
	 */
	private static Map<String, String> setValueInMap(Long id, String type, String display, Long designId, String extraStr, String pathType) {
		Map<String, String> info = Maps.newHashMap();
		info.put("id", id.toString());
		info.put("type", type);
		info.put("display", display);
		info.put("designId", designId.toString());
		info.put("extraStr", extraStr);
		info.put("pathType", pathType);
		return info;
	}
}
