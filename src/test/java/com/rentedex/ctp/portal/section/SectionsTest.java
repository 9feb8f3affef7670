package com.rentedex.ctp.portal.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.util.UUIDLong;

/** The portal sections of spring-sections.xml and their initializers, as the program starts them. */
public class SectionsTest {

    private long member;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @Before
    public void login() {
        member = UUIDLong.longUUID();
        RunningProgram.asAdmin().setId(member);
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private void affair(String subject, int state, int app, int track) throws Exception {
        CtpAffair a = new CtpAffair();
        a.setIdIfNew();
        a.setObjectId(UUIDLong.longUUID());
        a.setMemberId(member);
        a.setSenderId(member);
        a.setState(state);
        a.setApp(app);
        a.setTrack(track);
        a.setDelete(false);
        a.setSubject(subject);
        RunningProgram.<AffairManager>bean("affairManager").save(a);
    }

    private static List<String> subjects(String section) {
        List<String> result = new ArrayList<String>();
        BaseSectionImpl s = RunningProgram.bean(section);
        for (MultiRowVariableColumnTemplete.Row r : ((MultiRowVariableColumnTemplete) s.projection(new HashMap<String, String>())).getRows()) {
            result.add(r.getCells().get(0).getCellContent());
        }
        return result;
    }

    @Test
    public void theAffairSectionsListTheUsersAffairsOfTheirState() throws Exception {
        int coll = ApplicationCategoryEnum.collaboration.getKey();
        affair("sent", 2, coll, 1);
        affair("pending", 3, coll, 0);
        affair("done", 4, coll, 1);
        affair("edoc", 3, ApplicationCategoryEnum.edocRec.getKey(), 0);
        assertEquals(2, subjects("pendingSection").size());
        assertEquals(Integer.valueOf(2), RunningProgram.<PendingSection>bean("pendingSection").getTotal(new HashMap<String, String>()));
        assertEquals("[edoc]", subjects("pendingEdocSection").toString());
        assertEquals("[done]", subjects("doneSection").toString());
        assertEquals("[sent]", subjects("sentSection").toString());
        assertEquals(2, subjects("trackSection").size());
        assertTrue(subjects("trackSection").containsAll(java.util.Arrays.asList("sent", "done")));
    }

    @Test
    public void theTemplateSectionOffersTheUsersOwnTemplates() throws Exception {
        CtpTemplate t = new CtpTemplate();
        t.setSubject("Travel request");
        t.setModuleType(ModuleType.collaboration.getKey());
        t.setSystem(false);
        t.setDelete(false);
        t.setMemberId(member);
        RunningProgram.<TemplateManager>bean("templateManager").saveCtpTemplate(t);
        ChessboardTemplete c = (ChessboardTemplete) RunningProgram.<MyTempleteSection>bean("templeteSection").projection(new HashMap<String, String>());
        assertEquals("Travel request", c.getItems().get(0).getName());
        assertEquals("/collaboration/collaboration.do?method=newColl&templateId=" + t.getId(), c.getItems().get(0).getLink());
        assertEquals(8, c.getItems().size());
    }

    @Test
    public void theWorkflowInitializerLeavesTheSuperviseSectionNoDocumentColumnsWithoutTheEdocPlugin() {
        SectionReference rowList = RunningProgram.<SuperviseSection>bean("superviseSection").getProperties().get(0).getReference()[0];
        List<String> values = new ArrayList<String>();
        for (SectionReferenceValueRange r : rowList.getValueRanges()) {
            values.add(r.getValue());
        }
        assertEquals("[subject, receiveTime, sendUser, category]", values.toString());
    }

    @Test
    public void theReportTemplateSectionIsOffWithoutTheReportPlugin() {
        assertEquals(false, RunningProgram.<BaseSection>bean("rentedexReportTemplateSection").isAllowUsed());
    }
}
