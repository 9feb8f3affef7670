package com.rentedex.ctp.common.affair.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.CommonDatabase;
import com.rentedex.ctp.common.affair.dao.AffairDaoImpl;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The affairs of a flow through AffairManagerImpl and DBAgent, against MariaDB. */
public class AffairManagerImplTest {


	@BeforeClass
	public static void database() throws Exception {
		CommonDatabase.sessionFactory();
	}

	private static CtpAffair affair(AffairManagerImpl m, long member, StateEnum state, String subject) throws Exception {
		CtpAffair a = new CtpAffair();
		a.setApp(ApplicationCategoryEnum.collaboration.key());
		a.setObjectId(500L);
		a.setMemberId(member);
		a.setState(state.getKey());
		a.setSubject(subject);
		a.setDelete(false);
		m.save(a);
		return a;
	}

	@Test
	public void affairsOfAFlowAreFoundByStateAndDeletedOnlyMarked() throws Exception {
		AffairManagerImpl m = new AffairManagerImpl();
		m.setAffairDao(new AffairDaoImpl());
		CtpAffair sent = affair(m, 1L, StateEnum.col_sent, "Trip request");
		CtpAffair pending = affair(m, 2L, StateEnum.col_pending, "Trip request");
		affair(m, 3L, StateEnum.col_pending, "Trip request");

		assertEquals(sent.getId(), m.getSenderAffair(500L).getId());
		assertEquals(2, m.getAffairs(500L, StateEnum.col_pending).size());
		assertEquals(3, m.getAffairs(500L, Arrays.asList(StateEnum.col_sent, StateEnum.col_pending)).size());
		assertEquals(3, m.getByConditions(Collections.singletonMap("subject_lv", "Trip")).size());

		m.delete(pending.getId());
		assertTrue(m.get(pending.getId()).isDelete());
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), new HashSet<Long>(m.getMemberIdListByAppAndObjectId(ApplicationCategoryEnum.collaboration, 500L)));
		m.update(sent.getId(), Collections.<String, Object>singletonMap("state", StateEnum.col_done.getKey()));
		assertEquals(Integer.valueOf(StateEnum.col_done.getKey()), m.get(sent.getId()).getState());
	}
}
