package com.rentedex.ctp.common.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.ctp.common.CommonDatabase;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.util.DBAgent;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** System messages are kept for each receiver, against MariaDB. */
public class UserMessageManagerImplTest {


	@BeforeClass
	public static void database() throws Exception {
		CommonDatabase.sessionFactory();
	}

	@Test
	public void systemMessageIsKeptForEachReceiver() throws Exception {
		UserMessageManagerImpl m = new UserMessageManagerImpl();
		m.sendSystemMessage(MessageContent.get("notice.send", "Space", "Board"), ApplicationCategoryEnum.notice, 1L,
				MessageReceiver.get(9L, Arrays.asList(2L, 3L)));
		assertEquals(1, m.getNotReadSystemMessageCount(2L));
		assertEquals(0, m.getNotReadSystemMessageCount(1L));
		UserHistoryMessage h = (UserHistoryMessage) DBAgent.find("from UserHistoryMessage m where m.receiverId = 3").get(0);
		assertEquals(Long.valueOf(9L), h.getReferenceId());
		assertEquals(Long.valueOf(1L), h.getSenderId());
	}

	@Test
	public void receiversWithoutLinkKeepNoLinkParameter() throws Exception {
		new UserMessageManagerImpl().sendSystemMessage(MessageContent.get("notice.send", "Space", "Board"),
				ApplicationCategoryEnum.notice, 1L, MessageReceiver.get(19L, Arrays.asList(12L)));
		UserHistoryMessage h = (UserHistoryMessage) DBAgent.find("from UserHistoryMessage m where m.receiverId = 12").get(0);
		assertNull(h.getLinkParam0());
	}
}
