/*
 * Helpers for statistics reports that remove a header's grouping from a SQL criterion and choose
 * which display fields to show. Drill-through fields come from the first table-penetrate entry,
 * falling back to the design's own non-formula fields. filterHide works on a copy, so the list
 * passed in is left unchanged.
 */
package com.rentedex.ctp.report.engine.util;

import com.google.common.collect.Lists;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title       : 统计工具类</p>
 */
public class StatsUtil {
	public static void removeGroup(SQLCriterion sqlCriterion, HeaderField headerField) {
		// A header without a group type is grouped by its own key; otherwise each key its
		// GroupType produces is removed, and an unknown type name makes valueOf throw.
		if(StringUtils.isEmpty(headerField.getGroupType())) {
			sqlCriterion.removeGroup(headerField.key());
		}else {
			GroupType groupType = GroupType.valueOf(headerField.getGroupType());
			for(String key:groupType.keys(headerField)) {
				sqlCriterion.removeGroup(key);
			}
		}
	}

	public static List<DisplayField> getPenetrateShowField(StatsDesignBean statsBean) {
		// Only the first drill-through table is read; an empty list makes get(0) throw.
		TablePenetrate tp = statsBean.getPenetrate().getTablePenetList().get(0);
		List<Map<String,String>> showFieldsMap = (List<Map<String,String>>)tp.getProperties().get("showFields");
		List<DisplayField> showFields = Lists.newArrayList();

		// When no drill-through fields are configured, every display field except formula fields
		// is used.
		if(CollectionUtils.isEmpty(showFieldsMap)){
			for (DisplayField f : statsBean.getDisplayFields()) {
				if(!(f instanceof FormulaField)){
					showFields.add(f);
				}
			}
		}else{
			for (Map<String,String> fieldMap : showFieldsMap) {
				showFields.add(BeanUtil.create(fieldMap,DisplayField.class));
			}
		}
		return showFields;
	}

	//删除需要隐藏的字段
	public static List<DisplayField> filterHide(List<? extends DisplayField> displayFieldso){
		List<DisplayField> displayFields = new ArrayList<DisplayField>(displayFieldso);
		Iterator<DisplayField> dispalyIte = displayFields.iterator();
		// Removing through the iterator avoids a ConcurrentModificationException that list.remove
		// would cause during the loop.
		while(dispalyIte.hasNext()){
			DisplayField displayField = dispalyIte.next();
			if(displayField.isHideField()){
				dispalyIte.remove();
			}
		}
		return displayFields;
	}
}
