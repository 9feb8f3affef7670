/*
 * Answers the report designer's Ajax calls by passing request values to the design, category,
 * data-source, formula, template and organisation managers and packing their replies into Result
 * objects or lists of maps. Saving checks the title within the current account and the category
 * before any write, and update and delete go ahead only for the stored creator. getDesign rewrites
 * a copy of the stored report JSON with field lists read from live data sources and flags tables
 * whose source is gone. The injected managers are the only shared state.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.interfaces.CapTemplateApi;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.util.BeanUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesignAjaxManagerImpl implements DesignAjaxManager {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * Collaborators are injected through the setters below and no method checks them for null, so
	 * each one a method uses must be set before that method is called.
	 */
	private DesignManager designManager;
	private ReportCategoryManager reportCategoryManager;
	private CapTemplateApi capTemplateApi;
	private DataSourceManager dataSourceManager;
	private FormulaManager formulaManager;
	private OrgManager orgManager;

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
		this.reportCategoryManager = reportCategoryManager;
	}

	public void setCapTemplateApi(CapTemplateApi capTemplateApi) {
		this.capTemplateApi = capTemplateApi;
	}

	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	public void setFormulaManager(FormulaManager formulaManager) {
		this.formulaManager = formulaManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public List<Map<String, Object>> findMenuList(String category, String categoryId, Map<String, Object> params) throws BusinessException {
		List<Map<String, Object>> result = Lists.newArrayList();
		// Copies params so the caller's map is left unchanged; the category and categoryId
		// arguments then overwrite any keys of the same name from the page before the current
		// user's designs are queried.
		Map<String, Object> options = Maps.newHashMap(params);
		options.put("category", category);
		options.put("categoryId", categoryId);
		List<ReportDesign> list = designManager.findReportDesignByMember(AppContext.currentUserId(), options);
		for (ReportDesign design : list) {
			Map<String, Object> node = Maps.newHashMap();
			// The id is sent as a string, while findDesign puts the Long itself; each node takes
			// its name from the design title.
			node.put("id", design.getId().toString());
			node.put("name", design.getTitle());
			node.put("category", design.getCategory());
			node.put("categoryId", design.getCategoryId());
			node.put("designType", design.getDesignType());
			result.add(node);
		}
		return result;
	}

	@Override
	public Result saveDesign(Map<String, Object> datas) throws BusinessException {
		// Only the exact string "true" marks a new design; a missing or different isNew value
		// falls through to the update path, which then needs an id.
		boolean isNew = "true".equals(ParamUtil.getString(datas, "isNew"));

		// 新建设计
		if (isNew) {
			// 检测名称是否重复
			String title = MapUtils.getString(datas, "title");
			Map<String, Object> options = Maps.newHashMap();
			options.put("accountId", AppContext.currentAccountId());
			// Any design in the current account with this title blocks creation, because a new
			// design has no id to tell itself apart from the match.
			List<ReportDesign> nameList = designManager.findReportDesignByName(title, options);
			if (CollectionUtils.isNotEmpty(nameList)) {
				return Result.fail(ResourceUtil.getString("reportengine.page.message.common.stasticsSameName"));
			}
			// 报表分类是否存在验证
			if (reportCategoryManager.getReportCategory(MapUtils.getLong(datas, "reportCategory")) == null) {
				return Result.fail(ResourceUtil.getString("report.category.lose"));
			}
			ReportDesign reportDesign = new ReportDesign();
			// Page fields are copied onto the bean first and the id, creator, time and account
			// stamps are set afterwards, so these server values replace anything the page sent
			// under the same names.
			ParamUtil.mapToBean(datas, reportDesign, false);
			reportDesign.setIdIfNew();
			reportDesign.setCreateMember(AppContext.currentUserId());
			reportDesign.setCreateTime(new Date());
			reportDesign.setAccountId(AppContext.currentAccountId());
			// reportConfig arrives as a structure and is stored as its JSON text in reportInfo,
			// the same text that getDesign later parses.
			reportDesign.setReportInfo(JSONUtil.toJSONString(datas.get("reportConfig")));
			designManager.saveReportDesign(reportDesign, MapUtils.getString(datas, "hideAuth"));
			// 另存为新建报表时扩展处理
			Long oldId = MapUtils.getLong(datas, "oldId");
			// This runs after saveReportDesign, so the new design already exists when the template
			// service receives the old and new ids; categoryId must parse as a Long here.
			if (oldId != null) {
				capTemplateApi.reportTemplateSaveAsNew(Long.valueOf(reportDesign.getCategoryId()), oldId, reportDesign.getId(),
						reportDesign.getDesignType());
			}
			// The generated id is returned in extInfo under the key id, the same key the update
			// path uses.
			return Result.of(true, "Save success").addExtInfo("id", reportDesign.getId());
		}
		// 修改设计
		Long designId = MapUtils.getLong(datas, "id");

		// 检测名称是否重复
		String title = MapUtils.getString(datas, "title");
		Map<String, Object> options = Maps.newHashMap();
		options.put("accountId", AppContext.currentAccountId());
		List<ReportDesign> nameList = designManager.findReportDesignByName(title, options);
		// Here a title match is a conflict only when it belongs to a different design, so keeping
		// a design's own name passes. For example, designId 7 matching only design 7 goes on, but
		// a match with design 9 fails.
		for (ReportDesign design : nameList) {
			if (ObjectUtils.notEqual(designId, design.getId())) {
				return Result.fail(ResourceUtil.getString("reportengine.page.message.common.stasticsSameName"));
			}
		}
		// 报表分类是否存在验证
		if (reportCategoryManager.getReportCategory(MapUtils.getLong(datas, "reportCategory")) == null) {
			return Result.fail(ResourceUtil.getString("report.category.lose"));
		}

		// 判断报表是否存在
		ReportDesign reportDesign = designManager.getReportDesign(designId);
		if (reportDesign == null) {
			logger.error("" + designId, new IllegalArgumentException("报表不存在：" + designId));
			return Result.of(false, ResourceUtil.getString("reportengine.design.has.not.exist"));
		}

		// 判断是否有权限更新：只有创建人可以更新
		if (AppContext.currentUserId() != reportDesign.getCreateMember()) {
			return Result.fail(ResourceUtil.getString("reportengine.design.has.not.right.update"));
		}

		// The update map copies the whole request and adds the update stamps and the serialised
		// reportConfig. It is handed to updateReportDesign with the hideAuth string, and that
		// method decides which keys are applied.
		Map<String, Object> properties = Maps.newHashMap(datas);
		properties.put("updateMember", AppContext.currentUserId());
		properties.put("updateTime", new Date());
		properties.put("reportInfo", JSONUtil.toJSONString(datas.get("reportConfig")));
		designManager.updateReportDesign(designId, properties, MapUtils.getString(datas, "hideAuth"));
		return Result.of(true, "Save success").addExtInfo("id", designId);
	}

	@Override
	public Result getDesign(Long id) throws BusinessException {
		ReportDesign reportDesign = this.designManager.getReportDesign(id);
		// A design whose category has no report app category manager registered is reported as
		// missing, the same as a null design.
		if (reportDesign == null || dataSourceManager.getReportAppCategoryManager(reportDesign.getCategory()) == null) {
			return Result.fail(ResourceUtil.getString("reportengine.design.has.not.exist"));
		}
		Result result = Result.ok();
		// Data-source details are written into this copy, and the copy is what is returned as
		// data; reportDesign itself is not modified here.
		ReportDesign clone = BeanUtil.clone(reportDesign);
		String designType = reportDesign.getDesignType();
		if (ReportConstants.DesignType.QUERY.name().equals(designType) || ReportConstants.DesignType.STATISTICS.name().equals(designType)) {
			String reportInfo = clone.getReportInfo();
			if (StringUtils.isNotEmpty(reportInfo)) {
				Map<String, Object> jsonObject = (Map<String, Object>) JSONUtil.parseJSONString(reportInfo, Map.class);
				// Without a mergeType the JSON is treated as link mode with a top-level tables
				// list; any other value reads the tables from each entry of dataSourceGroups.
				String mergeType = MapUtils.getString(jsonObject, "mergeType", "link");
				if ("link".equals(mergeType)) {
					List<Map<String, Object>> tables = (List<Map<String, Object>>) jsonObject.get("tables");
					List<Map<String, Object>> newTables = Lists.newArrayList();
					if (CollectionUtils.isNotEmpty(tables)) {
						for (Map<String, Object> map : tables) {
							TableBean tableBean = BeanUtil.create(map, TableBean.class);
							if (dataSourceManager.hasDataSource(tableBean)) {
								List<FieldBean> fields = dataSourceManager.findFieldList(tableBean);
								// Statistics designs leave out fields whose component type equals
								// the MAP component name; query designs keep every field.
								if (ReportConstants.DesignType.STATISTICS.name().equals(designType)) {
									List<FieldBean> tmpList = Lists.newArrayList();
									for (FieldBean field : fields) {
										if (field.getFieldComType().equals(ReportConstants.FieldComType.MAP.getComName())) {
											continue;
										}
										tmpList.add(field);
									}
									fields = tmpList;
								}
								map.put("fields", fields);
							} else {
								// A table whose data source is gone keeps its place with an empty
								// field list. The result gets dataSourceError and a message naming
								// the table's display name.
								map.put("fields", Lists.newArrayList());
								result.addExtInfo("dataSourceError", true);
								result.addExtInfo("dataSourceMsg", ResourceUtil.getString("report.data.source.not.exist", tableBean.getDisplayName()));
							}
							newTables.add(map);
						}
						jsonObject.put("tables", newTables);
					}
				} else {
					List<Map<String, Object>> dataSourceGroups = (List<Map<String, Object>>) jsonObject.get("dataSourceGroups");
					if (CollectionUtils.isNotEmpty(dataSourceGroups)) {
						for (Map<String, Object> groupMap : dataSourceGroups) {
							List<Map<String, Object>> tables = (List<Map<String, Object>>) groupMap.get("tables");
							if (CollectionUtils.isNotEmpty(tables)) {
								List<Map<String, Object>> newTables = Lists.newArrayList();
								for (Map<String, Object> map : tables) {
									TableBean tableBean = BeanUtil.create(map, TableBean.class);
									if (dataSourceManager.hasDataSource(tableBean)) {
										// Group mode applies no MAP filter, so every field is kept
										// for both query and statistics designs.
										map.put("fields", dataSourceManager.findFieldList(tableBean));
									} else {
										map.put("fields", Lists.newArrayList());
										result.addExtInfo("dataSourceError", true);
										result.addExtInfo("dataSourceMsg", ResourceUtil.getString("report.data.source.not.exist", tableBean.getDisplayName()));
									}
									newTables.add(map);
								}
								groupMap.put("tables", newTables);
							}
						}
						jsonObject.put("dataSourceGroups", dataSourceGroups);
					}
				}
				clone.setReportInfo(JSONUtil.toJSONString(jsonObject));
			}
		} else if (ReportConstants.DesignType.MULTSTATS.name().equals(designType) || ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(designType)) {
			String reportInfo = clone.getReportInfo();
			if (StringUtils.isNotEmpty(reportInfo)) {
				Map<String, Object> jsonObject = (Map<String, Object>) JSONUtil.parseJSONString(reportInfo, Map.class);
				List<Map<String, Object>> stats = (List<Map<String, Object>>) jsonObject.get("stats");
				List<Map<String, Object>> newStats = Lists.newArrayList();
				// For multi and scheduled statistics, each stats entry holds its own reportConfig
				// with tables. An entry is kept only if its tables list is non-empty and every
				// table has a live data source.
				for (Map<String, Object> map : stats) {
					Map<String, Object> statsConfig = (Map<String, Object>) map.get("reportConfig");
					List<Map<String, Object>> tables = (List<Map<String, Object>>) statsConfig.get("tables");
					if (CollectionUtils.isNotEmpty(tables)) {
						boolean dataSourceError = false;
						for (Map<String, Object> table : tables) {
							TableBean tableBean = BeanUtil.create(table, TableBean.class);
							if (dataSourceManager.hasDataSource(tableBean)) {
								List<FieldBean> fields = dataSourceManager.findFieldList(tableBean);
								List<FieldBean> list = Lists.newArrayList();
								for (FieldBean field : fields) {
									if (field.getFieldComType().equals(ReportConstants.FieldComType.MAP.getComName())) {
										continue;
									}
									list.add(field);
								}
								table.put("fields", list);
							} else {
								dataSourceError = true;
								result.addExtInfo("dataSourceError", true);
								result.addExtInfo("dataSourceMsg", ResourceUtil.getString("report.data.source.stats.not.exist", map.get("title"), tableBean.getDisplayName()));
								// The first missing source ends the scan of that entry. Its
								// message names both the stats title and the table.
								break;
							}
						}
						if (!dataSourceError) {
							newStats.add(map);
						}
					}
				}
				jsonObject.put("stats", newStats);
				clone.setReportInfo(JSONUtil.toJSONString(jsonObject));
			}
		}
		result.setData(clone);

		// 其它信息
		String authInfo = designManager.getReportDesignAuthInfo(id);
		// Auth info is returned twice: under showAuth as display names joined with 、, and under
		// hideAuth in the raw form that saveDesign takes back.
		if (StringUtils.isNotEmpty(authInfo)) {
			String showAuth = Functions.showOrgEntities(authInfo, "、");
			result.addExtInfo("showAuth", showAuth).addExtInfo("hideAuth", authInfo);
		}
		List<Map<String, Object>> categories = Lists.newArrayList();
		// Categories come from the design's own account, not the current user's, and each one is
		// given as id, display name and parentId.
		List<ReportCategory> list = reportCategoryManager.findReportCategoryByAccountId(clone.getAccountId());
		if (CollectionUtils.isNotEmpty(list)) {
			for (ReportCategory category : list) {
				Map<String, Object> node = Maps.newHashMap();
				node.put("id", category.getId());
				node.put("name", ReportCategoryHelper.showReportCategoryName(category));
				node.put("parentId", category.getParentId());
				categories.add(node);
			}
		}
		result.addExtInfo("categories", categories);
		// 是否使用自定义模板
		boolean hasCustomTemplate = false;
		boolean mobileCustomTemplate = false;
		// A non-numeric categoryId or any error from the template service is logged and leaves
		// both flags false instead of failing the whole load. PC and MOBILE are queried
		// separately.
		try {
			Long categoryId = Long.parseLong(clone.getCategoryId());
			hasCustomTemplate = capTemplateApi.hasCustomTemplate(categoryId, id, clone.getDesignType(), "PC");
			mobileCustomTemplate = capTemplateApi.hasCustomTemplate(categoryId, id, clone.getDesignType(), "MOBILE");
		} catch (Exception e) {
			logger.warn("判断是否使用自定义模板出错！", e);
		}
		result.addExtInfo("hasCustomTemplate", hasCustomTemplate);
		result.addExtInfo("mobileCustomTemplate", mobileCustomTemplate);
		return result;
	}

	@Override
	public Result removeDesign(Long id) throws BusinessException {
		ReportDesign reportDesign = designManager.getReportDesign(id);
		if (reportDesign == null) {
			// The failure message has the requested id appended.
			return Result.fail(ResourceUtil.getString("reportengine.design.has.not.exist") + id);
		}

		if (AppContext.currentUserId() != reportDesign.getCreateMember()) {
			return Result.fail(ResourceUtil.getString("reportengine.design.has.not.right.delete"));
		}

		// The design rows are deleted before their auth records, each call taking a one-element id
		// list.
		designManager.deleteReportDesign(Lists.newArrayList(id));
		designManager.deleteDesignAuths(Lists.newArrayList(id));
		return Result.ok();
	}

	@Override
	public List<FieldBean> findFieldList(TableBean table) throws BusinessException {
		return dataSourceManager.findFieldList(table);
	}

	@Override
	public Result findEnums(Map<String, Object> params) throws BusinessException {
		// Any exception from the enum lookup becomes a failed Result carrying its localized
		// message instead of propagating.
		try {
			return Result.of(true).setData(designManager.findEnums4Rest(params));
		} catch (Exception e) {
			return Result.of(false, e.getLocalizedMessage());
		}
	}

	@Override
	public List<Map<String, Object>> findDesign(String category, String categoryId, String type) throws BusinessException {
		List<Map<String, Object>> result = Lists.newArrayList();
		// A null or empty list yields an empty result; each entry carries only id and title.
		List<ReportDesign> list = designManager.findDesignByType(category, categoryId, type);
		if (CollectionUtils.isNotEmpty(list)) {
			for (ReportDesign reportDesign : list) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("id", reportDesign.getId());
				map.put("title", reportDesign.getTitle());
				result.add(map);
			}
		}
		return result;
	}

	@Override
	public TablePenetrate getTablePenetrate(TableBean table) throws BusinessException {
		return dataSourceManager.getTablePenetrate(table);
	}

	@Override
	public Result findFormulaVar(Map<String, Object> params) throws BusinessException {
		// 指定查询条件: 类型、参数分类（常量）
		String types = StringUtils.join(new String[]{DataType.DateTime.name(), DataType.Date.name(), DataType.Numberic.name(), DataType.String.name()},
				",");
		String varCategorys = StringUtils.join(new String[]{FormulaType.Constant.name()}, ",");
		// Only constant-category formulas whose data type is DateTime, Date, Numberic or String
		// are requested.
		List<Formula> forms = formulaManager.getFormulaByType(null, null, types, varCategorys);

		List<Map<String, Object>> formDatas = new ArrayList<Map<String, Object>>();

		// 是否包含无效的变量
		boolean includeInvalidation = MapUtils.getBoolean(params, "includeInvalidation", false);

		// Formulas with no creator or creator -1 are dropped. includeInvalidation defaults to
		// false, so invalidated variables are hidden unless the page asks for them.
		for (Formula formula : forms) {
			// 过滤创建人为空或为-1的变量
			if (null == formula.getCreator() || -1 == formula.getCreator()) {
				continue;
			}

			// 若不包含无效的变量，则进行过滤：
			if (null != formula.getState()
					&& formula.getState().intValue() == State.Invalidation.getKey()
					&& !includeInvalidation) {
				continue;
			}

			Map<String, Object> data = Maps.newHashMap();
			data.put("value", formula.getId());
			data.put("label", formula.getFormulaName());
			data.put("description", formula.getDescription());

			// A null state counts as Normal; only a state equal to the Invalidation key is
			// labelled Invalidation.
			data.put("state",
					(null != formula.getState() && formula.getState().intValue() == State.Invalidation.getKey()) ? "Invalidation" : "Normal");

			// 处理字段类型 类型对应参考 FieldType
			DataType dataType = DataType.getEnum(formula.getDataType());
			// Maps formula data types to report field type keys: DateTime to DATETIME, Date to
			// TIMESTAMP, Numberic to DECIMAL and String to VARCHAR. The default branch's continue
			// moves on to the next formula, so any other type is not added.
			switch (dataType) {
				case DateTime:
					data.put("valueType", ReportConstants.FieldType.DATETIME.getKey());
					break;
				case Date:
					data.put("valueType", ReportConstants.FieldType.TIMESTAMP.getKey());
					break;
				case Numberic:
					data.put("valueType", ReportConstants.FieldType.DECIMAL.getKey());
					break;
				case String:
					data.put("valueType", ReportConstants.FieldType.VARCHAR.getKey());
					break;
				default:
					continue;
			}
			formDatas.add(data);
		}
		return Result.ok().setData(formDatas);
	}

	public Result bindTpl(Map<String, Object> params) throws BusinessException {
		// A missing designId or templateId becomes -1, and a missing platform becomes the PC name.
		// The conversion to RptTplPlatform and the binding both run inside the try, so an
		// exception from either is logged and returned as a failed Result.
		Long designId = MapUtils.getLong(params, "designId", -1L);
		Long templateId = MapUtils.getLong(params, "templateId", -1L);
		String platform = MapUtils.getString(params, "platform", ReportConstants.RptTplPlatform.PC.getName());
		try {
			designManager.bindTpl(designId, templateId, ReportConstants.RptTplPlatform.of(platform));
		} catch (Exception e) {
			logger.error("绑定模版失败", e);
			return Result.fail(e.getLocalizedMessage());
		}
		return Result.ok();
	}

	@Override
	public Result getSimulationAcount(Long memberId) throws BusinessException {
		// In the group edition the member's concurrent accounts are used. When there are none, and
		// always outside the group edition, the list falls back to the account the member belongs
		// to.
		boolean isGroup = (boolean) SysFlag.sys_isGroupVer.getFlag();
		List<V3xOrgAccount> accounts = new ArrayList<V3xOrgAccount>();
		if (isGroup) {
			accounts = orgManager.concurrentAccounts4ChangeAccount(memberId);
			if (CollectionUtils.isEmpty(accounts)) {
				V3xOrgMember member = orgManager.getMemberById(memberId);
				if (member != null) {
					V3xOrgAccount account = orgManager.getAccountById(member.getOrgAccountId());
					if (account != null) {
						accounts.add(account);
					}
				} else {
					// An unknown member id is only logged; the result is still ok, with no account
					// added.
					logger.error("无法仿真无效的用户ID:" + memberId);
				}
			}
		} else {
			V3xOrgMember member = orgManager.getMemberById(memberId);
			if (member != null) {
				V3xOrgAccount account = orgManager.getAccountById(member.getOrgAccountId());
				if (account != null) {
					accounts.add(account);
				}
			} else {
				logger.error("无法仿真无效的用户ID:" + memberId);
			}
		}

		return Result.ok().setData(accounts);
	}

	@Override
	public Result showOrgNames(String ids) throws BusinessException {
		if (StringUtils.isNotBlank(ids)) {
			// 部门处理
			if (ids.indexOf("Department") > -1) {
				List<String> orgNames = Lists.newArrayList();
				for (String org : ids.split("\\,")) {
					// Example: Department|123|1 strips to 123 for the name lookup, and because
					// 123|1 still contains |1 the label is appended in parentheses; Department|456
					// gives the bare name.
					String orgName = OrgHelper.showDepartmentName(Long.parseLong(org.replace("Department|", "").replace("|1", "")));
					if (org.replace("Department|", "").contains("|1")) {
						orgName = orgName + "(" + ResourceUtil.getString("common.selectPeople.excludechilddepartment") + ")";
					}
					orgNames.add(orgName);
				}
				return Result.ok().setData((Strings.join(orgNames, "、")));
			}
			return Result.ok().setData(OrgHelper.showOrgEntities(ids, "、"));

		}
		// Blank or null input returns ok with an empty string rather than failing.
		return Result.ok().setData("");
	}
}
