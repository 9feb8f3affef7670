/*
 * Builds a cache key from a form and one group of its field names, maps each field to its display
 * text and passes both to UniqueIndexUtil.putCache. Any exception is logged and swallowed, so the
 * calling form operation goes on.
 */
package com.rentedex.ctp.form.monitor.unique;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.monitor.po.FormUniqueIndexInfo;
import com.rentedex.ctp.monitor.util.UniqueIndexUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormUniqueIndexForCap3 {

    private static Log LOGGER = CtpLogFactory.getLog(FormUniqueIndexForCap3.class);
    public static void putUniqueRunInfo(FormBean formBean, List<String> uniqueGroup,long runTime,Map<String,Object> otherMap) {
        try{

            // A null or empty group returns before formBean is read, so nothing is cached and a
            // null formBean causes no error here.
            if(uniqueGroup == null || uniqueGroup.size() == 0){
                return;
            }

            // The key is the form id, a bar, then the names joined by underscores, so form 42 with
            // fields a and b gives "42|a_b". A comma inside a name also becomes an underscore.
            String key = formBean.getId().toString()+"|"+Strings.join(uniqueGroup, ",").replace(",","_");
            // This is null when the key is not cached yet, and it is passed to putCache either
            // way.
            FormUniqueIndexInfo runInfo = UniqueIndexUtil.uniqueRunInfo.get(key);

            Map<String, String> fields = new HashMap<String, String>();
            for ( String field: uniqueGroup ) {
                // A name with no field bean throws here and lands in the catch, so nothing is
                // cached.
                fields.put(field, formBean.getFieldBeanByName(field).getDisplay());
            }

            UniqueIndexUtil.putCache(formBean.getId(), formBean.getFormName(), runInfo, runTime, key, fields, otherMap);

        }catch(Exception e){
            // 不影响业务
            LOGGER.info("cap3 监控 唯一标识时 发生错误");
            LOGGER.error(e.getMessage(),e);
        }
    }

}
