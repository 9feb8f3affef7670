package com.rentedex.ctp.common.supervise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseLog;
import com.rentedex.ctp.portal.section.SuperviseSection;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.util.DBAgent;

/** Following a workflow up: the supervision portal block and the detail logs of a summary (/detaillog.do). */
public class FollowUpJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    private long me;

    @Before
    public void login() {
        me = RunningProgram.asAdmin().getId();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private long supervise(long summaryId, long affairId, String subject, int status) {
        CtpSuperviseDetail d = new CtpSuperviseDetail();
        d.setIdIfNew();
        d.setEntityType(SuperviseEnum.EntityType.summary.ordinal());
        d.setEntityId(summaryId);
        d.setAffairId(affairId);
        d.setApp(ApplicationCategoryEnum.collaboration.key());
        d.setSubject(subject);
        d.setEntitySenderId(me);
        d.setEntityCreateDate(new Date());
        d.setImportantLevel(1);
        d.setStatus(status);
        d.setCoverTime(false);
        DBAgent.save(d);
        CtpSupervisor s = new CtpSupervisor();
        s.setIdIfNew();
        s.setSuperviseId(d.getId());
        s.setSupervisorId(me);
        s.setEntityId(summaryId);
        DBAgent.save(s);
        return d.getId();
    }

    @Test
    public void theSuperviseBlockListsTheRunningSupervisionsOfTheUser() {
        long summary = System.nanoTime();
        supervise(summary, summary + 1, "budget " + summary, SuperviseEnum.superviseState.supervising.ordinal());
        supervise(summary + 2, summary + 3, "closed " + summary, SuperviseEnum.superviseState.supervised.ordinal());
        Map<String, String> preference = new HashMap<String, String>();
        preference.put("rowList", "subject,sendUser");
        preference.put("count", "50");
        preference.put("width", "40");
        MultiRowVariableColumnTemplete block = (MultiRowVariableColumnTemplete) RunningProgram.<SuperviseSection>bean("superviseSection")
                .projection(preference);
        String found = null;
        for (MultiRowVariableColumnTemplete.Row row : block.getRows()) {
            MultiRowVariableColumnTemplete.Cell subject = row.getCells().get(0);
            assertTrue(subject.getCellContent(), !subject.getCellContent().startsWith("closed " + summary));
            found = subject.getCellContent().startsWith("budget " + summary) ? subject.getLinkURL() : found;
        }
        assertEquals("/collaboration/collaboration.do?method=summary&affairId=" + (summary + 1) + "&openFrom=supervise&type=1", found);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSuperviseDialogCountsTheUrgingsAndDeletingDropsThem() throws Exception {
        long summary = System.nanoTime();
        long id = supervise(summary, summary + 1, "stock " + summary, SuperviseEnum.superviseState.supervising.ordinal());
        CtpSuperviseLog log = new CtpSuperviseLog();
        log.setIdIfNew();
        log.setSuperviseId(id);
        log.setSender(me);
        log.setSendTime(new Date());
        DBAgent.save(log);
        MockHttpServletRequest dialog = RunningProgram.request("GET", "/supervise/supervise.do", "method", "superviseDialog",
                "summaryId", String.valueOf(summary), "appKey", "1");
        RunningProgram.call(dialog);
        assertEquals(1, ((Map<String, Object>) dialog.getAttribute("ffsuperviseDialog")).get("countNum"));

        RunningProgram.call(RunningProgram.request("POST", "/supervise/supervise.do", "method", "saveSupervise", "superviseId", String.valueOf(id),
                "summaryId", String.valueOf(summary), "appKey", "1", "isDelete", "true"));
        SuperviseManager manager = RunningProgram.bean("superviseManager");
        assertNull(manager.getSupervise(summary));
        assertEquals(0, manager.getLogBySummaryId(summary).size());
        assertEquals(0, manager.getSupervisors(id).size());
    }

    @Test
    public void aNewWorkflowOfATemplateOpensWithTheTemplatesSupervisors() throws Exception {
        long template = System.nanoTime();
        SuperviseManager manager = RunningProgram.bean("superviseManager");
        manager.saveForTemplate("watch", me, "Ann,Bob", java.util.Arrays.asList(11L, 12L), 3L, null,
                SuperviseEnum.superviseType.template.ordinal(), template);
        manager.saveSuperviseTemplateRole(template, "Sender");
        MockHttpServletRequest request = RunningProgram.request("GET", "/supervise/supervise.do", "method", "openSuperviseWindow",
                "superviseType", "1", "moduleId", String.valueOf(template + 1), "templateId", String.valueOf(template), "hasLoad", "0");
        RunningProgram.call(request);
        assertEquals("Ann,Bob", request.getAttribute("supervisors"));
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("11", "12")),
                new java.util.HashSet<String>(java.util.Arrays.asList(((String) request.getAttribute("unCancelledVisor")).split(","))));
        assertEquals("3", request.getAttribute("templateDateTerminal"));
        assertEquals("Sender", request.getAttribute("role"));
        assertNull(request.getAttribute("detailId"));
    }

    private void affair(long summaryId, StateEnum state, SubStateEnum subState) {
        CtpAffair a = new CtpAffair();
        a.setIdIfNew();
        a.setObjectId(summaryId);
        a.setMemberId(me);
        a.setApp(ApplicationCategoryEnum.collaboration.key());
        a.setState(state.getKey());
        a.setSubState(subState.getKey());
        a.setDelete(false);
        DBAgent.save(a);
    }

    @Test
    public void theDealingLogCountsTheAffairsOfTheSummaryByState() throws Exception {
        long summary = System.nanoTime();
        affair(summary, StateEnum.col_done, SubStateEnum.col_normal);
        affair(summary, StateEnum.col_pending, SubStateEnum.col_pending_unRead);
        affair(summary, StateEnum.col_pending, SubStateEnum.col_pending_read);
        affair(summary, StateEnum.col_pending, SubStateEnum.col_pending_read);
        MockHttpServletRequest request = RunningProgram.request("GET", "/detaillog.do", "method", "showDealingLog", "summaryId", String.valueOf(summary));
        RunningProgram.call(request);
        assertEquals(4, request.getAttribute("numTotal"));
        assertEquals(1, request.getAttribute("numProcessed"));
        assertEquals(1, request.getAttribute("numNotViewed"));
        assertEquals(2, request.getAttribute("numViewed"));
        assertEquals(3, request.getAttribute("numPending"));
    }

    @Test
    public void theProcessLogIsExportedWithItsEntries() throws Exception {
        long process = System.nanoTime();
        ProcessLog log = new ProcessLog();
        log.setIdIfNew();
        log.setProcessId(process);
        log.setActionUserId(me);
        log.setActionTime(new Date());
        log.setActionId(1);
        DBAgent.save(log);
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", "/detaillog.do", "method", "exportProcessExcel",
                "processId", String.valueOf(process)));
        String csv = response.getContentAsString();
        assertTrue(csv, csv.contains("\n1,System administrator,"));
    }
}
