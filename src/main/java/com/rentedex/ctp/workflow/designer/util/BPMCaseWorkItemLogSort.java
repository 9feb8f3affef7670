package com.rentedex.ctp.workflow.designer.util;

import java.util.Comparator;

import net.brirozo.bpm.engine.wapi.CaseWorkItemLog;

/**
 * 事项日志的顺序：按批次，再按事项创建时间，再按事项排序号。
 */
public class BPMCaseWorkItemLogSort implements Comparator<CaseWorkItemLog> {

    @Override
    public int compare(CaseWorkItemLog a, CaseWorkItemLog b) {
        int c = Long.compare(a.getBatch(), b.getBatch());
        if (c == 0) {
            c = Long.compare(a.getItemCreateDate(), b.getItemCreateDate());
        }
        if (c == 0) {
            c = Long.compare(a.getWorkitemSort(), b.getWorkitemSort());
        }
        return c;
    }
}
