package com.rentedex.v3x.guestbook.manager;

import java.util.List;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.v3x.guestbook.domain.LeaveWord;

/**
 * Reads the guestbook messages that the space and project board sections show.
 */
public interface GuestbookManager {

	/**
	 * The time (ms) of the newest message of any board, null while there is none.
	 */
	Long getLeaveWordETagDate();

	/**
	 * The newest messages (replies included) of a space's board, at most count.
	 */
	List<LeaveWord> getLeaveWords4Space(Long departmentId, int count) throws BusinessException;

	/**
	 * The newest messages (replies included) of a project's board in one phase, at most count.
	 */
	List<LeaveWord> getLeaveWords4Project(Long projectId, int count, Long phaseId) throws BusinessException;

	/**
	 * The replies to one message, oldest first.
	 */
	List<LeaveWord> getReplyLeaveWord(Long leaveWordId) throws BusinessException;
}
