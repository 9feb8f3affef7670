-- Tables of the common services (area "common"): files, attachments, storage partitions, locks,
-- application log, formulas, supervisions, single sign-on links, process log details, metadata
-- columns, multi-language data, short addresses, public QR codes, REST call log and enum uses.
-- The Hibernate mappings are the *.hbm.xml files beside the classes
-- (src/main/resources/com/rentedex/...). Run by the database set-up with the other scripts of
-- this folder; every statement may run again.

-- Uploaded files (FileManager) (V3XFile)
CREATE TABLE IF NOT EXISTS ctp_file (
  id BIGINT NOT NULL,
  category INT,
  type INT,
  filename VARCHAR(255),
  mime_type VARCHAR(255),
  create_date DATETIME,
  update_date DATETIME,
  create_member BIGINT,
  size BIGINT,
  description VARCHAR(1000),
  account_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Storage partitions of the file store (PartitionManager) (Partition)
CREATE TABLE IF NOT EXISTS ctp_partition (
  id BIGINT NOT NULL,
  name VARCHAR(255),
  path VARCHAR(1000),
  share_path VARCHAR(1000),
  start_date DATETIME,
  end_date DATETIME,
  state INT,
  description VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Attachments of the objects (AttachmentManager) (Attachment)
CREATE TABLE IF NOT EXISTS ctp_attachment (
  id BIGINT NOT NULL,
  reference BIGINT,
  sub_reference BIGINT,
  category INT,
  type INT,
  filename VARCHAR(255),
  mime_type VARCHAR(255),
  createdate DATETIME,
  size BIGINT,
  description VARCHAR(1000),
  file_url BIGINT,
  genesis_id BIGINT,
  sort INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Locks (LockManager; LockDAOImpl inserts these columns by SQL) (Lock)
CREATE TABLE IF NOT EXISTS ctp_lock (
  id BIGINT NOT NULL,
  owner BIGINT,
  module VARCHAR(255),
  resource_id BIGINT,
  action INT,
  lock_timemillis BIGINT,
  login_timemillis BIGINT,
  expireation_timemillis BIGINT,
  login_from VARCHAR(255),
  param0 VARCHAR(255),
  param1 VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Application log (AppLogManager) (AppLog)
CREATE TABLE IF NOT EXISTS ctp_app_log (
  id BIGINT NOT NULL,
  module_id INT,
  action_id INT,
  action_user_id BIGINT,
  action_department_id BIGINT,
  action_account_id BIGINT,
  ip VARCHAR(255),
  param0 VARCHAR(1000),
  param1 VARCHAR(1000),
  param2 VARCHAR(1000),
  param3 VARCHAR(1000),
  param4 VARCHAR(1000),
  param5 VARCHAR(1000),
  action_date DATETIME,
  action_user_type INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Formulas, constants and variables (FormulaManager) (Formula)
CREATE TABLE IF NOT EXISTS ctp_formula (
  id BIGINT NOT NULL,
  formula_name VARCHAR(255),
  formula_alias VARCHAR(255),
  formula_type INT,
  category INT,
  data_type INT,
  return_type INT,
  formula_expression LONGTEXT,
  params LONGTEXT,
  templates LONGTEXT,
  sample LONGTEXT,
  expect_value VARCHAR(255),
  description VARCHAR(1000),
  state INT,
  creator BIGINT,
  create_time DATETIME,
  update_time DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Supervisions (SuperviseManager) (CtpSuperviseDetail)
CREATE TABLE IF NOT EXISTS ctp_supervise_detail (
  id BIGINT NOT NULL,
  title VARCHAR(1000),
  sender_id BIGINT,
  entity_type INT,
  entity_id BIGINT,
  templete_id BIGINT,
  affair_id BIGINT,
  app INT,
  subject VARCHAR(1000),
  entity_sender_id BIGINT,
  entity_create_date DATETIME,
  important_level INT,
  resent_time INT,
  forward_member VARCHAR(255),
  body_type VARCHAR(255),
  identifier VARCHAR(255),
  status INT,
  supervisors LONGTEXT,
  col_supervisors LONGTEXT,
  description LONGTEXT,
  supervise_count BIGINT,
  awake_date DATETIME,
  remind_mode INT,
  schedule_prop LONGTEXT,
  supervise_date_type INT,
  template_date_terminal BIGINT,
  cover_time TINYINT(1),
  ext_props LONGTEXT,
  create_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Linked systems of the single sign-on (SignInManager) (SignIn)
CREATE TABLE IF NOT EXISTS ctp_signin (
  id BIGINT NOT NULL,
  sname VARCHAR(255),
  check_url VARCHAR(1000),
  login_param VARCHAR(1000),
  target_url VARCHAR(1000),
  sort INT,
  createtime DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Detail lines of the process log (ProcessLogManager) (ProcessLogDetail)
CREATE TABLE IF NOT EXISTS ctp_process_log_detail (
  id BIGINT NOT NULL,
  process_log_id BIGINT,
  process_id BIGINT,
  create_user_id BIGINT,
  create_time DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Metadata columns (MetadataColumnManager) (CtpMetadataColumn)
CREATE TABLE IF NOT EXISTS ctp_metadata_column (
  id BIGINT NOT NULL,
  label VARCHAR(255),
  name VARCHAR(255),
  alias VARCHAR(255),
  type INT,
  data_type INT,
  component VARCHAR(255),
  column_rule LONGTEXT,
  is_seach INT,
  is_showin_personinfo INT,
  is_showin_personcard INT,
  is_showin_workflow INT,
  is_enable INT,
  is_preset INT,
  is_delete INT,
  category_id BIGINT,
  sort INT,
  description VARCHAR(1000),
  table_id BIGINT,
  create_user BIGINT,
  org_account_id BIGINT,
  create_time DATETIME,
  update_time DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Short addresses (URLShortener) (CtpShortURL)
CREATE TABLE IF NOT EXISTS ctp_short_url (
  id BIGINT NOT NULL,
  url VARCHAR(2000),
  short_url VARCHAR(255),
  algorithm INT,
  serial_no INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Public QR codes (PublicQrCodeManager) (PublicQrCodePO)
CREATE TABLE IF NOT EXISTS ctp_public_qrcode (
  id BIGINT NOT NULL,
  category VARCHAR(255),
  object_id BIGINT,
  link_params LONGTEXT,
  state INT,
  account_id BIGINT,
  create_date DATETIME,
  update_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- REST interface calls (CtpRestLogsManager) (CtpRestLogs)
CREATE TABLE IF NOT EXISTS ctp_rest_logs (
  id BIGINT NOT NULL,
  token VARCHAR(255),
  user_id BIGINT,
  login_time DATETIME,
  login_ip VARCHAR(255),
  login_type VARCHAR(255),
  status VARCHAR(255),
  exeurl VARCHAR(2000),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Uses of enums (EnumReferenceDAO) (CtpEnumReference)
CREATE TABLE IF NOT EXISTS ctp_enum_reference (
  id BIGINT NOT NULL,
  enum_id BIGINT,
  module_id BIGINT,
  module_type INT,
  reference_range_type INT,
  create_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Process log of the workflows (ProcessLogManager) (ProcessLog)
CREATE TABLE IF NOT EXISTS ctp_process_log (
  id BIGINT NOT NULL,
  process_id BIGINT,
  activity_id BIGINT,
  action_id INT,
  action_user_id BIGINT,
  action_time DATETIME,
  param0 VARCHAR(2000),
  param1 VARCHAR(2000),
  param2 VARCHAR(2000),
  param3 VARCHAR(2000),
  param4 VARCHAR(2000),
  param5 VARCHAR(2000),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Categories of metadata columns (MetadataCategoryManager) (CtpMetadataCategory)
CREATE TABLE IF NOT EXISTS ctp_metadata_category (
  id BIGINT NOT NULL,
  cate_name VARCHAR(255),
  module_type INT,
  create_user BIGINT,
  create_time DATETIME,
  update_time DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tables that metadata columns extend (MetadataTableManager) (CtpMetadataTable)
CREATE TABLE IF NOT EXISTS ctp_metadata_table (
  id BIGINT NOT NULL,
  name VARCHAR(255),
  label VARCHAR(255),
  application_category INT,
  create_time DATETIME,
  update_time DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Template versions sent for approval (TemplateApproveManager) (TemplateApprovePO)
CREATE TABLE IF NOT EXISTS ctp_template_approve (
  id BIGINT NOT NULL,
  template_id BIGINT,
  approve_name VARCHAR(255),
  type INT,
  version INT,
  creater BIGINT,
  create_date DATETIME,
  modifier BIGINT,
  modify_date DATETIME,
  auditor VARCHAR(255),
  opinion LONGTEXT,
  release_time DATETIME,
  approve TINYINT(1),
  remark LONGTEXT,
  is_delete INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Approvers records of template approvals (TemplateApproveManager) (ApproveRecordsPO)
CREATE TABLE IF NOT EXISTS ctp_template_approve_records (
  id BIGINT NOT NULL,
  template_approve_id BIGINT,
  approve_name VARCHAR(255),
  type INT,
  version INT,
  status INT,
  state INT,
  creater BIGINT,
  create_date DATETIME,
  modifier BIGINT,
  modify_date DATETIME,
  auditor VARCHAR(255),
  opinion LONGTEXT,
  release_time DATETIME,
  approve TINYINT(1),
  remark LONGTEXT,
  is_delete INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Data relations of the workflow nodes (DataRelationManager) (DataRelationPO)
CREATE TABLE IF NOT EXISTS ctp_data_relation (
  id BIGINT NOT NULL,
  process_id BIGINT,
  activity_id VARCHAR(255),
  activity_data_id VARCHAR(255),
  object_id BIGINT,
  title VARCHAR(255),
  subject VARCHAR(255),
  data_type INT,
  configs LONGTEXT,
  sort INT,
  account_id BIGINT,
  create_user_id BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Previews of linked web addresses (DataRelationUrlMapDao) (DataRelationUrlMapPO)
CREATE TABLE IF NOT EXISTS ctp_data_relation_url_map (
  id BIGINT NOT NULL,
  url VARCHAR(2000),
  url_hash_code INT,
  subject VARCHAR(255),
  content VARCHAR(1000),
  img_src VARCHAR(255),
  img_date VARCHAR(255),
  create_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Grants of process assets (ProcessAssetsManager) (ProcessAssets)
CREATE TABLE IF NOT EXISTS ctp_process_assets (
  id BIGINT NOT NULL,
  scope_type VARCHAR(255),
  scope_id LONGTEXT,
  auth_ids LONGTEXT,
  account_id BIGINT,
  create_user_id BIGINT,
  create_date DATETIME,
  update_user_id BIGINT,
  update_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Entities of the grants of process assets (ProcessAssetsManager) (ProcessAssetsAcl)
CREATE TABLE IF NOT EXISTS ctp_process_assets_acl (
  id BIGINT NOT NULL,
  assets_id BIGINT,
  auth_type VARCHAR(255),
  auth_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Values of the data in each language (DataI18n)
CREATE TABLE IF NOT EXISTS ctp_data_i18n (
  id BIGINT NOT NULL,
  language VARCHAR(32) NOT NULL,
  i18n_value VARCHAR(2000),
  category VARCHAR(255),
  create_date DATETIME,
  update_date DATETIME,
  PRIMARY KEY (id, language)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The storage partition of every file from 2007-01-01 on (SystemEnvironment expects one that
-- starts on that date): the upload folder of the base folder, in use (state 1 = used).
INSERT IGNORE INTO ctp_partition (id, name, path, share_path, start_date, end_date, state, description)
VALUES (1, 'default', '${ctp.base.folder}/upload', NULL, '2007-01-01 00:00:00', NULL, 1, NULL);

-- The old message-keeping setting read by the performance settings (MessageDelset.hbm.xml).
CREATE TABLE IF NOT EXISTS CTP_MESSAGE_DELSET (
  ID BIGINT NOT NULL,
  MESSAGE_COUNT BIGINT,
  MESSAGE_DAY BIGINT,
  PRIMARY KEY (ID)
) DEFAULT CHARSET=utf8mb4;
