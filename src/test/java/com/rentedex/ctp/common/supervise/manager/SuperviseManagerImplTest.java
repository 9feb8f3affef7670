package com.rentedex.ctp.common.supervise.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.ctp.common.CommonDatabase;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The supervision of a template as the form binding sets, changes and drops it, against MariaDB. */
public class SuperviseManagerImplTest {


	@BeforeClass
	public static void database() throws Exception {
		CommonDatabase.sessionFactory();
	}

	@Test
	public void templateSupervisionIsReplacedAndDropped() throws Exception {
		SuperviseManagerImpl m = new SuperviseManagerImpl();
		int template = SuperviseEnum.superviseType.template.ordinal();
		m.saveForTemplate("Watch", 1L, "A,B", Arrays.asList(2L, 3L), 5L, null, template, 40L);
		m.saveSuperviseTemplateRole(40L, "Sender,DepManager");
		m.updateForTemplate("Watch", 1L, "C", Arrays.asList(4L), 7L, null, template, 40L);
		m.updateSuperviseTemplateRole(40L, "Sender");

		Long id = m.getSupervise(template, 40L).getId();
		assertEquals("C", m.get(id).getSupervisors());
		assertEquals(Long.valueOf(4L), m.getSupervisors(id).get(0).getSupervisorId());
		assertEquals(1, m.getSupervisors(id).size());
		assertEquals("Sender", m.findRoleByTemplateId(40L).get(0).getRole());

		m.deleteAllInfoByTemplateId(40L);
		assertNull(m.getSupervise(template, 40L));
		assertEquals(0, m.findRoleByTemplateId(40L).size());
	}
}
