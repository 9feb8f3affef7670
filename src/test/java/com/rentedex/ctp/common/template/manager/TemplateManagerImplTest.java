package com.rentedex.ctp.common.template.manager;

import static org.junit.Assert.assertEquals;

import com.rentedex.ctp.common.CommonDatabase;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.dao.TemplateDaoImpl;
import com.rentedex.ctp.common.template.po.CtpTemplateRecent;
import com.rentedex.ctp.common.template.quartz.TemplateQuartz;
import com.rentedex.ctp.common.template.quartz.TemplateRecentJob;
import com.rentedex.ctp.util.Datetimes;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The template jobs (publish at a set time, clean-up of recent uses) through TemplateManagerImpl, against MariaDB. */
public class TemplateManagerImplTest {

	private TemplateDaoImpl dao;
	private TemplateManagerImpl templateManager;

	@BeforeClass
	public static void database() throws Exception {
		CommonDatabase.sessionFactory();
	}

	@Before
	public void manager() throws Exception {
		dao = new TemplateDaoImpl();
		dao.setSessionFactory(CommonDatabase.sessionFactory());
		templateManager = new TemplateManagerImpl();
		templateManager.setTemplateDao(dao);
	}

	private CtpTemplate template(int state) throws Exception {
		CtpTemplate t = new CtpTemplate();
		t.setSubject("Purchase " + state);
		t.setModuleType(ModuleType.collaboration.getKey());
		t.setSystem(true);
		t.setDelete(false);
		t.setState(state);
		templateManager.saveCtpTemplate(t);
		return t;
	}

	@Test
	public void publishJobSetsTheTemplateToNormal() throws Exception {
		CtpTemplate t = template(1);
		TemplateQuartz job = new TemplateQuartz();
		job.setTemplateManager(templateManager);
		job.execute(Collections.singletonMap("templateId", String.valueOf(t.getId())));
		assertEquals(Integer.valueOf(0), templateManager.getCtpTemplate(t.getId()).getState());
	}

	@Test
	public void recentJobDeletesUsesOlderThanTwoYears() throws Exception {
		Date[] dates = { Datetimes.addYear(new Date(), -3), new Date() };
		for (Date d : dates) {
			CtpTemplateRecent r = new CtpTemplateRecent();
			r.setMemberId(1L);
			r.setTempleteId(2L);
			r.setCallDate(d);
			dao.saveCtpTemplateRecent(r);
		}
		TemplateRecentJob job = new TemplateRecentJob();
		job.setTemplateManager(templateManager);
		job._init();
		assertEquals(0, templateManager.deleteLessThanDate(Datetimes.addYear(new Date(), -2)));
		assertEquals(1, templateManager.deleteLessThanDate(Datetimes.addYear(new Date(), 1)));
	}

	@Test
	public void departmentSeesOnlyTheSystemTemplatesGrantedToIt() throws Exception {
		CtpTemplate granted = template(0);
		template(0);
		CtpTemplateAuth auth = new CtpTemplateAuth();
		auth.setModuleId(granted.getId());
		auth.setModuleType(ModuleType.collaboration.getKey());
		auth.setAuthType("Department");
		auth.setAuthId(77L);
		templateManager.saveCtpTemplateAuth(auth);
		assertEquals(Arrays.asList(granted.getId()), Arrays.asList(templateManager
				.getSystemTempletesByOrgEntity("Department", 77L, Arrays.asList(ModuleType.collaboration)).get(0).getId()));
		assertEquals(0, templateManager.getSystemTempletesByOrgEntity("Department", 78L, Arrays.asList(ModuleType.collaboration)).size());
	}
}
