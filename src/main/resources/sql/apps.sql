-- Tables of the applications (area "apps"): collaborations and projects.
-- The Hibernate mappings are the *.hbm.xml files beside the classes
-- (src/main/resources/com/rentedex/apps/...). Run by the database set-up with the other scripts of
-- this folder; every statement may run again.

-- Collaborations (CollaborationApi) (ColSummary)
CREATE TABLE IF NOT EXISTS col_summary (
  id BIGINT NOT NULL,
  subject VARCHAR(500),
  state INT,
  vouch INT,
  important_level INT,
  body_type VARCHAR(20),
  process_id VARCHAR(100),
  case_id BIGINT,
  start_member_id BIGINT,
  create_date DATETIME,
  start_date DATETIME,
  finish_date DATETIME,
  deadline BIGINT,
  advance_remind BIGINT,
  templete_id BIGINT,
  project_id BIGINT,
  form_appid BIGINT,
  formid BIGINT,
  form_recordid BIGINT,
  archive_id BIGINT,
  attachment_archive_id BIGINT,
  advance_pigeonhole VARCHAR(1000),
  auto_run BIT,
  forward_member VARCHAR(1000),
  resent_time INT,
  can_forward BIT,
  can_modify BIT,
  can_archive BIT,
  can_edit_attachment BIT,
  can_merge_deal BIT,
  PRIMARY KEY (id),
  KEY idx_col_summary_process (process_id),
  KEY idx_col_summary_project (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
