/*
 * Interface for notice lookup and saving: a cached timestamp for ETag checks, board lookups, and
 * footer notices addressed by string id.
 */
package com.rentedex.v3x.notice.manager;

import com.rentedex.v3x.notice.domain.Notice;

public interface NoticeManager {

	public Long getNoticeETagDate();
	
	public void updateNoticeETagDate();
	
	public Notice getByBoardId(Long boardId);

	public void save(Notice notice);

	public void update(Notice notice);
	
	public Notice getNoticeById4Footer(String id);
	
	public String saveNotice4Footer(String id,String content);
}
