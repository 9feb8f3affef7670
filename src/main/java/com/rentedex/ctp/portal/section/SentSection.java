package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;

/** 已发事项栏目：当前用户发起的事项。 */
public class SentSection extends PendingSection {

    public String getId() {
        return "sentSection";
    }

    protected String labelKey() {
        return "menu.collaboration.listsent";
    }

    protected StateEnum state() {
        return StateEnum.col_sent;
    }

    protected String listType() {
        return "listSent";
    }
}
