package com.rentedex.ctp.common.permission.manager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.enums.PermissionOperationCategoryEnmus;
import com.rentedex.ctp.common.permission.operation.dao.CtpPermissionOperationDao;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.common.permission.vo.PermissionOperationVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import org.springframework.beans.BeanUtils;

/**
 * The node actions of the node permissions (ctp_permission_operation) through CtpPermissionOperationDao: the operations
 * of a node permission's layout (PermissionLayoutManagerImpl) are the actions of the current unit. Methods that no job
 * of the program reaches throw UnsupportedOperationException (deleteByIds: its callers are other DAOs' deleteByIds).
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

    /** The node actions of the current unit, newest first, as VOs (systeType 1 for a system action). */
    @Override
    public List<PermissionOperationVO> findAllPermissionOperationVOList() throws BusinessException {
        List<PermissionOperationVO> result = new ArrayList<PermissionOperationVO>();
        for (CtpPermissionOperation o : ctpPermissionOperationDao.getByAccountId(AppContext.currentAccountId())) {
            PermissionOperationVO vo = new PermissionOperationVO();
            BeanUtils.copyProperties(o, vo);
            vo.setLabelName(o.getLabel());
            vo.setSysteType(Boolean.TRUE.equals(o.getIsSystem()) ? 1 : 0);
            result.add(vo);
        }
        return result;
    }

    @Override
    public String deleteByIds(String[] ids) throws BusinessException {
        throw new UnsupportedOperationException("deleteByIds");
    }

    @Override
    public String addCtpPermissionOperation(Map<String,Object> infomation) throws BusinessException {
        throw new UnsupportedOperationException("addCtpPermissionOperation");
    }

    /** The system (preset) node actions of the current unit. */
    @Override
    public List<PermissionOperation> findPresetPermissionOperationVOList() throws BusinessException {
        return operations(Boolean.TRUE);
    }

    /** The node actions that the current unit added itself. */
    @Override
    public List<PermissionOperation> findCustomPermissionOperationVOList() throws BusinessException {
        return operations(Boolean.FALSE);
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

    /** One page (flipInfo's page and size) of findAllPermissionOperationVOList. */
    @Override
    public FlipInfo findAllPermissionOperationVOList(FlipInfo flipInfo) throws BusinessException {
        List<PermissionOperationVO> all = findAllPermissionOperationVOList();
        int from = Math.min(all.size(), Math.max(0, (flipInfo.getPage() - 1) * flipInfo.getSize()));
        int to = flipInfo.getSize() > 0 ? Math.min(all.size(), from + flipInfo.getSize()) : all.size();
        flipInfo.setData(new ArrayList<PermissionOperationVO>(all.subList(from, to)));
        flipInfo.setTotal(all.size());
        return flipInfo;
    }

    /** All node actions of the current unit, as the operations of a node permission's layout. */
    @Override
    public List<PermissionOperation> findAllPermissionOperation() {
        return operations(null);
    }

    /** The node actions of the current unit; with isSystem only the system (TRUE) or the custom (FALSE) ones. */
    private List<PermissionOperation> operations(Boolean isSystem) {
        List<PermissionOperation> result = new ArrayList<PermissionOperation>();
        for (CtpPermissionOperation o : ctpPermissionOperationDao.getByAccountId(AppContext.currentAccountId())) {
            boolean system = Boolean.TRUE.equals(o.getIsSystem());
            if (isSystem != null && isSystem.booleanValue() != system) {
                continue;
            }
            PermissionOperation op = new PermissionOperation();
            op.setId(o.getId());
            op.setKey(o.getOperationCode());
            op.setLabel(o.getOperationName());
            op.setType(String.valueOf(PermissionOperationCategoryEnmus.custom.getKey()));
            op.setIcon(o.getIcon());
            op.setIsSystem(system);
            op.setHasSubmit(o.isHasSubmit());
            op.setHasProcessChange(o.isHasProcessChange());
            op.setSpecifiesReturnToMe(o.isSpecifiesReturnToMe());
            op.setCodes(o.getCodes() == null ? null : Strings.join(o.getCodes(), ","));
            result.add(op);
        }
        return result;
    }
}
