/*
 * Reads and writes product-information settings in the ctp_config table and looks up one org
 * unit's name, all through a Connection supplied by the caller. Each method opens its own
 * JDBCAgent on that shared connection and closes the agent in finally. Errors are logged and
 * swallowed, so callers get an empty map, null or a silent no-op instead of an exception.
 */
package com.rentedex.ctp.product.dao;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductInfoDaoImpl implements ProductInfoDao {
    private static final Log log = LogFactory.getLog(ProductInfoDaoImpl.class);
    /**
     * Owned by the caller; these methods never close it, only their JDBCAgent wrappers.
     */
    private Connection       con;

    public ProductInfoDaoImpl(Connection con) {
        this.con = con;
    }

    @Override
    public Map<String, String> getProductInfoConfigs() {
        Map<String, String> configs = new HashMap<String, String>();
        JDBCAgent dba = new JDBCAgent(con);
        try {

            dba.execute("SELECT * FROM ctp_config WHERE config_category=?", "ctp_product_information");
            List<Map> cfgs = dba.resultSetToList();
            for (Map row : cfgs) {
                // String.valueOf turns a null column into the text "null", and a repeated
                // config_item overwrites the earlier value.
                configs.put(String.valueOf(row.get("config_item")), String.valueOf(row.get("config_value")));
            }

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        } finally {
            dba.close();
        }
        return configs;
    }
    
    public String getRootAccountName(ProductEditionEnum productEdition) {
    	// 集团版本
    	long id = (Boolean) SysFlag.sys_isGroupVer.getFlag() ? -1730833917365171641L : 670869647114347L;	
        JDBCAgent dba = new JDBCAgent(con);
        try {
            dba.execute("select name from org_unit WHERE id=?", Long.valueOf(id));
            List<Map> names = dba.resultSetToList();
            // No matching row yields null, the same result as a failed query.
            if(names.isEmpty()) {
            	return null;
            }
            return (String)names.get(0).get("name");
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return null;
        } finally {
            dba.close();
        }
    }
    
	public void insertCSTInfo(long key) {
        JDBCAgent dba = new JDBCAgent(con);
        try {
        	List<Object> params = new ArrayList<Object>();
        	params.add(key);
        	params.add("ctp_product_information");
        	params.add("sendCSTInfo");
        	// The key is stored both as the row id and as the config_value.
        	params.add(key);
        	params.add(new Date());
        	params.add(new Date());
        	params.add("0");
        	params.add(1l);
            // Parameter order must match this column list exactly.
            dba.execute("insert into ctp_config (id, config_category, config_item, config_value, create_date, modify_date, config_type, org_account_id) VALUES(?,?,?,?,?,?,?,?)", params);
        } catch (Exception e) {
            // A failed insert, such as a duplicate id, is only logged, so the caller cannot detect
            // it.
            log.error(e.getLocalizedMessage(), e);
        } finally {
            dba.close();
        }
    }
}
