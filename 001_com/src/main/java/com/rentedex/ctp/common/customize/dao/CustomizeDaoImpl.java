/*
 * Implements the customize lookups through DBAgent: the keyed lookup runs a named query with the
 * keys bound as one parameter, and the full load issues an HQL query over every CtpCustomize row.
 */
package com.rentedex.ctp.common.customize.dao;

import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.DBAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomizeDaoImpl implements CustomizeDao {
    @Override
    public List<CtpCustomize> get(Collection<String> keys) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole collection goes in under the single name keys, which the named query reads as
        // one parameter.
        params.put("keys", keys);

        List<CtpCustomize> customizes = DBAgent.findByNamedQuery("ctp_common_customize_findCustomizeOnlyByKeys", params);

        return customizes;
    }

    @Override
    public List<CtpCustomize> getAll() {
        List<CtpCustomize> customizes = DBAgent.find("from CtpCustomize");
        return customizes;
    }

}
