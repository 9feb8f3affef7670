-- Tables of the common services: the operation log (OperationlogManager, OperationLog) and the messages of the PC
-- message centre that the PC message pipeline writes (PCMessagePipeline, Ent_UserMessage). Mappings beside the classes.

CREATE TABLE IF NOT EXISTS ctp_operation_log (
  id BIGINT NOT NULL,
  member_id BIGINT,
  module_id INT,
  object_id BIGINT,
  sub_object_id BIGINT,
  action_type VARCHAR(255),
  action_time DATETIME,
  content_label VARCHAR(255),
  content_parameters LONGTEXT,
  remote_ip VARCHAR(255),
  PRIMARY KEY (id),
  KEY idx_operation_log_object (object_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ctp_user_message (
  id BIGINT NOT NULL,
  creation_date DATETIME,
  reference_id BIGINT,
  message_category INT,
  message_content LONGTEXT,
  message_type INT NOT NULL DEFAULT 0,
  sender_id BIGINT,
  user_id BIGINT,
  link_type VARCHAR(255),
  open_type INT,
  link_param_0 VARCHAR(255),
  link_param_1 VARCHAR(255),
  link_param_2 VARCHAR(255),
  link_param_3 VARCHAR(255),
  link_param_4 VARCHAR(255),
  link_param_5 VARCHAR(255),
  link_param_6 VARCHAR(255),
  link_param_7 VARCHAR(255),
  link_param_8 VARCHAR(255),
  link_param_9 VARCHAR(255),
  is_read TINYINT(1),
  important_level INT,
  user_history_message_id BIGINT,
  PRIMARY KEY (id),
  KEY idx_user_message_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
