package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.portal.po.MemorabiliaTypePO;

// generated-skeleton
public interface MemorabiliaManager {

    Object getEventThingByEventTypeId(long arg0);

    MemorabiliaTypePO getMemorabiliaTypeById(long arg0);

    Object getEventETagDate(Long arg0);

}
