/*
 * Reads personalization records through DBAgent. It can load them by a collection of keys through
 * a named query, load all of them, or load those for one key narrowed to given member ids. A
 * private helper builds HQL 'in' clauses for id lists, splitting long lists into chunks of at most
 * 999 ids and binding each chunk under a numbered parameter.
 */
package com.rentedex.ctp.common.customize.dao;

import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 个性化设置
 */
public class CustomizeDaoImpl implements CustomizeDao {

    @Override
    public List<CtpCustomize> get(Collection<String> keys) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The collection is bound under the name "keys", which the named query must reference.
        params.put("keys", keys);
        return DBAgent.findByNamedQuery("ctp_common_customize_findCustomizeOnlyByKeys", params);
    }

    @Override
    public List<CtpCustomize> getAll() {
        return DBAgent.find("from CtpCustomize");
    }

    @Override
    public List<CtpCustomize> getCtpCustomizeByUserIdAndKey(String ckey, List<Long> memberIds) {
        String sql  = "FROM CtpCustomize WHERE ckey = :ckey";
        // Null or empty member ids return null rather than an empty list, so callers must check
        // for null.
        if(memberIds == null || memberIds.size() == 0){
            return null;
        }
        List<CtpCustomize> returnList = new ArrayList<>();
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("ckey", ckey);
        // Loads every row with this key and filters by userId in memory, so cost grows with all
        // rows sharing the key, not with the size of memberIds.
        List<CtpCustomize> find = DBAgent.find(sql, params);
        for(CtpCustomize customize:find){
            if(memberIds.contains(customize.getUserId())){
                returnList.add(customize);
            }
        }
        return returnList;
    }
    
    /**
     * A list under 1000 ids appends "field in (:prefixN)", joined with " or " when flag is nonzero
     * and sb already has text. A longer list recurses on its first 999 ids and the rest, the
     * second call getting index and flag plus one, e.g. 2500 ids give chunks of 999, 999 and 502;
     * an empty list appends nothing.
     */
    private void getHqlByRecursion(List<Long> li,String argPrefix,String field,StringBuffer sb,Map<String, Object> params,int index,int flag) {
        if(Strings.isNotEmpty(li)&&li.size()<1000) {
            String arg = argPrefix+index;
            if(Strings.isNotBlank(sb.toString())) {
                if(flag==0) {
                    sb.append(" ");
                }else {
                    sb.append(" or ");
                }
            }else {
                sb.append(" ");
            }
            sb.append(field);
            sb.append(" in (:");
            sb.append(arg).append(") ");
            params.put(arg, li);
        }else if(Strings.isNotEmpty(li)&&li.size()>=1000){
            List<Long> li1 = li.subList(0, 999);
            getHqlByRecursion(li1, argPrefix, field, sb, params, index++,flag++);
            List<Long> li2 = li.subList(999, li.size());
            getHqlByRecursion(li2, argPrefix, field, sb, params, index++,flag++);
        }
    }
}
