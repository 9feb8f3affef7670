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
ALTER TABLE ctp_process_log ADD COLUMN IF NOT EXISTS comment_id BIGINT;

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

-- System settings (ConfigManager) (ConfigItem)
CREATE TABLE IF NOT EXISTS ctp_config (
  id BIGINT NOT NULL,
  config_category VARCHAR(255),
  config_category_name VARCHAR(255),
  config_description VARCHAR(1000),
  config_item VARCHAR(255),
  config_type VARCHAR(255),
  config_value LONGTEXT,
  ext_config_value LONGTEXT,
  create_date DATETIME,
  modify_date DATETIME,
  sort INT,
  org_account_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The storage partition of every file from 2007-01-01 on (SystemEnvironment expects one that
-- starts on that date): the upload folder of the base folder, in use (state 1 = used).
INSERT IGNORE INTO ctp_partition (id, name, path, share_path, start_date, end_date, state, description)
VALUES (1, 'default', '${ctp.base.folder}/upload', NULL, '2007-01-01 00:00:00', NULL, 1, NULL);

-- ---- managers: templates, affairs, messages, supervision, address book, signets ----

-- Templates of collaboration, forms and documents (TemplateManager) (CtpTemplate)
CREATE TABLE IF NOT EXISTS ctp_template (
  id BIGINT NOT NULL,
  category_id BIGINT,
  module_type INT,
  sub_module_type BIGINT,
  type VARCHAR(255),
  subject VARCHAR(255),
  is_system TINYINT(1),
  member_id BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  summary LONGTEXT,
  workflow_id BIGINT,
  body BIGINT,
  body_type VARCHAR(255),
  state INT,
  is_delete TINYINT(1),
  can_supervise TINYINT(1),
  can_track_workflow INT,
  description LONGTEXT,
  org_account_id BIGINT,
  identifier VARCHAR(255),
  project_id BIGINT,
  form_parentid BIGINT,
  templete_number VARCHAR(255),
  col_subject LONGTEXT,
  standard_duration BIGINT,
  sort INT,
  form_app_id BIGINT,
  scan_code_input TINYINT(1),
  signet_protect TINYINT(1),
  can_praise TINYINT(1),
  can_copy TINYINT(1),
  can_ai_processing TINYINT(1),
  belong_org BIGINT,
  responsible LONGTEXT,
  auditor LONGTEXT,
  consultant LONGTEXT,
  inform LONGTEXT,
  process_auditor LONGTEXT,
  publish_time DATETIME,
  core_use_org LONGTEXT,
  process_level INT,
  mark_info LONGTEXT,
  taohong_templete BIGINT,
  edoc_summary_id BIGINT,
  version INT,
  substate INT,
  bind_mark_info LONGTEXT,
  bind_th_template_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Saved versions of the templates (TemplateManager) (CtpTemplateHistory)
CREATE TABLE IF NOT EXISTS ctp_template_history (
  id BIGINT NOT NULL,
  template_id BIGINT,
  category_id BIGINT,
  module_type INT,
  sub_module_type BIGINT,
  type VARCHAR(255),
  subject VARCHAR(255),
  is_system TINYINT(1),
  member_id BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  summary LONGTEXT,
  workflow_id BIGINT,
  body BIGINT,
  body_type VARCHAR(255),
  state INT,
  is_delete TINYINT(1),
  can_supervise TINYINT(1),
  can_track_workflow INT,
  description LONGTEXT,
  org_account_id BIGINT,
  identifier VARCHAR(255),
  project_id BIGINT,
  form_parentid BIGINT,
  templete_number VARCHAR(255),
  col_subject LONGTEXT,
  standard_duration BIGINT,
  sort INT,
  form_app_id BIGINT,
  scan_code_input TINYINT(1),
  signet_protect TINYINT(1),
  can_praise TINYINT(1),
  can_copy TINYINT(1),
  can_ai_processing TINYINT(1),
  belong_org BIGINT,
  responsible LONGTEXT,
  auditor LONGTEXT,
  consultant LONGTEXT,
  inform LONGTEXT,
  process_auditor LONGTEXT,
  publish_time DATETIME,
  core_use_org LONGTEXT,
  process_level INT,
  mark_info LONGTEXT,
  taohong_templete BIGINT,
  edoc_summary_id BIGINT,
  version INT,
  substate INT,
  bind_mark_info LONGTEXT,
  bind_th_template_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Template categories (TemplateManager, TemplateCategoryManager) (CtpTemplateCategory)
CREATE TABLE IF NOT EXISTS ctp_template_category (
  id BIGINT NOT NULL,
  parent_id BIGINT,
  type INT,
  name VARCHAR(255),
  create_member BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  state INT,
  is_delete TINYINT(1),
  description LONGTEXT,
  org_account_id BIGINT,
  sort INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The two roots of the template categories that the code names by id (parent 1 or 2 marks a first-level
-- category; "1" is the form reports' default category): 1 collaboration, 2 forms (ModuleType keys and names).
INSERT IGNORE INTO ctp_template_category (id, parent_id, type, name, state, is_delete, sort)
VALUES (1, 0, 1, '协同应用', 0, 0, 0), (2, 0, 2, '表单', 0, 0, 0);
-- The default unit's category of form templates (first level, under the forms' root), the one the form designer's
-- base information gives a new form of the unit (FormManager.getOneCtpTemplateCategoryId: type 1, parent 1 or 2).
INSERT IGNORE INTO ctp_template_category (id, parent_id, type, name, state, is_delete, sort, org_account_id)
VALUES (2001, 2, 1, 'Default unit forms', 0, 0, 1, 670869647114347);

-- Who may use a template or manage a category (TemplateManager) (CtpTemplateAuth)
CREATE TABLE IF NOT EXISTS ctp_template_auth (
  id BIGINT NOT NULL,
  module_type INT,
  module_id BIGINT,
  auth_type VARCHAR(255),
  auth_id BIGINT,
  account_id BIGINT,
  auth_level INT,
  sort INT,
  create_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The templates a user shows and their order (TemplateManager) (CtpTemplateConfig)
CREATE TABLE IF NOT EXISTS ctp_template_config (
  id BIGINT NOT NULL,
  member_id BIGINT,
  type INT,
  templete_id BIGINT,
  sort INT,
  is_delete TINYINT(1),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Organisation entities named in a template's process roles (TemplateManager) (CtpTemplateOrg)
CREATE TABLE IF NOT EXISTS ctp_template_org (
  id BIGINT NOT NULL,
  template_id BIGINT,
  data_type INT,
  org_type VARCHAR(255),
  org_id VARCHAR(255),
  org_name VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Templates a user called or dealt with lately (TemplateManager, TemplateRecentBatchTaskManager) (CtpTemplateRecent)
CREATE TABLE IF NOT EXISTS ctp_template_recent (
  id BIGINT NOT NULL,
  member_id BIGINT,
  module_type INT,
  templete_id BIGINT,
  call_date DATETIME,
  use_type INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Affairs: the to-do, done, sent and tracked items of each user (AffairManager) (CtpAffair)
CREATE TABLE IF NOT EXISTS ctp_affair (
  id BIGINT NOT NULL,
  auto_run TINYINT(1),
  first_view_period BIGINT,
  pre_approver BIGINT,
  first_view_date DATETIME,
  first_response_period BIGINT,
  signle_view_period BIGINT,
  relation_data_id BIGINT,
  form_recordid BIGINT,
  case_id BIGINT,
  multi_view_str LONGTEXT,
  org_account_id BIGINT,
  process_id VARCHAR(255),
  process_over_time TINYINT(1),
  cover_time TINYINT(1),
  member_id BIGINT,
  sender_id BIGINT,
  subject VARCHAR(255),
  app INT,
  object_id BIGINT,
  sub_object_id BIGINT,
  state INT,
  sub_state INT,
  hasten_times INT,
  remind_date BIGINT,
  deadline_date BIGINT,
  due_remind TINYINT(1),
  create_date DATETIME,
  receive_time DATETIME,
  expected_process_time DATETIME,
  complete_time DATETIME,
  remind_interval INT,
  is_delete TINYINT(1),
  archive_id BIGINT,
  track INT,
  addition LONGTEXT,
  ext_props LONGTEXT,
  update_date DATETIME,
  finish TINYINT(1),
  body_type VARCHAR(255),
  important_level INT,
  resent_time INT,
  forward_member LONGTEXT,
  identifier VARCHAR(255),
  transactor_id BIGINT,
  node_policy VARCHAR(255),
  activity_id BIGINT,
  form_app_id BIGINT,
  form_id BIGINT,
  form_operation_id BIGINT,
  templete_id BIGINT,
  from_id BIGINT,
  over_worktime BIGINT,
  run_worktime BIGINT,
  over_time BIGINT,
  run_time BIGINT,
  deal_term_type INT,
  deal_term_userid BIGINT,
  sub_app INT,
  back_from_id BIGINT,
  form_relative_query_ids LONGTEXT,
  form_relative_static_ids LONGTEXT,
  has_favorite TINYINT(1),
  from_type INT,
  sort_weight INT,
  ai_processing TINYINT(1),
  process_deadline_time DATETIME,
  match_department_id BIGINT,
  match_post_id BIGINT,
  node_name VARCHAR(255),
  print_state INT,
  proxy_member_id BIGINT,
  top_time DATETIME,
  summary_state INT,
  message_rule_id VARCHAR(255),
  match_account_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Messages sent to the users, kept as their history (UserMessageManager) (UserHistoryMessage)
CREATE TABLE IF NOT EXISTS ctp_user_history_message (
  id BIGINT NOT NULL,
  creation_date DATETIME,
  reference_id BIGINT,
  message_category INT,
  message_content LONGTEXT,
  message_type INT NOT NULL DEFAULT 0,
  sender_id BIGINT,
  receiver_id BIGINT,
  user_id BIGINT,
  link_type VARCHAR(255),
  open_type INT NOT NULL DEFAULT 0,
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
  is_at INT,
  is_reply INT,
  is_track INT,
  is_template INT,
  template_id BIGINT,
  pop_type INT,
  pop_params LONGTEXT,
  source_type INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The supervisors of a supervision (SuperviseManager) (CtpSupervisor)
CREATE TABLE IF NOT EXISTS ctp_supervisor (
  id BIGINT NOT NULL,
  permission INT,
  supervise_id BIGINT,
  supervisor_id BIGINT,
  entity_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The roles that supervise the workflows of a template (SuperviseManager) (CtpSuperviseTemplateRole)
CREATE TABLE IF NOT EXISTS ctp_supervise_template_role (
  id BIGINT NOT NULL,
  role VARCHAR(255),
  supervise_template_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The custom address book fields of each member (AddressBookCustomerFieldInfoManager) (AddressBook)
CREATE TABLE IF NOT EXISTS addressbook (
  id BIGINT NOT NULL,
  member_id BIGINT,
  create_date DATETIME,
  update_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Opinions and replies on the workflows and documents (CommentManager) (CtpCommentAll)
CREATE TABLE IF NOT EXISTS ctp_comment_all (
  id BIGINT NOT NULL,
  account_id BIGINT,
  department_id BIGINT,
  post_id BIGINT,
  rich_content LONGTEXT,
  praise_to_summary INT,
  praise_number INT,
  praise_member_ids LONGTEXT,
  create_id BIGINT,
  create_date DATETIME,
  modify_date DATETIME,
  module_type INT,
  module_id BIGINT,
  ctype INT,
  content LONGTEXT,
  title VARCHAR(255),
  hidden TINYINT(1),
  show_to_id LONGTEXT,
  affair_id BIGINT,
  forward_count INT,
  path VARCHAR(255),
  clevel INT,
  pid BIGINT,
  relate_info LONGTEXT,
  ext_att_1 VARCHAR(255),
  ext_att_2 VARCHAR(255),
  ext_att_3 VARCHAR(255),
  ext_att_4 VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- Common phrases of a member or a unit (CommonPhraseManager) (CommonPhrase)
CREATE TABLE IF NOT EXISTS ctp_common_phrase (
  id BIGINT NOT NULL,
  account_id BIGINT,
  content TEXT,
  update_date DATETIME,
  create_date DATETIME,
  type INT,
  member_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ctp_permission_layout (
  id BIGINT NOT NULL,
  form_app_id BIGINT,
  layout LONGTEXT,
  create_member BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ctp_supervise_log (
  id BIGINT NOT NULL,
  sender BIGINT,
  model INT,
  content VARCHAR(2000),
  send_time DATETIME,
  supervise_id BIGINT,
  type INT,
  PRIMARY KEY (id),
  KEY idx_supervise_log_supervise (supervise_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ctp_permission_operation (
  id BIGINT NOT NULL,
  label VARCHAR(255),
  category_id INT,
  operation_code VARCHAR(255),
  operation_name VARCHAR(255),
  icon VARCHAR(255),
  wrap_content LONGTEXT,
  create_member BIGINT,
  create_date DATETIME,
  modify_member BIGINT,
  modify_date DATETIME,
  is_system TINYINT(1),
  is_delete TINYINT(1),
  org_account_id BIGINT,
  form_app_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ctp_customize (
  id BIGINT NOT NULL,
  user_id BIGINT,
  ckey VARCHAR(255),
  cvalue LONGTEXT,
  create_date DATETIME,
  update_date DATETIME,
  PRIMARY KEY (id),
  KEY idx_customize_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
