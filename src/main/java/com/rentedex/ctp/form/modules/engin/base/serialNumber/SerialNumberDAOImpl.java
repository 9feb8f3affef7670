/*
 * Stores and queries FormSerialNumber definitions in the form_serial_number table through three
 * access paths: DBAgent for HQL queries, saves and bulk updates; JDBCAgent for plain SQL reads;
 * and a raw JDBC connection with its own transaction for updating an existing number's counter and
 * mark date. saveOrUpdate picks the raw path only when the entity's isNew extra attribute is the
 * text false. selectByFlipInfo builds its HQL from parameter keys filtered through isPropertyPath.
 * The methods share only the static logger.
 */
package com.rentedex.ctp.form.modules.engin.base.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class SerialNumberDAOImpl implements SerialNumberDAO {

    private final static Log logger = CtpLogFactory.getLog(SerialNumberDAOImpl.class);

    @Override
    public void saveOrUpdate(FormSerialNumber formSerialNumberPO) throws BusinessException {
        // Only an entity flagged isNew = "false" takes the raw JDBC path; a null entity or any
        // other flag value falls through to DBAgent.saveOrUpdate.
        if (formSerialNumberPO != null && "false".equals(formSerialNumberPO.getExtraAttr("isNew"))) {
            // The connection's original auto-commit mode is remembered here and put back in the
            // finally block before the connection is closed.
            boolean autoCommit = false;
            Connection conn = null;
            PreparedStatement stmt = null;
            // Only value and CURRENT_MARK_DATE are written; every other column of the row is left
            // as stored.
            final String sql = "update form_serial_number set value=?, CURRENT_MARK_DATE=? where id=?";
            try {
                conn = JDBCAgent.getRawConnection();
                autoCommit = conn.getAutoCommit();
                conn.setAutoCommit(false);
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, formSerialNumberPO.getValue());
                // getCurrentMarkDate must be non-null here; a NullPointerException is not a
                // SQLException, so it skips the rollback below and leaves through the finally
                // block.
                stmt.setDate(2, new Date(formSerialNumberPO.getCurrentMarkDate().getTime()));
                stmt.setLong(3, formSerialNumberPO.getId());
                stmt.execute();
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
                // On a SQL failure the work is rolled back, and the error is rethrown unchecked as
                // IllegalStateException, so callers see it outside the BusinessException contract.
                try {
                    if (null != conn) {
                        conn.rollback();
                    }
                } catch (SQLException e1) {
                    logger.error(e1.getMessage(), e1);
                }
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                // The finally block runs in a fixed order: commit whenever a connection was
                // obtained, close the statement, restore auto-commit, then close the connection;
                // each step logs its own SQLException so the later steps still run.
                try {
                    if (null != conn) {
                        conn.commit();
                    }
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                if (conn != null) {
                    try {
                        conn.setAutoCommit(autoCommit);
                    } catch (SQLException e) {
                        logger.error(e.getMessage(), e);
                    }
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        } else {
            DBAgent.saveOrUpdate(formSerialNumberPO);
        }
    }

    /**
     * Unlike saveOrUpdate, always goes through DBAgent regardless of the isNew flag.
     */
    @Override
    public void saveForceFlush(FormSerialNumber formSerialNumberPO) throws BusinessException {
        DBAgent.saveOrUpdate(formSerialNumberPO);
    }

    @Override
    public List<FormSerialNumber> selectAll() throws BusinessException {
        return selectAllByVersion("");
    }

    @Override
    public List<FormSerialNumber> selectAllByVersion(String version) throws BusinessException {
        // When StringUtil.checkNull accepts the version, rows whose version column is null are
        // matched instead of comparing against the argument.
        if (StringUtil.checkNull(version)) {
            String hql = " from FormSerialNumber f where f.version is null";
            return DBAgent.find(hql);
        }
        String hql = " from FormSerialNumber f where f.version = :version";

        Map<String, String> map = new HashMap<>();
        map.put("version", version);
        return DBAgent.find(hql, map);
    }

    /**
     * Reads the row with plain SQL and copies columns into a new FormSerialNumber by hand; returns
     * null when no row matches or when the query itself fails.
     */
    @Override
    public FormSerialNumber selectById(Long id) throws BusinessException {
        FormSerialNumber serialNumber = null;
        JDBCAgent jdbcAgent = new JDBCAgent(true);
        try {
            jdbcAgent.execute("select * from form_serial_number where id=" + id);
            List<Map<String, Object>> results = jdbcAgent.resultSetToList();
            if (results != null && results.size() > 0) {
                // Only the first row is used; column values are fetched under lower-case keys.
                Map<String, Object> result = results.get(0);
                serialNumber = new FormSerialNumber();
                Object idObj = result.get("id");
                if (idObj != null) {
                    // Numeric columns go through String.valueOf and then parse, so any Number type
                    // or numeric text converts, e.g. a stored 12 becomes 12L; a null column leaves
                    // the field at its default.
                    serialNumber.setId(Long.parseLong(String.valueOf(idObj)));
                }
                Object variableNameObj = result.get("VARIABLE_NAME".toLowerCase());
                if (variableNameObj != null) {
                    serialNumber.setVariableName(String.valueOf(variableNameObj));
                }
                Object valueObj = result.get("VALUE".toLowerCase());
                if (valueObj != null) {
                    serialNumber.setValue(Long.parseLong(String.valueOf(valueObj)));
                }
                Object digitObj = result.get("DIGIT".toLowerCase());
                if (digitObj != null) {
                    serialNumber.setDigit(Integer.parseInt(String.valueOf(digitObj)));
                }
                Object prefixObj = result.get("PREFIX".toLowerCase());
                if (prefixObj != null) {
                    serialNumber.setPrefix(String.valueOf(prefixObj));
                }
                Object numberStepObj = result.get("NUMBER_STEP".toLowerCase());
                if (numberStepObj != null) {
                    serialNumber.setNumberStep(Long.parseLong(String.valueOf(numberStepObj)));
                }
                Object createDate = result.get("CREATE_DATE".toLowerCase());
                if (createDate != null) {
                    // Date columns are cast directly, so the driver must hand back a
                    // java.util.Date or a subclass of it, otherwise the cast fails.
                    serialNumber.setCreateDate((java.util.Date) createDate);
                }
                Object stateObj = result.get("STATE".toLowerCase());
                if (stateObj != null) {
                    serialNumber.setState(Integer.parseInt(String.valueOf(stateObj)));
                }
                Object accountObj = result.get("ACCOUNT_ID".toLowerCase());
                if (accountObj != null) {
                    serialNumber.setAccountId(Long.parseLong(String.valueOf(accountObj)));
                }
                Object formIdObj = result.get("FORM_ID".toLowerCase());
                if (formIdObj != null) {
                    serialNumber.setFormId(Long.parseLong(String.valueOf(formIdObj)));
                }
                Object textTimeBeginObj = result.get("TEXT_TIME_BEHIND".toLowerCase());
                if (textTimeBeginObj != null) {
                    serialNumber.setTextTimeBehind(String.valueOf(textTimeBeginObj));
                }
                Object textTimeFrontObj = result.get("TEXT_TIME_FRONT".toLowerCase());
                if (textTimeFrontObj != null) {
                    serialNumber.setTextTimeFront(String.valueOf(textTimeFrontObj));
                }
                Object timeDateObj = result.get("TIME_DATE".toLowerCase());
                if (null != timeDateObj) {
                    serialNumber.setTimeDate(Integer.parseInt(String.valueOf(timeDateObj)));
                }
                Object suffixObj = result.get("SUFFIX".toLowerCase());
                if (null != suffixObj) {
                    serialNumber.setSuffix(String.valueOf(suffixObj));
                }
                Object minValObj = result.get("MIN_VALUE".toLowerCase());
                if (minValObj != null) {
                    serialNumber.setMinValue(Long.parseLong(String.valueOf(minValObj)));
                }
                Object rulReset = result.get("RULE_RESET".toLowerCase());
                if (rulReset != null) {
                    serialNumber.setRuleReset(Integer.parseInt(String.valueOf(rulReset)));
                }
                Object markDateObj = result.get("CURRENT_MARK_DATE".toLowerCase());
                if (markDateObj != null) {
                    serialNumber.setCurrentMarkDate((java.util.Date) markDateObj);
                }
                Object fix = result.get("FIX_LEN_SHOW".toLowerCase());
                if (fix != null) {
                    serialNumber.setFixLenShow(Integer.parseInt(String.valueOf(fix)));
                }
            }
        } catch (Exception e) {
            // Any exception, including a parse or cast failure midway, is only logged; since the
            // object was created before the fields were filled, a partly populated object can then
            // be returned.
            logger.error(e.getMessage(), e);
        } finally {
            if (jdbcAgent != null) {
                jdbcAgent.close();
            }
        }
        return serialNumber;
    }

    @Override
    public void delete(long[] ids) throws BusinessException {
        // The ids are joined by StringUtils.arrayToString into the IN list text, so the statement
        // carries no bound parameters.
        String hql = "delete from FormSerialNumber f where f.id in (" + StringUtils.arrayToString(ids) + ")";
        DBAgent.bulkUpdate(hql, new Object[0]);
    }

    @Override
    public void delete(Long id) throws BusinessException {
        String hql = "delete from FormSerialNumber f where f.id = ? ";
        DBAgent.bulkUpdate(hql, new Object[]{id});
    }

    /**
     * Each accepted key becomes a condition: its text after the first dot is the parameter name,
     * state and accountId compare for equality after parsing, and anything else is a contains
     * match. For example key f.state with "1" yields "and f.state = :state" bound to 1, and key
     * prefix with AB yields "and prefix like :prefix" bound to %AB%.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        String sql = " from FormSerialNumber where 1=1";
        Map<String, Object> p = new HashMap<>();
        if (params != null) {
            Iterator<String> ite = params.keySet().iterator();
            while (ite.hasNext()) {
                String key = ite.next();
                // Keys are placed verbatim into the query text, so any key that is not a
                // dot-separated identifier path is dropped without error.
                if (!isPropertyPath(key)) {
                    continue;
                }
                int count = key.indexOf(".");
                String pKey = key;
                // A null value becomes an empty string; for state or accountId that empty text
                // then fails to parse with NumberFormatException, and a non-String value there
                // fails the cast.
                Object pValue = params.get(key) == null ? "" : params.get(key);
                if (count > -1) {
                    pKey = pKey.substring(count + 1, pKey.length());
                }
                if ("state".equals(pKey)) {
                    sql += " and " + key + " = :" + pKey + " ";
                    pValue = Integer.parseInt((String) pValue);
                } else if ("accountId".equals(pKey)) {
                    sql += " and " + key + " = :" + pKey + " ";
                    pValue = Long.parseLong((String) pValue);
                } else {
                    sql += " and " + key + " like :" + pKey + " ";
                    pValue = "%" + pValue.toString() + "%";
                }
                // Two keys with the same text after the dot, such as a.name and b.name, share one
                // parameter name, and the later value overwrites the earlier binding.
                p.put(pKey, pValue);
            }
        }
        // Newest first, with id breaking ties between equal creation dates so the paging order is
        // deterministic.
        sql += " order by createDate desc,id desc";
        return DBAgent.findByValueBean(sql, p, fi);
    }

    /**
     * Accepts a key only if every dot-separated part is non-empty, starts with a non-digit and
     * holds only letters, digits or underscores: f.variableName passes, while 1abc, a..b and a.
     * fail.
     */
    private static boolean isPropertyPath(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so a key ending in a dot is rejected instead of
        // silently trimmed.
        for (String part : key.split("\\.", -1)) {
            if (part.isEmpty() || Character.isDigit(part.charAt(0))) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets the same formId and state on every serial number whose id is in fsnList, in one bulk
     * statement.
     */
    @Override
    public void updateByList(List<Long> fsnList, Long formId, int state) throws BusinessException {
        String sql = "UPDATE FormSerialNumber SET formId = :formId,state = :state WHERE id IN (:ids)";
        Map<String, Object> nameParameters = new HashMap<>();
        nameParameters.put("formId", formId);
        nameParameters.put("state", state);
        nameParameters.put("ids", fsnList);
        DBAgent.bulkUpdate(sql, nameParameters);
    }

    @Override
    public List<FormSerialNumber> findByFormId(Long formId) throws BusinessException {
        String sql = " from FormSerialNumber where formId = :formId ";
        Map<String, Object> nameParameters = new HashMap<>();
        nameParameters.put("formId", formId);
        return DBAgent.find(sql, nameParameters);
    }

    @Override
    public void updateUnBindSerialNumberByForm(long formId) throws BusinessException {
        // Unbinding clears formId to null and resets state to NO for every serial number currently
        // bound to the given form.
        String sql = "update FormSerialNumber set formId = :formId , state = :state where formId = :localFormId";
        Map<String, Object> nameParameters = new HashMap<>();
        nameParameters.put("formId", null);
        nameParameters.put("state", Enums.SerialNumberState.NO.getKey());
        nameParameters.put("localFormId", formId);
        DBAgent.bulkUpdate(sql, nameParameters);
    }

    @Override
    public List<FormSerialNumber> findSerialNumberByNameAccount(String name, Long accountId) throws BusinessException {
        // State NO is always required; name and account filters are appended only when given, with
        // a blank name counting as absent.
        StringBuilder sql = new StringBuilder(" from FormSerialNumber where state = :state ");
        Map<String, Object> nameParameters = new HashMap<>();
        nameParameters.put("state", Enums.SerialNumberState.NO.getKey());
        if (Strings.isNotBlank(name)) {
            sql.append(" and variableName=:variableName");
            nameParameters.put("variableName", name);
        }
        if (accountId != null) {
            sql.append(" and accountId=:accountId");
            nameParameters.put("accountId", accountId);
        }
        return DBAgent.find(sql.toString(), nameParameters);
    }

    @Override
    public List<FormSerialNumber> selectByIds(List<Long> idList) throws BusinessException {
        // idList must be non-null; its elements are copied into an array and wrapped back into a
        // list for the ids binding.
        Long[] ids = new Long[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            ids[i] = idList.get(i);
        }
        String hql = "from FormSerialNumber f where f.id in (:ids)";
        Map<String, Object> nameParameters = new HashMap<>();
        nameParameters.put("ids", Arrays.asList(ids));
        return DBAgent.find(hql, nameParameters);
    }

    @Override
    public List<Map<String, Object>> findCAP4FormBeanInfo(List<Long> formIds) throws BusinessException {
        List<Map<String, Object>> results = null;
        // A null id list returns null without touching the database.
        if (formIds == null) {
            return results;
        }
        JDBCAgent jdbcAgent = null;
        try {
            jdbcAgent = new JDBCAgent(true);
            // One placeholder per id is built, e.g. three ids give ?,?,? , and the ids themselves
            // are passed as the statement parameters in the same order.
            int i = 0;
            StringBuilder placeholder = new StringBuilder();
            for (Long formId : formIds) {
                if (i > 0) {
                    placeholder.append(",");
                }
                placeholder.append("?");
                i++;
            }
            jdbcAgent.execute("select id,name from cap_form_definition where id in (" + placeholder + ")", formIds);
            results = jdbcAgent.resultSetToList();
        } catch (Exception e) {
            // A query failure is logged and the method returns null, the same result as a null
            // input.
            logger.error(e.getMessage(), e);
        } finally {
            if (jdbcAgent != null) {
                jdbcAgent.close();
            }
        }
        return results;
    }
}
