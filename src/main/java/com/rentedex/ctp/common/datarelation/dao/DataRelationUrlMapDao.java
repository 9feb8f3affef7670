/*
 * Persistence contract for URL map records keyed by the hash code of a URL.
 */
package com.rentedex.ctp.common.datarelation.dao;

import com.rentedex.ctp.common.datarelation.po.DataRelationUrlMapPO;

public interface DataRelationUrlMapDao {

public void save(DataRelationUrlMapPO dataRelation);
public DataRelationUrlMapPO getByHashCode(Integer urlHashCode);
public int deleteByHashCode(Integer urlHashCode);
public void deleteById(Long id);
}
