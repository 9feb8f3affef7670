-- Tables of the applications (area "apps"): collaborations, projects and their members.
-- The Hibernate mappings are the *.hbm.xml files beside the classes
-- (src/main/resources/com/rentedex/apps/...). Run by the database set-up with the other scripts of
-- this folder; every statement may run again.

-- Collaborations (CollaborationApi) (ColSummary); state: CollaborationEnum.flowState ordinal
-- (0 running, 1 terminated, 2 revoked, 3 archived, 4 deleted)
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

-- Projects (ProjectApi) (ProjectBO); project_state 0 begun, 2 closed; project_process in percent;
-- templates: the ids of the project's collaboration templates, comma separated
CREATE TABLE IF NOT EXISTS project_summary (
  id BIGINT NOT NULL,
  project_name VARCHAR(255),
  project_number VARCHAR(100),
  project_type_name VARCHAR(255),
  project_state INT,
  project_process INT,
  begin_time DATETIME,
  close_time DATETIME,
  domain_id BIGINT,
  phase_id BIGINT,
  templates LONGTEXT,
  deleted BIT,
  PRIMARY KEY (id),
  KEY idx_project_summary_domain (domain_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The members of the projects (ProjectApi) (ProjectMemberInfoBO); member_type 0 manager,
-- 1 person in charge, 2 member, 3 assistant
CREATE TABLE IF NOT EXISTS project_member (
  project_id BIGINT NOT NULL,
  member_id BIGINT NOT NULL,
  member_type INT NOT NULL,
  PRIMARY KEY (project_id, member_id, member_type),
  KEY idx_project_member_member (member_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Notices of the portal notice section and the page footer (NoticeManager) (Notice); board_id -1
-- marks footer notices
CREATE TABLE IF NOT EXISTS v3x_notice (
  id BIGINT NOT NULL,
  param_name VARCHAR(255),
  param_value LONGTEXT,
  board_id BIGINT,
  create_date DATETIME,
  update_date DATETIME,
  PRIMARY KEY (id),
  KEY idx_v3x_notice_board (board_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Guestbook messages of the space and project board sections (GuestbookManager) (LeaveWord);
-- department_id: the space's org entity or the project; reply_id: the message answered
CREATE TABLE IF NOT EXISTS v3x_leave_word (
  id BIGINT NOT NULL,
  content LONGTEXT,
  creator_id BIGINT,
  create_time DATETIME,
  department_id BIGINT,
  phase_id BIGINT,
  reply_id BIGINT,
  PRIMARY KEY (id),
  KEY idx_v3x_leave_word_department (department_id),
  KEY idx_v3x_leave_word_reply (reply_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
