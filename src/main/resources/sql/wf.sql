CREATE TABLE IF NOT EXISTS wf_message_rule (
  id BIGINT NOT NULL PRIMARY KEY,
  message_subject VARCHAR(500),
  message_type INT,
  receivers VARCHAR(4000),
  message_condition LONGTEXT,
  message_template LONGTEXT,
  message_mode VARCHAR(255),
  creater BIGINT,
  create_date DATETIME,
  modifier BIGINT,
  modify_date DATETIME,
  ext_info LONGTEXT,
  is_delete TINYINT(1) DEFAULT 0,
  is_system TINYINT(1) DEFAULT 0,
  org_account_id BIGINT,
  form_app_id BIGINT,
  remind_moment INT,
  is_repeat TINYINT(1),
  remind_time BIGINT
);
-- the running process definitions (ProcessRun.hbm.xml)
CREATE TABLE IF NOT EXISTS wf_process_run (
  id VARCHAR(64) NOT NULL,
  `process_xml` LONGTEXT,
  `state` INT,
  `create_date` BIGINT,
  PRIMARY KEY (id)
);
