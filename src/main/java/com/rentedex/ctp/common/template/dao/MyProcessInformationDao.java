/*
 * Declares the queries that list supervised templates: those a given user supervises, or those in
 * a list of template ids together with their supervise roles.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.vo.MyProcessInformationVO;

import java.util.List;

public interface MyProcessInformationDao {

    public List<MyProcessInformationVO> supervisorIsUser(Long userId) throws BusinessException;

    public List<MyProcessInformationVO> settingRole(List<Long> templateIds) throws BusinessException;

}
