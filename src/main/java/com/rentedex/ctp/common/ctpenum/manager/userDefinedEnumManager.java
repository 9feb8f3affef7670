/*
 * Declares one lookup returning all user-defined FormEnumlist records.
 */
package com.rentedex.ctp.common.ctpenum.manager;

import com.rentedex.ctp.common.po.ctpenum.FormEnumlist;

import java.util.List;

public interface userDefinedEnumManager {

    List<FormEnumlist> findAllUserDefinedList();
}
