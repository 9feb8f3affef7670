package com.rentedex.ctp.common.supervise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.util.DBAgent;

/** Setting a supervision on a workflow (/supervise/supervise.do), the supervisor's export and the overdue lists (workflow management). */
public class SuperviseJobsTest {

    private static final long ACCOUNT = -1730833917365171641L;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    private long me;

    @Before
    public void login() {
        com.rentedex.ctp.common.authenticate.domain.User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(ACCOUNT);
        me = admin.getId();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private CtpAffair affair(long summary, StateEnum state, boolean overdue, long account) {
        CtpAffair a = new CtpAffair();
        a.setIdIfNew();
        a.setObjectId(summary);
        a.setMemberId(me);
        a.setSenderId(me);
        a.setSubject("order " + summary);
        a.setApp(ApplicationCategoryEnum.collaboration.key());
        a.setState(state.getKey());
        a.setCoverTime(overdue);
        a.setOrgAccountId(account);
        a.setCreateDate(new Date());
        a.setReceiveTime(new Date());
        a.setDelete(false);
        DBAgent.save(a);
        return a;
    }

    private static long messages(long summary, long receiver) {
        java.util.Map<String, Object> p = new java.util.HashMap<String, Object>();
        p.put("r", summary);
        p.put("u", receiver);
        return DBAgent.count("from UserHistoryMessage h where h.referenceId = :r and h.receiverId = :u", p);
    }

    @Test
    public void aSupervisionSetOnAWorkflowIsSavedAndOnlyNewSupervisorsAreTold() throws Exception {
        long summary = System.nanoTime();
        CtpAffair sent = affair(summary, StateEnum.col_sent, false, ACCOUNT);
        RunningProgram.call(RunningProgram.request("POST", "/supervise/supervise.do", "method", "saveSupervise", "summaryId", String.valueOf(summary),
                "appKey", "1", "supervisorsId", "21", "supervisorNames", "Ann", "superviseDate", "2027-01-05 10:00", "title", "watch"));
        SuperviseManager manager = RunningProgram.bean("superviseManager");
        CtpSuperviseDetail d = manager.getSupervise(summary);
        assertEquals("order " + summary, d.getSubject());
        assertEquals(sent.getId(), d.getAffairId());
        assertEquals("watch", d.getTitle());
        assertEquals(SuperviseEnum.EntityType.summary.ordinal(), d.getEntityType().intValue());
        assertEquals(1, messages(summary, 21));

        RunningProgram.call(RunningProgram.request("POST", "/supervise/supervise.do", "method", "saveSupervise", "summaryId", String.valueOf(summary),
                "superviseId", String.valueOf(d.getId()), "appKey", "1", "supervisorsId", "21,22", "supervisorNames", "Ann,Bob",
                "superviseDate", "2027-01-06 10:00", "title", "watch"));
        HashSet<Long> ids = new HashSet<Long>();
        for (CtpSupervisor s : manager.getSupervisors(d.getId())) {
            ids.add(s.getSupervisorId());
        }
        assertEquals(new HashSet<Long>(java.util.Arrays.asList(21L, 22L)), ids);
        assertEquals(1, messages(summary, 21));
        assertEquals(1, messages(summary, 22));
    }

    @Test
    public void theSupervisorExportsHisSupervisionsWithTheirPendingMembers() throws Exception {
        long summary = System.nanoTime();
        affair(summary, StateEnum.col_pending, false, ACCOUNT);
        CtpSuperviseDetail d = new CtpSuperviseDetail();
        d.setIdIfNew();
        d.setEntityType(SuperviseEnum.EntityType.summary.ordinal());
        d.setEntityId(summary);
        d.setApp(ApplicationCategoryEnum.collaboration.key());
        d.setSubject("tender " + summary);
        d.setEntitySenderId(me);
        d.setEntityCreateDate(new Date());
        d.setStatus(SuperviseEnum.superviseState.supervising.ordinal());
        DBAgent.save(d);
        CtpSupervisor s = new CtpSupervisor();
        s.setIdIfNew();
        s.setSuperviseId(d.getId());
        s.setSupervisorId(me);
        s.setEntityId(summary);
        DBAgent.save(s);
        AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", "{\"managerType\":\"mySupervise\",\"subject\":\"tender " + summary + "\"}");
        byte[] xlsx = RunningProgram.call(RunningProgram.request("GET", "/workflowManage.do", "method", "workflowDataToExcel")).getContentAsByteArray();
        String row = null;
        for (org.apache.poi.ss.usermodel.Row r : new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx)).getSheetAt(0)) {
            StringBuilder cells = new StringBuilder();
            for (org.apache.poi.ss.usermodel.Cell c : r) {
                cells.append(c.toString()).append('|');
            }
            row = cells.indexOf("tender " + summary) >= 0 ? cells.toString() : row;
        }
        // subject, sender, send time, current nodes (the pending members)
        assertTrue(row, row.startsWith("tender " + summary + "|System administrator|"));
        assertEquals(row, "System administrator", row.split("\\|")[3]);
    }

    private static String ajax(String params) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "workflowManageManager",
                "managerMethod", "getSuperviseListForOverDue", "arguments", "[{\"page\":1,\"size\":20}," + params + "]")).getContentAsString();
    }

    @Test
    public void theOverdueListOfMySupervisionsHoldsOnlyOverduePendingAffairs() throws Exception {
        long summary = System.nanoTime();
        CtpAffair late = affair(summary, StateEnum.col_pending, true, ACCOUNT);
        late.setSubject("late " + summary);
        DBAgent.update(late);
        affair(summary, StateEnum.col_pending, false, ACCOUNT);
        affair(summary, StateEnum.col_done, true, ACCOUNT);
        CtpSupervisor s = new CtpSupervisor();
        CtpSuperviseDetail d = new CtpSuperviseDetail();
        d.setIdIfNew();
        d.setEntityType(SuperviseEnum.EntityType.summary.ordinal());
        d.setEntityId(summary);
        d.setStatus(SuperviseEnum.superviseState.supervising.ordinal());
        DBAgent.save(d);
        s.setIdIfNew();
        s.setSuperviseId(d.getId());
        s.setSupervisorId(me);
        s.setEntityId(summary);
        DBAgent.save(s);
        String page = ajax("{\"managerType\":\"mySupervise\",\"subject\":\"" + summary + "\"}");
        assertTrue(page, page.contains("late " + summary));
        assertTrue(page, page.contains("\"total\":1"));
    }

    @Test
    public void theOverdueListOfTheAdministratorHoldsHisUnitOnly() throws Exception {
        long summary = System.nanoTime();
        affair(summary, StateEnum.col_pending, true, ACCOUNT);
        affair(summary + 1, StateEnum.col_pending, true, ACCOUNT + 1);
        String page = ajax("{\"managerType\":\"admin\",\"subject\":\"order " + summary + "\"}");
        assertTrue(page, page.contains("order " + summary));
        assertFalse(page, page.contains("order " + (summary + 1)));
        // a department administrator without a department sees none
        page = ajax("{\"managerType\":\"deptAdmin\",\"subject\":\"order " + summary + "\"}");
        assertTrue(page, page.contains("\"total\":0"));
    }
}
