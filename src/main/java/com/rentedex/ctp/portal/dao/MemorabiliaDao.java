package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.MemorabiliaPO;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Data access for events (MemorabiliaPO) and their categories (MemorabiliaTypePO). Map parameters
 * carry ids as strings: "ids" is a list of numeric strings and "eventTypeId" is parsed with
 * Long.parseLong, so a non-numeric value throws NumberFormatException. A category is deleted only
 * when no event still refers to it.
 */
public interface MemorabiliaDao {

    /**
     * 查询事项列表<br>
     * 参数：<br>
     * eventTypeId：事项类别ID<br>
     * condition：查询条件 eventThings，eventTitle
     * 
     * @param fi
     * @param params
     * @return
     */
    public List<MemorabiliaPO> getEventThingList(FlipInfo fi, Map<String, Object> params);

    /**
     * 保存事项
     * 
     * @param memorabilia
     */
    public void saveEvent(MemorabiliaPO memorabilia);

    /**
     * 删除事项<br>
     * 参数：<br>
     * ids：事项ID列表
     * 
     * @param params
     */
    public void delEvent(Map<String, Object> params);

    /**
     * 根据事项类别ID获取事项最大排序号
     * 
     * @param eventTypeId
     * @return
     */
    public Long getMaxSortId(String eventTypeId);

    /**
     * 保存事项类别
     * 
     * @param memorabiliaType
     */
    public void saveEventType(MemorabiliaTypePO memorabiliaType);

    /**
     * 查询事项类别列表
     * 
     * @param fi
     * @param params
     * @return
     */
    public List<MemorabiliaTypePO> getEventTypes(FlipInfo fi, Map<String, Object> params);

    /**
     * 获取事项类别
     * 
     * @return
     */
    public List<MemorabiliaTypePO> getEventTypes();

    /**
     * 删除事务类别<br>
     * ids：事项类别ID列表
     * 
     * @param params
     * @return true:删除成功，false：删除失败，该类别下还存在待办事项
     */
    public boolean delEventType(Map<String, Object> params);

    /**
     * 获取该类别下的所有事项
     * 
     * @param eventTypeId
     * @return
     */
    public List<MemorabiliaPO> getEventThingByEventTypeId(Long eventTypeId);

    /**
     * 判断事项类别名称是否重复
     * 
     * @param memorabiliaType
     * @return true：有重复，false：无重复
     */
    public boolean hasSameName(MemorabiliaTypePO memorabiliaType);

    /**
     * 根据类别ID获取类别信息
     * 
     * @param eventTypeId
     * @return
     */
    public MemorabiliaTypePO getMemorabiliaTypeById(Long eventTypeId);

    /**
     * 获取所有的备忘事项
     * 
     * @return
     */
    public List<MemorabiliaPO> getAllMemorabiliaPO();

    /**
     * 获取所有的备忘类型
     * 
     * @return
     */
    public List<MemorabiliaTypePO> getAllMemorabiliaTypePO();
}
