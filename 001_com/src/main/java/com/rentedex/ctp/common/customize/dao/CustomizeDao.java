/*
 * Declares the lookups for CtpCustomize records, either by a collection of keys or all at once.
 */
package com.rentedex.ctp.common.customize.dao;

import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.Collection;
import java.util.List;

public interface CustomizeDao {
    List<CtpCustomize> get(Collection<String> keys);

    List<CtpCustomize> getAll();
}
