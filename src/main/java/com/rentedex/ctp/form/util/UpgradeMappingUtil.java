/*
 * init fills the caller's upgrade map through the form definition DAO, then runs the business
 * DAO's org-account init, and wraps any SQLException in BusinessException. delete removes the
 * FORM_UPGRADE_MAPPING rows whose NEWID is in the given ids.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.business.BusinessDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class UpgradeMappingUtil {

	private static final Log logger = CtpLogFactory.getLog(UpgradeMappingUtil.class);

	public static void init(Map<String, Object> upgradeMap) throws BusinessException {
		FormDefinitionDAO dao = (FormDefinitionDAO) AppContext.getBean("formDefinitionDAO");
		BusinessDAO bdao = (BusinessDAO) AppContext.getBean("businessDAO");
		try {
			dao.initUpgradeMap(upgradeMap);
			bdao.initOrgAccocunt();
		} catch (SQLException sqle) {
			throw new BusinessException(sqle);
		}
	}

	public static void insertAll(final List<Map<String, Object>> dataList) throws SQLException, BusinessException {
	}

	public static void delete(long[] dataId) {
		JDBCAgent jdbc = null;
		try {
			jdbc = new JDBCAgent();
			// Records a delete on this table with the JDBC tracking utility before the statement
			// runs.
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete, "FORM_UPGRADE_MAPPING");
			String sql = "delete from FORM_UPGRADE_MAPPING where NEWID in (" + StringUtils.arrayToString(dataId) + ")";
			jdbc.execute(sql);
		} catch (BusinessException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (SQLException e3) {
			logger.error(e3.getMessage(), e3);
		} finally {
			// jdbc stays null only if the JDBCAgent constructor threw; otherwise it is always
			// closed.
			if (jdbc != null) {
				jdbc.close();
			}
		}
	}
}
