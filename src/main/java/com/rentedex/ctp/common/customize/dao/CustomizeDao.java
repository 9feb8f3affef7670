package com.rentedex.ctp.common.customize.dao;

import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.Collection;
import java.util.List;

/** 
 * 个性化设置dao
 */
public interface CustomizeDao {

    public List<CtpCustomize> get(Collection<String> keys);
    
    /**
     * Loads every CtpCustomize row, with no filter by key or user.
     */
    public List<CtpCustomize> getAll();

    /**
     * 根据人员ID 和 ckey 查询 CtpCustomize
     * @param ckey
     * @param memberIds
     * @return
     */
    List<CtpCustomize> getCtpCustomizeByUserIdAndKey(String ckey, List<Long> memberIds);
}
