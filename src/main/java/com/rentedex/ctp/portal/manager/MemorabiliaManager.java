package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.portal.dao.MemorabiliaDao;
import com.rentedex.ctp.portal.po.MemorabiliaPO;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.util.FlipInfo;
import java.util.List;
import java.util.Map;

/**
 * Interface of MemorabiliaManagerImpl, the implementation the program creates.
 */
public interface MemorabiliaManager {

    CacheMap<Long, MemorabiliaPO> getMemorabiliaCathe();

    void setMemorabiliaCathe(CacheMap<Long, MemorabiliaPO> memorabiliaCathe);

    CacheMap<Long, MemorabiliaTypePO> getMemorabiliaTypeCathe();

    void setMemorabiliaTypeCathe(CacheMap<Long, MemorabiliaTypePO> memorabiliaTypeCathe);

    MemorabiliaDao getMemorabiliaDao();

    void setMemorabiliaDao(MemorabiliaDao memorabiliaDao);

    SpaceManager getSpaceManager();

    void setSpaceManager(SpaceManager spaceManager);

    UserMessageManager getUserMessageManager();

    void setUserMessageManager(UserMessageManager userMessageManager);

    FlipInfo getEventThingList(FlipInfo flipInfo, Map<String, Object> params);

    void saveEvent(Map<String, Object> params);

    void delEvent(Map<String, Object> params);

    Long getMaxSortId(String eventTypeId);

    boolean saveEventType(Map<String, Object> params);

    List<MemorabiliaTypePO> getEventTypes(Map<String, Object> params);

    FlipInfo getEventTypes(FlipInfo flipInfo, Map<String, Object> params);

    boolean delEventType(Map<String, Object> params);

    List<MemorabiliaPO> getEventThingByEventTypeId(Long eventTypeId);

    MemorabiliaTypePO getMemorabiliaTypeById(Long id);

    Long getEventETagDate(Long typeId);

    void updateEventETagDate(Long typeId);

    void initialize();

    void init();
}
