/*
 * Maps an enum reference to the EnumReferenceDetailsManager bean registered for its range type and
 * module type. The first lookup fills a Guava table from every such bean in AppContext, with one
 * cell for each category a bean reports. Later lookups read the table, and synchronized stops the
 * fill and the reads from running at the same time.
 */
package com.rentedex.ctp.common.constants;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumReferenceDetailsManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumReference;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

public class EnumReferenceManagerFactory {

    private static final Log LOGGER = CtpLogFactory.getLog(EnumReferenceManagerFactory.class);

    private static final Table<Integer, Integer, EnumReferenceDetailsManager> REFERENCE_DETAILS_MANAGER_TABLE = HashBasedTable.create();

    public static synchronized EnumReferenceDetailsManager getManagerByReference(CtpEnumReference reference) {
        // If no beans exist, the table stays empty, so init runs again on every call.
        if (REFERENCE_DETAILS_MANAGER_TABLE.isEmpty()) {
            init();
        }
        // Returns null when no cell matches; a null reference throws NullPointerException here.
        return REFERENCE_DETAILS_MANAGER_TABLE.get(reference.getReferenceRangeType(), reference.getModuleType());
    }

    private static void init() {
        Map<String, EnumReferenceDetailsManager> beansOfType = AppContext.getBeansOfType(EnumReferenceDetailsManager.class);
        if (MapUtils.isEmpty(beansOfType)) {
            return;
        }
        beansOfType.values().forEach(v -> v.getCategory().forEach(m -> {
            EnumReferenceDetailsManager enumReferenceDetailsManager = REFERENCE_DETAILS_MANAGER_TABLE.get(v.getRange(), m);
            if (Objects.nonNull(enumReferenceDetailsManager)) {
                // On a duplicate range and category, the bean seen first keeps the cell and later
                // ones are only logged, so the winner depends on the iteration order of the bean
                // map's values.
                LOGGER.error(String.format("枚举引用处理器重复，range=%s,m=%s", v.getRange(), m));
            } else {
                REFERENCE_DETAILS_MANAGER_TABLE.put(v.getRange(), m, v);
            }
        }));
    }
}
