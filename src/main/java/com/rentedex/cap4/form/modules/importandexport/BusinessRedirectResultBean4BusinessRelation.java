/*
 * Tags a redirect import result as a business relation: getCategory returns that enum key, and
 * getJsonMap copies the parent's map, whose category entry already comes from this override.
 */
package com.rentedex.cap4.form.modules.importandexport;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务关系导入重定向替换对应的结果ID
 *
 */
public class BusinessRedirectResultBean4BusinessRelation extends BusinessRedirectResultBean {

    @Override
    public String getCategory() {
        return BusinessEnums.RedirectCategory.BUSINESS_RELATION.getKey();
    }

    @Override
    public Map<String, Object> getJsonMap() {
        Map<String, Object> result = new HashMap<String, Object>(16);
        result.putAll(super.getJsonMap());
        return result;
    }
}
