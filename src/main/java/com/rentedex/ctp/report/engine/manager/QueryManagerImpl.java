/*
 * Builds SQL query criteria from a report query design plus the caller's runtime parameters, then
 * hands them to the SQL DAO, either to run a paged query or to get back the generated SQL entity.
 * getSQLCriterion does the real work and has two modes. For a union-merge design it builds one
 * sub-criterion per data-source group and an outer criterion that holds the display columns and
 * ordering. Otherwise it builds a single joined query from the design's tables and join relations.
 * getPenetrateParams turns one result row into drill-through parameters, reading the
 * entityId/dataId columns or the penetrate field columns that the query added to the select. The
 * three collaborators are injected through setters and must be set before any query method runs.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.PenetrateBean;
import com.rentedex.ctp.report.engine.bean.QueryDataSourceGroup;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.OrderUtil;
import com.rentedex.ctp.util.FlipInfo;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class QueryManagerImpl implements QueryManager {

	/**
	 * Set only through the setters below and never null-checked, so every query method depends on
	 * them being wired first.
	 */
	private SQLDao sqlDao;
	private DesignManager designManager;
	private DataSourceManager dataSourceManager;
	
    /**
     * @param dataSourceManager the dataSourceManager to set
     */
    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    public void setSqlDao(SQLDao sqlDao) {
		this.sqlDao = sqlDao;
	}

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	@Override
	public FlipInfo findReportResult(QueryDesignBean queryBean,
			ReportQueryParams queryParams) throws BusinessException {
		// Paging state comes straight from the request; the FlipInfo returned by the DAO is what
		// the caller receives.
		FlipInfo fi = new FlipInfo(queryParams.getPage(), queryParams.getSize());
		fi.setNeedTotal(queryParams.isNeedTotal());
		
		// The same three-step UserConditions setup is repeated in findSQLEntity, so both entry
		// points build identical criteria for identical parameters.
		UserConditions userConditions = new UserConditions(queryParams.getUserConditions());
		userConditions.setCustomOrderFields(queryParams.getCustomOrderFields());
		userConditions.setCustomCondition(queryParams.getCustomCondition());

		fi = sqlDao.findBy(getSQLCriterion(queryBean, userConditions), fi);

		return fi;
	}
	
	@Override
	public ReportResult findResult(ReportDesign design, ReportQueryParams queryParams) throws BusinessException {

		return null;
	}

	/**
	 * Produces the full query description without executing it; BusinessException comes from the
	 * condition helpers or design lookups it calls.
	 */
	private SQLCriterion getSQLCriterion(QueryDesignBean queryBean,
			UserConditions userConditions) throws BusinessException {
		SQLCriterion sqlCriterion = new SQLCriterion();
		if (ReportConstants.QueryMergeType.union.name().equals(queryBean.getMergeType())) {
			// Union-all mode concatenates the rows of every group's sub-query without removing
			// duplicates.
			sqlCriterion.setUnionMode(ReportConstants.UnionMode.unionAll.name());
			List<QueryDataSourceGroup> dataSources = queryBean.getSourceGroups();
			for (QueryDataSourceGroup sourceGroup : dataSources) {
				SQLCriterion subSqlCriterion = new SQLCriterion();
				// Tables are taken in the group map's iteration order. One table gives a plain
				// FROM. Two tables give master LEFT JOIN child. Any other count adds no join table
				// for this group.
				List<Table> tables = Lists.newArrayList(sourceGroup.getTables().values());
				if (tables.size() == 1) {
					JoinTable joinTable = new JoinTable();
					joinTable.setTableName(tables.get(0).getTableName());
					joinTable.setAliasTableName(tables.get(0).getAliasTableName());
					subSqlCriterion.addJoinTable(joinTable);
				} else if (tables.size() == 2) {
					// If the first table is not flagged master, the second is used as master
					// whatever its own flag says. For example, tables [child, parent] with only
					// parent flagged give main = parent and son = child.
					Table mainTable = tables.get(0).isMaster() ? tables.get(0): tables.get(1);
					Table sonTable = tables.get(0).isMaster() ? tables.get(1): tables.get(0);

					JoinTable mJoinTable = new JoinTable();
					mJoinTable.setTableName(mainTable.getTableName());
					mJoinTable.setAliasTableName(mainTable.getAliasTableName());

					subSqlCriterion.addJoinTable(mJoinTable);
					JoinTable joinTable = new JoinTable();
					joinTable.setJoinType(ReportConstants.JoinType.LeftJoin);
					joinTable.setAliasTableName(sonTable.getAliasTableName());
					joinTable.setTableName(sonTable.getTableName());
					List<SimpleField[]> connect = Lists.newArrayList();
					// The join condition is master.idField = child.foreignField, using each
					// table's alias.
					SimpleField left = SimpleField.create(mainTable.getAliasTableName(), mainTable.getIdField());
					SimpleField right = SimpleField.create(sonTable.getAliasTableName(), sonTable.getForeignField());
					connect.add(new SimpleField[]{left, right});
					joinTable.setConnect(connect);
					subSqlCriterion.addJoinTable(joinTable);
				}

				// Each group selects under the group's own keys. A source field named "empty"
				// becomes a literal null column, which keeps the column in the branch even though
				// the group has no real value for it.
				for (String key : sourceGroup.getSourceFields().keySet()) {
					DisplayField sourceField = sourceGroup.getSourceFields().get(key);
					if("empty".equals(sourceField.getName())) {
						subSqlCriterion.addSelect(key, "null");
					}else {
						subSqlCriterion.addSelect(key, sourceField.whereSql());						
					}
				}

				// The group's system condition goes into the sub-query's WHERE. The group's table
				// defaults are applied to the outer criterion here, while the design-level table
				// defaults are applied to the sub-criterion after the user conditions.
				ConditionUtils.doSysCon(sourceGroup.getSystemCondition(), subSqlCriterion.getWhereSql(), queryBean);
				ConditionUtils.doDefaultCon(sourceGroup.getTables(), sqlCriterion);

				// Each condition map is copied before being rewritten, so remapping aliases for
				// one group leaves the shared originals intact for the next group.
				UserConditions thisUserConditions = new UserConditions();
				for (Map<String, Object> cond : userConditions.getConditions()) {
					Map<String, Object> ncond = Maps.newHashMap();
					ncond.putAll(cond);
					// The lookup key is alias and field joined by an underscore; alias "t1" with
					// field "amount" gives "t1_amount". fieldKeyMap turns it into this group's
					// source-field key.
					String key = MessageFormat.format("{0}_{1}", MapUtils.getString(ncond, "aliasTableName"), MapUtils.getString(ncond, "fieldName"));
					DisplayField thisField = sourceGroup.getSourceFields().get(sourceGroup.getFieldKeyMap().get(key));

					// When the group has a real column for the condition, alias and field name are
					// rewritten to point at that group's own table column.
					if (null != thisField && !"empty".equals(thisField.getName())) {
						ncond.put("aliasTableName",	thisField.getAliasTableName());
						ncond.put("fieldName", thisField.getName());
						thisUserConditions.addCondition(ncond);
					} else {
						// When there is no usable column, the map is tagged with an always-true
						// SQL fragment if the value is blank and with an always-false one
						// otherwise; how these keys are rendered is decided inside ConditionUtils.
						String value = MapUtils.getString(ncond, "fieldValue");
						if (StringUtils.isBlank(value)) {
							ncond.put("EquelValue", " 1=1 ");
						} else {
							ncond.put("notEquelValue", " 1=0 ");
						}
						thisUserConditions.addCondition(ncond);
					}
				}
				// Custom conditions get the same remapping; matched ones go into the custom list,
				// unmatched ones are added as ordinary conditions.
				for (Map<String, Object> cond : userConditions.getCustomCondition()) {
					Map<String, Object> ncond = Maps.newHashMap();
					ncond.putAll(cond);
					String key = MessageFormat.format("{0}_{1}", MapUtils.getString(ncond, "aliasTableName"), MapUtils.getString(ncond, "fieldName"));

					DisplayField thisField = sourceGroup.getSourceFields().get(sourceGroup.getFieldKeyMap().get(key));

					if (null != thisField && !"empty".equals(thisField.getName())) {
						ncond.put("aliasTableName",	thisField.getAliasTableName());
						ncond.put("fieldName", thisField.getName());
						thisUserConditions.addCustomCondition(ncond);
					} else {
						String value = MapUtils.getString(ncond, "fieldValue");
						if (StringUtils.isBlank(value)) {
							ncond.put("EquelValue", " 1=1 ");
						} else {
							ncond.put("notEquelValue", " 1=0 ");
						}
						thisUserConditions.addCondition(ncond);
					}
				}

				// User conditions are rendered before custom ones, both into this sub-query's
				// WHERE.
				ConditionUtils.doUserCon(thisUserConditions, subSqlCriterion.getWhereSql(), queryBean);
				ConditionUtils.doCustomCon(thisUserConditions, subSqlCriterion.getWhereSql(), queryBean);

				ConditionUtils.doDefaultCon(queryBean.getTables(), subSqlCriterion);
				// Sub-criteria are appended in sourceGroups order. The ordering and penetration
				// code below reads getSubSqlCriterions() by group index, so the two lists must
				// stay aligned.
				sqlCriterion.getSubSqlCriterions().add(subSqlCriterion);
			}
			// The outer select takes every display field, formula fields included, unlike the
			// non-union branch.
			for (DisplayField displayField : queryBean.getDisplayFields()
					.values()) {
				sqlCriterion.addSelect(displayField.key(),
						displayField.whereSql());
			}
			// Custom order fields replace the design's order list entirely whenever at least one
			// is supplied.
			if (CollectionUtils.isNotEmpty(userConditions.getCustomOrderFields())) {
				List<Map<String, String>> customOrderFields = userConditions.getCustomOrderFields();
				int len = customOrderFields.size();
				for (int i = 0; i < len; i++) {
					Map<String, String> customOrderField = customOrderFields.get(i);
					OrderField orderField = new OrderField();
					orderField.setOrderBy(customOrderField.get("orderType"));
					// The display-field key is taken from "key" unless an aliasTableName entry is
					// present, in which case it is derived from alias and fieldName through
					// SimpleField.key().
					String key = customOrderField.get("key");
					if (customOrderField.containsKey("aliasTableName")) {
						key = SimpleField.create(customOrderField.get("aliasTableName"), customOrderField.get("fieldName")).key();
					}

					DisplayField df = queryBean.getDisplayFields().get(key);
					Field field = queryBean.getField(df);
					// For a field that needs order conversion, each group whose source fields
					// contain it gets an extra join and a converted column from
					// OrderUtil.getJoinTable. A group without it gets a null column instead. The
					// index i passed along is the position of this order field.
					if (OrderUtil.isOrderConvertField(field)) {
						// 处理orderFields
						int len1 = queryBean.getSourceGroups().size();
						for (int j = 0; j < len1; j++) {
							QueryDataSourceGroup sourceGroup = queryBean.getSourceGroups().get(j);
							SQLCriterion subSqlCri = sqlCriterion.getSubSqlCriterions().get(j);
							DisplayField thisField = sourceGroup.getSourceFields().get(sourceGroup.getFieldKeyMap().get(key));
							if (null != thisField) {
								@SuppressWarnings("unchecked")
								Pair<JoinTable, SimpleField> pair = OrderUtil.getJoinTable(queryBean, i, thisField);
								subSqlCri.addJoinTable(pair.getLeft());
								subSqlCri.addSelect(OrderUtil.orderKey(thisField.key()), pair.getRight().whereSql());
							} else {
								subSqlCri.addSelect(sourceGroup.getFieldKeyMap().get(df.key()) + i + "_order", "null");
							}
						}
						// The outer query exposes the converted column and sorts by it first, then
						// by the original display column as a tiebreak, both in the requested
						// direction.
						sqlCriterion.addSelect(OrderUtil.orderKey(df.key()),df.whereSql());
						sqlCriterion.addOrder(OrderUtil.orderKey(df.key()), orderField.getOrderBy());
						sqlCriterion.addOrder(df.key(), orderField.getOrderBy());
					} else {
						sqlCriterion.addOrder(df.key(), orderField.getOrderBy());
					}
				}
			} else {
				// Design order fields follow the same per-group conversion as custom ones, using
				// the order field's own DisplayField instead of a key lookup.
				int len = queryBean.getOrderFields().size();
				for (int i = 0; i < len; i++) {
					OrderField orderField = queryBean.getOrderFields().get(i);
					DisplayField df = orderField.getField();
					Field field = queryBean.getField(df);
					if (OrderUtil.isOrderConvertField(field)) {
						// 处理orderFields
						int len1 = queryBean.getSourceGroups().size();
						for (int j = 0; j < len1; j++) {
							QueryDataSourceGroup sourceGroup = queryBean.getSourceGroups().get(j);
							SQLCriterion subSqlCri = sqlCriterion.getSubSqlCriterions().get(j);
							DisplayField thisField = sourceGroup.getSourceFields().get(sourceGroup.getFieldKeyMap().get(df.key()));
							if (null != thisField) {
								@SuppressWarnings("unchecked")
								Pair<JoinTable, SimpleField> pair = OrderUtil.getJoinTable(queryBean, i, thisField);
								subSqlCri.addJoinTable(pair.getLeft());
								subSqlCri.addSelect(OrderUtil.orderKey(thisField.key()), pair.getRight().whereSql());
							} else {
								subSqlCri.addSelect(sourceGroup.getFieldKeyMap().get(df.key()) + i + "_order", "null");
							}
						}
						sqlCriterion.addSelect(OrderUtil.orderKey(df.key()),df.whereSql());
						sqlCriterion.addOrder(OrderUtil.orderKey(df.key()), orderField.getOrderBy());
						sqlCriterion.addOrder(df.key(), orderField.getOrderBy());
					} else {
						sqlCriterion.addOrder(df.key(), orderField.getOrderBy());
					}
					// An order column that is not also displayed is added to the outer select so
					// the ORDER BY can refer to it.
					if (!queryBean.getDisplayFields().containsKey(orderField.getField().key())) {
						sqlCriterion.addSelect(orderField.getField().key(), orderField.getField().whereSql());
					}
				}
			}
			// Penetration is read without a null check, so the design must always carry a
			// PenetrateBean.
			PenetrateBean penetrate = queryBean.getPenetrate();
			if(penetrate.isEnable()){
				// The outer select declares entityId and dataId with empty expressions; each union
				// branch supplies the actual values.
				sqlCriterion.addSelect("entityId", "");
				sqlCriterion.addSelect("dataId", "");
				int len = dataSources.size();
				for (int i=0;i< len;i++) {
					QueryDataSourceGroup sourceGroup = dataSources.get(i);
					SQLCriterion subSqlCriterion = sqlCriterion.getSubSqlCriterions().get(i);
					List<Table> tables = Lists.newArrayList(sourceGroup.getTables().values());
					// The entity id of the group's first table, as a string, marks which group a
					// result row came from.
					subSqlCriterion.addSelect("entityId", tables.get(0).getEntityId().toString());
					SimpleField simpleField = null;
					// A single table contributes its id field if it is master, else its foreign
					// field. With two or more tables, the master's id is used, picked by the same
					// first-or-second rule as the join.
					if (tables.size() == 1) {
						Table table = tables.get(0);
						String dataFieldName = table.isMaster() ? table.getIdField() : table.getForeignField();
						simpleField = SimpleField.create(table.getAliasTableName(), dataFieldName);
					} else {
						Table table = tables.get(0).isMaster() ? tables.get(0): tables.get(1);
						simpleField = SimpleField.create(table.getAliasTableName(), table.getIdField());
					}
					subSqlCriterion.addSelect("dataId", simpleField.whereSql());
				}
			}
		}else {
				// Non-union mode: the first table in map order is the FROM table, and table i (i ≥
				// 1) is joined with relationList entry i − 1. For tables a, b, c, table b uses
				// entry 0 and c uses entry 1. All joins share one joinType.
				List<Table> tables = Lists.newArrayList(queryBean.getTables().values());
				Map<String, Object> joinRelation = queryBean.getJoinRelations();
				String joinType = MapUtils.getString(joinRelation, "joinType");
				@SuppressWarnings("unchecked")
				List<List<Map<String, Object>>> relationList = (List<List<Map<String, Object>>>) joinRelation.get("relationList");
				int size = tables.size();
				for (int i = 0; i < size; i++) {
					Table table = tables.get(i);
					if (i > 0) {
						JoinTable joinTable = new JoinTable();
						joinTable.setAliasTableName(table.getAliasTableName());
						joinTable.setTableName(table.getTableName());
						// joinType must be the exact name of a JoinType constant, otherwise
						// valueOf throws IllegalArgumentException.
						joinTable.setJoinType(ReportConstants.JoinType.valueOf(joinType));
						List<Map<String, Object>> relations = relationList.get(i - 1);
						List<SimpleField[]> connect = Lists.newArrayList();
						// Each relation map adds one aDataSource.aDataSourceField =
						// bDataSource.bDataSourceField pair, and the pairs together make up the
						// join's condition.
						for (Map<String, Object> map : relations) {
							String aDataSource = MapUtils.getString(map, "aDataSource");
							String aDataSourceField = MapUtils.getString(map,"aDataSourceField");
							SimpleField left = SimpleField.create(aDataSource, aDataSourceField);
							String bDataSource = MapUtils.getString(map, "bDataSource");
							String bDataSourceField = MapUtils.getString(map,"bDataSourceField");
							SimpleField right = SimpleField.create(bDataSource, bDataSourceField);
							connect.add(new SimpleField[]{left,right});
						}
						joinTable.setConnect(connect);
						sqlCriterion.addJoinTable(joinTable);
					} else {
						JoinTable joinTable = new JoinTable();
						joinTable.setTableName(table.getTableName());
						joinTable.setAliasTableName(table.getAliasTableName());
						sqlCriterion.addJoinTable(joinTable);
					}
				}

				for (DisplayField displayField : queryBean.getDisplayFields().values()) {
					// Formula fields are left out of the SQL select.
					if(!(displayField instanceof FormulaField)){
						sqlCriterion.addSelect(displayField.key(),displayField.whereSql());
					}
				}
				if (CollectionUtils.isNotEmpty(userConditions.getCustomOrderFields())) {
					List<Map<String, String>> customOrderFields = userConditions
							.getCustomOrderFields();
					int len = customOrderFields.size();
					for (int i = 0; i < len; i++) {
						Map<String, String> customOrderField = customOrderFields
								.get(i);
						OrderField orderField = new OrderField();
						orderField.setOrderBy(customOrderField.get("orderType"));
						String key = customOrderField.get("key");
						if (customOrderField.containsKey("aliasTableName")) {
							key = SimpleField.create(
									customOrderField.get("aliasTableName"),
									customOrderField.get("fieldName")).key();
						}

						// The matched display field is attached to a fresh OrderField, and
						// OrderUtil.convertOrder handles any conversion join, select and ORDER BY
						// for it.
						DisplayField df = queryBean.getDisplayFields().get(key);
						orderField.setField(df);
						OrderUtil.convertOrder(queryBean, sqlCriterion, i, orderField);
					}

				} else {
					int len = queryBean.getOrderFields().size();
					for (int i = 0; i < len; i++) {
						OrderField orderField = queryBean.getOrderFields().get(i);
						DisplayField displayField = orderField.getField();
						// Order columns that are not displayed are selected first, so the ORDER BY
						// produced by convertOrder can refer to them.
						if (!queryBean.getDisplayFields()
								.containsKey(displayField.key())) {
							sqlCriterion.addSelect(displayField.key(),
									displayField.whereSql());
						}
						OrderUtil.convertOrder(queryBean, sqlCriterion, i, orderField);
					}
				}
				// Conditions are rendered in a fixed order: system, user, custom, then table
				// defaults.
				ConditionUtils.doSysCon(queryBean.getSystemCondition(),
						sqlCriterion.getWhereSql(), queryBean);
				ConditionUtils.doUserCon(userConditions,
						sqlCriterion.getWhereSql(), queryBean);
				ConditionUtils.doCustomCon(userConditions,
						sqlCriterion.getWhereSql(), queryBean);
				ConditionUtils.doDefaultCon(queryBean.getTables(), sqlCriterion);
                PenetrateBean penetrate = queryBean.getPenetrate();
                // Each configured table penetration adds its default penetrate fields to the
                // select under their keys. getPenetrateParams later reads those same keys from the
                // row.
                if(penetrate.isEnable()){
                    for(TablePenetrate tp :penetrate.getTablePenetList()){
                        List<SimpleField> fields = dataSourceManager.findDefaultPenetrateFields(queryBean.getTables().values(), tp);
                        for(SimpleField field : fields){
                            sqlCriterion.addSelect(field.key(),field.whereSql());
                        }
                    }
                }
		}
		return sqlCriterion;
	}

	/**
	 * Loads the query design for the report, builds the criterion exactly as findReportResult
	 * does, and asks the DAO only for the SQL entity without running it. The result is a
	 * one-element list.
	 */
	@Override
	public List<SQLDao.SQLEntity> findSQLEntity(ReportDesign design,
			ReportQueryParams queryParams) throws BusinessException {
		QueryDesignBean queryBean = designManager.getQueryDesignBean(design);

		UserConditions userConditions = new UserConditions(queryParams.getUserConditions());
		userConditions.setCustomOrderFields(queryParams.getCustomOrderFields());
		
		userConditions.setCustomCondition(queryParams.getCustomCondition());
		SQLCriterion sqlCriterion = getSQLCriterion(queryBean, userConditions);

		SQLDao.SQLEntity sqlEntity = sqlDao.getSQLEntity(sqlCriterion);

		return Lists.newArrayList(sqlEntity);
	}


    /**
     * Only row mode produces parameters; any other mode returns the enable flag with an empty map.
     * For union designs, the row's entityId is matched against each table penetration's entity id.
     * Every default penetrate field of a match is mapped to the row's dataId, and the flag becomes
     * false if nothing matches. For other designs, the non-null row values under each penetrate
     * field key are copied as strings.
     */
    @Override
    public Pair<Boolean, Map<String, String> > getPenetrateParams(QueryDesignBean queryDesignBean, Map<String, Object> rowData)
            throws BusinessException {
        PenetrateBean pene = queryDesignBean.getPenetrate();
        Boolean penetrate = pene.isEnable();
        Map<String,String> rowParams = new HashMap<String, String>();
        if(ReportConstants.PenetrateMode.row.name().equals(pene.getMode())){
            if(ReportConstants.QueryMergeType.union.name().equals(queryDesignBean.getMergeType())){
                String entityId = MapUtils.getString(rowData, "entityId");
                rowParams.put("entityId", entityId);
                String dataId = MapUtils.getString(rowData, "dataId");
                boolean canPenet = false;
                for(TablePenetrate tp : pene.getTablePenetList()){
                    if(entityId.equals(tp.getEntityId().toString())){
                        canPenet = true;
                        List<SimpleField> fields = dataSourceManager.findDefaultPenetrateFields(queryDesignBean.getTables().values(), tp);
                        for(SimpleField field : fields){
                            rowParams.put(field.key(), dataId);
                        }
                    }
                }
                if(!canPenet){
                    penetrate = false;
                }
            }else{
                for(TablePenetrate tp : pene.getTablePenetList()){
                    List<SimpleField> fields = dataSourceManager.findDefaultPenetrateFields(queryDesignBean.getTables().values(), tp);
                    for(SimpleField field : fields){
                        if(null != rowData.get(field.key())){
                            rowParams.put(field.key(), rowData.get(field.key()).toString());
                        }
                    }
                }
            }
        }
        return Pair.of(penetrate, rowParams);
    }
}
