package com.rentedex.ctp.common.permission.manager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.operation.dao.CtpPermissionOperationDao;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.common.permission.vo.PermissionOperationVO;
import com.rentedex.ctp.util.FlipInfo;

/**
 * The node actions of the node permissions (ctp_permission_operation) through CtpPermissionOperationDao. Methods that
 * no job of the program reaches throw UnsupportedOperationException.
 */
public class CtpPermissionOperationManagerImpl implements CtpPermissionOperationManager {

    private CtpPermissionOperationDao ctpPermissionOperationDao;

    public void setCtpPermissionOperationDao(CtpPermissionOperationDao ctpPermissionOperationDao) {
        this.ctpPermissionOperationDao = ctpPermissionOperationDao;
    }

    @Override
    public void save(CtpPermissionOperation operation) throws BusinessException {
        Date now = new Date();
        if (operation.getId() == null) {
            operation.setIdIfNew();
            operation.setCreateDate(now);
            operation.setCreateMember(AppContext.currentUserId());
        }
        if (operation.getIsDelete() == null) {
            operation.setIsDelete(false);
        }
        operation.setModifyDate(now);
        operation.setModifyMember(AppContext.currentUserId());
        if (ctpPermissionOperationDao.getById(operation.getId()) == null) {
            ctpPermissionOperationDao.save(operation);
        } else {
            ctpPermissionOperationDao.update(operation);
        }
    }

    @Override
    public CtpPermissionOperation getById(Long id) throws BusinessException {
        return ctpPermissionOperationDao.getById(id);
    }

    @Override
    public List<CtpPermissionOperation> getAll() {
        return ctpPermissionOperationDao.getAll();
    }

    @Override
    public Map<String,String> getJsonById(String businessName) throws BusinessException {
        throw new UnsupportedOperationException("getJsonById");
    }

    @Override
    public FlipInfo getCtpPermissionOperationVOs(FlipInfo flipInfo,Map<String,Object> params) throws BusinessException {
        throw new UnsupportedOperationException("getCtpPermissionOperationVOs");
    }

    @Override
    public List<PermissionOperationVO> findPermissionOperationVOListForQuery(Map<String,Object> params) throws BusinessException {
        throw new UnsupportedOperationException("findPermissionOperationVOListForQuery");
    }

    @Override
    public List<PermissionOperationVO> findAllPermissionOperationVOList() throws BusinessException {
        throw new UnsupportedOperationException("findAllPermissionOperationVOList");
    }

    @Override
    public String deleteByIds(String[] ids) throws BusinessException {
        throw new UnsupportedOperationException("deleteByIds");
    }

    @Override
    public String addCtpPermissionOperation(Map<String,Object> infomation) throws BusinessException {
        throw new UnsupportedOperationException("addCtpPermissionOperation");
    }

    @Override
    public List<PermissionOperation> findPresetPermissionOperationVOList() throws BusinessException {
        throw new UnsupportedOperationException("findPresetPermissionOperationVOList");
    }

    @Override
    public List<PermissionOperation> findCustomPermissionOperationVOList() throws BusinessException {
        throw new UnsupportedOperationException("findCustomPermissionOperationVOList");
    }

    @Override
    public PermissionOperation newLinePeration() throws BusinessException {
        throw new UnsupportedOperationException("newLinePeration");
    }

    @Override
    public List<CtpPermissionOperation> findBindFormList() throws BusinessException {
        throw new UnsupportedOperationException("findBindFormList");
    }

    @Override
    public List<CtpPermissionOperation> getCtpPermissionOperationByAction(Map<String, String> params) throws BusinessException {
        throw new UnsupportedOperationException("getCtpPermissionOperationByAction");
    }

    @Override
    public List<String> getSubmitOperation() throws BusinessException {
        throw new UnsupportedOperationException("getSubmitOperation");
    }

    @Override
    public PermissionOperation newLablePeration() throws BusinessException {
        throw new UnsupportedOperationException("newLablePeration");
    }

    @Override
    public List<PermissionOperationVO> findUserAllPermissionOperationVOList() throws BusinessException {
        throw new UnsupportedOperationException("findUserAllPermissionOperationVOList");
    }

    @Override
    public FlipInfo findAllPermissionOperationVOList(FlipInfo flipInfo) throws BusinessException {
        throw new UnsupportedOperationException("findAllPermissionOperationVOList");
    }

    @Override
    public List<PermissionOperation> findAllPermissionOperation() {
        throw new UnsupportedOperationException("findAllPermissionOperation");
    }
}
