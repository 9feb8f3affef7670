/*
 * Gives category definitions a shared orphan cleanup. It finds CTP_DATA_I18N rows of this
 * category, language and value that no row of the subclass's reference table points to, and
 * deletes them in one statement.
 */
package com.rentedex.ctp.common.datai18n;

import com.rentedex.ctp.util.JDBCAgent;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCategoryDefinition implements CategoryDefinition {
	private static Log	LOG	= LogFactory.getLog(AbstractCategoryDefinition.class);

	@Override
	public void removeOrphanByValue(String language, String value) {
		JDBCAgent jdbcAgent = new JDBCAgent(true, false);
		try {
			// 查出指定语种、类目和值下未被业务表引用的数据
			List<String> params = new ArrayList<String>(3);
			params.add(language);
			params.add(getCategory());
			params.add(value);
			String column = getRefColumnName();
			// The left join leaves t's column null only when no reference row matches, so only
			// unreferenced ids are selected. The three parameters bind in the order language,
			// category, value.
			String sql = "SELECT d.id FROM CTP_DATA_I18N d LEFT JOIN " + getRefTableName() + " t ON t." + column
					+ " = d.id WHERE d.language=? AND d.category=? AND d.i18n_value=? AND t." + column + " is null";
			jdbcAgent.execute(sql, params);
			// 将待删除数据的主键放入集合中
			List<Long> orphans = new ArrayList<Long>();
			ResultSet result = jdbcAgent.getQueryResult();
			while (result.next()) {
				orphans.add(result.getLong("id"));
			}
			result.close();
			// 执行删除动作
			int size = orphans.size();
			if (size > 0) {
				StringBuffer buffer = new StringBuffer();
				// Adds one placeholder per id and then removes the trailing comma, so three
				// orphans give ?,?,?.
				for (int i = 0; i < size; i++) {
					buffer.append("?,");
				}
				buffer.deleteCharAt(buffer.length() - 1);
				jdbcAgent.execute("DELETE FROM CTP_DATA_I18N WHERE id in (" + buffer + ")", orphans);
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, and the finally block closes the agent on
			// every path.
			LOG.error(e.getLocalizedMessage(), e);
		} finally {
			jdbcAgent.close();
		}
	}

	/**
	 * 清理类目定义在项目插件中留下的数据残留
	 */
	@Override
	public void clean() {
	}
}
