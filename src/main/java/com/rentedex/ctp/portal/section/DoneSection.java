package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;

/** 已办事项栏目：当前用户已处理的事项。 */
public class DoneSection extends PendingSection {

    public String getId() {
        return "doneSection";
    }

    protected String labelKey() {
        return "menu.collaboration.listDone";
    }

    protected StateEnum state() {
        return StateEnum.col_done;
    }

    protected String listType() {
        return "listDone";
    }
}
