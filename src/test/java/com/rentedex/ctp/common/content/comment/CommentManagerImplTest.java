package com.rentedex.ctp.common.content.comment;

import static org.junit.Assert.assertEquals;

import com.rentedex.ctp.common.CommonDatabase;
import com.rentedex.ctp.common.ModuleType;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Opinions and replies of a collaboration as the mobile resource writes and reads them, against MariaDB. */
public class CommentManagerImplTest {

	@BeforeClass
	public static void database() throws Exception {
		CommonDatabase.sessionFactory();
	}

	private static Comment comment(CommentManagerImpl m, int ctype, String content) throws Exception {
		Comment c = new Comment();
		c.setModuleType(ModuleType.collaboration.getKey());
		c.setModuleId(600L);
		c.setCtype(ctype);
		c.setContent(content);
		c.setCreateId(5L);
		return m.insertComment(c);
	}

	@Test
	public void repliesAreListedAndDraftsLeftOut() throws Exception {
		CommentManagerImpl m = new CommentManagerImpl();
		comment(m, Comment.CommentType.comment.getKey(), "Agreed");
		Comment reply = comment(m, Comment.CommentType.reply.getKey(), "Thanks");
		comment(m, Comment.CommentType.draft.getKey(), "Not yet sent");

		List<Comment> all = m.getCommentList(ModuleType.collaboration, 600L);
		assertEquals(2, all.size());
		assertEquals("Agreed", m.findComments(ModuleType.collaboration, 600L, Comment.CommentType.comment, null, null, false, false).get(0).getContent());
		assertEquals("Thanks", m.getComment(reply.getId()).getContent());
	}
}
