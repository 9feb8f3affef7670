package com.rentedex.ctp.common.po.usermessage;

import com.rentedex.ctp.common.po.BasePO;

/** A message filter setting that UserMessageFilterConfigDao stores; no caller reads a member of it yet. */
public class UserMessageConfig extends BasePO {

    private static final long serialVersionUID = 1L;
}
